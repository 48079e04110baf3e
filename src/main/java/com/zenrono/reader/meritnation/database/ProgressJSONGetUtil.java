/*
 * Fetches the user's completion data and product prices from the learning portal on an AsyncTask
 * and stores them locally. The task first posts the group id with the login cookies, parses
 * projectData into the shared list, and then parses completionDetails into read-marked progress
 * records, which are saved together with that list. It then posts to the price endpoint and stores
 * each price for its group or project through LoginLibUtils. Network and JSON errors are caught
 * and printed or dropped.
 */
package com.zenrono.reader.meritnation.database;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.page.data.MeritnationLessonProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.reader.meritnation.data.ProjectData;
import com.zenrono.reader.meritnation.manager.MeritnationLessonProgressManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressJSONGetUtil {
	/**
	 * parseProjectData adds to this list and parseCompletionDetails hands it to insertAll; nothing
	 * clears it, so repeated runs on one instance add to it.
	 */
	List<ProjectData> list = new ArrayList<ProjectData>(); 
	/**
	 * Only a running or pending task is cancelled; cancel(true) also interrupts the worker thread.
	 */
	public void cancelTask() {
		if (progressTask != null && (progressTask.getStatus() == AsyncTask.Status.RUNNING || progressTask.getStatus() == AsyncTask.Status.PENDING)) {
			progressTask.cancel(true);
		}

	}
	/**
	 * If creating the task throws, the method returns without starting anything, and any earlier
	 * progressTask stays stored.
	 */
	public void getProgressFromServer(Context context){
		try {

			setProgressTask(new GetProgressAndPriceDataFromServer(context));
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			return;
		} catch (ExceptionInInitializerError ex) {
			ex.printStackTrace();
			return;
		}
		int sdkVersion = Build.VERSION.SDK_INT;
		// From API 11 the default execute() is serial, so the thread pool lets this task run
		// alongside other AsyncTasks.
		if (sdkVersion >= 11) {
			getProgressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else getProgressTask().execute();
	}

	class GetProgressAndPriceDataFromServer extends AsyncTask<Void, Integer, Void> {
		Context context;
		public GetProgressAndPriceDataFromServer(Context context){
			this.context=context;
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Progress is fetched before prices, one after the other on the same background
			// thread.
			getJSON(context);
			getPrice(context);
			return null;

		}

	}

	private GetProgressAndPriceDataFromServer progressTask;
	/**
	 * Posts with no body, taking the group id from the URL. A non-empty response is parsed as a
	 * price array; an empty one is ignored.
	 */
	public void getPrice(final Context context){


		DefaultHttpClient hc = new DefaultHttpClient();
		HttpPost getMethod = new HttpPost("https://learning-portal.example/mobile/payment/getPriceOfProductsOfGroup/"
				+ "/" +
				LoginLibUtils.getGroupId(context));

		// Add cookies
		CookieStore cookieStore = new BasicCookieStore();
		Map<String, String> cookies = LoginTask.getCookies(context);

		// Each saved login cookie gets path "/" and the portal's parent domain, so the store sends
		// it with this request.
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			BasicClientCookie stdCookie = new BasicClientCookie(entry.getKey(), entry.getValue());
			stdCookie.setPath("/");
			stdCookie.setDomain(".learning-portal.example");
			cookieStore.addCookie(stdCookie);
		}

		HttpContext localContext = new BasicHttpContext();
		// The same store is set on both the request context and the client, and the context is
		// what this execute uses.
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		hc.setCookieStore(cookieStore);

		try {
			HttpResponse httpResponse = hc.execute(getMethod, localContext);
			BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// readLine drops the line breaks, which makes no difference to JSON parsing.
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}

			in.close();

			String result = sb.toString();

			if (result.length() > 0) {
				parsePriceResponse( result, context);
				return ;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	private void parseSinglePriceResponse(String result, Context context) {
		try {
			final JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.has("amount")) {

				String price = jsonObject.getString("amount");
				if (jsonObject.has("currencyTxt")) {
					price = jsonObject.getString("currencyTxt") + " " + price;
				}
				try{
					String groupId = jsonObject.getString("groupId");
					String id = jsonObject.getString("id");
					LoginLibUtils.setPriceForGroup(context, groupId, price, id);
				}
				catch (JSONException e) {
					String groupId = jsonObject.getString("projectId");
					String id = jsonObject.getString("id");
					LoginLibUtils.setPriceForProject(context, groupId, price, id);
				}	
			}
		} catch (JSONException e) {
			return;
		} catch (NullPointerException e1) {
			return;
		}
	}
	/**
	 * For each object with an amount, the price becomes the currency text, a space and the amount;
	 * "Rs" and "250" give "Rs 250". If groupId or id is missing, the entry is stored by projectId
	 * instead. Any uncaught JSONException ends the loop, but prices stored up to that point
	 * remain.
	 */
	private void parsePriceResponse(String result, Context context) {
		try{
			final JSONArray jsonArray = new JSONArray(result);

			for( int i = 0; i<jsonArray.length(); i++){
				final JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.has("amount")) {

					String price = jsonObject.getString("amount");
					if (jsonObject.has("currencyTxt")) {
						price = jsonObject.getString("currencyTxt") + " " + price;
					}
					try{
						String groupId = jsonObject.getString("groupId");
						String id = jsonObject.getString("id");
						LoginLibUtils.setPriceForGroup(context, groupId, price, id);
					}
					catch (JSONException e) {
						String groupId = jsonObject.getString("projectId");
						String id = jsonObject.getString("id");
						LoginLibUtils.setPriceForProject(context, groupId, price, id);
					}
				}
			}
		} catch (JSONException e) {
			return;
		} catch (NullPointerException e1) {
			return;
		}
	}
	/**
	 * Sends groupId as the only form field. The whole response goes to parseCompleteJSON even when
	 * it is empty, which then fails inside the JSON parse.
	 */
	public void getJSON(final Context context) {


		DefaultHttpClient hc = new DefaultHttpClient();
		HttpPost getMethod = new HttpPost("https://learning-portal.example/mobile/groupData/getUserCompletionDetails");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

		nameValuePairs.add( new BasicNameValuePair("groupId", "" + LoginLibUtils.getGroupId(context)));

		try {
			getMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// Add cookies
		CookieStore cookieStore = new BasicCookieStore();
		Map<String, String> cookies = LoginTask.getCookies(context);

		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			BasicClientCookie stdCookie = new BasicClientCookie(entry.getKey(), entry.getValue());
			stdCookie.setPath("/");
			stdCookie.setDomain(".learning-portal.example");
			cookieStore.addCookie(stdCookie);
		}

		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		hc.setCookieStore(cookieStore);

		try {
			HttpResponse httpResponse = hc.execute(getMethod, localContext);
			BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}

			in.close();

			String result = sb.toString();

			parseCompleteJSON( result, context);
			return ;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both arrays must be present, or neither is parsed. projectData is handled first so the list
	 * is filled before the completion records are inserted with it.
	 */
	private void parseCompleteJSON(String result, Context context) {
		try {
			final JSONObject jsonObject = new JSONObject(result);
			final JSONArray projectData = jsonObject.getJSONArray("projectData");
			final JSONArray completionDetails = jsonObject.getJSONArray("completionDetails");
			
			parseProjectData(projectData, context);
			parseCompletionDetails(completionDetails,context);
		}
		catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * The type "revise" or "test", matched case-insensitively, picks that selection, and any other
	 * value means STUDY. An exception stops the loop but keeps the entries already added.
	 */
	private void parseProjectData(JSONArray jsonArray, Context context) {
		try{
			
			for(int i = 0 ;i<jsonArray.length(); i++){
				JSONObject jsonObject =jsonArray.getJSONObject(i);
				ProjectData data= new ProjectData();
				data.setProject_id(jsonObject.getInt("project_id"));
				String type = jsonObject.getString("type");
				UserSelection selection;
				if(type.equalsIgnoreCase("revise")){
					selection = UserSelection.REVISE;
				}else if(type.equalsIgnoreCase("test")){
					selection = UserSelection.TEST;
				}else{
					selection = UserSelection.STUDY ;
				}
				data.setSelection(selection);
				data.setCount(jsonObject.getInt("cnt"));
				list.add(data);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * All records are built before any is written, so an exception on one entry, such as a missing
	 * key, discards the whole batch without any trace.
	 */
	private void parseCompletionDetails(JSONArray jsonArray, Context context) {
		try{
			final List<MeritnationLessonProgress> lessonProgresses = new ArrayList<MeritnationLessonProgress>();
			UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
			
			for(int i = 0; i<jsonArray.length(); i++){
				JSONObject jsonObject =jsonArray.getJSONObject(i);
				MeritnationLessonProgress lessonProgress= new MeritnationLessonProgress();
				lessonProgress.setChapterId(jsonObject.getString("project_id"));
				lessonProgress.setLessonId(jsonObject.getString("topic_id"));
				// Each completion entry from the server is stored as read, with project_id as
				// chapter, topic_id as lesson and group_id as subject.
				lessonProgress.setReadStatus(1);
				lessonProgress.setSubjectId(jsonObject.getString("group_id"));
				lessonProgress.setUserId(userLoginData.getUserName());
				final String type = jsonObject.getString("type");
				UserSelection selection;
				if(type.equalsIgnoreCase("revise")){
					selection = UserSelection.REVISE;
				}else if(type.equalsIgnoreCase("test")){
					selection = UserSelection.TEST;
				}else{
					selection = UserSelection.STUDY ;
				}
				lessonProgress.setContentType(selection);	
				lessonProgresses.add(lessonProgress);
			}
			
			
			// The database is opened before the insert and closed after it.
			final MeritnationLessonProgressManager meritnationLessonProgressManager = new MeritnationLessonProgressManager();
			meritnationLessonProgressManager.openMeritnationLessonProgressDB();
			meritnationLessonProgressManager.insertAll(lessonProgresses,list);
			meritnationLessonProgressManager.closeMeritnationLessonProgressDB();
		}
		catch(Exception e){
			
		}

	}

	/**
	 * Returns null until getProgressFromServer has created a task.
	 */
	public GetProgressAndPriceDataFromServer getProgressTask() {
		return progressTask;
	}

	public void setProgressTask(GetProgressAndPriceDataFromServer progressTask) {
		this.progressTask = progressTask;
	}
}
