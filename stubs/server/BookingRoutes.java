// Stand-in server, booking (part of the stand-in for the app's server, see StandInServer): doctors
// and their schedules (slots per date, from seed.json), bookings (a booking takes a slot, a
// cancellation gives it back), the user's registrations, follows and reviews of doctors.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BookingRoutes {
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /** Registration states as the app reads them: 1 booked, 6 cancelled. */
    static final int BOOKED = 1, CANCELLED = 6;

    static final class Booking {
        int id;
        String uid, fid, patient, password, date, period, time;
        JSONObject doctor;
        int status = BOOKED;
    }

    private final Store st;
    /** Places left per doctor|date|period ("1" morning, "2" afternoon). */
    private final Map<String, Integer> slots = new HashMap<>();
    private final List<Booking> bookings = new ArrayList<>();
    /** Followed doctor ids per uid. */
    private final Map<String, Set<Integer>> follows = new HashMap<>();
    /** Reviews per doctor id, newest first. */
    private final Map<Integer, JSONArray> reviews = new HashMap<>();
    private int nextBooking = 5001;

    private BookingRoutes(Store st) throws JSONException {
        this.st = st;
        JSONArray doctors = st.list("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            JSONObject d = doctors.getJSONObject(i);
            JSONArray s = d.getJSONArray("slots");
            for (int j = 0; j < s.length(); j++) {
                JSONObject slot = s.getJSONObject(j);
                slots.put(key(d.getInt("id"), day(slot.getInt("day")), "am".equals(slot.getString("period")) ? "1" : "2"),
                        slot.getInt("count"));
            }
        }
    }

    static void register(StandInServer s) {
        final BookingRoutes b;
        try {
            b = new BookingRoutes(s.store);
        } catch (JSONException e) {
            throw new IllegalStateException("bad doctors in seed", e);
        }
        final Store st = s.store;
        // The department / doctor of the user's last booking at this hospital / department; {} while none.
        s.route("/api/department/last", r -> {
            Booking last = b.last(r.opt("uid"), "hospitalId", r.need("hid"));
            return last == null ? new JSONObject() : new JSONObject().put("departmentid", last.doctor.getInt("deptId"))
                    .put("departmentname", b.deptName(last.doctor.getInt("deptId")));
        });
        s.route("/api/doctor/last", r -> {
            Booking last = b.last(r.opt("uid"), "deptId", r.need("departmentid"));
            return last == null ? new JSONObject() : new JSONObject().put("doctorid", last.doctor.getInt("id"))
                    .put("doctorname", last.doctor.getString("name"));
        });
        // The department's doctors, experts first; by date: those with a schedule that day.
        s.route("/api/doctor/experts", r -> b.doctors(r.need("hid"), r.need("departmentid"), null));
        s.route("/api/doctor/bydate", r -> b.doctors(r.need("hid"), r.need("departmentid"), normalDate(r.need("date"))));
        s.route("/api/doctor/detail", r -> b.detail(b.doctor(r.need("doctorid")), r.opt("uid")));
        s.route("/api/doctor/schedule", r -> {
            JSONObject d = b.doctor(r.need("doctorid"));
            String date = normalDate(r.need("date"));
            JSONArray out = new JSONArray();
            for (String period : new String[] {"1", "2"}) {
                Integer left = b.slots.get(key(d.getInt("id"), date, period));
                if (left != null) out.put(new JSONObject().put("period", period).put("time", time(period)).put("remaining", left));
            }
            return out;
        });
        // 关注 / 取消关注: a toggle.
        s.route("/api/doctor/attention", r -> {
            Store.User u = AccountRoutes.session(st, r);
            int id = b.doctor(r.need("doctorid")).getInt("id");
            Set<Integer> mine = b.followsOf(u.uid);
            if (!mine.remove(id)) mine.add(id);
            return null;
        });
        s.route("/api/doctor/attentions", r -> {
            Store.User u = AccountRoutes.session(st, r);
            JSONArray out = new JSONArray();
            for (int id : b.followsOf(u.uid)) {
                JSONObject d = b.doctor(String.valueOf(id));
                out.put(new JSONObject().put("doctorid", id).put("attended", 1).put("doctorname", d.getString("name"))
                        .put("doctorrank", d.getString("rank")).put("departmentname", b.deptName(d.getInt("deptId")))
                        .put("hospitalname", CatalogRoutes.hospital(st, String.valueOf(d.getInt("hospitalId"))).getString("name")));
            }
            return page(out, r);
        });
        s.route("/api/doctor/comments", r -> page(b.reviewsOf(b.doctor(r.need("doctorid")).getInt("id")), r));
        // 评价: a booking of this user, once.
        s.route("/api/doctor/comment", r -> {
            Store.User u = AccountRoutes.session(st, r);
            Booking k = b.booking(u, r.need("recordid"));
            int level = r.num("level", 0);
            if (level < 1 || level > 5) throw AccountRoutes.fail("请选择评分");
            String name = "1".equals(r.opt("anonymous")) || u.nickname.isEmpty() ? "匿名用户" : u.nickname;
            JSONArray old = b.reviewsOf(k.doctor.getInt("id")), now = new JSONArray();
            now.put(new JSONObject().put("username", name).put("content", r.opt("content")).put("level", level)
                    .put("time", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new java.util.Date())));
            for (int i = 0; i < old.length(); i++) now.put(old.get(i));
            b.reviews.put(k.doctor.getInt("id"), now);
            return null;
        });
        s.route("/api/hospital/departments", r -> b.hospitalInfo(r.need("hid")));
        // 科室介绍: the department and the doctors who see patients there.
        s.route("/api/department/detail", r -> {
            int id = Integer.parseInt(r.need("departmentid"));
            String name = b.deptName(id);
            if (name.isEmpty()) throw AccountRoutes.fail("科室不存在");
            StringBuilder intro = new StringBuilder(name).append("出诊医生：");
            JSONArray all = st.list("doctors");
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getInt("deptId") == id)
                    intro.append(all.getJSONObject(i).getString("name")).append("（").append(all.getJSONObject(i).getString("rank")).append("）");
            return new JSONObject().put("id", id).put("bsDepartId", id).put("bsDepartName", name).put("bsDepartPhoto", "")
                    .put("bsDepartIntro", intro.toString());
        });
        // 预约: takes one place of the doctor's half day.
        s.route("/api/register/book", r -> {
            Store.User u = AccountRoutes.session(st, r);
            JSONObject m = FamilyRoutes.member(st, r);
            if (m.getInt("isRealName") != 1) throw AccountRoutes.fail("预约挂号需要进行实名认证");
            JSONObject d = b.doctor(r.need("doctorcode"));
            String date = normalDate(r.need("apmdt")), period = r.need("apmch");
            String key = key(d.getInt("id"), date, period);
            Integer left = b.slots.get(key);
            if (left == null) throw AccountRoutes.fail("该医生当日无排班");
            if (left <= 0) throw AccountRoutes.fail("该时段已约满");
            b.slots.put(key, left - 1);
            Booking k = new Booking();
            k.id = b.nextBooking++;
            k.uid = u.uid;
            k.fid = r.need("fid");
            k.patient = m.getString("name");
            k.doctor = d;
            k.date = date;
            k.period = period;
            k.time = r.opt("apmtimes").isEmpty() ? time(period) : r.opt("apmtimes");
            k.password = String.valueOf(100000 + k.id * 7919 % 900000);
            b.bookings.add(k);
            JSONObject h = CatalogRoutes.hospital(st, String.valueOf(d.getInt("hospitalId")));
            u.lastHospital = new JSONObject().put("orderHospitalId", String.valueOf(h.getInt("id")))
                    .put("orderHospitalName", h.getString("name"));
            return new JSONObject().put("appid", k.id).put("fid", k.fid);
        });
        s.route("/api/register/status", r -> {
            Booking k = b.booking(AccountRoutes.session(st, r), r.need("appid"));
            if (k.status != BOOKED) throw AccountRoutes.fail("该预约已取消");
            return null;
        });
        s.route("/api/register/hospitals", r -> {
            Store.User u = AccountRoutes.session(st, r);
            // reglist: the user's bookings, newest first; schlist: the doctors seen before, once each.
            JSONArray out = new JSONArray(), seen = new JSONArray();
            Set<Integer> doctors = new HashSet<>();
            for (int i = b.bookings.size() - 1; i >= 0; i--) {
                Booking k = b.bookings.get(i);
                if (!k.uid.equals(u.uid)) continue;
                out.put(b.entity(k));
                if (doctors.add(k.doctor.getInt("id"))) seen.put(b.entity(k));
            }
            return new StandInServer.Top(new JSONObject().put("body",
                    new JSONObject().put("reglist", page(out, r)).put("schlist", page(seen, r))));
        });
        // 就医记录: the user's registrations, newest first (the app keeps those of one member).
        s.route("/api/register/records", r -> {
            Store.User u = AccountRoutes.session(st, r);
            JSONArray out = new JSONArray();
            for (int i = b.bookings.size() - 1; i >= 0; i--)
                if (b.bookings.get(i).uid.equals(u.uid)) out.put(b.entity(b.bookings.get(i)));
            return page(out, r);
        });
        // 取消预约: the place goes back to the doctor's schedule.
        s.route("/api/register/cancel", r -> {
            Store.User u = AccountRoutes.session(st, r);
            Booking k = b.booking(u, r.need("reserveid"));
            if (k.status != BOOKED) throw AccountRoutes.fail("该预约已取消");
            if (!k.password.equals(r.opt("password"))) throw AccountRoutes.fail("取号密码错误");
            k.status = CANCELLED;
            String key = key(k.doctor.getInt("id"), k.date, k.period);
            b.slots.put(key, b.slots.get(key) + 1);
            return null;
        });
    }

    /** 医院介绍: the hospital (by its code) with its departments grouped under their top ones. */
    JSONObject hospitalInfo(String code) throws JSONException {
        JSONArray all = st.list("hospitals");
        JSONObject h = null;
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("code").equals(code)) h = all.getJSONObject(i);
        if (h == null) throw AccountRoutes.fail("医院不存在");
        JSONArray catalogs = new JSONArray(), tops = CatalogRoutes.departments(st.list("departments"), h.getJSONArray("depts"));
        for (int i = 0; i < tops.length(); i++) {
            JSONObject top = tops.getJSONObject(i);
            JSONArray subs = new JSONArray(top.getString("subDepartment")), depts = new JSONArray();
            for (int j = 0; j < subs.length(); j++)
                depts.put(new JSONObject().put("id", subs.getJSONObject(j).getInt("did")).put("bsDepartId", subs.getJSONObject(j).getInt("did"))
                        .put("bsDepartName", subs.getJSONObject(j).getString("name")));
            catalogs.put(new JSONObject().put("bsCatalogId", top.getInt("did")).put("bsCatalogCode", String.valueOf(top.getInt("did")))
                    .put("bsCatalogName", top.getString("name")).put("bsDeptlist", depts));
        }
        return new JSONObject().put("id", h.getInt("id")).put("bsHospitalId", h.getString("code")).put("bsHospitalName", h.getString("name"))
                .put("bsAddress", h.getString("address")).put("bsLevel", h.getString("level")).put("bsTelephone", h.getString("phone"))
                .put("bsPhoto", "").put("bsHospitalIntro", h.getString("intro")).put("bsHospitalNotice", h.getString("notice"))
                .put("bsDoctorNotice", h.getString("notice")).put("bsNature", h.getString("type")).put("bsWebsite", "")
                .put("bsCatalogList", catalogs);
    }

    /** Gson form of entities.MyRegisterHospitalEntity. */
    JSONObject entity(Booking k) throws JSONException {
        JSONObject h = CatalogRoutes.hospital(st, String.valueOf(k.doctor.getInt("hospitalId")));
        return new JSONObject().put("reghistoryid", String.valueOf(k.id)).put("reserveid", String.valueOf(k.id))
                .put("hospitalid", String.valueOf(h.getInt("id"))).put("hospitalname", h.getString("name"))
                .put("departmentname", deptName(k.doctor.getInt("deptId"))).put("doctorname", k.doctor.getString("name"))
                .put("doctorid", String.valueOf(k.doctor.getInt("id"))).put("doctorrank", k.doctor.getString("rank")).put("isexpert", String.valueOf(k.doctor.getInt("expert")))
                .put("realname", k.patient).put("regdate", k.date).put("regtime", ("1".equals(k.period) ? "上午 " : "下午 ") + k.time)
                .put("status", k.status).put("password", k.password).put("treatmentnotice", h.optString("notice"));
    }

    JSONObject detail(JSONObject d, String uid) throws JSONException {
        JSONObject h = CatalogRoutes.hospital(st, String.valueOf(d.getInt("hospitalId")));
        int id = d.getInt("id");
        JSONArray schedules = new JSONArray();
        for (int n = 0; n < 7; n++) {
            String date = day(n);
            Integer am = slots.get(key(id, date, "1")), pm = slots.get(key(id, date, "2"));
            if (am == null && pm == null) continue;
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, n);
            schedules.put(new JSONObject().put("date", date).put("week", WEEK[c.get(Calendar.DAY_OF_WEEK) - 1])
                    .put("remaining", (am == null ? 0 : am) + (pm == null ? 0 : pm)));
        }
        double fee = Double.parseDouble(d.getString("fee"));
        return new JSONObject().put("doctorname", d.getString("name")).put("doctorrank", d.getString("rank"))
                .put("doctorspecialty", d.getString("specialty")).put("doctorintro", d.getString("intro")).put("doctorphoto", "")
                .put("hospitalname", h.getString("name")).put("hospitalid", String.valueOf(h.getInt("id")))
                .put("departmentname", deptName(d.getInt("deptId"))).put("registerfee", fee).put("clinicfee", 0)
                .put("expertfee", d.getInt("expert") == 1 ? fee : 0).put("isexpert", d.getInt("expert"))
                .put("iscollected", followsOf(uid).contains(id) ? 1 : 0).put("hospitalnotice", h.optString("notice"))
                .put("treatmentnotice", h.optString("notice")).put("countofreview", reviewsOf(id).length())
                .put("countofcollection", followers(id)).put("countofreghistory", booked(id))
                .put("reviewlist", reviewsOf(id)).put("schedulelist", schedules);
    }

    JSONArray doctors(String hid, String dept, String date) throws JSONException {
        JSONArray all = st.list("doctors"), out = new JSONArray();
        for (int pass = 1; pass >= 0; pass--) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject d = all.getJSONObject(i);
                int id = d.getInt("id");
                if (d.getInt("expert") != pass || !String.valueOf(d.getInt("hospitalId")).equals(hid)
                        || !String.valueOf(d.getInt("deptId")).equals(dept)) continue;
                if (date != null && !slots.containsKey(key(id, date, "1")) && !slots.containsKey(key(id, date, "2"))) continue;
                out.put(new JSONObject().put("doctorId", id).put("name", d.getString("name")).put("grade", d.getString("rank"))
                        .put("photo", "").put("collectionCount", followers(id)).put("commentCount", reviewsOf(id).length())
                        .put("orderCount", booked(id)).put("typeIndex", pass));
            }
        }
        return out;
    }

    JSONObject doctor(String id) throws JSONException {
        JSONArray all = st.list("doctors");
        for (int i = 0; i < all.length(); i++) if (String.valueOf(all.getJSONObject(i).getInt("id")).equals(id)) return all.getJSONObject(i);
        throw AccountRoutes.fail("医生不存在");
    }

    String deptName(int id) throws JSONException {
        JSONArray all = st.list("departments");
        for (int i = 0; i < all.length(); i++) {
            JSONArray c = all.getJSONObject(i).getJSONArray("children");
            for (int j = 0; j < c.length(); j++) if (c.getJSONObject(j).getInt("id") == id) return c.getJSONObject(j).getString("name");
        }
        return "";
    }

    Booking booking(Store.User u, String id) {
        for (Booking k : bookings) if (String.valueOf(k.id).equals(id) && k.uid.equals(u.uid)) return k;
        throw AccountRoutes.fail("预约记录不存在");
    }

    /** The user's latest booking whose doctor has field = value. */
    Booking last(String uid, String field, String value) throws JSONException {
        for (int i = bookings.size() - 1; i >= 0; i--) {
            Booking k = bookings.get(i);
            if (k.uid.equals(uid) && String.valueOf(k.doctor.getInt(field)).equals(value)) return k;
        }
        return null;
    }

    Set<Integer> followsOf(String uid) {
        return follows.computeIfAbsent(uid, x -> new HashSet<>());
    }

    int followers(int id) {
        int n = 0;
        for (Set<Integer> f : follows.values()) if (f.contains(id)) n++;
        return n;
    }

    int booked(int id) throws JSONException {
        int n = 0;
        for (Booking k : bookings) if (k.doctor.getInt("id") == id) n++;
        return n;
    }

    JSONArray reviewsOf(int id) {
        return reviews.computeIfAbsent(id, x -> new JSONArray());
    }

    static JSONArray page(JSONArray all, StandInServer.Req r) throws JSONException {
        int size = r.num("size", 10), page = Math.max(1, r.num("page", 1));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) out.put(all.get(i));
        return out;
    }

    static String key(int doctor, String date, String period) {
        return doctor + "|" + date + "|" + period;
    }

    /** The date n days from today, yyyy-MM-dd. */
    static String day(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, n);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    /** "2026-1-5" or "2026/01/05" as 2026-01-05. */
    static String normalDate(String date) {
        String[] p = date.split("[-/]");
        if (p.length != 3) throw AccountRoutes.fail("日期格式错误");
        return String.format(Locale.CHINA, "%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    static String time(String period) {
        return "1".equals(period) ? "08:00" : "14:00";
    }
}
