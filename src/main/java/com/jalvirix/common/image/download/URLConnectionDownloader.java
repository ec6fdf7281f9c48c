/*
 * Image downloader for Universal Image Loader over HttpURLConnection that can resume from a
 * partial temp file. The temp file sits in the cache directory's Image folder, named after the
 * URL's MD5 hash. When it exists, openStream requests only the bytes past its length. On a fresh
 * download the reported content length is stored in default shared preferences under the URL.
 */
package com.jalvirix.common.image.download;

import android.content.Context;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;

/**
 * URLConnection 圖片加載器，支持斷點續傳
 */
@SuppressWarnings("deprecation")

public class URLConnectionDownloader extends BaseImageDownloader {

    private static final String TAG = "URLConnectionDownloader";

    public URLConnectionDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        android.util.Log.d(TAG, imageUri);
        return openStream(imageUri);
    }

    private File getCacheDir(Context context) {
        //Image File Path
        File cacheDir = StorageUtils.getCacheDirectory(context, false);
        File dir = new File(cacheDir, "Image");
        // If the Image subfolder can neither be found nor created, files go straight into the base
        // cache directory.
        if (dir.exists() || dir.mkdir()) {
            cacheDir = dir;
        }
        return cacheDir;
    }

    /**
     * 臨時文件格式 :散列後的url.index.tmp_1
     */
    private File getTempFile(String url, int index) {
        File tempFile;
        String fileName;
        fileName = new Md5FileNameGenerator().generate(url) + "." + index;
        tempFile = new File(getCacheDir(context), fileName + ".tmp_1");
        return tempFile;
    }

    /**
     * The resume branch sets a 30 s connect timeout and a Range header, e.g. "bytes=2048-" for a
     * 2048-byte file, and stores no length. The fresh branch keeps the default timeouts and always
     * records getContentLength, which is -1 when the server sends none.
     */
    private InputStream openStream(String urlString) throws IOException {
        InputStream responseInStream = null;
        File file = getTempFile(urlString, 0);
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        long oldLen = 0;
        // 如果文件存在，從斷點下載，否則直接下載
        if (file.exists()) {
            oldLen = file.length();
            connection.setAllowUserInteraction(true);
            connection.setRequestProperty("Range", "bytes=" + oldLen + "-");
            connection.setConnectTimeout(30 * 1000);
            connection.connect();
            android.util.Log.d(TAG, " download size : " + oldLen + " length : " + connection.getContentLength());
            responseInStream = connection.getInputStream();
        } else {
            connection.connect();
            responseInStream = connection.getInputStream();
            saveContentLength(urlString, connection.getContentLength());
        }


        return responseInStream;
    }

    /**
     * 保存文件的總長度
     */
    private void saveContentLength(String key, int value) {
        // Overwrites any stored value, so every fresh download replaces the length saved for that
        // URL.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    // 主機驗證
    static final HostnameVerifier TRUST_ALL_VERIFIER = new AcceptAllHostnameVerifier();

}
