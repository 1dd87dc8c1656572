package com.driver.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

/**
 * The wallet area: balance and trades, recharge orders, withdrawals, bank cards, the wallet password
 * and refuel reports. The starting data's {@code wallets} section holds one object a driver, found by
 * {@code phone}: {@code lastMoney} (the balance), {@code operationPassword} (absent: none set),
 * {@code trades} (WalletTradeBean fields, newest first) and {@code cards} (BankCardBean fields).
 * A driver with no row gets an empty one. Recharge orders ({@code orders}, unpaid until a payment
 * arrives) and refuel reports ({@code refuelReports}) are kept on the same object, so the section
 * of {@code data()} is this run's state.
 */
final class WalletCodes {
    static final int PAGE_SIZE = 10;
    static final int MAX_CARDS = 6;
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_MCH_ID = "WECHAT_MCH_ID";
    private static final String WECHAT_MCH_KEY = "WECHAT_MCH_KEY";

    private final Backend backend;
    private int lastNumber;

    WalletCodes(Backend backend) {
        this.backend = backend;
        backend.register("LSM_PAY_QUERYDRIVERWALLET", this::walletInfo);
        backend.register("LSM_PAY_FINDDRIVERWALLETRECORD", this::trades);
        backend.register("LSM_PAY_WECHATPREPAY", this::wechatPrepay);
        backend.register("LSM_PAY_ALIPAYPREPAY", this::alipayPrepay);
        backend.register("LSM_PAY_NEWCASHAPPLYINFO", this::withdraw);
        backend.register("LSM_DRIVER_FINDDRIVERBANKCARD", call -> list(wallet(call), "cards"));
        backend.register("LSM_DRIVER_INSERTDRIVERBANKCARD", this::bindCard);
        backend.register("LSM_DRIVER_DELETEDRIVERBANKCARD", this::deleteCard);
        backend.register("LSM_DRIVER_FINDACCOUNTPASSWORD", call -> wallet(call).has("operationPassword") ? "1" : "0");
        backend.register("LSM_DRIVER_INSERTACCOUNTPASSWORD", call -> setPassword(call, false));
        backend.register("LSM_DRIVER_UPDATEACCOUNTPASSWORD", call -> setPassword(call, true));
        backend.register("LSM_DRR_INSERTREFUELINGREPORT", this::refuelReport);
    }

    /** The wallet row of the calling driver, made (and added to the section) if the data has none. */
    private synchronized JsonObject wallet(Call call) throws ApiException {
        Driver d = call.driver();
        JsonElement section = backend.data().get("wallets");
        if (section == null) {
            section = new JsonArray();
            backend.data().add("wallets", section);
        }
        for (JsonElement e : section.getAsJsonArray()) {
            if (d.phone.equals(e.getAsJsonObject().get("phone").getAsString())) return e.getAsJsonObject();
        }
        JsonObject w = new JsonObject();
        w.addProperty("phone", d.phone);
        w.addProperty("lastMoney", "0.00");
        section.getAsJsonArray().add(w);
        return w;
    }

    private static JsonArray list(JsonObject w, String name) {
        if (!w.has(name)) w.add(name, new JsonArray());
        return w.getAsJsonArray(name);
    }

    private static BigDecimal balance(JsonObject w) {
        return new BigDecimal(w.get("lastMoney").getAsString()).setScale(2, RoundingMode.HALF_UP);
    }

