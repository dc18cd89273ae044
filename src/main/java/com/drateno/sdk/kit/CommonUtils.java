/*
 * Small helpers: the wall-clock time in milliseconds, a long parser that never throws, and gzip
 * compression of a string's UTF-8 bytes.
 */
package com.drateno.sdk.kit;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class CommonUtils {

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * 0 for an empty or bad value.
     */
    public static long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            // Both "12a" and the overflowing "99999999999999999999" give 0, so a bad value cannot
            // be told apart from a stored zero.
            return 0;
        }
    }

    public static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so toByteArray must come after this block or
        // the result would be incomplete.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
