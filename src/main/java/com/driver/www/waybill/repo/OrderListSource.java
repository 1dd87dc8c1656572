/*
 * Builds the request parameters for a driver's waybill list, one waybill's detail and a
 * contract-signing status change, and hands them to HttpService. Each public method reads the
 * stored phone, IMEI, token and driver id from SharedData at call time, adds its own arguments,
 * and lets convertParams wrap them. The wrapped map carries a service code, an AES-encrypted JSON
 * copy of the values and a Base64 MD5 digest of that JSON, and the resulting Flowable is returned
 * unchanged from HttpService.
 */
package com.driver.www.waybill.repo;

import com.driver.www.base.HttpService;
import com.driver.www.entity.OrderInfo;
import com.driver.www.entity.Resource;
import com.driver.www.util.AESUtil;
import com.driver.www.util.MD5Util;
import com.driver.www.util.SharedData;
import com.driver.www.waybill.bean.OrderDetailBean;

import io.reactivex.Flowable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListSource {

    private HttpService service;

    public OrderListSource(HttpService httpService) {
        this.service=httpService;
    }


    /**
     * pageNumber is sent as decimal text, e.g. 2 becomes "2"; credentials are read afresh on each
     * call, so a new login applies to the next request.
     */
    public Flowable<Resource<List<OrderInfo>>> getOrderListString(String waybillStatus,int pageNumber) {
        Map<String, String> map = new HashMap<>(256);
        map.put("phone", SharedData.getInstance().getString("user_phone"));
        map.put("IMEI", SharedData.getInstance().getString("_imei"));
        map.put("token", SharedData.getInstance().getString("driver_token"));
        map.put("dirverId", SharedData.getInstance().getString("driver_id"));
        map.put("waybillStatus",waybillStatus );
        map.put("pageNumber",pageNumber+"" );
        return service.getOrderList(convertParams(map, "LSM_DIRVER_WAYBILL_STATUS"));
    }

    public Flowable<Resource<OrderDetailBean>> getOrderDetail(String waybillNumber) {
        Map<String, String> map = new HashMap<>(256);
        map.put("phone", SharedData.getInstance().getString("user_phone"));
        map.put("IMEI", SharedData.getInstance().getString("_imei"));
        map.put("token", SharedData.getInstance().getString("driver_token"));
        map.put("dirverId", SharedData.getInstance().getString("driver_id"));
        map.put("waybill",waybillNumber );
        return service.getOrderDetail(convertParams(map, "LSM_DIRVER_SEARCH_WAYBILL_BYID"));
    }

    /**
     * Goes through the same HttpService method as getOrderDetail, so the reply is typed as
     * OrderDetailBean; the status is sent as decimal text.
     */
    public Flowable<Resource<OrderDetailBean>> changeConstractStatus(int status) {
        Map<String, String> map = new HashMap<>(256);
        map.put("phone", SharedData.getInstance().getString("user_phone"));
        map.put("IMEI", SharedData.getInstance().getString("_imei"));
        map.put("token", SharedData.getInstance().getString("driver_token"));
        map.put("dirverId", SharedData.getInstance().getString("driver_id"));
        map.put("contractSigning",status+"" );
        return service.getOrderDetail(convertParams(map, "LSM_MSG_UPDATEWAYBILLCONTRACTSIGNING"));
    }


    /**
     * 将  params  转换为  加密后的
     */
    private Map<String, String> convertParams(Map<String, String> map, String service) {
        // Only serviceCode, params and digest go out; the individual values travel solely inside
        // the encrypted JSON.
        Map<String, String> result = new HashMap<>(256);
        result.put("serviceCode", service);
        JSONObject json = new JSONObject();
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            try {
                // A null value, e.g. a credential never stored, makes org.json's put leave the key
                // out; any JSONException is only printed and the request still proceeds.
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // json.toString() is taken twice on an unchanged object, so the encrypted text and the
        // digest input are the same string.
        String params = AESUtil.Encrypt(json.toString(), "AES_KEY_PLACEHOLDER");
        String digest = "";
        try {
            // The MD5 hex text plus a fixed suffix is Base64-encoded; if the utf-8 decode ever
            // failed, digest would stay empty and still be sent.
            digest = new String(Base64.encodeBase64(MD5Util.code32(json.toString() + "DIGEST_SALT_PLACEHOLDER", "utf-8").getBytes()), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        result.put("params", params);
        result.put("digest", digest);
        return result;
    }
}
