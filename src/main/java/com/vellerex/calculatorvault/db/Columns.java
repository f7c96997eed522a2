/*
 * String constants naming four tables and their shared path and directory_name columns; the
 * private constructor prevents instances, and the nested Column inherits the _ID name from
 * BaseColumns.
 */
package com.vellerex.calculatorvault.db;

import android.provider.BaseColumns;

public class Columns {

    private Columns() {}

    public static class Column implements BaseColumns {
        public static final String TABLE_NAME_IMAGE = "old_image_path";
        public static final String TABLE_NAME_VIDEO = "old_video_path";
        public static final String TABLE_NAME_FAKE_VIDEO = "old_fake_video_path";
        public static final String TABLE_NAME_FAKE_IMAGE = "old_fake_image_path";
        public static final String COLUMN_NAME_PATH = "path";
        public static final String COLUMN_NAME_DIRECTORY_NAME = "directory_name";

    }
}
