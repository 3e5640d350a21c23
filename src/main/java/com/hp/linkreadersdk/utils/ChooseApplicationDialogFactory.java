/*
 * Packs the applications, share content and share label into an argument bundle under
 * ChooseApplicationDialog's own keys and attaches it to a new dialog, which reads them back from
 * its arguments.
 */
package com.hp.linkreadersdk.utils;

import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.hp.linkreadersdk.dialog.ChooseApplicationDialog;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Builds the share chooser dialog with the apps to offer and the content and label to share.
 */
public class ChooseApplicationDialogFactory {

    @Inject
    public ChooseApplicationDialogFactory() {
    }

    public ChooseApplicationDialog create(List<ResolveInfo> applications, String shareContent, String shareLabel) {
        Bundle arguments = new Bundle();
        arguments.putString(ChooseApplicationDialog.SHARE_CONTENT, shareContent);
        arguments.putString(ChooseApplicationDialog.SHARE_LABEL, shareLabel);
        // The list is copied into a new ArrayList because the bundle call takes that type, so
        // later additions or removals on the caller's list do not reach the dialog.
        arguments.putParcelableArrayList(ChooseApplicationDialog.APPLICATIONS, new ArrayList<ResolveInfo>(applications));
        ChooseApplicationDialog dialog = new ChooseApplicationDialog();
        dialog.setArguments(arguments);
        return dialog;
    }
}
