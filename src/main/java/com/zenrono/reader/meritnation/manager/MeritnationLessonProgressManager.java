/*
 * Each instance takes the application's lesson-progress DAO once, in its constructor, and passes
 * every call straight to it. syncJson shows the order in which calls are made:
 * openMeritnationLessonProgressDB, then setSentStatusDone, then closeMeritnationLessonProgressDB.
 */
package com.zenrono.reader.meritnation.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.MeritnationLessonProgress;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.meritnation.data.ProjectData;
import com.zenrono.reader.meritnation.database.MeritnationLessonProgressDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards lesson progress calls to the DAO from ZenroNoApplication. All writes fix the
 * study-tool sync flag to "0".
 */
public class MeritnationLessonProgressManager 
{
	
	/**
	 * Taken from the ZenroNoApplication singleton rather than created here, so open and close act
	 * on whatever DAO the application hands out.
	 */
	private MeritnationLessonProgressDAO meritnationLessonProgressDAO;
	
	public MeritnationLessonProgressManager()
	{
		meritnationLessonProgressDAO = ZenroNoApplication.getInstance().getMeritnationLessonProgressDAO();	
	}
	
	/**
	 * Open {@link MeritnationLessonProgressDAO} and returns true if DAO is created, false otherwise
	 * @return boolean
	 */
	public boolean openMeritnationLessonProgressDB()
	{
		// Stays false when open() returns null or throws SQLException. The exception is printed
		// and not rethrown, so callers learn of the failure only through this value.
		boolean res = false;
		try {
			if(meritnationLessonProgressDAO.open() != null)
				res = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
	/**
	 * Called by syncJson only after the server has answered "1", to mark exactly the records that
	 * were uploaded.
	 */
	public void setSentStatusDone(List<MeritnationLessonProgress> lessonProgresses)
	{
		meritnationLessonProgressDAO.setSentStatusDone(lessonProgresses);
	}
	
	public List<MeritnationLessonProgress> getProgressForSendingData(String userId)
	{
		
		// Returns whatever records the DAO selects for this user id; the result can feed
		// writeProgressJson.
		return meritnationLessonProgressDAO.getProgressForSendingData(userId);
	}
	
	/**
	 * Close {@link MeritnationLessonProgressDAO}
	 */
	public void closeMeritnationLessonProgressDB()
	{
		meritnationLessonProgressDAO.close();
	}
	
	/**
	 * Delete {@link MeritnationLessonProgress}
	 * @param meritnationLessonProgress
	 * @return boolean
	 */
	public boolean delete(MeritnationLessonProgress meritnationLessonProgress)
	{
		return meritnationLessonProgressDAO.delete(meritnationLessonProgress);
		
	}
	
	public void updateLessonProgress(MeritnationLessonProgress meritnationLessonProgress)
	{
		// Passes a new, empty id list. The list is local and thrown away afterwards, so nothing
		// the DAO puts into it reaches the caller.
		String studyToolSynced = "0";
		ArrayList<String> idList = new ArrayList<String>();
		meritnationLessonProgressDAO.updateLessonProgress(meritnationLessonProgress,studyToolSynced, idList);
	}
	
	
	public long insert(MeritnationLessonProgress meritnationLessonProgress)
	{
		// Returns the DAO's insert result unchanged, as a long.
		String studyToolSynced = "0";
		return meritnationLessonProgressDAO.insert(meritnationLessonProgress,studyToolSynced);
	}
	
	
	public long insertAll(List<MeritnationLessonProgress> meritnationLessonProgresses, List<ProjectData> projectDatas)
	{
		// Unlike insert, this passes no sync flag; both lists go to the DAO as they are.
		return meritnationLessonProgressDAO.insertAll(meritnationLessonProgresses, projectDatas);
	}

}
