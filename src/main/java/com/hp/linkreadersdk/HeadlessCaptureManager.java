/*
 * Decodes camera frames that the caller supplies, since this class opens no camera, and reports
 * each watermark or QR code found. Results go first to an optional reveal callback, which can
 * claim them; unclaimed results go to the base class, and payoffs that come back through
 * didFindPayoff are shown by the injected Presenter. A shared processFrame flag gates both frame
 * input and decoding: each detection clears it, and startProcessing or restart sets it again.
 * Every path also checks the stored authorization level through checkIfPartner.
 */
package com.hp.linkreadersdk;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.payload.RawPayload;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.ReadResult;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;
import com.talbemex.dms.readers.image.CaptureFormat;
import com.talbemex.dms.readers.image.VideoCaptureReader;
import com.hp.linkreadersdk.enums.LinkReaderSDKServiceLevel;
import com.hp.linkreadersdk.hpreveal.HPRevealCallback;
import com.hp.linkreadersdk.payload.LRUid;
import com.hp.linkreadersdk.payload.LRUidBase;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.utils.LinkReaderPreferences;

import java.util.List;

import javax.inject.Inject;

public class HeadlessCaptureManager extends CaptureManagerBase {

   /**
    * Stays null if the reader cannot be built, and readImageFrame checks for that.
    */
   private VideoCaptureReader mCameraReader;
   @Inject Presenter presenter;
   /**
    * Read by both readImageFrame and onRead and cleared on a detection, so later frames are
    * dropped until startProcessing or restart.
    */
   private boolean processFrame = true;
   /**
    * When set, this callback sees each UID and payoff first, and a true return means it has
    * handled them.
    */
   private HPRevealCallback hpRevealCallback;

    HeadlessCaptureManager(Context context) {
        super(context);
        // Fills presenter through the static graph, so the graph must already exist, for example
        // after LinkReaderSDK.initialize.
        Injector.getObjectGraph().inject(this);
        // The mask holds both symbologies, so one reader decodes both watermarks and QR codes.
        int symbologies = BaseReader.buildSymbologyMask(
                BaseReader.ImageSymbology.Image_Talbemex,
                BaseReader.ImageSymbology.Image_QRCode
        );
        ReaderOptions options = new ReaderOptions();
        options.setValue("InvertedReadInterval", "4");


        try {
            mCameraReader = new HeadlessVideoCaptureReader(
                    symbologies,
                    options,
                    CaptureFormat.YUV420 );


        } catch (ReaderException e) {
            // Only the trace is printed; mCameraReader stays null and every frame is then ignored.
            e.printStackTrace();
        }
    }

    public void setAppContext(Context context) {
        this.context = context;
    }

    class HeadlessVideoCaptureReader extends VideoCaptureReader {

        HeadlessVideoCaptureReader(int symbologyMask, @Nullable ReaderOptions readerOptions, @NonNull CaptureFormat captureFormat) throws ReaderException {
            super(symbologyMask, readerOptions, captureFormat);
        }

        @Override
        public void onRead(List<ReadResult> list) {
            // The partner check runs on each batch because it reads the service level stored in
            // preferences, which authorization can change at any time.
            final boolean isPartner = checkIfPartner(context);
            if (!isPartner || !processFrame) {
                if (!isPartner) {
                    Log.w(HeadlessCaptureManager.class.getSimpleName(), "Not a partner application or not authorized");
                } else {
                    Log.w(HeadlessCaptureManager.class.getSimpleName(), "Processing Frames Disabled");
                }
                return;
            }
            for (ReadResult result : list) {
                Payload payload = result.getDecodedPayload();
                RawPayload rawPayload = new RawPayload(payload);

                // The watermark representation is tested before the QR one, so a payload that has
                // both is treated as a watermark.
                if (payload.getRepresentation(Payload.BasicRepresentation.Image_Talbemex) != null) {
                    processFrame = false;
                    if(hpRevealCallback != null) {
                        LRUidBase uid = new LRUidBase(TriggerType.WATERMARK, rawPayload.getBaseValue());
                        // A false return means the callback declined the UID, so it is resolved
                        // here as if no callback were set.
                        if (!hpRevealCallback.handleUID(uid))
                            resolveUID(uid);

                    }else
                        captureWatermarkOutput(rawPayload.getBaseValue());

                } else if (payload.getRepresentation(Payload.BasicRepresentation.QRCode) != null) {
                    processFrame = false;
                    if(hpRevealCallback != null) {
                        LRUidBase uid = new LRUidBase(TriggerType.QRCODE, rawPayload.getBaseValue());
                        if (!hpRevealCallback.handleUID(uid))
                            resolveUID(uid);

                    }else
                        captureQrCodeOutput(rawPayload.getBaseValue());
                }
            }
        }

