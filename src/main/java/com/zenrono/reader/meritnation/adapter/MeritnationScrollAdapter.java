/*
 * Builds the pages of a JazzyViewPager, one page per course category: each page is a vertical
 * column holding the category name above a square icon, with a shadow strip, a fallback background
 * and a 1-based number drawn behind the icon when no bitmap is cached. Page sizes come from a
 * 800x1280 reference layout scaled to the real screen. Every page except the first starts at half
 * opacity and half scale. Touching the icon or the name shrinks the icon and grows it back. A
 * click opens the child categories in another ScrollCategoryActivity, or the whole list in a
 * MapCategoryActivity for a leaf, through the hosting ScrollCategoryActivity.
 */
package com.zenrono.reader.meritnation.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.nineoldandroids.view.ViewHelper;
import com.zenrono.htmllibrary.R;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.util.BitmapCacheManager;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.ScrollCategoryActivity;
import com.zenrono.reader.customs.ApplicationOnClickListener;

import java.util.ArrayList;

public class MeritnationScrollAdapter extends PagerAdapter {

	private Context context;
	private JazzyViewPager jazzyViewPager;
	private ArrayList<CourseCategory> courseCategorys;
	/**
	 * Ratio of screen width to the 800 px reference width; for example 1080 px gives 1.35, so a
	 * 376 unit page becomes 507 px wide.
	 */
	private float scaleX;
	/**
	 * Ratio of screen height to the 1280 px reference height, used only for the bottom margin of
	 * the icon block.
	 */
	private float scaleY;
	private int height;
	private int width;
	private String title;
	/**
	 * -1 means no discussion index has been chosen higher up the category path; otherwise it is
	 * passed unchanged to the next screen.
	 */
	private int discussionIndex = -1;
	private ArrayList<CourseCategory> discussionCourseCategoryData;
	/**
	 * Text size in inches for the fallback number: the screen width in inches divided by 10, for
	 * example 1080 px at 420 dpi gives about 0.26 in.
	 */
	private float subjectNumberTextSize;
	private ScaleAnimation grow;
	private ScaleAnimation shrink;

	public MeritnationScrollAdapter(Context mContext,
			JazzyViewPager jazzyViewPager,
			ArrayList<CourseCategory> courseCategorys, String title,
			int discussionIndex,
			ArrayList<CourseCategory> discussionCourseCategoryData) {
		context = mContext;
		setJazzyViewPager(jazzyViewPager);
		this.courseCategorys = courseCategorys;
		width = mContext.getResources().getDisplayMetrics().widthPixels;
		height = mContext.getResources().getDisplayMetrics().heightPixels;
		scaleX = (float) width / 800;
		scaleY = (float) height / 1280;
		this.title = title;
		this.discussionIndex = discussionIndex;
		this.discussionCourseCategoryData = discussionCourseCategoryData;
		subjectNumberTextSize = (context.getResources().getDisplayMetrics().widthPixels / context
				.getResources().getDisplayMetrics().xdpi) / 10;
	}

