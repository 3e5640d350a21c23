/*
 * Builds a version-1 scans_info database by hand and lets DatabaseInitializer open it. It then
 * exercises ScanInfoFacade and ScanEntryFacade against the resulting schema. The old row must
 * survive, fields such as payload source and linking time must be writable and readable, and the
 * file must end at version 2. ReActiveAndroid is torn down around each test so every run opens the
 * database from the file on disk.
 */
package com.hp.linkreadersdk.scan;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.hp.linkreadersdk.DatabaseInitializer;
import com.hp.linkreadersdk.resolver.PayloadSource;
import com.reactiveandroid.ReActiveAndroid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScanHistoryTest {

    /**
     * Runs both before and after, so neither a connection left open earlier nor this test's own
     * connection carries into the next run.
     */
    @Before
    @After
    public void closeDatabase() {
        ReActiveAndroid.destroy();
    }

    @Test
    public void historyIsSavedAndReadBackAfterMigratingAVersion1Database() {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("AppDatabase.db");
        // openOrCreateDatabase needs the parent directory to exist, so it is created first.
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("CREATE TABLE scans_info (id INTEGER PRIMARY KEY AUTOINCREMENT, trigger_error TEXT,"
                + " resolving_status TEXT, time_to_trigger INTEGER, time_to_resolve INTEGER, time_to_load INTEGER,"
                + " time_to_show INTEGER, loading_animation INTEGER, coins INTEGER, setup_info INTEGER,"
                + " payload_data TEXT, presentation_status TEXT, payoff_status TEXT, flash_status TEXT,"
                + " payoff_data TEXT, data_type TEXT, location TEXT, content_bitmap_bytes INTEGER,"
                + " coin1_bitmap_bytes INTEGER, coin2_bitmap_bytes INTEGER, coin3_bitmap_bytes INTEGER, scan_entry INTEGER)");
        // A single row whose flash_status must still come back through getLastScanInfo after
        // initialization.
        v1.execSQL("INSERT INTO scans_info (flash_status) VALUES ('on')");
        // Version 1 is the starting point. The read-only check at the end expects 2 once the
        // initializer has run.
        v1.setVersion(1);
        v1.close();

        new DatabaseInitializer().initialize(app);

        ScanInfo scanInfo = ScanInfoFacade.getLastScanInfo();
        assertEquals("on", scanInfo.getFlashStatus());
        ScanEntry entry = ScanEntryFacade.saveOfflineDataOrRetrieveExistingEntry("Link", PayloadSource.WATERMARK, "wm:42");
        // Saving the same name, source and data twice returns the existing entry, so both ids
        // match.
        assertEquals(entry.getId(), ScanEntryFacade.saveOfflineDataOrRetrieveExistingEntry("Link", PayloadSource.WATERMARK, "wm:42").getId());
        // This entry is flagged as an error, which the history query below must leave out. That is
        // why the history holds exactly one entry, Link.
        ScanEntryFacade.setErrorAndSave(true, ScanEntryFacade.saveOfflineDataOrRetrieveExistingEntry("Other", PayloadSource.QR_CODE, "qr:1"));
        SetupInfo setupInfo = new SetupInfo();
        setupInfo.setError("timeout");
        setupInfo.save();
        scanInfo.setScanEntry(entry);
        scanInfo.setSetupInfo(setupInfo);
        scanInfo.setPayloadSource(PayloadSource.WATERMARK);
        scanInfo.save();
        ScanInfoFacade.scanInfoTimeToLoadUpdate("image", 7);
        ScanInfoFacade.updateLinkingTimeOnLastScanInfo(9);

        ScanInfo read = ScanInfoFacade.getLastScanInfo();
        assertEquals(PayloadSource.WATERMARK, read.getPayloadSource());
        assertEquals("image", read.getDataType());
        assertEquals(7, read.getTimeToLoad());
        assertEquals(9, read.getLinkingTime());
        assertEquals("timeout", read.getSetupInfo().getError());
        assertEquals("wm:42", read.getScanEntry().getData());
        List<ScanEntry> history = ScanEntryFacade.selectAllNonErrorOrderedByRecent();
        assertEquals(1, history.size());
        assertEquals("Link", history.get(0).getLinkName());
        assertEquals(PayloadSource.WATERMARK, history.get(0).getSource());

        // The ORM connection is closed first so the version can be read through a separate
        // read-only handle.
        ReActiveAndroid.destroy();
        SQLiteDatabase v2 = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, v2.getVersion());
        v2.close();
    }
}
