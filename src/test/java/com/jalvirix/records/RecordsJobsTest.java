/*
 * Robolectric tests of the medical-record jobs run through the real activities against a local
 * server: listing, uploading, the record detail, interpretation, abnormal items and printing.
 * Before each test the server is made fresh, a user is registered with one family member, and a
 * city is put in AppLocation for the pickers. Records helpers prepare server data by uploading and
 * interpreting photos straight through the network layer. The tests then open screens by intent
 * and follow each started activity with Records.next. They hand results back with receiveResult
 * and pump the looper so replies reach the UI before screen text, toasts or database rows are
 * checked.
 */
package com.jalvirix.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.common.misc.UploaderHelper;
import com.jalvirix.dao.MedicalRecordAttachDao;
import com.jalvirix.entities.AppLocation;
import com.jalvirix.entities.Area;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.MedicalRecordAttach;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.activity.records.AnalyzeReportActivity;
import com.jalvirix.ui.activity.records.AutoPickActivity;
import com.jalvirix.ui.activity.records.AutoPrintActivity;
import com.jalvirix.ui.activity.records.ImagePagerActivity;
import com.jalvirix.ui.activity.records.MedicalDetailActivity;
import com.jalvirix.ui.activity.records.MedicalActivity;
import com.jalvirix.ui.activity.records.UpLoadMedicaRecordActivity;
import com.jalvirix.ui.activity.records.UploadProgressActivity;
import com.jalvirix.ui.activity.user.ExceptionIndexActivity;
import com.jalvirix.ui.activity.user.ExceptionIndicatorActivity;
import com.jalvirix.ui.activity.user.ExceptionReportActivity;
import com.jalvirix.ui.activity.user.FullScreenPictureActivity;
import com.jalvirix.ui.activity.user.MedicalInfoActivity;
import com.jalvirix.ui.activity.user.ReportDetailsActivity;
import com.jalvirix.ui.adapter.ImageGridAdapter;
import com.jalvirix.ui.gallery.activity.GalleryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The records jobs, through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {
	/**
	 * Set again before every test; the server is kept for its lock, which confirmDelete holds.
	 */
	private StandInServer server;
	private UserInfo user;
	private FamilyMember member;

	@Before
	public void signIn() throws Exception {
		server = TestSupport.server();
		user = Records.signIn();
		member = TestSupport.member(user, "张建国");
		// The city the app placed the user in at start (the pickers list its hospitals).
		AppLocation.getInstance().area = new Area();
		AppLocation.getInstance().area.uid = 4403;
	}

	/** The family tab opens a member's records with the member id as "rid". */
	private MedicalActivity openRecords() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedicalActivity.class);
		intent.putExtra("rid", String.valueOf(member.id));
		MedicalActivity records = Robolectric.buildActivity(MedicalActivity.class, intent).setup().get();
		// Gives the list time to load the member's visits from the server before a test reads the
		// screen.
		TestSupport.pump(2500);
		return records;
	}

	@Test
	public void browseRecordsAndPullToRefresh() throws Exception {
		Records.upload(user, member, "广州市第一人民医院", "2026-11-02", Records.photo("a.jpg", "血红蛋白 95"));
		MedicalActivity records = openRecords();
		String shown = Records.screen(records);
		// The header carries the member's name, and the visit date shows as month and day only, so
		// 2026-11-02 appears as 11-02.
		assertTrue(shown, shown.contains("张建国"));
		assertTrue(shown, shown.contains("广州市第一人民医院"));
		assertTrue(shown, shown.contains("11-02"));

		Records.upload(user, member, "武汉协和医院", "2026-12-01", Records.photo("b.jpg", "白细胞 5"));
		// The open list does not refresh itself, so the second upload only shows after a pull.
		assertFalse(Records.screen(records).contains("武汉协和医院"));
		Records.find(records.getWindow().getDecorView(), PullToRefreshListView.class).setRefreshing(); // pulled down
		TestSupport.pump(2500);
		// The refreshable list is looked up again after the refresh before scrolling it.
		ListView list = Records.find(records.getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
		list.setSelection(list.getCount() - 1); // scrolls down to the newest visit
		TestSupport.pump(300);
		// screenText reads only views that are laid out, which is why the list is scrolled first.
		assertTrue(Records.screen(records), Records.screen(records).contains("武汉协和医院"));
	}

	@Test
	public void uploadPhotosOfARecord() throws Exception {
		MedicalActivity records = openRecords();
		records.findViewById(R.id.tv_upload_report).performClick();
		// Tapping upload opens the gallery, whose choice is then handed back by hand.
		GalleryActivity gallery = Records.next(records, GalleryActivity.class);
		// The gallery hands back the photos ticked in it.
		Intent picked = new Intent().putStringArrayListExtra("datas", new ArrayList<String>(Arrays.asList(
				Records.photo("p1.jpg", "血红蛋白 160"), Records.photo("p2.jpg", "白细胞 12"))));
		// The result is keyed by the gallery's own intent so the records screen matches it to its
		// request.
		shadowOf(records).receiveResult(gallery.getIntent(), Activity.RESULT_OK, picked);
		// Once the photos come back, the records screen goes on to the upload form for them.
		UpLoadMedicaRecordActivity upload = Records.next(records, UpLoadMedicaRecordActivity.class);
		assertTrue(Records.screen(upload), Records.screen(upload).contains("张建国"));
		pick(upload, R.id.layout_hospital, "深圳市人民医院");
		pick(upload, R.id.layout_keshi, "骨科");
		upload.findViewById(R.id.tv_upload).performClick();
		// The form closes at once and the sending runs in the background uploader, hence the long
		// pump that follows.
		assertTrue(upload.isFinishing());
		TestSupport.pump(4000);
		// Both picked photos must have reached the uploader's sent list.
		assertTrue(UploaderHelper.getInstance().getUploadedFiles().size() == 2);
		// The upload icon's screen: nothing left to send, so no "upload again".
		UploadProgressActivity progress = Robolectric.buildActivity(UploadProgressActivity.class).setup().get();
		// The upload_again action appears only while something is left to send.
		assertFalse(Records.screen(progress).contains(progress.getString(R.string.upload_again)));

		// Pulling down refreshes the list so the new visit loads from the server.
		Records.find(records.getWindow().getDecorView(), PullToRefreshListView.class).setRefreshing();
		TestSupport.pump(2500);
		String shown = Records.screen(records);
		// The visit date defaults to today.
		assertTrue(shown, shown.contains("深圳市人民医院") && shown.contains(new SimpleDateFormat("MM-dd").format(new Date())));
	}

	/** Opens the hospital or department picker, types a name and takes it. */
	private static void pick(UpLoadMedicaRecordActivity upload, int row, String name) {
		upload.findViewById(row).performClick();
		// Each picker row opens the same auto-complete screen.
		AutoPickActivity picker = Records.next(upload, AutoPickActivity.class);
		((EditText) picker.findViewById(R.id.tv_auto)).setText(name);
		// Lets the typed text be filtered before the typed name is taken.
		TestSupport.pump(300);
		// The header row takes the typed name as the choice, which finishes the picker.
		picker.findViewById(R.id.layout_header).performClick();
		assertTrue(picker.isFinishing());
		// The picker's result code and intent are relayed to the form, since Robolectric does not
		// pass them on.
		shadowOf(upload).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue(Records.screen(upload).contains(name));
	}

	@Test
	public void recordDetailViewDeleteAndEdit() throws Exception {
		Records.upload(user, member, "广州市第一人民医院", "2026-10-08", Records.photo("d1.jpg", "血红蛋白 120"));
		Records.upload(user, member, "广州市第一人民医院", "2026-10-08", Records.photo("d2.jpg", "白细胞 4"));
		MedicalActivity records = openRecords();
		ListView list = Records.find(records.getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
		// Position 1 is the first visit, because the refreshable list keeps a header row at
		// position 0.
		list.performItemClick(list.getChildAt(1), 1, 0);
		MedicalDetailActivity detail = Records.next(records, MedicalDetailActivity.class);
		TestSupport.pump(500);
		assertTrue(Records.screen(detail).contains("广州市第一人民医院"));
		GridView photos = (GridView) detail.findViewById(R.id.grid);
		// Two uploads with the same hospital and date form one visit holding two photos.
		assertEquals(2, photos.getAdapter().getCount());

		photos.performItemClick(photos.getChildAt(0), 0, 0);
		// Confirms the prompt shown before a photo opens; the pager then starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		Records.next(detail, ImagePagerActivity.class);

		// The long-press listener is called directly on the second photo to bring up the delete
		// dialog.
		photos.getOnItemLongClickListener().onItemLongClick(photos, photos.getChildAt(1), 1, 0);
		confirmDelete();
		TestSupport.pump(1500);
		// The grid drops the deleted photo after the server reply.
		assertEquals(1, photos.getAdapter().getCount());

		detail.findViewById(R.id.btn_more).performClick();
		// The more button opens a popup window; its modify button leads to the record's info
		// screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_modify).performClick();
		MedicalInfoActivity info = Records.next(detail, MedicalInfoActivity.class);
		info.findViewById(R.id.layout_hospital2).performClick();
		AutoPickActivity picker = Records.next(info, AutoPickActivity.class);
		((EditText) picker.findViewById(R.id.tv_auto)).setText("武汉协和医院");
		TestSupport.pump(300);
		picker.findViewById(R.id.layout_header).performClick();
		// The picked hospital goes back to the info screen, which saves it on tv_complete.
		shadowOf(info).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		info.findViewById(R.id.tv_complete).performClick();
		TestSupport.pump(1500);
		// The info screen finishes only once the save has gone through.
		assertTrue(info.isFinishing());
		list = Records.find(records.getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
		// The records list is refreshed so the changed hospital is loaded.
		Records.find(records.getWindow().getDecorView(), PullToRefreshListView.class).setRefreshing();
		TestSupport.pump(2500);
		assertTrue(Records.screen(records), Records.screen(records).contains("武汉协和医院"));
	}

	@Test
	public void aPhotoAfterAPdfOpensItselfAfterTheDataPrompt() throws Exception {
		Records.upload(user, member, "广州市第一人民医院", "2026-10-10", Records.photo("p0.pdf", "%PDF-1.4 化验单"));
		Records.upload(user, member, "广州市第一人民医院", "2026-10-10", Records.photo("p1.jpg", "血红蛋白 120"));
		Records.upload(user, member, "广州市第一人民医院", "2026-10-10", Records.photo("p2.jpg", "白细胞 4"));
		MedicalDetailActivity detail = openDetail();
		GridView photos = (GridView) detail.findViewById(R.id.grid);
		// Grid position 1 is the first photo after the PDF.
		photos.performItemClick(photos.getChildAt(1), 1, 0);
		// on mobile data a large photo not yet loaded asks first
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		Intent pager = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		int index = pager.getIntExtra(ImageGridAdapter.EXTRA_INDEX, -1);
		// The pager counts photos only, so grid position 1 becomes pager index 0 once the PDF at
		// position 0 is left out.
		assertEquals(0, index);
		// The address at that index must name the same attachment as the id extra, so index and id
		// agree.
		assertTrue(pager.getStringArrayExtra(ImageGridAdapter.EXTRA_URLS)[index].endsWith("mraid=" + pager.getStringExtra(ImageGridAdapter.EXTRA_ID)));
	}

	@Test
	public void deletingTheLastPhotoClosesTheRecordDetail() throws Exception {
		Records.upload(user, member, "广州市第一人民医院", "2026-10-09", Records.photo("l1.jpg", "血红蛋白 120"));
		MedicalDetailActivity detail = openDetail();
		GridView photos = (GridView) detail.findViewById(R.id.grid);
		photos.getOnItemLongClickListener().onItemLongClick(photos, photos.getChildAt(0), 0, 0);
		confirmDelete();
		TestSupport.pump(1500);
		// With no photos left the detail screen closes itself.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void interpretReportIntoItsDetail() throws Exception {
		Records.upload(user, member, "广州市第一人民医院", "2026-09-01", Records.photo("i1.jpg", "血红蛋白 160\n白细胞 5"));
		MedicalDetailActivity detail = openDetail();
		detail.findViewById(R.id.btn_more).performClick();
		// The popup's interpret button opens the analysis screen for this visit.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_unscramble).performClick();
		AnalyzeReportActivity analyze = Records.next(detail, AnalyzeReportActivity.class);
		TestSupport.pump(1500);
		// The two lines of the photo text give two items, one of them flagged as abnormal.
		assertTrue(Records.screen(analyze), Records.screen(analyze).contains("共2项，异常1项"));
		ListView results = (ListView) analyze.findViewById(R.id.listView);
		results.performItemClick(results.getChildAt(0), 0, 0);
		ReportDetailsActivity report = Records.next(analyze, ReportDetailsActivity.class);
		TestSupport.pump(1500);
		String shown = Records.screen(report);
		// The high value is shown with its unit and an up arrow.
		assertTrue(shown, shown.contains("血红蛋白") && shown.contains("160 g/L ↑") && shown.contains("白细胞"));
	}

	/** Confirms the delete dialog; the server answers only after the screen's posted work has run, as on a device. */
	private void confirmDelete() {
		// The lock is held through the 300 ms pump, so the screen's posted work runs before the
		// server may answer; the caller's later pump then handles the reply.
		synchronized (server.lock()) {
			ShadowDialog.getLatestDialog().findViewById(R.id.userout_btn_sure).performClick();
			TestSupport.pump(300);
		}
	}

	/** Opens the member's records and taps the first visit. */
	private MedicalDetailActivity openDetail() {
		MedicalActivity records = openRecords();
		ListView list = Records.find(records.getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
		// Position 1 again skips the header row to reach the first visit.
		list.performItemClick(list.getChildAt(1), 1, 0);
		MedicalDetailActivity detail = Records.next(records, MedicalDetailActivity.class);
		TestSupport.pump(500);
		return detail;
	}

	@Test
	public void abnormalReportsTheirItemsAndPicture() throws Exception {
		Records.upload(user, member, "武汉协和医院", "2026-08-20", Records.photo("x1.jpg", "空腹血糖 7.2\n白细胞 6"));
		Records.upload(user, member, "武汉协和医院", "2026-08-21", Records.photo("x2.jpg", "白细胞 6"));
		// The abnormal-report screens only list reports that have been interpreted.
		Records.interpretAll(member);
		ExceptionReportActivity reports = Robolectric.buildActivity(ExceptionReportActivity.class, byMember()).setup().get();
		TestSupport.pump(1500);
		ListView list = Records.find(reports.getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
		// Header rows are left out of the count, so one row means only the report with an abnormal
		// item is listed.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount()); // only the report with an abnormal item
		assertTrue(Records.screen(reports), Records.screen(reports).contains("共2项，异常1项"));
		list.performItemClick(list.getChildAt(1), 1, 0);
		ReportDetailsActivity report = Records.next(reports, ReportDetailsActivity.class);
		TestSupport.pump(1500);
		// Tapping the small picture opens it full screen.
		report.findViewById(R.id.iv_smallImageUrl).performClick();
		Records.next(report, FullScreenPictureActivity.class);
		ListView abnormal = (ListView) report.findViewById(R.id.listView_abnormal);
		// Tapping the first abnormal item opens that indicator's page.
		abnormal.performItemClick(abnormal.getChildAt(0), 0, 0);
		ExceptionIndicatorActivity indicator = Records.next(report, ExceptionIndicatorActivity.class);
		TestSupport.pump(1500);
		assertTrue(Records.screen(indicator), Records.screen(indicator).contains("空腹血糖"));
	}

	@Test
	public void abnormalIndicatorsAndOneExplained() throws Exception {
		Records.upload(user, member, "深圳市人民医院", "2026-07-01", Records.photo("y1.jpg", "血红蛋白 100\n空腹血糖 5"));
		Records.interpretAll(member);
		ExceptionIndexActivity indexes = Robolectric.buildActivity(ExceptionIndexActivity.class, byMember()).setup().get();
		TestSupport.pump(1500);
		String shown = Records.screen(indexes);
		// Only the out-of-range item is listed, so the in-range one must be absent.
		assertTrue(shown, shown.contains("血红蛋白") && !shown.contains("空腹血糖"));
		ListView list = Records.find(indexes.getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
		list.performItemClick(list.getChildAt(1), 1, 0);
		ExceptionIndicatorActivity indicator = Records.next(indexes, ExceptionIndicatorActivity.class);
		TestSupport.pump(1500);
		shown = Records.screen(indicator);
		// The range may be printed with or without decimals, so both forms are accepted.
		assertTrue(shown, shown.contains("115.0-150.0 g/L") || shown.contains("115-150 g/L"));
		assertTrue(shown, shown.contains("血红蛋白是红细胞内运输氧的蛋白质。"));
	}

	/** The family tab opens the member's health-record screens with its id under "faimyId". */
	private Intent byMember() {
		return new Intent().putExtra("faimyId", String.valueOf(member.id));
	}

	@Test
	public void printShowsTheReportBarcode() throws Exception {
		Records.upload(user, member, "广州市第一人民医院", "2026-06-01", Records.photo("r1.jpg", "白细胞 5"));
		MedicalDetailActivity detail = openDetail();
		// The first grid item's mid is the attachment id that the print request sends as reportid.
		String mraid = ((MedicalRecordAttach) ((GridView) detail.findViewById(R.id.grid)).getAdapter().getItem(0)).mid;
		// The picture screen's "auto print" sends the picture's query with mraid as reportid.
		Intent print = new Intent(detail, AutoPrintActivity.class).putExtra("params",
				"uid=" + user.uid + "&ticket=" + user.ticket + "&reportid=" + mraid);
		AutoPrintActivity printing = Robolectric.buildActivity(AutoPrintActivity.class, print).setup().get();
		TestSupport.pump(2000);
		// The supported layout shows and the unsupported one is hidden when the server knows the
		// report.
		assertTrue(printing.findViewById(R.id.layout_surpport).getVisibility() == View.VISIBLE);
		assertTrue(printing.findViewById(R.id.layout_unsurpport).getVisibility() == View.GONE);
	}

	@Test
	public void uploadNeedsAHospitalName() throws Exception {
		// Opens the form directly with one photo, flag 1 and the member id, and no hospital
		// chosen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpLoadMedicaRecordActivity.class)
				.putStringArrayListExtra("data", new ArrayList<String>(Arrays.asList(Records.photo("h.jpg", "白细胞 5"))))
				.putExtra("flag", 1).putExtra("familyId", member.id);
		UpLoadMedicaRecordActivity upload = Robolectric.buildActivity(UpLoadMedicaRecordActivity.class, intent).setup().get();
		upload.findViewById(R.id.tv_upload).performClick();
		// Without a hospital the form stays open, shows the hint as a toast and queues nothing.
		assertFalse(upload.isFinishing());
		assertTrue(ShadowToast.showedToast(upload.getString(R.string.clinic_hospital_hint)));
		assertFalse(UploaderHelper.getInstance().hasPending());
	}

	@Test
	public void photoDeletedElsewhereIsTakenAsDeleted() throws Exception {
		Records.upload(user, member, "广州市第一人民医院", "2026-05-01", Records.photo("g1.jpg", "白细胞 5"));
		Records.upload(user, member, "广州市第一人民医院", "2026-05-01", Records.photo("g2.jpg", "白细胞 6"));
		MedicalDetailActivity detail = openDetail();
		GridView photos = (GridView) detail.findViewById(R.id.grid);
		String gone = ((MedicalRecordAttach) photos.getAdapter().getItem(1)).mid;
		// The photo is removed on the server before the delete, so the app's delete targets a
		// photo that is already gone.
		Records.deletePhoto(member, gone); // from another phone
		photos.getOnItemLongClickListener().onItemLongClick(photos, photos.getChildAt(1), 1, 0);
		// Here the dialog is clicked without confirmDelete's lock.
		ShadowDialog.getLatestDialog().findViewById(R.id.userout_btn_sure).performClick();
		TestSupport.pump(1500);
		// The missing photo is still reported as deleted to the user.
		assertTrue(ShadowToast.showedToast(detail.getString(R.string.delele_success)));
		// sqlEscapeString quotes the id for the where clause; the local row must be gone too.
		assertTrue(MedicalRecordAttachDao.query(detail, "mid=" + DatabaseUtils.sqlEscapeString(gone), null, false).isEmpty());
	}

	@Test
	public void unreadablePhotoIsNotInterpreted() throws Exception {
		Records.upload(user, member, "广州市第一人民医院", "2026-04-01", Records.photo("u.jpg", "a holiday picture"));
		MedicalDetailActivity detail = openDetail();
		detail.findViewById(R.id.btn_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_unscramble).performClick();
		AnalyzeReportActivity analyze = Records.next(detail, AnalyzeReportActivity.class);
		TestSupport.pump(1500);
		// Photo text with no readable items gives the failure text instead of results.
		assertTrue(Records.screen(analyze), Records.screen(analyze).contains(analyze.getString(R.string.analyzed_failuer)));
		ListView results = (ListView) analyze.findViewById(R.id.listView);
		results.performItemClick(results.getChildAt(0), 0, 0);
		// Tapping the failed row starts no screen.
		assertTrue(shadowOf(analyze).getNextStartedActivity() == null);
	}
}
