/*
 * Builds trips between consecutive STAY segments of one user, labelling each stay by its latitude
 * and longitude text and taking its zone from polygons loaded from zonefile. Rows of another mode,
 * or whose data field does not split into exactly four parts, are skipped, and the next stay pairs
 * with the last accepted one. The loaded polygons sit in static fields shared across calls in the
 * JVM.
 */
package com.telronia.mobility.hive.udf.jica;

import com.telronia.mobility.domain.Point;
import com.telronia.mobility.geometry.PolygonGeo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.ql.exec.UDF;

public class TripODStay extends UDF {
	static final double MIN_POINTS = 0.0;
	private static int IDX_UID = 0;
	private static int IDX_MODE = 2;
	private static int IDX_DATA = 8;
	
	private static int IDX_DATETIME = 1;
	private static int IDX_LAT = 2;
	private static int IDX_LON = 3;
	private static PolygonGeo zonegeo;
	private static String zonegeofile;
	private static final Log logger = LogFactory.getLog(TripODStay.class);

	/**
	 * A row that cannot be read gives null, not the trips before it.
	 */
	public List<List<String>> evaluate(List<List<String>> arr,String zonefile) {
		List<List<String>> ret = new ArrayList<List<String>>();
		try {
			// The zones are loaded once per JVM and zonefile, and later calls with the same
			// zonefile reuse them.
			if (!zonefile.equals(zonegeofile)) {
				long time = System.currentTimeMillis();
				if (!zonefile.equals(zonegeofile)){
					zonegeo = new PolygonGeo(zonefile);
					// The name is stored only after the polygons load, so a failed load leaves it
					// unchanged and the next call tries again.
					zonegeofile = zonefile;
					long new_time = System.currentTimeMillis();
					long interval_time = (new_time - time) / 1000;
					System.out.println("zonefile loaded: " + interval_time + " seconds");
				}
			}
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// Stays null until the first accepted stay, so n accepted stays give n-1 trips.
			Point prepoint = null;
			int ii = 0;
			for (ii = 0; ii < arr.size(); ii++) {
				List<String> data = arr.get(ii);
				String segmentType = data.get(this.IDX_MODE);
				if(segmentType.equals("STAY")){
					System.out.println(data.get(this.IDX_DATA));
					// StringUtils.split treats a run of pipes as one separator and drops empty
					// fields; part 0 is not read, and parts 1 to 3 are time, latitude and
					// longitude.
					String[] pointdata = StringUtils.split(data.get(this.IDX_DATA),"|");
					if(pointdata.length==4){
						Date curtime = df.parse(pointdata[this.IDX_DATETIME]);
						Point curpoint = new Point();
						curpoint.setTime(curtime);
						curpoint.setLatitude(Double.parseDouble(pointdata[this.IDX_LAT]));
						curpoint.setLongitude(Double.parseDouble(pointdata[this.IDX_LON]));
						String gcode=zonegeo.contains(curpoint);
						curpoint.setGcode(gcode);
						curpoint.setCcode(pointdata[this.IDX_LAT]+"-"+pointdata[this.IDX_LON]);
	
						// No location check is made, so two stays with the same coordinates still
						// yield a trip.
						if (prepoint != null) {
							System.out.println(gcode);
							addOutput(ret,prepoint.getCcode(),curpoint.getCcode(),prepoint.getGcode(),curpoint.getGcode(),df.format(curpoint.getTime()));
						}
						prepoint = curpoint;
					}
				}

			}
			return ret;
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
			ret = null;
		}

		return ret;
	}

	public void addOutput(List<List<String>> ret,String startcell,String endcell,String startzone,String endzone,String attime){
		List<String> odata = new ArrayList<String>();
		odata.add(startcell);
		odata.add(endcell);
		odata.add(startzone);
		odata.add(endzone);
		odata.add(attime);
		ret.add(odata);
	}
	
}
