package d;

/**
 * Stand-in adapter for the shrunk OkHttp name of okhttp3.Request (served okhttp 3.14.9 does the work).
 * Its url is handed out as a String, so callers compare it with the URL constants directly.
 */
public class as {
    public final okhttp3.Request request;

    public as(okhttp3.Request request) {
        this.request = request;
    }

    /** url(), as a String */
    public String a() {
        return request.url().toString();
    }

    public String url() {
        return a();
    }

    @Override
    public String toString() {
        return request.toString();
    }

    /** okhttp3.Request.Builder */
    public static class a_2 {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        /** url(String) */
        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        /** addHeader(name, value) */
        public a_2 b(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        /** get() */
        public a_2 a() {
            builder.get();
            return this;
        }

        /** build() */
        public as d() {
            return new as(builder.build());
        }
    }
}
