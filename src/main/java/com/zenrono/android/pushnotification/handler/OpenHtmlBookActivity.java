/*
 * Opens a book directly from a push notification. onCreate reads a category tree and a JSON string
 * from the intent extras. parsePushNotificationJSON takes the bookId and a study, test or revise
 * selection from the JSON. searchBookByBookId then walks the tree depth-first until storeBooks and
 * position point at the matching book. If no book is found, the activity finishes. Otherwise it
 * checks the download status, loads the owned books through OwnedBookMetaDAO and passes everything
 * to a MapViewItemOnClickListener subclass whose UI hooks are empty. The activity finishes
 * whenever it is paused, so it only passes control through.
 */
package com.zenrono.android.pushnotification.handler;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.zalronix.android.mathstricks.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.category.view.MapViewItemOnClickListener;
import com.zenrono.reader.database.OwnedBookMetaDAO;
import com.zenrono.reader.utils.DownloadUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenHtmlBookActivity extends SherlockActivity {

    private String bookId;
    private ArrayList<CourseCategory> courseCategorys;
    /**
     * Stays null until a match is found; the search then sets it to the whole project list of the
     * leaf that holds the book.
     */
    private ArrayList<StoreBook> storeBooks;
    private ArrayList<StoreBook> ownedBooks;
    /**
     * Index of the matched book within storeBooks.
     */
    private int position;
    private LoginLibUtils.UserSelection selection;


    /**
     * This method will parse the json retreived from notification and read the book id and user selection from it
     * @param pushNotificationJSON
     */
    private void parsePushNotificationJSON(String pushNotificationJSON){
        // Types are matched ignoring case, and an unknown type leaves selection null; a
        // JSONException leaves bookId, selection or both unset.
        String type;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(pushNotificationJSON);
            bookId = jsonObject.getString("bookId");
            type = jsonObject.getString("type");
            if(type.equalsIgnoreCase("study")){
                selection = LoginLibUtils.UserSelection.STUDY;
            }
            if(type.equalsIgnoreCase("test")){
                selection = LoginLibUtils.UserSelection.TEST;
            }
            if(type.equalsIgnoreCase("revise")){
                selection = LoginLibUtils.UserSelection.REVISE;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar;

        actionBar = getSupportActionBar();
        // Without an action bar, the menu is accepted with no further setup.
        if(actionBar == null)
            return true;

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(3, 66, 89)));

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // The title shows the found book's name; when no book was found, the title is left
        // unchanged.
        if(storeBooks != null){
            StoreBook storeBook = storeBooks.get(position);
            if(storeBook != null){
                 actionBar.setTitle(storeBook.getName());
            } else {
                 actionBar.setTitle("StudyShelf");
            }
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_html_activity_layout);
        // Fetch data from bundle to get the list of category
        courseCategorys = (ArrayList<CourseCategory>)getIntent().getExtras().getSerializable("courseCategoryData");
        String json = getIntent().getExtras().getString("pushNotificationJson");

        parsePushNotificationJSON(json);
        // Stops at the first top-level category whose subtree contains the book.
        for (CourseCategory courseCategory : courseCategorys) {
            searchBookByBookId(bookId, courseCategory);
            if(storeBooks != null)
                break;
        }

        if(storeBooks == null){
            this.finish();
            return;
        } else {
            DownloadUtils.DOWNLOAD_STATUS downloadStatus =  DownloadUtils.checkIfBookNeedToBeDownloaded(storeBooks.get(position), this, selection);
            if(downloadStatus == DownloadUtils.DOWNLOAD_STATUS.NOT_DOWNLOADED){
                OpenHtmlBookActivity.this.finish();
            }
            OwnedBookMetaDAO mOwnedBookMetaDAO = ZenroNoApplication.getInstance().getOwnedBookMetaDAO();
            // The DAO is opened only for this read and closed straight after it.
            mOwnedBookMetaDAO.open();
            ownedBooks = mOwnedBookMetaDAO.getOwnedBooks();
            mOwnedBookMetaDAO.close();
            // Acts as if the user had tapped the found book, passing the located list, its index
            // and the parsed selection to the shared click handler.
            new LocalMapViewItemOnClickListener(ownedBooks).onItemClick(this, position, true, storeBooks, true, selection, true, 0);
        }

    }

    /**
     * Recursive method to search the book on the basis of BookId
     * @param bookId
     * @param node
     */
    private void searchBookByBookId(String bookId, CourseCategory node){
        // tempIndex advances for every project scanned, including those without a product id, so
        // position equals the match's index in projects.
        int tempIndex = 0;
        ArrayList<StoreBook> projects;
        // Once storeBooks is set, each pending recursive call returns at once, so the first match
        // in depth-first order wins.
        if(courseCategorys == null || storeBooks != null) return;
        if(!node.isLeafNode()){
            for(CourseCategory childNode : node.getChildCategory()){
                searchBookByBookId(bookId, childNode);
                if(storeBooks != null)
                    return;
            }
        } else {
            projects = node.getProjectsArr();
            // Parse the projects Array to find if the bookID is there
            try{
                for(StoreBook storeBook : projects){
                        // Entries without a product id are skipped. A NullPointerException during
                        // the scan, for example from a null projects list, is printed and ends
                        // only this leaf's scan.
                        if(storeBook.getProductId() != null){
                            if(storeBook.getBookID().equalsIgnoreCase(bookId)){
                                storeBooks = projects;
                                position = tempIndex;
                                break;
                            }
                        }
                        tempIndex++;
                }
            }catch(NullPointerException exception){
                exception.printStackTrace();
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means that once the book screen takes over, this activity is gone and
        // is not returned to.
        OpenHtmlBookActivity.this.finish();
    }
    /**
     * Subclass whose download and loading hooks do nothing, because this activity has no list on
     * screen to update.
     */
    private class LocalMapViewItemOnClickListener extends MapViewItemOnClickListener {


        public LocalMapViewItemOnClickListener(ArrayList<StoreBook> ownedBooks) {
            super(ownedBooks);
        }

        @Override
        public void setDownloadTxtVisibilty(boolean isVisible, int position) {

        }
        @Override
        public void updateDownloadStartUI(int position, ArrayList<StoreBook> storeBooks) {

        }
        @Override
        public void updateDownloadCompleteUI(final int position,ArrayList<StoreBook> storeBooks){

        }


        @Override
        public void updateLoadingStartUI(int position,ArrayList<StoreBook> storeBooks) {

        }
    }
}
