/*
 * A full-screen view that inflates a view-pager layout and wires up four parts in a fixed order.
 * The pager and tab strip come first, using a MeritnationMapAdapter built from the books,
 * categories and selection indexes. Next comes the page indicator, whose colour and width depend
 * on which study, test and revise modes are offered. Last comes the bottom bar bound to the pager.
 * Both the indicator and the bottom bar read mJazzy, and the indicator also colours tabs, so
 * setupJazziness must run first. currentItem picks the category, and bookSelected picks a child
 * category when that category has metadata.
 */
package com.zenrono.reader.meritnation.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.commonlibrary.page.data.MeritnationChapterProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.database.OwnedBookDAO;
import com.zenrono.reader.meritnation.adapter.MeritnationMapAdapter;

import java.util.ArrayList;

public class MeritnationSelectionMapView extends LinearLayout {
	private ArrayList<MeritnationChapterProgress> meritnationChapterProgress;
	private Context context;
	private int nextTop;
	private int count = 15;
	private RelativeLayout[] pdfLayout;
	private ArrayList<StoreBook> storeBooks, ownedBooks;
	private ViewGroup listViewGroup;
	private ListView chaptersListView;
	private String subjectName;
	private boolean downloadFailed;
	private ViewPagerBottomBarView barView;
	private boolean createBottomBar;
	private int currentItem, bookSelected;
	private float scaleX, scaleY;
	private int screenWidth, screenHeight;
	private ImageView greenHeader;
	private ImageView[] pdfImageView;
	private OwnedBookDAO mOwnedBookDAO;
	public static boolean isRunning = false;
	private View pageIndicatorLayout;
	private JazzyViewPager mJazzy;
	private TextView testIndicator, studyIndicator, reviseIndicator;
	private MeritnationMapAdapter mainAdapter;
	private ImageView bottomIndicatorImage;
	private ArrayList<CourseCategory>  categories;
	private PagerSlidingTabStrip tabs;

	/** Constructor call for the overriding the view */
	public MeritnationSelectionMapView(Context context,
			ArrayList<StoreBook> storeBooks, String subjectName,
			ArrayList<StoreBook> ownedBooks,
			int currentItem, int bookSeleceted, boolean createBottombar, ArrayList<CourseCategory>  categories) {
		super(context);
		this.context = context;
		// Replaces the default of 15 with the real book count, so storeBooks must not be null.
		count = storeBooks.size();
		this.storeBooks = storeBooks;
		this.ownedBooks = ownedBooks;
		this.subjectName = subjectName;
		this.createBottomBar = createBottombar;
		this.categories = categories;
		setCurrentItem(currentItem);
		setBookSelected(bookSeleceted);
		// Find scale for different dpi devices
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		scaleY = screenHeight / 1280f;
		// Reference screen is 800 wide by 1280 high, e.g. a 1080 x 1920 screen gives scaleX 1.35
		// and scaleY 1.5.
		scaleX = screenWidth / 800f; 
		// Set layout parameters
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Builds listViewGroup, which the addView below needs.
		this.setUpPager();
		this.setOrientation(VERTICAL);
		this.addView(listViewGroup);
	}

	private void createBottomBar(View view) {
		int bottomBarId = getResources().getIdentifier("id/bottomBar", null,this.context.getPackageName());
		// The bar comes from the inflated layout, not a new view, so the layout must contain
		// bottomBar.
		barView = (ViewPagerBottomBarView) view.findViewById(bottomBarId);
		barView.setJazzyViewPager(this.mJazzy);
		barView.setVisibility();
	}

