package com.zenrono.reader.meritnation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.MeritnationChapterProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.reader.database.CommonDAO;

import java.util.ArrayList;

/**
 * Stores per user, chapter and content type how much of a chapter has been read (chapter_progress,
 * progress 0-100). The type is a UserSelection code.
 */
public class MeritnationChapterProgressDAO extends CommonDAO {

	public MeritnationChapterProgressDAO(final Context context) {
		super(context);
	}

	/**
	 * @return the progress of the chapter, or null if none is stored
	 */
	public MeritnationChapterProgress getChapterProgress(String chapterId, String userId, int type) {
		if (mDb == null)
			open();
		Cursor cursor = mDb.query("chapter_progress", null, "chapter_id = ? AND user_id = ? AND type = ?",
				new String[] { String.valueOf(chapterId), String.valueOf(userId), String.valueOf(type) }, null, null, null);
		MeritnationChapterProgress chapterProgress = null;
		if (cursor.moveToFirst())
			chapterProgress = cursorToChapterProgress(cursor);
		cursor.close();
		return chapterProgress;
	}

	/**
	 * The progress of every stored chapter of the subject (group) for the user and type.
	 */
	public ArrayList<MeritnationChapterProgress> getAllChapterProgress(String subjectId, String userId, int type) {
		if (mDb == null)
			open();
		Cursor cursor = mDb.query("chapter_progress", null, "subject_id = ? AND user_id = ? AND type = ?",
				new String[] { String.valueOf(subjectId), String.valueOf(userId), String.valueOf(type) }, null, null, null);
		ArrayList<MeritnationChapterProgress> list = new ArrayList<MeritnationChapterProgress>();
		while (cursor.moveToNext())
			list.add(cursorToChapterProgress(cursor));
		cursor.close();
		return list;
	}

	/**
	 * Deletes the progress rows of the chapter for its user and type.
	 */
	public boolean delete(MeritnationChapterProgress chapterProgress) {
		if (mDb == null)
			open();
		return mDb.delete("chapter_progress", "chapter_id = ? AND user_id = ? AND type = ?",
				new String[] { chapterProgress.getChapterId(), chapterProgress.getUserId(),
						String.valueOf(chapterProgress.getContentType().getCode()) }) > 0;
	}

	/**
	 * Stores the new progress of the chapter for its user and type.
	 */
	public void updateChapterProgress(MeritnationChapterProgress chapterProgress) {
		if (mDb == null)
			open();
		ContentValues values = new ContentValues();
		values.put("subject_id", chapterProgress.getSubjectId());
		values.put("progress", chapterProgress.getProgress());
		mDb.update("chapter_progress", values, "chapter_id = ? AND user_id = ? AND type = ?",
				new String[] { chapterProgress.getChapterId(), chapterProgress.getUserId(),
						String.valueOf(chapterProgress.getContentType().getCode()) });
	}

	/**
	 * @return the new row id, or -1 on failure or for a null progress
	 */
	public long insert(MeritnationChapterProgress chapterProgress) {
		if (mDb == null)
			open();
		if (chapterProgress == null)
			return -1;
		ContentValues values = new ContentValues();
		values.put("user_id", chapterProgress.getUserId());
		values.put("type", chapterProgress.getContentType().getCode());
		values.put("chapter_id", chapterProgress.getChapterId());
		values.put("subject_id", chapterProgress.getSubjectId());
		values.put("progress", chapterProgress.getProgress());
		return mDb.insert("chapter_progress", null, values);
	}

	private MeritnationChapterProgress cursorToChapterProgress(Cursor cursor) {
		MeritnationChapterProgress chapterProgress = new MeritnationChapterProgress();
		chapterProgress.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
		chapterProgress.setContentType(UserSelection.getValue(cursor.getInt(cursor.getColumnIndex("type"))));
		chapterProgress.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
		chapterProgress.setSubjectId(cursor.getString(cursor.getColumnIndex("subject_id")));
		chapterProgress.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
		return chapterProgress;
	}
}
