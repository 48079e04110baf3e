/*
 * Builds a white, vertical side menu for the Meritnation reader with three children: a hidden
 * settings view, a points panel inflated from point_layout, and a subject section inflated from
 * meritnation_side_menu that has one row per course category. All of it is built once from the
 * constructor, so the context, scale factors, login data and category list must be set before
 * createView runs. Tapping a category that has children opens ScrollCategoryActivity. Tapping a
 * leaf calls the subclass's onClick(int), then either swaps the selection map inside an open
 * MapCategoryActivity or starts that activity for a result. The public setUp methods hide the
 * Facebook, subscription, logout and upgrade controls, and subclasses may override them.
 */
package com.zenrono.reader.meritnation.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.meritnation.MerinationLoginResult;
import com.zenrono.points.EarnPointsActivity;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.ScrollCategoryActivity;

import java.util.ArrayList;

/**
 * <p/>
 * Comments: Side menu of Meritnation.
 */
public abstract class MeritnationSideMenu extends LinearLayout {
    /**
     * Kept for resource lookups and for starting activities; the subject click handler casts it to
     * Activity, so subject taps need an Activity context.
     */
    private Context context;

    private MerinationSettingsFBView merinationSettingsFBView;

    private String profileId;
    private String name;

    private float scaleX, scaleY;
    private int screenWidth, screenHeight;

    private TextView pointsTxt;
    private ArrayList<CourseCategory> courseCategories;

    private MerinationLoginResult merinationLoginResult;

