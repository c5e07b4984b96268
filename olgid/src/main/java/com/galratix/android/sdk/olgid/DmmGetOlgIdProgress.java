package com.galratix.android.sdk.olgid;

/**
 * {@link DmmOlgId#getOlgId(DmmGetOlgIdCallback, String)}の進行段階。
 */
public enum DmmGetOlgIdProgress {
	/**
	 * プロフィール登録を確認している段階です。
	 */
	CheckingProfileRegistered,

	/**
	 * ゲームサーバでOLGIDの有効性を確認している段階です。
	 */
	CheckingValidity,
}
