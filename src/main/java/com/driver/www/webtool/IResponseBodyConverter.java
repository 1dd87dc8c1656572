/*
 * Turns a Retrofit response body into T, decrypting the data field first when the body's encrypt
 * field is 0. The body is read once into a string, inspected with org.json, possibly rewritten,
 * and then handed to the Gson TypeAdapter; when the body is not a JSON object or lacks an integer
 * encrypt field, the raw string is parsed as is. An empty data value is removed before parsing in
 * both branches. inputE is a separate helper that logs long strings in chunks.
 */
package com.driver.www.webtool;

import android.text.TextUtils;
import android.util.Log;

import com.driver.www.util.AESUtil;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Converter;

/**
 * 自定义返回数据解析器
 * 如果返回数据没有加密且data为空，将返回的数据中的data变为null
 * 如果返回数据加密了，对数据进行解密
 *
 * @param <T> the type parameter 所要解析的数据类型
 */
public class IResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    IResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() consumes the body, so every later path parses this copy.
        String response = value.string();
        Logger.i("*******************#"+"解密前"+ "#" + response);
        try {
            //解析返回的字符串,获取encrypt字段，判断是否有加密过，是否需要解密
            JSONObject srcJsonObject = new JSONObject(response);
            // A missing or non-numeric encrypt field throws JSONException, which sends control to
            // the outer catch and the raw parse at the end.
            if (srcJsonObject.getInt("encrypt") == 0) {//为0时 data加密过
                final String data = srcJsonObject.getString("data");
                if (!TextUtils.isEmpty(data)) {
                    String decrypted = AESUtil.Decrypt(data, "YOUR_AES_KEY_16B");//解密之后的data数据
                    JSONTokener jsonTokener = new JSONTokener(decrypted);//将解密之后的data数据转成JSONObject或JSONArray
                    // nextValue yields a JSONObject or JSONArray for structured text; any other
                    // decoded value leaves data holding the encrypted string.
                    Object decryptedData = jsonTokener.nextValue();
                    if (decryptedData instanceof JSONObject) {
                        srcJsonObject.put("data", decryptedData);
                    } else if (decryptedData instanceof JSONArray) {
                        srcJsonObject.put("data", decryptedData);
                    }
                    Logger.i("#"+"解密后"+ "#" + srcJsonObject.toString());
                    return adapter.fromJson(srcJsonObject.toString());
                }

                //当data为空时，直接返回
                srcJsonObject.put("data", null);
                // The put above drops the data key, since org.json removes a key set to null, so
                // the adapter parses the envelope without data.
                return adapter.fromJson(srcJsonObject.toString());

            } else {//不为0时未加密
                try {
                    final String data = srcJsonObject.getString("data");
                    //返回数据有data字段但是data为空
                    if (TextUtils.isEmpty(data)) {
                        // Example: {"encrypt":1,"data":""} becomes {"encrypt":1} before parsing.
                        srcJsonObject.put("data", null);
                        return adapter.fromJson(srcJsonObject.toString());
                    }
                } catch (JSONException e) {
                    //没有data字段
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {//不是json,直接返回
            e.printStackTrace();
            Log.e("*******************",e.toString());
        }
        // Reached for non-JSON bodies, for bodies without a data field, and for unencrypted bodies
        // whose data is non-empty.
        return adapter.fromJson(response);
    }

    /**
     * Logs s in pieces of 2001 minus the tag length: with a 1-character tag and 4500 characters,
     * two 2000-character pieces go to info and the last 500 to error.
     */
    public static void inputE(String TAG, String s) {
        int len = s.length();
        int maxLen = 2001 - TAG.length();
        while (len > maxLen) {
            Log.i(TAG, s.substring(0, maxLen));
            s = s.substring(maxLen);
            len = s.length();
        }
        Log.e(TAG, s);
    }
}
