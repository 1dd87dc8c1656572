/*
 * Builds requests for the driver home-page endpoints and hands them to the injected HttpService,
 * returning its Flowables unchanged. Each public method copies its arguments into a string map.
 * convertParams then wraps that map with a service code, an AES-encrypted JSON copy of the fields
 * and a digest, so the raw fields never appear as separate entries in the outgoing map.
 * uploadImage is the one pass-through: it sends a prepared RequestBody without that wrapping. The
 * only state is the service given at construction, so one instance serves any number of calls.
 */
package com.driver.www.homepage.repo;

import com.driver.www.base.HttpService;
import com.driver.www.entity.ExceptionType;
import com.driver.www.entity.OrderInfo;
import com.driver.www.entity.Resource;
import com.driver.www.login.entity.ImageBean;
import com.driver.www.util.AESUtil;
import com.driver.www.util.MD5Util;

import io.reactivex.Flowable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageSource {

    /**
     * Set only by the constructor and used by every request; a null service fails with a
     * NullPointerException on the first call, not at construction.
     */
    private HttpService service;
    public HomePageSource(HttpService service){
        this.service = service;
    }

    /**
     * The map keys, including "dirverId" as spelled, become the JSON field names inside the
     * encrypted params, so renaming a key changes what the server receives.
     */
    public Flowable<Resource<List<OrderInfo>>> getWayBillStatus(String phone, String IMEI, String token, String dirverId) {
        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("IMEI",IMEI);
        map.put("token",token);
        map.put("dirverId",dirverId);
        return service.getWaybillStatus(convertParams(map,"LSM_DIRVER_WAYBILL_ONGOING"));
    }

    /**
     * Sends the same four identity fields as getWayBillStatus, under a different service code, to
     * service.changeOrderStatus; no waybill identifier is included.
     */
    public Flowable<Resource<Object>> changeOrderStatus(String phone, String IMEI, String token, String dirverId) {
        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("IMEI",IMEI);
        map.put("token",token);
        map.put("dirverId",dirverId);
        return service.changeOrderStatus(convertParams(map,"LSM_WAYBILL_UPDATE_WAYBILLSTATUS"));
    }

    /**
     * Needs no credentials: the only field is type=exceptionType, sent under the dictionary lookup
     * code.
     */
    public Flowable<Resource<List<ExceptionType>>> getExceptionTypeList() {
        Map<String,String> map = new HashMap<>();
        map.put("type","exceptionType");
        return service.getExceptionTypeList(convertParams(map,"LSM_FIND_DATA_DICTIONARY"));
    }

    public Flowable<Resource<Object>> uploadLocation(String phone, String IMEI, String token, String dirverId, String locationInfo, String locationType) {
        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("IMEI",IMEI);
        map.put("token",token);
        map.put("dirverId",dirverId);
        map.put("locationInfo",locationInfo);
        map.put("locationType",locationType);
        return service.uploadLocation(convertParams(map,"LSM_WAYBILL_LOCATION"));
    }
    /**
     * Has the same fields and the same service.uploadLocation endpoint as uploadLocation; only the
     * service code LSM_DRIVER_LOCATION differs.
     */
    public Flowable<Resource<Object>> uploadSericeLocation(String phone, String IMEI, String token, String dirverId, String locationInfo, String locationType) {
        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("IMEI",IMEI);
        map.put("token",token);
        map.put("dirverId",dirverId);
        map.put("locationInfo",locationInfo);
        map.put("locationType",locationType);
        return service.uploadLocation(convertParams(map,"LSM_DRIVER_LOCATION"));
    }

    /**
     * Goes through service.uploadLocation with code LSM_WAYBILL_RECEIPT. returnedReceiptEnclosure
     * is a plain string field in the encrypted JSON, not file content.
     */
    public Flowable<Resource<Object>> uploadBackBill(String phone, String IMEI, String token, String dirverId, String returnedReceiptEnclosure) {
        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("IMEI",IMEI);
        map.put("token",token);
        map.put("dirverId",dirverId);
        map.put("returnedReceiptEnclosure",returnedReceiptEnclosure);
        return service.uploadLocation(convertParams(map,"LSM_WAYBILL_RECEIPT"));
    }

    /**
     * The only method that skips convertParams: the body goes out as given, with no service code,
     * encryption or digest.
     */
    public Flowable<Resource<ImageBean>> uploadImage(RequestBody body) {
        return service.uploadImage(body);
    }

    /**
     * Nine fields go into one encrypted JSON; photo is sent as a string value there, not as an
     * uploaded file.
     */
    public Flowable<Resource<Object>> uploadEx(String phone, String IMEI, String token, String dirverId, String waybill,String exceptionType,String exceptionContent, String reportingPosition,String photo) {
        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("IMEI",IMEI);
        map.put("token",token);
        map.put("dirverId",dirverId);
        map.put("waybill",waybill);
        map.put("exceptionType",exceptionType);
        map.put("exceptionContent",exceptionContent);
        map.put("reportingPosition",reportingPosition);
        map.put("photo",photo);
        return service.uploadBackWaill(convertParams(map,"LSM_EXCEPTION_FEEDBACK"));
    }

    /**
     * Sends the location fields with code LSM_WAYBILL_CHANGE_SHIFTS through
     * service.uploadBackWaill, the same endpoint uploadEx uses.
     */
    public Flowable<Resource<Object>> changeDriver(String phone, String IMEI, String token, String dirverId, String locationInfo, String locationType) {
        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("IMEI",IMEI);
        map.put("token",token);
        map.put("dirverId",dirverId);
        map.put("locationInfo",locationInfo);
        map.put("locationType",locationType);
        return service.uploadBackWaill(convertParams(map,"LSM_WAYBILL_CHANGE_SHIFTS"));
    }

    // Wraps the params as AES-encrypted JSON plus a Base64 MD5 digest of the JSON and salt
    private Map<String,String> convertParams(Map<String,String> map,String serviceCode){
        Map<String,String> resultMap = new HashMap<>();
        // serviceCode stays in clear text beside the encrypted params, so it can be read without
        // the key.
        resultMap.put("serviceCode",serviceCode);
        JSONObject jsonObject = new JSONObject();
        Set<Map.Entry<String, String>> entries = map.entrySet();
        // The value goes through JSONObject.put(String, Object), and org.json removes a key whose
        // value is null, so a null argument is simply absent from the JSON. A JSONException is
        // only printed, and that entry is skipped.
        for (Map.Entry<String, String> entry : entries) {
            try {
                jsonObject.put(entry.getKey(),entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The JSON text is encrypted with a fixed key held in the source. The same unmodified
        // object is serialised again for the digest below, so params and digest cover identical
        // text.
        String encrypt = AESUtil.Encrypt(jsonObject.toString(),"YOUR_AES_KEY_16B");
        String digest = "";
        try {
            // Appends a fixed salt to the JSON and passes it to MD5Util.code32 with "utf-8". The
            // result's bytes (platform default charset) are Base64-encoded and decoded back into a
            // String. On UnsupportedEncodingException the digest keeps its initial value and the
            // request is still built.
            digest = new String(Base64.encodeBase64(MD5Util.code32(jsonObject.toString()+"YOUR_DIGEST_SALT", "utf-8").getBytes()),"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        resultMap.put("params",encrypt);
        resultMap.put("digest",digest);
        return resultMap;
    }

}
