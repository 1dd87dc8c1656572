/*
 * Plain holder read by WalletActivity.wechatPay, which copies each field into the PayReq field of
 * the same meaning; all values stay strings, timestamp included, as PayReq takes them.
 */
package com.driver.www.mine.entity;

/**
 * A WeChat prepay order as the backend answers it: the fields a WeChat pay request is made of.
 */
public class WxPreBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * Comes signed in the backend's answer; the app only passes it on.
     */
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
