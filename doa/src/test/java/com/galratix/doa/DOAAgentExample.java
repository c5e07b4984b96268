/*
 * Walks one session through the agent against the sign-in server and prints each step: logging in
 * through the form, trading the code for tokens, refreshing, extending, publishing session ids and
 * logging out. Each asynchronous call goes through call, which waits on the main looper until a
 * callback fires and then prints the outcome. It prints what the agent stores after each step
 * instead of asserting.
 */
package com.galratix.doa;

import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.connect.entity.DmmSessionIdEntity;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sign-in client against the stand-in server (stubs/), from the root:
 * mvn -B -q test -pl stubs,doa -Dtest=DOAAgentExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class DOAAgentExample {

	@Test
	public void signInRefreshExtendSessionLogout() throws Exception {
		DOAAgent agent = DOAAgent.getInstance(RuntimeEnvironment.getApplication());
		System.out.println("setting.xml: client " + agent.getClientId() + ", redirect " + agent.getRedirectUrl());

		// Doa.login posts the login form and returns the redirect URL, and the agent takes the
		// authorization code from it.
		String redirect = Doa.login();
		System.out.println("login page redirects to " + redirect);
		call("publishToken", cb -> agent.publishToken(cb, agent.getAuthorizationCodeFromUrl(redirect)));
		printTokens(agent);
		System.out.println("user id from the ID token: " + agent.getUserId());

		call("updateAccessToken", cb -> agent.updateAccessToken(cb, "openid"));
		printTokens(agent);
		call("extendAccessTokenExpiration", agent::extendAccessTokenExpiration);
		printTokens(agent);
		// The user id read from the stored ID token is passed along.
		ApiResult ids = call("publishDmmSessionId", cb -> agent.publishDmmSessionId(cb, agent.getUserId()));
		// instanceof is false for null, so a call that ends with no result prints no ids.
		if (ids instanceof DmmSessionIdEntity) {
			System.out.println("  unique id " + agent.getUniqueId() + ", secure id " + agent.getSecureId());
		}

		agent.logout();
		System.out.println("logout: access token '" + agent.getAccessToken() + "', user id " + agent.getUserId());
	}

	/**
	 * Runs one request with a new Doa.Call and blocks until a callback arrives. It then prints OK
	 * or failed along with the result code, the response id and any error, and returns whichever
	 * result came.
	 */
	private static ApiResult call(String name, Consumer<ApiCallBack> request) throws InterruptedException {
		Doa.Call call = new Doa.Call();
		request.accept(call);
		call.await();
		ApiResult result = call.ok != null ? call.ok : call.failed;
		System.out.println(name + ": " + (call.ok != null ? "OK" : "failed")
				+ (result == null ? "" : ", result code " + result.getResultCode() + ", response id " + result.getResponseId()
				+ (result.getError() == null ? "" : ", error " + result.getError().getErrorCode() + " " + result.getError().getErrorMessage())));
		return result;
	}

	private static void printTokens(DOAAgent agent) {
		System.out.println("  access token " + agent.getAccessToken() + " (" + agent.getAccessTokenType() + ", scope '"
				+ agent.getAccessTokenScope() + "', expires " + agent.getAccessTokenExpiration() + "), refresh token "
				+ agent.getRefreshToken());
	}
}
