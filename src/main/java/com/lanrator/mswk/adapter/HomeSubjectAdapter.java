/*
 * Lists home-page phases, each row showing a phase name, a nested UnScrollGridView of its videos
 * through a new GridAdapter, and a more link. ViewHolder is an inner class so it reads mList
 * directly, and setViewData rebinds the whole row on every getView. The more link opens
 * ResultActivity with a Bundle under data holding phaseId and the shown title.
 */
package com.lanrator.mswk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrator.mswk.R;
import com.lanrator.mswk.activity.ResultActivity;
import com.lanrator.mswk.mode.HomePhasesBean;
import com.lanrator.mswk.view.UnScrollGridView;

import java.util.List;

public class HomeSubjectAdapter extends BaseAdapter {
	Context mContext;
	List<HomePhasesBean> mList;

	public HomeSubjectAdapter(Context mContext, List<HomePhasesBean> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// mList must be non-null; the count has no null check.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.phase_layout_view, null);
			mViewHolder = new ViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.setViewData(position);
		return convertView;
	}

	class ViewHolder {
		UnScrollGridView gridView;
		TextView textView, textView_more;

		public ViewHolder(View convertView) {
			gridView = (UnScrollGridView) convertView
					.findViewById(R.id.gridview_home);
			textView = (TextView) convertView.findViewById(R.id.txt_home_scroll);
			textView_more = (TextView) convertView.findViewById(R.id.txt_home_more);
		}

		public void setViewData(final int position) {
			textView.setText(mList.get(position).getName());
			textView_more.setTag(position);
			// mContext must be an Activity, as the cast needs; a new GridAdapter per bind swaps in
			// this phase's videos.
			GridAdapter adapter = new GridAdapter((Activity) mContext, mList.get(position).getVideos());
			gridView.setAdapter(adapter);
			textView_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ResultActivity.class);
					Bundle bundle=new Bundle();
					// The position comes from the view tag set at bind time and the title from the
					// label's current text, so both follow the latest bind of a recycled row.
					bundle.putString("phaseId", mList.get(  (Integer) v.getTag()).getId());
                    bundle.putString("title", textView.getText().toString());
					intent.putExtra("data", bundle);
					mContext.startActivity(intent);
				}
			});
		}

	}
}
