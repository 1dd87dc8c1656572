/*
 * Holds one driver's login and identity details as a plain mutable holder: name, id, device IMEI,
 * token, plate number, first-login marker, registration id and auditor marker. Each field is read
 * and written only through its paired getter and setter, which store and return the value
 * unchanged with no checks, so null or empty values are kept as given.
 */
package com.driver.www.entity;

public class DriverInfoBean {
    //司机姓名
    private String dirverName;
    //司机ID
    private String dirverId;
    //IMEI
    private String IMEI;
    /**
     * Kept as an opaque String; nothing in this class reads, parses or checks it.
     */
    private String token;
    //车牌号
    private String plateNumber;
    //第一次登陆
    private String fristLogin;
    //regID
    private String regId;
    //审核人标识
    private int auditorIdentifi;

    public String getDirverName() {
        return dirverName;
    }

    public void setDirverName(String dirverName) {
        this.dirverName = dirverName;
    }

    public String getDirverId() {
        return dirverId;
    }

    public void setDirverId(String dirverId) {
        this.dirverId = dirverId;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    /**
     * Held as a String, not a boolean, so any text is accepted and no true/false form is enforced
     * here.
     */
    public String getFristLogin() {
        return fristLogin;
    }

    public void setFristLogin(String fristLogin) {
        this.fristLogin = fristLogin;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    /**
     * A primitive int, so it reads 0 until set, while every String field reads null.
     */
    public int getAuditorIdentifi() {
        return auditorIdentifi;
    }

    public void setAuditorIdentifi(int auditorIdentifi) {
        this.auditorIdentifi = auditorIdentifi;
    }
}
