/*
 * Holds one entry of the driver's wallet transaction history; MineSource.getWalletTradeList
 * returns a page of these as a list. Like WalletInfoBean, it is a field-per-value holder with no
 * behaviour. Amounts, bill identifiers, times and status markers all stay strings, so any
 * ordering, totals or date handling happens in whatever consumes the list.
 */
package com.driver.www.mine.entity;

public class WalletTradeBean {

    /**
     * Uses the same spelling as WalletInfoBean and the request maps. Keep the accessor names as
     * they are, because the property names derive from them.
     */
    private String dirverId;
    private String tradeMoney;
    private String billType;
    private String lastMoney;
    private String inputTime;
    private String billNumber;
    private String updateSource;
    private String serialNumber;
    private String network;
    private String alreadyFreezing;
    private String billTime;
    /**
     * lastMoney and currentMoney are stored separately, and nothing here checks that they agree
     * with tradeMoney.
     */
    private String currentMoney;
    private String alreadyAccount;
    /**
     * Unlike every other field, this one starts with a capital letter, while its accessors are
     * getAccountTime and setAccountTime. The field name and the bean property name therefore
     * differ in case.
     */
    private String AccountTime;
    private String accountType;
    private String billExplain;

    public String getDirverId() {
        return dirverId;
    }

    public void setDirverId(String dirverId) {
        this.dirverId = dirverId;
    }

    public String getTradeMoney() {
        return tradeMoney;
    }

    public void setTradeMoney(String tradeMoney) {
        this.tradeMoney = tradeMoney;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getLastMoney() {
        return lastMoney;
    }

    public void setLastMoney(String lastMoney) {
        this.lastMoney = lastMoney;
    }

    public String getInputTime() {
        return inputTime;
    }

    public void setInputTime(String inputTime) {
        this.inputTime = inputTime;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public String getUpdateSource() {
        return updateSource;
    }

    public void setUpdateSource(String updateSource) {
        this.updateSource = updateSource;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getAlreadyFreezing() {
        return alreadyFreezing;
    }

    public void setAlreadyFreezing(String alreadyFreezing) {
        this.alreadyFreezing = alreadyFreezing;
    }

    public String getBillTime() {
        return billTime;
    }

    public void setBillTime(String billTime) {
        this.billTime = billTime;
    }

    public String getCurrentMoney() {
        return currentMoney;
    }

    public void setCurrentMoney(String currentMoney) {
        this.currentMoney = currentMoney;
    }

    public String getBillExplain() {
        return billExplain;
    }

    public void setBillExplain(String billExplain) {
        this.billExplain = billExplain;
    }

    public String getAccountTime() {
        return AccountTime;
    }

    public void setAccountTime(String accountTime) {
        // The parameter name differs from the field only in case, so the plain assignment reaches
        // the field without needing this.
        AccountTime = accountTime;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAlreadyAccount() {
        return alreadyAccount;
    }

    public void setAlreadyAccount(String alreadyAccount) {
        this.alreadyAccount = alreadyAccount;
    }
}
