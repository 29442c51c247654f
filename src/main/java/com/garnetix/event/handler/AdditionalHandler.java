/*
 * SDK code calls the final success and failed, which forward to the subclass's
 * getAdditionalSuccess and getAdditionalFailed hooks.
 */
package com.garnetix.event.handler;

/**
 * 附加功能回调. The SDK answers through success and failed.
 */
public abstract class AdditionalHandler {

	protected abstract void onCancel();

	protected abstract void getAdditionalSuccess(String resultJson);

	protected abstract void getAdditionalFailed();

	public final void success(String resultJson) {
		getAdditionalSuccess(resultJson);
	}

	public final void failed() {
		getAdditionalFailed();
	}
}
