/*
 * Subclasses override only the one-argument methods; the loopj overrides below funnel every
 * status-code callback into them and discard the status and headers. The default onFailure logs
 * through MyLog, so an override that does not call super drops that log line.
 */
package com.lanrator.mswk.request;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanrator.mswk.util.MyLog;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Maps loopj's callbacks onto the screens' ones: a JSON object answer goes to
 * onSuccess(JSONObject), which by default reads it as an APIResult for onSuccess(APIResult);
 * every failure, and the no-network path through failure(String), goes to onFailure(Throwable).
 */
public class APIJsonHttpResponseHandler extends JsonHttpResponseHandler {

	public APIJsonHttpResponseHandler(Context context) {
	}

	public void onSuccess(JSONObject response) {
		// The object is turned back into text for APIResult.getResult to parse; a subclass that
		// wants the raw JSONObject overrides this method instead, and then no APIResult is built.
		onSuccess(APIResult.getResult(response.toString()));
	}

	public void onSuccess(APIResult apiResult) {
	}

	public void onFailure(Throwable throwable) {
		MyLog.e("request failed: " + throwable);
	}

	public void failure(String msg) {
		onFailure(new Throwable(msg));
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		onSuccess(response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		onFailure(throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		onFailure(throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		onFailure(throwable);
	}
}
