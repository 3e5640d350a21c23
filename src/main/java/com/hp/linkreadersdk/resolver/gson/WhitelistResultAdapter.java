/*
 * Reads and writes QRCodeResolverDomains through an inner Gson whose naming strategy maps
 * resolverDomains to resolver_domains. getGson builds a ready Gson with this adapter registered
 * for that type.
 */
package com.hp.linkreadersdk.resolver.gson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;

public class WhitelistResultAdapter extends TypeAdapter<QRCodeResolverDomains> {

    private final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field f) {
                    if (f.getName().equals("resolverDomains"))
                        return "resolver_domains";
                    else return f.getName();
                }
            })
            .create();

    @Override
    public void write(JsonWriter out, QRCodeResolverDomains value) throws IOException {
        gson.toJson(value, QRCodeResolverDomains.class, out);
    }

    @Override
    public QRCodeResolverDomains read(JsonReader reader) throws IOException {
        return gson.fromJson(reader, QRCodeResolverDomains.class);
    }

    public static Gson getGson() {
        // Each call builds a new Gson and a new adapter instance.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(QRCodeResolverDomains.class, new WhitelistResultAdapter());
        return builder.create();
    }
}
