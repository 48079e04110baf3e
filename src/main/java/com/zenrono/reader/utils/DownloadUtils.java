/*
 * Decides whether a book still has to be downloaded. It combines the DownloadManager state of the
 * book's stored download reference, whether <bookID>.zip and the <bookID> folder exist under the
 * app's external data directory, the zip extraction state, and the owned-book database. When the
 * files are present but no owned-book row exists, persistBookInDatabase writes one, and a
 * successful write counts as downloaded. The version checks parse version strings as doubles, so a
 * non-numeric version throws NumberFormatException to the caller.
 */
package com.zenrono.reader.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.ZipExtracter;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.database.OwnedBookDAO;
import com.zenrono.reader.manager.BookManager;

import java.io.File;

public class DownloadUtils {

	/**
	 * These are the three outcomes callers act on; checkIfDownloaded folds paused and failed
	 * downloads into NOT_DOWNLOADED.
	 */
	public static enum DOWNLOAD_STATUS
	{
		NOT_DOWNLOADED,
		RUNNING,
		SUCCESSFUL;
	}

	public static DOWNLOAD_STATUS checkIfBookNeedToBeDownloaded(StoreBook storeBook, Context context, LoginLibUtils.UserSelection userSelection)
	{
		String constantBookName = storeBook.getBookID()+".zip";
		String zipFilePath = Environment.getExternalStorageDirectory()
				+ "/Android/data/"
				+ context.getPackageName() + "/"
				+ constantBookName;
		DOWNLOAD_STATUS newStatus = null;
		// An extraction in progress takes priority over every file and database check, so the book
		// reports RUNNING even if its folder already exists.
		if(ZipExtracter.getZipExtrationStatusForFile(context, zipFilePath))
		{
			newStatus = DOWNLOAD_STATUS.RUNNING;
		}
		else
		{
			DOWNLOAD_STATUS tempStatus = null;
			// A folder named with the book's id counts as extracted, and the database row is then
			// created on demand if it is absent.
			if(isBookInSDCard(storeBook, context))
			{
				if(isBookInDatabase(storeBook, context))
				{
					newStatus = DOWNLOAD_STATUS.SUCCESSFUL;
				}
				else
				{
					boolean isPeristed = persistBookInDatabase(storeBook, context, userSelection);
					if(isPeristed)
					{
						newStatus = DOWNLOAD_STATUS.SUCCESSFUL;
					}
					else
					{
						newStatus = DOWNLOAD_STATUS.NOT_DOWNLOADED;
					}
				}
			}
			else 
			{
				// Only the archive is present, so the record is persisted and the outcome is held
				// in tempStatus until the DownloadManager state is known.
				if(isZippedBookInSDCard(storeBook, context))
				{
					boolean isPeristed = persistBookInDatabase(storeBook, context, userSelection);
					if(isPeristed)
					{
						tempStatus = DOWNLOAD_STATUS.SUCCESSFUL;
					}
					else
					{
						tempStatus = DOWNLOAD_STATUS.NOT_DOWNLOADED;
					}
				}
				long downloadReference = LoginLibUtils.getDownloadReference(context, storeBook.getBookID());
				newStatus = checkIfDownloaded(downloadReference, context);
				// Both branches do the same thing, so when a zip was found its persist result
				// always replaces the DownloadManager status. A finished download whose zip and
				// folder are both gone is not downloaded.
				if((newStatus == DOWNLOAD_STATUS.RUNNING) && tempStatus != null)
				{
					newStatus = tempStatus;
				}
				else if(tempStatus != null)
				{
					newStatus = tempStatus;
				}
				else if(newStatus == DOWNLOAD_STATUS.SUCCESSFUL)
				{
					newStatus = DOWNLOAD_STATUS.NOT_DOWNLOADED;
				}
			}
		}
		return newStatus;
	}

