package com.jalvirix.common.misc;

import com.google.gson.reflect.TypeToken;
import com.jalvirix.entities.QuickToRegisterEntity;

import java.util.ArrayList;

/**
 * Captures ArrayList<QuickToRegisterEntity> so Gson keeps the element type at runtime.
 */
final class QuickToRegisterListType extends TypeToken<ArrayList<QuickToRegisterEntity>> {
		
	}
