/*
 * Enumerates SDK error definitions, each pairing a code string with a message that starts with
 * that same code. getError maps a code string back to its constant, yielding null for unknown
 * codes.
 */
package com.galratix.doa.common;

/**
 * Error Code List　for SDK
 */
public enum SdkErrorEnum {

  /**
   * The %s placeholder is meant to be filled through String.format.
   */
  SE00820("SE00820","SE00820　指定されたクラスが見つかりません：%s"),
  SE00821("SE00821","SE00821　Internetと繋がらないので、確認してください。"),
  SE00357("SE00357","SE00357　設定ファイルが見つかりません、Assetsフォルダに置いてください。"),
  SE00358("SE00358","SE00358　設定ファイルが解析できません。"),
  ;

  private final String errorCode;
  private final String errorMessage;
  
  private SdkErrorEnum(String errorCode, String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }
  
  public String getErrorCode() {
    return this.errorCode;
  }

  public String getErrorMessage() {
    return this.errorMessage;
  }
  /**
   * エラーコードよりエラー定義を取得
   * @param errorCode
   * @return　エラー定義
   */
  public static SdkErrorEnum getError(String errorCode) {
    SdkErrorEnum errorEnum = null;
    try {
      // valueOf matches constant names, which here equal each errorCode, so "SE00358" yields
      // SE00358; an unknown name throws IllegalArgumentException, caught so null is returned.
      errorEnum = SdkErrorEnum.valueOf(SdkErrorEnum.class, errorCode);
    } catch (IllegalArgumentException e) {
    }
    return errorEnum;
  }
}
