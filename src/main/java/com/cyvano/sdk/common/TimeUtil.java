/*
 * Returns the current Unix time in whole seconds, with milliseconds truncated.
 */
package com.cyvano.sdk.common;

public class TimeUtil {

    /**
     * 当前Unix时间戳（秒）
     */
    public static long unixTime() {
        return System.currentTimeMillis() / 1000;
    }
}
