/*
 * Wraps the outcome of a network request as an immutable value made of a Status, optional data, an
 * optional response code and message, and an encryption type. The static factories fix the status
 * and fill in the rest. success keeps the data and encrypt but leaves code and msg null. The error
 * variants always set encrypt to 0, and loading carries only data. Completion and success are
 * judged from status, while isCodeSuccess and isTokenInvalid look only at the code string, so the
 * two can disagree.
 */
package com.driver.www.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.driver.www.util.Property;

public class Resource<T> {

    @NonNull
    public final Status status;

    @Nullable
    public final T data;

    @Nullable
    public final String code;

    @Nullable
    public final String msg;
    // 加密类型
    public final int encrypt;

    public Resource(@NonNull Status status, @Nullable String code, @Nullable String msg, @Nullable T data, int encrypt) {
        this.status = status;
        this.code = code;
        this.data = data;
        this.msg = msg;
        this.encrypt = encrypt;
    }

    public static <T> Resource<T> success(@Nullable T data, int encrypt) {
        return new Resource<>(Status.SUCCESS, null, null, data, encrypt);
    }

    public static <T> Resource<T> error(String msg, @Nullable T data) {
        return new Resource<>(Status.ERROR, null, msg, data, 0);
    }

    public static <T> Resource<T> error(String code, String msg) {
        return new Resource<>(Status.ERROR, code, msg, null, 0);
    }

    public static <T> Resource<T> error(String code, String msg, @Nullable T data) {
        return new Resource<>(Status.ERROR, code, msg, data, 0);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, null, null, data, 0);
    }

    /**
     * LOADING is the only status that yields false.
     */
    public boolean isCompleted() {
        return status == Status.SUCCESS || status == Status.ERROR;
    }

    public boolean isSuccessful() {
        return status == Status.SUCCESS;
    }

    /**
     * Compares against Property.SUCCESSCODE; a resource built by success() has a null code.
     */
    public boolean isCodeSuccess() {
        return Property.SUCCESSCODE.equals(code);
    }

    /**
     * True only when code is exactly "TOKEN-9999".
     */
    public boolean isTokenInvalid() {
        return "TOKEN-9999".equals(code);
    }

    @Override
    public int hashCode() {
        // Encrypt is left out, so two resources that differ only in encrypt hash alike.
        int result = status.hashCode();
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (msg != null ? msg.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Resource{");
        sb.append("status=").append(status);
        sb.append(", code='").append(code).append('\'');
        sb.append(", message='").append(msg).append('\'');
        sb.append(", data=").append(data);
        sb.append(", encrypt=").append(encrypt);
        sb.append('}');
        return sb.toString();
    }
}
