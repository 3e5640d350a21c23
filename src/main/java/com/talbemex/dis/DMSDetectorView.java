package com.talbemex.dis;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.talbemex.dis.interfaces.DISBaseListener;
import com.talbemex.dis.interfaces.DISErrorListener;
import com.talbemex.dis.interfaces.DISExtendedListener;
import com.talbemex.dis.interfaces.DISListener;
import com.talbemex.dis.interfaces.DISNotify;
import com.talbemex.dis.interfaces.DISReticleOffset;
import com.talbemex.dis.utils.DISErrorHandler;
import com.talbemex.dis.utils.KBWatcher;
import com.talbemex.dis.utils.PayloadEntry;
import com.talbemex.dis.views.DISReticuleDrawable;
import com.talbemex.dis.views.DISSpinnerView;
import com.talbemex.dis.views.ListeningIcon;
import com.talbemex.dis.views.RegionView;
import com.talbemex.dms.R;
import com.talbemex.dms.resolved.BaseResolver;
import com.talbemex.dms.resolved.Payoff;
import com.talbemex.dms.resolved.ResolvedContent;
import com.talbemex.dms.helpers.audiohelper.AudioHelper;
import com.talbemex.dms.helpers.audiohelper.VisualizationView;
import com.talbemex.dms.helpers.camerahelper.CameraHelper;
import com.talbemex.dms.helpers.camerahelper.CameraHelperAdaptive;
import com.talbemex.dms.helpers.camerahelper.CameraNotify;
import com.talbemex.dms.helpers.camerahelper.CameraSurfaceView;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.Manager;
import com.talbemex.dms.readers.ReadResult;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;
import com.talbemex.dms.readers.audio.AudioCaptureReader;
import com.talbemex.dms.readers.image.CaptureFormat;
import com.talbemex.dms.readers.image.VideoCaptureReader;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CAMERA;

/**
 * DMSDetectorView.java
 *
 * The class provides a view including a camera preview, a crosshair that can be used to center
 * encoded objects, an animated visualizer that can be used to provide feedback for encoded audio,
 * and the ability to prompt the user with instructional text that can show them what can be
 * detected or how to hold the camera.
 *
 * Any functionality that can be implemented easily in a UI (e.g. positioning, font sizes, etc.) should be
 * developed using standard Android layout techniques.
 *
 * Errors are reported through a DISErrorListener.
 */

public class DMSDetectorView extends LinearLayout implements View.OnTouchListener {

    /**
     * Constants for all video symbologies
     */
    public static final int All_Image_Symbologies = BaseReader.All_Image_Readers;

    /**
     * Constants for all local image symbologies.
     */

    public static final int All_Local_Image_Symbologies = BaseReader.All_Local_Image_Readers;

    /**
     * Constant that may be used to enable all audio symbologies.
     */
    public static final int All_Audio_Symbologies = BaseReader.All_Audio_Readers;

    /**
     * Constants for all symbologies - which is image and audio.
     */
    public static final int All_Symbologies = All_Image_Symbologies | All_Audio_Symbologies;

    /**
     * Constants for all local symbologies - which is image and audio.
     */
    public static final int All_Local_Symbologies = All_Local_Image_Symbologies | All_Audio_Symbologies;

    /**
     * Tag used for Android logging messages.
     */
    private final static String TAG = "DMSDetectorView";

    private static final int HANDLE_UPDATE_UI = 1;  // For handler message to update crosshair and spinner

    /**
     * Bound to the main looper, so the visibility work queued by updateCrosshairAndSpinner and the
     * prompt fade chain run on the UI thread whichever thread posts the message.
     */
    private final UIHandler mHandler = new UIHandler(this);
    /**
     * Created in the constructor only outside edit mode; its preview-frame callback forwards
     * frames to mVideoReader, and torch, rotation and tap-to-focus calls go through it.
     */
    private CameraHelper mCameraHelper = null;
    /**
     * Created in initialize only when audio symbologies remain after the image-only filter and
     * audio permission is granted; its buffer callback feeds mAudioReader. Released and set to
     * null in uninitialize.
     */
    private AudioHelper mAudioHelper = null;
    /**
     * Built in initialize from the audio helper's sample rate and channel count; stays null if
     * there is no audio helper or the constructor throws a ReaderException.
     */
    private AudioCaptureReader mAudioReader = null;
    /**
     * Built in initialize when the bitmask has image bits; the preview-frame callback reads this
     * field on each frame, so a null value simply drops the frames.
     */
    private VideoCaptureReader mVideoReader = null;
    /**
     * Replaced as a whole by initializeResolver and read through getResolver; a null value makes
     * resolvePayload ignore every result.
     */
    private BaseResolver mResolver = null;
    private CameraSurfaceView mSurfaceView = null;
    /**
     * Parent of every overlay. The order of addView calls sets the drawing order, and this layout
     * is also the only view whose touches trigger tap-to-focus in onTouch.
     */
    private FrameLayout mFrameLayout = null;

    // Listeners
    private DISBaseListener mAppListener = null;
    /**
     * Only receives camera-availability callbacks, which the constructor's CameraNotify forwards
     * when this field is non-null.
     */
    private DISNotify mAppNotify = null;
    // Views
    private DISSpinnerView mSpinner = null;
    /**
     * Combined with mCrosshairVisible in the HANDLE_UPDATE_UI case: the aiming view is shown only
     * while it is wanted and the spinner is hidden, so that path never shows both together.
     */
    private boolean mSpinnerVisible = false;
    private View mCrosshairView = null;
    /**
     * Records whether the app wants the aiming view; the view's actual visibility changes only
     * when a HANDLE_UPDATE_UI message is handled or when setAimingView or start sets it directly.
     */
    private boolean mCrosshairVisible = true;
    private ListeningIcon mMicrophone = null;
    /**
     * Vertical center offset read from XML and clamped to the range Min_Reticle_Offset to
     * Max_Reticle_Offset; it is passed to the aiming view and to the spinner only when it is
     * non-zero.
     */
    private int mAimingViewOffset;
    /**
     * Row indexes below this value (0 top-left, 1 top-right) are the top corners of
     * VisualizerLocation; only those get shifted when the visualizer sits below the help text.
     */
    private static final int Position_Top = 2;
    /**
     * Shift from a top-corner row to the matching side row: 0 becomes 4 (Left) and 1 becomes 5
     * (Right), and the layout then adds a BELOW rule under the help text to supply the vertical
     * position.
     */
    private static final int Position_Offset_Below_Help = 4;
    /**
     * Clamp bounds for mAimingViewOffset; for example an XML value of 40 becomes 25 and -30
     * becomes -25.
     */
    private static final int Min_Reticle_Offset = -25;
    private static final int Max_Reticle_Offset = 25;

