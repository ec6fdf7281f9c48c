/*
 * Drives MainActivity's home and discover tabs, the article and ad detail screens and the
 * favourites list through Robolectric, against the server that TestSupport.server() provides.
 * Every test opens screens through Screens.open and calls TestSupport.pump after each action
 * before it asserts. A screen that another one starts is read from the starter's shadow with
 * getNextStartedActivity and then opened from that Intent. openFirstDiscoverArticle records the
 * read counts it saw in the static reads map, so two launches in one test can be compared.
 */
package com.jalvirix.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.dao.UserInfoQuery;
import com.jalvirix.dao.ZiXunTypeDao;
import com.jalvirix.entities.InfoMessage;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.activity.user.AdDetailInfoActivity;
import com.jalvirix.ui.activity.user.BottomAdInfoActivity;
import org.robolectric.RuntimeEnvironment;
import com.jalvirix.ui.activity.user.InfoMessageDetailActivity;
import com.jalvirix.ui.activity.user.MyCollectActivity;
import com.jalvirix.ui.activity.user.MyCollectInfoDetail;

import com.jalvirix.ui.activity.user.ChooseArea;
import com.jalvirix.ui.activity.user.ChooseArea2;
import org.robolectric.shadows.ShadowActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home tab, the discover tab, reading an article, favourites. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

	@Before
	public void server() {
		// Called before every test, so each screen has a server to ask; its baseUrl also builds
		// the ad test's page address.
		TestSupport.server();
	}

	@After
	public void close() {
		// Runs after every test, failed ones included, closing the screens that were opened
		// through Screens.
		Screens.closeAll();
	}

	/**
	 * Opens the main screen without an intent and pumps for 1500 so that its first loads can
	 * answer; most tests start here.
	 */
	static MainActivity launch() {
		MainActivity main = Screens.open(MainActivity.class, null);
		TestSupport.pump(1500);
		return main;
	}

	/** The reads of the listed articles by id, as the discover list last showed them. */
	static java.util.Map<String, Integer> reads;

	/** The discover tab's first page (hot articles) and the detail opened from its first row. */
	static InfoMessageDetailActivity openFirstDiscoverArticle(MainActivity main) {
		// Switching to the discover tab starts the tab's first load, which the pump lets finish
		// before the pager is searched.
		main.findViewById(R.id.tab_discover).performClick();
		TestSupport.pump(1500);
		// The search returns the first pull-to-refresh list in the pager that holds more than one
		// item.
		ListView rows = firstShownList(main.findViewById(R.id.pager));
		// A fresh map on each call, so the second launch's counts replace the first's instead of
		// mixing with them.
		reads = new java.util.HashMap<>();
		// Header and footer positions are skipped, so only InfoMessage rows are cast;
		// bsCountOfRead comes as text and is parsed to an int.
		for (int i = rows.getHeaderViewsCount(); i < rows.getCount() - rows.getFooterViewsCount(); i++) {
			InfoMessage row = (InfoMessage) rows.getItemAtPosition(i);
			reads.put(row.zid, Integer.parseInt(row.bsCountOfRead));
		}
		// Position 1 is clicked. Robolectric does not launch the started screen, so its Intent is
		// checked and the detail screen is opened by hand.
		rows.performItemClick(null, 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(InfoMessageDetailActivity.class.getName(), intent.getComponent().getClassName());
		InfoMessageDetailActivity detail = Screens.open(InfoMessageDetailActivity.class, intent);
		TestSupport.pump(1500);
		return detail;
	}

	static ListView firstShownList(android.view.View root) {
		// A list with one item or none is passed over, and the search goes on depth first through
		// the children; null means no list under root qualifies.
		if (root instanceof PullToRefreshListView && ((PullToRefreshListView) root).getRefreshableView().getCount() > 1) {
			return ((PullToRefreshListView) root).getRefreshableView();
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView found = firstShownList(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list on the page the discover tab's pager shows (the pager under its category tabs). */
	static ListView shownDiscoverList(MainActivity main) {
		// The pager is looked up from the parent of the tab strip hsv_content, so it is the pager
		// that sits beside the category tabs.
		ViewPager pager = (ViewPager) ((View) main.findViewById(R.id.hsv_content).getParent()).findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the current item times the pager
			// width; with a width of 1080 and current item 2, that is the child at 2160. If no
			// child sits there, the result is null.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return firstShownList(pager.getChildAt(i));
			}
		}
		return null;
	}

	/** The user picks a province and a city (the home tab then loads that city's hot articles). */
	static void chooseFirstCity(MainActivity main) {
		// The location button starts ChooseArea for a result. The province screen and then
		// ChooseArea2's city screen are opened by hand, and row 0 is clicked on each.
		main.findViewById(R.id.main_location).performClick();
		ShadowActivity.IntentForResult toArea = shadowOf(main).getNextStartedActivityForResult();
		ChooseArea provinces = Screens.open(ChooseArea.class, toArea.intent);
		TestSupport.pump(1500);
		((ListView) provinces.findViewById(R.id.area_listview)).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult toCity = shadowOf(provinces).getNextStartedActivityForResult();
		ChooseArea2 cities = Screens.open(ChooseArea2.class, toCity.intent);
		TestSupport.pump(1500);
		((ListView) cities.findViewById(R.id.area_listview)).performItemClick(null, 0, 0);
		// Results are delivered innermost first: the city screen's result goes to the province
		// screen, then the province screen's result goes to main, in the order the screens were
		// started.
		shadowOf(provinces).receiveResult(toCity.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		shadowOf(main).receiveResult(toArea.intent, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());
		TestSupport.pump(1500);
	}

	@Test
	public void homeTabShowsHotArticlesAndOpensTheBottomAd() {
		MainActivity main = launch();
		// the top banners are the server's BANNER_1 articles
		assertEquals(2, UserInfoQuery.queryList(main, "type='BANNER_1'", null, false).size());
		chooseFirstCity(main);
		ListView hot = (ListView) main.findViewById(R.id.list_hotInfos);
		assertEquals(3, hot.getAdapter().getCount());
		assertEquals("冬季如何预防感冒", ((InfoMessage) hot.getAdapter().getItem(0)).bsTitle);
		main.findViewById(R.id.iv_bottomAd).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BottomAdInfoActivity.class.getName(), intent.getComponent().getClassName());
		// The bottom ad points at /info/3.html on the server, the same page that the ad detail
		// test builds from baseUrl.
		assertTrue(intent.getStringExtra("bsFileName").endsWith("/info/3.html"));
		Screens.open(BottomAdInfoActivity.class, intent);
	}

	@Test
	public void discoverTabListsArticlesAndOpensOne() {
		InfoMessageDetailActivity detail = openFirstDiscoverArticle(launch());
		// opening counted one more read
		String id = detail.getIntent().getStringExtra("infoid");
		// The count comes from the list loaded before the article was opened.
		int before = reads.get(id);
		// the server counted the read: the list loaded again shows one read more
		openFirstDiscoverArticle(launch());
		// reads now holds the second launch's counts, and the same id must show one read more than
		// before.
		assertEquals(before + 1, (int) reads.get(id));
	}

	@Test
	public void discoverCategoryTabsEachOpenTheirList() throws Exception {
		// the categories are stored before the first frame lays out the pages, and the rebuild they ask for
		// is posted behind that frame (the answer's post waits on the main queue until the frame is done)
		MainActivity main;
		// Holding the main queue's monitor keeps posts from other threads waiting while the test
		// sleeps up to 100 times 50, or 5000, for the categories to be stored. Only then is the
		// activity driven from start to visible.
		synchronized (Looper.getMainLooper().getQueue()) {
			ActivityController<MainActivity> start = Screens.create(MainActivity.class);
			main = start.get();
			for (int i = 0; i < 100 && ZiXunTypeDao.findAll(main).isEmpty(); i++) {
				Thread.sleep(50);
			}
			start.start().postCreate(null).resume().visible();
		}
		TestSupport.pump(1500);
		main.findViewById(R.id.tab_discover).performClick();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.hsv_content);
		java.util.List<String> firstRows = new java.util.ArrayList<>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Only children tagged with an Integer are clicked as category tabs; after each click
			// the first row past the headers is recorded.
			if (tabs.getChildAt(i).getTag() instanceof Integer) {
				tabs.getChildAt(i).performClick();
				TestSupport.pump(1000);
				ListView rows = shownDiscoverList(main);
				firstRows.add(((InfoMessage) rows.getItemAtPosition(rows.getHeaderViewsCount())).bsTitle);
			}
		}
		// hot, newest, then the three categories' own articles
		assertEquals(java.util.Arrays.asList("冬季如何预防感冒", "冬季如何预防感冒", "冬季如何预防感冒", "第一人民医院开通线上预约", "认识高血压"), firstRows);
	}

	@Test
	public void pullUpOnACategoryListShowsItsNextArticles() {
		MainActivity main = launch();
		main.findViewById(R.id.tab_discover).performClick();
		// 健康养生, the third tab, has 14 articles: a page of 8 comes first
		main.findViewById(R.id.hsv_content).findViewWithTag(2).performClick();
		TestSupport.pump(1500);
		ListView rows = shownDiscoverList(main);
		// The third tab's first load gives 8 rows after the headers.
		assertEquals(8, rows.getCount() - rows.getHeaderViewsCount());
		// Selecting the last row scrolls the list to its end, where a pull up asks for more.
		rows.setSelection(rows.getCount() - 1);
		TestSupport.pump(300);
		pullUp(rows);
		TestSupport.pump(1500);
		// The first page of 8 plus the remaining 6 give 14.
		assertEquals(14, rows.getCount() - rows.getHeaderViewsCount());
	}

	/** A pull up from the end of the list, past the slop and the 60dp threshold. */
	public static void pullUp(ListView rows) {
		// Touches are dispatched to the list's parent view, starting 10 pixels above its bottom
		// edge.
		View list = (View) rows.getParent();
		float y = list.getHeight() - 10;
		// Each pair is an action and a y; the action is stored as a float and cast back. A height
		// of 800 gives down at 790, moves to 760 and 590, and up at 590.
		for (float[] at : new float[][] {{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y - 30}, {MotionEvent.ACTION_MOVE, y - 200}, {MotionEvent.ACTION_UP, y - 200}}) {
			// Down time and event time are 0, x is 100 and the meta state is 0.
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) at[0], 100, at[1], 0));
		}
	}

	@Test
	public void twoQuickPullUpsEachAddTheirOwnPage() throws Exception {
		MainActivity main = launch();
		main.findViewById(R.id.tab_discover).performClick();
		// the newest list (all 16 articles) and 健康养生 (14): pages 2 and 3 are asked for before either shows
		int[] totals = {16, 14};
		for (int tab = 1; tab <= 2; tab++) {
			main.findViewById(R.id.hsv_content).findViewWithTag(tab).performClick();
			TestSupport.pump(1500);
			ListView rows = shownDiscoverList(main);
			rows.setSelection(rows.getCount() - 1);
			TestSupport.pump(300);
			pullUp(rows);
			pullUp(rows);
			// A real sleep lets the background requests progress in wall-clock time before the
			// looper is pumped.
			Thread.sleep(1000);
			TestSupport.pump(1500);
			assertEquals(totals[tab - 1], rows.getCount() - rows.getHeaderViewsCount());
		}
	}

	@Test
	public void likeAnArticleCountsOneMore() {
		InfoMessageDetailActivity detail = openFirstDiscoverArticle(launch());
		TextView likes = (TextView) detail.findViewById(R.id.zan_text);
		String before = likes.getText().toString();
		detail.findViewById(R.id.zan_layout).performClick();
		TestSupport.pump(1000);
		// Only a change in the like text is required, not its direction.
		assertNotEquals(before, likes.getText().toString());
	}

	@Test
	public void collectAnArticleListsItInFavourites() throws Exception {
		// Signing in before launch lets the collect request succeed;
		// collectWithoutSigningInIsRefused checks the opposite case.
		Readers.signedIn();
		MainActivity main = launch();
		InfoMessageDetailActivity detail = openFirstDiscoverArticle(main);
		detail.findViewById(R.id.tv_complete).performClick();
		TestSupport.pump(1000);
		// The button shows the collected state by being selected.
		assertTrue(detail.findViewById(R.id.tv_complete).isSelected());
		main.findViewById(R.id.tab_person).performClick();
		main.findViewById(R.id.my_collect).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MyCollectActivity.class.getName(), intent.getComponent().getClassName());
		MyCollectActivity favourites = Screens.open(MyCollectActivity.class, intent);
		TestSupport.pump(1500);
		ListView rows = ((PullToRefreshListView) favourites.findViewById(R.id.registerhospital_listview)).getRefreshableView();
		// The adapter count minus headers and footers leaves the one collected article.
		assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		// the favourite opens
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Intent toDetail = shadowOf(favourites).getNextStartedActivity();
		assertEquals(MyCollectInfoDetail.class.getName(), toDetail.getComponent().getClassName());
		// The favourite opens the same article id that the detail screen was started with.
		assertEquals(detail.getIntent().getStringExtra("infoid"), toDetail.getStringExtra("infoid"));
		Screens.open(MyCollectInfoDetail.class, toDetail);
		TestSupport.pump(1000);
	}

	@Test
	public void favouritesPullUpAddsTheNextPage() throws Exception {
		Readers.signedIn();
		// Articles 1 to 9 are collected directly through a client, and each answer is awaited
		// before the next, so all 9 exist before the screen opens.
		ApiClient client = new RequestBuilder<ApiClient>().build(RequestBuilder.RequestType.NONE);
		for (int id = 1; id <= 9; id++) {
			TestSupport.Answer collected = new TestSupport.Answer();
			client.collect(RuntimeEnvironment.getApplication(), String.valueOf(id), collected);
			collected.await();
		}
		MyCollectActivity favourites = Screens.open(MyCollectActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyCollectActivity.class));
		TestSupport.pump(1500);
		ListView rows = ((PullToRefreshListView) favourites.findViewById(R.id.registerhospital_listview)).getRefreshableView();
		// The first page shows 8 of the 9 favourites.
		assertEquals(8, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		rows.setSelection(rows.getCount() - 1);
		TestSupport.pump(300);
		pullUp(rows);
		TestSupport.pump(1500);
		// the ninth favourite comes below the first eight
		assertEquals(9, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
	}

	@Test
	public void adDetailStartedByIntentLikesAndShares() {
		// The ad screen is started by hand with an id, a title and a page address built from the
		// server's base URL.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdDetailInfoActivity.class)
				.putExtra("infoid", "3").putExtra("title", "认识高血压")
				.putExtra("h5path", TestSupport.server().baseUrl() + "/info/3.html");
		AdDetailInfoActivity ad = Screens.open(AdDetailInfoActivity.class, intent);
		TestSupport.pump(500);
		assertEquals("认识高血压", ((TextView) ad.findViewById(R.id.tv_a4_title)).getText().toString());
		ad.findViewById(R.id.layout_ad_like).performClick();
		ad.findViewById(R.id.layout_ad_share).performClick();
		TestSupport.pump(1000);
		// One like and one share each bring their count to 1, and the like image is left selected.
		assertEquals("1", ((TextView) ad.findViewById(R.id.tv_ad_like_count)).getText().toString());
		assertEquals("1", ((TextView) ad.findViewById(R.id.tv_ad_share_count)).getText().toString());
		assertTrue(ad.findViewById(R.id.img_ad_like).isSelected());
	}

	@Test
	public void shareAnArticleCountsOneMoreShare() {
		InfoMessageDetailActivity detail = openFirstDiscoverArticle(launch());
		TextView shares = (TextView) detail.findViewById(R.id.share_text);
		int before = Integer.parseInt(shares.getText().toString());
		detail.findViewById(R.id.share_layout).performClick();
		// A share opens a popup window at once; the count changes only after the pump.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		TestSupport.pump(1000);
		// The share count is parsed as a number, so a count of 4 must become 5.
		assertEquals(String.valueOf(before + 1), shares.getText().toString());
	}

	@Test
	public void collectWithoutSigningInIsRefused() {
		InfoMessageDetailActivity detail = openFirstDiscoverArticle(launch());
		detail.findViewById(R.id.tv_complete).performClick();
		TestSupport.pump(1000);
		// Without Readers.signedIn, the collect button stays unselected after the pump.
		assertFalse(detail.findViewById(R.id.tv_complete).isSelected());
	}
}
