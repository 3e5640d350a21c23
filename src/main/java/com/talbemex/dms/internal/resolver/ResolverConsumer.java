/*
 * Runs a dedicated thread that drains finished resolve tasks from the completion service and
 * forwards each outcome to the registered OnResolvedListener callbacks. run() loops on process(),
 * which blocks in take() until a worker finishes and reads its ResolvedContainer. A container
 * whose error is not None goes to onError, and a successful one goes to onResolvedWithPayoff.
 * Callbacks execute on this consumer thread, and the loop ends only when an InterruptedException
 * reaches run().
 */
package com.talbemex.dms.internal.resolver;

import androidx.annotation.NonNull;

import com.talbemex.dms.imported.resolver.ResolvedContainer;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.resolved.BaseResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class ResolverConsumer extends Thread {
    /**
     * Synchronized because listeners are changed from caller threads while the consumer thread
     * reads them; a listener added twice is stored and notified twice, and remove drops one
     * occurrence.
     */
    private final List<OnResolvedListener> mServiceCallbackList = Collections.synchronizedList(new LinkedList<OnResolvedListener>());
    private final ResolverCompletionService mResolverCompletionService;

    public ResolverConsumer(ResolverCompletionService resolverCompletionService) {
        this.mResolverCompletionService = resolverCompletionService;
        setName("ConsumerThread");
    }

    public void addListener(@NonNull OnResolvedListener callback) {
        mServiceCallbackList.add(callback);
    }

    public void removeListener(@NonNull OnResolvedListener callback) {
        mServiceCallbackList.remove(callback);
    }

    boolean hasListener() {
        return mServiceCallbackList.size() != 0;
    }

    @Override
    public void run() {
        try {
            while (true) {
                process();
            }
        } catch (InterruptedException e) {
            // Interruption ends the consumer loop
        }
    }

    void process() throws InterruptedException { //Grab result from queue and process them
        // Blocks until some worker task has completed, so results arrive in completion order, not
        // submission order.
        Future<ResolvedContainer> completedResolverTask = mResolverCompletionService.take(); //Take head of queue
        if (completedResolverTask != null) {
            if (completedResolverTask.isDone()) {
                ResolvedContainer resolvedContainer = null;
                try {
                    resolvedContainer = completedResolverTask.get();
                } catch (ExecutionException e) {
                    if (e.getCause() instanceof InterruptedException) {
                        throw new InterruptedException();
                    }
                }
                if (resolvedContainer != null) {
                    BaseResolver.ResolveError resolveError = resolvedContainer.getError();
                    if (resolveError != BaseResolver.ResolveError.None) {
                        notifyListenersOfError(resolvedContainer.getPayload(), resolveError);
                    } else if (resolvedContainer.isSuccessful()) {
                        notifyListeners(resolvedContainer);
                    }
                }
            }
        }
    }

    private void notifyListenersOfError(Payload payload, BaseResolver.ResolveError resolveError) {
        // Iterates over a snapshot so a listener that adds or removes listeners inside its
        // callback does not disturb the loop.
        for (OnResolvedListener serviceCallback : new ArrayList<>(mServiceCallbackList)) {
            serviceCallback.onError(payload, resolveError);
        }
    }

    private void notifyListeners(ResolvedContainer resolvedContainer) {
        for (OnResolvedListener serviceCallback : new ArrayList<>(mServiceCallbackList)) {
            if (resolvedContainer.getContentData() != null) {
                serviceCallback.onResolvedWithPayoff(resolvedContainer.getContentData());
            }
        }
    }
}
