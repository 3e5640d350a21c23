/*
 * Holds one payoff entry of resolved content, built either from explicit values or from a JSON
 * object. The JSON path fills in missing fields. For an entry titled "SmartLabel" it may swap the
 * payload for the obscured form given by CpmBase. The type is then derived from the stored title.
 * getTitle replaces that literal title with a localized string, while the stored value stays as it
 * is.
 */
package com.talbemex.dms.resolved;

import android.content.res.Resources;

import com.talbemex.dms.R;
import com.talbemex.dms.imported.CpmBase;
import com.talbemex.dms.internal.SdkInitProvider;
import com.talbemex.dms.internal.StringUtils;
import com.talbemex.dms.payload.Payload;

import org.json.JSONObject;

public class Payoff {

    public enum PayoffType {
        Default,
        SmartLabel
    }

    private final String title;
    private final String subtitle;
    private final String image;
    private final String content;
    private final String actionToken;
    private final boolean isDefault;
    private final PayoffType type;


    /**
     * Not final because the JSON constructor may replace it with an obscured payload.
     */
    private Payload payload;

    public Payoff(String title, String subtitle, String image, String content, String actionToken, boolean isDefault, Payload payload) {
        this.title = title;
        this.subtitle = subtitle;
        this.image = image;
        this.content = content;
        this.actionToken = actionToken;
        this.isDefault = isDefault;
        this.payload = payload;
        this.type = resolveType();
    }

    Payoff(JSONObject json, Payload payload) {
        // Description is read with a null fallback, so when it is also absent the fallback title
        // is null rather than an empty string.
        String titleAlt = json.optString("Description", null);                  // use description for title if title not present
        String title = json.optString("Title");
        if (StringUtils.isFieldEmpty(title)) {
            title = titleAlt;           // title not found, use description instead
        }

        String subtitle = json.optString("Subtitle");
        String image = json.optString("Image");

        this.title = title;
        this.content = json.optString("Content", null);
        this.actionToken = json.optString("ActionToken", null);
        // Subtitle and image become "" rather than null when empty, while content and action token
        // stay null when absent.
        this.subtitle = StringUtils.isFieldEmpty(subtitle) ? "" : subtitle;
        this.image = StringUtils.isFieldEmpty(image) ? "" : image;
        this.isDefault = false;
        this.payload = payload;

        // Check for unobscured Smart Labels
        CpmBase cpmBase = new CpmBase(payload.getPayloadString());
        // Only an unobscured SmartLabel payload is rewritten; for example, Title "SmartLabel" with
        // an already obscured payload keeps the original payload.
        if ("SmartLabel".equals(this.title) && !cpmBase.isObscured()) {
            this.payload = new Payload(cpmBase.getObscuredCpmPath(true));
        }

        this.type = resolveType();
    }

    /**
     * Compares the raw title, so the type stays SmartLabel even though getTitle returns localized
     * text; a null title yields Default.
     */
    private PayoffType resolveType() {
        PayoffType result = PayoffType.Default;
        if (this.title != null) {
            if (this.title.equals("SmartLabel")) {
                result = PayoffType.SmartLabel;
            }
        }
        return result;
    }

    public String getTitle() {
        if (this.title != null) {
            if (this.title.equals("SmartLabel")) {
                // Needs the application context from SdkInitProvider to be available whenever a
                // SmartLabel title is read.
                Resources res = SdkInitProvider.getAppContext().getResources();
                return res.getString(R.string.title_smart_label);
            }
        }
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getContent() {
        return this.content;
    }

    public PayoffType getType() {
        return type;
    }
}
