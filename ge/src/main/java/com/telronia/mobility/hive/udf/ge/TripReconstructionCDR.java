/*
 * Reconstructs a user's daily trips from timestamped GPS fixes by cutting each day's points at
 * stay points into alternating STAY and MOVE trip-points, then labelling and tidying the moves.
 * procesTripReconstruct chains three stages, each feeding the next. createTripStep1 segments the
 * day by stay-point start times and computes per-point speed, acceleration and railway/road flags
 * through calculateFeatures. createTripStep2 splits moves into WALK and NON-WALK runs by point
 * speed and hands them to calculateTransportMode3, which assigns TRAIN or CAR by rules and a
 * random forest; createTripStep30 then merges consecutive stays, short moves and same-mode moves.
 * calculateTrip groups a raw fix list by day and runs only the first stage, collecting results in
 * public lists, while the railway and road geometries and both forests are shared instance state
 * best set through the setters before any processing.
 */
package com.telronia.mobility.hive.udf.ge;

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
import com.telronia.mobility.util.MobilityUtil;
import com.telronia.mobility.util.MobilityWebUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sf.javaml.classification.Classifier;
import net.sf.javaml.classification.tree.RandomForest;
import net.sf.javaml.core.Dataset;
import net.sf.javaml.core.DenseInstance;
import net.sf.javaml.core.Instance;
import net.sf.javaml.tools.data.FileHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An instance holds geometries, forests and accumulated results across calls, so one instance fed
 * several fix lists keeps appending to TripAllList and uidStayPoint.
 */
public class TripReconstructionCDR
{
	private static final Log logger = LogFactory.getLog(TripReconstructionCDR.class);
	/**
	 * One Trip per day from calculateTrip, in the order the days appear in the input; nothing in
	 * this class clears it.
	 */
	public ArrayList<Trip> TripAllList = new ArrayList<Trip>();
	/**
	 * Every stay point extracted by calculateTrip, for all days processed by this instance.
	 */
	public ArrayList<StayPoint> uidStayPoint = new ArrayList<StayPoint>();
	/**
	 * Paths of CSV training sets, read only when the matching forest is still null at first use;
	 * this class assigns neither field, so the forests normally come from setRFTransportationMode
	 * and setRFMerge.
	 */
	private String trainingdata, trainingdata_merge;
	/**
	 * Transport-mode forest over twelve trip-point features; calculateTransportMode3 builds it
	 * when it is null and a training file is named.
	 */
	private Classifier rf = null;
	/**
	 * Merge forest over thirteen features of a short trip-point and its two neighbours, used by
	 * createTripStep30.
	 */
	private Classifier rf_merge = null;

	/**
	 * calculateFeatures marks points inside this geometry with intrain 1, and calculateFeature2
	 * receives it for every trip-point; calculateTransportMode3 loads a default file when it is
	 * still null.
	 */
	private RailwayGeo railway = null;
	/**
	 * calculateFeatures marks points inside this geometry with inroad 1; calculateTransportMode3
	 * loads a default file when it is still null.
	 */
	private RoadGeo road = null;

	/**
	 * Passed with DISTANCE_MAX to each new StayPointCalculationOutlierRevise2ZDC in calculateTrip;
	 * procesTripReconstruct takes its stay points from the caller and does not use them.
	 */
	private double TIME_MIN = 15;
	private double DISTANCE_MAX = 300;

	static final String WALK = "WALK";
	static final String NON_WALK = "NON-WALK";
	/**
	 * createTripStep1 leaves a point with this error value out of moves unless it lies on a
	 * railway, and it passes a non-stationary point on to feature calculation only if its error
	 * exceeds this value or it lies on a railway.
	 */
	static final int ERROR_FILTER = 1;

	public TripReconstructionCDR()
	{
	}

	/**
	 * TIME_MIN and DISTANCE_MAX go unchanged to stay-point extraction. The defaults are 15 and
	 * 300.
	 */
	public TripReconstructionCDR(double TIME_MIN, double DISTANCE_MAX)
	{
		this.TIME_MIN = TIME_MIN;
		this.DISTANCE_MAX = DISTANCE_MAX;
	}

	/**
	 * Set the geometries before processing: createTripStep1 flags points through calculateFeatures
	 * before calculateTransportMode3 would load defaults, so on a first run without this call step
	 * one sets no intrain or inroad flags.
	 */
	public void setRailwayGeo(RailwayGeo railway_input)
	{
		this.railway = railway_input;
	}

	public void setRoadGeo(RoadGeo road_input)
	{
		this.road = road_input;
	}

	/**
	 * The forest must take twelve features in the order calculateTransportMode3 fills them; the
	 * toString of its predicted class becomes the trip-point's mode.
	 */
	public void setRFTransportationMode(Classifier rf_input)
	{
		this.rf = rf_input;
	}

	/**
	 * The forest must take thirteen features in the order createTripStep30 fills them; only the
	 * labels "Merge to Next" and "Merge to Previous" cause a merge.
	 */
	public void setRFMerge(Classifier rf_merge_input)
	{
		this.rf_merge = rf_merge_input;
	}

	/**
	 * Expects one day's points and that day's stay points, both in time order, because step one
	 * matches stay points to points by exact start time. The stages change pdailypoint's point
	 * list and the stay points in place (step one may insert synthetic points), so the caller's
	 * objects change too.
	 */
	public Trip procesTripReconstruct(LocationPoints pdailypoint, ArrayList<StayPoint> dailyuidstaypoints)
	{
		Trip trip = new Trip();
		/* Conduct domain knowledge and stay-point knowledge */
		trip = createTripStep1(pdailypoint, dailyuidstaypoints);

		/* Loop analysis spatial-temporal Characteristic combine with framework */
		trip = createTripStep2(trip, pdailypoint, dailyuidstaypoints);

		/* Merge short and same-mode trip-points */
		trip = createTripStep30(trip, pdailypoint, dailyuidstaypoints);

		// Set here because step two builds a fresh Trip and step one never sets a uid on the trip
		// itself.
		trip.setDateonly(pdailypoint.getDateOnly());
		trip.setUid(pdailypoint.getUid());

		return trip;
	}

