// Stand-in server, referrals (part of the stand-in for the app's server, see StandInServer): a user
// refers another when the other registers giving the user's phone number as recommend code. All
// accounts here were made since the server started, so they count in the current month and day.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class RecommendRoutes {
    private RecommendRoutes() {
    }

    static void register(StandInServer s) {
        final Store st = s.store;
        final String base = s.baseUrl();
        final String started = new SimpleDateFormat("yyyyMM").format(new Date());
        final String startDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The first month with referrals (yyyyMM).
        s.route("/api/rank/minmonth", r -> started);
        // The signed-in user's standing in the month: rank among referrers, own count, referrers ranked.
        s.route("/api/rank/month", r -> {
            Store.User u = AccountRoutes.session(st, r);
            String month = r.need("month");
            List<Map.Entry<String, Integer>> ranks = ranking(st, month.equals(started));
            int rank = 0, count = 0;
            for (int i = 0; i < ranks.size(); i++)
                if (ranks.get(i).getKey().equals(u.mobile)) {
                    rank = i + 1;
                    count = ranks.get(i).getValue();
                }
            return new JSONObject().put("month", month).put("ranking", String.valueOf(rank))
                    .put("count", String.valueOf(count)).put("rangeNum", String.valueOf(ranks.size()));
        });
        // One page (page from 1) of the month's ranking, most referrals first; referrers' numbers masked.
        s.route("/api/rank/list", r -> {
            AccountRoutes.session(st, r);
            List<Map.Entry<String, Integer>> ranks = ranking(st, r.need("month").equals(started));
            int page = Math.max(1, r.num("page", 1)), size = Math.max(1, r.num("size", 10));
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(ranks.size(), page * size); i++) {
                String phone = ranks.get(i).getKey();
                out.put(new JSONObject().put("id", i + 1).put("ranking", String.valueOf(i + 1))
                        .put("referrerNum", phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone)
                        .put("recommendNum", String.valueOf(ranks.get(i).getValue())));
            }
            return out;
        });
        // The signed-in user's referrals per day between start and end (yyyy-MM-dd, inclusive).
        s.route("/api/recommend/list", r -> {
            Store.User u = AccountRoutes.session(st, r);
            JSONArray out = new JSONArray();
            if (r.num("page", 1) > 1 || startDay.compareTo(r.need("start")) < 0 || startDay.compareTo(r.need("end")) > 0) return out;
            Integer n = referrals(st).get(u.mobile);
            if (n != null) out.put(new JSONObject().put("id", 1).put("registerDay", startDay).put("registerNum", String.valueOf(n)));
            return out;
        });
        s.route("/api/recommend/guidelines", r -> base + "/recommend/guidelines.html");
    }

    /** Referrer phone -> number of accounts registered with it as recommend code. */
    private static Map<String, Integer> referrals(Store st) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Store.User u : st.usersByPhone.values())
            if (st.usersByPhone.containsKey(u.recommendCode)) counts.merge(u.recommendCode, 1, Integer::sum);
        return counts;
    }

    private static List<Map.Entry<String, Integer>> ranking(Store st, boolean thisMonth) {
        List<Map.Entry<String, Integer>> ranks = new ArrayList<>(thisMonth ? referrals(st).entrySet() : new ArrayList<>());
        ranks.sort((a, b) -> b.getValue() - a.getValue());
        return ranks;
    }
}
