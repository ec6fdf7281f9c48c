/*
 * Robolectric tests of the referral screens, run against the server that TestSupport.server()
 * returns. One test signs in a referrer, registers two more accounts that give the referrer's
 * phone as their recommend code, and then follows the person tab to the monthly ranking and,
 * through the ranking's popup menu, to the records of today. The other test opens the ranking
 * directly and checks that the guidelines screen loads the server's page in its WebView. Screens
 * are opened through Screens so that the @After step closes them.
 */
package com.jalvirix.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.activity.user.CheckRecommendActivity;
import com.jalvirix.ui.activity.user.RecommendActivity;
import com.jalvirix.ui.activity.user.RecommendGuidelinesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Referrals (monthly ranking, records by date, guidelines). */
@RunWith(RobolectricTestRunner.class)
public class ReferralJobsTest {

	/**
	 * TestSupport.server() also supplies the base URL that the guidelines test compares against.
	 */
	@Before
	public void server() {
		TestSupport.server();
	}

	/**
	 * This closes every screen a test opened, after letting late answers land.
	 */
	@After
	public void close() {
		Screens.closeAll();
	}

	@Test
	public void referrerSeesMonthlyRankingAndTodaysReferral() throws Exception {
		// Readers.signedIn() leaves the referrer as the local user, and the two registrations
		// below add referred accounts without signing them in.
		UserInfo referrer = Readers.signedIn();
		// Each registration passes the referrer's phone as recommendCode, which gives the referrer
		// a count of 2.
		Readers.register(referrer.getPhone());
		Readers.register(referrer.getPhone());
		MainActivity main = Screens.open(MainActivity.class, null);
		TestSupport.pump(1000);
		// The referral button is on the person tab, so the tab is opened first.
		main.findViewById(R.id.tab_person).performClick();
		main.findViewById(R.id.btn_recommend).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(RecommendActivity.class.getName(), intent.getComponent().getClassName());
		RecommendActivity ranking = Screens.open(RecommendActivity.class, intent);
		// The longer pump gives the ranking request time to come back and fill the list.
		TestSupport.pump(2500);
		ListView rows = ((PullToRefreshListView) ranking.findViewById(R.id.lv_ranking)).getRefreshableView();
		// At least one data row past the headers must be present.
		assertTrue(rows.getCount() > rows.getHeaderViewsCount());
		android.view.View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		// The ranking masks the middle of the phone: the first 3 characters, four stars, then
		// everything from index 7, so abcdefghijk becomes abc****hijk.
		String masked = referrer.getPhone().substring(0, 3) + "****" + referrer.getPhone().substring(7);
		assertEquals(masked, ((TextView) first.findViewById(R.id.tv_recommend)).getText().toString());
		// The referrer's row shows the recommend_num_pe string formatted with the count 2.
		assertEquals(ranking.getString(R.string.recommend_num_pe, "2"), ((TextView) first.findViewById(R.id.tv_num)).getText().toString());

		ranking.findViewById(R.id.img_more).performClick();
		// The popup is not owned by the activity, so it is found through the application shadow as
		// the latest popup shown.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_query).performClick();
		Intent toRecords = shadowOf(ranking).getNextStartedActivity();
		assertEquals(CheckRecommendActivity.class.getName(), toRecords.getComponent().getClassName());
		CheckRecommendActivity records = Screens.open(CheckRecommendActivity.class, toRecords);
		// The today filter asks for the current day's records, and the pump waits for them.
		records.findViewById(R.id.today_btn).performClick();
		TestSupport.pump(1500);
		String screen = TestSupport.screenText(records.getWindow().getDecorView());
		// The total shown covers one dated entry, and that day's rankNum holds both referrals.
		assertTrue(screen, screen.contains("共1条"));
		ListView days = ((PullToRefreshListView) records.findViewById(R.id.listView2)).getRefreshableView();
		android.view.View day = days.getAdapter().getView(days.getHeaderViewsCount(), null, days);
		assertEquals("2", ((TextView) day.findViewById(R.id.rankNum)).getText().toString());
	}

	@Test
	public void guidelinesShowTheServersPage() throws Exception {
		Readers.signedIn();
		// The ranking is opened directly with an empty Intent; only a signed-in user is needed.
		RecommendActivity ranking = Screens.open(RecommendActivity.class, new Intent());
		TestSupport.pump(1000);
		ranking.findViewById(R.id.img_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_know).performClick();
		Intent intent = shadowOf(ranking).getNextStartedActivity();
		assertEquals(RecommendGuidelinesActivity.class.getName(), intent.getComponent().getClassName());
		RecommendGuidelinesActivity guidelines = Screens.open(RecommendGuidelinesActivity.class, intent);
		TestSupport.pump(1000);
		android.webkit.WebView page = (android.webkit.WebView) guidelines.findViewById(R.id.wv_agreement);
		// The WebView shadow reports the last URL loaded, which must be the server's base URL plus
		// the guidelines path.
		assertEquals(TestSupport.server().baseUrl() + "/recommend/guidelines.html", shadowOf(page).getLastLoadedUrl());
	}
}
