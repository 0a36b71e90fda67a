/*
 * Serializable, read-only stage with its grades; together with GradesBean and SubjectsBean it
 * forms the tree from stage to grade to subject.
 */
package com.lanrator.mswk.mode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A school stage, with its grades.
 */
public class KemuBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private ArrayList<GradesBean> grades;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<GradesBean> getGrades() {
		return grades;
	}
}
