/*
 * Gson adapter for Integer that writes values as they are but reads leniently, turning booleans,
 * nulls, blank or non-numeric strings and numbers that do not fit an int into 0 instead of failing
 * the whole parse.
 */
package com.brasarex.library.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Custom TypeAdapter designed to avoid problems in GSON parsing, due to variable type of input for an Integer on json file.
 */
public class IntegerTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        // Examples: "12" gives 12, "abc" gives 0, true gives 0 and JSON null gives 0, so a read
        // never yields a Java null; only arrays, objects and other tokens reach the exception.
        switch (peek) {
            case BOOLEAN:
                //noinspection ResultOfMethodCallIgnored
                in.nextBoolean();
                return 0;
            case NUMBER:
                try {
                    // nextInt throws for values such as 3.5 or beyond the int range; skipValue
                    // then consumes that number so the reader does not stay stuck on it.
                    return in.nextInt();
                } catch (Exception e) {
                    in.skipValue();
                    return 0;
                }
            case STRING:
                String s = in.nextString();
                if (s.trim().isEmpty() || "null".equalsIgnoreCase(s)||"NaN".equalsIgnoreCase(s)) {
                    return 0;
                }
                try {
                    return Integer.valueOf(s);
                } catch (NumberFormatException e) {
                    return 0;
                }
            case NULL:
                in.nextNull();
                return 0;
            default:
                throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
        }
    }
}
