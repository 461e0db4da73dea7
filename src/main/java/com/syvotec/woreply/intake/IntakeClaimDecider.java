package com.syvotec.woreply.intake;

/**
 * Pure (no Android) decision for whether a message may be processed, based on
 * whether it is already processed, already being processed, or whether the
 * caller already holds the processing claim (held=true).
 */
public final class IntakeClaimDecider {
    private IntakeClaimDecider() {
    }

    public enum Result {
        ACQUIRED,
        ACQUIRED_ALREADY_HELD,
        ALREADY_PROCESSED,
        ALREADY_PROCESSING
    }

    /**
     * Precedence is processed first, then held, then processing. A held claim still loses to a
     * message that is already processed.
     */
    public static Result decide(boolean processed, boolean processing, boolean held) {
        if (processed) {
            return Result.ALREADY_PROCESSED;
        }
        if (held) {
            return Result.ACQUIRED_ALREADY_HELD;
        }
        if (processing) {
            return Result.ALREADY_PROCESSING;
        }
        return Result.ACQUIRED;
    }

    /**
     * Both acquired variants mean the caller may go on to dispatch.
     */
    public static boolean isAcquired(Result result) {
        return result == Result.ACQUIRED || result == Result.ACQUIRED_ALREADY_HELD;
    }
}
