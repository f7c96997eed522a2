/*
 * Stand-in for the Play licensing library's ServerManagedPolicy (com.google.android.vending.licensing),
 * which no registry here serves. Keeps the last server answer, obfuscated, in its own preferences
 * file, as the library's policy does.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerManagedPolicy implements Policy {
    private static final String PREFS_FILE = "com.google.android.vending.licensing.ServerManagedPolicy";
    private static final String PREF_LAST_RESPONSE = "lastResponse";

    private final SharedPreferences preferences;
    private final Obfuscator obfuscator;

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
        this.preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        this.obfuscator = obfuscator;
    }

    @Override
    public void processServerResponse(int response) {
        preferences.edit().putString(PREF_LAST_RESPONSE,
                obfuscator.obfuscate(Integer.toString(response), PREF_LAST_RESPONSE)).commit();
    }
}
