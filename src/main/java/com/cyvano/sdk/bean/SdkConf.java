package com.cyvano.sdk.bean;

/**
 * The game's SDK settings: API host, game code, source id and API secret, handed in by the game.
 */
public class SdkConf {
    private static SdkConf instance = null;

    private String apiHost = "";
    private String gameCode = "";
    private String sourceId = "";
    private String apiSecret = "";

    public static SdkConf getInstance() {
        if (instance == null) {
            synchronized (SdkConf.class) {
                if (instance == null) {
                    instance = new SdkConf();
                }
            }
        }
        return instance;
    }

    public String getApiHost() {
        return apiHost;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }
}
