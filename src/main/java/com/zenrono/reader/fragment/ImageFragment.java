package com.zenrono.reader.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of the image gallery: the image file of the "path" argument.
 */
@SuppressLint("ValidFragment")
public class ImageFragment extends Fragment {

	private JazzyViewPager jazzyViewPager;
	private int position;

	/** Used by the system when it re-creates the page; the pager is then not known. */
	public ImageFragment() {
	}

	public ImageFragment(JazzyViewPager jazzyViewPager, int position) {
		this.jazzyViewPager = jazzyViewPager;
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String path = getArguments().getString("path");
		ImageView imageView = new ImageView(getActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage("file://" + path, imageView);
		if (jazzyViewPager != null) {
			// The pager's adapter (FragmentStatePagerAdapter) matches page views to fragments, so
			// the fragment is what the pager keeps for this position.
			jazzyViewPager.setObjectForPosition(this, position);
		}
		return imageView;
	}
}
