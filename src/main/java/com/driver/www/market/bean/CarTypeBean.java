package com.driver.www.market.bean;

/**
 * A car type row of the data dictionary.
 */
public class CarTypeBean {

    private String carType;

    public String getCarType() {
        return carType;
    }
}
