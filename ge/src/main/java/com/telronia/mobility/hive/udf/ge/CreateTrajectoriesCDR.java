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

		private List<List<String>> rows;

		public void init() {
			rows = new ArrayList<List<String>>();
		}

		public boolean iterate(Text dt, Text dur, Text cell, Text longitude,
				Text latitude) {

			if (rows == null)
				rows = new ArrayList<List<String>>();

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
			rows.add(objs);

			return true;
		}

		public List<List<String>> terminatePartial() {
			return rows;
		}

		public boolean merge(List<List<String>> other) {
			if (other == null) {
				return false;
			}

			// Rows from the partial result are appended as they are, without copying.
			rows.addAll(other);

			return true;
		}

		public List<List<String>> terminate() {
			System.out.println("data:" + rows.size());
			// Only groups of 1 to 999,999 rows are sorted and returned; an empty group or one of
			// 1,000,000 or more yields an empty list.
			if (rows.size() > 0
					&& rows.size() < 1000000)
				Collections.sort(rows, new TimeComparator());
			else {
				System.out.println("data:skip");
				rows.clear();
			}
			return rows;
		}
	}

}
