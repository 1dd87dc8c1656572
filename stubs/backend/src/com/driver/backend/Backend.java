package com.driver.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend stand-in: all state of one server run, in memory, starting from a JSON object whose
 * top-level sections belong to the areas ({@code drivers} and {@code dictionary} here).
 * Requests are {@code serviceCode}, {@code params} = AES(JSON) and {@code digest} = Base64(MD5(JSON + salt)),
 * answers {@code {"code":"1000","msg":"操作成功","data":…,"encrypt":1}} (encrypt 1: data in plain text).
 */
public final class Backend {
    /** The AES key literals and digest salts the app's sources use: a server shares its app's secrets. */
    private static final String[] KEYS = {"YOUR_AES_KEY", "YOUR_AES_KEY_16B", "AES_KEY_16_BYTES", "AES_KEY_16_CHARS", "AES_KEY_PLACEHOLDER"};
    private static final String[] SALTS = {"YOUR_DIGEST_SALT", "DIGEST_SALT", "DIGEST_SALT_PLACEHOLDER"};

    final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject data;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String[]> smsLog = new ArrayList<>();
    private int lastId = 1000;

    public Backend(JsonObject startData) {
        data = startData;
        for (JsonElement e : section("drivers")) {
            JsonObject row = e.getAsJsonObject();
            Driver d = newDriver(text(row, "id"), text(row, "phone"));
            String password = text(row, "password");
            d.passwordMd5 = password == null ? null : md5(password);
            d.name = text(row, "name");
            d.plateNumber = text(row, "plateNumber");
            d.headPortrait = text(row, "headPortrait");
        }
        register("LSM_FIND_DATA_DICTIONARY", call -> {
            JsonObject dictionary = data.getAsJsonObject("dictionary");
            JsonElement rows = dictionary == null ? null : dictionary.get(call.need("type"));
            return rows == null ? new JsonArray() : rows;
        });
        new AccountCodes(this);
        // ---- areas: each adds ONE line below installing its class, e.g. new HomeCodes(this); ----
        new WaybillCodes(this);
        new MarketCodes(this);
        new MessageCodes(this);
        new BackgroundCodes(this);
        new MineCodes(this);

        new WalletCodes(this);
    }

    /** The starting data; each area reads its own top-level section. */
    public JsonObject data() {
        return data;
    }

    /** Serves serviceCode with handler from now on; returns the handler it replaces, or null. */
    public synchronized Handler register(String serviceCode, Handler handler) {
        return handlers.put(serviceCode, handler);
    }

    public synchronized Driver driverByPhone(String phone) {
        for (Driver d : drivers.values()) {
            if (d.phone.equals(phone)) {
                return d;
            }
        }
        return null;
    }

    public synchronized Driver driverById(String id) {
        return id == null ? null : drivers.get(id);
    }

    /** Logs the driver of this phone in (creating the account, without a password, if missing) with a fresh token. */
    public synchronized Driver signIn(String phone) {
        Driver d = driverByPhone(phone);
        if (d == null) {
            d = newDriver(null, phone);
        }
        d.token = UUID.randomUUID().toString().replace("-", "");
        return d;
    }

    /** The stand-in's log (stdout). */
    public void log(String line) {
        System.out.println("[backend] " + line);
    }

    /** Stores an uploaded file; returns its path under the photo folder, {@code /<name>.jpg}. */
    public synchronized String saveUpload(byte[] bytes) {
        String path = "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        uploads.put(path, bytes);
        log("stored upload " + path + " (" + bytes.length + " bytes)");
        return path;
    }

    /**
     * Stores every file below a photo folder under its path there ({@code /sample/ic.jpg}), as uploads are: the
     * photos that the starting data names. A folder that does not exist holds none.
     */
    public synchronized void loadPhotos(Path folder) {
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                uploads.put("/" + folder.relativize(f).toString(), Files.readAllBytes(f));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The bytes stored under a path {@link #saveUpload} answered, null if none. */
    public synchronized byte[] upload(String path) {
        return uploads.get(path);
    }

    /** The SMS gateway: the code goes to the log, where the user (or a run) reads it. */
    synchronized void sendSms(String phone, String type, String code) {
        smsLog.add(new String[]{phone, type, code});
        log("SMS to " + phone + " (" + type + "): 验证码 " + code);
    }

    /** Reads the SMS log: the last code sent to this phone for this purpose (LSM_APP_REGIST/LOGIN/FORGETPSW), null if none. */
    public synchronized String lastSmsCode(String phone, String type) {
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            String[] sms = smsLog.get(i);
            if (sms[0].equals(phone) && sms[1].equals(type)) {
                return sms[2];
            }
        }
        return null;
    }

    synchronized Driver newDriver(String id, String phone) {
        while (id == null || drivers.containsKey(id)) {
            id = String.valueOf(++lastId);
        }
        Driver d = new Driver(id, phone);
        drivers.put(d.id, d);
        return d;
    }

    /** Answers one api.action request given its query parameters. */
    synchronized String api(Map<String, String> query) {
        String serviceCode = query.get("serviceCode");
        try {
            Handler handler = serviceCode == null ? null : handlers.get(serviceCode);
            if (handler == null) {
                throw new ApiException("9999", "未知的服务代码：" + serviceCode);
            }
            JsonObject params = open(query.get("params"), query.get("digest"));
            log("<- " + serviceCode + " " + params);
            return answer(handler.handle(new Call(this, serviceCode, params)));
        } catch (ApiException e) {
            log("-> " + serviceCode + " refused: " + e.code + " " + e.getMessage());
            return refusal(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return refusal("9999", "服务器内部错误");
        }
    }

    String answer(Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "1000");
        o.addProperty("msg", "操作成功");
        if (result != null) {
            o.add("data", result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
        }
        o.addProperty("encrypt", 1);
        return gson.toJson(o);
    }

    String refusal(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("encrypt", 1);
        return gson.toJson(o);
    }

    /** Decrypts params with the key literal that yields a JSON object and checks the digest against the salts. */
    private JsonObject open(String params, String digest) throws ApiException {
        if (params == null || digest == null) {
            throw new ApiException("9999", "参数错误");
        }
        for (String key : KEYS) {
            String json;
            JsonObject o;
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, aesKey(key));
                json = new String(cipher.doFinal(Base64.getDecoder().decode(params)), StandardCharsets.UTF_8);
                o = gson.fromJson(json, JsonObject.class);
            } catch (GeneralSecurityException | IllegalArgumentException | JsonParseException e) {
                continue;
            }
            if (o == null) {
                continue;
            }
            for (String salt : SALTS) {
                String expected = Base64.getEncoder().encodeToString(md5(json + salt).getBytes(StandardCharsets.UTF_8));
                if (expected.equals(digest)) {
                    return o;
                }
            }
            throw new ApiException("9999", "签名校验失败");
        }
        throw new ApiException("9999", "参数解密失败");
    }

    /** The app's key rule: the literal's UTF-8 bytes, cut or zero-padded to 16 bytes (AES-128). */
    private static SecretKeySpec aesKey(String literal) {
        return new SecretKeySpec(Arrays.copyOf(literal.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }

    /** 32 lower-case hex characters of the UTF-8 text's MD5, as the app's MD5Util.code32. */
    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonArray section(String name) {
        JsonElement e = data.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String text(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
