/*
 * Draws a light-grey crosshair of four short strokes around the view centre and shifts the whole
 * view by a horizontal and vertical offset. Offsets come from either setCenterOffset overload or
 * are recomputed in onLayout from a stored percentage of the laid-out height. Each path rebuilds
 * the Path, moves the view and invalidates, and onDraw then strokes the cached Path with the
 * shared Paint.
 */
package com.talbemex.dis.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talbemex.dis.interfaces.DISReticleOffset;

public class DISReticuleDrawable extends View implements DISReticleOffset {

  private static final String TAG = "DISReticuleDrawable";
  private static final int STROKE_WIDTH = 2;
  private static final float LINE_FACTOR = 10f;
  private static final int PADDING_FACTOR = 12;
  private Path mReticulePath;
  private final Paint mPaint;
  private float mHOffset = (float) 0.0;
  private float mVOffset = (float) 0.0;
  private int mParentWidth;
  private int mParentHeight;
  private float mVerticalPercentage = 0;

  public DISReticuleDrawable(Context context, AttributeSet attrs) {
    super(context, attrs);

    mReticulePath = new Path();
    mPaint = new Paint();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    if (changed) {
      // Half extents are taken and later doubled, so an odd width such as 301 is recorded as 300.
      // A zero half falls back to the right or top coordinate.
      int w = (r - l) / 2;
      int h = (b - t) / 2;

      if (w == 0) {
        w = r;
      }
      if (h == 0) {
        h = t;
      }
      mParentWidth = w * 2;
      mParentHeight = h * 2;

      // A percentage set before layout was applied to a zero height, so it is reapplied here: 25
      // percent of 800 px gives a 200 px offset.
      if (mVerticalPercentage != 0) {
        mVOffset = mParentHeight * mVerticalPercentage;
      }

      drawReticule();
    }
  }

  public void setCenterOffset(float hOffset, float vOffset) {
    mHOffset = hOffset;
    mVOffset = vOffset;

    drawReticule();
  }

  @Override
  public void setCenterOffset(int vOffset) {
    // The int is read as a percentage, so 25 becomes 0.25. Before the first layout mParentHeight
    // is 0, so the offset stays 0 until onLayout reapplies it.
    mVerticalPercentage = (float) vOffset / 100.0f;
    mHOffset = 0.0f;
    mVOffset = mParentHeight * mVerticalPercentage;
    drawReticule();
  }

  private void drawReticule() {

    // get pixel density, used to calculate stroke width
    final float scale = getContext().getResources().getDisplayMetrics().density;
    // Converts 2 dp to whole pixels. At density 2.0 this gives 4.5, which is cast down to 4.
    int stroke_width = (int) (STROKE_WIDTH * scale + 0.5f);

    // setup paint
    mPaint.setARGB(255, 204, 204, 204);
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeWidth(stroke_width);

    int width = getWidth();
    int height = getHeight();

    int cX = width >> 1;
    int cY = height >> 1;

    int size;
    if (width > height){
      size = height;
    } else{
      size = width;
    }
    // Both lengths come from the shorter side. Padding uses integer division, so a size of 240
    // leaves a 20 px gap before strokes 24 px long.
    float padding = size / PADDING_FACTOR;
    float lineSize = size / LINE_FACTOR;

    Log.d(TAG, "RET: w: " + width + ", h: " + height + ", cX: " + cX + ", cY: "
        + cY);

    mReticulePath = null;
    mReticulePath = new Path();

    // top
    mReticulePath.moveTo(cX, cY - padding);
    mReticulePath.lineTo(cX, cY - padding - lineSize);
    // bottom
    mReticulePath.moveTo(cX, cY + padding);
    mReticulePath.lineTo(cX, cY + padding + lineSize);
    // left
    mReticulePath.moveTo(cX - padding, cY);
    mReticulePath.lineTo(cX - padding - lineSize, cY);
    // right
    mReticulePath.moveTo(cX + padding, cY);
    mReticulePath.lineTo(cX + padding + lineSize, cY);

    // move view
    float v;
    // The offsets are added to the current position rather than assigned, so each call moves the
    // view by that amount again.
    v = getX();
    setX(v + mHOffset);
    v = getY();
    setY(v + mVOffset);

    invalidate();
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
    canvas.drawPath(mReticulePath, mPaint);
  }

}
