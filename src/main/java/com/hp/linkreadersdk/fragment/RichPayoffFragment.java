/*
 * Shows one rich payoff as a title, a row of coin views built from the payoff's actions, and a
 * content area that plays a video, embeds a YouTube player, shows an image or shows a clickable
 * button image. The payoff travels as a Parcelable in the fragment arguments, and getRichPayoff
 * reads and caches it. onCreateView injects dependencies and registers with the bus, and
 * onViewCreated looks up the views and runs init. init validates the payoff and either sets up the
 * content at once or first waits until every coin has loaded. Content loaders report back through
 * contentTypeLoadedCallback, which records sizes and timings in ScanInfoFacade and calls show;
 * failures are posted to the bus as CoinError events.
 */
package com.hp.linkreadersdk.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.common.base.Optional;
import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.payoffs.LayoutPayoff;
import com.hp.linkreadersdk.payoffs.RichLayoutPayoff;
import com.hp.linkreadersdk.animation.AnimationIntervals;
import com.hp.linkreadersdk.animation.DevicesExceptionList;
import com.hp.linkreadersdk.animation.RichPayoffFragmentAnimator;
import com.hp.linkreadersdk.animation.SimpleRichPayoffFragmentAnimator;
import com.hp.linkreadersdk.coins.action.CoinActionFactory;
import com.hp.linkreadersdk.coins.action.error.UnknownCoinActionType;
import com.hp.linkreadersdk.coins.error.CoinError;
import com.hp.linkreadersdk.coins.payoff.ContentType;
import com.hp.linkreadersdk.coins.payoff.Payoff;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.coins.payoff.PayoffDataContent;
import com.hp.linkreadersdk.coins.payoff.UnsupportedContentTypeException;
import com.hp.linkreadersdk.coins.payoff.validator.RichPayoffValidator;
import com.hp.linkreadersdk.payoff.ParcelableLayoutPayoff;
import com.hp.linkreadersdk.resolver.FinishCallback;
import com.hp.linkreadersdk.resolver.PayloadSource;
import com.hp.linkreadersdk.scan.ScanInfoFacade;
import com.hp.linkreadersdk.utils.Log;
import com.hp.linkreadersdk.utils.OkDownloaderSizeMessenger;
import com.hp.linkreadersdk.widget.CoinView;
import com.hp.linkreadersdk.widget.CoinsLayout;
import com.hp.linkreadersdk.widget.CustomYoutubePlayer;
import com.hp.linkreadersdk.widget.RichPayoffVideoView;
import com.hp.linkreadersdk.widget.Timer;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

/**
 * Displays rich content payoffs in a fragment. All rich content is displayed here.
 */
public class RichPayoffFragment extends BaseFragment {
    /**
     * Share of the display height given to the content area in landscape; on a display 1080 px
     * tall the area becomes Math.round(0.6 * 1080) = 648 px.
     */
    public static final float LANDSCAPE_CONTENT_CONTAINER_HEIGHT_RATIO = 0.6f;

    /**
     * Created in onCreateView; the stopped intervals are reported to ScanInfoFacade in
     * nanoseconds.
     */
    public Timer timeToLoad, timeToLoadCoins, timeToPresentLayout, timeShowingLoadingAnimation;

    public static final String PORTRAIT = "Portrait";
    public static final String LANDSCAPE = "Landscape";
    public static final String RICHPAYOFF_BUNDLE_KEY = "richpayoff";
    /**
     * These views are found through the host activity rather than this fragment's own view, and
     * are null until onViewCreated runs.
     */
    protected CoinsLayout coinsContainer;
    protected TextView payoffTitle;
    protected View contentView;
    protected RichPayoffVideoView videoView;
    protected ImageView previewImage;

    // Players
    private CustomYoutubePlayer youtubePlayer = new CustomYoutubePlayer();

    protected View videoViewCoverTop;
    protected View videoViewCoverBottom;

    protected View playButton;
    protected View pauseButton;
    protected View loadingVideoProgressView;
    protected View loadingCoinsProgressView;
    protected View loadingImageProgressView;
    protected View failVideoTryBrowser;

    /**
     * Cache for getRichPayoff; filled on first access from the arguments bundle.
     */
    private RichLayoutPayoff richPayoff;

    /**
     * Passed to each action's perform call and then cleared, so only the first coin tap or button
     * click runs with true.
     */
    private boolean isFirstTimeUserInteractsWithCoinsLayout = true;

