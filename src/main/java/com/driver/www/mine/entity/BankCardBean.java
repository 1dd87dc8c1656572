/*
 * Holds one bank card's driver id, holder name, bank name and card number as plain strings, with
 * no checks in its setters. The bank card adapters read the bank name, holder and number, and cut
 * the last four characters from the number for display.
 */
package com.driver.www.mine.entity;

public class BankCardBean {
    private String dirverId;//司机id
    private String cardholder; //持卡人
    private String affiliatedBank; //所属银行
    /**
     * Needs at least four characters wherever the adapters show its last four.
     */
    private String bankCardNumber;//银行卡号

    public String getDirverId() {
        return dirverId;
    }

    public void setDirverId(String dirverId) {
        this.dirverId = dirverId;
    }

    public String getCardholder() {
        return cardholder;
    }

    public void setCardholder(String cardholder) {
        this.cardholder = cardholder;
    }

    public String getAffiliatedBank() {
        return affiliatedBank;
    }

    public void setAffiliatedBank(String affiliatedBank) {
        this.affiliatedBank = affiliatedBank;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public void setBankCardNumber(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
    }

}
