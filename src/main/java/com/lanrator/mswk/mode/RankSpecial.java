/*
 * Holds the specials entry one level down: its numeric id, its name and a list of SubjectChild
 * subject names, all read-only.
 */
package com.lanrator.mswk.mode;

import java.util.List;

/**
 * The contest entry of the init data, which the ranking shows as its first tab.
 */
public class RankSpecial {

	private SpecialsBean specials;

	public SpecialsBean getSpecials() {
		return specials;
	}

	public static class SpecialsBean {

		private int id;
		private String name;
		private List<SubjectChild> subjects;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public List<SubjectChild> getSubjects() {
			return subjects;
		}
	}
}
