// Stand-in for the Umeng share SDK (com.umeng.umsdk:share-core), which no registry serves. There is no
// share service here (ShareAction hands pages to Android's share sheet), so the WeChat keys are not used.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setWXFileProvider(String authority) {
    }
}
