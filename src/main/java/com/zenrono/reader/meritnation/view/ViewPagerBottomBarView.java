/*
 * A bottom bar with three tabs (Study, Test, Revise), inflated from layouts looked up by name in
 * the app's package. Each tab click follows the LoginLibConstants.SMU_APP flag: when it is false,
 * the click inflates a menu layout and shows it in a PopupWindow just above the tab; when it is
 * true, the click records the tab in selectedItem and moves the attached JazzyViewPager to that
 * section. setJazzyViewPager must be called before setVisibility, which hides tabs the pager's
 * selection list lacks.
 */
package com.zenrono.reader.meritnation.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.htmllibrary.R;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;

import java.util.HashMap;

public class ViewPagerBottomBarView extends RelativeLayout {
	
	private View studyTxt;

	private View testTxt;

	private View reviseTxt;

	private JazzyViewPager jazzyViewPager;
	
	/**
	 * Set to true each time a popup is shown and set back to false only when an outside touch
	 * dismisses it.
	 */
	private boolean isPopupShowing;
	
	/**
	 * The most recently created popup; each tab click in popup mode replaces it, and onKeyDown
	 * checks it for the back key.
	 */
	private PopupWindow pu;
	
	/**
	 * Changed only in the SMU_APP branch of the tab click handlers, so in popup mode it keeps its
	 * STUDY default.
	 */
	public UserSelection selectedItem = UserSelection.STUDY;
	
	private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
	
	private Context context;
	
	/**
	 * Screen size in pixels, read once at construction; width sizes this bar's layout params, and
	 * createStudyPopup declares locals with the same names that hide these fields.
	 */
	int width, height;

	public ViewPagerBottomBarView(Context context) {
		super(context);
		this.context = context;
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
		
		// Spans the full screen width, wraps its content's height and pins itself to the bottom of
		// a RelativeLayout parent.
		LayoutParams params = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		this.setLayoutParams(params);
		addView(createBottomBar());
	}
	
	public ViewPagerBottomBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewPagerBottomBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
		
		LayoutParams params = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		this.setLayoutParams(params);
		
