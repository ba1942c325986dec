/*
 * A Gson TypeAdapter for Boolean that maps values to JSON integers and accepts several loose flag
 * encodings when reading.
 */
package com.brasarex.library.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/*
 * Writes booleans as 1/0 and reads booleans from booleans, numbers and the strings "1", "on" or "true".
 */
public class BooleanTypeAdapter extends TypeAdapter<Boolean> {
    private static final String BOOL_STRING_1 = "1";
    private static final String BOOL_STRING_ON = "on";

    @Override
    public void write(JsonWriter writer, Boolean aBoolean) throws IOException {
        if (aBoolean == null) {
            writer.nullValue();
        } else {
            writer.value(aBoolean ? 1 : 0);
        }
    }

    @Override
    public Boolean read(JsonReader reader) throws IOException {

        final JsonToken peek = reader.peek();
        switch (peek) {
        case BOOLEAN:
            return reader.nextBoolean();
        case NULL:
            reader.nextNull();
            // JSON null reads as false rather than null, so a null written by write comes back as
            // false.
            return false;
        case NUMBER:
            // Any nonzero integer is true. nextInt fails on numbers that are not ints, such as
            // 1.5.
            return reader.nextInt() != 0;
        case STRING:
            // "1" and "on" are matched exactly after trimming. Other strings go to parseBoolean,
            // which is true only for "true" in any case, so "On" or "yes" read as false.
            String value = reader.nextString().trim();
            if (BOOL_STRING_1.equals(value) || BOOL_STRING_ON.equals(value)) {
                return true;
            }
            return Boolean.parseBoolean(value);

        default:
            // Arrays, objects and names end up here.
            throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
        }
    }
}
