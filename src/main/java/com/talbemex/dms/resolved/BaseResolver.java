package com.talbemex.dms.resolved;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talbemex.dms.internal.resolver.TalbemexResolver;
import com.talbemex.dms.internal.resolver.OnResolvedListener;
import com.talbemex.dms.internal.resolver.ResolverNotify;
import com.talbemex.dms.payload.Payload;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Resolver class
 */
public abstract class BaseResolver {
    private static final String TAG = "Resolver";

    /**
     * Default username for testing
     */
    static final String DEFAULT_USERNAME = "your-user-string";
    /**
     * Default password for testing
     */
    static final String DEFAULT_PASSWORD = "your-user-password";

    /**
     * Copy-on-write, so listeners can be added or removed while a dispatch is iterating.
     * Duplicates are allowed, and remove() drops only the first match.
     */
    private final CopyOnWriteArrayList<ResolveListener> mListeners = new CopyOnWriteArrayList<>();

    private final String mUsername;
    private final String mPassword;

    /**
     * <code>true</code> if the resolver has started
     */
    private boolean mResolverStarted;

    private final ResolverNotify mNotify;

    private final TalbemexResolver mTalbemexResolver;

    /**
     * Constructor - allows callback param username password
     *
     * @param username - username
     * @param password - password
     * @param baseUrl Used in test mode only, an alternate resolver to use. Default should be null.
     * @param logging Flag to turn on/off resolver logs
     */
    public BaseResolver(@NonNull String username, @NonNull String password, boolean logging, @Nullable String baseUrl) {
        mUsername = username;
        mPassword = password;

        // Logging is turned off when an alternate base URL is given
        if (baseUrl != null && !baseUrl.isEmpty()) {
            logging = false;
        }

        mResolverStarted = false;

        // Hands ResolverNotify the live list rather than a snapshot, so later add/remove calls are
        // visible to it.
        ResolverNotify.ProvideListenerInterface provideListenerInterface = new ResolverNotify.ProvideListenerInterface() {
            @Override
            public List<ResolveListener> getListeners() {
                return mListeners;
            }
        };

        // mResolveListener is a field initializer, so it is already set before this constructor
        // body runs, even though it is declared further down.
        mTalbemexResolver = new TalbemexResolver(mUsername, mPassword, logging, baseUrl);
        mTalbemexResolver.setOnResolvedListener(mResolveListener);
        mNotify = new ResolverNotify(this, provideListenerInterface);
    }

    /**
     * Listener for <code>onPayloadResolved</code> and <code>onError</code>.
     */
    public interface ResolveListener {
        /**
         * A payload was resolved successfully.
         *
         * @param content the resolved content
         */
        void onPayloadResolved(ResolvedContent content);

        /**
         * A payload was <b>not</b> be resolved successfully. In case of
         * errors related to the resolver (invalid credentials, service
         * unavailable...), payload is {@code null}
         *
         * @param payload the payload that failed to resolve
         * @param error   the error that occurred while trying to resolve the payload
         */
        void onError(Payload payload, ResolveError error);
    }

    /**
     * Resolver error.
     * <p/>
     * In case of errors related to the resolver (invalid credentials,
     * service unavailable, ...) {@code payload} is {@code null}.
     */
    public enum ResolveError {
        None,

        /**
         * Resolver not started.
         */
        Error_Not_Started,

        /**
         * The resolver was initialized with default testing credentials.
         * <p/>
         * In best practice, the resolver should be initialized with real
         * credentials. The built-in credentials should
         * only be used for development and demo purpose.
         */
        Error_Default_Credentials,

        /**
         * Invalid resolver credentials.
         */
        Error_Invalid_Credentials,

        /**
         * Unable to interract with resolver service (check network connection)
         */
        Error_Network,

        /**
         * Resolver responded with an invalid result.
         */
        Error_Invalid_Response,

        /**
         * The resolver service is not available.
         */
        Error_Service_Not_Available,

        /**
         * The requested type or version of the resolver is not supported by the SDK.
         */
        Error_Unsupported_Resolver,

        /**
         * Resolver can not be started after it has been stopped.
         */
        Error_Restart_After_Release,
    }

    /**
     * Adds an on payload resolved listener.
     *
     * @param listener the listener to add
     */
    public void addListener(ResolveListener listener) {
        mListeners.add(listener);
    }

