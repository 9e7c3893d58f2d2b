package com.telronia.mobility.geometry;

import com.telronia.mobility.domain.Point;

/**
 * The road corridors as polygons, read from a file of the same form as PolygonGeo's.
 */
public class RoadGeo
{
	private final PolygonGeo corridors;

	public RoadGeo(String file)
	{
		corridors = new PolygonGeo(file);
	}

	public boolean contains(Point point)
	{
		return corridors.contains(point) != null;
	}
}
