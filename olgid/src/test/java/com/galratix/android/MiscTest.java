/*
 * Each test runs on its own under Robolectric. The only shared state touched is the static fields
 * of e and System.out, and both are restored in finally blocks.
 */
package com.galratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.galratix.android.js.DmmJavascriptInterface;
import com.galratix.android.js.DmmJavascriptInterfaceCommand;
import com.galratix.android.sdk.olgid.app.profile.register.DmmOlgIdProfileRegisterWebViewActivity;
import com.galratix.android.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.dalrizo.fox.analytics.base.c_2;
import jp.co.dalrizo.fox.analytics.base.e;
import jp.co.melvinor.bof6.android.GetVersionCode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The JavaScript bridge, Util, the analytics record and GetVersionCode.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

	@Test
	public void bridgeRoutesByCommandName() {
		final List<Object> calls = new ArrayList<Object>();
		DmmJavascriptInterface bridge = new DmmJavascriptInterface();
		bridge.getCommandMap().put("complete", new DmmJavascriptInterfaceCommand() {
			@Override
			public void execute(String command, Map<String, Object> params) {
				calls.add(command);
				calls.add(params);
			}
		});
		// Params arrive as a Map parsed from the JSON text, with the number 2 read back as an
		// Integer.
		bridge.executeCommand("complete", "{\"unique_id\":\"u-1\",\"n\":2}");
		assertEquals("complete", calls.get(0));
		Map<?, ?> params = (Map<?, ?>) calls.get(1);
		assertEquals("u-1", params.get("unique_id"));
		assertEquals(2, params.get("n"));

		// An unknown name, a null name and a body that is not JSON must all be dropped without
		// throwing, leaving only the two entries from the first call.
		bridge.executeCommand("other", "{}");
		bridge.executeCommand(null, "{}");
		bridge.executeCommand("complete", "not json");
		assertEquals(2, calls.size());
	}

	@Test
	public void utilRules() throws Exception {
		// Pins Util.getHash("abc") to a fixed hex string.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Util.getHash("abc"));

		// Nested JSON objects become Maps and arrays become Lists, at any depth.
		Map<String, Object> map = Util.convertJsonToMap(new JSONObject("{\"a\":{\"b\":[1,{\"c\":\"d\"}]},\"e\":\"f\"}"));
		assertEquals("f", map.get("e"));
		List<?> list = (List<?>) ((Map<?, ?>) map.get("a")).get("b");
		assertEquals(1, list.get(0));
		assertEquals("d", ((Map<?, ?>) list.get(1)).get("c"));

		Application app = RuntimeEnvironment.getApplication();
		// True only for an activity the test manifest declares.
		assertTrue(Util.isDefinedSpecifiedActivityInManifest(app,
				new Intent(app, DmmOlgIdProfileRegisterWebViewActivity.class), DmmOlgIdProfileRegisterWebViewActivity.class));
		// the manifest does not declare a plain Activity
		assertFalse(Util.isDefinedSpecifiedActivityInManifest(app, new Intent(app, Activity.class), Activity.class));
	}

	@Test
	public void recordOnlyWithKindAndFieldsEncoded() {
		c_2 record = new c_2();
		assertEquals("", record.a());
		record.a("");
		assertEquals("", record.a());

		record.a("launch");
		record.b("a b");
		record.c("x,y");
		record.e("é");
		record.f("z");
		// The fields of e are static, so they are cleared in finally to keep other tests
		// unaffected.
		e.d = "D";
		e.f_2 = "F";
		try {
			// The expected text ends with D and F from e and a trailing comma, and it keeps one
			// empty slot between "x%2Cy" and "%C3%A9".
			assertEquals("launch,a+b,x%2Cy,,%C3%A9,z,D,F,", record.a());
		} finally {
			e.d = "";
			e.f_2 = "";
		}
	}

	@Test
	public void getVersionCodePrintsItsVersion() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is swapped for a buffer so the printed line can be compared, and it is
		// restored in finally even if main throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("1.100.272" + System.lineSeparator(), buffer.toString());
	}
}
