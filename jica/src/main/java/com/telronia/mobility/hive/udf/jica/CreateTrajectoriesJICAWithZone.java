package com.telronia.mobility.hive.udf.jica;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.hadoop.hive.ql.exec.UDAF;
import org.apache.hadoop.hive.ql.exec.UDAFEvaluator;
import org.apache.hadoop.io.Text;

/**
 * CreateTrajectoriesJICAWithZone 
 * <P>
 * This is to collect CDR data to be CDR Trajectory.
 * </P>
 */
public class CreateTrajectoriesJICAWithZone extends UDAF
{

    /**
     * Orders rows by call_timestamp (column 1) only, so rows of different users interleave.
     * Unparsable timestamps come after every time and compare as equal to each other.
     */
    public static class TimeComparator implements Comparator<List<String>>
    {
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public int compare(List<String> o1, List<String> o2)
	{

	    try
	    {

		Date curtime = df.parse(o1.get(1));
		Date curtime2 = df.parse(o2.get(1));
		return curtime.compareTo(curtime2);
	    } catch (ParseException e)
	    {
		System.err.println(e);
	    }
	    return Boolean.compare(df.parse(o1.get(1), new ParsePosition(0)) == null, df.parse(o2.get(1), new ParsePosition(0)) == null);
	}
    }

    /**
     * The actual class for doing the aggregation. Hive will automatically look
     * for all internal classes of the UDAF that implements UDAFEvaluator.
     */
    public static class CreateTrajectoriesJICAWithZoneEvaluator implements
	    UDAFEvaluator
    {
	private List<List<String>> rows;

	public void init()
	{
	    rows = Collections
		    .synchronizedList(new ArrayList<List<String>>());
	}

	/** 0, 1, 2, 3, 4, 5, 6  */
	public boolean iterate(Text uid, Text call_timestamp, Double call_duration,
		Double longitude, Double latitude, Text ant_code, Text zone)
	{

	    // Hive does not call init on a new aggregation buffer before iterating.
	    if (rows == null)
		init();

	    // Layout is uid, call_timestamp, call_duration, lon, lat, ant_code, zone. A null uid,
	    // timestamp, duration, ant_code or zone is the text "null".
	    List<String> objs = new ArrayList<String>();
	    objs.add(String.valueOf(uid));
	    objs.add(String.valueOf(call_timestamp));
	    objs.add(String.valueOf(call_duration));
	    // Coordinates are kept only as a pair. If either is missing, both become "null".
	    if (latitude != null && longitude != null)
	    {
		objs.add(longitude.toString());
		objs.add(latitude.toString());
	    } else
	    {
		objs.add("null");
		objs.add("null");
	    }

	    objs.add(String.valueOf(ant_code));
	    objs.add(String.valueOf(zone));

	    rows.add(objs);

	    return true;

	}

	/**
	 * Returns the live list itself.
	 */
	public List<List<String>> terminatePartial()
	{
	    // return partial collected data
	    return rows;
	}

	public boolean merge(List<List<String>> other)
	{
	    // A null partial is rejected and nothing is added.
	    if (other == null)
	    {
		return false;
	    }
	    for (int kk = 0; kk < other.size(); kk++)
	    {
		rows.add(other.get(kk));
	    }
	    return true;
	}

	public List<List<String>> terminate()
	{

	    // Sorts the collected list in place and returns that same list, with no duplicate removal.
	    Collections.sort(rows, new TimeComparator());

	    return rows;
	}
    }
}
