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
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.Text;

/**
 * CreateTrajectoriesJICACDR 
 * <P>
 * This is to collect CDR data to be CDR Trajectory.
 * </P>
 */
public class CreateTrajectoriesJICACDR extends UDAF
{

    /**
     * Orders rows by uid (column 1), then by parsed datetime (column 0). Within one uid, datetimes
     * that fail to parse come after every time and compare as equal to each other.
     */
    public static class UidTimeComparator implements Comparator<List<String>>
    {
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public int compare(List<String> o1, List<String> o2)
	{

	    int uidComp = o1.get(1).compareTo(o2.get(1));
	    try
	    {
		Date curtime = df.parse(o1.get(0));
		Date curtime2 = df.parse(o2.get(0));
		return uidComp == 0 ? curtime.compareTo(curtime2) : uidComp;
	    } catch (ParseException e)
	    {
		System.err.println(e);
	    }
	    return uidComp != 0 ? uidComp : Boolean.compare(df.parse(o1.get(0), new ParsePosition(0)) == null, df.parse(o2.get(0), new ParsePosition(0)) == null);
	}
    }

    /**
     * The actual class for doing the aggregation. Hive will automatically look
     * for all internal classes of the UDAF that implements UDAFEvaluator.
     */
    public static class CreateTrajectoriesJICACDREvaluator implements
	    UDAFEvaluator
    {
	private List<List<String>> rows;

	public void init()
	{
	    rows = Collections
		    .synchronizedList(new ArrayList<List<String>>());
	}

	/** 0, 1, 2, 3, 4, 5, 6, 7, 8 */
	public boolean iterate(Text dt, Text uid, Text dur, Text lon,
		Text lat, IntWritable hr, IntWritable dow, Text vcode,
		Text attri)
	{

	    // Hive does not call init on a new aggregation buffer before iterating.
	    if (rows == null)
		init();

	    // The layout matches the IDX_ constants in ClusterFan: datetime, uid, dur, lon, lat, hr,
	    // dow, vcode, attri. A null in any argument other than lat or lon is the text "null".
	    List<String> objs = new ArrayList<String>();
	    objs.add(String.valueOf(dt));
	    objs.add(String.valueOf(uid));
	    objs.add(String.valueOf(dur));
	    // Coordinates are kept only as a pair. If either is missing, both become the string
	    // "null".
	    if (lat != null && lon != null)
	    {
		objs.add(lon.toString());
		objs.add(lat.toString());
	    } else
	    {
		objs.add("null");
		objs.add("null");
	    }

	    objs.add(String.valueOf(hr));
	    objs.add(String.valueOf(dow));
	    objs.add(String.valueOf(vcode));
	    objs.add(String.valueOf(attri));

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

	    List<List<String>> ret = new ArrayList<List<String>>();

	    // Sorting puts rows with equal uid and datetime next to each other, so the duplicate check
	    // only needs to compare neighbours.
	    Collections.sort(rows, new UidTimeComparator());

	    // Remove duplicates
	    List<String> preobj = null;
	    for (int ii = 0; ii < rows.size(); ii++)
	    {
		List<String> obj = rows.get(ii);

		// Keeps the first row of each run with equal datetime string and uid. Later rows are
		// dropped even if their other columns differ.
		if (preobj != null)
		{
		    if ((!preobj.get(0).equals(obj.get(0)))
			    || (!preobj.get(1).equals(obj.get(1))))
		    {
			ret.add(obj);
		    }
		} else
		{
		    ret.add(obj);
		}

		preobj = obj;

	    }

	    return ret;
	}
    }
}
