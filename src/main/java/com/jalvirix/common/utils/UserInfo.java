/*
 * Holds a user's profile fields from a third-party login as strings, with plain getters and
 * setters. The two parse methods fill a new UserInfo from a key/value map of profile data: one
 * reads a wider set of keys, while parseWeiboProfile reads three and logs every entry it saw.
 */
package com.jalvirix.common.utils;

import android.util.Log;

import java.util.Map;
import java.util.Set;

public class UserInfo {

	private String userId;

	private String nickname;

	private String description;

	private String province; // 省份

	private String city; // 城市

	private String gender;

	/**
	 * The name the UI shows, set from the "screen_name" key.
	 */
	private String screenName; // 这个用于显示用户昵称

	private String profileImageUrl; // 用户头像

	private String vip;

	private String verified;

	private String isYellowVip;

	private String token;

	private String extra;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getVerified() {
		return verified;
	}

	public void setVerified(String verified) {
		this.verified = verified;
	}

	public String getIsYellowVip() {
		return isYellowVip;
	}

	public void setIsYellowVip(String isYellowVip) {
		this.isYellowVip = isYellowVip;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * Returns a new UserInfo and leaves this one unchanged; every map value must be non-null,
	 * because toString is called on each value, including values of keys it ignores.
	 */
	public UserInfo parseProfile(Map<String, Object> map) {

		StringBuilder stringBuilder = new StringBuilder();
		Set<String> keys = map.keySet();
		UserInfo info = new UserInfo();
		for (String key : keys) {
			stringBuilder.append(key + "=" + map.get(key).toString() + "\r\n");
			// Keys are matched exactly; unknown keys are skipped, and nickname, description,
			// verified, token and extra are never set here.
			if (key.equals("screen_name")) {

				info.setScreenName(map.get(key).toString());
				continue;
			}

			if (key.equals("vip")) {

				info.setVip(map.get(key).toString());
				continue;
			}

			if (key.equals("gender")) {

				info.setGender(map.get(key).toString());
				continue;
			}

			if (key.equals("profile_image_url")) {

				info.setProfileImageUrl(map.get(key).toString());
				continue;
			}

			if (key.equals("city")) {

				info.setCity(map.get(key).toString());
				continue;
			}

			if (key.equals("province")) {

				info.setProvince(map.get(key).toString());
				continue;
			}

			if (key.equals("is_yellow_vip")) {
				info.setIsYellowVip(map.get(key).toString());
			}

		}
		return info;
	}

	/**
	 * Same preconditions as parseProfile, with a different key set.
	 */
	public UserInfo parseWeiboProfile(Map<String, Object> map) {

		StringBuilder stringBuilder = new StringBuilder();
		Set<String> keys = map.keySet();
		UserInfo info = new UserInfo();
		for (String key : keys) {
			stringBuilder.append(key + "=" + map.get(key).toString() + "\r\n");
			if (key.equals("screen_name")) {

				info.setScreenName(map.get(key).toString());
				continue;
			}

			if (key.equals("profile_image_url")) {

				info.setProfileImageUrl(map.get(key).toString());
				continue;
			}

			// The "location" value is stored as the city, with no province.
			if (key.equals("location")) {
				info.setCity(map.get(key).toString());
				continue;
			}

		}
		// Logs every key=value pair, one per line.
		Log.d("icon", "新浪获取的数据为　　：　" + stringBuilder.toString());
		return info;
	}

}
