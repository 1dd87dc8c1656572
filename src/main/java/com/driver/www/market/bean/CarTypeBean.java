/*
 * Holds one car type string; getCarType returns null until filled.
 */
package com.driver.www.market.bean;

/**
 * One car type of the data dictionary.
 */
public class CarTypeBean {

    private String carType;

    public String getCarType() {
        return carType;
    }
}
