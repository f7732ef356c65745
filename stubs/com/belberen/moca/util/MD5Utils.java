// Stand-in for the MOCA client library: MD5 password hashes (lower-case hex of salt + password).
package com.belberen.moca.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Utils {
    private MD5Utils() {
    }

    public static String hashPassword(String plain, String salt) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(((salt == null ? "" : salt) + plain).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean validateHashedPassword(String plain, String hashed) {
        return plain != null && hashed != null && hashPassword(plain, null).equalsIgnoreCase(hashed);
    }
}
