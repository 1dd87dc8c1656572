package com.driver.backend;

/** A refused request: answered as {@code {"code":code,"msg":msg,"encrypt":1}}. Code "9999" is a rule refused. */
public final class ApiException extends Exception {
    public final String code;

    public ApiException(String code, String msg) {
        super(msg);
        this.code = code;
    }
}
