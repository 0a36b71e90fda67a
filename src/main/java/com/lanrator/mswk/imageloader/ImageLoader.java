/*
 * displayImage first records which address each view now wants. It shows a bitmap from memoryCache
 * at once, or else sets the placeholder and queues load on three worker threads. load downloads
 * into FileCache only when the file is missing, then decodes it. The result is cached and posted
 * to the main thread, where it is shown only if the view still wants that address.
 */
package com.lanrator.mswk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from their address: from memory, else from the disk cache, else downloaded on a
 * worker thread into the disk cache. The config's placeholder shows meanwhile.
 */
public class ImageLoader {

	public interface ImageCallback {
		void imageLoaded(ImageView view, Bitmap bitmap);
	}

	private static ImageLoader instance;
	private FileCache fileCache;
	/**
	 * The budget is an eighth of the maximum heap, counted in bytes because sizeOf returns each
	 * bitmap's byte count; a 256 MB heap gives 32 MB, and the least recently used bitmaps are
	 * evicted beyond that.
	 */
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The address each view waits for; a reused view takes only its latest one. */
	private Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader(Context context) {
		fileCache = new FileCache(context.getApplicationContext());
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	public void displayImage(final String url, final ImageView view, final ImageConfig config,
			final ImageCallback callback) {
		// Recording the address first stops a pending download for an earlier address from showing
		// in this view; a null url is stored as the text "null", which still replaces the earlier
		// entry.
		views.put(view, String.valueOf(url));
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			show(view, bitmap, callback);
			return;
		}
		if (config.defaultImage != -1) {
			view.setImageResource(config.defaultImage);
		} else {
			view.setImageDrawable(null);
		}
		if (url == null) {
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				// A failed download or decode gives null, which leaves the placeholder in place
				// and caches nothing, so the next request for that address tries again.
				final Bitmap loaded = load(url, config.sampleSize);
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// If the view has since been given another address, or its weak entry is
						// gone, the bitmap stays in memoryCache only.
						if (url.equals(views.get(view))) {
							show(view, loaded, callback);
						}
					}
				});
			}
		});
	}

	private void show(ImageView view, Bitmap bitmap, ImageCallback callback) {
		view.setImageBitmap(bitmap);
		if (callback != null) {
			callback.imageLoaded(view, bitmap);
		}
	}

	private Bitmap load(String url, int sampleSize) {
		File file = fileCache.getFile(url);
		try {
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				InputStream is = conn.getInputStream();
				// Writing to a .part file and renaming it afterwards means an interrupted download
				// never leaves a partial file under the final name, which exists() would treat as
				// complete.
				File part = new File(file.getPath() + ".part");
				OutputStream os = new FileOutputStream(part);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.close();
				is.close();
				conn.disconnect();
				part.renameTo(file);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (Exception e) {
			return null;
		}
	}
}
