// Stand-in server, cards (part of the stand-in for the app's server, see StandInServer): members'
// cards, a hospital card's balance, its trades and outpatient bills, top-up orders and their records.
// The hospital card accounts are seeded from seed.json "cardAccounts". The pay channels (Alipay,
// WeChat) can't be reached: an order stays unpaid until paymentMade is called, which stands for the
// pay channel's notice to the server and is only called by a test.
package server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CardRoutes {
    /** A hospital card: its balance, payments (trades), outpatient bills and top-ups. */
    static final class Account {
        String hospital, cardNo, owner;
        BigDecimal balance;
        final List<JSONObject> trades = new ArrayList<>();
        final Map<String, JSONObject> bills = new LinkedHashMap<>();
        final List<Order> recharges = new ArrayList<>();
    }

    /** A top-up order; state "0" unpaid, "1" paid. */
    static final class Order {
        String orderNo, payType, time, state = "0";
        BigDecimal amount;
        Account account;
    }

    /**
     * A same-day registration paid with the card (payState 4 paid, 1 waiting for the pay channel):
     * affirmsign names the doctor whose fee is paid; the channel pays what the card can't.
     */
    static final class Registration {
        String orderNo, uid, patient, date, time, channel;
        int reserveId, queueNo, payState = 1;
        boolean reported;
        BigDecimal fee, fromCard;
        Account account;
        JSONObject doctor;
    }

    static final class State {
        final Map<String, Account> accounts = new HashMap<>();
        final Map<String, Order> orders = new HashMap<>();
        final Map<String, Registration> registrations = new LinkedHashMap<>();
        /** the order a pay channel was last asked to pay */
        String lastOrderNo;
        int nextId = 1;
    }

    private static final Map<Store, State> STATES = new WeakHashMap<>();

    private CardRoutes() {
    }

    /** The pay channel's notice that an order was paid: only a test's own call makes it. */
    public static void paymentMade(StandInServer s, String orderNo) {
        synchronized (s.store) {
            State c = STATES.get(s.store);
            Registration g = c.registrations.get(orderNo);
            if (g != null && g.payState == 1) {
                try {
                    paid(c, g);
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            Order o = c.orders.get(orderNo);
            if (o == null || "1".equals(o.state)) return;
            o.state = "1";
            o.time = now();
            o.account.balance = o.account.balance.add(o.amount);
            try {
                o.account.trades.add(0, trade(c, 3, o.orderNo, "就诊卡充值", o.amount, o.time));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The order a pay channel was last asked to pay (what the pay channel would know of it). */
    public static String lastOrderNo(StandInServer s) {
        synchronized (s.store) {
            return STATES.get(s.store).lastOrderNo;
        }
    }

    static void register(StandInServer s) {
        final Store st = s.store;
        final State c = new State();
        STATES.put(st, c);
        try {
            seed(st, c);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException("bad cardAccounts in the seed", e);
        }
        routes(s, st, c);
    }

    private static void seed(Store st, State c) throws org.json.JSONException {
        JSONArray seed = st.list("cardAccounts");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject a = seed.getJSONObject(i);
            Account acc = new Account();
            acc.hospital = a.getString("hospital");
            acc.cardNo = a.getString("cardNo");
            acc.owner = a.getString("owner");
            acc.balance = new BigDecimal(a.getString("balance"));
            JSONArray bills = a.optJSONArray("bills");
            for (int j = 0; bills != null && j < bills.length(); j++) {
                JSONObject b = bills.getJSONObject(j);
                acc.bills.put(b.getString("id"), b);
                acc.trades.add(trade(c, 2, b.getString("id"), b.getString("department"), total(b), b.getString("time")));
            }
            c.accounts.put(acc.hospital + "/" + acc.cardNo, acc);
        }
    }

    private static void routes(StandInServer s, final Store st, final State c) {
        // 成员的卡 (kept in the member, see FamilyRoutes): medical cards (cardtype 1) and the other card kinds.
        s.route("/api/card/medical", r -> {
            JSONObject m = FamilyRoutes.member(st, r);
            String hospital = r.need("hospitalcode"), cardNo = r.need("cardno");
            account(c, hospital, cardNo);
            String cardId = r.opt("cardid");
            saveCard(c, m, cardId, 1, cardNo, hospital, r.opt("hospitalname"), "");
            // Adding answers the member with its cards; changing a card answers that card's mid.
            return cardId.isEmpty() ? FamilyRoutes.answer(m) : Integer.valueOf(cardId);
        });
        s.route("/api/card/save", r -> {
            JSONObject m = FamilyRoutes.member(st, r);
            if (r.num("cardtype", 0) == 1) account(c, r.need("hospitalcode"), r.need("cardno"));
            saveCard(c, m, r.opt("cardid"), r.num("cardtype", 0), r.need("cardno"), r.opt("hospitalcode"),
                    r.opt("hospitalname"), cityName(st, r.opt("areaid")));
            return FamilyRoutes.answer(m);
        });
        s.route("/api/card/delete", r -> {
            JSONObject m = FamilyRoutes.member(st, r);
            List<JSONObject> cards = cards(m);
            if (!cards.removeIf(x -> x.optString("id").equals(r.opt("cardid")))) throw AccountRoutes.fail("卡不存在");
            keep(m, cards);
            return FamilyRoutes.answer(m);
        });
        s.route("/api/card/bind", r -> {
            JSONObject m = FamilyRoutes.member(st, r);
            String cardNo = r.need("cardno"), hospital = r.need("hospitalid");
            List<JSONObject> cards = cards(m);
            for (JSONObject card : cards) {
                if (card.getInt("cardtype") == 1 && card.getString("cardNum").equals(cardNo)
                        && card.getString("hospitalCode").equals(hospital)) {
                    account(c, hospital, cardNo);
                    card.put("isBinded", 1);
                    keep(m, cards);
                    m.put("isBinded", 1);
                    return new JSONObject();
                }
            }
            throw AccountRoutes.fail("该成员没有此就诊卡");
        });

        // 就诊卡余额、交易记录、门诊缴费.
        s.route("/api/card/balance", r -> {
            AccountRoutes.session(st, r);
            Account a = account(c, r.need("hospitalcode"), r.need("cardno"));
            return new JSONObject().put("enablebalance", money(a.balance)).put("allbalance", money(a.balance));
        });
        s.route("/api/card/trades", r -> {
            AccountRoutes.session(st, r);
            String hospital = r.need("hospitalid"), cardNo = r.opt("cardno");
            List<JSONObject> all = new ArrayList<>();
            for (Account a : c.accounts.values())
                if (a.hospital.equals(hospital) && (cardNo.isEmpty() || a.cardNo.equals(cardNo))) all.addAll(a.trades);
            all.sort((x, y) -> y.optString("bastTime").compareTo(x.optString("bastTime")));
            // Sections: one per month, newest first, over all the trades.
            JSONArray sections = new JSONArray();
            JSONObject last = null;
            for (JSONObject t : all) {
                String month = t.getString("bastTime").substring(0, 7);
                if (last == null || !last.getString("payMonth").equals(month)) {
                    last = new JSONObject().put("payMonth", month).put("totalAmount", 0).put("totalNumber", 0);
                    sections.put(last);
                }
                last.put("totalAmount", BigDecimal.valueOf(last.getDouble("totalAmount")).add(BigDecimal.valueOf(t.getDouble("amount"))).doubleValue());
                last.put("totalNumber", last.getInt("totalNumber") + 1);
            }
            return new JSONObject().put("recordList", new JSONArray(page(all, r))).put("infoList", sections);
        });
        s.route("/api/card/outpatient", r -> {
            AccountRoutes.session(st, r);
            Account a = account(c, r.need("hospitalid"), r.need("cardno"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : a.bills.values())
                out.add(new JSONObject().put("id", out.size() + 1).put("outpatientId", b.getString("id"))
                        .put("departName", b.getString("department")).put("status", b.optString("status", "已缴费"))
                        .put("completeTime", b.getString("time")).put("totalCount", b.getJSONArray("items").length()));
            return new JSONArray(page(out, r));
        });
        s.route("/api/card/orders", r -> {
            AccountRoutes.session(st, r);
            String id = r.need("outpatientid");
            for (Account a : c.accounts.values()) {
                JSONObject b = a.bills.get(id);
                if (b == null) continue;
                List<JSONObject> items = new ArrayList<>();
                JSONArray all = b.getJSONArray("items");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject it = all.getJSONObject(i);
                    BigDecimal price = new BigDecimal(it.getString("price"));
                    int n = it.getInt("count");
                    items.add(new JSONObject().put("id", i + 1).put("pkOutPatient", id).put("bsCardNo", a.cardNo)
                            .put("bsPatientName", a.owner).put("bsState", "1").put("bsItemName", it.getString("name"))
                            .put("bsUnit", it.getString("unit")).put("bsItemPrice", money(price))
                            .put("bsQuantity", String.valueOf(n)).put("bsRepetition", "1")
                            .put("bsAmount", money(price.multiply(BigDecimal.valueOf(n))))
                            .put("bsPerformedName", b.getString("department")).put("bsCreateTime", b.getString("time")));
                }
                return new JSONArray(page(items, r));
            }
            throw AccountRoutes.fail("缴费单不存在");
        });

        // 充值: the order; paid only once the pay channel's notice (paymentMade) came.
        s.route("/api/recharge/order", r -> {
            AccountRoutes.session(st, r);
            Account a = account(c, r.need("hospitalcode"), r.need("cardno"));
            BigDecimal amount;
            try {
                amount = new BigDecimal(r.need("amount"));
            } catch (NumberFormatException e) {
                throw AccountRoutes.fail("充值金额有误");
            }
            if (amount.signum() <= 0) throw AccountRoutes.fail("充值金额有误");
            String channel = r.need("paychannel");
            if (!channel.equals("2") && !channel.equals("3")) throw AccountRoutes.fail("请选择支付方式");
            Order o = new Order();
            o.orderNo = "CZ" + System.currentTimeMillis() + (c.nextId++);
            o.amount = amount;
            o.account = a;
            o.payType = channel;
            o.time = now();
            c.orders.put(o.orderNo, o);
            c.lastOrderNo = o.orderNo;
            a.recharges.add(0, o);
            return new JSONObject().put("orderNo", o.orderNo)
                    .put("payInfo", "out_trade_no=\"" + o.orderNo + "\"&total_fee=\"" + money(amount) + "\"")
                    .put("partnerId", "standin").put("prepayId", o.orderNo).put("package", "Sign=WXPay")
                    .put("nonceStr", o.orderNo).put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("sign", "");
        });
        s.route("/api/recharge/query", r -> {
            Order o = order(c, r.need("orderno"));
            return new JSONObject().put("paid", o.state).put("orderNo", o.orderNo);
        });
        s.route("/api/recharge/info", r -> {
            AccountRoutes.session(st, r);
            Order o = order(c, r.need("orderno"));
            return new JSONObject().put("bsOrderNo", o.orderNo).put("bsAmount", money(o.amount)).put("bsBizType", "3")
                    .put("bsHospitalName", hospital(st, o.account.hospital).getString("name")).put("bsOwnerName", o.account.owner)
                    .put("bsMedicalCard", o.account.cardNo).put("bsState", o.state).put("bsLastTime", o.time)
                    .put("bsPayType", o.payType);
        });
        s.route("/api/recharge/records", r -> {
            AccountRoutes.session(st, r);
            Account a = account(c, r.need("hospitalid"), r.need("cardno"));
            List<JSONObject> list = new ArrayList<>();
            for (Order o : a.recharges)
                list.add(new JSONObject().put("bsOrderNo", o.orderNo).put("bsAmount", money(o.amount))
                        .put("bsLastTime", o.time).put("bsState", o.state));
            return new JSONObject().put("rechargeList", new JSONArray(page(list, r)));
        });

        // 当日挂号缴费: from the card's balance, or the rest through a pay channel.
        s.route("/api/pay/info", r -> {
            AccountRoutes.session(st, r);
            Account a = account(c, r.need("hospitalcode"), r.need("cardno"));
            JSONArray ways = new JSONArray().put(new JSONObject().put("paymentCode", "alipay").put("state", "1"))
                    .put(new JSONObject().put("paymentCode", "wechatpay").put("state", "1"));
            return new JSONObject().put("enablebalance", a.balance.doubleValue()).put("allbalance", a.balance.doubleValue())
                    .put("payInfo", ways);
        });
        s.route("/api/pay/card", r -> {
            Registration g = registration(st, c, r, r.need("amount"));
            if (g.account.balance.compareTo(g.fee) < 0) throw AccountRoutes.fail("就诊卡余额不足");
            g.fromCard = g.fee;
            g.channel = "4";
            paid(c, g);
            g.reported = true;
            return orderDetail(st, g);
        });
        s.route("/api/pay/order", r -> {
            Registration g = registration(st, c, r, r.need("totalamount"));
            String channel = r.need("paychannel");
            if (!channel.equals("2") && !channel.equals("3")) throw AccountRoutes.fail("请选择支付方式");
            BigDecimal byChannel = new BigDecimal(r.need("amount"));
            g.fromCard = g.fee.subtract(byChannel);
            if (byChannel.signum() <= 0 || g.fromCard.signum() < 0 || g.account.balance.compareTo(g.fromCard) < 0)
                throw AccountRoutes.fail("支付金额有误");
            g.channel = channel;
            c.lastOrderNo = g.orderNo;
            return new JSONObject().put("orderNo", g.orderNo)
                    .put("payInfo", "out_trade_no=\"" + g.orderNo + "\"&total_fee=\"" + money(byChannel) + "\"")
                    .put("partnerId", "standin").put("prepayId", g.orderNo).put("package", "Sign=WXPay")
                    .put("nonceStr", g.orderNo).put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("sign", "");
        });
        s.route("/api/pay/query", r -> {
            Registration g = registration(c, r.need("orderno"));
            return new JSONObject().put("orderNo", g.orderNo).put("result_code", g.payState == 4 ? "SUCCESS" : "NOTPAY");
        });
        s.route("/api/pay/detail", r -> {
            Registration g = registration(c, r.need("orderno"));
            if (g.payState != 4) throw AccountRoutes.fail("订单尚未支付");
            g.reported = true;
            return orderDetail(st, g);
        });
        // The user's order paid through a channel while the screen was away, not yet shown.
        s.route("/api/pay/pending", r -> {
            Store.User u = AccountRoutes.session(st, r);
            for (Registration g : c.registrations.values())
                if (g.uid.equals(u.uid) && g.payState == 4 && !g.reported)
                    return new JSONObject().put("paid", "1").put("orderNo", g.orderNo);
            return new JSONObject().put("paid", "0").put("orderNo", "");
        });
        s.route("/api/pay/cancel", r -> {
            Store.User u = AccountRoutes.session(st, r);
            c.registrations.values().removeIf(g -> g.uid.equals(u.uid) && g.payState == 1);
            return null;
        });
        s.route("/api/register/detail", r -> {
            Store.User u = AccountRoutes.session(st, r);
            Registration g = registration(c, r.need("orderno"));
            if (!g.uid.equals(u.uid)) throw AccountRoutes.fail("订单不存在");
            JSONObject h = hospital(st, g.account.hospital);
            return new JSONObject().put("id", g.reserveId).put("bsOrderNo", g.orderNo).put("bsReserveId", String.valueOf(g.reserveId))
                    .put("bsRegisterFee", money(g.fee)).put("bsClinicFee", "0.00").put("bsExpertFee", "0.00")
                    .put("bsPayStatus", g.payState).put("bsStatus", 0).put("bsPayType", g.channel)
                    .put("bsRegDate", g.date).put("bsRegTime", g.time).put("bsRealName", g.patient)
                    .put("bsIsExpert", g.doctor.getInt("expert") == 1 ? "true" : "false")
                    .put("bsDoctorName", g.doctor.getString("name")).put("bsDoctorRank", g.doctor.getString("rank"))
                    .put("bsHospital", h.getString("name")).put("bsHospitalDeptName", department(st, g.doctor.getInt("deptId")))
                    .put("bsQueueNo", String.valueOf(g.queueNo)).put("hospitalNotice", h.getString("notice")).put("remark", "");
        });
    }

    static Account account(State c, String hospital, String cardNo) {
        Account a = c.accounts.get(hospital + "/" + cardNo);
        if (a == null) throw AccountRoutes.fail("医院未查到该就诊卡");
        return a;
    }

    /** A new same-day registration with the doctor affirmsign names, for the member fid, whose fee is amount. */
    static Registration registration(Store st, State c, StandInServer.Req r, String amount) throws Exception {
        Store.User u = AccountRoutes.session(st, r);
        JSONObject m = FamilyRoutes.member(st, r);
        Account a = account(c, r.need("hospitalcode"), r.need("cardno"));
        JSONObject doctor = null;
        JSONArray all = st.list("doctors");
        for (int i = 0; i < all.length(); i++)
            if (String.valueOf(all.getJSONObject(i).getInt("id")).equals(r.opt("affirmsign"))) doctor = all.getJSONObject(i);
        if (doctor == null || !hospital(st, a.hospital).get("id").equals(doctor.get("hospitalId")))
            throw AccountRoutes.fail("该医生今日无号");
        Registration g = new Registration();
        g.fee = new BigDecimal(doctor.getString("fee"));
        try {
            if (new BigDecimal(amount).compareTo(g.fee) != 0) throw AccountRoutes.fail("支付金额与挂号费不符");
        } catch (NumberFormatException e) {
            throw AccountRoutes.fail("支付金额有误");
        }
        g.uid = u.uid;
        g.patient = m.getString("name");
        g.account = a;
        g.doctor = doctor;
        g.reserveId = c.nextId++;
        g.orderNo = "GH" + System.currentTimeMillis() + g.reserveId;
        String now = now();
        g.date = now.substring(0, 10);
        g.time = now.substring(11, 16);
        c.registrations.put(g.orderNo, g);
        return g;
    }

    static Registration registration(State c, String orderNo) {
        Registration g = c.registrations.get(orderNo);
        if (g == null) throw AccountRoutes.fail("订单不存在");
        return g;
    }

    /** The fee is paid: the card's part leaves the balance, the doctor's queue takes the patient. */
    static void paid(State c, Registration g) throws org.json.JSONException {
        g.payState = 4;
        g.account.balance = g.account.balance.subtract(g.fromCard);
        int queue = 0;
        for (Registration x : c.registrations.values())
            if (x.payState == 4 && x.doctor == g.doctor && x.date.equals(g.date)) queue++;
        g.queueNo = queue;
        g.account.trades.add(0, trade(c, 1, g.orderNo, "挂号费 " + g.doctor.getString("name"), g.fee, now()));
    }

    /** The paid registration as the payment screens read it. */
    static JSONObject orderDetail(Store st, Registration g) throws org.json.JSONException {
        JSONObject h = hospital(st, g.account.hospital);
        return new JSONObject().put("orderNo", g.orderNo).put("reserveId", String.valueOf(g.reserveId))
                .put("realName", g.patient).put("doctorName", g.doctor.getString("name"))
                .put("doctorRank", g.doctor.getString("rank")).put("doctorSpecialty", g.doctor.getString("specialty"))
                .put("dotcorPhoto", "").put("doctorNotice", "").put("regDate", g.date).put("regTime", g.time)
                .put("hospitalName", h.getString("name")).put("hospitalNotice", h.getString("notice"))
                .put("hospitalDeptName", department(st, g.doctor.getInt("deptId"))).put("queueNo", String.valueOf(g.queueNo));
    }

    static JSONObject hospital(Store st, String code) throws org.json.JSONException {
        JSONArray all = st.list("hospitals");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("code").equals(code)) return all.getJSONObject(i);
        throw AccountRoutes.fail("医院不存在");
    }

    static String cityName(Store st, String id) throws org.json.JSONException {
        JSONArray provinces = st.list("provinces");
        for (int i = 0; i < provinces.length(); i++) {
            JSONArray cities = provinces.getJSONObject(i).getJSONArray("cities");
            for (int j = 0; j < cities.length(); j++)
                if (String.valueOf(cities.getJSONObject(j).getInt("id")).equals(id)) return cities.getJSONObject(j).getString("name");
        }
        return "";
    }

    static String department(Store st, int id) throws org.json.JSONException {
        JSONArray tops = st.list("departments");
        for (int i = 0; i < tops.length(); i++) {
            JSONArray children = tops.getJSONObject(i).getJSONArray("children");
            for (int j = 0; j < children.length(); j++)
                if (children.getJSONObject(j).getInt("id") == id) return children.getJSONObject(j).getString("name");
        }
        return "";
    }

    static Order order(State c, String orderNo) {
        Order o = c.orders.get(orderNo);
        if (o == null) throw AccountRoutes.fail("订单不存在");
        return o;
    }

    /** The member's cards (gson form of entities.MedicalCard), from its "cardlist" text. */
    static List<JSONObject> cards(JSONObject m) throws org.json.JSONException {
        JSONArray a = new JSONArray(m.optString("cardlist", "[]"));
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    /** Keeps the cards in the member: all of them as "cardlist", the medical ones as "medicalcardlist". */
    static void keep(JSONObject m, List<JSONObject> cards) throws org.json.JSONException {
        JSONArray all = new JSONArray(), medical = new JSONArray();
        for (JSONObject card : cards) {
            all.put(card);
            if (card.getInt("cardtype") == 1) medical.put(card);
        }
        m.put("cardlist", all.toString()).put("medicalcardlist", medical.toString()).put("medicalCardList", medical.toString());
    }

    static void saveCard(State c, JSONObject m, String cardId, int type, String cardNo, String hospital,
                         String hospitalName, String area) throws Exception {
        List<JSONObject> cards = cards(m);
        JSONObject card = null;
        for (JSONObject x : cards) {
            if (!cardId.isEmpty() && x.optString("id").equals(cardId)) card = x;
            else if (x.getString("cardNum").equals(cardNo) && x.getInt("cardtype") == type) throw AccountRoutes.fail("该卡已添加");
        }
        if (card == null) {
            if (!cardId.isEmpty()) throw AccountRoutes.fail("卡不存在");
            int id = c.nextId++;
            card = new JSONObject().put("id", id).put("mid", id).put("isBinded", 0);
            cards.add(card);
        }
        card.put("userId", m.getString("uid")).put("cardtype", type).put("cardNum", cardNo).put("hospitalCode", hospital).put("hospitalName", hospitalName)
                .put("areaname", area);
        keep(m, cards);
    }

    static JSONObject trade(State c, int bizType, String bizId, String depart, BigDecimal amount, String time)
            throws org.json.JSONException {
        int id = c.nextId++;
        return new JSONObject().put("id", id).put("bizType", bizType).put("bizId", bizId).put("orderNo", bizId)
                .put("departName", depart).put("status", "1").put("amount", amount.doubleValue()).put("bastTime", time);
    }

    static BigDecimal total(JSONObject bill) throws org.json.JSONException {
        BigDecimal sum = BigDecimal.ZERO;
        JSONArray items = bill.getJSONArray("items");
        for (int i = 0; i < items.length(); i++)
            sum = sum.add(new BigDecimal(items.getJSONObject(i).getString("price")).multiply(BigDecimal.valueOf(items.getJSONObject(i).getInt("count"))));
        return sum;
    }

    static <T> List<T> page(List<T> all, StandInServer.Req r) {
        int size = Math.max(1, r.num("size", 10)), from = (Math.max(1, r.num("page", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
