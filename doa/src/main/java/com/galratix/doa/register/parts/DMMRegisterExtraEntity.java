/*
 * Holds a single serializable flag that selects between the .com and .co.jp variants, meant to be
 * passed through an Intent under the DMM_REGISTER_EXTRA key.
 */
package com.galratix.doa.register.parts;

import java.io.Serializable;

/**
 * DMMゲームズ会員登録の設定値を保持するクラスです。
 *
 */
public class DMMRegisterExtraEntity implements Serializable {

	/**
	 * Intentデータ設定用
	 */
	public static final String DMM_REGISTER_EXTRA = "DMMRegisterExtraEntity";

	/** シリアルバージョンUID */
	private static final long serialVersionUID = -5482832280662135271L;

	/** .com/.co.jp **/
	private boolean isGeneral;

	/**
	 * @return isGeneral
	 */
	public boolean isGeneral() {
		return isGeneral;
	}

	/**
	 * @param isGeneral セットする isGeneral
	 */
	public void setGeneral(final boolean isGeneral) {
		this.isGeneral = isGeneral;
	}
}
