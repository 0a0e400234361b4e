package com.telbetix.util.ratings;

/**
 * Something with a label and a weight, rated by a strength.
 */
public interface WeightedObject {

	String getLabel();

	double getWeight();

	void setWeight(double weight);

	/**
	 * The rating the classifier sets, from 0 to STARS.
	 */
	int getStrength();

	void setStrength(int strength);
}
