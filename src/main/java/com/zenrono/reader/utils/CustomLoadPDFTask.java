/*
 * Runs the inherited LoadPDFTask setup and loading steps synchronously on the calling thread, then
 * imports the book's notes and highlights from a JSON file into the local note and highlight
 * databases. The constructor that takes showDialog calls extract at once, and the other
 * constructor leaves that to the caller. onPreExecute and doInBackground are overridden to do
 * nothing, so the parent's versions run only through extract's explicit super calls.
 */
package com.zenrono.reader.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.customs.LoadPDFTask;
import com.zenrono.reader.manager.HighlightManager;
import com.zenrono.reader.manager.NoteManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomLoadPDFTask extends LoadPDFTask 
{
	private boolean showDialog = false;

	/**
	 * This constructor does not run extract, so nothing is loaded or imported until a caller
	 * invokes it.
	 */
	public CustomLoadPDFTask(StoreBook storeBook,
			List<StoreBook> storeBookList, Context context,
			LoginLibUtils.UserSelection userSelection) {
		super(storeBook, storeBookList, context, userSelection, false);
	}

	public CustomLoadPDFTask(StoreBook storeBook,
			List<StoreBook> storeBookList, Context context,
			boolean showDialog, LoginLibUtils.UserSelection userSelection) 
	{
		super(storeBook, storeBookList, context, userSelection, false);
		// Must be set before extract runs, since extract reads it to decide whether to show the
		// dialog.
		this.showDialog = showDialog;
		extract();
	}

	
	/**
	 * Blocks the caller until the parent's work and the import finish. It returns true even when
	 * the import failed, because getBookData only prints its errors.
	 */
	public boolean extract()
	{
		if(showDialog)
		{
			mProgressDialog = ProgressDialog.show(context, null, "Peristing Book...");
		}
		super.onPreExecute();
		super.doInBackground((Void[])null);
		getBookData(storeBook.getBookID(), context);
		// The dialog is dismissed here as well as in onPostExecute, and each place first checks
		// that it is still showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		return true;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		super.onPostExecute(v);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

	}
	
	public static void getBookData(String bookID,Context context)
	{
		// A missing file ends in a printed FileNotFoundException before any database is opened.
		String jsonFilePath = Environment.getExternalStorageDirectory()
				+ "/Android/data/"
				+ context.getPackageName() + "/"+bookID+"/json/JsonFile3.txt";
		
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(jsonFilePath))));
			StringBuffer sb = new StringBuffer(
					"");
			String line;
			// Lines are joined without their line breaks before parsing.
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			in.close();
			String result = sb.toString();
			// The top level must be an array of per-page arrays of objects; any other shape throws
			// JSONException before anything is deleted.
			JSONArray objectArray = new JSONArray(result);
			NoteManager noteManager=new NoteManager();
			noteManager.openNoteDB();
			HighlightManager highlightManager=new HighlightManager();
			highlightManager.openHighlightDB();
			// Existing rows for this book are removed once every entry has parsed, so a repeated
			// import replaces the data instead of duplicating it, and a bad entry keeps them.
			List<Note> notes = new ArrayList<Note>();
			List<Highlight> highlights = new ArrayList<Highlight>();
			for(int i=0; i<objectArray.length(); i++)
			{
				JSONArray pageArray= objectArray.getJSONArray(i);
				for(int j=0;j<pageArray.length();j++)
				{
				JSONObject object = pageArray.getJSONObject(j);
				// Types match ignoring case and other types are skipped, but a missing key such as
				// x or metaData throws and abandons the whole import.
				if(object.getString("type").equalsIgnoreCase("Notes"))
				{
				Note note=new Note();
				// The id is read as a double and cast, so 12.7 becomes 12.
				note.setGlobalUniqueId((int)object.getDouble("globalUniqId"));
				note.setNoteXCoordinate((float)object.getDouble("x"));
				note.setNoteYCoordinate((float)object.getDouble("y"));
				note.setServerDownloaded(1);
				// Pages are stored one higher than page_id, so page_id 0 becomes page 1.
				note.setNotePageNumber((object.getInt("page_id"))+1);
				JSONObject metaDataObject = object.getJSONObject("metaData");
				note.setNoteStory(metaDataObject.getString("text"));
				note.setNoteAudio(metaDataObject.getString("audioFile"));
				note.setNoteType(metaDataObject.getString("type"));
				note.setNoteBookId(bookID);
				note.setNoteCreateDate("dummyDate");
				note.setNoteTopic("s");
				notes.add(note);
				}
				if(object.getString("type").equalsIgnoreCase("Highlight"))
				{
					Highlight highlight=new Highlight();
					highlight.setGlobalUniqueId((int)object.getDouble("globalUniqId"));
					highlight.setBeginX((float) object.getDouble("x"));
					highlight.setBeginY((float) object.getDouble("y"));
					// The end corner is the start plus the size: x 10 with w 5 gives endX 15.
					highlight.setEndX((float) object.getDouble("x")+(float) object.getDouble("w"));
					highlight.setEndY((float) object.getDouble("y")+(float) object.getDouble("h"));
					highlight.setServerDownloaded(1L);
					highlight.setPageNumber((object.getInt("page_id"))+1);
					JSONObject metaDataObject = object.getJSONObject("metaData");
					String color=metaDataObject.getString("color");
					int hColor;
					// Any color other than purple or blue, including an unknown name, becomes
					// green.
					if(color.equalsIgnoreCase("purple"))
					{
						hColor = CommonUtils.DRAW_COLOR.PURPLE.getColorCode();
					}
					else if(color.equalsIgnoreCase("blue"))
					{
						hColor = CommonUtils.DRAW_COLOR.BLUE.getColorCode();
					}
					else 
					{
						hColor = CommonUtils.DRAW_COLOR.GREEN.getColorCode();
					}
					highlight.setColor(hColor);
					highlight.setBookId(bookID);
					highlight.setCreateDate("dummyDate");
					highlights.add(highlight);
				}
				}
			}
			noteManager.deleteLocal(bookID);
			highlightManager.deleteLocal(bookID);
			for(Note note : notes)
			{
				noteManager.insert(note);
			}
			for(Highlight highlight : highlights)
			{
				highlightManager.insert(highlight);
			}
			highlightManager.closeHighlightDB();
			noteManager.closeNoteDB();
		} catch (JSONException e) {

			e.printStackTrace();
			e.printStackTrace();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
			e.printStackTrace();
		}
		
	}


}
