/*
 * Builds the home tab: a banner carousel, a video list and a list of specials, all filled from one
 * home-data request or from a local file copy of the last good response. onCreateView inflates the
 * layout once and picks a start path from the network state and a saved flag. doGetHomeData
 * fetches the data, passes it to setHomeData, saves it with saveHomeData and sets the flag.
 * getBadNetHomeData renders the saved copy when there is no network or the request fails. A
 * Handler advances the carousel every 5 seconds between onResume and onPause, sharing currentItem
 * with the page listener.
 */
package com.lanrator.mswk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanrator.mswk.MainApplication;
import com.lanrator.mswk.R;
import com.lanrator.mswk.activity.FragmentContainerActivity;
import com.lanrator.mswk.activity.ResultActivity;
import com.lanrator.mswk.activity.SearchActivity;
import com.lanrator.mswk.adapter.HomeSubjectAdapter;
import com.lanrator.mswk.adapter.PicPagerAdapter;
import com.lanrator.mswk.adapter.SpecialAdapter;
import com.lanrator.mswk.db.UserSP;
import com.lanrator.mswk.imageloader.ImageConfig;
import com.lanrator.mswk.imageloader.ImageLoader;
import com.lanrator.mswk.mode.HomeBannersBean;
import com.lanrator.mswk.mode.HomeBerPhBean;
import com.lanrator.mswk.mode.HomePhasesBean;
import com.lanrator.mswk.mode.Special;
import com.lanrator.mswk.request.APIConst;
import com.lanrator.mswk.request.APIHttpClient;
import com.lanrator.mswk.request.APIJsonHttpResponseHandler;
import com.lanrator.mswk.request.APIResult;
import com.lanrator.mswk.request.RequestParamter;
import com.lanrator.mswk.util.Common;
import com.lanrator.mswk.util.DimensionUtil;
import com.lanrator.mswk.util.ToastMsg;
import com.lanrator.mswk.view.UnSrollListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on its own buttons and implements APIConst, so constants declared there can
 * be used without a prefix.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,APIConst {

	private ViewPager home_viewpager;
	private Button btn_home_search,btn_home_shoucang,btn_reflush;
	private TextView home_special_more;
	private UnSrollListView mListView,mListSpecial;
	private SpecialAdapter mSpecialAdapter;
	private LinearLayout ring_layout;//广告滚动的点
	Dialog dialog;
	private List<View> ringViews;
	private List<ImageView> imageViews;// 滑动的图片集合
	private String[] titles;//图片标题
	/**
	 * Index of the banner shown now, shared by the auto-scroll task and the page listener so that
	 * automatic scrolling continues from a page the user swiped to.
	 */
	private int currentItem = 0; // 当前图片的索引号
	private View rooView;
	private LinearLayout layout_bad_new;
	private PullToRefreshScrollView layout_dataScroll;
	private ScrollView layout_data;
	private ArrayList<HomeBannersBean> mHomeBannersBeans;//顶部广告list
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is built and data is loaded only on the first call; later calls return the
		// same view, so no new request is sent.
		if (rooView == null) {
			rooView = inflater.inflate(R.layout.home_fragment, container, false);
			initView(rooView);
			imageLoader= ImageLoader.getInstance(getActivity());//imageLoader单例
			if(Common.netState(getActivity())==Common.StateNet.BadNet){//如果没有网络
				UserSP usersp=new UserSP(getActivity());//判断有没有有缓存数据，有则显示缓存示数据，没有则显示加载失败新面
				// The flag is set to true only after a successful load, so false means no saved
				// copy exists; the error layout is shown instead of the empty content.
				if(!usersp.isLoginisFirst()){
					layout_bad_new.setVisibility(View.VISIBLE);
					layout_data.setVisibility(View.GONE);
					layout_dataScroll.setVisibility(View.GONE);
				}else{
					layout_bad_new.setVisibility(View.GONE);
					layout_data.setVisibility(View.VISIBLE);
					layout_dataScroll.setVisibility(View.VISIBLE);
					getBadNetHomeData();
				}
			}else{
				UserSP usersp=new UserSP(getActivity());
				// With a network but no saved copy, all three layouts stay hidden behind the
				// progress dialog until the request succeeds or fails.
				if(!usersp.isLoginisFirst()){
					layout_bad_new.setVisibility(View.GONE);
					layout_data.setVisibility(View.GONE);
					layout_dataScroll.setVisibility(View.GONE);
					
				}
				dialogShow();
				doGetHomeData();
			}
		}
		// A view that still has a parent cannot be added to a new container, so the kept root is
		// detached from its old parent before it is returned.
		ViewGroup parent = (ViewGroup) rooView.getParent();
		if (parent != null) {
			parent.removeView(rooView);
		}
		return rooView;
	}
	
	private void initView(View rootView) {
		home_viewpager = (ViewPager) rootView.findViewById(R.id.home_viewpager);
		btn_home_search = (Button) rootView.findViewById(R.id.btn_home_search);
		btn_home_shoucang  = (Button) rootView.findViewById(R.id.btn_home_shoucang);
		home_special_more  = (TextView) rootView.findViewById(R.id.home_special_more);
		mListSpecial = (UnSrollListView) rootView.findViewById(R.id.mListSpecial);
		ring_layout= (LinearLayout) rootView.findViewById(R.id.ring_layout);
		btn_home_search.setOnClickListener(this);
		home_special_more.setOnClickListener(this);
		btn_home_shoucang.setOnClickListener(this);
		btn_reflush= (Button) rootView.findViewById(R.id.btn_reflush);
		btn_reflush.setOnClickListener(this);
		layout_bad_new=(LinearLayout) rootView.findViewById(R.id.layout_bad_new);
		// The refreshable wrapper and the inner ScrollView it returns are toggled together
		// throughout the class, so both must change visibility at once.
		layout_dataScroll=(PullToRefreshScrollView) rootView.findViewById(R.id.layout_data);
		mListView=(UnSrollListView) rootView.findViewById(R.id.mListView);
		layout_data=layout_dataScroll.getRefreshableView();
		layout_dataScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				doGetHomeData();
			}
		});
		mListSpecial.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the result screen for the tapped special; the id is sent as a string, and
				// the "specialId" and "title" keys go inside a Bundle under the "data" extra.
				Special special=(Special) parent.getAdapter().getItem(position);
				Intent intent = new Intent(getActivity(),	ResultActivity.class);
				Bundle intBundle = new Bundle();
				intBundle.putString("specialId", String.valueOf(special.getId()));
				intBundle.putString("title", special.getName());
				intent.putExtra("data", intBundle);
				startActivity(intent);
			}
		});
	}

	 private void dialogShow() {
    		// The dialog is created once and reused, so repeated refreshes only show it again; it
    		// cannot be dismissed by touching outside it.
    		if(dialog==null){
    			dialog=new Dialog(getActivity(), R.style.theme_dialog);//弹窗样式
    			dialog.setContentView(R.layout.dialog_progress_custom);//加载提示框样式
    			dialog.setCanceledOnTouchOutside(false);//周围不可取消
    		}
    		dialog.show();
	    }
	 
	@Override
	public void onClick(View v) {
		// When the check reports a rapid repeat, the whole click is ignored; this keeps one tap
		// from opening two screens or sending two requests.
		if(!Common.isFastDoubleClick()){//快速点击避免事件2次触发
			if(btn_home_search==v){//跳转到搜索页面
				startActivity(new Intent(getActivity(),SearchActivity.class));
			}else if(btn_reflush==v){//刷新
				dialogShow();
				doGetHomeData();
			}else if(btn_home_shoucang==v){//跳转到我的收藏页面
				Intent intent=new Intent(getActivity(),FragmentContainerActivity.class);
				intent.putExtra(FragmentContainerActivity.FRAGMENT_TAG, FragmentContainerActivity.FRAGMENT_COLLECT);
				startActivity(intent);
			}
			
			else if(home_special_more==v){//跳转到专题列表页面
				Intent intent=new Intent(getActivity(),FragmentContainerActivity.class);
				intent.putExtra(FragmentContainerActivity.FRAGMENT_TAG, FragmentContainerActivity.FRAGMENT_SPECIAL);
				intent.putExtra("is_back", true);
				startActivity(intent);
			}
			
		}
		
	}
	private ImageLoader  imageLoader;
	/**
	 * 
	 * 顶部广告
	 * @param banners 广告数据
	 */
	private void initViewPagerData(List<HomeBannersBean> banners) {
		// Every call rebuilds the page views, titles, dots and listener from scratch, so a refresh
		// replaces the old carousel fully.
		imageViews = new ArrayList<ImageView>();
		 titles=new String[banners.size()];
		 mHomeBannersBeans=new ArrayList<HomeBannersBean>();
		 mHomeBannersBeans.addAll(banners);
		for(int i=0;i<banners.size();i++){
			titles[i] = "";
			ImageView view = new ImageView(getActivity());
			ImageConfig mImageConfig=new ImageConfig(getActivity(), -1, 1);
			imageLoader.displayImage(banners.get(i).getThumb_pic(), view, mImageConfig, null);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);  
			// Each banner keeps a 640:258 ratio to the width value the application reports; for a
			// width of 1080 the height is 1080*258/640 = 435.375, cast down to 435 pixels.
			lp.height=(int)(((MainApplication)getActivity().getApplication()).getWidth()*258/640f);
			view.setLayoutParams(lp);
		    imageViews.add(view);
		}
		home_viewpager.setAdapter(new PicPagerAdapter(imageViews,this.getActivity(),new PicPagerAdapter.ClickImage() {
			
			@Override
			public void onClick(int mPostion) {
				Intent intent=new Intent(getActivity(),FragmentContainerActivity.class);
				intent.putExtra(FragmentContainerActivity.FRAGMENT_TAG, FragmentContainerActivity.FRAGMENT_IMGSHOWER);
				// FRAGMENT_IMGSHOWER sends the whole banner list and the tapped index under the same
				// keys that ImgShowerFragment reads from its arguments.
				intent.putExtra(FragmentContainerActivity.FRAGMENT_TAG_LIST, mHomeBannersBeans);
				intent.putExtra(FragmentContainerActivity.FRAGMENT_TAG_POSITION, mPostion);
				startActivity(intent);
			}
		}));
		ringViews=new ArrayList<View>();
		ring_layout.removeAllViews();
		// One 10dp square dot with an 8dp left margin per banner, so the dot row always matches
		// the page count.
		for(int i=0;i<imageViews.size();i++){
			View mView=new View(getActivity());
			LinearLayout.LayoutParams mPara=new LinearLayout.LayoutParams(DimensionUtil.dip2px(getActivity(), 10),
																     	  DimensionUtil.dip2px(getActivity(), 10));
			mPara.leftMargin=DimensionUtil.dip2px(getActivity(), 8);
		    mView.setLayoutParams(mPara);
		   ringViews.add(mView);
		  ring_layout.addView(mView);
		}
		// Marks the first dot only when there is at least one banner; with an empty list no dot is
		// highlighted.
		if(ringViews.size()!=0){
		   setBgRing(0);
		}
		//监听器
		home_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentItem(position);
				setBgRing(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("home", "FragmentTabHost");
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	
	
	/**
	 * 
	 * 广告轮播任务
	 */
	private Handler handler = new Handler();
	Runnable scrollTask = new Runnable() {
		public void run() {
			// Each run moves one page forward and wraps around; with 3 banners and currentItem 2
			// it goes to 0. It posts itself again even when there are no banners yet, so the loop
			// keeps running until onPause removes it.
			synchronized (home_viewpager) {
				if (imageViews != null && imageViews.size() != 0) {
					if (currentItem == imageViews.size() - 1) {// 已经是最后一个页面时，回到第一个页面
						currentItem = 0;
					} else {
						currentItem++;
					}
					home_viewpager.setCurrentItem(currentItem);// 切换图片
				}
				handler.postDelayed(scrollTask, 5000);// 通过Handler启动下一次图片切换
			}
		}
	};

	/**
	 * 
	 * 设置当前页面
	 */
	public void setCurrentItem(int currentItem) {
		// Called from onPageSelected, so a manual swipe resets where the next automatic step
		// starts.
		this.currentItem = currentItem;
	}

	/**
	 * 
	 * 首页网络请求
	 */
	private void doGetHomeData() {
		// Without a network, the pull-to-refresh spinner and the progress dialog are stopped; the
		// layouts are left as they are.
		if(Common.netState(getActivity())==Common.StateNet.BadNet){
			ToastMsg.show(getActivity(), getString(R.string.net_null));
			if(layout_dataScroll.isRefreshing()){
				layout_dataScroll.onRefreshComplete();
			}
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
		}else{
			APIHttpClient mHttpClient = APIHttpClient.getInstance(getActivity());
			RequestParamter requestParamter = new RequestParamter();
			// On success the JSON under the result's data is parsed with Gson, rendered first and
			// then saved, and the flag marking a saved copy is set; both paths stop the refresh
			// spinner and close the dialog.
			mHttpClient.get("Video/getIndex", requestParamter,
					new APIJsonHttpResponseHandler(getActivity()) {
						@Override
						public void onSuccess(APIResult apiResult) {
							if(layout_dataScroll.isRefreshing()){
								layout_dataScroll.onRefreshComplete();
							}
							Gson gson=new Gson();
							HomeBerPhBean dateBean=gson.fromJson(apiResult.getData(), HomeBerPhBean.class);
							setHomeData(dateBean); 
							saveHomeData(dateBean);
							layout_bad_new.setVisibility(View.GONE);
							layout_data.setVisibility(View.VISIBLE);
							layout_dataScroll.setVisibility(View.VISIBLE);
							UserSP usersp=new UserSP(getActivity());
							usersp.setLoginisFirst(true);
							if(dialog!=null&&dialog.isShowing()){
								dialog.dismiss();
							}
						}
						@Override
						public void onFailure(Throwable throwable) {
							if(layout_dataScroll.isRefreshing()){
								layout_dataScroll.onRefreshComplete();
							}
							UserSP usersp=new UserSP(getActivity());
							// On failure the saved copy is shown only if an earlier load
							// succeeded; otherwise the error layout with the refresh button is
							// shown.
							if(!usersp.isLoginisFirst()){
								layout_bad_new.setVisibility(View.VISIBLE);
								layout_data.setVisibility(View.GONE);
								layout_dataScroll.setVisibility(View.GONE);
								
							}else{
								layout_bad_new.setVisibility(View.GONE);
								layout_data.setVisibility(View.VISIBLE);
								layout_dataScroll.setVisibility(View.VISIBLE);
								getBadNetHomeData();
							}
							if(dialog!=null&&dialog.isShowing()){
								dialog.dismiss();
							}
							ToastMsg.show(getActivity(), getString(R.string.net_null));
						}
					});
		}
		
	}
	
	
	private void setHomeData(HomeBerPhBean dateBean) {
		 // Renders the three sections in order: banners, then the video list, then specials.
		 initViewPagerData(dateBean.getBanners());
		 initViewScrollData(dateBean.getPhases());
		 initSpecial(dateBean.getSpecials());
	}
	
	/**
	 * 首页视频列表的数据加载
	 */
	void initViewScrollData(List<HomePhasesBean> phases) {
		// A new adapter is set on every load, so the old phase list is dropped rather than
		// updated.
		HomeSubjectAdapter mAdapter=new HomeSubjectAdapter(getActivity(), phases);
		mListView.setAdapter(mAdapter);
	}
	/**
	 * 专题的最新数据
	 */
	void initSpecial(List<Special> mList) {
		// The specials adapter is created once; later loads hand the new list to setList on the
		// same adapter.
		if(mSpecialAdapter==null){
			mSpecialAdapter=new SpecialAdapter(getActivity(),mList,true);
			mListSpecial.setAdapter(mSpecialAdapter);
		}else{
			mSpecialAdapter.setList(mList);
		}
	
	}
	/**
	 * 保存首页的网络请求数据到应用内部文件
	 * 
	 */
	 
	private void saveHomeData(HomeBerPhBean dateBean) {
		try {
			// Writes to data/home.txt under the app's internal files directory, the same path
			// getBadNetHomeData reads, so the two must stay in step.
			File mFile = new File(this.getActivity().getFilesDir()+File.separator+"data" +File.separator+ "home.txt");
			if (!mFile.getParentFile().exists()) {
				mFile.getParentFile().mkdirs();
			}
			if (!mFile.exists()) {
				mFile.createNewFile();
			}
			// Uses Java serialization, so the cached copy can be read back only while
			// HomeBerPhBean keeps a matching serialized form; any error here is ignored and the
			// screen is not affected.
			ObjectOutputStream object_outStream = new ObjectOutputStream(new FileOutputStream(mFile));
			object_outStream.writeObject(dateBean);
			object_outStream.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 获取首页缓存的数据到界面
	 * 
	 */
	private void getBadNetHomeData() {
		try {
			File mFile = new File(this.getActivity().getFilesDir()+File.separator+"data" +File.separator+ "home.txt");
			if (!mFile.getParentFile().exists()) {
				mFile.getParentFile().mkdirs();
			}
			// If no file exists nothing is rendered and the layouts stay as the caller set them.
			if(mFile.exists()){
				FileInputStream fileInputStream = new FileInputStream(mFile.toString());
				ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
				// A file that cannot be read or cast lands in the catch, which swaps the content
				// for the error layout.
				HomeBerPhBean dateBean = (HomeBerPhBean) objectInputStream.readObject();
				setHomeData(dateBean);
				objectInputStream.close();
			}
		} catch (Exception e) {
			//读取数据失败
			layout_bad_new.setVisibility(View.VISIBLE);
			layout_data.setVisibility(View.GONE);
			layout_dataScroll.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		// Starts the carousel loop right away; with onPause removing it, only one loop runs while
		// the fragment is visible.
		handler.post(scrollTask);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(scrollTask);
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Gives the dot at mIndex the solid_nor background and every other dot solid_unring; for index
	 * 1 of 3, dots 0 and 2 get solid_unring.
	 */
	private void setBgRing(int mIndex){
		for(int i=0;i<ringViews.size();i++){
			if(mIndex==i){
				ringViews.get(i).setBackgroundResource(R.drawable.solid_nor);
			}else{
				ringViews.get(i).setBackgroundResource(R.drawable.solid_unring);
			}
		}
	}
}
