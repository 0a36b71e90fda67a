/*
 * Shows the home banners full screen in a swipeable pager of zoomable PhotoViews, opening at the
 * page that was tapped. The list and the start index come from the fragment arguments; a text
 * counter shows the current page as 1-based index over total, and is updated on each page change.
 */
package com.lanrator.mswk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrator.mswk.R;
import com.lanrator.mswk.activity.FragmentContainerActivity;
import com.lanrator.mswk.imageloader.ImageConfig;
import com.lanrator.mswk.imageloader.ImageLoader;
import com.lanrator.mswk.mode.HomeBannersBean;
import com.lanrator.mswk.util.DimensionUtil;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 
 * 查看顶部轮播的图片的界面
 */
public class ImgShowerFragment extends Fragment{
	
	View rootView;
	ViewPager mViewPager;
	TextView mTextView;
	private ArrayList<HomeBannersBean> mHomeBannersBeans;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// The view is built once and reused; it is detached from any old parent before being
		// returned, because a view with a parent cannot be added again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_imgshower, container, false);
			initView(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	private void initView(View rootView) {
		mViewPager=(ViewPager) rootView.findViewById(R.id.viewPage);
		mTextView=(TextView) rootView.findViewById(R.id.viewpage_index);
		Bundle bundle=getArguments();  
		mHomeBannersBeans=(ArrayList<HomeBannersBean>) bundle.getSerializable(FragmentContainerActivity.FRAGMENT_TAG_LIST);
		// getInt returns 0 when the key is missing, so a missing index opens the first banner.
		int position=bundle.getInt(FragmentContainerActivity.FRAGMENT_TAG_POSITION);
		ViewPageAdapter mAdapter=new ViewPageAdapter(getActivity(),mHomeBannersBeans);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(position);
		mViewPager.setPageMargin(DimensionUtil.dip2px(getActivity(), 20));//设置viewpage之间的间距为20dp
		// The counter is 1-based: opening at index 0 of 4 banners shows "1/4".
		mTextView.setText((position+1)+"/"+mHomeBannersBeans.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				mTextView.setText((arg0+1)+"/"+mHomeBannersBeans.size());
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	private class ViewPageAdapter extends PagerAdapter {
		Context context;
		ArrayList<HomeBannersBean> mHomeBannersBeans;
		ImageLoader mImageLoader;
		ImageConfig mImageConfig;
		public ViewPageAdapter(Context context,ArrayList<HomeBannersBean> mHomeBannersBeans) {
			this.context=context;
			this.mHomeBannersBeans=mHomeBannersBeans;
			mImageLoader= ImageLoader.getInstance(context);//imageLoader单例
			mImageConfig=new ImageConfig(context, -1, 1);
		}
		@Override
		public int getCount() {
			return mHomeBannersBeans.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so a plain identity check
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup containerView, final int position) {
			View imageView=LayoutInflater.from(context).inflate(R.layout.viewpage_imgshower_item, null);
			((ViewPager) containerView).addView(imageView);
			PhotoView mPhotoView=(PhotoView) imageView.findViewById(R.id.mPhotoView);
			// The thumbnail is requested first and then the full picture for the same PhotoView,
			// so the small image can appear before the larger one arrives.
			mImageLoader.displayImage(mHomeBannersBeans.get(position).getThumb_pic(), mPhotoView, mImageConfig, null);
			mImageLoader.displayImage(mHomeBannersBeans.get(position).getPic_url(), mPhotoView, mImageConfig, null);
			return imageView;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
}