	/**
	 * Groups arr into calendar days by the yyyy-MM-dd form of each GPS time, so arr must be in
	 * time order: a date that reappears after another date starts a separate group. A day is
	 * processed only when the first fix of the next day arrives, and the last day after the loop.
	 * Each day gets stay-point extraction, active-period analysis when activeperiod is given, and
	 * createTripStep1 only; results go to uidStayPoint and TripAllList instead of being returned.
	 */
	public void calculateTrip(List<PMGps> arr, ActivePeriod activeperiod)
	{
		// Formatting uses the JVM default time zone, which decides where one day ends and the next
		// begins.
		SimpleDateFormat df_dateonly = new SimpleDateFormat("yyyy-MM-dd");
		String previousdate = "";
		String currentdate = "";

		LocationPoints dailypoint = null;
		LocationPoints pdailypoint = null;

		Point curpoint = new Point();

		int ii = 0;
		for (ii = 0; ii < arr.size(); ii++)
		{
			PMGps data = arr.get(ii);
			// currentdate starts empty, so the first fix always takes the else branch and opens
			// the first day.
			if (currentdate.equals(df_dateonly.format(data.getGpsTime())))
			{
				curpoint = new Point();
				Date curtime = data.getGpsTime();
				curpoint.setTime(curtime);
				curpoint.setLatitude(data.getLatitude());
				curpoint.setLongitude(data.getLongitude());
				curpoint.setRef1(ii);
				dailypoint.getPoints().add(curpoint);

			} else
			{

				// previousdate is empty only at the very first fix, which is how the check below
				// avoids processing a day that does not exist yet.
				previousdate = currentdate;
				currentdate = df_dateonly.format(data.getGpsTime());
				// pdailypoint now holds the completed previous day, and dailypoint is reopened for
				// the new date.
				pdailypoint = dailypoint;

				dailypoint = new LocationPoints();
				dailypoint.setDateOnly(currentdate);
				ArrayList<Point> points = new ArrayList<Point>();

				dailypoint.setPoints(points);
				curpoint = new Point();
				Date curtime = data.getGpsTime();
				curpoint.setTime(curtime);
				curpoint.setLatitude(data.getLatitude());
				curpoint.setLongitude(data.getLongitude());
				curpoint.setRef1(ii);

				dailypoint.getPoints().add(curpoint);

				if (!previousdate.equals(""))
				{
					/* Extract stay points of each user at each day */
					StayPointCalculationOutlierRevise2ZDC spmain = new StayPointCalculationOutlierRevise2ZDC(TIME_MIN, DISTANCE_MAX);
					ArrayList<StayPoint> dailyuidstaypoints = spmain.calculateStayPoints(pdailypoint);

					/* Attach the day's GPS points to its stay points */
					MobilityWebUtil.addPointsToStayPoints(arr, pdailypoint, dailyuidstaypoints);

					for (int kk = 0; kk < dailyuidstaypoints.size(); kk++)
					{
						StayPoint sp = dailyuidstaypoints.get(kk);
						this.uidStayPoint.add(sp);
					}

					/* User active period analysis */
					if (activeperiod != null)
					{
						MobilityWebUtil.calculatePeriod(activeperiod, pdailypoint);
					}

					// Only stage one runs here; procesTripReconstruct is the path that adds mode
					// labelling and merging.
					Trip trip = createTripStep1(pdailypoint, dailyuidstaypoints);

					trip.setDateonly(pdailypoint.getDateOnly());
					trip.setUid(pdailypoint.getUid());
					TripAllList.add(trip);

				}

			}

		}

		// ii equals arr.size() after the loop, so this flushes the last day whenever arr is
		// non-empty; an empty list adds nothing to either list.
		if (ii > 0)
		{
			pdailypoint = dailypoint;

			/* Extract stay points of each user at each day */
			StayPointCalculationOutlierRevise2ZDC spmain = new StayPointCalculationOutlierRevise2ZDC(TIME_MIN, DISTANCE_MAX);
			ArrayList<StayPoint> dailyuidstaypoints = spmain.calculateStayPoints(pdailypoint);

			/* Attach the day's GPS points to its stay points */
			MobilityWebUtil.addPointsToStayPoints(arr, pdailypoint, dailyuidstaypoints);

			for (int kk = 0; kk < dailyuidstaypoints.size(); kk++)
			{
				StayPoint sp = dailyuidstaypoints.get(kk);
				this.uidStayPoint.add(sp);
			}

			/* User active period analysis */
			if (activeperiod != null)
			{
				MobilityWebUtil.calculatePeriod(activeperiod, pdailypoint);
			}

			Trip trip = createTripStep1(pdailypoint, dailyuidstaypoints);
			trip.setDateonly(pdailypoint.getDateOnly());
			trip.setUid(pdailypoint.getUid());
			TripAllList.add(trip);

		}

	}

