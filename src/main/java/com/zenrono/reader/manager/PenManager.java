/*
 * Saves and reads pen paths for one page of a book through a PenDAO taken from the application
 * object at construction. Insertion returns no value.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.Pen;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.PenDAO;

import java.util.List;

public class PenManager {
	
	private PenDAO penDAO;
	
	public PenManager() {
		penDAO = ZenroNoApplication.getInstance().getPenDAO();
	}

	/**
	 * False when open() returns null or throws an android SQLException, which is printed.
	 */
	public boolean openPenDB() {
		boolean isOpen = false;
		try {
			isOpen = (getPenDAO().open() != null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isOpen;
	}
	
	public void closePenDB() {
		getPenDAO().close();
	}

	public void insert(Pen pen) {
		getPenDAO().insert(pen);
	}
	
	public List<Pen> getAllPageBookPenPaths(String bookId, int pageNumber) {
    	return getPenDAO().getAllPageBookPenPaths(bookId, pageNumber);
    }
	
	/**
	 * Reads the field directly rather than through the getter. Both give the same reference, so a
	 * DAO set through setPenDAO is still used.
	 */
	public boolean delete(Pen penPathToDelete) {
		return penDAO.delete(penPathToDelete);
	}

	public PenDAO getPenDAO() {
		return penDAO;
	}

	public void setPenDAO(PenDAO penDAO) {
		this.penDAO = penDAO;
	}
	
}
