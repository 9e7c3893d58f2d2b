package com.telronia.mobility.hive.udf.jica;

import java.util.Arrays;
import java.util.Random;

/**
 * Unnormalised weight per cluster for one trajectory, built by multiplying smoothed edge
 * probabilities, rescaled after each hop so the largest is 1 and a long path does not underflow.
 */
public class ConditionalDistribution
{
    private static final float alpha = 0.5f;
    private float cdist[];
    int K;
    
    ConditionalDistribution()
    {
        cdist = new float[K];
        Arrays.fill(cdist, 1.0f);
    }
    
    ConditionalDistribution(int KK)
    {
        K = KK;
        cdist = new float[K];
        Arrays.fill(cdist, 1.0f);
    }
    
    public void update(ClusterAssignment hop, ClusterAssignment hop_sum, int W)
    {
        float max = 0;
        for(int i=0; i<K; i++)
        {
            // With alpha 0.5, hop 1 over sum 3 at a node with W = 2 out-edges gives 1.5/4 = 0.375.
            cdist[i] *= (hop.get(i) + alpha)/(hop_sum.get(i) + W * alpha);
            max = Math.max(max, cdist[i]);
        }
        for(int i=0; i<K; i++)
            cdist[i] /= max;
    }
    
    /**
     * Normalises in place, then returns k with probability cdist[k]. If rounding leaves r
     * positive, the result is K-1.
     */
    public int sample_index(Random randIntGenerator)
    {
        float sum = 0;
        for(int i=0; i<K; i++)
            sum += cdist[i];
        for(int i=0; i < K; i++)
            cdist[i] /= sum;
        
        float r = randIntGenerator.nextFloat();
        int k = 0;
        do
        {
            r -= cdist[k];
            k++;
        }while(r > 0 && k < K);
        return k-1;
    }
}
