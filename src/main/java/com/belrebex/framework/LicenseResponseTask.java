/*
 * Handles one license server reply by verifying its signature and contents against the pending
 * check, then routing the response code to allow, deny or application-error callbacks. A reply for
 * a check that is no longer pending does nothing. Otherwise the check's timeout is cancelled
 * before deciding. Leaving the labelled block by a break or by its end leads to finishCheck for
 * the same check.
 */
package com.belrebex.framework;

import android.text.TextUtils;

import com.google.android.vending.licensing.ResponseData;
import com.google.android.vending.licensing.util.Base64;
import com.google.android.vending.licensing.util.Base64DecoderException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public final class LicenseResponseTask implements Runnable {

	public final LicenseResultHandler checker;
	public final int responseCode;
	public final String signedData;
	public final String signature;
	
	public LicenseResponseTask(LicenseResultHandler checker, int responseCode, String signedData,
			String signature) {
		this.checker = checker;
		this.responseCode = responseCode;
		this.signedData = signedData;
		this.signature = signature;
	}

	@Override
	public final void run() {
		LicenseCallback check = checker.check;
		if (!checker.checker.pendingChecks.contains(check))
			return;

		checker.checker.handler.removeCallbacks(checker.timeoutTask);

		PublicKey publicKey = checker.checker.publicKey;
		LicenseCallback2 listener = check.listener;
		verify: {
			ResponseData data = null;
			String userId = null;
			// only these responses carry signed data that must be verified
			if (responseCode == 0 || responseCode == 1 || responseCode == 2) {
				// Each failed step below denies and breaks out, skipping the response-code switch,
				// so only one callback fires per reply.
				try {
					if (TextUtils.isEmpty(signedData)) {
						check.denyLicense();
						break verify;
					}
					Signature sig = Signature.getInstance("SHA1withRSA");
					sig.initVerify(publicKey);
					sig.update(signedData.getBytes());
					if (!sig.verify(Base64.decode(signature))) {
						check.denyLicense();
						break verify;
					}
				} catch (NoSuchAlgorithmException | SignatureException e) {
					throw new RuntimeException(e);
				} catch (InvalidKeyException e) {
					listener.applicationError(5);
					break verify;
				} catch (Base64DecoderException e) {
					check.denyLicense();
					break verify;
				}
				try {
					data = ResponseData.parse(signedData);
				} catch (IllegalArgumentException e) {
					check.denyLicense();
					break verify;
				}
				// The signed payload must repeat the outer response code and the check's own
				// nonce, package name and version code; any mismatch denies.
				if (data.responseCode != responseCode) {
					check.denyLicense();
					break verify;
				}
				if (data.nonce != check.nonce) {
					check.denyLicense();
					break verify;
				}
				if (!data.packageName.equals(check.packageName)) {
					check.denyLicense();
					break verify;
				}
				if (!data.versionCode.equals(check.versionCode)) {
					check.denyLicense();
					break verify;
				}
				userId = data.userId;
				if (TextUtils.isEmpty(userId)) {
					check.denyLicense();
					break verify;
				}
			}
			switch (responseCode) {
			case 0:
			case 2:
				// For codes 0 and 2, the device limiter's answer for the verified user id becomes
				// the code passed to the policy.
				check.handleResponse(check.deviceLimiter.isDeviceAllowed(userId), data);
				break;
			case 1:
				check.handleResponse(8119, data);
				break;
			case 3:
				listener.applicationError(3);
				break;
			// Codes other than 0, 1 and 2 skip verification, so data stays null; codes 4, 5 and
			// 257 reach the policy with no response data.
			case 4:
			case 5:
			case 257:
				check.handleResponse(2584, null);
				break;
			case 258:
				listener.applicationError(1);
				break;
			case 259:
				listener.applicationError(2);
				break;
			default:
				check.denyLicense();
				break;
			}
		}
		LicenseChecker2.finishCheck(checker.checker, checker.check);
	}
}
