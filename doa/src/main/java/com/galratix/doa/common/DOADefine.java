/*
 * Gathers fixed string and integer constants in one class that cannot be instantiated, grouped by
 * the section comments: base URLs for the login pages and for three API environments, names of
 * response and JSON fields, pieces of the HTTP authorization header, preference key names, intent
 * extra names, environment selector values and timing values. Every member is a public static
 * final String or int, so references to them are resolved to these literal values.
 */
package com.galratix.doa.common;

/**
 * 定数クラス
 */
public final class DOADefine {
  /**
   * コンストラクタ
   */
  private DOADefine() {
  }

  //--------------------------------------------------------
  // URL
  //--------------------------------------------------------

  public static final String BASIC_LOGIN_URL_COM = "https://www.galratix.com/my/-/authorize/";
  /**
   * Both authorize URLs end with a slash, so any text concatenated onto them starts right after
   * it.
   */
  public static final String BASIC_LOGIN_URL_COJP = "https://www.dmm.co.jp/my/-/authorize/";


  /** リリース環境API */
  public static final String BASIC_API_CONNECT_URL_RELEASE  = "https://evo.dmmapis.com/connect/v1/";
  /** ステージング環境ＡＰＩ */
  public static final String BASIC_API_CONNECT_URL_STAGING  = "https://stg.gateway.galratix.com/connect/v1/";
  /** テスト環境ＡＰＩ */
  public static final String BASIC_API_CONNECT_URL_DEVELOP  = "https://dev.gateway.galratix.com/connect/v1/";

  //--------------------------------------------------------
  // レスポンス関連項目
  //--------------------------------------------------------
  public static final String ENVIRONMENT_SWITCH = "environment_switch";

  /**
   * OK and NG are plain result words, while the required-register value repeats its own constant
   * name as its string.
   */
  public static final String RESPONSE_OK = "OK";
  public static final String RESPONSE_REQUIRED_REGISTER_MEMBER = "RESPONSE_REQUIRED_REGISTER_MEMBER";
  public static final String RESPONSE_NG = "NG";
  /**
   * RESPONSE_ERROR_CODE has the same value "code" as CODE further down, so the two names denote
   * one identical key string.
   */
  public static final String RESPONSE_ERROR_CODE = "code";
  public static final String RESPONSE_ERROR_MESSAGE = "reason";

  public static final String BASIC_AUTH_HEADER_KEY   = "Authorization";
  /**
   * The trailing space is part of the value, so the credential is appended directly: "Basic " +
   * "abc" gives "Basic abc", the value sent under the Authorization key above.
   */
  public static final String BASIC_AUTH_HEADER_VALUE = "Basic ";

  /**
   * Same pattern as the Basic prefix: "Bearer " + "xyz" yields "Bearer xyz" with exactly one
   * space.
   */
  public static final String BEARER_AUTH_HEADER_VALUE = "Bearer ";

  /**
   * Top-level names splitting a JSON response into its header and body parts; result code and
   * response id are field names of their own.
   */
  public static final String JSON_RESPONSE_HEADER = "header";
  public static final String JSON_RESPONSE_BODY   = "body";
  public static final String RESULT_CODE          = "result_code";
  public static final String RESPONSE_ID          = "response_id";
  public static final String URL                  = "URL";