	/**
	 * A zero-length zip counts as absent.
	 */
	public static boolean isZippedBookInSDCard(StoreBook book, Context context) {
		String constantBookName = book.getBookID()+".zip";
		String zipFilePath = Environment.getExternalStorageDirectory()
				+ "/Android/data/"
				+ context.getPackageName() + "/"
				+ constantBookName;
		File zipFile = new File(zipFilePath);
		if (zipFile.exists() && zipFile.length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Compares the owned book's stored version with the store version. A book with no owned-book
	 * row, or one already at or above the store version, reports SUCCESSFUL. Versions compare as
	 * doubles, so 1.10 parses to 1.1 and counts as older than 1.2.
	 */
	public static DOWNLOAD_STATUS checkNewVersionNeedToBeDownloadedNew(StoreBook storeBook , Context context, LoginLibUtils.UserSelection userSelection) {
		DOWNLOAD_STATUS status;
		OwnedBookDAO mOwnedBookDAO = new OwnedBookDAO(context);
		mOwnedBookDAO.open();
		OwnedBook ownedBook = mOwnedBookDAO.getOwnedBookByBookId(storeBook.getBookID());
		if(ownedBook == null)
		{
			status = DOWNLOAD_STATUS.SUCCESSFUL;
		}
		else if(Double.parseDouble(ownedBook.getVersion()) < Double.parseDouble(storeBook.getVersion()))
		{
			// The key uses the parsed version, so a store version of 2 looks up bookID_2.0. A
			// reference of 0 is treated as no recorded upgrade download.
			long reference = LoginLibUtils.getVersionDownloadReference(context, storeBook.getBookID()+"_"+Double.parseDouble(storeBook.getVersion()));
			if(reference == 0)
			{
				status = DOWNLOAD_STATUS.NOT_DOWNLOADED;
			}
			else
			{
				status = checkIfDownloaded(reference, context);
				if(status == DOWNLOAD_STATUS.SUCCESSFUL)
				{
					// A finished upgrade download only counts once its record is persisted.
					boolean isPersisted = persistBookInDatabase(storeBook, context, userSelection);
					if(isPersisted)
					{
						status = DOWNLOAD_STATUS.SUCCESSFUL;
					}
					else
					{
						status = DOWNLOAD_STATUS.NOT_DOWNLOADED;
					}
				}
			}
		}
		else
		{
			status = DOWNLOAD_STATUS.SUCCESSFUL;
		}
		return status;
	}

	/**
	 * Prefers the version number kept by LoginLibUtils. When none is stored it tries to insert
	 * one, and if it still has none it falls back to the files on disk.
	 */
	public static DOWNLOAD_STATUS checkNewVersionNeedToBeDownloaded(StoreBook storeBook, Context context, LoginLibUtils.UserSelection userSelection) {
		DOWNLOAD_STATUS status;
		
		String versionNumber = LoginLibUtils.getVersionNumber(context, storeBook.getBookID());
		if(versionNumber == null || versionNumber.length() == 0)
		{
			boolean inserted = LoginLibUtils.insertVersionNumber(context, storeBook);
			if(inserted)
			{
				versionNumber = LoginLibUtils.getVersionNumber(context, storeBook.getBookID());
			}
			if(versionNumber != null && versionNumber.length() > 0)
			{
				if(Double.parseDouble(versionNumber) < Double.parseDouble(storeBook.getVersion()))
				{
					status = DOWNLOAD_STATUS.NOT_DOWNLOADED;
				}
				else 
				{
					status = DOWNLOAD_STATUS.SUCCESSFUL;
				}
			}
			else
			{
				// When the folder is present the owned-book check decides; a zip alone counts as
				// SUCCESSFUL, and no files at all count as NOT_DOWNLOADED.
				if(isZippedBookInSDCard(storeBook, context))
				{
					if(isBookInSDCard(storeBook, context))
					{
						status = checkNewVersionNeedToBeDownloadedNew(storeBook, context, userSelection);
					}
					else
					{
						status = DOWNLOAD_STATUS.SUCCESSFUL;
					}
				}
				else
				{
					if(isBookInSDCard(storeBook, context))
					{
						status = checkNewVersionNeedToBeDownloadedNew(storeBook, context, userSelection);
					}
					else
					{
						status = DOWNLOAD_STATUS.NOT_DOWNLOADED;
					}
				}
			}
		}
		else
		{
			if(Double.parseDouble(versionNumber) < Double.parseDouble(storeBook.getVersion()))
			{
				status = DOWNLOAD_STATUS.NOT_DOWNLOADED;
			}
			else 
			{
				status = DOWNLOAD_STATUS.SUCCESSFUL;
			}
		}
		return status;
	}

	/**
	 * True when any owned-book row exists for the id, whatever its version.
	 */
	public static boolean isBookInDatabase(StoreBook storeBook, Context context) {
		OwnedBookDAO mOwnedBookDAO = new OwnedBookDAO(context);
		mOwnedBookDAO.open();
		OwnedBook ownedBook = mOwnedBookDAO.getOwnedBookByBookId(storeBook.getBookID());
		return ownedBook == null ? false : true;
	}

	@SuppressLint("NewApi")
	public static boolean persistBookInDatabase(StoreBook storeBook, Context context, LoginLibUtils.UserSelection userSelection) {
		boolean result = false;
		try
		{
			String constantBookName = storeBook.getBookID()+".zip";
			String encryptedFilePath = Environment.getExternalStorageDirectory()
					+ "/Android/data/" + context.getPackageName() + "/"
					+ constantBookName;
			// For .../abc.zip this leaves .../abc, the same folder path that isBookInSDCard
			// checks.
			encryptedFilePath = encryptedFilePath.replaceAll(".zip", "");
			BookManager bookManager = new BookManager();
			bookManager.openOwnedBookMetaDB();
			bookManager.openOwnedBookDB();
			OwnedBook mOwnedBook = new OwnedBook();
			mOwnedBook.setBookId(storeBook.getBookID());
			mOwnedBook.setBookName(storeBook.getName());
			mOwnedBook.setUri(encryptedFilePath);
			mOwnedBook.setVersion(storeBook.getVersion());
			// Both the owned-book row and its metadata are written. Any exception from opening,
			// inserting or closing is printed, and the method returns false.
			bookManager.insertOwnedBook(mOwnedBook);
			bookManager.insertOwnedBookMeta(storeBook);
			bookManager.closeOwnedBookDB();
			bookManager.closeOwnedBookMetaDB();
			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Children are removed depth first because a directory can only be deleted once it is empty.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}

	public static boolean isBookInSDCard(StoreBook book , Context context)
	{
		String constantBookName = book.getBookID();
		String bookFolderPath = Environment.getExternalStorageDirectory()
				+ "/Android/data/" + context.getPackageName() + "/"
				+ constantBookName;
		File file = new File(bookFolderPath);
		// Any file or folder with that name counts, and its contents are not checked.
		return file.exists();
	}

	public static DOWNLOAD_STATUS checkIfDownloaded(long downloadId,
			Context context) {
		DOWNLOAD_STATUS statusResult = DOWNLOAD_STATUS.NOT_DOWNLOADED;
		// A reference of 0 is treated as none and reports NOT_DOWNLOADED without querying the
		// DownloadManager.
		if (downloadId == 0) {
			return statusResult;
		}
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
		myDownloadQuery.setFilterById(downloadId);

		Cursor cursor = downloadManager.query(myDownloadQuery);

		// An id the DownloadManager no longer knows gives an empty cursor and reports
		// NOT_DOWNLOADED.
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
			int status = cursor.getInt(columnIndex);
			// only pending and running downloads count as running and a finished one as successful;
			// every other state reports not downloaded
			switch (status) {
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
				statusResult = DOWNLOAD_STATUS.RUNNING;
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				statusResult = DOWNLOAD_STATUS.SUCCESSFUL;
				break;
			case DownloadManager.STATUS_FAILED:
			default:
				statusResult = DOWNLOAD_STATUS.NOT_DOWNLOADED;
				break;
			}
		}
		return statusResult;
	}
}
