package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.Pen;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.onelearncommonlibrary.customs.CustomPath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description This class will define the methods to insert the pen paths drawn
 *              from user, into the DB, retrieve the pen paths drawn from user
 *              from the DB & delete the pen paths drawn from user from the DB.
 * 
 */
public class PenDAO extends CommonDAO {

	public PenDAO(Context ctx) {
		super(ctx);
	}

	/**
	 * This method stores the pen path drawn from user in the DB.
	 * 
	 * @param pen
	 *            The pen drawing of the user on the page.
	 */
	public void insert(Pen pen) {
		if (mDb == null) {
			open();
		}
		String penPath = null;
		if (pen != null) {
			try {
				if (pen.getPenPath() != null) {
					// The path is serialized to a string before storing. If that fails, the method
					// returns without inserting any row. A pen with a null path is stored with a
					// NULL pen_path.
					penPath = CommonUtils.toString(pen.getPenPath());
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			ContentValues cv = new ContentValues();
			cv.put("pen_page_no", pen.getPageNo());
			cv.put("pen_path", penPath);
			// Rows are tagged with the current username, and the page query filters on it, so each
			// user reads back only their own paths.
			cv.put("user_id", username);
			cv.put("pen_color", pen.getPenColor());
			cv.put("pen_stroke", pen.getPenStrokeWidth());
			cv.put("pen_book_id", pen.getBookId());
			mDb.insert("pen", null, cv);
		}
	}

	/**
	 * This method returns the pen paths drawn from user on a page of a book.
	 * 
	 * @param bookId
	 *            The id of the book.
	 * @param pageNumber
	 *            Page number from the document.
	 * 
	 * @return List of pen paths drawn from user.
	 */
	public List<Pen> getAllPageBookPenPaths(String bookId, int pageNumber) {
		if (mDb == null) {
			open();
		}

		Cursor cursor = mDb.query("pen", PenModelConstants.PEN_ALL_COLUMNS, "user_id = ? AND pen_page_no = " + pageNumber
				+ " AND pen_book_id = ?", new String[] { String.valueOf(username), String.valueOf(bookId) }, null, null, null);

		return getPenPathList(cursor);
	}

	/**
	 * This method deletes the user drawn paths from the page and book of the given pen.
	 * 
	 * @param pen
	 *            Instance of the <class> Pen</class>
	 * @return true if any path was deleted
	 */
	public boolean delete(Pen pen) {
		return delete(pen.getBookId(), pen.getPageNo());
	}

	/**
	 * This method deletes the user drawn paths of the selected page of a book.
	 * 
	 * @param penBookId
	 *            The id of the book.
	 * @param penPageNo
	 *            Page number from document.
	 * @return true if any path was deleted
	 */
	public boolean delete(String penBookId, Integer penPageNo) {
		boolean deleted = false;
		if (mDb == null) {
			open();
		}
		if (penPageNo != null) {
			// Only the current user's paths on that page of that book go, as the page query reads
			// them.
			if (mDb.delete("pen", "user_id = ? AND pen_page_no = ? AND pen_book_id = ?",
					new String[] { String.valueOf(username), String.valueOf(penPageNo), String.valueOf(penBookId) }) > 0) {
				deleted = true;
			}
		}
		return deleted;
	}

	/**
	 * This class returns a list of user drawn paths in a page of the document.
	 * 
	 * @param cursor
	 *            This holds the selected user drawn paths from a specific page in
	 *            the document.
	 * @return list of user drawn paths
	 */
	private List<Pen> getPenPathList(Cursor cursor) {
		List<Pen> penPaths = new ArrayList<Pen>();
		Pen pen;

		if (cursor != null) {
			// On an empty cursor, moveToFirst leaves it after the last row, so the loop never runs
			// and the list is empty.
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				pen = cursorToPen(cursor);
				penPaths.add(pen);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return penPaths;
	}

	/**
	 * This method maps the pen drawn on the page to <class>Pen</class>.
	 * 
	 * @param cursor
	 *            This holds the a pen drawn on the page
	 * @return Database contents containing pen path details
	 */
	private Pen cursorToPen(Cursor cursor) {
		Pen pen = new Pen();
		pen.setPageNo(cursor.getInt(cursor.getColumnIndex("pen_page_no")));
		try {
			// The stored string is deserialized back into a CustomPath. If that fails, only the
			// stack trace is printed and the pen is still returned, with its path left unset.
			pen.setPenPath((CustomPath) CommonUtils.fromString(cursor.getString(cursor.getColumnIndex("pen_path"))));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		pen.setPenColor(cursor.getInt(cursor.getColumnIndex("pen_color")));
		pen.setPenStrokeWidth(cursor.getInt(cursor.getColumnIndex("pen_stroke")));
		pen.setBookId(cursor.getString(cursor.getColumnIndex("pen_book_id")));
		return pen;
	}
}
