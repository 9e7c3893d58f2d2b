/*
 * Parses one record into a user id, a numeric tid and dis_time, the whole hours from a fixed
 * start, either from one whitespace-separated line or from three strings.
 */
package com.telronia.mobility.hive.udf.jica;

import java.sql.Timestamp;
import java.util.Scanner;

public class Record {
	public String uuid;
	public int tid, dis_time;
	private static final Timestamp init_time = Timestamp.valueOf("2013-11-01 00:00:00");

	//Constructor
	Record() {
	}
	
	Record(String str_line) {
		Scanner sc = new Scanner(str_line);
		String uuid = sc.next();
		String time_str = sc.next() + " " + sc.next();
		// The fourth token is read as hexadecimal, while the three-string constructor reads
		// tid_str as decimal; for example a tid token of 1a gives 26, and a time 5.5 hours after
		// init_time gives dis_time 5.
		int tid = sc.nextInt(16);
		sc.close();

		Timestamp tstamp = Timestamp.valueOf(time_str);
		this.uuid = uuid;
		this.tid = tid;
		// whole hours elapsed since init_time
		this.dis_time = (int)((tstamp.getTime() - Record.init_time.getTime()) / (60*60*1000));
	}
	
	Record(String uuid, String time_str, String tid_str) {
		int tid = Integer.parseInt(tid_str);
		
		Timestamp tstamp = Timestamp.valueOf(time_str);
		this.uuid = uuid;
		this.tid = tid;
		this.dis_time = (int)((tstamp.getTime() - Record.init_time.getTime()) / (60*60*1000));
	}
	
	public String toString() {
		return uuid.toString() + "\t" + tid + "\t" + dis_time;
	}

}
