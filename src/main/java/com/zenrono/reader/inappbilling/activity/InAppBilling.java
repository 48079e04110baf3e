package com.zenrono.reader.inappbilling.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.AsyncTask;
import android.util.Log;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.inappbilling.util.IabHelper;
import com.zenrono.reader.inappbilling.util.IabResult;
import com.zenrono.reader.inappbilling.util.Purchase;

/**
 * Buys a course product through Play in-app billing. A completed purchase is recorded
 * (LoginLibUtils.setProductPurchased) and reported to the server (UpdateServerTask).
 */
public class InAppBilling {

	private static final String TAG = "InAppBilling";
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	/** Request code of the purchase flow; its result comes back through mHelper.handleActivityResult. */
	public static final int RC_REQUEST = 10001;

	/** The billing helper in use; null after onDestroy(). */
	public static IabHelper mHelper;

	private Activity activity;
	private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;

	/**
	 * A null helper makes a new one for the activity. purchaseFinishedListener (may be null) is
	 * told of each purchase result after it has been handled here.
	 */
	public InAppBilling(Activity activity, IabHelper helper,
			IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener) {
		this.activity = activity;
		this.purchaseFinishedListener = purchaseFinishedListener;
		setUpHelper(helper);
	}

	private void setUpHelper(IabHelper helper) {
		if (helper == null) {
			helper = new IabHelper(activity, BASE64_PUBLIC_KEY);
		}
		mHelper = helper;
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.w(TAG, "Billing setup failed: " + result);
				}
			}
		});
	}

	public void launchPurchaseFlow(final String productId, final Context context, final String groupId,
			final String projectId) {
		Activity purchaseActivity = context instanceof Activity ? (Activity) context : activity;
		// the helper is made again after an earlier onDestroy()
		if (mHelper == null) {
			activity = purchaseActivity;
			setUpHelper(null);
		}
		mHelper.launchPurchaseFlow(purchaseActivity, productId, RC_REQUEST,
				new IabHelper.OnIabPurchaseFinishedListener() {
					@Override
					public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
						if (result.isSuccess() && purchase != null) {
							LoginLibUtils.setProductPurchased(productId, context);
							UpdateServerTask task = new UpdateServerTask(productId, context, purchase.getOrderId(),
									projectId, true);
							if (Build.VERSION.SDK_INT >= 11)
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							else
								task.execute();
						} else {
							// unpaid: nothing is unlocked
							Log.d(TAG, "Purchase of " + productId + " (group " + groupId + ") not completed: " + result);
						}
						if (purchaseFinishedListener != null) {
							purchaseFinishedListener.onIabPurchaseFinished(result, purchase);
						}
					}
				}, projectId);
	}

	public void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}
}
