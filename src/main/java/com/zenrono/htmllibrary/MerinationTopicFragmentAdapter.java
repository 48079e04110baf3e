/*
 * Pager adapter that builds one topic fragment per entry in the topic list. Each fragment gets the
 * pager, its position and its topic, plus the shared next, previous, chapter and shadow views, so
 * the page can work with them. The list is held by reference, so its size at each getCount call
 * sets the page count.
 */
package com.zenrono.htmllibrary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.DirectionalViewPager;
import android.view.View;

import com.weldavio.MeritnationTopicFragment;
import com.zenrono.loginlibrary.meritnation.data.MeritnationTopic;

import java.util.ArrayList;

class MerinationTopicFragmentAdapter extends FragmentPagerAdapter {

	private DirectionalViewPager pager;

	private ArrayList<MeritnationTopic> topics;
	private View nextPageChangeView;
	private View previousChangeView;
	private View chapterView;
	private String bookId;
	private View shadowLayout;

	/**
	 * Identifier passed unchanged to every page fragment.
	 */
	private int pagerId;

	public MerinationTopicFragmentAdapter(FragmentManager fm,
			DirectionalViewPager pager, ArrayList<MeritnationTopic> topics,
			View nextPageChangeView, View previousChangeView, String bookId,
			View mchapter, View shadowLayout, int id) {
		super(fm);
		this.pager = pager;
		this.nextPageChangeView = nextPageChangeView;
		this.previousChangeView = previousChangeView;
		this.topics = topics;
		this.bookId = bookId;
		this.chapterView = mchapter;
		this.shadowLayout = shadowLayout;
		this.pagerId = id;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when the fragment manager has no fragment for
		// that position, so pages that already exist are reused rather than rebuilt here.
		MeritnationTopicFragment topicFragment = new MeritnationTopicFragment();
		// The fragment is set up through newInstance on the object just created. Position must lie
		// in 0..topics.size()-1, or the list get throws.
		topicFragment.newInstance("", pager, position,
				topics.get(position), nextPageChangeView, previousChangeView,
				bookId, chapterView, shadowLayout, pagerId);

		return topicFragment;
	}

	@Override
	public int getCount() {
		return topics.size();
	}
}
