package app.core.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanAdapter extends TypeAdapter<Boolean> {

    /**
     * Null reads as false, and the number 1 as true. Other tokens go through nextInt, so "1" as a
     * string also reads true. Anything unparseable lands in the catch as false, and is skipped.
     */
    @Override
    public Boolean read(JsonReader reader) throws IOException {
        try {
            boolean bool = false;
            if (reader.peek() != JsonToken.NULL) {
                if (reader.peek() == JsonToken.BOOLEAN) {
                    bool = reader.nextBoolean();
                } else {
                    if (reader.peek() == JsonToken.NUMBER) {
                        bool = reader.nextInt() == 1;
                    } else {
                        bool = reader.nextInt() == 1;
                    }
                }
            } else {
                reader.nextNull();
            }
            return bool;
        } catch (Exception e) {
            reader.skipValue();
            return false;
        }
    }

    @Override
    public void write(JsonWriter writer, Boolean value) throws IOException {
        try {
            // A null Boolean is written as false, never as JSON null.
            writer.value(value == null ? Boolean.valueOf(false) : value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
