/*
 * Tests TripReconstructionCDR on a synthetic commute. commute builds one day of points;
 * reconstruct turns them into stay points and calls procesTripReconstruct; withCorridors supplies
 * railway and road polygons covering the train line and the home-and-walk strip. The tests compare
 * each trip point's mode in three cases: with random forests trained on small files, with no
 * forest at all, and after calculateTrip over two days, which should yield two trips and an active
 * period from the first point to the last.
 */
package com.telronia.mobility.hive.udf.ge;

import static org.junit.Assert.assertEquals;

import com.telronia.mobility.algorithm.StayPointCalculationOutlierRevise2ZDC;
import com.telronia.mobility.domain.ActivePeriod;
import com.telronia.mobility.domain.LocationPoints;
import com.telronia.mobility.domain.Point;
import com.telronia.mobility.domain.StayPoint;
import com.telronia.mobility.domain.Trip;
import com.telronia.mobility.domain.TripPoint;
import com.telronia.mobility.geometry.RailwayGeo;
import com.telronia.mobility.geometry.RoadGeo;
import com.telronia.mobility.service.domain.PMGps;
import com.telronia.mobility.util.MobilityWebUtil;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.javaml.classification.Classifier;
import net.sf.javaml.classification.tree.RandomForest;
import net.sf.javaml.tools.data.FileHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TripReconstructionCDRTest
{
	/**
	 * A fresh temporary folder is created per test. newFile fails if a name is reused within one
	 * test, so withCorridors may run only once per test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static PMGps gps(String time, double lat, double lon)
	{
		PMGps p = new PMGps();
		p.setGpsTime(Timestamp.valueOf(time));
		p.setLatitude(lat);
		p.setLongitude(lon);
		return p;
	}

	/**
	 * Home, a walk north to the station, a train east along the railway at 800 m/min that stops
	 * for one leg at 75 m/min, then work.
	 */
	static List<PMGps> commute(String date)
	{
		List<PMGps> day = new ArrayList<PMGps>();
		// Home: points at 07:00, 07:10, 07:20 and 07:30 at one place, each time built as "07:" +
		// ii + "0".
		for (int ii = 0; ii < 4; ii++)
		{
			day.add(gps(date + " 07:" + ii + "0:00", 35.68, 139.70));
		}
		for (int ii = 1; ii <= 5; ii++)
		{
			// Walk: 07:32 to 07:40, moving 0.0012 degree north every 2 minutes and ending at
			// latitude 35.686, the train's latitude.
			day.add(gps(date + " 07:" + (30 + 2 * ii) + ":00", 35.68 + 0.0012 * ii, 139.70));
		}
		double lon = 139.70;
		for (int ii = 0; ii < 6; ii++)
		{
			// Train: 07:42 to 07:52. The leg ending at 07:48, where ii is 3, adds 150 in place of
			// 1600; this is the slow leg described above.
			lon += (ii == 3 ? 150 : 1600) / 90250.0;
			day.add(gps(date + " 07:" + (42 + 2 * ii) + ":00", 35.686, lon));
		}
		// Work: three points at the train's last position, so the day has 18 points in all: 4
		// home, 5 walk, 6 train, 3 work.
		for (String time : Arrays.asList("07:55:00", "08:15:00", "08:35:00"))
		{
			day.add(gps(date + " " + time, 35.686, lon));
		}
		return day;
	}

	File file(String name, String... lines) throws Exception
	{
		File f = folder.newFile(name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	Classifier forest(File training, int classIndex) throws Exception
	{
		Classifier rf = new RandomForest(20);
		// classIndex is the 0-based label column: 12 for the mode file, 13 for the merge file.
		rf.buildClassifier(FileHandler.loadDataset(training, classIndex, ","));
		return rf;
	}

	/** One day of 2020-01-06 through procesTripReconstruct. */
	static Trip reconstruct(TripReconstructionCDR recon, List<PMGps> gps)
	{
		LocationPoints day = new LocationPoints();
		// Every point goes into this one day, whatever its date.
		day.setDateOnly("2020-01-06");
		for (PMGps p : gps)
		{
			Point point = new Point();
			point.setTime(p.getGpsTime());
			point.setLatitude(p.getLatitude());
			point.setLongitude(p.getLongitude());
			day.getPoints().add(point);
		}
		ArrayList<StayPoint> stays = new StayPointCalculationOutlierRevise2ZDC(15, 300).calculateStayPoints(day);
		// Receives the same gps list the day was built from.
		MobilityWebUtil.addPointsToStayPoints(gps, day, stays);

		return recon.procesTripReconstruct(day, stays);
	}

	static List<String> modes(Trip trip)
	{
		List<String> modes = new ArrayList<String>();
		for (TripPoint tp : trip.getTrippoints())
		{
			modes.add(tp.getMode());
		}
		return modes;
	}

	TripReconstructionCDR withCorridors() throws Exception
	{
		TripReconstructionCDR recon = new TripReconstructionCDR(15, 300);
		// The railway strip spans latitudes 35.685 to 35.687 from longitude 139.6985 eastward,
		// around the train's 35.686. The road strip spans longitudes 139.694 to 139.701 northward
		// from 35.679, covering home and the walk at 139.70.
		recon.setRailwayGeo(new RailwayGeo(file("railway.csv", "R1,POLYGON ((139.6985 35.685, 139.81 35.685, 139.81 35.687, 139.6985 35.687, 139.6985 35.685))").getPath()));
		recon.setRoadGeo(new RoadGeo(file("road.csv", "D1,POLYGON ((139.694 35.679, 139.701 35.679, 139.701 35.76, 139.694 35.76, 139.694 35.679))").getPath()));
		return recon;
	}

	@Test
	public void piecesTakeTheForestsModeAndAShortPieceBetweenTheSameModeIsMerged() throws Exception
	{
		TripReconstructionCDR recon = withCorridors();
		// Labels the rules never give, so a piece's mode can only come from the forest; only the
		// average speed (column 8) tells them apart.
		String[] mode = new String[8];
		for (int ii = 0; ii < 8; ii++)
		{
			// Speeds 40, 55, 70 and 85 are labelled FOOT; 1100, 1300, 1500 and 1700 (300 + 200 ×
			// ii for ii 4 to 7) are labelled RAIL. Every other feature column holds the same value
			// in all rows.
			mode[ii] = "1000,10,5,0.5,0.5,0.1,0.5,10," + (ii < 4 ? 40 + 15 * ii : 300 + 200 * ii) + ",60,300,900," + (ii < 4 ? "FOOT" : "RAIL");
		}
		recon.setRFTransportationMode(forest(file("mode.csv", mode), 12));
		// Two training rows, one labelled Merge to Next and one Merge to Previous, with the label
		// in column 13.
		recon.setRFMerge(forest(file("merge.csv", "300,2,2,1,0,150,1,4,4,9000,800,9000,800,Merge to Next",
				"300,2,2,0,1,150,1,1,3,400,60,5000,500,Merge to Previous"), 13));

		Trip trip = reconstruct(recon, commute("2020-01-06"));

		// The walk becomes FOOT, and the two train pieces become a single RAIL between the two
		// stays.
		assertEquals(Arrays.asList("STAY", "FOOT", "RAIL", "STAY"), modes(trip));
		TripPoint rail = trip.getTrippoints().get(2);
		// The pieces before and after the stop at 07:46-07:48 are one ride again.
		assertEquals(Timestamp.valueOf("2020-01-06 07:40:00"), rail.getStarttime());
		assertEquals(Timestamp.valueOf("2020-01-06 07:52:00"), rail.getEndtime());
		// Seven points: the walk's last point at 07:40 plus the six train points.
		assertEquals(7, rail.getPoints().size());
	}

	/**
	 * With no forest set and no training file named, each piece keeps the mode the rules gave. After
	 * the stop the ride goes on by road, so the short stop lies between two modes and stays.
	 */
	@Test
	public void withoutForestsThePiecesKeepTheRuleModes() throws Exception
	{
		List<PMGps> byRoad = commute("2020-01-06");
		// Indices 13 to 17 are the train points at 07:50 and 07:52 and the three work points. All
		// are moved to longitude 139.697 inside the road strip, with 07:50 at latitude 35.70 and
		// the rest at 35.715.
		for (int ii = 13; ii < byRoad.size(); ii++)
		{
			byRoad.get(ii).setLatitude(ii == 13 ? 35.70 : 35.715);
			byRoad.get(ii).setLongitude(139.697);
		}

		assertEquals(Arrays.asList("STAY", "WALK", "TRAIN", "WALK", "CAR", "STAY"), modes(reconstruct(withCorridors(), byRoad)));
	}

	@Test
	public void calculateTripCountsTheLastDayInTheActivePeriod()
	{
		List<PMGps> gps = commute("2020-01-06");
		// One list holds the points of both dates, the second day's after the first's.
		gps.addAll(commute("2020-01-07"));
		ActivePeriod period = new ActivePeriod();

		TripReconstructionCDR recon = new TripReconstructionCDR(15, 300);
		recon.calculateTrip(gps, period);

		assertEquals(2, recon.TripAllList.size());
		assertEquals(Timestamp.valueOf("2020-01-06 07:00:00"), period.getStartTime());
		// The start is the first home point on 2020-01-06; the end is the last work point on
		// 2020-01-07.
		assertEquals(Timestamp.valueOf("2020-01-07 08:35:00"), period.getEndTime());
	}
}
