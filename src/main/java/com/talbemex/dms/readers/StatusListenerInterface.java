/*
 * Callbacks that hand over a result dictionary when an image or audio operation completes.
 */
package com.talbemex.dms.readers;

public interface StatusListenerInterface
{
    public abstract void onImageOperationComplete(DataDictionary aResults);
    public abstract void onAudioOperationComplete(DataDictionary aResults);
}
