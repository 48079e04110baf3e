package com.zenrono.commonlibrary.jsonwrite;

/**
 * A user object (note or highlight) as written to the sync JSON: its box on the page, the
 * zero-based page id, its global unique id and the server user id.
 */
public class JSONWriteObject {

	private float x;
	private float y;
	private float w;
	private float h;
	private int page_id;
	private long globalUniqueId;
	private int user_id;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getW() {
		return w;
	}

	public void setW(float w) {
		this.w = w;
	}

	public float getH() {
		return h;
	}

	public void setH(float h) {
		this.h = h;
	}

	public int getPage_id() {
		return page_id;
	}

	public void setPage_id(int page_id) {
		this.page_id = page_id;
	}

	public long getGlobalUniqueId() {
		return globalUniqueId;
	}

	public void setGlobalUniqueId(long globalUniqueId) {
		this.globalUniqueId = globalUniqueId;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
}
