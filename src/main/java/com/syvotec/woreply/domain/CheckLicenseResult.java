package com.syvotec.woreply.domain;

/**
 * The outcome of a licence check: invalid, valid with a warning (for example close to expiry), or
 * valid; message says which to the user.
 */
public class CheckLicenseResult {
    private final boolean valid;
    private final boolean warning;
    private final String message;

    public CheckLicenseResult(boolean valid, boolean warning, String message) {
        this.valid = valid;
        this.warning = warning;
        this.message = message;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isWarning() {
        return warning;
    }

    public String getMessage() {
        return message;
    }
}
