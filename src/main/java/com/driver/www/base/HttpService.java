/*
 * Declares the Retrofit endpoints the driver app calls: login and registration, profile and
 * vehicle uploads, cargo and waybill queries, wallet and withdrawal operations, and message lists.
 * Every method except the image upload posts to the same relative path "api.action", which is
 * resolved against the Retrofit base URL, so these calls differ only in the parameters the caller
 * puts in the map. Methods taking @QueryMap send those entries in the URL query string even though
 * they use POST. The six methods marked @FormUrlEncoded with @FieldMap send them as a form body
 * instead. Each call returns a Flowable wrapping a Resource of the decoded response type; the
 * request is sent only once the Flowable is subscribed, which needs an RxJava 2 call adapter on
 * the Retrofit instance.
 */
package com.driver.www.base;

import com.driver.www.entity.DriverInfoBean;
import com.driver.www.entity.ExceptionType;
import com.driver.www.entity.OrderInfo;
import com.driver.www.entity.Resource;
import com.driver.www.login.entity.ImageBean;
import com.driver.www.login.entity.UserInfoBean;
import com.driver.www.market.bean.CarLengthBean;
import com.driver.www.market.bean.CarTypeBean;
import com.driver.www.market.bean.CargoBean;
import com.driver.www.message.entity.MessageBean;
import com.driver.www.mine.entity.AliPreBean;
import com.driver.www.mine.entity.BankCardBean;
import com.driver.www.mine.entity.IsHaveUploadCarInfoBean;
import com.driver.www.mine.entity.IsHaveUploadDriverInfoBean;
import com.driver.www.mine.entity.WalletInfoBean;
import com.driver.www.mine.entity.WalletTradeBean;
import com.driver.www.mine.entity.WxPreBean;
import com.driver.www.waybill.bean.OrderDetailBean;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

/**
 * Has no implementation of its own: Retrofit.create builds a proxy that turns each annotated
 * method into an HTTP call. The image upload is the only multipart call and the only one sent to
 * "upload.action". Its part name embeds a file name, so the part header reads name="file";
 * filename="image.jpg" and the body goes out as a named file part.
 */
public interface HttpService {

    //获取个人信息
    @POST("api.action")
    Flowable<Resource<DriverInfoBean>> getUserInfo(@QueryMap Map<String, String> map);

    //获取验证码
    @POST("api.action")
    Flowable<Resource<Object>> getSecurityCode(@QueryMap Map<String, String> map);

    //重置密码
    @FormUrlEncoded
    @POST("api.action")
    Flowable<Resource<Object>> resetPassword(@FieldMap Map<String, String> map);

    //获取货物列表
    @POST("api.action")
    Flowable<Resource<List<CargoBean>>> getCargoList(@QueryMap Map<String, String> map);

    //获取运单列表
    @POST("api.action")
    Flowable<Resource<List<OrderInfo>>> getOrderList(@QueryMap Map<String, String> map);

    //注册
    @FormUrlEncoded
    @POST("api.action")
    Flowable<Resource<UserInfoBean>> register(@FieldMap Map<String, String> map);

    //帐号密码登录
    @FormUrlEncoded
    @POST("api.action")
    Flowable<Resource<UserInfoBean>> passwordLogin(@FieldMap Map<String, String> map);

    //帐号验证码登录
    @POST("api.action")
    Flowable<Resource<UserInfoBean>> serviceCodeLogin(@QueryMap Map<String, String> map);

    //上传图片
    @Multipart
    @POST("upload.action")
    Flowable<Resource<ImageBean>> uploadImage(@Part("file\"; filename=\"image.jpg") RequestBody requestBody);

    //上传司机个人资料
    @POST("api.action")
    Flowable<Resource<Object>> uploadUserInfo(@QueryMap Map<String, String> map);

    //上传司机车辆信息
    @POST("api.action")
    Flowable<Resource<Object>> uploadInfo(@QueryMap Map<String, String> map);

    //修改订单状态
    @POST("api.action")
    Flowable<Resource<Object>> changeOrderStatus(@QueryMap Map<String, String> map);

    //运单异常
    @POST("api.action")
    Flowable<Resource<Object>> uploadBackWaill(@QueryMap Map<String, String> map);

