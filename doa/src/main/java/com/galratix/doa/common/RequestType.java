/*
 * Lists the API paths that follow the base URL; each constant keeps its path segment for getType.
 */
package com.galratix.doa.common;

/**
 * API種別（BASIC_URL以降のパス）一覧
 */
public enum RequestType {
  TOKEN("token"),
  ISSUE_SESSION_ID("issue_session_id"),
  ;

  private final String type;

  private RequestType(String type) {
    this.type = type;
  }

  public String getType() {
    return this.type;
  }
}
