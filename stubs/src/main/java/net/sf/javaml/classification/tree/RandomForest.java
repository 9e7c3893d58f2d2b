/*
 * Stand-in for the Java Machine Learning Library (Java-ML), written for this project: no
 * reachable registry serves Java-ML. Only the members that TripReconstructionCDR calls. The
 * forest itself is Weka's RandomForest.
 */
package net.sf.javaml.classification.tree;

import java.util.ArrayList;
import java.util.TreeSet;

import net.sf.javaml.classification.Classifier;
import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.Instance;
import weka.core.Attribute;
import weka.core.Instances;
import weka.core.Utils;

public class RandomForest implements Classifier
{
	private final int trees;
	private weka.classifiers.trees.RandomForest forest;
	private Instances header;

	public RandomForest(int trees)
	{
		this.trees = trees;
	}

	/**
	 * Numeric attributes, and a nominal class over the labels found in the data.
	 */
	public void buildClassifier(Dataset data)
	{
		TreeSet<String> labels = new TreeSet<String>();
		for (Instance inst : data)
		{
			labels.add(inst.classValue().toString());
		}
		int n = data.get(0).noAttributes();
		ArrayList<Attribute> attributes = new ArrayList<Attribute>();
		for (int ii = 0; ii < n; ii++)
		{
			attributes.add(new Attribute("a" + ii));
		}
		attributes.add(new Attribute("class", new ArrayList<String>(labels)));
		header = new Instances("data", attributes, data.size());
		header.setClassIndex(n);
		for (Instance inst : data)
		{
			weka.core.Instance row = toWeka(inst);
			row.setClassValue(inst.classValue().toString());
			header.add(row);
		}
		forest = new weka.classifiers.trees.RandomForest();
		forest.setNumIterations(trees);
		try
		{
			forest.buildClassifier(header);
		} catch (Exception e)
		{
			throw new IllegalStateException("cannot build the random forest", e);
		}
	}

	/**
	 * Returns the predicted label as a String.
	 */
	public Object classify(Instance instance)
	{
		try
		{
			double index = forest.classifyInstance(toWeka(instance));
			return header.classAttribute().value((int) index);
		} catch (Exception e)
		{
			throw new IllegalStateException("cannot classify", e);
		}
	}

	private weka.core.Instance toWeka(Instance inst)
	{
		double[] values = new double[header.numAttributes()];
		for (int ii = 0; ii < inst.noAttributes(); ii++)
		{
			values[ii] = inst.value(ii);
		}
		values[values.length - 1] = Utils.missingValue();
		weka.core.Instance row = new weka.core.DenseInstance(1.0, values);
		row.setDataset(header);
		return row;
	}
}
