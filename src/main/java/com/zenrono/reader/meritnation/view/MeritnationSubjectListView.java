/*
 * Vertical list of subject rows; each call to addSubjectItem inflates a meritnation_subject_item
 * row, sets its name, appends it, and returns the row's inner layout so the caller can attach a
 * click listener. All three constructors call init, which stores the context and derives scale
 * factors against an 800x1280 reference.
 */
package com.zenrono.reader.meritnation.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * <p/>
 * Comments: View for list of subjects.
 */
@SuppressLint("NewApi")
public class MeritnationSubjectListView extends LinearLayout {

    /**
     * Used to resolve layout and id names in the app's package when rows are inflated.
     */
    private Context context;

    private float scaleX, scaleY;
    private int screenWidth, screenHeight;

    public MeritnationSubjectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        // Get Size of device
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // For example, a 720x1280 screen gives scaleX 0.9 and scaleY 1.0.
        scaleX = screenWidth / 800.0f;
        scaleY = screenHeight / 1280.0f;
        this.setOrientation(LinearLayout.VERTICAL);
        // Fills its parent in both directions.
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }

    public MeritnationSubjectListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MeritnationSubjectListView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Add one item for individual subject.
     *
     *
     * @param name, String, name of subject
     * @param groupId, String, id of group for which to create subject item
     */
    public LinearLayout addSubjectItem(String name, String groupId) {
        // The row layout is resolved by name and appended before returning, so rows appear in call
        // order.
        int layoutId = context.getResources()
                .getIdentifier("layout/meritnation_subject_item", null, context.getPackageName());
        LinearLayout layout = (LinearLayout) View.inflate(context, layoutId, null);
        int textId = getResources().getIdentifier("id/subjectItem", null, context.getPackageName());
        TextView textView = (TextView) layout.findViewById(textId);
        textView.setText(name);

        int imageId = getResources().getIdentifier("id/subjectItemImage", null, context.getPackageName());
        // The icon view is looked up, but its image is not changed here.
        ImageView view = (ImageView) layout.findViewById(imageId);
        getResources().getIdentifier("id/meritnation_math_icon", null, context.getPackageName());

        addView(layout);
        int innerLayoutId = context.getResources()
                .getIdentifier("id/subjectItemLayout", null, context.getPackageName());
        // Returns the inner subjectItemLayout rather than the outer row, so listeners set by the
        // caller apply to that inner area.
        return (LinearLayout) layout.findViewById(innerLayoutId);
    }
}
