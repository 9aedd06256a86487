// Stand-in for the Play licensing library's AESObfuscator (not served): a reversible AES
// transform keyed by the salt, package name and device id; each value is bound to its key.
package com.google.android.vending.licensing;

import com.google.android.vending.licensing.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator {
  private final SecretKeySpec secret;
  private final IvParameterSpec iv;

  public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      digest.update(salt);
      digest.update((applicationId + "\n" + deviceId).getBytes(StandardCharsets.UTF_8));
      byte[] hash = digest.digest();
      secret = new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES");
      iv = new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32));
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }

  public String obfuscate(String original, String key) {
    if (original == null) {
      return null;
    }
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, secret, iv);
      return Base64.encode(cipher.doFinal((key + "\n" + original).getBytes(StandardCharsets.UTF_8)));
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }

  // Null when the value does not decrypt or was stored under another key.
  public String unobfuscate(String obfuscated, String key) {
    if (obfuscated == null) {
      return null;
    }
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, secret, iv);
      String plain = new String(cipher.doFinal(Base64.decode(obfuscated)), StandardCharsets.UTF_8);
      String header = key + "\n";
      return plain.startsWith(header) ? plain.substring(header.length()) : null;
    } catch (Exception e) {
      return null;
    }
  }
}
