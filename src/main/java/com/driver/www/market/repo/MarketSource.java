/*
 * Builds the encrypted, digested request bodies for the cargo list and the vehicle dictionaries,
 * and returns HttpService's Flowable unchanged. Each public method fills a string map and passes
 * it to convertParams with a service code. convertParams serialises the map to JSON, encrypts it,
 * adds a digest over the same JSON, and wraps both with the code. Nothing is cached, so each call
 * reads SharedData and builds new maps.
 */
package com.driver.www.market.repo;

import com.driver.www.base.HttpService;
import com.driver.www.entity.Resource;
import com.driver.www.market.bean.CarLengthBean;
import com.driver.www.market.bean.CarTypeBean;
import com.driver.www.market.bean.CargoBean;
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

public class MarketSource {
    private HttpService service;

    public MarketSource(HttpService service) {
        this.service = service;
    }

    /**
     * 获取货源列表
     */
    public Flowable<Resource<List<CargoBean>>> getCargoList(int pageNumber,
                                                            String shippingProvince,
                                                            String shippingCity,
                                                            String consignmentAreaCounty,
                                                            String receivingProvince,
                                                            String receivingCity,
                                                            String receivingAreaCounty,
                                                            String requiredVehicleType,
                                                            String requiredVehicleLength,
                                                            String requiredVehicleLengthMin,
                                                            String requiredVehicleLengthMax) {
        HashMap<String, String> params = new HashMap<>(256);
        // Session fields from SharedData go first, then the page and the filter criteria passed
        // in; every value travels as a string.
        params.put("phone", SharedData.getInstance().getString("user_phone"));
        params.put("IMEI", SharedData.getInstance().getString("_imei"));
        params.put("token", SharedData.getInstance().getString("driver_token"));
        params.put("dirverId", SharedData.getInstance().getString("driver_id"));
        // Concatenation turns the page index into its decimal text, e.g. 3 becomes "3".
        params.put("pageNumber", pageNumber + "");
        params.put("shippingProvince", shippingProvince);
        params.put("shippingCity", shippingCity);
        params.put("consignmentAreaCounty", consignmentAreaCounty);
        params.put("receivingProvince", receivingProvince);
        params.put("receivingCity", receivingCity);
        params.put("receivingAreaCounty", receivingAreaCounty);
        params.put("requiredVehicleType", requiredVehicleType);
        params.put("requiredVehicleLength", requiredVehicleLength);
        params.put("requiredVehicleLengthMin", requiredVehicleLengthMin);
        params.put("requiredVehicleLengthMax", requiredVehicleLengthMax);
        // This map is never sent as is; only the serviceCode, params and digest from convertParams
        // reach HttpService.
        return service.getCargoList(convertParams(params, "LSM_DCW_FINDCUSTOMERWAYBILLINFOLIST"));
    }

    /**
     * 车型列表
     */
    public Flowable<Resource<List<CarTypeBean>>> getCarTypeList() {
        HashMap<String, String> params = new HashMap<>(256);
        // The car-type and car-length lists share one dictionary service code and differ only in
        // this type value.
        params.put("type", "carType");
        return service.getCarTypeList(convertParams(params, "LSM_FIND_DATA_DICTIONARY"));
    }


    /**
     * 车长列表
     */
    public Flowable<Resource<List<CarLengthBean>>> getCarLengthList() {
        HashMap<String, String> params = new HashMap<>(256);
        params.put("type", "carLong");
        return service.getCarLengthList(convertParams(params, "LSM_FIND_DATA_DICTIONARY"));
    }

    /**
     * Produces the three-entry query sent by every call here: serviceCode, the AES-encrypted JSON
     * text of params, and a digest of that same text. The JSONObject is not changed between its
     * two toString calls, so encryption and digest cover identical text.
     */
    private Map<String, String> convertParams(Map<String, String> params, String serviceCode) {
        Map<String, String> query = new HashMap<>(256);
        query.put("serviceCode", serviceCode);
        JSONObject jsonObject = new JSONObject();
        for (HashMap.Entry<String, String> entry : params.entrySet()) {
            try {
                // org.json removes the mapping when the value is null, so unset filter arguments
                // are left out of the JSON; if put throws, only that key is skipped.
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String paramsJson = AESUtil.Encrypt(jsonObject.toString(), "AES_KEY_16_BYTES");
        String digest = "";
        try {
            // The JSON plus a fixed suffix goes through MD5Util.code32, and the bytes of its
            // result are Base64-encoded; if the charset is rejected, digest keeps its initial
            // value.
            digest = new String(Base64.encodeBase64(MD5Util.code32(jsonObject.toString() + "DIGEST_SALT", "utf-8").getBytes()), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        query.put("params", paramsJson);
        query.put("digest", digest);
        return query;
    }

}
