package crypto.codec.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the unserved ByteEncoder library: a reversible String encoding (UTF-8 bytes as Base64)
 * for the locally stored gesture pattern. decode(encode(x)) equals x.
 */
public final class ByteEncoder {
    private ByteEncoder() {
    }

    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String encoded) {
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
