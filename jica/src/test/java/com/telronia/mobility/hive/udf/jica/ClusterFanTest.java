/*
 * Builds 320 rows for 40 users over eight hours and checks ClusterFan and ClusterFanTrj against
 * them. Most users of each group should share a cluster that differs from the other group's. One
 * bad cell value should make both return null. Every pseudo user ClusterFanTrj generates should
 * follow one of the two group paths.
 */
package com.telronia.mobility.hive.udf.jica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Twenty users and twenty others meet at cell 100 every other hour, and part for cells 1hh and 2hh
 * in the hours between.
 */
public class ClusterFanTest
{
	static final int USERS = 20;

	static List<List<String>> rows()
	{
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int u = 0; u < USERS; u++)
		{
			for (int h = 10; h < 18; h++)
			{
				String time = "2013-11-04 " + h + ":10:00";
				// Each row holds time, user id, 30, two coordinates, the hour, 1, the cell and
				// "a". Group a visits cells 100, 111, 113, 115 and 117; group b visits 100, 211,
				// 213, 215 and 217.
				rows.add(Arrays.asList(time, "a" + u, "30", "100.5", "13.75", "" + h, "1", h % 2 == 0 ? "100" : "1" + h, "a"));
				rows.add(Arrays.asList(time, "b" + u, "30", "100.6", "13.8", "" + h, "1", h % 2 == 0 ? "100" : "2" + h, "a"));
			}
		}
		return rows;
	}

	/** The cluster most of a group's users are in, after checking that at least 80% are. */
	static String majority(Map<String, String> clusterOf, String group)
	{
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (int u = 0; u < USERS; u++)
		{
			// A user missing from the output is counted under a null cluster, which can then fail
			// the 80% check.
			counts.merge(clusterOf.get(group + u), 1, Integer::sum);
		}
		String best = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
		// At least 16 of a group's 20 users.
		assertTrue(counts.toString(), counts.get(best) >= USERS * 0.8);
		return best;
	}

	@Test
	public void usersWithTheSamePathShareACluster()
	{
		// K = 1% of 100 users times 2 = 2 clusters.
		List<List<String>> out = new ClusterFan().evaluate(rows(), 100, 2, "test");

		Map<String, String> clusterOf = new HashMap<String, String>();
		for (List<String> row : out)
		{
			// Each output row is a user id followed by its cluster; a later row for the same user
			// replaces an earlier one.
			clusterOf.put(row.get(0), row.get(1));
		}
		assertEquals(2 * USERS, clusterOf.size());
		assertNotEquals(majority(clusterOf, "a"), majority(clusterOf, "b"));
	}

	@Test
	public void aRowThatDoesNotParseGivesNull()
	{
		List<List<String>> rows = rows();
		// Index 5 is user b0 at 12:10. It is replaced by a row for a2 whose cell, "cell", is not a
		// number.
		rows.set(5, Arrays.asList("2013-11-04 12:10:00", "a2", "30", "100.5", "13.75", "12", "1", "cell", "a"));

		assertNull(new ClusterFan().evaluate(rows, 100, 2, "test"));
		assertNull(new ClusterFanTrj().evaluate(rows, 100, 2, "test"));
	}

	@Test
	public void pseudoUsersFollowTheClusteredPaths()
	{
		List<List<String>> out = new ClusterFanTrj().evaluate(rows(), 100, 2, "test");

		Map<String, List<String>> paths = new HashMap<String, List<String>>();
		for (List<String> row : out)
		{
			// Rows are grouped by pseudo user id, each entry joining columns 1 to 3 and kept in
			// output order.
			paths.computeIfAbsent(row.get(0), k -> new ArrayList<String>()).add(row.get(1) + " " + row.get(2) + " " + row.get(3));
		}
		// One pseudo user per real user.
		assertEquals(2 * USERS, paths.size());
		List<String> a = new ArrayList<String>(), b = new ArrayList<String>();
		for (int h = 10; h < 18; h++)
		{
			// Column 1 is 72 plus the hour, and times come out cut to the hour, so 10:10 becomes
			// 10:00:00.
			String hour = (72 + h) + " 2013-11-04 " + h + ":00:00 ";
			// Cells come out in hexadecimal: 100 as 64, 111 as 6f, 211 as d3.
			a.add(hour + Integer.toHexString(h % 2 == 0 ? 100 : 100 + h));
			b.add(hour + Integer.toHexString(h % 2 == 0 ? 100 : 200 + h));
		}
		// Comparing as sets means every pseudo path equals a's or b's, and both paths occur.
		assertEquals(new HashSet<List<String>>(Arrays.asList(a, b)), new HashSet<List<String>>(paths.values()));
	}
}
