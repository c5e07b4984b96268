/*
 * Picks one of two fixed URL sets, production or sandbox, behind a common abstract type whose only
 * factory is getEndpoint. The factory stores the application id on the chosen instance. The two
 * profile URL getters append that id to their base URL, while the registered-check and
 * validity-check getters return constant addresses.
 */
package com.galratix.android.sdk.olgid.net;

public abstract class DmmOlgIdEndpoint {

	protected String mApplicationID = null;

	/**
	 * The flag alone decides the subclass; both subclasses are private, so callers only see the
	 * abstract methods.
	 */
	public static DmmOlgIdEndpoint getEndpoint(boolean isSandbox,
			String applicationID) {

		DmmOlgIdEndpoint ret;
		if (isSandbox) {
			ret = new Sandbox();
		} else {
			ret = new Production();
		}
		// Set after construction rather than through a constructor; string concatenation turns a
		// null id into the text "null", so the general profile URL would then end in
		// "app_id/null".
		ret.mApplicationID = applicationID;
		return ret;
	}

	public abstract String getProfileGeneralURL();

	public abstract String getProfileAdultURL();

	public abstract String getProfileRegisteredCheckURL();

	public abstract String getOlgIdValidityCheckURL();

	private static final class Production extends DmmOlgIdEndpoint {
		@Override
		public String getProfileGeneralURL() {
			return PROFILE_GENERAL_URL + mApplicationID;
		}

		@Override
		public String getProfileAdultURL() {
			return PROFILE_ADULT_URL + mApplicationID;
		}

		@Override
		public String getProfileRegisteredCheckURL() {
			return PROFILE_REGISTERED_CHECK_URL;
		}

		@Override
		public String getOlgIdValidityCheckURL() {
			return OLGID_VALIDITY_CHECK_URL;
		}

		private static final String PROFILE_GENERAL_URL = "https://sp.platform.example/netgameapp/regist/index/app_id/";
		private static final String PROFILE_ADULT_URL = "https://sp.platform-jp.example/netgameapp/regist/index/app_id/";
		private static final String PROFILE_REGISTERED_CHECK_URL = "https://www.platform-jp.example/service/freegame/-/app/=/env=develop/";
		private static final String OLGID_VALIDITY_CHECK_URL = "https://osapi.platform.example/gadgets/makeRequest";
	}

	/**
	 * Shares both profile base URLs with Production; only the registered-check and validity-check
	 * addresses differ.
	 */
	private static final class Sandbox extends DmmOlgIdEndpoint {

		@Override
		public String getProfileGeneralURL() {
			return PROFILE_GENERAL_URL + mApplicationID;
		}

		@Override
		public String getProfileAdultURL() {
			return PROFILE_ADULT_URL + mApplicationID;
		}

		@Override
		public String getProfileRegisteredCheckURL() {
			return PROFILE_REGISTERED_CHECK_URL;
		}

		@Override
		public String getOlgIdValidityCheckURL() {
			return OLGID_VALIDITY_CHECK_URL;
		}

		private static final String PROFILE_GENERAL_URL = "https://sp.platform.example/netgameapp/regist/index/app_id/";
		private static final String PROFILE_ADULT_URL = "https://sp.platform-jp.example/netgameapp/regist/index/app_id/";
		private static final String PROFILE_REGISTERED_CHECK_URL = "http://sba-netgame.platform.example/sp/api/android/";
		private static final String OLGID_VALIDITY_CHECK_URL = "http://sbx-osapi.platform.example/gadgets/makeRequest";
	}

}
