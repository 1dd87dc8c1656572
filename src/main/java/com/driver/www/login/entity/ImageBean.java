/*
 * Holds one image's url string with a getter only and no setter.
 */
package com.driver.www.login.entity;

/**
 * An uploaded image: its path on the server, under the photo folder.
 */
public class ImageBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
