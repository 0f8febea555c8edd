/*
 * Handles the lifecycle of one temp-login HTTP request and turns each outcome into exactly one
 * callback call, unless the request was cancelled. Transport failures go through onFailure.
 * Replies that arrive go through onSuccess, which checks for an error-shaped body, then for a
 * server error_code, then for a suid. Any path that reaches neither a success nor an explicit
 * error falls through to the catch-all -99.
 */
package com.welvaren.tempaccount.login;

import android.util.Log;

import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.common.TempLogger;
import com.welvaren.tempaccount.login.base.TempLoginCallback;
import com.welvaren.tempaccount.login.base.TempLoginTask;
import com.welvaren.xutils.ErrorCodes;
import com.welvaren.xutils.StringChecker;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the temp-login HTTP reply into exactly the callback codes below: -5 transport failure, -6
 * error-shaped body, -31 server error_code (104 with bind_account is a success), -99 empty,
 * unparseable or suid-less body.
 */
class TempLoginResponseHandler extends TempLoginTask {

    /**
     * Supplies the Android context for localized error messages and engine.errorMessage for server
     * error codes.
     */
    final TempAccountEngine engine;
    final TempLoginCallback callback;

    TempLoginResponseHandler(TempAccountEngine engine, TempLoginCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        TempLogger.info("startTempLogin = " + getUrl());
    }

    @Override
    public void onFailure(HttpException error, String webResult) {
        super.onFailure(error, webResult);
        // Logging runs before the cancel check, so cancelled requests are still logged.
        logResponse("temp",error, webResult);
        // A cancelled request delivers no callback at all.
        if (isCancelled()) {
            return;
        }

        // 请求失败处理
        int code = ErrorCodes.fromResult(webResult);
        // A positive code parsed from the result means a known error, so its localized message is
        // used. Otherwise a fixed Chinese "network error" text is sent.
        String msg = code > 0 ? ErrorCodes.getMessage(engine.context, code) : "网络错误";

        if (callback != null) {
            callback.onError(-5, msg);
        }
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        super.onSuccess(responseInfo);
        logResponse("temp",responseInfo);
        if (isCancelled()) {
            return;
        }

        String webResult = (String) responseInfo.result;
        TempLogger.info("startTempLogin succeed = " + webResult);
        // Error-shaped bodies are caught before any JSON parsing. They report -6, with an empty
        // message when no positive code can be read.
        if (StringChecker.isErrorResult(webResult)) {
            if (callback != null) {
                int code = ErrorCodes.fromResult(webResult);
                String msg = code > 0 ? ErrorCodes.getMessage(engine.context, code) : "";
                callback.onError(-6, msg);
            }
            return;
        }

        // This flag becomes true only on the suid branch. Every other path that does not return
        // early ends in the -99 error below.
        boolean succeed = false;
        // 解析返回的json数据
        if (StringChecker.isNotEmpty(webResult)) {
            try {
                JSONObject jsonObject = new JSONObject(webResult);
                // error_code is checked before suid, so a body that has both is treated as an
                // error.
                if (jsonObject.has("error_code")) { //暂时无法获取到临时用户
                    int code = jsonObject.getInt("error_code");

                    // Code 104 with bind_account reports the bound uid as a success, and only that.
                    if (code == 104
                            && jsonObject.has("bind_account")) {
                        // The bound value goes into the third TempUser argument with the first two
                        // empty, the same shape TempUserManager.init uses for a locally stored
                        // bound value.
                        String uid = jsonObject.getString("bind_account");
                        if (callback != null) {
                            callback.onSuccess(new TempUser("", "", uid));
                        }
                        return;
                    }

                    if (callback != null) {
                        callback.onError(-31, engine.errorMessage(code));
                    }
                    return;
                }

                if (jsonObject.has("suid")) {
                    String tempUid = jsonObject.getString("suid");
                    String tempUName = "";
                    if (jsonObject.has("username")) {
                        tempUName = jsonObject.getString("username");
                    }
                    // A suid key that is present but empty still counts as success, reported as
                    // onSuccess(null) rather than an error.
                    if (!StringChecker.isNotEmpty(tempUid)) {
                        Log.i("", "temp suid is empty");
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                        succeed = true;
                    } else {
                        if (callback != null) {
                            callback.onSuccess(new TempUser(tempUid, tempUName, ""));
                        }
                        succeed = true;
                    }
                }


            } catch (JSONException e) { // 返回json解析失败
                e.printStackTrace();
            }
        }

        // For example, a body of "{}" has neither error_code nor suid and ends here with -99.
        if (!succeed && callback != null) {
            callback.onError(-99, "");
        }
    }
}
