package com.driver.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages: a driver's own messages ({@code messages}: phone → rows) and the notices every driver
 * sees ({@code notices}), newest first, a page of {@value MarketCodes#PAGE_SIZE}.
 */
final class MessageCodes {
    MessageCodes(Backend backend) {
        backend.register("LSM_MSG_FINDPERSONALMESSAGERECORD", call -> {
            JsonObject byPhone = backend.data().getAsJsonObject("messages");
            String phone = call.driver().phone;
            return newestFirst(byPhone == null ? null : byPhone.get(phone), call);
        });
        backend.register("LSM_MSG_FINDNOTICEMESSAGERECORD", call -> {
            call.driver();
            return newestFirst(backend.data().get("notices"), call);
        });
    }

    private static List<JsonElement> newestFirst(JsonElement rows, Call call) {
        List<JsonElement> list = new ArrayList<>();
        (rows == null ? new JsonArray() : rows.getAsJsonArray()).forEach(list::add);
        list.sort((a, b) -> time(b).compareTo(time(a)));
        return MarketCodes.page(list, call.num("pageNumber", 1));
    }

    private static String time(JsonElement row) {
        JsonElement t = row.getAsJsonObject().get("sendingTime");
        return t == null || t.isJsonNull() ? "" : t.getAsString();
    }
}
