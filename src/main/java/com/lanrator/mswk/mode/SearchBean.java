/*
 * Serializable, read-only video row with the same fields as HomeVideoBean, but is_match is held as
 * a string and there is no parsing helper; HomeVideoBeanWarp fills lists of it.
 */
package com.lanrator.mswk.mode;

import java.io.Serializable;

/**
 * A video row of the results and of the collection.
 */
public class SearchBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String teacher;
	private String subject;
	private String pic_path;
	private String video_path;
	private String time_length;
	private String visit_count;
	private String vote;
	/**
	 * Held as text, so a caller compares its value rather than testing a flag.
	 */
	private String is_match;
	private String label_name;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getTeacher() {
		return teacher;
	}

	public String getSubject() {
		return subject;
	}

	public String getPic_path() {
		return pic_path;
	}

	public String getVideo_path() {
		return video_path;
	}

	public String getTime_length() {
		return time_length;
	}

	public String getVisit_count() {
		return visit_count;
	}

	public String getVote() {
		return vote;
	}

	public String getIs_match() {
		return is_match;
	}

	public String getLabel_name() {
		return label_name;
	}
}
