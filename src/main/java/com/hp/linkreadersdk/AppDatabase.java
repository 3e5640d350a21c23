package com.hp.linkreadersdk;

import com.reactiveandroid.annotation.Database;

/**
 * Version must equal the highest migration target registered in DatabaseInitializer.
 */
@Database(name = "AppDatabase",version = 2)
public class AppDatabase {
    //DATABASE_VERSION = 2 introduce payload_source field for scans_info table
}
