package com.telronia.mobility.algorithm;

import com.telronia.mobility.domain.LocationPoints;
import com.telronia.mobility.domain.Point;
import com.telronia.mobility.domain.StayPoint;
import com.telronia.mobility.util.MobilityUtil;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Finds the stays of one day: runs of points within distanceMax metres of the run's first point
 * that last at least timeMin minutes. Outliers are marked first and passed over.
 */
public class StayPointCalculationOutlierRevise2ZDC
{
	private static final Log logger = LogFactory.getLog(StayPointCalculationOutlierRevise2ZDC.class);
	static final int ERROR_OUTLIER = 1;
	static final int ERROR_CHECKED = 2;

	private double timeMin;
	private double distanceMax;

	public StayPointCalculationOutlierRevise2ZDC(double timeMin, double distanceMax)
	{
		this.timeMin = timeMin;
		this.distanceMax = distanceMax;
	}

	/**
	 * The day's stays in time order, with ids 0, 1, 2... Their point lists stay empty.
	 */
	public ArrayList<StayPoint> calculateStayPoints(LocationPoints day)
	{
		ArrayList<Point> points = day.getPoints();
		int n = points.size();
		ArrayList<StayPoint> staypoints = new ArrayList<StayPoint>();

		/*
		 * A point far from both neighbours, which lie close to each other, is an outlier; every other
		 * point is marked as checked, and trip reconstruction keeps the points marked above 1.
		 */
		for (int ii = 0; ii < n; ii++)
		{
			Point cur = points.get(ii);
			boolean outlier = ii > 0 && ii + 1 < n && MobilityUtil.calSpaceDistance(points.get(ii - 1), cur) > distanceMax
					&& MobilityUtil.calSpaceDistance(cur, points.get(ii + 1)) > distanceMax
					&& MobilityUtil.calSpaceDistance(points.get(ii - 1), points.get(ii + 1)) <= distanceMax;
			cur.setError(outlier ? ERROR_OUTLIER : ERROR_CHECKED);
		}

		int ii = 0;
		while (ii < n)
		{
			Point anchor = points.get(ii);
			if (anchor.getError() == ERROR_OUTLIER)
			{
				ii++;
				continue;
			}
			int jj = ii + 1;
			while (jj < n && (points.get(jj).getError() == ERROR_OUTLIER || MobilityUtil.calSpaceDistance(anchor, points.get(jj)) <= distanceMax))
			{
				jj++;
			}
			// The stay ends when the user is first seen elsewhere, or at the day's last point.
			Point end = jj < n ? points.get(jj) : points.get(n - 1);
			if (MobilityUtil.calTimeDiff(anchor, end) >= timeMin)
			{
				staypoints.add(createStayPoint(staypoints.size(), points, ii, jj, end));
				ii = jj;
			} else
			{
				ii++;
			}
		}
		logger.debug(day.getDateOnly() + ": " + staypoints.size() + " stay points");
		return staypoints;
	}

	/**
	 * A stay of points from..to-1; its position and distance leave outliers out.
	 */
	private StayPoint createStayPoint(int id, ArrayList<Point> points, int from, int to, Point end)
	{
		StayPoint sp = new StayPoint();
		sp.setId(id);
		sp.setStarTime(points.get(from).getTime());
		sp.setEndPoint(points.get(to - 1));
		sp.setEndTime(end.getTime());
		sp.setPointCount(to - from);
		double lat = 0, lon = 0, distance = 0;
		int count = 0;
		Point prev = null;
		for (int ii = from; ii < to; ii++)
		{
			Point p = points.get(ii);
			if (p.getError() == ERROR_OUTLIER)
			{
				continue;
			}
			lat += p.getLatitude();
			lon += p.getLongitude();
			count++;
			if (prev != null)
			{
				distance += MobilityUtil.calSpaceDistance(prev, p);
			}
			prev = p;
		}
		sp.setLatitude(lat / count);
		sp.setLongitude(lon / count);
		sp.setDistance(distance);
		sp.setTotalTime(MobilityUtil.calTimeDiff(points.get(from), end));
		return sp;
	}
}
