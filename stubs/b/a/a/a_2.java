package b.a.a;

import crypto.codec.util.ByteEncoder;

/**
 * Stand-in adapter for the shrunk name of crypto.codec.util.ByteEncoder; hands on to the ByteEncoder stand-in.
 */
public final class a_2 {
    private a_2() {
    }

    /** encode(text) */
    public static String a(String text) {
        return ByteEncoder.encode(text);
    }
}
