/*
 * Routes note storage calls to a NoteDAO taken from the application object when constructed,
 * keeping no other state. Notes can be looked up per book, per page with or without a topic id,
 * per XPath selection within a topic, or by id. They can also be counted per page. Updates and
 * flag or local-delete calls return nothing.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.NoteDAO;

import java.util.List;

public class NoteManager {
	
	private NoteDAO noteDAO;
	
	public NoteManager() {
		noteDAO = ZenroNoApplication.getInstance().getNoteDAO();
	}

	/**
	 * Converts a null result or an android SQLException from open() into false, printing the stack
	 * trace instead of propagating it.
	 */
	public boolean openNoteDB() {
		boolean isOpen = false;
		try {
			isOpen = (getNoteDAO().open() != null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isOpen;
	}
	
	public void closeNoteDB() {
		getNoteDAO().close();
	}

	public long insert(Note note) {
		return getNoteDAO().insert(note);
	}

	public void updateNote(Note note) {
		getNoteDAO().updateNote(note);	
	}
	
	public boolean delete(Note note) {
		return getNoteDAO().delete(note);
	}
	
	public boolean delete(Integer note_id) {
		return getNoteDAO().delete(note_id);
	}

	public List<Note> getAllBookNotes(String bookId) {
		return getNoteDAO().getAllBookNotes(bookId);
	}
	
	public List<Note> getAllPageBookNotes(String bookId, int pageNumber) {
		return getNoteDAO().getAllPageBookNotes(bookId, pageNumber);
	}
	
	public List<Note> getAllPageBookNotes(String bookId, int pageNumber, int topicId) {
		return getNoteDAO().getAllPageBookNotes(bookId, pageNumber, topicId);
	}
	
	/**
	 * Adds an XPath selection string to the book, page and topic filters. The result is a list, so
	 * it can hold more than one note.
	 */
	public List<Note> getNoteByXpath(String bookId, int pageNumber, int topicId, String xpathSelection) {
		return getNoteDAO().getNoteByXpath(bookId, pageNumber, topicId, xpathSelection);
	}

	/**
	 * Takes only a page number and no book id, so any scoping to a book is left to the DAO.
	 */
	public int getNoteCountOnParticularPage(int pageNo) {
		return getNoteDAO().getNoteCountOnParticularPage(pageNo);
	}

	public NoteDAO getNoteDAO() {
		return noteDAO;
	}

	public void setNoteDAO(NoteDAO noteDAO) {
		this.noteDAO = noteDAO;
	}

	public Note getNoteById(int note_id) {
		return getNoteDAO().getNoteById(note_id);
	}

	public void updateFlag(String bookId) {
		getNoteDAO().updateFlag(bookId);
	}

	public void deleteLocal(String bookId) {
		getNoteDAO().deleteLocal(bookId);	
	}
}
