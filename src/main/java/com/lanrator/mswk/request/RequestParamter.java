/*
 * Collects named values into one Gson JsonObject, and getJsonParams returns its JSON text; adding
 * the same name twice keeps only the last value.
 */
package com.lanrator.mswk.request;

import com.google.gson.JsonObject;

/**
 * The properties of one call, sent as JSON text in the "params" form field.
 */
public class RequestParamter {

	private JsonObject params = new JsonObject();

	public void addProperty(String name, String value) {
		params.addProperty(name, value);
	}

	public void addProperty(String name, Number value) {
		params.addProperty(name, value);
	}

	public String getJsonParams() {
		return params.toString();
	}
}
