/*
 * Holds the driver's session fields as strings, with getters only and no setters or constructor.
 * The field names, such as dirverId, are used as they stand.
 */
package com.driver.www.login.entity;

/**
 * The driver's session as a login or register answers it.
 */
public class UserInfoBean {
    //司机ID
    private String dirverId;
    /**
     * Only a getter reads this field, so it is set from outside this class.
     */
    private String token;
    //手机号码
    private String phone;
    //司机姓名
    private String dirverName;
    //头像
    private String headPortrait;
    //车牌号
    private String plateNumber;

    public String getDirverId() {
        return dirverId;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public String getDirverName() {
        return dirverName;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    /**
     * Prints every field, each under its own field name, in declaration order.
     */
    @Override
    public String toString() {
        return "UserInfoBean{dirverId='" + dirverId + "', token='" + token + "', phone='" + phone
                + "', dirverName='" + dirverName + "', headPortrait='" + headPortrait
                + "', plateNumber='" + plateNumber + "'}";
    }
}
