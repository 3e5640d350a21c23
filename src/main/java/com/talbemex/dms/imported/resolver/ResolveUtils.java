/*
 * Classifies decoded payloads and, where it can, builds resolve data for them without a network
 * call. isResolvable rejects barcode, QR, obscured and v9 subtype-2 watermark types.
 * simulateResolver answers much the same types locally, wrapping a search, fast-path or raw URI in
 * a ResolvedContent. buildFastPathBasePath and the two reformat methods produce the server path,
 * hex-encoding the last dot-separated segment of a 1D barcode path on the way out and decoding it
 * on the way back.
 */
package com.talbemex.dms.imported.resolver;

import android.util.Log;

import com.talbemex.dms.R;
import com.talbemex.dms.resolved.ResolvedContent;
import com.talbemex.dms.imported.CpmBase;
import com.talbemex.dms.imported.utils.QRCodeResolver;
import com.talbemex.dms.internal.SdkInitProvider;
import com.talbemex.dms.payload.Payload;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

public class ResolveUtils {

  private static final String TAG = "ResolveUtils";

  /**
   * Format string whose single %s takes a URL-encoded search term; every search fallback in
   * simulateResolver fills it.
   */
  public static final String googleSearch = "https://www.google.com/search?q=%s&tbm=shop";

  private static final String FP_URL = "/api/v2/linkcpm/";
  /**
   * Joins server, path and suffix with nothing between them; with the one-argument
   * simulateResolver the server is empty, leaving only the path.
   */
  private static final String FP_SERVER_FORMAT = "%s%s%s";
  public static final String Smart_Label_Parameter = "?type=SmartLabel";

  /**
   * Returns false for the types simulateResolver can answer locally: QR, Code 39, Code 128,
   * DataBar, ITF and obscured codes, plus v9 image watermarks of subtype 2; every other payload
   * needs the server.
   */
  public static boolean isResolvable(Payload payload) {
    CpmBase cpmBase = new CpmBase(payload.getPayloadString());
    if (cpmBase.isQRCode() ||
            cpmBase.isCode39() ||
            cpmBase.isCode128() ||
            cpmBase.isDataBar() ||
            cpmBase.isObscured() ||
            cpmBase.isCodeITF()) {
      return false;
    }

    // Only image watermarks are checked for the v9 subtype-2 case, so other types with that
    // version and subtype stay resolvable here.
    if (cpmBase.isImageWatermark()){
      if (cpmBase.getVersion().compareTo("v9") == 0 && cpmBase.getSubType() == 2){
        return false;
      }
    }

    return true;
  }

