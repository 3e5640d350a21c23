/*
 * Checks that LinkReaderManager's state survives saveState, a Parcel round trip and retrieveState
 * into the manager of a rebuilt graph. The restored manager must report unauthorized until it
 * reads the bundle, then authorized with the saved client id.
 */
package com.hp.linkreadersdk;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LinkReaderManagerTest {

    @After
    public void terminate() {
        LinkReaderSDK.terminate(RuntimeEnvironment.getApplication());
    }

    @Test
    public void stateCarriesTheTokenAndClientIdAcrossABundle() {
        Application app = RuntimeEnvironment.getApplication();
        Injector.recreateGraph(app);
        LinkReaderSDK.initialize(app);
        LinkReaderManager saved = Injector.getObjectGraph().get(LinkReaderManager.class);
        BehindTheCheck.enter(app);
        Bundle clientId = new Bundle();
        clientId.putString("CLIENT_ID", "client-1");
        // The first retrieveState gets a bundle holding only CLIENT_ID, which sets the client id
        // that saveState later writes out.
        saved.retrieveState(clientId);

        Bundle outState = new Bundle();
        saved.saveState(outState);
        // Writing to a Parcel and reading it back forces every value in outState through real
        // parcelling instead of passing the same in-memory objects along.
        Parcel parcel = Parcel.obtain();
        outState.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restoredState = Bundle.CREATOR.createFromParcel(parcel);
        // The SDK's class loader is set so the restored bundle can unparcel the SDK's own classes,
        // such as AuthTokenObject.
        restoredState.setClassLoader(AuthTokenObject.class.getClassLoader());
        parcel.recycle();

        // The graph is rebuilt a second time, so the manager fetched next is a new object and the
        // isAuthorized change below can only come from restoredState.
        Injector.recreateGraph(app);
        LinkReaderManager restored = Injector.getObjectGraph().get(LinkReaderManager.class);
        assertFalse(restored.isAuthorized());
        restored.retrieveState(restoredState);
        assertTrue(restored.isAuthorized());
        assertEquals("client-1", restored.getClientID());
    }
}
