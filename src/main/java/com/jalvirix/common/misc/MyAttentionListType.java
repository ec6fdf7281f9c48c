/*
 * Gson type token for an ArrayList of MyAttentionEntity, used by parseAttentionList.
 */
package com.jalvirix.common.misc;

import com.google.gson.reflect.TypeToken;
import com.jalvirix.entities.MyAttentionEntity;

import java.util.ArrayList;

final class MyAttentionListType extends TypeToken<ArrayList<MyAttentionEntity>> {
		
	}
