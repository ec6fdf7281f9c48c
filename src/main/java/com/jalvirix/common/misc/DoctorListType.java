/*
 * Gson type token for an ArrayList of Doctor, used by parseDoctorList.
 */
package com.jalvirix.common.misc;

import com.google.gson.reflect.TypeToken;
import com.jalvirix.entities.Doctor;

import java.util.ArrayList;

final class DoctorListType extends TypeToken<ArrayList<Doctor>> {
		
	}
