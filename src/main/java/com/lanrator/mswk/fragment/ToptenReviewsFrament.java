/*
 * A Fragment that shows a ranked list of videos filtered by a phase picked in a top horizontal
 * strip and a subject picked in a bottom strip. The first time its view is created, it reads a
 * cached JSON string from the app's files directory and turns each entry under data.subjects into
 * a SelfJsonSubject group. It builds both strip adapters from those groups and then requests
 * "Video/getRankList" with the current phaseId and subject. Tapping a strip item or pulling the
 * list changes phaseId, subject and page and sends the request again. Every response path
 * dismisses the shared progress dialog and ends the pull indicator.
 */
package com.lanrator.mswk.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrator.mswk.R;
import com.lanrator.mswk.activity.DetailsActivity;
import com.lanrator.mswk.adapter.ToptenReviBtmAdapter;
import com.lanrator.mswk.adapter.ToptenReviListAdapter;
import com.lanrator.mswk.adapter.ToptenReviTopAdapter;
import com.lanrator.mswk.mode.HomeVideoBean;
import com.lanrator.mswk.mode.RankSpecial;
import com.lanrator.mswk.mode.SelfJsonSubject;
import com.lanrator.mswk.mode.SubjectChild;
import com.lanrator.mswk.request.APIConst;
import com.lanrator.mswk.request.APIHttpClient;
import com.lanrator.mswk.request.APIJsonHttpResponseHandler;
import com.lanrator.mswk.request.APIResult;
import com.lanrator.mswk.request.RequestParamter;
import com.lanrator.mswk.util.ToastMsg;
import com.lanrator.mswk.view.HorizontialListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ToptenReviewsFrament extends Fragment implements APIConst {
	
	HorizontialListView listTop;//topview
	HorizontialListView listButtom;//buttom view
	PullToRefreshListView pullView;
	ListView listview_toptenreviews;
	ToptenReviTopAdapter adapterTop;//topview adapter
	ToptenReviBtmAdapter adapterBtm;//buttom view adapter
	ToptenReviListAdapter listAdapter;
	/**
	 * Holds the group parsed from the "0" key of the cached data; objectName reads its subjects to
	 * fill the bottom strip, and it stays null if that key is missing or reading fails.
	 */
	SelfJsonSubject totalSelf;
	/**
	 * Subject names from objectName, shown in the bottom strip until a top item is selected, which
	 * empties this list.
	 */
	ArrayList<String> subArrayList;
	Dialog dialog;
	TextView txt_toptenreviews;
	View rooView;
	
	/**
	 * phaseId and subject are sent as request parameters only while non-null, so the initial empty
	 * strings are both sent, while setting subject to null drops it from the request.
	 */
	String phaseId="";
	String subject="";
	
	ArrayList<String> arrayListKey=new ArrayList<String>();//存取json data key的集合
	ArrayList<SelfJsonSubject> arrayListSubjeck=new ArrayList<SelfJsonSubject>();//存取json data里value的集合
	/**
	 * Reset to 1 on every strip selection and pull-down, and incremented on pull-up.
	 */
	int page=1;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		//防止重新加载页面
		if(rooView==null){
			rooView=inflater.inflate(R.layout.toptenreviews_frament, container, false);
				initView(rooView);
		}
		// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
		ViewGroup parent = (ViewGroup) rooView.getParent();
		if (parent != null) {
			parent.removeView(rooView);
		}
		
		return rooView;
	}
	//获取 topview listview的集合
	private void chuliData() {
		// The file is expected to hold a single Java-serialized String, which is why it is read
		// with readObject and cast.
		File fl = new File(getActivity().getFilesDir()+File.separator+"data"+File.separator+"json.dat");
		FileInputStream inputStream;
		try {
			inputStream = new FileInputStream(fl.toString());
			ObjectInputStream rdInt = new ObjectInputStream(inputStream);
		    
			String content=(String)rdInt.readObject();
			rdInt.close();
			// The same content is parsed twice: through APIResult and Gson for the "specials"
			// block, and as a raw JSONObject to walk the keys of data.subjects.
			APIResult result=APIResult.getResult(content);
			JSONObject jsonObject=new JSONObject(content);
			JSONObject datyObj=jsonObject.getJSONObject("data");
			JSONObject subObj=datyObj.getJSONObject("subjects");
			Gson gson=new Gson();
	        RankSpecial special=gson.fromJson(result.getData(), RankSpecial.class);
	        // The group built from specials takes the list slot of key "0", so the two parallel
	        // lists stay aligned by index with the JSON key order.
	        SelfJsonSubject selfSub=new SelfJsonSubject();
	        selfSub.setId(special.getSpecials().getId()+"");
	        selfSub.setName(special.getSpecials().getName());
	        selfSub.setSubjects((ArrayList<SubjectChild>) special.getSpecials().getSubjects());
			Iterator<String> it=subObj.keys();
			while(it.hasNext()){//遍历jsonObject数据，添加到集合
				String stKey=it.next();
				arrayListKey.add(stKey);
				// For key "0", the specials group goes into the list, and the "0" object itself is
				// kept separately in totalSelf.
				if(stKey.equals("0")){
					arrayListSubjeck.add(selfSub);
					JSONObject childJson=subObj.getJSONObject(stKey);
					totalSelf=gson.fromJson(childJson.toString(), SelfJsonSubject.class);
					
				}else{
					JSONObject childJson=subObj.getJSONObject(stKey);//得到一个key的下面的json对象;
					SelfJsonSubject selfJson=gson.fromJson(childJson.toString(), SelfJsonSubject.class);//gson解析成实体类
					arrayListSubjeck.add(selfJson);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    
		
	}
	/**
	 * 获取默认listview里的数据
	 */
	private ArrayList<SubjectChild> subjects() {
		ArrayList<SubjectChild> arrayList=new ArrayList<SubjectChild>();
		arrayList.addAll(arrayListSubjeck.get(0).getSubjects());
		for(int i=1;i<arrayListSubjeck.size();i++){
			ArrayList<SubjectChild> list=arrayListSubjeck.get(i).getSubjects();
			for(int j=0;j<arrayList.size();j++){
				for(int m=0;m<arrayList.size();m++){
					if(!list.get(j).getName().equals(arrayList.equals(arrayList.get(m).getName()))){
						arrayList.add(list.get(j));
					}
				}
			}
		}
		return null;
	}
	private void dialogShow(){
		// One dialog is created lazily and reused for every request, so repeated calls only show
		// it again.
		if (dialog == null) {
			dialog = new Dialog(getActivity(), R.style.theme_dialog);
			dialog.setContentView(R.layout.dialog_progress_custom);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.show();
	}
	private synchronized void doGetRank() {
		RequestParamter params = new RequestParamter();
		// Only non-null values become parameters; page is not part of the request.
		if(subject!=null){
		    params.addProperty("subject", subject);
		}
		if(phaseId!=null){
		    params.addProperty("phaseId", phaseId);
		}
		APIHttpClient httpClient = APIHttpClient.getInstance(getActivity());
		httpClient.get("Video/getRankList", params, new APIJsonHttpResponseHandler(getActivity()) {
			@Override
			public void onSuccess(APIResult result) {
				if (result.isSuccess()) {
					List<HomeVideoBean> mList=HomeVideoBean.getHomeVideoBean(result.getData());
					// The first successful response creates the adapter and attaches it; later
					// responses replace its contents through setList.
					if(listAdapter==null){
						listAdapter=new ToptenReviListAdapter(getActivity(),mList);
						 txt_toptenreviews.setVisibility(View.GONE);
						 pullView.setVisibility(View.VISIBLE);
						 listview_toptenreviews.setAdapter(listAdapter);
					}else{
						
						listAdapter.setList(mList);
					}
					// An empty result hides the list and shows the text view, and a non-empty one
					// does the opposite.
					if(listAdapter.getList().size()==0){
						txt_toptenreviews.setVisibility(View.VISIBLE);
						pullView.setVisibility(View.GONE);
					}else{
						txt_toptenreviews.setVisibility(View.GONE);
						pullView.setVisibility(View.VISIBLE);
					}
					pullView.onRefreshComplete();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}else{
					pullView.onRefreshComplete();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					ToastMsg.show(getActivity(),getString(R.string.net_null));
				}
				  
			}

			@Override
			public void onFailure(Throwable error) {
				pullView.onRefreshComplete();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastMsg.show(getActivity(),getString(R.string.net_null));
			}
		});
	}
	/**
	 * chuliData must run before objectName and before the adapters are built, because they read
	 * arrayListSubjeck and totalSelf, which it fills.
	 */
	private void initView(View view) {
		dialogShow();
		listTop=(HorizontialListView) view.findViewById(R.id.listview_horizon_top);
		listButtom=(HorizontialListView) view.findViewById(R.id.listview_horizon_buttom);
		pullView=(PullToRefreshListView) view.findViewById(R.id.listview_toptenreviews);
		listview_toptenreviews=pullView.getRefreshableView();
		pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		txt_toptenreviews=(TextView) view.findViewById(R.id.txt_toptenreviews);
		setOnPullUpDown();
		chuliData();
		
		subArrayList=objectName();
		// With at least two groups, for example keys "0" and "5", the top strip starts with index
		// 1 selected, which skips the specials group at index 0.
		if(arrayListSubjeck.size()>=2){
			adapterTop=new ToptenReviTopAdapter(getActivity(),1,arrayListSubjeck);
			
		}else{
			adapterTop=new ToptenReviTopAdapter(getActivity(), 0,arrayListSubjeck);
		}
		adapterBtm=new ToptenReviBtmAdapter(getActivity(),0,subArrayList);
		listTop.setAdapter(adapterTop);
		listButtom.setAdapter(adapterBtm);
		if(arrayListSubjeck.size()>=2){
			adapterTop.setIdPosion(1);
			// Calling removeAll with the list itself empties it in place.
			subArrayList.removeAll(subArrayList);
			// The top adapter's item at a position is its group's subject-name list, which becomes
			// the new bottom strip with its first entry highlighted.
			ArrayList<String> subArraychild=(ArrayList<String>) adapterTop.getItem(1);//获取items里的 subjects 集合
			adapterBtm=new ToptenReviBtmAdapter(getActivity(),0,subArraychild);
			listButtom.setAdapter(adapterBtm);
			adapterBtm.setIdPosion(0);
			adapterBtm.notifyDataSetChanged();
			phaseId=adapterTop.get();
			// Clearing subject makes the request filter by phase only, matching a freshly reset
			// bottom strip.
			subject=null;
			page=1;
			doGetRank();
		}else{
			// With fewer than two groups, no phase is chosen and the request uses the initial
			// empty phaseId and subject.
			doGetRank();
		}
		
		
		listTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dialogShow();
			    // Same steps as the initial selection: highlight the tapped phase, rebuild the
			    // bottom strip from its subjects, take phaseId from the adapter, drop subject and
			    // reload page 1.
			    adapterTop.setIdPosion(position);
			    subArrayList.removeAll(subArrayList);
			    ArrayList<String> subArray=(ArrayList<String>) adapterTop.getItem(position);//获取items里的 subjects 集合
			        
			    adapterBtm=new ToptenReviBtmAdapter(getActivity(),0,subArray);
				listButtom.setAdapter(adapterBtm);
				adapterBtm.setIdPosion(0);
				adapterBtm.notifyDataSetChanged();
				phaseId=adapterTop.get();
				subject=null;
				page=1;
				doGetRank();
			}
		});
		listButtom.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				dialogShow();
				// A bottom tap keeps the current phaseId and adds the tapped subject name as the
				// filter.
				adapterBtm.setIdPosion(position);
				adapterBtm.notifyDataSetChanged();
				subject=(String) adapterBtm.getItem(position);
				page=1;
				doGetRank();
			}
		});
		listview_toptenreviews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position,
					long id) {
				// The row is looked up through the adapter attached to the list view, and its
				// fields are passed as extras to the details screen.
				HomeVideoBean info=(HomeVideoBean) listView.getAdapter().getItem(position);
				Intent intent=new Intent(getActivity(),DetailsActivity.class);
				intent.putExtra("videoId",info.getId());
				intent.putExtra("video_path", info.getVideo_path());
				intent.putExtra("video_time", info.getTime_length());
				intent.putExtra("title", info.getTitle());
				intent.putExtra("pic_path", info.getPic_path());
				startActivity(intent);
			}
		});
	}
	/**
	 * 上下拉监听
	 */
	private void setOnPullUpDown() {
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The pull-down label shows the current time in the locale's long date and short
				// time format before reloading page 1.
				Log.e("", "onPullDownToRefresh");
						Date date=new Date();
			            date.setTime(System.currentTimeMillis());
			            DateFormat dformat=DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
			            String dateStr=dformat.format(date);
			            pullView.getLoadingLayoutProxy().setLastUpdatedLabel(dateStr);
						 page=1;
					doGetRank();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up advances page before sending the request again.
				page++;
					doGetRank();
				
			}
			
		});
	}
	/**
	 * 将json data集合 部分subject里的name赋给定义一个ArrayList<String>
	 */
	public ArrayList<String> objectName(){
		// Names are returned in the order of totalSelf's subjects, and each call builds a new
		// list.
		ArrayList<String> subArrayList=new ArrayList<String>();
		// Without the saved init data's "0" entry there are no subject tabs.
		if(totalSelf==null){
			return subArrayList;
		}
		ArrayList<SubjectChild> totalSubList = totalSelf.getSubjects();//获得json data集合 部分subject里的name
		Iterator<SubjectChild> iterator=totalSubList.iterator();
		while(iterator.hasNext()){
			SubjectChild subChild=iterator.next();
			subArrayList.add(subChild.getName());
		}
		return subArrayList;
	}
}
