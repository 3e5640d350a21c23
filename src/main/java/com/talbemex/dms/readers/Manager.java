/*
 * Keeps one lazily created Manager that answers camera-setting requests from a camera-settings
 * knowledge base (KB) and turns error codes into localized text. Each recommendation call first
 * runs startKBdownload, which starts a KBScheduler once when the KB is not local and resets it
 * after a failed download. It then loads the KB JSON held in the shared ManagerOptions into the
 * CameraOptimizer, and the optimizer answers from that KB. The KB version and rule-name getters
 * load the KB only if nothing is loaded yet. setManagerOptions fills those same options, so later
 * KB calls read whatever it last parsed, and it passes the metrics and scheduler-logging flags on.
 */
package com.talbemex.dms.readers;

import android.graphics.Point;
import android.hardware.Camera;

import com.talbemex.dms.R;
import com.talbemex.dms.imported.camerasettings.CameraOptimizer;
import com.talbemex.dms.imported.camerasettings.KBDownload;
import com.talbemex.dms.imported.camerasettings.KBScheduler;
import com.talbemex.dms.imported.utils.ManagerOptions;
import com.talbemex.dms.imported.utils.Metrics;
import com.talbemex.dms.internal.SdkInitProvider;
import com.talbemex.dms.internal.scheduler.Scheduler;
import com.talbemex.dms.resolved.BaseResolver;

public class Manager
{
    /**
     * Single shared instance, created on the first getInstance call and returned by every later
     * one.
     */
    private static Manager mInstance = null;

    /**
     * Filled by setManagerOptions and read on every KB path for the local flag and the KB JSON.
     */
    private final ManagerOptions mOptions = new ManagerOptions();
    /**
     * Created and started at most once per Manager, and only by startKBdownload when the KB is not
     * local.
     */
    private KBScheduler mKBScheduler = null;
    private boolean mMetricsReported = false;

    /**
     * Holds the loaded KB; every recommendation and KB getter delegates to it.
     */
    private final CameraOptimizer mOptimizer = new CameraOptimizer();

    /**
     * Private, so getInstance is the only way to obtain a Manager.
     */
    private Manager()
    {
        // noinspection ResultOfMethodCallIgnored
        Metrics.getInstance(); // initialize accumulation of metrics
    }

    public static Manager getInstance()
    {
        // The first call constructs the instance, which also touches the Metrics singleton.
        if (mInstance == null)
        {
            mInstance = new Manager();
        }//if
        return mInstance;
    }//method

    /**
     * The optimizer derives the result from the supplied parameters after the KB has been
     * refreshed and loaded; cameraId does not take part.
     */
    public Camera.Parameters getRecommendedCameraParameters(int cameraId, Camera.Parameters parameters)
    {
        // The KB must be loaded before the optimizer consults it, so this runs first on every
        // call.
        startKBdownload();

        return mOptimizer.getBestCameraParameters(parameters);
    }//method

    /**
     * Camera2 variant of the same flow, with parameters passed and returned as a string.
     */
    public String getRecommendedCamera2Parameters(int cameraId, String aPairParams)
    {
        startKBdownload();
        return mOptimizer.getBestCamera2Parameters(aPairParams);
    }

    /**
     * Returns the optimizer's resolution once startKBdownload has loaded the current KB.
     */
    public Point getRecommendedResolution(int cameraId)
    {
        startKBdownload();

        return mOptimizer.getRecommendedResolution();
    }//method

    public String getSdkVersion()
    {
        return "2.11";
    }

    public String getCameraSettingsKBVersion()
    {
        // Loads the KB only when none is loaded yet, whereas the recommendation calls reload it on
        // every call.
        if (!mOptimizer.isCameraKbLoaded())
            mOptimizer.loadKb(mOptions.getCameraKbJson());

        return mOptimizer.getCameraKB().getKBVersion();
    }

    public String getCameraSettingsKBCurrentRuleName()
    {
        // Same lazy load, so the rule name reflects whichever KB is currently loaded.
        if (!mOptimizer.isCameraKbLoaded())
            mOptimizer.loadKb(mOptions.getCameraKbJson());

        return mOptimizer.getCameraKB().getKBRuleName();
    }

