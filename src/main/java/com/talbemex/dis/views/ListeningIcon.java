package com.talbemex.dis.views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talbemex.dms.R;

/**
 * ListeningIcon is a reusable helper to handle the visualizer animation shown when VL is listening
 */
public class ListeningIcon extends View {

    /**
     * Scales the circle from 65% to 100% over 2.5 s. RESTART jumps back to 65% and INFINITE
     * repeats without end.
     */
    private static final float ANIMATION_START = 0.65f;
    private static final float ANIMATION_END = 1.0f;
    private static final int ANIMATION_DURATION = 2500;

    private View mLayoutView = null;
    private ObjectAnimator mVizAnim = null;

    //region Construction / Initialization

    /***
     * Constructor - designed to be called programmatically
     * @param context
     * @param iconLayoutId an optional layout ID to wrap the visualizer element.  If not provided the default R.id.visualizer will be used.
     */
    public ListeningIcon(Context context, int iconLayoutId) {
        super(context);
        initialize(context, iconLayoutId);
    }

    /**
     * Constructor taking XML-defined attributes
     * @param context
     * @param attrs XML-defined attributes
     * @param iconLayoutId an optional layout ID to wrap the visualizer element.  If not provided the default R.id.visualizer will be used.
     */
    public ListeningIcon(@NonNull Context context, @Nullable AttributeSet attrs, int iconLayoutId) {
        super(context, attrs);
        initialize(context, iconLayoutId);
    }

    /**
     * Constructor taking XML-defined attributes, looking up the elements in a parent view
     * @param context
     * @param parentView Parent View
     * @param attrs XML-defined attributes
     * @param iconLayoutId an optional layout ID to wrap the visualizer element.  If not provided the default R.id.visualizer will be used.
     */
    public ListeningIcon(@NonNull Context context, @NonNull View parentView, @Nullable AttributeSet attrs, int iconLayoutId) {
        // Lookups go through parentView instead of the context.
        super(context, attrs);
        initialize(parentView, iconLayoutId);
    }

    /**
     * Initializer
     * @param context of the View
     * @param iconLayoutId
     */
    private void initialize(Object context, int iconLayoutId) {
        // 0 stands for no layout ID and selects R.id.visualizer.
        if (iconLayoutId == 0) iconLayoutId = R.id.visualizer;

        ImageView circle;
        //Look in Activity
        if (context instanceof Activity) {
            mLayoutView = ((Activity) context).findViewById(iconLayoutId);
            // The view found by viz_circle must be an ImageView or the cast throws.
            circle = (ImageView) ((Activity) context).findViewById(R.id.viz_circle);
        //Look in ParentView
        } else if (context instanceof View) {
            mLayoutView = ((View) context).findViewById(iconLayoutId);
            circle = (ImageView) ((View) context).findViewById(R.id.viz_circle);
        } else {
            mLayoutView = findViewById(iconLayoutId);
            circle = (ImageView) findViewById(R.id.viz_circle);
        }
        //Set up the circle icon animation values
        mVizAnim =  ObjectAnimator.ofPropertyValuesHolder(circle,
            PropertyValuesHolder.ofFloat("scaleX", ANIMATION_START, ANIMATION_END),
            PropertyValuesHolder.ofFloat("scaleY", ANIMATION_START, ANIMATION_END));
        mVizAnim.setRepeatCount(ObjectAnimator.INFINITE);
        mVizAnim.setRepeatMode(ObjectAnimator.RESTART);
        mVizAnim.setDuration(ANIMATION_DURATION);
    }
    //endregion

    //region Visibility State
    /**
     * Overridden to convey visibility to the layout, not this base View class
     * @param visibility
     */
    @Override
    public void setVisibility(int visibility) {
        // mLayoutView is null when the ID was not found, and then only this view changes.
        super.setVisibility(visibility);
        if (mLayoutView != null) mLayoutView.setVisibility(visibility);
    }
    //endregion

    //region Animation
    /**
     * Kick off the visualizer animation
     */
    public void startAnimation() {
        mVizAnim.start();
    }
    //endregion
}
