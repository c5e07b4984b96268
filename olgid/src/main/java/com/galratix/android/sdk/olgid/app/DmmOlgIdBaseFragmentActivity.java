/*
 * onCreate runs a fixed order: drop the window title, inflate the shared layout, then ask the
 * subclass for its title text and cancel listener. Both abstract hooks are called from inside
 * super.onCreate, so a subclass must not rely on its own fields set after that call.
 */
package com.galratix.android.sdk.olgid.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galratix.android.sdk.olgid.R;

/**
 * SDKの画面の基底Activityです。<br>
 * タイトル、キャンセルボタン、プログレスバーと、Fragmentを表示するコンテナ（{@code R.id.dmm_olgid_sdk_fragment_base}）を持ちます。
 */
public abstract class DmmOlgIdBaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting one after the
		// content is set makes the framework throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dmm_olgid_sdk_activity_base);
		((TextView) findViewById(R.id.dmm_olgid_sdk_title)).setText(getActivityTitle());
		findViewById(R.id.dmm_olgid_sdk_cancel).setOnClickListener(getCancelClickListener());
	}

	/**
	 * 画面のタイトルを取得します。
	 * 
	 * @return タイトル
	 */
	protected abstract String getActivityTitle();

	/**
	 * キャンセルボタンのリスナーを取得します。
	 * 
	 * @return リスナー
	 */
	protected abstract View.OnClickListener getCancelClickListener();

	/**
	 * プログレスバーを取得します。
	 * 
	 * @return プログレスバー
	 */
	protected ProgressBar getProgressBar() {
		return (ProgressBar) findViewById(R.id.dmm_olgid_sdk_progress);
	}
}
