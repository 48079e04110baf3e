/*
 * Adapter that lists the nuggets of one topic, with one row per nugget showing its type. Layout
 * and view ids are looked up by name at runtime in the context's package. The app bundling this
 * code must therefore supply a meritnation_nugget_item layout containing iconLayout and nuggetType
 * views.
 */
package com.zenrono.htmllibrary.meritnation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.meritnation.data.MeritnationTopic;

import java.util.ArrayList;

public class MerinationNuggetAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<StoreBook> storeBookList;

	private MeritnationTopic meritnationTopic;

	public MerinationNuggetAdapter(Context mContext,
			MeritnationTopic mMeritnationTopic) {
		this.context = mContext;
		this.meritnationTopic = mMeritnationTopic;
	}

	@Override
	public int getCount() {
		// Reads the topic's nugget list on every call, so the count follows any change to that
		// list.
		return this.meritnationTopic.getMeritnationNugget().size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getIdentifier returns 0 when a name is not found in the package.
		int node_item_layout = context.getResources().getIdentifier(
				"layout/meritnation_nugget_item", null,
				context.getPackageName());
		int iconLayout = context.getResources().getIdentifier("id/iconLayout",
				null, context.getPackageName());
		int nuggetType = context.getResources().getIdentifier("id/nuggetType",
				null, context.getPackageName());

		// A new row is inflated each time; convertView is not reused.
		View v = View.inflate(context, node_item_layout, null);

		View iconView = v.findViewById(iconLayout);
		// Moves the icon to the end of its parent's child order, so it draws over overlapping
		// siblings.
		iconView.bringToFront();

		TextView topicNameTxt = (TextView) v.findViewById(nuggetType);

		// Position indexes the topic's nugget list directly.
		topicNameTxt.setText(this.meritnationTopic.getMeritnationNugget()
				.get(position).getType());
		return v;
	}
}
