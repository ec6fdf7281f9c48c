/*
 * Image downloader for Universal Image Loader that fetches images over OkHttp. For each request it
 * looks in the cache directory's Image folder for a temp file named after the URL's MD5 hash. If
 * that file exists, it sends a Range header asking only for the bytes past its current length. The
 * first content length reported for each URL is kept in default shared preferences, keyed by the
 * URL, and the raw response body stream goes back to the base downloader.
 */
package com.jalvirix.common.image.download;

import android.content.Context;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.jalvirix.common.helper.Logger;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

/**
 * 基於OkHttp的圖片加載器
 */
@SuppressWarnings("deprecation")
public class OkHttpDownloader extends BaseImageDownloader {
    private static final String TAG = "OkHttpImageDownloader";
    private static final HostnameVerifier ALLOW_ALL_VERIFIER = new AllowAllHostnameVerifier();
    /**
     * Built once per downloader with 15 s connect, 20 s read and 30 s write timeouts, then reused
     * for every request.
     */
    private OkHttpClient client;

    public OkHttpDownloader(Context context) {
        super(context);
        client = createClient();
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        Logger.debug(TAG, imageUri);
        return downloadImage(imageUri);
    }

    private InputStream downloadImage(String imageUri) throws IOException {
        InputStream responseInStream;
        File file = getTempFile(imageUri, 0);
        long oldLen = file.length();
        Request request = null;
        // Only the existence and length of the temp file are read here; for a 4096-byte file the
        // header becomes "Range: bytes=4096-".
        if (!file.exists()) { // requestForAll
            request = new Request.Builder().url(imageUri).get().build();
        } else { // requestForBreakPoint
            request = new Request.Builder().url(imageUri).addHeader("Range", "bytes=" + oldLen + "-").get().build();
        }

        Response response = client.newCall(request).execute();
        responseInStream = response.body().byteStream();
        // contentLength is the length of this body, so after a Range request it is the remainder,
        // not the full size; an unknown length gives -1, which saveContentLength treats as not yet
        // saved.
        saveContentLength(imageUri, (int) response.body().contentLength());
        Logger.debug(TAG, " download size : " + oldLen + " length : " + response.body().contentLength());
        return responseInStream;
    }

    private static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS);
        return builder.build();
    }

    private File getCacheDir(Context context) {
        //Image File Path
        File cacheDir = StorageUtils.getCacheDirectory(context, false);
        File dir = new File(cacheDir, "Image");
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
     * 保存文件的總長度，已保存時不覆蓋
     */
    private void saveContentLength(String key, int value) {
        // -1 marks an absent key, so a stored length is only replaced when it was itself -1.
        int totalLen = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1);
        if (totalLen == -1) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
        }

    }
}
