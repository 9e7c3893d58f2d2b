/*
 * Turns one user's location records, taken in the order given, into trips between antenna cells
 * anchored at a home cell. Each row supplies time, longitude, latitude, cell code and zone at
 * fixed column indexes. A trip is added from home to the first cell, between consecutive rows
 * whose cell codes differ, and from the last cell back home. A home leg is left out when that cell
 * is home itself. Each trip row is built by addOutput.
 */
package com.telronia.mobility.hive.udf.jica;

import com.telronia.mobility.domain.Point;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.ql.exec.UDF;

public class TripOD extends UDF{
	static final double MIN_POINTS = 0.0;
	private static int IDX_UID = 0;
	private static int IDX_DATETIME = 1;
	private static int IDX_DURATION = 2;
	private static int IDX_LON = 3;
	private static int IDX_LAT = 4;
	private static int IDX_ANT_CODE = 5;
	private static int IDX_ZONE = 6;
	private static final Log logger = LogFactory.getLog(TripOD.class);
	
	/**
	 * Each output row is start cell, end cell, start zone, end zone, time. An empty arr gives an
	 * empty list; a row that cannot be read gives null, not the trips before it.
	 */
	public List<List<String>> evaluate(List<List<String>> arr, String uid, String home_cell_id,String home_zone, Double home_lon, Double home_lat) {
		List<List<String>> ret = new ArrayList<List<String>>();
		try{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
			Point prepoint = new Point();
			int ii =0;
			for(ii=0;ii<arr.size();ii++){
				List<String> data = arr.get(ii);
				Date curtime = df.parse(data.get(this.IDX_DATETIME));
				Point curpoint = new Point();
				curpoint.setTime(curtime);
				curpoint.setLatitude(Double.parseDouble(data.get(this.IDX_LAT)));
				curpoint.setLongitude(Double.parseDouble(data.get(this.IDX_LON)));
				curpoint.setCcode(data.get(this.IDX_ANT_CODE));
				curpoint.setGcode(data.get(this.IDX_ZONE));
				// With a single record only this branch runs, so it also adds the trip back home.
				if(ii==0){
					// home_cell_id is the receiver of equals, so a null one throws and the call
					// returns null.
					if(!home_cell_id.equals(curpoint.getCcode())){
						addOutput(ret,home_cell_id,curpoint.getCcode(),home_zone,curpoint.getGcode(),df.format(curpoint.getTime()));
						if(arr.size()==1)
							addOutput(ret,curpoint.getCcode(),home_cell_id,curpoint.getGcode(),home_zone, df.format(curpoint.getTime()));
					}
				}
				else if(ii==(arr.size()-1)){
					// Example with home H and cells H, A, A, B: row 0 adds nothing, row 1 adds H
					// to A, row 2 adds nothing, and this last row adds A to B and then B to H.
					if(!curpoint.getCcode().equals(prepoint.getCcode())){
						addOutput(ret,prepoint.getCcode(),curpoint.getCcode(),prepoint.getGcode(),curpoint.getGcode(),df.format(curpoint.getTime()));
					}
					if(!home_cell_id.equals(curpoint.getCcode())){
						addOutput(ret,curpoint.getCcode(),home_cell_id,curpoint.getGcode(),home_zone, df.format(curpoint.getTime()));
					}
					
				}
				else if(!curpoint.getCcode().equals(prepoint.getCcode())){
					addOutput(ret,prepoint.getCcode(),curpoint.getCcode(),prepoint.getGcode(),curpoint.getGcode(),df.format(curpoint.getTime()));
				}
				// Set on every row, even when no trip is added, so the next trip's start zone
				// comes from the immediately preceding record.
				prepoint = curpoint;
			}
				return ret;
		}
		catch(Exception ex){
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
