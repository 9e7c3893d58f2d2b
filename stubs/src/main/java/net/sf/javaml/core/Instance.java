/*
 * Stand-in for the Java Machine Learning Library (Java-ML), written for this project: no
 * reachable registry serves Java-ML. Only the members that TripReconstructionCDR calls.
 */
package net.sf.javaml.core;

/**
 * Numeric attribute values with a class label.
 */
public interface Instance
{
	int noAttributes();

	double value(int index);

	Object classValue();
}
