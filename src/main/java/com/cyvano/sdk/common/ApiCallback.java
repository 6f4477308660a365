package com.cyvano.sdk.common;

/**
 * Result of an SDK API call, handed to the game.
 */
public interface ApiCallback {
    void onSuccess(String resultMsg);

    void onFailure(String resultMsg, int resultCode);
}