	/**
	 * Rebuilt on every touch; fillAfter keeps the icon at 90% after the animation ends, until the
	 * grow animation replaces it.
	 */
	private void setShrinkAnimation() {
		shrink = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.5f);
		shrink.setFillAfter(true);
	}

	/**
	 * Reverses the shrink from 90% back to full size about the centre, and fillAfter holds the
	 * full size.
	 */
	private void setGrowAnimation() {
		grow = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.5f);
		grow.setFillAfter(true);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = createView(position);
		// Only the first page starts fully visible; the rest start at half opacity and half size,
		// with the pivot at their centre so they shrink in place.
		if (position != 0) {
			ViewHelper.setAlpha(view, 0.5f);
			ViewHelper.setPivotX(view,
					LoginLibUtils.measureCellWidth(context, view) * 0.5f);
			ViewHelper.setPivotY(view,
					LoginLibUtils.measureCellHeight(context, view) * 0.5f);
			ViewHelper.setScaleX(view, 0.5f);
			ViewHelper.setScaleY(view, 0.5f);
		}
		container.addView(view);
		getJazzyViewPager().setOverScrollMode(
				JazzyViewPager.OVER_SCROLL_NEVER);
		// Registers the page with the pager under its position; JazzyViewPager uses this mapping
		// to find the view when it animates page transitions.
		getJazzyViewPager().setObjectForPosition(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		container.removeView((View) obj);
	}

	@Override
	public int getCount() {
		return courseCategorys.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// is enough.
		return view == object;
	}

	private LinearLayout createView(final int position) {
		LinearLayout layout = new LinearLayout(context);

		layout.setClipChildren(false);
		// The page column is the scaled 376 unit width and the full screen height; clipping is off
		// so the scaled icon and shadow can draw outside it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (376 * scaleX), height);
		params.setMargins((int) (59 * scaleX), (int) (59 * scaleX), 0, 0);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		layout.setOrientation(LinearLayout.VERTICAL);

		// Create text view
		TextView textView = new TextView(context);
		textView.setText(courseCategorys.get(position).getName());
		textView.setTextSize(30 * scaleX);
		textView.setMaxLines(3);
		textView.setEllipsize(TruncateAt.END);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setShadowLayer(1, 2, 2,
				Color.rgb(255, 255, 255));
		textView.setTextColor(Color.rgb(102, 102, 102));

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);

		textView.setMaxWidth((int) (350 * scaleX));

		// create layout to hold the image and above text

		RelativeLayout innerLayout = new RelativeLayout(context);
		params = new LinearLayout.LayoutParams((int) (376 * scaleX),
				(int) (400 * scaleX));
		// Lifts the icon block toward the middle of the screen; for example height 1920 and scaleY
		// 1.5 give 960 - 300 = 660 px.
		params.bottomMargin = height / 2 - (int) (200 * scaleY);

		innerLayout.setHorizontalGravity(Gravity.CENTER);
		innerLayout.setVerticalGravity(Gravity.CENTER);
		innerLayout.setLayoutParams(params);

		// create the background shadow image behind the main image
		ImageView subjectShadowImage = new ImageView(context);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The top padding equals the icon side, so the shadow is drawn only in the strip of the
		// 400 unit block below the 376 unit square icon.
		subjectShadowImage.setPadding(0, (int) (376 * scaleX), 0, 0);
		subjectShadowImage.setLayoutParams(params);
		// Looked up by name at run time; if no drawable has this name the id is 0 and no shadow
		// image is set.
		int resId = context.getResources().getIdentifier(
				"drawable/meritnation_subject_icon_shad_ow", null,
				context.getPackageName());
		subjectShadowImage.setImageResource(resId);
		subjectShadowImage.setScaleType(ScaleType.FIT_XY);

		innerLayout.addView(subjectShadowImage);

		final ImageView innnerImage = new ImageView(context);
		// A null result means no bitmap is available yet, which triggers the numbered placeholder
		// further down.
		Bitmap bitmap = BitmapCacheManager.getInstance().loadBitmap(
				"http://app.example/images/appsIcons/"
						+ courseCategorys.get(position).getGroupId()
						+ "_icon.png", innnerImage, 334, 342, null);

		// This square params object is reused for bgImage and then for the placeholder number, so
		// all three share the same size.
		params = new LinearLayout.LayoutParams((int) (376 * scaleX),
				(int) (376 * scaleX));

		innnerImage.setLayoutParams(params);
		if (!LoginLibConstants.HTML_APP) {
		}
		innnerImage.setScaleType(ScaleType.FIT_XY);

		ImageView bgImage = new ImageView(context);
		params = new LinearLayout.LayoutParams((int) (376 * scaleX),
				(int) (376 * scaleX));
		bgImage.setLayoutParams(params);
		bgImage.setScaleType(ScaleType.FIT_XY);

		// Returning false lets the touch go on to the click listener, so both the press animation
		// and the click happen.
		innnerImage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleTouch(innnerImage, event);
				return false;
			}
		});

		innnerImage.setOnClickListener(new ApplicationOnClickListener() {
			
			@Override
			public void onClick(View v) {
				super.onClick(v, context);
				imageClicked(position);
			}
		});
		// Touching the name animates the icon, not the text, so the whole page reacts as one
		// button.
		textView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleTouch(innnerImage, event);
				return false;
			}
		});
		textView.setOnClickListener(new ApplicationOnClickListener() {
			
			@Override
			public void onClick(View v) {
				super.onClick(v, context);
				imageClicked(position);
			}
		});
		innerLayout.addView(bgImage);

		// Fallback when no icon bitmap was returned: a placeholder background with the page
		// number, for example position 0 shows "1".
		if (bitmap == null) {
			bgImage.setImageResource(R.drawable.temp_subject_icon);
			TextView subjectNumberTxt = new TextView(context);
			// Set value to subject Number
			subjectNumberTxt.setText("" + (position + 1));
			subjectNumberTxt.setLayoutParams(params);
			subjectNumberTxt.setGravity(Gravity.CENTER);
			subjectNumberTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN,
					subjectNumberTextSize);
			subjectNumberTxt.setTextColor(Color.WHITE);
			innerLayout.addView(subjectNumberTxt);
		}

		// Added last so the icon sits on top of the shadow, the background and any placeholder
		// number.
		innerLayout.addView(innnerImage);

		layout.addView(textView);
		layout.addView(innerLayout);

		layout.bringToFront();

		return layout;
	}

	/**
	 * DOWN shrinks the icon; both UP and CANCEL grow it back, so a press that slides off the view
	 * does not leave the icon shrunk. Other actions such as MOVE are ignored.
	 */
	private void handleTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setShrinkAnimation();
			v.startAnimation(shrink);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			setGrowAnimation();
			v.startAnimation(grow);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			setGrowAnimation();
			v.startAnimation(grow);
		}
	}

	/**
	 * Non-leaf categories open another ScrollCategoryActivity with their children; leaf categories
	 * open MapCategoryActivity with the whole sibling list, and clickedView tells it which one was
	 * chosen.
	 */
	private void imageClicked(final int myView) {
		LoginLibUtils.trackEvent(context, "ScrollCategory Activity", "Subject clicked", "", 1L);
		Intent intent;
		if (!courseCategorys.get(myView).isLeafNode()) {
			intent = new Intent(context, ScrollCategoryActivity.class);
			intent.putExtra("courseCategoryData", courseCategorys.get(myView)
					.getChildCategory());
			// An empty or null title is replaced by a fixed default; the replacement is stored in
			// the field, so later clicks reuse it.
			if (title == null || title.length() < 1) {
				title = "LearnHub";
			}
			intent.putExtra("title", title);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		} else {
			intent = new Intent(context, MapCategoryActivity.class);
			intent.putExtra("courseCategoryData", courseCategorys);
		}
		intent.putExtra("discussionCourseCategoryData",
				discussionCourseCategoryData);
		intent.putExtra("clickedView", myView);
		// At the top level the clicked position becomes the discussion index; deeper levels keep
		// the index chosen before.
		if (discussionIndex == -1)
			intent.putExtra("discussionIndex", myView);
		else
			// Already in path to find actual discussionIndex, just carry it
			// forward
			intent.putExtra("discussionIndex", discussionIndex);
		((ScrollCategoryActivity) context).startActivityForResult(intent, 1);
	}

	public JazzyViewPager getJazzyViewPager() {
		return jazzyViewPager;
	}

	public void setJazzyViewPager(JazzyViewPager jazzyViewPager) {
		this.jazzyViewPager = jazzyViewPager;
	}
}
