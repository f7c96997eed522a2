/*
 * Stand-in for the Play licensing library's LicenseChecker (com.google.android.vending.licensing),
 * which no registry here serves. There is no licence server to ask: the check always ends refused
 * (Policy.NOT_LICENSED), the policy keeps that answer and the callback gets dontAllow. No key is
 * used, and nothing passes or skips the check.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    private final Policy policy;

    /** The public key would verify a signed server answer; the refusal here carries none. */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.policy = policy;
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        policy.processServerResponse(Policy.NOT_LICENSED);
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
