/*
 * Static helpers shared across the app: back-button binding, string and regex checks, a one-time
 * first-launch flag kept in default shared preferences, toasts shown directly or posted through a
 * Handler, screen metrics and dp/sp to pixel conversion, image display through the image loader,
 * app and APK version lookup, and ConfirmDialog builders. The two dialog builders create, size and
 * show the dialog in one call and hand it back so the caller can later pass it to dismissDialog.
 * checkServerError pairs JsonUtils.isSuccess with a toast of the server message.
 */
package com.jalvirix.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.ui.gallery.imageloader.ThumbnailLoader;
import com.jalvirix.ui.view.ConfirmDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用的工具类
 */
public final class CommonUtils {

	private static final String TAG = "Utils";

	public static void bindBackButton(Activity activity) {

		// The activity's layout must contain a Button with id backBtn; if the view is missing or
		// is not a Button, this line throws.
		Button btnBack = (Button) activity.findViewById(R.id.backBtn);
		btnBack.setOnClickListener(new BackButtonListener(activity));

	}

	public static boolean isBlank(final CharSequence str) {

		// Null, "" and whitespace-only input such as "  \t" all count as blank.
		return TextUtils.isEmpty(str) || str.toString().trim().length() == 0;
	}

	// 用来判断是否是第一次启动程序
	public static boolean isFirstLaunch(Context context) {

		// The first call reads the default true, writes false with a synchronous commit and
		// returns true; every later call on that install returns false.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isFirst = prefs.getBoolean("com.yiban", true);
		if (isFirst) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("com.yiban", false);
			editor.commit();
		}
		return isFirst;
	}

	public static boolean matchesRegex(String in, String regex) {

		// A null input or pattern yields false rather than an exception; an invalid pattern still
		// throws PatternSyntaxException from String.matches.
		if (in == null || regex == null)
			return false;
		// String.matches needs the whole input to match, so "abc" against "b" is false.
		return in.matches(regex);
	}

	/**
	 * 显示短时间的Toast提醒
	 */
	public static void showToast(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void postToast(Context context, Handler handler, CharSequence msg) {

		// The toast is built on the handler's thread, so passing a main-thread handler lets
		// background code show it; ToastRunnable shows it through ToastUtils, not through
		// showToast.
		handler.post(new ToastRunnable(context, msg));
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values:
		// density 2.0 and 10.3 dp give 20.6 + 0.5 = 21.1, so 21.
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	public static void displayImage(String url, ImageView view) {

		Logger.d("Utils", "displayImage");
		// Caches in memory and on disk, applies the EXIF orientation, and decodes as RGB_565 (2
		// bytes per pixel, no alpha).
		ImageLoaderHelper.displayImage(url, view, new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build());

	}

	public static Bitmap loadGalleryBitmap(String url, ImageView imgView) {

		return ThumbnailLoader.loadBitmap(url, imgView, true);
	}

	public static String getAppVersionName(Context context) {

		String versionName = null;

		PackageManager packageManager = context.getPackageManager();

		try {
			// Returns null when the package manager does not know this app's own package name.
			versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * 显示带单个确认按钮的对话框，创建后直接显示
	 * @return dialog 创建的dialog
	 */
	public static ConfirmDialog showThreeFieldDialog(Context context, boolean cancelable, String title, String content, String trueText, int trueBtnColorRes, ConfirmDialog.OnDialogClickListener listener, DialogInterface.OnDismissListener relateListener) {

		// This constructor takes a single confirm-button text, unlike the two-button one used by
		// showTwoFieldDialog.
		ConfirmDialog dialog = new ConfirmDialog(context, R.style.MyDialogStyle, title, content, trueText, trueBtnColorRes, listener);

		dialog.setCanceledOnTouchOutside(cancelable);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The width is 60% of the screen: on a 1080-pixel-wide screen it becomes 648. The params
		// only take effect once set back on the window below.
		params.width = (int) (CommonUtils.getScreenWidth(context) * 0.6);

		dialog.setOnDismissListener(relateListener);

		dialog.getWindow().setAttributes(params);
		dialog.show();

		return dialog;
	}

	/**
	 * 关闭对话框
	 */
	public static void dismissDialog(ConfirmDialog dialog) {

		if (dialog != null) {
			dialog.dismiss();
		}

	}

	/**
	 * 显示双按钮确定取消对话框
	 */
	public static ConfirmDialog showTwoFieldDialog(Context context, boolean cancelable, String title, String content, int btnColorRes, ConfirmDialog.OnDialogClickListener listener, DialogInterface.OnDismissListener relateListener) {

		// The same sizing, dismiss-listener and show steps as showThreeFieldDialog follow, but the
		// dialog gets no button text.
		ConfirmDialog dialog = new ConfirmDialog(context, R.style.MyDialogStyle, title, content, btnColorRes, listener);

		dialog.setCanceledOnTouchOutside(cancelable);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) (CommonUtils.getScreenWidth(context) * 0.6);

		dialog.setOnDismissListener(relateListener);

		dialog.getWindow().setAttributes(params);
		dialog.show();

		return dialog;
	}

	/**
	 * 获取当前时间戳<br>
	 * 返回样式<b>yyyy/MM/dd HH:mm:ss</b>
	 */
	public static String getCurrentTimestamp() {

		// A new formatter on each call, so no SimpleDateFormat instance is shared between threads;
		// it uses the default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		return format.format(new Date());
	}

	/** True when the shared storage is mounted and writable. */
	public static boolean canStoreLog(Context context) {
		// The external storage state must be exactly MEDIA_MOUNTED; a read-only mount gives false.
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}

	/** Scaled (sp) units to pixels, rounded to nearest. */
	public static int scaledToPx(Context context, float sp) {
		// Rounds like dpToPx but uses scaledDensity, which follows the user's font size:
		// scaledDensity 3.0 and 14 sp give 42.5, so 42.
		return (int) (context.getResources().getDisplayMetrics().scaledDensity * sp + 0.5f);
	}

	/**
	 * Reads an APK file's package info. The map holds "packageName", "versionName" and
	 * "versionCode" (as a String); it is empty when the file is missing or not an APK.
	 */
	public static java.util.Map<String, Object> getApkInfo(Context context, String apkPath) {
		java.util.Map<String, Object> info = new java.util.HashMap<String, Object>();
		// With flags 0 only basic package fields are read; a null result leaves the map empty, so
		// callers' get returns null.
		android.content.pm.PackageInfo pkg = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		if (pkg != null) {
			info.put("packageName", pkg.packageName);
			info.put("versionName", pkg.versionName);
			// The int version code is stored as text, for example "37", which getSavedVersionCode
			// casts straight back to String.
			info.put("versionCode", String.valueOf(pkg.versionCode));
		}
		return info;
	}

	/**
	 * True when the answer is a success (JsonUtils.isSuccess). Otherwise, when showToast is true,
	 * the server's "msg" is toasted (call it on the main thread then) and false is returned.
	 */
	public static boolean checkServerError(Context context, String response, boolean showToast) {
		if (JsonUtils.isSuccess(response)) {
			return true;
		}
		if (showToast) {
			// A response that is not a success but also not parseable JSON produces no toast.
			org.json.JSONObject json = JsonUtils.parse(response);
			if (json != null) {
				showToast(context, json.optString("msg"));
			}
		}
		return false;
	}

}
