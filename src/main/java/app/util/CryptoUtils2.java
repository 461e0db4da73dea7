package app.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the server protocol payloads and the backup string. It is symmetric: crypt with
 * the same key turns plain text into cipher text and back, which is how its callers use it.
 * <p>
 * The key text is hashed with SHA-256; its first 16 bytes are the AES key of an AES/CTR key stream
 * (zero counter block). The low byte of each UTF-16 char is XORed with the next key stream byte, so
 * the result is a String of the same length, surrogate pairs stay pairs, and the UTF-8 and JSON
 * forms that carry it are always well formed.
 */
public final class CryptoUtils2 {

    private CryptoUtils2() {
    }

    /**
     * Encrypts plain text, or decrypts text that crypt made with the same key. Null stays null; a
     * null key counts as "".
     */
    public static String crypt(String text, String key) {
        if (text == null) {
            return null;
        }
        byte[] stream = keyStream(key == null ? "" : key, text.length());
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (stream[i] & 0xff));
        }
        return new String(chars);
    }

    private static byte[] keyStream(String key, int length) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"),
                    new IvParameterSpec(new byte[16]));
            return cipher.doFinal(new byte[length]);
        } catch (GeneralSecurityException e) {
            // SHA-256 and AES/CTR are part of every Java platform
            throw new IllegalStateException(e);
        }
    }
}
