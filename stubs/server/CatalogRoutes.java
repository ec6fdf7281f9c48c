// Stand-in server, catalogues (part of the stand-in for the app's server, see StandInServer):
// areas and city lookup, departments, blood types, relationships, hospitals.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CatalogRoutes {
    private CatalogRoutes() {
    }

    static void register(StandInServer s) {
        final Store st = s.store;
        // parentid 0: the provinces; else the cities of that province.
        s.route("/api/area/list", r -> {
            int parent = r.num("parentid", 0);
            JSONArray out = new JSONArray();
            JSONArray provinces = st.list("provinces");
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject p = provinces.getJSONObject(i);
                if (parent == 0) out.put(area(p, 0));
                else if (p.getInt("id") == parent) {
                    JSONArray cities = p.getJSONArray("cities");
                    for (int j = 0; j < cities.length(); j++) out.put(area(cities.getJSONObject(j), 1));
                }
            }
            return out;
        });
        // The city named by the location ("广州" or "广州市") or by its id.
        s.route("/api/area/bycode", r -> {
            String code = r.need("areacode").replaceAll("市$", "");
            JSONArray provinces = st.list("provinces");
            for (int i = 0; i < provinces.length(); i++) {
                JSONArray cities = provinces.getJSONObject(i).getJSONArray("cities");
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject c = cities.getJSONObject(j);
                    if (c.getString("name").replaceAll("市$", "").equals(code) || String.valueOf(c.getInt("id")).equals(code))
                        return area(c, 1);
                }
            }
            throw new StandInServer.Fail(StandInServer.FAIL, "暂未开通该城市：" + code);
        });
        // Without a location the server places the user in its default city.
        s.route("/api/area/locate", r -> {
            JSONArray provinces = st.list("provinces");
            for (int i = 0; i < provinces.length(); i++) {
                JSONArray cities = provinces.getJSONObject(i).getJSONArray("cities");
                for (int j = 0; j < cities.length(); j++)
                    if (cities.getJSONObject(j).getInt("id") == st.seed.getInt("defaultCity")) return area(cities.getJSONObject(j), 1);
            }
            throw new StandInServer.Fail(StandInServer.FAIL, "无法定位城市");
        });
        s.route("/api/dict/departments", r -> departments(st.list("departments"), null));
        s.route("/api/department/list", r -> departments(st.list("departments"), hospital(st, r.need("hid")).getJSONArray("depts")));
        s.route("/api/dict/bloodtypes", r -> names(st.list("bloodTypes")));
        s.route("/api/dict/relations", r -> names(st.list("relationships")));
        s.route("/api/hospital/list", r -> hospitals(st, 0, "id"));
        s.route("/api/hospital/bycity", r -> hospitals(st, r.num("cityid", 0), "hid"));
        // The hospital of the signed-in user's last booking; "" while there is none.
        s.route("/api/hospital/last", r -> {
            Store.User u = st.usersById.get(r.opt("uid"));
            return u == null || u.lastHospital == null ? "" : u.lastHospital;
        });
    }

    /** Gson form of entities.Area: uid = the area's id, type 0 province / 1 city. */
    static JSONObject area(JSONObject a, int type) throws JSONException {
        return new JSONObject().put("uid", a.getInt("id")).put("name", a.getString("name")).put("type", type);
    }

    /**
     * Gson form of entities.Department: the top departments (those a hospital has, when given),
     * each with its children as JSON text in subDepartment.
     */
    static JSONArray departments(JSONArray all, JSONArray only) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            JSONArray subs = new JSONArray(), children = d.getJSONArray("children");
            for (int j = 0; j < children.length(); j++) {
                JSONObject c = children.getJSONObject(j);
                if (only == null || contains(only, c.getInt("id")))
                    subs.put(new JSONObject().put("did", c.getInt("id")).put("parentid", d.getInt("id"))
                            .put("name", c.getString("name")).put("departmentName", c.getString("name")));
            }
            if (only == null || subs.length() > 0)
                out.put(new JSONObject().put("did", d.getInt("id")).put("parentid", 0).put("name", d.getString("name"))
                        .put("departmentName", d.getString("name")).put("subDepartment", subs.toString()));
        }
        return out;
    }

    static JSONObject hospital(Store st, String id) throws JSONException {
        JSONArray all = st.list("hospitals");
        for (int i = 0; i < all.length(); i++) if (String.valueOf(all.getJSONObject(i).getInt("id")).equals(id)) return all.getJSONObject(i);
        throw new StandInServer.Fail(StandInServer.FAIL, "医院不存在");
    }

    static boolean contains(JSONArray a, int v) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.getInt(i) == v) return true;
        return false;
    }

    /** Hospitals of a city (0: all), gson form of entities.Hospital with the id under idKey. */
    static JSONArray hospitals(Store st, int city, String idKey) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = st.list("hospitals");
        for (int i = 0; i < all.length(); i++) {
            JSONObject h = all.getJSONObject(i);
            if (city != 0 && h.getInt("cityId") != city) continue;
            out.put(new JSONObject().put(idKey, h.getInt("id")).put("code", h.getString("code")).put("name", h.getString("name"))
                    .put("level", h.getString("level")).put("type", h.getString("type"))
                    .put("districtName", h.getString("district")).put("cityId", h.getInt("cityId"))
                    .put("ismedicalcard", h.getString("medicalCard")).put("isbarcode", h.getString("barcode"))
                    .put("isMobile", h.getString("mobile")).put("pkregHospitalId", h.getString("code")).put("logo", "")
                    .put("status", "1").put("ischeckup", h.optString("checkup", "0")));
        }
        return out;
    }

    static JSONArray names(JSONArray names) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < names.length(); i++) out.put(new JSONObject().put("name", names.getString(i)));
        return out;
    }
}
