/*
 * Checks calculateStayPoints with a 15-minute, 300-metre instance on hand-made days: one with an
 * outlier inside a stay, one with three stays including a single-point stay and one closed by the
 * day's end.
 */
package com.telronia.mobility.algorithm;

import static org.junit.Assert.assertEquals;

import com.telronia.mobility.domain.LocationPoints;
import com.telronia.mobility.domain.Point;
import com.telronia.mobility.domain.StayPoint;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.junit.Test;

public class StayPointCalculationOutlierRevise2ZDCTest
{
	/**
	 * Builds a day from (time, latitude, longitude) triples on one fixed date; the coordinates
	 * must be Double literals because they are cast.
	 */
	static LocationPoints day(Object... timeLatLon)
	{
		LocationPoints day = new LocationPoints();
		for (int ii = 0; ii < timeLatLon.length; ii += 3)
		{
			Point p = new Point();
			p.setTime(Timestamp.valueOf("2020-01-05 " + timeLatLon[ii]));
			p.setLatitude((Double) timeLatLon[ii + 1]);
			p.setLongitude((Double) timeLatLon[ii + 2]);
			day.getPoints().add(p);
		}
		return day;
	}

	static ArrayList<StayPoint> stays(LocationPoints day)
	{
		return new StayPointCalculationOutlierRevise2ZDC(15, 300).calculateStayPoints(day);
	}

	@Test
	public void anOutlierInsideAStayIsPassedOver()
	{
		// Point 2 is far from points 1 and 3, which lie about 20 m apart, so it is an outlier. The
		// stay runs over points 0-3 until point 4, kilometres away, at 07:40: 40 minutes, with
		// latitude the mean of 13.75, 13.7501 and 13.7502.
		LocationPoints day = day("07:00:00", 13.75, 100.5, "07:10:00", 13.7501, 100.5, "07:15:00", 13.80, 100.6,
				"07:20:00", 13.7502, 100.5, "07:40:00", 13.78, 100.53);
		ArrayList<StayPoint> stays = stays(day);

		assertEquals(1, stays.size());
		assertEquals(1, day.getPoints().get(2).getError());
		assertEquals(4, stays.get(0).getPointCount());
		assertEquals(13.7501, stays.get(0).getLatitude(), 1e-9);
		assertEquals(40.0, stays.get(0).getTotalTime(), 1e-9);
		assertEquals(day.getPoints().get(3), stays.get(0).getEndPoint());
	}

	@Test
	public void aSinglePointStaysUntilSeenElsewhereAndTheLastRunEndsTheDay()
	{
		// Point 0 lasts 30 minutes until point 1 is seen kilometres away; points 1-2 run to point
		// 3 at 08:50, 20 minutes; points 3-5 reach the day's last point at 09:10, again 20
		// minutes.
		LocationPoints day = day("08:00:00", 13.75, 100.5, "08:30:00", 13.78, 100.53, "08:40:00", 13.7801, 100.53,
				"08:50:00", 13.79, 100.54, "09:05:00", 13.7901, 100.54, "09:10:00", 13.7902, 100.54);
		ArrayList<StayPoint> stays = stays(day);

		assertEquals(3, stays.size());
		assertEquals(1, stays.get(0).getPointCount());
		assertEquals(day.getPoints().get(1).getTime(), stays.get(0).getEndTime());
		assertEquals(30.0, stays.get(0).getTotalTime(), 1e-9);
		assertEquals(2, stays.get(1).getPointCount());
		assertEquals(20.0, stays.get(1).getTotalTime(), 1e-9);
		assertEquals(2, stays.get(2).getId());
		assertEquals(3, stays.get(2).getPointCount());
		assertEquals(day.getPoints().get(5), stays.get(2).getEndPoint());
		assertEquals(20.0, stays.get(2).getTotalTime(), 1e-9);
	}
}
