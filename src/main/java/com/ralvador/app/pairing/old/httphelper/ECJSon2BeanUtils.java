/*
 * Turns server JSON replies into BaseJSonResult objects. Each parser reads the shared fields with
 * org.json (an optional "succeed", a required "statusCode", an optional "message") and then maps
 * the payload with one shared Gson instance. The parsers differ only in where the payload sits:
 * "data", "data.records", "data.shopDetail", or "data" kept as raw text. Empty input returns null,
 * and any JSONException also returns null. A login-expired code is reported to GlobalHandler as
 * soon as the code is read, before the payload is parsed.
 */
package com.ralvador.app.pairing.old.httphelper;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.old.tools.GlobalHandler;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http服务端 json转对象助手
 */
public final class ECJSon2BeanUtils {
    /**
     * Reply keys. "records" and "total" are looked up inside "data" by the paged parser, and
     * "shopDetail" is looked up inside "data" by toJSonDataResult.
     */
    private static final String BASE_JSON_RESULT_DATA = "data";
    private static final String BASE_JSON_RESULT_LIST = "records";
    private static final String BASE_JSON_RESULT_IN_DATA = "shopDetail";
    private static final String BASE_JSON_RESULT_CODE = "statusCode";
    private static final String BASE_JSON_RESULT_MSG = "message";
    private static final String BASE_JSON_RESULT_TOTALPAGE = "total";
    private static final String BASE_JSON_RESULT_SUCCEED = "succeed";

    /**
     * A single Gson instance is reused by every parser and returned by getGsontools.
     */
    private static final Gson gsonTools = new Gson();

    public static Gson getGsontools() {
        return gsonTools;
    }

    public ECJSon2BeanUtils() {
    }


    /**
     * 构建BASE模型结果集
     *
     * @param token TypeToken<Collection<T>>
     * @param json  String
     * @return BaseJSonResult（data 为 List<T>），解析失败时为null
     */

    public static <T> BaseJSonResult toJsonListBaseJSonResult( TypeToken<Collection<T>> token, String json ) {
        // Paged form. Example: {"statusCode":200,"data":{"total":3,"records":[{...}]}} gives
        // result code 200, totalPage 3 and a list mapped through token.
        if ( StringUtils.isEmpty( json ) ) {
            return null;
        }

        BaseJSonResult result = null;

        try {
            result = new BaseJSonResult<>();
            JSONObject jsonObject = new JSONObject( json );
            if ( !jsonObject.isNull( BASE_JSON_RESULT_SUCCEED ) ) {
                result.setSucceed( jsonObject.getBoolean( BASE_JSON_RESULT_SUCCEED ) );
            }
            // getInt throws when "statusCode" is missing or not numeric, so the whole result
            // becomes null. It is the only required field.
            int code = jsonObject.getInt( BASE_JSON_RESULT_CODE );
            result.setResult( code );
            // The notification is sent even if a later step fails and the method returns null.
            if ( code == GlobalHandler.CODE_LOGIN_EXPIRED ) {
                GlobalHandler.sendShow( GlobalHandler.WHAT_CODE, GlobalHandler.CODE_LOGIN_EXPIRED );
            }
            if ( !jsonObject.isNull( BASE_JSON_RESULT_MSG ) ) {
                result.setInfo( jsonObject.getString( BASE_JSON_RESULT_MSG ) );
            }
            JSONObject data = null;
            if ( !jsonObject.isNull( BASE_JSON_RESULT_DATA ) ) {
                // If "data" is present but is not a JSON object (for example an array), this
                // throws and the result is null.
                data = jsonObject.getJSONObject( BASE_JSON_RESULT_DATA );
                if ( !data.isNull( BASE_JSON_RESULT_TOTALPAGE ) ) {
                    result.setTotalPage( data.getInt( BASE_JSON_RESULT_TOTALPAGE ) );
                }
            }
            if ( data != null ) {
                // getString throws when "records" is absent, so a "data" object without "records"
                // nulls the whole result. An array value is returned as its JSON text, ready for
                // Gson.
                String records = data.getString( BASE_JSON_RESULT_LIST );
                if ( !StringUtils.isEmpty( records ) ) {
                    result.setData( ( ArrayList ) gsonTools.fromJson( records, token.getType() ) );
                }
            }
        } catch ( JSONException e ) {
            // Discards the partly filled result, so callers cannot tell empty input from malformed
            // JSON. Gson parse errors are not JSONExceptions and are not caught here.
            result = null;
        }

        return result;
    }

