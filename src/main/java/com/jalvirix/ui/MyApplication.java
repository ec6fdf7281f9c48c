/*
 * Sets up process-wide services when the app starts and keeps them in static fields, so any class
 * can reach the application context, a main-thread Handler, the image disk cache and a shared
 * notification-id map. onCreate runs the steps in a fixed order: context first, then analytics,
 * log levels, preferences, the storage folder with Logger, the image loader, and last the push
 * service and its callback. NotificationCallback calls the notification helpers here, running
 * setNotificationIntent, cancelNotification and addLocalNotification in that order for each
 * message it does not handle in place.
 */
package com.jalvirix.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;

import com.jalvirix.MainActivity;
import com.jalvirix.common.image.loader.cache.ImageDiskCache;
import com.jalvirix.common.image.download.OkHttpDownloader;
import com.jalvirix.common.helper.ActivityManager2;
import com.jalvirix.common.manager.AppPreferences;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.ui.activity.message.MessageBaseActivity;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application
{

    public static Map<String, Long> timestampMap;

    private static final String TAG = "MyApplication";

    private static Context appContext;

    public static Context getAppContext()
	{
		return appContext;
	}

	public static void setAppContext(Context pAppContext)
	{
		appContext = pAppContext;
	}

	/**
	 * Created in onCreate, which runs on the main thread, so the no-argument Handler is bound to
	 * the main looper and its posts run on the UI thread.
	 */
	private static Handler mainHandler;

    public static DiskCache getImageLoader() {
        return imageLoader;
    }

    public static void setImageLoader(DiskCache imageLoader) {
        MyApplication.imageLoader = imageLoader;
    }

    private static DiskCache imageLoader;

    public static Handler getMainHandler()
	{
		return mainHandler;
	}

	public static void setMainHandler(Handler pMainHandler)
	{
		mainHandler = pMainHandler;
	}

	/**
	 * Returns the live static map rather than a copy, so a change made by one caller is seen by
	 * every other caller.
	 */
	public static Map<String, Integer> getNotifyIds() {
        return notifyIdMap;
    }

    static Map<String, Integer> notifyIdMap = new HashMap<String, Integer>();

    public static void cancelAllNotifications() {
        // Reads the static context, so it depends on onCreate having stored it; cancelAll removes
        // every notification this app has posted.
        NotificationManager nm = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    public void initImageLoader(Context context) {
        try {
            // Disk cache files are named by the MD5 of the image key; if construction throws
            // IOException the same construction is tried once more, and if that fails too the
            // field keeps its earlier value.
            setImageLoader(
                    new ImageDiskCache(getImageCacheDir(context), new Md5FileNameGenerator(), 0L));
        } catch (IOException e) {
            e.printStackTrace();
            try {
                setImageLoader(new ImageDiskCache(
                        getImageCacheDir(context), new Md5FileNameGenerator(), 0L));
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                context);
        // LIFO order loads the most recently requested image first, and denying multiple sizes
        // keeps one decoded size per image in the memory cache; downloads go through
        // OkHttpDownloader and files through the disk cache built above.
        builder.threadPriority(5);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCache(getImageLoader());
        builder.imageDownloader(new OkHttpDownloader(context));
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(builder.build());
    }

    /**
     * Returns an "Image" subfolder of the directory from StorageUtils.getCacheDirectory when that folder exists or can be
     * created. Otherwise it falls back to that directory itself.
     */
    private File getImageCacheDir(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context, false);
        File individualCacheDir = new File(cacheDir, "Image");
        if (individualCacheDir.exists()
                || individualCacheDir.mkdir()) {
            cacheDir = individualCacheDir;
        }
        return cacheDir;
    }

    @Override
    public void onCreate()
	{
		super.onCreate();
		// The context is stored before every other step because static callers such as
		// cancelAllNotifications and getAppContext users read it.
		setAppContext(getApplicationContext());
		initUmeng();
        disableLogs();
        initPreferences();
		// Logger is initialised here, before registerPushCallback logs through it.
		createAppDirectory();
		setMainHandler(new Handler());
		initCommon();
        initImageLoader(getApplicationContext());
        // The push service is enabled and started before the callback is registered, and push
        // debug output is switched on unconditionally.
        startPushService();
        this.enablePushDebug(true);
        registerPushCallback();

    }

    private void initPreferences() {
        AppPreferences.getInstance().init(getApplicationContext());
    }

    private void createAppDirectory()
	{
		// The folder sits directly under the external storage root; mkdirs runs only when it is
		// missing, its result is not checked, and Logger is pointed at the path either way.
		String ebDir = Environment.getExternalStorageDirectory().getPath() + "/YiBanEr";
		File dir = new File(ebDir);
		if(!dir.exists())
		{
			dir.mkdirs();
		}
		Logger.init(false, ebDir);
	}

	private void initUmeng()
	{
		// Turns on analytics debug mode, turns off automatic per-activity duration tracking and
		// requests the online configuration.
		com.umeng.analytics.MobclickAgent.setDebugMode(true);
        com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);
        com.umeng.analytics.MobclickAgent.updateOnlineConfig(this);
	}

    private void disableLogs() {
        // Only debug, verbose and info output of the xUtils logger is turned off; its other levels
        // keep their settings.
        LogUtils.allowD = false;
        LogUtils.allowV = false;
        LogUtils.allowI = false;
    }

    private void initCommon() {
        com.jalvirix.common.misc.AppTypeHelper.initAppType();
	}

    /**
     * Application.onCreate runs in every process of the app, so this matches the current pid
     * together with the package name, the default name of the main process, against the running
     * processes and returns false when no entry matches both.
     */
    public boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 启动腾讯的push服务
     */
    public void startPushService() {
        XGPushManager.enableService(this,true);
        XGPushManager.startPushService(this);
    }


    public void enablePushDebug(boolean enabled) {
        XGPushConfig.enableDebug(this, enabled);

    }

    /**
     * 腾讯推送注册通知处理
     */
    public void registerPushCallback() {
        // Registering only in the main process keeps the notification callback and its activity
        // lookups out of any other process that creates this Application.
        if (isMainProcess()) {
            Logger.info(TAG,"处理信鸽通知：");
            XGPushNotifactionCallback callback  = new NotificationCallback(this);
            XGPushManager.setNotifactionCallback(callback);
        }
    }

    // 当前页面是否为未停止的消息页
    boolean isMessageActivityShowing(Class<Activity> clazz) {
        // Only an activity whose simple class name is exactly MessageBaseActivity counts, so
        // subclasses are rejected; any exception during the lookup leaves the result false.
        boolean isOpen = false;
        try {
            Activity activity = ActivityManager2.getCurrentActivity();
            if (activity instanceof MessageBaseActivity) {
                if (!((MessageBaseActivity) activity).isStopped()
                        && activity.getClass().getSimpleName().equals("MessageBaseActivity")) {
                    isOpen = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }


    /**
     * 根据消息类型设置不同的消息内容intent
     */
    final XGNotifaction setNotificationIntent(XGNotifaction notifaction, String msgCode) {
        Context mAppContext = MyApplication.this;
        // A live MainActivity, found by its simple name, becomes the context for the intent and
        // PendingIntent; otherwise the application itself is used.
        Activity activity = ActivityManager2.findActivity(MainActivity.class.getSimpleName());
        if(activity != null) {
            mAppContext = activity;
        }
        Intent clickIntent =
                new Intent(mAppContext, MessageBaseActivity.class);
        // SINGLE_TOP hands the click to a MessageBaseActivity already at the top of the stack
        // instead of stacking a second copy; categoryCode tells that page which category to open.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        clickIntent.putExtra("categoryCode", msgCode);

        // Each category has its own request code, so FLAG_UPDATE_CURRENT updates only that
        // category's PendingIntent and an earlier notification keeps its categoryCode.
        PendingIntent contentIntent = PendingIntent.getActivity(mAppContext, msgCode.hashCode(),
                clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notifaction.getNotifaction().contentIntent = contentIntent;
        return notifaction;
    }

    /**
     * 取消通知，REMIND 类型的消息另外发出提醒更新
     */
     final void cancelNotification(XGNotifaction notifaction,String msgCode){
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // notifyId stays -1 for every msgCode, and REMIND messages additionally post a remind
        // event through EventBus after the cancel.
        int notifyId = -1;
        if (msgCode.equals("REMIND")){
        }
        Logger.debug(TAG," notify id : "+notifyId);
        nm.cancel(notifyId);
        if (msgCode.equals("REMIND")){
            EventBus.getInstance().notifyRemindMessage();
        }

    }

    /**
     * 第一个参数：notifaction
     * 第二个参数：标题
     * 第三个参数：内容
     * 第四个参数：消息类型
     * 第五个参数：用户自定义数据
     */
    final void addLocalNotification(XGNotifaction notifaction, String title, String content, int messageType, String msgCode) {
        // Builds a local message from the title, content and type with the category code under the
        // custom key "category", queues it with XGPushManager, then calls doNotify on the original
        // notification.
        XGLocalMessage msg = new XGLocalMessage();
        msg.setTitle(title);
        msg.setContent(content);
        msg.setType(messageType);
        HashMap<Object,Object> customInfo = new HashMap<Object,Object>();
        customInfo.put("category",msgCode);
        msg.setCustomContent(customInfo);
        XGPushManager.addLocalNotification(this.getApplicationContext(), msg);
        notifaction.doNotify();
    }



}
