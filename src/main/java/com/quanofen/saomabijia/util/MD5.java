/*
 * Computes MD5 digests as 32-character lowercase hex strings for strings, for repeated string
 * hashing and for files, plus raw 16-byte digests of byte arrays. The string and file methods
 * return an empty string instead of throwing when input is missing or hashing fails. isNotEmpty
 * decides what counts as missing for strings.
 */
package com.quanofen.saomabijia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 加密工具类 */
public class MD5 {
	/**
	 * 普通字符串 加密
	 */
	public static String md5(String str) {
		// null or "" yields "".
		if (!isNotEmpty(str)) {
			return "";
		}
		try {
			String re_md5 = new String();
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII text hashes the same only
			// on devices with the same default.
			byte[] b = md.digest(str.getBytes());
			for (byte aB : b) {
				// Masking turns the signed byte into 0..255, and a single hex digit gets a leading
				// zero. For example, byte -1 becomes 255 and then "ff", and byte 10 becomes "a"
				// and then "0a".
				int i = aB & 0xff;
				String s = Integer.toHexString(i);
				if (s.length() == 1) {
					s = "0" + s;
				}
				re_md5 += s;
			}
			return re_md5;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * MD5加密，md5迭代 加密N次
	 *
	 * @param str
	 *            待加密的字符串
	 * @param n
	 *            加密次数
	 */
	public static String md5(String str, int n) {
		if (!isNotEmpty(str)) {
			return "";
		}
		String md5Str = md5(str);
		// For n of 1 or more the string is hashed n + 1 times: once before the loop, n - 1 times
		// inside it, and once at the return. For n of 0 or less the loop is skipped and the string
		// is hashed twice.
		for (int i = 0; i < n - 1; i++) {
			md5Str = md5(md5Str);
		}
		return md5(md5Str);
	}

	/**
	 * 文件的 加密
	 */
	public static String md5(File file) {
		if (file == null || !file.isFile() || !file.exists()) {
			return "";
		}

		byte buffer[] = new byte[8192];
		int len;
		String re_md5 = new String();
		FileInputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads the file in 8192-byte chunks so it is never loaded whole; the finally block
			// closes the stream on every path.
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			byte[] b = digest.digest();
			for (byte aB : b) {
				int i = aB & 0xff;
				String s = Integer.toHexString(i);
				if (s.length() == 1) {
					s = "0" + s;
				}
				re_md5 += s;
			}
			return re_md5;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 普通byte[] 加密
	 */
	public static byte[] byteMd5(byte[] str) {
		byte[] bb = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Returns the raw 16-byte digest, or null if MD5 is unavailable.
			bb = md.digest(str);
			return bb;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 字符串非空时返回true */
	public static boolean isNotEmpty(String str) {
		if (str == null || str.equals("")) {
			return false;
		}
		return true;
	}

}
