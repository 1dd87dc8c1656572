package com.driver.backend;

/** Serves one service code. The returned object (JsonElement, String, Map/List or any object Gson can write; null for none) becomes the answer's {@code data}. */
public interface Handler {
    Object handle(Call call) throws ApiException;
}
