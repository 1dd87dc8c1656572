/*
 * Carries a single alipayResult string, set and read through its accessor pair.
 */
package com.driver.www.mine.entity;

public class AliPreBean {
    private String alipayResult;

    public String getAlipayResult() {
        return alipayResult;
    }

    public void setAlipayResult(String alipayResult) {
        this.alipayResult = alipayResult;
    }
}
