/*
 * Builds the SDK settings from a string map of configuration values. The developmentMode entry
 * picks which set of key names the credentials are read under, either the production names or the
 * sandbox-suffixed ones. The constructor then reads those values and rejects missing required ones
 * with DmmOlgIdInitializeException. The environment is normalised to staging, development or
 * production, and getters expose the result.
 */
package com.galratix.android.sdk.olgid;

import com.galratix.android.sdk.olgid.error.DmmOlgIdInitializeException;

import java.io.Serializable;
import java.util.Map;

/**
 * DmmOlgId SDK の設定を保持するクラス。
 */
class DmmOlgIdSetting implements Serializable {

	private static final long serialVersionUID = -3012653047308248473L;

	/**
	 * キーバインダーです。
	 */
	interface Key {
		String getApplicationID();
		String getConsumerKey();
		String getConsumerSecret();
		String getAuthenticationClientId();
		String getAuthenticationClientSecret();

		interface EnvironmentMode {
			String Key = "environment";

			interface Values {
				String STAGING = "stg";
				String DEVELOPMENT = "dev";
				String PRODUCTION = "prod";
			}
		}

		interface DevelopmentMode {
			String Key = "developmentMode";

			interface Values {
				String SANDBOX = "sandbox";
			}
		}

		interface OAuthSignaturePublicKey {
			String Key = "oauthSignaturePublicKey";
		}
	}

	/**
	 * 本番API実行用キーバインダーです。
	 */
	static final class Production implements Key {
		public static final String APP_ID = "appId";
		public static final String CONSUMER_KEY = "consumerKey";
		public static final String CONSUMER_SECRET = "consumerSecret";
		public static final String AUTHENTICATION_CLIENT_ID = "authenticationClientId";
		public static final String AUTHENTICATION_CLIENT_SECRET = "authenticationClientSecret";

		@Override
		public String getApplicationID() {
			return APP_ID;
		}

		@Override
		public String getConsumerKey() {
			return CONSUMER_KEY;
		}

		@Override
		public String getConsumerSecret() {
			return CONSUMER_SECRET;
		}

		@Override
		public String getAuthenticationClientId() {
			return AUTHENTICATION_CLIENT_ID;
		}

		@Override
		public String getAuthenticationClientSecret() {
			return AUTHENTICATION_CLIENT_SECRET;
		}
	}

	/**
	 * サンドボックス用キーバインダーです。
	 */
	static final class Sandbox implements Key {
		public static final String APP_ID = "appIdSandbox";
		public static final String CONSUMER_KEY = "consumerKeySandbox";
		public static final String CONSUMER_SECRET = "consumerSecretSandbox";

		@Override
		public String getApplicationID() {
			return APP_ID;
		}

		@Override
		public String getConsumerKey() {
			return CONSUMER_KEY;
		}

		@Override
		public String getConsumerSecret() {
			return CONSUMER_SECRET;
		}

		/**
		 * Sandbox has no authentication client entries. initialize therefore looks these up with a
		 * null key, and validate skips them when sandbox mode is on.
		 */
		@Override
		public String getAuthenticationClientId() {
			return null;
		}

		@Override
		public String getAuthenticationClientSecret() {
			return null;
		}
	}

	/**
	 * Transient, and only used during construction to pick key names, so it is not needed after
	 * deserialisation.
	 */
	private transient Key mConfigurationKey = null;

	private String mApplicationID;
	private String mConsumerKey;
	private String mConsumerSecret;
	private String mAuthenticationClientID;
	private String mAuthenticationClientSecret;
	private String mEnvironment;
	private String mOAuthSignaturePublicKey;

	private boolean mIsSandbox = false;
	private boolean mIsAdult = false;
	