		addView(createBottomBar());
		fillHashMap();
	}

	public void fillHashMap() {
		
	}

	/**
	 * Each tab missing from the pager's selection list is set to GONE, and the count starts at 3
	 * and drops by one for each one hidden. If the count ends at one or zero, the whole bar is
	 * hidden as well. For example, selections holding only STUDY leave count at 1, so the bar
	 * disappears. jazzyViewPager is used here without a null check, so it must be set first.
	 */
	public void setVisibility() {
		int count = 3;
		if(!jazzyViewPager.getSelections().contains(UserSelection.STUDY)){
			studyTxt.setVisibility(View.GONE);
			count--;
		}
		if(!jazzyViewPager.getSelections().contains(UserSelection.TEST)){
			testTxt.setVisibility(View.GONE);
			count--;
		}
		if(!jazzyViewPager.getSelections().contains(UserSelection.REVISE)){
			reviseTxt.setVisibility(View.GONE);
			count--;
		}
		if(count <= 1)
			this.setVisibility(View.GONE);
	}

	public LinearLayout createBottomBar() {
		LinearLayout bottomBar;
		// Resource ids are resolved at runtime with getIdentifier against the host app's package
		// rather than through compiled R constants, so the named layout and view ids must exist in
		// that app.
		int id = context.getResources().getIdentifier("layout/meritnation_scroll_bottom_bar", null, context.getPackageName());
		bottomBar = (LinearLayout) View.inflate(context, id, null);
		// Each of these calls stores its tab view in a field that setVisibility and the popup
		// anchoring read later.
		createStudyTxtView(bottomBar);
		createTestTxtView(bottomBar);
		createReviseTxtView(bottomBar);
		return bottomBar;
	}

	public View createStudyTxtView(LinearLayout bottomBar) {
		int id = getResources().getIdentifier("id/studyTxt", null, context.getPackageName());
		studyTxt = bottomBar.findViewById(id);
		int tempid = getResources().getIdentifier("id/studyTextView", null, context.getPackageName());
		TextView tv = (TextView) bottomBar.findViewById(tempid);
		// The label is set in code, so whatever text the layout defines is overwritten.
		tv.setText("Study");
		studyTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!LoginLibConstants.SMU_APP){
					LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					int id = getResources().getIdentifier("layout/meritnation_study_menu", null, context.getPackageName());
					View pop = layoutInflater.inflate(id, null, false);
					int layoutId = getResources().getIdentifier("id/studyMenuLayout", null, context.getPackageName());
					// Raises the menu container above its siblings inside the inflated popup
					// content.
					pop.findViewById(layoutId).bringToFront();

					setStudyMenuListeners(pop);
					createStudyPopup(studyTxt, pop);
				}else{
					selectedItem = UserSelection.STUDY;
					// The pager page is the section's position in the pager's selection list, so
					// page order follows that list; a missing pager makes the click only update
					// selectedItem.
					if(jazzyViewPager != null)
						jazzyViewPager.setCurrentItem(jazzyViewPager.getSelections().indexOf(UserSelection.STUDY));
				}
			}

		});
		return studyTxt;
	}

	private void setStudyMenuListeners(View pop) {
		int studyMaterialId = getResources().getIdentifier("id/studyMaterialTxt", null, context.getPackageName());
		int activitiesTxtId = getResources().getIdentifier("id/activitiesTxt", null, context.getPackageName());
		int ncertTxtId = getResources().getIdentifier("id/ncertTxt", null, context.getPackageName());
		View studyMaterialTxt = pop.findViewById(studyMaterialId);
		View activitiesTxt = pop.findViewById(activitiesTxtId);
		View ncertTxt = pop.findViewById(ncertTxtId);
		setListenerOnView(studyMaterialTxt);
		setListenerOnView(activitiesTxt);
		setListenerOnView(ncertTxt);
	
	}
	
	private void setReviseMenuListeners(View pop) {
		int revisionNotesId = getResources().getIdentifier("id/revisionNotesTxt", null, context.getPackageName());
		int synopsisTxtId = getResources().getIdentifier("id/synopsisTxt", null, context.getPackageName());
		View revisionNotesTxt = pop.findViewById(revisionNotesId);
		View synopsisTxt = pop.findViewById(synopsisTxtId);
		setListenerOnView(revisionNotesTxt);
		setListenerOnView(synopsisTxt);
	}

	private void setTestMenuListeners(View pop) {
		int chapterTestsTxtId = getResources().getIdentifier("id/chapterTestsTxt", null, context.getPackageName());
		int modelTestsTxtId = getResources().getIdentifier("id/modelTestsTxt", null, context.getPackageName());
		int testGeneratorTxtId = getResources().getIdentifier("id/testGeneratorTxt", null, context.getPackageName());
		int liveTestSeriesTxtId = getResources().getIdentifier("id/liveTestSeriesTxt", null, context.getPackageName());
		int formativeAssessmentsTxtId = getResources().getIdentifier("id/formativeAssessmentsTxt", null, context.getPackageName());
		View chapterTestsTxt = pop.findViewById(chapterTestsTxtId);
		View modelTestsTxt = pop.findViewById(modelTestsTxtId);
		View testGeneratorTxt = pop.findViewById(testGeneratorTxtId);
		View liveTestSeriesTxt = pop.findViewById(liveTestSeriesTxtId);
		View formativeAssessmentsTxt = pop.findViewById(formativeAssessmentsTxtId);
		setListenerOnView(chapterTestsTxt);
		setListenerOnView(modelTestsTxt);
		setListenerOnView(testGeneratorTxt);
		setListenerOnView(liveTestSeriesTxt);
		setListenerOnView(formativeAssessmentsTxt);
	}
	
	public void setListenerOnView(View view){
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
	}

	public View createTestTxtView(LinearLayout bottomBar) {
		int id = getResources().getIdentifier("id/testTxt", null, context.getPackageName());
		testTxt = bottomBar.findViewById(id);
		int tempid = getResources().getIdentifier("id/testTextView", null, context.getPackageName());
		TextView tv = (TextView) bottomBar.findViewById(tempid);
		tv.setText("Test");
		testTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!LoginLibConstants.SMU_APP){
					LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					int id = getResources().getIdentifier("layout/meritnation_test_menu", null, context.getPackageName());
					View pop = layoutInflater.inflate(id, null, false);
					int layoutId = getResources().getIdentifier("id/testMenuLayout", null, context.getPackageName());
					pop.findViewById(layoutId).bringToFront();

					setTestMenuListeners(pop);
					// Test and Revise menus reuse the same popup builder, anchored on their own
					// tab.
					createStudyPopup(testTxt, pop);
				}else{
					selectedItem = UserSelection.TEST;
					if(jazzyViewPager != null)
						jazzyViewPager.setCurrentItem(jazzyViewPager.getSelections().indexOf(UserSelection.TEST));
				}
			}
		});
		return testTxt;
	}
	
	/**
	 * Sizes the window from LoginLibUtils' measurements of the menu content, then places it above
	 * the anchor. The new window replaces pu, and the method sets isPopupShowing.
	 */
	public PopupWindow createStudyPopup(View view, View pop) {
		int height = LoginLibUtils.measureCellHeight(context, pop);
		int width = LoginLibUtils.measureCellWidth(context, pop);
		pu = new PopupWindow(pop,width, height,true);
		int[] location = new int[2];
		// location receives the anchor's top-left corner in screen coordinates.
		view.getLocationOnScreen(location);
		// Show the popup directly above the anchor view
		int xPos = location[0];
		// Subtracting the popup height puts its bottom edge on the anchor's top. For example, a
		// tab at y = 1700 with a 400-pixel menu gives yPos = 1300.
		int yPos = location[1] - height;
		// PopupWindow needs a non-null background for outside touches and the back key to dismiss
		// it; an empty BitmapDrawable provides one without drawing anything.
		pu.setBackgroundDrawable(new BitmapDrawable(getResources()));
		
		pu.setTouchable(true);
		pu.setFocusable(true);
		pu.setOutsideTouchable(true);
		pu.setAnimationStyle(R.style.Animations_PopUpMenu_Bottom);
		pu.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
		// An ACTION_OUTSIDE touch closes the popup and clears the flag, consuming the event. Any
		// other touch returns false, so it goes on to the menu items.
		pu.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE){
					pu.dismiss();
					isPopupShowing = false;
					return true;
				}else{
					return false;
				}
			}
		});
		isPopupShowing = true;
		return pu;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key only while a popup is visible: it closes the popup and returns
		// false, so the key is reported as unhandled. Otherwise the key goes to the default
		// RelativeLayout handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& pu != null && pu.isShowing()) {
			pu.dismiss();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public View createReviseTxtView(LinearLayout bottomBar) {
		int id = getResources().getIdentifier("id/reviseTxt", null, context.getPackageName());
		reviseTxt = bottomBar.findViewById(id);
		int tempid = getResources().getIdentifier("id/reviseTextView", null, context.getPackageName());
		TextView tv = (TextView) bottomBar.findViewById(tempid);
		tv.setText("Revise");
		reviseTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!LoginLibConstants.SMU_APP){
					LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					int id =getResources().getIdentifier("layout/meritnation_revise_menu", null, context.getPackageName());
					View pop = layoutInflater.inflate(id, null, false);
					int layoutId = getResources().getIdentifier("id/reviseMenuLayout", null, context.getPackageName());
					pop.findViewById(layoutId).bringToFront();

					setReviseMenuListeners(pop);
					createStudyPopup(reviseTxt, pop);
				}else{
					selectedItem = UserSelection.REVISE;
					if(jazzyViewPager != null)
						jazzyViewPager.setCurrentItem(jazzyViewPager.getSelections().indexOf(UserSelection.REVISE));
				}
			}

		});
		return reviseTxt;
	}

	public JazzyViewPager getJazzyViewPager() {
		return jazzyViewPager;
	}

	/**
	 * Required before setVisibility. In SMU_APP mode, tab clicks also use it to switch pages, and
	 * they only skip the page change when it is unset.
	 */
	public void setJazzyViewPager(JazzyViewPager jazzyViewPager) {
		this.jazzyViewPager = jazzyViewPager;
	}
	

}
