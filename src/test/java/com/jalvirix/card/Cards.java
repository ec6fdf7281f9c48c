package com.jalvirix.card;

import com.jalvirix.TestSupport;
import com.jalvirix.entities.UserInfo;

/** A signed-in user with a family member, made on the stand-in server through the app's net layer. */
final class Cards {

	private Cards() {
	}

	/** Registers and signs in: the user is saved as the local row with state 0. */
	static UserInfo signedIn(String phone) throws Exception {
		TestSupport.register(phone, "secret", "").await();
		return TestSupport.signIn(TestSupport.login(phone, "secret").await(), null, null);
	}
}
