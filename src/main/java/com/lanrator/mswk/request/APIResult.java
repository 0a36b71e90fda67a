/*
 * Models the service's reply envelope of code, data and msg, which Gson parses from the response
 * text. Static helpers also pull the data field out of an org.json reply.
 */
package com.lanrator.mswk.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lanrator.mswk.util.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIResult{

	private static final int RESULT_CODE_SUCCESS = 1;
	private static final int RESULT_CODE_RE_LOGIN = 107;
	/**
	 * Stays -1 when the reply has no code field, so isSuccess is then false.
	 */
	private int code = -1;
	private JsonElement data;
	private String msg;

	public static APIResult getResult(String result){
		MyLog.e(result);
		Gson gson = new Gson();
		// Gives null for empty input, so callers must check before use; malformed JSON makes Gson
		// throw.
		return gson.fromJson(result, APIResult.class);
	}

	public int getCode() {
		return code;
	}

	public JsonElement getData() {
		return data;
	}

	public String getDebugMsg(){
		return msg;
	}

	public Boolean isSuccess() {
		if (code == RESULT_CODE_SUCCESS)
			return true;
		else
			return false;
	}

	public Boolean DataNotEmpty() {
		if (data != null)
			return true;
		else
			return false;
	}

	public Boolean DataEmpty() {
		if (data == null)
			return true;
		else
			return false;
	}

	public static JSONObject getJSONObjectData(JSONObject response) {
		JSONObject data = null;
		try {
			// A missing or non-object data field prints the stack trace, and the method returns
			// null.
			data = response.getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static JSONArray getJSONArrayData(JSONObject response) {
		JSONArray data = null;
		try {
			data = response.getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
