package common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests of text (UTF-8 bytes, lowercase hex), used as fixed-size keys in the store. Null is
 * digested as the text "null".
 */
public final class DigestHelper {
    private static final DigestHelper INSTANCE = new DigestHelper();

    private DigestHelper() {
    }

    public static DigestHelper getInstance() {
        return INSTANCE;
    }

    /**
     * SHA-1, 40 hex digits.
     */
    public String digest(String text) {
        return hex("SHA-1", text);
    }

    /**
     * MD5, 32 hex digits; the same as CryptoUtils.digest.
     */
    public String md5(String text) {
        return hex("MD5", text);
    }

    /**
     * SHA-256, 64 hex digits.
     */
    public String hash(String text) {
        return hex("SHA-256", text);
    }

    private static String hex(String algorithm, String text) {
        byte[] bytes;
        try {
            bytes = MessageDigest.getInstance(algorithm).digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // MD5, SHA-1 and SHA-256 are part of every Java platform
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