	/**
	 * Walks the day's points with spindex on the next unmatched stay point. A point whose time
	 * equals that stay's start opens a STAY trip-point holding the stay's getPointCount points;
	 * any other point extends the open MOVE, or opens a new one after a STAY. A stay that does not
	 * start exactly on a point time is never matched, and its points fall into moves. Afterwards
	 * it builds new_dailypoint from stationary and kept move points and computes their features;
	 * these are the same Point objects the trip-points hold, which step two reads.
	 */
	public Trip createTripStep1(LocationPoints dailypoint, ArrayList<StayPoint> staypoints)
	{
		Trip trip = new Trip();
		trip.setDateonly(dailypoint.getDateOnly());
		trip.setPoints(dailypoint);
		trip.setStaypoints(staypoints);
		trip.getNew_dailypoint().setDateOnly(dailypoint.getDateOnly());
		trip.getNew_dailypoint().setUid(dailypoint.getUid());

		// One string serves as location type, trip type, name and point mode, so later comparisons
		// against "STAY" match any of them.
		String STAY = "STAY";
		String COMMUTE = "MOVE";
		String MODE_STATIONARY = "STAY";

		// An empty day returns a trip with no trip-points and an empty new_dailypoint.
		if (dailypoint.getPoints().size() > 0)
		{
			int ii = 0;

			ArrayList<Point> points = dailypoint.getPoints();

			int N = points.size();
			int spindex = 0;
			for (ii = 0; ii < N; ii++)
			{
				Point curpoint = points.get(ii);
				logger.debug(ii + "point255:" + curpoint.toString());
				
				// The first point has no trip-point to extend, so it either starts the first stay
				// or opens the first MOVE.
				if (ii == 0)
				{
					TripPoint curtrippoint = new TripPoint();
					curtrippoint.setStartPoint(curpoint);
					// Add Stay point to the list of trip point
					if (staypoints.size() > 0)
					{
						StayPoint cursp = staypoints.get(spindex);
						if (curpoint.getTime().compareTo(cursp.getStarTime()) == 0)
						{
							curtrippoint.setLocationType(STAY);
							curtrippoint.setTripType(STAY);
							curtrippoint.setName(STAY);
							curtrippoint.setRef(cursp.getId());
							curtrippoint.setMode(MODE_STATIONARY);
							curtrippoint.setDistance(cursp.getDistance());
							curtrippoint.setTotalTime(cursp.getTotalTime());
							curtrippoint.setRef(cursp.getId());
							curtrippoint.setEndPoint(cursp.getEndPoint());
							curtrippoint.setLatitude(cursp.getLatitude());
							curtrippoint.setLongitude(cursp.getLongitude());

							// Requires ii + getPointCount() <= N, that is, the stay's points lie
							// contiguously from its start point.
							for (int kk = ii; kk < ii + cursp.getPointCount(); kk++)
							{
								curtrippoint.getPoints().add(points.get(kk));
								points.get(kk).setMode(MODE_STATIONARY);
							}
							trip.getTrippoints().add(curtrippoint);
							// For a one-point stay ii stays put and the loop moves to the next
							// point; for c points ii grows by c - 2, so the loop lands on the
							// stay's last point. Example: a 4-point stay starting at 0 sets ii to
							// 2, the loop goes to 3, and that last stay point opens the next MOVE,
							// shared as the boundary.
							if (cursp.getPointCount() == 1)
							{
								ii = ii + cursp.getPointCount() - 1;
							}
							else
							{
								ii = ii + cursp.getPointCount() - 2;
							}

							spindex = spindex + 1;
							/*
							 * Check last point of first stay point will add to the first commute trip
							 */
							if (ii == N - 2)
							{
								int compare = points.get(ii + 1).getTime().compareTo(curtrippoint.getEndPoint().getTime());
								if (compare == 0)
								{
									ii = ii + 1;
								}
							}
							continue;
						}

					}
					// No stay starts at the first point, so the day opens with a zero-length MOVE.
					curtrippoint.setLocationType(COMMUTE);
					curtrippoint.setTripType(COMMUTE);
					curtrippoint.setName(COMMUTE);
					curtrippoint.setDistance(0);
					curtrippoint.setEndPoint(curpoint);
					curtrippoint.setTotalTime(0);
					curtrippoint.getPoints().add(curpoint);
					trip.getTrippoints().add(curtrippoint);

				} else
				{
					/* Check Stay point */
					TripPoint curtrippoint = trip.getTrippoints().get(trip.getTrippoints().size() - 1);
					// Stay matching stops once every stay point has been used.
					if (spindex + 1 <= staypoints.size())
					{
						StayPoint cursp = staypoints.get(spindex);
						logger.debug("ii=" + ii + ",curpoint-time:" + curpoint.getTime() + ",cursp:" + cursp.getStarTime());
						int comparedate = curpoint.getTime().compareTo(cursp.getStarTime());
						if (comparedate == 0)
						{
							// The open trip-point is closed on the stay's first point, so that
							// point both ends the previous segment and starts the stay.
							curtrippoint.setDistance(curtrippoint.getDistance() + MobilityUtil.calSpaceDistance(curtrippoint.getEndPoint(), curpoint));
							curtrippoint.setTotalTime(MobilityUtil.calTimeDiff(curtrippoint.getStartPoint(), curpoint));
							curtrippoint.setEndPoint(curpoint);
							curtrippoint.getPoints().add(curpoint);

							curtrippoint = new TripPoint();
							curtrippoint.setStartPoint(curpoint);

							// Add Stay point to the list of trip point
							curtrippoint.setLocationType(STAY);
							curtrippoint.setTripType(STAY);
							curtrippoint.setName(STAY);
							curtrippoint.setRef(cursp.getId());
							curtrippoint.setMode(MODE_STATIONARY);
							curtrippoint.setDistance(cursp.getDistance());
							curtrippoint.setTotalTime(cursp.getTotalTime());
							curtrippoint.setRef(cursp.getId());
							curtrippoint.setEndPoint(cursp.getEndPoint());
							curtrippoint.setLatitude(cursp.getLatitude());
							curtrippoint.setLongitude(cursp.getLongitude());
							logger.debug("compare336:" +cursp.getPoints().size()+","+cursp.getPointCount());
							// Same contiguity precondition as for a stay at the first point.
							for (int kk = ii; kk < ii + cursp.getPointCount(); kk++)
							{
								curtrippoint.getPoints().add(points.get(kk));
								points.get(kk).setMode(MODE_STATIONARY);
							}
							// A one-point stay gets a second, synthetic point five minutes before
							// its end time. The point is inserted right after it in the day's list
							// and added to the stay point, so the stay has distinct start and end
							// points and the next MOVE can start from the synthetic one. Both
							// branches below do the same work. When the stay point is the day's
							// last point nothing is inserted, and the new point keeps the stay's
							// end time.
							if(cursp.getPoints().size() ==1) {
								logger.debug("cursp.getPoints().size()==1");
								// A single-point stay gets a second point 5 minutes before its end time
								
								Point newpoint = new Point();
								Point oldpoint = points.get(ii);
								newpoint.setLatitude(oldpoint.getLatitude());
								newpoint.setLongitude(oldpoint.getLongitude());
								newpoint.setTime(cursp.getEndTime());
								curtrippoint.setTotalTime(cursp.getTotalTime());
								double tdif;
								if(ii+2<N) {
									Point nextnextpoint = points.get(ii+2);
									Point nextpoint = points.get(ii+1);
									 tdif = MobilityUtil.calTimeDiff(nextpoint,nextnextpoint);
									 
										logger.debug("cursp.getPoints().size()==1:(ii+2<N:"+tdif);
											
											logger.debug("cursp.getPoints().size()==1:(ii+2<N:tdif<10");
											Calendar calend = Calendar.getInstance();
											calend.setTime(cursp.getEndTime());
											calend.add(Calendar.MINUTE, -5);
											newpoint.setTime(calend.getTime());
											newpoint.setMode(MODE_STATIONARY);
											// Inserting into points changes the caller's
											// LocationPoints list, so N is raised to keep the loop
											// covering the new point.
											points.add(ii+1, newpoint);
											logger.debug(ii+"add:"+points.get(ii));
											logger.debug(ii+"add+1:"+points.get(ii+1));
											N = N+1;
											cursp.setPointCount(2);
											cursp.getPoints().add(newpoint);
											cursp.setEndPoint(newpoint);
											cursp.setEndTime(calend.getTime());
											// Example: a stay starting at 10:00 with end time
											// 10:30 gets a point at 10:25; its end time becomes
											// 10:25 and its total time drops by 5.
											cursp.setTotalTime(cursp.getTotalTime()-5);
											curtrippoint.setTotalTime(cursp.getTotalTime());
										
									
								}else if(ii+2<=N){
									 
										logger.debug("cursp.getPoints().size()==1:(ii+2<=N");
											
											logger.debug("cursp.getPoints().size()==1:(ii+2<N:tdif<10");
											Calendar calend = Calendar.getInstance();
											calend.setTime(cursp.getEndTime());
											calend.add(Calendar.MINUTE, -5);
											newpoint.setTime(calend.getTime());
											newpoint.setMode(MODE_STATIONARY);
											points.add(ii+1, newpoint);
											logger.debug(ii+"add:"+points.get(ii));
											logger.debug(ii+"add+1:"+points.get(ii+1));
											N = N+1;
											cursp.setPointCount(2);
											cursp.getPoints().add(newpoint);
											cursp.setEndPoint(newpoint);
											cursp.setEndTime(calend.getTime());
											cursp.setTotalTime(cursp.getTotalTime()-5);
											curtrippoint.setTotalTime(cursp.getTotalTime());
										
									
								}
								
								
								curtrippoint.getPoints().add(newpoint);
								curtrippoint.setEndPoint(newpoint);
								curpoint = newpoint;
								
							}

							trip.getTrippoints().add(curtrippoint);
							// Same stepping as for the first stay: with pointCount now 2 after an
							// insertion, ii is unchanged and the loop moves onto the synthetic
							// point, which then starts the next MOVE.
							ii = ii + cursp.getPointCount() - 2;
							spindex = spindex + 1;

							/*
							 * Check last point of first stay point will add to the first move trip
							 */
							if (ii == N - 2)
							{
								int compare = points.get(ii + 1).getTime().compareTo(curtrippoint.getEndPoint().getTime());
								if (compare == 0)
								{
									ii = ii + 1;
								}
							}
							logger.debug(ii+":continue:"+curtrippoint.toString());
							continue;
						}
					}
					
					/* Check Move point */

					logger.debug(ii+":"+ curpoint.toString());
					// After a STAY, the point reached here is normally the stay's last point,
					// revisited by the stepping above; it opens the next MOVE unless it is the
					// day's final point.
					if (curtrippoint.getLocationType().equals(STAY))
					{
						if(ii+1==N) {
							continue;
						}else {
							logger.debug("create new:401");
							curtrippoint = new TripPoint();
							curtrippoint.setStartPoint(curpoint);

							curtrippoint.setLocationType(COMMUTE);
							curtrippoint.setTripType(COMMUTE);
							curtrippoint.setName(COMMUTE);
							curtrippoint.setDistance(0);
							curtrippoint.setEndPoint(curpoint);
							curtrippoint.setTotalTime(0);
							curtrippoint.getPoints().add(curpoint);
							trip.getTrippoints().add(curtrippoint);
						}
						

					} else
					{

						/* Skip error points that are not on a railway */
						if (curpoint.getError() == ERROR_FILTER && curpoint.getIntrain() != 1)
						{
							// Such points stay in the day's list but are left out of the move, and
							// since the move's end point is not updated the next leg is measured
							// from the last kept point.
							continue;
						}

						// Distance adds the leg from the move's last point to this point.
						double d = MobilityUtil.calSpaceDistance(curtrippoint.getEndPoint(), curpoint);

						curtrippoint.setDistance(curtrippoint.getDistance() + d);
						// Total time is measured from the move's start point instead of summed leg
						// by leg, so dropped points leave no gap in it.
						double t = MobilityUtil.calTimeDiff(curtrippoint.getStartPoint(), curpoint);
						curtrippoint.setTotalTime(t);
						curtrippoint.setEndPoint(curpoint);
						curtrippoint.getPoints().add(curpoint);
					}
				}

			}

			// Recounted because single-point stays may have inserted points.
			N = points.size();
			for (ii = 0; ii < N; ii++)
			{
				Point curpoint = points.get(ii);
				// Stationary points always enter new_dailypoint; a move point enters only if its
				// error exceeds ERROR_FILTER or it lies on a railway.
				if (curpoint.getMode().equals(MODE_STATIONARY))
				{
					trip.getNew_dailypoint().getPoints().add(curpoint);
				} else
					if (curpoint.getError() > ERROR_FILTER || (curpoint.getError() <= ERROR_FILTER && curpoint.getIntrain() == 1))
					{
						trip.getNew_dailypoint().getPoints().add(curpoint);
					}
			}
			logger.debug("Total Points:" + points.size() + ",use:" + trip.getNew_dailypoint().getPoints().size());
			logger.debug("Recalculate features");
			// Features are computed on the filtered list, so each point's distance and time to
			// next refer to the next kept point, not the next raw fix.
			calculateFeatures(trip.getNew_dailypoint());

		}

		for (int kk = 0; kk < trip.getTrippoints().size(); kk++)
		{
			TripPoint tp = trip.getTrippoints().get(kk);
			logger.debug("::::"+(kk + 1) + "," + tp.toString());
		}

		return trip;
	}

