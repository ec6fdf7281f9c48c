package com.jalvirix.discover;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Screens a test opens, all closed after it (their onDestroy unregisters them from the app's
 * event hub, which outlives a test).
 */
final class Screens {
	private static final List<ActivityController<?>> open = new ArrayList<>();

	private Screens() {
	}

	static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		open.add(c);
		return c;
	}

	/** Created only: the test lets answers land before it starts the screen on. */
	static <T extends Activity> ActivityController<T> create(Class<T> cls) {
		ActivityController<T> c = Robolectric.buildActivity(cls, null).create();
		open.add(c);
		return c;
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return start(cls, intent).get();
	}

	/** Lets the answers still on their way (and the work they post) land first. */
	static void closeAll() {
		com.jalvirix.TestSupport.pump(1200);
		for (int i = open.size() - 1; i >= 0; i--) {
			try {
				open.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished or stopped by the test
				try {
					open.get(i).destroy();
				} catch (RuntimeException ignored) {
					// already destroyed
				}
			}
		}
		open.clear();
	}
}
