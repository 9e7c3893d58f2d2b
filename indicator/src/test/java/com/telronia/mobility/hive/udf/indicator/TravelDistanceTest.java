/*
 * Tests TravelDistance.evaluate, given a user's rows plus home as cell h in zone z0 at longitude
 * 100.5 and latitude 13.75. It returns two totals as text with two decimals: the legs between
 * rows, and the same legs with home added at both ends.
 */
package com.telronia.mobility.hive.udf.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TravelDistanceTest
{
	/** A row as CreateTrajectoriesJICAWithZone builds it: uid, time, duration, lon, lat, cell, zone. */
	static List<String> row(String time, String lat)
	{
		return Arrays.asList("u1", "2020-01-05 " + time, "60.0", "100.5", lat, "c" + lat, "z1");
	}

	/** Along one meridian, where 0.01 degree is 1111.20 m. */
	static List<List<String>> trajectory()
	{
		return new ArrayList<List<String>>(Arrays.asList(row("08:00:00", "13.76"), row("09:00:00", "13.78"),
				row("10:00:00", "13.77")));
	}

	@Test
	public void sumsTheLegsWithAndWithoutHome()
	{
		// Rows at latitudes 13.76, 13.78 and 13.77 give legs of 0.02 and 0.01 degree, 3333.60 m.
		// Adding 13.75 to 13.76 at the start and 13.77 to 13.75 at the end brings the total to
		// 0.06 degree, 6667.20 m.
		List<String> out = new TravelDistance().evaluate(trajectory(), "u1", "h", "z0", 100.5, 13.75);

		assertEquals(Arrays.asList("3333.60", "6667.20"), out);
	}

	@Test
	public void onePointAwayFromHomeCountsTheLegsThereAndBack()
	{
		List<List<String>> rows = trajectory().subList(0, 1);

		// One row gives no leg, 0.00. Home to 13.76 and back is 0.02 degree, 2222.40 m.
		assertEquals(Arrays.asList("0.00", "2222.40"), new TravelDistance().evaluate(rows, "u1", "h", "z0", 100.5, 13.75));
	}

	@Test
	public void aBadDateGivesNoRow()
	{
		List<List<String>> rows = trajectory();
		// An unparsable time in any row empties the result rather than skipping that row.
		rows.set(1, Arrays.asList("u1", "bad", "60.0", "100.5", "13.78", "c", "z1"));

		assertTrue(new TravelDistance().evaluate(rows, "u1", "h", "z0", 100.5, 13.75).isEmpty());
	}
}
