package com.lorrivel.paintmail.util;

import java.io.File;

/**
 * Static helpers for strings and file names.
 */
public class ShinToolkit {

	/**
	 * Appends end to str unless str already ends with it.
	 */
	public static String setEndWith(String str, String end) {
		// An empty end returns str unchanged.
		if (str.endsWith(end)) {
			return str;
		}
		return str + end;
	}

	/**
	 * Returns the text before the last '.', e.g. "photo" for "photo.png", or the package of a
	 * class name.
	 */
	public static String getFileTitle(String name) {
		// The last dot anywhere in name counts, even in a folder: "a.b/c" gives "a".
		int idx = name.lastIndexOf('.');
		if (idx < 0) {
			return name;
		}
		return name.substring(0, idx);
	}

	/**
	 * Returns the extension of the file name in path, e.g. ".png" (withDot) or "png"; "" when
	 * there is none.
	 */
	public static String getFileExt(String path, boolean withDot) {
		// Only the last path element is searched, so "a.b/c" gives "".
		String name = new File(path).getName();
		int idx = name.lastIndexOf('.');
		if (idx < 0) {
			return "";
		}
		return withDot ? name.substring(idx) : name.substring(idx + 1);
	}

	/**
	 * Finds the first startKey at or after from, and the next endKey after it.
	 * @return the range of the text between them, or null when either is missing.
	 */
	public static Range getSubstring(String text, String startKey, String endKey, int from) {
		return _getSubstring(text, startKey, endKey, from, false);
	}

	/**
	 * Same as getSubstring, with the keys matched in any case.
	 */
	public static Range getSubstringIgnoreCase(String text, String startKey, String endKey, int from) {
		return _getSubstring(text, startKey, endKey, from, true);
	}

	protected static Range _getSubstring(String text, String startKey, String endKey, int from,
			boolean ignoreCase) {
		int start = _indexOf(text, startKey, from, ignoreCase);
		if (start < 0) {
			return null;
		}
		// e.g. "<b>x</b>" with keys "<b>" and "</b>": the start key is at 0, so start becomes 3.
		start += startKey.length();
		// The end key is searched only after the start key, so the two can't overlap. In the
		// example it is found at 4, so the range is (3, 3), "x".
		int end = _indexOf(text, endKey, start, ignoreCase);
		if (end < 0) {
			return null;
		}
		return new Range(start, end - 1);
	}

	protected static int _indexOf(String text, String key, int from, boolean ignoreCase) {
		// A negative from counts as 0. An empty key matches at from when from is within the text.
		for (int i = Math.max(from, 0); i + key.length() <= text.length(); i++) {
			if (text.regionMatches(ignoreCase, i, key, 0, key.length())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Parses str as an integer; returns fallback when it is not one.
	 */
	public static int getInt(String str, int fallback) {
		try {
			// Null, blank, decimal and out-of-range text all give the fallback.
			return Integer.parseInt(str.trim());
		}
		catch (Exception e) {
			return fallback;
		}
	}

	/**
	 * Returns the index of the first element of arr at or after from that equals str, or -1.
	 */
	public static int getNextIdx(String str, String[] arr, int from) {
		// A null str matches nothing and gives -1. A null element of arr throws.
		for (int i = from; i < arr.length; i++) {
			if (arr[i].equals(str)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Replaces every occurrence of target in str.
	 */
	public static String replaceStr(String str, String target, String replacement) {
		return str.replace(target, replacement);
	}
}
