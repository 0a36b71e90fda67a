/*
 * Read-only details of one video, filled by getAuthenticationInfo, which maps the data object onto
 * these fields by name with Gson. Every field is a string, including the counts, scores and flags,
 * so callers convert or compare the text themselves.
 */
package com.lanrator.mswk.mode;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * One video's details from Video/getInfo, with this user's collect, score and vote state.
 */
public class VideoInfoBean {

	private String teacher;
	private String school;
	private String phase;
	private String phase_id;
	private String grade;
	private String grade_id;
	private String subject;
	private String book_version;
	private String section;
	private String description;
	private String special;
	private String special_id;
	/**
	 * VoteDataBean and MarkVideo carry fields of the same names, also as text.
	 */
	private String vote_count;
	private String avg_score;
	private String score;
	/**
	 * is_score, is_vote, is_match and is_collect are text as the answer sends them, not booleans;
	 * a key the answer lacks leaves its field null, so a caller must check for null before
	 * comparing.
	 */
	private String is_score;
	private String is_vote;
	private String is_match;
	private String label_name;
	private String is_collect;

	public static VideoInfoBean getAuthenticationInfo(JsonElement data) {
		return new Gson().fromJson(data, VideoInfoBean.class);
	}

	public String getTeacher() {
		return teacher;
	}

	public String getSchool() {
		return school;
	}

	public String getPhase() {
		return phase;
	}

	public String getPhase_id() {
		return phase_id;
	}

	public String getGrade() {
		return grade;
	}

	public String getGrade_id() {
		return grade_id;
	}

	public String getSubject() {
		return subject;
	}

	public String getBook_version() {
		return book_version;
	}

	public String getSection() {
		return section;
	}

	public String getDescription() {
		return description;
	}

	public String getSpecial() {
		return special;
	}

	public String getSpecial_id() {
		return special_id;
	}

	public String getVote_count() {
		return vote_count;
	}

	public String getAvg_score() {
		return avg_score;
	}

	public String getScore() {
		return score;
	}

	public String getIs_score() {
		return is_score;
	}

	public String getIs_vote() {
		return is_vote;
	}

	public String getIs_match() {
		return is_match;
	}

	public String getLabel_name() {
		return label_name;
	}

	public String getIs_collect() {
		return is_collect;
	}
}
