/*
 * Serializes a list of note and highlight annotations into a JSON array file on disk. It then
 * reads that file back as a string and posts it as a form-encoded request to a remote action
 * endpoint, together with the stored user's login details and a book id. writeBookJson writes the
 * file and calls syncJson itself, so callers normally use only the first method. syncJson can also
 * be called directly with any JSON string. Checked I/O and HTTP exceptions are printed and
 * swallowed, and neither method returns a result.
 */
package com.zenrono.reader.utils;

import android.content.Context;

import com.google.gson.stream.JsonWriter;
import com.zenrono.commonlibrary.jsonwrite.HighlightJSONWriteObject;
import com.zenrono.commonlibrary.jsonwrite.JSONWriteObject;
import com.zenrono.commonlibrary.jsonwrite.NotesJSONWriteObject;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.LoginTo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class JSONWriterUtil {
	
	/**
	 * Each element becomes one JSON object in a top-level array, in list order. Elements that are
	 * neither notes nor highlights produce no output. An empty list still yields an empty array,
	 * which is then uploaded.
	 */
	public static void writeBookJson(String jsonFile, List<JSONWriteObject> jsonWriteObjects,String bookId,Context context,String mBookId ) {

		JsonWriter writer;
		try {
			File file=new File(jsonFile);
			// createNewFile leaves an existing file in place, but FileWriter opens it without
			// append, so any earlier content is replaced rather than extended.
			file.createNewFile();
			writer = new JsonWriter(new FileWriter(jsonFile));
			writer.beginArray();
			for (final JSONWriteObject jsonWriteObject : jsonWriteObjects) {
				if (jsonWriteObject instanceof NotesJSONWriteObject) {

					NotesJSONWriteObject notesJSONWriteObject = (NotesJSONWriteObject) jsonWriteObject;
					writer.beginObject();
					// Notes carry no size, so h and w are written as empty strings. This keeps the
					// same key set as highlights.
					writer.name("x").value(notesJSONWriteObject.getX());
					writer.name("y").value(notesJSONWriteObject.getY());
					writer.name("h").value("");
					writer.name("w").value("");
					writer.name("type").value("Notes");
					writer.name("page_id").value(notesJSONWriteObject.getPage_id());
					writer.name("globalUniqId").value(notesJSONWriteObject.getGlobalUniqueId());
					writer.name("user_id").value(notesJSONWriteObject.getUser_id());
					// metaData holds the fields that depend on the type: for notes, the note type,
					// title and text, with audioFile always written as an empty string.
					writer.name("metaData");
					writer.beginObject();
					writer.name("type").value(notesJSONWriteObject.getNoteType());
					writer.name("title").value(notesJSONWriteObject.getTitle());
					writer.name("text").value(notesJSONWriteObject.getText());
					writer.name("audioFile").value("");
					writer.endObject();
					writer.endObject();
				} else if (jsonWriteObject instanceof HighlightJSONWriteObject) {
					HighlightJSONWriteObject highlightJSONWriteObject = (HighlightJSONWriteObject) jsonWriteObject;
					writer.beginObject();
					writer.name("x").value(highlightJSONWriteObject.getX());
					writer.name("y").value(highlightJSONWriteObject.getY());
					writer.name("h").value(highlightJSONWriteObject.getH());
					writer.name("w").value(highlightJSONWriteObject.getW());
					writer.name("type").value("Highlight");
					writer.name("page_id").value(highlightJSONWriteObject.getPage_id());
					writer.name("globalUniqId").value(highlightJSONWriteObject.getGlobalUniqueId());
					writer.name("user_id").value(highlightJSONWriteObject.getUser_id());
					// For highlights, metaData carries only the color.
					writer.name("metaData");
					writer.beginObject();
					writer.name("color").value(highlightJSONWriteObject.getColor());
					writer.endObject();
					writer.endObject();
				}
			}

			writer.endArray();
			// Closing the JsonWriter also closes and flushes the FileWriter, so the read below
			// sees the complete array.
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		FileInputStream inputStream;
		try {
			inputStream = new FileInputStream(jsonFile);
			// The whole file is read back into a string and uploaded. If the file cannot be
			// opened, the FileNotFoundException skips the upload.
			String bookJson=LoginLibUtils.slurp(inputStream, 256);
			syncJson(context,bookJson,bookId);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		

	}
	
	/**
	 * Sends data as JSONString along with email, password and book_id, taken from the user data
	 * that LoginLibUtils stores for this context. The call blocks the calling thread until the
	 * request completes or times out, and the response body is discarded.
	 */
	public static void syncJson(Context context,String data,String bookId){
		
		ResponseHandler<String> res = new BasicResponseHandler();
		DefaultHttpClient hc = new DefaultHttpClient();
		HttpPost getMethod = new HttpPost("https://author.publisher.example/action/action/add_app_action");
		List<NameValuePair> nameValuePairs = new ArrayList<>(4);
		nameValuePairs.add(new BasicNameValuePair("JSONString", data));
		LoginTo loginTo=LoginLibUtils.getUserData(context);
		nameValuePairs.add(new BasicNameValuePair("email", loginTo.getUsername()));
		nameValuePairs.add(new BasicNameValuePair("password", loginTo.getPassword()));
		nameValuePairs.add(new BasicNameValuePair("book_id", bookId));
		try {
			getMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			e1.printStackTrace();
		}
		// The client waits 3000 ms to connect and 5000 ms between reads. For example, a server
		// that accepts the connection but sends nothing fails the request after 5 s. setParams
		// replaces the client's default parameters with these.
		int timeoutConnection = 3000;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		hc.setParams(httpParameters);
		try {
			// BasicResponseHandler throws an HttpResponseException, a subclass of
			// ClientProtocolException, for status codes of 300 and above, so the first catch also
			// handles error replies.
			hc.execute(getMethod, res);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		
	}

}
