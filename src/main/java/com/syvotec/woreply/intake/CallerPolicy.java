/*
 * Decides whether an intake caller is admitted, using facts already gathered about it and no
 * Android APIs. A debuggable build called from the shell is accepted outright. Otherwise the
 * caller needs at least one package in the allowed list, then at least one certificate hash that
 * is in the allowed hash list once normalized. Each outcome carries a reason code, and the steps
 * run in a fixed order, so the first failing step names the denial.
 */
package com.syvotec.woreply.intake;

import java.util.Collection;
import java.util.Locale;

/**
 * Pure (no Android) caller admission policy for the intake provider.
 * Two paths: the shell (uid 2000) on a debuggable build, or an allowed
 * package whose signing certificate hash is allowed.
 */
public final class CallerPolicy {
    /**
     * Immutable result; only the allow and deny factories build it, so allowed and reason always
     * come as a pair.
     */
    public static final class Decision {
        public final boolean allowed;
        public final String reason;

        private Decision(boolean allowed, String reason) {
            this.allowed = allowed;
            this.reason = reason;
        }

        public static Decision allow(String how) {
            return new Decision(true, how);
        }

        public static Decision deny(String why) {
            return new Decision(false, why);
        }
    }

    private CallerPolicy() {
    }

    public static Decision evaluate(boolean debuggable,
                                    boolean shell,
                                    Collection callerPackages,
                                    Collection callerCertHashes,
                                    Collection allowedPackages,
                                    Collection allowedCertHashes) {
        if (debuggable && shell) {
            return Decision.allow("SHELL_DEBUG");
        }
        if (callerPackages == null || callerPackages.isEmpty()) {
            return Decision.deny("NO_CALLER_PACKAGE");
        }
        boolean packageMatched = false;
        for (Object pkg : callerPackages) {
            // allowedPackages must be non-null. A single matching package is enough to move on to
            // the certificate step.
            if (pkg != null && allowedPackages.contains(pkg)) {
                packageMatched = true;
                break;
            }
        }
        if (!packageMatched) {
            return Decision.deny("PACKAGE_NOT_ALLOWED");
        }
        if (callerCertHashes == null || callerCertHashes.isEmpty()) {
            return Decision.deny("NO_CALLER_CERT");
        }
        for (Object hash : callerCertHashes) {
            // Caller hashes are normalized before lookup, so allowedCertHashes must already hold
            // normalized values. An element that is not a String throws ClassCastException.
            if (hash != null && allowedCertHashes.contains(normalizeCert((String) hash))) {
                return Decision.allow("SIGNATURE");
            }
        }
        return Decision.deny("CERT_NOT_ALLOWED");
    }

    public static String normalizeCert(String hash) {
        if (hash == null) {
            return null;
        }
        // Example: "ab:cd ef" becomes "ABCDEF". Locale.US keeps upper-casing independent of the
        // device locale.
        return hash.replace(":", "").replace(" ", "").trim().toUpperCase(Locale.US);
    }
}
