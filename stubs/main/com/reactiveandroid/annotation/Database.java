/*
 * Stand-in for the ReActiveAndroid ORM (com.reactiveandroid), which no reachable registry serves:
 * a small ORM over android.database.sqlite with only the members this SDK calls.
 */
package com.reactiveandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a database and gives its schema version; the file is opened at this version.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Database {
    String name();

    int version();
}
