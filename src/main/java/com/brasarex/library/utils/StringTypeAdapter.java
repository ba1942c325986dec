/*
 * Gson adapter for String. Reads map JSON null and placeholder strings to "" and turn numbers and
 * booleans into text, so a read never returns null; writes emit JSON null for a null value.
 */
package com.brasarex.library.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

public class StringTypeAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        if (value == null)
            out.nullValue();
        else
            out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        JsonToken jsonToken = in.peek();
        String result;
        switch (jsonToken) {
            case NULL:
                in.nextNull();
                result = "";
                break;
            case NUMBER:
                // BigDecimal keeps the digits as written but may change the notation: 1.50 stays
                // "1.50", while 1e3 becomes "1E+3".
                result = new BigDecimal(in.nextString()).toString();
                break;
            case BOOLEAN:
                result = String.valueOf(in.nextBoolean());
                break;
            case STRING:
                result = in.nextString().trim();
                // The check runs after trim and ignores case, so " NULL " also becomes "".
                if ("null".equalsIgnoreCase(result) || "(null)".equalsIgnoreCase(result) || "NaN".equalsIgnoreCase(result))
                    result = "";
                else
                    result = AppUtils.getStringWithASCII(result);
                break;
            default:
                throw new IllegalStateException("Expected STRING but was " + jsonToken);
        }

        return result;
    }
}
