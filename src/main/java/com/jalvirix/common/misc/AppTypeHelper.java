/*
 * Reads the app limit flag kept in default shared preferences under "app_limit", where -1 or an
 * absent key means it was never saved. initAppType either builds the app-type request when the
 * flag is missing or copies the saved flag into AppConfig.appLimit.
 */
package com.jalvirix.common.misc;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvirix.common.AppConfig;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.ui.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讀取和保存本地的APP限制
 */
public class AppTypeHelper {
    private static final String TAG = "AppTypeHelper";
    public static final String VERSION_CODE = "11017";
    private static final String APP_TAG = AppConfig.APP_TAG;


    public static final String KEY_APP_TYPE = "AppType";
    public static final String KEY_CONFIG_VALUE = "ConfigValue";
    public static final String LIST_APP_CONFIG = "ListAppConfig";



    /**
     * Builds {"AppType":1} and only logs it, prefixed with VERSION_CODE; nothing is stored.
     */
    public static void sendAppType(int appType) {
        Logger.debug(TAG, "getLimitByAppType : ");
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(KEY_APP_TYPE, 1);
            Logger.info(TAG, "type=" + VERSION_CODE + jObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * @return true if the locally saved app limit is non-zero
     */
    public static boolean readAppLimit() throws IllegalStateException {
        // Callers must check isAppLimitMissing first or catch this; any stored value other than 0
        // then counts as true, so 1 and 5 both give true.
        if (isAppLimitMissing()) {
            throw new IllegalStateException("It is not save in local, it need to update.");
        }
        SharedPreferences pp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        return pp.getInt("app_limit", 0) != 0;
    }

    public static boolean isAppLimitMissing() {
        SharedPreferences pp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        // -1 is the sentinel, so an explicitly stored -1 also counts as missing.
        return pp.getInt("app_limit", -1) == -1;
    }

    private static void saveAppLimit(int intent) {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit().putInt("app_limit", intent).commit();
    }

    public static void initAppType() {

        // The missing check runs first, so readAppLimit can only throw here if the value is
        // removed between the two reads.
        try {
            if (isAppLimitMissing()) {
                sendAppType(1);
            } else {
                AppConfig.appLimit = readAppLimit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
