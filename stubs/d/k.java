package d;

import java.io.IOException;

/**
 * Stand-in adapter for the shrunk OkHttp name of okhttp3.Call (served okhttp 3.14.9 does the work).
 * Carries the shrunk members the code calls and the real-named ones a few files call.
 */
public class k {
    public final okhttp3.Call call;

    public k(okhttp3.Call call) {
        this.call = call;
    }

    /** request() */
    public as a() {
        return new as(call.request());
    }

    public as request() {
        return a();
    }

    /** execute() */
    public ay b() throws IOException {
        return new ay(call.execute());
    }

    /** cancel() */
    public void c() {
        call.cancel();
    }

    public void cancel() {
        c();
    }

    /** isCanceled() */
    public boolean e() {
        return call.isCanceled();
    }

    public boolean isCanceled() {
        return e();
    }

    @Override
    public String toString() {
        return call.toString();
    }
}
