/*
 * Reads and writes single values in one private preferences file. It picks the typed getter or
 * putter from the runtime class of the default or the value.
 */
package com.sdk.game.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values, in the SharedPreferences "xmsdk".
 */
public class AppUtil {
    private static final String NAME = "xmsdk";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value of the default's type (Boolean, String, Integer, Long, Float), or
     * the default when nothing is stored.
     */
    public static Object getItem(Context context, String key, Object defaultValue) {
        SharedPreferences sp = preferences(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String or null default ends here; any other default type fails the cast with
        // ClassCastException.
        return sp.getString(key, (String) defaultValue);
    }

    public static void setItem(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, null included, is stored as its String.valueOf text. For example, a
            // Double 2.5 becomes "2.5", so it must be read back with a String default.
            editor.putString(key, String.valueOf(value));
        }
        // apply() updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    public static void removeItem(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
