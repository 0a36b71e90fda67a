/*
 * Backs a row of subject tabs built from SelfJsonSubject entries: the constructor copies them and
 * orders them by numeric id, then puts a "全部" tab in front, so tab n maps to sorted subject n-1.
 * getView draws the tab at index posion highlighted with an indicator image and sizes each button
 * to its measured label width. getItem works as a query: it returns the deduplicated child subject
 * names for a tab and records that tab's id, which get() then returns, so get() is meaningful only
 * after getItem.
 */
package com.lanrator.mswk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.lanrator.mswk.R;
import com.lanrator.mswk.mode.SelfJsonSubject;
import com.lanrator.mswk.mode.SubjectChild;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ToptenReviTopAdapter extends BaseAdapter {
	Context context;
	int posion;
	ArrayList<SelfJsonSubject> listData;
	ArrayList<SelfJsonSubject> arrayList;

	public ToptenReviTopAdapter(Context context, int posion,
			ArrayList<SelfJsonSubject> arrayListSubjeck) {
		super();
		this.context = context;
		this.posion = posion;
		this.arrayList = arrayListSubjeck;
		paiXu();
	}

	// sorts by numeric id and prepends an "all" entry
	private void paiXu() {
		// Sorting works on a copy, so the caller's list keeps its order and never receives the
		// "全部" entry. Each id must parse as an int, or parseInt throws.
		listData = new ArrayList<SelfJsonSubject>();
		listData.addAll(arrayList);
		SelfJsonSubject previous = null;
		SelfJsonSubject current;
		for (int i = 0; i < listData.size(); i++) {
			current = listData.get(i);
			if (null == previous) {
				previous = current;
			} else {
				int oldId = Integer.parseInt(previous.getId());
				int thisId = Integer.parseInt(current.getId());
				// When an id is larger than the next one, the later entry moves one place left and
				// the scan restarts from the first entry. For example, ids 3,1,2 become 1,3,2, then
				// 1,2,3. Equal ids are never moved.
				if (oldId > thisId) {
					listData.remove(i);
					listData.add(i - 1, current);
					i = 0;
					current = listData.get(0);
				}
				previous = current;
			}
		}
		// The leading entry has a null id and no children; getItem handles position 0 separately
		// instead of reading them.
		SelfJsonSubject allEntry = new SelfJsonSubject();
		allEntry.setName("全部");
		allEntry.setId(null);
		listData.add(0, allEntry);
	}

	/**
	 * Unlike the setter in the bottom-row adapter, this one redraws so the highlight moves at
	 * once.
	 */
	public void setIdPosion(int posion) {
		this.posion = posion;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		ArrayList<String> list;
		if (position == 0) {
			// Tab 0 stands for every subject, so it clears the id and returns the child names
			// gathered from all subjects.
			id = null;
			list = objectName(listData);
		} else {
			SelfJsonSubject selfJsonSubject = this.listData.get(position);
			id = selfJsonSubject.getId();
			list = objectChildName(position);
		}
		return list;
	}

	/**
	 * Starts empty and then holds the id of the last tab passed to getItem; it is null after tab
	 * 0.
	 */
	String id = "";

	public String get() {
		return id;
	}

	private ArrayList<String> objectChildName(int mChild) {
		ArrayList<String> objectName = new ArrayList<String>();
		Set<String> set = new HashSet<String>();
		SelfJsonSubject selfJsonSubject = this.listData.get(mChild);
		ArrayList<SubjectChild> child = selfJsonSubject.getSubjects();
		if (child == null || child.size() == 0) {
			return objectName;
		}
		for (SubjectChild subChild : child) {
			set.add(subChild.getName());
		}
		// The HashSet removes duplicate names, so the returned order does not follow the order of
		// the children.
		objectName.addAll(set);
		return objectName;
	}

	private ArrayList<String> objectName(ArrayList<SelfJsonSubject> aList) {
		ArrayList<String> objectName = new ArrayList<String>();
		// 去重复
		Set<String> set = new HashSet<String>();
		for (int i = 0; i < aList.size(); i++) {
			ArrayList<SubjectChild> child = aList.get(i).getSubjects();
			if (child == null) {
				continue;
			}
			for (SubjectChild subChild : child) {
				// Child entries named "全部" are left out of the combined list, while
				// objectChildName keeps them.
				if (!subChild.getName().equals("全部")) {
					set.add(subChild.getName());
				}
			}
		}

		objectName.addAll(set);
		return objectName;

	}

	@Override
	public long getItemId(int position) {
		// Tab 0 gets -10; every other tab gets its index among the sorted subjects without the
		// leading entry, for example position 3 yields 2.
		return position == 0 ? -10 : position - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new tab, so the tag set below is never read back by this adapter.
		Viewholder viewholder = new Viewholder();

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.toptenrevi_top, null);
		viewholder.button = (Button) view.findViewById(R.id.top_btn);
		viewholder.imageView = (ImageView) view.findViewById(R.id.top_img_show);
		viewholder.imageView.setVisibility(View.INVISIBLE);
		view.setTag(viewholder);
		if (posion == position) {
			viewholder.button.setBackgroundResource(R.drawable.biaoqian_nor);
			viewholder.imageView.setVisibility(View.VISIBLE);
			viewholder.button.setTextColor(Color.WHITE);
		} else {
			viewholder.button
					.setBackgroundResource(R.drawable.biaoqian_baise_nor);
			viewholder.button.setTextColor(Color.parseColor("#bebebe"));
			viewholder.imageView.setVisibility(View.INVISIBLE);
		}

		// measure a throwaway button with the same text to size the real one
		Button measureButton = new Button(context);
		measureButton.setTextSize(13);
		measureButton.setText(listData.get(position).getName());
		measureButton.measure(View.MeasureSpec.makeMeasureSpec((1 << 29) - 1,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.AT_MOST));
		int width = measureButton.getMeasuredWidth();
		ViewGroup.LayoutParams layoutParams = viewholder.button.getLayoutParams();
		layoutParams.width = width;
		viewholder.button.setText(listData.get(position).getName());

		return view;
	}

	static class Viewholder {
		Button button;
		ImageView imageView;
	}

}
