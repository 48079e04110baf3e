package com.zenrono.commonlibrary.page.data;

import com.onelearncommonlibrary.customs.CustomPath;

import java.io.Serializable;

/**
 * A free-hand path a user drew on a book page with the pen tool; one row of the pen table.
 */
public class Pen implements Serializable {

	private static final long serialVersionUID = 1L;

	// ARGB colours of the pen bar's three buttons.
	public static final int PEN_COLOR_GREEN = 0xFF00FF00;
	public static final int PEN_COLOR_BLUE = 0xFF0000FF;
	public static final int PEN_COLOR_PURPLE = 0xFF800080;

	private int pageNo;
	private int penColor;
	private int penStrokeWidth;
	private CustomPath penPath;
	private String bookId;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPenColor() {
		return penColor;
	}

	public void setPenColor(int penColor) {
		this.penColor = penColor;
	}

	public int getPenStrokeWidth() {
		return penStrokeWidth;
	}

	public void setPenStrokeWidth(int penStrokeWidth) {
		this.penStrokeWidth = penStrokeWidth;
	}

	public CustomPath getPenPath() {
		return penPath;
	}

	public void setPenPath(CustomPath penPath) {
		this.penPath = penPath;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
}
