// Stand-in server, messages (part of the stand-in for the app's server, see StandInServer): the
// news/activity/broadcast messages, the signed-in user's reminders (as the category list and as the
// message centre's list: the seed's, and the user's own, see reminds) and a reminder's report, and
// each reader's read marks; the app update's APK.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MessageRoutes {
    static final long HOUR = 3600L * 1000;
    /** The user's own reminders' ids start past the seed's ids. */
    static final int OWN = 1000000;

    private MessageRoutes() {
    }

    static void register(StandInServer s) {
        final Store st = s.store;
        final String base = s.baseUrl();
        // reader ("" when not signed in) -> ids of the messages and reminders read
        final Map<String, Set<Integer>> read = new HashMap<>();
        // One page (page from 1) of a category's messages, newest first, with this reader's read marks.
        s.route("/api/message/list", r -> {
            Set<Integer> seen = marks(read, r.opt("uid"));
            String category = r.need("category");
            List<JSONObject> hits = new ArrayList<>();
            JSONArray all = st.list("messages");
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getString("category").equals(category)) hits.add(all.getJSONObject(i));
            hits.sort((x, y) -> x.optInt("daysAgo") - y.optInt("daysAgo"));
            JSONArray out = new JSONArray();
            for (JSONObject m : page(hits, r)) {
                int id = m.getInt("id");
                out.put(new JSONObject().put("id", id).put("category", category).put("bsTitle", m.getString("title"))
                        .put("bsDescription", m.getString("description"))
                        .put("bsFileName", base + "/info/" + id + ".html").put("bsPicUrl", base + "/pic/message" + id + ".png")
                        .put("bsPublishTime", System.currentTimeMillis() - m.getInt("daysAgo") * ArticleRoutes.DAY)
                        .put("bsCountOfRead", "0").put("bsCountOfAgree", "0").put("bsCountOfShare", "0")
                        .put("bsIsRead", seen.contains(id) ? 1 : 0));
            }
            return out;
        });
        // The signed-in user's reminders in the category list's form (state 1 = read).
        s.route("/api/remind/list", r -> {
            Store.User u = AccountRoutes.session(st, r);
            Set<Integer> seen = marks(read, u.uid);
            long now = System.currentTimeMillis();
            JSONArray out = new JSONArray();
            for (JSONObject m : page(reminds(st, u), r)) {
                int id = m.getInt("id");
                out.put(new JSONObject().put("id", id).put("category", "REMIND").put("mtype", m.getInt("mtype"))
                        .put("msgcontent", m.getString("content")).put("sendtime", sent(m, now))
                        .put("state", seen.contains(id) ? 1 : 0).put("isDelete", 0)
                        .put("riid", m.optInt("riid")).put("mriid", m.optInt("mriid")).put("mraid", m.optString("mraid")));
            }
            return out;
        });
        // A reminder's report: the user's record mrid of member fid, as the records list gives it.
        s.route("/api/remind/report", r -> {
            Store.User u = AccountRoutes.session(st, r);
            for (RecordRoutes.Rec x : RecordRoutes.records)
                if (x.uid.equals(u.uid) && x.fid.equals(r.need("fid")) && String.valueOf(x.mid).equals(r.need("mrid")))
                    return RecordRoutes.record(s, u, x);
            throw AccountRoutes.fail("该报告不存在或已删除");
        });
        // The message centre (bell): all the signed-in user's reminders, entities.Message form.
        s.route("/api/message/centre", r -> {
            Store.User u = AccountRoutes.session(st, r);
            Set<Integer> seen = marks(read, u.uid);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long now = System.currentTimeMillis();
            JSONArray out = new JSONArray();
            for (JSONObject m : reminds(st, u)) {
                int id = m.getInt("id");
                out.put(new JSONObject().put("id", id).put("uid", u.uid).put("mid", id).put("msgcontent", m.getString("content"))
                        .put("sendtime", f.format(new Date(sent(m, now)))).put("state", seen.contains(id) ? "1" : "0"));
            }
            return out;
        });
        // Marks one message (or reminder) read for this reader; answers its id.
        s.route("/api/message/read", r -> markRead(read, r.opt("uid"), r));
        s.route("/api/remind/read", r -> markRead(read, AccountRoutes.session(st, r).uid, r));
        // The released app's APK, at the address the version answer gives (AccountRoutes): a zip
        // holding its version (the stand-in can't sign a real one, so the app won't install it).
        JSONObject app = st.seed.optJSONObject("app");
        s.route(app.optString("apk"), r -> {
            java.io.ByteArrayOutputStream apk = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(apk)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
                zip.write(app.getString("version").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return apk.toByteArray();
        });
    }

    private static Set<Integer> marks(Map<String, Set<Integer>> read, String reader) {
        return read.computeIfAbsent(reader, k -> new HashSet<>());
    }

    private static Integer markRead(Map<String, Set<Integer>> read, String reader, StandInServer.Req r) {
        int id = r.num("id", -1);
        if (id < 0) throw AccountRoutes.fail("消息不存在");
        marks(read, reader).add(id);
        return id;
    }

    /**
     * The seed's reminders (everyone's), and the user's own, newest first: per record got from a
     * hospital where a report-ready reminder was kept for its member, "report ready" (mtype 0); per
     * interpreted photo, "report interpreted" (mtype 1). Own ids are OWN + the record's or photo's id.
     */
    private static List<JSONObject> reminds(Store st, Store.User u) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (RecordRoutes.Rec x : RecordRoutes.records) {
            if (!x.uid.equals(u.uid)) continue;
            if (ReportRoutes.reminded(x))
                out.add(new JSONObject().put("id", OWN + x.mid).put("mtype", 0).put("hoursAgo", 0).put("riid", Integer.parseInt(x.fid))
                        .put("mriid", x.mid).put("content", x.hospital + x.department + "的报告已出，请查看。"));
            for (RecordRoutes.Att a : x.atts)
                if (a.items != null)
                    out.add(new JSONObject().put("id", OWN + a.mid).put("mtype", 1).put("hoursAgo", 0).put("riid", Integer.parseInt(x.fid))
                            .put("mraid", String.valueOf(a.mid)).put("content", x.hospital + x.department + "的报告已解读，请查看。"));
        }
        JSONArray all = st.list("reminds");
        for (int i = 0; i < all.length(); i++) out.add(all.getJSONObject(i));
        out.sort((x, y) -> x.optInt("hoursAgo") - y.optInt("hoursAgo"));
        return out;
    }

    /** A reminder's send time, counted back from the answer's one time, so one answer's ties keep the list's order. */
    private static long sent(JSONObject remind, long now) throws JSONException {
        return now - remind.getInt("hoursAgo") * HOUR;
    }

    private static List<JSONObject> page(List<JSONObject> all, StandInServer.Req r) {
        int page = Math.max(1, r.num("page", 1)), size = Math.max(1, r.num("size", 8));
        return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
    }
}
