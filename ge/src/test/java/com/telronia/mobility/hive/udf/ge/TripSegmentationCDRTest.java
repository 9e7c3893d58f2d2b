/*
 * Tests TripSegmentationCDR.evaluate on one user's day of rows shaped as CreateTrajectoriesCDR
 * builds them. Each output row holds date, sequence number, STAY or MOVE, distance, minutes, start
 * and end times, a point count, and a point list of index|time|lat|lon entries joined by
 * semicolons. The tests also check the extra point a single-point stay gains and that one bad row
 * empties the whole output.
 */
package com.telronia.mobility.hive.udf.ge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telronia.mobility.util.MobilityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TripSegmentationCDRTest
{
	/** A row as CreateTrajectoriesCDR builds it: time, duration, cell, latitude, longitude. */
	static List<String> row(String time, double lat, double lon)
	{
		// Duration and cell are fixed as "1" and "c". String.valueOf prints 100.5000 as 100.5,
		// which is the form the expected point list uses.
		return Arrays.asList("2020-01-05 " + time, "1", "c", String.valueOf(lat), String.valueOf(lon));
	}

	/** A stay of three points, a move, a single-point stay, and a last move. */
	static List<List<String>> day()
	{
		List<List<String>> rows = new ArrayList<List<String>>();
		// Three points within 0.0002 degree of each other over 40 minutes form the first stay.
		rows.add(row("07:00:00", 13.7500, 100.5000));
		rows.add(row("07:20:00", 13.7501, 100.5001));
		rows.add(row("07:40:00", 13.7502, 100.5000));
		// The points from 08:00 to 08:20 form the move, each 0.01 degree from the last in both
		// coordinates.
		rows.add(row("08:00:00", 13.7600, 100.5100));
		rows.add(row("08:10:00", 13.7700, 100.5200));
		rows.add(row("08:20:00", 13.7800, 100.5300));
		// 09:00 and 09:05 end the day, 40 minutes after the 08:20 point.
		rows.add(row("09:00:00", 13.8000, 100.5500));
		rows.add(row("09:05:00", 13.8100, 100.5600));
		return rows;
	}

	@Test
	public void splitsADayIntoStaysAndMoves()
	{
		List<List<String>> out = new TripSegmentationCDR().evaluate(day(), "u1");

		assertEquals(4, out.size());
		assertEquals(Arrays.asList("2020-01-05", "1", "STAY"), out.get(0).subList(0, 3));
		assertEquals(Arrays.asList("60.0", "07:00:00", "07:40:00", "3"), out.get(0).subList(4, 8));
		assertEquals(Arrays.asList("2", "MOVE"), out.get(1).subList(1, 3));
		// The move's distance is the sum of three legs starting at the stay's last point, each
		// computed by MobilityUtil.calDistance with latitude first, and compared within 0.001.
		double legs = MobilityUtil.calDistance(13.7502, 100.5, 13.76, 100.51) + MobilityUtil.calDistance(13.76, 100.51, 13.77, 100.52)
				+ MobilityUtil.calDistance(13.77, 100.52, 13.78, 100.53);
		assertEquals(legs, Double.parseDouble(out.get(1).get(3)), 0.001);
		assertEquals("40.0", out.get(1).get(4));
		assertEquals("4", out.get(1).get(7));
		// The move's point list begins with the stay's last point, numbered 1.
		assertTrue(out.get(1).get(8).startsWith("1|2020-01-05 07:40:00|13.7502|100.5;2|"));
		// The single-point stay gains a point 5 minutes before its end (09:00).
		assertEquals(Arrays.asList("3", "STAY", "0.0", "35.0", "08:20:00", "08:55:00", "2", "1|2020-01-05 08:20:00|13.78|100.53"),
				out.get(2).subList(1, 9));
		// The last move begins at the added 08:55 point.
		assertEquals(Arrays.asList("4", "MOVE"), out.get(3).subList(1, 3));
		assertEquals(Arrays.asList("08:55:00", "09:05:00", "3"), out.get(3).subList(5, 8));
	}

	/** The single-point stay second to last, one point before the day's end. */
	@Test
	public void aSinglePointStayBeforeTheLastPointLosesFiveMinutesOnce()
	{
		// With 09:05 dropped, 09:00 is the day's last point, and the stay before it still ends at
		// 08:55, not 08:50.
		List<List<String>> out = new TripSegmentationCDR().evaluate(day().subList(0, 7), "u1");

		assertEquals(Arrays.asList("3", "STAY", "0.0", "35.0", "08:20:00", "08:55:00", "2"), out.get(2).subList(1, 8));
	}

	@Test
	public void aBadDateOrCoordinateGivesNoRows()
	{
		List<List<String>> badDate = day();
		// Row 4 is the 08:10 move point, rewritten with a date in another format.
		badDate.set(4, Arrays.asList("05/01/2020 08:10", "1", "c", "13.77", "100.52"));
		assertTrue(new TripSegmentationCDR().evaluate(badDate, "u1").isEmpty());

		List<List<String>> noCoordinate = day();
		// The same row with "null" coordinates, which is how CreateTrajectoriesCDR writes a
		// missing coordinate.
		noCoordinate.set(4, Arrays.asList("2020-01-05 08:10:00", "1", "c", "null", "null"));
		assertTrue(new TripSegmentationCDR().evaluate(noCoordinate, "u1").isEmpty());
	}
}
