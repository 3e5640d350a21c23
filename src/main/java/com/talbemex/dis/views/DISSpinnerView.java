/*
 * Shows a rotating single image as a busy indicator, with an optional background fill and a
 * centred overlay bitmap. start and stop post a SHOW_SPINNER message to a main-looper handler,
 * which either makes the view visible and starts the frame loop, or hides the view after a minimum
 * display time. The frame loop is a chain of HANDLE_SPINNER messages: each advances mSpinnerIndex
 * and reposts itself after 50 ms, while onDraw rotates the canvas by mDegrees times that index.
 * The index, the overlay and the handler queue are guarded by one reentrant lock, which the
 * handler, onDraw and the setters share.
 */
package com.talbemex.dis.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.talbemex.dis.interfaces.DISReticleOffset;
import com.talbemex.dms.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

public class DISSpinnerView extends ImageView implements DISReticleOffset {

  private static final String TAG = "SpinnerView";

  private static final int ONE_SECOND_MILLISECS = 1000;
  private static final int HANDLE_SPINNER = 100;
  private static final int SHOW_SPINNER = 101;
  /**
   * One twentieth of a second, i.e. 50 ms between frames. With the defaults of 20 steps of 18
   * degrees, one turn takes about one second.
   */
  private static final int CIRCLE_D_MILLISECS = ONE_SECOND_MILLISECS / 20;
  /**
   * After a stop, hide keeps the view visible this long before making it invisible.
   */
  private static final int CIRCLE_D_MILLISECS_MIN_DISPLAY_TIME_MS = 600;


  private int mSteps;
  private int mDegrees;

  private int mSingleImage;
  private int mSpinnerIndex = 0;
  private final ReentrantLock _lock = new ReentrantLock();

  private Paint mPaint;
  private Rect mViewRect;
  private Rect mSrcRect;
  private Rect mDestRect;

  private final SpinnerHandler mHandler = new SpinnerHandler(this); // Handler
                                                                    // used
                                                                    // for
                                                                    // frames
                                                                    // and sync
                                                                    // in
                                                                    // the
                                                                    // spinner

  private Bitmap mOverlayImage = null;
  private int mBackgroundColor = 0; // 0 is transparent (default)
  private int mBackgroundOpacity = 255;

  private float mHOffset;
  private float mVOffset;
  private int mParentWidth;
  private int mParentHeight;

  private boolean mStopFlag = false;

  private float mVerticalPercentage = 0;

  private CountDownTimer mTimer = null;


  /**
   * Holds the view weakly, so queued messages do not keep it alive; messages that arrive after the
   * view is collected are dropped.
   */
  private static class SpinnerHandler extends Handler {

    private final WeakReference<DISSpinnerView> mState;

    SpinnerHandler(DISSpinnerView state) {
      super(Looper.getMainLooper());
      mState = new WeakReference<>(state);
    }

    @Override
    public void handleMessage(Message msg) {

      DISSpinnerView state;

      if (msg != null) {
        state = mState.get();
        if (state != null) {
          switch (msg.what) {
            case HANDLE_SPINNER: {
              try {
                state._lock.lock();
                if (state.mStopFlag) {
                  state.mStopFlag = false;
                  state.StopTimer();
                }
                // Wraps the index to 0 before the increment, so the drawn steps run from 1 to
                // mSteps. A -1 left by StopTimer also restarts at 0.
                if (state.mSpinnerIndex <= 0 || state.mSpinnerIndex >= state.mSteps) {
                  state.mSpinnerIndex = 0;
                }
                // Invalidate triggers a redraw of the view
                state.invalidate();
                state.mSpinnerIndex++;
                state._lock.unlock();
                // After the increment the index is at least 1, so the next frame is always queued
                // 50 ms later.
                if (state.mSpinnerIndex != 0) {
                  state.updateSpinner(false);
                }
              } catch (Exception e) {
                Log.e(TAG, "SpinnerView.UpdateSpinnerRunnable.run", e);
              }
              break;
            }
            case SHOW_SPINNER: {
              // arg1 carries the flag set by activateSpinner: 1 starts the spinner, 0 stops it.
              boolean show = msg.arg1 != 0;
              if (show) {
                state.show();
                state.startSpinner();
              } else {
                state.stopSpinner();
                state.hide();
              }
              break;
            }
            default: {
              super.dispatchMessage(msg);
            }
          }
        }
      }
    }
  }

  private void initObjects() {

    mPaint = new Paint();
    mViewRect = new Rect();
    mSrcRect = new Rect();
    mDestRect = new Rect();

    // Defaults to 20 steps of 18 degrees, a full 360-degree turn per cycle.
    setSingleImage(R.drawable.spinner, 20, 18);
  }


  public DISSpinnerView(Context context) {
    super(context);
    initObjects();
  }

