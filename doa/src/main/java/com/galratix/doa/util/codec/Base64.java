/*
 * Decodes a Base64 string to bytes by passing it to commons-codec.
 */
package com.galratix.doa.util.codec;

/**
 * Base64デコード（commons-codecへ委譲）
 */
public final class Base64 {
	private Base64() {
	}

	public static byte[] decodeBase64(String base64String) {
		return org.apache.commons.codec.binary.Base64.decodeBase64(base64String);
	}
}
