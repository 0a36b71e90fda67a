/*
 * Feeds a list widget with one row per Special, showing its picture through the shared ImageLoader
 * and its username as the title. The isHome flag picks one of two row layouts, and rows are
 * recycled through a ViewHolder stored as the view's tag. The list handed in is held by reference,
 * so clearAdapter and addList change the caller's list as well, while setList swaps in another
 * list object.
 */
package com.lanrator.mswk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrator.mswk.R;
import com.lanrator.mswk.imageloader.ImageConfig;
import com.lanrator.mswk.imageloader.ImageLoader;
import com.lanrator.mswk.mode.Special;

import java.util.List;

public class SpecialAdapter extends BaseAdapter{
	Context mContext;
	List<Special> aList;
	LayoutInflater inflater;
	ImageLoader mImageLoader;
	View convertView;
	ImageConfig imageConfig_head;
	boolean isHome;
	public SpecialAdapter(Context mContext,List<Special> aList,
			boolean isHome){
		this.mContext=mContext;
		this.aList=aList;
		this.isHome=isHome;
		inflater=LayoutInflater.from(mContext);
		mImageLoader=ImageLoader.getInstance(mContext);
		// One image config is built here and reused for every row's picture.
		imageConfig_head=new ImageConfig(mContext, R.drawable.bar_bg, 1);
	}
	public void clearAdapter(){
		aList.clear();
		this.notifyDataSetChanged();
	}
	public void addList(List<Special> aList){
		this.aList.addAll(aList);
		this.notifyDataSetChanged();
	}
	public void setList(List<Special> aList){
		this.aList=aList;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return aList.size();
	}

	@Override
	public Object getItem(int position) {
		return aList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.convertView=convertView;
		ViewHolder viewHolder;
		// A recycled view already holds its ViewHolder in the tag, so only a fresh row inflates a
		// layout and looks up its two views. isHome has no setter, so a recycled row always has
		// the layout this adapter chose.
		if (null==convertView) {
			viewHolder=new ViewHolder();
			if (!isHome) {
				convertView=inflater.inflate(R.layout.adapter_special_item, null);
			}else{
				convertView=inflater.inflate(R.layout.adapter_home_special_item, null);
			}
			viewHolder.initView(convertView);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Data is bound on every call, fresh or recycled, so a row always shows the item at its
		// current position.
		viewHolder.initData(aList.get(position));
		return convertView;
	}
	class ViewHolder{
		ImageView image_head;
		TextView nickname;
		public void initView(View view){
			image_head=(ImageView) view.findViewById(R.id.image);
			nickname=(TextView) view.findViewById(R.id.title);
		}
		public void initData(Special special){
			mImageLoader.displayImage(special.getPic_path(), image_head, imageConfig_head, null);
			nickname.setText(special.getUsername());
		}
	}
}
