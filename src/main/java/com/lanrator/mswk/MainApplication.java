/*
 * Keeps the screen width and an update flow for the app: an overlay or forced-upgrade dialog leads
 * to downLoadApk, which shows a progress dialog and runs getFileFromServer on a worker thread.
 * When the download succeeds the installer is started and message 100 carries the file back to
 * handler, which opens showUpdataDialog on the main thread; on failure message 2 makes handler
 * show a toast. The dialogs, the progress dialog and the install intent all use the public
 * activity field as their context, so it must be set before any of these methods are called.
 */
package com.lanrator.mswk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.lanrator.mswk.util.ToastMsg;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainApplication extends Application {
	/**
	 * Screen width in pixels, set in onCreate and read through getWidth.
	 */
	public int mWidth;
	public boolean isRefresh = false;
	/**
	 * Context for every dialog and for the install intent; it is assigned from outside this class.
	 */
	public Activity activity;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mWidth = dm.widthPixels; 
		
		MyCrashHandler myCrashHandler = MyCrashHandler.getInstance(); 
        //注册crash处理器 
        myCrashHandler.init(getApplicationContext()); 
        //设置myCrash为当前线程的异常捕捉器 
        Thread.currentThread().setUncaughtExceptionHandler(myCrashHandler); 
	}
	
	/**
	 * A value under 5 (for example 0 before onCreate has run) counts as unset, so the width is
	 * read again from the display metrics.
	 */
	public int getWidth(){
		if (mWidth < 5) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			mWidth = dm.widthPixels; 
		}
		return mWidth;
	}

	/**
	 * Adds a wrap-content view of type TYPE_SYSTEM_ALERT straight to the WindowManager, so it is
	 * not tied to any activity's window.
	 */
	public void showDialogWindow(final String url) {
		WindowManager manager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutParams para = new android.view.WindowManager.LayoutParams();
		para.height = LayoutParams.WRAP_CONTENT;
		para.width = LayoutParams.WRAP_CONTENT;
		para.flags = LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		para.type = LayoutParams.TYPE_SYSTEM_ALERT;
		para.format = PixelFormat.RGBA_8888;

		final View mView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.mm, null);
		initView(mView, manager, url);
		manager.addView(mView, para);
	}

	/**
	 * Both buttons remove the overlay through the same manager that added it; only the OK button
	 * then starts the download.
	 */
	private void initView(final View mView, final WindowManager manager,
			final String url) {
		Button buttonOk = (Button) mView.findViewById(R.id.button_shengji);
		Button buttonCancel = (Button) mView.findViewById(R.id.button_quxiao);
		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				manager.removeView(mView);
				downLoadApk(url);
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				manager.removeView(mView);
			}
		});
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 强制升级对话框
	 * 
	 * @param url
	 */

	protected void showUpdataMustDialog(final String url) {
		AlertDialog.Builder builer = new AlertDialog.Builder(activity);
		builer.setTitle("强制升级");
		builer.setMessage("版本变化很大，否则许多功能不能使用");
		builer.setCancelable(false);
		builer.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk(url);
			}
		});

		builer.create();
		builer.show();
	}

	/**
	 * The progress dialog is shown on the calling thread and the network work runs on a new
	 * thread; results come back to the main thread through handler as what 100 (success, file in
	 * obj) or 2 (failure).
	 */
	protected void downLoadApk(final String url) {
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			public void run() {
				try {
					File file = getFileFromServer(url, pd);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
					Message message = new Message();
					message.what = 100;
					message.obj = file;
					handler.sendMessage(message);
				} catch (Exception e) {
					pd.dismiss();
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Width is the screen width minus 32 pixels. Touches outside do not close the dialog and the
	 * key listener consumes every key, so Back does nothing either; the install button starts the
	 * installer again without dismissing the dialog.
	 */
	protected void showUpdataDialog(final File file) {

		final Dialog dialog = new Dialog(activity, R.style.theme_dialog);
		dialog.setContentView(R.layout.dialog_uninstall);
		dialog.setCanceledOnTouchOutside(false);
		LayoutParams lp =  dialog.getWindow().getAttributes();
		lp.width = getWidth() - 32;
		dialog.findViewById(R.id.button_install).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				installApk(file);
			}
		});
		dialog.show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		
	}

	/**
	 * Hands the APK to the system package installer through an ACTION_VIEW intent with the APK
	 * MIME type and a file Uri.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);

	}

	/**
	 * Returns null without any network access when external storage is not mounted. Otherwise the
	 * response is written to updata.apk in the external storage root, replacing any earlier file.
	 */
	public File getFileFromServer(String path, final ProgressDialog pd)
			throws Exception {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// getContentLength gives -1 when the server sends no length.
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(),
					"updata.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// Progress is the running byte count: a 3000-byte body read as 1024, 1024 and 952
			// bytes sets progress to 1024, 2048 and then 3000.
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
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
			return file;
		} else {
			return null;
		}
	}

	/**
	 * Created while the Application is being constructed, so it runs its messages on the main
	 * thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				ToastMsg.show(activity, "下载版本失败");
			}
			if (msg.what == 100) {
				showUpdataDialog((File) msg.obj);
			}
		}
	};
}
