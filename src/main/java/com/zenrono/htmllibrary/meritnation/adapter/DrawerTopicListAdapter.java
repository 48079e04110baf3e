/*
 * List adapter for a drawer that shows one row per lesson, each row showing the lesson's title.
 */
package com.zenrono.htmllibrary.meritnation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.htmllibrary.R;
import com.zenrono.loginlibrary.meritnation.data.MeritnationLesson;

import java.util.ArrayList;

public class DrawerTopicListAdapter extends BaseAdapter {

	private ArrayList<MeritnationLesson> lessons;
	private Context context;

	public DrawerTopicListAdapter(Context mContext,
			ArrayList<MeritnationLesson> lessons) {
		this.context = mContext;
		this.lessons = lessons;
	}

	/**
	 * Inflates a new row on every call without using convertView. Position indexes the lessons
	 * list directly and must be below its size.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		View row = null;

		row = View.inflate(context, R.layout.drawer_topic_list, null);

		TextView topicNameTxt = ((TextView) row.findViewById(R.id.topicNameTxt));

		topicNameTxt.setText(lessons.get(position).getLessonTitle());

		return row;
	}

	@Override
	public int getCount() {
		return lessons.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids only stay matched to lessons while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int viewPosition, View convertView, ViewGroup parent) {
		return getCustomView(viewPosition, convertView, parent);
	}

}
