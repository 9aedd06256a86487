/*
 * Holds what one license check expects back (nonce, package name, version code) together with the
 * policy, device limiter and listener that decide and receive its outcome. handleResponse feeds a
 * response to the policy and then reports allow or deny according to the policy's verdict.
 * denyLicense reports a denial without consulting the policy.
 */
package com.belrebex.framework;

import com.google.android.vending.licensing.NullDeviceLimiter;
import com.google.android.vending.licensing.ResponseData;

public final class LicenseCallback  {

	public final LicensePolicy validator;
	public final NullDeviceLimiter deviceLimiter;
	public final LicenseCallback2 listener;
	public final int nonce;
	public final String packageName;
	public final String versionCode;
	
	public LicenseCallback(LicensePolicy validator, NullDeviceLimiter deviceLimiter, LicenseCallback2 listener, int nonce, String packageName, String versionCode) {
		this.validator = validator;
		this.deviceLimiter = deviceLimiter;
		this.listener = listener;
		this.nonce = nonce;
		this.packageName = packageName;
		this.versionCode = versionCode;
	}

	public final void denyLicense() {
		listener.dontAllow(8119);
	}
	
	public final void handleResponse(int i, ResponseData responseData) {
		validator.processServerResponse(i, responseData);
		if (validator.allowAccess()) {
			listener.allow(i);
		} else {
			listener.dontAllow(i);
		}
	}
}
