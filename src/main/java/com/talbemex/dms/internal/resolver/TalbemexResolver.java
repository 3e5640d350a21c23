/*
 * Public entry point that wires the resolve pipeline together. resolve() wraps each payload in a
 * ResolverTask and submits it to a completion service backed by a fixed pool of two worker
 * threads. ResolverConsumer then takes the finished results and calls the registered
 * OnResolvedListener instances on its own thread. start() must be called for results to be
 * delivered, and because it starts a Thread it can succeed only once per instance. stop() shuts
 * down the worker pool.
 */
package com.talbemex.dms.internal.resolver;

import android.util.Log;

import androidx.annotation.NonNull;

import com.talbemex.dms.imported.resolver.DeviceInfo;
import com.talbemex.dms.imported.resolver.TalbemexServerUtils;
import com.talbemex.dms.internal.SdkInitProvider;
import com.talbemex.dms.payload.Payload;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TalbemexResolver {
    private final ResolverCompletionService mResolverCompletionService; //holds completed resolve responses
    private final TalbemexServerUtils mTalbemexServerUtils; //provides a response for each task
    private final ResolverConsumer mResolverConsumer; //initiates consumer thread that interprets responses
    private final DeviceInfo mDeviceInfo; //provides information about device
    /**
     * Static, so it holds the user of the most recently constructed instance; it stays empty until
     * one is built.
     */
    private static String mUser = ""; //record username

    public static final String ProductionService = "https://resolver.vendor.example";

    public static final String LabsService = "https://labs-resolver.vendor.example";

    public TalbemexResolver(String userName, String password, boolean useLabs, String server) {
        this(new TalbemexServerUtils(userName, password, useLabs, server),
                new DeviceInfo(SdkInitProvider.getAppContext()),
                new ResolverCompletionService(Executors.newFixedThreadPool(2, new ResolverThreadFactory())));
    }

    private TalbemexResolver(TalbemexServerUtils talbemexServerUtils,
                             DeviceInfo deviceInfo,
                             ResolverCompletionService resolverCompletionService
    ) {
        this(talbemexServerUtils, deviceInfo, resolverCompletionService, new ResolverConsumer(resolverCompletionService));
    }

    /**
     * Package-private so a prepared completion service and consumer can be supplied; the other
     * constructors give the consumer the same completion service that tasks are submitted to.
     */
    TalbemexResolver(TalbemexServerUtils talbemexServerUtils,
                     DeviceInfo deviceInfo,
                     ResolverCompletionService resolverCompletionService,
                     ResolverConsumer resolverConsumer
    ) {
        mTalbemexServerUtils = talbemexServerUtils;
        mDeviceInfo = deviceInfo;
        mResolverCompletionService = resolverCompletionService;
        mResolverConsumer = resolverConsumer;
        mUser = mTalbemexServerUtils.getUser();
    }

    public static String getUser() {
        return mUser;
    }

    //Starts the consumer thread
    public void start() {
        // Start Consumer thread
        mResolverConsumer.start();
    }

    //Shuts down the resolver's worker threads
    public void stop() {
        // Running tasks are interrupted, and tasks still waiting are returned unrun and discarded.
        mResolverCompletionService.shutdownNow(); //Interrupt worker threads
    }

    public void removeOnResolvedListener(OnResolvedListener resolvedListener) {
        mResolverConsumer.removeListener(resolvedListener);
    }

    public void setOnResolvedListener(OnResolvedListener resolvedListener) {
        mResolverConsumer.addListener(resolvedListener);
    }

    public boolean hasResolvedListener() {
        return mResolverConsumer.hasListener();
    }

    public void resolve(Payload payloadString) {
        ResolverTask newResolverTask = new ResolverTask(payloadString, mDeviceInfo, mTalbemexServerUtils);
        // Returns at once; the outcome reaches listeners later through the consumer thread, in the
        // order tasks finish.
        mResolverCompletionService.submit(newResolverTask);
    }


    @Deprecated
    public void reportAction(String actionToken) {
        Log.v("TalbemexResolver", "Resolver reportAction being ignored");
    }

    static class ResolverThreadFactory implements ThreadFactory {
        private int count = 1;

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            // Names workers ResolverWorker-1, ResolverWorker-2 and so on; with a fixed pool of
            // two, further names appear only when a worker thread has to be replaced.
            return new Thread(runnable, "ResolverWorker-" + count++);
        }
    }
}
