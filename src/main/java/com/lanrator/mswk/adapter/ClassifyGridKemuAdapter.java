/*
 * Fills a subject grid from subjectNames, highlights the cell at idColor and, once mStart is above
 * zero, disables and greys each name missing from xuekeArrlist. Cells are inflated fresh on each
 * call, so enabled and colour state never passes to another position. setStart and setIdColor
 * change state that only later getView calls read.
 */
package com.lanrator.mswk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrator.mswk.R;

import java.util.ArrayList;

public class ClassifyGridKemuAdapter extends BaseAdapter {

	Context context;
	int idColor;
	ArrayList<String> subjectNames;
	ArrayList<String> xuekeArrlist;
	int mStart=0;
	public ClassifyGridKemuAdapter(Context context,int idColor, ArrayList<String> subjectNames,ArrayList<String> xuekeList,int mStart) {
		this.context = context;
		this.idColor = idColor;
		this.subjectNames = subjectNames;
		this.xuekeArrlist=xuekeList;
		this.mStart=mStart;

	}
	public void setStart(int mStart){
		this.mStart=mStart;

	}

	@Override
	public int getCount() {
		// subjectNames must be non-null here, because this count has no null check.
		return subjectNames.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	public void setIdColor(int idc){
		idColor=idc;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {



		convertView = LayoutInflater.from(context).inflate(
				R.layout.classify_grid_item, null);
		TextView choiceTextView = ((TextView) convertView
				.findViewById(R.id.btn_show));

        if (idColor==position) {
            choiceTextView.setBackgroundResource(R.drawable.biaoqian_nor);
			choiceTextView.setTextColor(Color.WHITE);
		}
        //不在可选列表中的置灰
        String name=subjectNames.get(position);
        // An mStart of 0 or less skips the filter so all names look available; mStart 1 with
        // xuekeArrlist [A] greys B. Grey replaces the white highlight text when the selected name
        // is unavailable, and xuekeArrlist must be non-null whenever mStart is positive.
        if(mStart>0&&!xuekeArrlist.contains(name)){
			convertView.setEnabled(false);
			choiceTextView.setTextColor(Color.rgb(190, 190, 190));
        }

		choiceTextView.setText(subjectNames.get(position));
		return convertView;
	}


}
