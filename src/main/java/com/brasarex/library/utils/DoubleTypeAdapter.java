/*
 * Gson adapter for Double that writes null as JSON null and reads leniently. JSON null, booleans,
 * blank strings and the strings "null" or "NaN" in any case become 0.0, while numbers and numeric
 * strings are parsed. Any other token throws IllegalStateException.
 */
package com.brasarex.library.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleTypeAdapter extends TypeAdapter<Double> {
    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        if (value == null) {
            out.nullValue();
        }
        else {
            out.value(value);
        }

    }
    @Override
    public Double read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case NULL:
                // The null token must be consumed so the reader moves past it before 0.0 is
                // returned in its place.
                in.nextNull();
                return 0.;
            case NUMBER:
                return in.nextDouble();
            case STRING:
                String value = in.nextString();
                // Text such as " " or "NAN" gives 0.0. Other non-numeric text reaches
                // Double.valueOf and throws NumberFormatException.
                if (value.trim().isEmpty() || "null".equalsIgnoreCase(value) || "NaN".equalsIgnoreCase(value))
                    return 0.;
                else
                    return Double.valueOf(value);
            case BOOLEAN:
                // The boolean is read only to advance the reader; its value is discarded.
                in.nextBoolean();
                return 0.;
            default:
                throw new IllegalStateException("Expected DOUBLE but was " + token);
        }
    }
}
