package com.zenrono.commonlibrary.page.data;

import java.io.Serializable;

/**
 * A coloured highlight a user made on a book page; one row of highlight_TABLE.
 */
public class Highlight implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer highlightId;
	private String createDate;
	private int pageNumber;
	private int topicId;
	private int color;
	private String bookId;
	private String htmlData;
	private float beginX;
	private float beginY;
	private float endX;
	private float endY;
	private long globalUniqueId;
	private long serverDownloaded;

	/**
	 * The _id row id; null until the highlight is read back from the database.
	 */
	public Integer getHighlightId() {
		return highlightId;
	}

	public void setHighlightId(Integer highlightId) {
		this.highlightId = highlightId;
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

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	/**
	 * Position of the highlight in an HTML page (the selection path), stored in html_position.
	 */
	public String getHtmlData() {
		return htmlData;
	}

	public void setHtmlData(String htmlData) {
		this.htmlData = htmlData;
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

	public long getGlobalUniqueId() {
		return globalUniqueId;
	}

	public void setGlobalUniqueId(long globalUniqueId) {
		this.globalUniqueId = globalUniqueId;
	}

	/**
	 * 1 when the highlight is on the server (imported from it or uploaded), 0 when only local.
	 */
	public long getServerDownloaded() {
		return serverDownloaded;
	}

	public void setServerDownloaded(long serverDownloaded) {
		this.serverDownloaded = serverDownloaded;
	}
}
