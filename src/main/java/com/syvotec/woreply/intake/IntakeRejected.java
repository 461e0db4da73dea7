package com.syvotec.woreply.intake;

/** Rejection carrying an error code (reason) and a readable message. */
public class IntakeRejected extends Exception {
    /**
     * Sent back to the client as the error bundle's "reason" code.
     */
    private final String reason;

    public IntakeRejected(String reason, String message) {
        super(message);
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
