package com.driver.www.entity;

/**
 * Resource.isCompleted treats SUCCESS and ERROR as finished, LOADING as pending.
 */
public enum Status {
    /**
     * 网络请求成功。注意：{@link Resource#code} 不一定等于 1000.
     */
    SUCCESS,
    /**
     * 网络请求失败。
     */
    ERROR,
    /**
     * 网络请求中...
     */
    LOADING
}
