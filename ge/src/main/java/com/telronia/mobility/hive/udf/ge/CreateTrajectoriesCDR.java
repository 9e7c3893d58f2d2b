package com.telronia.mobility.hive.udf.ge;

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

@SuppressWarnings("deprecation")
public class CreateTrajectoriesCDR extends UDAF {
	/**
	 * Orders rows by column 0, the "yyyy-MM-dd HH:mm:ss" time; values that fail to parse come
	 * after every time and compare as equal to each other.
	 */
	public static class TimeComparator implements Comparator<List<String>> {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		public int compare(List<String> o1, List<String> o2) {
			try {
				Date curtime = df.parse(o1.get(0));
				Date curtime2 = df.parse(o2.get(0));
				return curtime.compareTo(curtime2);
			} catch (ParseException e) {
				System.err.println(e);
				return Boolean.compare(df.parse(o1.get(0), new ParsePosition(0)) == null, df.parse(o2.get(0), new ParsePosition(0)) == null);
			}
		}
	}

	public static class CreateTrajectoriesCDREvaluator implements
			UDAFEvaluator {

		private List<List<String>> retresultBuilder;

		public void init() {
			retresultBuilder = new ArrayList<List<String>>();
		}

		public boolean iterate(Text dt, Text dur, Text cell, Text longitude,
				Text latitude) {

			if (retresultBuilder == null)
				retresultBuilder = new ArrayList<List<String>>();

			List<String> objs = new ArrayList<String>();
			// A missing time, duration or cell is the text "null", and a missing coordinate fills
			// both positions with it, so every row keeps five columns: time, duration, cell,
			// latitude, longitude.
			objs.add(String.valueOf(dt));
			objs.add(String.valueOf(dur));
			objs.add(String.valueOf(cell));
			if (latitude == null || longitude == null) {
				objs.add("null");
				objs.add("null");
			} else {
				objs.add(latitude.toString());
				objs.add(longitude.toString());
			}
			retresultBuilder.add(objs);

			return true;
		}

		public List<List<String>> terminatePartial() {
			return retresultBuilder;
		}

		public boolean merge(List<List<String>> other) {
			if (other == null) {
				return false;
			}

			// Rows from the partial result are appended as they are, without copying.
			retresultBuilder.addAll(other);

			return true;
		}

		public List<List<String>> terminate() {
			System.out.println("data:" + retresultBuilder.size());
			// Only groups of 1 to 999,999 rows are sorted and returned; an empty group or one of
			// 1,000,000 or more yields an empty list.
			if (retresultBuilder.size() > 0
					&& retresultBuilder.size() < 1000000)
				Collections.sort(retresultBuilder, new TimeComparator());
			else {
				System.out.println("data:skip");
				retresultBuilder.clear();
			}
			return retresultBuilder;
		}
	}

}
