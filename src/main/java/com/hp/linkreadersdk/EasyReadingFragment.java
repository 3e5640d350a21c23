package com.hp.linkreadersdk;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talbemex.dms.helpers.camerahelper.CameraHelper;
import com.talbemex.dms.helpers.camerahelper.CameraHelperAdaptive;
import com.talbemex.dms.helpers.camerahelper.CameraSurfaceView;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.payload.RawPayload;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.Manager;
import com.talbemex.dms.readers.ReadResult;
import com.talbemex.dms.readers.ReaderOptions;
import com.talbemex.dms.readers.image.CaptureFormat;
import com.talbemex.dms.readers.image.VideoCaptureReader;
import com.hp.linkreadersdk.payoff.DetectionCallback;
import com.hp.linkreadersdk.payoff.DialogsControl;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.payoff.PayoffError;
import com.hp.linkreadersdk.payoff.PayoffResultHandler;
import com.hp.linkreadersdk.payoff.ResolveError;
import com.hp.linkreadersdk.resolver.qrcode.QRCodeResolverDomainDownloader;
import com.hp.linkreadersdk.scan.ScanInfo;
import com.hp.linkreadersdk.scan.SetupInfo;
import com.hp.linkreadersdk.utils.ConnectionState;
import com.hp.linkreadersdk.widget.Crosshair;
import com.hp.linkreadersdk.widget.FlashButton;
import com.reactiveandroid.query.Select;

import java.util.List;

import javax.inject.Inject;

/**
 * Fragment class to perform barcode/watermark scanning. You can create this fragment using
 * initWithClientID method.
 *
 */
public class EasyReadingFragment extends Fragment implements DetectionCallback {

    /**
     * Argument key for the client id: initWithClientID writes it, onCreate reads it back, and
     * reauthenticate overwrites it.
     */
    private static final String CLIENT_ID = "CLIENT_ID";

    // Camera members
    private FrameLayout cameraFrame;
    private CameraSurfaceView cameraView;
    private CameraHelper mCamera;
    private VideoCaptureReader mCameraReader;

    private boolean shouldProcessFrame = true;
    private boolean isResumed;

    private long sessionStartTimeMillis;
    private static final long VIBRATE_DURATION_MILLISECONDS = 300;

    // Views
    private Crosshair crosshair;
    private FlashButton flashButton;

    // Injected members
    @Inject LinkReaderManager linkReaderManager;
    @Inject Presenter presenter;
    @Inject QRCodeResolverDomainDownloader qrCodeResolverDomainDownloader;
    @Inject ConnectionState connectionState;
    @Inject DialogsControl dialogsControl;
    @Inject PayoffResultHandler payoffResultHandler;
    @Inject LinkReaderCaptureManager linkReaderCaptureManager;

    /**
     * Shared by all instances and assigned only in initWithClientID. reauthenticate passes its
     * callback to the new receiver only, so didFindPayoff keeps using this one.
     */
    private static EasyReadingCallback easyReadingCallback;
    private String clientId;

    private BroadcastReceiver authenticationReceiverForFragment;
    /**
     * Each registration replaces this reference. Earlier receivers stay registered until they
     * receive a broadcast, because each one unregisters itself.
     */
    private static BroadcastReceiver authenticationReceiver;

    /**
     * Creates a new instance of the {@link EasyReadingFragment} class.
     *
     * @param clientId Your client id key.
     * @param secret Not used.
     * @param context Current Context of your calling class.
     * @param easyReadingCallback Callback to wrap authentication handling methods.
     * @return EasyReadingFragment instance with authentication process already started.
     */
    public static EasyReadingFragment initWithClientID(
        String clientId,
        String secret,
        EasyReadingCallback easyReadingCallback,
        Context context
    ) {
        // The secret is dropped here and never reaches authentication.
        return initWithClientID(clientId, easyReadingCallback, context);
    }

    /**
     * Creates a new instance of the {@link EasyReadingFragment} class.
     *
     * @param clientId Your client id key.
     * @param context Current Context of your calling class.
     * @param easyReadingCallback Callback to wrap authentication handling methods.
     * @return EasyReadingFragment instance with authentication process already started.
     */
    public static EasyReadingFragment initWithClientID(
            String clientId,
            EasyReadingCallback easyReadingCallback,
            Context context
    ) {
        LinkReaderSDK.initialize(context.getApplicationContext());

        EasyReadingFragment easyReadingFragment = new EasyReadingFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CLIENT_ID, clientId);
        easyReadingFragment.setArguments(bundle);

