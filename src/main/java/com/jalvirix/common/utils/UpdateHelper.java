/*
 * Drives in-app updates through one shared instance: checkUpdate asks the server over Wi-Fi only,
 * UpdateCheckCallback may then call startDownload for a silent download, and
 * startBackgroundDownload downloads while showing progress in a notification. The package-private
 * fields are read and written by the listener and runnable classes on the main handler, so they
 * form the state of the single download in flight. installApk opens the package installer only for
 * an APK whose package name and signatures match the installed app.
 */
package com.jalvirix.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

import com.jalvirix.R;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.UserService;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.config.GlobalState;
import com.jalvirix.common.net.download.Downloader;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.ui.MyApplication;

import java.io.File;
import java.util.Arrays;

/**
 * 自动升级的帮助类
 */
public class UpdateHelper {

    private static final String TAG = "UpdateHelper";
    private static final int NOTIFICATION_ID = 0;

    /**
     * Created lazily by getInstance; the public constructor still allows separate instances with
     * their own state.
     */
    private static UpdateHelper instance;

    static final String APK_PATH = AppConstants.UPDATE_APK_PATH;

    public static String downloadUrl = "http://download.example/app/app_release.apk";
    private Downloader downloader;
    /**
     * Every progress and install runnable is posted to this main-thread handler.
     */
    Handler handler = MyApplication.getMainHandler();
    Context context = MyApplication.getAppContext();
    NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification;
    /**
     * The last percentage drawn in the notification; ProgressDownloadListener compares it with
     * progress to limit refreshes.
     */
    int lastProgress = 0;
    int progress;
    /**
     * Set by both start methods and cleared on cancel, failure or install;
     * GlobalState.updateDownloading mirrors it.
     */
    boolean downloading = false;

    public UpdateHelper() {

        downloader = new Downloader();
    }

    public static UpdateHelper getInstance() {

        if (instance == null) {
            instance = new UpdateHelper();
        }

        return instance;
    }

    /**
     * 检查是否需要下载
     */
    public void checkUpdate() {

        // Without Wi-Fi no check is made, so no download can start.
        if (!NetworkUtils.isWifiConnected(context)) {
            Logger.info(TAG, " wifi is not enable .");
            return;
        }

        // The version name, not the version code, is sent to the server.
        String versionCode = CommonUtils.getAppVersionName(context);

        UserService service = (UserService) new RequestBuilder<>().create(RequestBuilder.RequestType.USER);
        service.checkVersion(versionCode, new UpdateCheckCallback(this));
    }

    /**
     * 获取已下载的APK文件的版本号<br>
     * 如果和新检测到的版本号一样,那么不用重新下载
     */
    public String getSavedVersionCode(@NonNull Context ctx) {

        String code = null;

        // Null when the APK is missing or unreadable, because getApkInfo then returns an empty
        // map.
        code = (String) CommonUtils.getApkInfo(ctx, APK_PATH).get("versionCode");

        return code;
    }

    /**
     * 开始下载APK文件<br>
     * 下载过程不提示
     */
    final void startDownload() {

        downloading = true;
        progress = lastProgress = 0;

        GlobalState.updateDownloading = true;
        downloader.download(context, downloadUrl, new SilentDownloadListener(this));

    }

    /**
     * 后台下载<br>
     * 在通知栏显示下载进度进度
     */
    public void startBackgroundDownload() {

        downloading = true;
        lastProgress = progress = 0;

        // The notification must exist before downloading, because UpdateProgressRunnable reads
        // notification.contentView.
        showDownloadNotification();
        downloadWithProgress();

        GlobalState.updateDownloading = true;
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {

        downloading = false;
        lastProgress = progress = 0;
        GlobalState.updateDownloading = false;

        downloader.cancel();
        // A null token removes every pending callback and message on the shared main handler,
        // including a queued InstallApkRunnable.
        handler.removeCallbacksAndMessages(null);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private void showDownloadNotification() {

        long when = System.currentTimeMillis();
        notification = new Notification(R.mipmap.ic_launcher, "开始下载", when);
        // FLAG_AUTO_CANCEL lets a tap on the notification remove it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.download_notification_layout);
        contentView.setTextViewText(R.id.name, "应用正在下载...");
        notification.contentView = contentView;

        // Reusing NOTIFICATION_ID means later notify and cancel calls act on this same entry.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void downloadWithProgress() {

        downloader.download(context, downloadUrl, new ProgressDownloadListener(this));

    }

    public void installApk(String ApkFullPath) {

        File apkFile = new File(ApkFullPath);
        // The installer opens only for an APK that exists and passes hasSameSignature; otherwise
        // nothing happens.
        if (apkFile.exists() && hasSameSignature(apkFile)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A plain file URI with the APK MIME type; FLAG_ACTIVITY_NEW_TASK is needed because
            // the context is the application context.
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
            context.startActivity(intent);

        }

    }

    public boolean isDownloading() {

        return downloading;
    }

    private boolean hasSameSignature(File apkFile) {

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // All must hold: the archive parsed, has at least one signature, declares this app's
            // package name, and its signature array equals the installed one element by element.
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(TAG, " package info not found : " + e.getMessage());
            // Thrown when this app's own package info cannot be read; the APK is then treated as
            // not matching.
            return false;
        }
    }

}
