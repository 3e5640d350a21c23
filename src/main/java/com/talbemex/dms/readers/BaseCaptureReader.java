package com.talbemex.dms.readers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talbemex.dms.imported.utils.Metrics;
import com.talbemex.dms.internal.ReaderNotify;

import java.util.ArrayList;
import java.util.List;

/**
 * Common base for readers that report read results, errors and status to listeners.
 */
abstract public class BaseCaptureReader extends BaseReader
{

    /** Listeners that receive status updates */
    private final List<StatusListenerInterface> mStatusListenerInterface = new ArrayList<>();

    /** Object that delivers results, errors and status to listeners. */
    protected final ReaderNotify mDetector;

    /**
     * Constructs a new BaseCaptureReader.
     * @param symbologies The mask of symbologies to read.
     * @param options The reader options
     * @throws ReaderException if the reader errors unrecoverably.
     */
    @SuppressWarnings("WeakerAccess")
    public BaseCaptureReader(int symbologies, @Nullable ReaderOptions options) throws ReaderException
    {
        super(symbologies, options);

        // Created after super() returns, and handed this before any subclass constructor has run.
        mDetector = new ReaderNotify(this);
    }

    /**
     * Attach a status listener to the reader.
     * @param listener listener to receive status updates.
     */
    @SuppressWarnings("unused, WeakerAccess")
    public void addStatusListener(@NonNull StatusListenerInterface listener)
    {

        // Duplicates are not checked. A listener added twice is notified twice, and each
        // removeStatusListener call removes only one entry.
        mStatusListenerInterface.add(listener);
    }

    /** Remove a status listener from the reader. */
    public void removeStatusListener(@NonNull StatusListenerInterface listener)
    {
        mStatusListenerInterface.remove(listener);
    }

    /** Called when the reader has read results. */
    abstract public void onRead(List<ReadResult> readResults);

    /** Called if there is an error while reading. */
    abstract public void onError(BaseReader.ReaderError error);

    /**
     * Send status data to all status listeners.
     * @param data status information
     * @param notifyImage passed on to the listener notification to tell whether image data is included
     */
    protected void notifyListeners(DataDictionary data, boolean notifyImage)
    {

        // Returns early, so no copy is made when nobody listens.
        if(0 == mStatusListenerInterface.size())
        {
            return;
        }
        // All listeners get the same copy of the data.
        DataDictionary copy = new DataDictionary(data);
        // A change one listener makes to the shared copy is seen by the listeners after it.
        for(StatusListenerInterface listener : mStatusListenerInterface)
        {

            mDetector.notifyListener(listener, copy, notifyImage);
        }
    }


    /**
     * @param readResults List of read results, or null if none.
     *
     * provide immediate notification of results to listener.
     */
    protected void notifyOfReadResults(List<ReadResult> readResults)
    {


        // Report each read to the metrics system.
        if(readResults != null)
        {
            // Metrics are reported before listeners are told. A null list skips metrics but is
            // still passed on to mDetector.
            for(ReadResult result : readResults)
            {
                Metrics.getInstance().reportReadMetric(result.getDecodedPayload());
            }
        }
       mDetector.notifyOfReadResults(readResults);
    }


    /**
     *
     * @param readError The error to report
     * Pass on error code to listeners.
     */
    protected void notifyOfError(BaseReader.ReaderError readError)
    {
        mDetector.notifyOfError(readError);
    }
}
