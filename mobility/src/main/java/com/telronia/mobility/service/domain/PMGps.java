/*
 * Holds one input position: time, latitude, longitude and altitude. Altitude has a setter but no
 * getter, so it can be stored but not read back.
 */
package com.telronia.mobility.service.domain;

import java.util.Date;

/**
 * One GPS or CDR position as read from the input.
 */
public class PMGps
{
	/**
	 * The time of the position as given by the input.
	 */
	private Date gpsTime;
	private double latitude;
	private double longitude;
	private double altitude;

	public Date getGpsTime()
	{
		return gpsTime;
	}

	public void setGpsTime(Date gpsTime)
	{
		this.gpsTime = gpsTime;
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

	public void setAltitude(double altitude)
	{
		this.altitude = altitude;
	}
}
