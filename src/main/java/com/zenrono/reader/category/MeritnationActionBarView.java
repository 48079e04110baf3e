/*
 * Builds and runs the custom action bar for the reader's category screens. The constructor
 * measures the display, then createCustomView inflates the bar and wires up the title or spinner,
 * the notification bell and its popup, the back button, the drawer toggle and a broadcast
 * receiver. The notification data is shared with NotificationUtil through its static
 * notificationList and newNotificationAvailable fields: the popup lists them, and each
 * "NOTIFICATION_RECEIVED" broadcast rebinds the list and refreshes the new-notification badge. On
 * a MapCategoryActivity screen, the spinner lists the clicked category's children, and picking one
 * rebuilds that screen's selection map view.
 */
package com.zenrono.reader.category;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalronix.android.mathstricks.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.pushnotification.CommonPushNotificationActivity;
import com.zenrono.reader.meritnation.adapter.NotificationListAdapter;
import com.zenrono.reader.meritnation.manager.MeritnationChapterProgressManager;
import com.zenrono.reader.meritnation.view.BankPowerNotification;
import com.zenrono.reader.meritnation.view.MeritnationSelectionMapView;
import com.zenrono.reader.meritnation.view.MeritnationSideMenu;
import com.zenrono.reader.pdf.NotificationLoadActivity;
import com.zenrono.reader.utils.NotificationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Also serves as the spinner's item-selected listener; the ActionBar navigation callback only
 * returns false and does nothing else.
 */
public class MeritnationActionBarView implements ActionBarView, ActionBar.OnNavigationListener, AdapterView.OnItemSelectedListener{

	private ActionBar actionBar;
	private Spinner spinner;
	private TextView titleTxt;
	private View titleImage;
	private DrawerLayout drawerLayout;
	private RelativeLayout drawerRelativeLayout;
	private RelativeLayout actionBarLayout;
	private MeritnationSideMenu meritnationSideMenu;
	private String dropdownValues[];
	private boolean startFlag = false;
	private String scrollTitle = "ZalroNix";
	private PopupWindow pu;
	private LinearLayout shadowImageView;
	private ImageView notificationIcon;
	/**
	 * True while the notification popup is open. The bell's click handler reads it to choose
	 * between opening and closing. showNotificationPopup sets it only when a popup exists, and
	 * both dismissNotificationPopup and the popup's dismiss listener clear it.
	 */
	private boolean currentStatusOfNotifcationWindow = false;
	/**
	 * The badge lives in the action bar layout, but the arrow comes from the popup layout, so the
	 * arrow stays null until createNotifiicationPopup has run.
	 */
	private View menu_new_notification, menu_notification_arrow;
	private ListView notificationList;
	private NotificationListAdapter notificationListAdapter;
	private UserLoginData merinationLoginResult;
	private int screenWidth;
	/**
	 * Width relative to an 800-pixel reference, e.g. a 1080-pixel-wide screen gives 1.35.
	 */
	private float scaleX;
	private Context context;
	private ArrayList<CourseCategory> categories;
	private int itemClicked;
	boolean firstActivity;
	private float widthInch, fontSizeForTitle;
	/** The "NOTIFICATION_RECEIVED" receiver, registered on the screen's context. */
	private BroadcastReceiver notificationreciever;

	/**
	 * Starts as a reference to NotificationUtil's shared static list; resetNotificationAdapter
	 * re-reads it, because that static field may point to a new list later.
	 */
	ArrayList<BankPowerNotification> notifications =NotificationUtil.notificationList;

	public MeritnationActionBarView(ActionBar actionBar, Context context, ArrayList<CourseCategory> categories, 
			int itemClicked, String scrollTitle, DrawerLayout drawerLayout, 
			RelativeLayout drawerRelativeLayout, boolean firstActivity) {
		this.actionBar = actionBar;
		this.scrollTitle = scrollTitle;
		this.firstActivity = firstActivity;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int displayWidthPixels = metrics.widthPixels;
		float displayWidthDpi = metrics.xdpi;
		// Physical width in inches, e.g. 1600 px at an xdpi of 160 gives 10 in, so the title size
		// becomes 10/35, about 0.29 in. These two values must be set before createCustomView runs,
		// because setTitleTxt reads them.
		widthInch = (displayWidthPixels / displayWidthDpi);
		fontSizeForTitle = (widthInch/35);		

		this.context = context;
		this.categories = categories;
		this.itemClicked = itemClicked;
		this.drawerLayout = drawerLayout;
		this.drawerRelativeLayout = drawerRelativeLayout;
		// Supplies the user name that onItemSelected uses when it loads chapter progress.
		this.merinationLoginResult = LoginTask.getBookStoreUserLoginData(context);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		scaleX = (float) screenWidth/800;

		// Runs last because every setup step reads the fields assigned above: context, categories,
		// itemClicked, the drawer views and firstActivity.
		createCustomView();

	}

