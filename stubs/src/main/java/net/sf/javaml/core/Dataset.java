/*
 * Stand-in for the Java Machine Learning Library (Java-ML), written for this project: no
 * reachable registry serves Java-ML. Only the members that TripReconstructionCDR calls.
 */
package net.sf.javaml.core;

import java.util.ArrayList;

/**
 * The instances a classifier is built from.
 */
public class Dataset extends ArrayList<Instance>
{
	private static final long serialVersionUID = 1L;
}
