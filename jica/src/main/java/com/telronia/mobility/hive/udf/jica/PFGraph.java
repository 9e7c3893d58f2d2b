/*
 * Builds a graph whose nodes are (tid, hour) pairs taken from users' records, groups users into K
 * clusters by resampling each user's cluster from per-cluster edge counts, and can produce
 * pseudo-user trajectories by random walks over those counts. Calls must come in this order:
 * insertRecord for every row, set K, sortTraj, graphInitialization, clustering one or more times,
 * then getUserCluster or a trajectoryGenerator. The shared state is userTraj (each user's node
 * list), userCluster, graphNet (per-cluster edge counts) and outStat (per-cluster outgoing totals
 * of each node).
 */
package com.telronia.mobility.hive.udf.jica;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PFGraph
{
    // zero time of the graph
    private final Timestamp init_time = Timestamp.valueOf("2013-11-01 00:00:00");
    private ArrayList<Node> graphNodes;
    private Map<String, LinkedList<Node>> userTraj;
    private Map<String, Integer> userCluster;
    /**
     * Maps a begin node to its end nodes and their per-cluster counts. A null begin key is the
     * virtual start, and a null end key is the virtual stop. Node keys compare by identity.
     */
    private Map<Node, Map<Node, ClusterAssignment>> graphNet;
    /**
     * Per begin node, the sum of its outgoing edge counts for each cluster. It is the denominator
     * in sampling.
     */
    private Map<Node, ClusterAssignment> outStat;

    private Random randIntGenerator;

    /**
     * Every ClusterAssignment is sized by K when it is created, so K must be final before
     * graphInitialization runs.
     */
    public int K = 1000;
    private int id = 0; // for pseudo user generator

    PFGraph(int totalcluster)
    {

	K = totalcluster;

	graphNodes = new ArrayList<Node>();
	userTraj = new HashMap<String, LinkedList<Node>>();
	userCluster = new HashMap<String, Integer>();
	graphNet = new HashMap<Node, Map<Node, ClusterAssignment>>();
	outStat = new HashMap<Node, ClusterAssignment>();

	randIntGenerator = new Random();

    }

    public void clearAll()
    {
	graphNodes.clear();
	userTraj.clear();
	userCluster.clear();
	graphNet.clear();
	outStat.clear();
	graphNodes = null;
	userTraj = null;
	userCluster = null;
	graphNet = null;
	outStat = null;
    }

    public Map<String, Integer> getUserCluster()
    {
	return userCluster;
    }

    public void setUserCluster(Map<String, Integer> userCluster)
    {
	this.userCluster = userCluster;
    }

    public void insertRecord(String uuid, String time_str, String tid_str)
    {
	int tid = Integer.parseInt(tid_str);
	// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form and throws on anything else. The hour
	// is truncated, so 05:59 falls into the same hour as 05:00.
	Timestamp tstamp = Timestamp.valueOf(time_str);
	int dis_time = (int) ((tstamp.getTime() - init_time.getTime()) / 3600000);
	Node cur_node = findNode(tid, dis_time);
	LinkedList<Node> traj;
	// Records are appended in arrival order, and sortTraj later orders them by hour.
	if (userTraj.containsKey(uuid))
	{
	    traj = userTraj.get(uuid); // no duplicates allowed in HashMap
		// object
	    traj.addLast(cur_node);
	} else
	{
	    traj = new LinkedList<Node>();
	    traj.addLast(cur_node);
	    userTraj.put(uuid, traj);
	}

    }

    public void insertRecord(Record rec)
    {
	String uuid = rec.uuid;
	int tid = rec.tid;
	int dis_time = rec.dis_time;
	Node cur_node = findNode(tid, dis_time);
	LinkedList<Node> traj;
	if (userTraj.containsKey(uuid))
	{
	    traj = userTraj.get(uuid); // no duplicates allowed in HashMap
				       // object
	    traj.addLast(cur_node);
	} else
	{
	    traj = new LinkedList<Node>();
	    traj.addLast(cur_node);
	    userTraj.put(uuid, traj);
	}
    }

    public void sortTraj()
    {
	Iterator<Map.Entry<String, LinkedList<Node>>> it = userTraj.entrySet()
		.iterator();
	while (it.hasNext())
	{
	    Map.Entry<String, LinkedList<Node>> entry = it.next();
	    // Collections.sort is stable, so nodes with the same hour keep their insertion order.
	    Collections.sort(entry.getValue(), new Comparator<Node>()
	    {
		public int compare(Node o1, Node o2)
		{
		    return o1.dis_time - o2.dis_time;
		}
	    });
	}
    }

    /**
     * Gives each user a random cluster, collapses consecutive repeats of the same node, and counts
     * the edges null→first, each step, and last→null. For example, A,A,B becomes A,B with edges
     * (null,A), (A,B) and (B,null), each raised in cluster k.
     */
    public void graphInitialization()
    {
	Iterator<Map.Entry<String, LinkedList<Node>>> it = userTraj.entrySet()
		.iterator();
	while (it.hasNext())
	{
	    Map.Entry<String, LinkedList<Node>> entry = it.next();
	    String uuid = entry.getKey();
	    LinkedList<Node> traj = entry.getValue();
	    LinkedList<Node> traj_clean = new LinkedList<Node>();
	    int k = randIntGenerator.nextInt(K);
	    userCluster.put(uuid, k);

	    Node beg_node = null;
	    for (Node end_node : traj)
	    {
		// findNode returns one shared object per (tid, hour), so == detects a repeated node.
		if (beg_node == end_node)
		    continue;
		updateGraph(beg_node, end_node, k);
		traj_clean.addLast(end_node);
		beg_node = end_node;
	    }
	    updateGraph(beg_node, null, k);
	    // Later sweeps walk this cleaned list, so their edges match the ones created here.
	    entry.setValue(traj_clean);
	}
    }

    /**
     * For each user, the sweep removes that user's counts, samples a cluster from everyone else's
     * counts, and adds the counts back under the sampled cluster. Edge entries stay in the maps
     * even when their counts reach zero, so findEdge does not return null in this sweep.
     */
    public void clustering()
    {
	Iterator<Map.Entry<String, LinkedList<Node>>> it = userTraj.entrySet()
		.iterator();
	while (it.hasNext())
	{
	    Map.Entry<String, LinkedList<Node>> entry = it.next();
	    String uuid = entry.getKey();
	    LinkedList<Node> traj = entry.getValue();

	    int k = userCluster.get(uuid);
	    eliminateTraj(traj, k);
	    k = gibbs_sampling(traj);
	    updateTraj(traj, k);
	    userCluster.put(uuid, k);
	}

    }

    public void trajectoryGenerator(String filename)
    {
	try
	{
	    PrintWriter writer = new PrintWriter(filename, "UTF-8");

	    // The start edges' count for cluster k equals the number of users in k whose trajectory
	    // begins at that node, so each such user gives one pseudo-user walk.
	    Map<Node, ClusterAssignment> starters = graphNet.get(null);
	    Iterator<Map.Entry<Node, ClusterAssignment>> it = starters.entrySet()
		    .iterator();
	    while (it.hasNext())
	    {
		Map.Entry<Node, ClusterAssignment> starter = it.next();

		Node startNode = starter.getKey();
		ClusterAssignment clusterCount = starter.getValue();

		for (int k = 0; k < K; k++)
		{
		    int count = clusterCount.get(k);
		    for (int i = 0; i < count; i++)
		    {
			pseudoUser(writer, generateID(), startNode, k);
		    }
		}
	    }
	    writer.close();
	} catch (Exception e)
	{
	    e.printStackTrace();
	}

    }

    /**
     * This is a linear scan over every node, so loading costs grow with the number of records
     * times the number of distinct nodes.
     */
    private Node findNode(int tid, int dis_time)
    {
	for (Node node : graphNodes)
	{
	    if (node.equals(tid, dis_time))
	    {
		return node;
	    }
	}
	Node new_node = new Node(tid, dis_time);
	graphNodes.add(new_node);
	return new_node;
    }

    private ClusterAssignment findEdge(Node beg_node, Node end_node)
    {
	// graphNet must already hold beg_node, or egoNet is null and containsKey throws.
	Map<Node, ClusterAssignment> egoNet = graphNet.get(beg_node);
	if (egoNet.containsKey(end_node))
	{
	    return egoNet.get(end_node);
	} else
	{
	    return null;
	}
    }

    /**
     * A new edge or a new total starts with a count of 1 in cluster k.
     */
    private void updateGraph(Node beg_node, Node end_node, int k)
    {
	Map<Node, ClusterAssignment> egoNet;
	if (graphNet.containsKey(beg_node))
	{
	    egoNet = graphNet.get(beg_node);
	    if (egoNet.containsKey(end_node))
	    {
		egoNet.get(end_node).increase(k);
	    }else
	    {
	        egoNet.put(end_node, new ClusterAssignment(k, K));
	    }
	} else
	{
	    egoNet = new HashMap<Node, ClusterAssignment>();
	    egoNet.put(end_node, new ClusterAssignment(k, K));
	    graphNet.put(beg_node, egoNet);

	}

	if ( outStat.containsKey(beg_node) )
	{
	    outStat.get(beg_node).increase(k);
	} else
	{
	    outStat.put(beg_node, new ClusterAssignment(k, K));
	}
    }

    /**
     * Reverses eliminateTraj using the same walk, including the start and stop edges.
     */
    private void updateTraj(LinkedList<Node> traj, int k)
    {
	Node beg_node = null;
	for ( Node end_node: traj )
	{
	    findEdge(beg_node, end_node).increase(k);
	    outStat.get(beg_node).increase(k);
	    beg_node = end_node;
	}
	findEdge(beg_node, null).increase(k);
	outStat.get(beg_node).increase(k);
    }

    private void eliminateTraj(LinkedList<Node> traj, int k)
    {
	// remove a user from the model
	Node beg_node = null;
	for ( Node end_node: traj )
	{
	    findEdge(beg_node, end_node).decrease(k);
	    outStat.get(beg_node).decrease(k);
	    beg_node = end_node;
	}
	findEdge(beg_node, null).decrease(k);
	outStat.get(beg_node).decrease(k);
    }

    private int generateID()
    {
	return id++;
    }

    private void pseudoUser(PrintWriter writer, int id, Node node, int k)
    {
	// Turns the hour index back into a time: hour 29 becomes 2013-11-02 05:00:00.
	Date newdate = new Date(node.dis_time * 3600000L + init_time.getTime());

	DateFormat datafile_formatter = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm:ss");
	writer.println(id + "," + node.dis_time + "," + node.tid + ","
		+ datafile_formatter.format(newdate) + ","
		+ Integer.toHexString(node.tid));
	// The walk takes the next edge with probability proportional to its count in cluster k. It
	// ends when the stop edge, whose key is null, is drawn, and each hop adds one level of
	// recursion.
	int outClusterSum = outStat.get(node).get(k);
	Map<Node, ClusterAssignment> childNodes = graphNet.get(node);
	Node childNode = sampleNextNode(childNodes, outClusterSum, k);
	if (childNode == null)
	    return;
	pseudoUser(writer, id, childNode, k);

    }

    /**
     * Draws roll in [0, sum) and subtracts edge counts in map order. For example, with A=2, null=1
     * and sum 3, a roll of 0 or 1 returns A and a roll of 2 returns null, which ends the walk.
     */
    private Node sampleNextNode(Map<Node, ClusterAssignment> childNodes,
	    int outClusterSum, int k)
    {
	// nextInt needs a positive bound, so a zero total returns null here.
	if (outClusterSum == 0)
	{
	    return null;
	}
	int roll = randIntGenerator.nextInt(outClusterSum);
	Iterator<Map.Entry<Node, ClusterAssignment>> it = childNodes.entrySet()
		.iterator();
	while (it.hasNext())
	{
	    Map.Entry<Node, ClusterAssignment> outEdge = it.next();
	    Node childNode = outEdge.getKey();
	    int cnt = outEdge.getValue().get(k);
	    roll -= cnt;
	    if (roll < 0)
	    {
		return childNode;
	    }
	}
	return null;
    }

    /**
     * Multiplies, hop by hop, (edge count + 0.5) / (out total + W·0.5), where W is the number of
     * distinct successors including stop. For example, a count of 2, a total of 3 and W=2 give
     * 0.625. This is called after eliminateTraj, so the user's own counts are left out.
     */
    private int gibbs_sampling(LinkedList<Node> traj)
    {
	ClusterAssignment hop, hop_sum;
	Node beg_node = null;
	ConditionalDistribution condDist = new ConditionalDistribution(K);

	for ( Node end_node: traj )
	{
	    hop = findEdge(beg_node, end_node);
	    hop_sum = outStat.get(beg_node);
	    condDist.update(hop, hop_sum, graphNet.get(beg_node).size());
	    beg_node = end_node;
	}
	hop = findEdge(beg_node, null);
	hop_sum = outStat.get(beg_node);
	condDist.update(hop, hop_sum, graphNet.get(beg_node).size());
	return condDist.sample_index(randIntGenerator);

    }

    public void saveClusterAssignment(String filename)
    {
	try
	{
	    PrintWriter writer = new PrintWriter(filename, "UTF-8");
	    Iterator<Map.Entry<String, Integer>> it = userCluster.entrySet()
		    .iterator();
	    while (it.hasNext())
	    {
		Map.Entry<String, Integer> entry = it.next();
		// Each line holds the uuid and its cluster, separated by a tab.
		writer.println(entry.getKey().toString() + "\t"
			+ entry.getValue().toString());
		writer.flush();
	    }
	    writer.close();
	} catch (Exception e)
	{
	    e.printStackTrace();
	}

    }

    public void savePFGraph(String filename)
    {

    }

    /**
     * Same as trajectoryGenerator(String), but appends rows to ret.
     */
    public void trajectoryGenerator(List<List<String>> ret)
    {
	// Exceptions are printed and rows added before the failure stay in ret.
	try
	{

	    Map<Node, ClusterAssignment> starters = graphNet.get(null);
	    Iterator<Map.Entry<Node, ClusterAssignment>> it = starters.entrySet()
		    .iterator();
	    while (it.hasNext())
	    {
		Map.Entry<Node, ClusterAssignment> starter = it.next();

		Node startNode = starter.getKey();
		ClusterAssignment clusterCount = starter.getValue();

		for (int k = 0; k < K; k++)
		{
		    int count = clusterCount.get(k);
		    for (int i = 0; i < count; i++)
		    {
			pseudoUser(ret, generateID(), startNode, k);
		    }
		}
	    }
	} catch (Exception e)
	{
	    e.printStackTrace();
	}

    }

    private void pseudoUser(List<List<String>> ret, int id, Node node, int k)
    {
	Date newdate = new Date(node.dis_time * 3600000L + init_time.getTime());
	DateFormat datafile_formatter = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm:ss");
	// The row is [id, hour, datetime, hex tid]; the file version also writes the decimal tid.
	List<String> odata = new ArrayList<String>();
	odata.add(String.valueOf(id));
	odata.add(String.valueOf(node.dis_time));
	odata
		.add(datafile_formatter.format(newdate));
	odata.add(Integer.toHexString(node.tid));
	ret.add(odata);

	int outClusterSum = outStat.get(node).get(k);
	Map<Node, ClusterAssignment> childNodes = graphNet.get(node);
	Node childNode = sampleNextNode(childNodes, outClusterSum, k);
	if (childNode == null)
	    return;
	pseudoUser(ret, id, childNode, k);

    }

    /**
     * Node overrides neither equals(Object) nor hashCode, so the maps match the exact object that
     * findNode hands out.
     */
    private class Node
    {
	private int dis_time;
	private int tid;

	Node(int tid, int dis_time)
	{
	    this.tid = tid;
	    this.dis_time = dis_time;
	}

	public boolean equals(int tid, int dis_time)
	{
	    if (tid == this.tid && dis_time == this.dis_time)
	    {
		return true;
	    } else
	    {
		return false;
	    }
	}
    }
}
