/*
 * Gson type token for an ArrayList of MyCollectEntity, used by parseCollectList.
 */
package com.jalvirix.common.misc;

import com.google.gson.reflect.TypeToken;
import com.jalvirix.entities.MyCollectEntity;

import java.util.ArrayList;

final class MyCollectListType extends TypeToken<ArrayList<MyCollectEntity>> {
		
	}