	/**
	 * Order matters: the sandbox flag must be set before loadKey chooses key names, and loadKey
	 * must run before initialize reads values under them.
	 */
	public DmmOlgIdSetting(Map<String, String> configuration) throws DmmOlgIdInitializeException {
		String developmentMode = configuration.get(Key.DevelopmentMode.Key);
		// A missing entry passes null, which equalsIgnoreCase treats as false, so no
		// developmentMode means production keys. "SandBox" counts as sandbox.
		this.mIsSandbox = Key.DevelopmentMode.Values.SANDBOX.equalsIgnoreCase(developmentMode);

		String environmentMode = configuration.get(Key.EnvironmentMode.Key);
		// Staging or development is stored with its original case, for example "STG". Any other
		// value, including null, becomes "prod".
		if (Key.EnvironmentMode.Values.STAGING.equalsIgnoreCase(environmentMode)
				|| Key.EnvironmentMode.Values.DEVELOPMENT.equalsIgnoreCase(environmentMode)) {
			this.mEnvironment = environmentMode;
		} else {
			this.mEnvironment = Key.EnvironmentMode.Values.PRODUCTION;
		}

		// Optional and never validated; may stay null.
		this.mOAuthSignaturePublicKey = configuration.get(Key.OAuthSignaturePublicKey.Key);

		this.loadKey();
		this.initialize(configuration);
	}

	private void loadKey() {
		if (mIsSandbox) {
			this.mConfigurationKey = new Sandbox();
		} else {
			this.mConfigurationKey = new Production();
		}
	}

	private void initialize(Map<String, String> configuration) throws DmmOlgIdInitializeException {
		this.mApplicationID =
				configuration.get(this.mConfigurationKey.getApplicationID());
		this.mConsumerKey =
				configuration.get(this.mConfigurationKey.getConsumerKey());
		this.mConsumerSecret =
				configuration.get(this.mConfigurationKey.getConsumerSecret());
		this.mAuthenticationClientID =
				configuration.get(this.mConfigurationKey.getAuthenticationClientId());
		this.mAuthenticationClientSecret =
				configuration.get(this.mConfigurationKey.getAuthenticationClientSecret());

		this.validate();
	}

	/**
	 * Checks run in order and report only the first missing value. The authentication client ID
	 * and secret are required only outside sandbox mode.
	 */
	private void validate() throws DmmOlgIdInitializeException {
		if (this.mApplicationID == null) {
			throw new DmmOlgIdInitializeException("Application ID is not set, check your Configuration XML.");
		} else if (this.mConsumerKey == null) {
			throw new DmmOlgIdInitializeException("Consumer Key is not set, check your Configuration XML.");
		} else if (this.mConsumerSecret == null) {
			throw new DmmOlgIdInitializeException("Consumer Secret is not set, check your Configuration XML.");
		} else if (!this.mIsSandbox && this.mAuthenticationClientID == null) {
			throw new DmmOlgIdInitializeException("Authentication Client ID is not set, check your Configuration XML.");
		} else if (!this.mIsSandbox && this.mAuthenticationClientSecret == null) {
			throw new DmmOlgIdInitializeException("Authentication Client Secret is not set, check your Configuration XML.");
		}
	}

	public String getApplicationID() {
		return this.mApplicationID;
	}

	public String getConsumerKey() {
		return this.mConsumerKey;
	}

	public String getConsumerSecret() {
		return this.mConsumerSecret;
	}

	public String getAuthenticationClientID() {
		return this.mAuthenticationClientID;
	}

	public String getAuthenticationClientSecret() {
		return this.mAuthenticationClientSecret;
	}

	public String getOAuthSignaturePublicKey() {
		return this.mOAuthSignaturePublicKey;
	}

	public boolean isSandbox() {
		return this.mIsSandbox;
	}

	public boolean isAdult() {
		return this.mIsAdult;
	}

	public String getEnvironment() {
		return this.mEnvironment;
	}

	/**
	 * Compared ignoring case because mEnvironment keeps the case given in the configuration.
	 */
	public boolean isStaging() {
		return Key.EnvironmentMode.Values.STAGING.equalsIgnoreCase(this.mEnvironment);
	}

	public boolean isDevelop() {
		return Key.EnvironmentMode.Values.DEVELOPMENT.equalsIgnoreCase(this.mEnvironment);
	}

	public boolean isProduction() {
		return Key.EnvironmentMode.Values.PRODUCTION.equalsIgnoreCase(this.mEnvironment);
	}
}
