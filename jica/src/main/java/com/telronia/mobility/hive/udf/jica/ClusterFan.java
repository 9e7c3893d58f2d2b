package com.telronia.mobility.hive.udf.jica;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hive.ql.exec.UDF;

/**
 * Fluff Cluster
 * <P>
 * This is to process clustering of fluff trajectory.
 * Returns a list of uuid and cluster pairs.
 * </P>
 */
public class ClusterFan extends UDF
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
     * Clusters the users in arr and returns one [uid, cluster index] row per user. On any
     * exception, such as a row that cannot be read, it prints the error and returns null.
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
		// Only uid, datetime and vcode are read. The datetime must fit Timestamp.valueOf, and
		// vcode must be a decimal integer.
		graph.insertRecord(data.get(IDX_uid),
			data.get(IDX_datetime), data.get(IDX_vcode));

	    }
	    // Rows are dropped once loaded into the graph, to free memory.
	    arr.clear();
	    System.out.println(vhome + ":Finished data loading");

	    // K is 1% of totaluid times totalcluster, at least 1. For example, 5000 users and 2 give K
	    // = 100.
	    Double d = 0.01 * totaluid * totalcluster;
	    int dd = d.intValue();
	    if (dd < 1)
	    {
		dd = 1;
	    }
	    graph.K = dd;
	    System.out.println(vhome + ":Finished set K:" + graph.K);
	    // Trajectories must be time-sorted before the graph is built. K must be set before
	    // initialization draws clusters in 0..K-1.
	    graph.sortTraj();
	    graph.graphInitialization();
	    System.out.println(vhome + ":Finished graphInitialization");
	    // A fixed number of Gibbs sweeps, with no convergence check.
	    for (int i = 0; i < MAX_ITER; i++)
	    {
		graph.clustering();
	    }
	    System.out.println(vhome + ":Finished Iteration");
	    Iterator<Map.Entry<String, Integer>> it = graph.getUserCluster()
		    .entrySet().iterator();

	    while (it.hasNext())
	    {
		Map.Entry<String, Integer> entry = it.next();

		List<String> odata = new ArrayList<String>();
		odata.add(entry.getKey().toString());
		odata.add(entry.getValue().toString());
		ret.add(odata);

	    }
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
