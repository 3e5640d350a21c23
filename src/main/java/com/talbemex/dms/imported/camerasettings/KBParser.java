/*
 * Turns a JSON camera knowledge base into one CameraSettings object. initWithJson parses the root
 * text, then copies three header strings, then builds a Rules entry for each element of the
 * "rules" array. Each rule gets its actions, the modelName, brand, hardware and manufacturer
 * filters, its version bounds and its name. The lookup helpers turn a missing key into null
 * instead of an exception, so absent sections simply stay null on the result.
 */
package com.talbemex.dms.imported.camerasettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KBParser {
    /**
     * Null or empty text skips parsing and returns the settings unfilled. Malformed JSON throws
     * from the JSONObject constructor. mJsonObjKb must be assigned before the two parse calls,
     * since both read it.
     */
    public CameraSettings initWithJson(String jsonKb) throws JSONException {
        if((null != jsonKb) && !jsonKb.isEmpty()){
            mJsonObjKb = new JSONObject(jsonKb);
            parseKBHeaders();
            parseRules();
        }
        return mCameraSettings;
    }
    /**
     * Also returns null when the key holds something other than an object, because getJSONObject
     * throws in that case too.
     */
    private JSONObject getJsonItem(String name, JSONObject jsonObjRules){
        JSONObject jObj = null;
        try{
            jObj = jsonObjRules.getJSONObject(name);
        } catch (JSONException e) {
            // missing key yields null. don't throw.
        }
        return jObj;
    }
    private String getJsonString(String name, JSONObject jsonObjRules){
        String retVal = null;
        try {
            retVal = jsonObjRules.getString(name);
        } catch (JSONException e) {
            // missing key yields null. don't throw.
        }
        return retVal;
    }

    private JSONArray getJsonArray(String name, JSONObject jObj){
        JSONArray jArray = null;
        try {
            jArray = jObj.getJSONArray(name);
        } catch (JSONException e) {
            // missing key yields null. don't throw.
        }
        return jArray;
    }
    private void parseKBHeaders(){
        mCameraSettings.setDocType(getJsonString("docType", mJsonObjKb));
        mCameraSettings.setKbVersion(getJsonString("kbVersion", mJsonObjKb));
        mCameraSettings.setPlatform(getJsonString("platform", mJsonObjKb));
    }

    /**
     * Returns null when the item has no "parameters" object. Note that the "settings" key is
     * stored as the camera corrections.
     */
    private Parameters getParameters(JSONObject jObj){
        Parameters params = null;
        JSONObject jParm = getJsonItem("parameters", jObj);
        if(null != jParm){
            params = new Parameters();
            params.setWidth(getJsonString("width", jParm));
            params.setHeight(getJsonString("height", jParm));
            params.setLimited(getJsonString("limited", jParm));
            params.setPostProcessing(getJsonString("postProcessing", jParm));
            params.setCameraCorrections(getJsonString("settings", jParm));
        }

        return params;

    }
    private List<Actions> parseActions(JSONObject jObj){
        JSONArray jArray;
        List<Actions> actionsList = null;
        jArray = getJsonArray("actions", jObj);
        // A missing or empty "actions" array leaves the result null, not an empty list.
        if((null != jArray) && (jArray.length() > 0)){
            actionsList = new ArrayList<>();
            for (int i = 0 ; i < jArray.length(); i++)
                try {
                    Actions actionsItem = new Actions();
                    actionsItem.setAction(getJsonString("action",
                            jArray.getJSONObject(i)));
                    actionsItem.setParameters(getParameters(jArray.getJSONObject(i)));
                    actionsList.add(actionsItem);
                } catch (JSONException e) {
                    // The break keeps the items already parsed. If element 2 is not an object, the
                    // list holds only elements 0 and 1.
                    e.printStackTrace();
                    break;
                }
        }
        return actionsList;
    }

    private List<String> toStringList(JSONArray jArray){
        List<String> aList = null;
        // Same null-for-missing-or-empty rule as parseActions. A failing element also ends the
        // list early.
        if((null != jArray) && (jArray.length() > 0)){
            aList = new ArrayList<>();
            for (int i = 0 ; i < jArray.length(); i++)
                try {
                    aList.add(jArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
        }

            return aList;

    }
    private MatchBase parseFilter(String filter, JSONObject jsonObjRules){
        MatchBase matchFilter = null;
        JSONObject jItem = getJsonItem(filter, jsonObjRules);
        if(null != jItem) {
            // String.matches takes a regex, but these names have no special characters, so each
            // test is plain equality. An unknown filter name leaves matchFilter null.
            if(filter.matches("modelName"))
                matchFilter = new ModelName();
            else if(filter.matches("brand"))
                matchFilter = new Brand();
            else if(filter.matches("manufacturer"))
                matchFilter = new Manufacturer();
            else if(filter.matches("hardware"))
                matchFilter = new Hardware();

            // Any of the three lists can be null when its array is missing or empty.
            if(null != matchFilter){
                matchFilter.setContains(toStringList(getJsonArray("contains", jItem)));
                matchFilter.setMatches(toStringList(getJsonArray("matches", jItem)));
                matchFilter.setStartsWith(toStringList(getJsonArray("startsWith", jItem)));
            }
        }

        return matchFilter;
    }
    private void parseRules() throws JSONException {
        List<Rules> rulesList = null;
        JSONArray jArray = getJsonArray("rules", mJsonObjKb);
        if((null != jArray) && (jArray.length() > 0)){
            rulesList = new ArrayList<>();
            for (int i = 0 ; i < jArray.length(); i++){
                Rules ruleItem = new Rules();
                // Unlike in parseActions, a non-object element here is not caught. The
                // JSONException leaves initWithJson with the rules unset.
                JSONObject jObj = jArray.getJSONObject(i);
                ruleItem.setActions(parseActions(jObj));
                // parseFilter builds the subclass that matches each name, so these casts hold. A
                // null result passes through the cast unchanged.
                ruleItem.setModelName((ModelName)(parseFilter("modelName", jObj)));
                ruleItem.setBrand((Brand)(parseFilter("brand", jObj)));
                ruleItem.setHardware((Hardware)(parseFilter("hardware", jObj)));
                ruleItem.setManufacturer((Manufacturer)(parseFilter("manufacturer", jObj)));

                ruleItem.setMaxDMSDKVersion(getJsonString("maxDMSDKVersion", jObj));
                ruleItem.setMinDMSDKVersion(getJsonString("minDMSDKVersion", jObj));
                ruleItem.setMaxOSVersion(getJsonString("maxOSVersion", jObj));
                ruleItem.setMinOSVersion(getJsonString("minOSVersion", jObj));
                ruleItem.setRuleName(getJsonString("ruleName", jObj));

                rulesList.add(ruleItem);
            }
        }
        // This runs even with no rules, storing null.
        mCameraSettings.setRules(rulesList);
    }

    /**
     * One settings object exists per parser. Calling initWithJson again writes into this same
     * object.
     */
    private final CameraSettings mCameraSettings = new CameraSettings();
    private JSONObject mJsonObjKb;

}
