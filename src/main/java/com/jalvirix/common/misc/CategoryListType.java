/*
 * Gson type token for an ArrayList of Category, used by parseCategoryList.
 */
package com.jalvirix.common.misc;

import com.google.gson.reflect.TypeToken;
import com.jalvirix.entities.Category;

import java.util.ArrayList;

final class CategoryListType extends TypeToken<ArrayList<Category>> {
		
	}
