package com.telronia.mobility.util;

import com.telronia.mobility.domain.ActivePeriod;
import com.telronia.mobility.domain.LocationPoints;
import com.telronia.mobility.domain.Point;
import com.telronia.mobility.domain.StayPoint;
import com.telronia.mobility.service.domain.PMGps;

import java.util.ArrayList;
import java.util.List;

public class MobilityWebUtil
{
	/**
	 * Fills each stay's point list with the day's points from its start time to its end point's
	 * time, both included.
	 */
	public static void addPointsToStayPoints(List<PMGps> arr, LocationPoints day, ArrayList<StayPoint> staypoints)
	{
		for (StayPoint sp : staypoints)
		{
			for (Point p : day.getPoints())
			{
				if (!p.getTime().before(sp.getStarTime()) && !p.getTime().after(sp.getEndPoint().getTime()))
				{
					sp.getPoints().add(p);
				}
			}
		}
	}

	/**
	 * Widens the period to the day's first and last point times.
	 */
	public static void calculatePeriod(ActivePeriod period, LocationPoints day)
	{
		ArrayList<Point> points = day.getPoints();
		if (points.isEmpty())
		{
			return;
		}
		Point first = points.get(0);
		Point last = points.get(points.size() - 1);
		if (period.getStartTime() == null || first.getTime().before(period.getStartTime()))
		{
			period.setStartTime(first.getTime());
		}
		if (period.getEndTime() == null || last.getTime().after(period.getEndTime()))
		{
			period.setEndTime(last.getTime());
		}
	}
}
