package com.vellerex.calculatorvault.utils;

/**
 * Keys and values shared across screens: intent extras, bundle arguments, media types (also kept
 * in database rows) and special file names inside the vault folders.
 */
public class ConstantString {
    public static final String SCREEN = "screen";
    public static final String FROM = "from";

    // Media types, matched case-insensitively and stored in database rows.
    public static final String IMAGES = "image";
    public static final String VIDEOS = "video";

    // A marker file that keeps the gallery from scanning a folder.
    public static final String NOMEDIA = ".nomedia";
    // The extension a kept source file gets once it is restored out of the vault.
    public static final String BACKUP = "backup";

    public static final String DIRECTORY = "directory";
    public static final String DIRECTORY_NAME = "directory_name";
    public static final String BUCKET_NAME = "bucket_name";
    public static final String GALLERY_TYPE = "gallery_type";
    public static final String PLAY = "play";
    public static final String POSITION = "position";
    public static final String PATH = "path";
    public static final String PATH_ARRAY = "path_array";
    public static final String OLD_PATH = "old_path";
    public static final String OLD_PATH_ARRAY = "old_path_array";
    public static final String SELECTED_ARRAY_LIST = "selected_array_list";
    public static final String SELECTED_ORG_ARRAY_LIST = "selected_org_array_list";
}
