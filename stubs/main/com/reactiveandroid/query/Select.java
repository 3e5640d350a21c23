/*
 * Stand-in for the ReActiveAndroid ORM (com.reactiveandroid), which no reachable registry serves:
 * a small ORM over android.database.sqlite with only the members this SDK calls.
 */
package com.reactiveandroid.query;

import com.reactiveandroid.Model;

/**
 * Start of a query: Select.from(Model.class).where(...).orderBy(...).fetch().
 */
public class Select {

    public static <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
