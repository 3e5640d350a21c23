package com.talbemex.dms.internal.resolver;

import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.resolved.BaseResolver;
import com.talbemex.dms.resolved.ResolvedContent;

/**
 * A callback API for the talbemex Resolver service
 *
 * @see TalbemexResolver#setOnResolvedListener(OnResolvedListener)
 * @see TalbemexResolver#removeOnResolvedListener(OnResolvedListener)
 */

public interface OnResolvedListener {

    /**
     * A callback which is invoked when the service finds information from the
     * server for the recognized image.
     *
     * @param resolvedContent The content data returned from the resolver server.
     */
    void onResolvedWithPayoff(ResolvedContent resolvedContent);

    /**
     * This callback is invoked when a watermark is recognized that is NOT unique.
     *
     * @param resolvedContent The content data returned from the resolver server.
     */
    void onResolvedUnknown(ResolvedContent resolvedContent);

    /**
     * Client errors, server errors and any errors related to the underlying framework
     * used to perform resolve() invocations.
     *
     * @param payload      The payload causing the error
     * @param resolveError The error code
     */
    void onError(Payload payload, BaseResolver.ResolveError resolveError);

}
