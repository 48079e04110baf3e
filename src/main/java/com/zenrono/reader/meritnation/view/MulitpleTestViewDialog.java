/*
 * A dialog that lists a book's tests in a fixed-size, untitled window with a transparent frame.
 * The constructor stores the book content, store books, selected book, user selection and intent,
 * sizes the window, then builds its content through createView. createView inflates the chapter
 * list layout, hides the selection text, colours the header by the user selection, pads the list
 * and gives it a MultipleTestViewAdapter. The adapter receives every stored value and the dialog
 * itself.
 */
package com.zenrono.reader.meritnation.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.meritnation.data.MeritnationBookContent;
import com.zenrono.reader.meritnation.adapter.MultipleTestViewAdapter;

import java.util.ArrayList;

/**
 * <p/>
 * Comments: Dialog listing multiple tests.
 */
public class MulitpleTestViewDialog extends Dialog {

    private ListView listView;

    private Context context;

    /**
     * Screen size in pixels, used only to derive the scale factors.
     */
    private int width, height;
    private float scaleX, scaleY;

    /**
     * Passed unchanged to the adapter, together with selection, storeBook, storeBooks and intent.
     */
    private MeritnationBookContent bookContent;
    private LoginLibUtils.UserSelection selection;
    private Intent intent;

    private ArrayList<StoreBook> storeBooks;

    private StoreBook storeBook;

    public MulitpleTestViewDialog(final Context context, final MeritnationBookContent bookContent,
            ArrayList<StoreBook> storeBooks, StoreBook storeBook, LoginLibUtils.UserSelection selection, Intent intent) {
        super(context);
        this.context = context;
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
        scaleX = width / 800.0f;
        scaleY = height / 1280.0f;
        this.bookContent = bookContent;
        this.selection = selection;

        this.storeBook = storeBook;
        this.storeBooks = storeBooks;
        this.intent = intent;
        // The 700x900 size is in 800x1280 reference units; for example, a 1080x1920 screen gives a
        // 945x1350 pixel window.
        getWindow().setLayout((int) (700 * scaleX), (int) (900 * scaleY));

        // A transparent window background means only the white content view is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout relativeLayout = new LinearLayout(context);
        // The content uses the same scaled size as the window, so the white view fills it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (700 * scaleX), (int) (900 * scaleY));

        // createView reads the fields assigned above, so it has to run after them.
        ViewGroup view = createView();
        view.setBackgroundColor(Color.WHITE);
        view.setLayoutParams(params);
        relativeLayout.addView(view);
        setContentView(relativeLayout);
    }

    private ViewGroup createView() {

        int listId = context.getResources()
                .getIdentifier("id/meritnationChapterListView", null, context.getPackageName());
        int mainViewId = context.getResources()
                .getIdentifier("layout/meritnation_chapter_view_pager_item", null, context.getPackageName());
        int userSelectionTxtId = context.getResources()
                .getIdentifier("id/userSelectionTxt", null, context.getPackageName());
        int greenHeaderId = context.getResources().getIdentifier("id/greenHeader", null, context.getPackageName());

        ViewGroup mainView = (ViewGroup) View.inflate(context, mainViewId, null);

        TextView userSelectionTxt = (TextView) mainView.findViewById(userSelectionTxtId);
        // Only the list and the coloured header are shown; the selection text is hidden.
        userSelectionTxt.setVisibility(View.GONE);

        View greenHeader = mainView.findViewById(greenHeaderId);
        greenHeader.setVisibility(View.VISIBLE);
        // The header colour is looked up in the library's colour map, keyed by the user selection.
        greenHeader.setBackgroundColor(LoginLibUtils.colorHashMap.get(selection));
        RelativeLayout.LayoutParams greenLayoutParams = (RelativeLayout.LayoutParams) greenHeader.getLayoutParams();
        // The cast assumes the header's parent in the inflated layout is a RelativeLayout; its
        // margins are cleared.
        greenLayoutParams.setMargins(0, 0, 0, 0);
        greenHeader.setLayoutParams(greenLayoutParams);

        listView = (ListView) mainView.findViewById(listId);

        // List margins are cleared the same way, with the same RelativeLayout assumption.
        RelativeLayout.LayoutParams listLayoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        listLayoutParams.setMargins(0, 0, 0, 0);
        listView.setLayoutParams(listLayoutParams);

        int dimen2Id = context.getResources().getIdentifier("dimen/two_dp", null, context.getPackageName());
        // getDimension returns pixels for the current density; the int casts below truncate, so
        // for example 2.625 px becomes 2.
        float dimen2 = context.getResources().getDimension(dimen2Id);
        int dimen7Id = context.getResources().getIdentifier("dimen/seven_dp", null, context.getPackageName());
        float dimen7 = context.getResources().getDimension(dimen7Id);

        // Padding is 2dp on the left, right and bottom and 7dp on top.
        listView.setPadding((int) dimen2, (int) dimen7, (int) dimen2, (int) dimen2);

        // The adapter receives this dialog along with the data, the intent and the selection.
        listView.setAdapter(new MultipleTestViewAdapter(context, bookContent, selection, storeBook, storeBooks, intent,
                this));

        return mainView;
    }
}
