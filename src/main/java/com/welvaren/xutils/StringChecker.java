package com.welvaren.xutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks on reply bodies.
 */
public final class StringChecker {

    private StringChecker() {
    }

    /**
     * True for an error-shaped reply: a JSON object with an "error" member (see ErrorCodes).
     */
    public static boolean isErrorResult(String result) {
        try {
            return new JSONObject(result).has("error");
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
