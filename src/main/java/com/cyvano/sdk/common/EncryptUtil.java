/*
 * Builds the API signature that HttpUtil attaches to signed requests and that the API server
 * recomputes.
 */
package com.cyvano.sdk.common;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class EncryptUtil {

    /**
     * 接口签名：除sign外的参数按key排序，拼成 key=value&key=value，直接接上secret后取MD5（小写十六进制）
     */
    public static String getLumenSign(Map<String, Object> params, String secret) {
        StringBuilder builder = new StringBuilder();
        // The TreeMap sorts keys in natural String order, so the caller's map order does not
        // matter. It also throws on a null key.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            // Separators go only between pairs: {b=2, a=1} with secret S hashes "a=1&b=2S".
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(entry.getKey()).append("=").append(signValue(entry.getValue()));
        }
        builder.append(secret);
        return md5(builder.toString());
    }

    // Gson reads every JSON number as a Double: a whole number is signed as it was sent (1, not 1.0).
    private static String signValue(Object value) {
        // Example: 3.0 becomes "3" while 2.5 stays "2.5". Other values, null included, go through
        // String.valueOf.
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as unsigned, and %032x keeps leading zeros, so the result
            // is always 32 lowercase hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
