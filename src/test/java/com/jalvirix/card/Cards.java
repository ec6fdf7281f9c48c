package com.jalvirix.card;

import com.jalvirix.TestSupport;
import com.jalvirix.dao.HospitalDao;
import com.jalvirix.entities.AppContext;
import com.jalvirix.entities.Hospital;
import com.jalvirix.entities.UserInfo;

import org.robolectric.RuntimeEnvironment;

/** A signed-in user with a family member, made on the stand-in server through the app's net layer. */
final class Cards {

	private Cards() {
	}

	/** Registers and signs in: the user is saved as the local row with state 0. */
	static UserInfo signedIn(String phone) throws Exception {
		TestSupport.register(phone, "secret", "").await();
		return TestSupport.signIn(TestSupport.login(phone, "secret").await(), null, null);
	}

	/** The hospital list as the app keeps it after loading it: the one that issues medical cards. */
	static void cacheHospital() {
		HospitalDao.deleteAll(RuntimeEnvironment.getApplication());
		Hospital hospital = new Hospital();
		hospital.hid = 1;
		hospital.code = "GZ001";
		hospital.pkregHospitalId = "GZ001";
		hospital.name = "广州市第一人民医院";
		hospital.ismedicalcard = "1";
		HospitalDao.insert(RuntimeEnvironment.getApplication(), hospital);
	}

	/** The hospital chosen in this run (what the hospital choice leaves in AppContext). */
	static Hospital chooseHospital(String code, String name) {
		Hospital hospital = new Hospital();
		hospital.code = code;
		hospital.pkregHospitalId = code;
		hospital.name = name;
		hospital.ismedicalcard = "1";
		AppContext.getInstance().hospital = hospital;
		return hospital;
	}
}
