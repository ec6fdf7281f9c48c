/*
 * Gson type token for an ArrayList of MyRegisterHospitalEntity, used by parseRegisterHospitalList
 * in ResponseParser.
 */
package com.jalvirix.common.misc;

import com.google.gson.reflect.TypeToken;
import com.jalvirix.entities.MyRegisterHospitalEntity;

import java.util.ArrayList;

final class MyRegisterHospitalListType extends TypeToken<ArrayList<MyRegisterHospitalEntity>> {
		
	}
