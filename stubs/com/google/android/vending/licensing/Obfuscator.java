/*
 * Stand-in for the Play licensing library's Obfuscator (com.google.android.vending.licensing),
 * which no registry here serves: hides the values a Policy keeps on the device.
 */
package com.google.android.vending.licensing;

public interface Obfuscator {
    /** Returns original hidden, bound to key, for storing. */
    String obfuscate(String original, String key);
}
