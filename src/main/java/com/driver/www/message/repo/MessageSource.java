/*
 * Builds the paged personal and system message-list requests and hands them to HttpService. Each
 * public method reads the stored phone, IMEI, token and driver id from SharedData at call time,
 * adds the page number, and passes the map with a service code to convertParams. convertParams
 * serializes those fields to JSON once, encrypts that text into "params", and derives "digest"
 * from the same plain JSON plus a salt, so both values describe identical content.
 */
package com.driver.www.message.repo;

import com.driver.www.base.HttpService;
import com.driver.www.entity.Resource;
import com.driver.www.message.entity.MessageBean;
import com.driver.www.util.AESUtil;
import com.driver.www.util.MD5Util;
import com.driver.www.util.SharedData;

import io.reactivex.Flowable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSource {

    /**
     * Injected through the constructor; every request built here is sent through it.
     */
    private HttpService service;

    public MessageSource(HttpService service) {
        this.service = service;
    }

    /**
     * Same as getSystemMessageList except for the service code and the HttpService method it
     * calls; pageNumber is sent as its decimal string, so 3 becomes "3".
     */
    public Flowable<Resource<List<MessageBean>>> getPersonalMessage(int pageNumber){
        Map<String, String> params = new HashMap<>();
        params.put("phone", SharedData.getInstance().getString("user_phone"));
        params.put("IMEI",SharedData.getInstance().getString("_imei"));
        params.put("token",SharedData.getInstance().getString("driver_token"));
        // The request key is spelled "dirverId"; renaming it changes the field name sent in the
        // encrypted JSON and the digest.
        params.put("dirverId",SharedData.getInstance().getString("driver_id"));
        params.put("pageNumber",pageNumber+"");
        return this.service.getPersonalMessageList(convertParams(params, "LSM_MSG_FINDPERSONALMESSAGERECORD"));
    }

    public Flowable<Resource<List<MessageBean>>> getSystemMessageList(int pageNumber){
        // The initial capacity only sizes the map; the five entries are the same as in
        // getPersonalMessage.
        Map<String , String> params = new HashMap<>(256);
        params.put("phone", SharedData.getInstance().getString("user_phone"));
        params.put("IMEI",SharedData.getInstance().getString("_imei"));
        params.put("token",SharedData.getInstance().getString("driver_token"));
        params.put("dirverId",SharedData.getInstance().getString("driver_id"));
        params.put("pageNumber",pageNumber+"");
        return service.getSystemMessageList(convertParams(params, "LSM_MSG_FINDNOTICEMESSAGERECORD"));
    }

    // Encrypts the request fields as JSON and signs them with a Base64-encoded MD5 digest
    private Map<String, String> convertParams(Map<String, String> params, String serviceCode) {
        // The returned map holds exactly three entries: serviceCode in the clear, plus the
        // encrypted params and the digest.
        Map<String, String> map = new HashMap<>();
        map.put("serviceCode", serviceCode);
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                // A failing put is only printed, so that field is silently missing from both the
                // encrypted params and the digest.
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String paramsJson = AESUtil.Encrypt(jsonObject.toString(), "AES_KEY_16_CHARS");
        // The salt is appended to the plain JSON, not to the ciphertext, so the digest is computed
        // over the readable fields.
        String saltedJson = jsonObject.toString() + "DIGEST_SALT";
        String digest = "";
        try {
            String code32 = MD5Util.code32(saltedJson, "utf-8");
            // The string returned by code32 is itself Base64-encoded, not the raw digest bytes; a
            // 32-character string becomes 44 Base64 characters.
            digest = new String(Base64.encodeBase64(code32.getBytes()), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // On this exception the digest keeps its initial value and is still sent.
            e.printStackTrace();
        }
        map.put("params", paramsJson);
        map.put("digest", digest);
        return map;
    }

}
