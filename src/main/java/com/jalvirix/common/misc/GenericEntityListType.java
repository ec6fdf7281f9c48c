/*
 * Gson type token for an ArrayList of FamilyMember, used by parseEntityList in ResponseParser.
 */
package com.jalvirix.common.misc;

import com.google.gson.reflect.TypeToken;
import com.jalvirix.entities.FamilyMember;

import java.util.ArrayList;

final class GenericEntityListType extends TypeToken<ArrayList<FamilyMember>> {
		
	}
