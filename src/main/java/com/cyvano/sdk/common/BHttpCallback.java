package com.cyvano.sdk.common;

import java.io.IOException;

/**
 * Raw HTTP result of HttpUtil's get and post.
 */
public interface BHttpCallback {
    void onResponse(String content);

    void onFailure(int code, IOException e);
}
