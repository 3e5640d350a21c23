/*
 * Relays presentation lifecycle events between components through one app-wide broadcast action,
 * with the kind of event carried in a string extra. A listener calls
 * registerDismissBroadcastReceiver with a PresentationCallback. The send methods then build an
 * Intent with that action and extra, and the receiver maps the extra back to a callback method.
 */
package com.hp.linkreadersdk.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hp.linkreadersdk.PresentationCallback;

public class PresentationBroadcastEvents {

    private static final String ACTION_BROADCAST = "com.hp.linkreadersdk.presentation.dismiss";
    private static final String ACTION = "com.hp.linkreadersdk.presentation.dismiss.action";

    private static final String DID_DISMISS = "com.hp.linkreadersdk.presentation.did.dismiss";
    private static final String PRESENTING = "com.hp.linkreadersdk.presentation.presenting";


    /**
     * The caller owns the returned receiver and must pass it to Context.unregisterReceiver when
     * finished with it, because it stays registered until then.
     */
    public static BroadcastReceiver registerDismissBroadcastReceiver(final PresentationCallback
                                                                             presentationCallback,
                                                                     Context context){
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra yields null, and a null or unrecognised value falls through
                // every branch, so no callback runs; matching ignores case.
                String action = intent.getStringExtra(ACTION);
                if(action != null && action.equalsIgnoreCase(DID_DISMISS))
                    presentationCallback.presentationDidDismiss();
                else if(action != null && action.equalsIgnoreCase("com.hp.linkreadersdk" +
                        ".presentation.will.dismiss"))
                    presentationCallback.presentationWillDismiss();
                else if(action != null && action.equalsIgnoreCase(PRESENTING))
                    presentationCallback.isPresenting();
            }
        };

        IntentFilter intentFilter = new IntentFilter(ACTION_BROADCAST);
        context.registerReceiver(broadcastReceiver,intentFilter);

        return broadcastReceiver;
    }

    public static void sendDidDismissEvent(Context context){
        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(ACTION, DID_DISMISS);
        context.sendBroadcast(intent);
    }

    public static void sendIsPresentingEvent(Context context){
        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(ACTION, PRESENTING);
        context.sendBroadcast(intent);
    }
}
