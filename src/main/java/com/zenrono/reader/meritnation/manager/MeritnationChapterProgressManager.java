package com.zenrono.reader.meritnation.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.MeritnationChapterProgress;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.meritnation.database.MeritnationChapterProgressDAO;

import java.util.ArrayList;

/**
 * Forwards chapter progress calls to the DAO that ZenroNoApplication hands out.
 */
public class MeritnationChapterProgressManager 
{	
	
	private MeritnationChapterProgressDAO meritnationChapterProgressDAO;
	
	public MeritnationChapterProgressManager()
	{
		// The DAO comes from the application instance when the manager is constructed. Later
		// changes go through setMeritnationChapterProgressDAO.
		setMeritnationChapterProgressDAO(ZenroNoApplication.getInstance().getMeritnationChapterProgressDAO());		
	}
	
	/**
	 * code is passed to the DAO unchanged; its meaning is defined there.
	 */
	public MeritnationChapterProgress getChapterProgress(String chapterId,String userId, int code){
		return meritnationChapterProgressDAO.getChapterProgress(chapterId,userId,code);
	}
	
	
	/**
	 * Returns all stored chapter progress
	 * @param subjectId
	 * @param userId
	 * @param code
	 * @return List<MeritnationChapterProgress>
	 */
	public ArrayList<MeritnationChapterProgress> getAllChapterProgress(String subjectId,String userId, int code)
	{
		return meritnationChapterProgressDAO.getAllChapterProgress(subjectId,userId,code);
	}
	
	/**
	 * Open {@link MeritnationChapterProgressDAO} and returns true if DAO is created, false otherwise
	 * @return boolean
	 */
	public boolean openMeritnationChapterProgressDB(){
		// Returns false both when open() returns null and when it throws SQLException. The
		// exception is only printed.
		boolean res = false;
		try {
			if(getMeritnationChapterProgressDAO().open() != null)
				res = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Close {@link MeritnationChapterProgressDAO}
	 */
	public void closeMeritnatonChapterProgressDB(){
		// Pairs with openMeritnationChapterProgressDB.
		getMeritnationChapterProgressDAO().close();
	}
	
	/**
	 * Delete {@link MeritnationChapterProgress}
	 * @param meritnationChapterProgress
	 * @return boolean
	 */
	public boolean delete(MeritnationChapterProgress meritnationChapterProgress){
		return getMeritnationChapterProgressDAO().delete(meritnationChapterProgress);
	}
	
	/**
	 * Updates the record for chapter data
	 * @param meritnationChapterProgress
	 * @return void
	 */
	public void updateChapterProgress(MeritnationChapterProgress meritnationChapterProgress)
	{
		getMeritnationChapterProgressDAO().updateChapterProgress(meritnationChapterProgress);
	}
		
	/**
	 * Insert chapter progress meta data to DB. 
	 * @param meritnationChapterProgress
	 * @return long
	 */
	public long insert(MeritnationChapterProgress meritnationChapterProgress){
		return getMeritnationChapterProgressDAO().insert(meritnationChapterProgress);
	}
	
	/**
	 * @return the meritnationChapterProgressDAO
	 */
	public MeritnationChapterProgressDAO getMeritnationChapterProgressDAO() {
		return meritnationChapterProgressDAO;
	}

	/**
	 * @param meritnationChapterProgressDAO the meritnationChapterProgressDAO to set
	 */
	public void setMeritnationChapterProgressDAO(MeritnationChapterProgressDAO meritnationChapterProgressDAO) {
		// This replaces the DAO for every later call on this manager. Passing null makes those
		// calls throw NullPointerException.
		this.meritnationChapterProgressDAO = meritnationChapterProgressDAO;
	}
	
	
}
