/*
 * Uploads the user's saved profile picture to the server as a JPEG. The constructor resets the
 * stored upload flag to false. doInBackground turns the saved content URI into a file path and
 * decodes a downsampled bitmap. executeMultipartPost compresses and posts it with the saved login
 * cookies, and parseJSON decides whether the flag becomes true and stores the returned image URL.
 * The static taskRunning is set during background work and cleared in onPostExecute, which also
 * recycles the bitmap.
 */
package com.zenrono.loginlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.zenrono.bookstore.login.LoginTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * Class to upload the user's profile image to the server
 * @hide
 */
public class UploadImageToServer extends AsyncTask<Void, Integer, Void>{
	/**
	 * Static, so it is shared by every instance. It is set at the start of doInBackground and
	 * cleared in onPostExecute on the main thread.
	 */
	public static boolean taskRunning = false;
	/**
	 * Must be an Activity for getRealPathFromURI's cast to succeed.
	 */
	Context context;
	Bitmap bitmap;
	
	public UploadImageToServer(Context context){
		this.context= context;
		// Resetting the flag here means it turns true only after this upload is confirmed by
		// parseJSON.
		LoginTask.setUserProfilePicUpload(context, false);
	}

	@Override
	protected void onPostExecute(Void result) {
		taskRunning = false;
		if (bitmap != null) {
			// After recycle the pixels are freed and the bitmap can no longer be drawn or
			// compressed.
			bitmap.recycle();
		}
		super.onPostExecute(result);
	}

	/**
	 * Looks up the MediaStore DATA column for the URI. Any RuntimeException, such as a
	 * non-Activity context, a null cursor or an empty result, yields "". A null column value
	 * yields null.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String s = "";
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = ((Activity)context).managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// The result of moveToFirst is ignored; on an empty cursor the getString call throws,
			// and the catch returns "".
			cursor.moveToFirst();
			s = cursor.getString(column_index);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return "";
		}
		return s;
	}

	@Override
	protected Void doInBackground(Void... params) {
		taskRunning = true;
		String imagepath = LoginTask.getUserProfilePicPath(context);
		imagepath = getRealPathFromURI(Uri.parse(imagepath));

		// A null or empty path skips both decoding and upload, leaving the flag false from the
		// constructor.
		if (imagepath != null && imagepath.length() != 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decodes every fourth pixel in each dimension, so a 4000x3000 image becomes 1000x750,
			// about one sixteenth of the memory.
			opts.inSampleSize = 4;
			opts.inDither = false;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inTempStorage = new byte[32 * 1024];
			try {
				// decodeFile returns null for an undecodable file. bitmap.compress then throws
				// inside executeMultipartPost, whose catch sets the flag false.
				bitmap = BitmapFactory.decodeFile(imagepath, opts);
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// Out of memory aborts without uploading; the flag stays false.
				return null;
			}
				try {
					executeMultipartPost();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return null;
	}
	
	public void executeMultipartPost() {
        try {
        	ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
            // Re-encodes at JPEG quality 75, whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos); 
            byte[] data = bos.toByteArray();
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost("http://learnsite.example/mobile" + "/user/uploadUserImage");
            ByteArrayBody bab = new ByteArrayBody(data, "profile.jpg");
            MultipartEntity reqEntity = new MultipartEntity(
                                    HttpMultipartMode.BROWSER_COMPATIBLE);
            // The server receives the image as form field "profileImg" with file name
            // "profile.jpg".
            reqEntity.addPart("profileImg", bab);
            postRequest.setEntity(reqEntity);
            
            CookieStore cookieStore = new BasicCookieStore();
            // The saved cookies are copied with path "/" and domain ".learnsite.example", so they
            // are sent to that host and its subdomains.
            Map<String, String> cookies = LoginTask.getCookies(context);
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
               BasicClientCookie stdCookie = new BasicClientCookie(entry.getKey(), entry.getValue());
               stdCookie.setPath("/");
               stdCookie.setDomain(".learnsite.example");
               cookieStore.addCookie(stdCookie);
            }
            
            HttpContext localContext = new BasicHttpContext();
            localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
            httpClient.setCookieStore(cookieStore);
            
            HttpResponse response = httpClient.execute(postRequest, localContext);
            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(
                                                            response.getEntity().getContent(), "UTF-8"));
            String sResponse;
            StringBuilder s = new StringBuilder();
            // readLine drops line breaks, so a multi-line body is joined without separators before
            // JSON parsing.
            while ((sResponse = reader.readLine()) != null) {
                    s = s.append(sResponse);
            }
            if(parseJSON(s.toString())){
            	LoginTask.setUserProfilePicUpload(context, true);
            }else{
            	LoginTask.setUserProfilePicUpload(context, false);
            }
    } catch (Exception e) {
            e.printStackTrace();
            LoginTask.setUserProfilePicUpload(context, false);
    }
}
	
	/**
	 * Returns true only when "done" is 1. For example, {"done":1,"url":"u"} gives true and saves
	 * "u", and {"done":1} gives true without saving a URL. {"done":0}, a missing "done" key or
	 * unparseable text gives false.
	 */
	private boolean parseJSON(String json) {
		boolean isDone = true;
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("done")) {
				int done = jsonObject.getInt("done");
				if (done == 1) {
					if (jsonObject.has("url")) {
						String url = jsonObject.getString("url");
						LoginTask.setUserProfilePicPathWeb(context, url);
					}
				} else {
					isDone = false;
				}
			} else {
				isDone = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isDone = false;
		}
		return isDone;
	}
}
