/*
 * Launches the app through its package launch intent and checks the home activity's tabs, tab
 * switching, unread-message marker, leaving on a second back press, the province-then-city picker
 * and the default city. launch() asserts that the launch intent targets MainActivity, builds it
 * and pumps. Each test starts from launch() after the server is set up. Screens opened for a
 * result are built from the intents the caller recorded, and their results are handed back by
 * hand, innermost first.
 */
package com.jalvirix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.dao.InfoMessageDao;
import com.jalvirix.entities.InfoMessage;
import com.jalvirix.ui.MyApplication;
import com.jalvirix.ui.activity.user.ChooseArea;
import com.jalvirix.ui.activity.user.ChooseArea2;
import com.jalvirix.ui.view.NoScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The app starts on MainActivity with its five tabs; then the city is chosen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void server() {
		TestSupport.server();
	}

	private MainActivity launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		TestSupport.pump(1500);
		return main;
	}

	@Test
	public void startShowsFiveTabsSwitchesAndLeavesOnSecondBack() {
		// A message saved before launch with category NEWS makes the messages tab show its warning
		// icon.
		InfoMessage unread = new InfoMessage();
		unread.category = "NEWS";
		InfoMessageDao.save(RuntimeEnvironment.getApplication(), unread);
		MainActivity main = launch();
		assertTrue(main.getApplication() instanceof MyApplication);
		String screen = TestSupport.screenText(main.getWindow().getDecorView());
		for (String tab : new String[] {"Home", "Messages", "Family", "Discover", "Me"}) {
			assertTrue(screen, screen.contains(tab));
		}
		NoScrollViewPager pager = (NoScrollViewPager) main.findViewById(R.id.pager);
		main.findViewById(R.id.tab_message).performClick();
		TestSupport.pump(300);
		// Pager index 1 is the messages tab; index 4, the fifth, is the person tab.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(main.getString(R.string.title_message), ((TextView) main.findViewById(R.id.title)).getText().toString());
		// the unread message shows on the messages tab
		assertEquals(View.VISIBLE, main.findViewById(R.id.message_ic_warn_bottom).getVisibility());
		ListView categories = (ListView) main.findViewById(R.id.list_message_category);
		assertTrue(categories.getCount() > 0);
		main.findViewById(R.id.tab_person).performClick();
		assertEquals(4, pager.getCurrentItem());

		// The first back press leaves the activity open; only the second finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void chooseProvinceThenCitySetsTheCityShown() {
		MainActivity main = launch();
		main.findViewById(R.id.main_location).performClick();
		ShadowActivity.IntentForResult toArea = shadowOf(main).getNextStartedActivityForResult();
		// Intents without a component, such as the permission request, are skipped until the one
		// aimed at ChooseArea arrives.
		while (toArea.intent.getComponent() == null) {
			// the location permission request comes first
			toArea = shadowOf(main).getNextStartedActivityForResult();
		}
		assertEquals(ChooseArea.class.getName(), toArea.intent.getComponent().getClassName());
		ChooseArea provinces = Robolectric.buildActivity(ChooseArea.class, toArea.intent).setup().get();
		TestSupport.pump(1500);
		ListView provinceList = (ListView) provinces.findViewById(R.id.area_listview);
		assertTrue(provinceList.getCount() > 0);
		// The first province is picked with a null view, position 0 and id 0.
		provinceList.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult toCity = shadowOf(provinces).getNextStartedActivityForResult();
		ChooseArea2 cities = Robolectric.buildActivity(ChooseArea2.class, toCity.intent).setup().get();
		TestSupport.pump(1500);
		ListView cityList = (ListView) cities.findViewById(R.id.area_listview);
		assertTrue(cityList.getCount() > 0);
		// The city's text is kept to compare with the home location label once the results come
		// back.
		String city = cityList.getItemAtPosition(0).toString();
		cityList.performItemClick(null, 0, 0);
		assertTrue(cities.isFinishing());

		// Results go back innermost first: the cities to the provinces, which then finish, then
		// the provinces to main.
		back(provinces, toCity.requestCode, cities);
		assertTrue(provinces.isFinishing());
		back(main, toArea.requestCode, provinces);
		assertEquals(city, ((TextView) main.findViewById(R.id.main_location)).getText().toString());
	}

	@Test
	public void withoutALocationFixTheHomeTabTakesTheDefaultCity() {
		MainActivity main = launch();
		// Without a location fix the home label shows the default city.
		assertEquals("广州市", ((TextView) main.findViewById(R.id.main_location)).getText().toString());
		main.findViewById(R.id.layout_bookingRegister).performClick();
		// the hospital choice is asked for the default city's hospitals (广州市, 4401 in the seed)
		assertEquals("4401", shadowOf(main).getNextStartedActivity().getStringExtra("extra"));
	}

	/** Hands the finished screen's result to the one that started it. */
	private static void back(Activity caller, int requestCode, Activity finished) {
		// Passes the finished screen's result code and data through receiveResult, with an intent
		// naming the finished screen's class.
		shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}
}
