/*
 * Gives a ViewPager the caller's ImageViews, one per page. instantiateItem adds the view for a
 * position to the container and returns that view as the page key, isViewFromObject matches keys
 * by identity, and destroyItem removes the view again.
 */
package com.lanrator.mswk.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages of the given image views; a tap on one reports its position.
 */
public class PicPagerAdapter extends PagerAdapter {

	public interface ClickImage {
		void onClick(int mPostion);
	}

	private List<ImageView> imageViews;
	private ClickImage clickImage;

	public PicPagerAdapter(List<ImageView> imageViews, Context context, ClickImage clickImage) {
		this.imageViews = imageViews;
		this.clickImage = clickImage;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView view = imageViews.get(position);
		container.addView(view);
		// The listener is set again each time the page is created, and it reports the page
		// position, not the view, to clickImage.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickImage.onClick(position);
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
