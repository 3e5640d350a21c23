/*
 * Configures ReActiveAndroid for AppDatabase with four model classes and a migration from version
 * 1 to 2. The migration adds the payload_source column to scans_info. Any exception during setup
 * is logged rather than thrown, so the call itself does not tell the caller whether the database
 * is ready.
 */
package com.hp.linkreadersdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.hp.linkreadersdk.resolver.qrcode.QRCodeResolverDomain;
import com.hp.linkreadersdk.scan.ScanEntry;
import com.hp.linkreadersdk.scan.ScanInfo;
import com.hp.linkreadersdk.scan.SetupInfo;
import com.hp.linkreadersdk.utils.Log;
import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.ReActiveConfig;
import com.reactiveandroid.internal.database.DatabaseConfig;
import com.reactiveandroid.internal.database.migration.Migration;

public class DatabaseInitializer {
    public void initialize(Context context) {
        try {
            DatabaseConfig dbConfig = new DatabaseConfig.Builder(AppDatabase.class)
                    .addModelClasses(ScanEntry.class, ScanInfo.class, SetupInfo.class,
                            QRCodeResolverDomain.class)
                    .addMigrations(new Migration(1, 2) {
                        @Override
                        public void migrate(SQLiteDatabase database) {
                            try {
                                database.execSQL("ALTER TABLE scans_info ADD COLUMN payload_source INTEGER");
                                Log.d("SDK", "Migrating database", null);
                            } catch (Exception e) {
                                Log.w("SDK", "Database migration failed", e);
                            }
                        }
                    })
                    .build();

            ReActiveConfig config = new ReActiveConfig.Builder(context)
                    .addDatabaseConfigs(dbConfig)
                    .build();
            ReActiveAndroid.init(config);

        } catch (Exception e) {
            Log.d("LIVELINK_SDK", "ReActiveAndroid Initialization error", e);
        }
    }

}
