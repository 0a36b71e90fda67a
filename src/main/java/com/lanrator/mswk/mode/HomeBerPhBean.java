/*
 * Serializable holder of the three lists that make up the home screen; every element type is
 * Serializable as well, so the whole tree can be serialized in one piece.
 */
package com.lanrator.mswk.mode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The home screen's data from Video/getIndex: banners, stage rows and the latest specials.
 */
public class HomeBerPhBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private ArrayList<HomeBannersBean> banners;
	private ArrayList<HomePhasesBean> phases;
	private ArrayList<Special> specials;

	public ArrayList<HomeBannersBean> getBanners() {
		return banners;
	}

	public ArrayList<HomePhasesBean> getPhases() {
		return phases;
	}

	public ArrayList<Special> getSpecials() {
		return specials;
	}
}
