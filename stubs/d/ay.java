package d;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in adapter for the shrunk OkHttp name of okhttp3.Response (served okhttp 3.14.9 does the work).
 * Carries the shrunk members the code calls and the real-named ones a few files call.
 */
public class ay {
    public final okhttp3.Response response;
    private Body body;

    public ay(okhttp3.Response response) {
        this.response = response;
    }

    /** request() */
    public as a() {
        return new as(response.request());
    }

    public as request() {
        return a();
    }

    /** isSuccessful() */
    public boolean d() {
        return response.isSuccessful();
    }

    public boolean isSuccessful() {
        return d();
    }

    /** body() */
    public Body h() {
        if (body == null) {
            body = new Body(response.body());
        }
        return body;
    }

    public Body body() {
        return h();
    }

    @Override
    public String toString() {
        return response.toString();
    }

    /** okhttp3.ResponseBody */
    public static class Body {
        private final okhttp3.ResponseBody body;
        private String text;

        Body(okhttp3.ResponseBody body) {
            this.body = body;
        }

        /** contentLength() */
        public long b() {
            return body == null ? -1L : body.contentLength();
        }

        /** byteStream() */
        public InputStream d() {
            return body == null ? null : body.byteStream();
        }

        /** string(); read once, kept for later calls */
        public String g() throws IOException {
            if (text == null) {
                text = body == null ? "" : body.string();
            }
            return text;
        }

        public String string() throws IOException {
            return g();
        }
    }
}
