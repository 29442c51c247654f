/*
 * Builds SDK API requests that carry the common app, language, channel and device parameters and
 * may be retried once. The constructor installs an internal response handler through the
 * superclass, while the overridden setResponse only stores the caller's handler, so every result
 * passes through the retry check before reaching the caller. Before the first connection all
 * parameters are encoded into one value sent under POST_DATA_KEY, and a loading indicator is shown
 * and dismissed around each connection unless disabled.
 */
package com.garnetix.network;

import android.util.Log;

import com.garnetix.log.LogUtil;
import com.garnetix.engine.controller.ControllerHelper;
import com.garnetix.engine.controller.SdkController;
import com.garnetix.utils.GarnetixString;

public class GarnetixRequest extends BaseRequest {
	protected String POST_DATA_KEY = "a";
	protected static final String TAG = "movgarequest";
	private Response realResponse;
	private boolean firstConnect = true;
	protected LogUtil logUtil = new LogUtil();
	protected boolean showProgressDialog = true;
	protected String loadingString = GarnetixString.network_loading_loading;

	public GarnetixRequest() {
		super();
		this.addParam("app_id", SdkController.getInstance().getAppId());
		this.addParam("lang", SdkController.getInstance().getLanguage());
		this.addParam("channel_id", SdkController.getInstance().getChannelId());
		this.addParam("udid", SdkController.getInstance().getDeviceInfo().udid);
		logUtil.log("GarnetixRequest() init------");
		// realResponse must be set through setResponse before a result arrives, because the
		// non-retry branch calls it directly.
		super.setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				logUtil.log("GarnetixRequest-----response---"+needRetry(result)+"--"+firstConnect);
				// Retries at most once: firstConnect is cleared before reconnecting, and the
				// address goes through fixHostAddress, which returns it unchanged.
				if (needRetry(result) && firstConnect) {
					firstConnect = false;
					setRequestAddress(fixHostAddress(requestAddress));
					connect();
					logUtil.log("GarnetixRequest-----response---retry");
				} else {
					Log.e("", "realResponse = " + realResponse);
					logUtil.log("GarnetixRequest-----response--else---" + realResponse);
					realResponse.onResponse(result);
				}
			}
		});
	}

	private String fixHostAddress(String address) {
		return address;
	}

	/**
	 * 是否需要切换地址
	 * 
	 * @param result
	 * @return
	 */
	private boolean needRetry(Response.Result result) {

		// Only addresses containing this host string qualify; codes come from the executor, e.g. 2
		// for a timeout and 4 for another I/O failure, while 1 (no network) is not retried here.
		if (this.requestAddress.indexOf("sdk-host.example") != -1) {
			logUtil.log("GarnetixRequest----check----needRetry---"
					+ result.getCode());
			// 2 超时, 4 连接失败, 6 返回数据解析失败
			return result.getCode() == 2
					|| result.getCode() == 4
					|| result.getCode() == 5
					|| result.getCode() == 6;
		}
		return false;
	}

	@Override
	public BaseRequest setResponse(Response response) {
		realResponse = response;
		return this;
	}

	public BaseRequest setLoadingString(String loadingtext) {
		loadingString = loadingtext;
		return this;
	}

	public void enableProgressDialog(boolean show) {
		showProgressDialog = show;
	}

	public boolean isShowProgressDialog() {
		return showProgressDialog;
	}

	public String getLoadingString() {
		return loadingString;
	}
	@Override
	protected void onConnectStart() {
		super.onConnectStart();
		if (showProgressDialog) {
			SdkController.getInstance().showLoading(loadingString);
		}
		// Skipped on the retry because paramMap then already holds only the encoded value, which
		// must not be encoded a second time.
		if (firstConnect) {
			String sign = ControllerHelper.encodeParams(this.getRequestAddress(),
					this.paramMap);
			paramMap.clear();
			paramMap.put(POST_DATA_KEY, sign);
		}
	}

	@Override
	public void onConnectStop() {
		super.onConnectStop();
		if (showProgressDialog) {
			SdkController.getInstance().dismissLoading();
		}
	}
}
