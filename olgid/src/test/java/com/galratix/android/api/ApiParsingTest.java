/*
 * The tests feed fixed JSON to DmmApiResponseParser and DmmSandboxApiResponse.parse and check what
 * the resulting objects report. The last test only inspects the URL that DmmMakeRequest builds,
 * without sending it.
 */
package com.galratix.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.galratix.android.api.opensocial.makerequest.DmmMakeRequest;
import com.galratix.android.api.sandbox.connection.DmmSandboxApiResponse;
import com.galratix.android.api.usercheck.DmmUserCheckResponse;
import com.galratix.android.sdk.olgid.app.auth.sandbox.DmmOlgIdSandboxLoginActivity.LoginResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading the platform's API answers and building the makeRequest address.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiParsingTest {

	@Test
	public void userCheckAnswerIsParsed() throws Exception {
		DmmApiResponse ok = DmmApiResponseParser.parse(
				new JSONObject("{\"code\":\"0\",\"result\":{\"unique_id\":\"u-1\",\"n\":{\"a\":1}},\"error_no\":0}"),
				DmmUserCheckResponse.class);
		assertTrue(ok instanceof DmmUserCheckResponse);
		assertEquals("0", ok.getCode());
		assertEquals("u-1", ok.getResult().get("unique_id"));
		// A nested object inside result stays a JSONObject rather than becoming a Map.
		assertTrue(ok.getResult().get("n") instanceof JSONObject);
		assertNull(ok.getErrorMessage());
		assertTrue(ok.isSuccess());

		DmmApiResponse ng = DmmApiResponseParser.parse(
				new JSONObject("{\"code\":\"1\",\"error_no\":2000,\"error_message\":\"profile not registered\"}"),
				DmmUserCheckResponse.class);
		// An answer without result yields null, and error_no comes back as an Integer.
		assertNull(ng.getResult());
		assertEquals(Integer.valueOf(2000), ng.getErrorNo());
		assertEquals("profile not registered", ng.getErrorMessage());
		assertFalse(ng.isSuccess());

		DmmApiResponse empty = DmmApiResponseParser.parse(new JSONObject("{}"), DmmUserCheckResponse.class);
		assertNull(empty.getCode());
		// With no fields at all, the code is null while the error number defaults to 0.
		assertEquals(Integer.valueOf(0), empty.getErrorNo());
	}

	private static DmmSandboxApiResponse sandbox(String json) throws Exception {
		return DmmSandboxApiResponse.parse(new JSONObject(json), LoginResponse.class);
	}

	/**
	 * Builds an answer from just the two fields, asserts that it fails with the given code, and
	 * returns its message.
	 */
	private static String message(boolean event, int error) throws Exception {
		DmmSandboxApiResponse response = sandbox("{\"event\":" + event + ",\"error\":" + error + "}");
		assertFalse(response.isSuccess());
		assertEquals(error, response.getError().getErrorCode());
		return response.getError().getErrorMessage();
	}

	@Test
	public void sandboxCodesBecomeMessages() throws Exception {
		DmmSandboxApiResponse ok = sandbox("{\"event\":true,\"exectime\":0.01,\"memory\":\"1\",\"error\":0,\"unique_id\":\"u\"}");
		assertTrue(ok.isSuccess());
		// Error 0 with event true succeeds and leaves no error object; exectime and memory are
		// read as a double and a string.
		assertNull(ok.getError());
		assertEquals(0.01, ok.getExecuteTime(), 0);
		assertEquals("1", ok.getMemoryUsage());

		assertEquals("ユーザーIDまたはパスワードが正しくありません。", message(false, 500));
		// an error code fails even when the event succeeded
		assertEquals("一定の回数のログインに失敗しました。", message(true, 511));
		String unknown = "通信エラーが発生しました。";
		// Codes without a message of their own, here 999 and also 0 once event is false, fall back
		// to the generic communication-error text.
		assertEquals(unknown, message(false, 999));
		assertEquals(unknown, message(false, 0));
	}

	@Test
	public void makeRequestAddressCarriesTheCall() {
		// A LinkedHashMap keeps insertion order, so the postData pairs appear as olgid, then lang.
		Map<String, String> postData = new LinkedHashMap<String, String>();
		postData.put("olgid", "u-1");
		postData.put("lang", "ja");
		String url = new DmmMakeRequest("https://osapi.platform.example/gadgets/makeRequest", "http://localhost/game/olgid",
				postData, "st-1", "ck", "cs", null, null).getRequest().getUrl();
		// The target address is percent-encoded as the first parameter, and st comes last.
		assertTrue(url, url.startsWith("https://osapi.platform.example/gadgets/makeRequest?url=http%3A%2F%2Flocalhost%2Fgame%2Folgid&"));
		assertTrue(url, url.contains("&postData=olgid%3Du-1%26lang%3Dja&"));
		assertTrue(url, url.endsWith("&st=st-1"));
		Uri uri = Uri.parse(url);
		assertEquals("POST", uri.getQueryParameter("httpMethod"));
		assertEquals("signed", uri.getQueryParameter("authz"));
		assertEquals("ck", uri.getQueryParameter("OAUTH_REQUEST_TOKEN"));
		assertEquals("cs", uri.getQueryParameter("OAUTH_REQUEST_TOKEN_SECRET"));
		// With a null public key, no OAUTH_SIGNATURE_PUBLICKEY parameter is added at all.
		assertFalse(uri.getQueryParameterNames().contains("OAUTH_SIGNATURE_PUBLICKEY"));

		String signed = new DmmMakeRequest("http://sbx-osapi.platform.example/gadgets/makeRequest", "http://localhost/game/olgid",
				null, "st-2", "ck", "cs", "pk", null).getRequest().getUrl();
		Uri signedUri = Uri.parse(signed);
		assertEquals("pk", signedUri.getQueryParameter("OAUTH_SIGNATURE_PUBLICKEY"));
		// Null postData still yields the parameter, with an empty value, and the public key sits
		// just before st.
		assertEquals("", signedUri.getQueryParameter("postData"));
		assertTrue(signed, signed.endsWith("&OAUTH_SIGNATURE_PUBLICKEY=pk&st=st-2"));

		// free text keeps its own & = + and spaces inside its value
		postData.put("lang", "a&b=c d+e");
		String text = new DmmMakeRequest("https://osapi.platform.example/gadgets/makeRequest", "http://localhost/game/olgid",
				postData, "st-3", "ck", "cs", null, null).getRequest().getUrl();
		// Uri.getQueryParameter decodes once, so the value still shows %26, %3D, %20 and %2B. Each
		// value is encoded inside postData, with a space as %20 rather than +, before the whole
		// postData is encoded again.
		assertEquals("olgid=u-1&lang=a%26b%3Dc%20d%2Be", Uri.parse(text).getQueryParameter("postData"));
	}
}
