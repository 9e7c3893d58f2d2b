/*
 * Tests the two JICA trajectory aggregates. CreateTrajectoriesJICACDR takes rows of time, user,
 * duration, two coordinates, two integers, cell and one more text column, and returns them ordered
 * with a repeated user and time kept once. CreateTrajectoriesJICAWithZone takes rows of user,
 * time, duration, two coordinates, cell and zone, and returns them sorted by time. Both write a
 * NULL column as the string "null".
 */
package com.telronia.mobility.hive.udf.jica;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.Text;
import org.junit.Test;

/**
 * Both aggregates as Hive runs a GROUP BY: map-side evaluators iterate without init, and a new
 * reduce-side evaluator is initialised, merges their partials and terminates.
 */
public class CreateTrajectoriesJICATest
{
	/**
	 * Only time, user and cell vary; the other six columns are fixed, with 8 and 1 passed as
	 * IntWritable.
	 */
	static void iterate(CreateTrajectoriesJICACDR.CreateTrajectoriesJICACDREvaluator ev, String dt, String uid, String vcode)
	{
		ev.iterate(new Text(dt), new Text(uid), new Text("30"), new Text("100.5"), new Text("13.75"), new IntWritable(8),
				new IntWritable(1), new Text(vcode), new Text("a"));
	}

	static List<String> row(String dt, String uid, String vcode)
	{
		// The expected form of a row: every column as a string, the integers as "8" and "1".
		return Arrays.asList(dt, uid, "30", "100.5", "13.75", "8", "1", vcode, "a");
	}

	@Test
	public void jicaCdrSortsByUserThenTimeAndDropsDuplicates()
	{
		CreateTrajectoriesJICACDR.CreateTrajectoriesJICACDREvaluator map1 = new CreateTrajectoriesJICACDR.CreateTrajectoriesJICACDREvaluator();
		iterate(map1, "2013-11-04 09:00:00", "ub", "102");
		iterate(map1, "2013-11-04 08:00:00", "ua", "101");
		CreateTrajectoriesJICACDR.CreateTrajectoriesJICACDREvaluator map2 = new CreateTrajectoriesJICACDR.CreateTrajectoriesJICACDREvaluator();
		iterate(map2, "2013-11-04 08:00:00", "ub", "101");
		// ub at 09:00 occurs in both partials, with cells 102 and 999. Only 102 from map1, which
		// is merged first, is expected.
		iterate(map2, "2013-11-04 09:00:00", "ub", "999");

		CreateTrajectoriesJICACDR.CreateTrajectoriesJICACDREvaluator reduce = new CreateTrajectoriesJICACDR.CreateTrajectoriesJICACDREvaluator();
		reduce.init();
		reduce.merge(map1.terminatePartial());
		reduce.merge(map2.terminatePartial());

		// Expected order: ua at 08:00, ub at 08:00, ub at 09:00.
		assertEquals(Arrays.asList(row("2013-11-04 08:00:00", "ua", "101"), row("2013-11-04 08:00:00", "ub", "101"),
				row("2013-11-04 09:00:00", "ub", "102")), reduce.terminate());
	}

	@Test
	public void withZoneSortsByTime()
	{
		CreateTrajectoriesJICAWithZone.CreateTrajectoriesJICAWithZoneEvaluator map1 = new CreateTrajectoriesJICAWithZone.CreateTrajectoriesJICAWithZoneEvaluator();
		// Duration and coordinates are Doubles and are expected in their string form: 120.0, 100.5
		// and 13.78.
		map1.iterate(new Text("u1"), new Text("2020-01-05 10:00:00"), 120.0, 100.5, 13.78, new Text("A2"), new Text("Z1"));
		CreateTrajectoriesJICAWithZone.CreateTrajectoriesJICAWithZoneEvaluator map2 = new CreateTrajectoriesJICAWithZone.CreateTrajectoriesJICAWithZoneEvaluator();
		// Only the latitude is null, yet the expected row has "null" in both coordinate columns.
		map2.iterate(new Text("u1"), new Text("2020-01-05 08:00:00"), 60.0, 100.5, null, new Text("A1"), new Text("Z1"));

		CreateTrajectoriesJICAWithZone.CreateTrajectoriesJICAWithZoneEvaluator reduce = new CreateTrajectoriesJICAWithZone.CreateTrajectoriesJICAWithZoneEvaluator();
		reduce.init();
		reduce.merge(map1.terminatePartial());
		// map2's earlier row comes first even though it is merged last.
		reduce.merge(map2.terminatePartial());

		assertEquals(Arrays.asList(Arrays.asList("u1", "2020-01-05 08:00:00", "60.0", "null", "null", "A1", "Z1"),
				Arrays.asList("u1", "2020-01-05 10:00:00", "120.0", "100.5", "13.78", "A2", "Z1")), reduce.terminate());
	}

	/** A NULL column other than the coordinates is kept as "null", as a missing coordinate is. */
	@Test
	public void bothKeepARowWithANullColumn()
	{
		CreateTrajectoriesJICACDR.CreateTrajectoriesJICACDREvaluator cdr = new CreateTrajectoriesJICACDR.CreateTrajectoriesJICACDREvaluator();
		// Duration, the first integer and the last column are null.
		cdr.iterate(new Text("2013-11-04 08:00:00"), new Text("ua"), null, new Text("100.5"), new Text("13.75"), null, new IntWritable(1),
				new Text("101"), null);
		CreateTrajectoriesJICAWithZone.CreateTrajectoriesJICAWithZoneEvaluator zone = new CreateTrajectoriesJICAWithZone.CreateTrajectoriesJICAWithZoneEvaluator();
		// Duration, cell and zone are null; both coordinates are given.
		zone.iterate(new Text("u1"), new Text("2020-01-05 08:00:00"), null, 100.5, 13.78, null, null);

		// An evaluator terminated without init or merge still returns its rows.
		assertEquals(Arrays.asList(Arrays.asList("2013-11-04 08:00:00", "ua", "null", "100.5", "13.75", "null", "1", "101", "null")),
				cdr.terminate());
		assertEquals(Arrays.asList(Arrays.asList("u1", "2020-01-05 08:00:00", "null", "100.5", "13.78", "null", "null")), zone.terminate());
	}
}
