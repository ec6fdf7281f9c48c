package d;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in adapter for the shrunk OkHttp name of okhttp3.OkHttpClient (served okhttp 3.14.9 does the work).
 */
public class an {
    public final okhttp3.OkHttpClient client;

    public an(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    /** newCall(Request) */
    public k a(as request) {
        return new k(client.newCall(request.request));
    }

    /** okhttp3.OkHttpClient.Builder */
    public static class a_2 {
        private final okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();

        /** connectTimeout */
        public a_2 a(long time, TimeUnit unit) {
            builder.connectTimeout(time, unit);
            return this;
        }

        /** readTimeout */
        public a_2 b(long time, TimeUnit unit) {
            builder.readTimeout(time, unit);
            return this;
        }

        /** writeTimeout */
        public a_2 c(long time, TimeUnit unit) {
            builder.writeTimeout(time, unit);
            return this;
        }

        /** build() */
        public an c() {
            return new an(builder.build());
        }
    }
}
