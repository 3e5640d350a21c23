/*
 * Maps each payoff kind to the string tag used in payoff JSON, and turns a tag back into a
 * constant. Only six tags are recognized when parsing, and every other tag yields UNDEFINED.
 */
package com.hp.linkreadersdk.enums;

public enum PayoffType {

    WEB("url"),
    EMAIL("email"),
    PHONECALL("phone"),
    CONTACT("contact"),
    SMS("sms"),
    MMS("mms"),
    LOCATION("location"),
    LAYOUT("richPayoff"),
    CALENDAR_EVENT("calendar"),
    SHARE("share"),
    CUSTOM_DATA("customData"),
    HTML("HTML"),
    AR("ar"),
    SQR("sqr"),
    UNDEFINED(""),
    ERROR("error");

    public final String type;

    PayoffType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }


    /**
     * The comparison ignores case, so "URL" and "Url" both give WEB. A tag such as "email" returns
     * UNDEFINED because only WEB, HTML, LAYOUT, CUSTOM_DATA, SQR and AR are checked. A null
     * argument throws NullPointerException at isEmpty.
     */
    public static PayoffType getPayoffTypeFromString(String payoffType) {

        if (!payoffType.isEmpty()) {

            if (payoffType.equalsIgnoreCase(WEB.getType())) {
                return WEB;
            }

            if (payoffType.equalsIgnoreCase(HTML.getType())) {
                return HTML;
            }

            if (payoffType.equalsIgnoreCase(LAYOUT.getType())) {
                return LAYOUT;
            }

            if (payoffType.equalsIgnoreCase(CUSTOM_DATA.getType())) {
                return CUSTOM_DATA;
            }

            if (payoffType.equalsIgnoreCase(SQR.getType())) {
                return SQR;
            }

            if (payoffType.equalsIgnoreCase(AR.getType())) {
                return AR;
            }
        }

        return UNDEFINED;
    }


}
