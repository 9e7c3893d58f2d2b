/*
 * Reads one user's time-stamped positions and runs trip reconstruction on them twice. The first
 * pass runs over the whole list; it fills the reconstructor's public trip list and the active
 * period. The second pass runs once per calendar day, with railway and road corridors and two
 * random forests trained from files in the data folder, and labels each piece with a transport
 * mode. Both passes print every trip point through print: the first with its location type, the
 * second with its mode. Each day's stay points must be computed and filled with points before
 * procesTripReconstruct is called.
 */
import com.telronia.mobility.algorithm.StayPointCalculationOutlierRevise2ZDC;
import com.telronia.mobility.domain.ActivePeriod;
import com.telronia.mobility.domain.LocationPoints;
import com.telronia.mobility.domain.Point;
import com.telronia.mobility.domain.StayPoint;
import com.telronia.mobility.domain.Trip;
import com.telronia.mobility.domain.TripPoint;
import com.telronia.mobility.geometry.RailwayGeo;
import com.telronia.mobility.geometry.RoadGeo;
import com.telronia.mobility.hive.udf.ge.TripReconstructionCDR;
import com.telronia.mobility.service.domain.PMGps;
import com.telronia.mobility.util.MobilityWebUtil;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.javaml.classification.Classifier;
import net.sf.javaml.classification.tree.RandomForest;
import net.sf.javaml.tools.data.FileHandler;

/**
 * TripReconstructionCDR as a library: the trips and active period of one user's points, then each
 * day's trip points with transport modes from the random forests. Run as the README shows, with
 * the data folder as the argument (default examples/data).
 */
public class TripReconstructionExample
{
	public static void main(String[] args) throws Exception
	{
		// Only the first argument is read; any further arguments are ignored.
		File data = new File(args.length > 0 ? args[0] : "examples/data");
		// One pattern both parses the point times and prints the active period, so points.csv
		// times must be written with seconds, as yyyy-MM-dd HH:mm:ss.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		/* One user's points, time,lat,lon, in time order */
		List<PMGps> gps = new ArrayList<PMGps>();
		// Every line is taken as a data row, so a header or blank line fails in parse and ends
		// main with an exception.
		for (String line : Files.readAllLines(new File(data, "points.csv").toPath()))
		{
			// Columns are time, latitude and longitude in that order; any columns after the third
			// are ignored.
			String[] col = line.split(",");
			PMGps p = new PMGps();
			p.setGpsTime(df.parse(col[0]));
			p.setLatitude(Double.parseDouble(col[1]));
			p.setLongitude(Double.parseDouble(col[2]));
			gps.add(p);
		}

		/* Stays and moves of every day, and the active period */
		TripReconstructionCDR trips = new TripReconstructionCDR(15, 300);
		ActivePeriod period = new ActivePeriod();
		// For two days of points, the tests expect two entries in TripAllList and a period running
		// from the first point to the last.
		trips.calculateTrip(gps, period);
		System.out.println("active period: " + df.format(period.getStartTime()) + " to " + df.format(period.getEndTime()));
		for (Trip trip : trips.TripAllList)
		{
			for (TripPoint tp : trip.getTrippoints())
			{
				print(trip.getDateonly(), tp.getLocationType(), tp);
			}
		}

		/* Transport modes: corridors and the two forests, trained on the example's files */
		TripReconstructionCDR modes = new TripReconstructionCDR(15, 300);
		// Corridors are read by path; the tests write each line as an id, a comma and a WKT
		// polygon.
		modes.setRailwayGeo(new RailwayGeo(new File(data, "railway.csv").getPath()));
		modes.setRoadGeo(new RoadGeo(new File(data, "road.csv").getPath()));
		Classifier rf = new RandomForest(100);
		// The label is column 12, counting from 0, with the twelve columns before it as features;
		// merge_training.csv below has its label in column 13.
		rf.buildClassifier(FileHandler.loadDataset(new File(data, "mode_training.csv"), 12, ","));
		modes.setRFTransportationMode(rf);
		Classifier rfMerge = new RandomForest(100);
		rfMerge.buildClassifier(FileHandler.loadDataset(new File(data, "merge_training.csv"), 13, ","));
		modes.setRFMerge(rfMerge);

		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The map keys each point by the yyyy-MM-dd of its time. Because a LinkedHashMap keeps
		// days in the order first seen, time-ordered input yields days in date order.
		Map<String, LocationPoints> days = new LinkedHashMap<String, LocationPoints>();
		for (PMGps p : gps)
		{
			Point point = new Point();
			point.setTime(p.getGpsTime());
			point.setLatitude(p.getLatitude());
			point.setLongitude(p.getLongitude());
			LocationPoints day = days.computeIfAbsent(dayFormat.format(p.getGpsTime()), k -> new LocationPoints());
			day.setDateOnly(dayFormat.format(p.getGpsTime()));
			day.getPoints().add(point);
		}
		for (LocationPoints day : days.values())
		{
			// A fresh calculator is built for each day, given the same 15 and 300 as the
			// reconstructors.
			ArrayList<StayPoint> stays = new StayPointCalculationOutlierRevise2ZDC(15, 300).calculateStayPoints(day);
			// Receives the full point list, not only this day's, together with the day and its
			// stays.
			MobilityWebUtil.addPointsToStayPoints(gps, day, stays);
			// Uses the corridors and forests set on modes above; the tests show that without
			// forests the pieces keep the rule modes instead.
			Trip trip = modes.procesTripReconstruct(day, stays);
			for (TripPoint tp : trip.getTrippoints())
			{
				print(trip.getDateonly(), tp.getMode(), tp);
			}
		}
	}

	static void print(String day, String kind, TripPoint tp)
	{
		// The formatter prints only hour and minute, which is why the day is passed in separately.
		SimpleDateFormat time = new SimpleDateFormat("HH:mm");
		// kind is padded to 8 characters. Distance and total time get one decimal each, and the m
		// and min units come from this format alone.
		System.out.println(String.format("%s %s-%s %-8s %9.1f m %6.1f min %3d points", day, time.format(tp.getStarttime()),
				time.format(tp.getEndtime()), kind, tp.getDistance(), tp.getTotalTime(), tp.getPoints().size()));
	}
}
