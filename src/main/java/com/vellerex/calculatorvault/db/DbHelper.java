package com.vellerex.calculatorvault.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellerex.calculatorvault.db.Columns.Column;
import com.vellerex.calculatorvault.utils.ConstantString;

import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * All four CREATE statements use the same schema, so a column change must be made in each one.
     */
    private static final String SQL_CREATE_IMAGE =
        "CREATE TABLE " + Column.TABLE_NAME_IMAGE + " (" +
                Column._ID + " INTEGER PRIMARY KEY," +
                Column.COLUMN_NAME_PATH + " TEXT," +
                Column.COLUMN_NAME_DIRECTORY_NAME + " TEXT)";

    private static final String SQL_CREATE_VIDEO =
        "CREATE TABLE " + Column.TABLE_NAME_VIDEO + " (" +
                Column._ID + " INTEGER PRIMARY KEY," +
                Column.COLUMN_NAME_PATH + " TEXT," +
                Column.COLUMN_NAME_DIRECTORY_NAME + " TEXT)";

    private static final String SQL_CREATE_FAKE_VIDEO =
            "CREATE TABLE " + Column.TABLE_NAME_FAKE_VIDEO + " (" +
                    Column._ID + " INTEGER PRIMARY KEY," +
                    Column.COLUMN_NAME_PATH + " TEXT," +
                    Column.COLUMN_NAME_DIRECTORY_NAME + " TEXT)";

    private static final String SQL_CREATE_FAKE_IMAGE =
            "CREATE TABLE " + Column.TABLE_NAME_FAKE_IMAGE + " (" +
                    Column._ID + " INTEGER PRIMARY KEY," +
                    Column.COLUMN_NAME_PATH + " TEXT," +
                    Column.COLUMN_NAME_DIRECTORY_NAME + " TEXT)";



    /**
     * These drops run only from onUpgrade and onDowngrade, so any version change wipes all saved
     * paths.
     */
    private static final String SQL_DELETE_IMAGES =
        "DROP TABLE IF EXISTS " + Column.TABLE_NAME_IMAGE;

    private static final String SQL_DELETE_VIDEOS =
            "DROP TABLE IF EXISTS " + Column.TABLE_NAME_VIDEO;

    private static final String SQL_DELETE_FAKE_VIDEOS =
            "DROP TABLE IF EXISTS " + Column.TABLE_NAME_FAKE_VIDEO;

    private static final String SQL_DELETE_FAKE_IMAGES =
            "DROP TABLE IF EXISTS " + Column.TABLE_NAME_FAKE_IMAGE;

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "DbHelper.db";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * The four tables are built here only when no database file exists yet.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_IMAGE);
        db.execSQL(SQL_CREATE_VIDEO);
        db.execSQL(SQL_CREATE_FAKE_VIDEO);
        db.execSQL(SQL_CREATE_FAKE_IMAGE);
    }
    /**
     * Every table is dropped, so any stored original paths are lost before onCreate rebuilds them
     * empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discard all tables and start over
        db.execSQL(SQL_DELETE_IMAGES);
        db.execSQL(SQL_DELETE_VIDEOS);
        db.execSQL(SQL_DELETE_FAKE_IMAGES);
        db.execSQL(SQL_DELETE_FAKE_VIDEOS);
        onCreate(db);
    }
    /**
     * A version drop is handled like an upgrade, so it also resets every table rather than
     * failing.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * This writes through the db argument's connection, not through this. The row goes to the
     * image table and its id is ignored.
     */
    public void insertData(DbHelper db,String path,String dirName){
        // Gets the data repository in write mode
        SQLiteDatabase database = db.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(Column.COLUMN_NAME_PATH, path);
        values.put(Column.COLUMN_NAME_DIRECTORY_NAME, dirName);

        // Insert the new row, returning the primary key value of the new row
        database.insert(Column.TABLE_NAME_IMAGE, null, values);
    }

    /**
     * This is the same as insertData but writes to the fake image table.
     */
    public void insertFakeData(DbHelper db,String path,String dirName){
        // Gets the data repository in write mode
        SQLiteDatabase database = db.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(Column.COLUMN_NAME_PATH, path);
        values.put(Column.COLUMN_NAME_DIRECTORY_NAME, dirName);

        // Insert the new row, returning the primary key value of the new row
        database.insert(Column.TABLE_NAME_FAKE_IMAGE, null, values);
    }

    /**
     * This is the same as insertData but writes to the video table.
     */
    public void insertVideoData(DbHelper db,String path,String dirName){
        // Gets the data repository in write mode
        SQLiteDatabase database = db.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(Column.COLUMN_NAME_PATH, path);
        values.put(Column.COLUMN_NAME_DIRECTORY_NAME, dirName);

        // Insert the new row, returning the primary key value of the new row
        database.insert(Column.TABLE_NAME_VIDEO, null, values);
    }
    /**
     * This is the same as insertData but writes to the fake video table.
     */
    public void insertFakeVideoData(DbHelper db,String path,String dirName){
        // Gets the data repository in write mode
        SQLiteDatabase database = db.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(Column.COLUMN_NAME_PATH, path);
        values.put(Column.COLUMN_NAME_DIRECTORY_NAME, dirName);

        // Insert the new row, returning the primary key value of the new row
        database.insert(Column.TABLE_NAME_FAKE_VIDEO, null, values);
    }

    /**
     * Returns the image paths whose directory_name equals value, in no set order; with no match
     * the list is empty.
     */
    public ArrayList<String> getSavedPath(DbHelper db,String value){

        SQLiteDatabase database = db.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                Column._ID,
                Column.COLUMN_NAME_PATH,
                Column.COLUMN_NAME_DIRECTORY_NAME
        };
        // Filter results WHERE directory_name = value
        String selection = Column.COLUMN_NAME_DIRECTORY_NAME + " = ?";
        // The bound argument keeps value out of the SQL text, so quotes in folder names do no
        // harm.
        String[] selectionArgs = { value };

        Cursor cursor = database.query(
                Column.TABLE_NAME_IMAGE,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        );

        ArrayList<String> paths = new ArrayList<>();
        // Only this reader checks for an interrupt and swallows errors on each row.
        while (cursor.moveToNext()) {
            try {
                // isInterrupted() leaves the interrupt flag set for the caller.
                if (Thread.currentThread().isInterrupted()) {
                    cursor.close();
                    return paths;
                }
                String path = cursor.getString(cursor.getColumnIndexOrThrow(Column.COLUMN_NAME_PATH));
                paths.add(path);
            } catch (Throwable e) {
            }
        }
        cursor.close();
        return paths;
    }

    /**
     * This is the fake image version of getSavedPath, but with no interrupt check or error
     * handling.
     */
    public ArrayList<String> getSavedFakePath(DbHelper db,String value){

        SQLiteDatabase database = db.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                Column._ID,
                Column.COLUMN_NAME_PATH,
                Column.COLUMN_NAME_DIRECTORY_NAME
        };
        // Filter results WHERE directory_name = value
        String selection = Column.COLUMN_NAME_DIRECTORY_NAME + " = ?";
        String[] selectionArgs = { value };

        Cursor cursor = database.query(
                Column.TABLE_NAME_FAKE_IMAGE,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        );

        ArrayList<String> paths = new ArrayList<>();
        while(cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(Column.COLUMN_NAME_PATH));
            paths.add(path);
        }
        cursor.close();
        return paths;
    }
    /**
     * This reads the video table; errors are not caught and will propagate.
     */
    public ArrayList<String> getSavedVideoPath(DbHelper db,String value){

        SQLiteDatabase database = db.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                Column._ID,
                Column.COLUMN_NAME_PATH,
                Column.COLUMN_NAME_DIRECTORY_NAME
        };
        // Filter results WHERE directory_name = value
        String selection = Column.COLUMN_NAME_DIRECTORY_NAME + " = ?";
        String[] selectionArgs = { value };

        Cursor cursor = database.query(
                Column.TABLE_NAME_VIDEO,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        );

        ArrayList<String> paths = new ArrayList<>();

        while(cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(Column.COLUMN_NAME_PATH));
                paths.add(path);
        }
        cursor.close();
        return paths;
    }
    /**
     * This reads the fake video table, in the same way as getSavedVideoPath.
     */
    public ArrayList<String> getSavedFakeVideoPath(DbHelper db,String value){

        SQLiteDatabase database = db.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                Column._ID,
                Column.COLUMN_NAME_PATH,
                Column.COLUMN_NAME_DIRECTORY_NAME
        };
        // Filter results WHERE directory_name = value
        String selection = Column.COLUMN_NAME_DIRECTORY_NAME + " = ?";
        String[] selectionArgs = { value };

        Cursor cursor = database.query(
                Column.TABLE_NAME_FAKE_VIDEO,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        );

        ArrayList<String> paths = new ArrayList<>();

        while(cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(Column.COLUMN_NAME_PATH));
            paths.add(path);
        }
        cursor.close();
        return paths;
    }


    /**
     * Deletes every image row with this exact path, so duplicate inserts all go at once.
     */
    public void deleteImagePath(DbHelper helper,String filepath){
        SQLiteDatabase database = helper.getReadableDatabase();

        String[] projection = {
                Column._ID,
                Column.COLUMN_NAME_PATH,
                Column.COLUMN_NAME_DIRECTORY_NAME
        };
        // Filter results WHERE path = filepath
        String selection = Column.COLUMN_NAME_PATH + " = ?";
        String[] selectionArgs = { filepath };

        // Issue SQL statement.
        database.query(
                Column.TABLE_NAME_IMAGE,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        ).close();

        // The delete runs on a connection obtained as readable, which SQLiteOpenHelper usually
        // opens in write mode too.
        database.delete(Column.TABLE_NAME_IMAGE, selection, selectionArgs);
    }

    /**
     * This is the fake image version of deleteImagePath.
     */
    public void deleteFakeImagePath(DbHelper helper,String filepath){
        SQLiteDatabase database = helper.getReadableDatabase();

        String[] projection = {
                Column._ID,
                Column.COLUMN_NAME_PATH,
                Column.COLUMN_NAME_DIRECTORY_NAME
        };
        // Filter results WHERE path = filepath
        String selection = Column.COLUMN_NAME_PATH + " = ?";
        String[] selectionArgs = { filepath };

        // Issue SQL statement.
        database.query(
                Column.TABLE_NAME_FAKE_IMAGE,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        ).close();

        database.delete(Column.TABLE_NAME_FAKE_IMAGE, selection, selectionArgs);

    }
    /**
     * Unlike the other deletes, any failure here is swallowed, so the caller cannot tell if a row
     * was removed.
     */
    public void deleteVideoPath(DbHelper helper,String filepath){
        try {

            SQLiteDatabase database = helper.getReadableDatabase();

            String[] projection = {
                    Column._ID,
                    Column.COLUMN_NAME_PATH,
                    Column.COLUMN_NAME_DIRECTORY_NAME
            };
            // Filter results WHERE path = filepath
            String selection = Column.COLUMN_NAME_PATH + " = ?";
            String[] selectionArgs = { filepath };

            // Issue SQL statement.
            try {
                database.query(
                        Column.TABLE_NAME_VIDEO,   // The table to query
                        projection,             // The array of columns to return (pass null to get all)
                        selection,              // The columns for the WHERE clause
                        selectionArgs,          // The values for the WHERE clause
                        null,           // don't group the rows
                        null,            // don't filter by row groups
                        null               // The sort order
                ).close();
            } catch (Throwable e) {
            }
            database.delete(Column.TABLE_NAME_VIDEO, selection, selectionArgs);
        }catch (Throwable th){
        }
    }
    /**
     * This is the fake video version; errors reach the caller.
     */
    public void deleteFakeVideoPath(DbHelper helper,String filepath){
        SQLiteDatabase database = helper.getReadableDatabase();

        String[] projection = {
                Column._ID,
                Column.COLUMN_NAME_PATH,
                Column.COLUMN_NAME_DIRECTORY_NAME
        };
        // Filter results WHERE path = filepath
        String selection = Column.COLUMN_NAME_PATH + " = ?";
        String[] selectionArgs = { filepath };

        // Issue SQL statement.
        database.query(
                Column.TABLE_NAME_FAKE_VIDEO,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        ).close();

        database.delete(Column.TABLE_NAME_FAKE_VIDEO, selection, selectionArgs);

    }

    /**
     * Moves rows with originalPath to destinationName in the image or video table.
     */
    public void updateTable(DbHelper dbHelper,String type,String destinationName,String originalPath){
        // Gets the data repository in write mode
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // New value for one column
        ContentValues values = new ContentValues();
        values.put(Column.COLUMN_NAME_DIRECTORY_NAME, destinationName);

        // Which row to update, based on the path
        String selection = Column.COLUMN_NAME_PATH + " = ?";
        String[] selectionArgs = { originalPath };
        // type is matched case-insensitively; any other value updates nothing.
        if(type.equalsIgnoreCase(ConstantString.IMAGES)) {
            database.update(Column.TABLE_NAME_IMAGE, values, selection, selectionArgs);
        }else if(type.equalsIgnoreCase(ConstantString.VIDEOS)) {
            database.update(Column.TABLE_NAME_VIDEO, values, selection, selectionArgs);
        }
    }

    /**
     * This is the same as updateTable but for the fake image and fake video tables.
     */
    public void updateFakeTable(DbHelper dbHelper,String type,String destinationName,String originalPath){
        // Gets the data repository in write mode
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // New value for one column
        ContentValues values = new ContentValues();
        values.put(Column.COLUMN_NAME_DIRECTORY_NAME, destinationName);

        // Which row to update, based on the path
        String selection = Column.COLUMN_NAME_PATH + " = ?";
        String[] selectionArgs = { originalPath };
        // type is matched case-insensitively; any other value leaves both fake tables unchanged.
        if(type.equalsIgnoreCase(ConstantString.IMAGES)) {
            database.update(Column.TABLE_NAME_FAKE_IMAGE, values, selection, selectionArgs);
        }else if(type.equalsIgnoreCase(ConstantString.VIDEOS)) {
            database.update(Column.TABLE_NAME_FAKE_VIDEO, values, selection, selectionArgs);
        }
    }
}
