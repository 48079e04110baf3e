// Stand-in for the in-app billing sample's Purchase (Play billing helper code, not available):
// one completed purchase of a product.
package com.zenrono.reader.inappbilling.util;

public class Purchase {

	private String mSku;
	private String mOrderId;
	private String mDeveloperPayload;

	public Purchase(String sku, String orderId, String developerPayload) {
		mSku = sku;
		mOrderId = orderId;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
