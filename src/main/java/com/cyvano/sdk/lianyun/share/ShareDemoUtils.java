/*
 * Holds process-wide share parameters that ShareDemoDialog reads; strings default to empty and the
 * bitmap to null.
 */
package com.cyvano.sdk.lianyun.share;

import android.graphics.Bitmap;

public class ShareDemoUtils {
    public static String shareType = "wx";
    public static String shareTitle = "";
    public static String shareContent = "";
    public static String shareUrl = "";
    public static Bitmap shareBitmap = null;
    public static String shareExtraMessage = "";

}
