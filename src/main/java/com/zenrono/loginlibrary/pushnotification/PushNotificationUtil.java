/*
 * Keeps the fields of one clicked push notification in SharedPreferences and hands them back
 * exactly once. putPushNotificationInfo writes seven string fields to a preferences file named
 * "pushNotificationInfo_" plus the current milliseconds, and stores that suffix as clickedId in
 * the "pushNotificationInfo_id" file. getPushNotificationInfo follows clickedId to that file and
 * rebuilds a PushNotificationInfo. It then empties both files, so a second call returns null until
 * another notification is stored. displayMessage separately broadcasts a text message under a
 * fixed action.
 */
package com.zenrono.loginlibrary.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushNotificationUtil {
   /**
    * Receivers of displayMessage's broadcast must filter on this exact action string.
    */
   public static final String DISPLAY_MESSAGE_ACTION = "com.zenrono.flashapp.testjava.DISPLAY_MESSAGE";

   /**
    * Extra key under which displayMessage puts the message text; receivers read it with the same
    * key.
    */
   public static final String EXTRA_MESSAGE = "message";
   public static final String TAG = "Coding Interview Questions GCM";

   /**
    * Notifies UI to display a message.
    * 
    * @param context
    *           application's context.
    * @param message
    *           message to be displayed.
    */
   public static void displayMessage(Context context, String message) {
      Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
      intent.putExtra(EXTRA_MESSAGE, message);
      context.sendBroadcast(intent);
   }

   /**
    * Gets the clicked push notification info once the activity is resumed
    * 
    * @param context
    *           Application's context
    */
   public static PushNotificationInfo getPushNotificationInfo(Context context) {
      Context CONTEXT = context.getApplicationContext();

      // Yields "" when nothing is pending, because clearClickedPushNotificationId resets the id
      // and the getter defaults to "".
      String prefsArea = PushNotificationUtil.getClickedPushNotificationId(context);

      // Stays null when no click is pending, so callers must null-check the result rather than
      // expect an empty object.
      PushNotificationInfo pushNotificationInfo = null;

      if (prefsArea != null && prefsArea.length() != 0) {
         SharedPreferences preferences = CONTEXT.getSharedPreferences("pushNotificationInfo_" + prefsArea,
             Context.MODE_PRIVATE);
         pushNotificationInfo = new PushNotificationInfo();
         // Missing keys read back as "". A field stored as null was removed by putString, so it
         // also comes back as "".
         String actionType = preferences.getString("actionType", "");
         String url = preferences.getString("url", "");
         String imagePath = preferences.getString("imagePath", "");
         String actionClass = preferences.getString("actionClass", "");
         String json = preferences.getString("json", "");
         String groupId = preferences.getString("groupId", "");
         String firstLetter = preferences.getString("firstLetter", "");

         pushNotificationInfo.setActionType(actionType);
         pushNotificationInfo.setActionClass(actionClass);
         pushNotificationInfo.setImagePath(imagePath);
         pushNotificationInfo.setJson(json);
         pushNotificationInfo.setGroupId(groupId);
         pushNotificationInfo.setUrl(url);
         pushNotificationInfo.setFirstLetter(firstLetter);

         // Once reading the sticky status, so clearing it so that it is not read again!
         SharedPreferences.Editor edit = preferences.edit();
         // Emptying the per-click file and then the id makes the info one-shot: the next call
         // finds clickedId "" and returns null.
         edit.clear();
         edit.commit();
         PushNotificationUtil.clearClickedPushNotificationId(context);
      }

      return pushNotificationInfo;
   }

   private static String getClickedPushNotificationId(Context context) {
      context = context.getApplicationContext();
      SharedPreferences preferences = context.getSharedPreferences("pushNotificationInfo_id", Context.MODE_PRIVATE);
      String id = preferences.getString("clickedId", "");
      return id;
   }

   public static void putClickedPushNotificationId(Context context, String id) {
      context = context.getApplicationContext();
      SharedPreferences preferences = context.getSharedPreferences("pushNotificationInfo_id", Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = preferences.edit();
      edit.putString("clickedId", id);
      edit.commit();
   }

   public static void clearClickedPushNotificationId(Context context) {
      context = context.getApplicationContext();
      SharedPreferences preferences = context.getSharedPreferences("pushNotificationInfo_id", Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = preferences.edit();
      // On commit, an Editor applies clear before any puts regardless of call order, so the file
      // ends up holding clickedId "" rather than nothing.
      edit.putString("clickedId", "");
      edit.clear();
      edit.commit();
   }

   /**
    * Stores the push notification info and marks it as the clicked one
    * 
    * @param context
    *           Application's context
    */
   public static void putPushNotificationInfo(Context context, PushNotificationInfo pushNotificationInfo) {
      Context CONTEXT = context.getApplicationContext();
      // The millisecond timestamp is the file suffix. For example, 1234567890123 gives
      // "pushNotificationInfo_1234567890123". Two stores within the same millisecond share one
      // file, and the later one overwrites it.
      String time = "" + System.currentTimeMillis();
      // The new id replaces any earlier clickedId, so only the most recently stored notification
      // can be read back. Files from older ids are left untouched.
      PushNotificationUtil.putClickedPushNotificationId(context, time);

      SharedPreferences preferences = CONTEXT.getSharedPreferences("pushNotificationInfo_" + time,
          Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = preferences.edit();
      edit.putString("actionType", pushNotificationInfo.getActionType());
      edit.putString("actionClass", pushNotificationInfo.getActionClass());
      edit.putString("json", pushNotificationInfo.getJson());
      edit.putString("url", pushNotificationInfo.getUrl());
      edit.putString("imagePath", pushNotificationInfo.getImagePath());
      edit.putString("groupId", pushNotificationInfo.getGroupId());
      edit.putString("firstLetter", pushNotificationInfo.getFirstLetter());
      edit.commit();
   }

}
