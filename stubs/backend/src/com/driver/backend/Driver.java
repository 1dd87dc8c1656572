package com.driver.backend;

/** One driver account. Areas keep further state of a driver in their own classes, keyed by {@link #id}. */
public final class Driver {
    public final String id;
    public final String phone;
    /** The MD5 of the password as the app sends it (32 lower-case hex), null for an account made without one. */
    public String passwordMd5;
    /** The live token; a login replaces it. */
    public String token;
    public String name;
    public String plateNumber;
    public String headPortrait;
    /** The push registration id the app sent with its last login (null if none). */
    public String regId;

    Driver(String id, String phone) {
        this.id = id;
        this.phone = phone;
    }
}
