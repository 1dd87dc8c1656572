/*
 * Gson adapter for String fields that never yields null on read: null becomes "", a boolean
 * becomes its text, and numbers and strings pass through nextString.
 */
package com.driver.www.webtool;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/** Reads a JSON null as "" (numbers and booleans as their text); writes strings as they are. */
public class StringAdapter extends TypeAdapter<String> {

    @Override
    public String read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return "";
        }
        if (token == JsonToken.BOOLEAN) {
            return String.valueOf(reader.nextBoolean());
        }
        // nextString also reads a number token as its text, so 12.5 becomes "12.5"; an object or
        // array token throws.
        return reader.nextString();
    }

    @Override
    public void write(JsonWriter writer, String value) throws IOException {
        writer.value(value);
    }
}
