package com.driver.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Market: cargo offers from the {@code offers} section, newest first, filtered by places, car type
 * and car length, {@value #PAGE_SIZE} a page.
 */
final class MarketCodes {
    static final int PAGE_SIZE = 10;
    /** Request fields compared as text with the offer's field of the same name; empty means any. */
    private static final String[] PLACE_AND_TYPE = {"shippingProvince", "shippingCity", "consignmentAreaCounty",
            "receivingProvince", "receivingCity", "receivingAreaCounty", "requiredVehicleType"};

    private final Backend backend;

    MarketCodes(Backend backend) {
        this.backend = backend;
        backend.register("LSM_DCW_FINDCUSTOMERWAYBILLINFOLIST", this::offers);
    }

    private Object offers(Call call) throws ApiException {
        call.driver();
        Double length = number(call, "requiredVehicleLength");
        Double min = number(call, "requiredVehicleLengthMin");
        Double max = number(call, "requiredVehicleLengthMax");
        List<JsonObject> found = new ArrayList<>();
        JsonElement offers = backend.data().get("offers");
        for (JsonElement e : offers == null ? new JsonArray() : offers.getAsJsonArray()) {
            JsonObject offer = e.getAsJsonObject();
            boolean match = true;
            for (String field : PLACE_AND_TYPE) {
                String wanted = call.str(field);
                match &= wanted == null || wanted.isEmpty() || wanted.equals(text(offer, field));
            }
            double offerLength = Double.parseDouble(text(offer, "requiredVehicleLength"));
            match &= length == null || offerLength == length;
            match &= min == null || offerLength >= min;
            match &= max == null || offerLength <= max;
            if (match) {
                found.add(offer);
            }
        }
        found.sort((a, b) -> text(b, "creationTime").compareTo(text(a, "creationTime")));
        return page(found, call.num("pageNumber", 1));
    }

    /** The rows of one page (pages count from 1); past the last page, none. */
    static <T> List<T> page(List<T> rows, int pageNumber) {
        int from = Math.max(pageNumber - 1, 0) * PAGE_SIZE;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()));
    }

    private static Double number(Call call, String key) throws ApiException {
        String s = call.str(key);
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            throw new ApiException("9999", "参数错误");
        }
    }

    private static String text(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
