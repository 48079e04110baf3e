/*
 * Wraps two data-access objects from the application object, one for owned-book records and one
 * for their store metadata. Each method forwards to one of them, so the manager holds no state
 * beyond these two references. Each store is opened and closed separately. Only the book-record
 * open reports success.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.OwnedBookDAO;
import com.zenrono.reader.database.OwnedBookMetaDAO;

import java.util.ArrayList;

public class BookManager {
	
	private OwnedBookDAO bookDAO;
	private OwnedBookMetaDAO bookMetaDAO;
	
	public BookManager() {
		bookDAO = ZenroNoApplication.getInstance().getOwnedBookDAO();
		setBookMetaDAO(ZenroNoApplication.getInstance().getOwnedBookMetaDAO());
	}

	/**
	 * Returns true only when the DAO's open() gives back a non-null result. An android
	 * SQLException is printed and becomes false; other exceptions still reach the caller.
	 */
	public boolean openOwnedBookDB() {
		boolean isOpen = false;
		try {
			isOpen = (getBookDAO().open() != null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return isOpen;
	}

	/**
	 * Unlike openOwnedBookDB, this reports nothing and catches nothing, so any failure from open()
	 * reaches the caller.
	 */
	public void openOwnedBookMetaDB() {
		getBookMetaDAO().open();
		
	}

	public ArrayList<StoreBook> getOwnedBooks() {
		return getBookMetaDAO().getOwnedBooks();
	}
	
	public void closeOwnedBookDB() {
		getBookDAO().close();
	}

	public void closeOwnedBookMetaDB() {
		getBookMetaDAO().close();
	}

	public long insertOwnedBook(OwnedBook book) {
		return getBookDAO().insert(book);
	}

	public void insertOwnedBookMeta(StoreBook book) {
		getBookMetaDAO().insert(book);
		
	}

	public boolean deleteOwnedBook(OwnedBook book) {
		return getBookDAO().delete(book);
	}
	
	public boolean deleteOwnedBookMeta(StoreBook book) {
		return getBookMetaDAO().delete(book);
	}

	public OwnedBook getOwnedBookByBookId(String bookId) {
		return getBookDAO().getOwnedBookByBookId(bookId);
	}

	public void updateOwnedBookMeta(StoreBook book) {
		getBookMetaDAO().updateOwnedBookMeta(book);
		
	}

	public StoreBook  getParticularOwnedBookMeta(String bookId) {
		return getBookMetaDAO().getParticularOwnedBookMeta(bookId);
	}
	
	public OwnedBookDAO getBookDAO() {
		return bookDAO;
	}

	public void setBookDAO(OwnedBookDAO bookDAO) {
		this.bookDAO = bookDAO;
	}

	public OwnedBookMetaDAO getBookMetaDAO() {
		return bookMetaDAO;
	}

	public void setBookMetaDAO(OwnedBookMetaDAO bookMetaDAO) {
		this.bookMetaDAO = bookMetaDAO;
	}
}
