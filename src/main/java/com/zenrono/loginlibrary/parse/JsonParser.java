/*
 * Fetches a group's course hierarchy from the server with an HTTP POST that carries the saved
 * login cookies, writes the raw JSON to a per-project file on external storage and records the
 * user in the local database. It then reads that file back and recursively turns it into a
 * CourseCategory tree whose leaves hold StoreBook entries. The online path must write the file
 * before parseProjectMetaDataOffline reads it; the offline call only works once a file exists from
 * an earlier fetch. Static helpers parse login and points responses and spot error answers that
 * force a logout.
 */
package com.zenrono.loginlibrary.parse;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.data.User;
import com.zenrono.loginlibrary.database.UserManager;
import com.zenrono.loginlibrary.login.LoginTo;
import com.zenrono.loginlibrary.meritnation.MerinationLoginResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class is responsible for parsing JSON from server.
 * 
 */
public class JsonParser {

	/**
	 * Static, so every instance shares it; it stays empty until the first JsonParser is built, and
	 * each later construction puts the same codes and messages again.
	 */
	public static Map<Integer, String> loginResult = new HashMap<Integer, String>();
	/**
	 * Used only by createUserFile to record the user after a hierarchy is saved.
	 */
	private UserManager userManager;

	public JsonParser(Context context) {
		userManager = new UserManager(context);
		loginResult.put(1411, "Username or E-mail address does not exist!");
		loginResult.put(1405, "Invalid Password!");

		loginResult.put(1472, "Facebook Id cannot be empty.");
		loginResult.put(-1, "Some error occurred. Please try again.");
		loginResult.put(1473, "Facebook Id not registered.");
	}

	/**
	 * Returns true only when the text parses as a JSON object with an "error" key. The logout and
	 * toast are posted to the UI thread, so this method returns before they run.
	 */
	public static boolean parseFailedUser(String json, final Activity context) {
		JSONObject jsonObject;
		try {
			// A JSON array, such as a hierarchy response, throws JSONException here and ends in
			// the silent catch, so the method returns false.
			jsonObject = new JSONObject(json);
			if (jsonObject.has("error")) {
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LoginLibUtils.forceLogout(context);
						Toast.makeText(context, "You have been logged out.",
								Toast.LENGTH_SHORT).show();

					}
				});

