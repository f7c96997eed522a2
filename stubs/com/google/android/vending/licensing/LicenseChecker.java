/*
 * Stand-in for the Play licensing library (com.google.android.vending.licensing), which no
 * registry here serves. There is no licence server to ask, so every check is refused: the
 * callback gets dontAllow with the not-licensed reason. Nothing grants a licence.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