    @Inject
    CoinActionFactory coinActionFactory;
    @Inject
    RichPayoffFragmentAnimator richPayoffAnimator;
    @Inject
    SimpleRichPayoffFragmentAnimator simpleRichPayoffAnimator;
    @Inject
    Picasso picasso;
    @Inject
    Bus bus;

    /**
     * Called by the video player, the YouTube player, and the image and button load callbacks once
     * their content has loaded or failed.
     */
    public FinishCallback contentTypeLoadedCallback = new FinishCallback() {
        @Override
        public void onFinish() {
            timeToLoad.stop();
            try {
                // Only VIDEO and YOUTUBE record their preview bytes here; image sizes come from
                // receivedSize bus events.
                switch (getRichPayoff().getContentType()) {
                    case VIDEO:
                        ScanInfoFacade.scanInfoContentSize(videoView.getPreviewImageBytes());
                        break;
                    case YOUTUBE:
                        ScanInfoFacade.scanInfoContentSize(youtubePlayer.getPreviewImageBytes());
                        break;
                }
            } catch (UnsupportedContentTypeException e) {
                postUnexpectedError();
            }
            scanInfoTimeToLoadUpdate();
            try {
                if (getRichPayoff().getContentType() == ContentType.IMAGE) {
                    // IMAGE setup calls show before loading starts, so calling it again here is
                    // skipped; BUTTON content still reaches show below.
                    return; // show() was already called
                }
            } catch (UnsupportedContentTypeException e) {
                postUnexpectedError();
            }
            show();
        }
    };

    private RichPayoffValidator richPayoffValidator = new RichPayoffValidator();

    public static RichPayoffFragment create(Payoff.RichPayoff richPayoff) {
        RichPayoffFragment richPayoffFragment = new RichPayoffFragment();

        Bundle args = new Bundle();
        args.putParcelable(RICHPAYOFF_BUNDLE_KEY, richPayoff);

        richPayoffFragment.setArguments(args);

        return richPayoffFragment;
    }

    /**
     * A LayoutPayoff is wrapped in ParcelableLayoutPayoff so that it can be stored in the
     * arguments bundle.
     */
    public static RichPayoffFragment create(LayoutPayoff richPayoff) {
        RichPayoffFragment richPayoffFragment = new RichPayoffFragment();

        Bundle args = new Bundle();
        args.putParcelable(RICHPAYOFF_BUNDLE_KEY, new ParcelableLayoutPayoff(richPayoff));

        richPayoffFragment.setArguments(args);

        return richPayoffFragment;
    }

    public static RichPayoffFragment create(RichLayoutPayoff lrRichPayoff) {
        RichPayoffFragment richPayoffFragment = new RichPayoffFragment();

        Bundle args = new Bundle();
        args.putParcelable(RICHPAYOFF_BUNDLE_KEY, lrRichPayoff);

        richPayoffFragment.setArguments(args);

        return richPayoffFragment;
    }

    /**
     * Set in init and read by getCoinsSessionDuration.
     */
    private long coinsSessionStartMillis;

    private int numberOfVideoPlays = 0;

    /**
     * Used for IMAGE content: when the load fails, the image and the content area are hidden
     * (GONE).
     */
    private Callback imageURLLoadCallback = new Callback() {
        @Override
        public void onSuccess() { successURLLoadCallback();}

        @Override
        public void onError() {errorURLLoadCallback(View.GONE);}
    };

    /**
     * Used for BUTTON content: when the load fails, the views stay VISIBLE so that the error
     * drawable set in setupForButtonContentType is shown.
     */
    private Callback buttonURLLoadCallback = new Callback() {
        @Override
        public void onSuccess() { successURLLoadCallback();}

        @Override
        public void onError() {errorURLLoadCallback(View.VISIBLE);}
    };

    /**
     * onFinish runs first, so for button content show has already made contentView visible before
     * the visibility passed in here overrides it; CENTER keeps the error icon at its own size
     * instead of stretching it.
     */
    private void errorURLLoadCallback(int visibility){
        contentTypeLoadedCallback.onFinish();
        previewImage.setScaleType(ImageView.ScaleType.CENTER);
        previewImage.setVisibility(visibility);
        contentView.setVisibility(visibility);
        loadingImageProgressView.setVisibility(View.GONE);
    }

