/*
 * Runs a BaseRequest over OkHttp and reports a numeric result code to the request's Response.
 * executeRequest blocks on the call, failing fast with code 1 when no network is available, and
 * otherwise sends parameters as a query string for GET or as a urlencoded form body. A successful
 * HTTP reply must be JSON with an integer ret, which becomes the code, and an optional data
 * object; unparsable bodies give 6, timeouts 2 and other I/O errors 4. handleError chooses between
 * resending and reporting, using counters kept on the executor instance rather than per request.
 */
package com.garnetix.network;

import android.content.Context;
import android.net.ConnectivityManager;

import com.garnetix.engine.controller.ControllerHelper;
import com.garnetix.engine.controller.ControllerState;
import com.garnetix.engine.controller.SdkController;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 
 * OkHttp请求执行类
 * 
 */
public final class OkHttpRequestExecutor extends ConnectionExecutor {

	/** Form type MediaType */
	private static MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=ISO-8859-1");

	/** OkHttpClient */
	private OkHttpClient httpClient;

	/** 用户代理 */
	private String userAgent = "GameSDK - Android - " + "Version : " + SdkController.sdkVersion;

	/** 重试技术 */
	private int retryCount = 0;
	private int timeoutRetryCount = 0;
	private int postFallbackCount = 0;


    /**
     * A SocketTimeoutException raised by these limits becomes code 2 in handleError.
     */
    public OkHttpRequestExecutor() { // 创建OKHttpClient
		httpClient = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS) // 连接超时
                            .writeTimeout(20, TimeUnit.SECONDS) // 写入超时
                            .readTimeout(30, TimeUnit.SECONDS) // 读取超时
                            .build();
	}

    @Override
	protected final void executeRequest(BaseRequest httpRequest) {
        ConnectivityManager cm = (ConnectivityManager) SdkController.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE); //网络状态判断
        // A null ConnectivityManager or no active network counts as offline; handleError then gets
        // a null exception, giving code 1, and may still resend.
        boolean hasConnectivity = cm == null ? false
                : (cm.getActiveNetworkInfo() == null ? false : cm
                    .getActiveNetworkInfo().isAvailable());
        if (!hasConnectivity) {
            handleError(httpRequest, null);
            return;
        }
        /** 请求完整的信息 */
        Request request = null;
        /** 参数转化 */
        if (httpRequest.getRequestMethod().equals("GET")) {
            StringBuilder url = buildUrlWithParams(httpRequest);
            request = new Request.Builder().addHeader("User-agent", userAgent).url(url.toString()).build();
        } else {
            RequestBody formBody = buildFormBody(httpRequest);
            request = new Request.Builder().url(httpRequest.getRequestAddress()).addHeader("User-agent", userAgent)
                    .post(formBody).build();  
        }
		try {
			/** 执行请求代码 */
			okhttp3.Response response = httpClient.newCall(request).execute();
			int code;
			JSONObject data = null;
			// A non-2xx status closes the body and is handled as an I/O failure with code 4, so
			// the same resend rules apply as for network errors.
			if (response.isSuccessful()) { // 请求成功
				try {
					// A body that is not JSON, or a missing or non-integer ret, falls to code 6;
					// data stays null when absent.
					JSONObject result = new JSONObject(response.body().string());
					code = result.getInt("ret");
					data = result.optJSONObject("data");
				} catch (Exception e) {
					code = 6;
				}
			} else { // 请求失败
				response.body().close();
				handleError(httpRequest, new IOException("" + response));
                return;
			}
			notifyResult(httpRequest, new Response.Result(code, data));
		} catch (IOException e) {
			handleError(httpRequest, e);
		}
	}
	
	private static void notifyResult(BaseRequest request, Response.Result result) {
		// Nothing is delivered when the request has no Response or has been interrupted.
		if (request.getResponse() != null && !request.interrupted) {
            request.getResponse().onResponse(result);
        }
	}
	
	private void handleError(BaseRequest request, IOException e) {
        int code = 0;
        Response.Result result = null;
        if (e == null) { //no NETWORK
            code = 1;
            result = new Response.Result(code, null);
        } else {
            // Only an exact SocketTimeoutException counts as a timeout; its subclasses and every
            // other IOException give 4.
            if(SocketTimeoutException.class.equals(e.getClass())) { //timeout
                code = 2;
            } else {
                code = 4;
            }
            result = new Response.Result(code, null);
        }
        // Checks run in order: POSTs to the open pingback or order-update endpoints are first
        // resent as GET, up to 3 times; then any failure is resent up to 3 times; only after that
        // does a timeout switch to the backup host, up to 3 times. The counters only grow, so a
        // used-up budget stays used up for later requests on this executor. Example: a fresh
        // executor facing repeated GET timeouts makes 1 + 3 + 3 = 7 attempts before reporting code
        // 2.
        if(request.getRequestMethod() == "POST" && (request.getRequestAddress().contains("api/pingback/open") ||
        request.getRequestAddress().contains("api/pay/update_order")) && postFallbackCount < 3) {
        	request.setRequestMethod("GET");
        	postFallbackCount++;
        	executeRequest(request);
        } else if (retryCount < 3) {
			retryCount++;
			executeRequest(request);
		} else if (result.getCode() == 2 && timeoutRetryCount < 3) {
			timeoutRetryCount++;
            ControllerState.useBackupHost = true;
			// Sets the shared ControllerState.useBackupHost flag and rewrites this request's
			// address from the primary to the backup host before resending.
			request.setRequestAddress(request.requestAddress.replace(ControllerHelper.getPrimaryHost(), ControllerHelper.getBackupHost()));
			executeRequest(request);
		} else {
			notifyResult(request, result);
		}
    }
	
	/**
	 * 构建FormBody
	 * 
	 * @param request
	 * @return
	 */
	private static RequestBody buildFormBody(BaseRequest request) {
		// Builds key=value pairs joined by '&', with values URL-encoded as UTF-8 and keys added
		// unchanged; the trailing '&' is removed only when at least one pair was written.
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> pair : request.getParamMap().entrySet()) {
			result.append(pair.getKey());
			result.append("=");
			try {
				result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			result.append("&");
		}
		if (result.length() > 0) {
			result.deleteCharAt(result.length() - 1);
		}
		return RequestBody.create(formMediaType, result.toString().getBytes());
	}

	/**
	 * 请求参数转化+url编码
	 * 
	 * @param request
	 *            {@link BaseRequest}
	 * @return StringBuilder
	 */
	private static StringBuilder buildUrlWithParams(BaseRequest request) {
		StringBuilder url = new StringBuilder();
		url.append(request.getRequestAddress());
		url.append("?");
		for (Map.Entry<String, String> pair : request.getParamMap().entrySet()) {
			url.append(pair.getKey());
			url.append("=");
			try {
				url.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			url.append("&");
		}
		// Removes the trailing '&', or the '?' when there are no parameters; e.g. address addr
		// with {a: "1 2"} yields addr?a=1+2.
		url.deleteCharAt(url.length() - 1);
		return url;
	}

}
