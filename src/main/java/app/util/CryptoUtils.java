package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes the keys that identify messages and requests: the MD5 of the text's UTF-8 bytes as 32
 * lowercase hex digits. The same text always gives the same key, so a key found in the store means
 * the same message. It equals DigestHelper.md5, which NetPushForwarder relies on.
 */
public final class CryptoUtils {
    private static final CryptoUtils INSTANCE = new CryptoUtils();

    private CryptoUtils() {
    }

    public static CryptoUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The key of the text. Null is keyed as the text "null".
     */
    public String digest(String text) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has MD5
            throw new IllegalStateException(e);
        }
        byte[] bytes = md.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * The key of the text, under the name the message classes use.
     */
    public String encrypt(String text) {
        return digest(text);
    }

    /**
     * The key of the text, under the name MsgFwdRequest uses.
     */
    public String encode(String text) {
        return digest(text);
    }

    /**
     * The key of the text, under the name the reply engine uses.
     */
    public String hash(String text) {
        return digest(text);
    }
}
