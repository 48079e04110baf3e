package com.zenrono.reader.meritnation.manager;

import android.database.SQLException;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.meritnation.data.MeritnationBookContent;
import com.zenrono.loginlibrary.meritnation.data.MeritnationTopic;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.meritnation.database.MeritnationTopicDAO;

/**
 * Forwards topic reads and writes to the DAO from ZenroNoApplication.
 */
public class MeritnationTopicManager 
{
	
	private MeritnationTopicDAO meritnationTopicDAO;
	
	public MeritnationTopicManager()
	{
		setMeritnationTopicDAO(ZenroNoApplication.getInstance().getMeritnationTopicDAO());		
	}
	
	/**
	 * Returns all stored topic list
	 * @param chapterId
	 * @param selectedItem
	 * @return {@link MeritnationBookContent}
	 */
	public MeritnationBookContent getBookContent(String chapterId, LoginLibUtils.UserSelection selectedItem){
		// The selection is passed to the DAO unchanged.
		return getMeritnationTopicDAO().getBookContent(chapterId,selectedItem);
	}
	
	/**
	 * Open {@link MeritnationTopicDAO} and returns true if DAO is created, false otherwise
	 * @return boolean
	 */
	public boolean openMeritnationTopicDAO(){
		// Returns false both when open() returns null and when it throws SQLException. The
		// exception is only printed.
		boolean res = false;
		try {
			if(getMeritnationTopicDAO().open() != null)
				res = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Close {@link MeritnationTopicDAO}
	 */
	public void closeMeritnatonTopicDAO(){
		getMeritnationTopicDAO().close();
	}
	
	/**
	 * Delete the {@link MeritnationTopic} by {@link MeritnationTopic} object
	 * @param meritnationTopic
	 * @return boolean
	 */
	public boolean delete(MeritnationTopic meritnationTopic){
		// The content type code is taken from the topic itself, so a topic with a null content
		// type throws NullPointerException here.
		return getMeritnationTopicDAO().delete(meritnationTopic,meritnationTopic.getContentType().getCode());
	}
	
	/**
	 * Return the {@link MeritnationTopic} by {@link MeritnationTopic} object
	 * @param meritnationTopic
	 */
	public void getMeritnationTopic(MeritnationTopic meritnationTopic){
		// This method is void, so any value the DAO call produces is not passed back to the
		// caller.
		getMeritnationTopicDAO().getMeritnationTopic(meritnationTopic);
	}
	
	/**
	 * Insert topic meta data to DB. 
	 * @param meritnationTopic
	 * @param newData
	 * @return long
	 */
	public long insert(MeritnationTopic meritnationTopic,boolean newData){
		// newData is forwarded unchanged to the DAO.
		return getMeritnationTopicDAO().insert(meritnationTopic, newData);
	}
	

	/**
	 * @return the meritnationTopicDAO
	 */
	public MeritnationTopicDAO getMeritnationTopicDAO() {
		return meritnationTopicDAO;
	}

	/**
	 * @param meritnationTopicDAO the meritnationTopicDAO to set
	 */
	public void setMeritnationTopicDAO(MeritnationTopicDAO meritnationTopicDAO) {
		this.meritnationTopicDAO = meritnationTopicDAO;
	}	
}
