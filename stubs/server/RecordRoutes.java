// Stand-in server, records (part of the stand-in for the app's server, see StandInServer): a member's
// records and their uploaded attachments (multipart part "file", kept in memory with the record they
// belong to), deleting and moving attachments, interpreting a report photo into its items, the
// abnormal reports and indicators computed from those items, an indicator's explanation (seed
// "labItems"), and the stored pictures and a report's print barcode.
//
// Interpreting: the hospital's reading of a report photo can't be had; the stand-in reads the
// uploaded file as text, one item a line "<item name> <value>" (e.g. "血红蛋白 95"), each name one of
// the seed's labItems. A file with no such line can't be read: its interpretation fails.
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class RecordRoutes {
    /** Status the app reads as "attachment already deleted". */
    static final String GONE = "10004";

    /** A record: one visit (member, date, hospital, department) and its attachments. */
    static final class Rec {
        int mid;
        String uid, fid, type = "0", uploadType = "1", checkTime, hospital, department, hospitalCode = "", created;
        final List<Att> atts = new ArrayList<>();
    }

    /** An attachment: the stored file; items once interpreted (null before, empty when unreadable). */
    static final class Att {
        int mid;
        String uuid;
        byte[] bytes;
        List<JSONObject> items;
        Rec rec;
    }

    static final List<Rec> records = new ArrayList<>();
    static int nextId = 1;

    private RecordRoutes() {
    }

    static void register(StandInServer s) {
        final Store st = s.store;
        s.route("/api/medical/upload", r -> {
            Store.User u = AccountRoutes.session(st, r);
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) throw AccountRoutes.fail("没有上传文件");
            member(st, u, r.need("riid"));
            Rec rec = null;
            for (Rec x : records)
                if (x.uid.equals(u.uid) && x.fid.equals(r.need("riid")) && x.uploadType.equals("1")
                        && x.checkTime.equals(r.need("checktime")) && x.hospital.equals(r.need("hospitalname"))
                        && x.department.equals(r.need("department"))) rec = x;
            if (rec == null) {
                rec = new Rec();
                rec.mid = nextId++;
                rec.uid = u.uid;
                rec.fid = r.need("riid");
                rec.checkTime = r.need("checktime");
                rec.hospital = r.need("hospitalname");
                rec.department = r.need("department");
                rec.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                records.add(rec);
            }
            String uuid = r.opt("file.filename"); // the uploader names each file by its own uuid
            for (Att a : rec.atts) if (!uuid.isEmpty() && uuid.equals(a.uuid)) return String.valueOf(rec.mid); // a resumed upload
            Att a = new Att();
            a.mid = nextId++;
            a.uuid = uuid;
            a.bytes = file;
            a.rec = rec;
            rec.atts.add(a);
            return String.valueOf(rec.mid);
        });
        s.route("/api/medical/records", r -> {
            Store.User u = AccountRoutes.session(st, r);
            member(st, u, r.need("fid"));
            JSONArray out = new JSONArray();
            for (Rec x : records)
                if (x.uid.equals(u.uid) && x.fid.equals(r.need("fid")) && !x.atts.isEmpty()) out.put(record(s, u, x));
            return ReportRoutes.counted(out); // "count" beside "data": the quick check reads it
        });
        s.route("/api/medical/attachment/delete", r -> {
            Store.User u = AccountRoutes.session(st, r);
            Att a = attachment(u, r.need("url"));
            if (a == null) throw new StandInServer.Fail(GONE, "该附件已删除");
            a.rec.atts.remove(a);
            return null;
        });
        // 修改报告信息: the attachments move to a record of member fid with the new details.
        s.route("/api/medical/submit", r -> {
            Store.User u = AccountRoutes.session(st, r);
            member(st, u, r.need("fid"));
            List<Att> moving = new ArrayList<>();
            for (String id : r.need("attachids").split(",")) {
                Att a = attachment(u, id.trim());
                if (a == null) throw AccountRoutes.fail("报告不存在或已删除");
                moving.add(a);
            }
            Rec to = new Rec();
            to.mid = nextId++;
            to.uid = u.uid;
            to.fid = r.need("fid");
            to.checkTime = r.need("checktime");
            to.hospital = r.need("hospitalname");
            to.hospitalCode = r.opt("hospitalcode");
            to.department = r.need("departmentname");
            to.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            for (Att a : moving) {
                a.rec.atts.remove(a);
                a.rec = to;
                to.atts.add(a);
            }
            records.add(to);
            return new JSONObject();
        });
        // 解读: each photo read into its items (see the top of this file).
        s.route("/api/medical/analyze", r -> {
            Store.User u = AccountRoutes.session(st, r);
            JSONArray out = new JSONArray();
            for (String id : r.need("mraids").split(",")) {
                Att a = attachment(u, id.trim());
                if (a == null) continue;
                if (a.items == null) a.items = read(st, a);
                int abnormal = 0;
                for (JSONObject item : a.items) if (item.getBoolean("abnormal")) abnormal++;
                out.put(new JSONObject().put("mraid", a.mid).put("status", a.items.isEmpty() ? 1 : 0)
                        .put("numOfItems", a.items.size()).put("numOfExItems", abnormal)
                        .put("message", a.items.isEmpty() ? "无法识别该图片中的检验项目" : "共" + a.items.size() + "项，异常" + abnormal + "项")
                        .put("smallImageUrl", picture(s, u, a.mid)));
            }
            return out;
        });
        s.route("/api/report/items", r -> {
            Store.User u = AccountRoutes.session(st, r);
            Att a = attachment(u, r.need("mraid"));
            if (a == null || a.items == null) throw AccountRoutes.fail("该报告尚未解读");
            JSONArray all = new JSONArray(), ex = new JSONArray();
            for (JSONObject item : a.items) {
                all.put(item);
                if (item.getBoolean("abnormal")) ex.put(item);
            }
            return new JSONObject().put("itemList", all).put("numOfItems", all.length()).put("exItemList", ex)
                    .put("numOfExItems", ex.length()).put("smallImageUrl", picture(s, u, a.mid));
        });
        // 健康档案: the member's interpreted reports with abnormal items, and those items.
        s.route("/api/healthydoc/exceptions", r -> {
            Store.User u = AccountRoutes.session(st, r);
            List<Att> reports = abnormalReports(u, r.need("personid"));
            JSONArray rs = new JSONArray(), items = new JSONArray();
            for (Att a : reports) {
                rs.put(report(s, u, a));
                for (JSONObject item : a.items) if (item.getBoolean("abnormal")) items.put(item);
            }
            return new JSONObject().put("exReportList", rs).put("numOfExReports", rs.length())
                    .put("exItemList", items).put("numOfItems", items.length());
        });
        s.route("/api/healthydoc/reports", r -> {
            Store.User u = AccountRoutes.session(st, r);
            JSONArray out = new JSONArray();
            for (Att a : page(abnormalReports(u, r.need("personid")), r)) out.put(report(s, u, a));
            return out;
        });
        s.route("/api/healthydoc/indexes", r -> {
            Store.User u = AccountRoutes.session(st, r);
            List<JSONObject> items = new ArrayList<>();
            for (Att a : abnormalReports(u, r.need("personid")))
                for (JSONObject item : a.items) if (item.getBoolean("abnormal")) items.add(item);
            return new JSONArray(page(items, r));
        });
        s.route("/api/healthydoc/indicator", r -> {
            AccountRoutes.session(st, r);
            String itemId = r.need("itemid");
            for (Rec x : records)
                for (Att a : x.atts)
                    if (a.items != null)
                        for (JSONObject item : a.items)
                            if (item.getString("itemId").equals(itemId)) {
                                JSONObject lab = labItem(st, item.getString("projectId"));
                                JSONObject out = new JSONObject().put("projectName", item.getString("projectName"))
                                        .put("compValue", item.getString("compValue"));
                                for (String k : new String[]{"introduction", "highAbnormalReason", "highFocusObservation", "highExpertAdvice", "highHealthyTips"})
                                    out.put(k, lab.optString(k));
                                return out;
                            }
            throw AccountRoutes.fail("指标不存在");
        });
        // Stored pictures: GET base + "?uid&ticket&mraid" (the attachment) and /api/report/picture.
        StandInServer.Route picture = r -> {
            Att a = attachment(AccountRoutes.session(st, r), r.need("mraid"));
            if (a == null) throw new StandInServer.Fail(GONE, "该附件已删除");
            return a.bytes;
        };
        s.route("/", picture);
        s.route("/api/report/picture", picture);
        // The report's barcode, scanned by the hospital's self-service printer.
        s.route("/api/report/getbarcodeimage", r -> {
            Att a = attachment(AccountRoutes.session(st, r), r.need("reportid"));
            if (a == null) throw new StandInServer.Fail(GONE, "该报告已删除");
            return png(new Code128Writer().encode(String.format("R%08d", a.mid), BarcodeFormat.CODE_128, 400, 120));
        });
        // A hospital report's QR code (its print screen shows it to the hospital's printer).
        s.route("/api/report/qrcode", r -> {
            Store.User u = AccountRoutes.session(st, r);
            for (Rec x : records)
                if (x.uid.equals(u.uid) && String.valueOf(x.mid).equals(r.need("mid")))
                    return png(new QRCodeWriter().encode("R" + x.hospitalCode + "-" + x.mid, BarcodeFormat.QR_CODE, 240, 240));
            throw new StandInServer.Fail(GONE, "该报告已删除");
        });
    }

    static byte[] png(BitMatrix m) throws java.io.IOException {
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    /** Refuses a member id that isn't one of this user's family members (FamilyRoutes keeps them). */
    static void member(Store st, Store.User u, String fid) throws org.json.JSONException {
        JSONObject m = st.members.get(fid);
        if (m == null || !u.uid.equals(m.getString("uid"))) throw AccountRoutes.fail("该亲友不存在");
    }

    /** The attachment mraid of one of this user's records, or null. */
    static Att attachment(Store.User u, String mraid) {
        for (Rec x : records)
            if (x.uid.equals(u.uid))
                for (Att a : x.atts) if (String.valueOf(a.mid).equals(mraid)) return a;
        return null;
    }

    static JSONObject record(StandInServer s, Store.User u, Rec x) throws org.json.JSONException {
        JSONArray atts = new JSONArray();
        for (Att a : x.atts)
            atts.put(new JSONObject().put("mid", String.valueOf(a.mid)).put("attachtype", isPdf(a.bytes) ? "2" : "1")
                    .put("attachsize", String.valueOf(a.bytes.length)).put("smallimgurl", picture(s, u, a.mid)));
        return new JSONObject().put("mid", String.valueOf(x.mid)).put("type", x.type).put("uploadType", x.uploadType)
                .put("checkTime", x.checkTime).put("checkhospitalname", x.hospital).put("departmentname", x.department)
                .put("qrcodeUrl", x.type.equals("1") ? s.baseUrl() + "/api/report/qrcode?uid=" + u.uid + "&ticket=" + u.token + "&mid=" + x.mid : "")
                .put("createTime", x.created).put("attachlist", atts);
    }

    static boolean isPdf(byte[] bytes) {
        return new String(bytes, 0, Math.min(4, bytes.length), StandardCharsets.ISO_8859_1).equals("%PDF");
    }

    /** A one-page PDF document of the text's lines (Helvetica; other bytes than ASCII as octal escapes). */
    static byte[] pdf(String text) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 800 Td 14 TL");
        for (String line : text.split("\n")) {
            content.append(" (");
            for (byte b : line.getBytes(StandardCharsets.UTF_8))
                content.append(b < 32 || b == '(' || b == ')' || b == '\\' ? String.format("\\%03o", b & 0xff) : String.valueOf((char) b));
            content.append(") '");
        }
        content.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static String picture(StandInServer s, Store.User u, int mraid) {
        return s.baseUrl() + "/?uid=" + u.uid + "&ticket=" + u.token + "&mraid=" + mraid;
    }

    static JSONObject report(StandInServer s, Store.User u, Att a) throws org.json.JSONException {
        int abnormal = 0;
        for (JSONObject item : a.items) if (item.getBoolean("abnormal")) abnormal++;
        return new JSONObject().put("mraid", String.valueOf(a.mid)).put("date", a.rec.checkTime)
                .put("hospitalName", a.rec.hospital).put("deptName", a.rec.department)
                .put("smallImageUrl", picture(s, u, a.mid)).put("numOfExItems", abnormal).put("numOfItems", a.items.size());
    }

    /** The member's interpreted attachments that have an abnormal item, newest first. */
    static List<Att> abnormalReports(Store.User u, String fid) throws org.json.JSONException {
        List<Att> out = new ArrayList<>();
        for (Rec x : records)
            if (x.uid.equals(u.uid) && x.fid.equals(fid))
                for (Att a : x.atts)
                    if (a.items != null)
                        for (JSONObject item : a.items)
                            if (item.getBoolean("abnormal")) {
                                out.add(0, a);
                                break;
                            }
        return out;
    }

    static <T> List<T> page(List<T> all, StandInServer.Req r) {
        int size = r.num("size", 10), from = (Math.max(r.num("page", 1), 1) - 1) * size;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    static JSONObject labItem(Store st, String id) throws org.json.JSONException {
        JSONArray labs = st.list("labItems");
        for (int i = 0; i < labs.length(); i++)
            if (String.valueOf(labs.getJSONObject(i).getInt("id")).equals(id)) return labs.getJSONObject(i);
        return new JSONObject();
    }

    /** Reads "<name> <value>" lines of the stored file against the seed's labItems. */
    static List<JSONObject> read(Store st, Att a) throws org.json.JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray labs = st.list("labItems");
        for (String line : new String(a.bytes, StandardCharsets.UTF_8).split("\n")) {
            String[] w = line.trim().split("\\s+");
            if (w.length != 2) continue;
            for (int i = 0; i < labs.length(); i++) {
                JSONObject lab = labs.getJSONObject(i);
                if (!lab.getString("name").equals(w[0])) continue;
                double v;
                try {
                    v = Double.parseDouble(w[1]);
                } catch (NumberFormatException e) {
                    continue;
                }
                boolean abnormal = v < lab.getDouble("low") || v > lab.getDouble("high");
                items.add(new JSONObject().put("itemId", a.mid + "-" + lab.getInt("id")).put("projectId", String.valueOf(lab.getInt("id")))
                        .put("mraid", String.valueOf(a.mid)).put("projectName", lab.getString("name"))
                        .put("checkResult", w[1] + " " + lab.getString("unit") + (abnormal ? (v < lab.getDouble("low") ? " ↓" : " ↑") : ""))
                        .put("compValue", lab.get("low") + "-" + lab.get("high") + " " + lab.getString("unit"))
                        .put("abnormal", abnormal));
            }
        }
        return items;
    }
}