	/**
	 * Rebuilds the trip-point list: STAY trip-points pass through, one-point MOVEs whose point is
	 * stationary are dropped, and every other MOVE is cut into runs by comparing each point's
	 * speed from calculateFeatures with SPEED_CONST. Speeds at or below it form WALK runs and
	 * faster ones NON-WALK runs. A NON-WALK run is also cut where it enters a railway or where a
	 * point's speed departs sharply from the run's average. Boundary points end one run and start
	 * the next.
	 */
	public Trip createTripStep2(Trip trip, LocationPoints dailypoint, ArrayList<StayPoint> staypoints)
	{
		// trip_temp takes the step-one trip's metadata but not its trip-points, which are rebuilt
		// below.
		Trip trip_temp = new Trip();
		trip_temp.setDateonly(trip.getDateonly());
		trip_temp.setName(trip.getName());
		trip_temp.setPoints(trip.getPoints());
		trip_temp.setSegments(trip.getSegments());
		trip_temp.setStaypoints(trip.getStaypoints());
		trip_temp.setUid(trip.getUid());

		String STAY = "STAY";
		String COMMUTE = "MOVE";

		String MODE_WALK = "WALK";
		String MODE_NON_WALK = "NON-WALK";

		double SPEED_CONST = 100;
		double ACCELERATION_CONST = 70;
		double MAX_DISTANCE_CONST = 3000;
		double MIN_DISTANCE_CONST = 200;
		double VCR_CONST = 3;

		for (int ii = 0; ii < trip.getTrippoints().size(); ii++)
		{
			TripPoint tp = trip.getTrippoints().get(ii);
			if (tp.getTripType().equals(STAY))
			{
				trip_temp.getTrippoints().add(tp);
			} else
				if (tp.getTripType().equals(COMMUTE) && tp.getPoints().size() == 1 && tp.getPoints().get(0).getMode().equals(STAY))
				{
					// Such a MOVE holds only a stay's last point, so it carries no movement.
					continue;
				} else
				{
					int N = tp.getPoints().size();
					int kk = 0;

					ArrayList<TripPoint> temp_arr_trippoint = new ArrayList<TripPoint>();
					for (kk = 0; kk < N; kk++)
					{
						Point curpoint = tp.getPoints().get(kk);
						logger.debug(tp.getTripType()+":"+tp.getStarttime()+"-"+tp.getEndtime()+"Step2:"+curpoint.toString());
						if (kk < N - 1)
						{
							logger.debug(tp.getTripType()+":"+tp.getStarttime()+"-"+tp.getEndtime()+"Step2:"+tp.getPoints().get(kk+1).toString());
							double d = MobilityUtil.calSpaceDistance(tp.getPoints().get(kk), tp.getPoints().get(kk + 1));
							logger.debug("Step2:distance:" + d);
							logger.debug("Step2:curdis:" + curpoint.getDistancetonext());

							double t = MobilityUtil.calTimeDiff(tp.getPoints().get(kk), tp.getPoints().get(kk + 1));
							logger.debug("Step2:time:" + t);
							logger.debug("Step2:curtime:" + curpoint.getTimetonext());
						} else
						{
							logger.debug("===kk<N======");
						}

						// First point of a move: its own speed decides the run's mode, and for
						// NON-WALK its railway and road flags start the in-train and in-road sums
						// at 0 or 1.
						if (kk == 0)
						{
							TripPoint curtrippoint = new TripPoint();

							curtrippoint.setStartPoint(curpoint);
							curtrippoint.setLocationType(COMMUTE);
							curtrippoint.setTripType(COMMUTE);
							curtrippoint.setName(COMMUTE);
							curtrippoint.setDistance(curpoint.getDistancetonext());
							curtrippoint.setEndPoint(curpoint);
							curtrippoint.setTotalTime(curpoint.getTimetonext());
							curtrippoint.getPoints().add(curpoint);

							if (curpoint.getSpeed() <= SPEED_CONST)
							{
								curtrippoint.setMode(MODE_WALK);
							} else
							{
								curtrippoint.setMode(MODE_NON_WALK);
								curtrippoint.setPerInTrain(curpoint.getIntrain());
								curtrippoint.setPerInRoad(curpoint.getInroad());
							}

							temp_arr_trippoint.add(curtrippoint);

						} else
						{
							// Later points extend or close the last run in temp_arr_trippoint,
							// which always exists because the first point created one.
							TripPoint curtrippoint = temp_arr_trippoint.get(temp_arr_trippoint.size() - 1);

							// avgspeed and vcr stay -1 while the run has no elapsed time, so no
							// vcr split can happen then. Example: a run averaging 200 reached by a
							// point at 900 gives vcr (900 - 200) / 200 = 3.5, above VCR_CONST, so
							// the run is cut.
							double avgspeed = -1;
							double vcr = -1;
							if (curtrippoint.getTotalTime() > 0)
							{
								avgspeed = curtrippoint.getDistance() / curtrippoint.getTotalTime();
								vcr = Math.abs((curpoint.getSpeed() - avgspeed) / avgspeed);
							}
							if (curpoint.getSpeed() <= SPEED_CONST)
							{
								if (curtrippoint.getMode().equals(MODE_WALK))
								{
									curtrippoint.setEndPoint(curpoint);
									// Extending a run adds this point's leg to the next point,
									// since each point's distance and time describe the leg it
									// starts.
									curtrippoint.setDistance(curtrippoint.getDistance() + curpoint.getDistancetonext());
									curtrippoint.setTotalTime(curtrippoint.getTotalTime() + curpoint.getTimetonext());
									curtrippoint.getPoints().add(curpoint);
								} else
								{
									// A slow point closes the NON-WALK run and, unless it is the
									// move's last point, opens a WALK run from the same point; the
									// leg it starts goes to the new run, not the old one.
									curtrippoint.setEndPoint(curpoint);
									curtrippoint.getPoints().add(curpoint);
									if (kk + 1 < N)
									{
										curtrippoint = new TripPoint();
										curtrippoint.setStartPoint(curpoint);

										curtrippoint.setLocationType(COMMUTE);
										curtrippoint.setTripType(COMMUTE);
										curtrippoint.setName(COMMUTE);
										curtrippoint.setMode(MODE_WALK);
										curtrippoint.setDistance(curpoint.getDistancetonext());
										curtrippoint.setEndPoint(curpoint);
										curtrippoint.setTotalTime(curpoint.getTimetonext());
										curtrippoint.getPoints().add(curpoint);
										temp_arr_trippoint.add(curtrippoint);
									}
								}
							} else
							{
								// not WALK
								if (curtrippoint.getMode().equals(MODE_WALK))
								{
									// A fast point closes the WALK run and opens a NON-WALK run
									// starting at the same point.
									curtrippoint.setEndPoint(curpoint);
									curtrippoint.getPoints().add(curpoint);

									// WALK to NON WALK
									curtrippoint = new TripPoint();
									curtrippoint.setStartPoint(curpoint);

									curtrippoint.setLocationType(COMMUTE);
									curtrippoint.setTripType(COMMUTE);
									curtrippoint.setName(COMMUTE);
									curtrippoint.setMode(MODE_NON_WALK);
									curtrippoint.setEndPoint(curpoint);
									curtrippoint.setDistance(curpoint.getDistancetonext());
									curtrippoint.setTotalTime(curpoint.getTimetonext());
									curtrippoint.getPoints().add(curpoint);
									curtrippoint.setPerInTrain(curpoint.getIntrain());
									curtrippoint.setPerInRoad(curpoint.getInroad());
									temp_arr_trippoint.add(curtrippoint);
								} else
								{
									// No WALK to No WALK
									double cur_in_train = curtrippoint.getPerInTrain() / curtrippoint.getPoints().size();
									// perInTrain here is the running sum of the run's 0 or 1
									// railway flags, divided by its point count to compare with
									// 0.4.
									if (kk + 1 < N)
									{
										Point npoint = tp.getPoints().get(kk + 1);
										// A run with under 0.4 of its points on the railway is cut
										// where this and the next point both lie on it, so the
										// railway stretch gets its own run. Example: 3 railway
										// points out of 10 gives 0.3, so the run splits here.
										if (curpoint.getIntrain() == 1 && npoint.getIntrain() == 1 && cur_in_train < 0.4)
										{
											curtrippoint.setEndPoint(curpoint);
											curtrippoint.getPoints().add(curpoint);
											// Add new trip point
											curtrippoint = new TripPoint();
											curtrippoint.setStartPoint(curpoint);

											curtrippoint.setLocationType(COMMUTE);
											curtrippoint.setTripType(COMMUTE);
											curtrippoint.setName(COMMUTE);
											curtrippoint.setMode(MODE_NON_WALK);
											curtrippoint.setEndPoint(curpoint);
											curtrippoint.setDistance(curpoint.getDistancetonext());
											curtrippoint.setTotalTime(curpoint.getTimetonext());
											curtrippoint.getPoints().add(curpoint);
											curtrippoint.setPerInTrain(curpoint.getIntrain());
											curtrippoint.setPerInRoad(curpoint.getInroad());
											temp_arr_trippoint.add(curtrippoint);
											continue;
										}
									}

									if (vcr > VCR_CONST)
									{
										curtrippoint.setEndPoint(curpoint);
										curtrippoint.getPoints().add(curpoint);
										// Add new trip point
										curtrippoint = new TripPoint();
										curtrippoint.setStartPoint(curpoint);

										curtrippoint.setLocationType(COMMUTE);
										curtrippoint.setTripType(COMMUTE);
										curtrippoint.setName(COMMUTE);
										curtrippoint.setMode(MODE_NON_WALK);
										curtrippoint.setEndPoint(curpoint);
										curtrippoint.setDistance(curpoint.getDistancetonext());
										curtrippoint.setTotalTime(curpoint.getTimetonext());
										curtrippoint.getPoints().add(curpoint);
										curtrippoint.setPerInTrain(curpoint.getIntrain());
										curtrippoint.setPerInRoad(curpoint.getInroad());
										temp_arr_trippoint.add(curtrippoint);

									} else
									{
										// Update end point
										curtrippoint.setEndPoint(curpoint);

										// The sums keep growing here; calculateTransportMode3
										// calls calculateFeature2 before comparing perInTrain and
										// perInRoad with 0.5.
										curtrippoint.setDistance(curtrippoint.getDistance() + curpoint.getDistancetonext());
										curtrippoint.setTotalTime(curtrippoint.getTotalTime() + curpoint.getTimetonext());
										curtrippoint.getPoints().add(curpoint);
										curtrippoint.setPerInTrain(curtrippoint.getPerInTrain() + curpoint.getIntrain());
										curtrippoint.setPerInRoad(curtrippoint.getPerInRoad() + curpoint.getInroad());
									}

								}
							}

						}

					}

					for (int aa = 0; aa < temp_arr_trippoint.size(); aa++)
					{
						TripPoint tpoint = temp_arr_trippoint.get(aa);
						if (aa == 0)
						{
							trip_temp.getTrippoints().add(tpoint);
						} else
						{
							trip_temp.getTrippoints().add(tpoint);
						}
					}

				}
		}
		trip_temp = calculateTransportMode3(trip_temp);
		return trip_temp;
	}

