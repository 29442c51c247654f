/*
 * Collects a request's address, method, parameters and result callback, then hands itself to the
 * shared executor on connect. onConnectStart runs on the calling thread before execution and
 * onConnectStop runs on the worker thread after it, giving subclasses hooks around each request.
 */
package com.garnetix.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络请求: address, method, parameters and the result handler.
 */
public class BaseRequest {

	/** One executor for every request, so its counters are shared. */
	private static final ConnectionExecutor executor = new OkHttpRequestExecutor();

	protected String requestAddress;
	/**
	 * Insertion-ordered: a key added twice keeps its first position and its last value.
	 */
	protected Map<String, String> paramMap = new LinkedHashMap<String, String>();
	protected volatile boolean interrupted = false;
	private String requestMethod = "POST";
	private Response response;

	public BaseRequest addParam(String key, String value) {
		paramMap.put(key, value == null ? "" : value);
		return this;
	}

	public BaseRequest setRequestAddress(String address) {
		requestAddress = address;
		return this;
	}

	public String getRequestAddress() {
		return requestAddress;
	}

	public BaseRequest setRequestMethod(String method) {
		requestMethod = method;
		return this;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}

	public BaseRequest setResponse(Response response) {
		this.response = response;
		return this;
	}

	public Response getResponse() {
		return response;
	}

	public void connect() {
		onConnectStart();
		executor.execute(this);
	}

	protected void onConnectStart() {
	}

	public void onConnectStop() {
	}
}
