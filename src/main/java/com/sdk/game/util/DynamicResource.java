/*
 * Looks up ids with Resources.getIdentifier in the app's own package. getIdentifier returns 0 when
 * no resource matches, and string() then throws Resources.NotFoundException.
 */
package com.sdk.game.util;

import android.content.Context;

/**
 * Resources looked up by name, so that the SDK's code needs no generated R class.
 */
public class DynamicResource {

    private static int identifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int layout(Context context, String name) {
        return identifier(context, name, "layout");
    }

    public static int id(Context context, String name) {
        return identifier(context, name, "id");
    }

    public static int style(Context context, String name) {
        return identifier(context, name, "style");
    }

    public static String string(Context context, String name) {
        return context.getString(identifier(context, name, "string"));
    }

    /**
     * Same as string(); the UI code calls it under this name.
     */
    public static String getString(Context context, String name) {
        return string(context, name);
    }
}
