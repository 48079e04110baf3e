/*
 * Shows course categories as a horizontal carousel, one column per category with a bold name above
 * a stacked icon, and one column selected at a time by currentViewIndex. onLayout places every
 * column at an offset from the selected index. A step therefore plays a 500 ms translate animation
 * on the whole row, then changes the index, clears the animation and lays out again. Flings, taps
 * near the screen edges, and drags or clicks on an unselected column step the selection by one.
 * Clicking the selected column opens a screen for it and expects a result. flingFlag is true while
 * a translate step runs, and fling and edge-tap handling ignore input during that time.
 */
package com.zenrono.reader.category.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorListenerAdapter;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.ScrollCategoryActivity;
import com.zenrono.reader.customs.ApplicationOnClickListener;
import com.zenrono.reader.utils.Utils;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class ScrollCategoryView extends LinearLayout implements GestureDetector.OnGestureListener {

	/**
	 * Index of the selected category. It stays within 0..count-1 because the two step methods only
	 * move when a neighbour exists.
	 */
	private int currentViewIndex;
	private Context context;
	/**
	 * Number of categories, fixed at construction. It sizes animViewGroup and bounds stepping.
	 */
	int count=0;
	/**
	 * Screen width divided by 800, so sizes written in 800-wide design units fit the device. For
	 * example, a 1200 px screen gives 1.5, and a 376-unit icon becomes 564 px.
	 */
	private float scaleX;
	private int width;
	private int height;
	private final GestureDetector gestureDetector;
	private ArrayList<CourseCategory> courseCategorys;
	/**
	 * True from the start of a step animation until its end callback. onFling and onSingleTapUp
	 * check it to drop new steps.
	 */
	private boolean flingFlag;
	/**
	 * Columns in the same order as courseCategorys, used by loadAnimation to scale and fade the
	 * current column and its neighbour.
	 */
	private ViewGroup[] animViewGroup;

	public ScrollCategoryView(Context context,ArrayList<CourseCategory> courseCategorys) {
		super(context);
		this.courseCategorys=courseCategorys;
		this.context=context;
		count=courseCategorys.size();
		gestureDetector = new GestureDetector(context,this);
		width=getResources().getDisplayMetrics().widthPixels;
		height=getResources().getDisplayMetrics().heightPixels;
		scaleX=width/800.0f;
		createView();
		setClipChildren(false);
		setClipToPadding(false);
	}

	/**
	 * Adds the columns in list order, so child i of this view is category i. onLayout and the
	 * per-column listeners rely on that match.
	 */
	private void createView(){
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		layoutParams.leftMargin=70;
		setLayoutParams(layoutParams);
		requestLayout();
		animViewGroup = new ViewGroup[count];

		for(int i=0;i<count;i++){
			LinearLayout layout=new LinearLayout(context);
			layout.setClipChildren(false);
			// A build-time app flag chooses the column width, 400 or 376 design units.
			if (LoginLibConstants.MERITNATION_APP) {
				layout.setLayoutParams(new LayoutParams((int)(400.0f * scaleX),height));
			} else {
				layout.setLayoutParams(new LayoutParams((int)(376.0f*scaleX),height));
			}
			layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			layout.setOrientation(LinearLayout.VERTICAL);

			TextView textView=new TextView(context);
			textView.setText(courseCategorys.get(i).getName());
			textView.setTextSize(30.0f*scaleX);
			textView.setTypeface(null, Typeface.BOLD);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setShadowLayer(1.0f, 2.0f, 2.0f, Color.rgb(255, 255, 255));
			textView.setTextColor(Color.rgb(102, 102, 102));
			LinearLayout.LayoutParams textParams=new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams)new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			textView.setLayoutParams(textParams);
			// Caps the label at 350 units so long names wrap within the 376-unit icon width.
			textView.setMaxWidth((int)(350.0f * scaleX));

			RelativeLayout relativeLayout=new RelativeLayout(context);
			// The holder is 376 wide and 400 tall, leaving a 24-unit strip below the square icon.
			// The bottom margin lifts it toward mid-screen; on an 800x480 screen (scaleX 1) it is
			// 240 - 100 = 140 px.
			LinearLayout.LayoutParams relativeParams=new LinearLayout.LayoutParams((int)(376.0f*scaleX),(int)(400.0f*scaleX));
			if(LoginLibConstants.MERITNATION_APP){
				relativeParams.bottomMargin=height/2-(int)(100.0f*scaleX);
			}else{
				relativeParams.bottomMargin=height/2-(int)(100.0f*scaleX);
			}
			relativeLayout.setHorizontalGravity(Gravity.CENTER);
			relativeLayout.setVerticalGravity(Gravity.CENTER);
			relativeLayout.setLayoutParams(relativeParams);
			
			ImageView shadowImageView=new ImageView(context);
			LinearLayout.LayoutParams shadowImageParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			// Top padding of 376 units pushes the shadow below the square icon area into the
			// bottom strip of the holder.
			shadowImageView.setPadding(0,(int)(376.0f*scaleX), 0, 0);
			shadowImageView.setLayoutParams(shadowImageParams);
			// The drawable is looked up by name at runtime; getIdentifier returns 0 when no such
			// resource exists.
			int shadowImageId=getResources().getIdentifier("drawable/meritnation_subject_icon_shad_ow", null,context.getPackageName());
			shadowImageView.setImageResource(shadowImageId);
			shadowImageView.setScaleType(ImageView.ScaleType.FIT_XY);	
			relativeLayout.addView(shadowImageView);

			ImageView innnerImage = new ImageView(context);

			// Only categories whose name is a key in Utils.subjectDrawableMap get an icon; the
			// others leave this image empty.
			if(Utils.subjectDrawableMap.containsKey(courseCategorys.get(i).getName())){
				innnerImage.setImageResource(Utils.subjectDrawableMap.get(courseCategorys.get(i).getName()));
			}

			innnerImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			LinearLayout.LayoutParams innerImageParams=new LinearLayout.LayoutParams((int)(376.0f*scaleX),(int)(376.0f*scaleX));
			innnerImage.setLayoutParams(innerImageParams);
			// Padding of 113 units on each side leaves the icon the middle 150 units of the 376
			// square (376 - 2 * 113).
			if (!LoginLibConstants.MERITNATION_APP) {
				innnerImage.setPadding((int) (113.0f*scaleX), (int) (113.0f*scaleX),
						(int) (113.0f*scaleX), (int) (113.0f*scaleX));
			}
			innnerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			ImageView subjectImageView=new ImageView(context);
			LinearLayout.LayoutParams imageParams=new LinearLayout.LayoutParams((int)(376.0f*scaleX),(int)(376.0f*scaleX));
			subjectImageView.setLayoutParams(imageParams);
			subjectImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// Each listener captures its own column's index to compare with currentViewIndex when
			// it fires.
			final int myView = i;
			
			relativeLayout.setOnTouchListener(new  OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Dragging over an unselected column steps one item toward it. Returning false
					// lets the click listener still see the event.
					if(event.getAction() == MotionEvent.ACTION_MOVE) { 
						if(currentViewIndex > myView){
			                animateLayoutToRight();
			                return false;
			            } else if(currentViewIndex < myView) {
			            	animateLayoutToLeft();
			                return false;
			            }			         
			        }		
					
					// Pressing the selected column shrinks it to 90% about its centre. fillAfter
					// holds that size until ACTION_UP plays the reverse.
					if(event.getAction() == android.view.MotionEvent.ACTION_DOWN){
						if(currentViewIndex == myView){
							ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,0.9f,1.0f,0.9f,
									v.getWidth() / 2, v.getHeight() / 2);
							scaleAnimation.setFillAfter(true);
							v.startAnimation(scaleAnimation);
						}
						
					} else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
						if(currentViewIndex == myView){
							ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,
									v.getWidth() / 2, v.getHeight() / 2);
							scaleAnimation.setFillAfter(true);
							v.startAnimation(scaleAnimation);
						}
					}
					return false;
				}
			});
			// A click on a neighbour steps toward it. A click on the selected column starts a new
			// activity with request code 1 and the clicked index. A non-leaf sends its child
			// categories to another ScrollCategoryActivity; a leaf sends the whole list to
			// MapCategoryActivity. The context must be a ScrollCategoryActivity for the cast.
			relativeLayout.setOnClickListener(new ApplicationOnClickListener() {
				@Override
				public void onClick(View v) {
					if(myView > currentViewIndex){
						animateLayoutToLeft();
					}else if(myView < currentViewIndex){
						animateLayoutToRight();
					}else{
						super.onClick(v,ScrollCategoryView.this.context);
						if (!courseCategorys.get(myView).isLeafNode()) {
							Intent intent = new Intent(ScrollCategoryView.this.context,ScrollCategoryActivity.class);
							intent.putExtra("courseCategoryData",courseCategorys.get(myView).getChildCategory());
							intent.putExtra("clickedView", myView);
							((ScrollCategoryActivity)ScrollCategoryView.this.context).startActivityForResult(intent, 1);
						} else {
							Intent intent = new Intent(ScrollCategoryView.this.context,MapCategoryActivity.class);
							intent.putExtra("courseCategoryData",courseCategorys);
							intent.putExtra("clickedView", myView);
							((ScrollCategoryActivity)ScrollCategoryView.this.context).startActivityForResult(intent, 1);
						}
					}
				}
			});

			relativeLayout.addView(subjectImageView);
			relativeLayout.addView(innnerImage);	

			layout.addView(textView);
			layout.addView(relativeLayout);
			this.addView(layout);
			// The column is already the last child, so bringToFront leaves child order matching
			// category order.
			layout.bringToFront();
			animViewGroup[i] = layout;
		}
	}

	/**
	 * Ignores the given bounds and places child i at (i - currentViewIndex) * 500 units plus 150
	 * units from the left, each 500 units wide. For example, with scaleX 1 and index 2 selected,
	 * child 2 spans 150..650, child 3 650..1150, and child 1 -350..150. Tops start 250 units above
	 * the row, which is why clipping is turned off.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		int itemWidth = (int) (500 * scaleX);
		for (int i=0;i<getChildCount();i++) {
			View v = getChildAt(i);	
			// children are positioned relative to the currently selected item
			v.layout((i - currentViewIndex) * itemWidth + (int) (scaleX * 150),
					(int) (-250.0f * scaleX), (i - currentViewIndex + 1)
							* itemWidth + (int) (scaleX * 150), height);
		}
	}

	/**
	 * Passes every event to the gesture detector and returns true, so this view keeps getting the
	 * rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);	
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
        
		// A horizontal fling of more than 30 px steps the carousel: right-to-left goes to the next
		// item, left-to-right to the previous one. Flings are ignored while a step runs.
		if(e1.getX() > e2.getX() + 30 && !flingFlag){
			animateLayoutToLeft();
		}else if(e1.getX() < e2.getX() - 30 && !flingFlag){
			animateLayoutToRight();
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Moves to the next item, or does nothing on the last. The row slides 500 units left, the same
	 * as the column pitch in onLayout. On end the index goes up, clearAnimation drops the offset,
	 * and requestLayout re-places the columns where the slide stopped.
	 */
	public void animateLayoutToLeft(){
		
		if(currentViewIndex < count -1) {
			flingFlag = true;
			// The navigation sound plays only when the stored sound setting is on. Analytics are
			// sent either way.
			if (CommonUtils.getSound(context)) {
				AudioManager am = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				float vol = 1.0f;
				am.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_LEFT, vol);
			}
			LoginLibUtils.trackEvent(context, "Subject Page", "Swiped", "Left",
					1L);
			LoginLibUtils.publishMixPanel("Scroll Category Animated to Left", context);
			TranslateAnimation animation = new TranslateAnimation(0, (int) (-500 * scaleX), 0,0 );
			animation.setDuration(500);
			animation.setAnimationListener(new Animation.AnimationListener() {
	
				@Override
				public void onAnimationStart(Animation animation) {
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
	
				@Override
				public void onAnimationEnd(Animation animation) {
	
					currentViewIndex++;
					clearAnimation();
					requestLayout();
					flingFlag = false;
				}
			});
			startAnimation(animation);
		}
	}
	
	/**
	 * Steps with property animators instead of a view animation. It moves this view's translationX
	 * to its left edge plus direction * -500 units, shrinks and fades the current column to half,
	 * and grows the column at currentViewIndex + direction to full. direction must point at an
	 * existing column, or the array access throws. On end the index moves by direction and the row
	 * is laid out again.
	 */
	public void loadAnimation(int index,int direction){
			
		AnimatorSet set = new AnimatorSet();
		View view = animViewGroup[currentViewIndex];
		View view2 = animViewGroup[currentViewIndex + direction];
		set.play(ObjectAnimator.ofFloat(this, "translationX",
				getLeft() + direction * scaleX * -500))
				.with(ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.5F))
				.with(ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.5F))
				.with(ObjectAnimator.ofFloat(view, "alpha", 1f, 0.5f))
				.with(ObjectAnimator.ofFloat(view2, "scaleX", 0.5f, 1F))
				.with(ObjectAnimator.ofFloat(view2, "scaleY", 0.5f, 1F))
				.with(ObjectAnimator.ofFloat(view2, "alpha", 0.5f, 1f));
		set.setDuration(500);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				currentViewIndex += direction;
				clearAnimation();
				requestLayout();
				flingFlag = false;
			}
		});

		set.start();

	}
	
	/**
	 * Mirror of animateLayoutToLeft: does nothing on the first item, slides 500 units right, and
	 * on end lowers the index and lays out again.
	 */
	public void animateLayoutToRight(){
		
		if(currentViewIndex > 0) {
			flingFlag = true;
			if (CommonUtils.getSound(context)) {
				AudioManager am = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				float vol = 1.0f;
				am.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT, vol);
			}
			LoginLibUtils.trackEvent(context, "Subject Page", "Swiped",
					"Right", 1L);
			LoginLibUtils.publishMixPanel("Scroll Category Animated to Right", context);
			TranslateAnimation animation = new TranslateAnimation(0, (int) (500 * scaleX), 0,0);
			animation.setDuration(500);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					currentViewIndex--;
					getLeft();
					getRight();
					clearAnimation();
					requestLayout();
					flingFlag = false;
				}
			});
			startAnimation(animation);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		
		// Taps within 100 units of the right edge step forward; taps within 150 units of the left
		// edge step back. At scaleX 1 on an 800 px screen, x > 700 goes forward and x < 150 goes
		// back.
		if(event.getX() > width - 100 * scaleX && !flingFlag) {
			animateLayoutToLeft();
			
		} else if(event.getX() < 150 * scaleX && !flingFlag) {
			animateLayoutToRight();
		}
		return true;
	}
}
