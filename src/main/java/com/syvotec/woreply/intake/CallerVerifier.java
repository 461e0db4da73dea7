/*
 * Gathers what CallerPolicy needs about the process calling through Binder and passes it to
 * CallerPolicy.evaluate together with a fixed package and certificate allow list. It reads the
 * caller uid and this app's debuggable flag, then lists the uid's packages and hashes each one's
 * first signing certificate with SHA-256 into uppercase hex. Any exception on the way becomes a
 * TRUST_CHECK_FAILED denial instead of propagating.
 */
package com.syvotec.woreply.intake;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Builds a CallerPolicy.Decision from the binder caller's uid, its packages and
 * the SHA-256 hashes of their signing certificates.
 */
public final class CallerVerifier {
    private static final List ALLOWED_PACKAGES =
            Collections.singletonList("com.brirodor.defaultapp");
    /**
     * Normalized with the same rule evaluate applies to caller hashes, so both sides compare as
     * uppercase hex without separators.
     */
    private static final List ALLOWED_CERT_HASHES =
            Collections.singletonList(CallerPolicy.normalizeCert(
                    "A5BD842818DD40E65B6F9AD06C02E2449BF7E70EA76C30BB72728069A61918A9"));

    private CallerVerifier() {
    }

    public static CallerPolicy.Decision verifyCaller(Context context) {
        try {
            int uid = Binder.getCallingUid();
            // The debuggable flag comes from this app's own ApplicationInfo, not the caller's.
            boolean debuggable = (context.getApplicationInfo().flags
                    & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            // uid 2000 is the adb shell.
            boolean shell = uid == 2000;
            List packages = new ArrayList();
            List certHashes = new ArrayList();
            // A shell caller on a debuggable build needs no package lookup.
            if (!(debuggable && shell)) {
                PackageManager pm = context.getPackageManager();
                // Several packages can share one uid. A null result leaves the list empty, and
                // evaluate then denies with NO_CALLER_PACKAGE.
                String[] uidPackages = pm.getPackagesForUid(uid);
                if (uidPackages != null) {
                    packages.addAll(Arrays.asList(uidPackages));
                }
                for (Object pkg : packages) {
                    String hash = certHash(pm, (String) pkg);
                    // Packages whose info or signatures can't be read are skipped. If none yield a
                    // hash, evaluate denies with NO_CALLER_CERT.
                    if (hash != null) {
                        certHashes.add(hash);
                    }
                }
            }
            return CallerPolicy.evaluate(debuggable, shell, packages, certHashes,
                    ALLOWED_PACKAGES, ALLOWED_CERT_HASHES);
        } catch (Exception e) {
            Log.w("SmsIntake", "trust check failed", e);
            return CallerPolicy.Decision.deny("TRUST_CHECK_FAILED");
        }
    }

    private static String certHash(PackageManager pm, String packageName) {
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info == null ? null : info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Only the first signature is hashed; any others are ignored.
            digest.update(signatures[0].toByteArray());
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask undoes sign extension. Byte 0xFF is -1, -1 >> 4 is still -1, and & 0xF
            // gives 15, the digit f. A 32-byte digest yields 64 characters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString().toUpperCase(Locale.US);
    }
}
