/*
 * Loads a book's lesson content from a local JSON file or from the topic database, and seeds
 * per-user lesson progress. parseBookContent and parseNormalBookContent choose a study, revise or
 * test JSON path from the selection. When that file exists, they parse it with readJsonStream;
 * parseBookContent first XOR-decodes it into a temporary file through toByteArray and decrypt.
 * Parsing stores each topic through MeritnationTopicManager and writes nugget JSON with
 * writeNuggetsJson, then persistBook runs. When the file is missing, content is read back from the
 * topic database. The static methods read the CONTEXT field set by the constructor, so an instance
 * must be built before they are called.
 */
package com.zenrono.reader.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.page.data.MeritnationLessonProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.meritnation.data.MeritnationBookContent;
import com.zenrono.loginlibrary.meritnation.data.MeritnationLesson;
import com.zenrono.loginlibrary.meritnation.data.MeritnationNugget;
import com.zenrono.loginlibrary.meritnation.data.MeritnationTopic;
import com.zenrono.reader.meritnation.manager.MeritnationLessonProgressManager;
import com.zenrono.reader.meritnation.manager.MeritnationTopicManager;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class Utils {
	
	public static final String TAG = "ReaderAppUtils";
	/**
	 * Shared by every static method here and overwritten by each new instance; the last
	 * constructed instance's context is the one used.
	 */
	private static Context CONTEXT;
	
	/**
	 * Static and shared across instances, so every construction refills this same map rather than
	 * a fresh one.
	 */
	public static HashMap<String, Integer> subjectDrawableMap = new HashMap<String, Integer>();
	
	public Utils(Context context) {
		CONTEXT = context;
		
		fillSubjectMap();
	}
	
	private void fillSubjectMap() {
		FillSubjectMap.fillSubjectDrawableMap(CONTEXT, subjectDrawableMap);
	}
	
	/**
	 * Sends the "CLOSE_ALL" broadcast first so receivers can close their screens, then restarts
	 * the launcher activity.
	 */
	public static void syncContent() {
		Intent i = new Intent("CLOSE_ALL");
		CONTEXT.sendBroadcast(i);
		Intent intent = new Intent(CONTEXT, ReaderAppLauncherActivity.class);
		// CLEAR_TOP drops activities above an existing launcher instance. NEW_TASK is required by
		// Android when starting an activity from a context that may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		CONTEXT.startActivity(intent);
	}
	
	/**
	 * Writes the nuggets as a JSON array of objects with type, title and description, then reads
	 * the whole file back and returns it as a string. Any failure returns "" instead of throwing.
	 * The same path is overwritten on each call.
	 */
	public static String writeNuggetsJson(String path, List<MeritnationNugget> nuggets, Context context) {
		try {
			File file = new File(path);
			file.createNewFile();
			JsonWriter writer = new JsonWriter(new FileWriter(path));
			writer.beginArray();
			for (MeritnationNugget nugget : nuggets) {
				writer.beginObject();
				writer.name("type").value(nugget.getType());
				writer.name("title").value(nugget.getTitle());
				writer.name("description").value(nugget.getDescription());
				writer.endObject();
			}
			writer.endArray();
			writer.close();
			try {
				// Reads the freshly written file back with a 256-sized buffer, so the returned
				// string is exactly what was written to disk.
				return LoginLibUtils.slurp(new FileInputStream(path), 256);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Streams a JSON array of lesson objects into lessons stamped with the book's project and
	 * parent group ids. Each topic is written to the database as soon as its object closes. The
	 * returned lessons keep their topics, but each topic's html content is cleared after
	 * insertion. Unknown keys at every level are skipped.
	 */
	public static ArrayList<MeritnationLesson> readJsonStream(InputStream in, StoreBook storeBook, LoginLibUtils.UserSelection selectedItem, Context c) throws IOException {
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		ArrayList<MeritnationLesson> messages = new ArrayList<MeritnationLesson>();
		reader.beginArray();
		// True only for the first topic inserted in the whole stream, not once per lesson. insert
		// receives it so that only that first call is flagged.
		boolean newdata = true;
		while (reader.hasNext()) {
			reader.beginObject();
			MeritnationLesson meritnationLesson = new MeritnationLesson();
			meritnationLesson.setChapterId(storeBook.getProjectID());
			meritnationLesson.setSubjectId(storeBook.getParentGroupId());
			messages.add(meritnationLesson);
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equalsIgnoreCase("lessonId")) {
					meritnationLesson.setLessonId(reader.nextInt());
				} else if (name.equalsIgnoreCase("lessonTitle")) {
					meritnationLesson.setLessonTitle(reader.nextString());
				} else if (name.equalsIgnoreCase("topicArr")) {
					reader.beginArray();
					ArrayList<MeritnationTopic> topicList = new ArrayList<MeritnationTopic>();
					meritnationLesson.setTopicArray(topicList);
					// Topic ids restart at 0 for every lesson's topicArr; for example, a lesson
					// with three topics yields ids "0", "1", "2".
					int i = 0;
					while (reader.hasNext()) {
						reader.beginObject();
						MeritnationTopic meritnationTopic = new MeritnationTopic();
						meritnationTopic.setTopicId(i+"");
						i++;
						meritnationTopic.setChapterId(storeBook.getProjectID());
						meritnationTopic.setContentType(selectedItem);
						meritnationTopic.setSubjectId(storeBook.getParentGroupId());
						// The lesson id and title are copied when topicArr is reached, so they
						// only carry through if lessonId and lessonTitle come before topicArr in
						// the lesson object.
						meritnationTopic.setLessonId(meritnationLesson.getLessonId()+"");
						topicList.add(meritnationTopic);
						ArrayList<MeritnationNugget> meritnationNuggets = new ArrayList<MeritnationNugget>();
						meritnationTopic.setLessonTitle(meritnationLesson.getLessonTitle());
						meritnationTopic.setMeritnationNugget(meritnationNuggets);
						while (reader.hasNext()) {
							String topicJSONname = reader.nextName();
							if (topicJSONname.equalsIgnoreCase("html")) {
								meritnationTopic.setTopicContent(reader.nextString());
							} else if (topicJSONname.equalsIgnoreCase("nuggets")) {
								reader.beginArray();
								while (reader.hasNext()) {
									reader.beginObject();
									MeritnationNugget meritnationNugget = new MeritnationNugget();
									meritnationNuggets.add(meritnationNugget);
									while (reader.hasNext()) {
										String nuggetJSONname = reader.nextName();
										if (nuggetJSONname.equalsIgnoreCase("type")) {
											meritnationNugget.setType(reader.nextString());
										} else if (nuggetJSONname.equalsIgnoreCase("title")) {
											meritnationNugget.setTitle(reader.nextString());
										} else if (nuggetJSONname.equalsIgnoreCase("description")) {
											meritnationNugget.setDescription(reader.nextString());
										} else {
											reader.skipValue();
										}
									}
									reader.endObject();
								}
								reader.endArray();
							}  else {
								reader.skipValue();
							}
						}
						// A topic with no nuggets gets no nugget JSON. Otherwise the shared
						// per-book file is rewritten and its text is stored on the topic.
						if (meritnationNuggets.size() > 0) {
							String path = Environment.getExternalStorageDirectory() + "/Android/data/" + c.getPackageName() + "/" + storeBook.getBookID() + "nuggets.txt";
							meritnationTopic.setNuggetsJSON(writeNuggetsJson(path, meritnationNuggets, c));
						}
						reader.endObject();
						// A new manager is opened and closed for each topic, so each topic reaches
						// the database before the next is parsed.
						MeritnationTopicManager meritnationTopicManager = new MeritnationTopicManager();
						meritnationTopicManager.openMeritnationTopicDAO();
						meritnationTopicManager.insert(meritnationTopic, newdata);
						newdata = false;
						meritnationTopicManager.closeMeritnatonTopicDAO();
						// Dropping the html after insertion keeps large topic bodies out of the
						// returned lesson tree; the database copy holds them.
						meritnationTopic.setTopicContent(null);
					}
					reader.endArray();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		}
		reader.endArray();
		reader.close();
		return messages;
	}
	
	/**
	 * Returns database content when the selection's JSON file is absent. Otherwise it decodes and
	 * parses the file and deletes the temporary file. The source file is deleted only when at
	 * least one lesson was parsed, so an empty or failed parse leaves it for a later attempt.
	 */
	public static MeritnationBookContent parseBookContent(Context mContext, StoreBook item, UserSelection selectedItem) throws IOException, JSONException {
		String path;
		if (selectedItem == UserSelection.STUDY) {
			path = Environment.getExternalStorageDirectory() + "/Android/data/" + mContext.getPackageName() + "/" + item.getBookID() + "/json/study/json.txt";
		} else if (selectedItem == UserSelection.REVISE) {
			path = Environment.getExternalStorageDirectory() + "/Android/data/" + mContext.getPackageName() + "/" + item.getBookID() + "/json/revise/json.txt";
		} else {
			path = Environment.getExternalStorageDirectory() + "/Android/data/" + mContext.getPackageName() + "/" + item.getBookID() + "/json/test/json.txt";
		}
		File pathFile = new File(path);
		MeritnationBookContent meritnationBookContent;
		if (!pathFile.exists()) {
			meritnationBookContent = new MeritnationBookContent();
			MeritnationTopicManager meritnationTopicManager = new MeritnationTopicManager();
			meritnationTopicManager.openMeritnationTopicDAO();
			meritnationBookContent = meritnationTopicManager.getBookContent(item.getProjectID(), selectedItem);
			meritnationTopicManager.closeMeritnatonTopicDAO();
		} else {
			// Produces a decoded copy beside the source with a ".temp" suffix and returns that
			// copy's path.
			String tempPath = toByteArray(pathFile);
			meritnationBookContent = new MeritnationBookContent();
			try {
				File tempPathFile = new File(tempPath);
				ArrayList<MeritnationLesson> lessons = readJsonStream(new FileInputStream(tempPathFile), item, selectedItem, mContext);
				tempPathFile.delete();
				if (lessons != null && lessons.size() > 0) {
					pathFile.delete();
				}
				meritnationBookContent.setLessonList(lessons);
				// Version recording and progress seeding run after the lessons are parsed. A
				// failure in either still marks the book persisted, as the inline note says.
				try {
					LoginLibUtils.insertVersionNumber(CONTEXT, item);
					persistBook(lessons, item.getBookID(), selectedItem);
				} catch (Exception e) {
					e.printStackTrace();
					LoginLibUtils.persistBook(CONTEXT, item.getBookID(), true, selectedItem); // Inserting data is failed, but instead, accessing tables is enabled.
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return meritnationBookContent;
	}
	
	/**
	 * Same flow as parseBookContent, but it reads the JSON file as plain text, with no decoding or
	 * temporary file. It never deletes the source, so the file is parsed again on every call while
	 * it exists.
	 */
	public static MeritnationBookContent parseNormalBookContent(Context mContext, StoreBook item, UserSelection selectedItem) throws IOException, JSONException {
		String path;
		if (selectedItem == UserSelection.STUDY) {
			path = Environment.getExternalStorageDirectory() + "/Android/data/" + mContext.getPackageName() + "/" + item.getBookID() + "/json/study/json.txt";
		} else if (selectedItem == UserSelection.REVISE) {
			path = Environment.getExternalStorageDirectory() + "/Android/data/" + mContext.getPackageName() + "/" + item.getBookID() + "/json/revise/json.txt";
		} else {
			path = Environment.getExternalStorageDirectory() + "/Android/data/" + mContext.getPackageName() + "/" + item.getBookID() + "/json/test/json.txt";
		}
		File pathFile = new File(path);
		MeritnationBookContent meritnationBookContent;
		if (!pathFile.exists()) {
			meritnationBookContent = new MeritnationBookContent();
			MeritnationTopicManager meritnationTopicManager = new MeritnationTopicManager();
			meritnationTopicManager.openMeritnationTopicDAO();
			meritnationBookContent = meritnationTopicManager.getBookContent(item.getProjectID(), selectedItem);
			meritnationTopicManager.closeMeritnatonTopicDAO();
		} else {
			meritnationBookContent = new MeritnationBookContent();
			try {
				// Failures here are swallowed without logging, leaving an empty content object.
				ArrayList<MeritnationLesson> lessons = readJsonStream(new FileInputStream(new File(path)), item, selectedItem, mContext);
				meritnationBookContent.setLessonList(lessons);
				try {
					LoginLibUtils.insertVersionNumber(CONTEXT, item);
					persistBook(lessons, item.getBookID(), selectedItem);
				} catch (Exception e) {
					e.printStackTrace();
					LoginLibUtils.persistBook(CONTEXT, item.getBookID(), true, selectedItem); // Inserting data is failed, but instead, accessing tables is enabled.
				}
			} catch (Exception e) {
				
			}
		}
		return meritnationBookContent;
	}
	
	/**
	 * Reads the whole file into one array sized from file.length(), decodes it, and writes the
	 * result to path + ".temp". It returns that path rather than the bytes.
	 */
	private static String toByteArray(File file)
			throws FileNotFoundException, IOException {
		int size = (int) file.length();
		byte[] bytes = new byte[size];
		int len;
		int offset = 0;
		InputStream in = new FileInputStream(file);
		String path = file.getPath() + ".temp";
		File normalFile = new File(path);
		normalFile.createNewFile();
		FileWriter fw = new FileWriter(normalFile);
		// read may return fewer bytes than asked, so the loop keeps reading until offset reaches
		// the file size.
		while (offset < size) {
			len = in.read(bytes, offset, size - offset);
			offset += len;
		}
		fw.write(decrypt(bytes));
		fw.close();
		in.close();

		return path;
	}

	/**
	 * XORs every byte in place with one fixed constant; because XOR is its own inverse, the same
	 * operation encodes and decodes. The bytes are then turned into a String with the platform
	 * default charset.
	 */
	private static String decrypt(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (bytes[i] ^ 0x40);
		}
		String encr = new String(bytes);
		return encr;
	}
	
	/**
	 * Runs once per book and selection: if the book is already flagged persisted, nothing happens.
	 * Otherwise it inserts one progress row per lesson for the logged-in user and then sets the
	 * flag; for example, 3 lessons produce 3 rows.
	 */
	public static void persistBook(ArrayList<MeritnationLesson> meritnationLessons, String bookId, UserSelection selection) {
		boolean isPersisted = LoginLibUtils.isBookPersisted(CONTEXT, bookId, selection);
		if (!isPersisted) {
			UserLoginData merinationLoginResult = LoginTask.getBookStoreUserLoginData(CONTEXT);
			MeritnationLessonProgressManager meritnationLessonProgressManager = new MeritnationLessonProgressManager();
			meritnationLessonProgressManager.openMeritnationLessonProgressDB();
			for (MeritnationLesson meritnationLesson : meritnationLessons) {
				MeritnationLessonProgress meritnationLessonProgress = new MeritnationLessonProgress();
				meritnationLessonProgress.setChapterId(meritnationLesson.getChapterId());
				meritnationLessonProgress.setLessonId(meritnationLesson.getLessonId()+"");
				// Every seeded lesson starts with read status -1 before the user opens it.
				meritnationLessonProgress.setReadStatus(-1);
				meritnationLessonProgress.setSubjectId(meritnationLesson.getSubjectId());
				meritnationLessonProgress.setUserId(merinationLoginResult.getUserName());
				meritnationLessonProgress.setContentType(selection);
				meritnationLessonProgressManager.insert(meritnationLessonProgress);
			}
			meritnationLessonProgressManager.closeMeritnationLessonProgressDB();
			// The flag is set only after all rows are inserted, so a failure part-way leaves the
			// book unflagged.
			LoginLibUtils.persistBook(CONTEXT, bookId, true, selection);
		}
	}
}
