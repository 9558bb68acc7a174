package com.rest;

import android.content.Context;
import android.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes files in the app's internal storage (Context.getFilesDir()). A file that can't
 * be read gives null.
 */
public class InternalStorageUtil {
    private static final String TAG = "InternalStorageUtil";
    /** stringFromFile reads no more than this many bytes. */
    private static final int MAX_FILE_SIZE = 1024 * 1024;

    public static void storeStringToFile(Context context, String fileName, String data) {
        overwriteByteArrayToFile(context, fileName, data.getBytes(StandardCharsets.UTF_8));
    }

    public static void overwriteByteArrayToFile(Context context, String fileName, byte[] data) {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "problem writing " + fileName, e);
        }
    }

    public static String stringFromFile(Context context, String fileName) {
        byte[] data = readFile(context, fileName, MAX_FILE_SIZE);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static String stringFromFileNoLimit(Context context, String fileName) {
        byte[] data = byteArrayFromFile(context, fileName);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static byte[] byteArrayFromFile(Context context, String fileName) {
        return readFile(context, fileName, Integer.MAX_VALUE);
    }

    public static void deleteFile(Context context, String fileName) {
        context.deleteFile(fileName);
    }

    private static byte[] readFile(Context context, String fileName, int maxBytes) {
        File file = new File(context.getFilesDir(), fileName);
        try (InputStream in = new FileInputStream(file)) {
            return IOUtils.toByteArray(in, (int) Math.min(file.length(), maxBytes));
        } catch (IOException e) {
            Log.e(TAG, "problem reading " + fileName, e);
            return null;
        }
    }
}
