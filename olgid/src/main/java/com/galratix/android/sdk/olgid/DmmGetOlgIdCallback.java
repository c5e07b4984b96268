package com.galratix.android.sdk.olgid;

/**
 * {@link DmmOlgId#getOlgId(DmmGetOlgIdCallback, String)}の実行結果を通知するコールバックリスナ。
 */
public interface DmmGetOlgIdCallback {

	/**
	 * OLGIDの取得に成功した際に呼び出されます。
	 * 
	 * @param olgid DmmOlgIdオブジェクト
	 * @param result 実行結果
	 */
	void onSuccess(DmmOlgId olgid, DmmOlgIdResult result);

	/**
	 * OLGIDの取得がキャンセルされた際に呼び出されます。
	 * 
	 * @param olgid DmmOlgIdオブジェクト
	 */
	void onCancel(DmmOlgId olgid);

	/**
	 * OLGIDの取得に失敗した際に呼び出されます。
	 * 
	 * @param olgid DmmOlgIdオブジェクト
	 * @param progress 失敗した段階
	 * @param result 実行結果
	 */
	void onFailure(DmmOlgId olgid, DmmGetOlgIdProgress progress, DmmOlgIdResult result);
}
