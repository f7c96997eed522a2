package com.vellerex.calculatorvault.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * File path helpers: a content or file Uri to its path, renaming a file's extension, and pruning
 * the backup folder.
 */
public class PathUtil {
    // Backups older than this are pruned.
    private static final long BACKUP_MAX_AGE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * The file path of a Uri: its path for a file Uri, else the MediaStore DATA column of the row
     * it names. Null when neither gives one.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }

    /** Renames the file in place so that its extension becomes the given one: a.jpg to a.backup. */
    public static File changeExtension(File file, String extension) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        File renamed = new File(file.getParentFile(), base + "." + extension);
        return file.renameTo(renamed) ? renamed : file;
    }

    /** Deletes the files of the backup folder that are older than a week. */
    public static void deleteOldBackups(File backupFolder) {
        File[] files = backupFolder.listFiles();
        if (files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - BACKUP_MAX_AGE_MILLIS;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
