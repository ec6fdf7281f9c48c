package com.jalvirix.discover;

import com.jalvirix.TestSupport;
import com.jalvirix.entities.UserInfo;

/** A signed-in reader: an account made and logged in on the stand-in server, saved as the local user. */
final class Readers {
	private static int next = 0;

	private Readers() {
	}

	static UserInfo signedIn() throws Exception {
		return signedIn("");
	}

	/** Registers an account giving recommendCode (a referrer's phone, or ""); answers its phone. */
	static synchronized String register(String recommendCode) throws Exception {
		String phone = String.format("1391300%04d", ++next);
		TestSupport.register(phone, "reader1", recommendCode).await();
		return phone;
	}

	/** An account registered with recommendCode, signed in: saved as the local user with state 0. */
	static UserInfo signedIn(String recommendCode) throws Exception {
		return TestSupport.signIn(TestSupport.login(register(recommendCode), "reader1").await(), null, "reader1");
	}
}
