/*
 * Builds resolved content either from a resolver JSON response or from the explicit values of a
 * single payoff. parse validates the response and turns each entry of Payoffs into a Payoff,
 * moving SmartLabel entries to the front. It also attaches product details when present. The JSON
 * constructor then sets the payload to the caller's value.
 */
package com.talbemex.dms.resolved;

import android.util.Log;

import androidx.annotation.NonNull;

import com.talbemex.dms.imported.resolver.ResolveUtils;
import com.talbemex.dms.internal.StringUtils;
import com.talbemex.dms.payload.Payload;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResolvedContent {
    private final List<Payoff> payoffs = new ArrayList<>();

    private Payload payload;
    private String rawJson;
    private String serviceId;
    private ProductInfo productInfo;

    public ResolvedContent(@NonNull Payload payload, @NonNull String json) throws ResolveException {
        // parse runs first and sets payload from PayloadPath, which the next assignment
        // overwrites; the Payoff objects built inside parse keep the PayloadPath-derived payload.
        parse(json);
        this.payload = payload;
    }

    /**
     * Builds content with exactly one payoff; rawJson and productInfo stay null.
     */
    public ResolvedContent(Payload payload, String title, String subtitle, String image, String content, String action_token, String serviceId, boolean isDefault) {
        this.payload = payload;
        this.serviceId = serviceId;
        Payoff payoff = new Payoff(title, subtitle, image, content, action_token, isDefault, payload);
        this.payoffs.add(payoff);
    }

    public Payload getPayload() {
        return payload;
    }

    @NonNull
    public List<Payoff> getPayoffs() {
        // Returns the internal list, so changes made by a caller alter this object's payoffs.
        return this.payoffs;
    }

    private void parse(String jsonString) throws ResolveException {

        // A null string leaves every field unset and adds no payoffs, without throwing.
        if (jsonString != null) {
            JSONObject json;

            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new ResolveException("Error parsing JSON");
            }

            String payloadPath = json.optString("PayloadPath", null);
            this.payload = new Payload(ResolveUtils.reformatFromResolve(payloadPath));
            String payoffsJson = json.optString("Result", null);
            String payloadPathString = json.optString("PayloadPath", null);
            this.serviceId = json.optString("ServiceId", null);

            // ServiceId becomes "" when absent or empty.
            if (StringUtils.isFieldEmpty(this.serviceId)) {
                this.serviceId = "";
            }

            this.rawJson = jsonString;

            JSONArray mPayoffs = json.optJSONArray("Payoffs");

            // Result, PayloadPath and a non-empty Payoffs array are all required; for example,
            // "Payoffs": [] throws even when Result is present.
            if (payoffsJson == null || mPayoffs == null || payloadPathString == null || mPayoffs.length() == 0) {
                throw new ResolveException("No json or payoffs");
            }

            for (int i = 0; i < mPayoffs.length(); ++i) {
                JSONObject payoff;
                try {
                    payoff = (JSONObject)mPayoffs.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new ResolveException("Error getting payoff");
                }
                Payoff newPayoff = new Payoff(payoff, this.payload);
                // Inserting at index 0 reverses the order of SmartLabels: [A, SL1, B, SL2] becomes
                // [SL2, SL1, A, B].
                if (newPayoff.getType() == Payoff.PayoffType.SmartLabel) {
                    // Add SLP to beginning of the list - ensures it is the default action
                    this.payoffs.add(0, newPayoff);
                }
                else {
                    // Add other payoffs to the end
                    this.payoffs.add(newPayoff);
                }
            }

            try {
                // A missing ProductDetails leaves productInfo null; a ResolveException from
                // ProductInfo is not caught here and propagates out of parse.
                JSONObject productJson = json.getJSONObject("ProductDetails");
                this.productInfo = new ProductInfo(productJson);
            } catch (JSONException e) {
                // Doesn't have product info
                Log.d("ResolvedContent", "No product data found");
            }
        }
    }
}
