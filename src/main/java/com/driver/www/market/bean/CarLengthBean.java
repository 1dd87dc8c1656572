/*
 * Holds one vehicle-length entry from the car-length dictionary request as two strings, carLong
 * and typeNumber, with no checks.
 */
package com.driver.www.market.bean;

public class CarLengthBean {

    private String carLong;
    private String typeNumber;

    public String getCarLong() {
        return carLong;
    }

    public void setCarLong(String carLong) {
        this.carLong = carLong;
    }

    public String getTypeNumber() {
        return typeNumber;
    }

    public void setTypeNumber(String typeNumber) {
        this.typeNumber = typeNumber;
    }
}
