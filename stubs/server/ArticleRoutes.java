// Stand-in server, articles (part of the stand-in for the app's server, see StandInServer):
// article categories, banners, hot and listed articles.
package server;

import java.util.ArrayList;
import java.util.List;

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
            if (!key.isEmpty() && !a.getString("title").contains(key)) continue;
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