	/**
	 * Modes are checked in the order study, test, revise. The first one offered sets the colour of
	 * the indicator and the tab indicator. Every mode offered is appended to the pager's own
	 * selections list.
	 */
	private void setIndicator(View view) {
		
		int pageIndicatorLayoutId = getResources().getIdentifier("id/bottomPageIndicatorImg", null, context.getPackageName());
		pageIndicatorLayout = view.findViewById(pageIndicatorLayoutId);
		ViewGroup.LayoutParams layoutParams =  pageIndicatorLayout.getLayoutParams();
		// The pager's own list, so what is appended here is visible to the pager.
		ArrayList<UserSelection> selections = mJazzy.getSelections();
		pageIndicatorLayout.setVisibility(GONE);
		// With metadata, the flags come from the child category at bookSelected; without it, from
		// the category itself. Either index out of range throws.
		if(categories.get(currentItem).isHasMeta()){
			// Stays false until a mode has set the colours, so later modes do not override the
			// first.
			boolean isFlag = false;
			if(categories.get(currentItem).getChildCategory().get(bookSelected).isStudy()){
				pageIndicatorLayout.setBackgroundColor( LoginLibUtils.colorHashMap.get(UserSelection.STUDY) );
				tabs.setIndicatorColor( LoginLibUtils.colorHashMap.get(UserSelection.STUDY) );
				isFlag = true;
				selections.add(UserSelection.STUDY);
			}				
			if(categories.get(currentItem).getChildCategory().get(bookSelected).isTest()){
				if(!isFlag){
					pageIndicatorLayout.setBackgroundColor( LoginLibUtils.colorHashMap.get(UserSelection.TEST) );
					tabs.setIndicatorColor( LoginLibUtils.colorHashMap.get(UserSelection.TEST) );
					isFlag = true;
				}				
				selections.add(UserSelection.TEST);
			}
			if(categories.get(currentItem).getChildCategory().get(bookSelected).isRevise()){
				if(!isFlag){
					pageIndicatorLayout.setBackgroundColor( LoginLibUtils.colorHashMap.get(UserSelection.REVISE) );
					tabs.setIndicatorColor( LoginLibUtils.colorHashMap.get(UserSelection.REVISE) );
					
				}		
				selections.add(UserSelection.REVISE);
				// Only in the metadata branch does an offered revise mode also colour the tab
				// strip's background.
				tabs.setBackgroundColor( LoginLibUtils.colorHashMap.get(UserSelection.REVISE) );
			}
			// Each indicator is one share of the screen minus 10 * scaleX. With 3 entries, a 1080
			// width and scaleX 1.35: 360 - 13.5, cast to 346. With no entries the float division
			// gives infinity, which the int cast turns into Integer.MAX_VALUE.
			layoutParams.width = ((int) ((float)screenWidth/(float)selections.size()  - (10 * scaleX) ));
		}else{
			boolean isFlag = false;
			if(categories.get(currentItem).isStudy()){
				pageIndicatorLayout.setBackgroundColor( LoginLibUtils.colorHashMap.get(UserSelection.STUDY) );
				tabs.setIndicatorColor( LoginLibUtils.colorHashMap.get(UserSelection.STUDY) );
				isFlag = true;
				selections.add(UserSelection.STUDY);
			}				
			if(categories.get(currentItem).isTest()){
				if(!isFlag){
					pageIndicatorLayout.setBackgroundColor( LoginLibUtils.colorHashMap.get(UserSelection.TEST) );
					tabs.setIndicatorColor( LoginLibUtils.colorHashMap.get(UserSelection.TEST) );
					isFlag = true;
				}				
				selections.add(UserSelection.TEST);
			}
			if(categories.get(currentItem).isRevise()){
				if(!isFlag){
					pageIndicatorLayout.setBackgroundColor( LoginLibUtils.colorHashMap.get(UserSelection.REVISE) );
					tabs.setIndicatorColor( LoginLibUtils.colorHashMap.get(UserSelection.REVISE) );
					
				}		
				selections.add(UserSelection.REVISE);
			}
			layoutParams.width = ((int) ((float)screenWidth/(float)selections.size()  - (10 * scaleX) ));
		}
		
		// With one mode or none, the whole indicator layout is hidden.
		if(selections.size() <= 1){
			int bottomPageIndicatorLayoutId = getResources().getIdentifier("id/bottomPageIndicatorLayout", null, this.context.getPackageName());
			view.findViewById(bottomPageIndicatorLayoutId).setVisibility(GONE);
		}
		mJazzy.setPageIndicatorLayout(pageIndicatorLayout);
	}

	private void setupJazziness(JazzyViewPager.TransitionEffect effect, View view) {
		int pagerId = getResources().getIdentifier("id/jazzy_pager", null, context.getPackageName());
		mJazzy = (JazzyViewPager) view.findViewById(pagerId);
		mJazzy.setTransitionEffect(effect);
		// A fixed 20 pixels, not scaled like the other sizes.
		mJazzy.setPageMargin(20);
		int tabId = getResources().getIdentifier("id/jazzytabs", null, context.getPackageName());
		tabs = (PagerSlidingTabStrip) view.findViewById(tabId);
		this.setMainAdapter(new MeritnationMapAdapter(context, mJazzy, subjectName, this.storeBooks, this.ownedBooks, this.currentItem, this.categories, this.bookSelected));
		// The adapter is set on the pager before tabs.setViewPager, because the tab strip reads
		// the pager's adapter when it is bound.
		mJazzy.setPagerSlidingTabStrip(tabs);
		mJazzy.setAdapter(this.getMainAdapter());
		tabs.setViewPager(mJazzy,1);   
	}

	private void setUpPager() {
		int mainViewId = getResources().getIdentifier("layout/meritnation_chapter_viewpager", null, context.getPackageName());
		listViewGroup = (ViewGroup) View.inflate(context, mainViewId, null);
		
		// No transition effect. This must run before setIndicator and createBottomBar, which use
		// mJazzy and tabs.
		this.setupJazziness(JazzyViewPager.TransitionEffect.None, listViewGroup);	
		this.setIndicator(listViewGroup);
		this.createBottomBar(listViewGroup);		
	}

	public ViewPagerBottomBarView getBarView() {
		return barView;
	}

	public void setBarView(ViewPagerBottomBarView barView) {
		this.barView = barView;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	public int getBookSelected() {
		return bookSelected;
	}

	public void setBookSelected(int bookSelected) {
		this.bookSelected = bookSelected;
	}

	public ImageView getBottomIndicatorImage() {
		return bottomIndicatorImage;
	}

	public void setBottomIndicatorImage(ImageView bottomIndicatorImage) {
		this.bottomIndicatorImage = bottomIndicatorImage;
	}

	public MeritnationMapAdapter getMainAdapter() {
		return mainAdapter;
	}

	public void setMainAdapter(MeritnationMapAdapter mainAdapter) {
		this.mainAdapter = mainAdapter;
	}

}
