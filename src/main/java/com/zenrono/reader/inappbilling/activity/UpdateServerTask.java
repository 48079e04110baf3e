/*
 * Reports a paid purchase or a points unlock of a product to the payment server on a background
 * thread. For a purchase the server accepts, it records the purchase locally. doInBackground posts
 * productId, orderId, projectId, the user's groupId and the type as a UTF-8 form, sends the login
 * cookies with it, and reads the whole reply as JSON. onPostExecute then runs on the UI thread. It
 * marks the product purchased and sets show on each matching book in CommonUtils.storeBookList.
 */
package com.zenrono.reader.inappbilling.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * Tells the server that a product was bought (purchased = true, type "purchase") or unlocked with
 * points (type "unlock"). When the server answers {"done":1} to a purchase, the product is
 * recorded as purchased and its books in the open book list are shown.
 */
public class UpdateServerTask extends AsyncTask<Void, Integer, Boolean> {

	private static final String UPDATE_URL = "https://learning-portal.example/mobile/payment/updateProductStatus";

	private String productId;
	private Context context;
	private String orderId;
	private String projectId;
	/**
	 * True for a paid purchase, false for a points unlock. It picks the type field and decides
	 * whether onPostExecute changes anything.
	 */
	private boolean purchased;

	public UpdateServerTask(String productId, Context context, String orderId, String projectId, boolean purchased) {
		this.productId = productId;
		this.context = context;
		this.orderId = orderId;
		this.projectId = projectId;
		this.purchased = purchased;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		DefaultHttpClient hc = new DefaultHttpClient();
		HttpPost postMethod = new HttpPost(UPDATE_URL);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		nameValuePairs.add(new BasicNameValuePair("productId", productId));
		nameValuePairs.add(new BasicNameValuePair("orderId", orderId));
		nameValuePairs.add(new BasicNameValuePair("projectId", projectId));
		nameValuePairs.add(new BasicNameValuePair("groupId", "" + LoginLibUtils.getGroupId(context)));
		nameValuePairs.add(new BasicNameValuePair("type", purchased ? "purchase" : "unlock"));

		// Copies the session cookies saved at login into a new store, scoped to path "/" and the
		// server's domain, so the request carries the logged-in user's session.
		CookieStore cookieStore = new BasicCookieStore();
		Map<String, String> cookies = LoginTask.getCookies(context);
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			BasicClientCookie stdCookie = new BasicClientCookie(entry.getKey(), entry.getValue());
			stdCookie.setPath("/");
			stdCookie.setDomain(".learning-portal.example");
			cookieStore.addCookie(stdCookie);
		}
		HttpContext localContext = new BasicHttpContext();
		// The store is set both on the request context and on the client. For this execute, the
		// context's store is the one consulted.
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		hc.setCookieStore(cookieStore);

		try {
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse httpResponse = hc.execute(postMethod, localContext);
			BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			in.close();
			// Succeeds only when the reply is JSON with done equal to 1. A missing field, any
			// other value, a non-JSON body or a network error falls through to false.
			return new JSONObject(sb.toString()).optInt("done", 0) == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean done) {
		// Unlocks, refused replies and failed requests change nothing locally.
		if (done && purchased) {
			LoginLibUtils.setProductPurchased(productId, context);
			// With no book list loaded, only the purchased flag is stored.
			ArrayList<StoreBook> storeBooks = CommonUtils.storeBookList;
			if (storeBooks != null && productId != null) {
				for (StoreBook storeBook : storeBooks) {
					if (productId.equals(storeBook.getProductId())) {
						storeBook.setShow(true);
					}
				}
			}
		}
	}
}
