package com.jalvirix.common;

/**
 * 应用配置和运行时的全局标记。
 * The third-party app ids/keys are placeholders: the sign-in, share and pay SDKs are stand-ins.
 */
public class AppConfig {
    public static final String APP_TAG = "jalvirix";

    // 第三方 (stand-ins, see stubs/)
    public static final String appId = "wx-app-id";
    public static final String WEIXIN_APP_ID = appId;
    public static final String WEIXIN_APP_SECRET = "wx-app-secret";
    public static final String SSO_APP_ID = "sso-app-id";
    public static final String SSO_APP_KEY = "sso-app-key";

    /** 应用限制 (read by AppTypeHelper) */
    public static boolean appLimit;
    /** 自动下载报告 */
    public static boolean autoDownloadEnabled;
    public static boolean isMainStarted;
    public static boolean cameraOpened;
    public static boolean imageDeleteFlag;
    public static boolean refreshFlag;
    public static boolean photoPending;

    // 手势锁
    public static boolean gestureCheckPending;
    public static boolean gestureLockActive;
    public static boolean gestureLockPending;
    public static boolean gestureLockRequired;
    /** time the app went to the background (BaseActivity2), 0 if not */
    public static long lastStopTime;
    /** time the app left the foreground (BaseActivity), 0 if not */
    public static long leaveTime;

    public static void setAutoDownloadEnabled(boolean enabled) {
        autoDownloadEnabled = enabled;
    }
}
