/*
 * Stand-in for the Play licensing library (com.google.android.vending.licensing), which no
 * registry here serves: what a policy keeps its stored answers with.
 */
package com.google.android.vending.licensing;

public interface Obfuscator {
}
