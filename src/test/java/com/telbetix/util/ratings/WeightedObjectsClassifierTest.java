/*
 * Tests merging tags that share a label, thinning low-weight tags while keeping their order, and
 * mapping weights to ratings from 0 to 5. A small mutable Tag class serves as the weighted object
 * that the classifier reads and writes.
 */
package com.telbetix.util.ratings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The tag weights: merged, thinned and rated. */
class WeightedObjectsClassifierTest {

	/**
	 * The label is fixed, but weight and strength have setters because the tests read merged
	 * weights and computed ratings back from these same objects.
	 */
	static class Tag implements WeightedObject {
		final String label;
		double weight;
		int strength;

		Tag(String label, double weight) {
			this.label = label;
			this.weight = weight;
		}

		public String getLabel() {
			return label;
		}

		public double getWeight() {
			return weight;
		}

		public void setWeight(double weight) {
			this.weight = weight;
		}

		public int getStrength() {
			return strength;
		}

		public void setStrength(int strength) {
			this.strength = strength;
		}
	}

	static List<WeightedObject> tags() {
		// Builds new objects on every call, so a test that changes weights or strengths cannot
		// affect another. java appears twice, with weights 50 and 10, so there is something to
		// merge.
		return new ArrayList<>(Arrays.asList(new Tag("java", 50), new Tag("faces", 30), new Tag("java", 10), new Tag("payara", 20),
				new Tag("tree", 5), new Tag("rare", 1)));
	}

	static String labels(List<WeightedObject> list) {
		// Weights are cast to int only to keep the expected strings short; any fraction would be
		// cut off.
		return list.stream().map(o -> o.getLabel() + "=" + (int) o.getWeight()).collect(Collectors.joining(" "));
	}

	@Test
	void duplicatesMergeTheirWeightsAndThinningKeepsTheOrder() {
		List<WeightedObject> list = WeightedObjectsClassifier.deduplicate(tags());
		// java=60 is 50 + 10, and it keeps the first java's position.
		assertEquals("java=60 faces=30 payara=20 tree=5 rare=1", labels(list));
		// With a threshold of 5, true drops tree=5 and false keeps it. So the flag decides whether
		// a weight equal to the threshold is removed; rare=1 goes in both cases.
		assertEquals("java=60 faces=30 payara=20", labels(WeightedObjectsClassifier.removeLowerWeightObjects(list, 5, true)));
		assertEquals("java=60 faces=30 payara=20 tree=5", labels(WeightedObjectsClassifier.removeLowerWeightObjects(list, 5, false)));
		// Keeping the 3 heaviest drops rare=1 but leaves the rest in their input order, not sorted
		// by weight.
		assertEquals("tree=5 java=60 payara=20", labels(WeightedObjectsClassifier.keepOnlySomeHeigherWeightObjects(
				Arrays.asList(new Tag("tree", 5), new Tag("java", 60), new Tag("rare", 1), new Tag("payara", 20)), 3)));
	}

	@Test
	void ratingsGoFromZeroToFiveBetweenTheBoundsAndZeroCanBeLifted() {
		List<WeightedObject> list = WeightedObjectsClassifier.deduplicate(tags());
		Map<String, Object> params = new HashMap<>();
		// With no bounds in params and an empty mode, the weights 60, 30, 20, 5 and 1 are expected
		// to rate 5, 2, 2, 0 and 0.
		WeightedObjectsClassifier.calculateFiveStarsRatings(list, "", params);
		assertEquals(Arrays.asList(5, 2, 2, 0, 0), list.stream().map(WeightedObject::getStrength).collect(Collectors.toList()));
		// With LIN between minNumber 5 and maxNumber 30, the weight 20 rates (20 − 5) / (30 − 5) ×
		// 5 = 3. Both 60 and 30 rate 5, so weights above the maximum are capped.
		params.put("maxNumber", 30.0);
		params.put("minNumber", 5.0);
		WeightedObjectsClassifier.calculateFiveStarsRatings(list, "LIN", params);
		assertEquals(Arrays.asList(5, 5, 3, 0, 0), list.stream().map(WeightedObject::getStrength).collect(Collectors.toList()));
		// Raises every rating of 0 to 1 and leaves the others unchanged, as the next assertion
		// shows.
		WeightedObjectsClassifier.transformStrength(list, 0, 1);
		assertEquals(Arrays.asList(5, 5, 3, 1, 1), list.stream().map(WeightedObject::getStrength).collect(Collectors.toList()));
	}
}
