package com.driver.backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/** Accounts: SMS codes (single-use, per phone and purpose), register, password and code login, password reset. */
final class AccountCodes {
    private static final String REGIST = "LSM_APP_REGIST", LOGIN = "LSM_APP_LOGIN", FORGETPSW = "LSM_APP_FORGETPSW";

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    /** Codes sent and not used yet, by phone + purpose. */
    private final Map<String, String> codes = new HashMap<>();

    AccountCodes(Backend backend) {
        this.backend = backend;
        backend.register("LSM_SENDMESSAGES", this::sendCode);
        backend.register("LSM_REGISTER_PHONE", this::register);
        backend.register("LSM_LOGIN_ACCOUNT", this::passwordLogin);
        backend.register("LSM_LOGIN_MESSAGES", this::codeLogin);
        backend.register("LSM_FORGET_PASSWORD", this::resetPassword);
    }

    private Object sendCode(Call call) throws ApiException {
        String phone = phone(call);
        String type = call.need("type");
        if (!type.equals(REGIST) && !type.equals(LOGIN) && !type.equals(FORGETPSW)) {
            throw new ApiException("9999", "参数错误");
        }
        if (type.equals(REGIST)) {
            unregistered(phone);
        } else {
            registered(phone);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "/" + type, code);
        backend.sendSms(phone, type, code);
        return null;
    }

    private Object register(Call call) throws ApiException {
        String phone = phone(call);
        String password = call.need("loginPassword");
        unregistered(phone);
        useCode(phone, REGIST, call.need("random"));
        Driver d = backend.newDriver(null, phone);
        d.passwordMd5 = password;
        return userInfo(withRegId(backend.signIn(phone), call));
    }

    private Object passwordLogin(Call call) throws ApiException {
        Driver d = registered(phone(call));
        if (d.passwordMd5 == null || !d.passwordMd5.equalsIgnoreCase(call.need("loginPassword"))) {
            throw new ApiException("9999", "密码错误");
        }
        return userInfo(withRegId(backend.signIn(d.phone), call));
    }

    private Object codeLogin(Call call) throws ApiException {
        Driver d = registered(phone(call));
        useCode(d.phone, LOGIN, call.need("random"));
        return userInfo(withRegId(backend.signIn(d.phone), call));
    }

    private Object resetPassword(Call call) throws ApiException {
        Driver d = registered(phone(call));
        String password = call.need("loginPassword");
        useCode(d.phone, FORGETPSW, call.need("random"));
        d.passwordMd5 = password;
        return null;
    }

    /** Keeps the push registration id a login sends, by which the push server reaches the driver. */
    private static Driver withRegId(Driver d, Call call) {
        String regId = call.str("regId");
        if (regId != null && !regId.isEmpty()) {
            d.regId = regId;
        }
        return d;
    }

    private String phone(Call call) throws ApiException {
        String phone = call.need("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiException("9999", "手机号码格式不正确");
        }
        return phone;
    }

    private Driver registered(String phone) throws ApiException {
        Driver d = backend.driverByPhone(phone);
        if (d == null) {
            throw new ApiException("9999", "该手机号未注册");
        }
        return d;
    }

    private void unregistered(String phone) throws ApiException {
        if (backend.driverByPhone(phone) != null) {
            throw new ApiException("9999", "该手机号已注册");
        }
    }

    /** A code is good once, for the phone and purpose it was sent for. */
    private void useCode(String phone, String type, String code) throws ApiException {
        if (!code.equals(codes.get(phone + "/" + type))) {
            throw new ApiException("9999", "验证码错误或已失效");
        }
        codes.remove(phone + "/" + type);
    }

    private static JsonObject userInfo(Driver d) {
        JsonObject o = new JsonObject();
        o.addProperty("dirverId", d.id);
        o.addProperty("token", d.token);
        o.addProperty("phone", d.phone);
        o.addProperty("dirverName", d.name);
        o.addProperty("headPortrait", d.headPortrait);
        o.addProperty("plateNumber", d.plateNumber);
        return o;
    }
}
