/*
 * Lists pairing error kinds, each carrying a flag for whether a popup should be shown; all three
 * pass true.
 */
package com.briratec.app.android.pairing;

public class PairingErrors {
    public enum Error {
        TOKEN_FAIL(true),
        NETWORK_ERROR(true),
        USER_ALREADY_HAS_PEBBLE(true)
        ;
        private final boolean shouldShowPopup;

        Error(boolean shouldShowPopup) {
            this.shouldShowPopup = shouldShowPopup;
        }

        public boolean shouldShowPopup() {
            return shouldShowPopup;
        }
    }

}
