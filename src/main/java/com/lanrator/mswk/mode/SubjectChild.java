/*
 * Holds only a name; RankSpecial and SelfJsonSubject keep lists of it.
 */
package com.lanrator.mswk.mode;

/**
 * A subject name in the init data's subject lists.
 */
public class SubjectChild {

	private String name;

	public String getName() {
		return name;
	}
}
