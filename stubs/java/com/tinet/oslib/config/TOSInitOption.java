// Stand-in for the TiNet online-service kit (com.ti-net.oskit), which no registry serves. The
// customer-service chat server cannot be had here: the settings handed to TOSClientKit.initSDK.
package com.tinet.oslib.config;

public class TOSInitOption {

    private String accessId;
    private String accessSecret;
    private long enterpriseId;
    private String apiUrl;
    private String onlineUrl;
    private boolean debug;

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public void setAccessSecret(String accessSecret) {
        this.accessSecret = accessSecret;
    }

    public void setEnterpriseId(long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setOnlineUrl(String onlineUrl) {
        this.onlineUrl = onlineUrl;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
