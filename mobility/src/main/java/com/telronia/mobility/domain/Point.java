/*
 * Holds one observed position and its per-point movement values. The stay-point calculation writes
 * error, and toString prints every field on one line except altitude, ccode and gcode.
 */
package com.telronia.mobility.domain;

import java.util.Date;

/**
 * One observed position of a user, with the movement features to the next point.
 */
public class Point
{
	/**
	 * Must be set before any time difference is taken, since MobilityUtil.calTimeDiff reads it
	 * without a null check.
	 */
	private Date time;
	/**
	 * Degrees, as MobilityUtil converts them with Math.toRadians; PolygonGeo uses latitude as y
	 * and longitude as x.
	 */
	private double latitude;
	private double longitude;
	private double altitude;
	private int ref1;
	/**
	 * Starts as the empty string, so getMode returns null only if setMode was given null.
	 */
	private String mode = "";
	/**
	 * 0 until the stay-point calculation checks the point: 1 marks an outlier, 2 a checked point.
	 */
	private int error;
	private int intrain;
	private int inroad;
	private String ccode;
	private String gcode;
	private double distancetonext;
	private double timetonext;
	private double speed;
	private double acceleration;
	private double direction;
	private double vChangeRate;
	private String directionstr;

	public Date getTime()
	{
		return time;
	}

	public void setTime(Date time)
	{
		this.time = time;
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

	public double getAltitude()
	{
		return altitude;
	}

	public void setAltitude(double altitude)
	{
		this.altitude = altitude;
	}

	/**
	 * ref1 has a setter but no getter; only toString reads it.
	 */
	public void setRef1(int ref1)
	{
		this.ref1 = ref1;
	}

	public String getMode()
	{
		return mode;
	}

	public void setMode(String mode)
	{
		this.mode = mode;
	}

	public int getError()
	{
		return error;
	}

	public void setError(int error)
	{
		this.error = error;
	}

	public int getIntrain()
	{
		return intrain;
	}

	public void setIntrain(int intrain)
	{
		this.intrain = intrain;
	}

	public int getInroad()
	{
		return inroad;
	}

	public void setInroad(int inroad)
	{
		this.inroad = inroad;
	}

	public String getCcode()
	{
		return ccode;
	}

	public void setCcode(String ccode)
	{
		this.ccode = ccode;
	}

	public String getGcode()
	{
		return gcode;
	}

	public void setGcode(String gcode)
	{
		this.gcode = gcode;
	}

	public double getDistancetonext()
	{
		return distancetonext;
	}

	public void setDistancetonext(double distancetonext)
	{
		this.distancetonext = distancetonext;
	}

	public double getTimetonext()
	{
		return timetonext;
	}

	public void setTimetonext(double timetonext)
	{
		this.timetonext = timetonext;
	}

	public double getSpeed()
	{
		return speed;
	}

	public void setSpeed(double speed)
	{
		this.speed = speed;
	}

	public double getAcceleration()
	{
		return acceleration;
	}

	public void setAcceleration(double acceleration)
	{
		this.acceleration = acceleration;
	}

	/**
	 * direction and directionstr are write-only here: toString is the only reader.
	 */
	public void setDirection(double direction)
	{
		this.direction = direction;
	}

	public double getvChangeRate()
	{
		return vChangeRate;
	}

	public void setvChangeRate(double vChangeRate)
	{
		this.vChangeRate = vChangeRate;
	}

	public void setDirectionstr(String directionstr)
	{
		this.directionstr = directionstr;
	}

	/**
	 * Plain string concatenation, so a null time, mode or directionstr prints as "null" instead of
	 * throwing.
	 */
	public String toString()
	{
		return "Point[" + ref1 + "," + time + "," + latitude + "," + longitude + "," + mode + ",error=" + error
				+ ",intrain=" + intrain + ",inroad=" + inroad + ",dist=" + distancetonext + ",time=" + timetonext
				+ ",speed=" + speed + ",acc=" + acceleration + ",dir=" + direction + " " + directionstr + ",vcr="
				+ vChangeRate + "]";
	}
}
