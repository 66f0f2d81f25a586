/*
 * Computes an MD5 hex digest of a file's contents, reading it in 8 KB chunks so that large files
 * never have to fit in memory.
 */
package hash;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileHasher {
    public final Context context;

    public FileHasher(Context context) {
        this.context = context;
    }

    // The MD5 of the file's bytes, in hex.
    public static String hash(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, read);
            }
        }
        // %032x keeps leading zeros, so the result is always 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
