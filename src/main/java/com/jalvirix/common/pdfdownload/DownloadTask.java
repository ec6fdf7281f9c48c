/*
 * newInstance stores the url, setDownloadListener sets the listener, and start(dir, mode) runs run
 * on a new thread. run picks a resume offset, requests the url, streams the body into the ".tmp"
 * file, and renames it to the final name. Unlike Downloader, every listener callback is made
 * directly on the download thread. stop sets a flag checked before the request, in the read loop
 * and before the rename, and cancels any call in progress.
 */
package com.jalvirix.common.pdfdownload;

import android.content.Context;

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
 * Downloads one url on its own thread into a folder, as the text after the last '/' of the url.
 * Bytes go first to that name plus ".tmp", which is renamed when complete. In RESUME_MODE an
 * existing ".tmp" file is continued with a Range request.
 */
public class DownloadTask implements Runnable {

    /**
     * With any other mode the download starts at byte 0 and overwrites the ".tmp" file.
     */
    public static final int RESUME_MODE = 1;

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private DownloadListener listener;
    private File dir;
    private int mode;
    private volatile boolean stopped;
    private volatile Call call;

    private DownloadTask(String url) {
        this.url = url;
    }

    public static DownloadTask newInstance(Context context, String url) {
        return new DownloadTask(url);
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /** Starts the download into dir (made when missing). */
    public void start(File dir, int mode) {
        this.dir = dir;
        this.mode = mode;
        new Thread(this, "DownloadTask").start();
    }

    /** Stops the download; the ".tmp" file stays for a later resume. No callback follows. */
    public void stop() {
        stopped = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    @Override
    public void run() {
        String name = url.substring(url.lastIndexOf('/') + 1);
        File target = new File(dir, name);
        File temp = new File(dir, name + ".tmp");
        if (!dir.exists() && !dir.mkdirs()) {
            fail(-1);
            return;
        }
        // Only in RESUME_MODE does the existing temporary file's length become the byte to ask for
        // next.
        long start = mode == RESUME_MODE && temp.exists() ? temp.length() : 0;
        Request.Builder request = new Request.Builder().url(url);
        if (start > 0) {
            request.header("Range", "bytes=" + start + "-");
        }
        try {
            call = CLIENT.newCall(request.build());
            // Checked after the call exists: a stop before this point skips execute, and a stop
            // after it cancels the call.
            if (stopped) {
                return;
            }
            Response response = call.execute();
            try {
                if (!response.isSuccessful()) {
                    fail(response.code());
                    return;
                }
                // Bytes are appended only when the server answers 206 to the Range request; a 200
                // answer sends the whole file, which then truncates the temporary file. With 5000
                // bytes kept and a 206 of length 3000, done starts at 5000 and total is 8000.
                boolean append = start > 0 && response.code() == 206;
                long length = response.body().contentLength();
                long done = append ? start : 0;
                // A length of -1 means the size is unknown, and the listener then gets a total of
                // -1.
                long total = length < 0 ? -1 : done + length;
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(temp, append);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while (!stopped && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (listener != null) {
                            // The long counts are cast to int for the listener.
                            listener.onProgress(url, (int) done, (int) total);
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            // A stop during the transfer leaves the temporary file for a resume and skips the
            // rename and the callbacks.
            if (stopped) {
                return;
            }
            // An old file under the final name is deleted first, because File.renameTo's behaviour
            // toward an existing target depends on the platform.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                fail(-1);
                return;
            }
            if (listener != null) {
                listener.onComplete(url);
            }
        } catch (IOException e) {
            // Cancelling the call throws here, and a stopped task reports nothing.
            if (!stopped) {
                fail(-1);
            }
        }
    }

    private void fail(int code) {
        if (listener != null) {
            listener.onFailure(url, code);
        }
    }
}
