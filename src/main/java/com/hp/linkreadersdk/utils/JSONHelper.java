/*
 * Reads values from org.json objects without throwing on missing input, and turns a JSONObject
 * tree into plain Java maps and lists. getMapObject chains getJSONObject with JSONToMap, which
 * walks nested objects and arrays recursively through toJava. A conversion failure in getMapObject
 * is logged and answered with null.
 */
package com.hp.linkreadersdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lookups on org.json objects that answer null for a missing object, key or null value.
 */
public class JSONHelper {

    /**
     * The value as text; an object or array value comes back as its JSON text.
     */
    public static String getString(JSONObject jsonObject, String key) {
        // isNull is true both for an absent key and for a JSON null value, so opt below cannot
        // return null here.
        if (jsonObject == null || jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.opt(key).toString();
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return null;
        }
        // optJSONObject answers null when the key is missing or its value is not an object, such
        // as a string or an array.
        return jsonObject.optJSONObject(key);
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> getMapObject(JSONObject jsonObject, String key) {
        JSONObject value = getJSONObject(jsonObject, key);
        if (value == null) {
            return null;
        }
        try {
            // The cast is unchecked: the map's keys are always Strings and its values are the
            // converted types, whatever K and V the caller names.
            return (Map<K, V>) JSONToMap(value);
        } catch (JSONException e) {
            Log.w("LIVELINK_SDK", "Cannot read " + key, e);
            return null;
        }
    }

    /**
     * Nested objects become maps and arrays lists; JSON null becomes null.
     */
    public static Map<String, Object> JSONToMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // get is safe to use because the key comes from keys() and so exists.
            map.put(key, toJava(jsonObject.get(key)));
        }
        return map;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return JSONToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        // The JSON null sentinel becomes Java null; strings, numbers and booleans pass through
        // unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
