/*
 * Tests TripODStay.evaluate, which reads trip rows as TripSegmentationCDR writes them together
 * with a zone file of WKT polygons. It links each STAY to the next STAY as an origin-destination
 * row: origin and destination as latitude-longitude, their zones, and the destination's time. A
 * MOVE between stays is passed over, and a stay outside every zone gets a null zone. A stay that
 * does not parse makes the whole result null.
 */
package com.telronia.mobility.hive.udf.jica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TripODStayTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A row as TripSegmentationCDR writes it. */
	static List<String> row(String type, String time, String lat, String lon)
	{
		// Only type and time vary between rows. The point list holds one point carrying the same
		// time as the start and end columns, plus the given latitude and longitude.
		return Arrays.asList("2020-01-05", "1", type, "0.0", "30.0", time, time, "1",
				"1|2020-01-05 " + time + "|" + lat + "|" + lon);
	}

	/** A zone file of two zones, west and east of longitude 100.6. */
	String zones(String name, String west, String east) throws Exception
	{
		File zones = folder.newFile(name);
		// Each line is a zone id, a comma and WKT; the east zone is a MULTIPOLYGON, so both
		// geometry types are read. The two zones meet at longitude 100.6 and cover latitudes 13.7
		// to 13.8.
		Files.write(zones.toPath(), Arrays.asList(west + ",POLYGON ((100.4 13.7, 100.6 13.7, 100.6 13.8, 100.4 13.8, 100.4 13.7))",
				east + ",MULTIPOLYGON (((100.6 13.7, 100.8 13.7, 100.8 13.8, 100.6 13.8, 100.6 13.7)))"));
		return zones.getPath();
	}

	@Test
	public void linksConsecutiveStaysWithTheirZones() throws Exception
	{
		List<List<String>> trips = Arrays.asList(row("STAY", "07:00:00", "13.75", "100.5"), row("MOVE", "08:00:00", "13.75", "100.65"),
				row("STAY", "08:30:00", "13.75", "100.7"), row("STAY", "10:00:00", "14.0", "100.7"));

		List<List<String>> out = new TripODStay().evaluate(trips, zones("zones.csv", "Z1", "Z2"));

		assertEquals(Arrays.asList(Arrays.asList("13.75-100.5", "13.75-100.7", "Z1", "Z2", "2020-01-05 08:30:00"),
				Arrays.asList("13.75-100.7", "14.0-100.7", "Z2", null, "2020-01-05 10:00:00")), out);
		// Another zone file in the same JVM gives its own zones.
		out = new TripODStay().evaluate(trips.subList(0, 3), zones("districts.csv", "D1", "D2"));
		assertEquals(Arrays.asList(Arrays.asList("13.75-100.5", "13.75-100.7", "D1", "D2", "2020-01-05 08:30:00")), out);
	}

	@Test
	public void aStayThatDoesNotParseGivesNullNotTheTripsBeforeIt() throws Exception
	{
		List<List<String>> trips = Arrays.asList(row("STAY", "07:00:00", "13.75", "100.5"), row("STAY", "08:30:00", "13.75", "100.7"),
				row("STAY", "09:00:00", "13.75", "east"), row("STAY", "10:00:00", "14.0", "100.7"));

		assertNull(new TripODStay().evaluate(trips, zones("zones.csv", "Z1", "Z2")));
	}
}
