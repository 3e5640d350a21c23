package com.talbemex.dms.imported.audioflow;

/**
 * Makes the buffers that an AudioFlow circulates.
 */
public interface AudioBufferFactory
{
    AudioBufferBase newInstance();
}