        EasyReadingFragment.easyReadingCallback = easyReadingCallback;
        // The receiver must be registered before authenticate runs, or a fast result broadcast
        // would arrive with nobody listening.
        registerAuthenticationBroadcastReceiver(easyReadingCallback, context);

        Injector.getObjectGraph().inject(easyReadingFragment);
        authenticate(clientId, context);

        return easyReadingFragment;
    }

    private static void registerAuthenticationBroadcastReceiver(
            final EasyReadingCallback easyReadingCallback,
            final Context context
    ) {
        authenticationReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // Each branch unregisters the receiver, so it handles exactly one authentication
                // broadcast. A missing or unknown status unregisters it without calling either
                // callback method.
                String action = intent.getStringExtra("com.hp.linkreadersdk.broadcast.authentication.status");

                if(action != null && action.equalsIgnoreCase("com.hp.linkreadersdk.broadcast.authentication.status.success")) {
                    easyReadingCallback.onAuthenticationSuccess();
                    context.unregisterReceiver(this);
                } else if(action != null && action.equalsIgnoreCase("com.hp.linkreadersdk.broadcast.authentication.status.payoffError")) {
                    // The error travels as an enum ordinal. A missing extra or an out-of-range
                    // value falls back to GENERAL_ERROR. For example, 4 maps to SERVER_ERROR,
                    // while 7 or -1 map to GENERAL_ERROR.
                    int errorCode = intent.getIntExtra("com.hp.linkreadersdk.broadcast.authentication.errorcode", ErrorCode.GENERAL_ERROR.ordinal());
                    ErrorCode[] errorCodes = ErrorCode.values();
                    ErrorCode code = errorCode >= 0 && errorCode < errorCodes.length
                            ? errorCodes[errorCode]
                            : ErrorCode.GENERAL_ERROR;
                    easyReadingCallback.onAuthenticationError(code);
                    context.unregisterReceiver(this);
                } else {
                    context.unregisterReceiver(this);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.hp.linkreadersdk.broadcast.authentication");
        // Not exported, and the sender sets this package, so only broadcasts from inside this app
        // reach the callback.
        ContextCompat.registerReceiver(context, authenticationReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The result is relayed as a broadcast, not a direct call, so the static receiver and any
     * fragment receiver both hear the same outcome.
     */
    private static void authenticate(String clientId, final Context context) {
        LinkReaderManager linkReaderManager = Injector.getObjectGraph().get(LinkReaderManager.class);

        linkReaderManager.authorizeWithClientID(clientId, new AuthenticationCallback() {

            @Override public void onAuthenticationSuccess() {
                Intent intent = new Intent("com.hp.linkreadersdk.broadcast.authentication");
                intent.putExtra("com.hp.linkreadersdk.broadcast.authentication.status", "com.hp.linkreadersdk.broadcast.authentication.status.success");
                // Limits delivery to this app's package, which the not-exported receivers require.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }

            @Override public void onAuthenticationFailed(ErrorCode errorCode) {
                Intent intent = new Intent("com.hp.linkreadersdk.broadcast.authentication");
                intent.putExtra("com.hp.linkreadersdk.broadcast.authentication.status", "com.hp.linkreadersdk.broadcast.authentication.status.payoffError");
                intent.putExtra("com.hp.linkreadersdk.broadcast.authentication.errorcode", errorCode.ordinal());
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }

        }, context);
    }

    /**
     * Registers a receiver that only unregisters itself on the first authentication broadcast,
     * whatever the status, or when the fragment is destroyed, and takes no other action.
     */
    private void listenForAuthorization(Context context) {

        authenticationReceiverForFragment = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                authenticationReceiverForFragment = null;
                String action = intent.getStringExtra("com.hp.linkreadersdk.broadcast.authentication.status");

                if(action != null && action.equalsIgnoreCase("com.hp.linkreadersdk.broadcast.authentication.status.success")) {
                    context.unregisterReceiver(this);
                } else if(action != null && action.equalsIgnoreCase("com.hp.linkreadersdk.broadcast.authentication.status.payoffError")) {
                    context.unregisterReceiver(this);
                } else {
                    context.unregisterReceiver(this);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.hp.linkreadersdk.broadcast.authentication");
        ContextCompat.registerReceiver(context, authenticationReceiverForFragment, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // Fragment methods
    // ----------------------------------------------------------------------------------------------

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised again here because the framework can recreate the fragment through its
        // no-arg constructor, which skips initWithClientID.
        LinkReaderSDK.initialize(getContext());
        Injector.getObjectGraph().inject(this);

        ScanInfo scanInfo = getLastScanInfo();
        SetupInfo setupInfo = getLastSetupInfo();

        // Attaches the newest setup row to the newest scan row only once, when the scan row has
        // none, and persists the link.
        if (scanInfo.getSetupInfo() == null) {
            scanInfo.setSetupInfo(setupInfo);
            scanInfo.save();
        }

        // Taken from the graph directly, which overrides any field values set by injection.
        linkReaderManager = Injector.getObjectGraph().get(LinkReaderManager.class);
        linkReaderCaptureManager = Injector.getObjectGraph().get(LinkReaderCaptureManager.class);

        // Check do we need to restore our state...
        if (savedInstanceState != null) {
            linkReaderManager.retrieveState(savedInstanceState);
            linkReaderCaptureManager.retrieveSate(savedInstanceState);
        }

        linkReaderManager.retrieveState(savedInstanceState);
        qrCodeResolverDomainDownloader.dispatchUpdateDomainsTask();

        // The instance survives configuration changes, so onCreate is not called again on rotation
        // and the field state persists.
        setRetainInstance(true);
        clientId = getArguments().getString(CLIENT_ID);

        // Listens only while unauthorised. Once authorised, no receiver is registered for this
        // fragment.
        if (!linkReaderManager.isAuthorized()) {
            listenForAuthorization(getActivity().getApplicationContext());
        }
    }

    /**
     * Inflates the scan layout, looks up the flash button and the crosshair and makes the
     * crosshair visible.
     *
     * @param inflater LayoutInflater to get fragment layout file.
     * @param container ViewGroup of the fragment.
     * @param savedInstanceState bundle to set instance state (Default not used).
     * @return the fragment view created.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        flashButton = (FlashButton) view.findViewById(R.id.flash_button);
        crosshair = (Crosshair) view.findViewById(R.id.crosshair);

        crosshair.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Looked up in the host activity, not in this fragment's layout, so the activity must
        // contain a FrameLayout with this id. Each call adds another surface view.
        cameraFrame = (FrameLayout) getActivity().findViewById(R.id.camera_view);
        cameraView = new CameraSurfaceView(getActivity(), null);
        cameraFrame.addView(cameraView);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Verify Camera permission
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Setup CameraHelper
            mCamera = new CameraHelperAdaptive() {
                @Override
                protected Point onConfigureResolution(int cameraId) {
                    return Manager.getInstance().getRecommendedResolution(cameraId);
                }

                @Override
                public void onPreviewFrame(byte[] data, int width, int height) {
                    try {
                        // Frames are decoded only while scanning is enabled and authorisation has
                        // completed. Exceptions are printed so that one bad frame does not escape
                        // the preview callback.
                        if (shouldProcessFrame && linkReaderManager.isAuthorized())
                            mCameraReader.processImageFrame(data, width, height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public Camera.Parameters onConfigureCamera(int cameraId, Camera.Parameters params) {
                    return Manager.getInstance().getRecommendedCameraParameters(cameraId, params);
                }

                @Override
                public String onConfigureCamera2(int cameraId, String params) {
                    return Manager.getInstance().getRecommendedCamera2Parameters(cameraId, params);
                }

                @Override
                public void onError(CameraError cameraError) {

                }
            };
        }

        // Creates camera reader instance
        try {
            // Setup reader
            int symbology = BaseReader.buildSymbologyMask(BaseReader.ImageSymbology.Image_Talbemex,
                    BaseReader.ImageSymbology.Image_QRCode);
            // The reader decodes both Talbemex watermarks and QR codes in the same frame stream.
            ReaderOptions options = new ReaderOptions();
            options.setValue("InvertedReadInterval", "4");

            // YUV420 is the format of the byte arrays passed in from onPreviewFrame.
            mCameraReader = new VideoCaptureReader(symbology, options, CaptureFormat.YUV420) {
                @Override
                public void onRead(List<ReadResult> results) {
                    // This block is called as soon as the delegate is triggered

                    if (!isResumed()) {
                        return;
                    }

                    if (shouldProcessFrame && linkReaderManager.isAuthorized()) {
                        for (ReadResult result : results) {
                            Payload payload = result.getDecodedPayload();
                            RawPayload rawPayload = new RawPayload(payload);

                            // Watermark takes precedence over QR when a payload carries both. A
                            // payload with neither is ignored.
                            if (payload.getRepresentation(Payload.BasicRepresentation.Image_Talbemex) != null) {
                                watermarkDetected(rawPayload);
                            } else if (payload.getRepresentation(Payload.BasicRepresentation.QRCode) != null) {
                                qrCodeDetected(rawPayload);
                            }
                        }
                    }
                }

                @Override
                public void onError(BaseReader.ReaderError errorCode) {
                    // This block is triggered whenever an error occurs during acquiring a talbemex reading
                    Toast.makeText(getActivity(), "Reader Error: " +
                            Manager.getDescriptionForErrorCode(errorCode), Toast.LENGTH_LONG).show();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onResume() {
        super.onResume();
        isResumed = true;

        crosshair.setVisibility(View.VISIBLE);
        // Marks the start of a new scanning session each time the fragment returns to the
        // foreground.
        sessionStartTimeMillis = System.currentTimeMillis();

        // Re-enables frame processing after onPause and registers this fragment again as the
        // detection callback.
        startScanning();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        linkReaderManager.saveState(outState);
    }

    @Override public void onPause() {
        super.onPause();
        isResumed = false;
        // Stops decoding while paused. Only onResume or resumeScanning sets it back to true.
        shouldProcessFrame = false;
    }

    @Override
    public void onStop() {
        // The flash is switched off before the fragment stops, so the torch does not stay lit in
        // the background.
        flashButton.turnOff();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (authenticationReceiverForFragment != null) {
            getActivity().getApplicationContext().unregisterReceiver(authenticationReceiverForFragment);
            authenticationReceiverForFragment = null;
        }
        super.onDestroy();
    }

    /**
     * Fragment function to reauthenticate, e.g. to change the callbacks triggered by the
     * authentication result.
     *
     * @param clientId Current clientId for Authentication Process.
     * @param secret Not used.
     * @param easyReadingCallback Callback managed to handle authentication result (errors or successful events).
     * @param context Current context.
     */
    public void reauthenticate(String clientId, String secret, EasyReadingCallback easyReadingCallback, Context context) {
        // Existing arguments are modified in place. setArguments is reached only when there are
        // none, and it throws if the fragment's state is already saved.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(CLIENT_ID, clientId);

        if (getArguments() == null) {
            setArguments(bundle);
        }

        this.clientId = getArguments().getString(CLIENT_ID);
        // Registers a new static receiver with the given callback. The static easyReadingCallback
        // used for payoffs is left unchanged.
        registerAuthenticationBroadcastReceiver(easyReadingCallback, context);
        authenticate(this.clientId, context);
    }

    // Library methods
    // ----------------------------------------------------------------------------------------------

    /**
     * Method to access device setup info, it is alway needed and so if we haven't created it yet we
     * will create it at this point.
     *
     * @return SetupInfo required for correct session handling.
     */
    public SetupInfo getLastSetupInfo() {
        // Returns the row with the highest id. If the table is empty, a new row is created and
        // saved, so null is never returned.
        SetupInfo setupInfo = Select.from(SetupInfo.class)
                .orderBy("id DESC")
                .fetchSingle();

        if (setupInfo == null) {
            setupInfo = new SetupInfo();
            setupInfo.save();
        }

        return setupInfo;
    }

    /**
     * Method to access user scan info, it is alway needed and so if we haven't created it yet we
     * will create it at this point.
     *
     * @return ScanInfo required for correct session handling.
     */
    public ScanInfo getLastScanInfo() {
        ScanInfo scanInfo = Select.from(ScanInfo.class)
                .orderBy("id DESC")
                .fetchSingle();

        if (scanInfo == null) {
            scanInfo = new ScanInfo();
            scanInfo.save();
        }

        return scanInfo;
    }

    /**
     * Method triggered once a valid watermark has been detected in order to propagate data to the capture
     * manager to execute payoff business rules.
     *
     * @param rawPayload raw watermark payload.
     */
    public void watermarkDetected(RawPayload rawPayload) {
        // Scanning stops before the capture manager is told, so frames arriving while the payoff
        // resolves are ignored. resumeScanning or onResume turns it back on.
        stopScanning();
        startLinking();

        linkReaderCaptureManager.didFindWatermark(rawPayload.getBaseValue());
    }

    /**
     * Method triggered once a valid barcode has been detected in order to propagate data to the capture
     * manager to execute payoff business rules.
     *
     * @param rawPayload raw barcode payload.
     */
    public void qrCodeDetected(RawPayload rawPayload) {
        stopScanning();
        startLinking();

        linkReaderCaptureManager.didFindQRCode(rawPayload.getBaseValue());
    }

    private void startScanning() {
        shouldProcessFrame = true;
        linkReaderCaptureManager.setDetectionCallback(this);
    }

    /**
     * Public function to stop scan process when developers want to launch payoff content.
     */
    public void stopScanning() {
        // The crosshair is used without a null check, so this must run after onCreateView. The
        // flash button is checked.
        crosshair.setVisibility(View.GONE);
        shouldProcessFrame = false;

        if (flashButton != null) {
            flashButton.turnOff();
        }
    }

    /**
     * Public function to restart scan process when developers want to re-enable scan process.
     */
    public void resumeScanning() {
        // Unlike startScanning, this does not register the detection callback again.
        shouldProcessFrame = true;
        crosshair.setVisibility(View.VISIBLE);
    }

    /**
     * Public function to signal the start of linking: vibrates the device and makes the crosshair blink.
     */
    public void startLinking() {
        // Vibrating needs the VIBRATE permission in the host app's manifest.
        Vibrator vibrator = ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE));
        vibrator.vibrate(VIBRATE_DURATION_MILLISECONDS);

        crosshair.blink();
    }

    // Payoff Detection interface methods
    // ----------------------------------------------------------------------------------------------

    @Override public void didFindPayoff(Payoff payoff) {
        // The app callback gets the first chance. Returning true suppresses the default
        // presentation.
        boolean handled = false;

        // Let the callback handle this payoff first
        if (easyReadingCallback != null) {
            handled = easyReadingCallback.handlePayoff(payoff);
        }

        // If payoff was not handled, try to show it in standard way if presenter exists
        if (!handled) {
            // The graph's Presenter shows it. A payoff type it cannot present is silently
            // dropped.
            if (presenter.hasPresenter(payoff)) {
                presenter.presentPayoff(payoff, getActivity());
            }
        }
    }

    @Override public void didFailWithError(Exception exception) {
        // Only ResolveError and PayoffError show a dialog. Any other exception is ignored.
        if (exception instanceof ResolveError) {
            errorOnPayoffResolving((ResolveError) exception);
        } else if (exception instanceof PayoffError) {
            payoffError((PayoffError) exception);
        }
    }

    // Private methods
    // ----------------------------------------------------------------------------------------------

    private void showPayoffErrorDialog(String title, String errorMessage) {
        // Scanning stays off while the dialog is shown and resumes only when it is dismissed.
        stopScanning();

        Bundle bundle = new Bundle();
        bundle.putString("payoff_type", title);
        bundle.putString("payoff_content", errorMessage);

        PayoffContentDialog payoffContentDialog = new PayoffContentDialog(getActivity(), bundle);
        payoffContentDialog.show();

        // Resume scanning on dialog dismiss
        payoffContentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resumeScanning();
            }
        });
    }

    private void errorOnPayoffResolving(ResolveError resolveError) {
        Log.d("ERRORRESOLVING", resolveError.getErrorFromStatusCode().toString());
        showPayoffErrorDialog("Error on Payoff Resolving", resolveError.getErrorFromStatusCode().toString());
    }

    private void payoffError(PayoffError payoffError) {
        Log.d("ERROR", payoffError.toString());
        showPayoffErrorDialog("Payoff Error", payoffError.getErrorCode().toString());
    }

}
