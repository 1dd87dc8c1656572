/*
 * Contract for login data: each call returns a Flowable of Resource, typed to UserInfoBean for the
 * login and register calls and to Object for code requests and password resets.
 */
package com.driver.www.login.repo;

import com.driver.www.entity.Resource;
import com.driver.www.login.entity.UserInfoBean;

import io.reactivex.Flowable;

public interface ILoginSource {
    Flowable<Resource<Object>> getSecurityCode(String phone , String imei , String type);
    Flowable<Resource<UserInfoBean>> securityCodeLogin(String phone , String imei ,String random);
    Flowable<Resource<UserInfoBean>> passwordLogin(String phone , String imei ,String password);
    Flowable<Resource<UserInfoBean>> register(String phone , String imei , String random ,String password);
    Flowable<Resource<Object>> resetPassword(String phone , String imei , String random ,String password);
}
