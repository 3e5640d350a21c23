package com.hp.linkreadersdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * Base of the payoff fragments. It keeps the activity it is attached to as {@code context}.
 */
public class BaseFragment extends Fragment {

    protected Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }
}
