/*
 * Photo directory path, resolved from external storage once when this class initialises.
 */
package com.jalvirix.common.config;

import android.os.Environment;

public class Constants {
    /** 保存图片的目录 */
    public static final String PHOTO_PATH = Environment.getExternalStorageDirectory().getPath() + "/YiBanEr/photo";
}
