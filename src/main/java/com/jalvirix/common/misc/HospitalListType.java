/*
 * Gson type token for an ArrayList of Hospital, used by parseHospitalList.
 */
package com.jalvirix.common.misc;

import com.google.gson.reflect.TypeToken;
import com.jalvirix.entities.Hospital;

import java.util.ArrayList;

final class HospitalListType extends TypeToken<ArrayList<Hospital>> {
		
	}
