/*
 * Short-sample buffer that stores frames interleaved, so all channels of one frame sit next to
 * each other in one array.
 */
package com.talbemex.dms.imported.audioflow;

public class AudioBufferShort extends AudioBufferBase
{

    // Samples are stored interleaved by channel
    private final short[] buffer;

    public AudioBufferShort(int numChannels, int bufferSize)
    {
        super(numChannels, bufferSize);
        // Length is channels times frames.
        this.buffer = new short[numChannels * bufferSize];
    }

    @Override
    public Object getArray()
    {
        return buffer;
    }

    public short getSample(int channel, int index)
    {
        // In a stereo buffer, frame 3 of channel 1 maps to slot 3*2+1 = 7.
        return buffer[index * this.getNumChannels() + channel];
    }

    public void setSample(int channel, int index, short sample)
    {
        buffer[index * this.getNumChannels() + channel] = sample;
    }
}
