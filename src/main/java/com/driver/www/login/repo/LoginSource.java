/*
 * Implements ILoginSource over HttpService. Each method puts its arguments into a map of named
 * fields and passes it, with a fixed service code, to convertParams. It then returns the service's
 * Flowable without further processing. convertParams turns the fields into one JSON string,
 * encrypts that string with AESUtil and adds a Base64-encoded MD5 digest of the same JSON plus a
 * suffix. Passwords are MD5-hashed before they are added, and the login and register calls include
 * the stored regId when one is present.
 */
package com.driver.www.login.repo;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.driver.www.base.HttpService;
import com.driver.www.entity.Resource;
import com.driver.www.login.entity.UserInfoBean;
import com.driver.www.util.AESUtil;
import com.driver.www.util.MD5Util;
import com.driver.www.util.SharedData;

import io.reactivex.Flowable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSource implements ILoginSource{

    /**
     * Set only in the constructor; every request goes through it.
     */
    private HttpService service;

    public LoginSource(HttpService service){
        this.service = service;
    }

    @SuppressLint("CheckResult")
    @Override
    public Flowable<Resource<Object>> getSecurityCode(String phone, String imei, String type) {
        Map<String , String> params = new HashMap<>();
        params.put("phone" , phone);
        params.put("IMEI" , imei);
        params.put("type" , type);
        // The type argument is forwarded unchanged inside the encrypted payload.
        return service.getSecurityCode(convertParams(params , "LSM_SENDMESSAGES")) ;
    }

    @Override
    public Flowable<Resource<UserInfoBean>> securityCodeLogin(String phone, String imei, String random) {
        Map<String , String> params = new HashMap<>();
        params.put("IMEI" , imei);
        params.put("phone" , phone);
        params.put("random" , random);
        // regId is added only when SharedData holds a non-empty value; otherwise the field is left
        // out of the JSON rather than sent empty.
        if(!TextUtils.isEmpty(SharedData.getInstance().getString("regId"))){
            params.put("regId" , SharedData.getInstance().getString("regId"));
        }
        return service.serviceCodeLogin(convertParams(params , "LSM_LOGIN_MESSAGES"));
    }

    @Override
    public Flowable<Resource<UserInfoBean>> passwordLogin(String phone, String imei, String password) {
        Map<String , String> params = new HashMap<>();
        params.put("IMEI" , imei);
        params.put("phone" , phone);
        // Hashed with MD5Util.code32 over UTF-8, so the plain password never enters the params
        // map.
        params.put("loginPassword" , MD5Util.code32(password ,"utf-8"));
        if(!TextUtils.isEmpty(SharedData.getInstance().getString("regId"))){
            params.put("regId" , SharedData.getInstance().getString("regId"));
        }
        return service.passwordLogin(convertParams(params , "LSM_LOGIN_ACCOUNT"));
    }

    @Override
    public Flowable<Resource<UserInfoBean>> register(String phone, String imei, String random, String password) {
        Map<String , String> params = new HashMap<>();
        params.put("IMEI" , imei);
        params.put("phone" , phone);
        params.put("random" , random);
        params.put("loginPassword" , MD5Util.code32(password ,"utf-8"));
        if(!TextUtils.isEmpty(SharedData.getInstance().getString("regId"))){
            params.put("regId" , SharedData.getInstance().getString("regId"));
        }
        return service.register(convertParams(params , "LSM_REGISTER_PHONE"));
    }

    @Override
    public Flowable<Resource<Object>> resetPassword(String phone, String imei, String random, String password) {
        // Unlike the login and register calls, this never adds regId.
        Map<String , String> params = new HashMap<>();
        params.put("IMEI" , imei);
        params.put("phone" , phone);
        params.put("random" , random);
        params.put("loginPassword" , MD5Util.code32(password ,"utf-8"));
        return service.resetPassword(convertParams(params , "LSM_FORGET_PASSWORD"));
    }

    //添加加密格式
    private Map<String , String> convertParams(Map<String , String> params , String serviceCode){
        // The result always has exactly three keys: serviceCode, params and digest.
        Map<String , String> newParams = new HashMap<>();
        newParams.put("serviceCode" , serviceCode);
        JSONObject jsonObject = new JSONObject();
        for(Map.Entry<String , String> item: params.entrySet()){
            try {
                jsonObject.put(item.getKey() , item.getValue());
            } catch (JSONException e) {
                // A failing put is only printed, and that field is left out of the JSON.
                e.printStackTrace();
            }
        }
        // toString is called again for the digest; both calls serialize the same object, so the
        // encrypted text and the digest cover the same JSON.
        String encryptedParams = AESUtil.Encrypt(jsonObject.toString(), "YOUR_AES_KEY");   //参数加密
        // If the encoding step below throws, digest stays empty and is still sent.
        String digest = "";
        try {
            // MD5 of JSON plus suffix, as bytes, then Base64, then decoded back into a UTF-8
            // string.
            digest = new String(Base64.encodeBase64(MD5Util.code32(jsonObject.toString()+ "YOUR_DIGEST_SALT", "utf-8").getBytes()), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        newParams.put("params" , encryptedParams);
        newParams.put("digest" , digest);
        return newParams;
    }
}
