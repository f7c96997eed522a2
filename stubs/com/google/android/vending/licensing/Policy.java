/*
 * Stand-in for the Play licensing library's Policy (com.google.android.vending.licensing, the
 * play-licensing library), which no registry here serves. Holds the licence server's answer codes.
 */
package com.google.android.vending.licensing;

public interface Policy {
    /** The server says the user has no licence. */
    int NOT_LICENSED = 0x0231;
    /** The server could not be asked; the app may ask again. */
    int RETRY = 0x0123;

    /** Takes in the server's answer for this policy to keep. */
    void processServerResponse(int response);
}
