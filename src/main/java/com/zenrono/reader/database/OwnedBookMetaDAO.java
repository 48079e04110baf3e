package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.application.ZenroNoApplication;

import java.util.ArrayList;

/**
 * @Description This class will define the methods to insert the owned book meta
 *              details into the DB, retrieve them from the DB, delete them from
 *              the DB & update them.
 * 
 */
public class OwnedBookMetaDAO extends CommonDAO {

	public OwnedBookMetaDAO(Context ctx) {
		super(ctx);
	}

	/**
	 * This method inserts the meta details of the given book.
	 */
	public void insert(StoreBook mStoreBook) {
		// Nothing here checks for an existing row with the same book_id. Use updateOwnedBookMeta
		// to change stored details. The database is opened even when the book is null, and a null
		// book inserts nothing.
		if (mDb == null) {
			open();
		}
		if (mStoreBook != null) {
			ContentValues cv = new ContentValues();
			cv.put("book_id", mStoreBook.getBookID());
			cv.put("cover_image", mStoreBook.getCoverImage());
			cv.put("cover_image_filename", mStoreBook.getCoverImageFileName());
			cv.put("download_link", mStoreBook.getDownloadLink());
			cv.put("no_of_images", mStoreBook.getNoofimages());
			cv.put("no_of_videos", mStoreBook.getNoofvideos());
			cv.put("no_of_interactive_objs", mStoreBook.getNoofinteractiveobjs());
			cv.put("price", mStoreBook.getPrice());
			cv.put("price_currency", mStoreBook.getPriceCurrency());
			cv.put("project_desc", mStoreBook.getProjectDesc());
			cv.put("project_pdf", mStoreBook.getProjectPDF());
			cv.put("published_on", mStoreBook.getPublishedOn());
			cv.put("publisher", mStoreBook.getPublisher());
			cv.put("rating", mStoreBook.getRating());
			mDb.insert("ownedbookmeta", null, cv);
		}
	}

	public void updateOwnedBookMeta(StoreBook mOwnedBook) {
		if (mDb == null) {
			open();
		}

		// book_id is left out of the values because it is the key in the WHERE clause; every other
		// column is overwritten. If no row has this book_id, nothing is written and no row is
		// inserted.
		ContentValues cv = new ContentValues();
		cv.put("cover_image", mOwnedBook.getCoverImage());
		cv.put("cover_image_filename", mOwnedBook.getCoverImageFileName());
		cv.put("download_link", mOwnedBook.getDownloadLink());
		cv.put("no_of_images", mOwnedBook.getNoofimages());
		cv.put("no_of_videos", mOwnedBook.getNoofvideos());
		cv.put("no_of_interactive_objs", mOwnedBook.getNoofinteractiveobjs());
		cv.put("price", mOwnedBook.getPrice());
		cv.put("price_currency", mOwnedBook.getPriceCurrency());
		cv.put("project_desc", mOwnedBook.getProjectDesc());
		cv.put("project_pdf", mOwnedBook.getProjectPDF());
		cv.put("published_on", mOwnedBook.getPublishedOn());
		cv.put("publisher", mOwnedBook.getPublisher());
		cv.put("rating", mOwnedBook.getRating());

		mDb.update("ownedbookmeta", cv, "book_id = ?", new String[] { String.valueOf(mOwnedBook.getBookID()) });
	}

