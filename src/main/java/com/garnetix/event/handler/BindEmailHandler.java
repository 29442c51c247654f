/*
 * Final methods forward to the protected hooks: UserManagerImpl calls cancel from the dialog, and
 * success or failed depending on the server's ret.
 */
package com.garnetix.event.handler;

/**
 * 绑定邮箱回调. The SDK answers through success, failed and cancel.
 */
public abstract class BindEmailHandler {

	protected abstract void onSuccess(String email);

	protected abstract void onFailed();

	protected abstract void onCancel();

	public final void success(String email) {
		onSuccess(email);
	}

	public final void failed() {
		onFailed();
	}

	public final void cancel() {
		onCancel();
	}
}
