/*
 * Holds one static AndroidSound reference that any code can read or replace.
 */
package com.zenrono.reader.sound;

public class SoundAssets {
	public static AndroidSound mysound; 
}
