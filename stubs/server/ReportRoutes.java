// Stand-in server, getting reports from a hospital (part of the stand-in for the app's server, see
// StandInServer): the query settings (hospitals, departments, the user's family), the SMS codes of a
// report query, and the query itself by barcode, by phone and code, by medical card, the physical exam
// by phone and code, and the report-ready reminder. The hospitals' reports are the seed's
// "hospitalReports" (per patient: barcode, phone, card number, id card for the exam); a report got
// for a family member becomes one of that member's records (RecordRoutes keeps them), its one
// attachment the report's text ("<item> <value>" lines, as RecordRoutes reads them).
package server;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReportRoutes {
    /** the record made for a member from a hospital report, by member id + report id */
    private static final Map<String, RecordRoutes.Rec> GOT = new HashMap<>();
    /** report-ready reminders asked for, by member id + hospital code */
    private static final Map<String, String> REMINDERS = new HashMap<>();

    private ReportRoutes() {
    }

    static void register(StandInServer s) {
        final Store st = s.store;
        s.route("/api/obtain/config", r -> {
            Store.User u = AccountRoutes.session(st, r);
            JSONArray relatives = new JSONArray();
            for (JSONObject m : st.members.values()) if (u.uid.equals(m.getString("uid"))) relatives.put(FamilyRoutes.answer(m));
            return new JSONObject().put("hospitalconfiglist", CatalogRoutes.hospitals(st, 0, "hid"))
                    .put("departmentlist", CatalogRoutes.departments(st.list("departments"), null)).put("relativelist", relatives);
        });
        // The report kinds a hospital gives out: the departments its reports come from.
        s.route("/api/report/types", r -> {
            String code = CatalogRoutes.hospital(st, r.need("hid")).getString("code");
            JSONArray out = new JSONArray();
            java.util.Set<String> seen = new java.util.LinkedHashSet<>();
            for (JSONObject h : reports(st)) if (h.getString("hospital").equals(code)) seen.add(h.getString("department"));
            for (String d : seen) out.put(new JSONObject().put("name", d));
            return out;
        });
        // The code goes to the phone the hospital keeps for the patient; asked again, the same code.
        StandInServer.Route code = r -> {
            String phone = r.need("mobile");
            if (!phone.matches("1[3-9]\\d{9}")) throw AccountRoutes.fail("手机号错误，请重新输入");
            if (!st.codes.containsKey(Store.phoneKey(phone))) st.newCode(phone);
            return "";
        };
        s.route("/api/obtain/code", code);
        s.route("/api/obtain/checkupcode", code);
        // 1 when the hospitals hold reports for this phone, else 0 (the app forwards it as is).
        s.route("/api/obtain/checkhistory", r -> {
            AccountRoutes.session(st, r);
            for (JSONObject h : reports(st)) if (h.getString("mobile").equals(r.need("mobile"))) return 1;
            return 0;
        });
        s.route("/api/obtain/record", r -> {
            Store.User u = AccountRoutes.session(st, r);
            JSONObject m = member(st, u, r.need("fid"));
            // A code scanned on the home screen comes without a hospital: a barcode is known to one.
            String type = r.need("type"), key = r.need("cardno");
            String hospital = type.equals("barcode") ? r.opt("hospitalcode") : r.need("hospitalcode");
            if (type.equals("mobile")) st.checkCode(key, r.need("code"), true);
            JSONArray out = new JSONArray();
            for (JSONObject h : reports(st)) {
                if (!(hospital.isEmpty() || h.getString("hospital").equals(hospital)) || h.optBoolean("checkup")) continue;
                String field = type.equals("barcode") ? "barcode" : type.equals("mobile") ? "mobile" : "cardno";
                if (h.optString(field).equals(key)) out.put(got(s, st, u, m, h));
            }
            if (out.length() == 0)
                throw AccountRoutes.fail(type.equals("barcode") ? "未查到该条码的报告" : type.equals("mobile") ? "该手机号暂无报告" : "该就诊卡暂无报告");
            return counted(out);
        });
        // The physical exam: phone and code, for a member whose id card the exam was made under.
        s.route("/api/obtain/history", r -> {
            Store.User u = AccountRoutes.session(st, r);
            JSONObject m = member(st, u, r.need("fid"));
            String phone = r.need("mobile");
            st.checkCode(phone, r.need("date"), true);
            if (m.optInt("isRealName") != 1) throw AccountRoutes.fail("查体检报告需要进行实名认证");
            JSONArray out = new JSONArray();
            for (JSONObject h : reports(st))
                if (h.optBoolean("checkup") && h.getString("hospital").equals(r.need("hospitalcode"))
                        && h.getString("mobile").equals(phone) && h.getString("idCard").equals(m.optString("idCard")))
                    out.put(got(s, st, u, m, h));
            if (out.length() == 0) throw AccountRoutes.fail("暂无您的体检报告");
            return counted(out);
        });
        // The report-ready reminder of a visit: kept for the member; the reports ready so far come back.
        s.route("/api/obtain/list", r -> {
            Store.User u = AccountRoutes.session(st, r);
            JSONObject m = member(st, u, r.need("fid"));
            String hospital = r.need("hospitalcode"), phone = r.need("mobile");
            REMINDERS.put(m.getString("id") + "/" + hospital, phone);
            JSONArray out = new JSONArray();
            for (JSONObject h : reports(st))
                if (!h.optBoolean("checkup") && h.getString("hospital").equals(hospital) && h.getString("mobile").equals(phone))
                    out.put(got(s, st, u, m, h));
            return counted(out);
        });
        // The older home tab's query: the hospital's reports under this card number or barcode
        // (staffnumber) become the member's records (listed under data, as the others). A member the
        // hospital has not verified yet (verifyFlag "0") sends "0000", others the SMS code.
        s.route("/api/obtain/query", r -> {
            Store.User u = AccountRoutes.session(st, r);
            JSONObject m = member(st, u, r.need("fid"));
            String hospital = r.need("hospitalcode"), key = r.need("staffnumber"), phone = r.need("mobile");
            if (!"0".equals(m.optString("verifyFlag")) || !"0000".equals(r.opt("code"))) st.checkCode(phone, r.need("code"), true);
            JSONArray out = new JSONArray();
            for (JSONObject h : reports(st))
                if (!h.optBoolean("checkup") && h.getString("hospital").equals(hospital)
                        && (key.equals(h.optString("cardno")) || key.equals(h.optString("barcode"))))
                    out.put(got(s, st, u, m, h));
            if (out.length() == 0) throw AccountRoutes.fail("未查到您的报告，请核对就诊卡号或条码");
            return counted(out);
        });
        // The reports got from hospitals for this member.
        s.route("/api/obtain/result", r -> {
            Store.User u = AccountRoutes.session(st, r);
            String fid = member(st, u, r.need("fid")).getString("id");
            JSONArray out = new JSONArray();
            for (Map.Entry<String, RecordRoutes.Rec> e : GOT.entrySet())
                if (e.getKey().startsWith(fid + "/")) out.put(RecordRoutes.record(s, u, e.getValue()));
            return counted(out);
        });
    }

    /** The records under "data" and their number beside it, as "count" (the app reads it there). */
    static StandInServer.Top counted(JSONArray records) throws org.json.JSONException {
        return new StandInServer.Top(new JSONObject().put("count", records.length()).put("data", records));
    }

    /** Whether a report-ready reminder was asked for this member at this hospital (for tests). */
    public static boolean reminded(String fid, String hospitalCode) {
        return REMINDERS.containsKey(fid + "/" + hospitalCode);
    }

    /** Whether the record was got from a hospital where a report-ready reminder was kept for its member. */
    static boolean reminded(RecordRoutes.Rec x) {
        return GOT.containsValue(x) && REMINDERS.containsKey(x.fid + "/" + x.hospitalCode);
    }

    private static JSONObject member(Store st, Store.User u, String fid) throws org.json.JSONException {
        RecordRoutes.member(st, u, fid);
        return st.members.get(fid);
    }

    private static String hospitalName(Store st, String code) throws org.json.JSONException {
        JSONArray all = st.list("hospitals");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("code").equals(code)) return all.getJSONObject(i).getString("name");
        return code;
    }

    private static java.util.List<JSONObject> reports(Store st) throws org.json.JSONException {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray all = st.list("hospitalReports");
        for (int i = 0; i < all.length(); i++) out.add(all.getJSONObject(i));
        return out;
    }

    /** The member's record of this hospital report, made the first time it is got. */
    private static JSONObject got(StandInServer s, Store st, Store.User u, JSONObject m, JSONObject h)
            throws org.json.JSONException {
        String key = m.getString("id") + "/" + h.getString("id");
        RecordRoutes.Rec x = GOT.get(key);
        if (x == null) {
            x = new RecordRoutes.Rec();
            x.mid = RecordRoutes.nextId++;
            x.uid = u.uid;
            x.fid = m.getString("id");
            x.type = h.optBoolean("checkup") ? "1" : "0";
            x.uploadType = "0";
            x.checkTime = h.getString("checkTime");
            x.hospital = hospitalName(st, h.getString("hospital"));
            x.hospitalCode = h.getString("hospital");
            x.department = h.getString("department");
            x.created = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
            RecordRoutes.Att a = new RecordRoutes.Att();
            a.mid = RecordRoutes.nextId++;
            a.uuid = h.getString("id");
            a.bytes = h.optBoolean("pdf") ? RecordRoutes.pdf(h.getString("text"))
                    : h.getString("text").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            a.rec = x;
            x.atts.add(a);
            RecordRoutes.records.add(x);
            GOT.put(key, x);
        }
        return RecordRoutes.record(s, u, x);
    }
}
