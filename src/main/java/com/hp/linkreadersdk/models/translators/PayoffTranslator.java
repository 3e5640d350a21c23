/*
 * Turns a payoff JSON string into a concrete Payoff. The class is picked from the "type" field
 * when present, and otherwise from whichever of the keys "richPayoff", "URL" or "privateData" is
 * found. The chosen class parses the whole original string through fromJson, not just the
 * extracted field.
 */
package com.hp.linkreadersdk.models.translators;

import com.hp.linkreadersdk.payoffs.ArPayoff;
import com.hp.linkreadersdk.payoffs.HtmlPayoff;
import com.hp.linkreadersdk.payoffs.RichLayoutPayoff;
import com.hp.linkreadersdk.payoffs.SqrPayoff;
import com.hp.linkreadersdk.payoffs.WebPayoff;
import com.hp.linkreadersdk.payoffs.CustomDataPayoff;
import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.utils.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PayoffTranslator {

    public static Payoff getPayoff(String stringResult) {

        try {
            JSONObject jsonObject = new JSONObject(stringResult);

            String type = JSONHelper.getString(jsonObject, "type");

            // A type of HTML, AR or SQR is handled here. Any other tag, such as "url" or
            // "richPayoff", returns null without trying the key checks below.
            if (type != null) {
                switch (PayoffType.getPayoffTypeFromString(type)) {
                    case HTML:
                        return new HtmlPayoff().fromJson(stringResult);
                    case AR:
                        return new ArPayoff().fromJson(stringResult);
                    case SQR:
                        return new SqrPayoff().fromJson(stringResult);
                    default:
                        return null;
                }
            } else {

                // richPayoff is tested first, so it takes precedence over URL and privateData.
                String richPayoffJson = JSONHelper.getString(jsonObject, "richPayoff");
                if (richPayoffJson != null) {
                    return new RichLayoutPayoff().fromJson(stringResult);
                }

                String url = JSONHelper.getString(jsonObject, "URL");
                if (url != null) {
                    return new WebPayoff().fromJson(stringResult);
                }

                String privateData = JSONHelper.getString(jsonObject, "privateData");
                if (privateData != null) {
                    return new CustomDataPayoff().fromJson(stringResult);
                }
            }

        } catch (JSONException e) {
            // Malformed JSON is printed and mapped to null, the same result as an unrecognized
            // payload.
            e.printStackTrace();
            return null;
        }

        return null;
    }
}
