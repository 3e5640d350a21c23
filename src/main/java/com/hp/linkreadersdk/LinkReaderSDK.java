package com.hp.linkreadersdk;

import android.content.Context;

import com.hp.linkreadersdk.api.LPPType;
import com.hp.linkreadersdk.utils.InitializationOfSDK;
import com.hp.linkreadersdk.utils.LinkReaderPreferences;
import com.reactiveandroid.ReActiveAndroid;

import dagger.ObjectGraph;

/**
 * Main endpoint for SDK.
 */
public class LinkReaderSDK {

	/**
	 * Terminates everything needed by SDK. Call this method, when your app is closed or reset by client.
	 * @param context unused
	 */
	public static void terminate(Context context) {
        ReActiveAndroid.destroy();
	}

	/**
	 * Example of use: LinkReaderManager linkReaderManager = LinkReaderSDK.inject(this);
	 * @param object for which we want to inject fields
	 * @return the same object, as passed in parameter, with its @Inject annotated fields set
	 */
	public static <T> T inject(T object) {
		return getObjectGraph().inject(object);
	}

	public static ObjectGraph getObjectGraph() {
		return Injector.getObjectGraph();
	}

	/**
	 * Initializes SDK: the database, the object graph and the domains.
	 * @param context Your application's context.
	 */
	public static void initialize(Context context) {
		new DatabaseInitializer().initialize(context.getApplicationContext());
		if (Injector.getObjectGraph() == null) {
			Injector.createObjectGraph(context.getApplicationContext());
		}
        new InitializationOfSDK(context).initializeDomains();
	}

	/**
	 * Overrides LPP API stack.
	 * @param context context of application
	 * @param lppType value which will override stack.
	 * @return true if value was successfully overridden.
	 */
    public static boolean setLppStack(final Context context, LPPType lppType){
		return LinkReaderPreferences.setLPPType(context, lppType);
	}

	public static String getLppStack(final Context context) {
		return LinkReaderPreferences.getLPPType(context);
	}

}