    private void successURLLoadCallback(){
        contentTypeLoadedCallback.onFinish();
        // FIT_CENTER scales the loaded image to fit while keeping its aspect ratio.
        previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        previewImage.setVisibility(View.VISIBLE);
        loadingImageProgressView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payoff, container, false);

        // Timers are created before anything can call start or stop on them; the load and show
        // paths rely on them being non-null.
        timeToLoad = new Timer();
        timeToLoadCoins = new Timer();
        timeToPresentLayout = new Timer();
        timeShowingLoadingAnimation = new Timer();

        // Injection must come before bus.register, because bus is one of the injected fields and
        // is null until this call.
        Injector.getObjectGraph().inject(this);
        bus.register(this);

        timeShowingLoadingAnimation.start();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every view must be looked up before init, because the setup methods it triggers use
        // these fields directly.
        coinsContainer          = (CoinsLayout) getActivity().findViewById(R.id.coins_container);
        payoffTitle             = (TextView)    getActivity().findViewById(R.id.payoff_title);
        previewImage            = (ImageView)   getActivity().findViewById(R.id.payoff_image);
        contentView             = getActivity().findViewById(R.id.content_container);
        videoView               = (RichPayoffVideoView) getActivity().findViewById(R.id.richpayoff_video);
        videoViewCoverTop       = getActivity().findViewById(R.id.richpayoff_video_cover_top);
        videoViewCoverBottom    = getActivity().findViewById(R.id.richpayoff_video_cover_bottom);
        playButton              = getActivity().findViewById(R.id.play_button);
        pauseButton             = getActivity().findViewById(R.id.pause_button);
        loadingVideoProgressView    = getActivity().findViewById(R.id.loadingVideoProgressView);
        loadingCoinsProgressView    = getActivity().findViewById(R.id.loadingCoinsProgressView);
        loadingImageProgressView    = getActivity().findViewById(R.id.loadingImageProgressView);
        failVideoTryBrowser     = getActivity().findViewById(R.id.failVideoTryBrowserCover);

