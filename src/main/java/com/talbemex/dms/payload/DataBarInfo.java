/*
 * Turns a DataBar payload string into a list of AI, description and value records, and renders
 * such lists as text. getDataBarInfo checks the payload's protocol, passes its base value to a
 * native helper, and parses the JSON that comes back. getFormatted and getDescriptions then print
 * a list in short and verbose forms. A null result means the protocol is not DataBar, the helper
 * gave nothing, the AI list was empty, or the JSON was malformed.
 */
package com.talbemex.dms.payload;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBarInfo {

    private static final String TAG = DataBarInfo.class.getName();

    static {
        // Runs once when the class is first used; databarHelper is bound to this library, so the
        // load must succeed before any native call.
        System.loadLibrary("Utils");
    }

    private String AI;
    private String Description;
    private String Value;

    public String getAI() {
        return AI;
    }

    public String getValue() {
        return Value;
    }

    public String getAIDescription() {
        return Description;
    }

    public static String getDescriptions(List<DataBarInfo> infoList) {
        return describe(infoList);

    }

    /**
     * Concatenates "(AI)Value" with no separator, so AI "01" and value "123" give "(01)123". An
     * empty list gives "", and a null list throws because size() is called on it.
     */
    public static String getFormatted(List<DataBarInfo> infoList){
        StringBuilder returnVal = new StringBuilder();
        if (infoList.size() > 0){
            for (DataBarInfo item:infoList) {
                returnVal.append(String.format("(%s)%s", item.AI, item.Value));
            }
        }
        return returnVal.toString();
    }

    public static List<DataBarInfo> getDataBarInfo(@NonNull String cpmPath) {
        RawPayload rawPayload = new RawPayload(cpmPath);
        // Only protocols whose text contains DATABAR reach the native helper; every other payload
        // returns null.
        if ((null != rawPayload) && rawPayload.getProtocol().contains("DATABAR")){
            String results = databarHelper(rawPayload.getBaseValue());
            return (null != results) ? parseJson(results): null;
        }
        return null;
    }

    private static native String databarHelper(String input);

    /**
     * An empty list gives "" with no "DataBarInfo ( )" wrapper.
     */
    private static String describe(List<DataBarInfo> infoList) {
        StringBuilder returnVal = new StringBuilder();
        if (infoList.size() > 0){
            returnVal.append("DataBarInfo ( ");
            for (DataBarInfo item:infoList) {
                returnVal.append(String.format("(AI: %s Value: %s Description: %s) ", item.AI, item.Value, item.Description));
            }
            returnVal.append(" )");
        }
        return returnVal.toString();
    }

    private DataBarInfo(String _ai, String _description, String _value){
        this.AI = _ai;
        this.Description = _description;
        this.Value = _value;
    }

    /**
     * Expects an object whose AI_List array holds objects with string fields AI, Description and
     * Value; each one becomes an entry, in array order. An empty array returns null rather than an
     * empty list. A missing key or bad syntax throws JSONException, which is logged with the input
     * and also returns null.
     */
    private static List<DataBarInfo> parseJson(String json) {
        List<DataBarInfo> data = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jSONArray = jsonObject.getJSONArray("AI_List");
            if(jSONArray.length() > 0) {
                data = new ArrayList<>();
                int cnt = jSONArray.length();
                for(int i = 0; i < cnt; i++) {
                    JSONObject item = jSONArray.getJSONObject(i);
                    String  AI = item.getString("AI");
                    String  Description = item.getString("Description");
                    String  Value = item.getString("Value");
                    DataBarInfo indItem = new DataBarInfo(AI, Description, Value);
                    data.add(indItem);
                }
            }

        }catch (JSONException jsonException){
            Log.d(TAG, "Invalid json format: " + json);
            return null;
        }
        return data;
    }

}
