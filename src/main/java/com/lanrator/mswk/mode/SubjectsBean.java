/*
 * Serializable, read-only id and name, the leaf of the tree from stage to grade to subject under
 * GradesBean.
 */
package com.lanrator.mswk.mode;

import java.io.Serializable;

/**
 * A subject of a grade.
 */
public class SubjectsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
