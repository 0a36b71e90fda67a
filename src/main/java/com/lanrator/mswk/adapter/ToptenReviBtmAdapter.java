/*
 * Backs a row of subject tag buttons, the first being an added "全部" entry, with the button at
 * index posion drawn highlighted. Each call to getView inflates a new item and sizes its button to
 * the width measured for its label.
 */
package com.lanrator.mswk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lanrator.mswk.R;

import java.util.ArrayList;

public class ToptenReviBtmAdapter extends BaseAdapter {
	Context context;
	int posion;
	ArrayList<String> subjects;

	public ToptenReviBtmAdapter(Context context, int posion,
			ArrayList<String> subjects) {
		super();
		this.context = context;
		this.posion = posion;
		this.subjects = subjects;
		// The "全部" label goes into the caller's list itself at index 0, so adapter positions match
		// list indices and any other reader of that list sees it too.
		this.subjects.add(0, "全部");
	}

	/**
	 * There is no notifyDataSetChanged here, so the new highlight appears only when the list next
	 * redraws.
	 */
	public void setIdPosion(int posion) {
		this.posion = posion;
	}

	@Override
	public int getCount() {
		return subjects == null ? 0 : subjects.size();
	}

	@Override
	public Object getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.toptenrevi_btm, null);
		Button button = (Button) view.findViewById(R.id.btm_btn);
		// measure a throwaway button with the same text to size the real one
		Button measureButton = new Button(context);
		measureButton.setTextSize(13);
		measureButton.setText(subjects.get(position));
		// Width is left unspecified so the throwaway button reports the width it wants for the
		// 13sp text.
		measureButton.measure(View.MeasureSpec.makeMeasureSpec((1 << 29) - 1,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.AT_MOST));
		int width = measureButton.getMeasuredWidth();
		ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
		layoutParams.width = width;
		button.setText(subjects.get(position));
		if (posion == position) {
			button.setBackgroundResource(R.drawable.biaoqian_nor);
			button.setTextColor(Color.WHITE);
		}
		return view;
	}

}
