/*
 * Checks the pinyin conversions behind initial matching. toPinyinSet keeps letters and digits as
 * they are and turns each Han character into its initial, with one entry for each combination of
 * readings. toPinyinSets maps a list item by item in order, and toPinyin gives full syllables
 * instead of initials.
 */
package com.jalvirix.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The searchable lists (departments, hospitals) match typed initials through these sets. */
@RunWith(RobolectricTestRunner.class)
public class PinyinUtilsTest {

	@Test
	public void initialsOfHanCharactersAndLettersAreCombined() {
		Set<String> set = PinyinUtils.toPinyinSet("内科A1");
		// Neither character has a second reading here, so exactly one combination results.
		assertEquals(1, set.size());
		assertTrue(set.contains("nkA1"));
	}

	@Test
	public void polyphonicCharacterGivesEveryCombination() {
		// 行 reads xing and hang
		Set<String> set = PinyinUtils.toPinyinSet("行");
		assertTrue(set.contains("x"));
		assertTrue(set.contains("h"));
	}

	@Test
	public void otherCharactersBecomeNullMarker() {
		// A character that is neither Han nor a letter or digit yields the literal marker "null!".
		assertTrue(PinyinUtils.toPinyinSet("-").contains("null!"));
	}

	@Test
	public void oneSetPerItemInOrder() {
		List<Set<String>> sets = PinyinUtils.toPinyinSets(Arrays.asList("外科", "儿科"));
		assertTrue(sets.get(0).contains("wk"));
		assertTrue(sets.get(1).contains("ek"));
		assertEquals("waike", PinyinUtils.toPinyin("外科"));
	}
}
