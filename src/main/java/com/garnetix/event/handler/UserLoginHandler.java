/*
 * Final success and failed forward to the subclass hooks; failed carries the result code, which is
 * 0 when the server answered ret 0 without data.
 */
package com.garnetix.event.handler;

import com.garnetix.entity.User;

/**
 * 登录回调. The SDK answers through success and failed.
 */
public abstract class UserLoginHandler {

	protected abstract void onLoginSuccess(User user);

	protected abstract void onLoginFailed(int code);

	public final void success(User user) {
		onLoginSuccess(user);
	}

	public final void failed(int code) {
		onLoginFailed(code);
	}
}