    // Region Elements
    private boolean mShowDetectRegion;
    ;
    /**
     * Detection region as fractions of the frame, defaulting to the whole frame. It changes only
     * when setImageDetectionRegion succeeds, and it is replayed into a region view created later
     * by showDetectRegion.
     */
    private RectF mDetectRegion = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
    private RegionView mRegionView = null;

    // Detection & Resolution
    private PayloadEntry mLastAudioPayload;
    private PayloadEntry mLastImagePayload;
    /**
     * Read on each touch in onTouch; it defaults to true through the XML attribute and can be
     * changed later with setTapFocusState.
     */
    private boolean mAllowTapFocus;
    /**
     * Created only outside edit mode with the preview surface, and stopped in uninitialize.
     */
    private KBWatcher mWatcher;

    // Camera Prompts
    private TextView mCameraText = null;

    /**
     * Fixed at construction: decides whether the help text view is inflated at all. Changing
     * prompt texts later does nothing visible when this is false.
     */
    private boolean mShowCameraPrompts;
    /**
     * When true, initialize clears every audio bit of the requested bitmask, so setImageOnly only
     * affects the next initialize call.
     */
    private boolean mImageOnly;

    // Visualizer
    private VisualizerType mVisualizerType;
    /**
     * Checked twice: in the frame and buffer callbacks before data reaches a reader, and in the
     * result handlers before the listener is asked, so pausing stops both new reads and
     * already-delivered results.
     */
    private boolean mDetectionEnabled = true;
    /**
     * Credentials, endpoint and labs flag are stored so that initializeResolver can rebuild the
     * resolver whenever one of them changes.
     */
    private String mResolverUsername;
    private String mResolverPassword;
    private String mResolverURL;
    private boolean mResolverUseLabs;
    /**
     * Set at the end of a successful initialize and cleared by uninitialize; it blocks a second
     * initialize and makes setImageDetectionRegion throw before setup.
     */
    private boolean mSdkInitialized = false;
    private final DISErrorHandler mErrorHandler;

    /**
     * One row per visualizerLocation attribute value; each rule in the row is added to the
     * visualizer's RelativeLayout params. Rows 0 to 3 are corners with a vertical and a horizontal
     * rule; rows 4 and 5 hold only a horizontal rule, so their vertical position comes from the
     * BELOW rule.
     */
    @SuppressLint("RtlHardcoded")
    private static final int[][] VisualizerLocation = {
            {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT},        // TopLeft
            {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT},       // TopRight
            {RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT},     // BottomLeft
            {RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT},    // BottomRight
            {RelativeLayout.ALIGN_PARENT_LEFT},                                         // Left
            {RelativeLayout.ALIGN_PARENT_RIGHT}                                         // Right
    };

    /**
     * Indexed by VisualizerType ordinal; entry 0 belongs to None and is never inflated because
     * inflation only runs when the type is not None.
     */
    private static final int[] VisualizerLayout = {
            0,
            R.layout.visualizer_mic,
            R.layout.visualizer_waveform
    };

    /**
     * Fade length in milliseconds. With PROMPT_DELAY each prompt stays on screen for about 250 +
     * 6000 + 250 = 6500 ms before the next one.
     */
    private static final long PROMPT_FADE = 250;
    private static final long PROMPT_DELAY = 6000;

    /**
     * Message codes for the prompt cycle: fade-in schedules fade-out after PROMPT_DELAY, and
     * fade-out posts fade-in at once, so the pair loops until both are removed from mHandler.
     */
    private static final int HANDLE_CYCLE_FADEIN = 101;
    private static final int HANDLE_CYCLE_FADEOUT = 102;
    public static final long PAYLOAD_TIMEOUT = 3000;

    /**
     * Ordinal order must match the VisualizerLayout array and the XML integers 1 and 2 mapped in
     * the constructor.
     */
    private enum VisualizerType {None, Microphone, Waveform}

    /**
     * Default prompts as string resource ids; the list from Arrays.asList has a fixed size, so
     * setHelpPromptText swaps in a new list rather than changing this one.
     */
    private static final List<Integer> mPromptsFlash =
            Arrays.asList(
                    R.string.prompt_distance,
                    R.string.prompt_light,
                    R.string.prompt_focus
            );

    /**
     * Current prompt list; the fade handler and start() read it by index.
     */
    private List<Integer> mTextPrompts = mPromptsFlash;

    /**
     * Index of the prompt on screen. It may equal the list size after setHelpPromptText, and both
     * the fade-in step and start() wrap it back to 0.
     */
    private int mCurrentPrompt = 0;

    /**
     * Set of error codes reported to the calling app.
     */
    public enum DISError {
        NoCamera,
        Unexpected_Camera_Error,
        Default_Credentials,
        Invalid_Credentials,
        Resolver_Service_Not_Available,
        Unsupported_Resolver,
        Network_Error,
        /**
         * Reported when a reader cannot be created or raises an error that
         * translateReaderErrorToDISError does not class as a format problem.
         */
        Reader_Error,
        /**
         * Used for reader errors about unsupported audio or bitmap formats, a wrong format or an
         * unsupported read type.
         */
        Capture_Error,
        /**
         * Raised when initialize is called again before uninitialize.
         */
        Already_Initialized
    }

    ;

    /**
     * Handler for updating the crosshair and spinner, and for cycling the help prompts.
     */
    private static class UIHandler extends Handler {
        /**
         * Weak reference so that delayed prompt messages do not keep a detached view alive; once
         * the view is collected, messages are dropped.
         */
        private final WeakReference<DMSDetectorView> mState;

        UIHandler(DMSDetectorView state) {
            super(Looper.getMainLooper());
            mState = new WeakReference<>(state);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                return;
            }

            // The view may have been collected while a delayed message waited, so every case
            // depends on this check.
            DMSDetectorView state = mState.get();
            if (null == state) {
                return;
            }

