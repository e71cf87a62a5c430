package com.drasarex.inspection_module.bean;

/**
 * Server configuration: where recordings are uploaded (an OBS bucket) and the keys for it.
 */
public class AppConfig {
    /**
     * Nothing here sets these fields; they stay null until a config/get response is deserialized
     * into this object.
     */
    private String obsEndpoint;
    private String obsBucket;
    private String obsAccessKey;
    private String obsSecretKey;

    public String getObsEndpoint() {
        return obsEndpoint;
    }

    public String getObsBucket() {
        return obsBucket;
    }

    public String getObsAccessKey() {
        return obsAccessKey;
    }

    public String getObsSecretKey() {
        return obsSecretKey;
    }
}
