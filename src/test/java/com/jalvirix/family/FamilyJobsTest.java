/*
 * Robolectric tests of the family-member jobs: the health overview tab, listing and deleting
 * members, editing details and the portrait, and picking a patient. Before each test a new account
 * is registered and signed in. Members are usually created through Family.addMember, which saves
 * the server's answer in FamilyDao, before the screen under test is built with
 * Robolectric.buildActivity. Screen-to-screen steps go through Family.next, which asserts the
 * intent a screen recorded and builds the target, and Family.giveResult, which hands a finished
 * picker's result back to its caller. row finds a list row by its text, and addPerson fills
 * AddPersonActivity through its picker screens.
 */
package com.jalvirix.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.ui.activity.FamilyFragment;
import com.jalvirix.ui.activity.records.MedicalActivity;
import com.jalvirix.ui.activity.records.TreatmentRecordsActivity;
import com.jalvirix.ui.activity.user.AddPersonActivity;
import com.jalvirix.ui.activity.user.ReportDetailsActivity;
import com.jalvirix.ui.activity.user.BloodTypeActivity;
import com.jalvirix.ui.activity.user.ChoosePatientActivity;
import com.jalvirix.ui.activity.user.ExceptionIndexActivity;
import com.jalvirix.ui.activity.user.CropImageForFriendActivity;
import com.jalvirix.ui.activity.user.FriendInfoActivity;
import com.jalvirix.ui.activity.user.RealName2Activity;
import com.jalvirix.ui.activity.user.SelectiPatientToRealName2Activity;
import com.jalvirix.ui.activity.user.UpdateHeightActivity;
import com.jalvirix.ui.activity.user.UpdateRealNameActivity;
import com.jalvirix.ui.gallery.activity.GalleryActivity;
import com.jalvirix.ui.activity.user.ChooseRelationActivity;
import com.jalvirix.ui.activity.user.FamilyMemberActivity;
import com.jalvirix.ui.activity.user.InputNameActivity;
import com.jalvirix.ui.activity.user.InputSFZNumActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The family jobs, through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {
	/**
	 * TemporaryFolder gives each test its own directory for the report photo and the portrait
	 * image, deleted after the test.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Before
	public void signIn() throws Exception {
		// The server is started before Family.signIn(), which registers a new phone number for
		// each test.
		TestSupport.server();
		Family.signIn();
	}

	@Test
	public void familyHealthOverview() throws Exception {
		// Only the self member gets an ID card number, and only that member gets a report.
		FamilyMember self = Family.addMember("张三", "本人", "110101199003071234");
		FamilyMember mother = Family.addMember("李四", "母亲", "");
		// a report was uploaded and interpreted before the start: the tab shows it when it first opens
		Family.uploadReport(self, "血红蛋白 95\n白细胞 5.0\n", dir.getRoot());
		// MainActivity is built directly, so it loads the members that were already saved.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.pump(1000);
		main.findViewById(R.id.tab_family).performClick();
		TestSupport.pump(1500);
		// the member list loaded at the start has the current member's records asked for again, no others
		assertFalse(org.robolectric.shadows.ShadowToast.showedToast("该亲友不存在"));
		View tab = null;
		// The overview lives in FamilyFragment, whose root view is searched for text and clicked
		// below.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FamilyFragment) {
				tab = f.getView();
			}
		}
		String shown = TestSupport.screenText(tab);
		// age comes from the server's answer when the member was added, so it matches what the tab
		// shows.
		assertTrue(shown, shown.contains("张三") && shown.contains(self.age));
		// the abnormal report and its abnormal index are listed; each opens its screen
		ListView reports = (ListView) tab.findViewById(R.id.list_exceptionreport);
		// One abnormal report is listed for the self member.
		assertEquals(1, reports.getCount());
		reports.performItemClick(reports.getChildAt(0), 0, 0);
		// The report screen must receive an "mraid" extra.
		assertNotNull(Family.next(main, ReportDetailsActivity.class).getIntent().getStringExtra("mraid"));
		assertTrue(shown, shown.contains("血红蛋白"));
		tab.findViewById(R.id.tv_exceptionIndex_more).performClick();
		// The exception index screen gets the member id as a String under "faimyId".
		assertEquals(String.valueOf(self.id), Family.next(main, ExceptionIndexActivity.class).getIntent().getStringExtra("faimyId"));
		tab.findViewById(R.id.layout_medicalReport).performClick();
		assertEquals(String.valueOf(self.id), Family.next(main, MedicalActivity.class).getIntent().getStringExtra("rid"));

		// switch to the mother: her (empty) overview, her details, her history
		main.findViewById(R.id.btn_more).performClick();
		TestSupport.pump(200);
		ListView members = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		int row = row(members, "李四");
		// The mother's row is clicked with its view, position and adapter id, as a tap would.
		members.performItemClick(members.getChildAt(row), row, members.getItemIdAtPosition(row));
		TestSupport.pump(1000);
		shown = TestSupport.screenText(tab);
		// After the switch, the first member's report item is gone from the tab.
		assertTrue(shown, shown.contains("李四") && !shown.contains("血红蛋白"));
		tab.findViewById(R.id.perfect_info).performClick();
		// The details screen gets the mother's id as an int; a missing extra would read 0 and
		// fail.
		assertEquals(mother.id, Family.next(main, FriendInfoActivity.class).getIntent().getIntExtra("id", 0));
		tab.findViewById(R.id.layout_history).performClick();
		// The history screen is keyed by the member's name under "faimyName".
		assertEquals("李四", Family.next(main, TreatmentRecordsActivity.class).getIntent().getStringExtra("faimyName"));
	}

	/** Fills in AddPersonActivity through its pickers and confirms; returns the member the server gave. */
	static FamilyMember addPerson(AddPersonActivity add, String name, String relation, String idCard) {
		// Each picker follows the same pattern: click the field, open the picker with Family.next,
		// fill it, complete, then hand its result back with Family.giveResult.
		add.findViewById(R.id.ll_name).performClick();
		InputNameActivity input = Family.next(add, InputNameActivity.class);
		((EditText) input.findViewById(R.id.edit_name)).setText(name);
		input.findViewById(R.id.tv_complete).performClick();
		Family.giveResult(add, input);
		// A null relation or ID card skips that picker, so the server gets the member without it.
		if (relation != null) {
			add.findViewById(R.id.ll_relation).performClick();
			ChooseRelationActivity choose = Family.next(add, ChooseRelationActivity.class);
			ListView relations = (ListView) choose.findViewById(R.id.list_departments);
			boolean found = false;
			// Only rows already laid out as child views are searched, and the trimmed row text
			// must equal the relation exactly.
			for (int i = 0; i < relations.getChildCount() && !found; i++) {
				if (TestSupport.screenText(relations.getChildAt(i)).trim().equals(relation)) {
					relations.getChildAt(i).performClick();
					found = true;
				}
			}
			// The whole list's text becomes the failure message when no row matches.
			assertTrue(TestSupport.screenText(relations), found);
			Family.giveResult(add, choose);
		}
		if (idCard != null) {
			add.findViewById(R.id.ll_SFZNum).performClick();
			InputSFZNumActivity sfz = Family.next(add, InputSFZNumActivity.class);
			((EditText) sfz.findViewById(R.id.input_value)).setText(idCard);
			sfz.findViewById(R.id.tv_complete).performClick();
			Family.giveResult(add, sfz);
		}
		// The name field has to show the picked name before the confirm button is pressed.
		assertEquals(name, ((TextView) add.findViewById(R.id.tv_realName)).getText().toString());
		add.findViewById(R.id.btn_confirm).performClick();
		TestSupport.pump(1000);
		// The member is read back from the local table by name; this returns null when no saved
		// member has that name, as the deletion test's null check relies on.
		return FamilyDao.query(RuntimeEnvironment.getApplication(), "name='" + name + "'", null, false);
	}


	/** The list row showing this text. */
	static int row(ListView list, String text) {
		// Returns the child index of the first laid-out row whose text contains the given text.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (TestSupport.screenText(list.getChildAt(i)).contains(text)) {
				return i;
			}
		}
		// The failure message lists everything the list shows.
		throw new AssertionError(text + " not in " + TestSupport.screenText(list));
	}

	@Test
	public void listAndDeleteFamilyMembers() throws Exception {
		Family.addMember("张三", "本人", "");
		Family.addMember("李四", "母亲", "");
		FamilyMemberActivity screen = Robolectric.buildActivity(FamilyMemberActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list_friends);
		// Both members added before the screen was built are listed.
		assertEquals(2, list.getCount());
		// the user himself can't be deleted: a long press offers nothing
		int self = row(list, "张三");
		// The long-click listener is called directly with the row's view, position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(self), self, list.getItemIdAtPosition(self));
		// getLatestDialog is still null, so no dialog has been shown in this test.
		assertEquals(null, ShadowDialog.getLatestDialog());
		int mother = row(list, "李四");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(mother), mother, list.getItemIdAtPosition(mother));
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Confirming the deletion sends it to the server; the pump waits for the answer.
		confirm.findViewById(R.id.userout_btn_sure).performClick();
		TestSupport.pump(1000);
		assertEquals(1, list.getCount());
		String shown = TestSupport.screenText(list);
		assertTrue(shown, shown.contains("张三") && !shown.contains("李四"));
		// The deleted member is also gone from the local table.
		assertEquals(null, FamilyDao.query(screen, "name='李四'", null, false));
	}

	@Test
	public void editMemberDetails() throws Exception {
		Family.addMember("李四", "母亲", "");
		FamilyMemberActivity members = Robolectric.buildActivity(FamilyMemberActivity.class).setup().get();
		ListView list = (ListView) members.findViewById(R.id.list_friends);
		// The only member is the first row.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		FriendInfoActivity info = Family.next(members, FriendInfoActivity.class);
		assertEquals("李四", ((TextView) info.findViewById(R.id.tv_friendName)).getText().toString());

		info.findViewById(R.id.ll_height).performClick();
		UpdateHeightActivity height = Family.next(info, UpdateHeightActivity.class);
		((EditText) height.findViewById(R.id.input_value)).setText("165");
		height.findViewById(R.id.tv_complete).performClick();
		Family.giveResult(info, height);
		TestSupport.pump(1000);
		// The screen shows 165 entered as "165cm", while the stored height below is the bare
		// "165".
		assertEquals("165cm", ((TextView) info.findViewById(R.id.tv_height)).getText().toString());

		info.findViewById(R.id.ll_bloodType).performClick();
		BloodTypeActivity blood = Family.next(info, BloodTypeActivity.class);
		ListView types = (ListView) blood.findViewById(R.id.bloodtype_list);
		int ab = row(types, "AB");
		// The click goes to the row's inner ll_childDepartment layout, where the choice is
		// handled.
		types.getChildAt(ab).findViewById(R.id.ll_childDepartment).performClick();
		Family.giveResult(info, blood);
		TestSupport.pump(1000);
		assertEquals("AB", ((TextView) info.findViewById(R.id.tv_bloodType)).getText().toString());

		info.findViewById(R.id.ll_realName).performClick();
		UpdateRealNameActivity rename = Family.next(info, UpdateRealNameActivity.class);
		((EditText) rename.findViewById(R.id.input_value)).setText("李小四");
		rename.findViewById(R.id.tv_complete).performClick();
		Family.giveResult(info, rename);
		TestSupport.pump(1000);
		assertEquals("李小四", ((TextView) info.findViewById(R.id.tv_friendName)).getText().toString());

		info.findViewById(R.id.modify_sex).performClick();
		// Item 1 of the sex dialog is the second choice, which the screen shows as the female
		// gender text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.pump(1000);
		assertEquals("女", ((TextView) info.findViewById(R.id.tv_friendGender)).getText().toString());

		// The member is looked up by the new name, so the rename, gender, height and blood type
		// all have to be stored together.
		FamilyMember kept = FamilyDao.query(info, "name='李小四'", null, false);
		assertEquals("女", kept.gender);
		assertEquals("165", kept.height);
		assertEquals("AB", kept.bloodType);
	}

	@Test
	public void editMemberPortrait() throws Exception {
		FamilyMember mother = Family.addMember("李四", "母亲", "");
		// The details screen is opened directly with the member's id under "id".
		Intent open = new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity.class).putExtra("id", mother.id);
		FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, open).setup().get();
		info.findViewById(R.id.riv_friendIcon).performClick();
		GalleryActivity gallery = Family.next(info, GalleryActivity.class);
		// the emulator's gallery is empty: hand back what it returns for a picked photo
		File photo = dir.newFile("photo.png");
		// A 400 by 300 PNG is written so that the crop screen has a real image to decode.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
		// The gallery's result is handed back by hand, with the photo path under "head_portrait".
		shadowOf(info).receiveResult(gallery.getIntent(), Activity.RESULT_OK,
				new Intent().putExtra("head_portrait", photo.getAbsolutePath()));
		CropImageForFriendActivity crop = Family.next(info, CropImageForFriendActivity.class);
		crop.findViewById(R.id.okBtn).performClick();
		TestSupport.pump(1500);
		// giveResult also asserts that the crop screen has finished.
		Family.giveResult(info, crop);
		String url = FamilyDao.query(info, "familyid=" + mother.id, null, false).headshotUrl;
		// The stored portrait URL points at the server.
		assertTrue(url, url.startsWith(TestSupport.server().baseUrl()));
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			// Reading one byte from the URL proves the server serves the uploaded image.
			assertTrue(in.read() >= 0);
		}
	}

	@Test
	public void pickThePatient() throws Exception {
		Family.addMember("张三", "本人", "");
		FamilyMember mother = Family.addMember("李四", "母亲", "");
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), ChoosePatientActivity.class);
		// The "extra" string is explicitly null here.
		pick.putExtra("extra", (CharSequence) null);
		ChoosePatientActivity choose = Robolectric.buildActivity(ChoosePatientActivity.class, pick).setup().get();
		ListView list = (ListView) choose.findViewById(R.id.list_friends);
		int row = row(list, "李四");
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		// A pick finishes the screen with RESULT_OK, the member's name under "result" and id under
		// "fid".
		assertTrue(choose.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		Intent result = shadowOf(choose).getResultIntent();
		assertEquals("李四", result.getStringExtra("result"));
		assertEquals(mother.id, result.getIntExtra("fid", 0));

		// booking picks only a verified patient: an unverified one is sent to verify first
		Family.verify(mother, "110101196001011228");
		Intent booking = new Intent(RuntimeEnvironment.getApplication(), SelectiPatientToRealName2Activity.class)
				.putExtra("extra", (String) null).putExtra("label", "booking");
		SelectiPatientToRealName2Activity select = Robolectric.buildActivity(SelectiPatientToRealName2Activity.class, booking).setup().get();
		// 300 ms lets the patient list load before rows are searched.
		TestSupport.pump(300);
		ListView patients = (ListView) select.findViewById(R.id.select_patient_list);
		int self = row(patients, "张三");
		patients.performItemClick(patients.getChildAt(self), self, patients.getItemIdAtPosition(self));
		// The unverified self member is sent on to RealName2Activity with the name filled in.
		assertEquals("张三", Family.next(select, RealName2Activity.class).getIntent().getStringExtra("name"));
		int verified = row(patients, "李四");
		patients.performItemClick(patients.getChildAt(verified), verified, patients.getItemIdAtPosition(verified));
		// The verified member finishes the picker, and the result carries the mother's id.
		assertTrue(select.isFinishing());
		assertEquals(mother.id, shadowOf(select).getResultIntent().getIntExtra("fid", 0));
	}
}
