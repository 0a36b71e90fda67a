/*
 * Shows video search results in a pull-to-refresh list. The filters come from the Intent's "data"
 * bundle, and pages are fetched from Video/searchVideo. Pulling down reloads page 1 and pulling up
 * asks for the next page, while isRefresh holds back new requests until Delay clears it 500 ms
 * after each answer. Delay also enables or disables pull-up from the server's is_more flag, and
 * each page's last_time_id goes out with the next request. Tapping a row opens DetailsActivity,
 * and an empty or failed first page swaps the list for the info text.
 */
package com.lanrator.mswk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrator.mswk.MainApplication;
import com.lanrator.mswk.R;
import com.lanrator.mswk.adapter.ResultAdapter;
import com.lanrator.mswk.mode.HomeVideoBeanWarp;
import com.lanrator.mswk.mode.SearchBean;
import com.lanrator.mswk.request.APIConst;
import com.lanrator.mswk.request.APIHttpClient;
import com.lanrator.mswk.request.APIJsonHttpResponseHandler;
import com.lanrator.mswk.request.APIResult;
import com.lanrator.mswk.request.RequestParamter;
import com.lanrator.mswk.util.Common;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

public class ResultActivity extends Activity implements View.OnClickListener,APIConst{
    TextView txt_result;
    Button btn_result_back;
    /**
     * Search filters from the Intent; any that stay null are left out of the request.
     */
    String keyword,subjectId,phaseId,gradeId,subject,school,teacher,special_id;
    Dialog dialog;
    /**
     * 搜索列表
     */
    PullToRefreshListView listPullList;
    ResultAdapter adapter;
    /**
     * Copied from each successful answer; Delay uses it to decide whether pull-up stays enabled.
     */
    private boolean is_more = false;
    /**
     * -1 means no lastTimeId is sent. Pull-down resets it, and otherwise it holds the value from
     * the last successful page.
     */
    private int last_time_id = -1;
    /**
     * Starts true, so a pull made before the first answer only ends its animation through Delay
     * instead of starting a second request.
     */
    private boolean isRefresh = true;//false:正常状态 true:刷新状态
    /**
     * 1-based page number sent with every request: pull-down resets it to 1, pull-up increments
     * it, and a failed request steps it back.
     */
    int page= 1;
    TextView txt_collect_info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ((MainApplication)getApplication()).activity=this;
        initView();
        /**
         * 数据错误提示
         */
        txt_collect_info.setVisibility(View.GONE);
    }
    private void initView() {
        txt_result = (TextView) findViewById(R.id.txt_result);
        txt_collect_info = (TextView) findViewById(R.id.txt_collect_info);
        btn_result_back = (Button) findViewById(R.id.btn_result_back);
        btn_result_back.setOnClickListener(this);
        
        listPullList = (PullToRefreshListView) findViewById(R.id.listview_result);
        // Either gesture starts a request only while isRefresh is false; pull-down sets it to true
        // first, and pull-up leaves it unchanged.
        listPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isRefresh==false){
                    isRefresh = true;
                    // Resetting page and last_time_id makes the answer replace the adapter rows
                    // instead of appending to them.
                    page = 1;
                    last_time_id=-1;
                    doGetSearchData(phaseId, subjectId, keyword, gradeId, subject, school, teacher, special_id);
                }else{
                    Delay();
                }
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isRefresh==false){
                    // Example: with page 2 shown, pull-up asks for page 3 together with the
                    // last_time_id returned for page 2.
                    page++;
                    doGetSearchData(phaseId, subjectId, keyword, gradeId, subject, school, teacher, special_id);
                }else{
                    Delay();
                }
              }
        });
        
        // Without a "data" bundle no filters are read and no search starts, so the list stays
        // empty.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle!=null){
            keyword = bundle.getString("keyword");
            subjectId = bundle.getString("subjectId");
            phaseId = bundle.getString("phaseId");
            gradeId = bundle.getString("gradeId");
            subject = bundle.getString("subject");
            school = bundle.getString("school");
            teacher = bundle.getString("teacher");
            special_id = bundle.getString("specialId");
            txt_result.setText(bundle.getString("title"));
            // The progress dialog covers only this first load; later loads use the list's own
            // refresh animation.
            dialogShow();
            doGetSearchData(phaseId, subjectId, keyword, gradeId, subject, school, teacher, special_id);
        }
        
        listPullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is a SearchBean, and its id, length, paths and title go to
                // DetailsActivity as extras.
                SearchBean info=(SearchBean) parent.getAdapter().getItem(position);
                Intent toDetails = new Intent(ResultActivity.this, DetailsActivity.class)
                         .putExtra("videoId", info.getId())
                         .putExtra("video_time", info.getTime_length())
                         .putExtra("video_path", info.getVideo_path())
                         .putExtra("title", info.getTitle())
                         .putExtra("pic_path", info.getPic_path());
                startActivity(toDetails);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (btn_result_back==v)
            finish();
    }
    private void dialogShow() {
        // Builds the progress dialog once and reuses it; taps outside cannot close it.
        if (dialog == null){
            dialog = new Dialog(this, R.style.theme_dialog);
            dialog.setContentView(R.layout.dialog_progress_custom);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }
    private void Delay(){
        // Runs 500 ms later after every answer, and for every pull ignored while isRefresh is
        // true. Mode BOTH keeps paging possible while is_more is true, and PULL_FROM_START turns
        // pull-up off at the last page.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                isRefresh = false;
                //end the refresh animation
                listPullList.onRefreshComplete();
                if (is_more){
                    /** Allow pulling down and up to refresh. */
                    listPullList.setMode(PullToRefreshBase.Mode.BOTH);
                }else{
                    /** Allow pulling down only. */
                    listPullList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        }, 500);
    }
    
    private void doGetSearchData(String phaseId,String subjectId,String keyword,String gradeId,String subject,String school,String teacher,String special_id) {
        // Offline, the screen gives up at once: it closes the dialog, shows the net_null text as a
        // toast and finishes.
        if (Common.netState(ResultActivity.this)==Common.StateNet.BadNet){
            if (dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }
            Toast.makeText(ResultActivity.this, getString(R.string.net_null), Toast.LENGTH_LONG).show();
            listPullList.onRefreshComplete();
            finish();
            return;
        }else{
            APIHttpClient apiHttpClient = APIHttpClient.getInstance(this);
            RequestParamter paramter = new RequestParamter();
            if (phaseId!=null)
                paramter.addProperty("phaseId", phaseId);
            if (subjectId!=null)
                paramter.addProperty("subjectId", subjectId);
            if (keyword!=null)
                paramter.addProperty("keyword", keyword);
            if (subject!=null)
                paramter.addProperty("subject", subject);
            if (gradeId!=null)
                paramter.addProperty("gradeId", gradeId);
            if (teacher!=null)
                paramter.addProperty("teacher", teacher);
            if (school!=null)
                paramter.addProperty("school", school);
            if (special_id!=null)
                paramter.addProperty("specialId", special_id);
            // Sent only after a successful page has set last_time_id.
            if (last_time_id!=-1)
                paramter.addProperty("lastTimeId", last_time_id);
            paramter.addProperty("page", page);
            apiHttpClient.get("Video/searchVideo", paramter, new APIJsonHttpResponseHandler(this) {
                @Override
                public void onFailure(Throwable throwable) {
                    //连接异常
                    Delay();
                    // Stepping back lets the next pull-up ask for the same page again, and the
                    // pages shown stay. page never drops below 1.
                    if (page>=2){
                        page--;
                    }else if (page==1){
                        // A failed first page hides the list and shows the info text in its place.
                        txt_collect_info.setVisibility(View.VISIBLE);
                        listPullList.setVisibility(View.GONE);
                    }
                    if (dialog!=null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
                @Override
                public void onSuccess(JSONObject response) {
                    // The raw response is parsed again as an APIResult to read its success flag,
                    // code and data.
                    APIResult apiResult = APIResult.getResult(response.toString());
                    if (dialog!=null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    Delay();
                    if (apiResult.isSuccess()){
                        HomeVideoBeanWarp videoWrap = HomeVideoBeanWarp.getHomeVideoBeanWarp(apiResult.getData());
                        // Both values come from every successful page, and they shape the next
                        // Delay and the next request.
                        is_more = videoWrap.getIs_more();
                        last_time_id = videoWrap.getLast_time_id();
                        
                        // The first success creates the adapter. Later ones replace its rows on
                        // page 1 and append on other pages, so 10 rows on page 1 plus 10 on page 2
                        // give 20.
                        if (adapter==null){
                            adapter = new ResultAdapter(ResultActivity.this, videoWrap.getVideolist());
                            listPullList.setAdapter(adapter);
                        }else{
                            if (page==1){
                                adapter.setList(videoWrap.getVideolist());
                            }else{
                                adapter.addList(videoWrap.getVideolist());
                            }
                        }
                        // Visibility follows the rows the adapter holds, not this page's size, so
                        // an empty later page keeps earlier rows on screen.
                        if (adapter.getCount()==0){
                            //data null
                            txt_collect_info.setVisibility(View.VISIBLE);
                            listPullList.setVisibility(View.GONE);
                        }else{
                            txt_collect_info.setVisibility(View.GONE);
                            listPullList.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // Code 11 writes this response over the cached init data in
                        // files/data/json.dat and changes neither the list nor the info text.
                        if (apiResult.getCode()==11){
                            saveBaseInit(response.toString());
                        }else{
                            // Other errors swap in the info text only on page 1; on later pages
                            // the rows stay and page is not stepped back.
                            if (page==1){
                                txt_collect_info.setVisibility(View.VISIBLE);
                                listPullList.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Uses the same file and format as LaunchActivity's cache: the JSON text as one serialized
     * String in files/data/json.dat, replacing earlier contents. Every exception is swallowed
     * without a log.
     */
    private void saveBaseInit(String json) {
        String path=null;
        try {
            path =getFilesDir()+File.separator+"data"+File.separator+"json.dat";
            File file = new File(path);
            //判断目录是否存在
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            if(!file.exists()){
                file.createNewFile();
            }
            ObjectOutputStream object_outStream = new ObjectOutputStream(new FileOutputStream(file));
            object_outStream.writeObject(json);
            object_outStream.close();
            deleteFile(getFilesDir().getAbsolutePath());
        } catch (Exception e) {
        }
    }
    
    @Override
    public void onResume(){
        // Like onCreate, this sets MainApplication.activity to this screen again, so it points at
        // the screen that came to the front last.
        super.onResume();
        /**
         * 友盟统计
         */
        MobclickAgent.onResume(this);
        ((MainApplication)getApplication()).activity=this;
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