	/**
	 * Labels each trip-point in place. After calculateFeature2 refreshes its features, a NON-WALK
	 * trip-point faster than MIN_SPEED_NON_MOTOR_MODE becomes TRAIN or CAR by its railway and road
	 * shares. Then every non-STAY trip-point is classified by the transport-mode forest, whose
	 * label replaces the rule result, and a CAR label becomes TRAIN when the endpoints lie on the
	 * railway. If the forest is missing and cannot be built, the IOException is logged and the
	 * rule result stays for that trip-point.
	 */
	public Trip calculateTransportMode3(Trip trip)
	{
		/* call machine learning to classify transportation mode */

		String STAY = "STAY";
		String MODE_NON_WALK = "NON-WALK";

		String TRAIN = "TRAIN";
		String CAR = "CAR";

		double MIN_SPEED_NON_MOTOR_MODE = 360;

		// Each default loads only when its geometry was not set, and the two checks are
		// independent, so one geometry may come from a setter and the other from its default.
		if (this.railway == null)
		{
			/* Load Railway */
			this.railway = new RailwayGeo("D:\\0-Tokyo-Study\\Develop\\output\\railwayall50.csv");
			logger.debug("Railway loaded");
		}
		if (this.road == null)
		{
			/* Load Road */
			this.road = new RoadGeo("D:\\0-Tokyo-Study\\Develop\\output\\roadb100.csv");
			logger.debug("Road loaded");
		}

		for (int ii = 0; ii < trip.getTrippoints().size(); ii++)
		{
			TripPoint ctrip = trip.getTrippoints().get(ii);
			// Features are refreshed first so the rules and the forest see values for the
			// trip-point's current points.
			ctrip.calculateFeature2(this.railway, this.road);
		
			if (ctrip.getMode().equals(MODE_NON_WALK))
			{
				/* guess by in train and time */
				if (ctrip.getPerInTrain() > 0.5 && ctrip.getAvgspeed() > MIN_SPEED_NON_MOTOR_MODE)
				{
					ctrip.setMode(TRAIN);
				} else
					if (ctrip.getPerInRoad() > 0.5 && ctrip.getAvgspeed() > MIN_SPEED_NON_MOTOR_MODE)
					{
						ctrip.setMode(CAR);
					} else
						if (ctrip.getAvgspeed() > MIN_SPEED_NON_MOTOR_MODE)
						{
							// Example: average speed 500 with railway share 0.3 and road share 0.2
							// passes neither 0.5 test, so the larger share picks TRAIN; equal
							// shares pick CAR. At or below 360 the mode stays NON-WALK.
							if (ctrip.getPerInTrain() > ctrip.getPerInRoad())
							{
								ctrip.setMode(TRAIN);
							} else
							{
								ctrip.setMode(CAR);
							}
						}
			}
			if (!ctrip.getMode().equals(STAY))
			{
				try
				{

					// With no forest set, each non-STAY trip-point retries the load, so an unnamed
					// or unreadable file is logged once per trip-point.
					if(this.rf == null) {
						logger.debug("Loading Random Forest");
						// Column 12 of the training file is the class label. Columns 0 to 11 must
						// hold the features in the order of the values array below. With no file
						// named, as with one that cannot be read, the rule result stays.
						if (trainingdata == null)
							throw new IOException("No transport mode forest set and no training data file");
						Dataset data = FileHandler.loadDataset(new File(trainingdata), 12, ",");
						this.rf = new RandomForest(100);
						rf.buildClassifier(data);
					}
					

					// Feature order must match the training columns and any forest passed to
					// setRFTransportationMode.
					double[] values = new double[12];
					values[0] = ctrip.getDistance();
					values[1] = ctrip.getTotalTime();
					values[2] = ctrip.getPoints().size();
					values[3] = ctrip.getPerInTrain();
					values[4] = ctrip.getPerInRoad();
					values[5] = ctrip.getvChangeRate();
					values[6] = ctrip.getMaxvChangeRate();
					values[7] = ctrip.getMaxAcceleration();
					values[8] = ctrip.getAvgspeed();
					values[9] = ctrip.getMinspeed();
					values[10] = ctrip.getSpeed();
					values[11] = ctrip.getMaxspeed();
					
					Instance inst = new DenseInstance(values, String.valueOf(ii));

					// perform classification for test data
					Object predictedClassValue = rf.classify(inst);

					String ltype = predictedClassValue.toString();
					logger.debug(ii + ":" + ctrip.getStartPoint().getTime() + ",OLD=" + ctrip.getMode() + ", MODE-CF=" + ltype);
					// A trip-point classified as STAY takes the centroid of its points as its
					// location.
					if (ltype.equals(STAY))
					{
						Point cent = MobilityUtil.estimateCentriod(ctrip.getPoints(), 0, ctrip.getPoints().size() - 1);
						ctrip.setLatitude(cent.getLatitude());
						ctrip.setLongitude(cent.getLongitude());
					}
					if (!ctrip.getMode().equals(ltype))
					{
						ctrip.setMode(ltype);
					}
					
					// Check Low transportation mode car with percentage in train;
					if(ctrip.getMode().equals(CAR)) {

						logger.debug("ctrip.getStartPoint().getIntrain:"+ctrip.getPerInTrain()+","+ctrip.getStartPoint().getIntrain()+","+ctrip.getEndPoint().getIntrain());
						// CAR becomes TRAIN when both ends lie on the railway, or when one end
						// does and over half the trip-point does.
						if(ctrip.getStartPoint().getIntrain()==1&&ctrip.getEndPoint().getIntrain()==1) {
							ctrip.setMode(TRAIN);
						}else if((ctrip.getStartPoint().getIntrain()==1||ctrip.getEndPoint().getIntrain()==1) && ctrip.getPerInTrain()>0.5) {
							ctrip.setMode(TRAIN);
						}
						
					}
				} catch (IOException e1)
				{
					logger.error(e1.getMessage(), e1);
				}

			}

		}

		return trip;
	}

