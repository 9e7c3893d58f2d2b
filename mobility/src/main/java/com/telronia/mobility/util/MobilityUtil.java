package com.telronia.mobility.util;

import com.telronia.mobility.domain.Point;

import java.util.List;

/**
 * Distances in metres, times in minutes, directions in degrees.
 */
public class MobilityUtil
{
	private static final String[] COMPASS = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };

	/**
	 * Great-circle distance, with 1 degree = 60 nautical miles = 111120 m.
	 */
	public static double calDistance(double lat1, double lon1, double lat2, double lon2)
	{
		double x1 = Math.toRadians(lat1);
		double y1 = Math.toRadians(lon1);
		double x2 = Math.toRadians(lat2);
		double y2 = Math.toRadians(lon2);
		double a = Math.pow(Math.sin((x2 - x1) / 2), 2) + Math.cos(x1) * Math.cos(x2) * Math.pow(Math.sin((y2 - y1) / 2), 2);
		double angle = Math.toDegrees(2 * Math.asin(Math.min(1, Math.sqrt(a))));
		return 60 * angle * 1852;
	}

	public static double calSpaceDistance(Point a, Point b)
	{
		return calDistance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
	}

	/**
	 * Minutes from a to b.
	 */
	public static double calTimeDiff(Point a, Point b)
	{
		return (b.getTime().getTime() - a.getTime().getTime()) / 60000.0;
	}

	/**
	 * Initial bearing from the first position to the second, 0 to 360 degrees.
	 */
	public static double calInitialDirection(double lat1, double lon1, double lat2, double lon2)
	{
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dl = Math.toRadians(lon2 - lon1);
		double y = Math.sin(dl) * Math.cos(p2);
		double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/**
	 * 45-degree sectors centred on each compass point, e.g. 350 and 10 are both N.
	 */
	public static String calDirectionCompass(double deg)
	{
		return COMPASS[(int) Math.floor((deg + 22.5) / 45) % 8];
	}

	/**
	 * A point at the mean position of points from..to, inclusive.
	 */
	public static Point estimateCentriod(List<Point> points, int from, int to)
	{
		double lat = 0, lon = 0;
		for (int ii = from; ii <= to; ii++)
		{
			lat += points.get(ii).getLatitude();
			lon += points.get(ii).getLongitude();
		}
		Point centroid = new Point();
		centroid.setLatitude(lat / (to - from + 1));
		centroid.setLongitude(lon / (to - from + 1));
		return centroid;
	}

	/**
	 * The mode as a number for the merge classifier; -1 for an unknown mode.
	 */
	public static int ConvertMode(String mode)
	{
		switch (mode)
		{
			case "STAY":
				return 0;
			case "WALK":
				return 1;
			case "NON-WALK":
				return 2;
			case "CAR":
				return 3;
			case "TRAIN":
				return 4;
			default:
				return -1;
		}
	}
}
