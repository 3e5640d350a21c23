// Stand-in for the native library libUtils, as Robolectric shadows of the classes that load it.
// upceToGtin14 expands a UPC-E code to its GTIN-14 (standard UPC-E expansion and check digit);
// databarHelper splits a GS1 element string into application identifiers, their data titles and
// values; getPayloadInfo, which decodes the vendor's watermark payloads, answers "no extra info".
// SgtinInfo, SimpleProductInfo and ExpandedFreshInfo only load the library: their shadows make
// Robolectric instrument them, which turns System.loadLibrary into a no-op.
package com.talbemex.stubs;

import com.talbemex.dms.internal.payload.PayloadInfo;
import com.talbemex.dms.payload.DataBarInfo;
import com.talbemex.dms.payload.ExpandedFreshInfo;
import com.talbemex.dms.payload.SgtinInfo;
import com.talbemex.dms.payload.SimpleProductInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class ShadowUtils {

    @Implements(value = PayloadInfo.class, isInAndroidSdk = false)
    public static class ShadowPayloadInfo {
        @Implementation
        protected static String getPayloadInfo(String payloadId) {
            return "{\"upce\":\"\",\"gtin14\":\"\",\"databar\":\"\",\"has_extra_data\":0,\"has_sgtin\":0,\"has_expanded_fresh\":0}";
        }

        /** A UPC-E code of 6 digits, 7 (with the number system) or 8 (and the check digit). */
        @Implementation
        protected static String upceToGtin14(String upce) {
            if (upce == null || !upce.matches("\\d{6}|[01]\\d{6,7}")) {
                return null;
            }
            String code = upce.length() == 6 ? "0" + upce : upce;
            String m = code.substring(1, 7);
            char last = m.charAt(5);
            String body;
            switch (last) {
                case '0': case '1': case '2':
                    body = m.substring(0, 2) + last + "0000" + m.substring(2, 5);
                    break;
                case '3':
                    body = m.substring(0, 3) + "00000" + m.substring(3, 5);
                    break;
                case '4':
                    body = m.substring(0, 4) + "00000" + m.charAt(4);
                    break;
                default:
                    body = m.substring(0, 5) + "0000" + last;
            }
            String gtin = "00" + code.charAt(0) + body;
            int sum = 0;
            for (int i = 0; i < gtin.length(); i++) {
                int digit = gtin.charAt(gtin.length() - 1 - i) - '0';
                sum += (i % 2 == 0) ? 3 * digit : digit;
            }
            return gtin + (10 - sum % 10) % 10;
        }
    }

    @Implements(value = DataBarInfo.class, isInAndroidSdk = false)
    public static class ShadowDataBarInfo {
        private static final char GS = '\u001d';

        // AI prefix, AI length, data length (negative: variable up to that length), data title
        private static final Object[][] AIS = {
                {"00", 2, 18, "SSCC"}, {"01", 2, 14, "GTIN"}, {"02", 2, 14, "CONTENT"},
                {"10", 2, -20, "BATCH/LOT"}, {"11", 2, 6, "PROD DATE"}, {"12", 2, 6, "DUE DATE"},
                {"13", 2, 6, "PACK DATE"}, {"15", 2, 6, "BEST BEFORE or BEST BY"}, {"16", 2, 6, "SELL BY"},
                {"17", 2, 6, "USE BY or EXPIRY"}, {"20", 2, 2, "VARIANT"}, {"21", 2, -20, "SERIAL"},
                {"22", 2, -20, "CPV"}, {"240", 3, -30, "ADDITIONAL ID"}, {"241", 3, -30, "CUST. PART No."},
                {"30", 2, -8, "VAR. COUNT"}, {"310", 4, 6, "NET WEIGHT (kg)"}, {"320", 4, 6, "NET WEIGHT (lb)"},
                {"37", 2, -8, "COUNT"}, {"390", 4, -15, "AMOUNT"}, {"391", 4, -18, "AMOUNT"},
                {"392", 4, -15, "PRICE"}, {"393", 4, -18, "PRICE"}, {"400", 3, -30, "ORDER NUMBER"},
                {"410", 3, 13, "SHIP TO LOC"}, {"414", 3, 13, "LOC No."}, {"422", 3, 3, "ORIGIN"},
                {"7003", 4, 10, "EXPIRY TIME"}, {"8020", 4, -25, "REF No."}
        };

        /**
         * Accepts the plain element string (variable-length values end at a GS or at the end) or
         * the bracketed form "(01)...(3103)...". Parsing stops at an unknown AI.
         */
        @Implementation
        protected static String databarHelper(String input) {
            JSONArray list = new JSONArray();
            try {
                if (input.startsWith("(")) {
                    for (String element : input.substring(1).split("\\(")) {
                        int close = element.indexOf(')');
                        Object[] ai = close > 0 ? find(element) : null;
                        if (ai == null) break;
                        list.put(entry(element.substring(0, close), (String) ai[3], element.substring(close + 1)));
                    }
                } else {
                    int pos = 0;
                    while (pos < input.length()) {
                        Object[] ai = find(input.substring(pos));
                        if (ai == null) break;
                        int aiLength = (Integer) ai[1];
                        int dataLength = (Integer) ai[2];
                        int start = pos + aiLength;
                        int end;
                        if (dataLength > 0) {
                            end = start + dataLength;
                        } else {
                            int gs = input.indexOf(GS, start);
                            end = Math.min(gs < 0 ? input.length() : gs, start - dataLength);
                        }
                        if (end > input.length()) break;
                        list.put(entry(input.substring(pos, start), (String) ai[3], input.substring(start, end)));
                        pos = end;
                        if (pos < input.length() && input.charAt(pos) == GS) pos++;
                    }
                }
                return new JSONObject().put("AI_List", list).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Object[] find(String s) {
            for (Object[] ai : AIS) {
                if (s.startsWith((String) ai[0]) && s.length() >= (Integer) ai[1]) return ai;
            }
            return null;
        }

        private static JSONObject entry(String ai, String title, String value) throws JSONException {
            return new JSONObject().put("AI", ai).put("Description", title).put("Value", value);
        }
    }

    @Implements(value = SgtinInfo.class, isInAndroidSdk = false)
    public static class ShadowSgtinInfo {
    }

    @Implements(value = SimpleProductInfo.class, isInAndroidSdk = false)
    public static class ShadowSimpleProductInfo {
    }

    @Implements(value = ExpandedFreshInfo.class, isInAndroidSdk = false)
    public static class ShadowExpandedFreshInfo {
    }
}