    public MeritnationSideMenu(final Context context, ArrayList<CourseCategory> courseCategories) {
        super(context);
        this.context = context;
        // Get Size of device
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Scale factors are relative to an 800x1280 reference screen; for example, a 1080x1920
        // display gives scaleX 1.35 and scaleY 1.5.
        scaleX = screenWidth / 800.0f;
        scaleY = screenHeight / 1280.0f;
        this.courseCategories = courseCategories;
        setBackgroundColor(Color.WHITE);
        // Login data is read before createView because setUpSubsciption reads the subscription
        // type from it during construction.
        merinationLoginResult = LoginLibUtils.getUserMeritnationData(context);
        // Placeholder instance; createPointView, run from createView below, replaces it with the
        // TextView found in point_layout.
        pointsTxt = new TextView(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Runs last because it depends on every field assigned above.
        createView();
    }

    /**
     * The order of addView calls sets the on-screen order: hidden settings view first, then
     * points, then subjects.
     */
    private void createView() {
        merinationSettingsFBView = new MerinationSettingsFBView(context, scaleX, scaleY);
        this.addView(merinationSettingsFBView);
        merinationSettingsFBView.setVisibility(View.GONE);
        this.addView(createPointView());
        createSubjectView();
    }

    private View createPointView() {
        // Resources are looked up by "type/name" in the app's package at runtime; getIdentifier
        // returns 0 when no such resource exists.
        int pointLayoutId = getResources().getIdentifier("layout/point_layout", null, context.getPackageName());
        LinearLayout layout = (LinearLayout) View.inflate(context, pointLayoutId, null);
        int pointTxtId = getResources().getIdentifier("id/pointsTxt", null, context.getPackageName());

        setPointsTxt((TextView) layout.findViewById(pointTxtId));
        // Concatenating with "" turns the earned-points value into its decimal text.
        getPointsTxt().setText(LoginLibUtils.getEarnedPoints(context) + "");

        int inviteUserBtnId = getResources().getIdentifier("id/inviteUserBtn", null, context.getPackageName());
        Button inviteUserBtn = (Button) layout.findViewById(inviteUserBtnId);
        // The invite button opens the earn-points screen with a plain startActivity and no extras.
        inviteUserBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EarnPointsActivity.class);
                context.startActivity(intent);
            }
        });
        return layout;
    }

    private void createSubjectView() {
        int bottomViewId = getResources()
                .getIdentifier("layout/meritnation_side_menu", null, context.getPackageName());

        LinearLayout layout = (LinearLayout) View.inflate(context, bottomViewId, null);
        int subjectListId = getResources()
                .getIdentifier("id/subjectListView", null, context.getPackageName());
        LinearLayout linearLayout = (LinearLayout) layout.findViewById(subjectListId);
        MeritnationSubjectListView meritnationSubjectListView = new MeritnationSubjectListView(context);
        linearLayout.addView(meritnationSubjectListView);

        // Rows are added in list order, so the index i used for clickedView and onClick matches
        // the row's position.
        for (int i = 0; i < courseCategories.size(); i++) {
            LinearLayout subject = meritnationSubjectListView.addSubjectItem(courseCategories.get(i).getName(),
                    courseCategories.get(i).getGroupId() + "");
            // Final copy of the loop index so the anonymous listener can capture it.
            final int tempI = i;
            subject.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-leaf category: the intent carries the child list, the index and the
                    // category itself, and opens the scrolling category screen.
                    if (!courseCategories.get(tempI).isLeafNode()) {
                        Intent intent = new Intent(context, ScrollCategoryActivity.class);
                        intent.putExtra("courseCategoryData", courseCategories.get(tempI).getChildCategory());
                        intent.putExtra("clickedView", tempI);
                        intent.putExtra("courseCategory", courseCategories.get(tempI));
                        ((Activity) context).startActivity(intent);
                    } else {

                        // Leaf category: this intent, with the full list and the index, is only
                        // started when the context is not already a MapCategoryActivity.
                        Intent intent = new Intent(context, MapCategoryActivity.class);
                        intent.putExtra("courseCategoryData", courseCategories);
                        intent.putExtra("clickedView", tempI);
                        // Subclass hook; it runs before the map is swapped or the activity is
                        // started.
                        MeritnationSideMenu.this.onClick(tempI);

                        // Already inside MapCategoryActivity: a new selection map is built for the
                        // tapped category from its projects, its name, the owned books and its
                        // index. The current map is removed from the activity's root view before
                        // the new one is stored and added, so only one is attached.
                        if (context instanceof MapCategoryActivity) {
                            MeritnationSelectionMapView meritnationSelectionMapView = ((MapCategoryActivity) context)
                                    .getMeritnationSelectionMapView();
                            meritnationSelectionMapView = new MeritnationSelectionMapView(context,
                                    courseCategories.get(tempI).getProjectsArr(),
                                    courseCategories.get(tempI).getName(),
                                    ((MapCategoryActivity) context).getOwnedBooks(), tempI, 0, false,
                                    courseCategories);

                            ((MapCategoryActivity) context).getView()
                                    .removeView(((MapCategoryActivity) context).getMeritnationSelectionMapView());

                            ((MapCategoryActivity) context).setMeritnationSelectionMapView(meritnationSelectionMapView);
                            ((MapCategoryActivity) context).getView().addView(meritnationSelectionMapView);
                        } else {
                            ((Activity) context).startActivityForResult(intent, 1);
                        }
                    }
                }
            });
        }
        // Each of these runs after the subject rows exist and works on controls inside the same
        // inflated layout.
        setUpFbConnect(layout);
        setUpSubsciption(layout);
        setUpLogout(layout);
        setUpUpgrade(layout);

        addView(layout);
    }

    /**
     * Receives the index of the tapped leaf category in courseCategories.
     */
    public abstract void onClick(int position);

    public void setUpUpgrade(LinearLayout layout) {
        int id = getResources().getIdentifier("id/subscriptionUpgradeBtn", null, context.getPackageName());
        // Hides the upgrade button.
        layout.findViewById(id).setVisibility(View.GONE);
    }

    public void setUpFbConnect(LinearLayout layout) {
        int id = getResources().getIdentifier("id/fbConnectBtn", null, context.getPackageName());
        // Hides the Facebook connect button.
        layout.findViewById(id).setVisibility(View.GONE);
    }

    public void setUpSubsciption(LinearLayout layout) {
        int id = getResources().getIdentifier("id/subscriptionTypeTxt", null, context.getPackageName());
        TextView subsctiption = ((TextView) layout.findViewById(id));
        // The text is filled in before the view is hidden, so it shows the current subscription
        // type if the view is made visible later.
        subsctiption.setText(merinationLoginResult.getSubscriptionType());
        subsctiption.setVisibility(View.GONE);
    }

    public void setUpLogout(LinearLayout layout) {
        int id = getResources().getIdentifier("id/logoutBtn", null, context.getPackageName());
        final View logout = (layout.findViewById(id));
        logout.setVisibility(View.GONE);
        // The listener is attached while the button is hidden and only takes effect if a subclass
        // or caller makes it visible.
        logout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginLibUtils.logout(context);
            }
        });
    }

    /**
     * Gives access to the inflated points label so the displayed count can be refreshed.
     */
    public TextView getPointsTxt() {
        return pointsTxt;
    }

    public void setPointsTxt(TextView pointsTxt) {
        this.pointsTxt = pointsTxt;
    }
}
