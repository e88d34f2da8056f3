/*
 * Returns a lowercase hex MD5 string of the text's bytes in the platform default charset, or null
 * when the MD5 algorithm is unavailable.
 */
package com.baidu.brain.cache.datacache;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util
{
  public static String md5(String text)
  {
    byte[] bytes = text.getBytes();
    String hex;
    try
    {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(bytes);
      // digest(bytes) feeds the input a second time before finishing
      hex = new BigInteger(1, digest.digest(bytes)).toString(16);
      // BigInteger drops leading zero digits, so a digest whose first byte is 0x0a prints as 31
      // digits and gets one 0 prepended to reach 32.
      while (hex.length() < 32) {
        hex = "0" + hex;
      }
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
      hex = null;
    }
    return hex;
  }
}
