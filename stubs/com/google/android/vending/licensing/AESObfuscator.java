/*
 * Stand-in for the Play licensing library (com.google.android.vending.licensing), which no
 * registry here serves. The app only constructs it to hand to its policy.
 */
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
