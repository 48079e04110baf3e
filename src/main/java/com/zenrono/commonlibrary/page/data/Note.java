/*
 * Holds one note's text or audio, its position in the page and its sync IDs.
 * HtmlJsonWriterUtil.writeNewHTMLNoteJson turns a list of these into the JSON array the topic page
 * reads, renaming several fields on the way. The fields are plain values with no checks, so a note
 * reaches that JSON exactly as its setters left it.
 */
package com.zenrono.commonlibrary.page.data;

import java.io.Serializable;

/**
 * A text or audio note a user made on a book page; one row of notes_table.
 */
public class Note implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Written as "id", the number the page hands back on a click. As an int it is 0 until set,
	 * unlike Highlight's nullable Integer.
	 */
	private int noteId;
	private String noteTopic;
	/**
	 * The note text; the page JSON calls it "text".
	 */
	private String noteStory;
	private String noteHtmlData;
	private String noteCreateDate;
	/**
	 * Goes into the page JSON as "lessonId".
	 */
	private int notePageNumber;
	private int topicId;
	/**
	 * Copied unchecked into the JSON's "noteType", where the page expects "text" or "audio".
	 */
	private String noteType;
	private String noteBookId;
	/**
	 * Floats kept apart from noteHtmlData; the page JSON carries neither coordinate.
	 */
	private float noteXCoordinate;
	private float noteYCoordinate;
	private String noteAudio;
	private long serverDownloaded;
	/**
	 * Written as "globalUniqId" next to id, so a note carries both a local and a global
	 * identifier.
	 */
	private long globalUniqueId;

	public int getNoteId() {
		return noteId;
	}

	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}

	public String getNoteTopic() {
		return noteTopic;
	}

	public void setNoteTopic(String noteTopic) {
		this.noteTopic = noteTopic;
	}

	public String getNoteStory() {
		return noteStory;
	}

	public void setNoteStory(String noteStory) {
		this.noteStory = noteStory;
	}

	/**
	 * Position of the note in an HTML page (the selection path), stored in html_position.
	 */
	public String getNoteHtmlData() {
		return noteHtmlData;
	}

	public void setNoteHtmlData(String noteHtmlData) {
		this.noteHtmlData = noteHtmlData;
	}

	public String getNoteCreateDate() {
		return noteCreateDate;
	}

	public void setNoteCreateDate(String noteCreateDate) {
		this.noteCreateDate = noteCreateDate;
	}

	public int getNotePageNumber() {
		return notePageNumber;
	}

	public void setNotePageNumber(int notePageNumber) {
		this.notePageNumber = notePageNumber;
	}

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public String getNoteType() {
		return noteType;
	}

	public void setNoteType(String noteType) {
		this.noteType = noteType;
	}

	public String getNoteBookId() {
		return noteBookId;
	}

	public void setNoteBookId(String noteBookId) {
		this.noteBookId = noteBookId;
	}

	public float getNoteXCoordinate() {
		return noteXCoordinate;
	}

	public void setNoteXCoordinate(float noteXCoordinate) {
		this.noteXCoordinate = noteXCoordinate;
	}

	public float getNoteYCoordinate() {
		return noteYCoordinate;
	}

	public void setNoteYCoordinate(float noteYCoordinate) {
		this.noteYCoordinate = noteYCoordinate;
	}

	public String getNoteAudio() {
		return noteAudio;
	}

	public void setNoteAudio(String noteAudio) {
		this.noteAudio = noteAudio;
	}

	/**
	 * 1 when the note is on the server (imported from it or uploaded), 0 when only local.
	 */
	public long getServerDownloaded() {
		return serverDownloaded;
	}

	public void setServerDownloaded(long serverDownloaded) {
		this.serverDownloaded = serverDownloaded;
	}

	public long getGlobalUniqueId() {
		return globalUniqueId;
	}

	public void setGlobalUniqueId(long globalUniqueId) {
		this.globalUniqueId = globalUniqueId;
	}
}
