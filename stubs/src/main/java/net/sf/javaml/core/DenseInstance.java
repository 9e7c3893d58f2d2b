/*
 * Stand-in for the Java Machine Learning Library (Java-ML), written for this project: no
 * reachable registry serves Java-ML. Only the members that TripReconstructionCDR calls.
 */
package net.sf.javaml.core;

public class DenseInstance implements Instance
{
	private final double[] values;
	private final Object classValue;

	public DenseInstance(double[] values, Object classValue)
	{
		this.values = values;
		this.classValue = classValue;
	}

	public int noAttributes()
	{
		return values.length;
	}

	public double value(int index)
	{
		return values[index];
	}

	public Object classValue()
	{
		return classValue;
	}
}
