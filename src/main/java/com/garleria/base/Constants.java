package com.garleria.base;

/**
 * 公共常量
 */
public class Constants {

    /**
     * Retrofit 接口的根地址（以 "/" 结尾），由应用启动时设置，改动后需调用 RetrofitManager.reCreate()
     */
    public static String BASE_URL;
}
