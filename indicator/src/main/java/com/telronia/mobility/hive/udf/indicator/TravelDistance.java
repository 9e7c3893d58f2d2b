/*
 * Hive UDF that walks a list of rows in the given order, builds a point from each row's time,
 * coordinates and codes, and sums MobilityUtil.calDistance between consecutive points whose
 * coordinates differ. It returns two formatted totals: the path alone, and the path plus the legs
 * from home to the first point and from the last point back home.
 */
package com.telronia.mobility.hive.udf.indicator;

import com.telronia.mobility.domain.Point;
import com.telronia.mobility.util.MobilityUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.ql.exec.UDF;

public class TravelDistance extends UDF
{

	final static double		MIN_POINTS	= 0;									// minumum
																					// points
																					// each
																					// segment,
																					// mean
																					// stationary

	// input data idx
	private static int IDX_UID = 0;
	/**
	 * Column positions inside each inner row list; lon and lat must parse as doubles.
	 */
	private static int IDX_DATETIME = 1;
	private static int IDX_DURATION = 2;
	private static int IDX_LON = 3;
	private static int IDX_LAT = 4;
	private static int IDX_ANT_CODE = 5;
	private static int IDX_ZONE = 6;

	private static final Log logger = LogFactory.getLog(TravelDistance.class);

	

	/**
	 * An exception, such as a null home coordinate, a bad date or a short row, skips both adds, so
	 * the result is empty; an empty arr yields "0.00" twice.
	 */
	public List<String> evaluate(List<List<String>> arr, String uid, String home_cell_id, String home_zone,Double home_lon, Double home_lat)
	{
		List<String> ret = new ArrayList<String>();
		try
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			DecimalFormat numberformat = new DecimalFormat("###0.00");
			
			double total_distance = 0;
			double total_distance_with_home = 0;

			Point prepoint = new Point();

			// With home H and rows A, B, C, where H differs from A and C, the first total is AB+BC
			// and the second HA+AB+BC+CH.
			int ii=0;
			for(ii=0;ii<arr.size();ii++)
			{
				List<String> data = arr.get(ii);
				// A date in any other form throws ParseException, which ends the whole call in the
				// catch.
				Date curtime = df.parse(data.get(IDX_DATETIME));
				Point curpoint = new Point();
				curpoint.setTime(curtime);
				curpoint.setLatitude(Double.parseDouble(data.get(IDX_LAT)));
				curpoint.setLongitude(Double.parseDouble(data.get(IDX_LON)));
				curpoint.setCcode(data.get(IDX_ANT_CODE));
				curpoint.setGcode(data.get(IDX_ZONE));
				// A one-point list only takes this branch, so it gets the leg from home and, as its
				// last point, the leg back here too.
				if(ii==0)
				{
					//if first point not at home (distance between first point and home)					
					if((!home_lat.equals(curpoint.getLatitude()) || !home_lon.equals(curpoint.getLongitude()))){
						total_distance_with_home += MobilityUtil.calDistance(home_lat,home_lon,curpoint.getLatitude() ,curpoint.getLongitude());
						if(arr.size()==1)
							total_distance_with_home += MobilityUtil.calDistance(curpoint.getLatitude() ,curpoint.getLongitude(),home_lat,home_lon);
					}
				}
				else if(ii==(arr.size()-1)) // last point
				{
					//distance from previous point, then (if last point not at home) distance between last point and home
					if((curpoint.getLatitude() != prepoint.getLatitude()) || (curpoint.getLongitude() != prepoint.getLongitude())){
						// The previous-point leg counts toward both totals; the home leg below
						// only toward the second.
						double dist = MobilityUtil.calDistance(prepoint.getLatitude(), prepoint.getLongitude(), curpoint.getLatitude() ,curpoint.getLongitude()); 
						total_distance += dist;
						total_distance_with_home += dist;
					}
					if((!home_lat.equals(curpoint.getLatitude()) || !home_lon.equals(curpoint.getLongitude()))){
						total_distance_with_home += MobilityUtil.calDistance(curpoint.getLatitude() ,curpoint.getLongitude(),home_lat,home_lon);
					}
				}
				else
				{
					// Repeated coordinates are skipped, so a stationary run of rows leaves both
					// totals unchanged.
					if((curpoint.getLatitude() != prepoint.getLatitude()) || (curpoint.getLongitude() != prepoint.getLongitude()))
					{
						double dist = MobilityUtil.calDistance(prepoint.getLatitude(), prepoint.getLongitude(), curpoint.getLatitude() ,curpoint.getLongitude());
						total_distance += dist;
						total_distance_with_home += dist;

					}
				}
				// Only iterations after the first read prepoint, so the blank Point built before
				// the loop is never used.
				prepoint = curpoint;
			}

			// Two decimals with no grouping, e.g. 1234.567 becomes "1234.57".
			ret.add(numberformat.format(total_distance));
			ret.add(numberformat.format(total_distance_with_home));			
			return ret;
		}
		catch (Exception ex)
		{
			System.err.println(ex.getMessage());
		}
		return ret;
	}

	
}