    //上传位置
    @POST("api.action")
    Flowable<Resource<Object>> uploadLocation(@QueryMap Map<String, String> map);

    //判断是否有上传过个人资料
    @POST("api.action")
    Flowable<Resource<IsHaveUploadDriverInfoBean>> isDriverInfoUpload(@QueryMap Map<String, String> map);

    //获取车辆类型列表
    @POST("api.action")
    Flowable<Resource<List<CarTypeBean>>> getCarTypeList(@QueryMap Map<String, String> map);

    //获取车长列表
    @POST("api.action")
    Flowable<Resource<List<CarLengthBean>>> getCarLengthList(@QueryMap Map<String, String> map);

    //上传头像
    @POST("api.action")
    Flowable<Resource<Object>> uploadAvatar(@QueryMap Map<String, String> map);

    //判断是否有上传过车辆资料
    @POST("api.action")
    Flowable<Resource<IsHaveUploadCarInfoBean>> isCarInfoUpload(@QueryMap Map<String, String> map);

    //获取运单详情
    @POST("api.action")
    Flowable<Resource<OrderDetailBean>> getOrderDetail(@QueryMap Map<String, String> map);

    //获取钱包信息
    @POST("api.action")
    Flowable<Resource<WalletInfoBean>> getWalletInfo(@QueryMap Map<String, String> map);

    //获取钱包交易记录
    @POST("api.action")
    Flowable<Resource<List<WalletTradeBean>>> getWalletTradeList(@QueryMap Map<String, String> map);

    /**
     * Fetches a WxPreBean, and is the counterpart of getAlipayPreId below; both send their map as
     * query parameters like the other api.action calls.
     */
    @POST("api.action")
    Flowable<Resource<WxPreBean>> getWxPayPreId(@QueryMap Map<String, String> map);

    /**
     * Same request shape as getWxPayPreId, but the response is decoded as an AliPreBean.
     */
    @POST("api.action")
    Flowable<Resource<AliPreBean>> getAlipayPreId(@QueryMap Map<String, String> map);

    //请求钱包提现账户列表
    @POST("api.action")
    Flowable<Resource<List<BankCardBean>>> getBankCardList(@QueryMap Map<String, String> map);

    //绑定提现账户
    @POST("api.action")
    Flowable<Resource<Object>> bindBankCard(@QueryMap Map<String, String> map);

    //删除提现账户
    @POST("api.action")
    Flowable<Resource<Object>> deleteBankcard(@QueryMap Map<String, String> map);

    //提现
    @FormUrlEncoded
    @POST("api.action")
    Flowable<Resource<Object>> withdraw(@FieldMap Map<String, String> map);

    //修改钱包密码
    @FormUrlEncoded
    @POST("api.action")
    Flowable<Resource<Object>> modifyWalletPw(@FieldMap Map<String, String> map);

    //设置钱包密码
    @FormUrlEncoded
    @POST("api.action")
    Flowable<Resource<Object>> setWalletPassword(@FieldMap Map<String, String> map);

    //上传加油拍照
    @POST("api.action")
    Flowable<Resource<Object>> refuelUpload(@QueryMap Map<String, String> map);

    //请求是否绑定钱包密码
    @POST("api.action")
    Flowable<Resource<String>> isHaveBindWalletPw(@QueryMap Map<String, String> map);

    //修改司机信息
    @POST("api.action")
    Flowable<Resource<Object>> changeDriver(@QueryMap Map<String, String> map);

    //获取系统消息
    @POST("api.action")
    Flowable<Resource<List<MessageBean>>> getSystemMessageList(@QueryMap Map<String, String> map);

    //获取个人消息
    @POST("api.action")
    Flowable<Resource<List<MessageBean>>> getPersonalMessageList(@QueryMap Map<String, String> map);

    //获取异常类型列表
    @POST("api.action")
    Flowable<Resource<List<ExceptionType>>> getExceptionTypeList(@QueryMap Map<String, String> map);

    //获取运单状态
    @POST("api.action")
    Flowable<Resource<List<OrderInfo>>> getWaybillStatus(@QueryMap Map<String, String> map);
}
