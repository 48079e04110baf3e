package com.zenrono.htmllibrary.util;

import android.content.Context;

import com.google.gson.stream.JsonWriter;
import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.commonlibrary.page.data.Note;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

/**
 * Writes the notes or highlights of one topic as the JSON that the topic page's script reads
 * (createNotes / createHighlights), to a file in the book folder, and returns it.
 * <p>
 * Notes: [{"id":int, "globalUniqId":long, "lessonId":int, "topicId":int, "htmlData":string,
 * "noteType":"text"|"audio", "text":string}]<br>
 * Highlights: [{"id":int, "globalUniqId":long, "lessonId":int, "topicId":int, "htmlData":string,
 * "color":"#rrggbb"}]<br>
 * htmlData is the position string the page itself passed when the note or highlight was made;
 * id is the one the page hands back to Android.noteClicked.
 */
public class HtmlJsonWriterUtil {

	public static String writeNewHTMLNoteJson(String jsonFile, List<Note> notes, String bookId, Context context) {
		StringWriter json = new StringWriter();
		try {
			JsonWriter writer = new JsonWriter(json);
			writer.beginArray();
			for (Note note : notes) {
				writer.beginObject();
				writer.name("id").value(note.getNoteId());
				writer.name("globalUniqId").value(note.getGlobalUniqueId());
				writer.name("lessonId").value(note.getNotePageNumber());
				writer.name("topicId").value(note.getTopicId());
				writer.name("htmlData").value(note.getNoteHtmlData());
				writer.name("noteType").value(note.getNoteType());
				writer.name("text").value(note.getNoteStory());
				writer.endObject();
			}
			writer.endArray();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeFile(jsonFile, json.toString());
		return json.toString();
	}

	public static String writeNewHTMLHighlightJson(String jsonFile, List<Highlight> highlights, String bookId, Context context) {
		StringWriter json = new StringWriter();
		try {
			JsonWriter writer = new JsonWriter(json);
			// ' < > & = as unicode escapes: the text goes into a single-quoted javascript: call
			// (HTMLBookActivity.highlightCreated passes it unescaped)
			writer.setHtmlSafe(true);
			writer.beginArray();
			for (Highlight highlight : highlights) {
				writer.beginObject();
				writer.name("id").value(highlight.getHighlightId());
				writer.name("globalUniqId").value(highlight.getGlobalUniqueId());
				writer.name("lessonId").value(highlight.getPageNumber());
				writer.name("topicId").value(highlight.getTopicId());
				writer.name("htmlData").value(highlight.getHtmlData());
				// Color.BLUE (0xff0000ff) becomes "#0000ff"
				writer.name("color").value(String.format("#%06x", highlight.getColor() & 0xFFFFFF));
				writer.endObject();
			}
			writer.endArray();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeFile(jsonFile, json.toString());
		return json.toString();
	}

	/** Replaces the file's contents; the JSON is returned even when the file cannot be written. */
	private static void writeFile(String jsonFile, String json) {
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(jsonFile), "UTF-8");
			try {
				out.write(json);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
