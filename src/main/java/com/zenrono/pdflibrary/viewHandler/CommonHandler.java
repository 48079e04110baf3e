/*
 * Declares the calls a book reader makes back into the app: moving past the first or last page,
 * syncing, and reading and writing notes, highlights, pen paths and bookmarks for a given book id
 * and page number. Because the interface extends Serializable, any state an implementation keeps
 * must be serializable or transient, or serializing the handler will fail.
 */
package com.zenrono.pdflibrary.viewHandler;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.commonlibrary.category.view.HelpView;
import com.zenrono.commonlibrary.objects.InteractiveObject;
import com.zenrono.commonlibrary.objects.InteractiveObjectConstants;
import com.zenrono.commonlibrary.page.data.Bookmark;
import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.commonlibrary.page.data.JsonPageData;
import com.zenrono.commonlibrary.page.data.MeritnationLessonProgress;
import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.commonlibrary.page.data.Pen;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.meritnation.data.MeritnationTopic;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The app side of the book reader: book navigation, storage of notes, highlights, pen paths and
 * bookmarks, dictionary look-up and lesson progress. It is handed to the reader in the Intent.
 */
public interface CommonHandler extends Serializable {

	public void setPreviousActivity();

	/**
	 * Each page edge has two overloads: one takes a plain View plus a UserSelection, the other
	 * takes a HelpView and no selection.
	 */
	public void onLastPage(List<StoreBook> storeBooks, String currentOpenBookId, View v, Context context,
			UserSelection selection);

	public void onLastPage(List<StoreBook> books, String currentOpenBookId, HelpView currentPage, Context context);

	public void onFirstPage(List<StoreBook> storeBooks, String currentOpenBookId, View v, Context context,
			UserSelection selection);

	public void onFirstPage(List<StoreBook> books, String currentOpenBookId, HelpView currentPage, Context context);

	public void syncData(String BookId, String mBookId, Context context);

	public void initiateNoteMaking(Note note, Context context);

	public void initiateHighlight();

	public void initiateDefine(String word, View view, MotionEvent event, Context context);

	/**
	 * Groups the interactive objects of one page's JSON data by their type, so callers can fetch
	 * every object of a type with one map lookup.
	 */
	public Map<InteractiveObjectConstants.Type, List<InteractiveObject>> loadBookInteractiveObjects(
			JsonPageData jsonPageData);

	public List<Note> getAllPageBookNotes(String currentOpenBookId, int currentPageNumber);

	/**
	 * Same lookup as the two-argument form, with an extra int flag passed through to the
	 * implementation.
	 */
	public List<Note> getAllPageBookNotes(String currentOpenBookId, int currentPageNumber, int flag);

	/**
	 * Narrows the flagged page query by an XPath string and still returns a list.
	 */
	public List<Note> getNoteByXPath(String currentOpenBookId, int currentPageNumber, int flag, String xPath);

	public List<Highlight> getAllPageBookHighlights(String currentOpenBookId, int currentPageNumber, int flag);

	public List<Highlight> getAllPageBookHighlights(String currentOpenBookId, int currentPageNumber);

	public void noteClicked(int id, Context context);

	public void highlightTrashClicked(int id, Context context);

	/**
	 * Returns a single Bookmark for the page, unlike the note, highlight and pen queries, which
	 * return lists.
	 */
	public Bookmark getPageBookBookmark(String currentOpenBookId, int currentPageNumber);

	public List<Pen> getAllPageBookPenPaths(String currentOpenBookId, int currentPageNumber);

	public void saveHighlight(Highlight highlight);

	public void deleteHighlight(Highlight highlight);

	public void savePenPath(String currentOpenBookId, List<Pen> penPathList, int currentPageNumber);

	/**
	 * Deletion here is keyed by page number alone, while saving also takes the book id.
	 */
	public void deletePenPath(int currentPageNumber);

	public OwnedBook getOwnedBook(String currentOpenBookId);

	public void saveBookmark(Bookmark bookmark);

	/**
	 * A bookmark is saved from a whole object but deleted by book id and page number.
	 */
	public void deleteBookmark(String currentOpenBookId, int currentPageNumber);

	public void updateLessonProgress(MeritnationLessonProgress meritnationLessonProgress);

	public void getTopicFromDatabase(MeritnationTopic topic);
}
