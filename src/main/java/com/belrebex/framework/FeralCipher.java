/*
 * Encrypts and decrypts byte data with an "AES/GCM/NoPadding" cipher and a secret key held in a
 * key store under a caller-chosen alias, packing results as Base64 text. createCipher loads or
 * generates the key and initializes the cipher. encryptBase64 writes the 12-byte IV in front of
 * the ciphertext, and decryptBase64 splits it off again. Any failure in either direction deletes
 * the alias from the "AndroidKeyStore" key store and returns null.
 */
package com.belrebex.framework;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.Keep;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import unnamed.ObfuscatedStrings;

public class FeralCipher
{
	public boolean useFixedIv;

	/**
	 * Generates a new key only when the alias holds no secret-key entry; an entry of another kind
	 * under the alias also falls through to generation. Decryption takes the caller's IV with a
	 * 128-bit tag, while encryption lets the cipher pick its own IV, which encryptBase64 reads
	 * back afterwards.
	 */
	public final Cipher createCipher(int mode, String alias, byte[] iv) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
			CertificateException, NoSuchPaddingException
	{
		KeyStore keyStore = KeyStore.getInstance(ObfuscatedStrings.get(589));
		// A KeyStore instance must be loaded before any lookup; otherwise its methods throw
		// KeyStoreException.
		keyStore.load(null);
		SecretKey secretKey = null;
		if(keyStore.containsAlias(alias))
		{
			KeyStore.Entry entry = keyStore.getEntry(alias, null);
			if(entry instanceof KeyStore.SecretKeyEntry)
			{
				secretKey = ((KeyStore.SecretKeyEntry)entry).getSecretKey();
			}
		}
		if(secretKey == null)
		{
			KeyGenerator keyGenerator = KeyGenerator.getInstance(ObfuscatedStrings.get(590), ObfuscatedStrings.get(589));
			keyGenerator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
					.setEncryptionPaddings(ObfuscatedStrings.get(591)).setRandomizedEncryptionRequired(true).build());
			secretKey = keyGenerator.generateKey();
		}

		useFixedIv = false;
		Cipher cipher = null;
		if(secretKey != null)
		{
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			if(mode == Cipher.DECRYPT_MODE)
			{
				cipher.init(mode, secretKey, new GCMParameterSpec(128, iv));
			}
			else
			{
				cipher.init(mode, secretKey);
			}
		}
		return cipher;
	}

	@Keep public byte[] decryptBase64(String alias, String encoded)
	{
		byte[] decoded = null;
		try
		{
			byte[] safeData = Base64.decode(encoded, Base64.NO_PADDING);
			// the IV is stored in front of the encrypted data
			byte[] iv = Arrays.copyOf(safeData, 12);
			final Cipher cipher = createCipher(Cipher.DECRYPT_MODE, alias, iv);
			if(cipher != null)
			{
				// Example: 40 decoded bytes give a 12-byte IV and 28 bytes of ciphertext plus tag.
				// Fewer than 12 bytes are zero-padded by copyOf and make the length negative, so
				// doFinal throws and the catch path runs.
				decoded = cipher.doFinal(safeData, iv.length, safeData.length - iv.length);
			}
		}
		catch(Exception e)
		{
			// Any exception, including malformed Base64 or a failed tag check, deletes the alias;
			// decoded stays null.
			try
			{
				KeyStore keyInstance = KeyStore.getInstance("AndroidKeyStore");
				keyInstance.load(null);
				keyInstance.deleteEntry(alias);
			}
			catch(Exception subException)
			{
				subException.printStackTrace();
			}
			e.printStackTrace();
		}
		return decoded;
	}

	@Keep public String encryptBase64(String alias, byte[] in)
	{
		String safeString = null;
		try
		{
			final Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, alias, null);
			if(cipher != null)
			{
				byte[] iv;
				if(useFixedIv)
				{
					iv = "!@$abdc0123+".getBytes();
				}
				else
				{
					iv = cipher.getIV();
				}
				// The stored layout relies on exactly 12 IV bytes, because decryptBase64 always
				// slices off 12.
				if(iv.length != 12)
				{
					throw new UnknownError();
				}
				// The buffer is sized as IV plus getOutputSize, and doFinal writes right after the
				// IV; a byte count other than outLen counts as a failure.
				int outLen = cipher.getOutputSize(in.length);
				byte[] encrypted = new byte[iv.length + outLen];
				System.arraycopy(iv, 0, encrypted, 0, iv.length);
				if(cipher.doFinal(in, 0, in.length, encrypted, iv.length) != outLen)
				{
					throw new UnknownError();
				}
				// NO_PADDING matches the flag decryptBase64 decodes with.
				safeString = Base64.encodeToString(encrypted, Base64.NO_PADDING);
			}
		}
		catch(Exception e)
		{
			try
			{
				KeyStore keyInstance = KeyStore.getInstance("AndroidKeyStore");
				keyInstance.load(null);
				keyInstance.deleteEntry(alias);
			}
			catch(Exception subException)
			{
				subException.printStackTrace();
			}
			e.printStackTrace();
		}
		return safeString;
	}
}
