/*
 * Builds one coin: a tappable tile that shows a payoff's icon above or beside its label and runs
 * the coin's action on request. The constructor registers on the event bus, lays out by device
 * orientation, then adds the icon and the label and builds a short pulse animation. Picasso loads
 * the icon, and its callback reports the coin's position once an image is shown, whether that is
 * the icon or the failure drawable. Bus events that carry download sizes fill in the icon's byte
 * count. The bus registration lasts until the view is detached from its window.
 */
package com.hp.linkreadersdk.widget;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.coins.action.CoinAction;
import com.hp.linkreadersdk.coins.error.CoinError;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.coins.tip.CoinTipData;
import com.hp.linkreadersdk.utils.OkDownloaderSizeMessenger;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class CoinView extends LinearLayout {

    /**
     * Label line caps are chosen by device orientation. Portrait allows 9 lines with no ellipsis;
     * landscape allows 4 and ends with an ellipsis.
     */
    public final static int     LABEL_MAX_LINES_PORTRAIT = 9;
    public final static int     LABEL_MAX_LINES_LANDSCAPE = 4;
    public final static int     LABEL_MAX_EMS = 5;
    /**
     * The offset and radius feed the label's black drop shadow. HORIZONTAL_TEXT_PADDING is the
     * padding in pixels on each side of the label in vertical layout.
     */
    public final static int SHADOW_OFFSET = 5;
    public static final float SHADOW_RADIUS = 4.0f;
    public static final int HORIZONTAL_TEXT_PADDING = 5;
    private final PayoffAction payoffAction;
    private final CoinAction coinAction;
    private ImageView imageView;
    private TextView textView;
    private AnimatorSet animatorSet;
    /**
     * CoinsLayout sets this from the coin's place in its row; this class only stores it.
     */
    private CoinTipData.Align align;
    private Picasso picasso;
    private Bus bus;
    /**
     * Byte size of the downloaded icon as reported on the bus. It stays 0 until a matching event
     * arrives.
     */
    private int bitmapBytes;

    /**
     * A callback listener to know when the coin has successfully loaded its icon
     */
    public static interface CoinLoadedCallback {
        /**
         * position is the value given to the constructor, passed back unchanged.
         */
        public void onCoinLoaded(CoinView coinView, int position);
    }

    public CoinView(Context context, PayoffAction payoff, CoinAction coinAction, int position, Picasso picasso, Bus bus) {
        // Delegates with a null load callback, so a finished icon load reports to no one.
        this(context, payoff, coinAction, null, position, picasso, bus);
    }

    public CoinView(Context context, PayoffAction payoff, CoinAction coinAction, CoinLoadedCallback coinLoadedCallback,
                    int position, Picasso picasso, Bus bus) {
        super(context);
        this.payoffAction = payoff;
        this.coinAction = coinAction;
        this.picasso = picasso;
        this.bus = bus;
        // From here the bus delivers DownloadedSizeEvent to imageDownloaded; the matching
        // unregister is in onDetachedFromWindow.
        this.bus.register(this);
        init(context, coinLoadedCallback, position);
    }

    /**
     * Animates the coin performing a scale and fade out animation
     */
    public void animateCoin() {
        // A pulse already running is left to finish rather than restarted, so rapid repeated calls
        // give a single pulse.
        if (animatorSet.isRunning()) {
            return;
        }
        animatorSet.start();
    }


    public void performAction(boolean isFirstTime) throws CoinError {

        // A missing action throws an unchecked exception; any CoinError raised by the action
        // itself passes to the caller.
        if (coinAction == null) {
            throw new IllegalStateException("Coin action is null");
        }

        coinAction.perform(isFirstTime);

    }

    public void setAnimatorListener(AnimatorListenerAdapter mAnimatorListenerAdapter) {
        // Listeners accumulate: each call adds one more, and all of them fire on every pulse.
        animatorSet.addListener(mAnimatorListenerAdapter);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Once the icon exists, the listener goes on the icon and the label rather than on this
        // layout, so taps on the padding around them do not run it.
        if (imageView != null) {
            imageView.setOnClickListener(l);
            if (textView != null) {
                // also set listener to text view
                textView.setOnClickListener(l);
            }
        } else {
            super.setOnClickListener(l);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bus.unregister(this);
        Log.i("CoinView", "Coin view detached from window");
    }

    public void setAlign(CoinTipData.Align align) {
        this.align = align;
    }

    private void init(Context context, CoinLoadedCallback coinLoadedCallback, int position) {
        Injector.getObjectGraph().inject(this);

        // Icon beside label in landscape, icon above label in portrait. This goes through the
        // overridden setOrientation, which creates and configures the label before initTextView
        // runs.
        if (isInLandscapeOrientation()) {
            setOrientation(HORIZONTAL);
        } else {
            setOrientation(VERTICAL);
        }

        setLayoutPadding();
        // The icon is added before the label, which places it first: on top, or on the left.
        initImageView(context, coinLoadedCallback, position);
        initTextView();
        setClickable(true);
        setBackground(getResources().getDrawable(R.drawable.coin_background));

        createAnimatorSet();

    }

    private boolean isInLandscapeOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void createAnimatorSet() {
        // Each property goes to 60% scale or 50% alpha in 100 ms. With one REVERSE repeat it then
        // returns to 1 in another 100 ms, so a pulse lasts about 200 ms and leaves the coin
        // unchanged.
        ObjectAnimator shrinkHeightAnimator = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, 0.6f);
        ObjectAnimator shrinkWidthAnimator = ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 0.6f);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0.5f);

        shrinkWidthAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        shrinkWidthAnimator.setRepeatCount(1);
        shrinkHeightAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        shrinkHeightAnimator.setRepeatCount(1);
        fadeAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        fadeAnimator.setRepeatCount(1);

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(100);
        animatorSet.playTogether(shrinkWidthAnimator, shrinkHeightAnimator, fadeAnimator);
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // Uses getTextView because init calls this before initTextView, when the label may not
        // exist yet.
        getTextView().setLayoutParams(getTextViewLayoutParamsByLayoutOrientation(orientation));

        // respect also the max label lines depending on the orientation
        if (isInLandscapeOrientation()) {
            getTextView().setMaxLines(LABEL_MAX_LINES_LANDSCAPE);
            getTextView().setEllipsize(TextUtils.TruncateAt.END);
        } else {
            getTextView().setMaxLines(LABEL_MAX_LINES_PORTRAIT);
            getTextView().setEllipsize(null);
        }
    }

    private LayoutParams getTextViewLayoutParamsByLayoutOrientation(int orientation) {
        // Also resets the label padding as a side effect. Horizontal layout puts a left margin
        // between icon and label; vertical layout uses a top margin and 5 px of side padding.
        if (orientation == HORIZONTAL) {
            getTextView().setPadding(0, 0, 0, 0);
            LayoutParams textViewLayoutParams = createWrapContentLayoutParams();
            textViewLayoutParams.topMargin = 0;
            textViewLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.coin_text_margin);
            textViewLayoutParams.gravity = Gravity.CENTER;
            return textViewLayoutParams;
        } else {
            getTextView().setPadding(HORIZONTAL_TEXT_PADDING, 0, HORIZONTAL_TEXT_PADDING, 0);
            LayoutParams textViewLayoutParams = createWrapContentLayoutParams();
            textViewLayoutParams.gravity = Gravity.CENTER;
            textViewLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.coin_text_margin);
            textViewLayoutParams.leftMargin = 0;
            return textViewLayoutParams;
        }
    }

    private static LayoutParams createWrapContentLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private TextView getTextView() {
        // Created on first use so setOrientation can configure the label before initTextView adds
        // it. Later calls return the same instance.
        if (textView == null) {
            textView = new TextView(getContext());
        }
        return textView;
    }

    private void initTextView() {
        getTextView().setGravity(Gravity.CENTER);
        textView.setText(payoffAction.getLabel());
        textView.setTextColor(Color.WHITE);
        textView.setShadowLayer(SHADOW_RADIUS, SHADOW_OFFSET, SHADOW_OFFSET, Color.BLACK);
        textView.setMaxEms(LABEL_MAX_EMS);

        if (isInLandscapeOrientation()) {
            textView.setMaxLines(LABEL_MAX_LINES_LANDSCAPE);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            textView.setMaxLines(LABEL_MAX_LINES_PORTRAIT);
            textView.setEllipsize(null);
        }

        // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX and not
        // scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coin_text_size));
        // init has already set the orientation, so these params match the current layout.
        addView(textView, getTextViewLayoutParamsByLayoutOrientation(getOrientation()));
    }

    private void initImageView(Context context, CoinLoadedCallback coinLoadedCallback, int position) {
        imageView = new ImageView(context);
        int coinSize = getResources().getDimensionPixelSize(R.dimen.coin_size);
        LayoutParams imageParams = new LayoutParams(coinSize, coinSize);
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The load starts before the image view is added; Picasso fills it in when the request
        // completes.
        retrieveCoinIcon(context, coinLoadedCallback, position);
        addView(imageView, imageParams);
    }

    public int getBitmapBytes() {
        return bitmapBytes;
    }

    private void retrieveCoinIcon(Context context, CoinLoadedCallback coinLoadedCallback, int position) {
        // A null or empty icon URL skips the network and shows the failure drawable directly.
        if (!TextUtils.isEmpty(payoffAction.getIconUrl())) {
            picasso.load(payoffAction.getIcon().getUrl()).into(imageView, createPicassoCallback(context, coinLoadedCallback, position));
        } else {
            loadCoinFailIcon(context, coinLoadedCallback, position);
        }
    }

    @Subscribe
    public void imageDownloaded(OkDownloaderSizeMessenger.DownloadedSizeEvent downloadedSizeEvent) {
        // Only events for this coin's icon URL count, and events for other coins on the same bus
        // are ignored. A later event for the same URL overwrites the earlier count.
        if (!TextUtils.isEmpty(payoffAction.getIconUrl()) &&
            payoffAction.getIconUrl().equals(downloadedSizeEvent.getUrl())) {
            bitmapBytes = downloadedSizeEvent.getByteCount();
        }
    }

    private void loadCoinFailIcon(Context context, CoinLoadedCallback coinLoadedCallback, int position) {
        // Uses the same kind of callback, so a successful fallback still reports the coin as
        // loaded at its position.
        Picasso.with(context).load(R.drawable.coin_load_fail).into(imageView, createPicassoCallback(context, coinLoadedCallback, position));
    }

    private Callback createPicassoCallback(final Context context, final CoinLoadedCallback coinLoadedCallback, final int position) {
        Callback coinTipImageCallback = new Callback() {

            @Override
            public void onSuccess() {
                // With a null callback, as from the shorter constructor, success does nothing.
                if (coinLoadedCallback != null) {
                    coinLoadedCallback.onCoinLoaded(CoinView.this, position);
                }
            }

            @Override
            public void onError() {
                // On error, the failure drawable is requested with a new callback built from the
                // same arguments.
                loadCoinFailIcon(context, coinLoadedCallback, position);
            }

        };

        return coinTipImageCallback;
    }

    private void setLayoutPadding() {
        // Equal padding, in pixels, on all four sides.
        int padding = getResources().getDimensionPixelSize(R.dimen.coin_layout_padding);
        setPadding(padding, padding, padding, padding);
    }
}
