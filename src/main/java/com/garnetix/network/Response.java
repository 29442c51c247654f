/*
 * Receives a request's outcome as a Result: a code, where every caller treats 0 as success, and
 * data that may be null.
 */
package com.garnetix.network;

import org.json.JSONObject;

/**
 * 请求结果回调
 */
public interface Response {

	void onResponse(Result result);

	/**
	 * code is the server's "ret", or one of the client's own failure codes.
	 */
	class Result {
		private final int code;
		private final JSONObject data;

		public Result(int code, JSONObject data) {
			this.code = code;
			this.data = data;
		}

		public int getCode() {
			return code;
		}

		public JSONObject getData() {
			return data;
		}
	}
}
