/*
 * Reads a ResolverResult with its own Gson, which maps the fields privateData and contentType to
 * the JSON keys private and content-type. For rich payoffs it then replaces each action's icon
 * stub with the full icon fetched by id from the injected IconRepositoryService. Writing uses the
 * same renaming Gson. The lookups run inside read, one per action, before the result is returned.
 */
package com.hp.linkreadersdk.resolver.gson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.hp.linkreadersdk.payoffs.PayoffError2;
import com.hp.linkreadersdk.coins.icon.Icon;
import com.hp.linkreadersdk.coins.icon.IconRepositoryService;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.coins.payoff.ResolverResult;

import java.io.IOException;
import java.lang.reflect.Field;

public class ResolverResultAdapter extends TypeAdapter<ResolverResult> {
    private final Gson gson;

    private final IconRepositoryService iconRepositoryService;

    public ResolverResultAdapter(IconRepositoryService iconRepositoryService) {
        this.iconRepositoryService = iconRepositoryService;
        // Only these two fields are renamed and every other field keeps its Java name, so a JSON
        // key content-type fills contentType.
        gson = new GsonBuilder()
                .setFieldNamingStrategy(new FieldNamingStrategy() {
                    @Override
                    public String translateName(Field f) {
                        if (f.getName().equals("privateData"))
                            return "private";
                        else if (f.getName().equals("contentType"))
                            return "content-type";
                        else return f.getName();
                    }
                })
                .create();
    }

    @Override
    public void write(JsonWriter out, ResolverResult value) throws IOException {
        gson.toJson(value, ResolverResult.class, out);
    }

    @Override
    public ResolverResult read(JsonReader in) throws IOException {
        ResolverResult resolverResult = gson.fromJson(in, ResolverResult.class);
        try {
            if (resolverResult.isRichPayoff()) {
                fetchIcons(resolverResult);
            }
        } catch (PayoffError2 payoffError2) {
            payoffError2.printStackTrace();
        }
        return resolverResult;
    }

    private void fetchIcons(ResolverResult resolverResult) {
        for (PayoffAction payoffAction : resolverResult.getPayoff().getLrRichPayoff().getActions()) {
            // Only icons carrying an id are looked up. Icons given as a bare URL string (see
            // IconAdapter) have no id and keep their stub.
            if (payoffAction.getIcon() != null && payoffAction.getIcon().getId() != null) {
                try {
                    payoffAction.setIcon(fetchIcon(payoffAction));
                } catch (IllegalStateException e) {
                    payoffAction.setIcon(new Icon());
                }
            }
        }
    }

    private Icon fetchIcon(PayoffAction payoffAction) {
        return iconRepositoryService.getIconById(payoffAction.getIcon().getId());
    }
}
