/*
 * Robolectric tests that drive the booking screens end to end against the server started by
 * TestSupport.server(). Each test signs in a user of its own through Booking, often adds family
 * members and bookings through the net layer, then builds activities and calls TestSupport.pump so
 * that server answers reach the screens before any assertion. Each screen is followed into the
 * next by starting the intent that the previous screen fired. The static helpers click, rowText
 * and tagNamed find rows and views by their visible text, so the assertions check what a screen
 * shows rather than adapter internals. The server state persists across tests, and one static
 * field on BookingRegisterOkActivity is reset before each test.
 */
package com.jalvirix.booking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.ui.activity.user.DepartmentInfo;
import com.jalvirix.ui.activity.user.HospitalDepartmentActivity;
import com.jalvirix.ui.activity.user.HospitalDetailActivity;
import com.jalvirix.ui.view.TagLayout;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.ApiCall;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.activity.user.DoctorGoodSkillActivity;
import com.jalvirix.ui.activity.user.DoctorIntroductionActivity;
import com.jalvirix.ui.activity.user.MyAttentionActivity;
import com.jalvirix.ui.activity.user.MyRegisterDetailActivity;
import com.jalvirix.ui.activity.user.QuickToRegisterActivity;
import com.jalvirix.ui.activity.user.TreatmentNoticeActivity;
import com.jalvirix.ui.activity.records.TreatmentRecordsActivity;
import com.jalvirix.ui.activity.registration.CommentActivity;
import com.jalvirix.ui.activity.registration.CommentListActivity;
import com.jalvirix.ui.activity.registration.DoctorActivity;
import com.jalvirix.ui.activity.registration.DoctorDetailActivity;
import com.jalvirix.ui.activity.user.BookingRegisterGuildlineActivity;
import com.jalvirix.ui.activity.user.BookingRegisterOkActivity;
import com.jalvirix.ui.activity.user.RealName2Activity;
import com.jalvirix.ui.activity.user.SelectiPatientToRealName2Activity;
import com.jalvirix.ui.activity.user.ChooseDepartmentActivity;
import com.jalvirix.ui.activity.user.MyRegisterHospitalActivity;
import com.jalvirix.ui.activity.user.ChooseHospitalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;

