package com.jalvirix.common.utils;

import android.app.Activity;

import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;

import org.json.JSONObject;

/** Keeps the signed-in user. */
public final class UserSession {

	private UserSession() {
	}

	/**
	 * Saves the user in the "data" object of a successful sign-in answer (keys as in
	 * JsonUtils.toUserInfo) with the given stored password. An answer without it saves nothing.
	 */
	public static void save(Activity activity, String response, String password) {
		JSONObject json = JsonUtils.parse(response);
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (data == null) {
			return;
		}
		UserInfo user = JsonUtils.toUserInfo(data);
		user.setPassword(password);
		UserDao.save(activity, user);
	}
}
