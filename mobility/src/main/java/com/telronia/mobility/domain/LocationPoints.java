/*
 * Holds one user's points of one day with the day and user labels; getPoints returns the list
 * itself, so callers add points to it directly.
 */
package com.telronia.mobility.domain;

import java.util.ArrayList;

/**
 * One user's points of one day, in time order.
 */
public class LocationPoints
{
	private String dateOnly;
	private String uid;
	/**
	 * Starts empty, so a new day can be filled at once; setPoints replaces the list.
	 */
	private ArrayList<Point> points = new ArrayList<Point>();

	public String getDateOnly()
	{
		return dateOnly;
	}

	public void setDateOnly(String dateOnly)
	{
		this.dateOnly = dateOnly;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public ArrayList<Point> getPoints()
	{
		return points;
	}

	public void setPoints(ArrayList<Point> points)
	{
		this.points = points;
	}
}