            switch (msg.what) {
                case HANDLE_UPDATE_UI:
                    Log.v(TAG, "Spin: handle UI update");
                    // Example: while a payload is resolving, mSpinnerVisible is true, so the
                    // aiming view is hidden even though mCrosshairVisible stays true.
                    boolean setCrosshair = state.mCrosshairVisible && !state.mSpinnerVisible;
                    if (null != state.mCrosshairView) {
                        state.mCrosshairView.setVisibility(setCrosshair ? View.VISIBLE : View.INVISIBLE);
                    }
                    if (null != state.mSpinner) {
                        Log.v(TAG, "Spin: handle UI update - setting spinner visibilty (visible: " + state.mSpinnerVisible + ")");
                        state.mSpinner.setVisibility(state.mSpinnerVisible ? View.VISIBLE : View.INVISIBLE);
                    }
                    break;
                case HANDLE_CYCLE_FADEIN:
                    // Advance and then wrap: with three prompts, index 2 becomes 3 and wraps to 0.
                    state.mCurrentPrompt++;
                    if (state.mCurrentPrompt >= state.mTextPrompts.size()) {
                        state.mCurrentPrompt = 0;
                    }
                    // Without a text view no animation starts and no fade-out is scheduled, so the
                    // cycle stops here.
                    if (null != state.mCameraText) {
                        state.mCameraText.setText(state.mTextPrompts.get(state.mCurrentPrompt));
                        // force an alpha of 0 before fade
                        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(state.mCameraText, "alpha", 0, 1f);
                        AnimatorSet set = new AnimatorSet();
                        set.play(fadeIn);
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Holding the prompt is done by delaying the fade-out message, not
                                // by the animation, so removeMessages can cancel the wait.
                                Message msg = obtainMessage(HANDLE_CYCLE_FADEOUT);
                                sendMessageDelayed(msg, PROMPT_DELAY);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                        set.setDuration(PROMPT_FADE);
                        set.setInterpolator(new LinearInterpolator());
                        set.start();
                    }
                    break;
                case HANDLE_CYCLE_FADEOUT:
                    // Fades the current text to transparent; its end callback posts the fade-in
                    // that shows the next prompt.
                    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(state.mCameraText, "alpha", 1f, 0f);
                    AnimatorSet set = new AnimatorSet();
                    set.play(fadeOut);
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Sent with no delay, so the next prompt appears right after the
                            // fade-out ends.
                            obtainMessage(HANDLE_CYCLE_FADEIN).sendToTarget();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    set.setDuration(PROMPT_FADE);
                    set.setInterpolator(new LinearInterpolator());
                    set.start();
                    break;
                default:
                    super.dispatchMessage(msg);
                    break;
            }
        }
    }

    ;

    /**
     * Constructor for the drop in view.
     *
     * @param context The Activity Context.
     * @param attrs   The Attributes set in the XML definition for the view
     */

    @RequiresPermission(Manifest.permission.CAMERA)
    @SuppressLint("MissingPermission")
    public DMSDetectorView(@NonNull Context context, AttributeSet attrs) {
        // Everything below runs in this constructor, so the XML attributes decide the layout once;
        // only the aiming view, spinner and region view can be replaced later.
        super(context, attrs);

        // Created before any camera callback exists, since the camera helper's onError reports
        // through it.
        mErrorHandler = new DISErrorHandler(context);

        int visualizerLocation = 0;
        boolean visualizerBelowHelp = false;

        int resourceId = 0;
        // Attributes come from the theme with this view's styleable set; the finally block
        // recycles the TypedArray even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DMSDetectorView, 0, 0);

        try {
            mImageOnly = a.getBoolean(R.styleable.DMSDetectorView_imageOnly, false);

            // Index into VisualizerLocation, expected in 0 to 5; there is no range check before it
            // is used as a row index.
            visualizerLocation = a.getInteger(R.styleable.DMSDetectorView_visualizerLocation, 0);
            visualizerBelowHelp = a.getBoolean(R.styleable.DMSDetectorView_visualizerBelowHelp, false);
            mShowCameraPrompts = a.getBoolean(R.styleable.DMSDetectorView_showHelpPrompts, false);
            mResolverUseLabs = a.getBoolean(R.styleable.DMSDetectorView_useLabsResolver, false);
            mAllowTapFocus = a.getBoolean(R.styleable.DMSDetectorView_enableTapToFocus, true);
            mShowDetectRegion = a.getBoolean(R.styleable.DMSDetectorView_showDetectRegion, false);
            // A value of 0 means no custom aiming layout was given, and the built-in reticle
            // drawable is used instead.
            resourceId = a.getResourceId(R.styleable.DMSDetectorView_aimingView, 0);
            mAimingViewOffset = a.getInteger(R.styleable.DMSDetectorView_centerOffsetVertical, 0);

            // Placing the visualizer below the help text only makes sense when the help text
            // exists, so the flag is dropped otherwise.
            if (visualizerBelowHelp && !mShowCameraPrompts) {
                visualizerBelowHelp = false;
            }
            // Example: top-right (1) below help becomes 5 (Right), and the visualizer later gets a
            // BELOW rule under the help text.
            if (visualizerLocation < Position_Top && visualizerBelowHelp) {
                visualizerLocation += Position_Offset_Below_Help;
            }
            if (mAimingViewOffset > Max_Reticle_Offset) {
                mAimingViewOffset = Max_Reticle_Offset;
            } else if (mAimingViewOffset < Min_Reticle_Offset) {
                mAimingViewOffset = Min_Reticle_Offset;
            }

            // XML integer 1 selects the microphone icon and 2 the waveform; any other value means
            // no visualizer.
            switch (a.getInteger(R.styleable.DMSDetectorView_visualizerType, 0)) {
                case 1:
                    mVisualizerType = VisualizerType.Microphone;
                    break;
                case 2:
                    mVisualizerType = VisualizerType.Waveform;
                    break;
                default:
                    mVisualizerType = VisualizerType.None;
                    break;
            }
        } finally {
            a.recycle();
        }

        // Vertical orientation lets the frame layout's weight control its height.
        setOrientation(VERTICAL);

        try {
            // In the layout editor preview no camera helper is created, which keeps camera access
            // out of design-time rendering.
            if (!this.isInEditMode()) {
                try {
                    // The adaptive camera helper calls back here for each frame and for
                    // configuration; configuration answers come from the Manager singleton's
                    // recommendations for the given camera id.
                    mCameraHelper = new CameraHelperAdaptive() {
                        @Override
                        public void onPreviewFrame(byte[] data, int width, int height) {
                            try {
                                // Frames that arrive before initialize creates a video reader, or
                                // while detection is paused, are dropped without any work.
                                if (null != mVideoReader && mDetectionEnabled) {
                                    mVideoReader.processImageFrame(data, width, height);
                                }
                            } catch (ReaderException e) {
                                // A reader failure on one frame is only logged, so the preview
                                // keeps running and later frames are still processed.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public Camera.Parameters onConfigureCamera(int cameraId, Camera.Parameters parameters) {
                            return Manager.getInstance().getRecommendedCameraParameters(cameraId, parameters);
                        }

                        @Override
                        public String onConfigureCamera2(int cameraId, String videoSizes) {
                            return Manager.getInstance().getRecommendedCamera2Parameters(cameraId, videoSizes);
                        }

                        @Override
                        public Point onConfigureResolution(int cameraId) {
                            return Manager.getInstance().getRecommendedResolution(cameraId);
                        }

                        @Override
                        public void onError(CameraError error) {
                            // Every camera error reaches the app as Unexpected_Camera_Error with a
                            // fixed title and text, whatever the specific CameraError was.
                            mErrorHandler.raiseError(
                                    DISError.Unexpected_Camera_Error,
                                    R.string.error_dis_title_camera_exception_configuration,
                                    R.string.error_dis_text_camera_configuration_exception
                            );
                        }
                    };
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                }
            }

            View visualizerView = null;
            RelativeLayout textLayout = null;

            LayoutInflater inflater = LayoutInflater.from(context);

            // True when the row's first rule is not ALIGN_PARENT_TOP, which covers the bottom
            // corners as well as the side rows; for example, row 2 (BottomLeft) starts with
            // ALIGN_PARENT_BOTTOM, so the help text is then placed at the top.
            boolean sideVisualizer = VisualizerLocation[visualizerLocation][0] != RelativeLayout.ALIGN_PARENT_TOP;

            // Height 0 with weight 0.4 inside the vertical LinearLayout lets the weight, not a
            // fixed size, set the height.
            mFrameLayout = new FrameLayout(context, attrs);
            mFrameLayout.setLayoutParams(new LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        0,
                                        0.4f
            ));

            // The preview fills the frame, and keep-screen-on stops the display from sleeping
            // while the preview surface is shown.
            mSurfaceView = new CameraSurfaceView(context, attrs);
            if (null != mSurfaceView) {
                mSurfaceView.setLayoutParams(new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mSurfaceView.setKeepScreenOn(true);
            }
            // Add the inflated crosshairs to the view
            if (0 == resourceId) {
                mCrosshairView = new DISReticuleDrawable(context, attrs);
            } else {
                mCrosshairView = inflater.inflate(resourceId, mFrameLayout, false);
            }
            // Wrap-content params with no gravity here, unlike setAimingView, which centers a
            // replacement when no params are given.
            FrameLayout.LayoutParams crosshairParams =
                    new FrameLayout.LayoutParams(
                            new LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mCrosshairView.setLayoutParams(crosshairParams);
            mCrosshairView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            // The offset reaches the aiming view only if it implements DISReticleOffset, so a
            // custom layout without that interface ignores the XML offset.
            if (0 != mAimingViewOffset && mCrosshairView instanceof DISReticleOffset) {
                ((DISReticleOffset) mCrosshairView).setCenterOffset(mAimingViewOffset);
            }

            // Adding the surface first and the aiming view second draws the aiming view on top of
            // the preview.
            mFrameLayout.addView(mSurfaceView);
            mFrameLayout.addView(mCrosshairView);

            // Add the inflated region view to the view
            if (mShowDetectRegion) {
                mRegionView = new RegionView(context, attrs);
                mRegionView.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT)
                );
                mFrameLayout.addView(mRegionView);
            }

            // Relative layout that represents the entire view in the relative context
            // of this view (so that only the audio visualizer need be a proportional
            // size to the drop in view
            if (mVisualizerType != VisualizerType.None || mShowCameraPrompts) {
                textLayout = new RelativeLayout(context, attrs);
                textLayout.setLayoutParams(new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            if (mVisualizerType != VisualizerType.None && null != textLayout) {
                // Inflating with textLayout as root attaches the layout and returns textLayout, so
                // the lookup below searches the whole text layer.
                visualizerView = inflater.inflate(VisualizerLayout[mVisualizerType.ordinal()], textLayout);
                View visualizer = visualizerView.findViewById(R.id.visualizer);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) visualizer.getLayoutParams();
                for (int elem : VisualizerLocation[visualizerLocation]) {
                    lp.addRule(elem);
                }
                if (visualizerBelowHelp) {
                    // Refers to the help text view, which is inflated into the same RelativeLayout
                    // further down; RelativeLayout resolves such sibling ids at layout time.
                    lp.addRule(RelativeLayout.BELOW, R.id.help_textview);
                }
                visualizer.setLayoutParams(lp);

                if (mVisualizerType == VisualizerType.Microphone) {
                    // The microphone icon keeps a reference to the inflated visualizer so that
                    // start() can run its animation.
                    mMicrophone = new ListeningIcon(context, visualizerView, attrs, R.id.visualizer);
                }
            }

            // Inflate a text prompt, if enabled
            if (mShowCameraPrompts) {
                // The prompt joins the same RelativeLayout as the visualizer so that the two can
                // be positioned relative to each other.
                View cameraPrompt = inflater.inflate(R.layout.help_prompts, textLayout);
                mCameraText = cameraPrompt.findViewById(R.id.help_textview);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCameraText.getLayoutParams();
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The prompt sits below a top-corner visualizer; with a bottom or side visualizer,
                // or one placed below the prompt, the prompt aligns to the parent top instead.
                if (visualizerView != null) {
                    if (sideVisualizer || visualizerBelowHelp) {
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    } else {
                        lp.addRule(RelativeLayout.BELOW, R.id.visualizer);
                    }
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                mCameraText.setLayoutParams(lp);
            }

            // Added last, so prompts and visualizer draw above the preview, aiming view and region
            // overlay.
            if (null != textLayout) {
                mFrameLayout.addView(textLayout);
            }

            addView(mFrameLayout);

            // Touch listener used for tap to focus
            mFrameLayout.setOnTouchListener(this);

            if (!this.isInEditMode()) {
                // Keyboard watcher attached to the surface view
                mWatcher = new KBWatcher(context, mSurfaceView);
            }

            // Add a border around the entire view - this may be overridden by the class calling
            // the drop in view using View.setBackground.
            ShapeDrawable rectShapeDrawable = new ShapeDrawable(new RectShape());
            rectShapeDrawable.getPaint().setColor(Color.BLACK);
            rectShapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
            rectShapeDrawable.getPaint().setStrokeWidth(1);
            setBackgroundDrawable(rectShapeDrawable);

            // Capture certain camera notifications so we can pass them along
            CameraNotify cameraNotify = new CameraNotify() {
                @Override
                public void onCameraAvailable() {
                    if (null != mAppNotify) {
                        mAppNotify.onCameraAvailable();
                    }
                }
            };
            mCameraHelper.setCameraListener(cameraNotify);

            // Start state: spinner hidden and aiming view wanted, matching what HANDLE_UPDATE_UI
            // expects.
            mSpinnerVisible = false;
            mCrosshairVisible = true;
        } catch (Exception e) {
            // Any exception while building the view is logged and swallowed, so construction never
            // throws, but the view may be partly built.
            Log.e(TAG, "DISDropInView constructor", e);
        }
    }

    public void setImageOnly(boolean imageOnly) {
        mImageOnly = imageOnly;
    }

    /**
     * Must be called before detection is started.   Can be paused with setDetectionEnabled.
     *
     * @param resolverUsername User name for the Resolver. May be null.
     * @param resolverPassword Password for the Resolver. May be null.
     * @param appListener      A listener that is called if an encoded code or barcode is detected.
     * @param errorListener    Sets the DISErrorListener to be called when an error occurs.
     * @param imageSymbologies Bitmask of image and audio symbologies to enable
     * @param readerOptions    ReaderOptions passed to the readers
     */
    @RequiresPermission(allOf = {CAMERA, ACCESS_WIFI_STATE})
    public boolean initialize(@Nullable String resolverUsername, @Nullable String resolverPassword, @NonNull DISBaseListener appListener,
                              @Nullable DISErrorListener errorListener, int imageSymbologies, @Nullable ReaderOptions readerOptions) {
        // A repeat call returns false. The Already_Initialized error is raised only when the
        // handler reports that it is initialized.
        if (mSdkInitialized) {
            if (mErrorHandler != null && mErrorHandler.isInitialized()) {
                mErrorHandler.raiseError(
                        DISError.Already_Initialized,
                        R.string.error_dis_title_already_initialized,
                        R.string.error_dis_text_already_initialized
                );
            }
            return false;
        }
        // The error listener is set first so that the camera and reader errors raised below reach
        // it.
        mErrorHandler.setErrorListener(errorListener);

        // Saved for creating the resolver
        mResolverUsername = resolverUsername;
        mResolverPassword = resolverPassword;

        // NoCamera is raised only when no camera is found while camera permission is held; setup
        // continues either way.
        if (!deviceHasCamera() && CameraHelper.haveCameraPermission()) {
            mErrorHandler.raiseError(
                    DISError.NoCamera,
                    R.string.error_dis_title_no_camera,
                    R.string.error_dis_text_no_camera
            );
        }

        // Handle both regular and extended listeners
        if (appListener instanceof DISListener || appListener instanceof DISExtendedListener) {
            mAppListener = appListener;
        } else {
            Log.e(TAG, "The Listener parameter must be either a DISListener or a DISExtendedListener");
            return false;
        }

        // Splits one bitmask into image and audio parts; for example, passing All_Symbologies
        // makes both parts non-zero, so both readers are built.
        int videoSymbologies = imageSymbologies & All_Image_Symbologies;
        int audioSymbologies = imageSymbologies & All_Audio_Symbologies;

        if (mImageOnly) {
            audioSymbologies = 0;
        }

        // Video Reader
        if (videoSymbologies != 0) {
            try {
                // Frames are read as YUV420; results and errors go back through handleImageResult
                // and handleReaderError.
                mVideoReader = new VideoCaptureReader(videoSymbologies, readerOptions, CaptureFormat.YUV420) {
                    @Override
                    public void onRead(List<ReadResult> results) {
                        handleImageResult(results);
                    }

                    @Override
                    public void onError(ReaderError errorCode) {
                        handleReaderError(errorCode, true);
                    }
                };
            } catch (ReaderException e) {
                // A failed reader is reported but initialize goes on and still returns true, with
                // mVideoReader left null.
                mErrorHandler.raiseError(
                        DISError.Reader_Error,
                        R.string.error_dis_title_reader,
                        e.getMessage()
                );
            }
        }

        // Audio Reader
        if (audioSymbologies != 0) {
            // Without audio permission no helper is created, so the audio reader below is skipped
            // without an error.
            if (AudioHelper.haveAudioPermission()) {
                mAudioHelper = new AudioHelper() {
                    public void onAudioBuffer(ByteBuffer buffer) {
                        try {
                            if (null != mAudioReader && mDetectionEnabled) {
                                mAudioReader.processAudioSamples(buffer);
                            }
                        } catch (ReaderException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
            if (null != mAudioHelper) {
                // The waveform visualizer inflated in the constructor is found by id and fed audio
                // buffers by the helper.
                if (mVisualizerType == VisualizerType.Waveform) {
                    VisualizationView visView = findViewById(R.id.visualizer);
                    if (visView != null) {
                        mAudioHelper.setVisualizer(visView);
                    }
                }
                try {
                    // Sample rate and channel count come from the helper, so the reader is set up
                    // for the exact buffers the helper delivers.
                    mAudioReader = new AudioCaptureReader(audioSymbologies, readerOptions,
                            mAudioHelper.getSampleRate(), mAudioHelper.getNumChannels()) {
                        @Override
                        public void onRead(List<ReadResult> results) {
                            handleAudioResult(results);
                        }

                        @Override
                        public void onError(ReaderError errorCode) {
                            handleReaderError(errorCode, false);
                        }
                    };
                } catch (ReaderException e) {
                    mErrorHandler.raiseError(
                            DISError.Reader_Error,
                            R.string.error_dis_title_reader,
                            e.getMessage()
                    );
                }
            }
        }

        // Resolver
        initializeResolver();

        mSdkInitialized = true;
        return true;
    }

    /**
     * Set a visualizer to process audio sample data
     * Use this method for custom implementations of {@link VisualizationView}
     *
     * @param visView  Custom implementation of VisualizationView to process audio buffers
     */
    public void setVisualizerListener(VisualizationView visView) {
        // Has effect only after initialize has created an audio helper; before that, or in
        // image-only mode, the call is ignored.
        if (null != mAudioHelper) {
            mAudioHelper.setVisualizer(visView);
        }
    }

    /**
     * Set the listener for camera notifications.
     *
     * @param notifyListener A listener that is called when the camera becomes available.
     */
    public void setNotifyListener(DISNotify notifyListener) {
        mAppNotify = notifyListener;
    }

    /**
     * Starts the capture process.
     */
    public boolean start() {
        // Audio capture and the microphone animation start only when permission is held and
        // initialize created a helper.
        if (AudioHelper.haveAudioPermission() && mAudioHelper != null) {
            mAudioHelper.start();
            if (null != mMicrophone) {
                mMicrophone.startAnimation();
            }
        }
        // Resets the text to opaque, wraps an out-of-range index and removes queued fade messages
        // so that repeated start() calls do not run two prompt cycles; the first prompt then holds
        // for PROMPT_DELAY before fading.
        if (CameraHelper.haveCameraPermission() && mShowCameraPrompts) {
            if (null != mCameraText) {
                mCameraText.setAlpha(1f);
                if (mCurrentPrompt >= mTextPrompts.size())
                    mCurrentPrompt = 0;
                mCameraText.setText(mTextPrompts.get(mCurrentPrompt));
            }
            // remove existing messages
            mHandler.removeMessages(HANDLE_CYCLE_FADEOUT);
            mHandler.removeMessages(HANDLE_CYCLE_FADEIN);
            Message msg = mHandler.obtainMessage(HANDLE_CYCLE_FADEOUT);
            mHandler.sendMessageDelayed(msg, PROMPT_DELAY);
        }
        // The resolver exists only after initialize, so calling start() earlier starts capture and
        // prompts without resolution.
        if (null != getResolver()) {
            getResolver().start();
        }
        // Sets visibility directly from camera permission without going through mCrosshairVisible
        // and the spinner state.
        if (mCrosshairView != null) {
            mCrosshairView.setVisibility(CameraHelper.haveCameraPermission() ? View.VISIBLE : View.INVISIBLE);
        }
        if (mCameraText != null) {
            mCameraText.setVisibility(CameraHelper.haveCameraPermission() ? View.VISIBLE : View.GONE);
        }
        return true;
    }

    /**
     * Stop the image & audio processing.
     */
    public void stop() {
        // Stops audio capture and the resolver and cancels the prompt cycle; the readers stay
        // allocated, so start() can resume without initialize.
        if (null != mAudioHelper) {
            mAudioHelper.stop();
        }

        if (null != getResolver()) {
            getResolver().stop();
        }

        mHandler.removeMessages(HANDLE_CYCLE_FADEOUT);
        mHandler.removeMessages(HANDLE_CYCLE_FADEIN);
        // Resets the spinner so that a resolve cut short by stop() does not leave it showing on
        // the next start.
        if (mSpinner != null) {
            Log.v(TAG, "Spin: stopping - stop()");
            mSpinner.stop();
            mSpinnerVisible = false;
            mCrosshairVisible = true;
            updateCrosshairAndSpinner();
        }
    }

    /**
     * Pause detection.  Does not stop the resolver.
     * Can be resumed by calling setDetectionEnabled(true)
     */
    private void pauseDetection() {
        // Only clears the flag; capture and the resolver keep running, and frames and results are
        // dropped at the flag checks.
        if (mDetectionEnabled) {
            mDetectionEnabled = false;
        }
    }

    /**
     * Resume detection after it was paused.
     */
    private void resumeDetection() {
        if (!mDetectionEnabled) {
            mDetectionEnabled = true;
        }
    }

    public void setDetectionEnabled(boolean enable) {
        if (enable) {
            resumeDetection();
        } else {
            pauseDetection();
        }
    }

    public boolean getDetectionEnabled() {
        return mDetectionEnabled;
    }

    /**
     * Get the active reading symbologies determined by the generated reader.
     *
     * @return The bitmask with generated reader symbologies
     */
    public int getActiveSymbologies() {
        // ORs the symbologies each existing reader reports; returns 0 before initialize or after
        // uninitialize.
        int iSymbologies = 0;
        if (null != mVideoReader) {
            iSymbologies |= mVideoReader.getActiveSymbologies();
        }
        if (null != mAudioReader) {
            iSymbologies |= mAudioReader.getActiveSymbologies();
        }
        return iSymbologies;
    }

    /**
     * Releases all media readers and decoders and removes the app listener
     */
    public void uninitialize() {
        // Releases in this order: keyboard watcher, resolver stop, video reader, audio helper,
        // then audio reader. The resolver object itself is kept until the next initialize replaces
        // it.
        if (mWatcher != null) {
            mWatcher.stop();
        }
        if (null != getResolver()) {
            getResolver().stop();
        }
        if (null != mVideoReader) {
            mVideoReader.release();
            mVideoReader = null;
        }
        if (null != mAudioHelper) {
            mAudioHelper.release();
            mAudioHelper = null;
        }
        if (null != mAudioReader) {
            mAudioReader.release();
            mAudioReader = null;
        }

        // Clearing the listener and the flag lets initialize be called again with a new listener
        // and new symbologies.
        mAppListener = null;
        mErrorHandler.setErrorListener(null);
        mSdkInitialized = false;
    }

    /**
     * Set the SpinnerView for the app.
     *
     * @param newSpinner A new spinner view to replace the supplied one.
     * @param layout     The new spinner view layout params. If this value is null, the
     *                   default layout is used instead.
     */
    public void setSpinner(DISSpinnerView newSpinner, FrameLayout.LayoutParams layout) {
        // Replaces any earlier spinner in the frame layout; with no params given, the new spinner
        // is centered.
        if (null != mSpinner) {
            mFrameLayout.removeView(mSpinner);
        }
        mSpinner = newSpinner;
        if (layout == null) {
            layout = new FrameLayout.LayoutParams(
                    new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.gravity = Gravity.CENTER;
        }
        // The spinner gets the same vertical offset as the aiming view, so both share one center
        // point.
        if (0 != mAimingViewOffset) {
            mSpinner.setCenterOffset(mAimingViewOffset);
        }
        mFrameLayout.addView(mSpinner, layout);
        // Brought to the front so it draws above the preview and overlays, then stopped and
        // flagged hidden until resolvePayload starts it.
        mSpinner.bringToFront();
        mSpinnerVisible = false;
        mSpinner.stop();
    }

    /**
     * Set the cursor for the app.
     *
     * @param newCursor A new view to replace the cursor specified in the XML definition
     *                  of the DMSDetectorView. Replace with null to eliminate the
     *                  cursor view.
     * @param layout    The new Crosshair view layout params. If this value is null, the
     *                  default layout is used instead.
     */
    public void setAimingView(View newCursor, FrameLayout.LayoutParams layout) {
        // Passing null removes the aiming view; from then on the update handler and start() skip
        // it because the field is null.
        if (null != mCrosshairView) {
            mFrameLayout.removeView(mCrosshairView);
            mCrosshairView = null;
        }
        if (null != newCursor) {
            mCrosshairView = newCursor;
            if (layout == null) {
                layout = new FrameLayout.LayoutParams(
                        new LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.gravity = Gravity.CENTER;
            }
            mFrameLayout.addView(mCrosshairView, layout);
            mCrosshairView.bringToFront();
            // A new aiming view is shown at once and marked wanted, even if showAimingView(false)
            // was called earlier.
            mCrosshairVisible = true;
            mCrosshairView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set crosshair visibility.
     *
     * @param crosshairVisible Whether the crosshair should be visible.
     */
    public void showAimingView(boolean crosshairVisible) {
        // The change takes effect when the posted HANDLE_UPDATE_UI message runs, and the spinner
        // still hides the aiming view while it is visible.
        mCrosshairVisible = crosshairVisible;
        updateCrosshairAndSpinner();
    }

    /**
     * Sets the region of the image (or frame) to be searched for codes.
     * The default detection region is the complete image/frame (0.0f, 0.0f, 1.0f, 1.0f).
     *
     * @param rectF Region specified as a fraction of the image
     * @return true if the detection region is set.
     * @throws ReaderException if called before initializing the SDK
     */
    public boolean setImageDetectionRegion(@NonNull RectF rectF) throws ReaderException {

        // Throws before initialize so the region cannot be set without readers.
        if (!mSdkInitialized) {
            throw new ReaderException(R.string.error_dms_reader_not_initialized);
        }

        // With no video reader, the region is still stored and drawn, and the call returns true.
        boolean success = true;
        if (null != mVideoReader) {
            // The region is accepted only when the reader returns ReaderError.None; otherwise the
            // old region and overlay stay as they are.
            success = BaseReader.ReaderError.None == mVideoReader.setImageDetectionRegion(rectF);
        }
        if (success) {
            mDetectRegion = rectF;
            if (null != mRegionView) {
                mRegionView.setRegion(mDetectRegion);
            }
        }
        return success;
    }

    /**
     * Flag indicating whether the detection region is shown on the screen
     */
    public void showDetectRegion(Context context, boolean enabled) {
        // The overlay is created on first enable without XML attributes, brought in front of the
        // aiming view and given the stored region; later calls only toggle its visibility.
        mShowDetectRegion = enabled;

        if (null == mRegionView && mShowDetectRegion) {
            mRegionView = new RegionView(context);
            mRegionView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            new LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                            )
                    )
            );
            mFrameLayout.addView(mRegionView);
            mRegionView.bringToFront();
            mRegionView.setRegion(mDetectRegion);
        }
        if (null != mRegionView) {
            mRegionView.setVisibility(mShowDetectRegion ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Enable tap to focus, if supported by the camera; enabled by default.
     *
     * @param enabled true to enable tap to focus, false otherwise
     */
    public void setTapFocusState(boolean enabled) {
        mAllowTapFocus = enabled;
    }

    /**
     * Sets the help prompt texts that are shown in rotation.
     *
     * @param helpTextIds string resource ids of the help prompts
     */
    public void setHelpPromptText(int... helpTextIds) {
        // The running cycle is cancelled first so that no queued message reads an index into the
        // new list.
        mHandler.removeMessages(HANDLE_CYCLE_FADEOUT);
        mHandler.removeMessages(HANDLE_CYCLE_FADEIN);

        // The varargs ids are copied into a new list, so later changes to the caller's array do
        // not affect the prompts.
        List<Integer> newTextMessages = new ArrayList<>();
        for (int i : helpTextIds) {
            newTextMessages.add(i);
        }

        mTextPrompts = newTextMessages;
        // Setting the index to the list size makes the next fade-in wrap to 0. Example: three ids
        // set the index to 3, and the fade-in then moves it to 4, wraps it to 0 and shows the
        // first new prompt.
        mCurrentPrompt = mTextPrompts.size();
        if (mShowCameraPrompts) {
            // Starts a fade-out right away, so the old text fades and the first new prompt fades
            // in without waiting PROMPT_DELAY.
            mHandler.obtainMessage(HANDLE_CYCLE_FADEOUT).sendToTarget();
        }
    }

    /**
     * Query torch support
     *
     * @return   true if the device has a supported torch.
     */
    public boolean isTorchAvailable() {
        // Uses the camera helper's torch support check, so the answer depends on the camera it
        // opened.
        return mCameraHelper.isTorchSupported();
    }

    /**
     * Set the torch on or off.
     *
     * @param state desired torch state
     */
    public void setTorch(boolean state) {
        try {
            mCameraHelper.setTorch(state);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the use of the Labs Resolver.
     */
    public void setUseLabsResolver(boolean labsResolver) {
        // Takes effect right away when a resolver exists, by rebuilding it; otherwise the flag
        // waits for initialize.
        mResolverUseLabs = labsResolver;
        if (null != getResolver()) {
            initializeResolver();
        }
    }

    /**
     * Sets the URL of the endpoint for the Resolver.
     */
    public void setResolverURL(String URL) {
        // Same rebuild rule as setUseLabsResolver: an existing resolver is replaced with the new
        // URL and keeps its started state.
        mResolverURL = URL;
        if (null != getResolver()) {
            initializeResolver();
        }
    }

    /**
     * Returns the version of the SDK this class is using.
     *
     * @return version string of SDK.
     */
    public String getSdkVersion() {
        return "2.11";
    }

    /**
     * Gets the clockwise rotation of the camera's image
     *
     * @return the current clockwise rotation of the frame
     */
    public int getCameraRotation() {
        // Returns 0 when no camera helper was created, for example in edit mode.
        if (mCameraHelper != null) {
            return mCameraHelper.getCameraRotation();
        } else {
            return 0;
        }
    }

    /**
     * Clears the memory cache of results decoded for both audio and image readers
     */
    public void clearReadCache() {
        // Clears the reader caches and the last-payload records, so the same code can be detected
        // and resolved again at once.
        if (mVideoReader != null) {
            mVideoReader.clearCache();
        }
        if (mAudioReader != null) {
            mAudioReader.clearCache();
        }
        mLastImagePayload = null;
        mLastAudioPayload = null;
    }

    private void updateCrosshairAndSpinner() {
        // Only queues a message; the view changes happen later on the main thread in the
        // HANDLE_UPDATE_UI case.
        mHandler.obtainMessage(HANDLE_UPDATE_UI).sendToTarget();
    }

    private void resolvePayload(ReadResult result) {

        // Media kind comes from the payload's symbology, and only the audio symbology constant
        // counts as sound.
        boolean isSound = result.getDecodedPayload().getSymbology() == BaseReader.AudioSymbology.Audio_Talbemex;

        Payload payload = result.getDecodedPayload();

        // Without a resolver the payload is not recorded as the last one, so it counts as new once
        // a resolver exists.
        if (null == getResolver()) {
            Log.d("Spin", "SPIN: listener isn't active, ignoring resolve request");
            return;
        }

        // The first payload of each media kind is always new; after that,
        // PayloadEntry.isNewPayload on the stored entry decides whether a repeat is skipped.
        PayloadEntry lastPayload = isSound ? mLastAudioPayload : mLastImagePayload;
        boolean isNewPayload = true;
        if (null != lastPayload) {
            isNewPayload = lastPayload.isNewPayload(payload);
        }
        if (isNewPayload) {
            if (isSound) {
                mLastAudioPayload = new PayloadEntry(payload);
            } else {
                mLastImagePayload = new PayloadEntry(payload);
            }

            // The spinner is flagged visible before the resolve request, and each resolver
            // callback clears it again.
            if (mSpinner != null) {
                Log.v(TAG, "Spin: starting - resolvePayload()");
                mSpinnerVisible = true;
                updateCrosshairAndSpinner();
                mSpinner.start();
            }

            getResolver().resolve(payload);
        }
    }

    /**
     * Show an error with a message
     *
     * @param title   dialog title
     * @param message details for the error
     */
    public void showError(String title, String message) {
        showMsg(title, message, true, false);
    }

    /**
     * Show a warning with a message
     *
     * @param title   dialog title
     * @param message details for the warning
     */
    public void showWarning(String title, String message) {
        // Goes through showMsg with the same arguments as showError.
        showMsg(title, message, true, false);
    }

    /**
     * Show a message through the error handler.
     *
     * @param title   dialog title
     * @param message message details
     * @param cancel  not used
     * @param retry   not used
     */
    public void showMsg(final String title, final String message, boolean cancel, boolean retry) {
        // Only title and message reach the error handler; the cancel and retry flags are not
        // passed on.
        mErrorHandler.showMsg(title, message);
    }

    // Implements View.OnTouchListener interface
    public boolean onTouch(View v, MotionEvent e) {

        // Trigger a center focus on touch down; the click is still passed on.

        if (mAllowTapFocus && (null != v) && (v == mFrameLayout) && e.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                mCameraHelper.triggerCenterFocus();
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }
        }
        // performClick keeps click handling and accessibility events working, and returning false
        // leaves the touch unconsumed for other listeners.
        if (null != v) {
            v.performClick();
        }
        return false;
    }

    private void initializeResolver() {
        // Kill any existing resolver before creating a new one
        boolean isResolverStarted = false;
        // The old resolver's started state is read before it is stopped, so a rebuild during
        // capture restarts the new one.
        if (null != mResolver) {
            isResolverStarted = mResolver.isResolverStarted();
            mResolver.stop();
            mResolver = null;
        }

        // Built from the stored credentials, labs flag and URL; a null URL or credentials are
        // passed through as they are.
        mResolver = new BaseResolver(mResolverUsername, mResolverPassword, mResolverUseLabs, mResolverURL) {
            @Override
            public void onPayloadResolved(ResolvedContent resolvedContent) {
                // Hiding the spinner first lets the aiming view return even if the listener call
                // below throws.
                if (mSpinner != null) {
                    Log.v(TAG, "Spin: stopping - onPayloadResolved()");
                    mSpinner.stop();
                    mSpinnerVisible = false;
                    updateCrosshairAndSpinner();
                }

                if (mAppListener != null) {
                    if (mAppListener instanceof DISListener) {

                        // For a DISListener a fresh Payload is built from the resolved payload
                        // string, and the media type comes from the symbology: the image and audio
                        // constants, then QR code, and any other symbology is reported as BARCODE.
                        Payload payload = new Payload(resolvedContent.getPayload().getPayloadString());
                        DISListener.MediaType mediaType;
                        if (resolvedContent.getPayload().getSymbology() == BaseReader.ImageSymbology.Image_Talbemex) {
                            mediaType = DISListener.MediaType.IMAGE;
                        } else if (resolvedContent.getPayload().getSymbology() == BaseReader.AudioSymbology.Audio_Talbemex) {
                            mediaType = DISListener.MediaType.AUDIO;
                        } else if (resolvedContent.getPayload().getSymbology() == BaseReader.ImageSymbology.Image_QRCode) {
                            mediaType = DISListener.MediaType.QR_CODE;
                        } else {
                            mediaType = DISListener.MediaType.BARCODE;
                        }

                        // Only the first payoff is passed to a DISListener; an extended listener
                        // receives the whole ResolvedContent instead.
                        Payoff payoff = resolvedContent.getPayoffs().get(0);
                        ((DISListener) mAppListener).OnMediaIdentified(mediaType, payload.getPayloadString(), payoff.getTitle(), payoff.getSubtitle(), payoff.getContent());
                    } else if (mAppListener instanceof DISExtendedListener) {
                        ((DISExtendedListener) mAppListener).onResolved(resolvedContent);
                    }
                }
            }

            @Override
            public void onError(Payload payload, ResolveError error) {

                if (mSpinner != null) {
                    Log.v(TAG, "Spin: stopping - onError()");
                    mSpinner.stop();
                    mSpinnerVisible = false;
                    updateCrosshairAndSpinner();
                }

                // Resolver errors are mapped to DISError and raised with a description looked up
                // by Manager for the resolver's code.
                DISError code = translateResolverErrorToDISError(error);

                mErrorHandler.raiseError(
                        code,
                        R.string.error_dis_title_resolve,
                        Manager.getDescriptionForErrorCode(error)
                );
            }
        };
        if (isResolverStarted) {
            mResolver.start();
        }
    }

    /**
     * Credential, service-availability and unsupported-resolver errors map one to one; any other
     * resolver error is reported as Network_Error.
     */
    private DISError translateResolverErrorToDISError(BaseResolver.ResolveError error) {
        DISError errorCode;
        switch (error) {
            case Error_Default_Credentials:
                errorCode = DISError.Default_Credentials;
                break;
            case Error_Invalid_Credentials:
                errorCode = DISError.Invalid_Credentials;
                break;
            case Error_Service_Not_Available:
                errorCode = DISError.Resolver_Service_Not_Available;
                break;
            case Error_Unsupported_Resolver:
                errorCode = DISError.Unsupported_Resolver;
                break;
            default:
                errorCode = DISError.Network_Error;
                break;
        }
        return errorCode;
    }

    /**
     * The four format and read-type errors become Capture_Error; every other reader error becomes
     * Reader_Error.
     */
    private DISError translateReaderErrorToDISError(BaseReader.ReaderError error) {
        DISError errorCode;
        switch (error) {
            case Error_Unsupported_Audio_Format:
            case Error_Unsupported_Bitmap_Format:
            case Error_Wrong_Format_Specified:
            case Error_Unsupported_Read_Type:
                errorCode = DISError.Capture_Error;
                break;
            default:
                errorCode = DISError.Reader_Error;
                break;
        }
        return errorCode;
    }

    private void handleImageResult(List<ReadResult> results) {

        boolean shouldResolve = false;
        if (mDetectionEnabled && mAppListener != null) {
            // The listener is asked about each result in turn, and its boolean answer for that
            // result alone decides whether the result is resolved.
            for (ReadResult result : results) {
                // handle non-resolved tokens
                if (mAppListener instanceof DISListener) {
                    shouldResolve = ((DISListener) mAppListener).OnTalbemexDetected(result.getDecodedPayload());
                } else if (mAppListener instanceof DISExtendedListener) {
                    shouldResolve = ((DISExtendedListener) mAppListener).onImageDetection(result);
                }

                if (shouldResolve) {
                    resolvePayload(result);
                }
            }
        }
    }

    private void handleAudioResult(List<ReadResult> results) {
        boolean shouldResolve = false;
        if (mDetectionEnabled && mAppListener != null) {
            // Mirrors handleImageResult, but an extended listener is called through
            // onAudioDetection.
            for (ReadResult result : results) {
                if (mAppListener instanceof DISListener) {
                    shouldResolve = ((DISListener) mAppListener).OnTalbemexDetected(result.getDecodedPayload());
                } else if (mAppListener instanceof DISExtendedListener) {
                    shouldResolve = ((DISExtendedListener) mAppListener).onAudioDetection(result);
                }

                if (shouldResolve) {
                    resolvePayload(result);
                }
            }
        }
    }

    /**
     * Video and audio reader errors go through the same translation and are raised with Manager's
     * description of the reader code.
     */
    private void handleReaderError(BaseReader.ReaderError errorCode, boolean isImage) {
        DISError code = translateReaderErrorToDISError(errorCode);

        mErrorHandler.raiseError(
                code,
                R.string.error_dis_title_reader,
                Manager.getDescriptionForErrorCode(errorCode)
        );
    }

    /**
     * @return BaseResolver instance for resolving decoded media
     */
    BaseResolver getResolver() {
        // Package-private access; every resolver use in this class goes through here, so null
        // checks stay in one form.
        return mResolver;
    }

    /**
     * Check if device has a camera
     *
     * @return true if the device has at least one camera
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    @SuppressLint("MissingPermission")
    boolean deviceHasCamera() {
        // Delegates to the static CameraHelper check; initialize uses it before raising NoCamera.
        return CameraHelper.deviceHasCamera();
    }

}
