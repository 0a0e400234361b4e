package com.telbetix.util.ratings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Thins weighted objects and rates them from 0 to 5 stars by their weight. Each step keeps the
 * order of the list it is given.
 */
public final class WeightedObjectsClassifier {

	/** The highest rating. */
	public static final int STARS = 5;

	private WeightedObjectsClassifier() {
	}

	/** One object a label: the first of those with the same label, with the weights summed. */
	public static List<WeightedObject> deduplicate(List<WeightedObject> objects) {
		Map<String, WeightedObject> byLabel = new LinkedHashMap<>();
		for (WeightedObject o : objects) {
			// Labels match by equals, and a null label is a key too. Weights are added onto the
			// first object itself, so the caller's objects change.
			WeightedObject first = byLabel.putIfAbsent(o.getLabel(), o);
			if (first != null) {
				first.setWeight(first.getWeight() + o.getWeight());
			}
		}
		return new ArrayList<>(byLabel.values());
	}

	/** Drops the objects weighing less than the threshold, or as much too when inclusive. */
	public static List<WeightedObject> removeLowerWeightObjects(List<WeightedObject> objects, double threshold, boolean inclusive) {
		// Weights 1, 2, 3 with threshold 2: inclusive keeps [3]; otherwise [2, 3].
		return objects.stream().filter(o -> inclusive ? o.getWeight() > threshold : o.getWeight() >= threshold)
				.collect(Collectors.toList());
	}

	/** Keeps the heaviest objects, that many at most (the first ones on a tie). */
	public static List<WeightedObject> keepOnlySomeHeigherWeightObjects(List<WeightedObject> objects, int maxSize) {
		// The sort is stable, so on equal weights the earlier objects are taken. A negative
		// maxSize counts as 0.
		List<WeightedObject> heaviest = objects.stream().sorted(Comparator.comparingDouble(WeightedObject::getWeight).reversed())
				.limit(Math.max(maxSize, 0)).collect(Collectors.toList());
		// Filtering the input keeps its order. contains uses equals, so an object listed twice is
		// kept twice.
		return objects.stream().filter(heaviest::contains).collect(Collectors.toList());
	}

	/**
	 * Rates each object from 0 to 5 by where its weight falls between the lowest and the highest
	 * (params minNumber and maxNumber, else the lightest and heaviest weights; weights beyond them
	 * count as them): evenly (LIN, the default) or on a logarithmic scale (LOG). When all weigh the
	 * same, all get 5.
	 */
	public static List<WeightedObject> calculateFiveStarsRatings(List<WeightedObject> objects, String algorithm, Map<String, Object> params) {
		if (objects.isEmpty()) {
			// Returned as is, because min() and max() of no weights have no value.
			return objects;
		}
		double min = param(params, "minNumber", objects.stream().mapToDouble(WeightedObject::getWeight).min().getAsDouble());
		double max = param(params, "maxNumber", objects.stream().mapToDouble(WeightedObject::getWeight).max().getAsDouble());
		boolean log = "LOG".equalsIgnoreCase(algorithm);
		for (WeightedObject o : objects) {
			// Clamping keeps each share within 0 to 1 when the params are narrower than the
			// weights.
			double w = Math.min(Math.max(o.getWeight(), min), max);
			// With min 0 and max 10, weight 7 gives LIN 0.7 × 5 = 3.5, rounding to 4, and LOG ln 8
			// / ln 11 ≈ 0.867 × 5 ≈ 4.3, giving 4. When max ≤ min, every object gets 5.
			double share = max <= min ? 1 : log ? Math.log1p(w - min) / Math.log1p(max - min) : (w - min) / (max - min);
			o.setStrength((int) Math.round(share * STARS));
		}
		return objects;
	}

	private static double param(Map<String, Object> params, String name, double otherwise) {
		Object value = params == null ? null : params.get(name);
		return value instanceof Number ? ((Number) value).doubleValue() : otherwise;
	}

	/** Gives the objects of strength {@code from} the strength {@code to}. */
	public static List<WeightedObject> transformStrength(List<WeightedObject> objects, int from, int to) {
		// Changes the objects in place and returns the same list.
		objects.stream().filter(o -> o.getStrength() == from).forEach(o -> o.setStrength(to));
		return objects;
	}
}