/** The booking jobs, through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

	/**
	 * Counts the users signed in during the run, so that each test gets its own phone number: the
	 * first gives "13530000001" and the second "13530000002". Past 9999, "%04d" no longer pads, so
	 * the number gets longer.
	 */
	private static int users;
	/**
	 * The user signed in for the current test; Booking.member ties each new family member to this
	 * user's uid.
	 */
	private UserInfo user;

	@Before
	public void signIn() throws Exception {
		// This runs before the sign-in because Booking.signIn sends its login and register calls
		// to this server.
		TestSupport.server();
		// a user of its own for each test: the server keeps its state for the whole run
		user = Booking.signIn("1353000" + String.format("%04d", ++users));
		// each test is a fresh start of the app: no patient chosen on the booking screen yet
		java.lang.reflect.Field chosen = BookingRegisterOkActivity.class.getDeclaredField("hasSelectedPatient");
		// getDeclaredField finds the field whatever its modifier, and setAccessible allows the
		// write. The null target works only because the field is static. If the field is renamed,
		// this throws NoSuchFieldException and every test in the class fails in setup.
		chosen.setAccessible(true);
		chosen.setBoolean(null, false);
	}

	@Test
	public void bookARegistration() throws Exception {
		// A member is added with an id card so that the member is real-named; the confirm screen
		// refuses a member who isn't (see bookingAsksForRealNameAndRefusesAFullHalfDay).
		Booking.member(user, "张三", "本人", "440104199001011234");
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the home screen's loads finish, so the booking entry is clicked on a screen that is
		// fully set up.
		TestSupport.pump(1000);
		home.findViewById(R.id.layout_bookingRegister).performClick();
		// getNextStartedActivity hands over the intent the click fired, and that intent builds the
		// next screen. Each later hop follows the same pattern.
		Intent pick = shadowOf(home).getNextStartedActivity();
		Activity hospitals = Robolectric.buildActivity(ChooseHospitalActivity.class, pick).setup().get();
		TestSupport.pump(1000);
		// click returns the intent fired by tapping the matching row. If no row shows the text, it
		// throws AssertionError and names the screen.
		Activity depts = Robolectric.buildActivity(ChooseDepartmentActivity.class,
				click(hospitals, R.id.hospital_listview, "广州市第一人民医院")).setup().get();
		TestSupport.pump(1000);
		// The first-level department only fills the second list. It starts no screen, so its
		// returned intent is ignored.
		click(depts, R.id.department_listview_1, "内科");
		Activity doctors = Robolectric.buildActivity(DoctorActivity.class,
				click(depts, R.id.department_listview_2, "心血管内科")).setup().get();
		TestSupport.pump(1000);
		Activity doctor = Robolectric.buildActivity(DoctorDetailActivity.class, click(doctors, R.id.list, "李明")).setup().get();
		TestSupport.pump(1000);
		// rowText joins every TextView on the screen, so the check finds the speciality wherever
		// it is laid out.
		String shown = rowText(doctor.getWindow().getDecorView());
		assertTrue(shown, shown.contains("冠心病"));
		// bookFirstMorning also asserts that the confirm screen prefills this member. It can do so
		// because this member is the user's only one and the patient flag was cleared in signIn.
		Activity mine = Robolectric.buildActivity(MyRegisterHospitalActivity.class, bookFirstMorning(doctor, "张三")).setup().get();
		TestSupport.pump(1000);
		shown = rowText(mine.getWindow().getDecorView());
		assertTrue(shown, shown.contains("广州市第一人民医院") && shown.contains("张三"));
	}

	@Test
	public void dateCalendarSwipesBackToTheWeekBefore() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DoctorActivity.class)
				.putExtra("hospital_id", 1).putExtra("department_id", 11L);
		// The hospital and department ids come in directly as extras, so the calendar is tested
		// without walking the pick screens.
		DoctorActivity doctors = Robolectric.buildActivity(DoctorActivity.class, open).setup().get();
		TestSupport.pump(1000);
		doctors.findViewById(R.id.tv_time).performClick();
		TestSupport.pump(1000);
		// Two ACTION_UP events that differ only in x (300 and 100). Passing them to onFling as
		// (right, left) moves the calendar to the following week, and the loop below relies on
		// this. Passing (left, right) goes back.
		MotionEvent right = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 0, 0);
		MotionEvent left = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 0, 0);
		// on to the week 1 of a month that starts on a Sunday: the week before it is the last of the month before
		String[] before;
		int weeks = 0;
		do {
			before = shownWeek(doctors);
			doctors.onFling(right, left, 0, 0);
		} while (!"1".equals(shownWeek(doctors)[0]) && ++weeks < 70);
		assertEquals("1", shownWeek(doctors)[0]);
		// A swipe the other way must bring back exactly the seven labels recorded before the last
		// forward swipe, which are the tail of the previous month.
		doctors.onFling(left, right, 0, 0);
		assertArrayEquals(before, shownWeek(doctors));
	}

	/**
	 * Reads the seven day labels of the week in the flipper's child 0. It assumes that child is a
	 * GridView whose adapter items are Strings; otherwise the casts throw ClassCastException.
	 */
	static String[] shownWeek(Activity doctors) {
		GridView week = (GridView) ((ViewFlipper) doctors.findViewById(R.id.flipper1)).getChildAt(0);
		String[] days = new String[7];
		for (int i = 0; i < days.length; i++) days[i] = (String) week.getAdapter().getItem(i);
		return days;
	}

	@Test
	public void myRegistrationsDetailAndCancel() throws Exception {
		FamilyMember me = Booking.member(user, "李四", "母亲", "440104199202021234");
		// The count of free places is read before booking. Booking should lower it by one (for
		// example 10 to 9), and cancelling should restore it (9 to 10).
		int before = Booking.remaining("101", 1);
		assertTrue(JsonUtils.isSuccess(Booking.book(me, "101", 1)));
		assertEquals(before - 1, Booking.remaining("101", 1));
		Activity list = Robolectric.buildActivity(MyRegisterHospitalActivity.class).setup().get();
		TestSupport.pump(1000);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.registerhospital_listview)).getRefreshableView();
		// A row is taken at getHeaderViewsCount() to skip the pull-to-refresh header, so this is
		// the first booking row.
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertTrue(rowText(row).contains("李四"));
				rows.performItemClick(row, 1, 0);
		Activity detail = Robolectric.buildActivity(MyRegisterDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertTrue(rowText(detail.getWindow().getDecorView()).contains("李明"));
		detail.findViewById(R.id.ll_treatmentNotice).performClick();
		Activity notice = Robolectric.buildActivity(TreatmentNoticeActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("请提前15分钟到院取号。", ((TextView) notice.findViewById(R.id.tv_a4_text)).getText().toString());
		// Cancelling asks for confirmation first. getLatestDialog is the dialog that this click
		// just showed.
		detail.findViewById(R.id.tv_complete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.userout_btn_sure).performClick();
		TestSupport.pump(1000);
		// After the cancel succeeds, the cancel control is disabled; the server check below
		// confirms the place came back.
		assertFalse(detail.findViewById(R.id.tv_complete).isEnabled());
		assertEquals(before, Booking.remaining("101", 1));
	}

	@Test
	public void bookingAsksForRealNameAndRefusesAFullHalfDay() throws Exception {
		// No id card is given, so Booking.member leaves this member without a real name.
		FamilyMember plain = Booking.member(user, "孙八", "其他", "");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DoctorDetailActivity.class).putExtra("doctorId", 102L);
		Activity doctor = Robolectric.buildActivity(DoctorDetailActivity.class, open).setup().get();
		TestSupport.pump(1000);
		ListView schedule = (ListView) doctor.findViewById(R.id.list_schedule);
		// Tapping the first schedule day opens the right-hand drawer of time slots. The check at
		// the end of this test relies on the same drawer.
		schedule.getAdapter().getView(0, null, schedule).performClick();
		TestSupport.pump(1000);
		Activity confirm = Robolectric.buildActivity(BookingRegisterOkActivity.class,
				click(doctor, R.id.list_drawer, "14:00")).setup().get();
		confirm.findViewById(R.id.tv_bookingRegisterNotice).performClick();
		Activity notice = Robolectric.buildActivity(BookingRegisterGuildlineActivity.class,
				shadowOf(confirm).getNextStartedActivity()).setup().get();
		assertEquals("请提前15分钟到院取号。", ((TextView) notice.findViewById(R.id.tv_a4_text)).getText().toString());
		confirm.findViewById(R.id.btn_confirm).performClick();
		// With the patient not real-named, confirming starts the real-name screen instead of
		// booking.
		assertEquals(RealName2Activity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		// another patient, real-named, is chosen instead
		FamilyMember real = Booking.member(user, "孙九", "其他", "440104198807071234");
		confirm.findViewById(R.id.layout_name).performClick();
		Intent choose = shadowOf(confirm).getNextStartedActivity();
		Activity patients = Robolectric.buildActivity(SelectiPatientToRealName2Activity.class, choose).setup().get();
		TestSupport.pump(300);
		click(patients, R.id.select_patient_list, "孙九");
		// The same intent that started the picker is passed back, so its request code matches. The
		// picker's result then replaces the patient on the confirm screen.
		shadowOf(confirm).receiveResult(choose, Activity.RESULT_OK, shadowOf(patients).getResultIntent());
		assertEquals("孙九", ((TextView) confirm.findViewById(R.id.edt_name)).getText().toString());
		confirm.findViewById(R.id.btn_confirm).performClick();
		TestSupport.pump(1500);
		assertEquals(MyRegisterHospitalActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		// the server refuses a member without a real name, and a half day with no places left
		assertEquals("预约挂号需要进行实名认证", new JSONObject(Booking.book(plain, "102", 1, "2")).getString("msg"));
		// Books the remaining afternoon places one by one without checking each answer. One more
		// booking must then be refused as full.
		for (int left = Booking.remaining("102", 1); left > 0; left--) Booking.book(real, "102", 1, "2");
		assertEquals("该时段已约满", new JSONObject(Booking.book(real, "102", 1, "2")).getString("msg"));
		// A fresh screen built from the same intent reads the emptied schedule from the server.
		Activity full = Robolectric.buildActivity(DoctorDetailActivity.class, open).setup().get();
		TestSupport.pump(1000);
		schedule = (ListView) full.findViewById(R.id.list_schedule);
		schedule.getAdapter().getView(0, null, schedule).performClick();
		TestSupport.pump(1000);
		// a day with no places left opens no time slots
		assertFalse(((DrawerLayout) full.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));
	}

	@Test
	public void doctorsProfileSpecialitiesAndFollow() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DoctorDetailActivity.class).putExtra("doctorId", 102L);
		DoctorDetailActivity doctor = Robolectric.buildActivity(DoctorDetailActivity.class, open).setup().get();
		TestSupport.pump(1000);
		TextView follow = (TextView) doctor.findViewById(R.id.tv_attention);
		follow.performClick();
		TestSupport.pump(1000);
		assertTrue(follow.isSelected());
		// The count expected is 1 because no other test in this class follows doctor 102. The
		// second click below unfollows, which puts the count back for later runs.
		assertEquals(doctor.getString(R.string.attention_count, 1),
				((TextView) doctor.findViewById(R.id.tv_attention_count)).getText().toString());
		follow.performClick();
		TestSupport.pump(1000);
		assertFalse(follow.isSelected());
		doctor.findViewById(R.id.tv_intro_more).performClick();
		Activity intro = Robolectric.buildActivity(DoctorIntroductionActivity.class,
				shadowOf(doctor).getNextStartedActivity()).setup().get();
		// The introduction and specialty screens are checked against the exact text that the
		// server holds for this doctor.
		assertEquals("擅长心律失常的诊治。", ((TextView) intro.findViewById(R.id.doctorIntroduction)).getText().toString());
		doctor.findViewById(R.id.tv_specialty_desc).performClick();
		Activity skill = Robolectric.buildActivity(DoctorGoodSkillActivity.class,
				shadowOf(doctor).getNextStartedActivity()).setup().get();
		assertEquals("心律失常", ((TextView) skill.findViewById(R.id.doctorgoodskill)).getText().toString());
	}

	@Test
	public void rateAVisitThenReadTheReviews() throws Exception {
		FamilyMember me = Booking.member(user, "钱七", "女儿", "440104201006061234");
		// The appid of the booking answer is used as the record id that the comment screen rates.
		String recordId = new JSONObject(Booking.book(me, "103", 3)).getJSONObject("data").getString("appid");
		Intent rate = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("recordId", recordId);
		Activity comment = Robolectric.buildActivity(CommentActivity.class, rate).setup().get();
		((EditText) comment.findViewById(R.id.edt_comment)).setText("医生很耐心");
		// Submitting with no rating is refused with a toast, and nothing is sent.
		comment.findViewById(R.id.btn_submit).performClick();
		TestSupport.pump(200);
		assertTrue(ShadowToast.showedToast(comment.getString(R.string.comment_level_toast)));
		((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(4);
		comment.findViewById(R.id.btn_submit).performClick();
		TestSupport.pump(1000);
		// The result code the screen sets once the comment is accepted.
		assertEquals(7008, shadowOf(comment).getResultCode());
		Intent reviews = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("doctorId", 103L);
		Activity list = Robolectric.buildActivity(CommentListActivity.class, reviews).setup().get();
		TestSupport.pump(1000);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_comment)).getRefreshableView();
		// The first data row after the header must carry the comment just submitted.
		assertTrue(rowText(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)).contains("医生很耐心"));
	}

	@Test
	public void aMarkTypedIntoAFullCommentIsTakenBack() throws Exception {
		Intent rate = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("recordId", "1");
		EditText edit = (EditText) Robolectric.buildActivity(CommentActivity.class, rate).setup().get().findViewById(R.id.edt_comment);
		StringBuilder full = new StringBuilder();
		while (full.length() < 200) full.append("医生很耐心");
		edit.setText(full);
		edit.setSelection(edit.length());
		// a comment takes no question mark
		edit.getText().insert(edit.getSelectionStart(), "？");
		// The text stays exactly as before, so the full-width question mark inserted at the end
		// was dropped.
		assertEquals(full.toString(), edit.getText().toString());
	}

	@Test
	public void followedDoctors() throws Exception {
		// Follows the doctor through the API directly, so that only the list screen is under test.
		ApiCall registration = (ApiCall) new RequestBuilder<>().build(RequestBuilder.RequestType.REGISTRATION);
		TestSupport.Answer followed = new TestSupport.Answer();
		registration.toggleAttention(RuntimeEnvironment.getApplication(), "103", followed);
		assertTrue(JsonUtils.isSuccess(followed.body()));
		Activity mine = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
		TestSupport.pump(1000);
		ListView rows = ((PullToRefreshListView) mine.findViewById(R.id.registerhospital_listview)).getRefreshableView();
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertTrue(rowText(row), rowText(row).contains("陈刚"));
		rows.performItemClick(row, 1, 0);
		Intent next = shadowOf(mine).getNextStartedActivity();
		// Tapping the row must pass the doctor's id as a long extra, which DoctorDetailActivity
		// reads.
		assertEquals(103L, next.getLongExtra("doctorId", -1));
		Robolectric.buildActivity(DoctorDetailActivity.class, next).setup();
		TestSupport.pump(1000);
		// Undoes the follow so that the doctor's follow state goes back to how it was. The answer
		// is not checked.
		registration.toggleAttention(RuntimeEnvironment.getApplication(), "103", new TestSupport.Answer());
	}

	@Test
	public void unfollowingAfterAPullUpShowsTheFirstPageAgain() throws Exception {
		ApiCall registration = (ApiCall) new RequestBuilder<>().build(RequestBuilder.RequestType.REGISTRATION);
		for (String doctor : new String[] {"101", "103"}) {
			TestSupport.Answer followed = new TestSupport.Answer();
			registration.toggleAttention(RuntimeEnvironment.getApplication(), doctor, followed);
			assertTrue(JsonUtils.isSuccess(followed.body()));
		}
		Activity mine = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
		TestSupport.pump(1000);
		ListView rows = ((PullToRefreshListView) mine.findViewById(R.id.registerhospital_listview)).getRefreshableView();
		// both fit on page 1: the pull-up finds no page 2
		com.jalvirix.discover.ArticleJobsTest.pullUp(rows);
		TestSupport.pump(1000);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DoctorDetailActivity.class).putExtra("doctorId", 103L);
		Activity detail = Robolectric.buildActivity(DoctorDetailActivity.class, open).setup().get();
		TestSupport.pump(1000);
		// The unfollow is done on a separate detail screen while the attention list screen stays
		// alive.
		detail.findViewById(R.id.tv_attention).performClick();
		TestSupport.pump(1500);
		// The list is counted without its header and footer rows, so exactly one followed doctor
		// remains. The row below is doctor 101's.
		assertEquals(1, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertTrue(rowText(row), rowText(row).contains("李明"));
	}

	@Test
	public void hospitalIntroductionAndDepartmentTags() throws Exception {
		// Sets the current hospital. HospitalDepartmentActivity is built without an intent and
		// shows that hospital.
		TestSupport.pickHospital("广州市妇女儿童医疗中心");
		Activity info = Robolectric.buildActivity(HospitalDepartmentActivity.class).setup().get();
		TestSupport.pump(1000);
		String shown = rowText(info.getWindow().getDecorView());
		assertTrue(shown, shown.contains("妇女儿童专科医院。") && shown.contains("儿科") && shown.contains("小儿内科"));
		info.findViewById(R.id.detail_info).performClick();
		Activity detail = Robolectric.buildActivity(HospitalDetailActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertTrue(rowText(detail.getWindow().getDecorView()).contains("妇女儿童专科医院。"));
		TextView tag = tagNamed(info.getWindow().getDecorView(), "小儿内科");
		((View) tag.getParent() instanceof TagLayout ? tag : (View) tag.getParent()).performClick();
		TestSupport.pump(1000);
		Activity dept = Robolectric.buildActivity(DepartmentInfo.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertTrue(rowText(dept.getWindow().getDecorView()).contains("赵丽"));
	}

	@Test
	public void lastBookedHospitalShortcutMakesItTheCurrentHospital() throws Exception {
		// A booking with doctor 401 makes that doctor's hospital the last booked one. Picking a
		// different hospital next means the shortcut has to change it back.
		assertTrue(JsonUtils.isSuccess(Booking.book(Booking.member(user, "钱七", "本人", "440104199303031234"), "401", 2)));
		TestSupport.pickHospital("广州市第一人民医院");
		Activity hospitals = TestSupport.hospitalChoice();
		hospitals.findViewById(R.id.layout_last).performClick();
		// The shortcut's intent must carry the last-booked hospital's id rather than the id of the
		// hospital just picked.
		assertEquals(4, shadowOf(hospitals).getNextStartedActivity().getIntExtra("hospital_id", -1));
		Activity info = Robolectric.buildActivity(HospitalDepartmentActivity.class).setup().get();
		TestSupport.pump(1000);
		assertTrue(rowText(info.getWindow().getDecorView()).contains("武汉综合医院。"));
	}

	@Test
	public void rebookFromDoctorsSeenBefore() throws Exception {
		FamilyMember me = Booking.member(user, "王五", "父亲", "440104196003031234");
		// The place count is read after the first booking, so only the rebooking below is
		// measured.
		assertTrue(JsonUtils.isSuccess(Booking.book(me, "201", 1)));
		int before = Booking.remaining("201", 1);
		Activity quick = Robolectric.buildActivity(QuickToRegisterActivity.class).setup().get();
		TestSupport.pump(1000);
		ListView rows = ((PullToRefreshListView) quick.findViewById(R.id.registerhospital_listview)).getRefreshableView();
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertTrue(rowText(row), rowText(row).contains("广州市妇女儿童医疗中心"));
		rows.performItemClick(row, 1, 0);
		Activity doctor = Robolectric.buildActivity(DoctorDetailActivity.class, shadowOf(quick).getNextStartedActivity()).setup().get();
		TestSupport.pump(1000);
		assertTrue(rowText(doctor.getWindow().getDecorView()).contains("赵丽"));
		assertNotNull(bookFirstMorning(doctor, "王五"));
		// This expects the first schedule row to be tomorrow's morning, the same half day that was
		// counted above.
		assertEquals(before - 1, Booking.remaining("201", 1));
	}

	@Test
	public void membersVisitHistory() throws Exception {
		FamilyMember wife = Booking.member(user, "赵六", "配偶", "440104199104041234");
		FamilyMember son = Booking.member(user, "赵小六", "儿子", "440104201505051234");
		assertTrue(JsonUtils.isSuccess(Booking.book(wife, "401", 2)));
		assertTrue(JsonUtils.isSuccess(Booking.book(son, "103", 3)));
		// The extra filters the history to one member's visits, so the son's booking must not
		// appear.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TreatmentRecordsActivity.class).putExtra("faimyName", "赵六");
		Activity history = Robolectric.buildActivity(TreatmentRecordsActivity.class, open).setup().get();
		TestSupport.pump(1000);
		ListView rows = ((PullToRefreshListView) history.findViewById(R.id.registerhospital_listview)).getRefreshableView();
		// Exactly one data row (the spouse's booking) is left once the header is taken off the
		// count.
		assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertTrue(rowText(row), rowText(row).contains("武汉协和医院"));
		rows.performItemClick(row, 1, 0);
		Activity detail = Robolectric.buildActivity(MyRegisterDetailActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		String shown = rowText(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("周强") && shown.contains("赵六"));
	}

	/** Picks the doctor's first day and its morning, confirms for the patient shown; the intent fired next. */
	static Intent bookFirstMorning(Activity doctor, String patient) {
		ListView schedule = (ListView) doctor.findViewById(R.id.list_schedule);
		// Opens the time-slot drawer of the first day. The pump lets its slots load before one is
		// tapped.
		schedule.getAdapter().getView(0, null, schedule).performClick();
		TestSupport.pump(1000);
		Activity confirm = Robolectric.buildActivity(BookingRegisterOkActivity.class,
				click(doctor, R.id.list_drawer, "08:00")).setup().get();
		// Guards the booking: the confirm screen must have prefilled this patient.
		assertEquals(patient, ((TextView) confirm.findViewById(R.id.edt_name)).getText().toString());
		confirm.findViewById(R.id.btn_confirm).performClick();
		// The longer pump leaves time for the booking call to return before the next screen is
		// looked for.
		TestSupport.pump(1500);
		Intent next = shadowOf(confirm).getNextStartedActivity();
		assertEquals(MyRegisterHospitalActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Clicks the row of the list showing text; returns the intent the screen then fires (null if none). */
	static Intent click(Activity screen, int listId, String text) {
		ListView list = (ListView) screen.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (rowText(row).contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				// Returns null when the tap starts no screen. Because getNextStartedActivity takes
				// the intent out of the queue, the caller must use it from this call.
				return shadowOf(screen).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + text + " in " + screen.getClass().getSimpleName());
	}

	/**
	 * Walks the views depth first and adds each TextView's text followed by a newline. Buttons and
	 * EditTexts count as TextViews. Other leaf views add nothing.
	 */
	static String rowText(View view) {
		if (view instanceof TextView) return ((TextView) view).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) sb.append(rowText(((android.view.ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}

	/**
	 * Returns the first TextView in child order whose whole text equals the given text, or null if
	 * there is none; callers dereference it without a check.
	 */
	static TextView tagNamed(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				TextView found = tagNamed(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}
}
