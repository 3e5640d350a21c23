/*
 * Makes the crosshair react to device motion. While the accelerometer shows movement the view goes
 * to full size, and after 400 ms without movement it shrinks to 60% over 1.5 s. start binds a
 * view, builds the scale animators and registers for sensor events. stop unregisters, cancels the
 * pending shrink and drops the view, and the delayed tasks check the view for null before using
 * it. blink hides and shows the view every 100 ms and suspends motion handling while it runs.
 */
package com.hp.linkreadersdk.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class CrosshairAnimator implements SensorEventListener {

    private static final int SHRINKING_DURATION_MILLIS = 1500;
    private static final int ENLARGING_DURATION_MILLIS = 100;
    /**
     * Movement counts when any single axis, after gravity is removed, exceeds this value in m/s².
     */
    private static final double ACCELERATION_THRESHOLD = 1.4d;
    private static final int SHRINK_DELAY_MILLIS = 400;
    private static final int BLINKING_INTERVAL_MILLIS = 100;

    private final AnimatorSet shrinkAnimatorSet = new AnimatorSet();
    private final AnimatorSet enlargeAnimatorSet = new AnimatorSet();
    /**
     * Low-pass weight for the gravity estimate: each reading moves the estimate 20% toward the new
     * value.
     */
    private final float alpha = 0.8f;
    private final float[] linearAcceleration = new float[3];
    SensorManager sensorManager;
    private ObjectAnimator yShrinkAnimator;
    private ObjectAnimator xShrinkAnimator;
    private ObjectAnimator yEnlargeAnimator;
    private ObjectAnimator xEnlargeAnimator;
    private View crosshair;
    private Sensor accelerometer;
    /**
     * Starts true to match the view's initial full scale; the two animator sets' end listeners
     * keep it updated.
     */
    private boolean isLarge = true;
    private float[] gravity = new float[3];
    private Timer shrinkTimer;
    private boolean isBlinking = false;
    /**
     * Set by stopBlinking; the blink loop reads it and clears it.
     */
    private boolean stopBlinking = false;

    public CrosshairAnimator(Context context) {
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * The animator sets are built for the first view and retargeted to the view of every later
     * start.
     */
    public void start(Crosshair crosshair) {
        this.crosshair = crosshair;
        createObjectAnimators();
        setupAnimatorSets();
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        // Unregistering first stops new readings from scheduling another shrink after the view is
        // dropped.
        sensorManager.unregisterListener(this);
        cancelShrinkTimer();
        crosshair = null;
    }

    public void blink(final int times) {

        // Without a view nothing can blink, so any pending stop request is cleared.
        if (crosshair == null) {
            stopBlinking = false;
            return;
        }

        crosshair.setVisibility(View.GONE);
        isBlinking = true;
        // Duration 0 snaps the view to small scale at once, after ending any enlarge in progress.
        shrink(0);
        // Trace for 4: hide, show after 100 ms, next call after another 100 ms, repeated four
        // times. blink(0) then hides the view once more and clears the flags, leaving it GONE.
        if (times<1) {
            isBlinking = false;
            stopBlinking = false;
            return;
        }

        if (crosshair != null) {
            crosshair.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (crosshair != null) {
                        crosshair.setVisibility(View.VISIBLE);
                        Handler handler = crosshair.getHandler();
                        // A stop request or a missing handler ends the loop here and leaves the
                        // view visible.
                        if (handler!= null && !stopBlinking) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                        blink(times - 1);
                                }
                            }, BLINKING_INTERVAL_MILLIS);
                        } else {
                            stopBlinking = false;
                            isBlinking = false;
                        }
                    }
                }
            }, BLINKING_INTERVAL_MILLIS);
        }
    }

    public void stopBlinking() {
        if (isBlinking) {
            stopBlinking = true;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Motion is ignored during a blink so enlarging does not interrupt it.
        if (isBlinking) return;
        if (accelerationExceedsThreshold(event)) {
            // Each movement enlarges the view and restarts the 400 ms countdown, so the shrink
            // runs only after movement stops.
            enlarge();
            cancelShrinkTimer();
            scheduleShrink();
        }
    }

    @Override
    public void onAccuracyChanged(android.hardware.Sensor sensor, int i) {
    }

    private boolean accelerationExceedsThreshold(SensorEvent event) {
        float[] values = eliminateGravity(event);
        return Math.abs(values[0]) > ACCELERATION_THRESHOLD || Math.abs(values[1]) > ACCELERATION_THRESHOLD || Math.abs(values[2]) > ACCELERATION_THRESHOLD;
    }

    private float[] eliminateGravity(SensorEvent event) {
        // High-pass filter: gravity is tracked as a running average and subtracted. From a zero
        // estimate, a steady 9.8 on z gives gravity 1.96 and a residual of 7.84, which is above
        // 1.4. The first readings after creation therefore count as movement until the average
        // settles.
        gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
        gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
        gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
        linearAcceleration[0] = event.values[0] - gravity[0];
        linearAcceleration[1] = event.values[1] - gravity[1];
        linearAcceleration[2] = event.values[2] - gravity[2];
        // The same array is overwritten and returned on every event.
        return linearAcceleration;
    }

    private void cancelShrinkTimer() {
        if (shrinkTimer != null) {
            // Timer.cancel drops the pending task; scheduleShrink creates a new Timer each time.
            shrinkTimer.cancel();
        }
    }

    private void scheduleShrink() {
        shrinkTimer = new Timer();
        // TimerTask runs on the Timer's own thread, so the shrink is posted to the view's handler
        // and runs on the UI thread. If the view has been dropped or has no handler, nothing
        // happens.
        shrinkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Handler handler = null;
                View view = crosshair;
                if (view != null) {
                    handler = view.getHandler();
                }

                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            shrink(SHRINKING_DURATION_MILLIS);
                        }
                    });
                }
            }
        }, SHRINK_DELAY_MILLIS);
    }

    private void shrink(int durationMillis) {
        // Only the shrink set's duration varies: 0 for blink and 1500 ms after motion stops.
        shrinkAnimatorSet.setDuration(durationMillis);
        // Ending the enlarge jumps it to full scale, and its listener sets isLarge true, so the
        // shrink below can start.
        if (enlargeAnimatorSet.isStarted()) {
            enlargeAnimatorSet.end();
        }
        if (isLarge && !shrinkAnimatorSet.isStarted()) {
            shrinkAnimatorSet.start();
        }
    }

    private void enlarge() {
        // Mirror of shrink: ending a running shrink sets isLarge false, which lets the enlarge
        // start.
        if (shrinkAnimatorSet.isStarted()) {
            shrinkAnimatorSet.end();
        }
        if (!isLarge && !enlargeAnimatorSet.isStarted()) {
            enlargeAnimatorSet.start();
        }
    }

    private void createObjectAnimators() {
        yShrinkAnimator = ObjectAnimator.ofFloat(crosshair, View.SCALE_Y, 1f, 0.6f);
        xShrinkAnimator = ObjectAnimator.ofFloat(crosshair, View.SCALE_X, 1f, 0.6f);
        yEnlargeAnimator = ObjectAnimator.ofFloat(crosshair, View.SCALE_Y, 0.6f, 1f);
        xEnlargeAnimator = ObjectAnimator.ofFloat(crosshair, View.SCALE_X, 0.6f, 1f);
    }

    private void setupAnimatorSets() {
        // Child animations are present only if an earlier start built the sets. In that case they
        // are only retargeted, which keeps their end listeners from being added a second time.
        if (!enlargeAnimatorSet.getChildAnimations().isEmpty()) {
            shrinkAnimatorSet.setTarget(crosshair);
            enlargeAnimatorSet.setTarget(crosshair);
            return;
        }
        setupShrinkAnimatorSet();
        setupEnlargeAnimatorSet();
    }

    private void setupEnlargeAnimatorSet() {
        enlargeAnimatorSet.playTogether(yEnlargeAnimator, xEnlargeAnimator);
        // The enlarge duration is fixed here, while shrink sets its own duration on each call.
        enlargeAnimatorSet.setDuration(ENLARGING_DURATION_MILLIS);
        enlargeAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isLarge = true;
            }
        });
    }

    private void setupShrinkAnimatorSet() {
        shrinkAnimatorSet.playTogether(yShrinkAnimator, xShrinkAnimator);
        shrinkAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isLarge = false;
            }
        });
    }
}
