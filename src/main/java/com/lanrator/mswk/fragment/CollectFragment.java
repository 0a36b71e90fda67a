/*
 * Shows the user's collected videos in a pull-to-refresh list that is loaded page by page from the
 * server, and keeps a serialized copy of the latest first page in app storage for use on a bad
 * network. onCreateView builds the view once and calls getData, which picks either doGetBaseData
 * (the network) or getBadNetCollectData (the saved file). Pulling down resets paging and pulling
 * up requests the next page, while the isRefresh flag blocks new requests until Delay clears it. A
 * long-press confirms through DialogDelete, then doCollectData cancels that item on the server and
 * drops it from the adapter.
 */
package com.lanrator.mswk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrator.mswk.MainApplication;
import com.lanrator.mswk.R;
import com.lanrator.mswk.activity.DetailsActivity;
import com.lanrator.mswk.adapter.ResultAdapter;
import com.lanrator.mswk.db.UserSP;
import com.lanrator.mswk.mode.HomeVideoBeanWarp;
import com.lanrator.mswk.mode.SearchBean;
import com.lanrator.mswk.request.APIConst;
import com.lanrator.mswk.request.APIHttpClient;
import com.lanrator.mswk.request.APIJsonHttpResponseHandler;
import com.lanrator.mswk.request.APIResult;
import com.lanrator.mswk.request.RequestParamter;
import com.lanrator.mswk.util.Common;
import com.lanrator.mswk.util.Common.StateNet;
import com.lanrator.mswk.util.MyLog;
import com.lanrator.mswk.view.DialogDelete;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CollectFragment extends Fragment implements APIConst {

	private TextView txt_result,txt_collect_info;
	private ListView listview_collect;
	private PullToRefreshListView pullToRefreshListView;
	View rooView;
	ResultAdapter adapter;
	SearchBean info;
	/**
	 * One-based page number sent as "page"; a pull-up increments it before the request and a
	 * failed load-more steps it back.
	 */
	int page = 1;
	Dialog dialog;
	/**
	 * Taken from the last successful response; Delay uses it to keep pull-up enabled or to limit
	 * the list to pull-down only.
	 */
	private boolean is_more = false;
	/**
	 * -1 means the parameter is left out of the request; after each success it holds the server's
	 * value, which the next request sends back.
	 */
	private int last_time_id = -1;
	private boolean isFrist=true;
	/**
	 * Decides whether a successful response is appended to the adapter or replaces its list.
	 */
	private boolean  isLoadMore=false;
	/**
	 * Starts true, so any pull before the first Delay run is ignored and only ends the refresh
	 * animation.
	 */
	private boolean isRefresh=true;
	ArrayList<SearchBean> searchData=new ArrayList<SearchBean>();
	Button mBtnBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field, so initView and getData run once per fragment
		// instance even when the view is requested again.
		if (rooView == null) {
			rooView = inflater.inflate(R.layout.collect_fragment, container,
					false);
			initView(rooView);
			getData();
		}
		// This local shadows the field. The application-wide flag triggers one reload of the first
		// page, as a pull-down does, and is then cleared.
		boolean isRefresh = ((MainApplication) getActivity()
				.getApplication()).isRefresh;
		if (isRefresh) {
			page = 1;
			last_time_id = -1;
			isLoadMore = false;
			doGetBaseData();
			((MainApplication) getActivity().getApplication()).isRefresh = false;
		}
		// The reused view may still be attached to its previous container, and Android refuses to
		// add a view that already has a parent.
		ViewGroup parent = (ViewGroup) rooView.getParent();
		if (parent != null) {
			parent.removeView(rooView);
		}
		return rooView;
	}

	/**
	 * Shows the progress dialog first; on a bad network the saved list is read only when
	 * isLoginisFirst() is true, otherwise the network is still tried.
	 */
	private void getData() {
		dialogShow();
		if (Common.netState(getActivity()) == StateNet.BadNet) {
			UserSP sp = new UserSP(getActivity());
			if (!sp.isLoginisFirst()) {
				doGetBaseData();
			} else {
				getBadNetCollectData();
			}
		} else {
			doGetBaseData();
		}
	}

	private void initView(View rootView) {
		txt_result = (TextView) rootView.findViewById(R.id.txt_collect);
		txt_collect_info = (TextView) rootView.findViewById(R.id.txt_collect_info);
		mBtnBack= (Button) rootView.findViewById(R.id.btn_home_back);
		txt_result.setText("收藏");
		pullToRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.listview_collect);
		// Both pull directions start enabled; Delay later narrows this to pull-down only when the
		// server reports no more pages.
		pullToRefreshListView.setMode(Mode.BOTH);
		listview_collect = pullToRefreshListView.getRefreshableView();
		listview_collect
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MyLog.e("onItemClick");
						// Reading the item from the parent's adapter keeps the position aligned
						// with any header rows the list adds.
						SearchBean info = (SearchBean) parent.getAdapter()
								.getItem(position);
						Intent intent = new Intent(getActivity(),
								DetailsActivity.class);
						intent.putExtra("videoId", info.getId());
						intent.putExtra("video_path", info.getVideo_path());
						intent.putExtra("video_time", info.getTime_length());
						intent.putExtra("title", info.getTitle());
						intent.putExtra("pic_path", info.getPic_path());
						getActivity().startActivity(intent);
					}
				});

		listview_collect.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view,final int position, long id) {
				MyLog.e("onItemLongClick");
              final DialogDelete dialogDelete=new DialogDelete(getActivity());
                dialogDelete.dialogShow();
				dialogDelete.getDialog().findViewById(R.id.txt_delete_can).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogDelete.dismiss();
					}
				});
				dialogDelete.getDialog().findViewById(R.id.txt_delete).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogDelete.dismiss();
						// The item is looked up only when deletion is confirmed, using the
						// position captured at long-press time.
						SearchBean searchBean= (SearchBean) parent.getAdapter().getItem(position);
						doCollectData(searchBean);
					}
				});

				return true;
			}
		});

		setOnPullUpDown();
		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	private void setOnPullUpDown() {
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Only one request runs at a time; a pull made while one is in flight only
						// ends the animation through Delay.
						if(!isRefresh){
						isRefresh=true;
						Log.e("", "onPullDownToRefresh");
							Date now = new Date();
							now.setTime(System.currentTimeMillis());
							DateFormat formatter = DateFormat.getDateTimeInstance(
									DateFormat.LONG, DateFormat.SHORT);
							String timeStr = formatter.format(now);
							pullToRefreshListView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(timeStr);
							// A pull-down restarts from page 1 with no last_time_id, and the
							// response then replaces the list and the saved copy.
							page = 1;
							last_time_id = -1;
							isLoadMore = false;
							doGetBaseData();
						}else{
							Delay();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if(!isRefresh) {
							isRefresh=true;
								// Example: after page 2 a pull-up asks for page 3 and appends it;
								// if that request fails, page drops back to 2.
								page++;
								isLoadMore = true;
								doGetBaseData();
						}else{
							Delay();
						}

						}
				});
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("home", "FragmentTabHost");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so listview_collect is already assigned here.
		registerForContextMenu(listview_collect);
	}


	private void doCollectData(final SearchBean searchBean) {
	  APIHttpClient apiHttpClient=APIHttpClient.getInstance(getActivity());
		RequestParamter paramter=new RequestParamter();
		paramter.addProperty("userId", new UserSP(getActivity()).getIdValue());
		// The id is joined with an empty string so it is passed as a string parameter.
		paramter.addProperty("videoId", searchBean.getId()+"");
		apiHttpClient.get("Video/cancelCollectVideo", paramter, new APIJsonHttpResponseHandler(getActivity()) {
			@Override
			public void onSuccess(APIResult apiResult) {
				dialog.dismiss();
				if(apiResult.isSuccess()){
					// Only the cancelled bean is removed locally, with no reload; if the list
					// becomes empty, the info text replaces the list.
					adapter.remove(searchBean);
					if(adapter.getCount()==0){
						txt_collect_info.setVisibility(View.VISIBLE);
						pullToRefreshListView.setVisibility(View.GONE);
					}
					Toast.makeText(
							getActivity(),
							"取消收藏"+"成功 ", Toast.LENGTH_SHORT).show();
				}else if(apiResult.getCode()==4){
					Toast.makeText(
							getActivity(),
							"取消收藏"+"失败 ", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(
							getActivity(),
							"取消收藏" + "失败 ", Toast.LENGTH_SHORT)
							.show();
				}
			}
			@Override
			public void onFailure(Throwable throwable) {
				dialog.dismiss();
				Toast.makeText(
						getActivity(),
						"取消收藏" + "失败 ", Toast.LENGTH_SHORT)
						.show();
			}
		});
}

	private void dialogShow(){
		if (dialog == null) {
			dialog = new Dialog(getActivity(), R.style.theme_dialog);
			dialog.setContentView(R.layout.dialog_progress_custom);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.show();
	}
	// 延迟结束刷新状态，并按是否还有更多数据切换上拉模式
	private void Delay() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// This is the only place the flag is cleared, so every request path must end by
				// calling Delay or pulls stay blocked.
				isRefresh=false;
				pullToRefreshListView.onRefreshComplete();
				if (is_more)
					pullToRefreshListView.setMode(Mode.BOTH);
				else
					pullToRefreshListView.setMode(Mode.PULL_FROM_START);
			}
		}, 500);
	}
	/**
	 * Requests one page of collected videos for the stored user id, sending last_time_id only when
	 * one has been received.
	 */
	private void doGetBaseData() {
		APIHttpClient apiHttpClient= APIHttpClient.getInstance(getActivity());
		RequestParamter paramter=new RequestParamter();
		paramter.addProperty("userId", new UserSP(getActivity()).getIdValue());
		paramter.addProperty("page",page+"");
		if (last_time_id != -1) {
			paramter.addProperty("last_time_id", last_time_id);
		}
		apiHttpClient.get("Video/getCollectVideoByUser", paramter, new APIJsonHttpResponseHandler(getActivity()) {
			@Override
			public void onSuccess(APIResult apiResult) {
				pullToRefreshListView.onRefreshComplete();
				if (dialog!=null&&dialog.isShowing()) {
					dialog.dismiss();
				}
				// Delay is scheduled before the result is handled, so pulls reopen 500 ms later
				// whatever the outcome.
				Delay();
				if(apiResult.isSuccess()){
					HomeVideoBeanWarp homeVideoBeanWarp=HomeVideoBeanWarp.getHomeVideoBeanWarp(apiResult.getData());
					is_more = homeVideoBeanWarp.getIs_more();
					last_time_id = homeVideoBeanWarp.getLast_time_id();
					// The first success creates the adapter and saves the list; a load-more
					// appends without saving; a refresh replaces the list and saves it, so the
					// file holds the newest first page.
					if(adapter==null){
						adapter = new ResultAdapter(getActivity(),homeVideoBeanWarp.getVideolist());
						pullToRefreshListView.setAdapter(adapter);
						saveCollectData(homeVideoBeanWarp.getVideolist());
					}else if(isLoadMore){
						adapter.addList(homeVideoBeanWarp.getVideolist());
					}else{
						saveCollectData(homeVideoBeanWarp.getVideolist());
						adapter.setList(homeVideoBeanWarp.getVideolist());
					}
					if(adapter.getCount()==0){
						txt_collect_info.setVisibility(View.VISIBLE);
						pullToRefreshListView.setVisibility(View.GONE);
					}else{
						txt_collect_info.setVisibility(View.GONE);
						pullToRefreshListView.setVisibility(View.VISIBLE);
					}
				}else{
					txt_collect_info.setVisibility(View.VISIBLE);
					pullToRefreshListView.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailure(Throwable throwable) {
				// A failed load-more only rolls the page back; a failed first-page load shows the
				// empty message or falls back to the saved list.
				if (isLoadMore) {
					page--;
				}else{
					UserSP sp = new UserSP(getActivity());
					if (!sp.isLoginisFirst()) {
						txt_collect_info.setVisibility(View.VISIBLE);
						pullToRefreshListView.setVisibility(View.GONE);
					} else {
						getBadNetCollectData();
					}
				}
				if (dialog!=null&&dialog.isShowing()) {
					dialog.dismiss();
				}
				Delay();
			}
		});
}

	/**
	 * Serializes the whole list with Java serialization into files/data/collect.txt; any error,
	 * such as an element that is not serializable, is only logged.
	 */
	private void saveCollectData(List<SearchBean> searchData){
		try {
			File file = new File(getActivity().getFilesDir()+File.separator+"data"+File.separator + "collect.txt");
			if (!file.getParentFile().exists()) { // 如果父目录不存在，创建父目录
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) { // 如果文件不存在，创建文件
				file.createNewFile();
			}
			// Opening a FileOutputStream truncates the file, so each save fully replaces the
			// previous list.
			ObjectOutputStream object_outStream=new ObjectOutputStream(new FileOutputStream(file));
			object_outStream.writeObject(searchData);
			object_outStream.close();
		}catch (Exception e){
			MyLog.e("- save--collect-异常信息-----:　"+e.getLocalizedMessage());
		}
	}

	/**
	 * Reads the list written by saveCollectData and shows it; a missing file, an empty list or any
	 * read error leaves the list as it is.
	 */
	private void getBadNetCollectData() {
		try {
			File file = new File(getActivity().getFilesDir()+File.separator+"data"+File.separator + "collect.txt");
			if (!file.getParentFile().exists()) { // 如果父目录不存在，创建父目录
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) { // 没有缓存文件则直接返回
				return;
			}
			FileInputStream fileInputStream=new FileInputStream(file.toString());
			ObjectInputStream objectInputStream=new ObjectInputStream(fileInputStream);
			// The cast is unchecked and assumes the file holds exactly what saveCollectData wrote.
			List<SearchBean> dateBean= (ArrayList<SearchBean>) objectInputStream.readObject();
			if (dateBean==null||dateBean.size()==0){
				txt_collect_info.setVisibility(View.VISIBLE);
				pullToRefreshListView.setVisibility(View.GONE);
				return;
			}
			  // The saved copy becomes the list's adapter, so removals and later loads change it.
			  adapter = new ResultAdapter(getActivity(),dateBean);
			listview_collect.setAdapter(adapter);
			objectInputStream.close();
			txt_collect_info.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
		}catch (Exception e){
		}finally{
			// Runs even after an early return or an exception, so the dialog is closed and pulls
			// are re-enabled on every path.
			Delay();
		}
	}
   }
