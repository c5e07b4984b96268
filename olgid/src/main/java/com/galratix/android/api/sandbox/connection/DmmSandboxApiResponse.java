/*
 * Represents a sandbox API reply and maps its numeric error code to a user-facing message. parse
 * builds a subclass instance by reflection through its declared Map constructor, feeding it the
 * JSON converted by Util.convertJsonToMap. The base constructor then reads the event flag,
 * execution time, memory usage and error code, and each field keeps its default when its key is
 * absent or holds another type. isSuccess needs both a true event flag and error code 0. On
 * failure, getError looks the code up in a static table built once at class load and falls back to
 * a FatalError that carries the raw code.
 */
package com.galratix.android.api.sandbox.connection;

import com.galratix.android.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * サンドボックスAPIのレスポンスを処理するレスポンスクラス.<br>
 * 
 * 
 */
public class DmmSandboxApiResponse {

	/**
	 * 共通のエラーコード.
	 */
	private interface ErrorCode {
		/**
		 * システムエラー.
		 */
		public static final int ERROR_100 = 100;
		/**
		 * 認証エラー.
		 */
		public static final int ERROR_1000 = 1000;
		/**
		 * 認証エラー.
		 */
		public static final int ERROR_100002 = 100002;
		/**
		 * メール認証エラー.
		 */
		public static final int ERROR_100007 = 100007;
		/**
		 * ログイン失敗.
		 */
		public static final int ERROR_100008 = 100008;
		/**
		 * システムエラー.
		 */
		public static final int ERROR_101 = 101;
		/**
		 * メンテナンス中.
		 */
		public static final int ERROR_200 = 200;
		/**
		 * メンテナンス中.
		 */
		public static final int ERROR_200000 = 200000;
		/**
		 * DMM動画アプリ別IDでログイン.
		 */
		public static final int ERROR_200014 = 200014;
		/**
		 * システムエラー.
		 */
		public static final int ERROR_300 = 300;
		/**
		 * システムエラー.
		 */
		public static final int ERROR_301 = 301;
		/**
		 * 認証エラー.
		 */
		public static final int ERROR_500 = 500;
		/**
		 * 認証エラー.
		 */
		public static final int ERROR_510 = 510;
		/**
		 * 認証エラー.
		 */
		public static final int ERROR_511 = 511;
	}

	/**
	 * サンドボックスAPIのレスポンス共通のエラーメッセージ.<br>
	 */
	private interface ErrorMessage {
		/**
		 * 通信エラー.
		 */
		public static final String API_ERROR = "通信エラーが発生しました。";

		/**
		 * ユーザーIDまたはパスワードが正しくありません。.
		 */
		public static final String AUTH_ERROR = "ユーザーIDまたはパスワードが正しくありません。";

		/**
		 * メール認証
		 */
		public static final String AUTH_MAIL_ERROR = "メール認証が必要です。";

		/**
		 * DMM動画アプリが別IDでログイン.
		 */
		public static final String DIGITAL_CONTENT_ERROR = "DMM動画アプリが別IDでログインされています。\n"
		    + "現在のアカウントと同じIDでログインしてください。";

		/**
		 * システムエラー.
		 */
		public static final String SYSTEM_ERROR = "システムエラーが発生しました。";

		/**
		 * ログイン失敗時.
		 */
		public static final String LANGUAGE_ERROR = "ログインに失敗しました。"
		    + "サポートまでお問い合わせください。";

		/**
		 * ログイン失敗時.
		 */
		public static final String PASSWORD_CHANGE_ERROR = "一定の回数のログインに失敗しました。";

		/**
		 * メンテナンス中.
		 */
		public static final String SYSTEM_MAINTENANCE_ERROR = "メンテナンス中です。\n" + "しばらく時間をおいてお試し下さい。";
	}

	/**
	 * サンドボックスAPIのレスポンスエラーコード一覧.<br>
	 */
	private interface ErrorList {
		/**
		 * 定義されていないエラーコードの場合.
		 */
		public static class FatalError implements Error {

			/**
			 * 初期化.
			 */
			public FatalError(int errorCode) {
				// Keeps whatever code the server sent, so callers can still show or log it, while
				// the message stays the generic communication error.
				mErrorCode = errorCode;
			}

			/**
			 * エラーコード.
			 */
			private int mErrorCode;

			@Override
			public int getErrorCode() {
				return mErrorCode;
			}

			@Override
			public String getErrorMessage() {
				return ErrorMessage.API_ERROR;
			}
		}

		/**
		 * システムエラー.
		 */
		public static class Error100 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_100;
			}

