/*
 * Hive aggregate that gathers rows of strings and returns them ordered by a time held in one
 * column of each row, in the "yyyy-MM-dd HH:mm:ss" form. iterate copies each row and records the
 * column index, terminatePartial packs the rows and index into ConcatArrayPartial, and merge
 * appends a partial's copied rows and takes its index. terminate parses the chosen column of every
 * row and sorts by that time. Rows whose column is missing or does not parse are printed and left
 * out of the result.
 */
package com.telronia.mobility.hive.udf.ge;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.hadoop.hive.ql.exec.UDAF;
import org.apache.hadoop.hive.ql.exec.UDAFEvaluator;
import org.apache.hadoop.io.Text;

public class ConcatArray extends UDAF {

	/**
	 * The partial result, so the evaluator that merges gets the sort column with the rows.
	 */
	public static class ConcatArrayPartial {
		private List<List<String>> rows;
		/**
		 * Kept as an int so the index travels with the rows between the evaluators that collect
		 * and the one that merges.
		 */
		private int sortcol;
	}

	/**
	 * Sorts ascending by the parsed time only, so the row contents never affect the order.
	 */
	public static class TimestampComparator implements Comparator<ConcatArrayEvaluator.KeyPairDateString> {
		public int compare(ConcatArrayEvaluator.KeyPairDateString o1, ConcatArrayEvaluator.KeyPairDateString o2) {

			return o1.datevalue.compareTo(o2.datevalue);

		}
	}

	public static class ConcatArrayEvaluator implements UDAFEvaluator {

		private List<List<String>> result;

		/**
		 * Holds the column index as decimal text, which terminatePartial and terminate turn back
		 * into an int.
		 */
		private Text sortcolumn = null;

		/**
		 * Pairs a row's parsed time with the row itself, so sorting moves the whole row.
		 */
		class KeyPairDateString {
			private Date datevalue;
			private List<String> datavalue;

			public KeyPairDateString(Date datevalue, List<String> datavalue) {
				this.datevalue = datevalue;
				this.datavalue = datavalue;
			}

			public Date getDatevalue() {
				return datevalue;
			}

			public void setDatevalue(Date datevalue) {
				this.datevalue = datevalue;
			}

			public List<String> getDatavalue() {
				return datavalue;
			}

			public void setDatavalue(List<String> datavalue) {
				this.datavalue = datavalue;
			}

		}

		public void init() {
			result = new ArrayList<List<String>>();
			// The evaluator that merges takes the column from the partials.
			if (sortcolumn == null)
				sortcolumn = new Text("0");
		}

		public boolean iterate(List<List<String>> arr, int sortcol) {

			if (sortcolumn == null)
				sortcolumn = new Text("0");
			// Each call overwrites the index, so the value from the last iterate is the one used.
			sortcolumn.set(String.valueOf(sortcol));

			if (result == null)
				result = new ArrayList<List<String>>();
			// Each cell is copied through toString into a new list, so the rows kept here are not
			// the input lists.
			for (int ii = 0; ii < arr.size(); ii++) {
				ArrayList<String> idata = new ArrayList<String>();
				for (int jj = 0; jj < arr.get(ii).size(); jj++) {
					idata.add(arr.get(ii).get(jj).toString());
				}
				result.add(idata);
			}
			return true;
		}

		public ConcatArrayPartial terminatePartial() {
			ConcatArrayPartial partial = new ConcatArrayPartial();
			partial.rows = result;
			partial.sortcol = Integer.parseInt(sortcolumn.toString());
			return partial;
		}

		public boolean merge(ConcatArrayPartial partial) {
			if (partial == null) {
				return false;
			}
			// Each merge replaces the index with the partial's, so the last merged partial decides
			// the column.
			sortcolumn = new Text(String.valueOf(partial.sortcol));
			List<List<String>> other = partial.rows;
			for (int ii = 0; ii < other.size(); ii++) {
				ArrayList<String> idata = new ArrayList<String>();
				for (int jj = 0; jj < other.get(ii).size(); jj++) {
					idata.add(other.get(ii).get(jj).toString());
				}
				// Appends to the list that init created, so init must run before merge.
				result.add(idata);
			}
			return true;
		}

		public List<List<String>> terminate() {
			List<List<String>> ret = new ArrayList<List<String>>();
			ArrayList<KeyPairDateString> arrlist = new ArrayList<KeyPairDateString>();

			for (int ii = 0; ii < result.size(); ii++) {

				// A row with too few columns or an unparsable time throws here; the exception is
				// printed and the row is dropped, for example a two-entry row when the column is
				// 2.
				try {
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date curtime = df.parse(result.get(ii).get(
							Integer.parseInt(sortcolumn.toString())));

					KeyPairDateString keypair = new KeyPairDateString(curtime,
							result.get(ii));
					arrlist.add(keypair);

				} catch (Exception ex) {
					System.out.println(ex);
				}

			}

			// sort arrayList using Comparator
			// Collections.sort is stable, so rows with equal timestamps keep their collection
			// order.
			Collections.sort(arrlist, new TimestampComparator());
			// Returns the original row lists, now in time order.
			for (int ii = 0; ii < arrlist.size(); ii++) {
				ret.add(arrlist.get(ii).datavalue);
			}

			return ret;

		}

	}
}
