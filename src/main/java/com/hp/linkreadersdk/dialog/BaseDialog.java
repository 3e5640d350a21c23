package com.hp.linkreadersdk.dialog;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.hp.linkreadersdk.Injector;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Base of the library's dialogs. The shared bus is injected when the dialog is created.
 */
public class BaseDialog extends DialogFragment {

    @Inject protected Bus bus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.getObjectGraph().inject(this);
    }
}
