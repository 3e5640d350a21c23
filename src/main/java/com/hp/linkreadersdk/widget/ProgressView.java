/*
 * Spinner view that cycles four frame drawables every 300 ms, with optional caption text and a
 * background colour read from ProgressView attributes. A Handler on the main looper runs
 * animationRunnable, which fades to the next frame and reposts itself while the view is visible.
 * The loop starts when the view is attached and stops when it is detached; setVisibility cancels
 * it or restarts it.
 */
package com.hp.linkreadersdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hp.linkreadersdk.R;

public class ProgressView extends LinearLayout {

    private View rootView;
    private ImageView imageView;
    private TextView textView;
    /**
     * Initial values come from XML attributes. The defaults are no text, a transparent background
     * and white text.
     */
    private boolean showText = false;
    private CharSequence text;
    private int color;
    private int textColor;

    private Handler handler = new Handler(Looper.getMainLooper());

    private int[] images = new int[]{
            R.drawable.spinner_frame1,
            R.drawable.spinner_frame2,
            R.drawable.spinner_frame3,
            R.drawable.spinner_frame4
    };

    private int index = 0;
    private int animation_interval = 300;

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        TypedArray a = null;

        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);
            showText = a.getBoolean(R.styleable.ProgressView_progress_view_showText, false);
            text = a.getText(R.styleable.ProgressView_progress_view_text);
            color = a.getColor(R.styleable.ProgressView_progress_view_background, Color.TRANSPARENT);
            textColor = a.getColor(R.styleable.ProgressView_progress_view_textColor, Color.WHITE);
        } finally {
            a.recycle();
        }

        init(context);
    }

    /**
     * Skipped in the layout editor, so the child views stay null there. The setters below need
     * init to have run.
     */
    private void init(Context context) {

        if (isInEditMode()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates progress_view into this layout and finds the image and caption in it. The
        // caption is made visible only when showText is set.
        rootView = inflater.inflate(R.layout.progress_view, this);
        imageView = (ImageView) rootView.findViewById(R.id.progressImage);
        textView = (TextView) rootView.findViewById(R.id.progressText);
        if (showText) {
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(textColor);
            textView.setText(text);
        }
        rootView.findViewById(R.id.progress).setBackgroundColor(color);
    }

    /**
     * Only changes the caption's visibility; the showText field keeps its XML value.
     */
    public void setShowText(boolean showText) {
        if (showText) {
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(textColor);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Stored so that a later setShowText(true) reapplies it.
     */
    public void setTextColor(int color) {
        textColor = color;
        textView.setTextColor(textColor);
    }

    /**
     * Stored so that setShowText(true) shows it again.
     */
    public void setText(CharSequence text) {
        this.text = text;
        textView.setText(text);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so no frame runs against a detached view.
        handler.removeCallbacks(animationRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removed before posting, so repeated attaches never run two loops.
        handler.removeCallbacks(animationRunnable);
        handler.postDelayed(animationRunnable, animation_interval);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Any visibility change cancels the loop. Only VISIBLE while attached posts it again.
        handler.removeCallbacks(animationRunnable);

        if (visibility == View.VISIBLE && getWindowToken() != null) {
            handler.postDelayed(animationRunnable, animation_interval);
        }
    }

    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {

            // fromIndex is the current frame and index moves to the next one, wrapping: frame 3 is
            // followed by frame 0.
            int fromIndex = index++;
            if (index >= images.length) {
                index = 0;
            }

            // With cross-fade disabled, the current frame stays drawn while the next fades in over
            // it. The fade takes half the frame interval, 150 ms.
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                    getResources().getDrawable(images[fromIndex]),
                    getResources().getDrawable(images[index])
            });
            transition.setCrossFadeEnabled(false);
            imageView.setImageDrawable(transition);
            transition.startTransition(animation_interval / 2);

            // A view that is not VISIBLE stops the loop here; setVisibility(VISIBLE) restarts it.
            if (getVisibility() == VISIBLE) {
                handler.postDelayed(this, animation_interval);
            }
        }
    };
}
