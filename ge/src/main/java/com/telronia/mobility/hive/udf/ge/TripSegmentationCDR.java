/*
 * Hive function that splits one user's rows of time, duration, cell, latitude and longitude into
 * trips and returns one output row per trip point. Each input row becomes a PMGps fix, which
 * TripReconstructionCDR groups using TIME_MIN 15 and DISTANCE_MAX 300. Each trip point of each
 * trip is then flattened into nine strings. The input is read in the order given. Any exception
 * ends the call and returns whatever rows were built before it.
 */
package com.telronia.mobility.hive.udf.ge;

import com.telronia.mobility.domain.Point;
import com.telronia.mobility.domain.StayPoint;
import com.telronia.mobility.domain.Trip;
import com.telronia.mobility.domain.TripPoint;
import com.telronia.mobility.service.domain.PMGps;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.ql.exec.UDF;

public class TripSegmentationCDR extends UDF {

    private static final double TIME_MIN = 15;
    private static final double DISTANCE_MAX = 300;

    private static final double TIME_MAX = 1000;

    private static final String WALK = "WALK";
    private static final String NON_WALK = "NON-WALK";

    /**
     * Zero, so the size check below passes whenever at least one fix was read.
     */
    static final double MIN_POINTS = 0;

    /**
     * Column positions in each input row; evaluate reads only the time, latitude and longitude.
     */
    private static int IDX_DATETIME = 0;
    private static int IDX_LON = 4;
    private static int IDX_LAT = 3;
    private static int IDX_HR = -1;
    private static int IDX_DOW = -1;
    private static int IDX_DURATION = 1;
    private static int IDX_CELL = 2;
    private static final Log logger = LogFactory.getLog(TripSegmentationCDR.class);

    public List<List<String>> evaluate(List<List<String>> arr, String uid) {

        List<List<String>> ret = new ArrayList<List<String>>();
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            List<PMGps> datalist = new ArrayList<PMGps>();
            Point curpoint = new Point();
            int ii = 0;
            // A single row with an unparsable time or coordinate throws and sends the whole call
            // to the catch, which returns the rows built so far (none at this stage).
            for (ii = 0; ii < arr.size(); ii++) {
                List<String> data = arr.get(ii);
                curpoint = new Point();
                Date curtime = df.parse(data.get(IDX_DATETIME));
                curpoint.setTime(curtime);
                curpoint.setLatitude(Double.parseDouble(data.get(IDX_LAT)));
                curpoint.setLongitude(Double.parseDouble(data.get(IDX_LON)));
                // Altitude is not in the input, so every fix gets 0.0.
                curpoint.setAltitude(0.0);

                PMGps pmgps = new PMGps();
                pmgps.setGpsTime(curpoint.getTime());
                pmgps.setLatitude(curpoint.getLatitude());
                pmgps.setLongitude(curpoint.getLongitude());
                pmgps.setAltitude(curpoint.getAltitude());
                datalist.add(pmgps);
            }
            // After the loop ii equals arr.size(), so this is true exactly when the input has
            // rows.
            if (ii > 0) {
                if (datalist.size() > MIN_POINTS) {
                    TripReconstructionCDR triprecon = new TripReconstructionCDR(
                            TIME_MIN, DISTANCE_MAX);
                    // calculateTrip fills the uidStayPoint and TripAllList fields read on the next
                    // lines, so those fields are only read after this call.
                    triprecon.calculateTrip(datalist, null);
                    ArrayList<StayPoint> staylist = triprecon.uidStayPoint;
                    ArrayList<Trip> tripAllList = triprecon.TripAllList;
                    SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss");
                    // The pattern gives one to four decimals: 3 becomes "3.0", 12.5 stays "12.5",
                    // and 1.234567 becomes "1.2346".
                    String pattern = "###0.0###";
                    DecimalFormat myFormatter = new DecimalFormat(
                            pattern);
                    logger.debug("tripAllList.size="
                            + tripAllList.size());
                    if (tripAllList.size() > 0) {
                        for (int aa = 0; aa < tripAllList.size(); aa++) {
                            Trip trip = tripAllList.get(aa);
                            for (int kk = 0; kk < trip.getTrippoints().size(); kk++) {
                                TripPoint tp = trip.getTrippoints().get(kk);


                                // Output columns are trip date, the 1-based position within the
                                // trip, location type, distance, total time, start and end time as
                                // HH:mm:ss, point count and the point list.
                                List<String> odata = new ArrayList<String>();
                                odata.add(trip.getDateonly());
                                odata.add(String.valueOf(kk + 1));
                                odata.add(tp.getLocationType());
                                odata.add(myFormatter.format(tp.getDistance()));
                                odata.add(myFormatter.format(tp.getTotalTime()));
                                odata.add(df2.format(tp.getStartPoint().getTime()));
                                odata.add(df2.format(tp.getEndPoint().getTime()));
                                odata.add(String.valueOf(tp.getPoints().size()));

                                String pointlist = "";
                                // Moving points are written as "index|time|lat|lon" joined by ";"
                                // with no trailing separator, for example "1|t1|a1|o1;2|t2|a2|o2"
                                // for two points.
                                if (!(tp.getLocationType().equals("STAY"))) {
                                    for (int mm = 0; mm < tp.getPoints().size(); mm++) {
                                        if ((mm + 1) == tp.getPoints().size()) {
                                            pointlist = pointlist + (mm + 1)
                                                    + "|"
                                                    + df.format(tp.getPoints().get(mm).getTime())
                                                    + "|" + tp.getPoints().get(mm).getLatitude()
                                                    + "|" + tp.getPoints().get(mm).getLongitude();
                                        } else {
                                            pointlist = pointlist + (mm + 1)
                                                    + "|"
                                                    + df.format(tp.getPoints().get(mm).getTime())
                                                    + "|" + tp.getPoints().get(mm).getLatitude()
                                                    + "|" + tp.getPoints().get(mm).getLongitude()
                                                    + ";";
                                        }
                                    }
                                } else {

                                    // A STAY is written as a single entry using its start time and
                                    // its own latitude and longitude, while the count column still
                                    // gives its number of points.
                                    pointlist = pointlist
                                            + 1
                                            + "|"
                                            + df.format(tp.getStartPoint().getTime())
                                            + "|" + tp.getLatitude()
                                            + "|" + tp.getLongitude();
                                }
                                odata.add(pointlist);
                                ret.add(odata);
                            }
                        }
                        return ret;
                    } else {
                        return ret;
                    }
                } else {
                    return ret;
                }

            } else {
                return ret;
            }
        } catch (Exception ex) {
            // Only the message is printed, and ret keeps every row added before the failure.
            System.err.println(ex.getMessage());
            return ret;
        }
    }
}
