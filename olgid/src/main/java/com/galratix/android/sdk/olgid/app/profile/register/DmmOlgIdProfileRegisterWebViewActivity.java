/*
 * Checks on every resume whether the current user may register a profile, then either opens the
 * profile register fragment or shows an error dialog that ends the activity. checkUser sends a
 * user-check request through the OAuth request queue. mUserCheckCallback sorts success codes, HTTP
 * or connection failures and parser failures into the overloaded dialog helpers. Each helper ends
 * in one of two methods that add a UserCheckErrorAlertFragment. Dismissing that dialog returns
 * RESULT_CODE_REGISTER_PROFILE_NG with one extra keyed by the kind of failure. The cancel button
 * and the back key both return RESULT_CANCELED.
 */
package com.galratix.android.sdk.olgid.app.profile.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.galratix.android.api.DmmApiRequest;
import com.galratix.android.api.DmmApiResponse;
import com.galratix.android.api.usercheck.DmmUserCheckRequestCreatedHelper;
import com.galratix.android.api.usercheck.DmmUserCheckResponse;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.R;
import com.galratix.android.sdk.olgid.app.DmmOlgIdBaseFragmentActivity;
import com.galratix.android.sdk.olgid.app.profile.register.fragment.DmmOlgIdProfileRegisterFragment;
import com.galratix.android.sdk.olgid.net.DmmOlgIdEndpoint;
import com.galratix.android.sdk.olgid.net.volley.DmmOlgIdRetryPolicy;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;

public class DmmOlgIdProfileRegisterWebViewActivity extends DmmOlgIdBaseFragmentActivity {

