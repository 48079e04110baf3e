/*
 * Nugget control for a topic. Tapping the icon rotates it 45 degrees and slides in a list of the
 * topic's nuggets over a dimmed backdrop. Tapping it again, or releasing a touch on the backdrop,
 * rotates it back and hides the list. Choosing a row opens a dialog with that nugget's title and
 * description. The list's visibility is the one state shared by the icon handler and the touch
 * listener: GONE means closed and VISIBLE means open.
 */
package com.zenrono.htmllibrary.meritnation.view;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenrono.htmllibrary.meritnation.adapter.MerinationNuggetAdapter;
import com.zenrono.loginlibrary.meritnation.data.MeritnationTopic;

public class MeritnationNuggetView extends LinearLayout {

	private Context context;
	private float scaleX;
	private float scaleY;

	/**
	 * Supplies the screen width used as the starting offset of the slide-in animation.
	 */
	private DisplayMetrics metrics_;
	private int width;
	private int height;
	private MeritnationTopic meritnationTopic;

	public MeritnationNuggetView(Context mContext,
			MeritnationTopic mMeritnationTopic) {
		super(mContext);

		this.context = mContext;

		this.width = mContext.getResources().getDisplayMetrics().widthPixels;
		this.height = mContext.getResources().getDisplayMetrics().heightPixels;

		this.scaleX = width / 800f;
		this.scaleY = height / 1280f;

		this.meritnationTopic = mMeritnationTopic;

		LinearLayout.LayoutParams parent = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(parent);
		this.metrics_ = this.context.getResources().getDisplayMetrics();

		createNuggetView();
	}

	private void createNuggetView() {
		// Resources are resolved by name in the host package, so the app must provide a
		// meritnation_nugget_layout layout with nuggetIcon and nuggetListView views.
		int nugget_icon_layout = getResources().getIdentifier(
				"layout/meritnation_nugget_layout", null,
				context.getPackageName());
		int nuggetId = getResources().getIdentifier("id/nuggetIcon", null,
				context.getPackageName());
		int nuggetListViewId = getResources().getIdentifier(
				"id/nuggetListView", null, context.getPackageName());

		final View view = View.inflate(context, nugget_icon_layout, null);

		final View nuggetIcon = view.findViewById(nuggetId);

		final ListView listView = (ListView) view
				.findViewById(nuggetListViewId);
		// The list starts closed. The icon handler relies on this GONE state so that the first tap
		// opens it.
		listView.setVisibility(View.GONE);

		MerinationNuggetAdapter merinationNuggetAdapter = new MerinationNuggetAdapter(
				this.context, this.meritnationTopic);
		listView.setAdapter(merinationNuggetAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes the topic's nugget list directly. Both button flags are false,
				// so the dialog shows only its close icon for leaving.
				MeritnationNuggetDialog meritnationNuggetDialog = new MeritnationNuggetDialog(
						context,
						meritnationTopic.getMeritnationNugget().get(position)
								.getTitle(), meritnationTopic
								.getMeritnationNugget().get(position)
								.getDescription(), false, false);
				meritnationNuggetDialog.show();

			}
		});

		// With an empty nugget list the icon is GONE, so the list can never be opened.
		if (this.meritnationTopic.getMeritnationNugget().size() > 0) {
			nuggetIcon.setVisibility(View.VISIBLE);
		} else {
			nuggetIcon.setVisibility(View.GONE);
		}
		nuggetIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listView.getVisibility() == View.GONE) {

					// Pivots of 0.5 relative to itself spin the icon about its centre. Fill-after
					// keeps it at 45 degrees once the 100 ms run ends.
					RotateAnimation anim = new RotateAnimation(0f, 45f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setDuration(100);

					anim.setStartOffset(0);
					anim.setFillAfter(true);
					anim.setInterpolator(new DecelerateInterpolator());

					// Start animation for image view
					nuggetIcon.startAnimation(anim);

					listView.setVisibility(View.VISIBLE);

					// An alpha of 100 out of 255 gives a black backdrop of about 39% opacity
					// behind the open list.
					view.setBackgroundColor(Color.argb(100, 0, 0, 0));

					// A new adapter is set on each opening, so the rows reflect the nugget list at
					// that moment.
					MerinationNuggetAdapter merinationNuggetAdapter = new MerinationNuggetAdapter(
							context, meritnationTopic);
					listView.setAdapter(merinationNuggetAdapter);

					AnimationSet set = new AnimationSet(true);

					// Each row slides in from a full screen width to the right. A delay of 0.5
					// staggers rows by half the 400 ms duration, so the third row starts 400 ms
					// in. The overshoot interpolator carries each row slightly past its place
					// before it settles.
					Animation animation = new TranslateAnimation(
							metrics_.widthPixels, 0, 0, 0);
					animation.setDuration(400);
					set.addAnimation(animation);
					set.setInterpolator(context,
							android.R.anim.overshoot_interpolator);
					LayoutAnimationController controller = new LayoutAnimationController(
							set, 0.5f);
					listView.setLayoutAnimation(controller);

				} else if (listView.getVisibility() == View.VISIBLE) {

					// Rotating from 45 back to 0 restores the icon. Hiding the list and clearing
					// the dim then closes the panel.
					RotateAnimation anim = new RotateAnimation(45f, 0f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setDuration(100);

					anim.setStartOffset(0);
					anim.setInterpolator(new DecelerateInterpolator());
					anim.setFillAfter(true);

					// Start animation for image view
					nuggetIcon.startAnimation(anim);

					listView.setVisibility(View.GONE);

					view.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		});

		// While the list is open, the backdrop returns true and so consumes every touch, and
		// lifting a finger closes the list just as a second icon tap would. While the list is
		// closed, returning false lets touches go on to other views.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				boolean isTouched = true;
				if (listView.getVisibility() == View.GONE) {
					isTouched = false;
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {

					RotateAnimation anim = new RotateAnimation(45f, 0f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setDuration(100);

					anim.setFillAfter(true);

					// Start animation for image view
					nuggetIcon.startAnimation(anim);

					listView.setVisibility(View.GONE);

					view.setBackgroundColor(Color.TRANSPARENT);

				}
				return isTouched;

			}
		});

		// The inflated layout is this view's only child, and every listener above refers to views
		// inside it.
		addView(view);
	}
}
