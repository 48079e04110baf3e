/*
 * Keeps topic rows, keyed by chapter, lesson, topic and content type, in a local SQLite table
 * through the mDb handle inherited from CommonDAO, which most methods open when it is null. insert
 * first removes any row with the same key, and optionally every row of that chapter and type, so
 * each key has one row. Topic content is stored as Base64 text with each byte XORed by 64, and
 * getMeritnationTopic turns it back. getBookContent builds lessons from distinct lesson rows, and
 * each lesson then loads its topics with parsed nuggets but no content.
 */
package com.zenrono.reader.meritnation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.meritnation.data.MeritnationBookContent;
import com.zenrono.loginlibrary.meritnation.data.MeritnationLesson;
import com.zenrono.loginlibrary.meritnation.data.MeritnationNugget;
import com.zenrono.loginlibrary.meritnation.data.MeritnationTopic;
import com.zenrono.reader.database.CommonDAO;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeritnationTopicDAO extends CommonDAO {
	
	public MeritnationTopicDAO(final Context context) {
		super(context);
	}

	// ===============================================================================================
	// INSERT Operations
	// ===============================================================================================
	public long insert(final MeritnationTopic meritationTopic, boolean isClearExistingData) {
		// SQLiteDatabase.insert also returns -1 on a database error, so -1 means either a null
		// topic or a failed insert.
		long insertId = -1;
		if (meritationTopic == null)
			insertId = -1;
		else {
			if (mDb == null)
				open();
			// The content type and topic content must be non-null, because getCode() and
			// getEncryptedText call methods on them before anything is written.
			final ContentValues values = new ContentValues();
			values.put(MeritnationTopicModelConstants.TOPIC_CHAPTER_ID,meritationTopic.getChapterId());
			values.put(MeritnationTopicModelConstants.TOPIC_LESSON_ID,meritationTopic.getLessonId());
			values.put(MeritnationTopicModelConstants.TOPIC_SUBJECT_ID,meritationTopic.getSubjectId());
			values.put(MeritnationTopicModelConstants.TOPIC_TOPIC_ID,meritationTopic.getTopicId());
			values.put(MeritnationTopicModelConstants.TOPIC_LESSON_TITLE,meritationTopic.getLessonTitle());
			values.put(MeritnationTopicModelConstants.TOPIC_TYPE,meritationTopic.getContentType().getCode());
			values.put(MeritnationTopicModelConstants.TOPIC_CONTENT,getEncryptedText(meritationTopic.getTopicContent()));
			values.put(MeritnationTopicModelConstants.TOPIC_NUGGETS,meritationTopic.getNuggetsJSON());
			// With the flag set, every row of this chapter and type is removed, so only this topic
			// remains for that pair until more are inserted.
			if (isClearExistingData) {
				deleteAllTopics(meritationTopic.getChapterId(), meritationTopic.getContentType().getCode());
			}
			// Removing the row with the same chapter, lesson, topic and type makes a re-insert
			// replace the topic instead of adding a duplicate.
			delete(meritationTopic,meritationTopic.getContentType().getCode());
			insertId = mDb.insert(MeritnationTopicModelConstants.TABLE_TOPIC,null, values);
		}
		return insertId;
	}
	
	/**
	 * Returns true only when at least one row was deleted; a null chapterId deletes nothing and
	 * returns false. The int type is bound as text, so 2 becomes "2" and is compared with the text
	 * topic_type column.
	 */
	public boolean deleteAllTopics(String chapterId, int type) {
		boolean result = true;
		if (mDb == null)
			open();
		if(chapterId !=null){
		result = mDb.delete(MeritnationTopicModelConstants.TABLE_TOPIC,MeritnationTopicModelConstants.TOPIC_CHAPTER_ID + " = ? and " + MeritnationTopicModelConstants.TOPIC_TYPE + " = ? ",new String[] { chapterId+"", type+"" }) > 0;
		}else result =false;
		return result;
	}
	
	/**
	 * Uses the same result rule as deleteAllTopics, narrowed to one topic; the type argument is
	 * used rather than the topic's own content type.
	 */
	public boolean delete(MeritnationTopic meritationTopic, int type) {
		boolean result = true;
		if (mDb == null)
			open();
		if(meritationTopic !=null){
		result = mDb.delete(MeritnationTopicModelConstants.TABLE_TOPIC,
				MeritnationTopicModelConstants.TOPIC_CHAPTER_ID + " = ? and " +
				MeritnationTopicModelConstants.TOPIC_LESSON_ID + " = ? and " +
				MeritnationTopicModelConstants.TOPIC_TOPIC_ID + " = ? and " +
				MeritnationTopicModelConstants.TOPIC_TYPE + " = ? ",
				new String[] {meritationTopic.getChapterId(),meritationTopic.getLessonId(),meritationTopic.getTopicId(), type+"" }) > 0;
		}else result =false;
		return result;
	}

	/**
	 * Copies the first matching row into the passed object and returns it; with no match it
	 * returns null and leaves the passed object unchanged.
	 */
	public MeritnationTopic getMeritnationTopic(MeritnationTopic meritationTopic) {
		if (mDb == null)
			open();
		final Cursor cursor = mDb.query(MeritnationTopicModelConstants.TABLE_TOPIC,
				MeritnationTopicModelConstants.TOPIC_ALL_COLUMNS,
				MeritnationTopicModelConstants.TOPIC_TOPIC_ID + " = ? and " +
				MeritnationTopicModelConstants.TOPIC_LESSON_ID + " = ? and " +
				MeritnationTopicModelConstants.TOPIC_CHAPTER_ID + " = ? and " +
				MeritnationTopicModelConstants.TOPIC_TYPE + " = ? ", 
				new String[] { meritationTopic.getTopicId(), meritationTopic.getLessonId()+"" ,meritationTopic.getChapterId(), meritationTopic.getContentType().getCode()+""},
				null, null, null);
		if (cursor.moveToNext())
			meritationTopic = cursorToMeritnationTopic(cursor,meritationTopic);
		else 	meritationTopic = null;
		cursor.close();
		return meritationTopic;
	}
	
	/**
	 * With no rows for the chapter and type, the lesson list is empty rather than null.
	 */
	public MeritnationBookContent getBookContent(String chapterId,
			UserSelection selectedItem) {
		MeritnationBookContent meritnationBookContent = new MeritnationBookContent();
		// Getting the lesson array 
		meritnationBookContent.setLessonList(getAllLessons(chapterId, selectedItem));
		return meritnationBookContent;
	}

	private ArrayList<MeritnationLesson> getAllLessons(String chapterId,
			UserSelection selectedItem) {
		// Create the lesson array 
		ArrayList<MeritnationLesson> lessonProgressList = new ArrayList<MeritnationLesson>();
		// Get all the lesson data 
		String[] TOPIC_COLUMNS = {MeritnationTopicModelConstants.TOPIC_CHAPTER_ID,
								MeritnationTopicModelConstants.TOPIC_LESSON_ID,
								MeritnationTopicModelConstants.TOPIC_SUBJECT_ID,
								MeritnationTopicModelConstants.TOPIC_LESSON_TITLE };
		// The distinct flag collapses a lesson's many topic rows into one row per chapter, lesson,
		// subject and title. This query does not call open(), so mDb must already be open.
		final Cursor cursor = mDb.query(true, MeritnationTopicModelConstants.TABLE_TOPIC, 
				TOPIC_COLUMNS, 
				MeritnationTopicModelConstants.TOPIC_CHAPTER_ID + " = ? and "
		   		+ MeritnationTopicModelConstants.TOPIC_TYPE + " = ? ",
		   		new String[] { chapterId + "" , "" + selectedItem.getCode()}, 
		   		null, null,
		   		MeritnationTopicModelConstants.TOPIC_ID, 
		   		null);

		while (cursor.moveToNext()) {
			//Generating the lesson object and adding it in the list 
			MeritnationLesson tempLesson =  cursorToMeritnationLesson(cursor, selectedItem);
			lessonProgressList.add(tempLesson);
		}
		cursor.close();
		
		return lessonProgressList;
	}

	private MeritnationLesson cursorToMeritnationLesson(Cursor cursor,
			UserSelection selectedItem) {
		MeritnationLesson lessonProgress = new MeritnationLesson();
		lessonProgress.setChapterId(cursor.getString(cursor.getColumnIndex(MeritnationTopicModelConstants.TOPIC_CHAPTER_ID)));
		// A lesson_id that is not numeric throws NumberFormatException here; the parsed int is
		// turned back into text for the topic lookup below.
		lessonProgress.setLessonId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(MeritnationTopicModelConstants.TOPIC_LESSON_ID))));
		lessonProgress.setSubjectId(cursor.getString(cursor.getColumnIndex(MeritnationTopicModelConstants.TOPIC_SUBJECT_ID)));
		lessonProgress.setLessonTitle(cursor.getString(cursor.getColumnIndex(MeritnationTopicModelConstants.TOPIC_LESSON_TITLE)));
		//Getting the topic list of the lesson 

		
		lessonProgress.setTopicArray(getAllTopicsForLesson(""+lessonProgress.getLessonId(),lessonProgress.getChapterId(),selectedItem));
			
		return lessonProgress;
	}

	private ArrayList<MeritnationTopic> getAllTopicsForLesson(String lessonId,
			String chapterId, UserSelection selectedItem) {
		// Getting the list of all the topics for the lesson
		ArrayList<MeritnationTopic> topicList = new ArrayList<MeritnationTopic>();
		if (mDb == null)
			open();
		String[] TOPIC_COLUMNS = {MeritnationTopicModelConstants.TOPIC_CHAPTER_ID,
				MeritnationTopicModelConstants.TOPIC_TOPIC_ID,
				MeritnationTopicModelConstants.TOPIC_LESSON_ID,
				MeritnationTopicModelConstants.TOPIC_NUGGETS,
				MeritnationTopicModelConstants.TOPIC_SUBJECT_ID};
		// Only the columns needed for the lesson tree are read, so topic_content is never loaded
		// for list entries.
		final Cursor cursor = mDb.query(MeritnationTopicModelConstants.TABLE_TOPIC,
		TOPIC_COLUMNS,
		MeritnationTopicModelConstants.TOPIC_LESSON_ID + " = ? and "
   		+ MeritnationTopicModelConstants.TOPIC_CHAPTER_ID + " = ? and "
   		+ MeritnationTopicModelConstants.TOPIC_TYPE + " = ? ",
		new String[] { lessonId + "" , chapterId, ""+ selectedItem.getCode()},null, null,MeritnationTopicModelConstants.TOPIC_ID);
		
		while (cursor.moveToNext()) {
			MeritnationTopic meritationTopic = cursorToMeritnationTopicWithoutContent(cursor,selectedItem);
			topicList.add(meritationTopic);
		}
		cursor.close();
		
		return topicList;
	}

	private MeritnationTopic cursorToMeritnationTopicWithoutContent(
			Cursor cursor, UserSelection selectedItem) {
		MeritnationTopic lessonProgress = new MeritnationTopic();
		lessonProgress.setChapterId(cursor.getString(cursor.getColumnIndex(MeritnationTopicModelConstants.TOPIC_CHAPTER_ID)));
		lessonProgress.setLessonId(cursor.getString(cursor.getColumnIndex(MeritnationTopicModelConstants.TOPIC_LESSON_ID)));
		lessonProgress.setSubjectId(cursor.getString(cursor.getColumnIndex(MeritnationTopicModelConstants.TOPIC_SUBJECT_ID)));
		lessonProgress.setTopicId(cursor.getString(cursor.getColumnIndex(MeritnationTopicModelConstants.TOPIC_TOPIC_ID)));
		String nuggets = cursor.getString(cursor.getColumnIndex(MeritnationTopicModelConstants.TOPIC_NUGGETS));
		try {
			// Nugget text of four characters or fewer, such as null or "[]", gives an empty list
			// without parsing. Longer text that is not a JSON array prints the exception and
			// leaves the nugget list unset.
			if (nuggets != null && nuggets.length() > 4) {
				JSONArray nuggetArray = new JSONArray(nuggets);
				
				parseTopic(nuggetArray, lessonProgress);
			}
			else{
				lessonProgress.setMeritnationNugget(new ArrayList<MeritnationNugget>());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The type comes from the caller's selection, not the stored column, and the content is
		// cleared.
		lessonProgress.setContentType(selectedItem);
		lessonProgress.setTopicContent(null);
		return lessonProgress;
	}

	 /**
	  * The list is attached before it is filled, so a nugget missing type, title or description
	  * stops the loop and the topic keeps the nuggets parsed up to that point.
	  */
	 private static void parseTopic(JSONArray topicArray, MeritnationTopic meritnationTopic){
	      try{
	              // Create the nugget array in case if the topic has it 
	              ArrayList<MeritnationNugget> meritnationNuggets = new ArrayList<MeritnationNugget>();
	              meritnationTopic.setMeritnationNugget(meritnationNuggets);
	              for (int j=0; j<topicArray.length(); j++) {
	                      MeritnationNugget meritnationNugget = new MeritnationNugget();
	                      JSONObject nuggetObject = (JSONObject)topicArray.get(j);
	                      meritnationNugget.setType(nuggetObject.getString("type"));
	                      meritnationNugget.setTitle(nuggetObject.getString("title"));
	                      meritnationNugget.setDescription(nuggetObject.getString("description"));
	                      meritnationNuggets.add(meritnationNugget);
	              }
	      } catch (JSONException e) {
	              e.printStackTrace();
	      }
	      
	}
	
	
	/**
	 * Only the ids and the decoded content are overwritten; the caller's lesson title, nuggets and
	 * content type stay as they were.
	 */
	private MeritnationTopic cursorToMeritnationTopic(Cursor cursor, MeritnationTopic meritnationTopic) {
		meritnationTopic.setChapterId(cursor.getString(cursor.getColumnIndex(MeritnationTopicModelConstants.TOPIC_CHAPTER_ID)));
		meritnationTopic.setLessonId(cursor.getString(cursor.getColumnIndex(MeritnationTopicModelConstants.TOPIC_LESSON_ID)));
		meritnationTopic.setSubjectId(cursor.getString(cursor.getColumnIndex(MeritnationTopicModelConstants.TOPIC_SUBJECT_ID)));
		meritnationTopic.setTopicId(cursor.getString(cursor.getColumnIndex(MeritnationTopicModelConstants.TOPIC_TOPIC_ID)));
		meritnationTopic.setTopicContent(getDecryptedText(cursor.getString(cursor.getColumnIndex(MeritnationTopicModelConstants.TOPIC_CONTENT))));
		return meritnationTopic;
	}
	
	// Stored content is Base64 text with every byte XORed with 64
	private byte[] decryptToBytes(byte[] content) {
		// XOR with the same value undoes itself, so this reverses the step in decrypt: 0x41 ^ 64
		// gives 0x01, and 0x01 ^ 64 gives 0x41 again. The array is changed in place.
		for (int i = 0; i < content.length; i++) {
			content[i] ^= 64;
		}		
		return content;
	}

	private String getDecryptedText(String encryptedText) {
		byte[] encryptedContent = encryptedText.getBytes();
		byte[] decryptedContent = decryptToBytes(encryptedContent);
		// After the XOR the bytes are Base64 text again, and Base64.decode restores the original
		// content bytes.
		return new String(Base64.decode(decryptedContent, Base64.DEFAULT));
	}
	
	private String getEncryptedText(String text) {
		return decrypt(Base64.encode(text.getBytes(), Base64.DEFAULT));
	}

	/**
	 * Base64 output is ASCII, and flipping that bit keeps every byte below 0x80, so each byte
	 * becomes one character and getBytes in getDecryptedText gets the same bytes back.
	 */
	private String decrypt(byte[] bytes)
	{
		for(int i=0;i<bytes.length;i++)
		{
			bytes[i]=(byte)(bytes[i]^64);
		}

		return new String(bytes,Charset.defaultCharset());
	}
}
