/*
 * Opens the book named in a push notification's JSON by finding that book in the course category
 * tree. handleNotification first parses bookId, type and an optional topicIndex. It then searches
 * each top-level category depth-first, pushing each child index onto clickIndexes and popping it
 * when that branch misses. On success the stack holds the index path to the leaf, storeBooks holds
 * that leaf's book list and position holds the book's index in it. A non-null storeBooks is the
 * only "found" signal and is never reset, so each instance is meant for a single call.
 */
package com.zenrono.reader.category;

import android.content.Context;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.category.view.MapViewItemOnClickListener;
import com.zenrono.reader.database.OwnedBookMetaDAO;
import com.zenrono.reader.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleOpenHTMLPushNotification {

	private String json;
	private ArrayList<CourseCategory> courseCategorys;
	private ArrayList<StoreBook> storeBooks;
	private ArrayList<StoreBook> ownedBooks;
	private Stack<Integer> clickIndexes;
	private String bookId;
	private Context context;
	private int position;
	private int topicIndex;
	private LoginLibUtils.UserSelection selection;

	public HandleOpenHTMLPushNotification(
			ArrayList<CourseCategory> courseCategorys, String json,
			Context context) {
		this.courseCategorys = courseCategorys;
		this.json = json;
		this.context = context;
		this.setClickIndexes(new Stack<Integer>());
	}

	private void parsePushNotificationJSON(String pushNotificationJSON) {

		try {
			JSONObject jsonObject = new JSONObject(pushNotificationJSON);
			bookId = jsonObject.getString("bookId");
			
			String type = jsonObject.getString("type");
			// topicIndex falls back to 0 when the notification omits it.
			topicIndex = 0;
			if (jsonObject.has("topicIndex")) {
				topicIndex = jsonObject.getInt("topicIndex");
			}
			// The type is matched case-insensitively against "study", "test" and "revise"; any
			// other value leaves selection unchanged. If parsing throws, the exception is printed
			// and the fields keep whatever values they already had.
			if (type.equalsIgnoreCase("study")) {
				selection = LoginLibUtils.UserSelection.STUDY;
			}
			if (type.equalsIgnoreCase("test")) {
				selection = LoginLibUtils.UserSelection.TEST;
			}
			if (type.equalsIgnoreCase("revise")) {
				selection = LoginLibUtils.UserSelection.REVISE;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean handleNotification() {

		parsePushNotificationJSON(json);

		// Example: if the book is in the first child of the second top-level category, the loop
		// pushes 1 and the recursion pushes 0, leaving the stack as [1, 0].
		int index = 0;
		for (CourseCategory courseCategory : courseCategorys) {

			getClickIndexes().push(index);

			searchBookByBookId(bookId, courseCategory);

			// The index is popped only on a miss, so after the break the stack still ends with the
			// matching top-level index.
			if (getStoreBooks() != null) {

				break;
			}
			index++;
			getClickIndexes().pop();
		}

		// No leaf in any category held the book, so nothing is opened.
		if (getStoreBooks() == null) {
			return false;
		} else {

			DownloadUtils.DOWNLOAD_STATUS status = DownloadUtils.checkIfBookNeedToBeDownloaded(
					getStoreBooks().get(position), context, selection);
			// The book is opened only if it is already available; when it still needs downloading,
			// false is returned and nothing is opened.
			if (status == DownloadUtils.DOWNLOAD_STATUS.NOT_DOWNLOADED) {
				return false;
			}

			OwnedBookMetaDAO mOwnedBookMetaDAO = ZenroNoApplication.getInstance()
					.getOwnedBookMetaDAO();
			// The DAO is opened only for this query and closed straight after it.
			mOwnedBookMetaDAO.open();
			ownedBooks = mOwnedBookMetaDAO.getOwnedBooks();
			mOwnedBookMetaDAO.close();

			MapViewItemOnClickListener mapViewItemOnClickListener = new LocalMapViewItemOnClickListener(
					ownedBooks);
			mapViewItemOnClickListener
					.onItemClick(context, position, true, getStoreBooks(),
							true, selection, true, topicIndex);

			for (int i = 0; i < getClickIndexes().size(); i++) {
			}

			return true;
		}

	}

	private void searchBookByBookId(String bookId, CourseCategory courseCategory) {

		// Once storeBooks is set, later calls return at once. This stops the search in every
		// sibling and in every parent loop.
		if (courseCategorys != null && getStoreBooks() == null) {
			if (!courseCategory.isLeafNode()) {

				int index = 0;
				for (CourseCategory cat : courseCategory.getChildCategory()) {
					getClickIndexes().push(index);

					searchBookByBookId(bookId, cat);
					index++;
					if (getStoreBooks() == null) {
						getClickIndexes().pop();
					} else {
						break;
					}
				}
			} else {
				ArrayList<StoreBook> mainArr= courseCategory.getProjectsArr();

				try {
					int tempIndex = 0;
					// A book matches only if it has a non-null product id and its book id equals
					// bookId, ignoring case. A null list or null book id throws
					// NullPointerException, which is printed and leaves this leaf counted as a
					// miss.
					for (StoreBook term : mainArr) {
						if (term.getProductId() != null
								&& term.getBookID()
										.equalsIgnoreCase(bookId)) {
							this.setStoreBooks(mainArr);
							position = tempIndex;
							break;
						}
						tempIndex++;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public ArrayList<StoreBook> getStoreBooks() {
		return storeBooks;
	}

	public void setStoreBooks(ArrayList<StoreBook> storeBooks) {
		this.storeBooks = storeBooks;
	}

	public Stack<Integer> getClickIndexes() {
		return clickIndexes;
	}

	public void setClickIndexes(Stack<Integer> clickIndexes) {
		this.clickIndexes = clickIndexes;
	}

	/**
	 * The UI update hooks do nothing, so running the click from a notification changes no list row
	 * or download label.
	 */
	private class LocalMapViewItemOnClickListener extends
			MapViewItemOnClickListener {

		public LocalMapViewItemOnClickListener(
				ArrayList<StoreBook> ownedBooks) {
			super(ownedBooks);
		}

		@Override
		public void updateDownloadStartUI(int position,
				ArrayList<StoreBook> storeBooks) {
		}

		@Override
		public void updateDownloadCompleteUI(int position,
				ArrayList<StoreBook> storeBooks) {

		}

		@Override
		public void updateLoadingStartUI(int position,
				ArrayList<StoreBook> storeBooks) {

		}

		@Override
		public void setDownloadTxtVisibilty(boolean isVisible, int position) {

		}
	}
}
