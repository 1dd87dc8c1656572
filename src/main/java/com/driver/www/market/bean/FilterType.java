/*
 * Pairs a description string with a list of child strings, both public fields.
 */
package com.driver.www.market.bean;

import java.util.List;

/**
 * Filter Type
 */

public class FilterType {
    public String desc;
    public List<String> child;
}
