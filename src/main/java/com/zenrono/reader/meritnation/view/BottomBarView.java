/*
 * Builds a bottom bar that spans the full screen width and is pinned to the bottom of its parent,
 * with three image tabs (study, test, revise) found by resource name in an inflated layout. When
 * LoginLibConstants.SMU_APP is false, tapping a tab inflates that tab's menu layout and shows it
 * as a popup just above the tab. When SMU_APP is true, the tap instead sets selectedItem and calls
 * setBackground(true). setBackground resets all three icons, highlights the selected one and, when
 * the context is a MapCategoryActivity, passes it the tab's label. Every resource is resolved with
 * getIdentifier against the context's package name.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zenrono.htmllibrary.R;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.category.MapCategoryActivity;

import java.util.HashMap;

public class BottomBarView extends RelativeLayout
{
	/**
	 * Used for every resource lookup and, when it is a MapCategoryActivity, as the receiver of
	 * changeText.
	 */
	private Context context;
	
	/**
	 * Holds only the most recently created popup; onKeyDown and the outside-touch handler act on
	 * this one.
	 */
	private PopupWindow pu;
	
	/**
	 * Assigned by the createXxxTxtView methods. setBackground casts them to ImageView, so
	 * createBottomBar must run before setBackground, and the layout's views must be ImageViews.
	 */
	private View studyTxt, testTxt, reviseTxt;
	
	/**
	 * width is the screen width in pixels, used for the bar's layout params. createStudyPopup
	 * measures with its own locals rather than these fields.
	 */
	int width, height;
	
	/**
	 * Set to true when a popup is shown and cleared only by the outside-touch handler, not by the
	 * back key.
	 */
	private boolean isPopupShowing;
	
	/**
	 * Starts as STUDY, so the study icon is highlighted when the view is constructed.
	 */
	public LoginLibUtils.UserSelection selectedItem = LoginLibUtils.UserSelection.STUDY;
	
	private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
	
	/**
	 * Sets layout params of screen width × WRAP_CONTENT aligned to the parent bottom, builds the
	 * bar, then calls setBackground(false), which highlights STUDY and, inside a
	 * MapCategoryActivity, calls changeText("Study", false).
	 */
	public BottomBarView(Context context)
	{
		super(context);
		this.context = context;
		width = context.getResources().getDisplayMetrics().widthPixels;
		int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
		LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		setLayoutParams(params);
		addView(createBottomBar());
		setBackground(false);
	}

	/**
	 * Does the same as the one-argument constructor and also calls fillHashMap before
	 * setBackground.
	 */
	public BottomBarView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		width = context.getResources().getDisplayMetrics().widthPixels;
		int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
		LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		setLayoutParams(params);
		addView(createBottomBar());
		fillHashMap();
		setBackground(false);

	}
	
	/**
	 * Resolves three menu item ids by name; getIdentifier returns 0 for a name that does not
	 * exist.
	 */
	public void fillHashMap()
	{
		int studyMaterialTxt = getResources().getIdentifier(
				"id/studyMaterialTxt", null, context.getPackageName());
		int activitiesTxt = getResources().getIdentifier("id/activitiesTxt",
				null, context.getPackageName());
		int ncertTxt = getResources().getIdentifier("id/ncertTxt", null,
				context.getPackageName());
		

	}

	/**
	 * Delegates with defStyle 0 and then calls setBackground(false) again, so changeText runs
	 * twice during construction.
	 */
	public BottomBarView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		setBackground(false);
	}
	
	/**
	 * All three icons are first reset to their normal drawables because afterwards only the
	 * selected tab's icon changes; without the reset, a previously pressed tab would stay
	 * highlighted. changeView is false from the constructors and true from tab taps.
	 */
	public void setBackground(boolean changeView)
	{
		int res = getResources()
				.getIdentifier(
						"drawable/meritnation_study_footer_icon",
						null, context.getPackageName());
		((ImageView)studyTxt).setImageResource(res);
		res = getResources().getIdentifier(
				"drawable/meritnation_test_footer_icon", null,
				context.getPackageName());
		((ImageView)testTxt).setImageResource(res);
		res = getResources().getIdentifier(
				"drawable/meritnation_revise_footer_icon", null,
				context.getPackageName());
		((ImageView)reviseTxt).setImageResource(res);
		// For example, with selectedItem TEST, the test icon gets the _pressed drawable and a
		// MapCategoryActivity receives changeText("Test", changeView).
		switch (selectedItem)
		{
		case STUDY:
			res = getResources()
					.getIdentifier(
							"drawable/meritnation_study_footer_icon_pressed",
							null, context.getPackageName());
			((ImageView)studyTxt).setImageResource(res);
			if(context instanceof MapCategoryActivity)
			{
				((MapCategoryActivity)context).changeText("Study", changeView);
			}
			break;
			
		case TEST:
			res = getResources()
					.getIdentifier(
							"drawable/meritnation_test_footer_icon_pressed",
							null, context.getPackageName());
			((ImageView)testTxt).setImageResource(res);
			if(context instanceof MapCategoryActivity)
			{
				((MapCategoryActivity)context).changeText("Test", changeView);
			}
			break;
			
		case REVISE:
			res = getResources()
					.getIdentifier(
							"drawable/meritnation_revise_footer_icon_pressed",
							null, context.getPackageName());
			((ImageView)reviseTxt).setImageResource(res);
			if(context instanceof MapCategoryActivity)
			{
				((MapCategoryActivity)context).changeText("Revise", changeView);
			}
			break;
		}
	}

	public LinearLayout createBottomBar()
	{
		// The root of the inflated layout is cast to LinearLayout. The three create calls below
		// fill studyTxt, testTxt and reviseTxt, which setBackground reads next.
		int windowLayoutResId = context.getResources().getIdentifier(
				"layout/meritnation_scroll_bottom_bar", null,
				context.getPackageName());
		LinearLayout v = (LinearLayout) inflate(context, windowLayoutResId,
				null);
		createStudyTxtView(v);
		createTestTxtView(v);
		createReviseTxtView(v);
		return v;
	}

	public View createStudyTxtView(final LinearLayout v)
	{
		int studyTxtId = getResources().getIdentifier("id/studyTxt", null,
				context.getPackageName());
		studyTxt = v.findViewById(studyTxtId);
		studyTxt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Without SMU_APP, a tap opens the study menu popup and leaves selectedItem
				// unchanged; with it, the tap selects STUDY directly.
				if(!LoginLibConstants.SMU_APP){
					LayoutInflater layoutInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					int menuLayoutResId = getResources().getIdentifier(
							"layout/meritnation_study_menu", null,
							context.getPackageName());
					View popupView = layoutInflater.inflate(menuLayoutResId, null, false);
	
					int menuLayoutId = getResources().getIdentifier("id/studyMenuLayout", null,
							context.getPackageName());
					View menuLayout = popupView.findViewById(menuLayoutId);
					// Raises the menu layout above its siblings within the inflated popup view
					// before it is shown.
					menuLayout.bringToFront();
					setStudyMenuListeners(popupView);
					createStudyPopup(studyTxt,popupView);
				}else{
					selectedItem = LoginLibUtils.UserSelection.STUDY;
					setBackground(true);
				}		
			}
		});
		return studyTxt;

	}

	/**
	 * findViewById returns null for a missing id, and setListenerOnView calls a method on its
	 * argument directly, so every menu id must exist in the inflated layout.
	 */
	private void setStudyMenuListeners(View popupView)
	{
		int studyMaterialTxtId = getResources().getIdentifier("id/studyMaterialTxt", null,
				context.getPackageName());
		int activtiesTxtId = getResources().getIdentifier("id/activitiesTxt", null,
				context.getPackageName());
		int ncertTxtId = getResources().getIdentifier("id/ncertTxt", null,
				context.getPackageName());
		View studyMaterialTxt = popupView.findViewById(studyMaterialTxtId);
		View activtiesTxt = popupView.findViewById(activtiesTxtId);
		View ncertTxt = popupView.findViewById(ncertTxtId);
		
		setListenerOnView(studyMaterialTxt);
		setListenerOnView(activtiesTxt);
		setListenerOnView(ncertTxt);
	}
	
	private void setReviseMenuListeners(View popupView)
	{
		int revisionNotesTxtId = getResources().getIdentifier("id/revisionNotesTxt", null,
				context.getPackageName());
		int synopsisTxtId = getResources().getIdentifier("id/synopsisTxt", null,
				context.getPackageName());
		View revisionNotesTxt = popupView.findViewById(revisionNotesTxtId);
		View synopsisTxt = popupView.findViewById(synopsisTxtId);
		
		setListenerOnView(revisionNotesTxt);
		setListenerOnView(synopsisTxt);
	}
	
	private void setTestMenuListeners(View popupView)
	{
		int chapterTestsTxtId = getResources().getIdentifier("id/chapterTestsTxt", null,
				context.getPackageName());
		int modelTestsTxtId = getResources().getIdentifier("id/modelTestsTxt", null,
				context.getPackageName());
		int testGeneratorTxtId = getResources().getIdentifier("id/testGeneratorTxt", null,
				context.getPackageName());
		int liveTestSeriesTxtId = getResources().getIdentifier("id/liveTestSeriesTxt", null,
				context.getPackageName());
		int formativeAssessmentsTxtId = getResources().getIdentifier("id/formativeAssessmentsTxt", null,
				context.getPackageName());
		View chapterTestsTxt = popupView.findViewById(chapterTestsTxtId);
		View modelTestsTxt = popupView.findViewById(modelTestsTxtId);
		View testGeneratorTxt = popupView.findViewById(testGeneratorTxtId);
		View liveTxt = popupView.findViewById(liveTestSeriesTxtId);
		View formativeTxt = popupView.findViewById(formativeAssessmentsTxtId);
		
		setListenerOnView(chapterTestsTxt);
		setListenerOnView(modelTestsTxt);
		setListenerOnView(testGeneratorTxt);
		setListenerOnView(liveTxt);
		setListenerOnView(formativeTxt);
	}
	
	/**
	 * stxt must not be null, because setOnClickListener is called on it without a check.
	 */
	public void setListenerOnView(View stxt)
	{
		stxt.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View arg0)
			{
			}
		});
		
	}

	/**
	 * Works like the study tab, but with the test menu layout and its five items.
	 */
	public View createTestTxtView(final LinearLayout v)
	{
		int testTxtId = getResources().getIdentifier("id/testTxt", null,
				context.getPackageName());
		testTxt = v.findViewById(testTxtId);
		testTxt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(!LoginLibConstants.SMU_APP){
					LayoutInflater layoutInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					int menuLayoutResId = getResources().getIdentifier(
							"layout/meritnation_test_menu", null,
							context.getPackageName());
					View popupView = layoutInflater.inflate(menuLayoutResId, null, false);
	
					int menuLayoutId = getResources().getIdentifier("id/testMenuLayout", null,
							context.getPackageName());
					View menuLayout = popupView.findViewById(menuLayoutId);
					menuLayout.bringToFront();
					setTestMenuListeners(popupView);
					// createStudyPopup serves all three tabs; it only places the given popup view
					// above the given anchor.
					createStudyPopup(testTxt,popupView);
				}else{
					selectedItem = LoginLibUtils.UserSelection.TEST;
					setBackground(true);
				}	
			}
		});

		return testTxt;
	}

	/**
	 * The popup is sized with LoginLibUtils' measurements and placed at the anchor's screen x,
	 * with its bottom edge on the anchor's top. For example, a tab at y=1700 with a popup height
	 * of 300 shows the popup at y=1400.
	 */
	public PopupWindow createStudyPopup(View button, View popupView)
	{
		int height = LoginLibUtils.measureCellHeight(context, popupView);
		int width = LoginLibUtils.measureCellWidth(context, popupView);
		pu = new PopupWindow(popupView, width, height,true);
		int xPos = 0;
		int yPos = 0;
		int location[] = new int[2];
		button.getLocationOnScreen(location);
		xPos = location[0];
		yPos = location[1] - height;
		pu.setBackgroundDrawable(new BitmapDrawable(getResources()));
		pu.setTouchable(true);
		pu.setFocusable(true);
		pu.setOutsideTouchable(true);
		pu.setAnimationStyle(R.style.Animations_PopUpMenu_Bottom);
		pu.showAtLocation(button, Gravity.NO_GRAVITY, xPos,yPos);
		// On ACTION_OUTSIDE the popup is dismissed, the flag is cleared and true consumes the
		// event. Every other event returns false, so the popup's own views still receive it.
		pu.setTouchInterceptor(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				boolean res = false;
				if(event.getAction() == android.view.MotionEvent.ACTION_OUTSIDE){
					pu.dismiss();
					isPopupShowing = false;
					res = true;
				}
				return res;
			}
		});

		// Set after showAtLocation, so the flag reflects the popup that was just shown.
		isPopupShowing = true;
		return pu;
	}
	
	/**
	 * The back key dismisses the visible popup and still returns false in that case. Every other
	 * key, and the back key with no popup showing, goes to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK  && pu != null && pu.isShowing()){
			pu.dismiss();
		} else {
			result =  super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Works like the study tab, with the revise menu layout and its two items.
	 */
	public View createReviseTxtView(final LinearLayout v)
	{
		int reviseTxtId = getResources().getIdentifier("id/reviseTxt", null,
				context.getPackageName());
		reviseTxt = v.findViewById(reviseTxtId);
		reviseTxt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(!LoginLibConstants.SMU_APP)
				{
					LayoutInflater layoutInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					int menuLayoutResId = getResources().getIdentifier(
							"layout/meritnation_revise_menu", null,
							context.getPackageName());
					View popupView = layoutInflater.inflate(menuLayoutResId, null, false);
	
					int menuLayoutId = getResources().getIdentifier("id/reviseMenuLayout", null,
							context.getPackageName());
					View menuLayout = popupView.findViewById(menuLayoutId);
					menuLayout.bringToFront();
					setReviseMenuListeners(popupView);
					createStudyPopup(reviseTxt,popupView);
				}
				else
				{
					selectedItem = LoginLibUtils.UserSelection.REVISE;
					setBackground(true);
				}
			}
		});

		return reviseTxt;
	}

	

}