	/**
	 * Tidies the labelled trip-points in place by merging. Consecutive STAY trip-points are
	 * joined. A short trip-point, under MIN_SEGMENT_TIME and with fewer than MIN_SEGMENT_POINT
	 * points, is folded into a neighbouring MOVE by its position, into both neighbours when they
	 * share a mode, or as the merge forest decides. Adjacent MOVEs with equal modes are then
	 * joined. Each merge adds the absorbed points' legs to distance and time, removes the absorbed
	 * entries and steps ii back so merged entries are checked again.
	 */
	public Trip createTripStep30(Trip trip, LocationPoints dailypoint, ArrayList<StayPoint> staypoints)
	{
		String STAY = "STAY";
		String COMMUTE = "MOVE";

		String MODE_WALK = "WALK";
		String MODE_NON_WALK = "NON-WALK";

		double SPEED_CONST = 100;
		double ACCELERATION_CONST = 70;
		double MAX_DISTANCE_CONST = 3000;
		double MIN_DISTANCE_CONST = 500;
		double MIN_SEGMENT_TIME = 6;
		double MIN_SEGMENT_POINT = 3;

		double VCR_CONST = 3;

		int no_trip = trip.getTrippoints().size();
		logger.debug("processing create trip step30:merge:" + no_trip);
		// The size is re-read each round because merges remove entries while the loop runs.
		for (int ii = 0; ii < trip.getTrippoints().size(); ii++)
		{
			TripPoint tp = trip.getTrippoints().get(ii);
			TripPoint nexttp = null;
			TripPoint prevtp = null;
			if (ii + 1 < trip.getTrippoints().size())
			{
				nexttp = trip.getTrippoints().get(ii + 1);

			}
			prevtp = null;
			if (ii > 0)
			{
				prevtp = trip.getTrippoints().get(ii - 1);
			}
			logger.debug("check 000:"+ii);
			if (tp.getMode().equals(STAY) && prevtp != null && prevtp.getMode().equals(STAY))
			{
				logger.debug("check stay:"+ii);
				/* Merge consecutive stay trip-points */
				if (prevtp.getStartPoint().getError() == ERROR_FILTER && prevtp.getEndPoint().getError() == ERROR_FILTER)
				{
					// When the previous stay begins and ends on error points, the current stay
					// takes its start and the previous entry is removed; otherwise the previous
					// stay absorbs the current one. Only start or end, distance, time and point
					// totals are combined; the point lists stay as they were.
					tp.setStartPoint(prevtp.getStartPoint());

					tp.setDistance(prevtp.getDistance() + tp.getDistance());
					tp.setTotalTime(prevtp.getTotalTime() + tp.getTotalTime());
					// One is subtracted because the two stays share their boundary point. Example:
					// stays of 4 and 3 points give 6.
					tp.setTotalpoints(prevtp.getTotalpoints() + tp.getTotalpoints() - 1);
					trip.getTrippoints().remove(ii - 1);
					logger.debug("check stay111:"+ii);
					// Stepping back by two makes the next round land on the merged entry and
					// recheck it against its new neighbours; it only happens when ii exceeds 2.
					// Example: ii 5 becomes 3, and the loop continues at 4.
					if (ii > 2)
					{
						ii = ii - 2;
					}
				} else
				{
					prevtp.setEndPoint(tp.getEndPoint());

					prevtp.setDistance(prevtp.getDistance() + tp.getDistance());
					prevtp.setTotalTime(prevtp.getTotalTime() + tp.getTotalTime());
					prevtp.setTotalpoints(prevtp.getTotalpoints() + tp.getTotalpoints() - 1);
					logger.debug("check stay2211size:"+trip.getTrippoints().size());
					trip.getTrippoints().remove(ii);
					logger.debug("check stay2222:"+ii);
					logger.debug("check stay2222size:"+trip.getTrippoints().size());
					if (ii > 2)
					{
						ii = ii - 2;
					}

				}

			} else
			{
				// Applies to any trip-point not just merged as a stay, STAY or MOVE alike.
				if (tp.getTotalTime() < MIN_SEGMENT_TIME && tp.getPoints().size() < MIN_SEGMENT_POINT)
				{
					/* Remove too short move trip */
					// combine with previous and next tp
					if ((prevtp == null || prevtp.getTripType().equals(STAY)) && nexttp != null)
					{
						// At the day's start or right after a stay, the short trip-point absorbs
						// the following MOVE and takes its mode and confidence level.
						if (nexttp.getTripType().equals(COMMUTE))
						{
							tp.setMode(nexttp.getMode());
							tp.setConfidentlevel(nexttp.getConfidentlevel());
							tp.setEndPoint(nexttp.getEndPoint());
							// Every absorbed point's leg counts toward the sums, but the first
							// absorbed point is the shared boundary already at the end of tp's
							// list, so it is not added again.
							for (int jj = 0; jj < nexttp.getPoints().size(); jj++)
							{
								Point pp = nexttp.getPoints().get(jj);
								tp.setDistance(tp.getDistance() + pp.getDistancetonext());
								tp.setTotalTime(tp.getTotalTime() + pp.getTimetonext());
								if (jj > 0)
								{
									tp.getPoints().add(pp);
								}

							}
							tp.calculateFeature2(this.railway, this.road);
							logger.debug("934:"+trip.getTrippoints().get(ii+1).getMode());
							trip.getTrippoints().remove(ii + 1);
							if (ii > 2)
							{
								ii = ii - 2;
							}
							continue;
						}
					} else
						if ((nexttp == null || nexttp.getTripType().equals(STAY)) && prevtp != null)
						{
							// At the day's end or right before a stay, the preceding MOVE absorbs
							// the short trip-point.
							if (prevtp.getTripType().equals(COMMUTE))
							{
								prevtp.setEndPoint(tp.getEndPoint());
								for (int jj = 0; jj < tp.getPoints().size(); jj++)
								{
									Point pp = tp.getPoints().get(jj);
									prevtp.setDistance(prevtp.getDistance() + pp.getDistancetonext());
									prevtp.setTotalTime(prevtp.getTotalTime() + pp.getTimetonext());
									if (jj > 0)
									{
										prevtp.getPoints().add(pp);
									}
								}
								prevtp.calculateFeature2(this.railway, this.road);
								logger.debug("951");
								trip.getTrippoints().remove(ii);
								if (ii > 2)
								{
									ii = ii - 2;
								}
								continue;
							}
						} else
							if (prevtp != null && nexttp != null)
							{
								// Between two trip-points of the same mode, the previous one
								// absorbs both the short one and the next, and both are removed.
								if (prevtp.getMode().equals(nexttp.getMode()))
								{
									prevtp.setEndPoint(nexttp.getEndPoint());
									for (int jj = 0; jj < tp.getPoints().size(); jj++)
									{
										Point pp = tp.getPoints().get(jj);
										prevtp.setDistance(prevtp.getDistance() + pp.getDistancetonext());
										prevtp.setTotalTime(prevtp.getTotalTime() + pp.getTimetonext());
										if (jj > 0)
										{
											prevtp.getPoints().add(pp);
										}
									}
									for (int jj = 0; jj < nexttp.getPoints().size(); jj++)
									{
										Point pp = nexttp.getPoints().get(jj);
										prevtp.setDistance(prevtp.getDistance() + pp.getDistancetonext());
										prevtp.setTotalTime(prevtp.getTotalTime() + pp.getTimetonext());
										if (jj > 0)
										{
											prevtp.getPoints().add(pp);
										}
									}
									prevtp.calculateFeature2(this.railway, this.road);
									logger.debug("remove current and next");
									// The second removal at the same index drops the former next
									// entry, which shifted down after the first.
									trip.getTrippoints().remove(ii);
									trip.getTrippoints().remove(ii);
									if (ii > 2)
									{
										ii = ii - 2;
									}
									continue;
								}

								logger.debug("merge with classifier");
								/*Check with transportation mode*/
								try
								{
									// The merge forest loads on first use. Column 13 of its
									// training file is the label, and columns 0 to 12 must match
									// the values order below. With no file named, the short move
									// stays in place.
									if(this.rf_merge == null) {
										if (trainingdata_merge == null)
											throw new IOException("No merge forest set and no merge training data file");
										Dataset data = FileHandler.loadDataset(new File(trainingdata_merge), 13, ",");
										this.rf_merge = new RandomForest(100);
										this.rf_merge.buildClassifier(data);
									}
									
									// Short trip-point features, its mode and both neighbours'
									// modes as numbers from MobilityUtil.ConvertMode, then
									// neighbour distances and speeds; the order must match the
									// merge training columns.
									double[] values = new double[13];
									values[0] = tp.getDistance();
									values[1] = tp.getTotalTime();
									values[2] = tp.getPoints().size();
									values[3] = tp.getPerInTrain();
									values[4] = tp.getPerInRoad();
									values[5] = tp.getAvgspeed();
									values[6] = MobilityUtil.ConvertMode(tp.getMode());
									values[7] = MobilityUtil.ConvertMode(prevtp.getMode());
									values[8] = MobilityUtil.ConvertMode(nexttp.getMode());
									values[9] = prevtp.getDistance();
									values[10] = prevtp.getAvgspeed();
									values[11] = nexttp.getDistance();
									values[12] = nexttp.getAvgspeed();
									Instance inst = new DenseInstance(values, String.valueOf(ii));

									// perform classification for test data
									Object predictedClassValue = this.rf_merge.classify(inst);
									String ltype = predictedClassValue.toString();
									logger.debug(ii + ":" + tp.getStartPoint().getTime() + ", MERGE=" + ltype);
									// Only the two labels below merge; any other label leaves the
									// short trip-point in place with refreshed features.
									if (ltype.equals("Merge to Next"))
									{
										tp.setMode(nexttp.getMode());
										tp.setConfidentlevel(nexttp.getConfidentlevel());
										tp.setEndPoint(nexttp.getEndPoint());
										for (int jj = 0; jj < nexttp.getPoints().size(); jj++)
										{
											Point pp = nexttp.getPoints().get(jj);
											tp.setDistance(tp.getDistance() + pp.getDistancetonext());
											tp.setTotalTime(tp.getTotalTime() + pp.getTimetonext());
											if (jj > 0)
											{
												tp.getPoints().add(pp);
											}
										}
										tp.calculateFeature2(this.railway, this.road);
										trip.getTrippoints().remove(ii + 1);
										if (ii > 2)
										{
											ii = ii - 2;
										}
										continue;
									}else if(ltype.equals("Merge to Previous")) {
										prevtp.setEndPoint(tp.getEndPoint());
										for (int jj = 0; jj < tp.getPoints().size(); jj++)
										{
											Point pp = tp.getPoints().get(jj);
											prevtp.setDistance(prevtp.getDistance() + pp.getDistancetonext());
											prevtp.setTotalTime(prevtp.getTotalTime() + pp.getTimetonext());
											if (jj > 0)
											{
												prevtp.getPoints().add(pp);
											}
										}
										prevtp.calculateFeature2(this.railway, this.road);
										trip.getTrippoints().remove(ii);
										if (ii > 2)
										{
											ii = ii - 2;
										}
										continue;
									}
								} catch (IOException e1)
								{
									logger.error(e1.getMessage(), e1);
								}
								// Reached when no merge happened; the trip-point still goes
								// through the same-mode checks below.
								tp.calculateFeature2(this.railway, this.road);
							}
				}

				/* Check between previous and current trip-point */
				if (prevtp != null && prevtp.getTripType().equals(COMMUTE) && tp.getTripType().equals(COMMUTE))
				{
					/* combine current with previous */
					if (prevtp.getMode().equals(tp.getMode()))
					{

						// A MOVE with the same mode as the previous MOVE is absorbed into it, and
						// the current entry is removed.
						prevtp.setEndPoint(tp.getEndPoint());
						for (int jj = 0; jj < tp.getPoints().size(); jj++)
						{
							Point pp = tp.getPoints().get(jj);
							prevtp.setDistance(prevtp.getDistance() + pp.getDistancetonext());
							prevtp.setTotalTime(prevtp.getTotalTime() + pp.getTimetonext());
							if (jj > 0)
							{
								prevtp.getPoints().add(pp);
							}

						}
						prevtp.calculateFeature2(this.railway, this.road);
						logger.debug("1087:"+trip.getTrippoints().get(ii).getMode());
						trip.getTrippoints().remove(ii);
						if (ii > 2)
						{
							ii = ii - 2;
						}
						continue;
					}

				}
				/* Check between next and current trip-point */
				if (nexttp != null && nexttp.getTripType().equals(COMMUTE) && tp.getTripType().equals(COMMUTE))
				{
					/* combine current with next */
					if (nexttp.getMode().equals(tp.getMode()))
					{
						logger.debug(tp.toString());
						logger.debug(nexttp.toString());
						// Otherwise a following MOVE with the same mode is absorbed into the
						// current one and removed.
						tp.setMode(nexttp.getMode());
						tp.setConfidentlevel(nexttp.getConfidentlevel());
						tp.setEndPoint(nexttp.getEndPoint());
						for (int jj = 0; jj < nexttp.getPoints().size(); jj++)
						{
							Point pp = nexttp.getPoints().get(jj);
							tp.setDistance(tp.getDistance() + pp.getDistancetonext());
							tp.setTotalTime(tp.getTotalTime() + pp.getTimetonext());
							if (jj > 0)
							{
								tp.getPoints().add(pp);
							}

						}
						tp.calculateFeature2(this.railway, this.road);
						logger.debug("1104:"+trip.getTrippoints().get(ii+1).getMode());
						trip.getTrippoints().remove(ii + 1);
						if (ii > 2)
						{
							ii = ii - 2;
						}
						continue;
					}

				}
			}

		}
		logger.debug("tripmode4");
		for (int kk = 0; kk < trip.getTrippoints().size(); kk++)
		{
			TripPoint tp = trip.getTrippoints().get(kk);
			logger.debug((kk + 1) + "," + tp.toString());
		}

		return trip;
	}

