package com.zenrono.videoserver;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the encoded video files of a book: the plain video encrypted with "AES"
 * (AES/ECB/PKCS5Padding) under the players' key. ECB works per 16-byte block, so reading can
 * start at any block.
 */
public class VideoDecoder {

	/** The player activity; LocalVideoActivity and LocalVideoGalleryActivity set it before playing. */
	public static Activity a;

	private static final int BLOCK = 16;

	/** The same cipher as the players' myCipher(). */
	private static Cipher cipher() throws GeneralSecurityException {
		SecretKeySpec sks = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, sks);
		return cipher;
	}

	/**
	 * Length of the plain video: the encoded length less the padding, which the last block tells
	 * (an encoded file of 48 bytes whose last block holds 5 plain bytes gives 37).
	 */
	public static long plainLength(File file) throws IOException, GeneralSecurityException {
		long encodedLength = file.length();
		byte[] last = new byte[BLOCK];
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			raf.seek(encodedLength - BLOCK);
			raf.readFully(last);
		} finally {
			raf.close();
		}
		return encodedLength - BLOCK + cipher().doFinal(last).length;
	}

	/**
	 * The plain video from byte start on: reading begins at the block that holds start, and the
	 * bytes of that block before start are dropped.
	 */
	public static InputStream openDecrypted(File file, long start) throws IOException,
			GeneralSecurityException {
		FileInputStream in = new FileInputStream(file);
		long skip = start - start % BLOCK;
		while (skip > 0) {
			long skipped = in.skip(skip);
			if (skipped <= 0) {
				break;
			}
			skip -= skipped;
		}
		InputStream plain = new CipherInputStream(in, cipher());
		int drop = (int) (start % BLOCK);
		while (drop > 0) {
			if (plain.read() < 0) {
				break;
			}
			drop--;
		}
		return plain;
	}
}
