/*
 * Receives a code and a message for each outcome; GarnetixWrapper reports init and login results
 * through it.
 */
package com.peltetra.framework;

/**
 * SDK结果回调
 */
public interface ILoginCallback {

	void onSuccessed(int code, String msg);

	void onFailed(int code, String msg);
}
