package com.telronia.mobility.hive.udf.jica;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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
				graph.insertRecord2("u" + u, "2013-11-04 08:0" + ii + ":00", path[ii]);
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
		graph.trajectoryGenerator2(pseudo);

		Set<String> ids = new HashSet<String>();
		for (List<String> row : pseudo)
		{
			ids.add(row.get(0));
		}
		assertEquals(12, ids.size());
	}
}