    /**
     * Removes an on payload resolved listener.
     *
     * @param listener the listener to remove
     */
    public void removeListener(ResolveListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Starts the resolver, or sets its listener again if it is already started.
     */
    public void start() {
        // After release() the flag is false, so TalbemexResolver.start() is called again. An
        // IllegalThreadStateException from it is reported as Error_Restart_After_Release. Any
        // other exception is only logged.
        try {
            if (!mResolverStarted) {
                mTalbemexResolver.start();
                mResolverStarted = true;
            } else {
                Log.d(TAG, "RES: Listener set");
                // Reattaches the listener that stop() detached.
                mTalbemexResolver.setOnResolvedListener(mResolveListener);
            }
        } catch (IllegalThreadStateException ex) {
            mNotify.onError(null, ResolveError.Error_Restart_After_Release);
        } catch (Exception ex) {
            Log.e(TAG, "Resolver.start", ex);
        }
    }

    /**
     * Stops the resolver
     */
    public void stop() {
        // Only detaches the listener and leaves the started flag set. Afterwards
        // isResolverStarted() is false, yet resolve() still forwards payloads.
        try {
            if (null != mTalbemexResolver) {
                Log.d(TAG, "RES: Listener removed");
                mTalbemexResolver.removeOnResolvedListener(mResolveListener);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Resolver.stop", ex);
        }
    }

    /**
     * Release the resolver
     */
    public void release() {
        // Does nothing unless started. Afterwards resolve() and reportAction() report
        // Error_Not_Started.
        if (mResolverStarted) {
            if (null != mTalbemexResolver) {
                Log.d(TAG, "RES: Listener removed");
                mTalbemexResolver.removeOnResolvedListener(mResolveListener);
                mTalbemexResolver.stop();
            }
            mResolverStarted = false;
        }
    }

    /**
     * Returns whether or not the resolver has been started.
     *
     * @return {@code true} if started, else {@code false}.
     */
    public boolean isResolverStarted() {
        // True only while started and with the listener attached, so it is false between stop()
        // and start().
        return mResolverStarted && mTalbemexResolver.hasResolvedListener();
    }

    /**
     * Resolves a payload.
     * <p/>
     * If resolution is successful, {@link BaseResolver.ResolveListener#onPayloadResolved(ResolvedContent)}
     * is called with the resolved content.
     * Otherwise {@link BaseResolver.ResolveListener#onError(Payload, BaseResolver.ResolveError)} is
     * called.
     *
     * @param payload The payload to be resolved
     */
    public void resolve(@NonNull Payload payload) {
        if (mResolverStarted) {
            mTalbemexResolver.resolve(payload);
        } else {
            // The not-started error carries the payload. Resolver-level errors elsewhere carry
            // null.
            mNotify.onError(payload, ResolveError.Error_Not_Started);
        }
    }

    /**
     * Reports a click from a smartlabel (immediate or voted list). Use the action token found from a smartlabel to make this call.
     *
     * @param actionToken - action token associated with a payoff smartlabel. Ensure the Resolved content has a Smartlabel or recommended smartlabel present.
     */
    @Deprecated
    public void reportAction(@NonNull String actionToken) {
        if (mResolverStarted) {
            mTalbemexResolver.reportAction(actionToken);
        } else {
            mNotify.onError(null, ResolveError.Error_Not_Started);
        }
    }

    public abstract void onPayloadResolved(ResolvedContent data);
    public abstract void onError(Payload payload, ResolveError error);

    /**
     * Returns whether the default testing credentials are in use.
     */
    protected boolean isDefaultCredentials() {
        // Exact, case-sensitive match against the placeholder credentials. Both values must be
        // non-null.
        return mUsername.compareTo(DEFAULT_USERNAME) == 0
                && mPassword.compareTo(DEFAULT_PASSWORD) == 0;
    }

    protected void dispatchOnPayloadResolved(ResolvedContent data) {
        mNotify.onPayloadResolved(data);
    }

    protected void dispatchOnError(Payload payload, ResolveError error) {
        mNotify.onError(payload, error);
    }

    /**
     * listener for resolver
     */
    private final OnResolvedListener mResolveListener = new OnResolvedListener() {

        @Override
        public void onError(Payload payload, ResolveError error) {
            // Invalid-credentials errors are remapped when the placeholders are in use, so callers
            // can tell unset credentials from wrong ones.
            if (ResolveError.Error_Invalid_Credentials == error
                    && isDefaultCredentials()) {
                error = ResolveError.Error_Default_Credentials;
            }
            dispatchOnError(payload, error);
        }

        @Override
        public void onResolvedUnknown(ResolvedContent data) {

        }

        @Override
        public void onResolvedWithPayoff(ResolvedContent data) {
            dispatchOnPayloadResolved(data);
        }
    };
}
