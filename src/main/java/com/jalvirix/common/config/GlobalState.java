package com.jalvirix.common.config;

/**
 * 全局状态 (static flags shared between screens).
 */
public class GlobalState {
    /** 正在下载升级包 */
    public static boolean updateDownloading;
    /** 已检查过升级 */
    public static boolean updateChecked;
    /** 已退出应用 */
    public static boolean appExited;
    /** 添加亲友的方式 */
    public static int addPersonMode;
    /** 弹框类型 */
    public static int dialogType;
    /** 1: 有本人挂号的成员, 2: 没有 */
    public static int flag;
}
