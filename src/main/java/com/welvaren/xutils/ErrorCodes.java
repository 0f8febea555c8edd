package com.welvaren.xutils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error codes in server replies and their texts. An error reply carries its code as
 * {"error": 104}.
 */
public final class ErrorCodes {

    private ErrorCodes() {
    }

    /**
     * The code in an error reply, or 0 when the body is no JSON object or has no numeric "error".
     */
    public static int fromResult(String result) {
        try {
            return new JSONObject(result).optInt("error");
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * The text shown for a server code.
     */
    public static String getMessage(Context context, int code) {
        switch (code) {
            case 104:
                return "该临时账号已绑定正式账号";
            default:
                return "服务器错误（" + code + "）";
        }
    }
}
