/*
 * Builds every driver-side account request (uploads, payment pre-orders, wallet, bank cards,
 * passwords and profile checks) and hands it to an HttpService, returning that service's Flowable
 * unchanged. Apart from uploadImage, each method fills a flat string map, usually starting with
 * phone, IMEI, token and dirverId read from SharedData at call time, then adds its own fields.
 * convertParams turns that map into the envelope the service methods take: a clear serviceCode,
 * the whole map as encrypted JSON, and a salted digest of that same JSON. The only state is the
 * service, so calls need no particular order.
 */
package com.driver.www.mine.repo;

import com.driver.www.base.HttpService;
import com.driver.www.entity.DriverInfoBean;
import com.driver.www.entity.Resource;
import com.driver.www.login.entity.ImageBean;
import com.driver.www.market.bean.CarTypeBean;
import com.driver.www.mine.entity.AliPreBean;
import com.driver.www.mine.entity.BankCardBean;
import com.driver.www.mine.entity.IsHaveUploadCarInfoBean;
import com.driver.www.mine.entity.IsHaveUploadDriverInfoBean;
import com.driver.www.mine.entity.WalletInfoBean;
import com.driver.www.mine.entity.WalletTradeBean;
import com.driver.www.mine.entity.WxPreBean;
import com.driver.www.util.AESUtil;
import com.driver.www.util.MD5Util;
import com.driver.www.util.SharedData;

