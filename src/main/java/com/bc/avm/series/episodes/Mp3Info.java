/*
 * Plain holder for four audio values, the current rate, channel, original rate and a float max,
 * each with a getter and setter and no checks or ranges.
 */
package com.bc.avm.series.episodes;

public class Mp3Info
{
    int currentRate;

    public int getCurrentRate()
    {
        return currentRate;
    }

    public void setCurrentRate(int currentRate)
    {
        this.currentRate = currentRate;
    }

    public int getChannel()
    {
        return channel;
    }

    public void setChannel(int channel)
    {
        this.channel = channel;
    }

    public int getOriginalRate()
    {
        return originalRate;
    }

    public void setOriginalRate(int originalRate)
    {
        this.originalRate = originalRate;
    }

    public float getMax()
    {
        return max;
    }

    public void setMax(float f)
    {
        this.max = f;
    }

    int channel;
    int originalRate;
    float max;
}
