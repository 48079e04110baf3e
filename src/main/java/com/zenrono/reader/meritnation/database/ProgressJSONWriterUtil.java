/*
 * Writes a list of lesson progress records as a JSON array to a file under the app's
 * external-storage data folder, reads that file back as a string, and hands it to an AsyncTask for
 * upload. The task runs syncJson, which sends a form POST with the JSON and the stored user's
 * credentials. If the response body equals "1" (ignoring case), syncJson marks the same records as
 * sent through MeritnationLessonProgressManager, opening the database before the update and
 * closing it after. syncJson does blocking network I/O, so it belongs off the main thread, which
 * is why writeProgressJson reaches it through the task.
 */
package com.zenrono.reader.meritnation.database;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.gson.stream.JsonWriter;
import com.zenrono.commonlibrary.page.data.MeritnationLessonProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.LoginTo;
import com.zenrono.reader.meritnation.manager.MeritnationLessonProgressManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ProgressJSONWriterUtil
{
	/**
	 * A null or empty list returns at once, so no file is written and no request is sent. Each
	 * record becomes an object {"type":"topic","typeId":..., "completionPercentage":...} in which
	 * the read status is written as a string; for example, a read status of 50 gives "50".
	 */
	public void writeProgressJson(List<MeritnationLessonProgress> jsonWriteObjects, Context context)
	{
		if(jsonWriteObjects == null || jsonWriteObjects.size()==0)
		{
			return;
		}
		JsonWriter writer = null;
		// The file sits at <external storage>/Android/data/<package>/userprogress.txt, so the same
		// file is reused on every call.
		String absoluteFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+ context.getPackageName()+"/userprogress.txt";
		try
		{
			File jsonFile = new File(absoluteFilePath);
			// createNewFile does not touch an existing file, and FileWriter then truncates it, so
			// the file holds only this batch of records.
			jsonFile.createNewFile();
			writer = new JsonWriter(new FileWriter(absoluteFilePath));
			writer.beginArray();
			for (MeritnationLessonProgress jsonWriteObject : jsonWriteObjects)
			{
				writer.beginObject();
				writer.name("type").value("topic");
				writer.name("typeId").value(jsonWriteObject.getLessonId());
				writer.name("completionPercentage").value(""+jsonWriteObject.getReadStatus());
				writer.endObject();
			}
			writer.endArray();
			// close() flushes the JSON to disk. If an IOException is thrown before this line, the
			// writer stays open and the read below still runs on whatever the file holds.
			writer.close(); 
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		} 
		try
		{
			// Reads the whole file back into a string through LoginLibUtils.slurp; this string is
			// the body that gets posted.
			String data = LoginLibUtils.slurp(new FileInputStream(absoluteFilePath), 256);
			 try 
			 {
				 // The task gets the same list object, so only these records can be marked sent. A
				 // RuntimeException or ExceptionInInitializerError from creating or starting the
				 // task is caught here, so the method still returns normally.
				 new SendProgressDataToServer(context, data, jsonWriteObjects).execute();
			 } catch (RuntimeException e) 
			 	{
			 	}
			 catch (ExceptionInInitializerError e) 
			 {
			 }
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	
		
	}
	/**
	 * Holds the context, the JSON string and the records so that doInBackground can call syncJson
	 * with them off the calling thread.
	 */
	private class SendProgressDataToServer extends AsyncTask<Void, Integer, Void>
	{
		List<MeritnationLessonProgress> lessonProgresses;
		String data;
		Context context;
		public SendProgressDataToServer(Context context, String data, List<MeritnationLessonProgress> lessonProgresses)
		{
			this.lessonProgresses = lessonProgresses;
			this.data= data;
			this.context=context;
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			syncJson(context, data, lessonProgresses);
			return null;
		}
	}
	/**
	 * Blocking call. It builds a form POST that carries the same JSON under both "JSONString" and
	 * "jsonData", together with the username and password returned by LoginLibUtils.getUserData.
	 */
	public static void syncJson(Context context, String data, List<MeritnationLessonProgress> lessonProgresses)
	{
		String url = "https://progress.example/user/user/updateCompletionStatus";
		ResponseHandler<String> res = new BasicResponseHandler();  
        DefaultHttpClient hc = new DefaultHttpClient();
        HttpPost getMethod = new HttpPost(url);
        // This is the response body the server must return for the upload to count as accepted.
        String status = "1";
        List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(4);
        nameValuePairs.add(new BasicNameValuePair("JSONString", data)); 
        LoginTo loginTo = LoginLibUtils.getUserData(context);
        nameValuePairs.add(new BasicNameValuePair("userName", loginTo.getUsername())); 
        nameValuePairs.add(new BasicNameValuePair("password", loginTo.getPassword()));
        nameValuePairs.add(new BasicNameValuePair("jsonData", data));
        
        try 
        {
        	// If encoding fails, the entity is never set, and the request below is still sent
        	// without a body.
        	getMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} 
        catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		}
       
		// The connection timeout is 3 s and the read timeout is 5 s. A timeout surfaces as an
		// IOException, is caught below, and leaves the records unmarked.
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        hc.setParams(httpParameters);
        try 
        {
        	String response;
			// BasicResponseHandler returns the body as a string and throws for status codes of 300
			// and above; that exception is caught by the ClientProtocolException handler.
			response = hc.execute(getMethod, res);
			// Any other body, such as "0", skips the database update, so the records keep their
			// unsent state.
			if(response.equalsIgnoreCase(status))
	        {
				MeritnationLessonProgressManager meritnationLessonProgressManager = new MeritnationLessonProgressManager();
				meritnationLessonProgressManager.openMeritnationLessonProgressDB();
				try {
					// An SQLException here is ignored, and the database is still closed on the
					// next line.
					meritnationLessonProgressManager.setSentStatusDone(lessonProgresses);
				} catch (SQLException e) {
				}
				meritnationLessonProgressManager.closeMeritnationLessonProgressDB();
	        }
		} 
        catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} 
        catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
}
