/*
 * Turns JSON response strings into entity lists or single objects with Gson. Each list method
 * parses the text with JsonUtils, takes the "data" array and lets Gson build an ArrayList through
 * the matching TypeToken subclass. Several of them then copy the server id into a separate field
 * and set id to 0. parseLastHospital and parseExceptionIndicator instead read "data" as one
 * object.
 */
package com.jalvirix.common.misc;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.entities.ADInfo2;
import com.jalvirix.entities.Category;
import com.jalvirix.entities.Department;
import com.jalvirix.entities.Doctor;
import com.jalvirix.entities.ExceptionIndicator;
import com.jalvirix.entities.ExceptionReport;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.Hospital;
import com.jalvirix.entities.InfoMessage;
import com.jalvirix.entities.LastHospital;
import com.jalvirix.entities.MyAttentionEntity;
import com.jalvirix.entities.MyCollectEntity;
import com.jalvirix.entities.MyRegisterHospitalEntity;
import com.jalvirix.entities.QuickToRegisterEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {

	/**
	 * Log tag used by every debug line in this class.
	 */
	public static final String TAG = "GsonHelper";

	/**
	 * Tags every banner with type BANNER_1 and moves the numeric id into the string uid, then sets
	 * id to 0. For example, an item with id 7 ends with uid "7" and id 0.
	 */
	public static ArrayList<ADInfo2> parseBannerList(String res) {
		JSONObject object = JsonUtils.parse(res);
		JSONArray dataArray = object.optJSONArray("data");
		// A missing or non-array data value becomes an empty array. Gson then receives "[]" and
		// returns an empty list rather than null, so the loop below does nothing.
		if (dataArray == null) dataArray = new JSONArray();
		Gson gson = new Gson();

		Logger.debug(TAG, "dataArray: " + dataArray.toString());
		// The TypeToken subclass keeps the generic argument ArrayList<ADInfo2> at runtime. Gson
		// needs it to build ADInfo2 elements instead of plain maps.
		Type listType = new BannerAdListType().getType();

		ArrayList<ADInfo2> list = gson.fromJson(dataArray.toString(), listType);
		
		for (int i = 0; i < list.size(); i++) {
			ADInfo2 adInfo = list.get(i);
			adInfo.type = "BANNER_1";
			adInfo.uid = adInfo.id+"";
			adInfo.id = 0;
		}
		return list;
	}

	/**
	 * Works like parseBannerList except that type is left as Gson filled it. Only uid is set from
	 * id, and id is zeroed.
	 */
	public static ArrayList<ADInfo2> parseAdInfoList(String res) {
		JSONObject object = JsonUtils.parse(res);
		JSONArray dataArray = object.optJSONArray("data");
		if (dataArray == null) dataArray = new JSONArray();
		Gson gson = new Gson();

		Logger.debug(TAG, "dataArray: " + dataArray.toString());
		Type listType = new AdInfoListType().getType();

		ArrayList<ADInfo2> list = gson.fromJson(dataArray.toString(), listType);
		for (int i = 0; i < list.size(); i++) {
			ADInfo2 adInfo = list.get(i);
			adInfo.uid = adInfo.id+"";
			adInfo.id = 0;
		}
		return list;
	}

	/**
	 * Copies each server id into did and zeroes id, so id 15 becomes did 15 and id 0.
	 */
	public static ArrayList<Department> parseDepartmentList(String res) {
		JSONObject object = JsonUtils.parse(res);
		JSONArray dataArray = object.optJSONArray("data");
		if (dataArray == null) dataArray = new JSONArray();
		Gson gson = new Gson();

		Logger.debug(TAG, "dataArray: " + dataArray.toString());
		Type listType = new DepartmentListType().getType();

		ArrayList<Department> list = gson.fromJson(dataArray.toString(), listType);
		for (int i = 0; i < list.size(); i++) {
			Department deptment = list.get(i);
			deptment.did=deptment.id;
			deptment.id = 0;
		}
		
		return list;
	}
	/**
	 * Copies id into hid, sets isOrder to 0 whatever the response held, and zeroes id.
	 */
	public static ArrayList<Hospital> parseHospitalList(String res) {
		JSONObject object = JsonUtils.parse(res);
		JSONArray dataArray = object.optJSONArray("data");
		if (dataArray == null) dataArray = new JSONArray();
		Gson gson = new Gson();

		Logger.debug(TAG, "dataArray: " + dataArray.toString());
		Type listType = new HospitalListType().getType();

		ArrayList<Hospital> list = gson.fromJson(dataArray.toString(), listType);
		for (int i = 0; i < list.size(); i++) {
			Hospital hospital = list.get(i);
			hospital.hid = hospital.id;
			hospital.isOrder = 0;
			hospital.id = 0;
		}
		
		return list;
	}
	/**
	 * Returns the elements exactly as Gson produced them, with no id handling.
	 */
	public static ArrayList<MyRegisterHospitalEntity> parseRegisterHospitalList(String res) {
		JSONObject object = JsonUtils.parse(res);
		JSONArray dataArray = object.optJSONArray("data");
		if (dataArray == null) dataArray = new JSONArray();
		Gson gson = new Gson();

		Logger.debug(TAG, "dataArray: " + dataArray.toString());
		Type listType = new MyRegisterHospitalListType().getType();

		ArrayList<MyRegisterHospitalEntity> list = gson.fromJson(dataArray.toString(), listType);

		return list;
	}
	
	/**
	 * Plain Gson mapping like parseRegisterHospitalList, with no field changed afterwards.
	 */
	public static ArrayList<QuickToRegisterEntity> parseQuickRegisterList(String res) {
		JSONObject object = JsonUtils.parse(res);
		JSONArray dataArray = object.optJSONArray("data");
		if (dataArray == null) dataArray = new JSONArray();
		Gson gson = new Gson();

		Logger.debug(TAG, "dataArray: " + dataArray.toString());
		Type listType = new QuickToRegisterListType().getType();

		ArrayList<QuickToRegisterEntity> list = gson.fromJson(dataArray.toString(), listType);
		
		return list;
	}
	
	/**
	 * Keeps each server id as the string uid and sets id to 0.
	 */
	public static ArrayList<MyCollectEntity> parseCollectList(String res) {
		JSONObject object = JsonUtils.parse(res);
		JSONArray dataArray = object.optJSONArray("data");
		if (dataArray == null) dataArray = new JSONArray();
		Gson gson = new Gson();

		Logger.debug(TAG, "dataArray: " + dataArray.toString());
		Type listType = new MyCollectListType().getType();

		ArrayList<MyCollectEntity> list = gson.fromJson(dataArray.toString(), listType);
		for (int i = 0; i < list.size(); i++) {
			MyCollectEntity collect = list.get(i);
			collect.uid = collect.id+"";
			collect.id = 0;
		}
		
		return list;
	}
	
	/**
	 * Maps "data" to FamilyMember objects without changing any field.
	 */
	public static ArrayList<FamilyMember> parseEntityList(String res) {
		JSONObject object = JsonUtils.parse(res);
		JSONArray dataArray = object.optJSONArray("data");
		if (dataArray == null) dataArray = new JSONArray();
		Gson gson = new Gson();

		Logger.debug(TAG, "dataArray: " + dataArray.toString());
		Type listType = new GenericEntityListType().getType();

		ArrayList<FamilyMember> list = gson.fromJson(dataArray.toString(), listType);

		return list;
	}
	
	/**
	 * optString gives an empty string when "data" is absent, and then this method returns null.
	 * Otherwise the text of "data" is parsed as one LastHospital.
	 */
	public static LastHospital parseLastHospital(String res){
		JSONObject object = JsonUtils.parse(res);
		Gson gson = new Gson();
		String gsonString = object.optString("data");
		LastHospital mLastHospital;
		if(!TextUtils.isEmpty(gsonString)){
			 mLastHospital= gson.fromJson(gsonString,LastHospital.class);
		}else{
			mLastHospital = null;
		}
		return mLastHospital;
	}
	
	/**
	 * Unlike the other list methods, a missing array gives an empty list directly, without calling
	 * Gson. Otherwise each message's id is copied to the string zid and zeroed, and the list size
	 * is logged.
	 */
	public static ArrayList<InfoMessage> parseInfoMessageList(String res) {
		JSONObject object = JsonUtils.parse(res);
		ArrayList<InfoMessage> infoList = null;
		JSONArray dataArray = object.optJSONArray("data");
		if (dataArray == null) {
			infoList = new ArrayList<InfoMessage>();
		} else {
			Gson gson = new Gson();

			Logger.debug(TAG, "dataArray: " + dataArray.toString());
			Type listType = new InfoMessageListType().getType();

			infoList = gson.fromJson(dataArray.toString(), listType);
			for (int i = 0; i < infoList.size(); i++) {
				InfoMessage infoMessage = infoList.get(i);
				infoMessage.zid = infoMessage.id+"";
				infoMessage.id = 0;
			}
			Logger.debug(TAG, "zixunlist.size(): " + infoList.size());
		}
		return infoList;
	}
	
	/**
	 * Plain Gson mapping of "data" into MyAttentionEntity objects.
	 */
	public static ArrayList<MyAttentionEntity> parseAttentionList(String res) {
		JSONObject object = JsonUtils.parse(res);
		JSONArray dataArray = object.optJSONArray("data");
		if (dataArray == null) dataArray = new JSONArray();
		Gson gson = new Gson();

		Logger.debug(TAG, "dataArray: " + dataArray.toString());
		Type listType = new MyAttentionListType().getType();

		ArrayList<MyAttentionEntity> list = gson.fromJson(dataArray.toString(), listType);

		return list;
	}
	
	/**
	 * Plain Gson mapping into Doctor objects, with no id handling.
	 */
	public static ArrayList<Doctor> parseDoctorList(String res){
		JSONObject object = JsonUtils.parse(res);
		JSONArray dataArray = object.optJSONArray("data");
		if (dataArray == null) dataArray = new JSONArray();
		Gson gson = new Gson();

		Logger.debug(TAG, "dataArray: " + dataArray.toString());
		Type listType = new DoctorListType().getType();

		ArrayList<Doctor> list = gson.fromJson(dataArray.toString(), listType);

		return list;
	}

	/**
	 * Copies each id into cid and zeroes id, in the same way parseDepartmentList fills did.
	 */
	public static ArrayList<Category> parseCategoryList(String res) {
		JSONObject object = JsonUtils.parse(res);
		JSONArray dataArray = object.optJSONArray("data");
		if (dataArray == null) dataArray = new JSONArray();
		Gson gson = new Gson();

		Logger.debug(TAG, "dataArray: " + dataArray.toString());
		Type listType = new CategoryListType().getType();

		ArrayList<Category> list = gson.fromJson(dataArray.toString(), listType);
		for (int i = 0; i < list.size(); i++) {
			Category category = list.get(i);
			category.cid=category.id;
			category.id = 0;
		}
		
		return list;
	}
	
	/**
	 * Plain Gson mapping into ExceptionReport objects.
	 */
	public static ArrayList<ExceptionReport> parseExceptionReportList(String res) {
		JSONObject object = JsonUtils.parse(res);
		JSONArray dataArray = object.optJSONArray("data");
		if (dataArray == null) dataArray = new JSONArray();
		Gson gson = new Gson();

		Logger.debug(TAG, "dataArray: " + dataArray.toString());
		Type listType = new ExceptionReportListType().getType();

		ArrayList<ExceptionReport> list = gson.fromJson(dataArray.toString(), listType);

		return list;
	}
	
	/**
	 * Follows the pattern of parseLastHospital: returns null when "data" is empty or absent,
	 * otherwise one ExceptionIndicator parsed from its text.
	 */
	public static ExceptionIndicator parseExceptionIndicator(String res){
		JSONObject object = JsonUtils.parse(res);
		Gson gson = new Gson();
		String gsonString = object.optString("data");
		ExceptionIndicator exceptionIndicator;
		if(!TextUtils.isEmpty(gsonString)){
			exceptionIndicator= gson.fromJson(gsonString,ExceptionIndicator.class);
		}else{
			exceptionIndicator = null;
		}
		return exceptionIndicator;
	}

}
