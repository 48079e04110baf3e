// Stand-in for the in-app billing sample's Purchase (Play billing helper code, not available):
// one completed purchase of a product.
package com.zenrono.reader.inappbilling.util;

public class Purchase {

	private String mOrderId;

	public Purchase(String orderId) {
		mOrderId = orderId;
	}

	public String getOrderId() {
		return mOrderId;
	}
}
