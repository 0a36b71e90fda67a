/*
 * Callbacks from the classify list. callBack passes a chosen grade's id, name and subjects,
 * callBackNianji passes a chosen stage's id, and the two cancel methods report that a choice was
 * dropped.
 */
package com.lanrator.mswk.inface;

import android.widget.TextView;

import com.lanrator.mswk.mode.SubjectsBean;

import java.util.ArrayList;

/**
 * What the classify list reports: a grade or a stage picked or dropped.
 */
public interface IDoXueke {

	void callBack(TextView view, ArrayList<String> arrlist, String id,
			ArrayList<SubjectsBean> subjects, String gradeName);

	void callBackCancel();

	void callBackNianji(TextView view, ArrayList<String> arrlist, String phasesId);

	void callBackCancelNianji(TextView view, String phasesId);
}
