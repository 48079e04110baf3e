// Stand-in for the in-app billing sample's IabHelper (Google Play billing, not available here).
// Setup succeeds; every purchase answers "unpaid" (a cancelled result, no Purchase). Only a
// subclass overriding purchaseOutcome() can make a purchase succeed.
package com.zenrono.reader.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static final String TAG = "IabHelper";

	protected Context mContext;
	protected String mSignatureBase64;
	private boolean mSetupDone = false;
	private boolean mDisposed = false;
	/** Request code of the purchase flow this helper started; -1 when none is open. */
	private int mRequestCode = -1;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		mSetupDone = true;
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		}
	}

	/**
	 * Answers the listener at once: with purchaseOutcome()'s Purchase when it gives one, else
	 * with a cancelled result and no Purchase (unpaid).
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkNotDisposed();
		if (!mSetupDone) {
			throw new IllegalStateException("IabHelper is not set up.");
		}
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		Purchase purchase = purchaseOutcome(sku, extraData);
		IabResult result;
		if (purchase != null) {
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		} else {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not completed (unpaid).");
		}
		Log.d(TAG, "Purchase of " + sku + ": " + result);
		if (mPurchaseListener != null) {
			mPurchaseListener.onIabPurchaseFinished(result, purchase);
		}
	}

	/**
	 * Decides the outcome of a purchase: null means unpaid. The stand-in never pays; a test
	 * subclass may return a Purchase.
	 */
	protected Purchase purchaseOutcome(String sku, String developerPayload) {
		return null;
	}

	/**
	 * True (consumed) only for the request code of a purchase flow this helper started.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mDisposed || mRequestCode == -1 || requestCode != mRequestCode) {
			return false;
		}
		mRequestCode = -1;
		return true;
	}

	public void dispose() {
		mSetupDone = false;
		mDisposed = true;
		mPurchaseListener = null;
		mRequestCode = -1;
		mContext = null;
	}

	private void checkNotDisposed() {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}
}
