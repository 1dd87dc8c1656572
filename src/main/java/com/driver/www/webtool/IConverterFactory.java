/*
 * Retrofit asks this factory for a body converter for each declared response type; it returns one
 * that pairs the shared Gson with Gson's type adapter for that type.
 */
package com.driver.www.webtool;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** Reads every answer through {@link IResponseBodyConverter} (decrypting data when the answer says so). */
public class IConverterFactory extends Converter.Factory {
    private final Gson gson;

    public IConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new IResponseBodyConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }
}
