package com.driver.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** One decrypted request: its service code and its parameters. */
public final class Call {
    public final String serviceCode;
    public final JsonObject params;
    private final Backend backend;

    Call(Backend backend, String serviceCode, JsonObject params) {
        this.backend = backend;
        this.serviceCode = serviceCode;
        this.params = params;
    }

    /** The parameter as text, null if absent. */
    public String str(String key) {
        JsonElement e = params.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The parameter as text; refused with "参数错误" when absent or empty. */
    public String need(String key) throws ApiException {
        String s = str(key);
        if (s == null || s.isEmpty()) {
            throw new ApiException("9999", "参数错误");
        }
        return s;
    }

    /** The parameter as a number, dflt when absent or not a number. */
    public int num(String key, int dflt) {
        try {
            return Integer.parseInt(str(key));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** The driver this call is made for: its {@code token} must be the live token of the driver named by {@code dirverId} (or {@code phone}). */
    public Driver driver() throws ApiException {
        String id = str("dirverId");
        Driver d = id != null ? backend.driverById(id) : backend.driverByPhone(str("phone"));
        String token = str("token");
        if (d == null || d.token == null || !d.token.equals(token)) {
            throw new ApiException("TOKEN-9999", "登录已失效，请重新登录");
        }
        return d;
    }
}
