/*
 * Nested two levels so the whole answer can be mapped at once: data, then phases, with each stage
 * a KemuBean.
 */
package com.lanrator.mswk.mode;

import java.util.ArrayList;

/**
 * The whole Base/getInit answer, as far as the stage list reads it.
 */
public class NianjiDataBean {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private ArrayList<KemuBean> phases;

		public ArrayList<KemuBean> getPhases() {
			return phases;
		}
	}
}
