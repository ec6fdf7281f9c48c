/*
 * Checks how JsonUtils sorts server answers. Success needs a parsable JSON object whose status is
 * the string "0". A status of 10006 marks a login taken elsewhere, and such an answer is never a
 * success.
 */
package com.jalvirix.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every screen decides between its data, an error message and the re-login dialog with these checks. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	@Test
	public void successNeedsParsableAnswerWithStatus0() {
		assertTrue(JsonUtils.isSuccess("{\"status\":\"0\",\"msg\":\"\",\"data\":[]}"));
		assertFalse(JsonUtils.isSuccess("{\"status\":\"1\",\"msg\":\"wrong password\"}"));
		// An HTML error page does not parse, so it cannot count as success, just as a null answer
		// cannot.
		assertFalse(JsonUtils.isSuccess("<html>502</html>"));
		assertFalse(JsonUtils.isSuccess(null));
		assertNull(JsonUtils.parse("not json"));
	}

	@Test
	public void loginElsewhereIsRecognisedAndIsNoSuccess() {
		String answer = "{\"status\":\"10006\",\"msg\":\"logged in elsewhere\",\"data\":\"\"}";
		assertTrue(JsonUtils.isLoginExpired(answer));
		assertFalse(JsonUtils.isSuccess(answer));
		// A success answer is never reported as an expired login.
		assertFalse(JsonUtils.isLoginExpired("{\"status\":\"0\"}"));
	}
}
