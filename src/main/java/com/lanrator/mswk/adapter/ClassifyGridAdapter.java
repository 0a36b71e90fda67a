/*
 * Fills a grade grid with one cell per GradesBean name and paints the cell at idColor as selected,
 * with the biaoqian_nor background and white text; a negative idColor selects none. Each getView
 * inflates a new cell and ignores convertView, so no highlight carries over between positions.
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
import com.lanrator.mswk.mode.GradesBean;

import java.util.ArrayList;

public class ClassifyGridAdapter extends BaseAdapter {

	Context context;
	int idColor;
	ArrayList<GradesBean> grades;
	public ClassifyGridAdapter(Context context,int idColor,
			ArrayList<GradesBean> grades) {
		this.context = context;
		this.idColor=idColor;
		this.grades=grades;

	}

	@Override
	public int getCount() {
		// A null grade list gives an empty grid.
		return grades==null?0:grades.size();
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

        // A value from setIdColor shows only on a later redraw, since nothing here calls
        // notifyDataSetChanged.
        if (idColor==position) {
            choiceTextView.setBackgroundResource(R.drawable.biaoqian_nor);
			choiceTextView.setTextColor(Color.WHITE);
		}
		choiceTextView.setText(grades.get(position).getName());
		return convertView;
	}


}
