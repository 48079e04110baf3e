package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.Note;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the notes a user makes on book pages in notes_table, reads them back per book, page,
 * topic or HTML position, and marks or clears the ones that are on the server.
 */
public class NoteDAO extends CommonDAO {

	public NoteDAO(Context ctx) {
		super(ctx);
	}

	/**
	 * This method inserts the given note, tagged with the current username.
	 * 
	 * @return the new row id, or -1 on failure or for a null note
	 */
	public long insert(Note note) {
		if (mDb == null) {
			open();
		}
		if (note == null) {
			return -1;
		}
		ContentValues cv = toContentValues(note);
		cv.put("user_id", username);
		return mDb.insert("notes_table", null, cv);
	}

	/**
	 * This method stores the text, type and audio file of the note with the given note id, the
	 * parts the note dialog edits.
	 */
	public void updateNote(Note note) {
		if (mDb == null) {
			open();
		}
		ContentValues cv = new ContentValues();
		cv.put("note_story", note.getNoteStory());
		cv.put("note_type", note.getNoteType());
		cv.put("note_audio", note.getNoteAudio());
		mDb.update("notes_table", cv, "_id = ?", new String[] { String.valueOf(note.getNoteId()) });
	}

	public boolean delete(Note note) {
		return delete(note.getNoteId());
	}

	public boolean delete(Integer noteId) {
		boolean deleted = false;
		if (mDb == null) {
			open();
		}
		if (noteId != null) {
			if (mDb.delete("notes_table", "_id = ?", new String[] { String.valueOf(noteId) }) > 0) {
				deleted = true;
			}
		}
		return deleted;
	}

	public List<Note> getAllBookNotes(String bookId) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query("notes_table", null, "user_id = ? AND note_book_id = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId) }, null, null, null);
		return getNoteList(cursor);
	}

	public List<Note> getAllPageBookNotes(String bookId, int pageNumber) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query("notes_table", null, "user_id = ? AND note_book_id = ? AND note_page_no = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId), String.valueOf(pageNumber) }, null, null, null);
		return getNoteList(cursor);
	}

	/**
	 * The notes of one topic of a page (an HTML lesson is a page, its topics are numbered).
	 */
	public List<Note> getAllPageBookNotes(String bookId, int pageNumber, int topicId) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query("notes_table", null,
				"user_id = ? AND note_book_id = ? AND note_page_no = ? AND note_topic_id = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId), String.valueOf(pageNumber),
						String.valueOf(topicId) }, null, null, null);
		return getNoteList(cursor);
	}

	/**
	 * The notes of a topic whose HTML position equals the given selection path.
	 */
	public List<Note> getNoteByXpath(String bookId, int pageNumber, int topicId, String xpathSelection) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query("notes_table", null,
				"user_id = ? AND note_book_id = ? AND note_page_no = ? AND note_topic_id = ? AND html_position = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId), String.valueOf(pageNumber),
						String.valueOf(topicId), String.valueOf(xpathSelection) }, null, null, null);
		return getNoteList(cursor);
	}

	/**
	 * The number of the current user's notes on the given page number, over all books.
	 */
	public int getNoteCountOnParticularPage(int pageNo) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM notes_table WHERE user_id = ? AND note_page_no = ?",
				new String[] { String.valueOf(username), String.valueOf(pageNo) });
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * @return the note with the given row id, or null if there is none
	 */
	public Note getNoteById(int noteId) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query("notes_table", null, "_id = ?", new String[] { String.valueOf(noteId) }, null, null,
				null);
		Note note = null;
		if (cursor.moveToFirst()) {
			note = cursorToNote(cursor);
		}
		cursor.close();
		return note;
	}

	/**
	 * Marks the current user's notes of the book as being on the server (before they are uploaded).
	 */
	public void updateFlag(String bookId) {
		if (mDb == null) {
			open();
		}
		ContentValues cv = new ContentValues();
		cv.put("server_downloaded", 1);
		mDb.update("notes_table", cv, "user_id = ? AND note_book_id = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId) });
	}

	/**
	 * Removes the current user's notes of the book that are on the server, so that importing the
	 * server's copy does not duplicate them. Notes only made locally stay.
	 */
	public void deleteLocal(String bookId) {
		if (mDb == null) {
			open();
		}
		mDb.delete("notes_table", "user_id = ? AND note_book_id = ? AND server_downloaded = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId), "1" });
	}

	private ContentValues toContentValues(Note note) {
		ContentValues cv = new ContentValues();
		cv.put("note_topic", note.getNoteTopic());
		cv.put("note_story", note.getNoteStory());
		cv.put("html_position", note.getNoteHtmlData());
		cv.put("note_create_date", note.getNoteCreateDate());
		cv.put("note_page_no", note.getNotePageNumber());
		cv.put("note_topic_id", note.getTopicId());
		cv.put("note_type", note.getNoteType());
		cv.put("note_book_id", note.getNoteBookId());
		cv.put("note_x", note.getNoteXCoordinate());
		cv.put("note_y", note.getNoteYCoordinate());
		cv.put("note_audio", note.getNoteAudio());
		cv.put("server_downloaded", note.getServerDownloaded());
		cv.put("global_unique_id", note.getGlobalUniqueId());
		return cv;
	}

	/**
	 * This method returns the notes held by the cursor and closes it.
	 */
	private List<Note> getNoteList(Cursor cursor) {
		List<Note> notes = new ArrayList<Note>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				notes.add(cursorToNote(cursor));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return notes;
	}

	private Note cursorToNote(Cursor cursor) {
		Note note = new Note();
		note.setNoteId(cursor.getInt(cursor.getColumnIndex("_id")));
		note.setNoteTopic(cursor.getString(cursor.getColumnIndex("note_topic")));
		note.setNoteStory(cursor.getString(cursor.getColumnIndex("note_story")));
		note.setNoteHtmlData(cursor.getString(cursor.getColumnIndex("html_position")));
		note.setNoteCreateDate(cursor.getString(cursor.getColumnIndex("note_create_date")));
		note.setNotePageNumber(cursor.getInt(cursor.getColumnIndex("note_page_no")));
		note.setTopicId(cursor.getInt(cursor.getColumnIndex("note_topic_id")));
		note.setNoteType(cursor.getString(cursor.getColumnIndex("note_type")));
		note.setNoteBookId(cursor.getString(cursor.getColumnIndex("note_book_id")));
		note.setNoteXCoordinate(cursor.getFloat(cursor.getColumnIndex("note_x")));
		note.setNoteYCoordinate(cursor.getFloat(cursor.getColumnIndex("note_y")));
		note.setNoteAudio(cursor.getString(cursor.getColumnIndex("note_audio")));
		note.setServerDownloaded(cursor.getLong(cursor.getColumnIndex("server_downloaded")));
		note.setGlobalUniqueId(cursor.getLong(cursor.getColumnIndex("global_unique_id")));
		return note;
	}
}
