/*
 * Keeps the list from scrolling on its own: every measure pass asks for all of its rows' height,
 * so a scrolling parent can show the whole list.
 */
package com.lanrator.mswk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that is as tall as all its rows, for use inside a scroll view.
 */
public class UnSrollListView extends ListView {

	public UnSrollListView(Context context) {
		super(context);
	}

	public UnSrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a measure spec hold its mode, so shifting by two gives the largest
		// size a spec can carry. AT_MOST with that size makes ListView add up the heights of all
		// its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
