/*
 * Drives the report-query screens end to end under Robolectric and checks what ends up shown,
 * stored locally or recorded on the server. Most tests open a screen with an Intent carrying a
 * label string and an extra, click its views, and pass each newly started Intent to Reports.next
 * to build the following screen. Before every test a server is set up, a fresh account is signed
 * in and one member is added without an id card. The static helpers at the end chain screens the
 * same way and are reused by several tests.
 */
package com.jalvirix.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.google.zxing.CaptureActivity;
import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.common.misc.CryptoHelper;
import com.jalvirix.common.misc.PdfModelDao;
import com.jalvirix.ui.activity.records.MedicalActivity;
import com.jalvirix.ui.activity.records.MedicalDetailActivity;
import com.jalvirix.ui.activity.records.ObtainRecordActivity;
import com.jalvirix.ui.activity.records.ObtainRecordResultActivity;
import com.jalvirix.ui.activity.user.ChooseHospitalActivity;
import com.jalvirix.ui.activity.user.ChoosePatientActivity;
import com.jalvirix.ui.activity.user.QueryTypeActivity;
import com.jalvirix.ui.activity.user.InputSFZNumActivity;
import com.jalvirix.ui.activity.user.RealName2Activity;
import com.jalvirix.ui.activity.user.SelectiPatientToRealName2Activity;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.ui.base.BaseFragment;
import org.robolectric.shadows.ShadowDialog;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.net.MedicalRecordRequest;
import com.jalvirix.net.RequestBuilder;
import server.ReportRoutes;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The report query jobs, through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

	/**
	 * The member added here gets a null id card, so it is not verified; the real-name test relies
	 * on picking exactly this member.
	 */
	@Before
	public void signIn() throws Exception {
		TestSupport.server();
		Reports.signIn();
		Reports.member("张三", "本人", null);
	}


	/**
	 * The query screen is opened directly with the scan label and a barcode extra, so no hospital
	 * is chosen; the barcode must appear prefilled in the barcode field.
	 */
	@Test
	public void aCodeScannedOnTheHomeScreenNeedsNoHospital() throws Exception {
		// as MainActivity / MainFragment open the query screen with a scan result
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ObtainRecordActivity.class)
				.putExtra("label", RuntimeEnvironment.getApplication().getString(R.string.report_scan)).putExtra("extra", "1002003002");
		Activity obtain = Robolectric.buildActivity(ObtainRecordActivity.class, open).setup().get();
		assertEquals("1002003002", ((EditText) obtain.findViewById(R.id.edt_barcode)).getText().toString());
		// A patient still has to be picked before confirm.
		pickPatient(obtain, "张三");
		obtain.findViewById(R.id.btn_confirm).performClick();
		Activity result = Reports.next(obtain, ObtainRecordResultActivity.class);
		// The result screen opens the detail screen only after the server answers, so the pump
		// comes before Reports.next reads the next started activity.
		TestSupport.pump(2000);
		Activity detail = Reports.next(result, MedicalDetailActivity.class);
		assertTrue(Reports.rowText(detail.getWindow().getDecorView()).contains("放射科"));
	}

	/**
	 * A barcode that yields no record leaves the result screen showing its error layout rather
	 * than opening a detail screen.
	 */
	@Test
	public void anUnknownBarcodeShowsTheErrorPanel() throws Exception {
		Activity obtain = obtainScreen(R.string.report_scan, "999999999");
		pickPatient(obtain, "张三");
		obtain.findViewById(R.id.btn_confirm).performClick();
		Activity result = Reports.next(obtain, ObtainRecordResultActivity.class);
		TestSupport.pump(2000);
		assertEquals(View.VISIBLE, result.findViewById(R.id.layout_error).getVisibility());
	}

	@Test
	public void theHotlineIsNotCalledWhenTheCallPermissionIsRefused() throws Exception {
		Activity obtain = obtainScreen(R.string.report_scan, "999999999");
		pickPatient(obtain, "张三");
		obtain.findViewById(R.id.btn_confirm).performClick();
		ObtainRecordResultActivity result = Reports.next(obtain, ObtainRecordResultActivity.class);
		TestSupport.pump(2000);
		result.findViewById(R.id.phone).performClick();
		// The prompt started by the phone click is taken off the queue here, so the final check
		// sees only what happens after the refusal.
		shadowOf(result).getNextStartedActivity(); // the permission prompt
		// the user refuses the permission the hotline link asks for
		result.onRequestPermissionsResult(110, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
		// With the denial delivered under request code 110, no further activity, such as a dialer,
		// may be started.
		assertNull(shadowOf(result).getNextStartedActivity());
	}



	@Test
	public void queryPhysicalExamReport() throws Exception {
		// The detail screen's text is collected from the whole window and must contain the exam
		// department.
		String shown = Reports.rowText(physicalExamReport().getWindow().getDecorView());
		assertTrue(shown, shown.contains("体检中心"));
	}

	/** The exam's report is a PDF: opening it downloads it, kept encrypted. */
	@Test
	public void physicalExamPdfIsDownloadedEncrypted() throws Exception {
		Activity detail = physicalExamReport();
		GridView grid = detail.findViewById(R.id.grid);
		// The first grid cell is clicked with position 0 and id 0.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// on mobile data the download is confirmed first
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// The download is expected as the single file in the cache's PDF folder, and its key flag
		// is looked up by file name and the signed-in user's uid.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "PDF");
		String uid = UserDao.findFirstByState0(RuntimeEnvironment.getApplication()).uid;
		// "1": the downloaded file is marked encrypted
		for (int i = 0; i < 50 && !(dir.list() != null && dir.list().length == 1 && PdfModelDao.getPdfKey(dir.list()[0], uid).equals("1")); i++) {
			TestSupport.pump(100);
		}
		// If polling ran out with no file, dir.list()[0] throws here; "plain" is a scratch file
		// that receives the decrypted copy.
		File saved = new File(dir, dir.list()[0]), plain = new File(dir, "plain");
		// ISO-8859-1 maps each byte to one char, so this compares raw bytes: the saved file must
		// not start with the PDF header, while its decrypted copy must.
		assertFalse(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		assertTrue(new CryptoHelper().processFile(Cipher.DECRYPT_MODE, saved.getPath(), plain.getPath(), "PDF_KEY_PLACEHOLDER"));
		assertTrue(new String(Files.readAllBytes(plain.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
	}

	/**
	 * Adds a member verified with an id card and picks a hospital from the list opened for region
	 * 4401. It then chooses that member on the real-name patient list and requests an SMS code for
	 * the typed phone. Finally it types the code the server last issued, confirms, and follows the
	 * result screen on to the detail screen.
	 */
	private Activity physicalExamReport() throws Exception {
		Reports.member("李四", "父亲", "440104198001011234");
		Activity hospitals = hospitalScreen(R.string.medical_report, "4401");
		Reports.clickRow(hospitals, R.id.hospital_listview, "广州市第一人民医院");
		Activity obtain = Reports.next(hospitals, ObtainRecordActivity.class);
		obtain.findViewById(R.id.layout_name).performClick();
		Activity choose = Reports.next(obtain, SelectiPatientToRealName2Activity.class);
		Reports.clickRow(choose, R.id.select_patient_list, "李四");
		Reports.giveResult(obtain, choose);
		((EditText) obtain.findViewById(R.id.edt_phone)).setText("13712345678");
		obtain.findViewById(R.id.tv_erification).performClick();
		// The code exists on the server only after the request is handled, so the pump must run
		// before lastCode is read.
		TestSupport.pump(1000);
		((EditText) obtain.findViewById(R.id.edt_erification)).setText(TestSupport.server().lastCode("13712345678"));
		obtain.findViewById(R.id.btn_confirm).performClick();
		Activity result = Reports.next(obtain, ObtainRecordResultActivity.class);
		TestSupport.pump(2000);
		return Reports.next(result, MedicalDetailActivity.class);
	}

	@Test
	public void reportReadyReminderForAVisit() throws Exception {
		// With an empty extra the hospital list opens under the reminder label; confirming must
		// register a reminder for the picked member's id and hospital GZ001.
		Activity hospitals = hospitalScreen(R.string.report_remaind, "");
		Reports.clickRow(hospitals, R.id.hospital_listview, "广州市第一人民医院");
		Activity obtain = Reports.next(hospitals, ObtainRecordActivity.class);
		FamilyMember me = pickPatient(obtain, "张三");
		obtain.findViewById(R.id.btn_confirm).performClick();
		TestSupport.pump(1500);
		assertTrue(ReportRoutes.reminded(String.valueOf(me.id), "GZ001"));
	}

	@Test
	public void reminderRefusesAWrongPhone() throws Exception {
		// A five-digit phone is rejected with the phone-format toast, and no reminder is
		// registered.
		Activity obtain = obtainScreen(R.string.report_remaind, "");
		FamilyMember me = pickPatient(obtain, "张三");
		((EditText) obtain.findViewById(R.id.edt_phone)).setText("12345");
		obtain.findViewById(R.id.btn_confirm).performClick();
		TestSupport.pump(1000);
		assertTrue(ShadowToast.showedToast(obtain.getString(R.string.toast_phone_num_input_right)));
		assertFalse(ReportRoutes.reminded(String.valueOf(me.id), "GZ001"));
	}

	@Test
	public void quickReportCheckForAFamilyMember() throws Exception {
		FamilyMember father = Reports.member("王五", "父亲", "440104196003031234");
		// The member's barcode query is made directly through the request API first, so the member
		// already has a record when the quick check runs.
		MedicalRecordRequest records = (MedicalRecordRequest) new RequestBuilder<>().create(RequestBuilder.RequestType.MEDICAL);
		TestSupport.Answer got = new TestSupport.Answer();
		records.getRecord(RuntimeEnvironment.getApplication(), got, "GZ001", "barcode", "1002003002", father, "", "");
		got.await();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.pump(1500);
		// The quick-check entry goes through the patient list straight to the result screen, with
		// no query screen in between.
		main.findViewById(R.id.layout_quick_checkReport).performClick();
		Activity choose = Reports.next(main, ChoosePatientActivity.class);
		Reports.clickRow(choose, R.id.list_friends, "王五");
		Activity result = Reports.next(choose, ObtainRecordResultActivity.class);
		TestSupport.pump(2000);
		Activity detail = Reports.next(result, MedicalDetailActivity.class);
		String shown = Reports.rowText(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("放射科"));
	}

	@Test
	public void quickCheckAsksAnUnverifiedMemberForRealName() throws Exception {
		// Opened as the quick-check entry would open it, with extra 1; picking the unverified
		// member from setup leads to the real-name screen instead of results.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChoosePatientActivity.class)
				.putExtra("label", RuntimeEnvironment.getApplication().getString(R.string.quick_check_report)).putExtra("extra", 1);
		Activity choose = Robolectric.buildActivity(ChoosePatientActivity.class, open).setup().get();
		Reports.clickRow(choose, R.id.list_friends, "张三");
		RealName2Activity realName = Reports.next(choose, RealName2Activity.class);
		// the ID number typed on its own screen, then confirm: the check's answer closes the loading dialog
		realName.findViewById(R.id.edt_cid).performClick();
		InputSFZNumActivity number = Reports.next(realName, InputSFZNumActivity.class);
		((EditText) number.findViewById(R.id.input_value)).setText("110101199001011234");
		number.findViewById(R.id.tv_complete).performClick();
		// Reports.giveResult asserts the number screen has finished before its result is handed
		// back.
		Reports.giveResult(realName, number);
		realName.findViewById(R.id.btn_confirm).performClick();
		TestSupport.pump(1500);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void queryReportOnTheOlderHomeTab() throws Exception {
		// the tab the app's tab host makes for a type other than its five
		MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Type 5 goes to the fragment factory; commitNow adds the tab into the content view
		// synchronously, so its views exist before the pump.
		android.support.v4.app.Fragment older = BaseFragment.createFragmentForType(5);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, older).commitNow();
		TestSupport.pump(1500);
		View tab = older.getView();
		// The member is picked by clicking its shown name anywhere in the tab's view tree.
		assertTrue(clickText(tab, "张三"));
		tab.findViewById(R.id.edit_hospital).performClick();
		Dialog hospitals = ShadowDialog.getLatestDialog();
		ListView list = (ListView) hospitals.findViewById(R.id.formcustomspinner_list);
		// Rows are built fresh from the adapter, and every row whose text matches is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (Reports.rowText(list.getAdapter().getView(i, null, list)).contains("广州市第一人民医院"))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		((EditText) tab.findViewById(R.id.edit_attendance_card)).setText("GZ10001");
		((EditText) tab.findViewById(R.id.edit_reserved_phone)).setText("13712345678");
		((EditText) tab.findViewById(R.id.edit_erification_code)).setText("1234");
		// The result screen is started from the host activity, so Reports.next reads it from host.
		tab.findViewById(R.id.confirm).performClick();
		Activity result = Reports.next(host, ObtainRecordResultActivity.class);
		TestSupport.pump(2000);
		assertEquals(View.VISIBLE, result.findViewById(R.id.layout_sucess_desc).getVisibility());
		// the member's records now hold the hospital's two reports under that card
		TestSupport.Answer records = new TestSupport.Answer();
		// The member is read back by name to get the id for a records request, whose body must
		// list both departments.
		FamilyMember me = FamilyDao.query(host, "name='张三'", null, false);
		((MedicalRecordRequest) new RequestBuilder<>().create(RequestBuilder.RequestType.MEDICAL))
				.getMedicalRecords(host, records, String.valueOf(me.id));
		String body = records.await().toString();
		assertTrue(body, body.contains("检验科") && body.contains("放射科"));
	}

	/** Clicks the item (or the nearest clickable one around it) that shows text. */
	static boolean clickText(View view, String text) {
		// Matches the whole text, then walks up the parents to the first view with a click
		// listener, so a label inside a clickable row clicks the row. If none has a listener, the
		// search goes on.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
				if (v.hasOnClickListeners()) return v.performClick();
		}
		// Depth-first over the children, stopping at the first click that returns true; false when
		// nothing matched or nothing was clickable.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	/** The phone query screen, opened from the query types of hospital 1. */
	static Activity phoneQueryScreen() {
		// Goes from the hospital list to the query-type screen, whose search entry must start the
		// query screen.
		Activity hospitals = hospitalScreen(R.string.report_scan, "");
		Reports.clickRow(hospitals, R.id.hospital_listview, "广州市第一人民医院");
		Activity types = Reports.next(hospitals, QueryTypeActivity.class);
		types.findViewById(R.id.layout_search).performClick();
		return Reports.next(types, ObtainRecordActivity.class);
	}

	/** The hospital list as the home screen opens it for this label. */
	static Activity hospitalScreen(int label, String extra) {
		// The label is sent as resolved text, not as a resource id.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChooseHospitalActivity.class)
				.putExtra("label", RuntimeEnvironment.getApplication().getString(label)).putExtra("extra", extra);
		Activity hospitals = Robolectric.buildActivity(ChooseHospitalActivity.class, open).setup().get();
		TestSupport.pump(1000);
		return hospitals;
	}

	/** The query screen as the query-type screen opens it for hospital 1. */
	static Activity obtainScreen(int label, String extra) {
		// Setting hid to 1 and from to an empty string opens the query screen without passing
		// through the hospital list.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ObtainRecordActivity.class)
				.putExtra("label", RuntimeEnvironment.getApplication().getString(label)).putExtra("extra", extra).putExtra("from", "")
				.putExtra("hid", 1);
		Activity obtain = Robolectric.buildActivity(ObtainRecordActivity.class, open).setup().get();
		TestSupport.pump(500);
		return obtain;
	}

	/** Picks the patient through the patient list the query screen opens. */
	static FamilyMember pickPatient(Activity obtain, String name) {
		obtain.findViewById(R.id.layout_name).performClick();
		Activity choose = Reports.next(obtain, ChoosePatientActivity.class);
		Reports.clickRow(choose, R.id.list_friends, name);
		Reports.giveResult(obtain, choose);
		// The member is looked up by the fid the patient list put in its result; the fid falls
		// back to -1 when that extra is missing.
		return FamilyDao.query(obtain, "familyid=" + shadowOf(choose).getResultIntent().getIntExtra("fid", -1), null, false);
	}
}
