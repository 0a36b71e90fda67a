/*
 * Mirrors the shape of the answer: a top-level code beside a data object whose only read field is
 * avg_score, kept as text.
 */
package com.lanrator.mswk.mode;

/**
 * The Video/gradeVideo answer: the video's new average score.
 */
public class MarkVideo {

	private String code;
	private DataBean data;

	public String getCode() {
		return code;
	}

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private String avg_score;

		public String getAvg_score() {
			return avg_score;
		}
	}
}
