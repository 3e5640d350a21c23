package com.hp.linkreadersdk;

import android.content.Context;

import android.os.Bundle;

import com.google.gson.Gson;
import com.hp.linkreadersdk.enums.LinkReaderSDKServiceLevel;
import com.hp.linkreadersdk.utils.LinkReaderPreferences;

/**
 * Puts a test behind the licence check by its own call, as the check itself never lets anyone
 * through here: a token restored into the graph's AuthTokenStore and the partner service level.
 */
final class BehindTheCheck {
    private BehindTheCheck() {
    }

    static void enter(Context context) {
        Bundle state = new Bundle();
        state.putParcelable("USER_TOKEN", new Gson().fromJson("{\"accessToken\":\"test\",\"service_level\":\"partner\"}", AuthTokenObject.class));
        Injector.getObjectGraph().get(LinkReaderManager.class).retrieveState(state);
        LinkReaderPreferences.setServiceLevel(context, LinkReaderSDKServiceLevel.PARTNER.name());
    }
}
