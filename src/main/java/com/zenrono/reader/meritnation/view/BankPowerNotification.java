package com.zenrono.reader.meritnation.view;

import java.io.Serializable;

/**
 * One announcement from the portal, shown in the notification list; assetId -1 means it opens
 * nothing.
 */
public class BankPowerNotification implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String type;
	private int assetId = -1;
	private String title;
	private boolean isLive;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getAssetId() {
		return assetId;
	}

	public void setAssetId(int assetId) {
		this.assetId = assetId;
	}

	/**
	 * The announcement's HTML text.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}
}
