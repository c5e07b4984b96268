package com.galratix.doa.register.parts;

import android.util.Pair;

import com.galratix.doa.util.StringUtils;

/**
 * 会員登録・会員情報追加設定を保持するクラスです。
 *
 */
public final class DMMRegisterConfig {

	/**
	 * インスタンス
	 */
	private static DMMRegisterConfig INSTANCE = null;

	/**
	 * .com
	 */
	private static final String COM = "com";
	/**
	 * .co.jp
	 */
	private static final String COJP = "co.jp";

	/**
	 * 会員登録URL
	 */
	private static final String REGISTOR_MEMBER_FMT =
			"https://%s/my/-/register/";
	/**
	 * 会員情報追加URL
	 */
	private static final String REGISTOR_ADDITION_FMT =
			"https://%s/my/-/register/addition/";
	/**
	 * 会員登録・会員情報追加URL
	 */
	private static final String REGISTOR_BASEURL_FMT =
			"www.dmm.%s";

	/**
	 * 判定フラグ
	 */
	private static boolean IS_GENERAL = false;

	/**
	 * 会員登録・会員情報追加カスタムヘッダー設定
	 */
	public static final Pair<String, String> UPPER_CUSTOM_HEADER =
		Pair.create("SMARTPHONE_APP", "DMM-APP");

	/**
	 * 会員登録・会員情報追加 イベントリスナー判定用ログインURL（正規表現）
	 */
	public static final String MATCH_URL_LOGIN =
			"^(https?):\\/\\/www.dmm.(com|co.jp)/my/-/login/(=\\/.*|\\?.*|$)$";

	/**
	 * プライベートコンストラクタ
	 */
	private DMMRegisterConfig() {
		// 処理なし
	}

	/**
	 * インスタンス取得
	 *
	 * @param isGeneral true: .com, false: .co.jp
	 * @return インスタンス
	 */
	public static DMMRegisterConfig getIntance(final boolean isGeneral) {
		// The flag is static, so the latest call decides the host for every holder of the shared
		// instance, including ones obtained earlier.
		IS_GENERAL = isGeneral;
		// Lazy creation without synchronization; the instance carries no state of its own, only
		// the static flag matters.
		if (INSTANCE == null) {
			INSTANCE = new DMMRegisterConfig();
		}
		return INSTANCE;
	}

	/**
	 * DMMゲームズ会員登録URLを取得します。
	 *
	 * @return 会員登録URL
	 */
	public String getRegisterUrl() {
		return getRegisterUrl(null);
	}

	/**
	 * DMMゲームズ会員登録画面URLを取得します。
	 *
	 * @param client_id クライアントID
	 * @return 会員登録画面URL
	 */
	public String getRegisterUrl(final String client_id) {
		// Returns the path ending in register/ on the host picked by the static flag.
		String regUrl = String.format(DMMRegisterConfig.REGISTOR_MEMBER_FMT,
				this.baseRegistorBaseUrl());
		// Null, empty or blank ids give the bare URL with no query string.
		if (StringUtils.isBlank(client_id)) {
			return regUrl;
		}
		return String.format("%s?client_id=%s", regUrl, client_id);
	}

	/**
	 * DMMゲームズ会員情報追加URLを取得します。
	 *
	 * @return 会員情報追加URL
	 */
	public String getRegisterAdditionUrl() {
		return getRegisterAdditionUrl(null);
	}

	/**
	 * DMMゲームズ会員情報追加画面URLを取得します。
	 *
	 * @param client_id クライアントID
	 * @return 会員情報追加画面URL
	 */
	public String getRegisterAdditionUrl(final String client_id) {
		// Returns the path ending in register/addition/ on the same host rule as above.
		String regUrl = String.format(DMMRegisterConfig.REGISTOR_ADDITION_FMT,
				this.baseRegistorBaseUrl());
		if (StringUtils.isBlank(client_id)) {
			return regUrl;
		}
		return String.format("%s?client_id=%s", regUrl, client_id);
	}

	/**
	 * ベースURLを生成する
	 *
	 * @return ベースURL（ホスト名）
	 */
	private String baseRegistorBaseUrl() {
		// Host is read on each call, so a later getIntance call changes URLs built afterwards.
		if (IS_GENERAL) {
			return String.format(DMMRegisterConfig.REGISTOR_BASEURL_FMT, DMMRegisterConfig.COM);
		}
		return String.format(DMMRegisterConfig.REGISTOR_BASEURL_FMT, DMMRegisterConfig.COJP);
	}
}
