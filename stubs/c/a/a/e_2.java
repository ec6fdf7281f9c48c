package c.a.a;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Stand-in adapter for the shrunk pinyin4j name of net.sourceforge.pinyin4j.PinyinHelper
 * (the served pinyin4j 2.5.1 does the work).
 */
public final class e_2 {
    private e_2() {
    }

    /** toHanyuPinyinStringArray(ch) */
    public static String[] a(char ch) {
        return PinyinHelper.toHanyuPinyinStringArray(ch);
    }
}
