// Stand-in server, articles (part of the stand-in for the app's server, see StandInServer):
// article categories, banners, hot and listed articles; reads, likes, shares and collections.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ArticleRoutes {
    static final long DAY = 24L * 3600 * 1000;

    private ArticleRoutes() {
    }

    static void register(StandInServer s) {
        final Store st = s.store;
        final String base = s.baseUrl();
        // One root per entry, its sub-categories under "children", each with its article count.
        s.route("/api/info/categories", r -> {
            JSONArray out = new JSONArray();
            JSONArray roots = st.list("categories");
            for (int i = 0; i < roots.length(); i++) {
                JSONObject root = roots.getJSONObject(i);
                JSONArray children = new JSONArray();
                JSONArray subs = root.getJSONArray("children");
                for (int j = 0; j < subs.length(); j++) children.put(category(subs.getJSONObject(j), root.getInt("id"), 2));
                out.put(category(root, 0, 1).put("children", children));
            }
            return out;
        });
        // The articles placed in the asked banner slot (BANNER_1 top, BANNER_2 bottom).
        StandInServer.Route banners = r -> {
            String slot = r.need("position");
            JSONArray out = new JSONArray();
            JSONArray all = st.list("articles");
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.getJSONObject(i);
                if (a.getString("banner").equals(slot)) out.put(article(a, base).put("type", slot));
            }
            return out;
        };
        s.route("/api/banner/top", banners);
        s.route("/api/banner/bottom", banners);
        // type 1: the hot articles; else those of category tid (tid 0: all); keyword searches titles.
        s.route("/api/info/list", r -> page(st, base, r, r.opt("type").equals("1"), r.num("tid", 0)));
        s.route("/api/info/page", r -> page(st, base, r, false, 0));
        // Reading, liking (a toggle per reader), collecting (a toggle per signed-in user) and sharing.
        final Map<String, Set<Integer>> likes = new HashMap<>();
        final Map<String, Set<Integer>> collects = new HashMap<>();
        s.route("/api/info/read", r -> count(find(st, r), "read", 1));
        s.route("/api/info/share", r -> count(find(st, r), "share", 1));
        s.route("/api/info/like", r -> {
            JSONObject a = find(st, r);
            return count(a, "agree", toggle(likes, r.opt("uid"), a.getInt("id")) ? 1 : -1);
        });
        s.route("/api/info/collect", r -> {
            JSONObject a = find(st, r);
            toggle(collects, AccountRoutes.session(st, r).uid, a.getInt("id"));
            return null;
        });
        // The signed-in user's collected articles, one page (page from 1), last collected first.
        s.route("/api/info/collects", r -> {
            String uid = AccountRoutes.session(st, r).uid;
            List<Integer> ids = new ArrayList<>(collects.getOrDefault(uid, new LinkedHashSet<>()));
            java.util.Collections.reverse(ids);
            int page = Math.max(1, r.num("page", 1)), size = Math.max(1, r.num("size", 10));
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(ids.size(), page * size); i++) {
                JSONObject a = byId(st, ids.get(i));
                out.put(article(a, base).put("bsAuthor", "").put("bsIsCollected", "1")
                        .put("bsIsAgreed", likes.getOrDefault(uid, new HashSet<>()).contains(ids.get(i)) ? "1" : "0"));
            }
            return out;
        });
    }

    /** The article (or message) the request's infoid names. */
    static JSONObject find(Store st, StandInServer.Req r) throws JSONException {
        JSONObject a = byId(st, r.num("infoid", -1));
        if (a == null) throw AccountRoutes.fail("该资讯不存在");
        return a;
    }

    static JSONObject byId(Store st, int id) throws JSONException {
        for (String list : new String[] {"articles", "messages"}) {
            JSONArray all = st.list(list);
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
        }
        return null;
    }

    /** Adds by to the article's counter; answers the new count. */
    static int count(JSONObject a, String counter, int by) throws JSONException {
        a.put(counter, Math.max(0, a.optInt(counter) + by));
        return a.getInt(counter);
    }

    /** Adds or removes the id from the reader's set; true when it is now in. */
    static boolean toggle(Map<String, Set<Integer>> sets, String reader, int id) {
        Set<Integer> set = sets.computeIfAbsent(reader, k -> new LinkedHashSet<>());
        if (set.remove(id)) return false;
        set.add(id);
        return true;
    }

    /** One page (page from 1, size per page) of the matching articles, newest first. */
    static JSONArray page(Store st, String base, StandInServer.Req r, boolean hotOnly, int category) throws JSONException {
        int page = Math.max(1, r.num("page", 1)), size = Math.max(1, r.num("size", 10));
        String key = r.opt("keyword");
        List<JSONObject> hits = new ArrayList<>();
        JSONArray all = st.list("articles");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (hotOnly && !a.getBoolean("hot")) continue;
            if (category != 0 && a.getInt("category") != category) continue;
            // a numeric keyword is the reader's city id (the articles here serve every city), else a title search
            if (!key.isEmpty() && !key.matches("\\d+") && !a.getString("title").contains(key)) continue;
            hits.add(a);
        }
        hits.sort((x, y) -> x.optInt("daysAgo") - y.optInt("daysAgo"));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) out.put(article(hits.get(i), base));
        return out;
    }

    /** bsNumber tells the app how to list a category: 1 hot articles, 2 all by page, else by its id. */
    static JSONObject category(JSONObject c, int parent, int level) throws JSONException {
        return new JSONObject().put("id", c.getInt("id")).put("bsCode", c.getString("code")).put("bsName", c.getString("name"))
                .put("parentId", parent).put("bsLevel", level).put("bsNumber", c.optInt("number"));
    }

    static JSONObject article(JSONObject a, String base) throws JSONException {
        return new JSONObject().put("id", a.getInt("id")).put("bsTitle", a.getString("title"))
                .put("bsDescription", a.getString("description")).put("category", String.valueOf(a.getInt("category")))
                .put("bsPicUrl", base + "/pic/article" + a.getInt("id") + ".png")
                .put("bsFileName", base + "/info/" + a.getInt("id") + ".html")
                .put("bsPublishTime", System.currentTimeMillis() - a.getInt("daysAgo") * DAY)
                .put("bsCountOfRead", String.valueOf(a.getInt("read"))).put("bsCountOfAgree", String.valueOf(a.getInt("agree")))
                .put("bsCountOfShare", String.valueOf(a.getInt("share")));
    }
}
