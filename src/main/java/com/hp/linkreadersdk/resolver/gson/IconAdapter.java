/*
 * Reads an Icon from JSON given as a full object, a bare string (taken as the icon URL) or null.
 * Any other token is skipped and yields an empty Icon. Writing goes through a plain Gson.
 */
package com.hp.linkreadersdk.resolver.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.hp.linkreadersdk.coins.icon.Icon;

import java.io.IOException;

public class IconAdapter extends TypeAdapter<Icon> {

    /**
     * This Gson has no adapters registered, so the nested object read uses reflection instead of
     * coming back here.
     */
    private final Gson gson = new GsonBuilder().create();

    @Override
    public void write(JsonWriter out, Icon value) throws IOException {
        gson.toJson(value, Icon.class, out);
    }

    @Override
    public Icon read(JsonReader reader) throws IOException {
        Icon icon = new Icon();
        JsonToken peek = reader.peek();
        if (JsonToken.BEGIN_OBJECT.equals(peek)){
            return gson.fromJson(reader, Icon.class);
        }else if(JsonToken.STRING.equals(peek)){
            icon.setUrl(reader.nextString());
        }else if(JsonToken.NULL.equals(peek)){
            reader.nextNull();
            return null;
        }else{
            // Consuming the value keeps the reader in step, and the caller gets an Icon with no
            // URL.
            reader.skipValue();
        }
        return icon;
    }
}
