package com.bellelin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Single shared wrapper of the app's preferences file (Constants.PREFERENCES, "weride-pref").
 * Getters take only the key and fall back to "", 0, 0L, 0f or false. Every put is applied at once,
 * so a read right after a write in this process sees the new value.
 */
public class WRSharedPrefs {

    private static WRSharedPrefs instance = null;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private WRSharedPrefs(Context appContext) {
        mContext = appContext;
        mPrefs = appContext.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Bound to the application context. A different application (a new process, or a new test
     * application) gets a fresh instance over its own preferences.
     */
    public static WRSharedPrefs getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (WRSharedPrefs.class) {
            if (instance == null || instance.mContext != appContext) {
                instance = new WRSharedPrefs(appContext);
            }
            return instance;
        }
    }

    /**
     * Application context of the current instance, or null before the first getInstance call.
     * Used by WRHelper and CognitoSyncClientManager where no context is handed in.
     */
    public static Context getAppContext() {
        synchronized (WRSharedPrefs.class) {
            return instance == null ? null : instance.mContext;
        }
    }

    public String getString(String key) {
        return mPrefs.getString(key, "");
    }

    public int getInt(String key) {
        return mPrefs.getInt(key, 0);
    }

    public long getLong(String key) {
        return mPrefs.getLong(key, 0L);
    }

    public float getFloat(String key) {
        return mPrefs.getFloat(key, 0f);
    }

    public boolean getBoolean(String key) {
        return mPrefs.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        mPrefs.edit().putFloat(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every key of the file.
     */
    public void clearSharedPreference() {
        mPrefs.edit().clear().apply();
    }
}
