package com.ralvador.app.pairing.old.constants;

/**
 * 服务端返回码
 */
public class ResultCode {

    /** 请求成功（与 BaseJSonResult.getResult() 即 statusCode 比较） */
    public static final Integer SUCCESS = 200;
}
