/*
 * Pages one tab per user selection (study, test or revise) enabled for the chosen course category,
 * or for its child category when it has meta, and each page holds a chapter list backed by
 * MerinationBookAdapter. The constructor works out the group id and the selections array, and the
 * length of that array sets both the page count and the number of list slots. Creating a page
 * opens the chapter progress database, reads progress for the group, user and tab code, then
 * closes it before building the list. updateChapterListProgress repeats that read for the pager's
 * selected page, swaps in a new adapter and tries to keep the scroll position.
 */
package com.zenrono.reader.meritnation.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.page.data.MeritnationChapterProgress;
import com.zenrono.htmllibrary.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.meritnation.manager.MeritnationChapterProgressManager;

import java.util.ArrayList;

public class MeritnationMapAdapter extends PagerAdapter {

	/**
	 * Taken from the child category at bookSelected when the category has meta, otherwise from the
	 * category itself.
	 */
	int groupId =0 ;
	
	private Context context;
	private JazzyViewPager jazzyViewPager;
	/**
	 * One slot per page; a slot stays null until instantiateItem has created its page.
	 */
	private ListView[] chaptersListViews;
	private ArrayList<CourseCategory> courseCategories;
	private ArrayList<StoreBook> storeBooks;
	private ArrayList<StoreBook> ownedBooks;
	private UserLoginData merinationLoginResult;
	private LoginLibUtils.UserSelection[] selections;
	/**
	 * width and height are in pixels; scaleX and scaleY compare them with an 800 by 1280 layout.
	 */
	private int bookSelected, currentItem,  width, height;
	private float scaleX, scaleY;
	private String subjectName;
	

	public MeritnationMapAdapter(Context context,
			JazzyViewPager jazzyViewPager,
			String subjectName,
			ArrayList<StoreBook> storeBooks, 
			ArrayList<StoreBook> ownedBooks, 
			int currentItem, 
			ArrayList<CourseCategory> courseCategories, 
			int bookSelected) {

		this.context = context;

		this.courseCategories = courseCategories;
		this.storeBooks = storeBooks;
		this.ownedBooks = ownedBooks;
		this.bookSelected = bookSelected;
		this.currentItem = currentItem;
		this.subjectName = subjectName;
		// currentItem and bookSelected must be set before this and before setSelectionArray,
		// because both index the categories with them.
		if(courseCategories.get(currentItem).isHasMeta()){
			groupId = courseCategories.get(currentItem).getChildCategory().get(bookSelected).getGroupId();
		}
		else{
			groupId =  courseCategories.get(currentItem).getGroupId();
		}
		
		setSelectionArray();
		// Sized after setSelectionArray, because the array length is only known then.
		chaptersListViews = new ListView[selections.length];

		this.width = context.getResources().getDisplayMetrics().widthPixels; 
		this.height = context.getResources().getDisplayMetrics().heightPixels; 
		// E.g. a 1080 by 1920 screen gives scaleX 1.35 and scaleY 1.5.
		scaleX = ((float) width) / 800.0F;
		scaleY = ((float) height) / 1280.0F;

		// Supplies the user name used in each progress query.
		merinationLoginResult =  LoginTask.getBookStoreUserLoginData(context);
		setJazzyViewPager(jazzyViewPager);
	}



	@Override
	public CharSequence getPageTitle(int position) {
		// Maps the page's selection to its bottom bar label.
		return LoginLibUtils.bottomBarTextHashMap.get(selections[position]);
	}

	/**
	 * Reports whether a selection has already been placed; null slots are skipped, and a
	 * RuntimeException is caught and gives false.
	 */
	private boolean selectionSelectionArrayContains(LoginLibUtils.UserSelection userSelection){

		try {

			for(int i=0;i<selections.length;i++){
				if(selections[i] != null){
					if(selections[i] == userSelection)
						return true;
				}
			}

		} catch (RuntimeException e) {
		}
		return false;
	}