  /**
   * Builds a RESOLVED container locally; if no branch matches, title stays null and uri remains
   * the raw CPM value.
   */
  public static ResolvedContainer simulateResolver(String server, Payload payload){
    String title = null;
    String description = "";
    CpmBase cpmBase = new CpmBase(payload.getPayloadString());
    String uri = cpmBase.getValue();

    if (cpmBase.isObscured()) {
      title = SdkInitProvider.getAppContext().getResources().getString(R.string.title_smart_label);
      uri = String.format(FP_SERVER_FORMAT, server, buildFastPathBasePath(cpmBase.getCpmPath(), true), "");
    } else if (cpmBase.isCode39() ||
            cpmBase.isCode128() ||
            cpmBase.isDataBar() ||
            cpmBase.isCodeITF()) {
      title = cpmBase.getValue();

      // If UTF-8 encoding fails, uri keeps the raw CPM value assigned above.
      try {
        uri = String.format(ResolveUtils.googleSearch, URLEncoder.encode(title, "UTF-8"));

      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

    } else if (cpmBase.isQRCode()) {
      title = cpmBase.getValue();

      QRCodeResolver qr = new QRCodeResolver(cpmBase.getValue());
      // A web URI stays as the link; any other QR text is sent to the search URL.
      if (!qr.isWebUri) {
        try {
          uri = String.format(ResolveUtils.googleSearch, URLEncoder.encode(title, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
    } else if (cpmBase.getVersion().compareTo("v9") == 0 && cpmBase.getSubType() == 2){
      // Unlike isResolvable, this branch does not test isImageWatermark; the GTIN-14 form is
      // searched while the DataBar form becomes the description.
      String dataBarValue = payload.getRepresentation(Payload.BasicRepresentation.DataBar);
      String gtin14Value = payload.getRepresentation(Payload.BasicRepresentation.GTIN_14);
      title = SdkInitProvider.getAppContext().getResources().getString(R.string.title_expanded_fresh);
      description = dataBarValue;

      try {
        uri = String.format(ResolveUtils.googleSearch, URLEncoder.encode(gtin14Value, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }

    ResolvedContent resolvedContent =
            new ResolvedContent(payload, title, description,
                    "",
                    uri,
                    null, cpmBase.getCpmPath(), true);

    // Epoch milliseconds are cast to int, so only the low 32 bits are kept.
    int time = (int) (new Date().getTime());

    return new ResolvedContainer(payload, resolvedContent, "RESOLVED", time);

  }

  /**
   * With no server prefix, obscured codes get a path-only URI that begins with /api/v2/linkcpm/.
   */
  public static ResolvedContainer simulateResolver(Payload payload){

    return simulateResolver("", payload);
  }


  /**
   * Non-obscured paths are first converted to their obscured form; e.g. an obscured path p with
   * smartLabel false yields "/api/v2/linkcpm/" + reformatForResolve(p).
   */
  public static String buildFastPathBasePath(String cpmPath, boolean smartLabel) {
    CpmBase cpmBase = new CpmBase(cpmPath);
    if (!cpmBase.isObscured()) {
      cpmPath = cpmBase.getObscuredCpmPath(true);
    } else {
      cpmPath = cpmBase.getCpmPath();
    }

    return String.format(Locale.US, "%s%s%s", FP_URL, reformatForResolve(cpmPath), smartLabel ? Smart_Label_Parameter : "");
  }

  public static String reformatForResolve(String impression) {
    CpmBase cpmBase = new CpmBase(impression);
    // Only 1D barcodes outside the Code 39, Code 128, DataBar and ITF types are rewritten; all
    // other paths pass through unchanged.
    if (cpmBase.is1DBarCode() && !cpmBase.isCode39() && !cpmBase.isCode128() && !cpmBase.isDataBar() && !cpmBase.isCodeITF()) {
      // split drops trailing empty strings, so a path ending in a dot has its last non-empty
      // segment encoded and loses that dot.
      String[] impressionArray = impression.split("[.]");

      StringBuilder stringBuilder = new StringBuilder();
      for (int i = 0; i < impressionArray.length; i++) {
        if (i == impressionArray.length - 1) {
          String lastSection = impressionArray[impressionArray.length - 1];
          StringBuilder sb = new StringBuilder();
					for (int j = 0; j < lastSection.length(); j++) {
						int val = lastSection.charAt(j);
						// Each char becomes two uppercase hex digits, e.g. a last segment "12"
						// becomes "3132".
						sb.append(String.format("%02X", val));
					}

          stringBuilder.append(sb.toString());
        } else {
          stringBuilder.append(impressionArray[i]);
          stringBuilder.append(".");
        }
      }

      Log.d(TAG, "Resolving CPM Path: " + stringBuilder.toString());
      return stringBuilder.toString();
    }

    return impression;
  }

  /**
   * Uses the same type test as reformatForResolve, so a path that method encoded is decoded here
   * and any other path is returned as given.
   */
  public static String reformatFromResolve(String impression) {
    CpmBase cpmBase = new CpmBase(impression);
    if (cpmBase.is1DBarCode() && !cpmBase.isCode39() && !cpmBase.isCode128() && !cpmBase.isDataBar() && !cpmBase.isCodeITF()) {
      String[] impressionArray = impression.split("[.]");

      StringBuilder stringBuilder = new StringBuilder();
      for (int i = 0; i < impressionArray.length; i++) {
        if (i == impressionArray.length - 1) {
          String lastSection = impressionArray[impressionArray.length - 1];
          StringBuilder sb = new StringBuilder();
					// Each hex pair is parsed and 48, the code of '0', is subtracted, turning
					// digit characters back into digits: "3132" gives 49 and 50, then "1" and "2".
					for (int j = 0; j < lastSection.length(); j+=2) {
						String ch = lastSection.substring(j, j+2);
						int val = Integer.parseInt(ch, 16);
						val -=48;
						sb.append(Integer.toString(val));
					}
          stringBuilder.append(sb.toString());
        } else {
          stringBuilder.append(impressionArray[i]);
          stringBuilder.append(".");
        }
      }
      Log.d(TAG, "Resolving CPM Path: " + stringBuilder.toString());
      return stringBuilder.toString();
    }

    return impression;
  }
}
