/*
 * Serializable, read-only pair of picture addresses for one banner; the getters return the raw
 * strings.
 */
package com.lanrator.mswk.mode;

import java.io.Serializable;

/**
 * A banner of the home screen: its thumbnail and its full picture.
 */
public class HomeBannersBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String thumb_pic;
	private String pic_url;

	public String getThumb_pic() {
		return thumb_pic;
	}

	public String getPic_url() {
		return pic_url;
	}
}