	/**
	 * Fills the slots in order with STUDY, then TEST, then REVISE, each only if enabled and not
	 * yet placed. For example, a tab count of 2 with study off yields TEST, REVISE. Slots beyond
	 * the enabled kinds stay null, and kinds beyond the tab count are left out.
	 */
	public void setSelectionArray(){

		if(courseCategories.get(currentItem).isHasMeta()){
			selections = new LoginLibUtils.UserSelection[courseCategories.get(currentItem).getChildCategory().get(bookSelected).getTabCounts()];
			for(int i=0;i<selections.length;i++) {

				if(courseCategories.get(currentItem).getChildCategory().get(bookSelected).isStudy()
						&& !selectionSelectionArrayContains(LoginLibUtils.UserSelection.STUDY)) {
					selections[i] = LoginLibUtils.UserSelection.STUDY;
				}

				else if(courseCategories.get(currentItem).getChildCategory().get(bookSelected).isTest()
						&& !selectionSelectionArrayContains(LoginLibUtils.UserSelection.TEST)) {
					selections[i] = LoginLibUtils.UserSelection.TEST;
				}

				else if(courseCategories.get(currentItem).getChildCategory().get(bookSelected).isRevise()
						&& !selectionSelectionArrayContains(LoginLibUtils.UserSelection.REVISE)) {
					selections[i] = LoginLibUtils.UserSelection.REVISE;
				}
			}
		}
		
		else{
			selections = new LoginLibUtils.UserSelection[courseCategories.get(currentItem).getTabCounts()];
			for(int i=0;i<selections.length;i++) {

				if(courseCategories.get(currentItem).isStudy()
						&& !selectionSelectionArrayContains(LoginLibUtils.UserSelection.STUDY)) {
					selections[i] = LoginLibUtils.UserSelection.STUDY;
				}

				else if(courseCategories.get(currentItem).isTest()
						&& !selectionSelectionArrayContains(LoginLibUtils.UserSelection.TEST)) {
					selections[i] = LoginLibUtils.UserSelection.TEST;
				}

				else if(courseCategories.get(currentItem).isRevise()
						&& !selectionSelectionArrayContains(LoginLibUtils.UserSelection.REVISE)) {
					selections[i] = LoginLibUtils.UserSelection.REVISE;
				}
			}
		}

	}
	/**
	 * Reads the pager's own selections list and selected index rather than this adapter's array.
	 */
	public void updateChapterListProgress(){

		MeritnationChapterProgressManager chapterProgressManager = new MeritnationChapterProgressManager();

		// Open Meritnation Chapter Progress DB
		chapterProgressManager.openMeritnationChapterProgressDB();

		// Get Progress of all the chapters 
		ArrayList<MeritnationChapterProgress> meritnationChapterProgress = chapterProgressManager.getAllChapterProgress(groupId+"", merinationLoginResult.getUserName(), jazzyViewPager.getSelections().get(jazzyViewPager.getPageSelectedItem()).getCode());

		//Close the DB
		chapterProgressManager.closeMeritnatonChapterProgressDB();

		//Keep track of the first visible position and its top so that after updating the list
		//it stays at the same position instead of jumping back to the top.

		// Get the first item visible
		int position = chaptersListViews[jazzyViewPager.getPageSelectedItem()].getFirstVisiblePosition();

		// Get the top of the first item of the list
		int top=0;
		View v;
		// If reading the first visible row throws, for example because the selected page's list
		// slot is still null, the method returns without refreshing.
		try {
			v = chaptersListViews[jazzyViewPager.getPageSelectedItem()].getChildAt(0);
			if(v!=null) {
				top = v.getTop();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}
		catch(RuntimeException e) {
			e.printStackTrace();
			return;
		}

		// The new adapter filters by the same selection, so its rows line up with the saved
		// position; replacing it resets the scroll.
		chaptersListViews[jazzyViewPager.getPageSelectedItem()].setAdapter(new MerinationBookAdapter(context, storeBooks, ownedBooks, meritnationChapterProgress, jazzyViewPager.getSelections().get(jazzyViewPager.getPageSelectedItem())));
		// The offset is restored when the list is scrolled: a later first row, or the first row
		// partly scrolled off. For example, top -30 px with twenty_dp at 40 px gives -70.
		if(top<0 || position>0)
			chaptersListViews[jazzyViewPager.getPageSelectedItem()].setSelectionFromTop(position, (int) (top - context.getResources().getDimension(R.dimen.twenty_dp)));

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = createView(position);
		container.addView(view);

		// Registers the page view with the pager under its position.
		getJazzyViewPager().setOverScrollMode(View.OVER_SCROLL_NEVER);

		getJazzyViewPager().setObjectForPosition(view, position);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		// The list stays in chaptersListViews after its page is removed.
		container.removeView((View)obj);
	}

	@Override
	public int getCount() {
		// Counts every slot, including any left null by setSelectionArray.
		return selections.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself, so identity is enough to match them.
		return arg0 == arg1;
	}

	private ViewGroup createView(int i) {

		int listId = context.getResources().getIdentifier("id/meritnationChapterListView", null, context.getPackageName());
		int mainViewId = context.getResources().getIdentifier("layout/meritnation_chapter_view_pager_item", null, context.getPackageName());
		int userSelectionTxtId = context.getResources().getIdentifier("id/userSelectionTxt", null, context.getPackageName());
		int greenHeaderId = context.getResources().getIdentifier("id/greenHeader", null, context.getPackageName());

		ViewGroup listViewGroup = (ViewGroup) View.inflate(context, mainViewId, null);
		TextView userSelectionTxt = (TextView) listViewGroup.findViewById(userSelectionTxtId);
		View greenHeader = listViewGroup.findViewById(greenHeaderId);
		// The header colour and label both come from maps keyed by this page's selection.
		greenHeader.setBackgroundColor(LoginLibUtils.colorHashMap.get(selections[i]));
		userSelectionTxt.setText(LoginLibUtils.bottomBarTextHashMap.get(selections[i]));

		ListView chaptersListView = (ListView) listViewGroup.findViewById(listId);

		MeritnationChapterProgressManager chapterProgressManager = new MeritnationChapterProgressManager();

		// Open Meritnation Chapter Progress DB
		chapterProgressManager.openMeritnationChapterProgressDB();

		// Get Progress of all the chapters 
		ArrayList<MeritnationChapterProgress> meritnationChapterProgress = chapterProgressManager.getAllChapterProgress(groupId+"", merinationLoginResult.getUserName(), selections[i].getCode());

		//Close the DB
		chapterProgressManager.closeMeritnatonChapterProgressDB();

		// The list's adapter keeps only the books carrying this page's selection.
		chaptersListView.setAdapter(new MerinationBookAdapter(context, storeBooks, ownedBooks, meritnationChapterProgress,  selections[i]));
		// Stored so updateChapterListProgress can reach this page's list later.
		chaptersListViews[i] = chaptersListView;

		return listViewGroup;
	}

	public JazzyViewPager getJazzyViewPager() {
		return jazzyViewPager;
	}

	public void setJazzyViewPager(JazzyViewPager jazzyViewPager) {
		this.jazzyViewPager = jazzyViewPager;
	}

}
