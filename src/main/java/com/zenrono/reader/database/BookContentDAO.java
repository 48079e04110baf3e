/*
 * Maps topic objects to rows of the book_content table created by CommonDAO's helper, and reads
 * them back. Each public method opens the shared database lazily when mDb is null. Every query
 * funnels through the same cursor-to-list loop, which builds one topic per row with cursorToBook
 * and closes the cursor. The user id is stored in the _id column, and the content type is stored
 * as its code.
 */
package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.meritnation.data.MeritnationTopic;

import java.util.ArrayList;
import java.util.List;

public class BookContentDAO extends CommonDAO {

	public BookContentDAO(Context ctx) {
		super(ctx);
	}

	/**
	 * Insert topic content
	 */

	public long insert(MeritnationTopic meritnationTopic) {
		// Returns -1 for a null topic, the same value SQLiteDatabase.insert gives on failure;
		// otherwise it returns the new row id.
		if (mDb == null)
			open();
		long result;
		if (meritnationTopic == null) {
			result = -1;
		} else {
			ContentValues cv = new ContentValues();

			cv.put("book_chapter_id", meritnationTopic.getChapterId());
			cv.put("book_content", meritnationTopic.getTopicContent());
			cv.put("content_type", meritnationTopic.getContentType().getCode());
			cv.put("book_lesson_id", meritnationTopic.getLessonId());
			cv.put("book_subject_id", meritnationTopic.getSubjectId());
			cv.put("book_topic_id", meritnationTopic.getTopicId());
			cv.put("_id", meritnationTopic.getUserId());

			result = mDb.insert("book_content", null, cv);
		}

		return result;
	}

	/**
	 * Chapter and subject ids are strings on the topic; a non-numeric value makes parseInt throw
	 * NumberFormatException.
	 */
	public boolean delete(MeritnationTopic meritnationTopic) {
		if (mDb == null)
			open();
		String chapterId = meritnationTopic.getChapterId();
		String subjectId = meritnationTopic.getSubjectId();
		return delete(Integer.parseInt(chapterId), Integer.parseInt(subjectId));
	}

	/**
	 * Removes every row for the chapter and subject pair and returns true if at least one went. It
	 * does not open the database itself, so open() must have been called first.
	 */
	public boolean delete(int chapterId, int subjectId) {
		return mDb.delete("book_content",
				"book_chapter_id" + "=" + chapterId + " AND "
						+ "book_subject_id" + "=" + subjectId, null) > 0;
	}

	public List<MeritnationTopic> getBookTopicsById(int chapterId, int subjectId) {
		if (mDb == null)
			open();
		// The ids are quoted to match the text columns, e.g. chapter 4 and subject 7 give
		// "book_chapter_id = '4' AND book_subject_id = '7'".
		Cursor cursor = mDb.query("book_content",
				BookContentModelConstants.BOOK_ALL_COLUMNS, "book_chapter_id" + " = '"
						+ chapterId + "' AND " + "book_subject_id" + " = '" + subjectId + "'",
				null, null, null, null);
		return getTopicList(cursor);

	}

	public List<MeritnationTopic> getLessonTopicsById(int chapterId, int subjectId, int lessonId) {
		if (mDb == null)
			open();
		Cursor cursor = mDb.query("book_content",
				BookContentModelConstants.BOOK_ALL_COLUMNS, "book_chapter_id" + " = '"
						+ chapterId + "' AND " + "book_subject_id" + " = '" + subjectId
						+ "' AND " + "book_lesson_id" + " = '" + lessonId + "'", null, null,
				null, null);
		return getTopicList(cursor);

	}

	public List<MeritnationTopic> getSubjectTopicsById(int subjectId) {
		if (mDb == null)
			open();
		Cursor cursor = mDb.query("book_content",
				BookContentModelConstants.BOOK_ALL_COLUMNS, "book_subject_id" + " = '"
						+ subjectId + "'", null, null, null, null);
		return getTopicList(cursor);

	}

	/**
	 * On an empty cursor moveToFirst leaves it after the last row, so an empty list comes back.
	 * The cursor is closed here, so callers must not reuse it.
	 */
	private List<MeritnationTopic> getTopicList(Cursor cursor) {
		List<MeritnationTopic> meritnationTopics = new ArrayList<MeritnationTopic>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MeritnationTopic book = cursorToBook(cursor);
				meritnationTopics.add(book);
				cursor.moveToNext();
			}
		}
		// make sure to close the cursor
		cursor.close();
		return meritnationTopics;
	}

	/**
	 * Public form of the same loop for a cursor the caller built; it also closes that cursor.
	 */
	public List<MeritnationTopic> getTopicListForSubject(Cursor cursor) {
		List<MeritnationTopic> meritnationTopics = new ArrayList<MeritnationTopic>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MeritnationTopic book = cursorToBook(cursor);
				meritnationTopics.add(book);
				cursor.moveToNext();
			}
		}
		// make sure to close the cursor
		cursor.close();
		return meritnationTopics;
	}

	private MeritnationTopic cursorToBook(Cursor cursor) {
		MeritnationTopic meritnationTopic = new MeritnationTopic();
		meritnationTopic.setChapterId(cursor.getString(cursor.getColumnIndex("book_chapter_id")));
		// The stored integer code is turned back into the UserSelection value that insert wrote.
		meritnationTopic.setContentType(LoginLibUtils.UserSelection.getValue(cursor.getInt(cursor.getColumnIndex("content_type"))));
		meritnationTopic.setLessonId(cursor.getString(cursor.getColumnIndex("book_lesson_id")));
		meritnationTopic.setSubjectId(cursor.getString(cursor.getColumnIndex("book_subject_id")));
		meritnationTopic.setTopicContent(cursor.getString(cursor.getColumnIndex("book_content")));
		meritnationTopic.setTopicId(cursor.getString(cursor.getColumnIndex("book_topic_id")));
		meritnationTopic.setUserId(cursor.getString(cursor.getColumnIndex("_id")));
		return meritnationTopic;
	}
}
