/*
 * Gives each installation a random UUID that persists across launches. getUniqueId returns the
 * in-memory copy if set, otherwise reads the private file "unique_id_store", and creates and
 * writes a new UUID only when that file yields nothing. The static cachedId is shared by all
 * callers, and its check is repeated under the class lock so that concurrent first calls settle on
 * one value.
 */
package tv.accedo.astro.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Provides a way to get a unique ID for this installation
 */
public final class DeviceIdGenerator {

    private static String cachedId = null;

    private static final Charset utf8Charset = Charset.forName("UTF-8");

    private static final String BASE_FILE_NAME = "unique_id_store";

    /**
     * This class should not be instantiated.
     */
    private DeviceIdGenerator() {

    }

    /**
     * Get the unique ID stored for this installation
     * @param context App context
     * @return UUID
     */
    public static String getUniqueId(Context context) {

        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }

        // The file is read outside the lock, so concurrent first callers may each read it; only
        // the first to enter the lock stores its result.
        String uuid = readStoredId(context);

        synchronized (DeviceIdGenerator.class) {
            if (!TextUtils.isEmpty(cachedId)) {
                return cachedId;
            }

            if (uuid == null) {
                uuid = UUID.randomUUID().toString();

                try {
                    // A failed save is only logged: the new UUID is still cached for this process,
                    // but the next launch finds no file and generates another.
                    saveId(context, uuid);
                } catch (IOException ioe) {
                    Log.e("ID Generator", "Unable to save unique device ID");
                }
            }

            cachedId = uuid;
        }

        return uuid;
    }

    private static String readStoredId(Context context) {
        FileInputStream inputStream = null;
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();

        try {
            inputStream = context.openFileInput(BASE_FILE_NAME);
            reader = new BufferedReader(new InputStreamReader(inputStream, utf8Charset));

            int readCount = reader.read();

            // Reads one character at a time until end of stream, with no trimming, so the stored
            // text comes back exactly.
            while (readCount != -1) {
                builder.append((char) readCount);
                readCount = reader.read();
            }

        } catch (IOException ioe) {
            // no stored id or unreadable; discard partial data
            builder.delete(0, builder.length());
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(inputStream);
            org.apache.commons.io.IOUtils.closeQuietly(reader);
        }

        // A missing, unreadable or empty file all give null, which triggers generation.
        return builder.length() > 0 ? builder.toString() : null;
    }

    private static void saveId(Context context, String uuid) throws IOException {
        FileOutputStream outputStream = null;

        try {
            // MODE_PRIVATE replaces any earlier content, so the file holds just this UUID.
            outputStream = context.openFileOutput(BASE_FILE_NAME, Context.MODE_PRIVATE);
            outputStream.write(uuid.getBytes(utf8Charset));
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(outputStream);
        }
    }
}
