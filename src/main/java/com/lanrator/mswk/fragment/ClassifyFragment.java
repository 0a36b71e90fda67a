/*
 * Lets the user narrow a search by a stage or grade from a list and a subject from a grid, then
 * opens ResultActivity with what was chosen. The stage data is loaded once from a serialized JSON
 * string stored on the device. It feeds the list through NianjiDataBean and the grid through the
 * SelfJsonSubject entries under data.subjects. ClassifyAdapter reports list taps through IDoXueke
 * callbacks. These refill the subject-name list shown by the grid and reset the selection fields.
 * Grid taps set subjectName and subjectId, the button turns those fields into a Bundle, and
 * onResume clears them all.
 */
package com.lanrator.mswk.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanrator.mswk.R;
import com.lanrator.mswk.activity.ResultActivity;
import com.lanrator.mswk.adapter.ClassifyAdapter;
import com.lanrator.mswk.adapter.ClassifyGridKemuAdapter;
import com.lanrator.mswk.inface.IDoXueke;
import com.lanrator.mswk.mode.NianjiDataBean;
import com.lanrator.mswk.mode.SelfJsonSubject;
import com.lanrator.mswk.mode.SubjectChild;
import com.lanrator.mswk.mode.SubjectsBean;
import com.lanrator.mswk.request.APIConst;
import com.lanrator.mswk.util.Common;
import com.lanrator.mswk.view.UnScrollGridView;
import com.lanrator.mswk.view.UnSrollListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ClassifyFragment extends Fragment implements APIConst {

	ListView listview_jiduan;

	Button btn_classify;
	
	LinearLayout layout_classify_xueke;

	ClassifyAdapter classifyAdapter;
	ClassifyGridKemuAdapter classifyGridAdapter;
	NianjiDataBean dateBean;

	String gradeId ;
	String subjectId ;
	String subjectName;
	String phasesId;
	
	ArrayList<SubjectsBean> subjectsBean ;

	String mGradeName;
	TextView oldView;
	ArrayList<String> list = new ArrayList<String>();
	ArrayList<String> arrayListKey = new ArrayList<String>();
	ArrayList<SelfJsonSubject> arrayListSubjeck = new ArrayList<SelfJsonSubject>();
	View oldViewGriad;
	
	/**
	 * Cached so the layout is inflated and chuliData runs only once per fragment instance, even
	 * when onCreateView is called again.
	 */
	View rooView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rooView == null) {
			rooView = inflater.inflate(R.layout.classify_fragment, container,
					false);
			initView(rooView);
		}
		// A cached view may still be attached to the previous container, and Android throws when
		// adding a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rooView.getParent();
		if (parent != null) {
			parent.removeView(rooView);
		}
		return rooView;
	}

	private void initView(View rooView) {

		listview_jiduan = (UnSrollListView) rooView.findViewById(R.id.listview_jiduan);
		layout_classify_xueke = (LinearLayout) rooView.findViewById(R.id.layout_classify_xueke);
		
		View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.classify_item, null);
		
		layout_classify_xueke.addView(convertView);
		
		btn_classify = (Button) rooView.findViewById(R.id.tv_classify);
		
		UnScrollGridView unScrollGridView = (UnScrollGridView) convertView.findViewById(R.id.classify_item_gridview);
		// This must run before both adapters are built, because they read dateBean and
		// arrayListSubjeck, which only chuliData fills. If it fails, dateBean stays null and the
		// list has no stages.
		chuliData();

		classifyAdapter = new ClassifyAdapter(getActivity(), dateBean == null ? null : dateBean.getData().getPhases());
		listview_jiduan.setAdapter(classifyAdapter);
		
		TextView tvText = (TextView) convertView.findViewById(R.id.classify_item_nametxt);
		tvText.setText("学科");

		// The grid starts from the names of children of entries whose id is "-1", while the shared
		// list field starts empty.
		classifyGridAdapter = new ClassifyGridKemuAdapter(getActivity(), -1, getArrayLsit(arrayListSubjeck), list, -1);
		unScrollGridView.setAdapter(classifyGridAdapter);
		unScrollGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		classifyAdapter.setCallBak(new IDoXueke() {

			// A grade was picked, so the grid shows that grade's subject names and any earlier
			// subject or stage selection is dropped; the grade's SubjectsBean list is kept for the
			// id lookup in the grid handler.
			@Override
			public void callBack(TextView view, ArrayList<String> arrlist,
					String id, ArrayList<SubjectsBean> subjects, String gradeName) {
				
				oldView = view;
				
				list.clear();
				list.addAll(arrlist);
				
				classifyGridAdapter.setIdColor(-1);
				classifyGridAdapter.setStart(5);
				
				classifyGridAdapter.notifyDataSetChanged();
				
				gradeId = id;
				subjectName = null;
				subjectId = null;
				subjectsBean = subjects;
				
				phasesId = null;
				subjectName = null;
				oldViewGriad = null;
				mGradeName = gradeName;
				setClassiFyButton(true);
				
			}

			@Override
			public void callBackCancel() {
				oldView = null;
				list.clear();
				list.addAll(getArrayLsit(arrayListSubjeck));

				gradeId = null;
				subjectId = null;
				subjectsBean = null;

				classifyGridAdapter.notifyDataSetChanged();
				
				phasesId = null;
				subjectName = null;
				if(oldViewGriad == null){
					setClassiFyButton(false);
				}
			}

			@Override
			public void callBackNianji(TextView view, ArrayList<String> arrlist, String phasesId) {
				oldView = view;
				list.clear();
				list.addAll(arrlist);
				
				classifyGridAdapter.setIdColor(-1);
				classifyGridAdapter.setStart(5);
				
				classifyGridAdapter.notifyDataSetChanged();
				
				ClassifyFragment.this.phasesId = phasesId;
				mGradeName = view.getText().toString();
				
				subjectName = null;
				gradeId = null;
				subjectId = null;
				oldViewGriad = null;
				setClassiFyButton(true);
			}

			@Override
			public void callBackCancelNianji(TextView view, String phasesId) {
				list.clear();
				list.addAll(getArrayLsit(arrayListSubjeck));
				
				gradeId = null;
				subjectId = null;
				subjectsBean = null;

				classifyGridAdapter.notifyDataSetChanged();
				
				ClassifyFragment.this.phasesId = null;
				subjectName = null;
				oldView = null;
				if(oldViewGriad == null){
					setClassiFyButton(false);
				}
			}
		});

		unScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long rowId) {
				// Each grid cell is cast to TextView, and the visible name is the key used for all
				// matching below.
				String subjectText = ((TextView) itemView)
						.getText().toString().trim();
				
				// The tapped name belongs to the currently offered subjects. A second tap on the
				// highlighted cell un-highlights it, and any other tap moves the highlight from
				// the previous cell to this one.
				if (list.contains(subjectText)) {
					subjectName = subjectText;
					if (oldViewGriad != null
							&& oldViewGriad == itemView) {
						if (oldViewGriad == itemView) {
							((TextView) itemView).setTextColor(Color
									.rgb(133, 133, 133));
							((TextView) itemView)
									.setBackgroundColor(Color.WHITE);
							oldViewGriad = null;
							subjectName = null;
							subjectId = null;
							if(oldView == null){
								setClassiFyButton(false);
							}
						}

					} else {
						if (oldViewGriad != null) {
							((TextView) oldViewGriad)
									.setTextColor(Color.rgb(133, 133,
											133));
							((TextView) oldViewGriad)
									.setBackgroundColor(Color.WHITE);
						}

						((TextView) itemView).setTextColor(Color.WHITE);
						((TextView) itemView)
								.setBackgroundResource(R.drawable.biaoqian_nor);
						oldViewGriad = itemView;
						setClassiFyButton(true);
					}
					
					// The id comes from the first SubjectsBean whose name equals the tapped text.
					// For example, with a grade whose subjects include "S" (id "7"), tapping "S"
					// sets subjectId "7", and tapping "S" again leaves oldViewGriad null, so it is
					// cleared to null. With a stage chosen, only the name is sent.
					if(subjectsBean != null){
						for (int i = 0; i < subjectsBean.size(); i++) {
							if(subjectsBean.get(i).getName().equals(subjectText)){
								subjectId = subjectsBean.get(i).getId();
								break;
							}
						}
						
						if(phasesId != null){
							subjectId = null;
						}
						
						if(oldViewGriad == null){
							subjectId = null;
						}
						return ;
					}
					
					
				} else if (gradeId == null) {
					subjectId = null;
					gradeId = null;
					if (gradeId == null && subjectId == null && phasesId == null) {
						if (oldViewGriad != null
								&& oldViewGriad == itemView) {
							if (oldViewGriad == itemView) {
								((TextView) itemView).setTextColor(Color
										.rgb(133, 133, 133));
								((TextView) itemView)
										.setBackgroundColor(Color.WHITE);
								oldViewGriad = null;
								subjectName = null;
								if(oldView == null){
									setClassiFyButton(false);
								}
							}

						} else {
							
							if (oldViewGriad != null) {
								((TextView) oldViewGriad)
										.setTextColor(Color.rgb(133, 133,
												133));
								((TextView) oldViewGriad)
										.setBackgroundColor(Color.WHITE);
							}

							((TextView) itemView).setTextColor(Color.WHITE);
							((TextView) itemView)
									.setBackgroundResource(R.drawable.biaoqian_nor);
							oldViewGriad = itemView;
							subjectName = subjectText;
							setClassiFyButton(true);
						}

					}
				}
			}
		});
		btn_classify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no grade, stage or subject chosen, a hint dialog is shown instead of a
				// search.
				if(subjectName == null && gradeId == null && subjectId == null && phasesId == null){
					showDialog();
					return;
				}
				
				// Any network state other than BadNet lets the search proceed.
				if (!(Common.netState(getActivity()) == Common.StateNet.BadNet)) {
					Intent intent = new Intent(getActivity(), ResultActivity.class);
					
					Bundle bundle = new Bundle();
					bundle.putString("gradeId", gradeId);
					bundle.putString("subjectId", subjectId);
					// With a grade chosen, the subject is sent only as subjectId. Otherwise the
					// name goes under "subject", and a chosen stage always sends the name together
					// with phaseId.
					if(gradeId != null){
						bundle.putString("subject", null);
					}else{
						bundle.putString("subject", subjectName);
					}
					
					if(phasesId != null){
						bundle.putString("subject", subjectName);
						bundle.putString("phaseId", phasesId);
					}
					
					// The title joins the grade or stage name and the subject: "G" and "S" give "G
					// S", and only "G" gives "G " with a trailing space.
					String title = "";
					if(!TextUtils.isEmpty(mGradeName)){
						title += mGradeName +" ";
					}
					if(!TextUtils.isEmpty(subjectName)){
						title += subjectName;
					}
					
					bundle.putString("title", title);
					intent.putExtra("data", bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.net_null), Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	private void showDialog(){
		Dialog dialog = new Dialog(getActivity(), R.style.theme_dialog);
		dialog.setContentView(R.layout.classify_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
	}
	/**
	 * Returns a new list, empty when no entry has id "-1" or when loading failed.
	 */
	public ArrayList<String> getArrayLsit(
			ArrayList<SelfJsonSubject> arrayListSubjeck) {
		ArrayList<String> list = new ArrayList<String>();
		for (SelfJsonSubject selfJsonSubject : arrayListSubjeck) {
			if ("-1".equals(selfJsonSubject.getId())) {
				ArrayList<SubjectChild> subjects = selfJsonSubject
						.getSubjects();
				if (subjects != null) {
					for (int i = 0; i < subjects.size(); i++) {
						list.add(subjects.get(i).getName());
					}
				}
			}
		}

		return list;
	}

	/**
	 * The file holds one Java-serialized String read with ObjectInputStream. It is parsed twice:
	 * by Gson for the whole tree, and by JSONObject because data.subjects is an object whose
	 * arbitrary keys are walked one by one. Any exception is printed and swallowed, so entries
	 * added before the failure remain, and dateBean stays null if Gson never succeeded.
	 */
	private void chuliData() {
		File file = new File(getActivity().getFilesDir() + File.separator
				+ "data" + File.separator + "json.dat");
		try {
			FileInputStream fileInputStream = new FileInputStream(
					file.toString());
			ObjectInputStream objectInputStream = new ObjectInputStream(
					fileInputStream);

			String jsonStr = (String) objectInputStream.readObject();
			
			objectInputStream.close();
			Gson gson = new Gson();
			
			dateBean = gson.fromJson(jsonStr, NianjiDataBean.class);
			
			JSONObject jObject = new JSONObject(jsonStr);
			JSONObject jObjectdata = jObject.getJSONObject("data");

			JSONObject jsonObject = jObjectdata.getJSONObject("subjects");
			Iterator<String> iterator = jsonObject.keys();

			while (iterator.hasNext()) {
				String key = iterator.next();
				// Keys are recorded in the iterator's order, in step with arrayListSubjeck, so
				// index i of each list refers to the same entry.
				arrayListKey.add(key);
				JSONObject childJson = jsonObject.getJSONObject(key);
				SelfJsonSubject selfJsonSubject = gson
						.fromJson(childJson.toString(),
								SelfJsonSubject.class);
				
				arrayListSubjeck.add(selfJsonSubject);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Only the text colour changes, and the button stays clickable either way: true applies the
	 * state-dependent selector_font colours, and false applies the fixed home_search_nor colour.
	 */
	public void setClassiFyButton(boolean is){
		if(is){
			btn_classify.setTextColor(getActivity().getResources().getColorStateList(R.color.selector_font));
		}else{
			btn_classify.setTextColor(getActivity().getResources().getColor(R.color.home_search_nor));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		list.clear();
		oldViewGriad = null;
		oldView = null;
		setClassiFyButton(false);
		classifyGridAdapter.setIdColor(-1);
		classifyGridAdapter.setStart(-1);
		classifyGridAdapter.notifyDataSetChanged();
		
		classifyAdapter.notifyDataSetChanged();
		
		subjectName = null;
		gradeId = null;
		subjectId = null;
		phasesId = null;
		mGradeName = null;
	}
	
}
