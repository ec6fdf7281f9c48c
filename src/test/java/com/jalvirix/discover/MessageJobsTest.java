/*
 * Robolectric tests that drive the messages tab of MainActivity, the per-category lists in
 * MessageBaseActivity, the message centre, push notifications and reminder clicks against the
 * server TestSupport.server() brings up. Every screen is opened through Screens, so the @After
 * step can pump pending work and destroy the screens newest first. openCategory is the shared
 * path: it clicks the tab, clicks a category row, takes the intent that click recorded, starts
 * MessageBaseActivity with it and waits for the list to load. unreadOf reads a category's badge
 * back. Tests that need a user call Readers.signedIn() before opening any screen, and each click
 * that waits on a server answer is followed by TestSupport.pump.
 */
package com.jalvirix.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.entities.InfoMessage;
import com.jalvirix.ui.activity.message.MessageBaseActivity;
import com.jalvirix.ui.activity.user.InfoMessageDetailActivity;
import com.jalvirix.ui.activity.user.MessageCentreActivity;
import com.jalvirix.ui.activity.user.ChooseHospitalActivity;
import com.jalvirix.dao.MessageDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.MedicalLRecord;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.MedicalRecordRequest;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.records.Records;
import com.jalvirix.ui.activity.records.MedicalDetailActivity;
import com.jalvirix.ui.activity.user.ReportDetailsActivity;
import org.robolectric.RuntimeEnvironment;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The messages tab, a category's messages, the message centre. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	/**
	 * Each test starts with TestSupport.server(), the same call the referral tests use to read the
	 * server's base URL.
	 */
	@Before
	public void server() {
		TestSupport.server();
	}

	/**
	 * closeAll pumps 1200 ms so late answers land, then destroys every screen this test opened,
	 * newest first.
	 */
	@After
	public void close() {
		Screens.closeAll();
	}

	/** Opens the messages tab and the category at position (0 REMIND, 1 NEWS...), its list loaded. */
	static MessageBaseActivity openCategory(MainActivity main, int position) {
		// The category list is read only after the tab click, so the click has to come first.
		main.findViewById(R.id.tab_message).performClick();
		ListView categories = (ListView) main.findViewById(R.id.list_message_category);
		// No row view is passed, and the row id is set equal to its position.
		categories.performItemClick(null, position, position);
		// getNextStartedActivity removes the intent from the recorded queue, so a second call
		// would return the next started screen, not this one.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageBaseActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the started intent, so the test starts the list itself, and
		// Screens registers it for closeAll.
		MessageBaseActivity list = Screens.open(MessageBaseActivity.class, intent);
		// 1500 ms lets the category's first page come back and fill the list before the caller
		// counts rows.
		TestSupport.pump(1500);
		return list;
	}

	/**
	 * Builds a fresh row from the adapter with no view to recycle, so it reflects the adapter's
	 * current data. A hidden badge reads as "0", and a visible badge returns its text, for example
	 * "2".
	 */
	static String unreadOf(MainActivity main, int position) {
		ListView categories = (ListView) main.findViewById(R.id.list_message_category);
		View row = categories.getAdapter().getView(position, null, categories);
		TextView badge = (TextView) row.findViewById(R.id.tv_category_unread);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "0";
	}

	@Test
	public void messagesTabListsCategoriesWithUnreadCounts() {
		// Screens.start keeps the controller so that MainActivity can be paused and resumed later
		// in the test.
		ActivityController<MainActivity> start = Screens.start(MainActivity.class, null);
		TestSupport.pump(1000);
		MainActivity main = start.get();
		MessageBaseActivity news = openCategory(main, 1);
		// Position 1 has to open the news category: the list screen's title must match that
		// category's string.
		assertEquals(main.getString(R.string.a1_category_news), ((TextView) news.findViewById(R.id.title)).getText().toString());
		// The pause and resume happen after the list screen was opened, and the category badges
		// are read only after them.
		start.pause().resume();
		// Expects two unread items in news and none in the category at position 2.
		assertEquals("2", unreadOf(main, 1));
		assertEquals("0", unreadOf(main, 2));
	}

	@Test
	public void refreshAddsTheCategorysNextPage() {
		MainActivity main = Screens.open(MainActivity.class, null);
		TestSupport.pump(1000);
		// 10 announcements: a page of 8 first, the first refresh adds the 2 of page 2
		MessageBaseActivity broadcasts = openCategory(main, 3);
		// The list is a pull-to-refresh widget; its inner ListView carries the refresh header and
		// footer views, so those are subtracted below.
		com.handmark.pulltorefresh.library.PullToRefreshListView pull = (com.handmark.pulltorefresh.library.PullToRefreshListView) broadcasts.findViewById(R.id.listView);
		ListView rows = pull.getRefreshableView();
		// getCount includes header and footer views: this leaves only data rows, the 8 of the
		// first page.
		assertEquals(8, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		// setRefreshing starts a refresh as a pull would; after the pump, 8 + 2 = 10 data rows are
		// expected.
		pull.setRefreshing();
		TestSupport.pump(1500);
		assertEquals(10, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
	}

	@Test
	public void readCategoryMessageOpensItAndMarksItRead() {
		ActivityController<MainActivity> start = Screens.start(MainActivity.class, null);
		TestSupport.pump(1000);
		MainActivity main = start.get();
		MessageBaseActivity news = openCategory(main, 1);
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) news.findViewById(R.id.listView)).getRefreshableView();
		// screenText gathers the visible text; passing it as the assert message shows what was on
		// screen when a check fails.
		String screen = TestSupport.screenText(news.getWindow().getDecorView());
		assertTrue(screen, screen.contains("门诊时间调整通知"));
		// The first data row sits just after the header views.
		int first = rows.getHeaderViewsCount();
		// The item object is kept so its read flag can be checked after the click.
		InfoMessage message = (InfoMessage) rows.getItemAtPosition(first);
		rows.performItemClick(null, first, 0);
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertEquals(InfoMessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the message's zid under the "infoid" extra.
		assertEquals(message.zid, detail.getStringExtra("infoid"));
		TestSupport.pump(1000);
		// The same object held by the adapter now has bsIsRead set to 1.
		assertEquals(1, message.bsIsRead);
		// the server keeps the mark: the list loaded again saves the message as read
		openCategory(main, 1);
		start.pause().resume();
		// After the reload, the news badge falls from 2 to 1.
		assertEquals("1", unreadOf(main, 1));
	}

	@Test
	public void messageCentreListsRemindersAndMarksOneRead() throws Exception {
		// The message centre needs a signed-in user, so one is made before MainActivity starts.
		Readers.signedIn();
		MainActivity main = Screens.open(MainActivity.class, null);
		TestSupport.pump(1000);
		// The bell opens the message centre, and the intent is reused to open it twice.
		main.findViewById(R.id.btn_bell).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageCentreActivity.class.getName(), intent.getComponent().getClassName());
		MessageCentreActivity centre = Screens.open(MessageCentreActivity.class, intent);
		TestSupport.pump(1500);
		ListView list = (ListView) centre.findViewById(R.id.list_messages);
		// The signed-in user's centre starts with two reminders.
		assertEquals(2, list.getAdapter().getCount());
		String screen = TestSupport.screenText(centre.getWindow().getDecorView());
		assertTrue(screen, screen.contains("请按时复诊"));
		// getView builds a detached row; clicking its content area runs the listener the adapter
		// set on that view.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.infoContent_ll).performClick();
		TestSupport.pump(1000);
		// opened again, the server's list has that reminder read
		MessageCentreActivity again = Screens.open(MessageCentreActivity.class, intent);
		TestSupport.pump(1500);
		// The local message table holds exactly one reminder in state '1', so the read mark came
		// back from the server's list.
		assertEquals(1, MessageDao.query(again, "state='1'", null, false).size());
	}

	@Test
	public void messageCentreOfflineShowsTheStoredReminders() throws Exception {
		Readers.signedIn();
		// The centre is opened directly, without MainActivity, from the application context.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageCentreActivity.class);
		Screens.open(MessageCentreActivity.class, intent);
		// This first, online open loads the reminders while the network is still up.
		TestSupport.pump(1500);
		// Clearing the active network info through the ConnectivityManager shadow makes the device
		// look offline to the next screen.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		MessageCentreActivity offline = Screens.open(MessageCentreActivity.class, intent);
		// The shorter pump is enough here because the offline screen still has to show the two
		// reminders seen online.
		TestSupport.pump(500);
		ListView list = (ListView) offline.findViewById(R.id.list_messages);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void pushOpensTheListOfItsCategory() throws Exception {
		Readers.signedIn();
		MainActivity main = Screens.open(MainActivity.class, null);
		TestSupport.pump(1000);
		// The custom JSON carries msgtype 1 and msgcode NEWS, which decide the category the
		// notification opens.
		XGNotifaction news = new XGNotifaction(main, "新消息", "流感疫苗开始接种", "{\"msgtype\":1,\"msgcode\":\"NEWS\"}");
		XGPushManager.deliverNotification(news);
		// a later push of another category leaves the earlier notification's category as it was
		XGPushManager.deliverNotification(new XGNotifaction(main, "新活动", "义诊活动", "{\"msgtype\":1,\"msgcode\":\"ACTIVITY\"}"));
		// The notification's contentIntent is a PendingIntent; its shadow returns the Intent it
		// wraps, without launching it.
		Intent open = shadowOf(news.getNotifaction().contentIntent).getSavedIntent();
		assertEquals(MessageBaseActivity.class.getName(), open.getComponent().getClassName());
		// The list is started by hand from the notification's intent, as tapping it would.
		MessageBaseActivity list = Screens.open(MessageBaseActivity.class, open);
		TestSupport.pump(1500);
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
		// The first data item's category is NEWS, so the first notification still targets its own
		// category after the later push.
		assertEquals("NEWS", ((InfoMessage) rows.getItemAtPosition(rows.getHeaderViewsCount())).category);
	}

	@Test
	public void reminderToScanOpensHospitalChoiceAndIsRead() throws Exception {
		// The REMIND category needs a signed-in user; the refusal test below opens it without one.
		Readers.signedIn();
		ActivityController<MainActivity> start = Screens.start(MainActivity.class, null);
		TestSupport.pump(1000);
		MainActivity main = start.get();
		// Position 0 is the REMIND category.
		MessageBaseActivity reminders = openCategory(main, 0);
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) reminders.findViewById(R.id.listView)).getRefreshableView();
		int first = rows.getHeaderViewsCount();
		InfoMessage reminder = (InfoMessage) rows.getItemAtPosition(first);
		// Reminders keep their read mark in state, not bsIsRead as news items do.
		assertEquals("REMIND", reminder.category);
		rows.performItemClick(null, first, 0);
		Intent next = shadowOf(reminders).getNextStartedActivity();
		assertEquals(ChooseHospitalActivity.class.getName(), next.getComponent().getClassName());
		// The hospital choice receives the report_scan string as its "label" extra.
		assertEquals(main.getString(R.string.report_scan), next.getStringExtra("label"));
		TestSupport.pump(1000);
		// After the pump, the clicked reminder object has state 1.
		assertEquals(1, reminder.state);
		// the server keeps the mark: the list loaded again saves the reminder as read
		openCategory(main, 0);
		start.pause().resume();
		// After the reload, one unread reminder remains on the REMIND badge.
		assertEquals("1", unreadOf(main, 0));
	}

	/** Opens the REMIND category of a signed-in user and clicks its newest reminder: the screen it opens. */
	static Intent clickNewestReminder() {
		// Each call opens a new MainActivity, so the caller must have signed in first.
		MessageBaseActivity reminders = openCategory(Screens.open(MainActivity.class, null), 0);
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) reminders.findViewById(R.id.listView)).getRefreshableView();
		// The newest reminder is the first data row, right after the headers.
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		// The pump comes before the queue is read, so a screen that starts only after a server
		// answer is still returned.
		TestSupport.pump(1500);
		return shadowOf(reminders).getNextStartedActivity();
	}

	@Test
	public void reportReadyReminderOpensTheRecord() throws Exception {
		// The member is added to a freshly signed-in user, so that user's newest reminder concerns
		// this member's visit.
		FamilyMember me = TestSupport.member(Readers.signedIn(), "张三");
		// the report-ready reminder of a visit, as the reminder screen asks for it: the ready reports come back
		TestSupport.Answer asked = new TestSupport.Answer();
		((MedicalRecordRequest) new RequestBuilder<>().create(RequestBuilder.RequestType.MEDICAL)).getRecordList(
				RuntimeEnvironment.getApplication(), asked, "13712345678", "广州市第一人民医院", "GZ001", me, "");
		// The mid of the first returned record is the one the reminder must open.
		String mid = asked.await().getJSONArray("data").getJSONObject(0).getString("mid");
		Intent detail = clickNewestReminder();
		assertEquals(MedicalDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets a serialized HashMap under "data", whose own "data" entry is the
		// record, and its mid must match.
		assertEquals(mid, ((java.util.HashMap<String, MedicalLRecord>) detail.getSerializableExtra("data")).get("data").mid);
		String shown = TestSupport.screenText(Screens.open(MedicalDetailActivity.class, detail).getWindow().getDecorView());
		// The record's department text must appear on the opened detail screen.
		assertTrue(shown, shown.contains("检验科"));
	}

	@Test
	public void interpretedReportReminderOpensItsItems() throws Exception {
		// The signed-in user owns the member whose report is uploaded and interpreted.
		UserInfo user = Readers.signedIn();
		FamilyMember father = TestSupport.member(user, "李四");
		Records.upload(user, father, "广州市第一人民医院", "2026-12-05", Records.photo("blood.jpg", "血红蛋白 95"));
		// Interpreting the uploaded report is what makes a newer reminder appear for
		// clickNewestReminder.
		Records.interpretAll(father);
		Intent items = clickNewestReminder();
		assertEquals(ReportDetailsActivity.class.getName(), items.getComponent().getClassName());
		// The item screen receives the member's id as a String under "personId".
		assertEquals(String.valueOf(father.id), items.getStringExtra("personId"));
		ReportDetailsActivity report = Screens.open(ReportDetailsActivity.class, items);
		TestSupport.pump(1500);
		String shown = TestSupport.screenText(report.getWindow().getDecorView());
		// The interpreted item name from the photo's text has to be shown.
		assertTrue(shown, shown.contains("血红蛋白"));
	}

	@Test
	public void remindersWithoutSigningInAreRefused() {
		// No Readers.signedIn() here, so the REMIND category is opened without a user.
		MainActivity main = Screens.open(MainActivity.class, null);
		TestSupport.pump(1000);
		MessageBaseActivity reminders = openCategory(main, 0);
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) reminders.findViewById(R.id.listView)).getRefreshableView();
		// No data rows: the count is at most the header and footer views.
		assertTrue(rows.getCount() <= rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		// the refusal asks the user to sign in
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}
}
