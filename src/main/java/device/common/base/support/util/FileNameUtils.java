/*
 * Derives a file name from a URL by hashing it, so the same URL always maps to the same name.
 */
package device.common.base.support.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileNameUtils {
    private FileNameUtils() {
    }

    /** A stable file name for a URL: the hex MD5 of the URL. */
    public static String toFileName(String url) {
        try {
            // String.valueOf turns a null URL into the text "null", which is then hashed instead
            // of throwing.
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte, so MD5's 16 bytes give a 32-character name.
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