	/**
	 * This method returns the meta details of the given book.
	 * 
	 * @param bookId
	 *            The id of the book whose meta details are returned
	 * @return The book meta details, or null if none are stored
	 */
	public StoreBook getParticularOwnedBookMeta(String bookId) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query("ownedbookmeta", OwnedBookMetaModelConstants.ALL_COLUMNS, "book_id = ?",
				new String[] { String.valueOf(bookId) }, null, null, null);
		return getOwnedBookMeta(cursor);
	}

	/**
	 * This method deletes the meta details of the given book.
	 */
	public boolean delete(StoreBook mOwnedBook) {
		// Deletion goes by book id, so all meta rows of that book are removed.
		return delete(mOwnedBook.getBookID());
	}

	public boolean delete(String bookID) {
		boolean deleted = false;
		if (mDb == null) {
			open();
		}
		if (bookID != null) {
			// A null bookID deletes nothing and returns false. Otherwise every row with that
			// book_id is removed, and the result is true if at least one was.
			if (mDb.delete("ownedbookmeta", "book_id=?", new String[] { bookID }) > 0) {
				deleted = true;
			}
		}
		return deleted;
	}

	/**
	 * This method returns the first book meta of the cursor and closes it.
	 * 
	 * @param cursor
	 *            This holds the queried book meta rows.
	 * @return the book meta details, or null if the cursor is empty
	 */
	private StoreBook getOwnedBookMeta(Cursor cursor) {
		StoreBook mOwnedBook = null;
		// Only the first matching row is mapped, and the cursor is closed on both paths. With no
		// stored meta the result is null.
		if (cursor != null && cursor.moveToFirst()) {
			mOwnedBook = cursorToOwnedBook(cursor);
		}
		cursor.close();
		return mOwnedBook;
	}

	public ArrayList<StoreBook> getOwnedBooks() {
		if (mDb == null) {
			open();
		}

		Cursor cursor = mDb.query("ownedbookmeta", OwnedBookMetaModelConstants.ALL_COLUMNS, null, null, null, null, null);

		ArrayList<StoreBook> list = new ArrayList<StoreBook>();
		// Rows built here carry no image, video or interactive object counts. Only
		// cursorToOwnedBook sets those, so the list and the single lookup return different fields.
		while (cursor.moveToNext()) {
			StoreBook mOwnedBook = new StoreBook();
			mOwnedBook.setBookID(cursor.getString(cursor.getColumnIndex("book_id")));
			mOwnedBook.setCoverImage(cursor.getString(cursor.getColumnIndex("cover_image")));
			mOwnedBook.setCoverImageFileName(cursor.getString(cursor.getColumnIndex("cover_image_filename")));
			mOwnedBook.setDownloadLink(cursor.getString(cursor.getColumnIndex("download_link")));
			// The book name is kept in the owned books table
			OwnedBookDAO ownedBookDAO = ZenroNoApplication.getInstance().getOwnedBookDAO();
			// The shared DAO is opened and closed around each lookup, so every meta row costs one
			// extra query on owned_books. A meta row with no matching owned book gets an empty
			// name rather than null.
			ownedBookDAO.open();
			OwnedBook ownedBook = ownedBookDAO.getOwnedBookByBookId(mOwnedBook.getBookID());
			if(ownedBook != null) {
				mOwnedBook.setName(ownedBook.getBookName());
			}
			else {
				mOwnedBook.setName("");				
			}
			ownedBookDAO.close();
			mOwnedBook.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			mOwnedBook.setPriceCurrency(cursor.getString(cursor.getColumnIndex("price_currency")));
			mOwnedBook.setProjectDesc(cursor.getString(cursor.getColumnIndex("project_desc")));
			mOwnedBook.setProjectPDF(cursor.getString(cursor.getColumnIndex("project_pdf")));
			mOwnedBook.setPublishedOn(cursor.getString(cursor.getColumnIndex("published_on")));
			mOwnedBook.setPublisher(cursor.getString(cursor.getColumnIndex("publisher")));
			mOwnedBook.setRating(cursor.getString(cursor.getColumnIndex("rating")));

			list.add(mOwnedBook);
		}
		return list;
	}

	/**
	 * This method maps the current cursor row to <class>StoreBook</class>.
	 * 
	 * @param cursor
	 *            This holds the book meta row.
	 * @return Database contents containing book meta details
	 */
	private StoreBook cursorToOwnedBook(Cursor cursor) {
		StoreBook mOwnedBook = new StoreBook();
		mOwnedBook.setBookID(cursor.getString(cursor.getColumnIndex("book_id")));
		mOwnedBook.setCoverImage(cursor.getString(cursor.getColumnIndex("cover_image")));
		mOwnedBook.setCoverImageFileName(cursor.getString(cursor.getColumnIndex("cover_image_filename")));
		mOwnedBook.setDownloadLink(cursor.getString(cursor.getColumnIndex("download_link")));
		// The counts are read as text and parsed. A NULL or non-numeric value makes
		// Integer.parseInt throw NumberFormatException, so the whole lookup fails.
		mOwnedBook.setNoofimages(Integer.parseInt(cursor.getString(cursor.getColumnIndex("no_of_images"))));
		mOwnedBook.setNoofinteractiveobjs(Integer.parseInt(cursor.getString(cursor.getColumnIndex("no_of_interactive_objs"))));
		mOwnedBook.setNoofvideos(Integer.parseInt(cursor.getString(cursor.getColumnIndex("no_of_videos"))));
		mOwnedBook.setPrice(cursor.getString(cursor.getColumnIndex("price")));
		mOwnedBook.setPriceCurrency(cursor.getString(cursor.getColumnIndex("price_currency")));
		mOwnedBook.setProjectDesc(cursor.getString(cursor.getColumnIndex("project_desc")));
		mOwnedBook.setProjectPDF(cursor.getString(cursor.getColumnIndex("project_pdf")));
		mOwnedBook.setPublishedOn(cursor.getString(cursor.getColumnIndex("published_on")));
		mOwnedBook.setPublisher(cursor.getString(cursor.getColumnIndex("publisher")));
		mOwnedBook.setRating(cursor.getString(cursor.getColumnIndex("rating")));

		return mOwnedBook;
	}
}
