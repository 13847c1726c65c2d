/*
 * Hashes text to a lowercase hexadecimal MD5 string through one shared instance that holds no
 * state.
 */
package ru.jalmetia.airtravel.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    private static final MD5 instance = new MD5();

    public static MD5 getInstance() {
        return instance;
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of the text.
     */
    public String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, and %02x pads it to two digits. For
                // example, byte -1 gives "ff" and byte 10 gives "0a", which makes 32 characters in
                // all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
