/*
 * Runs UserDao, AreaDao and a bare BaseDao against the Robolectric application's local store and
 * checks what each query returns after saves, partial updates, replacements and deletes. The
 * UserDao helpers select rows by the state column. findOne takes a where clause, an order column
 * and a flag.
 */
package com.jalvirix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.jalvirix.entities.Area;
import com.jalvirix.entities.UserInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in user and the cached areas live in the local store through the DAO wrappers. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static UserInfo user(String uid, int state, String nickName) {
		UserInfo u = new UserInfo();
		u.uid = uid;
		u.state = state;
		u.nickName = nickName;
		return u;
	}

	@Test
	public void signedInUserIsTheRowWithState0() {
		UserDao.save(context, user("u1", 1, "old"));
		// Only a state-1 row exists so far, so no signed-in user is found.
		assertNull(UserDao.findFirstByState0(context));
		UserDao.save(context, user("u2", 0, "me"));
		UserInfo found = UserDao.findFirstByState0(context);
		assertEquals("u2", found.uid);
		assertEquals("me", found.nickName);
	}

	@Test
	public void updateWritesOnlyTheNamedColumns() {
		UserInfo u = user("u1", 0, "before");
		UserDao.save(context, u);
		u.nickName = "after";
		u.state = 1;
		UserDao.update(context, u, "nickName");
		UserInfo found = UserDao.findOne(context, "uid='u1'", null, false);
		assertEquals("after", found.nickName);
		// state was set to 1 only in memory and was not named in the update, so the stored row
		// keeps 0.
		assertEquals(0, found.state);
	}

	@Test
	public void pagingFollowsWhereAndOrder() {
		UserDao.save(context, user("a", 1, null));
		UserDao.save(context, user("b", 0, null));
		UserDao.save(context, user("c", 1, null));
		List<UserInfo> page = UserDao.findPageByState1(context);
		// Two rows have state 1, yet the page returned holds only one of them, the first saved.
		assertEquals(1, page.size());
		assertEquals("a", page.get(0).uid);
		// With order column id and flag false, findOne over state=1 returns c, the later of a and
		// c.
		assertEquals("c", UserDao.findOne(context, "state=1", "id", false).uid);
	}

	@Test
	public void replaceAllThenDelete() {
		Area a = new Area();
		a.name = "A";
		AreaDao.save(context, a);
		Area b = new Area();
		b.name = "B";
		Area c = new Area();
		c.name = "C";
		// replaceAll drops A, so the store then holds B and C only.
		AreaDao.replaceAll(context, Arrays.asList(b, c));
		assertEquals(2, AreaDao.findAll(context).size());
		AreaDao.delete(context, b);
		List<Area> left = AreaDao.findAll(context);
		assertEquals(1, left.size());
		assertEquals("C", left.get(0).name);
	}

	/** A row kind without an id: its rows are found by their values. */
	public static class Reading {
		public String name;
		public float value;
	}

	@Test
	public void aRowWithoutAnIdIsFoundByItsFloatValue() {
		BaseDao<Reading> readings = new BaseDao<Reading>(context, Reading.class);
		Reading r = new Reading();
		r.name = "a";
		r.value = 0.1f;
		readings.saveAll(Arrays.asList(r));
		// Reading has no id, so delete has to match the row on its name and on the float value
		// 0.1f.
		readings.delete(r);
		assertEquals(0, readings.findAll().size());
	}
}
