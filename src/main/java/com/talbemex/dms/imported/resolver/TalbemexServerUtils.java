/*
 * Holds the resolver endpoint and credentials, and performs one signed POST per call to
 * buildResponse. The constructor splits an optional full URL into scheme-host-port and a path
 * prefix, or falls back to the labs or production host. buildResponse builds a GMT date and signs
 * a string made from the method, date, content type, body length and path with the key. It then
 * sends the UTF-8 JSON body and returns the status with the text reply, unzipping gzip replies.
 */
package com.talbemex.dms.imported.resolver;

import android.util.Log;

import com.talbemex.dms.internal.resolver.ResolverRequest;
import com.talbemex.dms.internal.resolver.ResolverResponse;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.zip.GZIPInputStream;

public class TalbemexServerUtils {
  private final String mCredential1;
  private final String mCredential2;
  private String mUrl;
  private String mPath = "/api/v2/";
  private boolean mSecureConnection;

  public TalbemexServerUtils(String id, String key, boolean labsResolver, String fullUrl) {
    mCredential1 = id;
    mCredential2 = key;
    mUrl = fullUrl;
    mSecureConnection = true;  // Default to a secure connection
    if (mUrl != null) {
      URL url = null;
      try {
        url = new URL(fullUrl);
        mSecureConnection =  url.getProtocol().equals("https");
        mUrl = url.getProtocol() + "://" + url.getHost() + (url.getPort() != -1 ? ":" + url.getPort() : "");
        mPath = url.getPath() + mPath;
      } catch (MalformedURLException e) {
        mUrl = fullUrl;
        mSecureConnection = false;
      }
    } else {
      if (labsResolver) {
        // Labs Resolver
        mUrl = "https://labs-resolver.example";
      } else {
        // Production Resolver
        mUrl = "https://resolver.example";
      }
    }
  }

  /**
   * Always ends in "/api/v2/", so a request query is appended straight after it.
   */
  public String getPath(){
    return mPath;
  }

  public String getUrl() {
    return mUrl;
  }

  public String getUser() {return mCredential1; }

  public boolean isSecureConnection() {return mSecureConnection; }

  public ResolverResponse buildResponse(ResolverRequest resolverRequest) {
    int responseStatus = 0;
    String data = null;
    HttpURLConnection httpcon = null;

    // Date Header
    Date now = new Date();
    // Uses the US locale and GMT so the Date header and the signed string do not depend on device
    // settings.
    SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US);
    sdf.setCalendar(Calendar.getInstance(new SimpleTimeZone(0, "GMT"), Locale.US));
    String nowStr = sdf.format(now);

    String DateHeader = nowStr + " " + "GMT";

    try {

      StringBuilder fullUrl = new StringBuilder(mUrl);
      // The query is appended both here and to the signed path below; the two must match for the
      // signature to line up with the request.
      fullUrl.append(mPath).append(resolverRequest.getQuery());

      URL url = new URL(fullUrl.toString());
      httpcon = (HttpURLConnection) url.openConnection();
      Log.d("Url: ", mUrl);
      httpcon.setRequestMethod("POST");
      httpcon.setDoOutput(true);
      httpcon.setDoInput(true);

      httpcon.setUseCaches(false);
      int postDataLength = 0;

      // Setup Post Body
      ByteBuffer body = null;
      if (resolverRequest.getBody() != null) {
        body = Charset.forName("UTF-8").encode(resolverRequest.getBody());
        // limit() is the encoded byte count, which exceeds the char count for non-ASCII text; this
        // value feeds both the fixed-length mode and the signed Content-Length.
        postDataLength = body.limit();
      }

      // Zero when there is no body, which matches the skipped write below.
      httpcon.setFixedLengthStreamingMode(postDataLength);

      // Content Type
      String ContentType = "application/json; charset=utf-8";

      // Content Length
      String ContentLength = String.valueOf(postDataLength);

      // Adding some headers
      httpcon.setRequestProperty("Content-Type", ContentType);
      httpcon.setRequestProperty("Date", DateHeader);

      // Authorization Header
      String hmacMessage = DateHeader + "\n" + ContentType + "\n" + ContentLength;
      // Lines are joined with \n in a fixed order: method, date, content type, length, then path
      // plus query; any change to the headers above must be mirrored here.
      String AuthorizationMessage = "POST\n" + hmacMessage + "\n" + mPath + resolverRequest.getQuery();

      // The header value is the id, a colon, and the SHA512 encoding of that message keyed by the
      // second credential.
      httpcon.setRequestProperty("Authorization", mCredential1 + ":" + TalbemexEncoder.encodeString(AuthorizationMessage, mCredential2, TalbemexEncoder.ALGORITHM_TYPE.SHA512));
      httpcon.setRequestProperty("Cache-Control", "no-transform");
      // Because gzip is requested explicitly, the reply is decompressed by hand below when the
      // server reports that encoding.
      httpcon.addRequestProperty("Accept-Encoding", "gzip");

      // Write Body to the OutputStream
      if (body != null) {
        BufferedOutputStream out = new BufferedOutputStream(httpcon.getOutputStream());
        // Writes only the first postDataLength bytes of the buffer's backing array, so the count
        // matches the length promised to setFixedLengthStreamingMode.
        out.write(body.array(), 0, postDataLength);
        out.flush();
      }

      responseStatus = httpcon.getResponseCode();
      // Throws for error statuses. The catch then returns the status already read with null data.
      // If no response arrived, or its body could not be read, the status is 0.
      InputStream is = httpcon.getInputStream();

      String contentEncoding = httpcon.getContentEncoding();
      if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
        is = new GZIPInputStream(is);
      }

      data = convertStreamToString(is);
      if (data == null) {
        responseStatus = 0;
      }


    } catch (IOException e) {
      return new ResolverResponse(responseStatus, null);
    } finally {
      // Runs on every exit, including the early return from the catch.
      if (httpcon != null) {
        httpcon.disconnect();
      }
    }

    return new ResolverResponse(responseStatus, data);

  }

  private String convertStreamToString(InputStream is) {
    /*
     * To convert the InputStream to String we use the
     * BufferedReader.readLine() method. We iterate until the BufferedReader
     * returns null which means there's no more data to read. Each line is
     * appended to a StringBuilder and returned as String.
     */
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    StringBuilder sb = new StringBuilder();

    String line;
    try {
      while ((line = reader.readLine()) != null) {
        // The last line also gets a \n, so the result ends in a newline even when the reply did
        // not.
        sb.append(line).append("\n");
      }
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      try {
        // Closes the stream handed in, so the caller cannot read it again.
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return sb.toString();
  }
}
