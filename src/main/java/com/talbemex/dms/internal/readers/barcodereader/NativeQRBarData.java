/*
 * Parses the JSON string produced by the native reader into barcode locations, decoded barcode
 * results, performance records and a frame number. Each entry is handed to its own parser, and an
 * entry that fails is skipped without failing the whole parse. Callers check foundBarcode or
 * foundLocation, then take only the first element of that list through getBarcodeData or
 * getLocation. ReaderBarcode uses the no-argument constructor and then calls parseJson, relying on
 * its return value.
 */
package com.talbemex.dms.internal.readers.barcodereader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeQRBarData {
    private final List<QRBarResult> mBarcodes;
    private final List<BarcodeLocation> mLocations;
    private final List<PerfData> mPerfData;

    /**
     * Stays 0 until parseJson reads the frame key, which happens after all three arrays have been
     * processed.
     */
    private int mFrame;

    private static final String TAG_Locations = "locations";
    private static final String TAG_Barcodes = "barcodes";
    private static final String TAG_Perfdata = "perfdata";
    private static final String TAG_Frame = "frame";

    // Keys for PerfData
    private static final String TAG_Operation = "operation";
    private static final String TAG_Time = "time";
    private static final String TAG_Success = "success";

    /**
     * Inner class, so it can only be created through an outer instance; its fields stay 0 and
     * false until parseJson succeeds.
     */
    public class PerfData
    {
        int mOperation;
        int mTime;
        boolean mSuccess;

        PerfData()
        {

        }

        public boolean parseJson(final JSONObject perfStats)
        {
            boolean parsed = false;
            try {
                mOperation = perfStats.getInt(TAG_Operation);
                mTime = perfStats.getInt(TAG_Time);
                // Any nonzero integer counts as success; for example, 2 gives true.
                mSuccess = perfStats.getInt(TAG_Success)!= 0;
                parsed = true;
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            return parsed;
        }
    }

    NativeQRBarData()
    {
        mLocations = new ArrayList<BarcodeLocation>();
        mBarcodes = new ArrayList<QRBarResult>();
        mPerfData = new ArrayList<PerfData>();
    }

    NativeQRBarData(final String jsonResults) {
        mLocations = new ArrayList<BarcodeLocation>();
        mBarcodes = new ArrayList<QRBarResult>();
        mPerfData = new ArrayList<PerfData>();
        // The result is ignored here, so a failed parse leaves the lists with whatever was added
        // before the error.
        parseJson(jsonResults);
    }

    /**
     * If any of the three arrays is missing, an exception is thrown before anything is added. The
     * frame key is read last, so if only that key is missing, all the lists are filled but false
     * is returned. Calling this again appends to the existing lists.
     */
    public boolean parseJson(final String jsonResults) {
        boolean parsed = false;
        try {
            JSONObject json = new JSONObject(jsonResults);

            JSONArray locationsJson =  json.getJSONArray(TAG_Locations);
            JSONArray barcodesJson =  json.getJSONArray(TAG_Barcodes);
            JSONArray perfDataJson =  json.getJSONArray(TAG_Perfdata);

            //grab the list of barcode locations and make a set of Java locations objects
            for (int i = 0; i < locationsJson.length(); i++) {
                BarcodeLocation loc = BarcodeLocation.parseJson(locationsJson.getJSONObject(i));
                // A malformed entry comes back as null and is dropped, so positions in mLocations
                // can differ from positions in the JSON and in mBarcodes.
                if (loc != null)
                {
                    mLocations.add(loc);
                }
            }

            for (int i = 0; i < barcodesJson.length(); i++) {
                QRBarResult barcode = QRBarResult.parseJson(barcodesJson.getJSONObject(i));
                if (barcode != null)
                {
                    mBarcodes.add(barcode);
                }
            }

            for (int i = 0; i < perfDataJson.length(); i++) {
                PerfData perfData = new PerfData();
                // A record is kept only when operation, time and success are all present as
                // integers.
                if (perfData.parseJson(perfDataJson.getJSONObject(i)))
                {
                    mPerfData.add(perfData);
                }
            }
            mFrame = json.getInt(TAG_Frame);
            parsed = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    public boolean foundBarcode()
    {
        return (mBarcodes.size() != 0);
    }

    /**
     * Returns the first barcode, or null if none was found; later barcodes in the list are not
     * exposed.
     */
    public QRBarResult getBarcodeData()
    {
        QRBarResult barcode = null;
        if (foundBarcode())
        {
            barcode = mBarcodes.get(0);
        }

        return barcode;
    }

    public boolean foundLocation()
    {
        return (mLocations.size() != 0);
    }

    /**
     * Like getBarcodeData, this gives only the first location, or null if there is none.
     */
    public BarcodeLocation getLocation()
    {
        BarcodeLocation loc = null;
        if (foundLocation())
        {
            loc = mLocations.get(0);
        }
        return loc;
    }

    public int getFrameNumber()
    {
        return mFrame;
    }


    public List<PerfData> getPerfData()
    {
        return mPerfData;
    }

}
