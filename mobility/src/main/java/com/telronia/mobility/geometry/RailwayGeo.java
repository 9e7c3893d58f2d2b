package com.telronia.mobility.geometry;

import com.telronia.mobility.domain.Point;

/**
 * The railway corridors as polygons, read from a file of the same form as PolygonGeo's.
 */
public class RailwayGeo
{
	private final PolygonGeo corridors;

	public RailwayGeo(String file)
	{
		corridors = new PolygonGeo(file);
	}

	public boolean contains(Point point)
	{
		return corridors.contains(point) != null;
	}
}
