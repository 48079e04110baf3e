package com.zenrono.pdflibrary.page.data;

import java.io.Serializable;

/**
 * A rectangle a user selected on a document page; one row of the selection table.
 */
public class Selection implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer selectionId;
	private String bookId;
	private String createDate;
	private int pageNumber;
	private float beginX;
	private float beginY;
	private float endX;
	private float endY;

	/**
	 * The _id row id; null until the selection is read back from the database.
	 */
	public Integer getSelectionId() {
		return selectionId;
	}

	public void setSelectionId(Integer selectionId) {
		this.selectionId = selectionId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public float getBeginX() {
		return beginX;
	}

	public void setBeginX(float beginX) {
		this.beginX = beginX;
	}

	public float getBeginY() {
		return beginY;
	}

	public void setBeginY(float beginY) {
		this.beginY = beginY;
	}

	public float getEndX() {
		return endX;
	}

	public void setEndX(float endX) {
		this.endX = endX;
	}

	public float getEndY() {
		return endY;
	}

	public void setEndY(float endY) {
		this.endY = endY;
	}
}
