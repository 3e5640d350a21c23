package com.hp.linkreadersdk;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;
import com.hp.linkreadersdk.internal.auth.AuthTokenStore;
import com.squareup.otto.Bus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LinkReaderManagerTest {

    @Test
    public void stateCarriesTheTokenAndClientIdAcrossABundle() {
        Application app = RuntimeEnvironment.getApplication();
        Injector.recreateGraph(app);
        AuthTokenStore store = new AuthTokenStore();
        store.setAuthToken(new Gson().fromJson("{\"accessToken\":\"t\",\"service_level\":\"partner\"}", AuthTokenObject.class));
        LinkReaderManager saved = new LinkReaderManager(app, new Bus(), store);
        Bundle clientId = new Bundle();
        clientId.putString("CLIENT_ID", "client-1");
        saved.retrieveState(clientId);

        Bundle outState = new Bundle();
        saved.saveState(outState);
        Parcel parcel = Parcel.obtain();
        outState.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restoredState = Bundle.CREATOR.createFromParcel(parcel);
        restoredState.setClassLoader(AuthTokenObject.class.getClassLoader());
        parcel.recycle();

        LinkReaderManager restored = new LinkReaderManager(app, new Bus(), new AuthTokenStore());
        assertFalse(restored.isAuthorized());
        restored.retrieveState(restoredState);
        assertTrue(restored.isAuthorized());
        assertEquals("client-1", restored.getClientID());
    }
}
