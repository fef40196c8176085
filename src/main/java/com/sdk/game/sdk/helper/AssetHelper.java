/*
 * Two static helpers over the APK assets: an existence check and a whole-file text read.
 */
package com.sdk.game.sdk.helper;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class AssetHelper {

    public static boolean isAssetFileExists(Context context, String name) {
        try {
            // Only the root asset folder is listed, so a name inside a subfolder is never found; a
            // listing failure counts as absent.
            return Arrays.asList(context.getAssets().list("")).contains(name);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The asset's text, read as UTF-8.
     */
    public static String getConfigure(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end keeps a multi-byte UTF-8 character intact even when two
            // 4096-byte reads split it.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
