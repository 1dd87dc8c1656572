/*
 * Holds one driver's wallet summary as returned by MineSource.getWalletInfo: balances, limits,
 * account details and timestamps. Every value is kept as a string except the appCash flag. It is a
 * plain mutable holder with a getter and setter per field and no logic, so nothing is parsed,
 * validated or cross-checked here.
 */
package com.driver.www.mine.entity;

public class WalletInfoBean {

    /**
     * Spelled dirverId here and in the request maps MineSource builds. Renaming the field or its
     * accessors changes the property name seen by anything that maps this bean by name.
     */
    private String dirverId;
    /**
     * Amounts such as lastMoney, cashMoney, freezingMoney and warnMoney are text, so callers must
     * parse them before comparing or adding them. Each one reads null until it is set.
     */
    private String lastMoney;
    private String updateTime;
    private String updateSource;
    private String cashLimit;
    private String totalCashLimit;
    private String network;
    private String freezingMoney;
    private String accountType;
    private String accountOpeningTime;
    /**
     * This is a primitive, so it reads false when never set, unlike the String fields, which read
     * null.
     */
    private boolean appCash;
    private String cashMoney;
    private String warnMoney;

    public String getDirverId() {
        return dirverId;
    }

    public void setDirverId(String dirverId) {
        this.dirverId = dirverId;
    }

    public String getLastMoney() {
        return lastMoney;
    }

    public void setLastMoney(String lastMoney) {
        this.lastMoney = lastMoney;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateSource() {
        return updateSource;
    }

    public void setUpdateSource(String updateSource) {
        this.updateSource = updateSource;
    }

    public String getCashLimit() {
        return cashLimit;
    }

    public void setCashLimit(String cashLimit) {
        this.cashLimit = cashLimit;
    }

    public String getTotalCashLimit() {
        return totalCashLimit;
    }

    public void setTotalCashLimit(String totalCashLimit) {
        this.totalCashLimit = totalCashLimit;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getFreezingMoney() {
        return freezingMoney;
    }

    public void setFreezingMoney(String freezingMoney) {
        this.freezingMoney = freezingMoney;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountOpeningTime() {
        return accountOpeningTime;
    }

    public void setAccountOpeningTime(String accountOpeningTime) {
        this.accountOpeningTime = accountOpeningTime;
    }

    public boolean isAppCash() {
        return appCash;
    }

    public void setAppCash(boolean appCash) {
        this.appCash = appCash;
    }

    public String getCashMoney() {
        return cashMoney;
    }

    public void setCashMoney(String cashMoney) {
        this.cashMoney = cashMoney;
    }

    public String getWarnMoney() {
        return warnMoney;
    }

    public void setWarnMoney(String warnMoney) {
        this.warnMoney = warnMoney;
    }
}