  //--------------------------------------------------------
  // JSON項目
  //--------------------------------------------------------
  public static final String GRANT_TYPE      = "grant_type";
  /**
   * Shares the string "code" with RESPONSE_ERROR_CODE, so a lookup by either constant reads the
   * same field.
   */
  public static final String CODE            = "code";
  public static final String REDIRECT_URI    = "redirect_uri";
  public static final String ACCESS_TOKEN    = "access_token";
  public static final String TOKEN_TYPE      = "token_type";
  public static final String EXPIRES_IN      = "expires_in";
  public static final String REFRESH_TOKEN   = "refresh_token";
  public static final String SCOPE           = "scope";
  public static final String ID_TOKEN        = "id_token";
  public static final String ISS             = "iss";
  public static final String USER_ID         = "user_id";
  public static final String AUD             = "aud";
  public static final String EXP             = "exp";
  public static final String IAT             = "iat";
  public static final String NONCE           = "nonce";
  public static final String URN             = "urn";
  public static final String CLIENT_SECRET   = "client_secret";
  public static final String UNIQUE_ID       = "unique_id";
  public static final String SECURE_ID       = "secure_id";
  public static final String AUTHORIZATION_FORM = "authorization_form";
  public static final String RESPONSE_TYPE   = "response_type";
  public static final String CLIENT_ID       = "client_id";
  public static final String STATE           = "state";
  public static final String DISPLAY         = "display";
  public static final String PROMPT          = "prompt";

  //--------------------------------------------------------
  //  Preference key
  //--------------------------------------------------------
  public static final String PREF_DMM_OPEN_AUTH               = "pref_doa";
  /**
   * Every preference key below carries the "pref_key_" prefix, so the keys stay distinct from the
   * group name "pref_doa".
   */
  public static final String PREF_KEY_AUTH_CODE               = "pref_key_auth_code";
  public static final String PREF_KEY_ACCESS_TOKEN            = "pref_key_access_token";
  public static final String PREF_KEY_REFRESH_TOKEN           = "pref_key_refresh_token";
  public static final String PREF_KEY_ID_TOKEN                = "pref_key_id_token";
  public static final String PREF_KEY_CLIENT_ID               = "pref_key_client_id";
  public static final String PREF_KEY_CLIENT_SECRET           = "pref_key_client_secret";
  public static final String PREF_KEY_REDIRECT_URL            = "pref_key_redirect_url";
  public static final String PREF_KEY_UNIQUE_ID               = "pref_key_unique_id";
  public static final String PREF_KEY_SECURE_ID               = "pref_key_secure_id";
  public static final String PREF_KEY_ACCESS_TOKEN_SCOPE      = "pref_key_access_token_scope";
  public static final String PREF_KEY_ACCESS_TOKEN_EXPIRATION = "pref_key_access_token_expiration";
  public static final String PREF_KEY_ACCESS_TOKEN_TYPE       = "pref_key_access_token_type";

  //--------------------------------------------------------
  // Intent
  //--------------------------------------------------------
  public static final String INTENT_ERROR_CODE        = "error_code";
  /**
   * Extra names for passing an error code, error message, failing URL and a general flag between
   * components.
   */
  public static final String INTENT_ERROR_MESSAGE     = "error_message";
  public static final String INTENT_FAILING_URL       = "failing_url";
  public static final String INTENT_DMM_IS_GENERAL    = "is_general";

  //--------------------------------------------------------
  // Parameters
  //--------------------------------------------------------
  /** ログイン要求コード */
  public static final int REQUEST_CODE_LOGIN = 0x165;                              // 357

  //--------------------------------------------------------
  // Values
  //--------------------------------------------------------

  public static final String ENV_PRODUCTION = "0";
  /**
   * Environment selectors are the strings "0" through "3", production being "0"; as Strings they
   * have to be compared with equals, not ==.
   */
  public static final String ENV_STAGING = "1";
  public static final String ENV_DEVELOP = "2";
  public static final String ENV_WITHOUT_KEYSTORE = "3";

  /**
   * Expressed in milliseconds: 3600 × 1000 = 3,600,000, folded at compile time and well within int
   * range.
   */
  public static final int REFRESH_GRACE_TIME = (3600 * 1000);                           // 60 min
  /**
   * Multiplying a seconds count by this gives milliseconds, e.g. an expiry of 3600 seconds × 1000
   * = 3,600,000 ms, equal to REFRESH_GRACE_TIME.
   */
  public static final int MILLIS = 1000;

  /**
   * An int success value, unlike the String result words OK and NG above.
   */
  public static final int RESULT_CODE_SUCCESS = 0;

}