    /**
     * 构建BASE模型结果集
     *
     * @param token TypeToken<Collection<T>>
     * @param json  String
     * @return BaseJSonResult（data 为 List<T>），解析失败时为null
     */
    public static <T> BaseJSonResult toJsonArrayBaseJSonResult( TypeToken<Collection<T>> token, String json ) {
        // Array form: "data" is itself the array and "total" is read at the top level, unlike the
        // paged form.
        if ( StringUtils.isEmpty( json ) ) {
            return null;
        }
        // Logs the full raw reply at info level.
        Log.i( "json", json );
        BaseJSonResult result = null;

        try {
            result = new BaseJSonResult<>();
            JSONObject jsonObject = new JSONObject( json );
            if ( !jsonObject.isNull( BASE_JSON_RESULT_SUCCEED ) ) {
                result.setSucceed( jsonObject.getBoolean( BASE_JSON_RESULT_SUCCEED ) );
            }
            int code = jsonObject.getInt( BASE_JSON_RESULT_CODE );
            result.setResult( code );
            if ( code == GlobalHandler.CODE_LOGIN_EXPIRED ) {
                GlobalHandler.sendShow( GlobalHandler.WHAT_CODE, GlobalHandler.CODE_LOGIN_EXPIRED );
            }
            if ( !jsonObject.isNull( BASE_JSON_RESULT_MSG ) ) {
                result.setInfo( jsonObject.getString( BASE_JSON_RESULT_MSG ) );
            }
            if ( !jsonObject.isNull( BASE_JSON_RESULT_TOTALPAGE ) ) {
                result.setTotalPage( jsonObject.getInt( BASE_JSON_RESULT_TOTALPAGE ) );
            }

            String data = "";
            if ( !jsonObject.isNull( BASE_JSON_RESULT_DATA ) ) {
                // For an array or object value, getString yields its JSON text, which Gson then
                // parses with the token's collection type.
                data = jsonObject.getString( BASE_JSON_RESULT_DATA );
            }


            if ( !StringUtils.isEmpty( data ) ) {
                result.setData( ( ArrayList ) gsonTools.fromJson( data, token.getType() ) );
            }
        } catch ( JSONException e ) {
            result = null;
        }

        return result;
    }


    /**
     * 构建BASE模型结果集
     *
     * @param clazz
     * @param json  String
     * @return BaseJSonResult，解析失败时为null
     */

    public static <T> BaseJSonResult<T> toJsonBaseJSonResult( Class<T> clazz, String json ) {
        // Single-object form: "data" is mapped onto clazz.
        if ( StringUtils.isEmpty( json ) ) {
            return null;
        }
        Log.i( "json", json );
        BaseJSonResult result = null;

        try {
            result = new BaseJSonResult<>();
            JSONObject jsonObject = new JSONObject( json );
            if ( !jsonObject.isNull( BASE_JSON_RESULT_SUCCEED ) ) {
                result.setSucceed( jsonObject.getBoolean( BASE_JSON_RESULT_SUCCEED ) );
            }
            int code = jsonObject.getInt( BASE_JSON_RESULT_CODE );
            result.setResult( code );
            if ( code == GlobalHandler.CODE_LOGIN_EXPIRED ) {
                GlobalHandler.sendShow( GlobalHandler.WHAT_CODE, GlobalHandler.CODE_LOGIN_EXPIRED );
            }
            if ( !jsonObject.isNull( BASE_JSON_RESULT_MSG ) ) {
                result.setInfo( jsonObject.getString( BASE_JSON_RESULT_MSG ) );
            }

            String data = "";
            if ( !jsonObject.isNull( BASE_JSON_RESULT_DATA ) ) {
                data = jsonObject.getString( BASE_JSON_RESULT_DATA );
            }


            // Passing Void.class skips payload mapping, for replies whose data is not needed.
            if ( clazz != Void.class ) {
                if ( !StringUtils.isEmpty( data ) ) {
                    result.setData( gsonTools.fromJson( data, clazz ) );
                }
            }
        } catch ( JSONException e ) {
            result = null;
        }

        return result;
    }

