package com.jalvirix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvirix.common.core.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import server.StandInServer;

/** One stand-in server per test JVM (the app reads its base URL once), and screen helpers. */
public final class TestSupport {

	private static StandInServer server;

	private TestSupport() {
	}

	/**
	 * Also forgets the event listeners that an earlier test's screens registered with the app's
	 * one EventBus (in the app, one process is one run; here the tests share it).
	 */
	public static synchronized StandInServer server() {
		try {
			Field listeners = EventBus.class.getDeclaredField("listeners");
			listeners.setAccessible(true);
			((Map<?, ?>) listeners.get(EventBus.getInstance())).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		if (server == null) {
			try {
				server = StandInServer.start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("jalvirix.server", server.baseUrl());
		}
		return server;
	}

	/** Runs the main looper while the app's requests come back from the server. */
	public static void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
	}

	/** The texts a person sees on the screen (laid out within the window), one per line. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