  public DISSpinnerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initObjects();
  }

  public DISSpinnerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initObjects();
  }

  public void setSingleImage(int drawable, int steps, int degrees){
    mSingleImage = drawable;
    mSteps = steps;
    mDegrees = degrees;
  }


  @Override
  public void setCenterOffset(int vOffset) {

    mVerticalPercentage = (float) vOffset / 100.0f;
    mHOffset = 0.0f;
    // This overload does not move the view. The new offset is applied by updateLocation on the
    // next changed layout.
    mVOffset = mParentHeight * mVerticalPercentage;

  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    if (changed) {
      // Full extents are doubled here, so a 100x50 view records a parent height of 100. A 25
      // percent setting then gives an mVOffset of 25, which updateLocation halves to a 12.5 px
      // move.
      int w = (r - l);
      int h = (b - t);

      if (w == 0) {
        w = r;
      }
      if (h == 0) {
        h = t;
      }
      mParentWidth = w * 2;
      mParentHeight = h * 2;

      if (mVerticalPercentage != 0) {
        mVOffset = mParentHeight * mVerticalPercentage;
      }

      updateLocation();
    }
  }

  private void updateLocation() {
    float v;
    // move view
    v = getX();
    // Half of each offset is added to the current position, so the move repeats on every changed
    // layout.
    setX(v + (mHOffset / 2));
    v = getY();
    setY(v + (mVOffset / 2));
  }

  public void SetBackgroundColor(int color) {
    mBackgroundColor = color;
  }

  public void SetBackgroundOpacity(int opacity) {
    mBackgroundOpacity = opacity;
  }


  @Override
  public void onDraw(Canvas canvas) {

    try {
      _lock.lock();

      // A colour of 0 means no background fill; otherwise the whole view is filled at
      // mBackgroundOpacity alpha.
      if (mBackgroundColor != 0) {
        mPaint.setColor(mBackgroundColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAlpha(mBackgroundOpacity);
        mViewRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(mViewRect, mPaint);
      }

      // rotate the canvas around the view center for the current spinner step
      canvas.save();
      // Only the ImageView content is rotated, and restore keeps the overlay drawn below upright.
      // For example, step 5 at 18 degrees rotates the image 90 degrees about the centre.
      canvas.rotate(mDegrees * mSpinnerIndex, getWidth() / 2, getHeight() / 2);
      super.onDraw(canvas);
      canvas.restore();


      // An index of -1 means StopTimer has run, and the overlay is then not drawn.
      if (mOverlayImage != null && mSpinnerIndex != -1) {

        // TODO: scale it as needed before displaying it.
        // scale it with the view dimensions.
        // set the center of the rectangmViewRect based on that if it fits
        int w = mOverlayImage.getWidth();
        int h = mOverlayImage.getHeight();
        if (w > 0 && h > 0) {
          mSrcRect.set(0, 0, w, h);
          // The overlay is drawn at its own size. A bitmap larger than the view gets a negative
          // origin and is clipped at the edges.
          int x = (getWidth() - w) / 2; // center the image L/R
          int y = (getHeight() - h) / 2; // center the image U/D
          mDestRect.set(x, y, x + w, y + h);
          canvas.drawBitmap(mOverlayImage, mSrcRect, mDestRect, null);
        }
      }

    } catch (Exception e) {
      Log.d(TAG, "DMSSpinnerView.onDraw", e);
    } finally {
      _lock.unlock();
    }

  }

  /**
   * Sets up the overlay image. It is drawn centered in the view at its own size.
   */
  public void SetOverlayImage(Bitmap bitmap) {

    try {
      _lock.lock();
      mOverlayImage = bitmap;
      _lock.unlock();
      invalidate();
    } catch (Exception e) {
      Log.d(TAG, "DMSSpinnerView.SetOverlayImage", e);
    }


  }

  public void start() {
    activateSpinner(true);
  }

  public void stop() {
    activateSpinner(false);
  }


  private void startSpinner() {

    try {
      _lock.lock();

      // Clears queued frames before restarting at index 0, so two frame chains do not run at once.
      // The lock is reentrant, so the nested lock in StopTimer does not block.
      StopTimer();
      setImageResource(mSingleImage);
      mSpinnerIndex = 0;
      // Sends the first frame at once; each later frame is delayed.
      updateSpinner(true);

      _lock.unlock();

    } catch (Exception e) {
      Log.d(TAG, "DMSSpinnerView.Start", e);
    }

  }

  private void stopSpinner() {
    _lock.lock();
    _lock.unlock();
  }

  private void StopTimer() {

    try {
      _lock.lock();
      // Removes every pending frame message. The -1 index hides the overlay until the next frame
      // resets it.
      mHandler.removeMessages(HANDLE_SPINNER);
      mSpinnerIndex = -1;
      _lock.unlock();
    } catch (Exception e) {
      Log.d(TAG, "DMSSpinnerView.StopTimer", e);
    }

  }

  private void updateSpinner(boolean now) {
    Message m = mHandler.obtainMessage(HANDLE_SPINNER);
    if (now) {
      m.sendToTarget();
    } else {
      mHandler.sendMessageDelayed(m, CIRCLE_D_MILLISECS); // Set the delay for
                                                          // the Handler
    }
  }

  private void show() {
    // Cancels a pending delayed hide, so a stop quickly followed by a start leaves the view
    // visible.
    if (mTimer != null) {
      mTimer.cancel();
    }
    if (!isShown()) {
      setVisibility(View.VISIBLE);
    }
  }

  private void hide() {

    final DISSpinnerView spinner = this;

    // Only a view that is currently shown gets hidden. The countdown has a single interval equal
    // to its length, so onFinish fires after 600 ms.
    if (isShown()) {

      if (mTimer != null) {
        mTimer.cancel();
      }

      mTimer = new CountDownTimer(CIRCLE_D_MILLISECS_MIN_DISPLAY_TIME_MS, CIRCLE_D_MILLISECS_MIN_DISPLAY_TIME_MS) {

        @Override
        public void onTick(long ms) {
        }

        @Override
        public void onFinish() {
          spinner.setVisibility(View.INVISIBLE);
        }
      };

      mTimer.start();
    }
  }

  private void activateSpinner(boolean start) {
    // the handler shows or hides the spinner on the main thread
    mHandler.obtainMessage(SHOW_SPINNER, start ? 1 : 0, 0, null).sendToTarget();
  }

}