        init();
        // Applies the content-area height for the orientation at creation time; later changes
        // arrive through onConfigurationChanged.
        setupContentContainerLayoutByScreenOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The null checks cover configuration changes that arrive before onViewCreated has looked
        // up the views.
        if (coinsContainer != null) {
            // Portrait stacks the coins vertically and any other orientation lays them out
            // horizontally.
            coinsContainer.setCoinsOrientation(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ?
                    LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        }

        if (contentView != null) {
            setupContentContainerLayoutByScreenOrientation(newConfig.orientation);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        videoView.onParentFragmentStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with bus.register in onCreateView, so @Subscribe methods such as receivedSize stop
        // receiving events once the view is gone.
        bus.unregister(this);
    }

    /**
     * Reveals the title, content area and coins, animated unless the payoff is fullscreen.
     */
    public void show() {
        timeToPresentLayout.start();
        // timeToPresentLayout is started before this check, so a second call restarts the timer
        // and then returns here once show has made the content visible.
        if (contentView.getVisibility() == View.VISIBLE) {
            return;
        }
        loadingCoinsProgressView.setVisibility(View.GONE);
        // The title stays hidden while the video is fullscreen so that it does not cover the
        // player.
        if (!videoView.isInFullscreenMode) {
            payoffTitle.setVisibility(View.VISIBLE);
        }
        payoffTitle.setPadding(5, 0, 5, 0);
        payoffTitle.setShadowLayer(4, 5, 5, Color.BLACK);
        if (!richPayoff.isFullscreen()) {
            if (!DevicesExceptionList.EXCEPTIONS
                    .contains(new DevicesExceptionList.DeviceName(Build.MANUFACTURER, Build.MODEL))){
                // Only this path reports the show timings to ScanInfoFacade, through the end
                // listener; devices on the exception list get a zero-length animation with no
                // listener, so nothing is reported for them.
                richPayoffAnimator.createRichPayoffShowAnimation(AnimationIntervals.RICHPAYOFF_SHOW_ANIMATION_TIME, payoffTitle, contentView,
                        coinsContainer, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                timeShowingLoadingAnimation.stop();
                                timeToPresentLayout.stop();
                                ScanInfoFacade.scanInfoTimeShowingLoadingAnimationUpdate(
                                        timeShowingLoadingAnimation.getIntervalInNano());
                                ScanInfoFacade.scanInfoTimeToShowUpdate(timeToPresentLayout.getIntervalInNano());
                            }
                        }).start();

            } else {
                // Use the simple animator for devices on the exception list
                simpleRichPayoffAnimator.createRichPayoffShowAnimation(0, payoffTitle, contentView,
                         coinsContainer).start();

            }
        } else {
            // Fullscreen payoffs skip the animation and simply reveal the coins.
            coinsContainer.makeCoinsVisible();
            coinsContainer.setVisibility(View.VISIBLE);
        }
        contentView.setVisibility(View.VISIBLE);
    }

    public void setupContentContainerLayoutByScreenOrientation(int orientation) {
        // Skipped while a player is fullscreen so that the fullscreen layout is not resized; the
        // YouTube exit handler reapplies the landscape height itself.
        if (isInFullscreenMode()) {
            return;
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentContainerLandscapeLayout();
        } else {
            setContentContainerPortraitLayout();
        }
    }

    private void setContentContainerPortraitLayout() {
        ViewGroup.LayoutParams videoFrameParams = contentView.getLayoutParams();

        // Portrait uses a fixed height from resources, whatever the screen size.
        videoFrameParams.height = getResources().getDimensionPixelOffset(R.dimen.video_height);
        contentView.setLayoutParams(videoFrameParams);
    }

    public void setContentContainerLandscapeLayout() {
        ViewGroup.LayoutParams params = contentView.getLayoutParams();

        Point screenDimension = new Point();

        // getSize fills the point with the current display size, so y is the height in the current
        // orientation.
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenDimension);

        params.height = Math.round(LANDSCAPE_CONTENT_CONTAINER_HEIGHT_RATIO * screenDimension.y);
        contentView.setLayoutParams(params);
    }

    /**
     * True if either the video view or the YouTube player reports fullscreen; a null player counts
     * as not fullscreen.
     */
    public boolean isInFullscreenMode() {
        if (videoView != null) {
            if (videoView.isInFullscreenMode) {
                return true;
            }
        }
        if (youtubePlayer != null) {
            if (youtubePlayer.isFullScreenMode()) {
                return true;
            }
        }

        return false;
    }

    public void setFullscreenModeOff() {
        videoView.setFullscreenModeOff();
        youtubePlayer.setFullscreenModeOff();
    }

    @Override
    public void onResume() {
        super.onResume();

        videoView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        videoView.pause();
    }

    /**
     * Uses the same device split as show: the full animator normally, and the simple animator with
     * zero duration on listed devices. In both cases the caller's listener is handed to the
     * animator.
     */
    public void runDismissAnimation(Animator.AnimatorListener lastAnimationListener) {
        if (!DevicesExceptionList.EXCEPTIONS
                .contains(new DevicesExceptionList.DeviceName(Build.MANUFACTURER, Build.MODEL))){
            richPayoffAnimator.createRichPayoffDismissAnimation(AnimationIntervals.RICHPAYOFF_DISMISS_ANIMATION_TIME, payoffTitle,
                    contentView, coinsContainer, lastAnimationListener).start();
        } else {
            simpleRichPayoffAnimator.createRichPayoffDismissAnimation(0, payoffTitle,
                    contentView, coinsContainer, lastAnimationListener).start();
        }
    }

    public void userHasInteractedWithCoinsLayout() {
        isFirstTimeUserInteractsWithCoinsLayout = false;
    }

    /**
     * Every playback raises the play count, but only playback the user started counts as an
     * interaction with the coins.
     */
    public void videoPlaybackStarted(boolean userInitiated) {
        numberOfVideoPlays++;
        if (userInitiated) {
            userHasInteractedWithCoinsLayout();
        }
    }

    private void init() {
        // Marks the start of the coins session used by getCoinsSessionDuration.
        coinsSessionStartMillis = System.currentTimeMillis();

        // getRichPayoff throws rather than returning null when the arguments hold no payoff, so
        // the else branch only runs if a cast or lookup yields null some other way.
        if (getRichPayoff() != null) {
            setUpForRichPayoff();
        } else {
            postUnexpectedError();
        }
    }

    private void setUpForRichPayoff() {
        timeToLoadCoins.start();
        try {
            // A validation failure is only logged; setup continues with the same payoff.
            richPayoffValidator.validatePayoff(getRichPayoff());
        } catch (Exception e) {
            Log.e(RichPayoffFragment.class.getSimpleName(), "exception when validating payoff", e);
        }

        // With no actions there are no coins to wait for, so the content is set up immediately.
        if (getRichPayoff().getActions().isEmpty()) {
            setupForContentType();
        } else {
            createCoins(getRichPayoff(), new CoinView.CoinLoadedCallback() {
                // Coins are stored by layout position, so they are added in action order however
                // the loads finish; for example, with three actions loading in the order 2, 0, 1,
                // the third callback sees a count of 3 and adds coins 0, 1 and 2 in order.
                private CoinView[] loadedCoins = new CoinView[getRichPayoff().getActions().size()];
                // Only the callback that brings the count up to the number of actions adds the
                // coins and starts the content setup.
                private AtomicInteger numberOfLoadedCoins = new AtomicInteger(0);

                @Override
                public void onCoinLoaded(CoinView loadedCoin, int coinPositionInLayout) {
                    loadedCoins[coinPositionInLayout] = loadedCoin;
                    ScanInfoFacade.scanInfoCoinSize(loadedCoin.getBitmapBytes(), coinPositionInLayout);
                    if (numberOfLoadedCoins.incrementAndGet() == getRichPayoff().getActions().size()) {
                        addLoadedCoinsToContainer();

                        setupForContentType();
                        timeToLoadCoins.stop();
                        ScanInfoFacade.scanInfoCoinsUpdate(timeToLoadCoins.getIntervalInNano());
                    }
                }

                // Coins are only added once, when the container is still empty
                private void addLoadedCoinsToContainer() {
                    if (coinsContainer.isEmpty()) {
                        for (CoinView coinView : loadedCoins) {
                            coinsContainer.addCoin(coinView);
                        }
                    }
                }
            });
        }
    }

    private void setupForContentType() {
        // The title is set before the detach check, so it is filled in even if setup stops here.
        payoffTitle.setText(getRichPayoff().getLabel());
        // Check that during a lengthy operation (loading), the fragment was not detached from the activity
        if (getActivity() == null)
            return;
        try {
            // Content types without a case here get no content setup and raise no error.
            switch (getRichPayoff().getContentType()) {
                case VIDEO:
                    setupVideoContentType();
                    break;
                case YOUTUBE:
                    setupYoutubeContentType();
                    break;
                case IMAGE:
                    setupForImageContentType();
                    break;
                case BUTTON:
                    setupForButtonContentType();
                    break;
            }
        } catch (UnsupportedContentTypeException e) {
            Log.e(RichPayoffFragment.class.getSimpleName(), "setting up layout for content type", e);
            postUnexpectedError();
        }
    }

    private void scanInfoTimeToLoadUpdate() {
        // Stays empty when the content type is unsupported, so the timing is still reported under
        // an empty label.
        String contentTypeString = "";
        try {
            contentTypeString = getRichPayoff().getContentType().toString();
        } catch (UnsupportedContentTypeException e) {
            e.printStackTrace();
        }
        ScanInfoFacade.scanInfoTimeToLoadUpdate(contentTypeString, timeToLoad.getIntervalInNano());
    }

    private void setupVideoContentType() {
        timeToLoad.start();
        // The video view receives every control view plus this fragment, Picasso and the bus, and
        // drives them itself from then on.
        videoView.setUp(previewImage, loadingVideoProgressView, playButton, pauseButton,
                videoViewCoverTop, videoViewCoverBottom, this, failVideoTryBrowser, picasso, bus);
        // The video view calls contentTypeLoadedCallback when it is ready, which leads on to show.
        videoView.setUpForRichPayoff(getRichPayoff(), contentTypeLoadedCallback);
    }

    private void setupYoutubeContentType() {
        timeToLoad.start();
        youtubePlayer.setUp(previewImage, loadingVideoProgressView, playButton,
                getActivity(), contentTypeLoadedCallback, new YouTubePlayer.OnFullscreenListener() {
                    @Override
                    public void onFullscreen(boolean isFullScreen) {
                        // Entering fullscreen hides the content area, coins and title and paints
                        // the fragment background black; leaving fullscreen restores them.
                        if (isFullScreen) {
                            hideCoinsAndTitle();
                            // The isAdded checks guard getResources, which throws when the
                            // fragment is not attached to an activity.
                            if (RichPayoffFragment.this.isAdded()) {
                                getView().setBackgroundColor(getResources().getColor(R.color.black));
                            }
                        } else {
                            showCoinsAndTitle();
                            try {
                                // Reapplies the landscape height, which
                                // setupContentContainerLayoutByScreenOrientation skips while a
                                // player is fullscreen; a detached fragment gives a null activity,
                                // which is caught and logged below.
                                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    setContentContainerLandscapeLayout();
                                }
                            } catch (NullPointerException e) {
                                Log.e(RichPayoffFragment.class.getSimpleName(),
                                        "While getting activity's view resources in Youtube's onFullScreenListener.", e);
                            }
                            if (RichPayoffFragment.this.isAdded()) {
                                getView().setBackgroundColor(getResources().getColor(R.color.transparent));
                            }
                        }
                    }

                    private void hideCoinsAndTitle() {
                        contentView.setVisibility(View.GONE);
                        coinsContainer.setVisibility(View.GONE);
                        payoffTitle.setVisibility(View.GONE);
                    }

                    private void showCoinsAndTitle() {
                        contentView.setVisibility(View.VISIBLE);
                        coinsContainer.setVisibility(View.VISIBLE);
                        payoffTitle.setVisibility(View.VISIBLE);
                    }
                }, failVideoTryBrowser, this, picasso, bus);
        youtubePlayer.setUpForRichPayoff(getRichPayoff());
        loadingCoinsProgressView.setVisibility(View.GONE);
        // The player is itself a fragment placed into the fragment_youtube_player container;
        // commitAllowingStateLoss lets the transaction proceed even after the host has saved its
        // state.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_youtube_player, youtubePlayer)
                .commitAllowingStateLoss();
    }

    private void setLoadingSpinner(){
        if(isAdded()) {
            contentView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            // Looks the spinner up again inside contentView, replacing the reference found through
            // the activity in onViewCreated.
            loadingImageProgressView = contentView.findViewById(R.id.loadingImageProgressView);
            loadingImageProgressView.setVisibility(View.VISIBLE);
        }
    }

    private void setupForImageContentType() {
        timeToLoad.start();
        setLoadingSpinner();
        loadingCoinsProgressView.setVisibility(View.GONE);
        // show runs before the image request, so the layout appears with the spinner and
        // contentTypeLoadedCallback later skips show for IMAGE.
        show();
        picasso.load(getRichPayoff().getUrl()).into(previewImage, imageURLLoadCallback);
    }

    @Subscribe
    public void receivedSize(final OkDownloaderSizeMessenger.DownloadedSizeEvent downloadedSizeEvent) {
        // Download sizes arrive as bus events for any URL; only the event matching this payoff's
        // content URL is recorded.
        if(getRichPayoff().getUrl().equals(downloadedSizeEvent.getUrl())) {
            ScanInfoFacade.scanInfoContentSize(downloadedSizeEvent.getByteCount());
        }
    }

    private void setupForButtonContentType() {
        timeToLoad.start();
        setLoadingSpinner();

        // The image itself acts as the button; clicks are handled by
        // buttonTypeRichPayoffClickListener.
        previewImage.setOnClickListener(buttonTypeRichPayoffClickListener);
        if(isAdded()) {
            Picasso.with(context)
                    .load(getRichPayoff().getImageUrl())
                    .error(getResources().getDrawable(R.drawable.button_content_fail_icon))
                    .into(previewImage, buttonURLLoadCallback);

        }
    }

    private View.OnClickListener buttonTypeRichPayoffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An absent payoff makes the click do nothing.
            Optional<PayoffDataContent.ContentData.ContentDataPayoff> payoffOptional = getRichPayoff().getPayoffOptional();
            if (payoffOptional.isPresent()) {
                try {
                    PayoffDataContent.ContentData.ContentDataPayoff contentDataPayoff = payoffOptional.get();
                    PayoffAction payoffAction = contentDataPayoff.toPayoffAction();
                    // The first-interaction flag is read before userHasInteractedWithCoinsLayout
                    // clears it, so only the first click performs with true.
                    coinActionFactory.actionForPayoff(payoffAction, getActivity()).perform(isFirstTimeUserInteractsWithCoinsLayout);
                    userHasInteractedWithCoinsLayout();
                } catch (UnknownCoinActionType unknownCoinActionType) {
                    Log.e(RichPayoffFragment.class.getSimpleName(), "when clicking on button type RichPayoff", unknownCoinActionType );
                    postUnexpectedError();
                } catch (CoinError coinError) {
                    onCoinError(coinError);
                }
            }
        }
    };

    /**
     * Coin views are only created and wired here; they reach the layout through the
     * CoinLoadedCallback once all of them have loaded.
     */
    private void createCoins(RichLayoutPayoff richPayoff, CoinView.CoinLoadedCallback callback) {
        for (int index = 0; index < richPayoff.getActions().size(); index++) {
            PayoffAction payoffAction = richPayoff.getActions().get(index);
            CoinView coinView = createCoinForPayoffAction(payoffAction, callback, index);

            // A null coin means its action type was unknown and an error event has already been
            // posted, so it gets no listeners.
            if (coinView != null) {
                coinView.setAnimatorListener(new CoinViewAnimatorListener(coinView));
                coinView.setOnClickListener(createCoinViewClickListener(coinView));
            }
        }
    }

    private CoinView createCoinForPayoffAction(PayoffAction payoffAction, CoinView.CoinLoadedCallback callback, int positionInLayout) {
        try {
            return new CoinView(context, payoffAction,
                    coinActionFactory.actionForPayoff(payoffAction, getActivity()), callback,
                    positionInLayout, picasso, bus);

        } catch (UnknownCoinActionType unknownCoinActionType) {
            postUnexpectedError();
            return null;
        }
    }

    /**
     * A click only starts the coin animation; the action itself runs when the animation starts, in
     * CoinViewAnimatorListener.
     */
    private View.OnClickListener createCoinViewClickListener(final CoinView coinView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coinView.animateCoin();
            }
        };
    }

    /**
     * Re-posts the error as the bus event matching its subclass; any other CoinError subclass is
     * dropped without an event.
     */
    private void onCoinError(CoinError coinError) {
        if (coinError instanceof CoinError.CoinNetworkError) {
            bus.post(new CoinError.CoinNetworkErrorEvent((CoinError.CoinNetworkError) coinError));
        } else if (coinError instanceof CoinError.CoinUnexpectedError) {
            bus.post(new CoinError.CoinUnexpectedErrorEvent((CoinError.CoinUnexpectedError) coinError));
        } else if (coinError instanceof CoinError.CoinNoTelephonyError) {
            bus.post(new CoinError.CoinNoTelephonyErrorEvent((CoinError.CoinNoTelephonyError) coinError));
        }
    }

    private void postUnexpectedError() {
        bus.post(new CoinError.CoinUnexpectedErrorEvent(CoinError.coinUnexpectedError("While creating RichPayoffFragment")));
    }

    /**
     * Milliseconds since init recorded coinsSessionStartMillis.
     */
    private Long getCoinsSessionDuration() {
        return System.currentTimeMillis() - coinsSessionStartMillis;
    }

    private RichLayoutPayoff getRichPayoff() {
        if (richPayoff == null) {
            // Reads the payoff once from the arguments; later calls return the cached field.
            Parcelable richPayoffExtra = getArguments().getParcelable(RICHPAYOFF_BUNDLE_KEY);

            if (richPayoffExtra == null) {
                // Throws when the key is missing, so callers never receive a null from this
                // method.
                throw new IllegalStateException("RichPayoff is not present in bundle");
            }

            this.richPayoff = (RichLayoutPayoff) richPayoffExtra;
        }

        return richPayoff;
    }

    private PayloadSource getPayloadSource() {
        // Returns null when the arguments carry no "payloadSource" entry.
        return getArguments().containsKey("payloadSource") ? (PayloadSource) getArguments().getSerializable("payloadSource") :
                null;
    }

    /**
     * Runs the coin's action when its tap animation starts, then marks the user as having
     * interacted.
     */
    private class CoinViewAnimatorListener extends AnimatorListenerAdapter {

        WeakReference<CoinView> coinView;

        public CoinViewAnimatorListener(CoinView coinView) {
            // The listener holds the coin only weakly, so it does not keep the coin view alive.
            this.coinView = new WeakReference<>(coinView);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);

            try {
                // Like the button click, this passes the first-interaction flag before it is
                // cleared.
                coinView.get().performAction(isFirstTimeUserInteractsWithCoinsLayout);
                userHasInteractedWithCoinsLayout();
            } catch (CoinError coinError) {
                onCoinError(coinError);
            }
        }
    }
}