        @Override
        public void onError(ReaderError error) {
            Log.e(HeadlessCaptureManager.class.getSimpleName(), error.name());
        }
    }

    /**
     * A frame is dropped without notice when the reader is missing, the app is not authorized or
     * processing is paused; the bytes go to the reader, which was built for YUV420.
     */
    public void readImageFrame(byte[] data, int width, int height){
        try {
            if (mCameraReader != null && checkIfPartner(context) && processFrame)
                     mCameraReader.processImageFrame(data, width, height);
        } catch (ReaderException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens unless authorized, and any type other than WATERMARK takes the QR path.
     */
    public void resolveUID(LRUid lrUid) {
        if (checkIfPartner(context)) {
            if(lrUid.getType() == TriggerType.WATERMARK)
                captureWatermarkOutput(lrUid.getValue());
            else
                captureQrCodeOutput(lrUid.getValue());
        }
    }

    public void startProcessing(){
            processFrame = true;
    }

    public void stopProcessing(){
        processFrame = false;
    }

    /**
     * Only reopens the frame gate; the reader itself is kept.
     */
    public void restart() {
        startProcessing();
    }

    /**
     * Processing stops first so that no new code is detected while a payoff is shown; presentation
     * is skipped when the presenter declines the payoff or the context is null.
     */
    public void presentPayoff(Payoff payoff){
        stopProcessing();
        Log.d("Payoff" ,payoff.getPayoffType().toString());
        if (presenter.canPresentPayoff(payoff) && context != null) {
            presenter.presentPayoff(payoff, context);
        }
    }

    @Override
    public void didFindPayoff(Payoff payoff) {
        if(hpRevealCallback != null){
            if(!hpRevealCallback.handlePayoff(payoff))
                presentPayoff(payoff);
        }else
            presentPayoff(payoff);
    }

    @Override
    public void didFailWithError(Exception exception) {
        // Without a reveal callback the error is dropped.
        if(hpRevealCallback != null)
            hpRevealCallback.didFailWithError(exception);
    }

    /**
     * The fixed host package always passes; for any other app, only a stored level equal to DENIED
     * (ignoring case) fails, so PARTNER and NETWORK_ERROR both pass.
     */
    private boolean checkIfPartner(Context context) {
        if (context.getApplicationContext().getPackageName().equals("com.hp.link")) {
            return true;
        }
        if (LinkReaderPreferences.getServiceLevel(context).equalsIgnoreCase(LinkReaderSDKServiceLevel.DENIED.name())) {
            return false;
        } else {
            return true;
        }
    }

    private void captureQrCodeOutput(String captureOutputString) {
        didFindQRCode(captureOutputString);
    }

    private void captureWatermarkOutput(String captureOutputString) {
        didFindWatermark(captureOutputString);
    }

    public HPRevealCallback getHpRevealCallback() {
        return hpRevealCallback;
    }

    public void setHpRevealCallback(HPRevealCallback hpRevealCallback) {
        this.hpRevealCallback = hpRevealCallback;
    }

    public boolean isPartener() {
        return checkIfPartner(context);
    }
}
