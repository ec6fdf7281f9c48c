// Stand-in server state (part of the stand-in for the app's server, see StandInServer): the seed
// data read from stubs/server/seed.json, and what requests add (accounts, verify codes).
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store {
    static final String SEED = "stubs/server/seed.json";

    static final class User {
        String uid, mobile, password, nickname = "", headshot = "", token = "", device = "";
        String recommendCode = "", realName = "";
        /** entities.LastHospital form of the hospital last booked, once there is one */
        JSONObject lastHospital;
    }

    final JSONObject seed;
    final Map<String, String> codes = new HashMap<>();
    final Map<String, User> usersByPhone = new LinkedHashMap<>();
    final Map<String, User> usersById = new HashMap<>();
    /** family members (entities.FamilyMember form plus owner "uid") by member id; see FamilyRoutes */
    final Map<String, JSONObject> members = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextId = 10001;

    private Store(JSONObject seed) {
        this.seed = seed;
    }

    /** Reads the seed from the working directory or, failing that, above this class's location. */
    static Store load() throws IOException {
        File file = new File(SEED);
        try {
            File dir = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; !file.isFile() && dir != null; dir = dir.getParentFile()) file = new File(dir, SEED);
        } catch (Exception e) {
            // no class location (e.g. a class loader without one): the working directory must do
        }
        try (InputStream in = new FileInputStream(file)) {
            return new Store(new JSONObject(new String(StandInServer.readAll(in), StandardCharsets.UTF_8)));
        } catch (org.json.JSONException e) {
            throw new IOException("bad seed " + file, e);
        }
    }

    JSONArray list(String name) {
        JSONArray a = seed.optJSONArray(name);
        return a == null ? new JSONArray() : a;
    }

    /**
     * Codes are kept under a phone key: the code requests carry the phone only as the app's
     * PhoneEncryptor gives it (MD5 hex), the other requests carry it as typed.
     */
    static String phoneKey(String phone) {
        if (phone.matches("[0-9a-f]{32}")) return phone;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(phone.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    User userByKey(String key) {
        for (User u : usersByPhone.values()) if (phoneKey(u.mobile).equals(key)) return u;
        return null;
    }

    /** Makes, keeps and logs a new verify code for the phone (plain or encrypted). */
    void newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phoneKey(phone), code);
        System.out.println("[stand-in server] verify code for phone " + phone + ": " + code);
    }

    /** Fails unless code is the phone's current one; a spent code is gone. */
    void checkCode(String phone, String code, boolean spend) {
        String key = phoneKey(phone), kept = codes.get(key);
        if (kept == null || !kept.equals(code)) throw new StandInServer.Fail(StandInServer.FAIL, "验证码错误");
        if (spend) codes.remove(key);
    }

    User addUser(String phone, String password) {
        User u = new User();
        u.uid = String.valueOf(nextId++);
        u.mobile = phone;
        u.password = password;
        usersByPhone.put(phone, u);
        usersById.put(u.uid, u);
        return u;
    }

    /** A fresh ticket: every older ticket of this user now answers "logged in elsewhere". */
    void newTicket(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.device = UUID.randomUUID().toString().substring(0, 8);
    }
}
