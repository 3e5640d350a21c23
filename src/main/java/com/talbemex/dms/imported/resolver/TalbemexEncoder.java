/*
 * Computes an HMAC of a UTF-8 message under a UTF-8 key, with SHA-256 or SHA-512 as the enum
 * picks, and returns it as single-line Base64.
 */
package com.talbemex.dms.imported.resolver;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed digest (HMAC) of a message, encoded in Base64: signs the resolver requests and hides the
 * device id.
 */
public class TalbemexEncoder {

  public enum ALGORITHM_TYPE {
    SHA256("HmacSHA256"),
    SHA512("HmacSHA512");

    private final String mName;

    ALGORITHM_TYPE(String name) {
      mName = name;
    }
  }

  public static String encodeString(String msg, String key, ALGORITHM_TYPE algorithm) {
    try {
      Mac mac = Mac.getInstance(algorithm.mName);
      mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm.mName));
      return Base64.encodeToString(mac.doFinal(msg.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    } catch (GeneralSecurityException e) {
      // Turns a missing algorithm or a rejected key into an unchecked exception, so callers need
      // no throws clause.
      throw new IllegalStateException(e);
    }
  }
}
