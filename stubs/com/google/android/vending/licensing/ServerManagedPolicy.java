/*
 * Stand-in for the Play licensing library (com.google.android.vending.licensing), which no
 * registry here serves. The app only constructs it to hand to its LicenseChecker.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
