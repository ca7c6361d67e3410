/*
 * Shows images in list rows without loading them on the UI thread. DisplayImage shows a bitmap
 * from the memory cache at once; otherwise it shows the stub and queues a PhotoLoader on a
 * three-thread pool. The loader reads a local path directly. For an http url it tries the file
 * cache first and then downloads. It decodes the file downsampled, caches the bitmap and posts it
 * to the main thread. There the image appears only if its view still maps to the same url.
 */
package com.bc.avm.lazyimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads series icons off the UI thread, keeps them in a memory and a file cache, and shows them
 * in place of the stub image.
 */
public class ImageLoader {

	private static final String TAG = ImageLoader.class.getSimpleName();
	private static ImageLoader instance;

	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Holds the url last requested for each view, so a late result for a recycled row can be
	 * dropped; weak keys let discarded views go.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "icons");
		cacheDir.mkdirs();
	}

	/**
	 * Built on the application context, so the shared instance keeps no activity alive.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Shows the stub until the image of the url is loaded. The url is an http address or a local
	 * file path. deviceType (1 low .. 6 highest density) picks the decoded size.
	 */
	public void DisplayImage(String url, LinearLayout container, ImageView image, ImageView stub, int deviceType) {
		// Recorded before the cache check, so a pending load for this view's earlier url sees the
		// mismatch and does not overwrite it.
		imageViews.put(image, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			showImage(image, stub, bitmap);
			return;
		}
		image.setVisibility(View.GONE);
		stub.setVisibility(View.VISIBLE);
		// The target size grows by 48 per step: deviceType 1 gives 96, deviceType 6 gives 336.
		executorService.submit(new PhotoLoader(url, image, stub, 48 * (deviceType + 1)));
	}

	public void clearCache() {
		memoryCache.clear();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private void showImage(ImageView image, ImageView stub, Bitmap bitmap) {
		image.setImageBitmap(bitmap);
		image.setVisibility(View.VISIBLE);
		stub.setVisibility(View.GONE);
	}

	private Bitmap getBitmap(String url, int requiredSize) {
		// Downloads are cached under the url's hashCode as file name; other urls are taken as
		// local paths.
		File file = url.startsWith("http") ? new File(cacheDir, String.valueOf(url.hashCode())) : new File(url);
		Bitmap bitmap = decodeFile(file, requiredSize);
		// Returns a cache hit, or the local file's result even when that is null, since only http
		// urls are downloaded.
		if (bitmap != null || !url.startsWith("http")) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			os.close();
			is.close();
			conn.disconnect();
			// Decoding the written file applies the same downsampling as a cache hit; any failure
			// above yields null and leaves the stub showing.
			return decodeFile(file, requiredSize);
		} catch (Exception e) {
			Log.e(TAG, "image not loaded " + url, e);
			return null;
		}
	}

	private Bitmap decodeFile(File file, int requiredSize) {
		if (!file.exists()) {
			return null;
		}
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixels.
			bounds.inJustDecodeBounds = true;
			decodeStream(file, bounds);
			int scale = 1;
			// Doubles the sample size while both halved sides stay at least requiredSize: 1000x800
			// with 96 passes at 1 and 4, stops at 8, and decodes to 125x100.
			while (bounds.outWidth / scale / 2 >= requiredSize && bounds.outHeight / scale / 2 >= requiredSize) {
				scale *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			return decodeStream(file, options);
		} catch (Exception e) {
			Log.e(TAG, "image not decoded " + file, e);
			return null;
		}
	}

	private static Bitmap decodeStream(File file, BitmapFactory.Options options) throws Exception {
		InputStream is = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			is.close();
		}
	}

	private class PhotoLoader implements Runnable {
		private final String url;
		private final ImageView image;
		private final ImageView stub;
		private final int requiredSize;

		PhotoLoader(String url, ImageView image, ImageView stub, int requiredSize) {
			this.url = url;
			this.image = image;
			this.stub = stub;
			this.requiredSize = requiredSize;
		}

		@Override
		public void run() {
			final Bitmap bitmap = getBitmap(url, requiredSize);
			// Nothing is posted, so the stub stays visible.
			if (bitmap == null) {
				return;
			}
			// Cached even if the view has moved on, so a later request for this url shows at once.
			memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The row may have been recycled for another series meanwhile.
					if (url.equals(imageViews.get(image))) {
						showImage(image, stub, bitmap);
					}
				}
			});
		}
	}
}
