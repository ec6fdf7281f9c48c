/*
 * Gson type token for an ArrayList of Department, used by parseDepartmentList.
 */
package com.jalvirix.common.misc;

import com.google.gson.reflect.TypeToken;
import com.jalvirix.entities.Department;

import java.util.ArrayList;

final class DepartmentListType extends TypeToken<ArrayList<Department>> {
		
	}
