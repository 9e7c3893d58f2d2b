package com.telronia.mobility.hive.udf.jica;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

public class PFGraphTest
{
	/**
	 * Paths that repeat a node (collapsed into one visit) or come back to it: after the sweeps
	 * each start edge still counts each user once, so every user gives one pseudo user.
	 */
	@Test
	public void countsStayNonNegativeAfterSweepsOnRepeatedAndRevisitedNodes()
	{
		PFGraph graph = new PFGraph(100);
		String[][] paths = { { "1", "1", "2", "1" }, { "1", "2", "2", "3" }, { "3", "1", "3", "1" }, { "2", "2", "2", "2" } };
		for (int u = 0; u < 12; u++)
		{
			String[] path = paths[u % paths.length];
			for (int ii = 0; ii < path.length; ii++)
			{
				graph.insertRecord("u" + u, "2013-11-04 08:0" + ii + ":00", path[ii]);
			}
		}
		graph.K = 3;
		graph.sortTraj();
		graph.graphInitialization();
		for (int ii = 0; ii < 50; ii++)
		{
			graph.clustering();
		}
		List<List<String>> pseudo = new ArrayList<List<String>>();
		graph.trajectoryGenerator(pseudo);

		Set<String> ids = new HashSet<String>();
		for (List<String> row : pseudo)
		{
			ids.add(row.get(0));
		}
		assertEquals(12, ids.size());
	}

	/**
	 * Fifty hops through nodes of ten out-edges, each taken by cluster 1 ten times in a hundred and
	 * never by cluster 0: the weight of cluster 1, 0.1 to the 50th, is below a float's range.
	 */
	@Test
	public void aLongPathStillSamplesTheClusterThatTookItsEdges()
	{
		ClusterAssignment hop = new ClusterAssignment(2);
		ClusterAssignment sum = new ClusterAssignment(2);
		for (int ii = 0; ii < 100; ii++)
		{
			sum.increase(0);
			sum.increase(1);
			if (ii < 10)
			{
				hop.increase(1);
			}
		}
		ConditionalDistribution dist = new ConditionalDistribution(2);
		for (int ii = 0; ii < 50; ii++)
		{
			dist.update(hop, sum, 10);
		}

		assertEquals(1, dist.sample_index(new Random(7)));
	}
}
