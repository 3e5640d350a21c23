/*
 * Records the microphone on a background thread. start opens an AudioRecord once and spawns a loop
 * that reads fixed-size buffers and hands each one to the subclass's onAudioBuffer, then to the
 * optional visualizer. stop clears the running flag and joins the thread before stopping the
 * recorder, and release also frees it. start, stop and release are synchronized with one another;
 * the flag and the visualizer are volatile because the recording thread reads them without the
 * lock.
 */
package com.talbemex.dms.helpers.audiohelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.talbemex.dms.internal.SdkInitProvider;

import java.nio.ByteBuffer;

/**
 * Records the microphone as 16-bit little-endian PCM, mono, at 16 kHz, and hands each buffer to
 * onAudioBuffer on its recording thread. The buffer's position() is the number of bytes recorded
 * into its backing array.
 */
public abstract class AudioHelper
{
    private static final String TAG = "AudioHelper";
    private static final int SAMPLE_RATE = 16000;
    private static final int NUM_CHANNELS = 1;
    /** 2048 samples of 16 bits per buffer. */
    private static final int BUFFER_BYTES = 4096;

    private AudioRecord mRecorder;
    private Thread mThread;
    /**
     * Written under the lock by start and stop and read without it by the recording loop; volatile
     * makes the loop see the false set by stop.
     */
    private volatile boolean mRunning;
    private volatile VisualizationView mVisualizer;

    /**
     * Called on the recording thread with each recorded buffer.
     */
    public abstract void onAudioBuffer( ByteBuffer buffer );

    public static boolean haveAudioPermission()
    {
        // Runtime permissions start at API 23 (M). Below that, the install-time grant is assumed.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            // The check uses the application context held by SdkInitProvider instead of taking a
            // context from the caller.
            return ( SdkInitProvider.getAppContext().checkSelfPermission( Manifest.permission.RECORD_AUDIO )
                    == PackageManager.PERMISSION_GRANTED );
        }
        return true;
    }

    public void setVisualizer( VisualizationView visualizer )
    {
        mVisualizer = visualizer;
    }

    public int getSampleRate()
    {
        return SAMPLE_RATE;
    }

    public int getNumChannels()
    {
        return NUM_CHANNELS;
    }

    /**
     * Starts recording; does nothing while already recording.
     */
    @SuppressLint("MissingPermission")
    public synchronized void start()
    {
        if ( mRunning )
        {
            return;
        }
        if ( mRecorder == null )
        {
            int minSize = AudioRecord.getMinBufferSize( SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT );
            // The recorder's own buffer is at least twice one read buffer, 8192 bytes, or the
            // platform minimum if that is larger; a minimum of 3200 bytes would still give 8192.
            mRecorder = new AudioRecord( MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max( minSize, 2 * BUFFER_BYTES ) );
        }
        // A recorder that failed to initialize is released and discarded, so the next start builds
        // a new one; this start returns without recording.
        if ( mRecorder.getState() != AudioRecord.STATE_INITIALIZED )
        {
            Log.e( TAG, "Microphone could not be opened" );
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mRecorder.startRecording();
        mRunning = true;
        // The loop reads through this local copy and not the field, so it keeps using the recorder
        // it was started with.
        final AudioRecord recorder = mRecorder;
        mThread = new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                // One buffer is reused for every read, so onAudioBuffer must take what it needs
                // before returning; the next read overwrites the array.
                ByteBuffer buffer = ByteBuffer.allocate( BUFFER_BYTES );
                while ( mRunning )
                {
                    buffer.clear();
                    int read = recorder.read( buffer.array(), 0, BUFFER_BYTES );
                    // A read of zero bytes or a negative error code is skipped, and the loop tries
                    // again while it is still running.
                    if ( read <= 0 )
                    {
                        continue;
                    }
                    // The position marks how many bytes of the array are valid; a full read of
                    // 4096 bytes sets position 4096.
                    buffer.position( read );
                    onAudioBuffer( buffer );
                    // The field is read once into a local so that a concurrent setVisualizer(null)
                    // cannot clear it between the check and the call.
                    VisualizationView visualizer = mVisualizer;
                    if ( visualizer != null )
                    {
                        visualizer.updateVisualizer( buffer.array(), read );
                    }
                }
            }
        }, TAG );
        mThread.start();
    }

    /**
     * Stops recording and waits for the recording thread to end.
     */
    public synchronized void stop()
    {
        if ( !mRunning )
        {
            return;
        }
        // Clearing the flag ends the loop once its current read returns; join waits for that, so
        // the recorder is stopped only after the last read has finished.
        mRunning = false;
        try
        {
            mThread.join();
        }
        catch ( InterruptedException e )
        {
            // An interrupt during the wait is restored on the calling thread, and the recorder is
            // still stopped.
            Thread.currentThread().interrupt();
        }
        mThread = null;
        // The recorder stays open after stop, so a later start reuses it without building a new
        // one.
        mRecorder.stop();
    }

    public synchronized void release()
    {
        // stop returns at once when not recording; the recorder is released either way.
        stop();
        if ( mRecorder != null )
        {
            mRecorder.release();
            mRecorder = null;
        }
    }
}
