/*
 * Gson type token for an ArrayList of ADInfo2, used by parseBannerList.
 */
package com.jalvirix.common.misc;

import com.google.gson.reflect.TypeToken;
import com.jalvirix.entities.ADInfo2;

import java.util.ArrayList;

final class BannerAdListType extends TypeToken<ArrayList<ADInfo2>> {

}
