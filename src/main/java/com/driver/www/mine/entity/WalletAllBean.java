/*
 * Bundles the wallet summary with its list of trades, the same element type WalletAdapter
 * displays.
 */
package com.driver.www.mine.entity;

import java.util.List;

public class WalletAllBean {
    private WalletInfoBean walletInfoBean;
    private List<WalletTradeBean> list;

    public WalletInfoBean getWalletInfoBean() {
        return walletInfoBean;
    }

    public void setWalletInfoBean(WalletInfoBean walletInfoBean) {
        this.walletInfoBean = walletInfoBean;
    }

    public List<WalletTradeBean> getList() {
        return list;
    }

    public void setList(List<WalletTradeBean> list) {
        this.list = list;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to that list object show
     * up through getList.
     */
    public WalletAllBean(WalletInfoBean walletInfoBean,List<WalletTradeBean> list) {
        this.walletInfoBean = walletInfoBean;
        this.list = list;

    }
}
