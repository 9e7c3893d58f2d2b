/*
 * Stand-in for the Java Machine Learning Library (Java-ML), written for this project: no
 * reachable registry serves Java-ML. Only the members that TripReconstructionCDR calls.
 */
package net.sf.javaml.classification;

import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.Instance;

/**
 * Learns class labels from a data set and predicts the label of a new instance.
 */
public interface Classifier
{
	void buildClassifier(Dataset data);

	Object classify(Instance instance);
}
