/*
 * Builds the settings screen: rows that open an about page, check for a newer app version, wipe
 * the image file cache and open the store listing, plus a toggle whose state is saved through
 * UserSP. The update path runs from the click handler to doGetUpData, which shows a shared
 * progress dialog, asks the server for the newest version and, depending on the reply code, offers
 * an optional or a non-cancellable upgrade dialog. Accepting either starts downLoadApk, which
 * downloads on a worker thread and checks the archive's package name and signatures against the
 * installed app. Only then does it ask the system to install the archive; failures reach the
 * handler field as message 2.
 */
package com.lanrator.mswk.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanrator.mswk.R;
import com.lanrator.mswk.activity.AboutActivity;
import com.lanrator.mswk.activity.LaunchActivity;
import com.lanrator.mswk.db.UserSP;
import com.lanrator.mswk.imageloader.FileCache;
import com.lanrator.mswk.request.APIConst;
import com.lanrator.mswk.request.APIHttpClient;
import com.lanrator.mswk.request.APIJsonHttpResponseHandler;
import com.lanrator.mswk.request.RequestParamter;
import com.lanrator.mswk.util.Common;
import com.lanrator.mswk.util.MessagePop;
import com.lanrator.mswk.util.MyLog;
import com.lanrator.mswk.util.ToastMsg;
import com.lanrator.mswk.view.CustomProgressDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingFragment extends Fragment implements APIConst {

	private RelativeLayout relative_about;
	private RelativeLayout relative_update;
	private RelativeLayout cache_delete;
	private RelativeLayout relative_commit;

	private ToggleButton tgbtn_offon;
    /**
     * Inflated once and reused when the view is recreated, so the listeners and the toggle state
     * are bound only on the first onCreateView.
     */
    View rooView;
	//检测版本更新版本
	Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == rooView) {
			rooView = inflater.inflate(R.layout.setting_fragment, container,false);
			initView(rooView);
		}
		// The cached view may still be attached to the previous container; detaching it first
		// avoids the "child already has a parent" error when the fragment hands it back again.
		ViewGroup parent = (ViewGroup) rooView.getParent();
		if (parent != null) {
			parent.removeView(rooView);
		}
		return rooView;
	}

	private void initView(View rooView) {
		relative_about = (RelativeLayout) rooView.findViewById(R.id.relative_about);
		relative_update = (RelativeLayout) rooView.findViewById(R.id.relative_update);
        cache_delete=(RelativeLayout) rooView.findViewById(R.id.cache_delete);
		relative_commit=(RelativeLayout) rooView.findViewById(R.id.commit);


		relative_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				startActivity(new Intent(getActivity(), AboutActivity.class));
			}
		});
		
		relative_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Only BadNet is refused; any other network state goes on to the version check.
				if(Common.netState(getActivity()) == Common.StateNet.BadNet){
					ToastMsg.show(getActivity(), "请检查你的网络设置");
				}else{
					try {
						//获取包管理者
						PackageManager packageManager = getActivity().getPackageManager();
						//获取包的信息
						PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
						//获取版本号
						String versionStr = packInfo.versionName;
						// The installed versionName, e.g. "1.2", is not sent to the server; it is
						// kept for the callback and compared locally with the version the server
						// returns.
						doGetUpData(versionStr);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}

			}
		});

		cache_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCache();
			}
		});
		
		relative_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				evlauate();
			}

		});
		
		tgbtn_offon=(ToggleButton) rooView.findViewById(R.id.tgbtn_offon);
		tgbtn_offon.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton paramCompoundButton,
					boolean paramBoolean) {
				// Each change is written at once through a fresh UserSP.
				UserSP sp = new UserSP(getActivity());
				sp.setWifiSeting(paramBoolean);
			}
		});
		
		UserSP sp = new UserSP(getActivity());
		// The listener is already attached, so when the stored value changes the button's state
		// the listener fires and writes the same value back.
		tgbtn_offon.setChecked(sp.isWifiSeting());
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);	
		// Only a marker; nothing in this class reads it back.
		outState.putString("settting", "SettingFragment");
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

	}



	/**
	 * 检测版本更新
	 */
	private void dialogShow(){
		// Created once and reused on later checks; a touch outside closes it, so the user can
		// dismiss it while the request is still running.
		if(dialog ==null){
			dialog = new Dialog(getActivity(),R.style.theme_dialog);
			dialog.setContentView(R.layout.dialog_progress_custom);
			dialog.setCanceledOnTouchOutside(true);
			TextView txt_msg = (TextView) dialog.findViewById(R.id.tvMsg);
			txt_msg.setText("正在检查中...");
		}
		dialog.show();
	}
	
	/**
	 * The lock only covers issuing the request; the reply arrives asynchronously, after the lock
	 * is released.
	 */
	private synchronized void	doGetUpData(final String version){
		dialogShow();
		APIHttpClient apiHttpClient = APIHttpClient.getInstance(getActivity());
		RequestParamter paramter=new RequestParamter();
		apiHttpClient.get("Base/getVersion", paramter, new APIJsonHttpResponseHandler(getActivity()) {
			
			
			@Override
			public void onSuccess(JSONObject response) {
				if(response!=null){
					// Code "1" carries the latest version and URL; the optional upgrade is offered
					// only when LaunchActivity.isUpdataAPP(remote, local) returns true, otherwise
					// a toast says the app is current.
					if (getCode(response).equals("1")) {
						try {
							JSONObject data=response.getJSONObject("data");
							String versionStr=data.getString("version");//召唤最新版本
							final String urlStr=data.getString("url");//获取url
							// The versions are compared number by number, so "1.10" counts as
							// higher than "1.9".
							MyLog.e(version + " --- "+versionStr);
							if(!LaunchActivity.isUpdataAPP(versionStr, version)){
								ToastMsg.show(SettingFragment.this.getActivity(), "你当前的版本是最新的");
							}else{
								showUpdataDialog(urlStr);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}else if(getCode(response).equals("100")){
						try {
							JSONObject data=response.getJSONObject("data");
							final String urlStr=data.getString("url");//获取url
							showUpdataMustDialog(urlStr);
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
					// Runs for every non-null response whatever its code; a null response leaves
					// the progress dialog open.
					if(dialog != null){
						if(dialog.isShowing()){
							dialog.dismiss();
						}
					}
				}
			}
			
			
			@Override
			public void onFailure(Throwable throwable) {
				if(dialog != null){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
				ToastMsg.show(SettingFragment.this.getActivity(), "检测版本信息失败");
			}
		});

	}
	
	
	/**
	 * Falls back to "-1" when the field is missing or unreadable, so callers can call equals on
	 * the result without a null check.
	 */
	private String getCode(JSONObject response){
		String code="-1";
		try {
			code=response.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}
	
	/*
	 * 更新信息
	 */
	protected void showUpdataDialog(final String url) {
		
		// Optional upgrade: OK starts the download, cancel only closes the dialog.
		AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
		builer.setTitle("版本升级");
		builer.setMessage("您将更新我们最新的版本");
		builer.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk(url);
			}
		});
		builer.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog	 dialog = builer.create();
		dialog.show();
	}
	
	/**
	 * The forced upgrade has only an OK button and cannot be cancelled, so the dialog is left only
	 * by starting the download.
	 */
	protected void showUpdataMustDialog(final String url){
		AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
		builer.setTitle("强制升级");
		builer.setMessage("版本变化很大，否则许多功能不能使用");
		builer.setCancelable(false);//用户点击“返回”，不会被取消
		builer.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk(url);
			}
		});
		// The created dialog is discarded; show() builds and shows a dialog of its own.
		builer.create();
		builer.show();
	}
	
	/*
	 * 下载apk文件
	 */
	protected void downLoadApk(final String url) {
		//在子线程中下载，下载完成后调用系统安装器
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);//用户点击返回的时候不会被取消
		pd.setMessage("正在下载更新");
		pd.show();
		// The download and the signature check run off the main thread; the failure toast is
		// routed back through handler.
		new Thread() {
			public void run() {
				try {
					File file = getFileFromServer(url, pd);
					// A null file means external storage was not mounted; a file whose package
					// name or signatures differ is deleted so it is never handed to the installer.
					if (file == null || !hasSameSignature(file)) {
						if (file != null) {
							file.delete();
						}
						pd.dismiss();
						handler.sendEmptyMessage(2);//下载失败
						return;
					}
					sleep(3000);//延长三秒
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					handler.sendEmptyMessage(2);//下载失败
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 校验下载的apk与当前应用包名、签名一致
	 */
	private boolean hasSameSignature(File file) throws Exception {
		PackageManager pm = getActivity().getPackageManager();
		String packageName = getActivity().getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Rejects an archive that cannot be parsed, carries no signatures, or declares another
		// package name.
		if (archive == null || archive.signatures == null || !packageName.equals(archive.packageName)) {
			return false;
		}
		PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		// Arrays.equals compares the two signature arrays element by element in order, so both the
		// signing certificates and their order must match the installed app.
		return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
	}

	/**
	 * 安装apk
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		//执行动作
		intent.setAction(Intent.ACTION_VIEW);
		//执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the fragment;
	 * what 2 is the only message handled and shows the download-failed toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				ToastMsg.show(getActivity(), "下载版本失败");
				break;

			default:
				break;
			}
		};
	};
	
	/*
	 * 在手机下载文件在sd卡路径下
	 */
	public File getFileFromServer(String path, final ProgressDialog pd) throws Exception{
		//如果相等的话表示SD卡已经准备好了
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only connecting is bounded, to 5 seconds; no read timeout is set.
			conn.setConnectTimeout(5000);
			//以文件总大小作为进度上限
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			// Always the same file name in the external storage root, so each download overwrites
			// the previous one.
			File file = new File(Environment.getExternalStorageDirectory(),"updata.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len ;
			int total=0;
			// Progress is the running byte count: after reads of 1024, 1024 and 500 bytes the bar
			// shows 2548 against the content length set as its maximum.
			while((len =bis.read(buffer))!=-1){
				fos.write(buffer, 0, len);
				total+= len;
				//获取当前下载量
				pd.setProgress(total);
			}
			// A dialog's title may change only on its own thread.
			handler.post(new Runnable() {
				public void run() {
					pd.setTitle("正在准备安装中....");
				}
			});
			fos.close();
			bis.close();
			is.close();
			return file;//这个方法返回一个文件
		}else{
			// null tells downLoadApk that storage was not mounted.
			return null;
		}

	}
	
	
	/**
	 * 清除缓存数据
	 */
	private void clearCache() {
		
		final CustomProgressDialog customProgressDialog=new  CustomProgressDialog(getActivity(), "正在处理");
		customProgressDialog.show();
		// Clearing runs on the handler's thread after a fixed one-second delay, so the progress
		// dialog stays visible for at least that long.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				FileCache fileCache=new FileCache(getActivity());
				fileCache.clearFiles();
				customProgressDialog.dismiss();
				MessagePop.ToastMessage(getActivity(), "缓存已全部清除");
			}
		}, 1000);
	}
	
	/**
	 * 去评价页面
	 */
	private void evlauate() {
			try {
		        // With no app handling market: links, startActivity throws, and the catch below
		        // shows the no-store toast instead.
		        Uri uri = Uri.parse("market://details?id="+getActivity().getPackageName());
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(intent);
		    } catch (Exception e) {
		        MessagePop.ToastMessage(getActivity(), "您没有安装应用商店");
		    }
		
	}


}
