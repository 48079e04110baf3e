package com.zenrono.loginlibrary.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * In-memory cache of bitmaps loaded from URLs (the app's ImageLoader). loadBitmap returns the cached
 * bitmap, or null and loads it in the background, setting it on the ImageView when it arrives.
 */
public class BitmapCacheManager {

	private static BitmapCacheManager instance;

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
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		if (reload) {
			MemoryCacheUtils.removeFromCache(url, cache);
		}
		List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, cache);
		if (placeholder != null) {
			imageView.setImageBitmap(placeholder);
		}
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView),
				new DisplayImageOptions.Builder().cacheInMemory(true).build(), new ImageSize(width, height), null, null);
		return cached.isEmpty() ? null : cached.get(0);
	}
}