	/**
	 * Finds the bar layout by resource name, makes it the ActionBar's custom view, then wires each
	 * part in turn. setupSettings must come after the layout is set, since it finds the bell
	 * inside actionBarLayout.
	 */
	public void createCustomView() {
		int identifier = context.getResources().getIdentifier("layout/meritnation_custom_action_bar", null, context.getPackageName());
		actionBarLayout = (RelativeLayout) View.inflate(context, identifier, null);
		// Passing only these two flags replaces the whole option set, so the bar's own title is
		// not shown and the custom view supplies it.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(actionBarLayout);
		setupSpinner();
		setupSettings();
		setupBack();
		setUpLogout();
		registerReceivers();
	}
	/**
	 * Finds the badge by its R id and the bell by its resource name. On Amazon store builds the
	 * bell is hidden, but its click listener is still attached. Each click toggles the popup using
	 * the open flag, and opening it also logs a Flurry event.
	 */
	private void setupNotification() {
		int identifier=context.getResources().getIdentifier("id/menu_notification", null, context.getPackageName());
		menu_new_notification=actionBarLayout.findViewById(R.id.menu_new_notification);
		setNotificationIcon((ImageView) actionBarLayout.findViewById(identifier));
		if (LoginLibConstants.AMAZON_STORE) {
			getNotificationIcon().setVisibility(View.GONE);
		}else{
			getNotificationIcon().setVisibility(View.VISIBLE);

		}
		getNotificationIcon().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(isCurrentStatusOfNotifcationWindow()){
					dismissNotificationPopup();
				}else{
					showNotificationPopup();
					Map<String, String> trackMap = new HashMap<String, String>();
					trackMap.put("Value", "Notification_Button_Clicked");
					LoginLibUtils.trackFlurryEvent("Notification_Window_Opened", trackMap);

				}
			}
		});

	}

	/**
	 * Clears the flag and hides the arrow before dismissing. The pu null check covers the case
	 * where no popup has been built.
	 */
	public void dismissNotificationPopup(){
		setCurrentStatusOfNotifcationWindow(false);
		hideArrow();
		if(pu != null)
			getPu().dismiss();
	}

	/**
	 * Reloads the notifications, shows the arrow and switches the bell to its highlighted image,
	 * then places the popup at the left edge just below the bell. For example, a bell whose top is
	 * at 48 px with a cell height of 96 and a five_dp of 15 gives yPos 159. The flag is set only
	 * if a popup exists.
	 */
	public void showNotificationPopup(){
		loadNotification();
		menu_notification_arrow.setVisibility(View.VISIBLE);
		showArrow();
		getNotificationIcon().setImageResource(R.drawable.notification);
		if(getPu() != null){
			setCurrentStatusOfNotifcationWindow(true);
			int[] location = new int[2];
			notificationIcon.getLocationOnScreen(location);
			int xPos = 0;
			TypedValue tv = new TypedValue();
			int actionBarHeight = 0;
			if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			{
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
			}
			int yPos =  (int) (location[1] + LoginLibUtils.measureCellHeight(context, notificationIcon) + context.getResources().getDimension(R.dimen.five_dp));
			// The new-notification flag is still set when this constructor runs; the next step
			// clears it and hides the badge, because the user is now looking at the list.
			if (NotificationUtil.newNotificationAvailable) {
				new NotificationUtil(true, context);
			}
			if (menu_new_notification != null) {
				NotificationUtil.newNotificationAvailable = false;
				menu_new_notification.setVisibility(View.GONE);
			}
			getPu().showAtLocation(notificationIcon, Gravity.NO_GRAVITY, xPos, yPos);
		}
	}


	/**
	 * Centers the arrow under the bell by setting its left margin to the bell's on-screen center
	 * minus half the arrow's width. For example, a bell at x 900 with width 60 has its center at
	 * 930, and a 40-px arrow gets a margin of 910. If the arrow has not yet been measured, its
	 * width reads 0.
	 */
	private void showArrow(){
		final int arrowWidth = menu_notification_arrow.getMeasuredWidth();
		menu_notification_arrow.setVisibility(View.VISIBLE);
		final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)menu_notification_arrow.getLayoutParams();

		final int[] location = new int[2];
		notificationIcon.getLocationOnScreen(location);
		final Rect anchorRect = new Rect(location[0], location[1], location[0] + notificationIcon.getWidth()
				, location[1] + notificationIcon.getHeight());


		param.leftMargin = anchorRect.centerX()-arrowWidth/2;
	}

	/**
	 * Uses INVISIBLE rather than GONE; resetNotificationAdapter checks this visibility to tell
	 * whether the popup is open.
	 */
	private void hideArrow(){
		menu_notification_arrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Inflates the list layout, takes the arrow and list views from it, and binds an adapter over
	 * the shared notifications. It then builds a focusable, outside-touchable popup as wide as the
	 * screen, so a touch outside or the back key closes it and runs the dismiss listener. The bell
	 * must already be found, because its height is measured here.
	 */
	public PopupWindow createNotifiicationPopup() {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int id = context.getResources().getIdentifier("layout/notification_list", null, context.getPackageName());
		View pop = layoutInflater.inflate(id, null, false);
		menu_notification_arrow = pop.findViewById(R.id.menu_notification_arrow);
		setNotificationList((ListView) pop.findViewById(R.id.notificationList));
		notificationListAdapter = new NotificationListAdapter(context, notifications);
		getNotificationList().setAdapter(notificationListAdapter);

		notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
				// The position indexes the same list the adapter shows. An asset id of -1 means
				// there is nothing to open, so the tap does nothing. Any runtime failure while
				// reading the item or starting the activity is only printed.
				BankPowerNotification bankPowerNotification = notifications.get(position);
				if(bankPowerNotification.getAssetId()!=-1){
					Intent intent=new Intent(context, NotificationLoadActivity.class);
					intent.putExtra("assetId", bankPowerNotification.getAssetId());
					context.startActivity(intent);
				}
				}catch(RuntimeException exception){
					exception.printStackTrace();
				}
			}
		});
		int width = context.getResources().getDisplayMetrics().widthPixels;

		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
		}

		int screenheight = context.getResources().getDisplayMetrics().heightPixels;
		int[] location = new int[2];
		notificationIcon.getLocationOnScreen(location);
		int notificationHeight = LoginLibUtils.measureCellHeight(context, notificationIcon);
		// Height is the screen height minus the bell's cell height, e.g. 1920 − 96 = 1824 px.
		setPu(new PopupWindow(pop, width, screenheight - notificationHeight, true));
		getPu().setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		getPu().setTouchable(true);
		getPu().setFocusable(true);
		getPu().setOutsideTouchable(true);
		getPu().setAnimationStyle(R.style.Animations_PopUpMenu_Right);
		pu.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every kind of dismissal, including outside touches, so the flag, the
				// arrow and the bell image stay consistent with the popup.
				setCurrentStatusOfNotifcationWindow(false);
				hideArrow();
				getNotificationIcon().setImageResource(R.drawable.notification_normal);
			}
		});
		return getPu();
	}
	private void loadNotification(){
		// The constructor is called only for its effects on NotificationUtil's shared state; the
		// object itself is discarded.
		new NotificationUtil(context);
	}


	public boolean isCurrentStatusOfNotifcationWindow() {
		return currentStatusOfNotifcationWindow;
	}

	public void setCurrentStatusOfNotifcationWindow(
			boolean currentStatusOfNotifcationWindow) {
		this.currentStatusOfNotifcationWindow = currentStatusOfNotifcationWindow;
	}

	public ImageView getNotificationIcon() {
		return notificationIcon;
	}

	public void setNotificationIcon(ImageView notificationIcon) {
		this.notificationIcon = notificationIcon;
	}

	public PopupWindow getPu() {
		return pu;
	}

	public void setPu(PopupWindow pu) {
		this.pu = pu;
	}

	public ListView getNotificationList() {
		return notificationList;
	}

	public void setNotificationList(ListView notificationList) {
		this.notificationList = notificationList;
	}
	/**
	 * Re-reads the shared list and rebinds a new adapter only when the list has entries; an empty
	 * list leaves the previous adapter in place. A null view or list here is caught and only
	 * printed.
	 */
	public void resetNotificationAdapter(){
		try{
			notifications = NotificationUtil.notificationList;
			if(notifications.size()>0){
				notificationListAdapter = new NotificationListAdapter(context, notifications);
				// The badge is updated only while the arrow view is not shown (popup closed).
				if (menu_notification_arrow.getVisibility() != View.VISIBLE) {
					if (NotificationUtil.newNotificationAvailable) {
						menu_new_notification.setVisibility(View.VISIBLE);
					}else{
						menu_new_notification.setVisibility(View.GONE);
					}
				}
				getNotificationList().setAdapter(notificationListAdapter);
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}

	/**
	 * A receiver registered this way gets its onReceive on the main thread, so
	 * resetNotificationAdapter may touch views directly. It stays registered until
	 * unregisterReceivers is called.
	 */
	private void registerReceivers(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("NOTIFICATION_RECEIVED");
		notificationreciever = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				resetNotificationAdapter();
			}
		};
		context.registerReceiver(notificationreciever, intentFilter);

	}

	/** Unregisters what registerReceivers registered; the screen calls it when it is destroyed. */
	public void unregisterReceivers() {
		context.unregisterReceiver(notificationreciever);
	}

	/**
	 * On builds other than the book store, the menu_logout image is shown and used as the side
	 * drawer toggle. A drawer listener swaps its pressed and normal images as the drawer opens and
	 * closes; setting this listener replaces any listener set before.
	 */
	private void setUpLogout() {
		if(!LoginLibConstants.IS_BOOK_STORE){
			int settingsId = context.getResources().getIdentifier("id/menu_logout", null, context.getPackageName());
			final ImageView logOutImg = (ImageView) actionBarLayout.findViewById(settingsId);
			logOutImg.setVisibility(View.VISIBLE);

			logOutImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (drawerLayout.isDrawerOpen(drawerRelativeLayout)) {
						drawerLayout.closeDrawer(drawerRelativeLayout);
					} else {
						drawerLayout.openDrawer(drawerRelativeLayout);
					}
				}
			});
			drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

				public void onDrawerStateChanged(int newState) {
				}

				public void onDrawerSlide(View drawerView, float slideOffset) {
				}

				public void onDrawerOpened(View drawerView) {
					logOutImg.setImageResource(R.drawable.meritnation_settings_icon_pressed);
				}

				public void onDrawerClosed(View drawerView) {
					logOutImg.setImageResource(R.drawable.meritnation_settings_icon);
				}
			});
		}
	}


	/**
	 * The back button is always made visible. On the first activity of a non-book-store build it
	 * gets no click handler and the drawer indicator is hidden. Otherwise a tap first closes an
	 * open drawer, and only with the drawer closed does it act as back, and only when the context
	 * is an Activity.
	 */
	private void setupBack() {
		int backId = context.getResources().getIdentifier("id/menu_back", null, context.getPackageName());
		View backBtn=actionBarLayout.findViewById(backId);
		backBtn.setVisibility(View.VISIBLE);
		if(!LoginLibConstants.IS_BOOK_STORE && firstActivity){
			actionBarLayout.findViewById(R.id.side_drawer_open_indicatorImg).setVisibility(View.INVISIBLE);
		}else{
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (drawerLayout.isDrawerOpen(drawerRelativeLayout)) {
						drawerLayout.closeDrawer(drawerRelativeLayout);
					} else {
						if(context instanceof Activity)
							((Activity)context).onBackPressed(); 		
					}
				}
			});
		}
	}

	/**
	 * setupNotification must run before createNotifiicationPopup, because the popup measures the
	 * bell's position and height.
	 */
	private void setupSettings() {
		setupNotification();
		createNotifiicationPopup();
		// A tapped "showNotification" push stored this flag: the notifications open as a tap on the
		// bell opens them, once the chapter list shows, and only this once.
		if (context.getApplicationContext().getSharedPreferences("showNotification", Context.MODE_PRIVATE)
				.getBoolean("showNotification", false)) {
			// The flag is cleared before the click is queued; posting to the bell defers the click
			// until the view is attached, so the popup can find the bell's position on screen.
			CommonPushNotificationActivity.putshowNotification(context, false);
			getNotificationIcon().post(new Runnable() {
				@Override
				public void run() {
					getNotificationIcon().performClick();
				}
			});
		}
	}

	/**
	 * On MapCategoryActivity the logo is hidden and the spinner or title is filled from the
	 * clicked category. On other screens the spinner is hidden, and SHOW_LOGO chooses between the
	 * logo and the scrollTitle text.
	 */
	private void setupSpinner(){
		int dropDownId = context.getResources().getIdentifier("id/chapterDropDown", null, context.getPackageName());
		int titleTxtId = context.getResources().getIdentifier("id/titleTxt", null, context.getPackageName());
		int titleImgId = context.getResources().getIdentifier("id/titleImg", null, context.getPackageName());

		setTitleTxt((TextView) actionBarLayout.findViewById(titleTxtId));
		setSpinner((Spinner) actionBarLayout.findViewById(dropDownId));
		setTitleImage(actionBarLayout.findViewById(titleImgId));

		if (context instanceof MapCategoryActivity) {
			getTitleImage().setVisibility(View.GONE);

			setActionBarDropDown(itemClicked, getSpinner(), getTitleTxt());
			getSpinner().setOnItemSelectedListener(this);
		} else {
			if (!LoginLibConstants.SHOW_LOGO) {
				getTitleImage().setVisibility(View.GONE);

				getTitleTxt().setVisibility(View.VISIBLE);
				getTitleTxt().setText(scrollTitle);
			} else {
				getTitleImage().setVisibility(View.VISIBLE);
				getTitleTxt().setVisibility(View.GONE);
			}
			getSpinner().setVisibility(View.GONE);
		}
	}

	/**
	 * An itemClicked of -1 shows scrollTitle. A category with more than one child shows a spinner
	 * of the child names in list order (3 children give 3 entries). Zero children, one child or a
	 * null child list show the category's own name instead.
	 */
	public void setActionBarDropDown(int itemClicked, Spinner spinner, TextView titleTxt) {
		if(itemClicked!=-1){
			if(categories.get(itemClicked).getChildCategory() != null && categories.get(itemClicked).getChildCategory().size()>1){
				dropdownValues = new String[categories.get(itemClicked).getChildCategory().size()];
				int index=0;
				for(CourseCategory courseCategory:categories.get(itemClicked).getChildCategory()){
					dropdownValues[index++]=courseCategory.getName();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						context,
						android.R.layout.simple_spinner_item,
						android.R.id.text1,
						dropdownValues);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				// Set to true once a spinner adapter has been built.
				startFlag=true;
				spinner.setVisibility(View.VISIBLE);
				titleTxt.setVisibility(View.GONE);
			}else{
				spinner.setVisibility(View.GONE);
				titleTxt.setVisibility(View.VISIBLE);
				titleTxt.setText(categories.get(itemClicked).getName());
			}
		}else{
			titleTxt.setText(scrollTitle);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item, Context context) {
		if (item.getItemId() == android.R.id.home) {
			((Activity)context).onBackPressed();
		}
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}

	/**
	 * Runs only on MapCategoryActivity. The position indexes the clicked category's children in
	 * the same order as dropdownValues. It reads that child's chapter progress for the user in
	 * study mode, with the database opened before and closed after, then builds a new selection
	 * map view for that child and swaps it in for the old one.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (context instanceof MapCategoryActivity) {
			((MapCategoryActivity)context).getMeritnationMapView();
			MeritnationChapterProgressManager meritnationChapterProgressManager = new MeritnationChapterProgressManager();
			meritnationChapterProgressManager.openMeritnationChapterProgressDB();
			// Appending an empty string turns the group id into the String key the progress query
			// takes.
			String groupId = categories.get(itemClicked).getChildCategory().get(position).getGroupId() + "";
			meritnationChapterProgressManager.getAllChapterProgress(groupId, merinationLoginResult.getUserName(), LoginLibUtils.UserSelection.STUDY.getCode());
			meritnationChapterProgressManager.closeMeritnatonChapterProgressDB();
			MeritnationSelectionMapView meritnationSelectionMapView = new MeritnationSelectionMapView(context, categories.get(itemClicked).getChildCategory().get(position).getProjectsArr(),
					categories.get(itemClicked).getChildCategory().get(position).getName(), ((MapCategoryActivity)context).getOwnedBooks(), itemClicked, position, false,
					categories);
			((MapCategoryActivity)context).getView().removeView(((MapCategoryActivity)context).getMeritnationSelectionMapView());
			((MapCategoryActivity)context).setMeritnationSelectionMapView(meritnationSelectionMapView);
			((MapCategoryActivity)context).getView().addView(meritnationSelectionMapView);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}


	public TextView getTitleTxt() {
		return titleTxt;
	}

	/**
	 * Applies the inch-based size only on displays wider than 3 in; on narrower ones the text
	 * keeps its layout size.
	 */
	public void setTitleTxt(TextView titleTxt) {
		if(widthInch > 3 )
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSizeForTitle);
		this.titleTxt = titleTxt;
	}

	public Spinner getSpinner() {
		return spinner;
	}

	public void setSpinner(Spinner spinner) {
		this.spinner = spinner;
	}

	public View getTitleImage() {
		return titleImage;
	}

	public void setTitleImage(View titleImage) {
		this.titleImage = titleImage;
	}
	public MeritnationSideMenu getMeritnationSideMenu() {
		return meritnationSideMenu;
	}

	public void setMeritnationSideMenu(MeritnationSideMenu meritnationSideMenu) {
		this.meritnationSideMenu = meritnationSideMenu;
	}

}
