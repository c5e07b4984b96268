/*
 * Holds the claims of an ID token, one string field per claim. Every field is a String, expiry and
 * issue time included, and nothing here parses, converts or checks the values.
 */
package com.galratix.doa.connect.entity;

/**
 * IDトークン（JWT）のクレーム
 */
public class IdToken {
	private String iss;
	private String userId;
	private String aud;
	private String exp;
	private String iat;
	private String nonce;

	public String getIss() {
		return iss;
	}

	public void setIss(String iss) {
		this.iss = iss;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAud() {
		return aud;
	}

	public void setAud(String aud) {
		this.aud = aud;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getIat() {
		return iat;
	}

	public void setIat(String iat) {
		this.iat = iat;
	}

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}
}
