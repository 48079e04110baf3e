package com.zenrono.commonlibrary.jsonwrite;

/**
 * A note in the sync JSON: its type ("text" or "audio"), title, text and audio file.
 */
public class NotesJSONWriteObject extends JSONWriteObject {

	private String noteType;
	private String title;
	private String text;
	private String audioFile;

	public String getNoteType() {
		return noteType;
	}

	public void setNoteType(String noteType) {
		this.noteType = noteType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setAudioFile(String audioFile) {
		this.audioFile = audioFile;
	}
}
