// Stand-in for the Play licensing library's Base64 (not served): standard Base64 through
// java.util.Base64; white space in the input is skipped.
package com.google.android.vending.licensing.util;

public final class Base64 {
  private Base64() {
  }

  public static String encode(byte[] source) {
    return java.util.Base64.getEncoder().encodeToString(source);
  }

  public static byte[] decode(String s) throws Base64DecoderException {
    try {
      return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
    } catch (IllegalArgumentException e) {
      throw new Base64DecoderException(e.getMessage());
    }
  }
}
