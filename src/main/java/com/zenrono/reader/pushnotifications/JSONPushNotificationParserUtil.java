/*
 * Declares an empty class with no fields or methods.
 */
package com.zenrono.reader.pushnotifications;

public class JSONPushNotificationParserUtil {

}
