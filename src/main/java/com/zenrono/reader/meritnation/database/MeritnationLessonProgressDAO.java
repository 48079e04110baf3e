package com.zenrono.reader.meritnation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.MeritnationChapterProgress;
import com.zenrono.commonlibrary.page.data.MeritnationLessonProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.CommonDAO;
import com.zenrono.reader.meritnation.data.ProjectData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the read status of each lesson per user, chapter and content type (lesson_progress) and
 * keeps the chapter's percentage of read lessons in chapter_progress up to date. sent_status "0"
 * means not yet sent to the progress server, "1" sent.
 */
public class MeritnationLessonProgressDAO extends CommonDAO {

	private static final String SENT = "1";
	private static final String KEY_WHERE = "user_id = ? AND chapter_id = ? AND lesson_id = ? AND type = ?";

	public MeritnationLessonProgressDAO(final Context context) {
		super(context);
	}

	/**
	 * Adds the lesson's row unless one already exists for its user, chapter, lesson and type.
	 * 
	 * @return the row id of the new or existing row, -1 on failure
	 */
	public long insert(MeritnationLessonProgress lessonProgress, String studyToolSynced) {
		if (mDb == null)
			open();
		if (lessonProgress == null)
			return -1;
		long rowId;
		Cursor cursor = mDb.query("lesson_progress", new String[] { "_id" }, KEY_WHERE, keyArgs(lessonProgress), null, null, null);
		if (cursor.moveToFirst())
			rowId = cursor.getLong(0);
		else
			rowId = mDb.insert("lesson_progress", null, toContentValues(lessonProgress, studyToolSynced));
		cursor.close();
		return rowId;
	}

	/**
	 * Stores the lesson's read status (inserting the row if needed) without ever lowering it, so a
	 * read lesson that is opened again stays read, then recomputes its chapter's progress. The id
	 * of the row written is added to idList.
	 */
	public void updateLessonProgress(MeritnationLessonProgress lessonProgress, String studyToolSynced, ArrayList<String> idList) {
		if (mDb == null)
			open();
		long rowId = writeLessonProgress(lessonProgress, studyToolSynced);
		idList.add(String.valueOf(rowId));
		updateChapterProgress(lessonProgress.getUserId(), lessonProgress.getChapterId(), lessonProgress.getSubjectId(),
				lessonProgress.getContentType(), countLessons(lessonProgress.getUserId(), lessonProgress.getChapterId(),
						lessonProgress.getContentType()));
	}

	public boolean delete(MeritnationLessonProgress lessonProgress) {
		if (mDb == null)
			open();
		return mDb.delete("lesson_progress", KEY_WHERE, keyArgs(lessonProgress)) > 0;
	}

	/**
	 * Marks the given lessons as sent, as long as their stored read status is still the one sent.
	 */
	public void setSentStatusDone(List<MeritnationLessonProgress> lessonProgresses) {
		if (mDb == null)
			open();
		ContentValues values = new ContentValues();
		values.put("sent_status", SENT);
		for (MeritnationLessonProgress lessonProgress : lessonProgresses) {
			String[] key = keyArgs(lessonProgress);
			mDb.update("lesson_progress", values, KEY_WHERE + " AND read_status = ?",
					new String[] { key[0], key[1], key[2], key[3], String.valueOf(lessonProgress.getReadStatus()) });
		}
	}

	/**
	 * The user's lesson rows not yet sent to the progress server.
	 */
	public List<MeritnationLessonProgress> getProgressForSendingData(String userId) {
		if (mDb == null)
			open();
		Cursor cursor = mDb.query("lesson_progress", null, "user_id = ? AND (sent_status IS NULL OR sent_status <> ?)",
				new String[] { String.valueOf(userId), SENT }, null, null, "_id");
		List<MeritnationLessonProgress> list = new ArrayList<MeritnationLessonProgress>();
		while (cursor.moveToNext())
			list.add(cursorToLessonProgress(cursor));
		cursor.close();
		return list;
	}

	/**
	 * Stores the lessons the server reports as completed (as sent) and sets the progress of their
	 * chapters to read lessons / lesson count, the count taken from the matching ProjectData (the
	 * stored lessons of the chapter when none matches).
	 * 
	 * @return the number of lesson rows written
	 */
	public long insertAll(List<MeritnationLessonProgress> lessonProgresses, List<ProjectData> projectDatas) {
		if (mDb == null)
			open();
		long written = 0;
		// One entry per chapter and type, the last lesson of each standing for its chapter.
		Map<String, MeritnationLessonProgress> chapters = new LinkedHashMap<String, MeritnationLessonProgress>();
		for (MeritnationLessonProgress lessonProgress : lessonProgresses) {
			if (writeLessonProgress(lessonProgress, SENT) != -1)
				written++;
			chapters.put(lessonProgress.getChapterId() + "_" + lessonProgress.getContentType().getCode(), lessonProgress);
		}
		for (MeritnationLessonProgress lessonProgress : chapters.values()) {
			int lessonCount = countLessons(lessonProgress.getUserId(), lessonProgress.getChapterId(), lessonProgress.getContentType());
			if (projectDatas != null) {
				for (ProjectData projectData : projectDatas) {
					if (String.valueOf(projectData.getProject_id()).equals(lessonProgress.getChapterId())
							&& projectData.getSelection() == lessonProgress.getContentType() && projectData.getCount() > 0) {
						lessonCount = projectData.getCount();
						break;
					}
				}
			}
			updateChapterProgress(lessonProgress.getUserId(), lessonProgress.getChapterId(), lessonProgress.getSubjectId(),
					lessonProgress.getContentType(), lessonCount);
		}
		return written;
	}