    /** A positive amount of money with at most two decimals, else the message. */
    private static BigDecimal amount(String text, String message) throws ApiException {
        try {
            BigDecimal a = new BigDecimal(text.trim());
            if (a.signum() > 0 && a.scale() <= 2) return a.setScale(2, RoundingMode.UNNECESSARY);
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new ApiException("9999", message);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private synchronized String number(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + (++lastNumber);
    }

    private Object walletInfo(Call call) throws ApiException {
        JsonObject w = wallet(call);
        JsonObject info = new JsonObject();
        info.addProperty("dirverId", call.driver().id);
        info.addProperty("lastMoney", balance(w).toPlainString());
        info.addProperty("cashMoney", balance(w).toPlainString());
        info.addProperty("freezingMoney", "0.00");
        info.addProperty("appCash", true);
        return info;
    }

    /** Page pageNumber (from 1) of the trades, newest first; past the end an empty list. */
    private Object trades(Call call) throws ApiException {
        JsonArray all = list(wallet(call), "trades");
        int page = call.num("pageNumber", 1);
        JsonArray rows = new JsonArray();
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            rows.add(all.get(i));
        }
        return rows;
    }

    /** An unpaid recharge order of the driver for the amount: no money moves until it is paid. */
    private JsonObject order(Call call, String amountKey, String channel) throws ApiException {
        JsonObject w = wallet(call);
        BigDecimal a = amount(call.need(amountKey), "充值金额有误");
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", number("R"));
        o.addProperty("channel", channel);
        o.addProperty("totalAmount", a.toPlainString());
        o.addProperty("paid", false);
        o.addProperty("time", now());
        list(w, "orders").add(o);
        backend.log("recharge order " + o.get("orderNo").getAsString() + " (" + channel + ", " + a + "): unpaid");
        return o;
    }

    private Object wechatPrepay(Call call) throws ApiException {
        JsonObject o = order(call, "totalFee", "wechat");
        TreeMap<String, String> p = new TreeMap<>();
        p.put("appid", WECHAT_APP_ID);
        p.put("partnerid", WECHAT_MCH_ID);
        // Unlike WeChat Pay, where the prepayid is issued by WeChat in answer to a unified order
        // request, this stub makes it locally from "wx" and the recharge order number, so the app
        // gets parameters that WeChat never issued.
        p.put("prepayid", "wx" + o.get("orderNo").getAsString());
        p.put("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        p.put("package", "Sign=WXPay");
        StringBuilder s = new StringBuilder();
        p.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
        p.put("sign", Backend.md5(s + "key=" + WECHAT_MCH_KEY).toUpperCase(Locale.ROOT));
        JsonObject answer = new JsonObject();
        p.forEach(answer::addProperty);
        return answer;
    }

    private Object alipayPrepay(Call call) throws ApiException {
        JsonObject o = order(call, "totalAmount", "alipay");
        String biz = "{\"out_trade_no\":\"" + o.get("orderNo").getAsString() + "\",\"total_amount\":\""
                + o.get("totalAmount").getAsString() + "\",\"subject\":\"钱包充值\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        JsonObject answer = new JsonObject();
        // Unlike the order string of Alipay's app payment, which carries a sign and a sign_type
        // signed with the merchant's private key, this stub sends the parameters unsigned.
        answer.addProperty("alipayResult", "app_id=ALIPAY_APP_ID&biz_content=" + encode(biz)
                + "&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + encode(now()) + "&version=1.0");
        return answer;
    }

    private static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject card(JsonObject w, String number) {
        for (JsonElement e : list(w, "cards")) {
            if (number.equals(e.getAsJsonObject().get("bankCardNumber").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** Checks the password, the card, the amount and the balance; then takes the amount off and records a trade. */
    private synchronized Object withdraw(Call call) throws ApiException {
        JsonObject w = wallet(call);
        if (!w.has("operationPassword")) throw new ApiException("9999", "请先设置提现密码");
        if (!w.get("operationPassword").getAsString().equals(call.need("operationPassword"))) {
            throw new ApiException("9999", "提现密码错误");
        }
        JsonObject card = card(w, call.need("bankCardNumber"));
        if (card == null) throw new ApiException("9999", "银行卡不存在");
        BigDecimal a = amount(call.need("applyMoney"), "提现金额有误");
        BigDecimal left = balance(w).subtract(a);
        if (left.signum() < 0) throw new ApiException("9999", "余额不足");
        w.addProperty("lastMoney", left.toPlainString());
        String number = card.get("bankCardNumber").getAsString();
        JsonObject t = new JsonObject();
        t.addProperty("dirverId", call.driver().id);
        t.addProperty("billNumber", number("W"));
        t.addProperty("billType", "withdraw");
        t.addProperty("tradeMoney", "-" + a.toPlainString());
        t.addProperty("lastMoney", left.toPlainString());
        t.addProperty("billTime", now());
        t.addProperty("billExplain", "提现到" + card.get("affiliatedBank").getAsString() + "(" + number.substring(number.length() - 4) + ")");
        JsonArray trades = list(w, "trades");
        JsonArray newest = new JsonArray();
        newest.add(t);
        newest.addAll(trades);
        w.add("trades", newest);
        return null;
    }

    private synchronized Object bindCard(Call call) throws ApiException {
        JsonObject w = wallet(call);
        String number = call.need("bankCardNumber").replace(" ", "");
        String bank = call.need("affiliatedBank").trim();
        String holder = call.need("cardholder").trim();
        if (!number.matches("\\d{12,19}")) throw new ApiException("9999", "银行卡号格式不正确");
        if (!call.need("bankMobileNumber").matches("1\\d{10}")) throw new ApiException("9999", "手机号码格式不正确");
        if (card(w, number) != null) throw new ApiException("9999", "该银行卡已绑定");
        if (list(w, "cards").size() >= MAX_CARDS) throw new ApiException("9999", "最多绑定" + MAX_CARDS + "张银行卡");
        JsonObject c = new JsonObject();
        c.addProperty("dirverId", call.driver().id);
        c.addProperty("cardholder", holder);
        c.addProperty("affiliatedBank", bank);
        c.addProperty("bankCardNumber", number);
        list(w, "cards").add(c);
        return null;
    }

    private synchronized Object deleteCard(Call call) throws ApiException {
        JsonObject w = wallet(call);
        JsonObject c = card(w, call.need("bankCardNumber"));
        if (c == null) throw new ApiException("9999", "银行卡不存在");
        list(w, "cards").remove(c);
        return null;
    }

    /** Sets a first password (refused when one is set) or changes the one set (refused when none is). */
    private synchronized Object setPassword(Call call, boolean change) throws ApiException {
        JsonObject w = wallet(call);
        String pw = call.need("operationPassword");
        if (!pw.matches("\\d{6}")) throw new ApiException("9999", "请输入六位数字密码");
        if (change && !w.has("operationPassword")) throw new ApiException("9999", "请先设置提现密码");
        if (!change && w.has("operationPassword")) throw new ApiException("9999", "提现密码已设置");
        w.addProperty("operationPassword", pw);
        return null;
    }

    private synchronized Object refuelReport(Call call) throws ApiException {
        JsonObject w = wallet(call);
        if (!call.driver().id.equals(call.need("driverNumber"))) throw new ApiException("9999", "参数错误");
        JsonObject r = new JsonObject();
        for (String k : new String[]{"reportUnitPrice", "reportingFuelVolume", "amountReported", "actualUnitPrice",
                "actualRefuelingCapacity", "actualAmount"}) {
            try {
                if (new BigDecimal(call.need(k)).signum() <= 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                throw new ApiException("9999", "加油数据有误");
            }
            r.addProperty(k, call.need(k));
        }
        for (String k : new String[]{"reportinglatlonLocation", "reportingLocation", "photoAttachment", "nameOfDriver",
                "licensePlateNumber", "identification"}) {
            r.addProperty(k, call.need(k));
        }
        r.addProperty("driverNumber", call.driver().id);
        r.addProperty("remarks", call.str("remarks"));
        r.addProperty("reportTime", now());
        list(w, "refuelReports").add(r);
        return null;
    }
}
