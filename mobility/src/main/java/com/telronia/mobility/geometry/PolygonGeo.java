package com.telronia.mobility.geometry;

import com.telronia.mobility.domain.Point;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

/**
 * Zones read from a file of "code,WKT" lines (POLYGON or MULTIPOLYGON, x = longitude,
 * y = latitude).
 */
public class PolygonGeo
{
	private final GeometryFactory factory = new GeometryFactory();
	private final ArrayList<String> codes = new ArrayList<String>();
	private final ArrayList<Geometry> zones = new ArrayList<Geometry>();

	/**
	 * @throws IllegalArgumentException naming the file when it cannot be read or parsed
	 */
	public PolygonGeo(String file)
	{
		WKTReader reader = new WKTReader(factory);
		try
		{
			for (String line : Files.readAllLines(Paths.get(file)))
			{
				int comma = line.indexOf(',');
				if (comma < 0)
				{
					continue;
				}
				codes.add(line.substring(0, comma).trim());
				zones.add(reader.read(line.substring(comma + 1)));
			}
		} catch (IOException | ParseException e)
		{
			throw new IllegalArgumentException("cannot read zone file " + file, e);
		}
	}

	/**
	 * The code of the first zone holding the point, else null.
	 */
	public String contains(Point point)
	{
		Geometry location = factory.createPoint(new Coordinate(point.getLongitude(), point.getLatitude()));
		for (int ii = 0; ii < zones.size(); ii++)
		{
			if (zones.get(ii).contains(location))
			{
				return codes.get(ii);
			}
		}
		return null;
	}
}
