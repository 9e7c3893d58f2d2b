/*
 * Describes one stay or move of a trip and derives summary features from its point list.
 * calculateFeature2 reads the points, distance and totalTime, so all three must be set first; its
 * results live in fields with getters but no setters. getStarttime, getEndtime and toString
 * dereference the start and end points, so those must be set before any of them is called.
 */
package com.telronia.mobility.domain;

import com.telronia.mobility.geometry.RailwayGeo;
import com.telronia.mobility.geometry.RoadGeo;

import java.util.ArrayList;
import java.util.Date;

/**
 * One piece of a trip: a stay or a move, with its mode and the features the classifiers read.
 * Distances are in metres, times in minutes, speeds in metres a minute.
 */
public class TripPoint
{
	private Point startPoint;
	private Point endPoint;
	private String locationType;
	private String tripType;
	private String name;
	private String mode = "";
	private int ref;
	private double distance;
	private double totalTime;
	private double latitude;
	private double longitude;
	private double perInTrain;
	private double perInRoad;
	private double confidentlevel;
	private int totalpoints;
	/**
	 * No setter; callers add points through getPoints before calling calculateFeature2.
	 */
	private ArrayList<Point> points = new ArrayList<Point>();

	/**
	 * These seven are written only by calculateFeature2 and read 0 until it runs.
	 */
	private double avgspeed;
	private double speed;
	private double minspeed;
	private double maxspeed;
	private double vChangeRate;
	private double maxvChangeRate;
	private double maxAcceleration;

	/**
	 * Recomputes the features from the points. perInTrain and perInRoad are the shares of the
	 * points inside the railway or road corridors; a null geometry leaves them as they are.
	 */
	public void calculateFeature2(RailwayGeo railway, RoadGeo road)
	{
		// Counters of points inside each corridor, and running sums for the two means.
		int inTrain = 0, inRoad = 0;
		double sumSpeed = 0, sumVcr = 0;
		// Each extreme starts at the far end of the double range so the first point replaces it;
		// with no points they keep these sentinel values.
		minspeed = Double.MAX_VALUE;
		maxspeed = -Double.MAX_VALUE;
		maxvChangeRate = -Double.MAX_VALUE;
		maxAcceleration = -Double.MAX_VALUE;
		for (Point p : points)
		{
			// A point inside both corridors counts toward both shares, so perInTrain plus
			// perInRoad can exceed 1.
			if (railway != null && railway.contains(p))
			{
				inTrain++;
			}
			if (road != null && road.contains(p))
			{
				inRoad++;
			}
			sumSpeed += p.getSpeed();
			sumVcr += p.getvChangeRate();
			minspeed = Math.min(minspeed, p.getSpeed());
			maxspeed = Math.max(maxspeed, p.getSpeed());
			maxvChangeRate = Math.max(maxvChangeRate, p.getvChangeRate());
			maxAcceleration = Math.max(maxAcceleration, p.getAcceleration());
		}
		// Overwrites any value given through setTotalpoints with the list size.
		totalpoints = points.size();
		if (railway != null)
		{
			// Example: 3 of 4 points inside a railway corridor gives 0.75. With no points this is
			// 0.0 / 0, which yields NaN.
			perInTrain = (double) inTrain / totalpoints;
		}
		if (road != null)
		{
			perInRoad = (double) inRoad / totalpoints;
		}
		// Speed of the whole piece from the set distance and time, e.g. 1200 m over 10 min gives
		// 120 m/min; a zero totalTime gives 0 rather than an infinite value.
		avgspeed = totalTime == 0 ? 0 : distance / totalTime;
		// Mean of the points' own speed values, which can differ from avgspeed; with no points it
		// is NaN, like vChangeRate below.
		speed = sumSpeed / totalpoints;
		vChangeRate = sumVcr / totalpoints;
	}

	/**
	 * Throws NullPointerException if no start point was set, as getEndtime does for the end point.
	 */
	public Date getStarttime()
	{
		return startPoint.getTime();
	}

	public Date getEndtime()
	{
		return endPoint.getTime();
	}

	public Point getStartPoint()
	{
		return startPoint;
	}

	public void setStartPoint(Point startPoint)
	{
		this.startPoint = startPoint;
	}

	public Point getEndPoint()
	{
		return endPoint;
	}

	public void setEndPoint(Point endPoint)
	{
		this.endPoint = endPoint;
	}

	public String getLocationType()
	{
		return locationType;
	}

	public void setLocationType(String locationType)
	{
		this.locationType = locationType;
	}

	public String getTripType()
	{
		return tripType;
	}

	public void setTripType(String tripType)
	{
		this.tripType = tripType;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getMode()
	{
		return mode;
	}

	public void setMode(String mode)
	{
		this.mode = mode;
	}

	public void setRef(int ref)
	{
		this.ref = ref;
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

	public double getPerInTrain()
	{
		return perInTrain;
	}

	public void setPerInTrain(double perInTrain)
	{
		this.perInTrain = perInTrain;
	}

	public double getPerInRoad()
	{
		return perInRoad;
	}

	public void setPerInRoad(double perInRoad)
	{
		this.perInRoad = perInRoad;
	}

	public double getConfidentlevel()
	{
		return confidentlevel;
	}

	public void setConfidentlevel(double confidentlevel)
	{
		this.confidentlevel = confidentlevel;
	}

	public int getTotalpoints()
	{
		return totalpoints;
	}

	public void setTotalpoints(int totalpoints)
	{
		this.totalpoints = totalpoints;
	}

	public ArrayList<Point> getPoints()
	{
		return points;
	}

	public double getAvgspeed()
	{
		return avgspeed;
	}

	public double getSpeed()
	{
		return speed;
	}

	public double getMinspeed()
	{
		return minspeed;
	}

	public double getMaxspeed()
	{
		return maxspeed;
	}

	public double getvChangeRate()
	{
		return vChangeRate;
	}

	public double getMaxvChangeRate()
	{
		return maxvChangeRate;
	}

	public double getMaxAcceleration()
	{
		return maxAcceleration;
	}

	/**
	 * Reads both end points' times, so it throws if either point is unset.
	 */
	public String toString()
	{
		return "TripPoint[" + locationType + "," + tripType + "," + mode + "," + ref + "," + startPoint.getTime() + "-"
				+ endPoint.getTime() + ",dist=" + distance + ",time=" + totalTime + ",points=" + points.size()
				+ ",inTrain=" + perInTrain + ",inRoad=" + perInRoad + ",avgspeed=" + avgspeed + "]";
	}
}
