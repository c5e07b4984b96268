/*
 * Checks lookup of errors by code and the building of register URLs, neither of which needs
 * Android or the server. Each enum's getError returns the constant for its own codes and null for
 * anything else, including a code from the other enum.
 */
package com.galratix.doa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.galratix.doa.common.ApiErrorEnum;
import com.galratix.doa.common.SdkErrorEnum;
import com.galratix.doa.register.parts.DMMRegisterConfig;

import org.junit.Test;

public class ErrorsAndConfigTest {

	@Test
	public void errorsAreLookedUpByCode() {
		assertSame(ApiErrorEnum.E210006, ApiErrorEnum.getError("E210006"));
		assertNull(ApiErrorEnum.getError("E000000"));
		assertSame(SdkErrorEnum.SE00357, SdkErrorEnum.getError("SE00357"));
		assertNull(SdkErrorEnum.getError("E210006"));
	}

	@Test
	public void registerUrlsFollowTheFlagAndTheClientId() {
		// The flag picks the domain, true for dmm.com and false for dmm.co.jp, and a client_id
		// query is added only for a non-blank id, so " " gives the bare URL.
		DMMRegisterConfig com = DMMRegisterConfig.getIntance(true);
		assertEquals("https://www.dmm.com/my/-/register/", com.getRegisterUrl());
		assertEquals("https://www.dmm.com/my/-/register/addition/?client_id=cid", com.getRegisterAdditionUrl("cid"));
		DMMRegisterConfig cojp = DMMRegisterConfig.getIntance(false);
		assertEquals("https://www.dmm.co.jp/my/-/register/?client_id=cid", cojp.getRegisterUrl("cid"));
		assertEquals("https://www.dmm.co.jp/my/-/register/addition/", cojp.getRegisterAdditionUrl(" "));
	}
}
