/*
 * Holds a type's name and number as strings, with getters only and no setters.
 */
package com.driver.www.entity;

/**
 * One exception type of the data dictionary: its name and its number.
 */
public class ExceptionType {
    private String typeName;
    private String typeNumber;

    public String getTypeName() {
        return typeName;
    }

    public String getTypeNumber() {
        return typeNumber;
    }
}