				return true;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		// Reached for bodies with no "error" key and for any parse failure.
		return false;
	}

	/**
	 * This method fetches the complete JSON content for the group that
	 * belongs to the current logged in user from the server, stores it
	 * and parses the stored copy.
	 */
	public CourseCategory parseProjectMetaData(Context mContext,
			boolean networkState, LoginLibConstants.APP_TYPE type,
			String project_id) throws ClientProtocolException, IOException,
			JSONException {

		// Read before the request; its username and password are what createUserFile stores in the
		// user record.
		LoginTo mLoginTo = LoginLibUtils.getUserData(mContext);

		HttpContext localContext = new BasicHttpContext();

		Map<String, String> cookieMap = LoginTask.getCookies(mContext);

		// With no cookies or no network the method returns null and leaves any stored file as it
		// was.
		if (cookieMap.size() <= 0 || !networkState) {
			return null;
		} else {

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					"https://learning.example/mobile/groupData/getGroupHierarchyForType");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("groupId", project_id
					+ ""));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			CookieStore cookieStore = new BasicCookieStore();

			// Each saved cookie is copied with path "/" and the server's domain so that the POST
			// carries the whole login session.
			for (Entry<String, String> entry : cookieMap.entrySet()) {
				String name = entry.getKey();
				String value = entry.getValue();
				BasicClientCookie stdCookie = new BasicClientCookie(name, value);
				stdCookie.setPath("/");
				stdCookie.setDomain(".learning.example");
				cookieStore.addCookie(stdCookie);
			}

			// The same store is set on both the request context and the client.
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			httpclient.setCookieStore(cookieStore);

			try {
				HttpResponse response = httpclient
						.execute(httpPost, localContext);

				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");

				// createUserFile reads and closes the response stream and swallows its own errors,
				// so control reaches the offline parse even if nothing new was written.
				this.createUserFile(mLoginTo, in, mContext, project_id + "");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				throw e;
			}

		}

		// The returned tree always comes from the stored file, so online and offline calls give
		// the same shape.
		return parseProjectMetaDataOffline(mContext, networkState, type,
				project_id + "");

	}

	/**
	 * Synchronized on this instance only; createUserFile, which writes the same file, does not
	 * take that lock.
	 */
	public synchronized CourseCategory parseProjectMetaDataOffline(
			Context mContext, boolean networkState,
			LoginLibConstants.APP_TYPE type, String project_id)
			throws ClientProtocolException, IOException, JSONException {

		// For project "12" and package "com.x" this is <external>/Android/data/com.x/user12.txt;
		// in the book-store build the user id is appended, e.g. user1245.txt for user 45. The path
		// must match the one in createUserFile.
		String fileStore = Environment.getExternalStorageDirectory()
				+ "/Android/data/" + mContext.getPackageName() + "/user"
				+ project_id + ".txt";
		if (LoginLibConstants.IS_BOOK_STORE) {
			UserLoginData data = LoginTask.getBookStoreUserLoginData(mContext);
			fileStore = Environment.getExternalStorageDirectory()
					+ "/Android/data/" + mContext.getPackageName() + "/user"
					+ project_id + data.getUserId() + ".txt";
		}
		// If no file has been written yet, FileInputStream throws FileNotFoundException, which
		// leaves as an IOException.
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(fileStore))));
		StringBuffer sb = new StringBuffer("");
		String line = "";

		// readLine drops line breaks, so lines are joined with nothing between them.
		while ((line = in.readLine()) != null) {
			sb.append(line);
		}
		in.close();

		String mResult = sb.toString();

		// The root holds no fields of its own; its children are the top-level entries of the
		// stored array.
		CourseCategory mCategory = new CourseCategory();
		JSONArray array = new JSONArray(mResult);

		ArrayList<CourseCategory> categories = new ArrayList<CourseCategory>();
		mCategory.setChildCategory(categories);
		parseResult(mCategory.getChildCategory(), array);

		return mCategory;

	}

	/**
	 * Writes the response body to the project file, then inserts a User whose json field holds the
	 * file path rather than the content.
	 */
	private void createUserFile(LoginTo mLoginTo, BufferedReader in,
			Context mContext, String projectId) {
		String folder = Environment.getExternalStorageDirectory()
				+ "/Android/data/" + mContext.getPackageName() + "/user"
				+ projectId + ".txt";
		if (LoginLibConstants.IS_BOOK_STORE) {
			UserLoginData data = LoginTask.getBookStoreUserLoginData(mContext);
			folder = Environment.getExternalStorageDirectory()
					+ "/Android/data/" + mContext.getPackageName() + "/user"
					+ projectId + data.getUserId() + ".txt";
		}
		BufferedWriter writer = null;
		try {
			StringBuffer sb = new StringBuffer("");
			String line;
			// Reads the whole body before any check, since both checks need the full text.
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// Only a hierarchy replaces the stored copy; an error answer logs the user out
			if (parseFailedUser(sb.toString(), (Activity) mContext))
				return;
			// Any body that is not a JSON array throws here, so the old file and the database stay
			// untouched.
			new JSONArray(sb.toString());
			// Creates the parent directories, then removes the directory made at the file path itself
			File parent = new File(folder);
			parent.mkdirs();
			if (parent.exists())
				parent.delete();
			// FileOutputStream creates the file or truncates an existing one.
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(parent)));
			writer.write(sb.toString());

			// Flush the buffer and close it
			writer.flush();
			writer.close();
			in.close();
			User user = new User();
			user.setUserId(mLoginTo.getUsername());
			user.setPassword(mLoginTo.getPassword());
			user.setJson(folder);
			// The database is opened just for this insert and closed right after.
			this.userManager.openUserDB();
			this.userManager.insert(user);
			this.userManager.closeUserDB();
		} catch (Exception e) {
			// Every failure in this method is printed and dropped; callers see no error.
			e.printStackTrace();
		}

	}

	/**
	 * Appends one CourseCategory to categories for each array entry and calls itself for child
	 * arrays, so the depth of recursion follows the nesting of the JSON.
	 */
	private void parseResult(ArrayList<CourseCategory> categories,
			JSONArray array) throws JSONException {

		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			CourseCategory category = new CourseCategory();
			// Added before any field is read, so an entry skipped by the continue below still
			// stays in the list, only partly filled.
			categories.add(category);

			// group_id, level, parentGroup_id, name, user_id and isLeafNode are required; a
			// missing one throws JSONException and stops the whole parse.
			category.setGroupId(obj.getInt("group_id"));

			category.setLevel(obj.getInt("level"));
			category.setParentGroupId(obj.getInt("parentGroup_id"));

			category.setName(obj.getString("name"));
			category.setUserId(obj.getInt("user_id"));

			if (obj.has("checkSum")) {
				category.setChecksum(obj.getString("checkSum"));
			}

			if (obj.has("paid")) {
				try {
					// paid 1 hides children, any other number shows them, and a non-numeric value
					// hides them; without the key the category keeps its default.
					category.setShowChild(obj.getInt("paid") != 1);
				} catch (JSONException je) {
					category.setShowChild(false);
				}
			}
			// Sets a global status that this method never sets back, so one hidden category in any
			// tree marks the user as free.
			if (category.isShowChild() == false) {
				LoginLibConstants.USER_STATUS = "FREE";
			}
			if (obj.has("productId")) {
				category.setProductId(obj.getString("productId"));
			}

			// Counts the enabled tabs, from 0 to 3: studyFlag 1, testFlag 0 and reviseFlag 1 give
			// 2.
			int tabCount = 0;

			if (obj.has("studyFlag")) {
				category.setStudy(obj.getInt("studyFlag") == 1);
				tabCount += category.isStudy() ? 1 : 0;
			}

			if (obj.has("testFlag")) {
				category.setTest(obj.getInt("testFlag") == 1);
				tabCount += category.isTest() ? 1 : 0;
			}

			if (obj.has("reviseFlag")) {
				category.setRevise(obj.getInt("reviseFlag") == 1);
				tabCount += category.isRevise() ? 1 : 0;
			}

			category.setTabCounts(tabCount);

			// Only "NO", in any case, marks a branch; every other value is treated as a leaf.
			if (obj.getString("isLeafNode").equalsIgnoreCase("NO")) {

				category.setLeafNode(false);
				category.setCoursesArr(null);
				category.setProjectsArr(null);
				JSONArray temp = obj.getJSONArray("children");
				ArrayList<CourseCategory> tCategory = new ArrayList<CourseCategory>();
				category.setChildCategory(tCategory);
				parseResult(category.getChildCategory(), temp);

			} else {
				category.setLeafNode(true);

				JSONArray node = null;
				// Books come from the first projectsArrMeta entry when that key exists, and the
				// meta entries also become child categories; otherwise they come from the node's
				// own projectsArr.
				try {
					if (obj.has("projectsArrMeta")) {
						category.setHasMeta(true);
						JSONArray temp = obj.getJSONArray("projectsArrMeta");
						ArrayList<CourseCategory> tCategory = new ArrayList<CourseCategory>();
						category.setChildCategory(tCategory);
						parseResult(category.getChildCategory(), temp);
						// An empty projectsArrMeta throws here and, like any failure in this
						// block, skips the rest of this category.
						JSONObject lastC = temp.getJSONObject(0);
						node = lastC.getJSONArray("projectsArr");

					} else {
						node = obj.getJSONArray("projectsArr");
					}

				} catch (Exception e2) {
					e2.printStackTrace();
					continue;
				}

				// Splits on commas, so "3,7,9" adds 3, 7 and 9; a non-numeric part throws
				// NumberFormatException, which no catch here handles.
				TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(
						',');

				splitter.setString(obj.getString("coursesArr"));

				for (String s : splitter) {
					ArrayList<Integer> courseIds = category.getCoursesArr();
					courseIds.add(Integer.parseInt(s));
				}

				ArrayList<StoreBook> projectBooks = category.getProjectsArr();

				// Every entry becomes a StoreBook and is added, even one with no bookId.
				for (int k = 0; k < node.length(); k++) {
					StoreBook mStoreBook = new StoreBook();
					JSONObject tObj = node.getJSONObject(k);

					// Only entries with a bookId get their details read; the name at the end is
					// read for all of them.
					if (tObj.has("bookId")) {
						mStoreBook.setBookID(tObj.getString("bookId"));

						if (tObj.has("coverImage")) {
							mStoreBook
									.setCoverImage(tObj.getString("coverImage"));
						}

						if (tObj.has("coverImageFileName")) {
							mStoreBook.setCoverImageFileName(tObj
									.getString("coverImageFileName"));
						}

						if (tObj.has("downloadLink")) {
							mStoreBook
									.setDownloadLink(tObj
											.getString("downloadLink"));
						}

						if (tObj.has("paid")) {
							// paid 1 hides the book; any other number shows it.
							mStoreBook.setShow(tObj.getInt("paid") != 1);
						}

						// Selections are added in study, test, revise order, each only when its
						// flag is 1.
						if (tObj.has("studyFlag")) {
							mStoreBook.setStudy(tObj.getInt("studyFlag") == 1);

							if (mStoreBook.isStudy()) {
								mStoreBook.getSelections().add(
										LoginLibUtils.UserSelection.STUDY);

								if (tObj.has("studyAction")) {
									String action = tObj
											.getString("studyAction");

									// Only "html" and "flashCard", ignoring case, set an action;
									// any other value leaves it unchanged.
									if (action.equalsIgnoreCase("html")) {
										mStoreBook
												.setStudyAction(StoreBook.OpenAction.OPEN_HTML);
									} else if (action
											.equalsIgnoreCase("flashCard")) {
										mStoreBook
												.setStudyAction(StoreBook.OpenAction.OPEN_FLASH_CARD);
									}

								}

							}
						}

						if (tObj.has("testFlag")) {
							mStoreBook.setTest(tObj.getInt("testFlag") == 1);

							if (mStoreBook.isTest()) {
								mStoreBook.getSelections().add(
										LoginLibUtils.UserSelection.TEST);

								if (tObj.has("testAction")) {
									String action = tObj.getString("testAction");

									if (action.equalsIgnoreCase("html")) {
										mStoreBook
												.setTestAction(StoreBook.OpenAction.OPEN_HTML);
									} else if (action
											.equalsIgnoreCase("flashCard")) {
										mStoreBook
												.setTestAction(StoreBook.OpenAction.OPEN_FLASH_CARD);
									}

								}
							}

						}

						if (tObj.has("reviseContainsMultiple")) {

							mStoreBook
									.setContainMultipleRevise(tObj
											.getInt("reviseContainsMultiple") == 1);
						}

						if (tObj.has("studyContainsMultiple")) {

							mStoreBook
									.setContainMultipleStudy(tObj
											.getInt("studyContainsMultiple") == 1);
						}

						if (tObj.has("testContainsMultiple")) {

							mStoreBook
									.setContainMultipleTest(tObj
											.getInt("testContainsMultiple") == 1);
						}

						if (tObj.has("reviseFlag")) {
							mStoreBook.setRevise(tObj.getInt("reviseFlag") == 1);

							if (mStoreBook.isRevise()) {
								mStoreBook.getSelections().add(
										LoginLibUtils.UserSelection.REVISE);

								if (tObj.has("reviseAction")) {
									String action = tObj
											.getString("reviseAction");

									if (action.equalsIgnoreCase("html")) {
										mStoreBook
												.setReviseAction(StoreBook.OpenAction.OPEN_HTML);
									} else if (action
											.equalsIgnoreCase("flashCard")) {
										mStoreBook
												.setReviseAction(StoreBook.OpenAction.OPEN_FLASH_CARD);
									}

								}
							}
						}

						if (tObj.has("productId")) {
							mStoreBook.setProductId(tObj.getString("productId"));
						}

						if (tObj.has("orientation")) {
							// True only for "landscape", ignoring case; any other value gives
							// false.
							mStoreBook
									.setOrientation(tObj.getString("orientation")
											.equalsIgnoreCase("landscape"));
						}

						if (tObj.has("metaData")) {
							// metaData holds JSON text inside a string, so it is parsed a second
							// time; {"videos":"4"} gives 4 videos, and non-numeric counts throw
							// NumberFormatException.
							String metadata = tObj.getString("metaData");

							JSONObject metaJson = new JSONObject(metadata);

							if (metaJson.has("videos")) {
								mStoreBook.setNoofvideos(Integer
										.parseInt(metaJson.getString("videos")));
							}

							if (metaJson.has("images")) {
								mStoreBook.setNoofimages(Integer
										.parseInt(metaJson.getString("images")));
							}

							if (metaJson.has("interactiveObjs")) {
								mStoreBook
										.setNoofinteractiveobjs(Integer
												.parseInt(metaJson
														.getString("interactiveObjs")));
							}

						}
						if (tObj.has("price")) {
							mStoreBook.setPrice(tObj.getString("price"));
						}
						if (tObj.has("priceCurrency")) {
							mStoreBook.setPriceCurrency(tObj
									.getString("priceCurrency"));
						}
						if (tObj.has("projectDesc")) {
							mStoreBook.setProjectDesc(tObj
									.getString("projectDesc"));
						}

						if (tObj.has("projectId")) {
							mStoreBook.setProjectID(tObj.getString("projectId"));
						}

						if (tObj.has("projectPdf")) {
							mStoreBook
									.setProjectPDF(tObj.getString("projectPdf"));
						}

						if (tObj.has("points")) {
							try {
								mStoreBook.setPoints(tObj.getInt("points"));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						}

						if (tObj.has("canPublish")) {
							mStoreBook.setCanPublish(tObj.getInt("canPublish"));
						}

						if (tObj.has("publishedOn")) {
							mStoreBook.setPublishedOn(tObj
									.getString("publishedOn"));
						}

						if (tObj.has("publisher")) {
							mStoreBook.setPublisher(tObj.getString("publisher"));
						}

						if (tObj.has("rating")) {
							mStoreBook.setRating(tObj.getString("rating"));
						}

						if (tObj.has("version")) {
							mStoreBook.setVersion(tObj.getString("version"));
						}

						if (tObj.has("parentGroupId")) {
							mStoreBook.setParentGroupId(tObj
									.getString("parentGroupId"));
						}

					}
					if (tObj.has("name")) {
						mStoreBook.setName(tObj.getString("name"));
					}

					// Added to the leaf's list held by the category, so the tree sees the book
					// without a setter call.
					projectBooks.add(mStoreBook);

				}

			}

		}

	}

	private String getLink(String url) {
		// The one-argument decode uses the platform's default charset.
		return URLDecoder.decode(url);

	}

	/**
	 * Needs email, name, serverUserId and connectId; if any is missing or the text is not an
	 * object, the JSONException makes the result null.
	 */
	public static LoginTo parseLoginData(String result) {

		LoginTo user = new LoginTo();
		JSONObject jo = null;
		try {
			jo = new JSONObject(result);

			String email = jo.getString("email");

			if (email == null) {
				return null;
			} else {

				user.setEmail(email);
				user.setName(jo.getString("name"));
				user.setServerUserId(jo.getInt("serverUserId"));
				user.setConnectId(jo.getString("connectId"));

			}

		} catch (JSONException e) {

			e.printStackTrace();
			user = null;
			e.printStackTrace();
		}

		return user;
	}

	/**
	 * Returns the points and saves them through putEarnedPoints, returns 0 without saving when the
	 * key is absent, and returns -1 when the text is not valid JSON; {"points":25} returns 25.
	 */
	public static int parsePointsData(String result, Context mContext) {

		int earnedPoints;
		JSONObject jo = null;
		try {
			jo = new JSONObject(result);

			if (jo.has("points")) {
				int points = jo.getInt("points");

				earnedPoints = points;
				LoginLibUtils.putEarnedPoints(mContext, points);
			} else {
				earnedPoints = 0;
			}

		} catch (JSONException e) {

			e.printStackTrace();
			earnedPoints = -1;
			e.printStackTrace();
		}

		return earnedPoints;

	}

	/**
	 * Yields a failed result for an "error" object, a successful result for a "groupId" object,
	 * and null for any other object or for malformed text.
	 */
	public static MerinationLoginResult parseMeritnationLoginData(String result) {

		MerinationLoginResult user = new MerinationLoginResult();
		JSONObject jo = null;
		try {
			jo = new JSONObject(result);
			if (jo.has("error")) {
				String message = jo.getString("message");
				int code = jo.getInt("code");
				user.setTitle(message);
				user.setCode(code);
				// showPopup is required in error answers, and description is read only when
				// showPopup is 1.
				user.setShowPopup(jo.getInt("showPopup") == 1);

				if (user.isShowPopup()) {
					user.setDescription(jo.getString("description"));
				}

				user.setLogin_result(false);

			} else if (jo.has("groupId")) {

				int groupId = jo.getInt("groupId");
				user.setGroupId(groupId);
				String userName = jo.getString("userName");
				user.setUserName(userName);

				user.setName(jo.getString("name"));

				user.setEmail(jo.getString("email"));
				user.setConnectId(jo.getString("connectId"));

				// Read as a string here, whereas parseLoginData reads serverUserId as an int.
				user.setServerUserId(jo.getString("serverUserId"));

				if (jo.has("isFbConnected")) {
					user.setFBConnected(jo.getInt("isFbConnected") == 1);
				}

				if (jo.has("profileImage")) {
					user.setProfileImage(jo.getString("profileImage"));
				}

				if (jo.has("fbUserId")) {
					user.setFbUserId(jo.getString("fbUserId"));
				}
				
				if (jo.has("classId")) {
					user.setClassId(jo.getInt("classId"));
				}
				if (jo.has("class")) {
					user.setUserClass(jo.getString("class"));
				}

				if (jo.has("boardId")) {
					user.setBoardId(jo.getInt("boardId"));
				}
				if (jo.has("board")) {
					user.setUserBoard(jo.getString("board"));
				}

				if (jo.has("paid")) {

					// Compared as text: a JSON true or "TRUE" gives Paid, while 1 or "1" gives
					// Free.
					if (jo.getString("paid").equalsIgnoreCase("true")) {
						user.setSubscriptionType("Paid");

					} else {
						user.setSubscriptionType("Free");
					}
				}

				user.setLogin_result(true);

			} else {
				user = null;
			}

		} catch (JSONException e) {

			e.printStackTrace();
			user = null;
		}

		return user;
	}

}
