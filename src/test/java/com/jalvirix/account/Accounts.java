package com.jalvirix.account;

import com.jalvirix.TestSupport;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.entities.UserInfo;

/** Accounts made on the stand-in server through the app's net layer (the way AccountRequestsTest does). */
final class Accounts {

	private Accounts() {
	}

	static void register(String phone, String password) throws Exception {
		TestSupport.register(phone, password, "").await();
	}

	/** Whether the server takes this phone and password. */
	static boolean canLogIn(String phone, String password) throws Exception {
		return JsonUtils.isSuccess(TestSupport.login(phone, password).body());
	}

	/** Registers and signs in: the user is saved as the local row with state 0. */
	static UserInfo signedIn(String phone, String password) throws Exception {
		register(phone, password);
		return TestSupport.signIn(TestSupport.login(phone, password).await(), phone, password);
	}
}
