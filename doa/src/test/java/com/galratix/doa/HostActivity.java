/*
 * Acts as an app activity that hosts the library's screens and implements all three listener
 * interfaces, so tests can read back what it was told. Each callback appends one string to events,
 * with a prefix that names its kind.
 */
package com.galratix.doa;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.galratix.doa.listener.SdkErrorListener;
import com.galratix.doa.login.parts.LoginEventListener;
import com.galratix.doa.register.parts.RegisterEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's activity that hosts the library's screens: it records each event it is told.
 */
public class HostActivity extends FragmentActivity implements LoginEventListener, SdkErrorListener, RegisterEventListener {
	/**
	 * Appended in call order and never cleared, so it grows across every callback this activity
	 * receives.
	 */
	final List<String> events = new ArrayList<String>();
	/**
	 * Replaced on each onEvent call, possibly with null.
	 */
	Intent data;

	@Override
	public void onEvent(String event, Intent data) {
		events.add(event);
		this.data = data;
	}

	@Override
	public void onReceivedError(String errorCode, String description, String failingUrl) {
		events.add("error " + errorCode);
	}

	@Override
	public void onAlreadyMember(String message) {
		events.add("already " + message);
	}

	@Override
	public void onReceivedAuthorizedFormSuccess() {
		events.add("authorized");
	}

	@Override
	public void onReceivedAuthorizedFormError(String message) {
		events.add("form error " + message);
	}

	@Override
	public void onReceivedWebViewClientError(String errorCode, String description, String failingUrl) {
		events.add("webview error " + errorCode);
	}

	@Override
	public void onLoginScreen() {
		events.add("login screen");
	}
}
