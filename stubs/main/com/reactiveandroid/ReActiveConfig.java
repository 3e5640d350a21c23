/*
 * Stand-in for the ReActiveAndroid ORM (com.reactiveandroid), which no reachable registry serves:
 * a small ORM over android.database.sqlite with only the members this SDK calls.
 */
package com.reactiveandroid;

import android.content.Context;

import com.reactiveandroid.internal.database.DatabaseConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What ReActiveAndroid.init opens: the databases, under the given context.
 */
public class ReActiveConfig {

    final Context context;
    final List<DatabaseConfig> databaseConfigs;

    private ReActiveConfig(Builder builder) {
        context = builder.context.getApplicationContext();
        databaseConfigs = Collections.unmodifiableList(builder.databaseConfigs);
    }

    public static class Builder {
        private final Context context;
        private final List<DatabaseConfig> databaseConfigs = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addDatabaseConfigs(DatabaseConfig... configs) {
            databaseConfigs.addAll(Arrays.asList(configs));
            return this;
        }

        public ReActiveConfig build() {
            return new ReActiveConfig(this);
        }
    }
}
