package com.telronia.mobility.hive.udf.ge;

import java.text.ParseException;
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
	 * Orders rows by column 0, the "yyyy-MM-dd HH:mm:ss" time; a value that fails to parse
	 * compares as equal to anything.
	 */
	public static class MyComparator2 implements Comparator<List<String>> {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		public int compare(List<String> o1, List<String> o2) {
			try {
				Date curtime = df.parse(o1.get(0));
				Date curtime2 = df.parse(o2.get(0));
				return curtime.compareTo(curtime2);
			} catch (ParseException e) {
				System.err.println(e);
				return 0;
			}
		}
	}

	public static class CreateTrajectoriesGPCDREvaluator implements
			UDAFEvaluator {

		private List<List<String>> retresultBuilder;

		public void init() {
			retresultBuilder = new ArrayList<List<String>>();
		}

		public boolean iterate(Text dt, Text dur, Text CELL, Text longitude,
				Text latitude) {

			if (retresultBuilder == null)
				retresultBuilder = new ArrayList<List<String>>();

			List<String> objs = new ArrayList<String>();
			objs.add(dt.toString());
			objs.add(dur.toString());
			objs.add(CELL.toString());
			// A missing coordinate fills both positions with the text "null", so every row keeps
			// five columns: time, duration, cell, latitude, longitude.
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
				Collections.sort(retresultBuilder, new MyComparator2());
			else {
				System.out.println("data:skip");
				retresultBuilder.clear();
			}
			return retresultBuilder;
		}
	}

}
