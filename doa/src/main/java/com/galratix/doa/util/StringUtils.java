/*
 * Static helpers that pass straight to commons-lang3: isEmpty is true for null or length zero, and
 * isBlank also for whitespace-only text.
 */
package com.galratix.doa.util;

/**
 * 文字列ユーティリティ（commons-lang3へ委譲）
 */
public final class StringUtils {
	private StringUtils() {
	}

	public static boolean isEmpty(CharSequence cs) {
		return org.apache.commons.lang3.StringUtils.isEmpty(cs);
	}

	public static boolean isBlank(CharSequence cs) {
		return org.apache.commons.lang3.StringUtils.isBlank(cs);
	}
}
