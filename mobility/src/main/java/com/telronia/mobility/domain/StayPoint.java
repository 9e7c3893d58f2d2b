/*
 * Holds the summary of one stay as StayPointCalculationOutlierRevise2ZDC builds it: start and end
 * times, the last point inside the stay, the point count, the mean position of its non-outlier
 * points and the path length through them.
 */
package com.telronia.mobility.domain;

import java.util.ArrayList;
import java.util.Date;

/**
 * A place where the user stayed. Times are in minutes, distances in metres.
 */
public class StayPoint
{
	private int id;
	private Date starTime;
	/**
	 * The time of the first point seen elsewhere, or of the day's last point, so it can be later
	 * than endPoint's time.
	 */
	private Date endTime;
	private Point endPoint;
	/**
	 * Counts outliers inside the stay too, so it can exceed the number of points averaged into the
	 * position.
	 */
	private int pointCount;
	/**
	 * Left empty by the calculation and has no setter; MobilityWebUtil.addPointsToStayPoints fills
	 * it through getPoints.
	 */
	private ArrayList<Point> points = new ArrayList<Point>();
	private double latitude;
	private double longitude;
	private double distance;
	/**
	 * Minutes from the first point to endTime.
	 */
	private double totalTime;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public Date getStarTime()
	{
		return starTime;
	}

	public void setStarTime(Date starTime)
	{
		this.starTime = starTime;
	}

	public Date getEndTime()
	{
		return endTime;
	}

	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}

	public Point getEndPoint()
	{
		return endPoint;
	}

	public void setEndPoint(Point endPoint)
	{
		this.endPoint = endPoint;
	}

	public int getPointCount()
	{
		return pointCount;
	}

	public void setPointCount(int pointCount)
	{
		this.pointCount = pointCount;
	}

	public ArrayList<Point> getPoints()
	{
		return points;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public double getDistance()
	{
		return distance;
	}

	public void setDistance(double distance)
	{
		this.distance = distance;
	}

	public double getTotalTime()
	{
		return totalTime;
	}

	public void setTotalTime(double totalTime)
	{
		this.totalTime = totalTime;
	}
}
