/*
 * Loads the user's recommended courses in the background into the static tempLibraryBooks list,
 * and announces each load with a DATA_UPDATED broadcast sent on the UI thread. doInBackground
 * first parses the file cached in app storage. When the device is connected, it then posts to the
 * server with the saved login cookies, overwrites the cache with the response and parses the cache
 * again. The static taskRunning flag is set in onPreExecute and cleared in onPostExecute so drawer
 * menus can avoid starting a second task. The context must be an Activity, because results are
 * posted with runOnUiThread.
 */
package com.zenrono.bookstore.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedCourseParserUtilForSideMenu  extends AsyncTask<Void, Integer,Void>
{
	/**
	 * Shared by every drawer menu. Each load assigns a new list instead of changing the old one,
	 * so a holder of the old reference keeps the old contents until it re-reads this field.
	 */
	public static ArrayList<LibraryBook> tempLibraryBooks = new ArrayList<LibraryBook>();
	/**
	 * Written in onPreExecute and onPostExecute on the UI thread, and read by drawer menus before
	 * they start a task.
	 */
	public static boolean taskRunning = false;
	private Context context;
	public RecommendedCourseParserUtilForSideMenu(Context context) 
	{
		this.context = context;
	}
	@Override
	protected void onPreExecute() {
		taskRunning = true;
		super.onPreExecute();
	}
	public void parseLibraryJSON() throws Exception
	{
		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
		String url = "https://courses.example/mobile/user/getUserRecommededCourses";
		
		// A missing or empty user id clears the list, but the request below still goes ahead.
		if(userLoginData.getUserId() == null || userLoginData.getUserId().length() <=0)
			{
				tempLibraryBooks = new ArrayList<LibraryBook>();
			}
		
		boolean isNetworkAvailable = LoginLibUtils.isConnected(context);
		// Offline, the list is cleared here and then refilled from the cached file by the parse at
		// the end of this method.
		if(!isNetworkAvailable)
		{
			tempLibraryBooks = new ArrayList<LibraryBook>();
		}
		else
		{
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost postMethod = new HttpPost(url);
			CookieStore cookieStore = new BasicCookieStore();
			Map<String, String> cookies = LoginTask.getCookies(context);
			HttpContext localContext = new BasicHttpContext();
			// Each cookie from LoginTask.getCookies is copied into a cookie store scoped to the
			// site's domain and root path, so the POST carries them.
			for (Map.Entry<String, String> entry: cookies.entrySet() )
			{
				BasicClientCookie stdCookie = new BasicClientCookie(entry.getKey(), entry.getValue());
				stdCookie.setPath("/");
				stdCookie.setDomain(".courses.example");
				cookieStore.addCookie(stdCookie);
			}
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			httpclient.setCookieStore(cookieStore);
			try 
			{
			// The POST has no body. The response stream is written to the cache file, which
			// parseLibraryJSONOffline then reads.
			HttpResponse httpResponse = httpclient.execute(postMethod, localContext);
			BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			String path = new File(context.getFilesDir(), "userrecommended.txt").getPath();
			createRecommendedFile(userLoginData,in,context,path);
			}
			catch (ClientProtocolException e) {
				 tempLibraryBooks = new ArrayList<LibraryBook>();
				e.printStackTrace();
				throw e;
			}
		}
		
		parseLibraryJSONOffline();
	}
	/**
	 * Reads the whole cache file into one string, joining lines without separators, then parses it
	 * and posts the broadcast. A missing file or any other exception clears the list, and no
	 * broadcast is sent.
	 */
	public void parseLibraryJSONOffline()
	{
		try 
		{
			{
				String path =  new File(context.getFilesDir(), "userrecommended.txt").getPath();
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path))));
			    
			    String line = "";
			    StringBuffer sb = new StringBuffer("");
			    while ((line = in.readLine()) != null) 
			    {
			        sb.append(line);
			    }
			    in.close();
			    String result = sb.toString();
			    tempLibraryBooks = (ArrayList<LibraryBook>) parseResult(result); 
			    
			    ((Activity) context).runOnUiThread(new Runnable() 
			    {
			        @Override
					public void run() 
			        {
			        	Log.e("broadcart","sent");
			        	Intent intent =new Intent("DATA_UPDATED");
			       	   if(tempLibraryBooks == null) tempLibraryBooks = new ArrayList<LibraryBook>();
			       	   	intent.putExtra("libraryBooks", tempLibraryBooks);
			    	   // The drawer's receiver reads the static list rather than this extra.
			    	   context.sendBroadcast(intent);
			        }
			    });
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			tempLibraryBooks = new ArrayList<LibraryBook>();
		} 
	}
	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread after doInBackground returns, including when doInBackground caught
		// an exception, so the flag is always cleared at the end of the task.
		super.onPostExecute(result);
		
		taskRunning = false;
	}
	/**
	 * Makes one LibraryBook per array element and adds it to the result before filling it. A
	 * groupData error keeps that book with the fields set so far and drops every later book. Text
	 * that is not a JSON array gives an empty list.
	 */
	private List<LibraryBook> parseResult(String result)
	{
		List<LibraryBook >libraryBooks = new ArrayList<LibraryBook>();
		
		try
		{
			JSONArray jsonArray = new JSONArray(result);
			for(int i = 0;i<jsonArray.length();i++)
			{
				LibraryBook libraryBook = new LibraryBook();
				libraryBooks.add(libraryBook);
				JSONObject bookObject = jsonArray.getJSONObject(i);
				JSONObject groupDataObject = bookObject.getJSONObject("groupData");
				// Each field is set only when its key is present, so absent keys keep the
				// LibraryBook defaults. For example, isLeafNode "yes" gives true, and paid 1 gives
				// true while 0 or 2 give false.
				if(groupDataObject.has("group_id"))
				{
					libraryBook.setGroupId(groupDataObject.getInt("group_id"));
				}
				if(groupDataObject.has("level"))
				{
					libraryBook.setLevel(groupDataObject.getInt("level"));
				}
				if(groupDataObject.has("parentGroup_id"))
				{
					libraryBook.setParentGroupId(groupDataObject.getInt("parentGroup_id"));
				}
				if(groupDataObject.has("name"))
				{
					libraryBook.setName(groupDataObject.getString("name"));
				}
				if(groupDataObject.has("user_id"))
				{
					libraryBook.setUserId(groupDataObject.getInt("user_id"));
				}
				if(groupDataObject.has("isLeafNode"))
				{
					libraryBook.setLeafNode(groupDataObject.getString("isLeafNode").equalsIgnoreCase("YES"));
				}
				if(groupDataObject.has("last_modified"))
				{
					libraryBook.setLastModified(groupDataObject.getString("last_modified"));
				}
				if(groupDataObject.has("showingPriority"))
				{
					libraryBook.setShowingPriority(groupDataObject.getInt("showingPriority"));
				}
				if(groupDataObject.has("productId"))
				{
					libraryBook.setProductId(groupDataObject.getString("productId"));
				}
				if(groupDataObject.has("paid"))
				{
					libraryBook.setPaid(groupDataObject.getInt("paid") == 1);
				}
				if(groupDataObject.has("isMetaGroup"))
				{
					libraryBook.setMetaGroup(groupDataObject.getString("isMetaGroup").equalsIgnoreCase("YES"));
				}
				if(groupDataObject.has("completionDetails"))
				{
					libraryBook.setCompletionDetails(groupDataObject.getDouble("completionDetails"));
				}
				if(bookObject.has("groupMetaData"))
				{
					// Metadata errors are caught here, so they stop only this book's metadata and
					// the loop moves on to the next book.
					try {
					JSONObject groupMetaDataObject = bookObject.getJSONObject("groupMetaData");
					if(groupMetaDataObject.has("category"))
					{
						libraryBook.setCategory(groupMetaDataObject.getString("category"));
					}
					if(groupMetaDataObject.has("courseName"))
					{
						libraryBook.setCourseName(groupMetaDataObject.getString("courseName"));
					}
					if(groupMetaDataObject.has("description"))
					{
						libraryBook.setDescription(groupMetaDataObject.getString("description"));
					}
					if(groupMetaDataObject.has("image"))
					{
						// The image value is a path; the site's base address is prepended to form
						// the URL the adapter loads.
						libraryBook.setImage("http://courses.example"+groupMetaDataObject.getString("image"));
					}
					if(groupMetaDataObject.has("isLive"))
					{
						libraryBook.setLive(groupMetaDataObject.getInt("isLive") == 1);
					}
					if(groupMetaDataObject.has("moduleId"))
					{
						// The module ids arrive as a string holding a JSON array. For example,
						// "[\"7\",\"9\"]" yields two ids, which the adapter shows as "2 Modules".
						JSONArray moduleIdArray = new JSONArray(groupMetaDataObject.getString("moduleId"));
						libraryBook.setModuleId(new ArrayList<String>());
						for(int j = 0;j < moduleIdArray.length();j++)
						{
							libraryBook.getModuleId().add(moduleIdArray.getString(j));
						}
					}
					if(groupMetaDataObject.has("moduleKey"))
					{
						JSONArray moduleKeyArray = new JSONArray(groupMetaDataObject.getString("moduleKey"));
						libraryBook.setModuleKey(new ArrayList<String>());
						for(int j = 0;j < moduleKeyArray.length();j++)
						{
							libraryBook.getModuleKey().add(moduleKeyArray.getString(j));
						}
					}
					if(groupMetaDataObject.has("moduleValue"))
					{
						JSONArray moduleValueArray = new JSONArray(groupMetaDataObject.getString("moduleValue"));
						libraryBook.setModuleValue(new ArrayList<String>());
						for(int j = 0;j < moduleValueArray.length();j++)
						{
							libraryBook.getModuleValue().add(moduleValueArray.getString(j));
						}
					}
					if(groupMetaDataObject.has("publisher"))
					{
						libraryBook.setPublisher(groupMetaDataObject.getString("publisher"));
					}
					// An empty rating string is skipped, so getDouble does not throw and drop the
					// remaining metadata fields.
					if(groupMetaDataObject.has("rating") && groupMetaDataObject.getString("rating").length() > 0)
					{
						libraryBook.setRating(groupMetaDataObject.getDouble("rating"));
					}
					if(groupMetaDataObject.has("shortDescription"))
					{
						libraryBook.setShortDescription(groupMetaDataObject.getString("shortDescription"));
					}
					// Books with metadata always get a non-null completion list, left empty when
					// the key is absent.
					libraryBook.setModuleCompletionDetails(new ArrayList<Double>());
					if(groupMetaDataObject.has("moduleCompletionDetails"))
					{
						JSONArray	moduleCompletionDetailsArray = new JSONArray(groupMetaDataObject.getString("moduleCompletionDetails"));
						libraryBook.setModuleCompletionDetails(new ArrayList<Double>());
						for(int j = 0;j < moduleCompletionDetailsArray.length();j++)
						{
							libraryBook.getModuleCompletionDetails().add(moduleCompletionDetailsArray.getDouble(j));
						}
					}
					} catch(JSONException e){}
				}
			}
		}
		catch (JSONException e)
		{
		}
		
		return libraryBooks ;
	}
	/**
	 * Copies the response line by line into the cache file, deleting any previous file first. Line
	 * breaks are dropped, as they are again on reading. Errors are printed and swallowed, so the
	 * reparse that follows still runs on whatever was written.
	 */
	private void createRecommendedFile(UserLoginData userLoginData, BufferedReader in, Context context, String fileName)
	{
		try 
		{
			File file = new File(fileName);
			file.mkdirs();
			if(file.exists())
				file.delete();
			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			String line = "";
			
			while ((line = in.readLine()) != null) 
			{
				bufferedWriter.write(line);
				
			}
			
			bufferedWriter.flush();
			bufferedWriter.close();
			in.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
		@Override
		protected Void doInBackground(Void... params) {
			// Show the cached list first, then refresh it from the server
			try {
				// Each parse sends its own DATA_UPDATED broadcast, so a good load refreshes the
				// drawer twice. A failure in the network step is printed, and the task still ends
				// normally.
				parseLibraryJSONOffline();
				parseLibraryJSON();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

}
