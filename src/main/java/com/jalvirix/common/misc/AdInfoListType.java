/*
 * Gson type token for an ArrayList of ADInfo2, used by parseAdInfoList.
 */
package com.jalvirix.common.misc;

import com.google.gson.reflect.TypeToken;
import com.jalvirix.entities.ADInfo2;

import java.util.ArrayList;

final class AdInfoListType extends TypeToken<ArrayList<ADInfo2>> {

}
