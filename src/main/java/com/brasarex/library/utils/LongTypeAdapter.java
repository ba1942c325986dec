/*
 * Gson adapter for Long that writes values as they are but reads leniently, turning booleans,
 * nulls, blank or non-numeric strings and numbers that do not fit a long into 0L instead of
 * failing the parse.
 */
package com.brasarex.library.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Custom TypeAdapter designed to avoid problems in GSON parsing, due to variable type of input for an Long on json file.
 */
public class LongTypeAdapter extends TypeAdapter<Long> {

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        // Examples: "42" gives 42, "NaN" gives 0, false gives 0 and JSON null gives 0, so a read
        // never yields a Java null; arrays and objects reach the exception.
        switch (peek) {
            case BOOLEAN:
                //noinspection ResultOfMethodCallIgnored
                in.nextBoolean();
                return 0L;
            case NUMBER:
                try {
                    // nextLong throws for values such as 1.5 or beyond the long range; skipValue
                    // then consumes the pending number so reading can go on with the next token.
                    return in.nextLong();
                } catch (Exception e) {
                    in.skipValue();
                    return 0L;
                }
            case STRING:
                String s = in.nextString();
                if (s.trim().isEmpty() || "null".equalsIgnoreCase(s)||"NaN".equalsIgnoreCase(s)) {
                    return 0L;
                }
                try {
                    return Long.valueOf(s);
                } catch (NumberFormatException e) {
                    return 0L;
                }
            case NULL:
                in.nextNull();
                return 0L;
            default:
                throw new IllegalStateException("Expected LONG but was " + peek);
        }
    }
}