import io.reactivex.Flowable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class MineSource {

    /**
     * Set once in the constructor and used by every request; the class never replaces it.
     */
    private HttpService service;

    public MineSource(HttpService service) {
        this.service = service;

    }

    // 上传图片
    public Flowable<Resource<ImageBean>> uploadImage(RequestBody requestBody) {
        // This is the only call that skips convertParams. The multipart body goes out exactly as
        // given, with no session fields, encryption or digest added.
        return service.uploadImage(requestBody);
    }

    // 上传车辆信息
    public Flowable<Resource<Object>> uploadInfo(Map<String, String> paramsForMap) {
        // Adds nothing to the caller's map, so the caller must supply any session fields the
        // service expects. Apart from the target service method, only the serviceCode differs from
        // uploadUserInfo.
        return service.uploadInfo(convertParams(paramsForMap, "LSM_DIRVER_UPLOAD_VEHICLE"));

    }
    // 上传 司机信息
    public Flowable<Resource<Object>> uploadUserInfo(Map<String, String> paramsForMap) {
        return service.uploadUserInfo(convertParams(paramsForMap, "LSM_DIRVER_UPLOAD_IDCARD"));
    }

    // 上传头像
    public Flowable<Resource<Object>> uploadAvatar(String headPortrait) {
        // Session values are read from SharedData on every call rather than cached, so a new login
        // takes effect on the next request. If getString yields null for a key, that key is
        // dropped from the JSON in convertParams.
        Map<String, String> paramsForMap = new HashMap<>();
        paramsForMap.put("phone", SharedData.getInstance().getString("user_phone"));
        paramsForMap.put("IMEI", SharedData.getInstance().getString("_imei"));
        paramsForMap.put("token", SharedData.getInstance().getString("driver_token"));
        paramsForMap.put("dirverId", SharedData.getInstance().getString("driver_id"));
        paramsForMap.put("headPortrait", headPortrait);
        return service.uploadAvatar(convertParams(paramsForMap, "LSM_DIRVER_UPLOAD_HEADPORTRAIT"));
    }


    // 获取微信 PreId
    public Flowable<Resource<WxPreBean>> getWXPayPreId(String totalFee) {
        // The 256 initial capacity only sizes the table. The entries and the resulting request are
        // the same as with the default capacity used elsewhere.
        Map<String, String> paramsForMap = new HashMap<>(256);
        paramsForMap.put("phone", SharedData.getInstance().getString("user_phone"));
        paramsForMap.put("IMEI", SharedData.getInstance().getString("_imei"));
        paramsForMap.put("token", SharedData.getInstance().getString("driver_token"));
        paramsForMap.put("dirverId", SharedData.getInstance().getString("driver_id"));
        // totalFee is passed exactly as the caller formatted it; no unit conversion or validation
        // happens here.
        paramsForMap.put("totalFee", totalFee);
        return service.getWxPayPreId(convertParams(paramsForMap, "LSM_PAY_WECHATPREPAY"));
    }

    // 车辆类型list
    public Flowable<Resource<List<CarTypeBean>>> getCarTypeList() {
        Map<String, String> paramsForMap = new HashMap<>(256);
        // This is the one request without session fields. It sends only a type key, so it does not
        // depend on a logged-in driver.
        paramsForMap.put("type", "carType");
        return service.getCarTypeList(convertParams(paramsForMap, "LSM_FIND_DATA_DICTIONARY"));
    }

    // 阿里 Order
    public Flowable<Resource<AliPreBean>> getAliPayPreId( String totalAmount) {
        Map<String, String> paramsForMap = new HashMap<>(256);
        paramsForMap.put("phone", SharedData.getInstance().getString("user_phone"));
        paramsForMap.put("IMEI", SharedData.getInstance().getString("_imei"));
        paramsForMap.put("token", SharedData.getInstance().getString("driver_token"));
        paramsForMap.put("dirverId", SharedData.getInstance().getString("driver_id"));
        paramsForMap.put("totalAmount", totalAmount);
        // Same shape as getWXPayPreId, but the amount travels under totalAmount and the payload
        // comes back as AliPreBean.
        return service.getAlipayPreId(convertParams(paramsForMap, "LSM_PAY_ALIPAYPREPAY"));
    }

    // 钱包信息
    public Flowable<Resource<WalletInfoBean>> getWalletInfo() {
        Map<String, String> paramsForMap = new HashMap<>();
        paramsForMap.put("phone", SharedData.getInstance().getString("user_phone"));
        paramsForMap.put("IMEI", SharedData.getInstance().getString("_imei"));
        paramsForMap.put("token", SharedData.getInstance().getString("driver_token"));
        paramsForMap.put("dirverId", SharedData.getInstance().getString("driver_id"));
        return service.getWalletInfo(convertParams(paramsForMap, "LSM_PAY_QUERYDRIVERWALLET"));
    }

    // 交易记录
    public Flowable<Resource<List<WalletTradeBean>>> getWalletTradeList(int pageNumber) {
        Map<String, String> paramsForMap = new HashMap<>(256);
        paramsForMap.put("phone", SharedData.getInstance().getString("user_phone"));
        paramsForMap.put("IMEI", SharedData.getInstance().getString("_imei"));
        paramsForMap.put("token", SharedData.getInstance().getString("driver_token"));
        paramsForMap.put("dirverId", SharedData.getInstance().getString("driver_id"));
        // Appending an empty string turns the int into its decimal text, so 3 becomes "3". There
        // is no range check, so 0 or a negative number is sent as is.
        paramsForMap.put("pageNumber", pageNumber+"");
        return service.getWalletTradeList(convertParams(paramsForMap, "LSM_PAY_FINDDRIVERWALLETRECORD"));

    }

    // 银行卡信息
    public Flowable<Resource<List<BankCardBean>>> getBankCardList() {
        Map<String, String> paramsForMap = new HashMap<>();
        paramsForMap.put("phone", SharedData.getInstance().getString("user_phone"));
        paramsForMap.put("IMEI", SharedData.getInstance().getString("_imei"));
        paramsForMap.put("token", SharedData.getInstance().getString("driver_token"));
        paramsForMap.put("dirverId", SharedData.getInstance().getString("driver_id"));
        return service.getBankCardList(convertParams(paramsForMap, "LSM_DRIVER_FINDDRIVERBANKCARD"));
    }

    // 查询钱包密码是否存在
    public Flowable<Resource<String>> isHaveBindWalletPw() {
        Map<String, String> paramsForMap = new HashMap<>(256);
        paramsForMap.put("phone", SharedData.getInstance().getString("user_phone"));
        paramsForMap.put("IMEI", SharedData.getInstance().getString("_imei"));
        paramsForMap.put("token", SharedData.getInstance().getString("driver_token"));
        paramsForMap.put("dirverId", SharedData.getInstance().getString("driver_id"));
        // The answer comes back as a bare string inside the Resource rather than as a bean.
        return service.isHaveBindWalletPw(convertParams(paramsForMap, "LSM_DRIVER_FINDACCOUNTPASSWORD"));
    }

    // 设置钱包密码
    public Flowable<Resource<Object>> setWalletPassword(String password) {
        Map<String, String> paramsForMap = new HashMap<>(256);
        paramsForMap.put("phone", SharedData.getInstance().getString("user_phone"));
        paramsForMap.put("IMEI", SharedData.getInstance().getString("_imei"));
        paramsForMap.put("token", SharedData.getInstance().getString("driver_token"));
        paramsForMap.put("dirverId", SharedData.getInstance().getString("driver_id"));
        // The password enters the map in plain form. It is covered only by the encryption of the
        // whole params value in convertParams.
        paramsForMap.put("operationPassword", password);
        return service.setWalletPassword(convertParams(paramsForMap, "LSM_DRIVER_INSERTACCOUNTPASSWORD"));
    }

    // 修改钱包密码
    public Flowable<Resource<Object>> modifyPassword(String password) {
        Map<String, String> paramsForMap = new HashMap<>(256);
        paramsForMap.put("phone", SharedData.getInstance().getString("user_phone"));
        paramsForMap.put("IMEI", SharedData.getInstance().getString("_imei"));
        paramsForMap.put("token", SharedData.getInstance().getString("driver_token"));
        paramsForMap.put("dirverId", SharedData.getInstance().getString("driver_id"));
        paramsForMap.put("operationPassword", password);
        // Calls the same HttpService method as setWalletPassword. The two requests differ only in
        // serviceCode, which is what selects the operation.
        return service.setWalletPassword(convertParams(paramsForMap, "LSM_DRIVER_UPDATEACCOUNTPASSWORD"));
    }

    // 是否填写 司机信息
    public Flowable<Resource<IsHaveUploadDriverInfoBean>> isDriverInfoUpload() {
        Map<String, String> paramsForMap = new HashMap<>(256);
        paramsForMap.put("phone", SharedData.getInstance().getString("user_phone"));
        paramsForMap.put("IMEI", SharedData.getInstance().getString("_imei"));
        paramsForMap.put("token", SharedData.getInstance().getString("driver_token"));
        paramsForMap.put("dirverId", SharedData.getInstance().getString("driver_id"));
        return service.isDriverInfoUpload(convertParams(paramsForMap, "LSM_DIRVER_FINDDRIVERINFO"));
    }
    // 是否填写车辆信息
    public Flowable<Resource<IsHaveUploadCarInfoBean>> isCarInfoUpload() {
        Map<String, String> paramsForMap = new HashMap<>(256);
        paramsForMap.put("phone", SharedData.getInstance().getString("user_phone"));
        paramsForMap.put("IMEI", SharedData.getInstance().getString("_imei"));
        paramsForMap.put("token", SharedData.getInstance().getString("driver_token"));
        paramsForMap.put("dirverId", SharedData.getInstance().getString("driver_id"));
        // Unlike isDriverInfoUpload, this request also needs the plate number saved in SharedData
        // under plate_number.
        paramsForMap.put("plateNumber", SharedData.getInstance().getString("plate_number"));
        return service.isCarInfoUpload(convertParams(paramsForMap, "LSM_DIRVER_FINDCARINFO"));
    }

    // 加油上报
    public Flowable<Resource<Object>> refuelUpload(String reportUnitPrice, String reportingFuelVolume,
                                                   String amountReported, String reportinglatlonLocation, String reportingLocation,
                                                   String photoAttachment, String actualUnitPrice, String actualRefuelingCapacity,
                                                   String actualAmount,int identification) {
        Map<String, String> paramsForMap = new HashMap<>(256);
        paramsForMap.put("phone", SharedData.getInstance().getString("user_phone"));
        paramsForMap.put("IMEI", SharedData.getInstance().getString("_imei"));
        paramsForMap.put("token", SharedData.getInstance().getString("driver_token"));
        paramsForMap.put("dirverId", SharedData.getInstance().getString("driver_id"));

        // The driver id goes out twice, under dirverId and driverNumber, and both values come from
        // the same driver_id entry.
        paramsForMap.put("driverNumber",SharedData.getInstance().getString("driver_id"));
        paramsForMap.put("nameOfDriver",SharedData.getInstance().getString("_driver_name"));
        paramsForMap.put("licensePlateNumber",SharedData.getInstance().getString("plate_number"));

        paramsForMap.put("reportUnitPrice", reportUnitPrice);
        paramsForMap.put("reportingFuelVolume", reportingFuelVolume);
        paramsForMap.put("amountReported", amountReported);
        paramsForMap.put("reportinglatlonLocation", reportinglatlonLocation);
        paramsForMap.put("reportingLocation", reportingLocation);
        paramsForMap.put("photoAttachment", photoAttachment);
        // The int flag is sent as its decimal text, in the same way as pageNumber.
        paramsForMap.put("identification", identification+"");
        paramsForMap.put("actualUnitPrice", actualUnitPrice);
        paramsForMap.put("actualRefuelingCapacity", actualRefuelingCapacity);
        paramsForMap.put("actualAmount", actualAmount);
        // remarks is always present with a fixed value; callers cannot set it.
        paramsForMap.put("remarks", "");
        return service.refuelUpload(convertParams(paramsForMap, "LSM_DRR_INSERTREFUELINGREPORT"));
    }
    // 提现
    public Flowable<Resource<Object>> withdraw(String applyMoney,String bankCardNumber,String affiliatedBank,String cardholder,String operationPassword) {
        Map<String, String> paramsForMap = new HashMap<>(256);
        paramsForMap.put("phone", SharedData.getInstance().getString("user_phone"));
        paramsForMap.put("IMEI", SharedData.getInstance().getString("_imei"));
        paramsForMap.put("token", SharedData.getInstance().getString("driver_token"));
        paramsForMap.put("dirverId", SharedData.getInstance().getString("driver_id"));
        paramsForMap.put("applyMoney", applyMoney);
        paramsForMap.put("bankCardNumber", bankCardNumber);
        paramsForMap.put("affiliatedBank", affiliatedBank);
        paramsForMap.put("cardholder", cardholder);
        // Sent inside the encrypted params like every other field. No separate hashing of the
        // password is done here.
        paramsForMap.put("operationPassword", operationPassword);
        return service.withdraw(convertParams(paramsForMap, "LSM_PAY_NEWCASHAPPLYINFO"));
    }

    // 绑定 银行卡
    public Flowable<Resource<Object>> bindBankCard(String bankCardNumber,String affiliatedBank,String cardholder,String bankMobileNumber) {
        Map<String, String> paramsForMap = new HashMap<>(256);
        paramsForMap.put("phone", SharedData.getInstance().getString("user_phone"));
        paramsForMap.put("IMEI", SharedData.getInstance().getString("_imei"));
        paramsForMap.put("token", SharedData.getInstance().getString("driver_token"));
        paramsForMap.put("dirverId", SharedData.getInstance().getString("driver_id"));
        paramsForMap.put("bankCardNumber", bankCardNumber);
        paramsForMap.put("affiliatedBank", affiliatedBank);
        paramsForMap.put("cardholder", cardholder);
        paramsForMap.put("bankMobileNumber", bankMobileNumber);
        return service.bindBankCard(convertParams(paramsForMap, "LSM_DRIVER_INSERTDRIVERBANKCARD"));
    }

    // 删除银行卡
    public Flowable<Resource<Object>> deleteBankCard(String bankCardNumber,String affiliatedBank,String cardholder) {
        Map<String, String> paramsForMap = new HashMap<>();
        paramsForMap.put("phone", SharedData.getInstance().getString("user_phone"));
        paramsForMap.put("IMEI", SharedData.getInstance().getString("_imei"));
        paramsForMap.put("token", SharedData.getInstance().getString("driver_token"));
        paramsForMap.put("dirverId", SharedData.getInstance().getString("driver_id"));
        paramsForMap.put("bankCardNumber", bankCardNumber);
        paramsForMap.put("affiliatedBank", affiliatedBank);
        paramsForMap.put("cardholder", cardholder);
        // Identifies the card by number, bank and holder together, and all three go to the
        // service.
        return service.deleteBankcard(convertParams(paramsForMap, "LSM_DRIVER_DELETEDRIVERBANKCARD"));
    }

    // 司机信息
    public Flowable<Resource<DriverInfoBean>> getUserInfo() {
        Map<String, String> paramsForMap = new HashMap<>(256);
        paramsForMap.put("phone", SharedData.getInstance().getString("user_phone"));
        paramsForMap.put("IMEI", SharedData.getInstance().getString("_imei"));
        paramsForMap.put("token", SharedData.getInstance().getString("driver_token"));
        paramsForMap.put("dirverId", SharedData.getInstance().getString("driver_id"));
        return service.getUserInfo(convertParams(paramsForMap, "LSM_DRIVERINFO"));
    }

    // 加密参数并附加摘要
    private Map<String, String> convertParams(Map<String, String> params,String service) {
        // The envelope holds exactly three keys, and serviceCode is the only one left in clear
        // text beside the encrypted params and the digest.
        Map<String, String> result = new HashMap<>();
        result.put("serviceCode", service);

        JSONObject jobject = new JSONObject();
        // Copies every entry into a JSONObject. In org.json, putting a null value removes the key
        // instead of storing it, so any absent value simply vanishes from the payload.
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry =  iterator.next();
            try {
                // Any JSONException from put is printed and that entry is skipped, so the request
                // is still built without it.
                jobject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Encrypts the JSON text with AESUtil under the fixed key literal. The string form of the
        // result is whatever AESUtil.Encrypt produces.
        String resultParams = AESUtil.Encrypt(jobject.toString(), "AES_KEY_16_BYTES");

        // Keeps this initial value if the encoding step below throws, and the request is still
        // returned with it.
        String digest = "";
        try {
            // The digest input is the same toString() text that was encrypted, plus a fixed salt
            // literal, so params and digest describe identical content. Changing how one is built
            // without the other makes them disagree.
            String string = jobject.toString() + "DIGEST_SALT";
            // The string from MD5Util.code32 is turned into bytes and Base64-encoded. For a
            // 32-character result that is 32 bytes: ten full 3-byte groups plus 2 left over,
            // giving 40 + 4 = 44 characters ending in one '='.
            digest = new String(Base64.encodeBase64(MD5Util.code32(string, "utf-8").getBytes()), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch does not run in
            // practice.
            e.printStackTrace();
        }
        result.put("params", resultParams);
        result.put("digest", digest);
        return  result;
    }
}
