// Stand-in server, accounts (part of the stand-in for the app's server, see StandInServer):
// verify codes, register, login with tickets, password reset and change, phone change, version check,
// third-party sign-in and phone binding, nickname, headshot, feedback.
package server;

import org.json.JSONObject;

final class AccountRoutes {
    /** Status of a ticket that is no longer current (the user logged in elsewhere since). */
    static final String LOGIN_INVALID = "10006";
    /** Status for a phone that has no account (password reset: the app then offers to register). */
    static final String NO_ACCOUNT = "10002";

    /** third-party sign-in: openid -> uid of the account it is bound to */
    static final java.util.Map<String, String> OPENIDS = new java.util.HashMap<>();
    /** uploaded headshots by uid */
    static final java.util.Map<String, byte[]> HEADSHOTS = new java.util.HashMap<>();
    private static int headshotVersion;
    /** feedback as sent: uid, content */
    static final java.util.List<String[]> FEEDBACK = new java.util.ArrayList<>();

    private AccountRoutes() {
    }

    static void register(StandInServer s) {
        final Store st = s.store;
        // 注册: a code for a phone that has no account yet, then the account.
        s.route("/api/user/register/code", r -> {
            String phone = r.need("mobile");
            if (st.userByKey(Store.phoneKey(phone)) != null) throw fail("该手机号已注册");
            st.newCode(phone);
            return null;
        });
        s.route("/api/user/register", r -> {
            String phone = r.need("mobile");
            if (st.usersByPhone.containsKey(phone)) throw fail("该手机号已注册");
            String password = r.need("password");
            st.checkCode(phone, r.need("code"), true);
            Store.User u = st.addUser(phone, password);
            u.recommendCode = r.opt("recommendcode");
            st.newTicket(u);
            return profile(u);
        });
        s.route("/api/user/login", r -> {
            Store.User u = st.usersByPhone.get(r.need("mobile"));
            if (u == null || !u.password.equals(r.need("password"))) throw fail("手机号或密码错误");
            st.newTicket(u);
            return profile(u);
        });
        // 找回密码: code, check (data "1": the account has a real name to confirm next), identity, new password.
        s.route("/api/user/reset/code", r -> {
            String phone = r.need("mobile");
            if (st.userByKey(Store.phoneKey(phone)) == null) throw new StandInServer.Fail(NO_ACCOUNT, "该手机号未注册，请先注册");
            st.newCode(phone);
            return null;
        });
        s.route("/api/user/reset/check", r -> {
            Store.User u = account(st, r.need("mobile"));
            st.checkCode(u.mobile, r.need("code"), false);
            return realName(st, u).isEmpty() ? "0" : "1";
        });
        s.route("/api/user/reset/identity", r -> {
            Store.User u = account(st, r.need("mobile"));
            st.checkCode(u.mobile, r.need("code"), false);
            if (!realName(st, u).equals(r.need("realname"))) throw fail("姓名与账号实名信息不符");
            return null;
        });
        s.route("/api/user/reset/password", r -> {
            Store.User u = account(st, r.need("mobile"));
            st.checkCode(u.mobile, r.need("code"), true);
            u.password = r.need("password");
            return null;
        });
        // 修改密码 / 手机号 (signed in).
        s.route("/api/user/password", r -> {
            Store.User u = session(st, r);
            if (!u.password.equals(r.need("oldpassword"))) throw fail("原密码错误");
            u.password = r.need("newpassword");
            return null;
        });
        s.route("/api/user/phone/code", r -> {
            session(st, r);
            String phone = r.need("mobile");
            if (st.userByKey(Store.phoneKey(phone)) != null) throw fail("该手机号已注册");
            st.newCode(phone);
            return null;
        });
        s.route("/api/user/phone", r -> {
            Store.User u = session(st, r);
            String phone = r.need("mobile");
            if (!u.password.equals(r.need("password"))) throw fail("密码错误");
            if (st.usersByPhone.containsKey(phone)) throw fail("该手机号已注册");
            st.checkCode(phone, r.need("code"), true);
            st.usersByPhone.remove(u.mobile);
            u.mobile = phone;
            st.usersByPhone.put(phone, u);
            return profile(u);
        });
        // 第三方登录: an openid bound to an account logs it in; else "10006" (the app then binds a phone).
        s.route("/api/user/sociallogin", r -> {
            r.need("accesstoken");
            Store.User u = st.usersById.get(OPENIDS.get(r.need("openid")));
            if (u == null) throw new StandInServer.Fail(LOGIN_INVALID, "请绑定手机号");
            st.newTicket(u);
            return profile(u);
        });
        s.route("/api/user/bind/code", r -> {
            st.newCode(r.need("mobile"));
            return null;
        });
        s.route("/api/user/bind/check", r -> {
            String phone = r.need("mobile");
            st.checkCode(phone, r.need("code"), false);
            return st.usersByPhone.containsKey(phone) ? "true" : "false";
        });
        s.route("/api/user/bind", r -> {
            String phone = r.need("mobile"), password = r.need("password"), openId = r.need("openid");
            st.checkCode(phone, r.need("code"), false);
            Store.User u = st.usersByPhone.get(phone);
            if (u != null && !u.password.equals(password)) throw fail("密码错误");
            st.checkCode(phone, r.need("code"), true);
            if (u == null) u = st.addUser(phone, password);
            OPENIDS.put(openId, u.uid);
            st.newTicket(u);
            return profile(u);
        });
        // 个人信息 (signed in): nickname, headshot (multipart part "file", served back at its URL), feedback.
        s.route("/api/user/nickname", r -> {
            Store.User u = session(st, r);
            u.nickname = r.need("nickname");
            return profile(u);
        });
        s.route("/api/user/headshot", r -> {
            Store.User u = session(st, r);
            byte[] picture = r.files.get("file");
            if (picture == null || picture.length == 0) throw fail("请选择头像图片");
            HEADSHOTS.put(u.uid, picture);
            u.headshot = s.baseUrl() + "/api/user/headshot/file?uid=" + u.uid + "&v=" + (++headshotVersion);
            return u.headshot;
        });
        s.route("/api/user/headshot/file", r -> {
            byte[] picture = HEADSHOTS.get(r.need("uid"));
            if (picture == null) throw fail("没有头像");
            return picture;
        });
        s.route("/api/user/feedback", r -> {
            Store.User u = session(st, r);
            FEEDBACK.add(new String[] {u.uid, r.need("content")});
            return null;
        });
        s.route("/api/app/version", r -> {
            JSONObject app = st.seed.getJSONObject("app");
            String latest = app.getString("version");
            boolean newer = compareVersions(latest, r.need("version")) > 0;
            return new JSONObject().put("isnewversion", newer ? 1 : 0).put("releaseversion", latest)
                    .put("updateexplain", newer ? app.getString("explain") : "")
                    .put("download", newer ? s.baseUrl() + app.getString("apk") : "");
        });
    }

