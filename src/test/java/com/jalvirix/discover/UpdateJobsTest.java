/*
 * Robolectric tests of the app-update flow against the server that TestSupport.server() starts.
 * Each test first sets the installed versionName to 2.0.0 through the package manager shadow, so
 * the server's release counts as newer. One test takes the offer shown when MainActivity starts
 * and checks that the APK lands at AppConstants.UPDATE_APK_PATH. The other goes through the
 * settings screen's version row, watches the progress screen close, reads version.txt inside the
 * downloaded APK and checks that no ACTION_VIEW intent was started.
 */
package com.jalvirix.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.utils.NotificationUpdateActivity;
import com.jalvirix.ui.activity.user.UserSettingsActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Check for an app update, download the APK with progress, install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

	/**
	 * TestSupport.server() runs before MainActivity checks for an update.
	 */
	@Before
	public void server() {
		TestSupport.server();
	}

	/**
	 * Closing the screens after each test also lets late download work land first.
	 */
	@After
	public void close() {
		Screens.closeAll();
	}

	@Test
	public void startOffersTheUpdateAndAcceptingDownloadsIt() throws Exception {
		// getInternalMutablePackageInfo edits the package info the app will read, so this takes
		// effect before MainActivity starts.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.0.0";
		// The storage-write permission is granted before MainActivity starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// An APK left by an earlier test is removed, so the exists check below can only pass on
		// this run's download.
		new File(AppConstants.UPDATE_APK_PATH).delete();
		MainActivity main = Screens.open(MainActivity.class, null);
		// The update check runs on start; 2000 ms lets its answer arrive and the offer dialog
		// open.
		TestSupport.pump(2000);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		// The dialog shows the release notes text from the server.
		assertTrue(TestSupport.screenText(offer.getWindow().getDecorView()).contains("修复若干问题"));
		offer.findViewById(R.id.okBtn).performClick();
		// The download runs after the OK click; the pump gives it time to finish writing.
		TestSupport.pump(2500);
		assertTrue(new File(AppConstants.UPDATE_APK_PATH).exists());
	}

	@Test
	public void checkUpdateDownloadsTheApkWithProgressAndRefusesAnUnsignedOne() throws Exception {
		// the installed app is older than the released one
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.0.0";
		MainActivity main = Screens.open(MainActivity.class, null);
		TestSupport.pump(1000);
		main.findViewById(R.id.tab_person).performClick();
		main.findViewById(R.id.btn_setting).performClick();
		// Settings is started for a result, so the intent is read from the for-result queue.
		ShadowActivity.IntentForResult toSettings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(UserSettingsActivity.class.getName(), toSettings.intent.getComponent().getClassName());
		UserSettingsActivity settings = Screens.open(UserSettingsActivity.class, toSettings.intent);
		// The banner is visible only because the installed version is older.
		assertEquals(android.view.View.VISIBLE, settings.findViewById(R.id.settings_update_banner).getVisibility());
		settings.findViewById(R.id.settings_version).performClick();
		TestSupport.pump(1500);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.findViewById(R.id.okBtn).performClick();
		// the progress screen follows the download and closes when it is done
		NotificationUpdateActivity progress = Screens.open(NotificationUpdateActivity.class, new Intent());
		TestSupport.pump(2500);
		assertTrue(progress.isFinishing());
		File apk = new File(AppConstants.UPDATE_APK_PATH);
		// The APK is read as a zip; try-with-resources closes it even when an assertion fails.
		try (ZipFile zip = new ZipFile(apk)) {
			// version.txt inside the archive proves the file is the 2.1.0 release.
			assertEquals("2.1.0", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), StandardCharsets.UTF_8));
		}
		// not signed as the installed app: no installer is opened
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			assertNotEquals(Intent.ACTION_VIEW, started.getAction());
		}
	}
}