    /**
     * "data" must be an object containing "shopDetail". If "data" is present and either condition
     * fails, a JSONException is thrown and the result is null.
     */
    public static <T> BaseJSonResult<T> toJSonDataResult( Class<T> classz, String json ) {
        if ( StringUtils.isEmpty( json ) ) {
            return null;
        }

        BaseJSonResult result = null;

        try {
            result = new BaseJSonResult<>();
            JSONObject jsonObject = new JSONObject( json );
            if ( !jsonObject.isNull( BASE_JSON_RESULT_SUCCEED ) ) {
                result.setSucceed( jsonObject.getBoolean( BASE_JSON_RESULT_SUCCEED ) );
            }
            int code = jsonObject.getInt( BASE_JSON_RESULT_CODE );
            result.setResult( code );
            if ( code == GlobalHandler.CODE_LOGIN_EXPIRED ) {
                GlobalHandler.sendShow( GlobalHandler.WHAT_CODE, GlobalHandler.CODE_LOGIN_EXPIRED );
            }
            if ( !jsonObject.isNull( BASE_JSON_RESULT_MSG ) ) {
                result.setInfo( jsonObject.getString( BASE_JSON_RESULT_MSG ) );
            }

            String data = "";
            if ( !jsonObject.isNull( BASE_JSON_RESULT_DATA ) ) {
                // When "data" is null or absent, this step is skipped and the result keeps no
                // payload.
                data = jsonObject.getJSONObject( BASE_JSON_RESULT_DATA ).getString( BASE_JSON_RESULT_IN_DATA );
            }


            if ( !StringUtils.isEmpty( data ) ) {
                result.setData( gsonTools.fromJson( data, classz ) );
            }
        } catch ( JSONException e ) {
            result = null;
        }

        return result;
    }

    /**
     * 构建string模型结果集
     *
     * @param json String
     * @return BaseJSonResult，解析失败时为null
     */

    public static <T> BaseJSonResult<T> toJsonBaseJSonUrlResult( String json ) {
        // Keeps "data" as text without Gson mapping. A nested object is stored as its JSON string.
        if ( StringUtils.isEmpty( json ) ) {
            return null;
        }
        Log.i( "json", json );
        BaseJSonResult result = null;

        try {
            result = new BaseJSonResult<>();
            JSONObject jsonObject = new JSONObject( json );
            if ( !jsonObject.isNull( BASE_JSON_RESULT_SUCCEED ) ) {
                result.setSucceed( jsonObject.getBoolean( BASE_JSON_RESULT_SUCCEED ) );
            }
            int code = jsonObject.getInt( BASE_JSON_RESULT_CODE );
            result.setResult( code );
            if ( code == GlobalHandler.CODE_LOGIN_EXPIRED ) {
                GlobalHandler.sendShow( GlobalHandler.WHAT_CODE, GlobalHandler.CODE_LOGIN_EXPIRED );
            }
            if ( !jsonObject.isNull( BASE_JSON_RESULT_MSG ) ) {
                result.setInfo( jsonObject.getString( BASE_JSON_RESULT_MSG ) );
            }

            String data = "";
            if ( !jsonObject.isNull( BASE_JSON_RESULT_DATA ) ) {
                data = jsonObject.getString( BASE_JSON_RESULT_DATA );
            }
            if ( !StringUtils.isEmpty( data ) ) {
                // The stored String is returned through getData's unchecked cast to whatever T the
                // caller chose.
                result.setData( data );
            }
        } catch ( JSONException e ) {
            result = null;
        }

        return result;
    }

    /**
     * 构建版本号判断实体
     *
     * @param clazz
     * @param json  String
     * @return BaseJSonResult
     */

    public static <T> BaseJSonResult<T> toJsonBaseVersion( Class<T> clazz, String json ) {
        // Maps the entire reply onto clazz with no envelope. statusCode, message and succeed stay
        // unset (succeed reads false), and no login-expired check runs.
        if ( StringUtils.isEmpty( json ) ) {
            return null;
        }
        BaseJSonResult<T> result = new BaseJSonResult<>();
        result.setData( gsonTools.fromJson( json, clazz ) );
        return result;
    }

}