	@Override
	protected View.OnClickListener getCancelClickListener() {
		return  new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		};
	}

	@Override
	protected String getActivityTitle() {
		return getResources().getString(R.string.dmm_olgid_sdk_activity_title_register_profile);
	}
	
	/**
	 * A new fragment is built and given this activity as parent on every call, but it is added
	 * only when no fragment with the class-name tag exists. Since each resume repeats the check, a
	 * second code 2000 does not stack another form. The state-loss commit covers answers that
	 * arrive after the state was saved.
	 */
	private void showProfileRegisterFragment() {
		DmmOlgIdProfileRegisterFragment fragment = new DmmOlgIdProfileRegisterFragment();
		fragment.setParent(this);
		fragment.setArguments(null);
		
		final FragmentManager manager = getSupportFragmentManager();
		final Fragment f = manager.findFragmentByTag(DmmOlgIdProfileRegisterFragment.class.getName());
		if (f == null) {
			final FragmentTransaction ft = manager.beginTransaction();
			ft.add(R.id.dmm_olgid_sdk_fragment_base, fragment, DmmOlgIdProfileRegisterFragment.class.getName());
			ft.show(fragment);
			ft.commitAllowingStateLoss();
		}
	}
	
	/**
	 * The activity assigns the fields directly before adding the dialog, not through arguments.
	 * mError, when set, takes precedence over mCode in the returned extra.
	 */
	public static class UserCheckErrorAlertFragment extends DialogFragment {

		private String mTitle;
		private String mBody;
		String mKey;
		int mCode;
		Throwable mError;

		@Override
		@NonNull
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(mTitle)
			.setMessage(mBody)
			.setPositiveButton(R.string.dmm_olgid_sdk_close, null);
			return builder.create();
		}

		/**
		 * Closing the dialog always finishes the activity with RESULT_CODE_REGISTER_PROFILE_NG and
		 * one extra under mKey.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			// Return the error to the caller shortly after the dialog has closed
			final FragmentActivity activity = getActivity();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				@Override
				public void run(){
					try {
						final Intent intent = new Intent();
						// For example, a connection failure puts the Throwable under "network",
						// while HTTP 503 puts the int 503 under "http_status".
						if (mError != null) {
							intent.putExtra(mKey, mError);
						} else {
							intent.putExtra(mKey, mCode);
						}
						activity.setResult(DmmOlgId.RESULT_CODE_REGISTER_PROFILE_NG, intent);
						activity.finish();
					} catch(Throwable e) {
						// ignored
					}
				}
			},100L);
		}
	}

	/**
	 * Both overloads post to the UI thread because the request callbacks may arrive off it. The
	 * answer may arrive after the screen saved its state, so the dialog is added allowing that.
	 */
	private void showUserCheckErrorDialog(final String title, final String body, final String key, final int code) {
		// runOnUiThread runs the block at once if the caller is already on the UI thread, and
		// posts it otherwise.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				final FragmentManager manager = getSupportFragmentManager();
				final UserCheckErrorAlertFragment alert = new UserCheckErrorAlertFragment();
				alert.mTitle = title;
				alert.mBody = body;
				alert.mKey = key;
				alert.mCode = code;
				manager.beginTransaction().add(alert, alert.getClass().getName()).commitAllowingStateLoss();
			}
		});
	}

	private void showUserCheckErrorDialog(final String title, final String body, final String key, final Throwable error) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				final FragmentManager manager = getSupportFragmentManager();
				final UserCheckErrorAlertFragment alert = new UserCheckErrorAlertFragment();
				alert.mTitle = title;
				alert.mBody = body;
				alert.mKey = key;
				alert.mError = error;
				manager.beginTransaction().add(alert, alert.getClass().getName()).commitAllowingStateLoss();
			}
		});
	}

	private void showNetworkErrorDialog(String body, Throwable error) {
		String title = getString(R.string.dmm_olgid_sdk_network_error_title);
		showUserCheckErrorDialog(title, body, "network", error);
	}
	
	private void showNetworkErrorDialog(String body, int status) {
		String title = getString(R.string.dmm_olgid_sdk_network_error_title);
		showUserCheckErrorDialog(title, body, "http_status", status);
	}
	
	/**
	 * Example: status 404 builds the message "404 : " followed by the string text, and 404 is
	 * returned under "http_status".
	 */
	private void showNetworkErrorDialogWithHttpStatus(int body, int status) {
		String message = Integer.toString(status) + " : " + getString(body);
		showNetworkErrorDialog(message, status);
	}

	private void showNetworkErrorDialog(int body, Throwable error) {
		showNetworkErrorDialog(getString(body), error);
	}
	
	private void showUserCheckErrorDialog(String body, int code) {
		String title = getString(R.string.dmm_olgid_sdk_user_check_error_title);
		showUserCheckErrorDialog(title, body, "user_check", code);
	}
	
	private void showUserCheckErrorDialog(int body, int code) {
		String message = Integer.toString(code) + " : " + getString(body);
		showUserCheckErrorDialog(message, code);
	}

	/**
	 * Used when the check succeeds, meaning the profile already exists; the extra
	 * "already_register" carries 0.
	 */
	private void showUserCheckErrorDialog(int body) {
		String title = getString(R.string.dmm_olgid_sdk_user_check_error_title);
		String message = getString(body);
		showUserCheckErrorDialog(title, message, "already_register", 0x00);
	}
	
	/**
	 * Only onSuccess hides the progress bar that checkUser showed.
	 */
	private DmmApiRequest.Callback mUserCheckCallback = new DmmApiRequest.Callback() {
		@Override
		public void onSuccess(DmmApiResponse data) {
			getProgressBar().setVisibility(View.GONE);
			// A response of any other type is treated like null and falls through to the "unknown"
			// dialog.
			final DmmUserCheckResponse result = (data instanceof DmmUserCheckResponse)? (DmmUserCheckResponse)data : null;
			if (result != null) {
				final int code = result.getErrorNo();
				// A successful check means a profile already exists, so it is reported as an
				// error. Only error 2000 opens the register form. Codes 1000, 2001 and 2002 get
				// their own messages, and any other code gets the fatal message. In every error
				// case the code prefixes the message and is returned under "user_check".
				if (result.isSuccess()) {
					showUserCheckErrorDialog(R.string.dmm_olgid_sdk_already_register_profile);
				} else {
					switch (code) {
					case 1000:
						showUserCheckErrorDialog(R.string.dmm_olgid_sdk_cannot_get_application_info, code);
						break;
					case 2000:
						showProfileRegisterFragment();
						break;
					case 2001:
						showUserCheckErrorDialog(R.string.dmm_olgid_sdk_black_status_user, code);
						break;
					case 2002:
						showUserCheckErrorDialog(R.string.dmm_olgid_sdk_withdrawed_user, code);
						break;
					default:
						showUserCheckErrorDialog(R.string.dmm_olgid_sdk_user_check_fatal_error, code);
						break;
					}
				}
			} else {
				final String title = getString(R.string.dmm_olgid_sdk_logical_error_title);
				final String message = getString(R.string.dmm_olgid_sdk_user_check_fatal_error);
				showUserCheckErrorDialog(title, message, "unknown", 0x00);
			}
		}

		@Override
		public void onVolleyError(VolleyError error) {
			// networkResponse is null when no HTTP response arrived, so that case is reported as a
			// connection error with the Throwable.
			NetworkResponse response = error.networkResponse;
			if(response != null) {
				int status = response.statusCode;
				// Integer division keeps the hundreds digit: 500 / 100 = 5 goes to the status
				// dialog, while 204 / 100 = 2 falls back to the connection-error dialog.
				if((status / 100) != 2) {
					// DO show alert dialog (http status error)
					showNetworkErrorDialogWithHttpStatus(R.string.dmm_olgid_sdk_network_status_error, status);
				} else {
					// DO show alert dialog (connection error)
					showNetworkErrorDialog(R.string.dmm_olgid_sdk_network_error_body, error);
				}
			} else {
				// DO show alert dialog (connection error)
				showNetworkErrorDialog(R.string.dmm_olgid_sdk_network_error_body, error);
			}
		}

		@Override
		public void onParserError(Throwable error) {
			// DO show alert dialog (parser error)
			String title = getString(R.string.dmm_olgid_sdk_logical_error_title);
			String body = getString(R.string.dmm_olgid_sdk_user_check_fatal_error);
			// The parse failure itself is returned under "fatal_error" rather than a code.
			showUserCheckErrorDialog(title, body, "fatal_error", error);
		}
	};

	/**
	 * The endpoint is chosen from the SDK's sandbox flag and application ID, and the request
	 * carries the SDK unique ID. The stored auth token is cleared just before the request is
	 * queued.
	 */
	private void checkUser() {
		final DmmOlgId sdk = DmmOlgId.getInstance();
		getProgressBar().setVisibility(View.VISIBLE);
		final DmmOlgIdEndpoint endpoint = DmmOlgIdEndpoint.getEndpoint(sdk.isSandbox(), sdk.getApplicationID());
		DmmUserCheckRequestCreatedHelper createdHelper = new DmmUserCheckRequestCreatedHelper(endpoint.getProfileRegisteredCheckURL());
		createdHelper.setUniqueID(sdk.getUniqueID());
		DmmApiRequest dmmApiRequest = new DmmApiRequest(createdHelper, mUserCheckCallback);
		dmmApiRequest.setRetryPolicy(new DmmOlgIdRetryPolicy());
		DmmOlgIdOAuthRequestQueue.clearAuthToken();
		DmmOlgIdOAuthRequestQueue.getInstance().add(dmmApiRequest.getRequest());
	}

	/**
	 * onResume runs again after every return to this screen, so each resume sends a fresh user
	 * check.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkUser();
	}

	/**
	 * RESULT_CANCELED here matches the cancel button, so both cancel paths report the same result.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
}
