/*
 * Binds video entries to rows of a ranking list: each row shows a thumbnail, title, subject,
 * duration, teacher and visit count, plus a rank badge for the first three positions and, for
 * entries in a match, a label and vote count. Rows are recycled through a static Viewholder kept
 * in the view's tag, so every field that varies per item is set or hidden on each bind. setList
 * replaces the list reference and redraws; getList hands back the same object the adapter reads.
 */
package com.lanrator.mswk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrator.mswk.R;
import com.lanrator.mswk.imageloader.ImageConfig;
import com.lanrator.mswk.imageloader.ImageLoader;
import com.lanrator.mswk.mode.HomeVideoBean;

import java.util.List;

/**
 * 十大闯关 视频显示
 * */
public class ToptenReviListAdapter extends BaseAdapter {
	Context context;
	List<HomeVideoBean> data;

	public ToptenReviListAdapter(Context context, List<HomeVideoBean> data) {
		super();
		this.context = context;
		this.data = data;
		// Assigns the imageLoader field declared near the end of the class; one loader instance
		// serves all rows.
		imageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public List<HomeVideoBean> getList() {
		return data;
	}

	public void setList(List<HomeVideoBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they follow list order rather than any id in the data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder viewholder = null;
		// Only a fresh row inflates the layout and looks up its nine views; recycled rows take
		// them from the tag.
		if (null == convertView) {
			viewholder = new Viewholder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.toptenrevitop_adapter_item, null);
			viewholder.grid_img = (ImageView) convertView
					.findViewById(R.id.grid_img);
			viewholder.mTvCanSai = (TextView) convertView
					.findViewById(R.id.grid_cansai);
			viewholder.txt_toptenrevitop_name = (TextView) convertView
					.findViewById(R.id.txt_toptenrevitop_name);
			viewholder.txt_toptenrevitop_pingfen = (TextView) convertView
					.findViewById(R.id.txt_toptenrevitop_pingfen);
			viewholder.txt_toptenrevitop_jiaoshi = (TextView) convertView
					.findViewById(R.id.txt_toptenrevitop_jiaoshi);
			viewholder.txt_toptenrevitop_paiming = (TextView) convertView
					.findViewById(R.id.txt_toptenrevitop_paiming);
			viewholder.home_left_kemu = (TextView) convertView
					.findViewById(R.id.home_left_kemu);
			viewholder.home_right_time = (TextView) convertView
					.findViewById(R.id.home_right_time);
			viewholder.txt_toptenrevitop_depiao = (TextView) convertView
					.findViewById(R.id.txt_toptenrevitop_depiao);

			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}

		// Positions 0 to 2 get badges numbered 1 to 3 on progressively paler red backgrounds; for
		// example position 1 shows "2" on rgb(255,141,149). Any other position hides the badge,
		// which matters because a recycled row may still show one.
		if (position == 0) {
			viewholder.txt_toptenrevitop_paiming.setBackgroundColor(Color.rgb(
					255, 115, 125));
			viewholder.txt_toptenrevitop_paiming.setText((position + 1) + "");
			viewholder.txt_toptenrevitop_paiming.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			viewholder.txt_toptenrevitop_paiming.setBackgroundColor(Color.rgb(
					255, 141, 149));
			viewholder.txt_toptenrevitop_paiming.setText((position + 1) + "");
			viewholder.txt_toptenrevitop_paiming.setVisibility(View.VISIBLE);
		} else if (position == 2) {
			viewholder.txt_toptenrevitop_paiming.setBackgroundColor(Color.rgb(
					255, 176, 181));
			viewholder.txt_toptenrevitop_paiming.setText((position + 1) + "");
			viewholder.txt_toptenrevitop_paiming.setVisibility(View.VISIBLE);
		} else {
			viewholder.txt_toptenrevitop_paiming.setVisibility(View.GONE);
		}

		HomeVideoBean mHomeVideoBean = data.get(position);

		// The vote text is written in both branches but shown only for match entries; the label
		// view is likewise hidden for the rest.
		if (data.get(position).getIs_match()) {
			viewholder.mTvCanSai.setText(mHomeVideoBean.getLabel_name());
			viewholder.mTvCanSai.setVisibility(View.VISIBLE);
			viewholder.txt_toptenrevitop_depiao.setText("得票:"
					+ mHomeVideoBean.getVote());
			viewholder.txt_toptenrevitop_depiao.setVisibility(View.VISIBLE);
		} else {
			viewholder.mTvCanSai.setVisibility(View.GONE);
			viewholder.txt_toptenrevitop_depiao.setText("得票:"
					+ mHomeVideoBean.getVote());
			viewholder.txt_toptenrevitop_depiao.setVisibility(View.GONE);
		}

		viewholder.txt_toptenrevitop_name.setText(mHomeVideoBean.getTitle());
		viewholder.home_right_time.setText(mHomeVideoBean.getTime_length());
		viewholder.home_left_kemu.setText(mHomeVideoBean.getSubject());
		// A new ImageConfig is built on every bind rather than shared across rows.
		ImageConfig mImageConfig = new ImageConfig(context, -1, 1);
		imageLoader.displayImage(data.get(position).getPic_path(),
				viewholder.grid_img, mImageConfig, null);
		viewholder.txt_toptenrevitop_jiaoshi.setText("教师："
				+ mHomeVideoBean.getTeacher());
		// The visit count is written only when it is non-null; a reused row is cleared otherwise.
		if (null != mHomeVideoBean.getVisit_count()) {
			viewholder.txt_toptenrevitop_pingfen.setText("点播次数："
					+ mHomeVideoBean.getVisit_count());
		} else {
			viewholder.txt_toptenrevitop_pingfen.setText("");
		}
		return convertView;
	}

	/**
	 * Set once in the constructor and used by getView for every thumbnail.
	 */
	private ImageLoader imageLoader;

	static class Viewholder {
		ImageView grid_img;
		TextView mTvCanSai;
		TextView txt_toptenrevitop_name;
		TextView txt_toptenrevitop_pingfen;
		TextView txt_toptenrevitop_jiaoshi;
		TextView txt_toptenrevitop_paiming;// 排名
		TextView home_right_time;
		TextView txt_toptenrevitop_depiao;
		TextView home_left_kemu;
	}

}
