// Stand-in server, family members (part of the stand-in for the app's server, see StandInServer):
// add, delete, edit one field, real-name check, the not yet verified ones. Members are kept in
// Store.members in the app's entities.FamilyMember JSON form, plus the owner's "uid".
package server;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class FamilyRoutes {
    static final String SELF = "本人";
    private static final String ID_CARD = "\\d{17}[\\dXx]";
    private static int nextId = 1;
    /** uploaded headshots by member id */
    private static final Map<String, byte[]> HEADSHOTS = new HashMap<>();

    private FamilyRoutes() {
    }

    static void register(StandInServer s) {
        final Store st = s.store;
        s.route("/api/family/add", r -> {
            Store.User u = AccountRoutes.session(st, r);
            String name = r.need("realname"), relation = r.need("relation"), idCard = r.opt("idcard");
            if (name.length() < 2 || name.length() > 20) throw AccountRoutes.fail("真实姓名错误，请重新输入");
            for (JSONObject m : st.members.values()) {
                if (!u.uid.equals(m.getString("uid"))) continue;
                if (SELF.equals(relation) && m.getInt("isRegBySelf") == 1) throw AccountRoutes.fail("已经添加过本人了");
                if (name.equals(m.getString("name")) && idCard.equals(m.getString("idCard")))
                    throw AccountRoutes.fail("真实姓名存在，请不要重复添加");
            }
            JSONObject m = new JSONObject().put("id", nextId++).put("uid", u.uid).put("userId", Integer.parseInt(u.uid))
                    .put("name", name).put("relation", relation).put("isRegBySelf", SELF.equals(relation) ? 1 : 0)
                    .put("isRealName", 0).put("verifyFlag", "0").put("isBinded", 0).put("medicalCardList", "[]")
                    .put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            for (String f : new String[] {"nickName", "mobile", "height", "weight", "bloodType", "insuranceId", "headshotUrl"})
                m.put(f, "");
            m.put("mobile", SELF.equals(relation) ? u.mobile : "");
            setIdCard(m, idCard);
            st.members.put(m.getString("id"), m);
            return answer(m);
        });
        s.route("/api/family/delete", r -> {
            JSONObject m = member(st, r);
            if (m.getInt("isRegBySelf") == 1) throw AccountRoutes.fail("不能删除本人");
            st.members.remove(m.getString("id"));
            return m.getString("id");
        });
        s.route("/api/family/update", r -> {
            JSONObject m = member(st, r);
            String field = r.need("field"), value = r.opt("value");
            switch (field) {
                case "realname":
                    if (value.length() < 2 || value.length() > 20) throw AccountRoutes.fail("请输入正确的姓名");
                    if (m.getInt("isRealName") == 1) throw AccountRoutes.fail("已实名认证，不能修改姓名");
                    m.put("name", value);
                    break;
                case "idcard":
                    if (!value.matches(ID_CARD)) throw AccountRoutes.fail("请输入正确的18位身份证号");
                    if (m.getInt("isRealName") == 1) throw AccountRoutes.fail("已实名认证，不能修改身份证号");
                    setIdCard(m, value);
                    break;
                case "mobile":
                    if (!value.matches("1\\d{10}")) throw AccountRoutes.fail("请输入正确的手机号");
                    m.put("mobile", value);
                    break;
                case "relation":
                    if (SELF.equals(value) != (m.getInt("isRegBySelf") == 1)) throw AccountRoutes.fail("不能修改为该关系");
                    m.put("relation", value);
                    break;
                case "gender":
                    m.put("gender", value);
                    break;
                case "height":
                case "weight":
                    try {
                        double v = Double.parseDouble(value);
                        if (v <= 0 || v >= 500) throw new NumberFormatException();
                    } catch (NumberFormatException e) {
                        throw AccountRoutes.fail("请输入正确的数值");
                    }
                    m.put(field, value);
                    break;
                case "bloodtype":
                    m.put("bloodType", value);
                    break;
                case "insurancecard":
                    m.put("insuranceId", value);
                    break;
                default:
                    throw AccountRoutes.fail("不能修改 " + field);
            }
            return answer(m);
        });
        s.route("/api/family/realname", r -> {
            JSONObject m = member(st, r);
            String idCard = r.need("idcard");
            if (!idCard.matches(ID_CARD)) throw AccountRoutes.fail("请输入正确的18位身份证号");
            setIdCard(m, idCard);
            m.put("isRealName", 1);
            return answer(m);
        });
        // 亲友头像: the picture as uploaded (multipart part "file"), served back at its headshotUrl.
        s.route("/api/family/headshot", r -> {
            JSONObject m = member(st, r, "riid");
            byte[] picture = r.files.get("file");
            if (picture == null || picture.length == 0) throw AccountRoutes.fail("请选择头像图片");
            HEADSHOTS.put(m.getString("id"), picture);
            m.put("headshotUrl", s.baseUrl() + "/api/family/headshot/file?fid=" + m.getString("id") + "&v=" + nextId++);
            return answer(m);
        });
        s.route("/api/family/headshot/file", r -> {
            byte[] picture = HEADSHOTS.get(r.need("fid"));
            if (picture == null) throw AccountRoutes.fail("没有头像");
            return picture;
        });
        s.route("/api/family/unverified", r -> {
            Store.User u = AccountRoutes.session(st, r);
            JSONArray list = new JSONArray();
            for (JSONObject m : st.members.values())
                if (u.uid.equals(m.getString("uid")) && m.getInt("isRealName") == 0) list.put(answer(m));
            return list;
        });
    }

    /** The signed-in user's member named by "fid"; else a refusal. */
    static JSONObject member(Store st, StandInServer.Req r) throws org.json.JSONException {
        return member(st, r, "fid");
    }

    static JSONObject member(Store st, StandInServer.Req r, String idParam) throws org.json.JSONException {
        Store.User u = AccountRoutes.session(st, r);
        JSONObject m = st.members.get(r.need(idParam));
        if (m == null || !u.uid.equals(m.getString("uid"))) throw AccountRoutes.fail("该亲友不存在");
        return m;
    }

    /** The member as the app reads it (without the owner key), with its info completion worked out. */
    static JSONObject answer(JSONObject m) throws org.json.JSONException {
        JSONObject a = new JSONObject(m.toString());
        a.remove("uid");
        int filled = 0;
        String[] fields = {"name", "idCard", "mobile", "gender", "height", "weight", "bloodType", "insuranceId"};
        for (String f : fields) if (!a.optString(f).isEmpty()) filled++;
        a.put("infoCompletion", (filled * 100 / fields.length) + "%");
        return a;
    }

    /** Sets the id card number and, from it, birthday, age and gender. */
    private static void setIdCard(JSONObject m, String idCard) throws org.json.JSONException {
        m.put("idCard", idCard);
        if (!idCard.matches(ID_CARD)) {
            m.put("birthday", "").put("age", "").put("gender", m.optString("gender"));
            return;
        }
        String birth = idCard.substring(6, 10) + "-" + idCard.substring(10, 12) + "-" + idCard.substring(12, 14);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(idCard.substring(6, 10));
        if (now.get(Calendar.MONTH) + 1 < Integer.parseInt(idCard.substring(10, 12))
                || now.get(Calendar.MONTH) + 1 == Integer.parseInt(idCard.substring(10, 12))
                && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(idCard.substring(12, 14))) age--;
        m.put("birthday", birth).put("age", String.valueOf(age))
                .put("gender", (idCard.charAt(16) - '0') % 2 == 1 ? "男" : "女");
    }
}
