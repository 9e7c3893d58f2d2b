/*
 * Groups one user's day: its raw points, stays, segments and trip points. Only trippoints and
 * new_dailypoint are created here; points, staypoints and segments stay null until set.
 */
package com.telronia.mobility.domain;

import java.util.ArrayList;

/**
 * One user's day as a sequence of trip points (stays and moves).
 */
public class Trip
{
	private String dateonly;
	private String uid;
	private String name;
	private LocationPoints points;
	private ArrayList<StayPoint> staypoints;
	private ArrayList<TripPoint> segments;
	/**
	 * No setter, so callers fill it through getTrippoints.
	 */
	private ArrayList<TripPoint> trippoints = new ArrayList<TripPoint>();
	/**
	 * No setter either; a fresh empty day whose point list is filled through
	 * getNew_dailypoint().getPoints().
	 */
	private LocationPoints new_dailypoint = new LocationPoints();

	public String getDateonly()
	{
		return dateonly;
	}

	public void setDateonly(String dateonly)
	{
		this.dateonly = dateonly;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public LocationPoints getPoints()
	{
		return points;
	}

	public void setPoints(LocationPoints points)
	{
		this.points = points;
	}

	public ArrayList<StayPoint> getStaypoints()
	{
		return staypoints;
	}

	public void setStaypoints(ArrayList<StayPoint> staypoints)
	{
		this.staypoints = staypoints;
	}

	public ArrayList<TripPoint> getSegments()
	{
		return segments;
	}

	public void setSegments(ArrayList<TripPoint> segments)
	{
		this.segments = segments;
	}

	public ArrayList<TripPoint> getTrippoints()
	{
		return trippoints;
	}

	public LocationPoints getNew_dailypoint()
	{
		return new_dailypoint;
	}
}
