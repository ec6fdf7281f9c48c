/*
 * Robolectric tests that drive the real family screens to check two refusals: renaming a member
 * whose identity is verified, and deleting a member the server no longer has. Each test adds
 * members through the Family helper and opens activities with Robolectric. It then clicks views
 * and pumps the main looper so posted work and server replies run. Only after that does it check
 * toasts, list text and the local database.
 */
package com.jalvirix.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.ui.activity.user.AddPersonActivity;
import com.jalvirix.ui.activity.user.ChooseHospitalActivity;
import com.jalvirix.ui.activity.user.FamilyMemberActivity;
import com.jalvirix.ui.activity.user.FriendInfoActivity;
import com.jalvirix.ui.activity.user.InputNameActivity;
import com.jalvirix.ui.activity.user.UpdateRealNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the family jobs rest on, and their refusals. */
@RunWith(RobolectricTestRunner.class)
public class FamilyRulesTest {

	@Before
	public void signIn() throws Exception {
		// The server is set up before signing in, the same order Records.signIn keeps.
		TestSupport.server();
		Family.signIn();
	}



	@Test
	public void aVerifiedMembersNameCantBeChanged() throws Exception {
		// The member is verified before any screen opens, so the info screen loads it already in
		// that state.
		FamilyMember mother = Family.verify(Family.addMember("李四", "母亲", ""), "110101196001011228");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity.class).putExtra("id", mother.id);
		FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, open).setup().get();
		info.findViewById(R.id.ll_realName).performClick();
		// Builds the activity that the click on the name row started, using the intent that row
		// sent.
		UpdateRealNameActivity rename = Family.next(info, UpdateRealNameActivity.class);
		((EditText) rename.findViewById(R.id.input_value)).setText("李小四");
		rename.findViewById(R.id.tv_complete).performClick();
		// Robolectric does not deliver activity results on its own, so the rename result is handed
		// back to the info screen by hand; the refusal happens on that path.
		Family.giveResult(info, rename);
		TestSupport.pump(1000);
		assertTrue(ShadowToast.showedToast("已实名认证，不能修改姓名"));
		// The shown name and the database row must both keep the old name, so a refused rename
		// leaves no local change.
		assertEquals("李四", ((TextView) info.findViewById(R.id.tv_friendName)).getText().toString());
		assertEquals("李四", FamilyDao.query(info, "familyid=" + mother.id, null, false).name);
	}

	@Test
	public void deletingAMemberGoneFromTheServerShowsWhy() throws Exception {
		Family.addMember("张三", "本人", "");
		FamilyMember mother = Family.addMember("李四", "母亲", "");
		FamilyMemberActivity screen = Robolectric.buildActivity(FamilyMemberActivity.class).setup().get();
		// The member is removed on the server after the list has loaded, so the row is still on
		// screen for the long press.
		Family.deleteOnServer(mother);
		ListView list = (ListView) screen.findViewById(R.id.list_friends);
		int row = FamilyJobsTest.row(list, "李四");
		// The listener is called directly with the row view found by its name, as a long press
		// would.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, list.getItemIdAtPosition(row));
		ShadowDialog.getLatestDialog().findViewById(R.id.userout_btn_sure).performClick();
		TestSupport.pump(1000);
		assertTrue(ShadowToast.showedToast("该亲友不存在"));
		// After the failure toast the row stays in the list.
		assertTrue(TestSupport.screenText(list).contains("李四"));
	}
}
