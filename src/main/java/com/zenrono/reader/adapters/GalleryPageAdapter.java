/*
 * Supplies one page per gallery image to a swipeable pager, where each page shows an image file
 * stored on external storage for one book. The pager's base class calls getItem as pages are
 * needed. getItem builds the file path and passes it to a new ImageFragment in its arguments
 * bundle. It also registers that fragment with the JazzyViewPager under its position. getCount
 * ties the number of pages to the size of the image list.
 */
package com.zenrono.reader.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.reader.fragment.ImageFragment;
import com.zenrono.reader.pdf.ImageGalleryActivity;

import java.util.ArrayList;

public class GalleryPageAdapter extends FragmentStatePagerAdapter{
	
	private ArrayList<ImageData> imageDataList;
	private FragmentManager fragmentManager;
	private String bookId;
	private Context context;
	private JazzyViewPager jazzyViewPager;
	
	public GalleryPageAdapter(JazzyViewPager jazzyViewPager,FragmentManager fm,ArrayList<ImageData> imageDatas,String bookId,ImageGalleryActivity imageGalleryActivity) {
		super(fm);
		this.imageDataList = imageDatas;
		this.setFragmentManager(fm);
		this.bookId = bookId;
		this.context = imageGalleryActivity;
		this.jazzyViewPager = jazzyViewPager;
	}


	@Override
	public Fragment getItem (int position)
	{
		boolean isSDCardMounted = CommonUtils.isSDCardMounted();
		if(!isSDCardMounted){
			// The pager cannot take a null page, so without the storage the page stays blank.
			return new Fragment();
		}
		
		// The path is the external storage root, then Android/data/<package
		// name>/<bookId>/images/<image name>; for bookId "b1" and image "p1.png" it ends in
		// "/Android/data/<package name>/b1/images/p1.png".
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() ;
		path = path + "/Android/data/"+context.getPackageName()+"/";
		path = path + this.bookId;
		path = path+"/images/";
		// The position must lie between 0 and getCount() - 1, because it indexes the same list
		// that getCount measures.
		path = path + imageDataList.get(position).getImage();
		
		ImageFragment fragment = new ImageFragment(jazzyViewPager, position);
		Bundle bundle = new Bundle();        
		bundle.putString("path", path);
		fragment.setArguments(bundle);
		// Registers the fragment under its position so that the JazzyViewPager can look up the
		// page object for that index.
		jazzyViewPager.setObjectForPosition(fragment, position);
		return fragment;

	}

	@Override
	public int getCount() {
		return imageDataList.size();
	}


	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}


	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}
	
}
