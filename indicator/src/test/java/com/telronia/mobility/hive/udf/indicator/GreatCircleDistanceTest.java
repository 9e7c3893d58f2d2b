/*
 * GreatCircleDistance takes latitude, longitude, latitude, longitude as text and returns metres:
 * 1111.2 for 0.01 degree along a meridian or along the equator, and -1 when any value does not
 * parse.
 */
package com.telronia.mobility.hive.udf.indicator;

import static org.junit.Assert.assertEquals;

import org.apache.hadoop.io.Text;
import org.junit.Test;

public class GreatCircleDistanceTest
{
	@Test
	public void measuresMetresWithLatitudeFirstAndGivesMinusOneOnABadValue()
	{
		GreatCircleDistance udf = new GreatCircleDistance();

		assertEquals(1111.2, udf.evaluate(new Text("13.75"), new Text("100.5"), new Text("13.76"), new Text("100.5")).get(), 1e-6);
		// 0.01 degree of longitude at the equator is the same length.
		assertEquals(1111.2, udf.evaluate(new Text("0"), new Text("100.5"), new Text("0"), new Text("100.51")).get(), 1e-6);
		assertEquals(-1, udf.evaluate(new Text("13.75"), new Text("east"), new Text("13.76"), new Text("100.5")).get(), 0);
	}
}
