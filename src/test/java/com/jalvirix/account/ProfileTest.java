/*
 * Walks the profile screen of a signed-in user. The nickname is changed through a screen started
 * for a result, and the avatar goes through a picked picture, the crop screen and an upload. Each
 * result is handed back to the profile by hand. The stored user is then checked for the new
 * nickname and the uploaded picture's address.
 */
package com.jalvirix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.activity.user.AlterNickNameActivity;
import com.jalvirix.ui.activity.user.CropImageActivity;
import com.jalvirix.ui.activity.user.UserInfoManagerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The profile screen, its nickname and its avatar (picked, cropped, uploaded). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ProfileTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void profileNicknameAndAvatar() throws Exception {
		Accounts.signedIn("13900000051", "secret51");
		ActivityController<UserInfoManagerActivity> screen = Robolectric.buildActivity(UserInfoManagerActivity.class, new Intent()).setup();
		UserInfoManagerActivity profile = screen.get();
		assertEquals("13900000051", ((TextView) profile.findViewById(R.id.userinfo_phone)).getText().toString());

		profile.findViewById(R.id.userinfo_nickname_row).performClick();
		ShadowActivity.IntentForResult nick = shadowOf(profile).getNextStartedActivityForResult();
		// The profile is paused while the nickname screen runs and resumed after its result, in
		// the order a device would use; the new nickname is read only after the resume.
		screen.pause();
		AlterNickNameActivity alter = Robolectric.buildActivity(AlterNickNameActivity.class, nick.intent).setup().get();
		((EditText) alter.findViewById(R.id.txt_phone_num)).setText("小明");
		alter.findViewById(R.id.tv_complete).performClick();
		TestSupport.pump(1500);
		assertTrue(alter.isFinishing());
		shadowOf(profile).receiveResult(nick.intent, shadowOf(alter).getResultCode(), shadowOf(alter).getResultIntent());
		screen.resume();
		assertEquals("小明", ((TextView) profile.findViewById(R.id.userinfo_nickname)).getText().toString());

		profile.findViewById(R.id.userinfo_avatar_row).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		// the gallery (the device's pictures) answers with the picked file's path
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		// A 300x300 solid blue PNG in the cache gives the crop screen a real file to read.
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The path travels in the "head_portrait" extra, and a RESULT_OK answer makes the profile
		// start the crop screen for a result.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("head_portrait", picture.getAbsolutePath()));
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		cropper.findViewById(R.id.okBtn).performClick();
		// The pump lets the upload reply arrive before the stored user is read.
		TestSupport.pump(2000);
		assertTrue(cropper.isFinishing());
		UserInfo user = UserDao.findFirstByState0(RuntimeEnvironment.getApplication());
		assertEquals("小明", user.nickName);
		// The stored user keeps the nickname set above and holds a headshot URL under
		// /api/user/headshot/file, the same value the crop screen returns as "data".
		assertTrue(user.headshotUrl.contains("/api/user/headshot/file"));
		assertEquals(user.headshotUrl, shadowOf(cropper).getResultIntent().getStringExtra("data"));
		// Handing the crop result back checks that the profile accepts it without error.
		shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}
}
