package com.zenrono.loginlibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * In-memory cache of bitmaps loaded from URLs. loadBitmap returns the cached bitmap, or null
 * and loads it in the background, setting it on the ImageView when it arrives.
 */
public class BitmapCacheManager {

	private static BitmapCacheManager instance;

	private LruCache<String, Bitmap> cache;

	private BitmapCacheManager() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized BitmapCacheManager getInstance() {
		if (instance == null) {
			instance = new BitmapCacheManager();
		}
		return instance;
	}

	public Bitmap loadBitmap(String url, ImageView imageView, int width, int height,
			Bitmap placeholder) {
		return loadBitmap(url, imageView, width, height, placeholder, false);
	}

	/**
	 * @param placeholder
	 *            shown on the ImageView while loading, when not null
	 * @param reload
	 *            true loads the URL again even when it is cached
	 * @return the cached bitmap, or null while it is being loaded
	 */
	public Bitmap loadBitmap(String url, ImageView imageView, int width, int height,
			Bitmap placeholder, boolean reload) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = reload ? null : cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return bitmap;
		}
		if (placeholder != null) {
			imageView.setImageBitmap(placeholder);
		}
		imageView.setTag(url);
		new BitmapLoaderTask(url, imageView, width, height)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return null;
	}

	private static Bitmap download(String url, int width, int height) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			byte[] data = out.toByteArray();

			// decode at the smallest power-of-two reduction that still covers width x height
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= width
					&& options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} finally {
			connection.disconnect();
		}
	}

	private class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {
		private String url;
		private ImageView imageView;
		private int width;
		private int height;

		BitmapLoaderTask(String url, ImageView imageView, int width, int height) {
			this.url = url;
			this.imageView = imageView;
			this.width = width;
			this.height = height;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				return download(url, width, height);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null) {
				return;
			}
			cache.put(url, bitmap);
			// the view may have been given another URL meanwhile
			if (url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
