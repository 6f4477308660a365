/*
 * Turns a resource name and type into an id in the running app's package.
 */
package com.cyvano.sdk.common;

import android.content.Context;

/**
 * Looks resources up by name in the host app's package.
 */
public class SdkResourceUtils {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has that name, and callers get that 0 instead
        // of an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
