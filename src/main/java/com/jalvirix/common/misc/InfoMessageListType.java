/*
 * Gson type token for an ArrayList of InfoMessage, used by parseInfoMessageList.
 */
package com.jalvirix.common.misc;

import com.google.gson.reflect.TypeToken;
import com.jalvirix.entities.InfoMessage;

import java.util.ArrayList;

final class InfoMessageListType extends TypeToken<ArrayList<InfoMessage>> {
		
	}
