// Stand-in for the platform's start of an app's manifest-declared content providers: Android
// creates them when the app starts, before Application.onCreate; Robolectric leaves this step off.
// This host Application (set in robolectric.properties) creates them, so that init providers such
// as SdkInitProvider hold the app context before any test code runs.
package com.talbemex.stubs;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.android.controller.ContentProviderController;

public class ManifestProvidersApplication extends Application {

    @Override
    public void onCreate() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    ContentProvider instance = (ContentProvider) Class.forName(provider.name).getDeclaredConstructor().newInstance();
                    ContentProviderController.of(instance).create(provider);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
