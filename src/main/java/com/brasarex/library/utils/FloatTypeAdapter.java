/*
 * Gson adapter that reads a Float leniently, turning numbers, numeric strings, blank or
 * placeholder strings, booleans and JSON null into a float, and writes a Float as a JSON number or
 * null.
 */
package com.brasarex.library.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class FloatTypeAdapter extends TypeAdapter<Float> {
    @Override
    public void write(JsonWriter out, Float value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Float read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        switch (token) {
            case NUMBER:
                return (float) reader.nextDouble();
            case STRING:
                String value = reader.nextString();
                // Blank strings and the words null or NaN in any letter case read as 0.0f; any
                // other string goes to Float.valueOf, which throws NumberFormatException if it is
                // not a number.
                if (value.trim().isEmpty() || "null".equalsIgnoreCase(value) || "NaN".equalsIgnoreCase(value)) {
                    return 0.0f;
                }
                return Float.valueOf(value);
            case BOOLEAN:
                reader.nextBoolean(); // consume the value
                return 0.0f;
            case NULL:
                // JSON null reads as 0.0f rather than null, so a null written by write comes back
                // as zero.
                reader.nextNull();
                return 0.0f;
            default:
                throw new IllegalStateException("Expected FLOAT but was " + token);
        }
    }
}
