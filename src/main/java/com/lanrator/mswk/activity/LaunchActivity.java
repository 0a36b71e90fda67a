/*
 * Runs the start-up routing. onResume checks the network and the user id kept by UserSP. Offline
 * with a stored id goes to MainActivity, and offline without one shows the no-network dialog.
 * Online with an id fetches Base/getInit. Online without one first registers the device through
 * User/getBase, saves the returned id and phase list, then fetches Base/getInit. That answer is
 * cached in files/data/json.dat and compared with the installed version to choose MainActivity, an
 * optional update dialog or the forced upgrade window.
 */
package com.lanrator.mswk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import com.lanrator.mswk.MainApplication;
import com.lanrator.mswk.R;
import com.lanrator.mswk.db.UserSP;
import com.lanrator.mswk.mode.KemuBean;
import com.lanrator.mswk.mode.UserBean;
import com.lanrator.mswk.request.APIConst;
import com.lanrator.mswk.request.APIHttpClient;
import com.lanrator.mswk.request.APIJsonHttpResponseHandler;
import com.lanrator.mswk.request.APIResult;
import com.lanrator.mswk.request.RequestParamter;
import com.lanrator.mswk.util.Common;
import com.lanrator.mswk.util.MyLog;
import com.lanrator.mswk.util.VersionUtil;
import com.lanrator.mswk.view.CustomAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity implements APIConst{
    /**
     * Filled from the installed package in onCreate; it stays null when that lookup fails.
     */
    String version;
    /**
     * The single no-network dialog, built lazily by dialogShow and dismissed by onPause.
     */
    Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		/* 开启Debug模式 */  
        MobclickAgent.setDebugMode(true);
        PackageManager packageManager = getPackageManager();
        try {
            // Asking for this app's own package with flags 0 returns its PackageInfo; a
            // NameNotFoundException is only printed, leaving version null.
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}
	/**
	 * Registers this device by sending the UUID from getMyUUID as username. On success the
	 * returned user id is stored, so later resumes take the stored-id path, and the chain
	 * continues with doGetBaseData. A failed request or an unsuccessful result shows the
	 * no-network dialog and stops the chain there.
	 */
	protected void doNetWorkGetUserID(){
	    APIHttpClient apiHttpClient = APIHttpClient.getInstance(this);
        RequestParamter paramter = new RequestParamter();
        paramter.addProperty("username", getMyUUID());
        apiHttpClient.get("User/getBase", paramter, new APIJsonHttpResponseHandler(this) {
            @Override
            public void onFailure(Throwable throwable) {
                //未知错误
                dialogShow();
             }
            @Override
            public void onSuccess(APIResult apiResult) {
                if (apiResult.isSuccess()){
                    // The bean is final so the Runnable queued below can still read its phases
                    // after this callback returns.
                    final UserBean userBean = UserBean.getUserBean(apiResult.getData());
                    //保存base记录
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs from a later message on the Handler's looper, after this
                            // callback has already stored the id and started doGetBaseData.
                            saveDateBean(userBean.getPhases());
                        }
                    });
                    UserSP sp = new UserSP(LaunchActivity.this);
                    // From now on getIdValue in onResume returns this id, so the next start skips
                    // registration.
                    sp.setValue(userBean.getUserId());
                    doGetBaseData();
                }else{
                    //未知错误
                    dialogShow();
                }
           }
        });
	}
	/**
	 * Code "100" shows the forced upgrade window. Otherwise only an exact match of the installed
	 * version name with the server's goes straight to MainActivity. Any other value, older or
	 * newer, offers updateApp. An answer without those fields, or a failed request, shows the
	 * no-network dialog.
	 */
	void doGetBaseData(){
	    APIHttpClient apiHttpClient = APIHttpClient.getInstance(this);
        RequestParamter paramter = new RequestParamter();
        apiHttpClient.get("Base/getInit", paramter, new APIJsonHttpResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject response) {
                // The whole answer is cached before any parsing, so the file is updated even when
                // the version fields below are missing.
                saveBaseInit(response.toString());
                try {
                    // A missing data, version, url or code key throws JSONException and ends in
                    // dialogShow; org.json getString also turns a numeric code 100 into the text
                    // "100".
                    JSONObject data=response.getJSONObject("data").getJSONObject("version");
                    String code = response.getString("code");
                    String url = data.getString("url");
                    String latestVersion = data.getString("version");
                    if (code.equals("100")){
                        //显示升级对话框
                        showDialogUp(url);
                    }else{
                        // Example: installed "1.0.2" and server "1.0.2" with code "0" opens
                        // MainActivity, while server "1.0.3" or "1.0.1" both lead to updateApp.
                        if (VersionUtil.getAppVersionName(LaunchActivity.this).equals(latestVersion)){
                            startActivity(new Intent(LaunchActivity.this,MainActivity.class));
                            // Finishing removes this screen from the back stack, so Back in
                            // MainActivity does not return here.
                            finish();
                        }else{
                            //应用升级对话框
                            updateApp(url);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialogShow();
                }
            }
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                dialogShow();
            }
        });
	}
	/**
	 * Called from onResume when a user id is already stored. It follows the same rules as
	 * doGetBaseData, except that a null response returns at once, without caching and without any
	 * dialog.
	 */
	void doGetBaseWriterData(){
	    APIHttpClient apiHttpClient = APIHttpClient.getInstance(this);
        RequestParamter paramter = new RequestParamter();
        apiHttpClient.get("Base/getInit", paramter, new APIJsonHttpResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject response) {
                if(null==response)
                    return;
                saveBaseInit(response.toString());
                try {
                    JSONObject data=response.getJSONObject("data").getJSONObject("version");
                    String code = response.getString("code");
                    String url = data.getString("url");
                    String latestVersion = data.getString("version");
                    if (code.equals("100")){
                        //显示升级对话框
                        showDialogUp(url);
                    }else{
                        if (VersionUtil.getAppVersionName(LaunchActivity.this).equals(latestVersion)){
                            startActivity(new Intent(LaunchActivity.this,MainActivity.class));
                            finish();
                        }else{
                            //应用升级对话框
                            updateApp(url);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialogShow();
                }
            }
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                dialogShow();
            }
        });
}
	//写入应用内部文件
	private void saveBaseInit(String json) {
        // Stores the JSON text as one serialized String in files/data/json.dat, creating the
        // folder and file when absent. FileOutputStream truncates, so each call replaces the
        // earlier contents. Any error is logged and the method returns.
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
            // The file holds a Java serialization stream, not plain JSON text, so a reader needs
            // ObjectInputStream.readObject to get the String back.
            ObjectOutputStream object_outStream = new ObjectOutputStream(new FileOutputStream(file));
            object_outStream.writeObject(json);
            object_outStream.close();
        } catch (Exception e) {
            MyLog.e("----异常信息-----:　"+e.getMessage());
            return;
        }
        try {
            deleteFile(getFilesDir().getAbsolutePath());
        } catch (Exception e) {
        }
    }
	//写入应用内部文件
    private void saveDateBean(List<KemuBean> phases) {
        // Writes the whole phase list as one serialized object to files/data/data.txt, replacing
        // earlier contents. The write works only if the list object and each KemuBean are
        // serializable. Otherwise the exception is logged and the method returns.
        String path=null;
        try {
            path =getFilesDir()+File.separator+"data"+File.separator+"data.txt";
            File file = new File(path);
            //判断目录是否存在
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            if(!file.exists()){
                file.createNewFile();
            }
            ObjectOutputStream object_outStream = new ObjectOutputStream(new FileOutputStream(file));
            object_outStream.writeObject(phases);
            object_outStream.close();
        } catch (Exception e) {
            MyLog.e("----异常信息-----:　"+e.getMessage());
            return;
        }
        try {
            deleteFile(getFilesDir().getAbsolutePath());
        } catch (Exception e) { 
        }
    }
    
    /**
     * Builds the no-network dialog once and reuses it on later calls. The isFinishing check guards
     * only that first build, and an existing dialog is simply shown again. Its width is the width
     * MainApplication reports minus 120, and taps outside cannot close it. Exceptions from
     * building or showing it are logged, not thrown.
     */
    private void dialogShow() {
        try {
            if (dialog == null){
                if (isFinishing()){
                    return;
                }
                dialog = new Dialog(this, R.style.theme_dialog);
                dialog.setContentView(R.layout.dialog_nonet);
                dialog.setCanceledOnTouchOutside(false);
                Window win = dialog.getWindow();
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.width =((MainApplication)getApplication()).getWidth()-120;
                win.setAttributes(lp);
            }
                dialog.show();
        } catch (Exception e) {
            MyLog.e(e.getMessage());
        }
    }
	
	@Override
	protected void onResume() {
	    // The routing below runs on every resume, not only the first, so coming back to this
	    // screen repeats the network check and the requests.
	    super.onResume();
	    /**
	     * 友盟统计
	     */
	    MobclickAgent.onResume(this);
	    ((MainApplication)getApplication()).activity=this;
        // Only BadNet counts as offline; every other state from Common.netState takes the request
        // branch.
        if (Common.netState(this)==Common.StateNet.BadNet){
            UserSP sp = new UserSP(this);
            if (sp.getIdValue()!=null){
                //跳转至首页面
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyLog.e("MainActivity:postDelayed");
                        // Starts MainActivity from a looper message 20 ms after onResume instead
                        // of during it.
                        startActivity(new Intent(LaunchActivity.this,MainActivity.class));
                        finish();
                    }
                }, 20);
            }else{
                dialogShow();
            }
        }else{
            UserSP sp = new UserSP(this);
            if (sp.getIdValue()!=null){
                doGetBaseWriterData();
                // This delayed Runnable only writes a log line after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyLog.e("MainActivity:else postDelayed");
                    }
                }, 2000);
            }else{
                new Handler().post(new Runnable() {                        
                    @Override
                    public void run() {
                        // Posted rather than called, so the registration request starts after
                        // onResume returns.
                        doNetWorkGetUserID();
                    }
                });
            }
        }
        // After 3000 ms this reads the package info again and discards it; only a
        // NameNotFoundException is printed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageManager packageManager = getPackageManager();
                    packageManager.getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
	}
	
	@Override
	protected void onPause() {
	    // Dismissing here keeps the dialog from staying attached to a paused window; the next
	    // onResume shows it again when the same case still holds.
	    if (dialog!=null){
	        if (dialog.isShowing()){
	            dialog.dismiss();
	        }
	    }
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	/**
	 * Derives an id from the device id, SIM serial and ANDROID_ID. Prefixing "" turns a null from
	 * any source into the text "null", so hashCode never meets a null.
	 */
	private String getMyUUID(){
	    final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	    final String tmDevice, tmSerial, androidId;
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + Settings.Secure.getString(getContentResolver(),
	    Settings.Secure.ANDROID_ID);

	    // The high 64 bits come from the ANDROID_ID hash. The low 64 bits are the device id hash
	    // shifted left 32, ORed with the serial hash. The same three values always give the same
	    // UUID string.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    return deviceUuid.toString();
	}
	//升级对话框
	void showDialogUp(final String url){
	    ((MainApplication)getApplication()).showDialogWindow(url);
    } 
	
	/**
	 * Returns the code field as text, or "-1" when it is missing or unreadable, so callers always
	 * get a non-null string.
	 */
	private String getCode(JSONObject response) {
        String code = "";
        try {
            code = response.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
            code = "-1";
        }
        return code;
    }
	
	/**
	 * Compares dotted numeric versions part by part over the length of cur_v, and returns true
	 * only when last_v is greater at the first differing part. Example: "1.2.3" vs "1.1.9" passes
	 * 1=1, then finds 2>1 and returns true. "1.0.5" vs "1.1" stops at 0<1 and returns false.
	 * "1.2.1" vs "1.2" returns false, since parts beyond cur_v's length are never read. last_v
	 * needs at least as many parts as cur_v, all numeric, or an exception is thrown.
	 */
	public static boolean isUpdataAPP(String last_v, String cur_v) {
        String[] last = last_v.split("[.]");
        String[] cur = cur_v.split("[.]");
        for (int i = 0, len = cur.length; i < len; i++) {
            if (Integer.valueOf(last[i]).equals(Integer.valueOf(cur[i])))
                continue;
            else {
                if (Integer.valueOf(last[i]) > Integer.valueOf(cur[i])) {
                    return true;
                }
                break;
            }
        }
        return false;
    }
	
    /**
     * Both buttons continue to MainActivity. The right button first opens the address with
     * ACTION_VIEW.
     */
    private void updateApp(final String url){
        // This local dialog shadows the field dialog, so onPause never dismisses it and dialogShow
        // never reuses it.
        CustomAlertDialog dialog = new CustomAlertDialog(LaunchActivity.this, 
            new CustomAlertDialog.Builder(LaunchActivity.this)
                .setTitle("应用升级")
                .setSubTitle("版本升级")
                .setLeftButton("取消", new CustomAlertDialog.OnCustomClickListener() {
            
                @Override
                public void onClick(DialogInterface dialog) {
                    dialog.dismiss();
                    startActivity(new Intent(LaunchActivity.this,MainActivity.class));
                    finish();
                }
            })
                .setRightButton("升级", new CustomAlertDialog.OnCustomClickListener() {
            
                @Override
                public void onClick(DialogInterface dialog) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                    dialog.dismiss();
                    startActivity(new Intent(LaunchActivity.this,MainActivity.class));
                    finish();
                }
            })
        );
        // Back cannot close it, so the user must press one of the two buttons, and both leave this
        // screen.
        dialog.setCancelable(false);
        dialog.show();
    }
}
