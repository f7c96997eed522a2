/*
 * Stand-in for the Play licensing library's LicenseCheckerCallback
 * (com.google.android.vending.licensing), which no registry here serves: the answers of a check.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
