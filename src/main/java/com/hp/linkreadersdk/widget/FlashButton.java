/*
 * Image button that toggles the camera torch and cross-fades between the off and on light icons.
 * Every constructor runs init, which injects Bus and FlashHelper from the global object graph,
 * registers on the bus, hides the button when the device has no flash, resets the icon to off,
 * installs the click handler and enables the button. Torch calls go to Camera2Wrapper when
 * Utils.isAndroidLAndUsingCamera2 is true and to CameraWrapper otherwise. A SecurityException is
 * caught, shown as a toast and logged. The icon is flipped separately from the torch, by reversing
 * or resetting a TransitionDrawable.
 */
package com.hp.linkreadersdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.talbemex.dms.helpers.camerahelper.Camera2Wrapper;
import com.talbemex.dms.helpers.camerahelper.CameraWrapper;
import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.utils.FlashHelper;
import com.hp.linkreadersdk.utils.Log;
import com.hp.linkreadersdk.utils.Utils;
import com.squareup.otto.Bus;

import javax.inject.Inject;

@SuppressLint("AppCompatCustomView")
public class FlashButton extends ImageView {

    @Inject Bus bus;
    @Inject FlashHelper flashHelper;

    private TransitionDrawable flashButtonTransition;
    /**
     * Gates clicks; isEnabled and setEnabled override View's methods without calling super, so the
     * view's own enabled state is left unchanged.
     */
    private boolean enabled = false;

    public FlashButton(Context context) {
        super(context);
        init();
    }

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlashButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void turnOff() {
        try {
            if (Utils.isAndroidLAndUsingCamera2()) {
                Camera2Wrapper.get().setTorch(false);
            } else {
                CameraWrapper.get().setTorch(false);
            }
            this.turnOffFlashButton();
        } catch (SecurityException se) {
            Toast.makeText(getContext(), "Camera Permissions not Granted" , Toast.LENGTH_SHORT).show();
            Log.e("LIVELINK_SDK", "Camera is not available.", se);
        }
    }


    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Disabling switches the torch off first; enabling does not switch it on, so the
     * setEnabled(true) call in init leaves the torch alone.
     */
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            turnOff();
        }
        this.enabled = enabled;
    }

    /**
     * Injection must come first, because bus.register and hideWhenNotSupported use the injected
     * fields.
     */
    public void init() {
        Injector.getObjectGraph().inject(this);
        bus.register(this);
        setupInjection();
        hideWhenNotSupported();
        turnOffFlashButton();
        setupClickListener();
        setEnabled(true);
    }

    private void setupInjection() {
        Injector.getObjectGraph().inject(this);
    }

    private void setupClickListener() {
        Log.d("LIVELINK_SDK", "FlashButton:setupClickListener:83", null);

        this.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (enabled) {
                            toggleFlashButton();
                        }
                    }
                }
        );
    }

    private void hideWhenNotSupported() {
        if (!flashHelper.deviceHasFlash(getContext())) {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Creates and installs the drawable if needed and resets it to layer 0, which is off. It then
     * drops the reference, so the next toggle builds a fresh transition that starts from off.
     */
    private void turnOffFlashButton() {
        getFlashButtonTransition().resetTransition();
        this.flashButtonTransition = null;
    }


    private void toggleFlashButton() {
        this.toggleFlash();
        this.toggleFlashButtonState();
    }

    /**
     * Reads the current torch state from the chosen wrapper and sets the opposite value.
     */
    private void toggleFlash() {
        try {
            if(Utils.isAndroidLAndUsingCamera2()) {
                if (Camera2Wrapper.get().isTorchOn()) {
                    Camera2Wrapper.get().setTorch(false);
                } else {
                    Camera2Wrapper.get().setTorch(true);
                }
            } else {
                if (CameraWrapper.get().isTorchOn()) {
                    CameraWrapper.get().setTorch(false);
                } else {
                    CameraWrapper.get().setTorch(true);
                }
            }
        } catch (SecurityException se) {
            Toast.makeText(getContext(), "Camera Permissions not Granted" , Toast.LENGTH_SHORT).show();
            Log.e("LIVELINK_SDK", "Camera is not available.", se);
        }
    }

    private void toggleFlashButtonState() {
        // Animates to the other layer over 300 ms: from a fresh drawable it goes off to on, and
        // the next call goes back.
        getFlashButtonTransition().reverseTransition(300);
    }

    private TransitionDrawable getFlashButtonTransition() {
        if (this.flashButtonTransition == null) {
            Drawable[] lightIcons = getLightIcons();
            this.flashButtonTransition = new TransitionDrawable(lightIcons);
            this.setImageDrawable(this.flashButtonTransition);
        }
        return this.flashButtonTransition;
    }

    /**
     * The order matters: index 0 is the off icon that resetTransition shows, and index 1 is the on
     * icon.
     */
    private Drawable[] getLightIcons() {
        return new Drawable[]
                {
                        getResources().getDrawable(R.drawable.light_icon_off),
                        getResources().getDrawable(R.drawable.light_icon_on)
                };
    }
}
