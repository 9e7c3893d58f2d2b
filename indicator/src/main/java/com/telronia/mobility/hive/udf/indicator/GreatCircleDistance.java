/*
 * Hive UDF returning the haversine great-circle distance in metres between two points given as
 * four degree strings, or -1 when any value is null or unparsable.
 */
package com.telronia.mobility.hive.udf.indicator;

import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.hive.serde2.io.DoubleWritable;
import org.apache.hadoop.io.Text;

public class GreatCircleDistance extends UDF
{
	public DoubleWritable evaluate(Text sx1, Text sy1, Text sx2, Text sy2)
	{
		DoubleWritable	ret	= new DoubleWritable();
		try
		{
			double x1 = Math.toRadians(Double.parseDouble(sx1.toString()));
			double y1 = Math.toRadians(Double.parseDouble(sy1.toString()));
			double x2 = Math.toRadians(Double.parseDouble(sx2.toString()));
			double y2 = Math.toRadians(Double.parseDouble(sy2.toString()));

			double a=Math.pow(Math.sin((x2-x1)/2),2)+Math.cos(x1)*Math.cos(x2)*Math.pow(Math.sin((y2-y1)/2),2);
			// Clamping at 1 keeps asin defined when rounding lifts sqrt(a) just above 1.
			double angle = 2 * Math.asin( Math.min(1,Math.sqrt(a)) );
			angle = Math.toDegrees(angle);
			// A degree is 60 nautical miles of 1852 m each, so one degree gives 111120 m.
			double nauticalMiles = 60 * angle;
			ret.set(nauticalMiles*1852);
			
			
		}
		catch(Exception ex)
		{
			System.err.println(ex.getMessage());
			ret.set(-1);
		}
		return ret;
	}
	
	
}
