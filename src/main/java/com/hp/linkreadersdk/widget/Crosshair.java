/*
 * Draws a scanning frame as four light-blue corner brackets at the view's edges. Scaling driven by
 * motion, and blinking, are handed to a CrosshairAnimator. Each constructor creates the animator,
 * which starts when the view is attached and stops when it is detached. Sensor listening therefore
 * runs only while the view is in a window.
 */
package com.hp.linkreadersdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.hp.linkreadersdk.R;

public class Crosshair extends View {

    /**
     * Converted with the display density at draw time; at density 2.0 the stroke is 17 px.
     */
    public static final float STROKE_WIDTH_DP = 8.5f;
    private static final int TIMES_TO_BLINK = 4;
    CrosshairAnimator crosshairAnimator;
    private float cornerSizePx = 0f;

    public Crosshair(Context context) {
        super(context);
        crosshairAnimator = new CrosshairAnimator(context);
    }

    public Crosshair(Context context, AttributeSet attrs) {
        super(context, attrs);
        crosshairAnimator = new CrosshairAnimator(context);
    }

    public Crosshair(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        crosshairAnimator = new CrosshairAnimator(context);
    }

    public void blink() {
        // Each blink hides and shows the view this many times.
        crosshairAnimator.blink(TIMES_TO_BLINK);
    }

    public void show() {
        // Sets the stop flag so a running blink loop ends after its next show step, and makes the
        // view visible immediately.
        crosshairAnimator.stopBlinking();
        setVisibility(VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Corners are computed from the current width and height on every draw, so they follow
        // size changes.
        drawCorners(canvas, createPaint());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Edit mode is the layout preview; sensor registration and animation are skipped there.
        if (!isInEditMode()) {
            crosshairAnimator.start(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        crosshairAnimator.stop();
    }


    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.hp_light_blue));
        paint.setStrokeWidth(toPixels(STROKE_WIDTH_DP));
        return paint;
    }

    private void drawCorners(Canvas canvas, Paint paint) {

        drawUpperLeftCorner(canvas, paint);
        drawLowerLeftCorner(canvas, paint);
        drawLowerRightCorner(canvas, paint);
        drawUpperRightCorner(canvas, paint);
    }

    private void drawUpperRightCorner(Canvas canvas, Paint paint) {
        // Each corner is two lines of corner-size length along the two edges. With width 300 and
        // size 40, this one spans x 260 to 300 at y 0, and y 0 to 40 at x 300.
        canvas.drawLine(getWidth(), 0, getWidth()-getCornerSizePx(), 0, paint);
        canvas.drawLine(getWidth(), 0, getWidth(), 0 + getCornerSizePx(), paint);
    }

    private void drawLowerRightCorner(Canvas canvas, Paint paint) {
        canvas.drawLine(getWidth(), getHeight(), getWidth()-getCornerSizePx(), getHeight(), paint);
        canvas.drawLine(getWidth(), getHeight(), getWidth(), getHeight() - getCornerSizePx(), paint);
    }

    private void drawLowerLeftCorner(Canvas canvas, Paint paint) {
        canvas.drawLine(0, getHeight(), 0 + getCornerSizePx(), getHeight(), paint);
        canvas.drawLine(0, getHeight(), 0, getHeight() - getCornerSizePx(), paint);
    }

    private void drawUpperLeftCorner(Canvas canvas, Paint paint) {
        canvas.drawLine(0, 0, 0 + getCornerSizePx(), 0, paint);
        canvas.drawLine(0, 0, 0, 0 + getCornerSizePx(), paint);
    }

    /**
     * Cached, with 0 meaning "not computed yet". getDimension already returns pixels, so no further
     * scaling is applied. For example, a 20 dp resource at density 2.0 yields 40 px.
     */
    private float getCornerSizePx() {
        if (cornerSizePx == 0f) {
            cornerSizePx = getContext().getResources().getDimension(R.dimen.crosshair_corner_size);
        }
        return cornerSizePx;
    }

    private float toPixels(float dps) {
        // Converts dp to px by multiplying by the screen density.
        return dps * getResources().getDisplayMetrics().density;
    }
}
