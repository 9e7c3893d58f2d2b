/*
 * Keeps one count per cluster index from 0 to K-1, each stored as a short. PFGraph holds one of
 * these per edge and one per node's outgoing total.
 */
package com.telronia.mobility.hive.udf.jica;

public class ClusterAssignment
{
    private short cluster[];
    private int K;
    ClusterAssignment(int KK)
    {
        K = KK;
        cluster = new short[K];

    }

    ClusterAssignment(int k, int KK)
    {
        K = KK;
        cluster = new short[K];
        cluster[k] = 1;
    }

    public void increase(int k)
    {
        cluster[k]++;

    }

    public void decrease(int k)
    {
        cluster[k]--;
    }

    public int get(int k)
    {
        return cluster[k];
    }

    /**
     * Returns false once any count is negative, which happens when a decrease has no earlier
     * matching increase.
     */
    public boolean selfCheck()
    {
        for(int i=0; i< K; i++)
        {
            if(cluster[i]<0)
            {
                return false;
            }
        }
        return true;
    }
}
