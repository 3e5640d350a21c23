/*
 * Abstract audio buffer that holds a channel count and a per-channel frame count; subclasses
 * supply the sample storage through getArray.
 */
package com.talbemex.dms.imported.audioflow;

public abstract class AudioBufferBase
{
    private final int numChannels;
    private final int bufferSize;

    public AudioBufferBase(int numChannels, int bufferSize)
    {
        this.numChannels = numChannels;
        this.bufferSize = bufferSize;

    }

    public int getNumChannels()
    {
        return numChannels;
    }

    public int getBufferSize()
    {
        return bufferSize;
    }

    abstract public Object getArray();

}
