/*
 * Shows a pull-to-refresh list of specials fetched page by page from Video/getSpecialList; tapping
 * one opens ResultActivity with its id and name. getFirstData resets to page 1 and builds a new
 * adapter, while loadMore appends the next page using the server's last_time_id cursor. Both end
 * in Delay, which finishes the refresh, enables pull-up only while the server reports more pages,
 * and closes the loading dialog. isRefresh is true while a request is in flight, and further pulls
 * are ignored until Delay clears it.
 */
package com.lanrator.mswk.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrator.mswk.R;
import com.lanrator.mswk.activity.ResultActivity;
import com.lanrator.mswk.adapter.SpecialAdapter;
import com.lanrator.mswk.mode.Special;
import com.lanrator.mswk.mode.SpecialWarp;
import com.lanrator.mswk.request.APIHttpClient;
import com.lanrator.mswk.request.APIJsonHttpResponseHandler;
import com.lanrator.mswk.request.APIResult;
import com.lanrator.mswk.request.RequestParamter;
import com.lanrator.mswk.util.MessagePop;

public class SpecialFragment extends Fragment {

	View rootView;
	PullToRefreshListView mPullToRefreshListView;
	SpecialAdapter mAdapter;
	/**
	 * Set after the first successful load; from then on a failed refresh only shows a toast
	 * instead of hiding the list.
	 */
	private boolean isFirstGetData = false;
	private boolean is_more = false; 
	/**
	 * Cursor returned by the server and sent back by loadMore; stays -1 until a reply arrives.
	 */
	private int last_time_id = -1;
	/**
	 * Next page to request: getFirstData resets it to 1 and each successful reply advances it.
	 */
	private int page = 1;
	/**
	 * Starts true because initView requests the first page before any pull can happen.
	 */
	private boolean isRefresh = true;
	Dialog dialog;
	TextView mTvEmpty;
	Button mBtnBack;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_special, container,
					false);
			initView(rootView);
		}
		// The cached view may still belong to the previous container, so it is detached before
		// being returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;

	}

	private void dialogShow() {
		if (dialog == null) {
			dialog = new Dialog(getActivity(), R.style.theme_dialog);
			dialog.setContentView(R.layout.dialog_progress_custom);
			// Outside touches do not close it; Delay dismisses it when each request ends.
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.show();
	}

	private void initView(View rootView) {
	
		Bundle bundle = getArguments();
		boolean isBack = false;
		if(bundle != null){
			// The back button is shown only when the caller passes is_back as true; without
			// arguments it stays hidden.
			isBack = bundle.getBoolean("is_back", false);
		}
		mPullToRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.mPullToRefreshListView);
		mBtnBack = (Button)rootView.findViewById(R.id.btn_home_back);
		if(isBack){
			mBtnBack.setVisibility(View.VISIBLE);
		}else{
			mBtnBack.setVisibility(View.GONE);
		}
		mTvEmpty = (TextView) rootView.findViewById(R.id.mTvEmpty);
		// Shown before the first request so that Delay has a dialog to dismiss when it completes.
		dialogShow();
		getFirstData();

		// Pull-up stays off until a reply reports that more pages exist.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull made while a request is in flight only ends the refresh animation
						// through Delay and sends no second request.
						if (isRefresh) {
							Delay();
						} else {
							isRefresh = true;
							getFirstData();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (isRefresh) {
							Delay();
						} else {
							isRefresh = true;
							loadMore();
						}
					}
				});

		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read through the adapter the list actually uses, so the clicked
				// position matches it.
				Special special = (Special) parent.getAdapter().getItem(position);
				Intent intent = new Intent(getActivity(),ResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("specialId", String.valueOf(special.getId()));
				bundle.putString("title", special.getName());
				intent.putExtra("data", bundle);
				startActivity(intent);
			}

		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

	}

	/**
	 * 加载更多
	 */
	public void loadMore() {
		RequestParamter params = new RequestParamter();
		params.addProperty("last_time_id", String.valueOf(last_time_id));
		params.addProperty("page", page);
		APIHttpClient apiHttpClient = APIHttpClient.getInstance(getActivity());
		apiHttpClient.get("Video/getSpecialList", params,
				new APIJsonHttpResponseHandler(getActivity()) {

					@Override
					public void onSuccess(APIResult apiResult) {
						if (apiResult.isSuccess()) {
							page++;
							SpecialWarp specialWarp = SpecialWarp
									.getSpecialWarp(apiResult.getData());
							// This page's is_more decides in Delay whether pull-up stays enabled.
							is_more = specialWarp.getIs_more();
							last_time_id = specialWarp.getLast_time_id();
							// Pull-up is enabled only after a successful reply set is_more, and
							// the first success comes from getFirstData, so mAdapter already
							// exists here.
							mAdapter.addList(specialWarp.getSpecials());
						} else {
							MessagePop.ToastMessage(getActivity(),
									getString(R.string.net_null));
						}
						Delay();
					}

					@Override
					public void onFailure(Throwable throwable) {
						MessagePop.ToastMessage(getActivity(),
								getString(R.string.net_null));
						Delay();
					}

				});
	}

	/**
	 * 刷新
	 */
	public void getFirstData() {
		page = 1;
		APIHttpClient httpClient = APIHttpClient.getInstance(getActivity());
		RequestParamter paramter = new RequestParamter();
		paramter.addProperty("page", page);
		httpClient.get("Video/getSpecialList", paramter,
				new APIJsonHttpResponseHandler(getActivity()) {

					@Override
					public void onSuccess(APIResult apiResult) {
						if (apiResult.isSuccess()) {
							page++;
							isFirstGetData = true;
							SpecialWarp specialWarp = SpecialWarp
									.getSpecialWarp(apiResult.getData());
							is_more = specialWarp.getIs_more();
							last_time_id = specialWarp.getLast_time_id();
							// A fresh adapter replaces the old one, so a refresh drops all pages
							// appended before it.
							mAdapter = new SpecialAdapter(getActivity(),
									specialWarp.getSpecials(), false);
							mPullToRefreshListView.setAdapter(mAdapter);
							// An empty first page hides the list and shows the special_null text;
							// a non-success reply shows the empty view without changing its text.
							if (specialWarp.getSpecials().size() == 0) {
								mPullToRefreshListView.setVisibility(View.GONE);
								mTvEmpty.setVisibility(View.VISIBLE);
								mTvEmpty.setText(getString(R.string.special_null));
							} else {
								mPullToRefreshListView
										.setVisibility(View.VISIBLE);
								mTvEmpty.setVisibility(View.GONE);
							}
						} else {
							mPullToRefreshListView.setVisibility(View.GONE);
							mTvEmpty.setVisibility(View.VISIBLE);
						}
						Delay();
					}

					@Override
					public void onFailure(Throwable throwable) {
						// Before any success, a failure leaves only the empty view; afterwards the
						// current list stays visible and a toast is shown.
						if (!isFirstGetData) {
							mPullToRefreshListView.setVisibility(View.GONE);
							mTvEmpty.setVisibility(View.VISIBLE);
						} else {
							MessagePop.ToastMessage(getActivity(),
									getString(R.string.net_null));
						}
						Delay();
					}
				});
	}

	/**
	 * 延时
	 */
	public void Delay() {
		// Runs half a second later on the calling thread's looper; every request and every ignored
		// pull ends through this method.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				isRefresh = false;
				mPullToRefreshListView.onRefreshComplete();
				if (is_more) {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				// The dialog is created in initView before any request, so it is not null here.
				dialog.dismiss();
			}
		}, 500);
	}
}
