/*
 * Downloads a store book's encrypted zip into the app's external data folder on a background
 * thread, stores download progress in shared preferences, and on success saves the book in the
 * owned-book databases and starts a follow-up load task. doInBackground hands the rewritten URL to
 * an inner FileDownloadHelper subclass, whose callbacks report progress through update and
 * publishProgress to onProgressUpdate, poll isDownloadCancelled, and handle completion or failure.
 * postSuccessfulDownload sets encryptedFilePath before persistBook reads it, and CustomLoadPDFTask
 * broadcasts a completion intent when it ends. A static helper separately replaces a book's stored
 * notes and highlights with those read from a JSON file.
 */
package com.zenrono.reader.customs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.download.FileDownloadHelper;
import com.zenrono.reader.manager.BookManager;
import com.zenrono.reader.manager.HighlightManager;
import com.zenrono.reader.manager.NoteManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public abstract class BookDownloaderTask extends AsyncTask<Void, Integer, Void>{

	private static final String TAG = "ReaderAPPDownloadTask";
	/**
	 * Store download link with its path segment rewritten in the constructor; doInBackground
	 * passes it to the downloader.
	 */
	private String url;
	
	/**
	 * Book location without the .zip suffix. postSuccessfulDownload sets it and persistBook reads
	 * it, so persistBook must run after it is set.
	 */
	private String encryptedFilePath;
	
	protected LoginLibUtils.UserSelection selectedItem;
	protected StoreBook storeBook;
	private BookManager bookManager;
	protected Context context;
	/**
	 * The downloader reads this through verifyDownloadCancel.
	 */
	protected boolean isDownloadCancelled;
	/**
	 * True when an owned book is being updated. It selects the version progress key, and after
	 * saving it shows only a toast instead of calling postLocalSuccessDownload.
	 */
	protected boolean newVersion;
	/**
	 * Passed to CustomLoadPDFTask; nothing in this class adds to it.
	 */
	protected ArrayList<StoreBook> downloadStoreBooks = new ArrayList<StoreBook>();

	public BookDownloaderTask(Context context,
			StoreBook storeBook,
			boolean newVersion,
			LoginLibUtils.UserSelection selectedItem) {

		this.url = storeBook.getDownloadLink();
		// Request the encrypted variant of the book
		url=url.replace("downloadHTMLBook", "downloadEncryptHTMLBook");
		
		this.context = context;
		this.newVersion = newVersion;
		this.storeBook=storeBook;
		this.selectedItem=selectedItem;
		
		bookManager=new BookManager();
		
	}
	
	/**
	 * Called from the downloader's progress callback on the worker thread. publishProgress hands
	 * the array to onProgressUpdate on the UI thread, where the leading -1 selects the in-progress
	 * case.
	 */
	public void update(int index, int total, int percentage) {
		// Third value of the published progress is the percentage
		publishProgress(new Integer[] { -1, index, percentage, total });
		
		
		System.out.println("PER::"+percentage);
	}

	protected Void doInBackground(Void... params) {

		// A lone 0 marks the start, so onProgressUpdate stores 0% before any bytes arrive.
		publishProgress(new Integer[] { 0 });
		
		try {
			// The zip is saved as the book id plus .zip under Android/data and the package name on
			// external storage, so book 42 goes to .../42.zip. postSuccessfulDownload rebuilds the
			// same path.
			String fileName=storeBook.getBookID()+".zip";
			String downloadPath="/Android/data/"+context.getPackageName();
			String zipFilePath=Environment.getExternalStorageDirectory()+downloadPath+"/"+fileName;
			
			FileDownloadHelper downloader;
			
			File encryptedFile= new File(zipFilePath);
			downloader=new CustomFileDownloader("book");
			
			 // Double.valueOf throws NumberFormatException for a non-numeric version, which falls
			 // to the generic catch below. Every failure here is only printed, and the task still
			 // returns null.
			 downloader.download(url,context,downloadPath,fileName,storeBook.getName(),storeBook.getBookID(),newVersion,Double.valueOf(storeBook.getVersion()));

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs on the UI thread. The first value picks the case, and the stored percentage is the
	 * third value, 0 or 100. Any other leading value stores nothing.
	 */
	protected void onProgressUpdate(Integer... progress) {

		switch (progress[0]) {
		case -1:// Download in progress, third value holds the percentage.
			persistsDownloadSharedPrefAttr(progress[2]);
			break;
		case 0:// Download started.
			persistsDownloadSharedPrefAttr(0);
			break;
		case -2: persistsDownloadSharedPrefAttr(100);

		}

		super.onProgressUpdate(progress);

	}
	/**
	 * Stores under the plain download key for a first download and under the version key when
	 * newVersion is set, keyed by book id.
	 */
	protected void persistsDownloadSharedPrefAttr(int progress) {
		if(!newVersion)
			CommonUtils.setDownloadPercentInSharedPref(context,storeBook.getBookID(),progress);
		else
			CommonUtils.setVersionDownloadPercentInSharedPref(context,storeBook.getBookID(),progress);
	}
	/**
	 * Opens both databases, writes the owned-book row and then its metadata, and closes both
	 * before the load task starts.
	 */
	protected void persistBook(LoginLibUtils.UserSelection selectedItem) {

		bookManager.openOwnedBookMetaDB();
		bookManager.openOwnedBookDB();

		OwnedBook mOwnedBook = new OwnedBook();

		mOwnedBook.setBookId(storeBook.getBookID());
		mOwnedBook.setBookName(storeBook.getName());
		// encryptedFilePath is null unless postSuccessfulDownload has already set it.
		mOwnedBook.setUri(encryptedFilePath);
		mOwnedBook.setVersion(storeBook.getVersion());
		
		bookManager.insertOwnedBook(mOwnedBook);
		
		bookManager.insertOwnedBookMeta(storeBook);
		bookManager.closeOwnedBookDB();
		bookManager.closeOwnedBookMetaDB();
		
		// From API 11, execute() runs tasks one at a time, so the thread pool executor lets the
		// load task run in parallel; older versions only have execute().
		if (Build.VERSION.SDK_INT >= 11) {
			new CustomLoadPDFTask(storeBook, downloadStoreBooks, context,
					selectedItem)
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
			
		} else {
			new CustomLoadPDFTask(storeBook,
					downloadStoreBooks, context,selectedItem)
			.execute();
		}
		
	}
	private class CustomFileDownloader extends FileDownloadHelper {
		
		public CustomFileDownloader(String objectType) {
			super(objectType);
		}

		/**
		 * Expects totalBytes above zero, since long division by zero throws ArithmeticException.
		 */
		@Override
		public void publishDownloadProgress(int totalBytes, int downloadedBytes) {
			
			// Long math (no overflow past about 21 MB) truncates toward zero, so 512 of 2048 bytes
			// gives 25 and 2047 of 2048 gives 99.
			BookDownloaderTask.this.update(1, 1, (int) (downloadedBytes*100L/totalBytes));
		}
		
		@Override
		public boolean verifyDownloadCancel()
		{
			// Reads the outer task's flag on each poll, so a value set on the outer task is seen
			// at the next check.
			return BookDownloaderTask.this.isDownloadCancelled;
			
		}
		@Override
		public void postSuccessfulDownload() {
			
			// Stays false until the book is about to be saved; the finally block treats false as a
			// failure.
			boolean flag=false;
			try {
				
				String extArrayFileName = BookDownloaderTask.this.storeBook.getDownloadLink();
				String fileName=BookDownloaderTask.this.storeBook.getBookID()+".zip";
				String downloadPath="/Android/data/"+context.getPackageName()+"/";
				String zipFilePath=Environment.getExternalStorageDirectory()+downloadPath+fileName;
				
				// An empty download is discarded and reported as a failure
				File encryptedFile= new File(zipFilePath);
				if(encryptedFile!=null && encryptedFile.length()==0){
					encryptedFile.delete();
					// This return still runs the finally block, where the unset flag resets the
					// download reference and shows the error toast.
					return;
				}
				// replaceAll takes a regex, so the dot matches any character; .../42.zip becomes
				// .../42.
				BookDownloaderTask.this.encryptedFilePath=zipFilePath.replaceAll(".zip", "");
				
				boolean isEncrypted=true;
				
				if(isEncrypted){
					
				// Set before persistBook, so an exception from persistBook or later is only
				// printed and does not reach the failure branch.
				flag=true;
				BookDownloaderTask.this.persistBook(BookDownloaderTask.this.selectedItem);
				// A version update stops after the toast and skips postLocalSuccessDownload.
				if(BookDownloaderTask.this.newVersion){
					Toast.makeText(context, "New version of book "+BookDownloaderTask.this.storeBook.getName()+" is downloaded : ",Toast.LENGTH_SHORT).show();
					flag=true;
					return;
				}
				BookDownloaderTask.this.postLocalSuccessDownload();
				
		        flag=true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				e.printStackTrace();
			}
			finally{
				if(!flag){
					// The download reference is reset before the toast, so it is cleared even if
					// showing the toast fails.
					LoginLibUtils.setDownloadReference(context,bookId, 0L);
					try {
					// A context that isn't an Activity throws ClassCastException, which is a
					// RuntimeException caught below, so the toast is skipped without failing the
					// callback.
					Activity a = (Activity) context;
				   a.runOnUiThread(new Runnable() {
					   
					   @Override
					   public void run() {
						   Toast.makeText(context, "We are facing some problem, please try after some time.",Toast.LENGTH_SHORT).show();
					   }
				   });
				   
				   
					} catch (NullPointerException e) {
						e.printStackTrace();
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
						e.printStackTrace();
					}
				}
				

				
			}	
		}

		@Override
		public void postSuccessfulFailed() {
			
			// The failure path only resets the download reference; no toast is shown, and the
			// progress preference keeps its last value.
			LoginLibUtils.setDownloadReference(context,bookId, 0L);
		}
	}

	@Override
	protected void onPostExecute(Void result) {

		super.onPostExecute(result);

		isDownloadCancelled = false;

	}
	
	
	private class CustomLoadPDFTask extends LoadPDFTask {

		public CustomLoadPDFTask(StoreBook storeBook,
				List<StoreBook> downloadStoreBooks,
				Context context,
				LoginLibUtils.UserSelection selectedItem) {
			// Forwards every argument to LoadPDFTask, with a fixed true as the last one.
			super(storeBook, downloadStoreBooks,
					context,selectedItem,true);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			super.doInBackground(params);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// The version number is stored after the load task's own post-processing and before
			// the broadcast announces completion.
			LoginLibUtils.insertVersionNumber(context, storeBook);
			Intent completeIntent = new Intent();

			// Receivers listen for the package name followed by .DownladComplete. The extras carry
			// the book, its name, the inherited storeBooks list and the selection's code.
			completeIntent.setAction(context.getPackageName()
					+ ".DownladComplete");
			completeIntent.putExtra("bookName", storeBook.getName());
			completeIntent.putExtra("storeBook", storeBook);
			completeIntent.putExtra("storeBookList",
					storeBooks);
			completeIntent.putExtra("selection", selection.getCode());
			context.sendBroadcast(completeIntent);


		}
	}
	/**
	 * Reads json/JsonFile3.txt from the book's folder as an array of page arrays whose objects are
	 * notes or highlights. It replaces the book's stored notes and highlights with them and skips
	 * items of any other type.
	 */
	public static void getBookData(String bookId, Context context) {
		String jsonFilePath = Environment.getExternalStorageDirectory()
				+ "/Android/data/" + context.getPackageName() + "/" + bookId
				+ "/json/JsonFile3.txt";

		try {
			String line = null;

			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(jsonFilePath))));
			StringBuffer sb = new StringBuffer("");

			// Lines are joined without newlines before the whole text is parsed as one JSON array.
			while ((line = in.readLine()) != null) {
				sb.append(line);

			}

			in.close();

			String result = sb.toString();
			JSONArray objectArray = new JSONArray(result);
			NoteManager noteManager = new NoteManager();
			noteManager.openNoteDB();
			HighlightManager highlightManager = new HighlightManager();
			highlightManager.openHighlightDB();

			// Deletion happens only after every item has parsed, so a missing or malformed file
			// or item leaves existing entries untouched.
			List<Note> notes = new ArrayList<Note>();
			List<Highlight> highlights = new ArrayList<Highlight>();

			for (int i = 0; i < objectArray.length(); i++) {
				JSONArray pagesArray = objectArray.getJSONArray(i);

				for (int j = 0; j < pagesArray.length(); j++) {
					JSONObject jsonObject = pagesArray.getJSONObject(j);
					if (jsonObject.getString("type").equalsIgnoreCase("Notes")) {

						Note note = new Note();
						// globalUniqId is read as a double and cast to int, so 17.0 gives 17.
						note.setGlobalUniqueId((int) jsonObject
								.getDouble("globalUniqId"));
						note.setNoteXCoordinate((float) jsonObject
								.getDouble("x"));
						note.setNoteYCoordinate((float) jsonObject
								.getDouble("y"));
						note.setServerDownloaded(1);
						// page_id is zero-based in the file and stored one-based, so page_id 0
						// becomes page 1.
						note.setNotePageNumber(jsonObject.getInt("page_id") + 1);

						JSONObject metadata = jsonObject
								.getJSONObject("metaData");

						note.setNoteStory(metadata.getString("text"));
						note.setNoteAudio(metadata.getString("audioFile"));
						note.setNoteType(metadata.getString("type"));

						note.setNoteBookId(bookId);
						note.setNoteCreateDate("dummyDate");
						note.setNoteTopic("s");

						notes.add(note);
					}
					if (jsonObject.getString("type").equalsIgnoreCase(
							"Highlight")) {
						Highlight highlight = new Highlight();
						highlight.setGlobalUniqueId((int) jsonObject
								.getDouble("globalUniqId"));
						highlight.setBeginX((float) jsonObject.getDouble("x"));
						highlight.setBeginY((float) jsonObject.getDouble("y"));
						// The end corner is the start plus the size, so x 10 and w 5 give endX 15.
						highlight
						.setEndX((float) jsonObject.getDouble("x")
								+ (float) jsonObject.getDouble("w"));
						highlight
						.setEndY((float) jsonObject.getDouble("y")
								+ (float) jsonObject.getDouble("h"));

						highlight.setServerDownloaded(1L);
						highlight
						.setPageNumber(jsonObject.getInt("page_id") + 1);

						JSONObject metadata = jsonObject
								.getJSONObject("metaData");

						String colors = metadata.getString("color");

						// Color names match case-insensitively; any value other than purple or
						// blue becomes green.
						if (colors.equalsIgnoreCase("purple")) {
							highlight
							.setColor(CommonUtils.DRAW_COLOR.PURPLE
									.getColorCode());
						} else if (colors.equalsIgnoreCase("blue")) {
							highlight
							.setColor(CommonUtils.DRAW_COLOR.BLUE
									.getColorCode());
						} else {
							highlight
							.setColor(CommonUtils.DRAW_COLOR.GREEN
									.getColorCode());
						}

						highlight.setBookId(bookId);
						highlight.setCreateDate("dummyDate");
						highlights.add(highlight);
					}
				}

			}
			// Local entries for the book are removed just before the parsed ones are inserted, so
			// the file replaces them rather than adding to them.
			noteManager.deleteLocal(bookId);
			highlightManager.deleteLocal(bookId);
			for (Note note : notes) {
				noteManager.insert(note);
			}
			for (Highlight highlight : highlights) {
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
	/**
	 * Called after a first-time download has been saved and the load task started; never called
	 * for version updates.
	 */
	public abstract void postLocalSuccessDownload();
	public abstract void removeBookFromUtilSharedPref();
	
	}
