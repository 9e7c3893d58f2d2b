package com.telronia.mobility.hive.udf.ge;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConcatArrayTest
{
	static List<List<String>> row(String id, String time)
	{
		return Arrays.asList(Arrays.asList(id, time));
	}

	/**
	 * As Hive runs a GROUP BY: evaluators on the map side iterate without init, and a new
	 * evaluator on the reduce side is initialised, merges their partials and terminates.
	 */
	@Test
	public void sortsTheMergedRowsByTheChosenColumnAndDropsRowsThatDoNotParse()
	{
		ConcatArray.ConcatArrayEvaluator map1 = new ConcatArray.ConcatArrayEvaluator();
		map1.iterate(row("e3", "2020-01-05 09:30:00"), 1);
		map1.iterate(row("e4", "not a time"), 1);
		ConcatArray.ConcatArrayEvaluator map2 = new ConcatArray.ConcatArrayEvaluator();
		map2.iterate(row("e2", "2020-01-05 08:45:00"), 1);
		map2.iterate(row("e1", "2020-01-05 07:15:00"), 1);

		ConcatArray.ConcatArrayEvaluator reduce = new ConcatArray.ConcatArrayEvaluator();
		reduce.init();
		reduce.merge(map1.terminatePartial());
		reduce.merge(map2.terminatePartial());

		assertEquals(Arrays.asList(Arrays.asList("e1", "2020-01-05 07:15:00"), Arrays.asList("e2", "2020-01-05 08:45:00"),
				Arrays.asList("e3", "2020-01-05 09:30:00")), reduce.terminate());
	}

	/** Two calls in one query, as concat_array(x, 1), concat_array(y, 0): each keeps its column. */
	@Test
	public void theMergingEvaluatorSortsByTheColumnOfItsOwnCall()
	{
		ConcatArray.ConcatArrayEvaluator byColumn1 = new ConcatArray.ConcatArrayEvaluator();
		byColumn1.iterate(row("e2", "2020-01-05 08:45:00"), 1);
		byColumn1.iterate(row("e1", "2020-01-05 07:15:00"), 1);
		ConcatArray.ConcatArrayEvaluator byColumn0 = new ConcatArray.ConcatArrayEvaluator();
		byColumn0.iterate(row("2020-01-05 09:00:00", "e9"), 0);

		ConcatArray.ConcatArrayEvaluator reduce = new ConcatArray.ConcatArrayEvaluator();
		reduce.init();
		reduce.merge(byColumn1.terminatePartial());

		assertEquals(Arrays.asList(Arrays.asList("e1", "2020-01-05 07:15:00"), Arrays.asList("e2", "2020-01-05 08:45:00")),
				reduce.terminate());
	}
}
