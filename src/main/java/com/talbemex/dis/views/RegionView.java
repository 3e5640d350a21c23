package com.talbemex.dis.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * View showing a rectangular region covered by a configurable alpha level
 */
public class RegionView extends View {
    /**
     * A black cover faded to mAlpha with a transparent hole cut at the region, which is given as
     * fractions of the view size.
     */
    private Paint mPaint;
    private Rect mViewRect;
    private RectF mRegion;
    private RectF mRotatedRegion;
    private Matrix mRotationMatrix;
    private float mAlpha = 0.4f;
    private boolean mRegionActive;

    //region Construction & Initialization

    public RegionView(Context context) {
        super(context);
        initObjects();
    }

    public RegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initObjects();
    }

    public RegionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initObjects();
    }

    private void initObjects() {
        mPaint = new Paint();
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setAlpha(0);
        // CLEAR erases the pixels under the rectangle, leaving a hole through the black
        // background.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mViewRect = new Rect();
        mRegion = new RectF(0, 0, 1, 1);
        setBackgroundColor(Color.BLACK);
        // Starts fully transparent until a region smaller than the whole view is set.
        setAlpha(0f);
        mRegionActive = false;
        mRotatedRegion = new RectF();
        mRotationMatrix = new Matrix();
    }
    //endregion

    //region Configuration
    /**
     * Configures the size of the contained element based on container
     * size percentages
     * @param percentagesRect  a RectF holding the region as fractions of the view size, rotated with the display orientation as needed
     */
    public void setRegion(@NonNull RectF percentagesRect) {
        // Keeps the caller's RectF itself, so later edits to it show up at the next layout.
        mRegion = percentagesRect;
        updateDisplay();
        // the pixel rectangle is worked out in onLayout
        requestLayout();
        invalidate();
    }

    /**
     * Configures the alpha (transparency) for the covered area
     * @param alphaFloat 0 to 1 alpha level
     */
    public void setRegionAlpha(float alphaFloat) {
        mAlpha = alphaFloat;
        updateDisplay();
    }

    private void updateDisplay() {
        // Active only when the region is narrower or shorter than the full 0..1 span. A full
        // region hides the cover.
        mRegionActive = mRegion.width() < 1 || mRegion.height() < 1;
        setAlpha(mRegionActive ? mAlpha : 0f);
    }
    //endregion

    //region Layout
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int pW = getWidth();
        int pH = getHeight();

        // Handle screen rotation
        RectF region = mRegion;
        // Display rotation 0 to 3 gives 0, -90, -180 or -270 degrees, turned about the center of
        // the unit square. The context must be an Activity or the cast throws.
        int rot = -90 * ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();
        if (rot != 0) {
            mRotationMatrix.setRotate(rot, 0.5f, 0.5f);
            mRotationMatrix.mapRect(mRotatedRegion, mRegion);
            region = mRotatedRegion;
        }

        // scale the region fractions to the view size
        mViewRect.left = (int) (pW * region.left);
        mViewRect.top = (int) (pH * region.top);
        mViewRect.right = (int) (pW * region.right);
        mViewRect.bottom = (int) (pH * region.bottom);
    }
    //endregion

    //region Drawing
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //Only draw when region is active
        if (mRegionActive) canvas.drawRect(mViewRect, mPaint);
    }
    //endregion
}
