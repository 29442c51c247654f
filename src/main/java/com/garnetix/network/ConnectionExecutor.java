/*
 * Runs each request's executeRequest on a new thread of its own and calls onConnectStop afterwards
 * in a finally block, so the stop hook runs even when execution throws.
 */
package com.garnetix.network;

/**
 * 请求执行器: runs each request on a background thread.
 */
public abstract class ConnectionExecutor {

	protected abstract void executeRequest(BaseRequest httpRequest);

	public void execute(final BaseRequest request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					executeRequest(request);
				} finally {
					request.onConnectStop();
				}
			}
		}).start();
	}
}
