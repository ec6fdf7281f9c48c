/*
 * A download call starts a thread that runs fetch, which sends a GET through the shared client and
 * streams the body into the target file in 8 KB chunks. Progress and failure are posted to the
 * main thread through mainHandler. cancel sets the flag that the read loop and the final callbacks
 * check, and it also cancels the running call.
 */
package com.jalvirix.common.net.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.pdfdownload.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the update APK to AppConstants.UPDATE_APK_PATH on its own thread. The listener hears
 * onProgress(url, done, total) while bytes arrive and a last one with done == total once the
 * file is closed (the callers install it then), or onFailure(url, code): the HTTP status, or -1
 * for an I/O failure. Callbacks run on the main thread.
 */
public class Downloader {

    /**
     * All Downloader instances share this client and so its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both fields are volatile because cancel writes them on the caller's thread while fetch reads
     * them on the download thread.
     */
    private volatile Call call;
    private volatile boolean cancelled;

    public void download(Context context, final String url, final DownloadListener listener) {
        // The flag is reset so the same instance can download again after a cancel.
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url, listener);
            }
        }, "Downloader").start();
    }

    /** Stops a running download; no callback follows. */
    public void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    private void fetch(String url, DownloadListener listener) {
        File target = new File(AppConstants.UPDATE_APK_PATH);
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try {
            call = CLIENT.newCall(new Request.Builder().url(url).build());
            Response response = call.execute();
            try {
                if (!response.isSuccessful()) {
                    failure(listener, url, response.code());
                    return;
                }
                // contentLength is -1 when the size is unknown. For a 20000-byte body, progress is
                // posted at 8192 and 16384; the last chunk reaches 20000, equals total and is
                // skipped, and the call after the file is closed posts (20000, 20000).
                int total = (int) response.body().contentLength();
                int done = 0;
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // This keeps done == total for the single post-close callback that callers
                        // treat as finished.
                        if (done != total) {
                            progress(listener, url, done, total);
                        }
                    }
                } finally {
                    out.close();
                }
                // A cancelled download posts nothing more, even though the partly written file
                // stays.
                if (!cancelled) {
                    progress(listener, url, done, done);
                }
            } finally {
                response.close();
            }
        } catch (IOException e) {
            // Cancelling the call makes execute or read throw, and this check keeps that from
            // being reported as a failure.
            if (!cancelled) {
                failure(listener, url, -1);
            }
        }
    }

    /**
     * The values are captured as finals and the listener runs on the main looper.
     */
    private void progress(final DownloadListener listener, final String url, final int done, final int total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(url, done, total);
            }
        });
    }

    private void failure(final DownloadListener listener, final String url, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(url, code);
            }
        });
    }
}
