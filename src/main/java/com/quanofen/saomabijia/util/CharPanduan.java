/*
 * Classifies scanned text by whole-string regex match; null or empty input never matches.
 */
package com.quanofen.saomabijia.util;

/**
 * 扫描内容的类型判断
 */
public class CharPanduan {

	/** 只含数字（一维码） */
	public static boolean isNum(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/** http 或 https 网址 */
	public static boolean isHttp(String str) {
		return str != null && str.toLowerCase().matches("https?://\\S+");
	}
}
