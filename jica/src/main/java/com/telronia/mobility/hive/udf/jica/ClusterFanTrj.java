package com.telronia.mobility.hive.udf.jica;

import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hive.ql.exec.UDF;

/**
 * Fluff Cluster
 * <P>
 * This is to process clustering of fluff trajectory.
 * Returns the generated pseudo-user trajectories.
 * </P>
 */
public class ClusterFanTrj extends UDF
{

    // iteration limit
    private static final int MAX_ITER = 100;

    // Column index
    private static int IDX_datetime = 0;
    private static int IDX_uid = 1;
    private static int IDX_dur = 2;
    private static int IDX_lon = 3;
    private static int IDX_lat = 4;
    private static int IDX_hr = 5;
    private static int IDX_dow = 6;
    private static int IDX_vcode = 7;
    private static int IDX_attri = 8;

    /**
     * Same clustering as ClusterFan, but returns generated pseudo-user trajectories. Each row is
     * [id, hour offset, datetime, hex tid]. On any exception it returns null.
     */
    public List<List<String>> evaluate(List<List<String>> arr,
	    int totaluid, int totalcluster, String vhome)
    {

	List<List<String>> ret = new ArrayList<List<String>>();
	PFGraph graph = new PFGraph(MAX_ITER);
	try
	{

	    int ii = 0;

	    for (ii = 0; ii < arr.size(); ii++)
	    {

		List<String> data = arr.get(ii);
		graph.insertRecord(data.get(IDX_uid),
			data.get(IDX_datetime), data.get(IDX_vcode));

	    }
	    arr.clear();
	    System.out.println(vhome + ":Finished data loading");

	    // K is 1% of totaluid times totalcluster, floored at 1. For example, 50 users and 1 give
	    // 0.5, so K = 1.
	    Double d = 0.01 * totaluid * totalcluster;
	    int dd = d.intValue();
	    if (dd < 1)
	    {
		dd = 1;
	    }
	    graph.K = dd;
	    System.out.println(vhome + ":Finished set K:" + graph.K);
	    graph.sortTraj();
	    graph.graphInitialization();
	    System.out.println(vhome + ":Finished graphInitialization");
	    for (int i = 0; i < MAX_ITER; i++)
	    {
		graph.clustering();
	    }
	    System.out.println(vhome + ":Finished Iteration");

	    // Must run before clearAll, which discards the edge counts the generator walks.
	    graph.trajectoryGenerator(ret);

	    System.out.println(vhome + ":Finished Output");
	    graph.clearAll();
	    graph = null;
	} catch (Exception ex)
	{
	    System.err.println(ex.getMessage());
	    ex.printStackTrace();
	    ret = null;
	}

	System.gc();
	return ret;

    }

}
