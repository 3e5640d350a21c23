/*
 * Shows the result of a scanned link. onCreate reads a ParcelablePayoff from the launching intent
 * and, depending on its type and source, opens a web view, a preview fragment, a rich layout
 * fragment or custom-data handling, or shows an error dialog when validation fails. A static Timer
 * started in onCreate is stopped once content reaches the fragment container, and its interval is
 * written to the last scan info. Errors from the bus or from callers are recorded on the intent's
 * partial scan entry, returned as an OK result under "error", and shown in a dialog whose
 * dismissal finishes the activity. Orientation changes and finishing post
 * PayoffActivityOrientationChangedEvent on the bus.
 */
package com.hp.linkreadersdk.payoff;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;

import com.google.common.base.Optional;
import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.LinkReaderAlertDialog;
import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.payoffs.ArPayoff;
import com.hp.linkreadersdk.payoffs.WebPayoff;
import com.hp.linkreadersdk.payoffs.CustomDataPayoff;
import com.hp.linkreadersdk.payoffs.RichLayoutPayoff;
import com.hp.linkreadersdk.payoffs.ParcelablePayoff;
import com.hp.linkreadersdk.activity.BaseActivity;
import com.hp.linkreadersdk.activity.WebViewActivity;
import com.hp.linkreadersdk.coins.error.CoinError;
import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.fragment.RichPayoffFragment;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.presenter.ErrorPresenter;
import com.hp.linkreadersdk.resolver.PayloadSource;
import com.hp.linkreadersdk.resolver.ResolveStatus;
import com.hp.linkreadersdk.resolver.preview.PreviewInfoFragment;
import com.hp.linkreadersdk.scan.ScanEntry;
import com.hp.linkreadersdk.scan.ScanEntryFacade;
import com.hp.linkreadersdk.scan.ScanInfoFacade;
import com.hp.linkreadersdk.utils.SystemUiUtils;
import com.hp.linkreadersdk.widget.Timer;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class PayoffActivity extends BaseActivity {
    public final static String ERROR_BUNDLE_KEY = "error";
    public final static String PAYLOAD_SOURCE = "payloadSource";
    public final static String CALLER_CLASS = "caller_class";
    public static final String PARTIAL_SCAN_ENTRY = "PARTIAL_SCAN_ENTRY";
    public static final String URLPAYOFF_PARTIAL_SCANENTRY_KEY = "urlPayoffPartialScanEntry";
    public static final String PARCEALABLE_PAYOFF_BUNDLE_KEY = "parceablePayoff";
    private static final String NOT_FOUND_REDIRECT_TO = "http://www.landing.example/mobileapplanding";
    /**
     * Static so getLinkingTimer can read it without an instance; each onCreate replaces it, so the
     * value always reflects the most recently created activity.
     */
    private static Timer linkingTimer;
    View progressView;
    View rootView;

    private RichPayoffFragment payoffFragment;
    private PreviewInfoFragment previewInfoFragment;
    private Object partialScanEntry; // can be null
    /**
     * Holds the URL last passed to launchWebview or launchStegasisWeb.
     */
    private String url;

    @Inject
    PayoffResultHandler payoffResultHandler;

    /**
     * Only valid after some onCreate has created the timer; before that the field is null.
     */
    public static long getLinkingTimer(){
        return linkingTimer.getIntervalInMilli();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before layout inflation and injection, so the measured linking time covers the
        // whole setup until content appears.
        linkingTimer = new Timer();
        linkingTimer.start();
        setContentView(R.layout.activity_payoff);
        // Injection runs before the payoff is dispatched, so payoffResultHandler is set before any
        // branch below can need it.
        setup();
        progressView = findViewById(R.id.progressView);
        rootView = findViewById(R.id.rootView);
        ParcelablePayoff parcelablePayoff = getIntent().getParcelableExtra(PARCEALABLE_PAYOFF_BUNDLE_KEY);

       // With no payoff extra, or a valid payoff of a type not matched below, nothing is
       // dispatched and the progress layout stays on screen.
       if(parcelablePayoff != null){
           if(parcelablePayoff.isValid()) {
               if (parcelablePayoff.getPayoffType() == PayoffType.WEB) {
                   WebPayoff payoff = (WebPayoff) parcelablePayoff;
                   // Watermark web payoffs open the URL directly; any other source gets a preview
                   // first, reported as a QR code source, with the caller's partial scan entry.
                   if (payoff.getSource() == TriggerType.WATERMARK) {
                       launchWebview(payoff.getUrl());
                   } else {
                       startPreviewInfoFragment(payoff.getUrl(), PayloadSource.QR_CODE, (ScanEntry) getIntent().getParcelableExtra(URLPAYOFF_PARTIAL_SCANENTRY_KEY),true);
                   }
               } else if (parcelablePayoff.getPayoffType() == PayoffType.AR) {
                   launchWebview(((ArPayoff) parcelablePayoff).getUrl());
               } else if (parcelablePayoff.getPayoffType() == PayoffType.LAYOUT) {
                   // executeFragmentTransaction keeps this fragment in payoffFragment, which
                   // finish and the fullscreen video handling depend on.
                   replaceContainerWithPayoffFragment(RichPayoffFragment.create((RichLayoutPayoff) parcelablePayoff));
               } else if (parcelablePayoff.getPayoffType() == PayoffType.CUSTOM_DATA) {
                   displayCustomDataPayoff((CustomDataPayoff) parcelablePayoff);
               }
           }else{
               // Invalid content shows its validation message, and dismissing that dialog finishes
               // the activity.
               showContentErrorDialog(parcelablePayoff.getValidationError());
           }
       }
    }

    @Override
    public ScanEntry getStartingScanEntry() {
        // Returns null when the caller added no partial scan entry.
        return getIntent().getParcelableExtra(PARTIAL_SCAN_ENTRY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A video left in fullscreen is switched back when the activity resumes, then the system
        // UI flags and the orientation event are applied for the current orientation.
        if (isCoinsVideoInFullscreenMode()) {
            turnOffCoinsVideoFullscreenMode();
        }
        if (isDeviceInLandscapeOrientation()) {
            setupLandscapeOrientation();
        } else {
            setupPortraitOrientation();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Any orientation other than landscape, including undefined, is treated as portrait.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupLandscapeOrientation();
        } else {
            setupPortraitOrientation();
        }
    }

    @Override
    public void finish() {
        // With a rich fragment the real finish waits for its dismiss animation, and the
        // orientation event is posted after finishing; in the other branch it is posted before
        // finishing.
        if (payoffFragment != null) {
            payoffFragment.runDismissAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    PayoffActivity.super.finish();
                    PayoffActivity.this.overridePendingTransition(0, android.R.anim.fade_out);
                    sendOrientationEventOnFinish();
                }
            });
        } else {
            //payoffFragment will be null when displaying custom data payoffs or web payoffs
            sendOrientationEventOnFinish();
            super.finish();
            // Fades out when a preview was shown; otherwise, for example after a web view launch
            // or custom data, blink_out is used.
            PayoffActivity.this.overridePendingTransition(0, previewInfoFragment == null ? R.anim.blink_out : android.R.anim.fade_out);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 0: relaunch the web flow on OK, close on cancel
        switch (requestCode) {
            case 0:
                // Result codes other than OK and canceled are ignored.
                switch (resultCode) {
                    case (RESULT_OK):
                        launchStegasisWeb(url);
                        break;
                    case (RESULT_CANCELED):
                        finish();
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen video instead of closing; only a press outside fullscreen
        // reaches super.onBackPressed.
        if (isCoinsVideoInFullscreenMode()) {
            turnOffCoinsVideoFullscreenMode();
            // Restore the landscape layout of the content after leaving fullscreen mode
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // payoffFragment cannot be null here, because isCoinsVideoInFullscreenMode
                // returned true only for a RichPayoffFragment.
                payoffFragment.setContentContainerLandscapeLayout();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void setupLandscapeOrientation() {
        // Landscape hides the system bars through SystemUiUtils flags, while portrait keeps them
        // with a stable layout; both events carry the payload source so listeners can tell where
        // the payoff came from.
        getWindow().getDecorView().setSystemUiVisibility(SystemUiUtils.getFullscreenSystemUiFlags());
        bus.post(new PayoffActivityOrientationChangedEvent(Configuration.ORIENTATION_LANDSCAPE, this.getCurrentSource()));
    }

    private void setupPortraitOrientation() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        bus.post(new PayoffActivityOrientationChangedEvent(Configuration.ORIENTATION_PORTRAIT, this.getCurrentSource()));
    }

    public Optional<PayloadSource> getCurrentSource() {
        if (getIntent().hasExtra(PayoffActivity.PAYLOAD_SOURCE)) {
            return Optional.of((PayloadSource) getIntent().getSerializableExtra(PayoffActivity.PAYLOAD_SOURCE));
        } else {
            return Optional.absent();
        }
    }

    private void sendOrientationEventOnFinish() {
        // Decides by display rotation rather than configuration, for example ROTATION_90 posts
        // landscape, and the event carries no source.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                bus.post(new PayoffActivityOrientationChangedEvent(Configuration.ORIENTATION_PORTRAIT));
                break;
            default:
                bus.post(new PayoffActivityOrientationChangedEvent(Configuration.ORIENTATION_LANDSCAPE));
                break;
        }
    }

    /**
     * Network errors go through the resolve-error path, while the unexpected and no-telephony
     * events below go through presentation errors.
     */
    @Subscribe
    public void onCoinNetworkError(CoinError.CoinNetworkErrorEvent event) {
        finishWithNetworkError();
    }

    @Subscribe
    public void onCoinUnexpectedError(CoinError.CoinUnexpectedErrorEvent event) {
        finishWithPresentationError(ErrorPresenter.PresentationStatus.UNEXPECTED);
    }

    @Subscribe
    public void onCoinNoTelephonyError(CoinError.CoinNoTelephonyErrorEvent event) {
        finishWithPresentationError(ErrorPresenter.PresentationStatus.UNAVAILABLE_PHONE);
    }

    //================================================================================
    // Methods
    //================================================================================

    private void setup() {
        Injector.getObjectGraph().inject(this);
    }

    private boolean isDeviceInLandscapeOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Stops the timer and records its nanosecond interval even when the activity is finishing and
     * no transaction is committed.
     */
    public void replaceContainerWithPayoffFragment(Fragment fragment) {
        progressView.setVisibility(View.GONE);

        executeFragmentTransaction(fragment);
        linkingTimer.stop();
        ScanInfoFacade.updateLinkingTimeOnLastScanInfo(linkingTimer.getIntervalInNano());

    }

    /**
     * Fixed to false, so previews are always created as not started from history.
     */
    public boolean actionStartedFromHistory() {

        return false;
    }

    /**
     * Unlike replaceContainerWithPayoffFragment, the preview is committed directly without the
     * payload source argument and is not kept as payoffFragment, so finish skips the dismiss
     * animation for it.
     */
    public void startPreviewInfoFragment(String payloadUrl, PayloadSource payloadSource, ScanEntry partialScanEntry, boolean isFromLPP) {

        previewInfoFragment = PreviewInfoFragment.create(payloadUrl, payloadSource, actionStartedFromHistory(), partialScanEntry, isFromLPP);

        hideProgress();
        getFragmentManager().beginTransaction().replace(R.id.payoff_fragment_container, previewInfoFragment).commit();

        updateLinkingStats();

    }

    /**
     * Returns the secure label URL as an OK result with no error extra, so PayoffResultHandler
     * presents nothing for it.
     */
    private void displayLegacySecureLabelReader(String secureLabelUrl) {
        Intent payoffResult = new Intent();
        payoffResult.putExtra("secureLabelUrl", secureLabelUrl);
        this.setResult(RESULT_OK, payoffResult);
        this.finish();
    }

    /**
     * payoffFragment stays null on this path, so finish takes the immediate branch.
     */
    public void launchWebview(final String url) {
        this.url = url;
        Intent intent = new Intent(PayoffActivity.this, WebViewActivity.class);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        finish();
    }

    private void executeFragmentTransaction(Fragment fragment) {
        // No transaction is committed once the activity is finishing.
        if (!this.isFinishing() ) {
            // Existing arguments are reused so values set by the fragment's create method survive;
            // the payload source is added, or null when the intent has none.
            Bundle fragmentArguments = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
            if (fragment instanceof RichPayoffFragment) {
                this.payoffFragment = (RichPayoffFragment) fragment;
            }
            fragmentArguments.putSerializable(PayoffActivity.PAYLOAD_SOURCE, getIntent().hasExtra(PayoffActivity.PAYLOAD_SOURCE) ? getIntent().getSerializableExtra(PayoffActivity.PAYLOAD_SOURCE) : null);
            fragment.setArguments(fragmentArguments);
            getFragmentManager().beginTransaction().replace(R.id.payoff_fragment_container, fragment).commit();
        }
    }

    /**
     * Records the error on the scan entry and sets it as the result so the caller can present it;
     * the activity finishes only when the dialog is dismissed.
     */
    public void finishWithPresentationError(ErrorPresenter.PresentationStatus error) {
        invalidateOrRemoveScanEntryPresentationError(error);
        setResult(RESULT_OK, new Intent().putExtra(ERROR_BUNDLE_KEY, error));
        showErrorDialog(error);
    }

    /**
     * Follows the same flow for resolve status codes; only three of these codes change the stored
     * scan entry.
     */
    public void finishWithRetrofitError(ResolveStatus.StatusCode error) {
        invalidateOrRemoveScanEntryResolveError(error);
        setResult(RESULT_OK, new Intent().putExtra(ERROR_BUNDLE_KEY, error));
        showErrorDialog(error);
    }

    private void showContentErrorDialog(String errorMsg){
        LinkReaderAlertDialog dialog = new LinkReaderAlertDialog(this);
        // The title is literal text, not a string resource.
        dialog.setAlertTitle("Invalid payoff content");
        dialog.setAlertMessage(errorMsg);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PayoffActivity.this.finish();
            }
        });
        dialog.show();
    }

    private void showErrorDialog(ResolveStatus.StatusCode error) {
        LinkReaderAlertDialog dialog = new LinkReaderAlertDialog(this);

        // Codes without a case leave the dialog without a title or message; it still finishes the
        // activity on dismissal.
        switch (error) {
            case HTTP_ERROR:
            case LINK_OUT_OF_RANGE:
            case UNEXPECTED:
                dialog.setAlertTitle(getResources().getString(R.string.unexpected_error_title));
                dialog.setAlertMessage(getResources().getString(R.string.unexpected_error_message));
                break;
            case NETWORK_ERROR:
            case UNKNOWN_HOST:
                dialog.setAlertTitle(getResources().getString(R.string.no_internet_connection_title));
                dialog.setAlertMessage(getResources().getString(R.string.no_internet_connection_history_message));
                break;
            case NETWORK_TIMEOUT:
                dialog.setAlertTitle(getResources().getString(R.string.network_timeout_title));
                dialog.setAlertMessage(getResources().getString(R.string.network_timeout_message));
                break;
            case LINK_NO_LONGER_ACTIVE:
                dialog.setAlertTitle(getResources().getString(R.string.link_no_longer_active_title));
                dialog.setAlertMessage(getResources().getString(R.string.link_no_longer_active_message));
                break;

        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PayoffActivity.this.finish();
            }
        });
        dialog.show();
    }

    public void showErrorDialog(ErrorPresenter.PresentationStatus presentationStatus) {
        LinkReaderAlertDialog dialog = new LinkReaderAlertDialog(this);

        // Statuses without a case leave the dialog empty but still dismissable.
        switch (presentationStatus) {
            case UNSUPPORTED_TYPE:
            case EMAIL_INTENT_NOT_SUPPORTED:
            case MMS_INTENT_NOT_SUPPORTED:
            case CALENDAR_INTENT_NOT_SUPPORTED:
            case CONTACT_INTENT_NOT_SUPPORTED:
                dialog.setAlertTitle(getResources().getString(R.string.unexpected_error_title));
                dialog.setAlertMessage(getResources().getString(R.string.invalid_link_dialog_content));
                break;
            case SMS_INTENT_NOT_SUPPORTED:
            case UNAVAILABLE_PHONE:
                dialog.setAlertTitle(getResources().getString(R.string.phone_call_unavailable_dialog_title));
                dialog.setAlertMessage(getResources().getString(R.string.phone_call_unavailable_dialog_message));
                break;
            case UNSUPPORTED_QRCODE:
                dialog.setAlertTitle(getResources().getString(R.string.unsupported_qr_code_title));
                dialog.setAlertMessage(getResources().getString(R.string.unsupported_qr_code_message));
                break;
            case UNEXPECTED:
                dialog.setAlertTitle(getResources().getString(R.string.unexpected_error_title));
                dialog.setAlertMessage(getResources().getString(R.string.unexpected_error_message));
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PayoffActivity.this.finish();
            }
        });
        dialog.show();
    }

    private void invalidateOrRemoveScanEntryResolveError(ResolveStatus.StatusCode cause) {
        // Only these three causes touch the stored entry; for example NETWORK_ERROR from
        // finishWithNetworkError leaves it as it is.
        if (cause == ResolveStatus.StatusCode.LINK_NO_LONGER_ACTIVE || cause == ResolveStatus.StatusCode.UNEXPECTED || cause == ResolveStatus.StatusCode.LINK_OUT_OF_RANGE) {
            ScanEntry previouslyError = getIntent().getParcelableExtra(PayoffActivity.PARTIAL_SCAN_ENTRY);
            if (previouslyError != null) {

                // A valid entry is marked as an error and saved, while an invalid one only has its
                // access updated.
                if (previouslyError.isValid()) {
                    ScanEntryFacade.setErrorAndSave(true, previouslyError);
                } else {
                    ScanEntryFacade.updateInvalidAccess(previouslyError);
                }

            }

        }
    }

    private void invalidateOrRemoveScanEntryPresentationError(ErrorPresenter.PresentationStatus cause) {
        // Unlike the resolve variant, this ignores cause, so every presentation error marks the
        // entry the same way.
        ScanEntry previouslyError = getIntent().getParcelableExtra(PayoffActivity.PARTIAL_SCAN_ENTRY);
        if (previouslyError != null) {
            if (previouslyError.isValid()) {
                ScanEntryFacade.setErrorAndSave(true, previouslyError);
            } else {
                ScanEntryFacade.updateInvalidAccess(previouslyError);
            }

        }
    }

    private void displayCustomDataPayoff(CustomDataPayoff payoff) {
        // A secureLabelUrl in private data wins over a url in public data; with neither, the
        // payoff is reported as UNSUPPORTED_TYPE through an error dialog.
        if (payoff.getData().get("secureLabelUrl") != null) {
            displayLegacySecureLabelReader((String) payoff.getData().get("secureLabelUrl"));
        } else if (payoff.getPublicData() != null && payoff.getPublicData().get("url") != null) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.setData(Uri.parse((String) payoff.getPublicData().get("url")));
            startActivity(intent);
            finish();
        } else {
            finishWithPresentationError(ErrorPresenter.PresentationStatus.UNSUPPORTED_TYPE);

        }
    }

    public void updateLinkingStats() {
        // Called after a preview is shown, so the recorded linking time ends when the preview
        // appears rather than when the link is opened.
        linkingTimer.stop();
        ScanInfoFacade.updateLinkingTimeOnLastScanInfo(linkingTimer.getIntervalInNano());
    }

    public void hideProgress() {
        // Once loading ends the background turns transparent, and a tap on the root view closes
        // the activity.
        rootView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressView.setVisibility(View.GONE);
    }

    public void finishWithNetworkError() {
        finishWithRetrofitError(ResolveStatus.StatusCode.NETWORK_ERROR);
    }

    private boolean isCoinsVideoInFullscreenMode() {
        // The instanceof check also excludes null, so this is false until a rich fragment has been
        // shown.
        return payoffFragment instanceof RichPayoffFragment && payoffFragment.isInFullscreenMode();
    }

    private void turnOffCoinsVideoFullscreenMode() {
        payoffFragment.setFullscreenModeOff();
    }

    public void launchStegasisWeb(String url) {
        this.url = url;
    }

    /**
     * The orientation is a Configuration constant; the one-argument form, used on finish, leaves
     * the source absent.
     */
    public final static class PayoffActivityOrientationChangedEvent {
        public final int orientation;
        public final Optional<PayloadSource> source;

        public PayoffActivityOrientationChangedEvent(int orientation, Optional<PayloadSource> source) {
            this.orientation = orientation;
            this.source = source;
        }

        public PayoffActivityOrientationChangedEvent(int orientation) {
            this.orientation = orientation;
            this.source = Optional.absent();
        }

    }
}