			@Override
			public String getErrorMessage() {
				return ErrorMessage.SYSTEM_ERROR;
			}
		}

		/**
		 * システムエラー.
		 */
		public static class Error101 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_101;
			}

			@Override
			public String getErrorMessage() {
				return ErrorMessage.SYSTEM_ERROR;
			}
		}

		/**
		 * メンテナンス中.
		 */
		public static class Error200 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_200;
			}

			@Override
			public String getErrorMessage() {
				return ErrorMessage.SYSTEM_MAINTENANCE_ERROR;
			}
		}

		/**
		 * メンテナンス中.
		 */
		public static class Error200000 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_200000;
			}

			@Override
			public String getErrorMessage() {
				return ErrorMessage.SYSTEM_MAINTENANCE_ERROR;
			}
		}

		/**
		 * DMM動画アプリ別IDでログイン.
		 */
		public static class Error200014 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_200014;
			}

			@Override
			public String getErrorMessage() {
				return ErrorMessage.DIGITAL_CONTENT_ERROR;
			}
		}

		/**
		 * システムエラー.
		 */
		public static class Error300 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_300;
			}

			@Override
			public String getErrorMessage() {
				return ErrorMessage.SYSTEM_ERROR;
			}
		}

		/**
		 * システムエラー.
		 */
		public static class Error301 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_301;
			}

			@Override
			public String getErrorMessage() {
				return ErrorMessage.SYSTEM_ERROR;
			}
		}

		/**
		 * 認証エラー.
		 */
		public static class Error500 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_500;
			}

			@Override
			public String getErrorMessage() {
				return ErrorMessage.AUTH_ERROR;
			}
		}

		/**
		 * 認証エラー.
		 */
		public static class Error510 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_510;
			}

			@Override
			public String getErrorMessage() {
				return ErrorMessage.AUTH_ERROR;
			}
		}

		/**
		 * 一定回数のログイン失敗.
		 */
		public static class Error511 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_511;
			}

			@Override
			public String getErrorMessage() {
				return ErrorMessage.PASSWORD_CHANGE_ERROR;
			}
		}

		/**
		 * 認証エラー.
		 */
		public static class Error1000 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_1000;
			}

			@Override
			public String getErrorMessage() {
				return ErrorMessage.AUTH_ERROR;
			}
		}

		/**
		 * 認証エラー.
		 */
		public static class Error100002 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_100002;
			}

			@Override
			public String getErrorMessage() {
				return ErrorMessage.AUTH_ERROR;
			}
		}

		/**
		 * メール認証エラー.
		 */
		public static class Error100007 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_100007;
			}

			@Override
			public String getErrorMessage() {
				return ErrorMessage.AUTH_MAIL_ERROR;
			}
		}

		/**
		 * ログイン失敗.
		 */
		public static class Error100008 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_100008;
			}

			@Override
			public String getErrorMessage() {
				return ErrorMessage.LANGUAGE_ERROR;
			}
		}
	}

	/**
	 * サンドボックスAPIのレスポンスJSONのキー一覧.<br>
	 */
	private interface JsonKeyName {
		/**
		 * 実行成功可否を取得するキー.
		 */
		public static final String EVENT_SUCCEED = "event";

		/**
		 * 実行時間を取得するキー.
		 */
		public static final String EXECUTE_TIME = "exectime";

		/**
		 * 使用メモリ数を取得するキー.
		 */
		public static final String MEMORY_USAGE = "memory";

		/**
		 * エラーコードを取得するキー.
		 */
		public static final String ERROR_CODE = "error";
	}

	/**
	 * 実行成功可否.
	 */
	protected boolean mEventSucceed;

	/**
	 * 実行時間.
	 */
	protected double mExecuteTime;

	/**
	 * 使用メモリ数.
	 */
	protected String mMemoryUsage;

	/**
	 * エラーコード.
	 */
	protected int mErrorCode;

	/**
	 * Filled only by the static block below. It maps each known code to one shared Error instance,
	 * which getError returns for every reply with that code.
	 */
	private static final Map<Integer, Error> ERROR_MAP = new HashMap<Integer, Error>();

	static {
		// Each instance is registered under its own getErrorCode, so adding a code means adding
		// its class here; a code with no entry falls back to FatalError. If two classes shared a
		// code, the one added later would replace the earlier one in the map.
		List<Error> list = new ArrayList<Error>();
		list.add(new ErrorList.Error100());
		list.add(new ErrorList.Error101());
		list.add(new ErrorList.Error200());
		list.add(new ErrorList.Error300());
		list.add(new ErrorList.Error301());
		list.add(new ErrorList.Error500());
		list.add(new ErrorList.Error510());
		list.add(new ErrorList.Error511());
		list.add(new ErrorList.Error1000());
		list.add(new ErrorList.Error100002());
		list.add(new ErrorList.Error100007());
		list.add(new ErrorList.Error100008());
		list.add(new ErrorList.Error200000());
		list.add(new ErrorList.Error200014());

		for (Error error : list) {
			ERROR_MAP.put(error.getErrorCode(), error);
		}
	}

	/**
	 * パース済みのレスポンスオブジェクトを渡して値をセットする.
	 * 
	 * @param result
	 *            Jsonをパースしたマップ
	 */
	protected DmmSandboxApiResponse(Map<String, Object> result) {
		Object objectEventSucceed = result.get(JsonKeyName.EVENT_SUCCEED);
		// Only an actual Boolean counts. A missing key or a string such as "true" leaves
		// mEventSucceed false, which makes isSuccess false.
		if (objectEventSucceed instanceof Boolean) {
			mEventSucceed = (Boolean)objectEventSucceed;
		}

		Object objectExecuteTime = result.get(JsonKeyName.EXECUTE_TIME);
		// Only a Double or a Float is accepted; an Integer such as 0, or a string, leaves
		// mExecuteTime at 0.0.
		if (objectExecuteTime instanceof Double) {
			mExecuteTime = (Double)objectExecuteTime;
		} else if (objectExecuteTime instanceof Float) {
			mExecuteTime = ((Float)objectExecuteTime).doubleValue();
		}

		Object objectMemoryUsage = result.get(JsonKeyName.MEMORY_USAGE);
		// Any non-null value is kept as text, e.g. a Double 1.5 becomes "1.5".
		if (objectMemoryUsage != null) {
			mMemoryUsage = objectMemoryUsage.toString();
		}

		Object objectErrorCode = result.get(JsonKeyName.ERROR_CODE);
		// Both Integer and Long are accepted, and a Long is narrowed to int with intValue. A
		// missing or other-typed value leaves 0, which isSuccess reads as no error.
		if (objectErrorCode instanceof Integer) {
			mErrorCode = (Integer)objectErrorCode;
		} else if (objectErrorCode instanceof Long) {
			mErrorCode = ((Long)objectErrorCode).intValue();

		}
	}

	/**
	 * 成功可否を取得します.
	 * 
	 * @return true:成功,false:失敗
	 */
	public boolean isSuccess() {
		// Example: event true with error 0 is success, while event true with error 510, or a
		// missing event with error 0, is failure.
		return (mEventSucceed && (0 == mErrorCode));
	}

	/**
	 * 実行成功可否を取得します.
	 * 
	 * @return true:実行成功,false:実行失敗
	 */
	public boolean isEventSucceed() {
		return mEventSucceed;
	}

	/**
	 * 実行時間を取得します.
	 * 
	 * @return 実行時間
	 */
	public double getExecuteTime() {
		return mExecuteTime;
	}

	/**
	 * 使用メモリー数を取得します.
	 * 
	 * @return 使用メモリー数
	 */
	public String getMemoryUsage() {
		return mMemoryUsage;
	}

	/**
	 * エラーコードを取得します.
	 * 
	 * @return エラーコード
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * エラーを取得します.
	 * 
	 * @return エラー
	 */
	public Error getError() {
		Error error = null;
		// Returns null on success. On failure the code is looked up even when it is 0; for
		// example, event false with error 0 gives a FatalError with code 0.
		if (!isSuccess()) {
			error = convertErrorFromCode(mErrorCode);
		}
		return error;
	}

	/**
	 * 解析結果クラスを生成します.
	 * 
	 * @param jsonObject
	 *            JSONObject
	 * @param responseClass
	 *            レスポンス解析クラス
	 * @return 解析結果クラス
	 */
	public static DmmSandboxApiResponse parse(JSONObject jsonObject,
	    Class<? extends DmmSandboxApiResponse> responseClass)
	    throws NoSuchMethodException, InstantiationException, IllegalAccessException,
	    InvocationTargetException, JSONException {
		// The subclass must declare a constructor taking a single Map. Without one,
		// getDeclaredConstructor throws NoSuchMethodException to the caller, and an exception
		// thrown inside the constructor arrives wrapped in InvocationTargetException.
		Constructor<? extends DmmSandboxApiResponse> constructor = responseClass
		    .getDeclaredConstructor(Map.class);
		DmmSandboxApiResponse response = null;
		if (null != constructor) {
			response = constructor.newInstance(Util.convertJsonToMap(jsonObject));
		}
		return response;
	}

	/**
	 * エラーコードからエラーオブジェクトを返す.
	 * 
	 * @param errorCode
	 *            エラーコード.
	 * @return Error e
	 */
	private static Error convertErrorFromCode(final int errorCode) {
		// Example: 511 finds Error511 with the repeated-login-failure message, while 999 is not in
		// the table and becomes FatalError(999) with the communication error message.
		Error e = ERROR_MAP.get(errorCode);
		if (null == e) {
			e = new ErrorList.FatalError(errorCode);
		}
		return e;
	}

	/**
	 * エラー情報を示すインターフェース.
	 */
	public static interface Error {
		/**
		 * エラーコード取得.
		 * 
		 * @return エラーコード
		 */
		public int getErrorCode();

		/**
		 * エラーメッセージ取得.
		 * 
		 * @return エラーメッセージ
		 */
		public String getErrorMessage();
	}
}
