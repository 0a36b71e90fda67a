/*
 * getKeywordBeans reads a JSON array of objects that carry a keyword field into a list through
 * Gson, using a TypeToken so that the element type survives erasure.
 */
package com.lanrator.mswk.mode;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A hot search keyword.
 */
public class KeywordBean {

	private String keyword;

	public static List<KeywordBean> getKeywordBeans(JsonElement data) {
		return new Gson().fromJson(data, new TypeToken<List<KeywordBean>>() {
		}.getType());
	}

	public String getKeyword() {
		return keyword;
	}
}
