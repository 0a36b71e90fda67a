/*
 * Shows a search box above a flowed grid of keyword buttons fetched from the server. Submitting
 * the box or tapping a keyword opens ResultActivity, passing a Bundle under "data". Startup is a
 * chain of layout callbacks: onCreate calls initViewGroup, which waits for the container's width.
 * measuerButtonHeight then waits for a sample button's height, and only then does doGetKeywordData
 * add the real buttons. The wrapping methods share mGroupWidth, mButtonHeight, the x cursor
 * mFlagWigeth and the row counter. Further helpers load grades and subjects from a serialized file
 * into two side-by-side lists.
 */
package com.lanrator.mswk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.lanrator.mswk.MainApplication;
import com.lanrator.mswk.R;
import com.lanrator.mswk.adapter.SearchAdapter;
import com.lanrator.mswk.mode.GradesBean;
import com.lanrator.mswk.mode.KemuBean;
import com.lanrator.mswk.mode.KeywordBean;
import com.lanrator.mswk.request.APIConst;
import com.lanrator.mswk.request.APIHttpClient;
import com.lanrator.mswk.request.APIJsonHttpResponseHandler;
import com.lanrator.mswk.request.APIResult;
import com.lanrator.mswk.request.RequestParamter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so the back button can use the activity itself as its listener.
 */
