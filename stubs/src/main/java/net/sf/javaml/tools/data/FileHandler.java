/*
 * Stand-in for the Java Machine Learning Library (Java-ML), written for this project: no
 * reachable registry serves Java-ML. Only the members that TripReconstructionCDR calls.
 */
package net.sf.javaml.tools.data;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.DenseInstance;

public class FileHandler
{
	/**
	 * One instance a line: the column at classIndex is the class label, the other columns are
	 * the numeric values, in order. Blank lines are skipped.
	 */
	public static Dataset loadDataset(File file, int classIndex, String separator) throws IOException
	{
		Dataset data = new Dataset();
		for (String line : Files.readAllLines(file.toPath()))
		{
			if (line.trim().isEmpty())
			{
				continue;
			}
			String[] columns = line.split(separator);
			double[] values = new double[columns.length - 1];
			int kk = 0;
			for (int ii = 0; ii < columns.length; ii++)
			{
				if (ii != classIndex)
				{
					values[kk++] = Double.parseDouble(columns[ii].trim());
				}
			}
			data.add(new DenseInstance(values, columns[classIndex].trim()));
		}
		return data;
	}
}
