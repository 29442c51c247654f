/*
 * Final notLogin and success forward to the subclass hooks; success receives the user who was
 * logged in before logout cleared it.
 */
package com.garnetix.event.handler;

import com.garnetix.entity.User;

/**
 * 登出回调. The SDK answers through notLogin and success.
 */
public abstract class UserLogoutHandler {

	protected abstract void onUserNotLogin();

	protected abstract void onLogoutSuccess(User userInfo);

	public final void notLogin() {
		onUserNotLogin();
	}

	public final void success(User userInfo) {
		onLogoutSuccess(userInfo);
	}
}
