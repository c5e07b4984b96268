package com.galratix.android.sdk.olgid;

/**
 * アクセストークンの生成における実行結果を通知するコールバックリスナ。
 */
public interface DmmOlgIdAccessTokenCallback {

	/**
	 * アクセストークン発行の種類。
	 */
	public enum Kind {
		/**
		 * {@link DmmOlgId#updateAccessToken(DmmOlgIdAccessTokenCallback)} メソッドによる結果であることを意味します。
		 */
		UPDATE_ACCESS_TOKEN,

		/**
		 * {@link DmmOlgId#extendAccessTokenExpiration(DmmOlgIdAccessTokenCallback)}メソッドによる結果であることを意味します。
		 */
		EXTEND_ACCESS_TOKEN,

		/**
		 * {@link DmmOlgId#publishInternalSession(DmmOlgIdAccessTokenCallback)} メソッドによる結果であることを意味します。
		 */
		PUBLISH_INT_SESSION,
	}

	/**
	 * アクセストークンの生成に失敗した場合のエラー種類。
	 */
	public enum ErrorKind {
		/**
		 * ログインが必要であることを意味します。
		 */
		REQUIRE_LOGIN,

		/**
		 * アクセストークンの更新が不要であることを意味します。
		 */
		NO_NEED_UPDATE,

		/**
		 * アクセストークンが有効期限切れであることを意味します。
		 */
		ACCESS_TOKEN_EXPIRED,

		/**
		 * その他のエラー。
		 */
		UNKNOWN,
	}

	/**
	 * アクセストークンの生成に成功した際に呼び出されます。
	 * 
	 * @param dmmOlgId DmmOlgIdオブジェクト
	 * @param kind Kind
	 */
	void onSuccess(DmmOlgId dmmOlgId, Kind kind);

	/**
	 * アクセストークンの生成に失敗した際に呼び出されます。
	 * 
	 * @param dmmOlgId DmmOlgIdオブジェクト
	 * @param kind Kind
	 * @param errorKind エラー種類
	 */
	void onFailure(DmmOlgId dmmOlgId, Kind kind, ErrorKind errorKind);

	/**
	 * アクセストークンの生成において、APIレベルの失敗が発生した場合に呼び出されます。
	 * 
	 * @param dmmOlgId DmmOlgIdオブジェクト
	 * @param kind Kind
	 * @param errorCode エラーコード
	 * @param description エラー説明
	 */
	void onApiFailure(DmmOlgId dmmOlgId, Kind kind, String errorCode, String description);
}