	/**
	 * Fills each point's distance and time to the next point, speed, acceleration, heading,
	 * compass label and speed-change rate. It sets intrain or inroad to 1 for points inside the
	 * railway or road geometry. The list is changed in place and the same object is returned;
	 * flags are only ever set, never cleared, so a point keeps a flag from an earlier run.
	 */
	public LocationPoints calculateFeatures(LocationPoints dailypoint)
	{
		logger.debug("start calculateFeatures: " + dailypoint.getDateOnly() + " : " + dailypoint.getPoints().size());

		if (dailypoint.getPoints().size() > 0)
		{

			ArrayList<Point> points = dailypoint.getPoints();
			int N = points.size();
			int ii = 0;
			// All of these are reassigned each round except vcr, which keeps the value from the
			// last point that computed one.
			double distancetonext = 0, timetonext = 0, speed = 0, acceleration = 0, direction = -1;
			String directionstr = "N/A";
			double vcr = -1;

			for (ii = 0; ii < N; ii++)
			{
				Point curpoint = points.get(ii);
				// The final point has no next leg, so its values are zero, direction -1 and "N/A".
				if ((ii + 1) == N)
				{
					distancetonext = 0;
					timetonext = 0;
					speed = 0;
					acceleration = 0;
					direction = -1;
					directionstr = "N/A";
				} else
				{

					distancetonext = MobilityUtil.calSpaceDistance(curpoint, points.get(ii + 1));
					timetonext = MobilityUtil.calTimeDiff(curpoint, points.get(ii + 1));

					// Zero elapsed time, as with duplicate timestamps, gives speed -1 instead of a
					// division by zero.
					if (timetonext != 0)
					{
						speed = distancetonext / timetonext;
						BigDecimal bd = new BigDecimal(speed);
						// Speeds and accelerations are rounded to four decimals, half up.
						bd = bd.setScale(4, BigDecimal.ROUND_HALF_UP);
						speed = bd.doubleValue();

					} else
					{
						speed = -1;
					}
					// For the second-to-last point the next speed counts as 0, so acceleration is
					// the drop to a stop.
					if ((ii + 2) >= N)
					{
						if (timetonext != 0)
						{
							acceleration = (0 - speed) / timetonext;
							BigDecimal bd = new BigDecimal(acceleration);
							bd = bd.setScale(4, BigDecimal.ROUND_HALF_UP);
							acceleration = bd.doubleValue();
						} else
						{
							acceleration = -1;
						}

					} else
					{
						if (timetonext != 0)
						{
							// Check next point
							double distancetonext2 = MobilityUtil.calSpaceDistance(points.get(ii + 1), points.get(ii + 2));
							double timetonext2 = MobilityUtil.calTimeDiff(points.get(ii + 1), points.get(ii + 2));
							double speed2 = 0;
							if (timetonext2 != 0)
							{
								speed2 = distancetonext2 / timetonext2;
								BigDecimal bd = new BigDecimal(speed2);
								bd = bd.setScale(4, BigDecimal.ROUND_HALF_UP);
								speed2 = bd.doubleValue();
							} else
							{
								speed2 = 0;
							}

							// Example: 120 over 60 gives speed 2.0, and a next leg of 300 over 60
							// gives 5.0, so acceleration is (5.0 - 2.0) / 60 = 0.05 and vcr is 3.0
							// / 2.0 = 1.5.
							acceleration = (speed2 - speed) / timetonext;
							BigDecimal bd = new BigDecimal(acceleration);
							bd = bd.setScale(4, BigDecimal.ROUND_HALF_UP);
							acceleration = bd.doubleValue();

							if (speed > 0)
							{
								vcr = Math.abs(speed2 - speed) / speed;
							}

						} else
						{
							acceleration = -1;
						}
					}

					// Heading runs from this point toward the next one.
					direction = MobilityUtil.calInitialDirection(curpoint.getLatitude(), curpoint.getLongitude(), points.get(ii + 1).getLatitude(), points.get(ii + 1).getLongitude());
					directionstr = MobilityUtil.calDirectionCompass(direction);
				}

				curpoint.setDistancetonext(distancetonext);
				curpoint.setTimetonext(timetonext);
				curpoint.setAcceleration(acceleration);
				curpoint.setSpeed(speed);
				curpoint.setDirection(direction);
				curpoint.setDirectionstr(directionstr);
				curpoint.setvChangeRate(vcr);

				// Without geometries no point is flagged, so step one's filters treat every point
				// as off the railway.
				if (railway != null)
				{
					if (this.railway.contains(curpoint))
					{
						curpoint.setIntrain(1);
					}
				}
				if (road != null)
				{
					if (this.road.contains(curpoint))
					{
						curpoint.setInroad(1);
					}
				}
			}
			return dailypoint;
		}

		return dailypoint;
	}
}
