/*
 * Static helpers where null counts as empty and two nulls compare equal, plus text trimming,
 * joining and an MD5 hex digest.
 */
package jalrira.com.imworking.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Null-safe string helpers.
 */
public class Strings {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean notEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Upper-cases the first letter: "acme" gives "Acme".
     */
    public static String capitalize(String s) {
        if (isEmpty(s)) return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    public static String join(String separator, List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // The separator is added only once the builder holds text, so leading empty parts add
            // none: join(",", ["", "a"]) gives "a", and an empty list gives "".
            if (sb.length() > 0) sb.append(separator);
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Keeps at most maxLength characters: "7.123456" with 5 gives "7.123".
     */
    public static String trim(String s, int maxLength) {
        // A null string comes back as null; a negative maxLength on a longer string makes
        // substring throw.
        if (s == null || s.length() <= maxLength) return s;
        return s.substring(0, maxLength);
    }

    /**
     * Like trim, with "..." after a cut text.
     */
    public static String trimEllipsis(String s, int maxLength) {
        if (s == null || s.length() <= maxLength) return s;
        // The "..." comes on top of the cut, so the result is maxLength + 3 characters long.
        return s.substring(0, maxLength) + "...";
    }

    public static String toString(Object value, String fallback) {
        return value == null ? fallback : String.valueOf(value);
    }

    /**
     * The MD5 digest of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String md5(String s) {
        try {
            // s must not be null, or getBytes throws NullPointerException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps each byte's leading zero and prints a negative byte as two digits, so
                // 16 digest bytes always give 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Both exceptions are unexpected, since every Java platform must support MD5 and
            // UTF-8; they are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
