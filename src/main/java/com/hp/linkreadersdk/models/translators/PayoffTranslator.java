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

    /**
     * Builds a Payoff from JSON. With a "type" field, only HTML, ar and sqr produce a payoff.
     * Without one, the first present key among richPayoff, URL and privateData decides. Malformed
     * JSON, or no match, returns null.
     */
    public static Payoff getPayoff(String stringResult) {

        try {
            JSONObject jsonObject = new JSONObject(stringResult);

            String type = JSONHelper.getString(jsonObject, "type");

            if (type != null) {
                // The url, richPayoff and customData types fall to default and return null here,
                // even though getPayoffTypeFromString recognizes them.
                switch (PayoffType.getPayoffTypeFromString(type)) {
                    case HTML:
                        HtmlPayoff htmlPayoff = new HtmlPayoff();
                        return htmlPayoff.fromJson(stringResult);
                    case AR:
                        ArPayoff arPayoff = new ArPayoff();
                        return arPayoff.fromJson(stringResult);
                    case SQR:
                        SqrPayoff sqrPayoff = new SqrPayoff();
                        return sqrPayoff.fromJson(stringResult);
                    default:
                        return null;
                }
            } else {

                // Check order matters. JSON carrying both richPayoff and URL becomes a
                // RichLayoutPayoff.
                String richPayoffJson = JSONHelper.getString(jsonObject, "richPayoff");
                if (richPayoffJson != null) {
                    RichLayoutPayoff richLayoutPayoff = new RichLayoutPayoff();
                    return richLayoutPayoff.fromJson(stringResult);
                }

                String url = JSONHelper.getString(jsonObject, "URL");
                if (url != null) {
                    WebPayoff webPayoff = new WebPayoff();
                    return webPayoff.fromJson(stringResult);
                }

                String privateData = JSONHelper.getString(jsonObject, "privateData");
                if (privateData != null) {
                    CustomDataPayoff customDataPayoff = new CustomDataPayoff();
                    return customDataPayoff.fromJson(stringResult);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }
}
