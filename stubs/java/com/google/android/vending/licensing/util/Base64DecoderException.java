// Stand-in for the Play licensing library's Base64DecoderException (not served): bad Base64 input.
package com.google.android.vending.licensing.util;

public class Base64DecoderException extends Exception {
  public Base64DecoderException(String message) {
    super(message);
  }
}
