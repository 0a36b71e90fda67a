package com.lanrator.mswk.mode;

/**
 * The Video/voteVideo answer: the video's new vote count.
 */
public class VoteDataBean {

	private String code;
	private DataBean data;

	public String getCode() {
		return code;
	}

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private String vote_count;

		public String getVote_count() {
			return vote_count;
		}
	}
}
