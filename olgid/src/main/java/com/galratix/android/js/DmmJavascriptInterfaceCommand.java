package com.galratix.android.js;

import java.util.Map;

/**
 * {@link DmmJavascriptInterface}からコマンド名で呼び出される処理.
 */
public interface DmmJavascriptInterfaceCommand {
	/**
	 * コマンドを実行します。
	 * 
	 * @param command コマンド名
	 * @param params JSONを展開したパラメータ
	 */
	public void execute(String command, Map<String, Object> params);
}
