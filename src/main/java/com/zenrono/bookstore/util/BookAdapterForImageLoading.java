/*
 * Shared image-loading setup for book list adapters. Each instance uses the ImageLoader singleton
 * and builds its own display options, which keep loaded images in memory and on disk. A listener
 * fades an image in only the first time its URI is shown.
 */
package com.zenrono.bookstore.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Image loading set-up for book lists: the shared ImageLoader, cached display options and a
 * listener that fades an image in the first time it is shown.
 */
public class BookAdapterForImageLoading {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public BookAdapterForImageLoading() {
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URIs is shared by every listener instance for the life of
		 * the process. The synchronized wrapper makes each single list call synchronized.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				// The view of a completed load must be an ImageView, or this cast throws
				// ClassCastException.
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// For example, a URI that loads into two rows fades in the first row, but shows at
				// once in the second because it is already in the list.
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
