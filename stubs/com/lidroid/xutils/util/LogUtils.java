package com.lidroid.xutils.util;

/**
 * Stand-in for xUtils 2 LogUtils (not served): only the level switches the code sets.
 */
public final class LogUtils {
    public static boolean allowD = true;
    public static boolean allowV = true;
    public static boolean allowI = true;

    private LogUtils() {
    }
}