    /**
     * Shared first step of the recommendation calls: it manages background downloads for a remote
     * KB and then loads the KB JSON.
     */
    private void startKBdownload()
    {
        // A local KB skips scheduling entirely and only reaches the load at the end.
        if (!mOptions.isCameraKbLocal())
        {
            if (mKBScheduler == null)
            {
                mKBScheduler = new KBScheduler();
                mKBScheduler.start();
            }//if

            KBDownload downloader = KBDownload.getInstance();

            // Resets only when the last download failed and none is pending, so a download already
            // queued or in progress is not restarted.
            if (!downloader.isLastDownloadSuccessful() && !downloader.isPendingDownload() && null != mKBScheduler)
            {
                mKBScheduler.reset();
            }//if
        }//if

        // Runs for local and remote KBs alike and reads the JSON currently held in the options.
        mOptimizer.loadKb(mOptions.getCameraKbJson());
    }//method

    /**
     * Looks up a localized string through the application context from SdkInitProvider; there is
     * no default branch, so any constant not listed leaves the result null.
     */
    static public String getDescriptionForErrorCode(BaseResolver.ResolveError errorCode)
    {
        String s = null;
        switch (errorCode)
        {
            case None:
                s = SdkInitProvider.getAppContext().getString(R.string.error_success);
                break;
            case Error_Not_Started:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_resolver_not_started);
                break;
            case Error_Default_Credentials:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_resolver_default_credentials);
                break;
            case Error_Invalid_Credentials:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_resolver_bad_credentials);
                break;
            case Error_Network:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_resolver_network);
                break;
            case Error_Invalid_Response:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_resolver_invalid_response);
                break;
            case Error_Unsupported_Resolver:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_resolver_unsupported_resolver);
                break;
            case Error_Service_Not_Available:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_resolver_service_not_available);
                break;
        }//switch
        return s;
    }//method

    /**
     * Reader-error counterpart, also resolved through the application context; the default branch
     * returns null for unlisted codes.
     */
    static public String getDescriptionForErrorCode(BaseReader.ReaderError errorCode)
    {
        String s = null;
        switch (errorCode)
        {
            case None:
                s = SdkInitProvider.getAppContext().getString(R.string.error_success);
                break;
            case Error_No_Valid_Symbology:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_reader_no_valid_symbology);
                break;
            case Error_Invalid_Symbology:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_reader_invalid_symbology);
                break;
            case Error_Unsupported_Audio_Format:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_reader_audio_unsupported_audio_config);
                break;
            case Error_Unsupported_Bitmap_Format:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_reader_image_unsupported_bitmap_format);
                break;
            case Error_Wrong_Format_Specified:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_reader_image_wrong_bitmap_format);
                break;
            case Error_Unsupported_Read_Type:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_reader_image_unsupported_read_type);
                break;
            case Error_Allocation_Failed:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_reader_image_alloc_failed);
                break;
            case Error_Missing_Module:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_reader_missing_module);
                break;
            case Error_Invalid_Image_Region:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_reader_invalid_image_region);
                break;
            case Error_Not_Initialized:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_reader_not_initialized);
                break;
            case Error_Internal:
                s = SdkInitProvider.getAppContext().getString(R.string.error_dms_reader_internal);
                break;
            default:
                s = null;
                break;
        }//switch
        return s;
    }//method

    /**
     * Reports the one-time app metrics, once per instance.
     */
    void checkInWithMotherShip()
    {
        if (!mMetricsReported)
        {
            Metrics metrics = Metrics.getInstance();
            // When no Metrics instance is available the flag stays false, so a later call tries
            // again.
            if (null != metrics)
            {
                metrics.reportOneTimeAppMetrics();
                mMetricsReported = true;
            }
        }//if
    }

    /**
     * Parses the reader options, then enables metric reporting unless disable-check-in is set,
     * then copies the scheduler-logging flag.
     */
    void setManagerOptions(ReaderOptions readerOptions)
    {
        mOptions.parseOptions(readerOptions);
        Metrics.getInstance().enableMetricReporting(!mOptions.isDisableCheckIn());
        Scheduler.getInstance().setLogSchedulerData(mOptions.isLogSchedulerDataEnabled());
    }//method
}//class