	/**
	 * Inserts the lesson's row, or raises the stored read status to the given one (never lowers
	 * it) and then sets the sent status.
	 * 
	 * @return the row id, -1 if the insert failed
	 */
	private long writeLessonProgress(MeritnationLessonProgress lessonProgress, String sentStatus) {
		long rowId;
		Cursor cursor = mDb.query("lesson_progress", new String[] { "_id", "read_status" }, KEY_WHERE, keyArgs(lessonProgress),
				null, null, null);
		if (cursor.moveToFirst()) {
			rowId = cursor.getLong(0);
			if (lessonProgress.getReadStatus() > cursor.getInt(1)) {
				ContentValues values = new ContentValues();
				values.put("read_status", lessonProgress.getReadStatus());
				values.put("sent_status", sentStatus);
				mDb.update("lesson_progress", values, "_id = ?", new String[] { String.valueOf(rowId) });
			}
		} else {
			rowId = mDb.insert("lesson_progress", null, toContentValues(lessonProgress, sentStatus));
		}
		cursor.close();
		return rowId;
	}

	/**
	 * The number of distinct lessons stored for the user's chapter and type.
	 */
	private int countLessons(String userId, String chapterId, UserSelection type) {
		return count("SELECT COUNT(DISTINCT lesson_id) FROM lesson_progress WHERE user_id = ? AND chapter_id = ? AND type = ?",
				new String[] { String.valueOf(userId), String.valueOf(chapterId), String.valueOf(type.getCode()) });
	}

	/**
	 * Sets the chapter's progress to the percentage of its lessons the user has read (read status 1),
	 * inserting its chapter_progress row if there is none.
	 */
	private void updateChapterProgress(String userId, String chapterId, String subjectId, UserSelection type, int lessonCount) {
		int readCount = count("SELECT COUNT(DISTINCT lesson_id) FROM lesson_progress WHERE user_id = ? AND chapter_id = ? AND type = ?"
				+ " AND read_status = 1", new String[] { String.valueOf(userId), String.valueOf(chapterId), String.valueOf(type.getCode()) });
		int progress = lessonCount > 0 ? Math.min(100, readCount * 100 / lessonCount) : 0;

		MeritnationChapterProgress chapterProgress = new MeritnationChapterProgress();
		chapterProgress.setUserId(userId);
		chapterProgress.setChapterId(chapterId);
		chapterProgress.setSubjectId(subjectId);
		chapterProgress.setContentType(type);
		chapterProgress.setProgress(progress);

		MeritnationChapterProgressDAO chapterProgressDAO = ZenroNoApplication.getInstance().getMeritnationChapterProgressDAO();
		chapterProgressDAO.open();
		if (chapterProgressDAO.getChapterProgress(chapterId, userId, type.getCode()) != null)
			chapterProgressDAO.updateChapterProgress(chapterProgress);
		else
			chapterProgressDAO.insert(chapterProgress);
		chapterProgressDAO.close();
	}

	private int count(String sql, String[] args) {
		Cursor cursor = mDb.rawQuery(sql, args);
		int count = 0;
		if (cursor.moveToFirst())
			count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	private String[] keyArgs(MeritnationLessonProgress lessonProgress) {
		return new String[] { String.valueOf(lessonProgress.getUserId()), String.valueOf(lessonProgress.getChapterId()),
				String.valueOf(lessonProgress.getLessonId()), String.valueOf(lessonProgress.getContentType().getCode()) };
	}

	private ContentValues toContentValues(MeritnationLessonProgress lessonProgress, String sentStatus) {
		ContentValues values = new ContentValues();
		values.put("user_id", lessonProgress.getUserId());
		values.put("chapter_id", lessonProgress.getChapterId());
		values.put("type", lessonProgress.getContentType().getCode());
		values.put("subject_id", lessonProgress.getSubjectId());
		values.put("lesson_id", lessonProgress.getLessonId());
		values.put("sent_status", sentStatus);
		values.put("read_status", lessonProgress.getReadStatus());
		return values;
	}

	private MeritnationLessonProgress cursorToLessonProgress(Cursor cursor) {
		MeritnationLessonProgress lessonProgress = new MeritnationLessonProgress();
		lessonProgress.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
		lessonProgress.setChapterId(cursor.getString(cursor.getColumnIndex("chapter_id")));
		lessonProgress.setContentType(UserSelection.getValue(cursor.getInt(cursor.getColumnIndex("type"))));
		lessonProgress.setSubjectId(cursor.getString(cursor.getColumnIndex("subject_id")));
		lessonProgress.setLessonId(cursor.getString(cursor.getColumnIndex("lesson_id")));
		lessonProgress.setReadStatus(cursor.getInt(cursor.getColumnIndex("read_status")));
		return lessonProgress;
	}
}
