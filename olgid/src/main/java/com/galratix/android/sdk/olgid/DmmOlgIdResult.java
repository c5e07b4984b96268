package com.galratix.android.sdk.olgid;

/**
 * {@link DmmOlgId#getOlgId(DmmGetOlgIdCallback, String)}の実行結果。
 */
public interface DmmOlgIdResult {

	/**
	 * 結果の種類。
	 */
	public enum ErrorKind {
		/**
		 * OLGIDの取得に成功したことを意味します。
		 */
		Success,

		/**
		 * ゲームサーバがOLGIDを有効と認めなかったことを意味します。
		 */
		OlgIdValidityError,

		/**
		 * HTTPステータスがエラーであったことを意味します。
		 */
		HttpStatusError,

		/**
		 * 通信エラーを意味します。
		 */
		NetworkError,

		/**
		 * その他のエラー。
		 */
		Unknown,

		/**
		 * プロフィール登録確認がエラーを返したことを意味します。
		 */
		CheckUserError,
	}

	/**
	 * @return 成功した場合はtrue
	 */
	boolean isSuccess();

	/**
	 * @return OLGID。失敗した場合はnull
	 */
	String getOlgId();

	/**
	 * @return 結果の種類
	 */
	ErrorKind getErrorKind();

	/**
	 * @return エラーコード（プロフィール登録確認のエラー番号、またはHTTPステータス）
	 */
	int getErrorCode();

	/**
	 * @return ゲームサーバが返したHTTPステータス
	 */
	int getCallbackStatusCode();

	/**
	 * @return ゲームサーバが返したレスポンス本文
	 */
	Object getCallbackResponseBody();

	/**
	 * @return エラーの原因。無い場合はnull
	 */
	Throwable getCause();
}