public class SearchActivity extends Activity implements OnClickListener,
		APIConst {

	Button btn_home_back;
	LinearLayout layout;
	ListView listView;
	ListView listview_two;

	/**
	 * Both are filled from the trimmed text of the tapped list row.
	 */
	String mKemu;
	String mNianji;

	/**
	 * Flattened grades from every KemuBean in the saved file, indexed by row position in the left
	 * list.
	 */
	ArrayList<GradesBean> grades;

	RelativeLayout group;

	/**
	 * Pixel width of the keyword container, read once after its first layout; keyword rows wrap at
	 * this width.
	 */
	int mGroupWidth;
	int mHeightRow;
	/**
	 * Index of the grade last tapped in the left list, used to find which subjects a right-list
	 * tap refers to.
	 */
	int mGrades = 0;

	Button viewBtn;
	/**
	 * Row step in pixels; 100 is only the value used until measuerButtonHeight replaces it with
	 * the measured height plus 6dp.
	 */
	int mButtonHeight = 100;

	String[] as = { "\u5e7c\u513f\u56ed", "\u5317\u4eac\u5e0c\u671b\u5c0f", "\u5929\u673a", "\u76d1\u5fb7\u95ee\u4ea4",
			"\u5728onCreat", "\u76d1\u542c\u8005",
			"\u5fb7\u95ee\uff0c\u7f16\u7a0b\u9886\u57df\u4ea4\u95ee\u7b54\u3002\u542c\u8005",
			"\u5317\u4eac\u5e0c\u671b\u5c0f", "\u5929\u673a", "\u76d1\u5fb7\u95ee\u4ea4", "\u5728onCreat",
			"\u76d1\u542c\u8005", "\u5fb7\u95ee\uff0c\u7f16\u7a0b\u9886\u57df\u4ea4\u95ee\u7b54\u3002\u542c\u8005",
			"\u5317\u4eac\u5e0c\u671b\u5c0f", "\u5929\u673a", "\u76d1\u5fb7\u95ee\u4ea4", "\u5728onCreat",
			"\u76d1\u542c\u8005", "\u5fb7\u95ee\uff0c\u7f16\u7a0b\u9886\u57df\u4ea4\u95ee\u7b54\u3002\u542c\u8005" };

	EditText edit_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		group = (RelativeLayout) findViewById(R.id.add_button);
		edit_search = (EditText) findViewById(R.id.edit_search);
		MainApplication app = (MainApplication) getApplication();
		// Registers this activity on the application object; onResume repeats it so the field
		// follows the foreground screen.
		app.activity = this;

		edit_search.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Only the search key action is handled; any other action falls through and
				// returns true, consuming it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String editTxt = v.getText().toString().trim();
					// Blank or whitespace-only input shows a toast and returns false, so the event
					// is left unconsumed and nothing opens.
					if (TextUtils.isEmpty(editTxt)) {
						Toast.makeText(SearchActivity.this, "搜索信息不能为空 ",
								Toast.LENGTH_SHORT).show();
						return false;
					} else {

						// The trimmed text goes out as both "keyword" and "title", nested in a
						// Bundle under "data", the same shape a keyword button sends.
						Intent intent = new Intent(SearchActivity.this,
								ResultActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("keyword", editTxt);
						bundle.putString("title", editTxt);
						intent.putExtra("data", bundle);
						startActivity(intent);

					}
				}
				return true;
			}
		});

		initViewGroup();

	}

	private void initViewGroup() {

		// The container reports width 0 until it has been laid out, so the width is read in the
		// first global layout pass.
		ViewTreeObserver observer = group.getViewTreeObserver();

		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				mGroupWidth = group.getWidth();
				// Removing the listener makes the measuring chain run once; later layouts do not
				// restart it or fetch keywords again.
				group.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				measuerButtonHeight();// 获取button的高度
			}

		});

		btn_home_back = (Button) findViewById(R.id.btn_home_back);
		btn_home_back.setOnClickListener(this);

	}

	private void measuerButtonHeight() {
		// A sample button with fixed text is inflated and attached only to learn the real height
		// of one button in this layout.
		viewBtn = (Button) LayoutInflater.from(this).inflate(
				R.layout.button_view, null);
		viewBtn.setText("无锡职业技术学院");
		viewBtn.measure(536870911, MeasureSpec.AT_MOST);

		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = 0;
		// row is still 0 here, so the sample sits at topMargin 15.
		mLayoutParams.topMargin = row * 60 + 15;
		group.addView(viewBtn, mLayoutParams);

		ViewTreeObserver observer = viewBtn.getViewTreeObserver();
		// Its height is only known after the container lays it out, so it is read in a layout
		// callback.
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				mButtonHeight = viewBtn.getHeight();
				int m = dip2px(SearchActivity.this, 6);
				// For example, a 40px button at density 2 gives 6dp = 12px, so each row steps down
				// 52px.
				mButtonHeight = mButtonHeight + m;
				viewBtn.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Clears the sample button, so the keyword buttons start in an empty container,
				// and only then starts the request.
				group.removeAllViews();
				doGetKeywordData();
			}
		});
	}

	/**
	 * Left edge, in pixels, where the next button in the current row will go.
	 */
	int mFlagWigeth = 0;
	int mFlagWigethNext = 0;

	/**
	 * Current row index; each button's topMargin is row * mButtonHeight.
	 */
	int row = 0;

	void doGetKeywordData() {

		// Sends the keyword request with no parameters; the handler runs once the server replies.
		APIHttpClient apiHttpClient = APIHttpClient.getInstance(this);
		RequestParamter paramter = new RequestParamter();

		apiHttpClient.get("Keyword/getKeyword", paramter,
				new APIJsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(APIResult apiResult) {
						super.onSuccess(apiResult);

						// Buttons are added only for a successful result with at least one
						// keyword; a failure is left to the base handler.
						if (apiResult.isSuccess()) {
							List<KeywordBean> mKeywordBeans = KeywordBean
									.getKeywordBeans(apiResult.getData());
							if (mKeywordBeans.size() > 0) {
								addViewForThis(mKeywordBeans);
							}
						}
					}

					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
					}
				});
	}

	/**
	 * Places keyword buttons with the same wrapping rule as addViewForThis.
	 */
	protected void addViewForThisText(ArrayList<KeywordBean> keywords) {
		for (int i = 0; i < keywords.size(); i++) {

			Button viewBtn = (Button) LayoutInflater.from(this).inflate(
					R.layout.button_view, null);

			viewBtn.setText(keywords.get(i).getKeyword());

			viewBtn.measure(536870911, MeasureSpec.AT_MOST);

			int mLeft = viewBtn.getMeasuredWidth();

			if ((mFlagWigeth + mLeft) > mGroupWidth) {

				mFlagWigeth = 0;
				row++;
				FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams.leftMargin = 0;
				mLayoutParams.topMargin = row * mButtonHeight;
				group.addView(viewBtn, mLayoutParams);

				int xh = dip2px(this, 6);
				mFlagWigeth = mLeft + xh;
			} else {

				RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams.leftMargin = mFlagWigeth;
				mLayoutParams.topMargin = row * mButtonHeight;
				group.addView(viewBtn, mLayoutParams);

				int xh = dip2px(this, 6);
				mFlagWigeth = mFlagWigeth + mLeft + xh;
			}

			viewBtn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					String txt = ((Button) v).getText().toString().trim();
					Intent intent = new Intent(SearchActivity.this,
							ResultActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("keyword", txt);
					bundle.putString("title", txt);
					intent.putExtra("data", bundle);
					startActivity(intent);
				}
			});

		}

	}

	/**
	 * Greedy wrapping: each button goes after the previous one unless its width would cross
	 * mGroupWidth, in which case it starts the next row at x = 0. For example, with width 300, a
	 * 12px gap and buttons 100, 120 and 90 wide: lefts 0 and 112 fill row 0 (cursor 244), then 244
	 * + 90 > 300 moves the third to row 1 at left 0 with cursor 102.
	 */
	protected void addViewForThis(List<KeywordBean> keywords) {
		for (int i = 0; i < keywords.size(); i++) {

			Button viewBtn = (Button) LayoutInflater.from(this).inflate(
					R.layout.button_view, null);

			viewBtn.setText(keywords.get(i).getKeyword());

			// getMeasuredWidth on the next line is only valid after this measure call.
			viewBtn.measure(536870911, MeasureSpec.AT_MOST);

			int mLeft = viewBtn.getMeasuredWidth();

			// The gap is not included in the test, so a button may end exactly at the container
			// edge.
			if ((mFlagWigeth + mLeft) > mGroupWidth) {

				mFlagWigeth = 0;
				row++;
				RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams.leftMargin = 0;
				mLayoutParams.topMargin = row * mButtonHeight;
				group.addView(viewBtn, mLayoutParams);

				int xh = dip2px(this, 6);
				mFlagWigeth = mLeft + xh;
			} else {

				RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams.leftMargin = mFlagWigeth;
				mLayoutParams.topMargin = row * mButtonHeight;
				group.addView(viewBtn, mLayoutParams);

				int xh = dip2px(this, 6);
				mFlagWigeth = mFlagWigeth + mLeft + xh;
			}

			// A tap searches for the button's own trimmed label, used as both keyword and title.
			viewBtn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					String txt = ((Button) v).getText().toString().trim();
					Intent intent = new Intent(SearchActivity.this,
							ResultActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("keyword", txt);
					bundle.putString("title", txt);
					intent.putExtra("data", bundle);
					startActivity(intent);
				}
			});

		}

	}

	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */
	public static int dip2px(Context context, float dipValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 6dp at density 1.75 is
		// 10.5 + 0.5 = 11px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds the same way, e.g. 45px at density 2 is 22.5 + 0.5 = 23dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Same wrapping, but with a fixed 8px gap and rows placed at row * 60 + 15 instead of the
	 * measured height.
	 */
	protected void addViewForThest(ArrayList<KeywordBean> keywords) {
		for (int i = 0; i < keywords.size(); i++) {

			Button viewBtn = (Button) LayoutInflater.from(this).inflate(
					R.layout.button_view, null);

			viewBtn.setText(keywords.get(i).getKeyword());

			viewBtn.measure(536870911, MeasureSpec.AT_MOST);

			int mLeft = viewBtn.getMeasuredWidth();

			if ((mFlagWigeth + mLeft) > mGroupWidth) {

				mFlagWigeth = 0;
				row++;
				FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams.leftMargin = 0;
				mLayoutParams.topMargin = row * 60 + 15;
				group.addView(viewBtn, mLayoutParams);
				mFlagWigeth = mLeft + 8;
			} else {

				FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams.leftMargin = mFlagWigeth;
				mLayoutParams.topMargin = row * 60 + 15;
				group.addView(viewBtn, mLayoutParams);
				mFlagWigeth = mFlagWigeth + mLeft + 8;
			}

			viewBtn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					String txt = ((Button) v).getText().toString().trim();
					Intent intent = new Intent(SearchActivity.this,
							ResultActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("keyword", txt);
					bundle.putString("title", txt);
					intent.putExtra("data", bundle);
					startActivity(intent);
				}
			});

		}

	}

	/**
	 * Reads the serialized list of KemuBean, flattens all their grades into grades, and fills the
	 * left list with grade names and the right list with the first grade's subjects.
	 */
	private void doData() {
		File file = new File(getFilesDir() + File.separator + "data"
				+ File.separator + "data.txt");
		// Creates the data folder if needed; if the file itself is absent, nothing is loaded and
		// the lists keep their adapters.
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();

		if (file.exists()) {
			try {
				FileInputStream fin = new FileInputStream(file.toString());
				ObjectInputStream ois = new ObjectInputStream(fin);
				ArrayList<KemuBean> savedArrayList = (ArrayList<KemuBean>) ois
						.readObject();
				ois.close();
				grades = new ArrayList<GradesBean>();
				for (int i = 0; i < savedArrayList.size(); i++) {
					grades.addAll(savedArrayList.get(i).getGrades());
				}
				String[] infoL = new String[grades.size()];
				for (int i = 0; i < infoL.length; i++) {
					infoL[i] = grades.get(i).getName();
				}

				SearchAdapter adapterL = new SearchAdapter(this, infoL, 0);
				listView.setAdapter(adapterL);
				// 右侧ListView设置默认值
				String[] infoR = new String[grades.get(0).getSubjects().size()];

				for (int i = 0; i < infoR.length; i++) {

					infoR[i] = grades.get(0).getSubjects().get(i).getName();

				}
				SearchAdapter adapterR = new SearchAdapter(this, infoR, -1);
				listview_two.setAdapter(adapterR);

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * Binds the two-list view and sizes the right list to 60% of the width the application
	 * reports, e.g. 720px gives 432px.
	 */
	private void initView() {
		btn_home_back = (Button) findViewById(R.id.btn_home_back);
		layout = (LinearLayout) findViewById(R.id.layout_search);
		listView = (ListView) findViewById(R.id.listview_search);

		listview_two = (ListView) findViewById(R.id.listview_two);
		listview_two.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams lp = listview_two.getLayoutParams();
		MainApplication app = (MainApplication) getApplication();
		lp.width = (int) (app.getWidth() * 0.6f);

		btn_home_back.setOnClickListener(this);
		listOnclick();
	}

	/**
	 * Only the back button is handled here, and it closes the screen.
	 */
	@Override
	public void onClick(View v) {
		if (v == btn_home_back) {
			finish();
		}

	}

	/**
	 * A left tap marks that row in its adapter, stores its position in mGrades and fills the right
	 * list with that grade's subject names. A right tap then looks up the subject by mGrades and
	 * the tapped position, so grades must already be loaded.
	 */
	private void listOnclick() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mNianji = ((TextView) ((ViewGroup) view).getChildAt(0))
						.getText().toString().trim();
				((SearchAdapter) parent.getAdapter()).setItem(position);
				((SearchAdapter) parent.getAdapter()).notifyDataSetChanged();

				// 设置右侧ListView的数据

				String[] info = getResources().getStringArray(
						R.array.search_nianji);
				SearchAdapter adapter = new SearchAdapter(SearchActivity.this,
						info, -1);
				listview_two.setAdapter(adapter);
				// Saved so the right-list listener can map its position back to a subject in this
				// grade.
				mGrades = position;
				String[] infoR = new String[grades.get(position).getSubjects()
						.size()];

				for (int i = 0; i < infoR.length; i++) {

					infoR[i] = grades.get(position).getSubjects().get(i)
							.getName();

				}
				SearchAdapter adapterR = new SearchAdapter(SearchActivity.this,
						infoR, -1);
				listview_two.setAdapter(adapterR);
			}
		});
		listview_two.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				mKemu = ((TextView) ((ViewGroup) view).getChildAt(0)).getText()
						.toString().trim();
				Intent intent = new Intent(SearchActivity.this,
						ResultActivity.class);
				Bundle bundle = new Bundle();
				// Sends the subject's id and name rather than a keyword.
				bundle.putString("subjectId", grades.get(mGrades)
						.getSubjects().get(position).getId());
				bundle.putString("title", grades.get(mGrades).getSubjects()
						.get(position).getName());
				intent.putExtra("data", bundle);
				startActivity(intent);

			}
		});
	}

	/**
	 * Alternative listeners: the right list keeps the resource array, and a tap sends its own text
	 * as "subjectId" with the left list's last tapped text as "phaseId". That value is null until
	 * a left row has been tapped.
	 */
	private void listOnclickByText() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mNianji = ((TextView) ((ViewGroup) view).getChildAt(0))
						.getText().toString().trim();
				((SearchAdapter) parent.getAdapter()).setItem(position);
				((SearchAdapter) parent.getAdapter()).notifyDataSetChanged();

				// 设置右侧ListView的数据

				String[] info = getResources().getStringArray(
						R.array.search_nianji);
				SearchAdapter adapter = new SearchAdapter(SearchActivity.this,
						info, -1);
				listview_two.setAdapter(adapter);
			}
		});
		listview_two.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				mKemu = ((TextView) ((ViewGroup) view).getChildAt(0)).getText()
						.toString().trim();
				Intent intent = new Intent(SearchActivity.this,
						ResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("subjectId", mKemu);
				bundle.putString("phaseId", mNianji);
				intent.putExtra("data", bundle);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics library sees each time
		// this screen is shown and hidden.
		MobclickAgent.onResume(this);
		MainApplication app = (MainApplication) getApplication();
		app.activity = this;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
