/*
 * Wraps one private SharedPreferences file, named by AppLockConstants.MyPREFERENCES, in static
 * helpers. The typed getters and setters and the array helpers use a static handle that
 * initializePreferenceManager must set first. The locked-list, password, clear and appsPrefs
 * methods open the file from the Context passed to each call instead. Lists are stored as JSON
 * strings: org.json arrays for saveArray and loadArray, and Gson string arrays for the locked
 * package list under LOCKED_APP.
 */
package com.vellerex.calculatorvault.app_prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class GlobalPreferManager {

    private static SharedPreferences preferences;
    public static ArrayList<String> arraySelected = new ArrayList<>();
    public static final String LOCKED_APP = "locked_app";

    /**
     * Stores the list as one JSON array string, for example ["a","b"]; apply writes to disk in the
     * background.
     */
    public static void saveArray(String spKey, ArrayList<String> data) {
        JSONArray jsonArray = new JSONArray(data);
        String jsonString = jsonArray.toString();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(spKey, jsonString);
        editor.apply();
    }

    public static void saveIntegerArray(String spKey, ArrayList<Integer> data) {
        JSONArray jsonArray = new JSONArray(data);
        String jsonString = jsonArray.toString();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(spKey, jsonString);
        editor.apply();
    }

    /**
     * A missing key yields "", which fails to parse, so the result is an empty list rather than
     * null; malformed text also gives an empty list.
     */
    public static ArrayList<String> loadArray(String spKey) {
        final ArrayList<String> arrayList = new ArrayList<>();
        String json = preferences.getString(spKey, "");
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                arrayList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Like loadArray, but each element is read with getInt; a non-numeric element throws, and the
     * list keeps only the elements read before it.
     */
    public static ArrayList<Integer> loadIntegerArray(String spKey) {
        final ArrayList<Integer> arrayList = new ArrayList<>();
        String json = preferences.getString(spKey, "");
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                arrayList.add(jsonArray.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Must be called before any method that uses the static preferences field; App.onCreate does
     * this.
     */
    public static void initializePreferenceManager(Context context) {
        preferences = context.getSharedPreferences(AppLockConstants.MyPREFERENCES,
                Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultVal) {
        return preferences.getBoolean(key, defaultVal);
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getString(String key, String defaultVal) {
        return preferences.getString(key, defaultVal);
    }

    public static void setString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static int getInt(String key, int defaultVal) {
        return preferences.getInt(key, defaultVal);
    }

    public static void setInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(String key, long defaultVal) {
        return preferences.getLong(key, defaultVal);
    }

    public static void setFloat(String key, float value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static float getFloat(String key, float defaultVal) {
        return preferences.getFloat(key, defaultVal);
    }


    /**
     * Removes every key in the file, including the password and the locked list.
     */
    public static void clear(final Context context) {
        context.getSharedPreferences(AppLockConstants.MyPREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * commit writes to disk before it returns, unlike the apply calls in the other setters.
     */
    public static void saveLocked(final Context context, final List<String> locked) {
        SharedPreferences sharedPref =
                context.getSharedPreferences(AppLockConstants.MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(locked);
        editor.putString(LOCKED_APP, json);
        editor.commit();
    }

    public static void addLocked(final Context context, final String locked) {
        // The app's own package is never added to, or removed from, the locked list.
        if (context.getPackageName().equals(locked)) return;
        List<String> lockedList = getLocked(context);
        // getLocked returns null when no list has been stored yet.
        if (lockedList == null) lockedList = new ArrayList<>();
        lockedList.add(locked);
        // Passing the list through a HashSet drops duplicates but loses the order; for example,
        // [a, b] plus a is saved as the two entries a and b.
        Set<String> hs = new HashSet<>();
        hs.addAll(lockedList);
        lockedList.clear();
        lockedList.addAll(hs);
        saveLocked(context, lockedList);
    }

    public static void removeLocked(final Context context, final String locked) {
        if (context.getPackageName().equals(locked)) return;
        ArrayList<String> lockedList = getLocked(context);
        // When nothing is stored, nothing is saved; remove takes out only the first matching
        // entry.
        if (lockedList != null) {
            lockedList.remove(locked);
            saveLocked(context, lockedList);
        }
    }

    /**
     * Returns null, not an empty list, when the key is absent, so callers must check for null.
     */
    public static ArrayList<String> getLocked(final Context context) {
        SharedPreferences sharedPref =
                context.getSharedPreferences(AppLockConstants.MyPREFERENCES, Context.MODE_PRIVATE);
        if (sharedPref.contains(LOCKED_APP)) {
            String json = sharedPref.getString(LOCKED_APP, null);
            Gson gson = new Gson();
            String[] packages = gson.fromJson(json, String[].class);
            return new ArrayList<>(Arrays.asList(packages));
        }
        return null;
    }

    public static String getPassword(final Context context) {
        SharedPreferences sharedPref =
                context.getSharedPreferences(AppLockConstants.MyPREFERENCES, Context.MODE_PRIVATE);
        // Returns "" both when no password is stored and when an empty one is stored.
        if (sharedPref.contains(AppLockConstants.PASSWORD)) {
            return sharedPref.getString(AppLockConstants.PASSWORD, "");
        }
        return "";
    }


    /**
     * Unlike getLocked, this defaults to "[]", so an absent key gives an empty set.
     */
    public static Set<String> getLockedApps(final Context context) {
        SharedPreferences sharedPref =
                context.getSharedPreferences(AppLockConstants.MyPREFERENCES, Context.MODE_PRIVATE);
        return new HashSet<>(Arrays.asList(new Gson().fromJson(sharedPref.getString(LOCKED_APP, "[]"), String[].class)));
    }


    public static SharedPreferences appsPrefs(final Context context) {
        return context.getSharedPreferences(AppLockConstants.MyPREFERENCES, Context.MODE_PRIVATE);
    }

    @SuppressLint("NewApi")
    public static void apply(final SharedPreferences.Editor editor) {
        // Uses commit below Gingerbread, where Editor.apply does not exist, and apply otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
