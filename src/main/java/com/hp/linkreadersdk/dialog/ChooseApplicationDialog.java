/*
 * Shows a list of apps that can receive shared text, and when one is tapped, sends the share
 * content directly to that app's activity. The share content, label and list of ResolveInfo
 * entries arrive in the fragment arguments. onCreate copies them into fields that onCreateDialog
 * and the click handler read later.
 */
package com.hp.linkreadersdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.utils.Log;
import com.hp.linkreadersdk.utils.ShareIntentFactory;

import java.util.ArrayList;

public class ChooseApplicationDialog extends BaseDialog {
    private String shareContent;
    private String shareLabel;
    ShareIntentFactory intentFactory;
    private ArrayList<ResolveInfo> applicationsInfo;
    public final static String SHARE_CONTENT = "SHARE_CONTENT";
    public final static String SHARE_LABEL = "SHARE_LABEL";
    public static String APPLICATIONS = "Applications";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content and label are required, and a missing one fails here. The application list is
        // not checked, so a missing list only shows up when the adapter is built.
        if (!getArguments().containsKey(SHARE_CONTENT) || !getArguments().containsKey(SHARE_LABEL)) {
            throw new IllegalArgumentException("ChooseApplicationDialog created without share content or share label");
        }
        shareContent = getArguments().getString(SHARE_CONTENT);
        shareLabel = getArguments().getString(SHARE_LABEL);
        intentFactory = new ShareIntentFactory();
        applicationsInfo = getArguments().getParcelableArrayList(APPLICATIONS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.share_dialog_title));

        // Rows appear in the order of the list passed in the arguments, so the tapped index
        // "which" maps directly to that entry.
        final ChooseApplicationListAdapter adapter = new ChooseApplicationListAdapter(getActivity(), R.layout.share_item, applicationsInfo);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(adapter, which);
            }
        });
        return builder.create();
    }

    private void startIntent(ChooseApplicationListAdapter adapter, int which) {
        ResolveInfo app = adapter.getItem(which);
        Log.i("LIVELINK_SDK", "selected package " + app.activityInfo.packageName);
        Intent intent = intentFactory.createSendIntent(shareContent, shareLabel);
        // Setting an explicit class name sends the intent to exactly the tapped activity, instead
        // of letting the system ask the user to choose again.
        intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
        ChooseApplicationDialog.this.getActivity().startActivity(intent);
    }

}
