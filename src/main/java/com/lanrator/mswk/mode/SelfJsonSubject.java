/*
 * The only bean here with setters, so code can build or edit an entry as well as read one;
 * setSubjects stores the given list, and getSubjects returns that same list.
 */
package com.lanrator.mswk.mode;

import java.util.ArrayList;

/**
 * One entry of the init data's subjects object: a stage (or "-1", all of them) and its subjects.
 */
public class SelfJsonSubject {

	private String id;
	private String name;
	private ArrayList<SubjectChild> subjects;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<SubjectChild> getSubjects() {
		return subjects;
	}

	public void setSubjects(ArrayList<SubjectChild> subjects) {
		this.subjects = subjects;
	}
}
