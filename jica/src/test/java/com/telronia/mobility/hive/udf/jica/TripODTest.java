/*
 * Tests TripOD.evaluate on rows of user, time, duration, two coordinates, cell and zone, with home
 * given as cell h in zone z0. It links home to the first cell, each change of cell to the next,
 * and the last cell back home. Each output row holds origin cell, destination cell, their zones
 * and a time.
 */
package com.telronia.mobility.hive.udf.jica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TripODTest
{
	static List<String> row(String time, String cell, String zone)
	{
		return Arrays.asList("u1", "2020-01-05 " + time, "60.0", "100.5", "13.75", cell, zone);
	}

	@Test
	public void linksChangesOfCellIncludingTheLegsFromAndToHome()
	{
		// The 08:00 and 09:00 rows share cell c1, so 09:00 yields no trip. Each trip takes the
		// time of the row it arrives at, and the trip home takes the last row's time.
		List<List<String>> rows = Arrays.asList(row("08:00:00", "c1", "z1"), row("09:00:00", "c1", "z1"),
				row("10:00:00", "c2", "z2"), row("11:00:00", "c3", "z2"));

		// Every row lies at the home coordinates, 100.5 and 13.75, yet the legs from and to h are
		// still expected.
		List<List<String>> out = new TripOD().evaluate(rows, "u1", "h", "z0", 100.5, 13.75);

		assertEquals(Arrays.asList(Arrays.asList("h", "c1", "z0", "z1", "2020-01-05 08:00:00"),
				Arrays.asList("c1", "c2", "z1", "z2", "2020-01-05 10:00:00"),
				Arrays.asList("c2", "c3", "z2", "z2", "2020-01-05 11:00:00"),
				Arrays.asList("c3", "h", "z2", "z0", "2020-01-05 11:00:00")), out);
	}

	@Test
	public void aRowThatDoesNotParseGivesNullNotTheTripsBeforeIt()
	{
		List<List<String>> rows = Arrays.asList(row("08:00:00", "c1", "z1"), row("09:00:00", "c2", "z1"),
				Arrays.asList("u1", "bad", "60.0", "100.5", "13.75", "c3", "z2"), row("11:00:00", "c4", "z2"));

		assertNull(new TripOD().evaluate(rows, "u1", "h", "z0", 100.5, 13.75));
	}

	@Test
	public void aSingleRecordAwayFromHomeGivesTheTripsThereAndBack()
	{
		// Both trips carry the single row's time, 08:00.
		List<List<String>> out = new TripOD().evaluate(Arrays.asList(row("08:00:00", "c1", "z1")), "u1", "h", "z0", 100.5, 13.75);

		assertEquals(Arrays.asList(Arrays.asList("h", "c1", "z0", "z1", "2020-01-05 08:00:00"),
				Arrays.asList("c1", "h", "z1", "z0", "2020-01-05 08:00:00")), out);
	}
}
