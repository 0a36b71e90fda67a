/*
 * Wraps one shared asynchronous HTTP client that sends requests to paths under BASE_URL.
 * getInstance must be called first, since it stores the Context that every call uses for
 * connectivity checks, version lookup and request grouping. The public entry points check
 * connectivity, set the shared timeout and add version and phoneType plus an optional JSON params
 * field. They then pass to the post or get overloads that join BASE_URL and the path. With no
 * network they send nothing and report "Local_net_error" through the handler instead.
 */
package com.lanrator.mswk.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanrator.mswk.util.MyLog;
import com.lanrator.mswk.util.NetUtil;
import com.lanrator.mswk.util.VersionUtil;

public class APIHttpClient implements APIConst {

	private static APIHttpClient instance;
	/**
	 * Replaced on every getInstance call, so the most recent caller's Context serves all later
	 * requests and cancellation.
	 */
	private static Context mContext;
	private static final int SECONDS_UNIT = 1000;
	private static final int REQUEST_TIME_START = 5;
	private static final int REQUEST_TIME_GENERAL = 10;
	private static final int REQUEST_TIME_FILE = 60;
	/**
	 * Shared by all calls, so each setTimeout also applies to every request sent after it.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	private APIHttpClient() {

	}

	public static APIHttpClient getInstance(Context context) {
		if (instance == null) {
			instance = new APIHttpClient();
		}
		mContext = context;
		return instance;
	}

	public void startBaseDataGet(String getUrl, RequestParamter paramJson,
			APIJsonHttpResponseHandler handler) {
		if (NetUtil.isConnected(mContext)) {
			// 5 * 1000 = 5000 ms here, half the 10000 ms used by the general calls.
			client.setTimeout(REQUEST_TIME_START * SECONDS_UNIT);
			RequestParams params = new RequestParams();
			initRequestParams(params, paramJson);
			get(getUrl, params, handler);
		} else {
			handler.failure("Local_net_error");
		}
	}

	public void get(String getUrl, RequestParamter paramJson,
			APIJsonHttpResponseHandler handler) {
		if (NetUtil.isConnected(mContext)) {
			client.setTimeout(REQUEST_TIME_GENERAL * SECONDS_UNIT);
			RequestParams params = new RequestParams();
			initRequestParams(params, paramJson);
			post(getUrl, params, handler);
		} else {
			handler.failure("Local_net_error");
		}
	}

	public void post(String postUrl, RequestParamter paramJson,
			APIJsonHttpResponseHandler handler) {
		if (NetUtil.isConnected(mContext)) {
			client.setTimeout(REQUEST_TIME_GENERAL * SECONDS_UNIT);
			RequestParams params = new RequestParams();
			initRequestParams(params, paramJson);
			post(postUrl, params, handler);
		} else {
			handler.failure("Local_net_error");
		}
	}
	
	public void post(String postUrl, RequestParamter paramJson,
			APIJsonHttpResponseHandler handler,int timeout) {
		if (NetUtil.isConnected(mContext)) {
			// A zero or negative timeout falls back to the 10-second default; a timeout of 30
			// gives 30 * 1000 = 30000 ms.
			if(timeout <= 0){
				client.setTimeout(REQUEST_TIME_GENERAL * SECONDS_UNIT);
			}else{
				client.setTimeout(timeout * SECONDS_UNIT);
			}
			RequestParams params = new RequestParams();
			initRequestParams(params, paramJson);
			post(postUrl, params, handler);
		} else {
			handler.failure("Local_net_error");
		}
	}


	public void postCommFile(String postUrl, RequestParams params,
			APIJsonHttpResponseHandler handler) {
		if (NetUtil.isConnected(mContext)) {
			// Uploads get 60 * 1000 = 60000 ms, and the caller's params object is changed by
			// adding version and phoneType.
			client.setTimeout(REQUEST_TIME_FILE * SECONDS_UNIT);
			params.add("version", VersionUtil.getAppVersionName(mContext));
			params.add("phoneType", PHONE_TYPE);
			post(postUrl, params, handler);
		} else {
			handler.failure("Local_net_error");
		}
	}

	public void getOutSideNet(String url, RequestParams params,
			APIJsonHttpResponseHandler handler) {
		// Uses the url as given, without BASE_URL, and skips both the connectivity check and the
		// timeout change, so whatever timeout was last set applies.
		MyLog.e(url + "?" + params.toString());
		client.get(mContext, url, params, handler);
	}

	public void cancelRequest() {
		// Cancels the requests tagged with the current Context, interrupting those already
		// running.
		client.cancelRequests(mContext, true);
	}

	public void post(String postUrl, RequestParams params,
			AsyncHttpResponseHandler handler) {
		MyLog.e(BASE_URL + postUrl + "?" + params.toString());
		client.post(mContext, BASE_URL + postUrl, params, handler);
	}

	private void initRequestParams(RequestParams params,
			RequestParamter paramJson) {
		params.add("version", VersionUtil.getAppVersionName(mContext));
		params.add("phoneType", PHONE_TYPE);
		// Without a RequestParamter only version and phoneType are sent.
		if (paramJson != null)
			params.put("params", paramJson.getJsonParams());
	}

	public void get(String getUrl, RequestParams params,
			JsonHttpResponseHandler handler) {
		MyLog.e(BASE_URL + getUrl + "?" + params.toString());
		client.get(mContext, BASE_URL + getUrl, params, handler);
	}
}
