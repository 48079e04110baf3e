package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.book.OwnedBook;

import java.util.ArrayList;

/**
 * @Description This class will define the methods to insert the owned book details
 *              into the DB, retrieve the owned book details from the DB, delete the
 *              owned book details from the DB & update the owned book details.
 * 
 */

public class OwnedBookDAO extends CommonDAO {

	public OwnedBookDAO(Context ctx) {
		super(ctx);
	}

	/**
	 * This method deletes the given owned book by its row id.
	 */
	public boolean delete(OwnedBook book) {
		boolean deleted = false;
		// Deletion is keyed on the _id row id, not book_id. A book whose id is null deletes
		// nothing and returns false.
		Integer id = book.getId();
		if (id != null) {
			// The database is opened lazily on first use, and every method repeats this check.
			if (mDb == null) {
				open();
			}
			if (mDb.delete("owned_books", "_id=" + id, null) > 0) {
				deleted = true;
			}
		}
		return deleted;
	}

	/**
	 * Updates the row of the book if it already exists, otherwise inserts a new one.
	 */
	public long insert(OwnedBook book) {
		long result;
		// A null book gives -1, the same value a failed insert returns.
		if (book == null) {
			result = -1;
		} else {
			if (mDb == null) {
				open();
			}
			// An existing row is matched on book_id, not _id, so calling this twice for the same
			// book_id rewrites that row. The result differs by branch: here it is the number of
			// updated rows, below it is the new row id or -1 if the insert fails.
			if (checkBookExists(book.getBookId())) {
				ContentValues cv = new ContentValues();
				cv.put("book_id", book.getBookId());
				cv.put("book_name", book.getBookName());
				cv.put("book_uri", book.getUri());
				cv.put("book_version", book.getVersion());
				result = mDb.update("owned_books", cv, "book_id=?", new String[] { book.getBookId() });
			} else {
				ContentValues cv = new ContentValues();
				cv.put("book_id", book.getBookId());
				cv.put("book_name", book.getBookName());
				cv.put("book_uri", book.getUri());
				cv.put("book_version", book.getVersion());
				result = mDb.insert("owned_books", null, cv);
			}
		}
		return result;
	}

	public boolean checkBookExists(String bookID) {
		if (mDb == null) {
			open();
		}
		// String.valueOf turns a null bookID into the text "null" instead of throwing, so only a
		// stored "null" id would match.
		Cursor cursor = mDb.query("owned_books", OwnedBookModelConstants.OWNED_BOOK_ALL_COLUMNS, "book_id = ?",
				new String[] { String.valueOf(bookID) }, null, null, null);
		boolean isPresent;
		if(cursor != null && cursor.getCount() > 0) {
			isPresent = true;
		} else {
			isPresent = false;
		}
		cursor.close();
		return isPresent;
	}

	public OwnedBook getOwnedBookByBookId(String bookId){
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query("owned_books", OwnedBookModelConstants.OWNED_BOOK_ALL_COLUMNS, "book_id = ?",
				new String[] { String.valueOf(bookId) }, null, null, null);
		return getBook(cursor);
	}

	public ArrayList<OwnedBook> getOwnedBooks() {
		if (mDb == null) {
			open();
		}

		Cursor cursor = mDb.query("owned_books", OwnedBookModelConstants.OWNED_BOOK_ALL_COLUMNS, null, null, null, null, null);
		ArrayList<OwnedBook> list = new ArrayList<OwnedBook>();
		// Starting before the first row, moveToNext visits every row; an empty table gives an
		// empty list.
		while (cursor.moveToNext()) {
			OwnedBook ownedBook = new OwnedBook();
			ownedBook.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
			ownedBook.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
			ownedBook.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			ownedBook.setUri(cursor.getString(cursor.getColumnIndex("book_uri")));
			ownedBook.setVersion(cursor.getString(cursor.getColumnIndex("book_version")));
			list.add(ownedBook);
		}
		return list;
	}

	/**
	 * This method returns the first owned book of the cursor and closes it.
	 * 
	 * @param cursor
	 *            This holds the queried owned book rows.
	 * @return the owned book, or null if the cursor is empty
	 */
	private OwnedBook getBook(Cursor cursor) {
		OwnedBook ownedBook = null;

		// Only the first matching row is mapped; any further rows with the same book_id are
		// ignored. The cursor is closed whether or not a row was found.
		if (cursor != null && cursor.moveToFirst()) {
			ownedBook = cursorToOwnedBook(cursor);
		}
		cursor.close();
		return ownedBook;
	}

	/**
	 * This method maps the current cursor row to <class>OwnedBook</class>.
	 * 
	 * @param cursor
	 *            This holds the owned book row.
	 * @return Database contents containing owned book details
	 */
	private OwnedBook cursorToOwnedBook(Cursor cursor) {
		OwnedBook ownedBook = new OwnedBook();
		ownedBook.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		ownedBook.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
		ownedBook.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
		ownedBook.setUri(cursor.getString(cursor.getColumnIndex("book_uri")));
		ownedBook.setVersion(cursor.getString(cursor.getColumnIndex("book_version")));
		return ownedBook;
	}
}
