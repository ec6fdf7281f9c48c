/*
 * Converts Chinese text to pinyin with pinyin4j: full pinyin from each character's first reading,
 * the set of initial-letter strings across every reading, first-letter initials, and a hex dump of
 * the string's bytes. toPinyinSet builds one candidate array per character and passes it to
 * cartesianConcat, which joins one candidate from every position in every combination. Characters
 * in the CJK range U+4E00 to U+9FA5 are looked up; the other methods copy any other character
 * through unchanged.
 */
package com.jalvirix.common.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 中文汉字转拼音工具类
 */
public class PinyinUtils {

	/**
	 * 将字符串list中的每一项转换成拼音首字母组合的set<br>
	 */
	public static List<Set<String>> toPinyinSets(List<String> list) {

		List<Set<String>> pinyinSetList = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			// Gives one set per input string, in the same order as the input list.
			pinyinSetList.add(PinyinUtils.toPinyinSet(list.get(i).toString()));
		}

		return pinyinSetList;
	}

	/**
	 * 返回字符串各种可能的拼音首字母组合的set
	 */
	public static Set<String> toPinyinSet(String str) {

		char[] charArray = str.toCharArray();

		// charNames[i] holds the candidate strings for position i; the combination count is the
		// product of the candidate counts, so it grows multiplicatively with characters that have
		// several readings.
		String[][] charNames = new String[str.length()][];
		for (int i = 0; i < charArray.length; i++) {
			char c = charArray[i];
			// 判断是否为汉字字符
			if (String.valueOf(c).matches("[\\u4E00-\\u9FA5]+")) {
				String[] toArray = toPinyinArray(c);
				charNames[i] = new String[toArray.length];
				for (int j = 0; j < toArray.length; j++) {
					// Only the first letter of each reading is kept, so readings "zhong" and
					// "chong" give "z" and "c".
					charNames[i][j] = toArray[j].substring(0, 1);
				}
			} else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '*') {

				// ASCII letters keep their case, while initials from Chinese characters are
				// lowercase.
				charNames[i] = new String[] { String.valueOf(charArray[i]) };
			} else {
				// Any other character, such as a space or punctuation, becomes the fixed
				// placeholder text in every combination.
				charNames[i] = new String[] { "null!" };

			}
		}
		String[] toArray = cartesianConcat(charNames);

		// The set drops duplicates, which arise when two readings start with the same letter; for
		// a two-reading character "zhong"/"chong" followed by "a", the result is {"za", "ca"}.
		Set<String> set = new HashSet<>(Arrays.asList(toArray));

		return set;
	}

	/**
	 * 将字符串转换成拼音
	 */
	@SuppressLint("DefaultLocale")
	public static String toPinyin(String str) {

		String pinyin = "";
		char[] charArray = str.toCharArray();
		String[] charNames = new String[charArray.length];

		// 设置输出的音调Format
		HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
		// Lowercase, tone marks removed, and u-umlaut written as v.
		outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

		try {
			for (char c : charArray) {
				if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
					String[] res = PinyinHelper.toHanyuPinyinStringArray(c, outputFormat);
					// Only the first reading is used, so a character with several readings always
					// gives the same one.
					pinyin += res[0];
				} else {
					pinyin += Character.toString(c);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// On a format error the pinyin built so far is returned.
			Log.e("getPinYin error.", e.toString());
		}
		return pinyin;
	}

	/**
	 * 将单个汉字转换成String[]数组
	 */
	public static String[] toPinyinArray(char c) {

		// 设置输出的音调Format
		HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
		outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

		String[] pinyin = null;
		try {
			if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, outputFormat);
			} else {
				// A character outside the CJK range comes back as itself in a one-element array.
				pinyin = new String[] { String.valueOf(c) };
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			Log.e("getPinYin error.", e.toString());
		}
		return pinyin;
	}

	/**
	 * 将字符串转换成拼音首字母
	 */
	public static String toPinyinInitials(String str) {

		String pinyin = "";

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// This overload uses pinyin4j's default format; it returns null for characters it has
			// no entry for, and those are copied through.
			String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyinArray != null) {
				pinyin += pinyinArray[0].charAt(0);
			} else {
				pinyin += c;
			}
		}

		return pinyin;
	}

	/**
	 * 将字符串转换成十六进制字符串
	 */
	public static String toHexString(String str) {

		// 根据默认编码获取字节数组
		byte[] bytes = str.getBytes();
		StringBuffer sb = new StringBuffer();
		// 将字节数组中每个字节转换成16进制字符串
		for (int i = 0; i < bytes.length; i++) {
			// The mask turns signed bytes into 0 to 255; no zero padding is added, so byte 0x0A
			// becomes "a", not "0a".
			sb.append(Integer.toHexString(bytes[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 将每个位置的候选字符串做笛卡尔积并拼接
	 */
	private static String[] cartesianConcat(String[][] charNames) {

		// len is the product of all candidate counts: an empty outer array gives one empty string,
		// and any position with no candidates gives an empty result.
		int len = 1;
		for (int i = 0; i < charNames.length; i++) {
			len *= charNames[i].length;
		}
		String[] arr = new String[len];
		for (int i = 0; i < len; i++) {
			int temp = 1;
			arr[i] = "";
			for (int j = 0; j < charNames.length; j++) {
				temp *= charNames[j].length;
				// Decodes i as a mixed-radix number with the first position most significant: with
				// sizes 2 and 3 (len 6), i = 4 picks index 4/3 % 2 = 1 from position 0 and 4/1 % 3
				// = 1 from position 1.
				arr[i] += charNames[j][i / (len / temp) % charNames[j].length];
			}
		}
		return arr;
	}
}
