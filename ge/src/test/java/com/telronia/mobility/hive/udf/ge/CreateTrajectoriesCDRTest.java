/*
 * Checks the CreateTrajectoriesCDR aggregate the way Hive runs it. Two map-side evaluators iterate
 * rows of time, duration, cell and two coordinates; a fresh evaluator then initialises, merges
 * their partials and returns every row sorted by time, with each NULL written as "null".
 */
package com.telronia.mobility.hive.udf.ge;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.apache.hadoop.io.Text;
import org.junit.Test;

public class CreateTrajectoriesCDRTest
{
	@Test
	public void mergesOneUsersRowsSortedByTime()
	{
		CreateTrajectoriesCDR.CreateTrajectoriesCDREvaluator map1 = new CreateTrajectoriesCDR.CreateTrajectoriesCDREvaluator();
		// The coordinates go in as 100.51 then 13.76 and come out reversed, as 13.76 then 100.51.
		map1.iterate(new Text("2020-01-05 09:00:00"), new Text("10"), new Text("C2"), new Text("100.51"), new Text("13.76"));
		// With only one coordinate given, the expected row has "null" in both coordinate columns.
		map1.iterate(new Text("2020-01-05 10:00:00"), new Text("5"), new Text("C3"), new Text("100.52"), null);
		CreateTrajectoriesCDR.CreateTrajectoriesCDREvaluator map2 = new CreateTrajectoriesCDR.CreateTrajectoriesCDREvaluator();
		map2.iterate(new Text("2020-01-05 08:00:00"), new Text("30"), new Text("C1"), new Text("100.50"), new Text("13.75"));

		CreateTrajectoriesCDR.CreateTrajectoriesCDREvaluator reduce = new CreateTrajectoriesCDR.CreateTrajectoriesCDREvaluator();
		reduce.init();
		// Merge order does not decide the result order: map2's 08:00 row is merged last yet comes
		// first.
		reduce.merge(map1.terminatePartial());
		reduce.merge(map2.terminatePartial());

		assertEquals(Arrays.asList(Arrays.asList("2020-01-05 08:00:00", "30", "C1", "13.75", "100.50"),
				Arrays.asList("2020-01-05 09:00:00", "10", "C2", "13.76", "100.51"),
				Arrays.asList("2020-01-05 10:00:00", "5", "C3", "null", "null")), reduce.terminate());
	}

	/** A NULL time, duration or cell is kept as "null"; a time that does not parse sorts last. */
	@Test
	public void keepsARowWithNullsAfterTheTimedRows()
	{
		// A single evaluator is terminated directly, with no init and no partials.
		CreateTrajectoriesCDR.CreateTrajectoriesCDREvaluator ev = new CreateTrajectoriesCDR.CreateTrajectoriesCDREvaluator();
		ev.iterate(new Text("2020-01-05 09:00:00"), new Text("10"), new Text("C2"), new Text("100.51"), new Text("13.76"));
		ev.iterate(null, null, null, new Text("100.52"), new Text("13.77"));
		ev.iterate(new Text("2020-01-05 08:00:00"), new Text("30"), new Text("C1"), new Text("100.50"), new Text("13.75"));

		assertEquals(Arrays.asList(Arrays.asList("2020-01-05 08:00:00", "30", "C1", "13.75", "100.50"),
				Arrays.asList("2020-01-05 09:00:00", "10", "C2", "13.76", "100.51"),
				Arrays.asList("null", "null", "null", "13.77", "100.52")), ev.terminate());
	}
}
