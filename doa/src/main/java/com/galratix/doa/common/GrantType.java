/*
 * Lists the grant_type values of the token API; each constant carries the string that getType
 * returns.
 */
package com.galratix.doa.common;

/**
 * トークン発行APIのgrant_type一覧
 */
public enum GrantType {
  AUTHORIZATION_CODE("authorization_code"),
  REFRESH_TOKEN("refresh_token"),
  EXCHANGE_TOKEN("exchange_token"),
  ;

  private final String type;

  private GrantType(String type) {
    this.type = type;
  }

  public String getType() {
    return this.type;
  }
}
