package com.talbemex.dms.imported.resolver;

import com.talbemex.dms.resolved.ResolvedContent;
import com.talbemex.dms.resolved.BaseResolver;
import com.talbemex.dms.payload.Payload;

/**
 * Holds the outcome of one resolve attempt: the payload, optional content and result text, a time
 * value and an error code, where only the content constructor always marks success.
 */
public class ResolvedContainer {
	private final BaseResolver.ResolveError mError;
	private ResolvedContent mData;
	private String mResult;
	private final int mResolveTime;
	private final Payload mPayload;

	public ResolvedContainer(Payload payload, ResolvedContent data, String result, int time) {
		mPayload = payload;
		mData = data;
		mResult = result;
		mResolveTime = time;
		mError = BaseResolver.ResolveError.None;
	}


	/**
	 * Content data stays null; the caller supplies the status text and error.
	 */
	public ResolvedContainer(Payload payload, String result, BaseResolver.ResolveError error, int resolveTime) {
		mPayload = payload;
		mResult = result;
		mError = error;
		mResolveTime = resolveTime;
		}

	/**
	 * Content and result both stay null, and the error is fixed to Error_Invalid_Response.
	 */
	public ResolvedContainer(Payload payload, int resolveTime) {
		mPayload = payload;
		mResolveTime = resolveTime;
		mError = BaseResolver.ResolveError.Error_Invalid_Response;
	}

	public Payload getPayload(){
		return mPayload;
	}

	public ResolvedContent getContentData(){
		return mData;
	}

	public int getTime(){
		return mResolveTime;
	}

	public BaseResolver.ResolveError getError() { return mError; }

	/**
	 * True for every content-constructor instance, and for the second constructor only when it is
	 * passed None.
	 */
	public boolean isSuccessful() { return mError == BaseResolver.ResolveError.None; }

	public String getResult(){ return mResult; }
}
