/*
 * Holds one parsed server reply: status code, message, success flag, optional total page count and
 * an untyped payload. One field, code, backs both getResult and getStatusCode, and setResult
 * writes it. getData casts the stored payload to T without checking, so a mismatched T only fails
 * where the caller uses the value.
 */
package com.ralvador.app.pairing.old.httphelper;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseJSonResult<T> implements Serializable {
    private Integer code;
    private Object item;
    private String mess;
    private boolean succeed;
    private Integer totalPage;

    public BaseJSonResult() {
    }

    /**
     * Never returns null, because it boxes the primitive field, which defaults to false.
     */
    public Boolean getSucceed() {
        return this.succeed;
    }

    public void setSucceed( boolean succeed ) {
        this.succeed = succeed;
    }

    /**
     * Null unless a parser found a total count.
     */
    public Integer getTotalPage() {
        return this.totalPage;
    }

    public void setTotalPage( Integer totalPage ) {
        this.totalPage = totalPage;
    }

    public Integer getResult() {
        return this.code;
    }

    public void setResult( Integer result ) {
        this.code = result;
    }

    /**
     * 服务端返回的 statusCode，与 getResult() 同值
     */
    public Integer getStatusCode() {
        return this.code;
    }

    @SuppressWarnings( "unchecked" )
    public T getData() {
        // Both branches return the same object, so the cast is unchecked either way.
        return ( T ) ( this.item instanceof ArrayList ? ( ArrayList ) this.item : this.item );
    }

    public void setData( Object data ) {
        this.item = data;
    }

    public String getInfo() {
        return this.mess;
    }

    public void setInfo( String info ) {
        // A null message is stored as "", so getInfo returns null only when no message was ever
        // set.
        this.mess = info == null ? "" : info;
    }
}
