package com.jalvirix.common.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.jalvirix.R;

/**
 * Colours the status bar of a screen that draws its own title bar. initStatusBar is also what
 * callers named apply, setup and ActivityUtils.setup. Before Android 5.0 nothing changes.
 */
public final class StatusBarUtils {

	private StatusBarUtils() {
	}

	public static void initStatusBar(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(activity.getResources().getColor(R.color.common_status_bar));
	}
}
