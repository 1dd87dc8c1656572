package com.driver.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Waybills (home and waybill areas). Loads the starting data's {@code waybills} section: one JSON
 * object a waybill, with the field names of the app's OrderInfo / OrderDetailBean, assigned to the
 * driver whose phone is in {@code dirverPhone}. {@code waybillStatus} holds the status text:
 * 等待处理 (contract not yet signed) → 等待装运 → 装运 → 运输中 → 已到站 → 已完成; 已取消 only comes from
 * the data. {@code contractSigning}: 0 pending, 1 signed, -1 refused. Reports the app sends
 * (locations, hand-overs, exceptions) are kept on the waybill, under {@code locations},
 * {@code shiftChanges} and {@code exceptions}. The objects are those of {@code data()}, so they
 * are this run's state and can be read there. Every code answers TOKEN-9999 to a stale token; the
 * rules each code keeps are told at its method. The current waybill is the first of ongoing().
 */
final class WaybillCodes {
    static final List<String> STEPS = Arrays.asList("等待装运", "装运", "运输中", "已到站", "已完成");
    /** Rows a page of the waybill tab's lists (see byStatus). */
    static final int PAGE_SIZE = 10;

    private final Backend backend;
    private final JsonObject dictionary;
    private final List<JsonObject> waybills = new ArrayList<>();

    WaybillCodes(Backend backend) {
        this.backend = backend;
        JsonElement section = backend.data().get("waybills");
        if (section != null) {
            for (JsonElement e : section.getAsJsonArray()) waybills.add(e.getAsJsonObject());
        }
        JsonElement dict = backend.data().get("dictionary");
        dictionary = dict == null ? new JsonObject() : dict.getAsJsonObject();

        backend.register("LSM_DIRVER_WAYBILL_ONGOING", call -> ongoing(call.driver()));
        backend.register("LSM_WAYBILL_UPDATE_WAYBILLSTATUS", this::nextStep);
        backend.register("LSM_WAYBILL_LOCATION", call -> report(call, "locations"));
        backend.register("LSM_WAYBILL_CHANGE_SHIFTS", call -> report(call, "shiftChanges"));
        backend.register("LSM_WAYBILL_RECEIPT", this::receipt);
        backend.register("LSM_EXCEPTION_FEEDBACK", this::exception);
        backend.register("LSM_DIRVER_SEARCH_WAYBILL_BYID", this::byId);
        backend.register("LSM_MSG_UPDATEWAYBILLCONTRACTSIGNING", this::contract);
        backend.register("LSM_DIRVER_WAYBILL_STATUS", this::byStatus);
    }

    private static String status(JsonObject w) {
        JsonElement s = w.get("waybillStatus");
        return s == null || s.isJsonNull() ? "" : s.getAsString();
    }

