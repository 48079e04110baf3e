/*
 * Sets up process-wide state when the app starts and exposes it to the rest of the code through a
 * static instance. onCreate stores the instance, builds every DAO and utility once from the
 * application context, and configures the global image loader. It also turns off the analytics
 * flag for a fixed set of account emails. Other classes reach the shared DAOs through
 * getInstance() and the getters. Those DAOs exist only after onCreate has run, so every getter
 * returns null before then.
 */
package com.zenrono.reader.application;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.UserEmailFetcher;
import com.zenrono.loginlibrary.common.ZipExtracter;
import com.zenrono.reader.database.BookmarkDAO;
import com.zenrono.reader.database.HighlightDAO;
import com.zenrono.reader.database.NoteDAO;
import com.zenrono.reader.database.OwnedBookDAO;
import com.zenrono.reader.database.OwnedBookMetaDAO;
import com.zenrono.reader.database.PenDAO;
import com.zenrono.reader.database.SelectionDAO;
import com.zenrono.reader.database.WordDAO;
import com.zenrono.reader.database.WordMeaningDAO;
import com.zenrono.reader.meritnation.database.MeritnationChapterProgressDAO;
import com.zenrono.reader.meritnation.database.MeritnationLessonProgressDAO;
import com.zenrono.reader.meritnation.database.MeritnationTopicDAO;
import com.zenrono.reader.utils.Utils;

public class ZenroNoApplication extends Application {

	/**
	 * Set in onCreate before anything else runs, so code called during initialisation can already
	 * use getInstance(); it stays null until the system creates the application.
	 */
	private static ZenroNoApplication sInstance;
		
	private NoteDAO noteDAO;
	private HighlightDAO highlightDAO;
	private OwnedBookDAO ownedBookDAO;
	private OwnedBookMetaDAO ownedBookMetaDAO;
	private PenDAO penDAO;
	private SelectionDAO selectionDAO;
	private BookmarkDAO bookmarkDAO;
	private WordDAO wordDAO;
	private WordMeaningDAO wordMeaningDAO;
	private MeritnationLessonProgressDAO meritnationLessonProgressDAO;
	private MeritnationChapterProgressDAO meritnationChapterProgressDAO;
	private MeritnationTopicDAO meritnationTopicDAO;
	
	public static ZenroNoApplication getInstance() {
		return sInstance;
	}
	
	public OwnedBookMetaDAO getOwnedBookMetaDAO() {
		return ownedBookMetaDAO;
	}
	
	public PenDAO getPenDAO() {
		return this.penDAO;
	}
	
	public NoteDAO getNoteDAO() {
		return this.noteDAO;
	}
	
	public HighlightDAO getHighlightDAO() {
		return this.highlightDAO;
	}
	
	public OwnedBookDAO getOwnedBookDAO() {
		return this.ownedBookDAO;
	}
	
	public SelectionDAO getSelectionDAO(){
		return this.selectionDAO;
	}
	
	public BookmarkDAO getBookmarkDAO(){
		return this.bookmarkDAO;
	}

	@Override
    public void onCreate() {
        super.onCreate();
        // The instance is assigned before initializeInstance, so any DAO or utility constructor
        // that calls getInstance() receives this object rather than null.
        ZenroNoApplication.sInstance = this;
        
        initializeInstance();
        initImageLoader(getApplicationContext());
        
        // Analytics are disabled for internal accounts
        String username = UserEmailFetcher.getEmail(this);
		// The email is compared case-insensitively with each listed address, and on a match the
		// library-wide sendAnalyticsFlag is set to false for the rest of the process.
		if(username.equalsIgnoreCase("tester1@example.com") || username.equalsIgnoreCase("tester2@example.com") || username.equalsIgnoreCase("tester3@example.com") || username.equalsIgnoreCase("tester4@example.com") || username.equalsIgnoreCase("tester5@example.com")){
			LoginLibUtils.sendAnalyticsFlag = false;
		}
    }

    /**
     * Creates one instance of each DAO from the application context rather than an activity
     * context, so the DAOs do not hold on to a screen that has closed. They are reused for the
     * life of the process.
     */
    protected void initializeInstance() {
    	this.noteDAO = new NoteDAO(getApplicationContext());
    	this.highlightDAO = new HighlightDAO(getApplicationContext());
    	this.ownedBookDAO = new OwnedBookDAO(getApplicationContext());
    	this.penDAO = new PenDAO(getApplicationContext());
    	this.selectionDAO = new SelectionDAO(getApplicationContext());
    	this.bookmarkDAO = new BookmarkDAO(getApplicationContext());
    	this.ownedBookMetaDAO = new OwnedBookMetaDAO(getApplicationContext());
    	wordDAO = new WordDAO(getApplicationContext());
    	wordMeaningDAO = new WordMeaningDAO(getApplicationContext());
    	
    	this.setMeritnationLessonProgressDAO(new MeritnationLessonProgressDAO(getApplicationContext()));
    	this.setMeritnationChapterProgressDAO(new MeritnationChapterProgressDAO(getApplicationContext()));
    	this.setMeritnationTopicDAO(new MeritnationTopicDAO(getApplicationContext()));
    	
    	// These three objects are not stored, so only the work their constructors do with the
    	// context has any effect.
    	new CommonUtils(getApplicationContext());
    	new Utils(getApplicationContext());
    	new LoginLibUtils(getApplicationContext());
    	
    	// Runs on every app start, so the zip extraction status is cleared each time the process
    	// starts.
    	ZipExtracter.clearZipExtractionStatusForFile(this);
    }

	public WordDAO getWordDAO() {
		return wordDAO;
	}

	public WordMeaningDAO getWordMeaningDAO() {
		return wordMeaningDAO;
	}

	public MeritnationLessonProgressDAO getMeritnationLessonProgressDAO() {
		return meritnationLessonProgressDAO;
	}

	public void setMeritnationLessonProgressDAO(
			MeritnationLessonProgressDAO meritnationLessonProgressDAO) {
		this.meritnationLessonProgressDAO = meritnationLessonProgressDAO;
	}

	public MeritnationChapterProgressDAO getMeritnationChapterProgressDAO() {
		return meritnationChapterProgressDAO;
	}

	public void setMeritnationChapterProgressDAO(
			MeritnationChapterProgressDAO meritnationChapterProgressDAO) {
		this.meritnationChapterProgressDAO = meritnationChapterProgressDAO;
	}

	public MeritnationTopicDAO getMeritnationTopicDAO() {
		return meritnationTopicDAO;
	}

	public void setMeritnationTopicDAO(MeritnationTopicDAO meritnationTopicDAO) {
		this.meritnationTopicDAO = meritnationTopicDAO;
	}
	
	/**
	 * Thread priority is Thread.NORM_PRIORITY - 2, which is 5 - 2 = 3, below normal. Each image is
	 * kept in memory at a single size only, and disc cache files are named by an MD5 hash of the
	 * image. LIFO means the most recently requested image loads first, which favours what is
	 * currently on screen.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs()
			.build();
		// The ImageLoader singleton must be initialised before any load call; this happens in
		// onCreate, before any activity can request an image.
		ImageLoader.getInstance().init(config);
	}
}