    static StandInServer.Fail fail(String msg) {
        return new StandInServer.Fail(StandInServer.FAIL, msg);
    }

    static Store.User account(Store st, String phone) {
        Store.User u = st.usersByPhone.get(phone);
        if (u == null) throw new StandInServer.Fail(NO_ACCOUNT, "该手机号未注册，请先注册");
        return u;
    }

    /** The user whose current ticket the request carries; else the "logged in elsewhere" answer. */
    static Store.User session(Store st, StandInServer.Req r) {
        Store.User u = st.usersById.get(r.opt("uid"));
        if (u == null) throw new StandInServer.Fail(LOGIN_INVALID, "请先登录");
        if (!u.token.equals(r.opt("ticket")))
            throw new StandInServer.Fail(LOGIN_INVALID, "您的账号已在其他设备登录，请重新登录");
        return u;
    }

    /** The account's real name: its own member's (本人) name once real-name verified; else "". */
    static String realName(Store st, Store.User u) throws org.json.JSONException {
        for (JSONObject m : st.members.values())
            if (u.uid.equals(m.getString("uid")) && m.getInt("isRegBySelf") == 1 && m.getInt("isRealName") == 1)
                return m.getString("name");
        return "";
    }

    static JSONObject profile(Store.User u) throws org.json.JSONException {
        boolean recommended = !u.recommendCode.isEmpty();
        return new JSONObject().put("uid", u.uid).put("token", u.token).put("devicenum", u.device)
                .put("mobile", u.mobile).put("nickname", u.nickname).put("headshoturl", u.headshot)
                .put("is_recommend", recommended ? "1" : "0").put("recommend_number", u.recommendCode)
                .put("recommend_qr_code_url", "");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = part(x, i) - part(y, i);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] v, int i) {
        try {
            return i < v.length ? Integer.parseInt(v[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