    private List<JsonObject> of(Driver d) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : waybills) {
            JsonElement p = w.get("dirverPhone");
            if (p != null && !p.isJsonNull() && d.phone.equals(p.getAsString())) list.add(w);
        }
        return list;
    }

    /**
     * The driver's open waybills: the current one first (the first started one, 等待装运..已到站, or
     * else the first awaiting its contract, 等待处理), then the other open ones in data order.
     */
    List<JsonObject> ongoing(Driver d) {
        List<JsonObject> started = new ArrayList<>(), waiting = new ArrayList<>();
        for (JsonObject w : of(d)) {
            String s = status(w);
            if ("等待处理".equals(s)) waiting.add(w);
            else if (STEPS.indexOf(s) >= 0 && !"已完成".equals(s)) started.add(w);
        }
        started.addAll(waiting);
        return started;
    }

    private JsonObject current(Call call) throws ApiException {
        List<JsonObject> list = ongoing(call.driver());
        if (list.isEmpty()) throw new ApiException("9999", "暂无进行中的运单");
        return list.get(0);
    }

    private JsonObject started(Call call) throws ApiException {
        JsonObject w = current(call);
        if ("等待处理".equals(status(w))) throw new ApiException("9999", "请先确认运单合同");
        return w;
    }

    /** One step on for the current waybill; refused before its contract is accepted, and 已到站 → 已完成 without the receipt. */
    private Object nextStep(Call call) throws ApiException {
        JsonObject w = started(call);
        String s = status(w);
        if ("已到站".equals(s) && !(w.has("returnedReceiptStatus") && w.get("returnedReceiptStatus").getAsInt() == 1)) {
            throw new ApiException("9999", "请先上传回单");
        }
        w.addProperty("waybillStatus", STEPS.get(STEPS.indexOf(s) + 1));
        backend.log("waybill " + w.get("waybill").getAsString() + ": " + s + " -> " + status(w));
        return w;
    }

    /** "lat,lng" with both parts numbers in range. */
    private static String location(Call call, String key) throws ApiException {
        String text = call.need(key);
        String[] parts = text.split(",");
        try {
            if (parts.length == 2 && Math.abs(Double.parseDouble(parts[0])) <= 90
                    && Math.abs(Double.parseDouble(parts[1])) <= 180) return text;
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new ApiException("9999", "位置信息错误");
    }

    /** A location or a vehicle hand-over ("lat,lng"), recorded on the driver's current, accepted waybill. */
    private Object report(Call call, String list) throws ApiException {
        String where = location(call, "locationInfo");
        JsonObject w = started(call);
        JsonObject r = new JsonObject();
        r.addProperty("locationInfo", where);
        r.addProperty("locationType", call.str("locationType"));
        r.addProperty("time", System.currentTimeMillis());
        append(w, list, r);
        return r;
    }

    private static void append(JsonObject w, String list, JsonObject r) {
        if (!w.has(list)) w.add(list, new JsonArray());
        w.getAsJsonArray(list).add(r);
    }

    /** The receipt photo's path on the current, accepted waybill, whose receipt status becomes 1. */
    private Object receipt(Call call) throws ApiException {
        String photo = call.need("returnedReceiptEnclosure");
        JsonObject w = started(call);
        w.addProperty("returnedReceiptEnclosure", photo);
        w.addProperty("returnedReceiptStatus", 1);
        return w;
    }

    /** An exception report on one of the driver's waybills: a type of the dictionary, a position, a photo. */
    private Object exception(Call call) throws ApiException {
        Driver d = call.driver();
        JsonObject w = find(d, call.need("waybill"));
        String type = call.need("exceptionType");
        boolean known = false;
        JsonElement types = dictionary.get("exceptionType");
        if (types != null) {
            for (JsonElement t : types.getAsJsonArray()) {
                known |= type.equals(t.getAsJsonObject().get("typeNumber").getAsString());
            }
        }
        if (!known) throw new ApiException("9999", "异常类型不存在");
        JsonObject r = new JsonObject();
        r.addProperty("exceptionType", type);
        r.addProperty("exceptionContent", call.str("exceptionContent"));
        r.addProperty("reportingPosition", location(call, "reportingPosition"));
        r.addProperty("photo", call.need("photo"));
        r.addProperty("time", System.currentTimeMillis());
        append(w, "exceptions", r);
        return r;
    }

    private JsonObject find(Driver d, String number) throws ApiException {
        for (JsonObject w : of(d)) {
            if (number.equals(w.get("waybill").getAsString())) return w;
        }
        throw new ApiException("9999", "运单不存在");
    }

    private Object byId(Call call) throws ApiException {
        return find(call.driver(), call.need("waybill"));
    }

    /** Accept (1): 等待处理 → 等待装运; refuse (-1): the waybill leaves the driver. Acts on the current waybill. */
    private Object contract(Call call) throws ApiException {
        String answer = call.need("contractSigning");
        JsonObject w = current(call);
        if (!"等待处理".equals(status(w))) throw new ApiException("9999", "当前运单没有待确认的合同");
        if ("1".equals(answer)) {
            w.addProperty("contractSigning", 1);
            w.addProperty("waybillStatus", "等待装运");
        } else if ("-1".equals(answer)) {
            w.addProperty("contractSigning", -1);
            w.remove("dirverPhone");
            w.remove("dirverId");
            w.remove("dirverName");
        } else {
            throw new ApiException("9999", "参数错误");
        }
        return w;
    }

    /**
     * The waybill tab: waybillStatus 1 = all the driver's waybills, 2 = on the way (等待装运, 装运,
     * 运输中, 已到站), 3 = finished (已完成), 4 = cancelled (已取消); in data order, PAGE_SIZE a page,
     * pageNumber from 1; a page past the end is empty.
     */
    private Object byStatus(Call call) throws ApiException {
        Driver d = call.driver();
        String which = call.need("waybillStatus");
        int page = call.num("pageNumber", 1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : of(d)) {
            int step = STEPS.indexOf(status(w));
            boolean in;
            switch (which) {
                case "1": in = true; break;
                case "2": in = step >= 0 && step < 4; break;
                case "3": in = step == 4; break;
                case "4": in = "已取消".equals(status(w)); break;
                default: throw new ApiException("9999", "参数错误");
            }
            if (in) list.add(w);
        }
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }
}
