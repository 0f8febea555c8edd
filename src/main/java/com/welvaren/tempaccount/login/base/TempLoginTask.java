package com.welvaren.tempaccount.login.base;

import com.welvaren.tempaccount.common.TempLogger;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.FormPost;
import com.welvaren.xutils.http.ResponseInfo;
import com.welvaren.xutils.task.BackgroundTask;
import com.welvaren.xutils.task.Priority;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One form POST to the temp-account server. The request runs off the main thread as a
 * BackgroundTask; the reply comes back on the main thread as onSuccess (2xx, the body in
 * ResponseInfo.result) or onFailure (another status with its body, or no reply with the
 * exception text). After cancel neither is called.
 */
public abstract class TempLoginTask extends BackgroundTask {

    private static final int TIMEOUT_MS = 15000;

    private String url;

    /**
     * Sends form, given as name, value, name, value ..., to url.
     */
    public final void post(String url, String... form) {
        this.url = url;
        executeOnExecutor(executor, Priority.DEFAULT, (Object[]) form);
    }

    public String getUrl() {
        return url;
    }

    public void onStart() {
    }

    public void onSuccess(ResponseInfo responseInfo) {
    }

    public void onFailure(HttpException error, String webResult) {
    }

    protected void logResponse(String tag, ResponseInfo responseInfo) {
        TempLogger.debug(tag + " response = " + responseInfo.result);
    }

    protected void logResponse(String tag, HttpException error, String webResult) {
        TempLogger.debug(tag + " failed, code = " + error.getExceptionCode() + ", result = " + webResult);
    }

    @Override
    protected void onPreExecute() {
        onStart();
    }

    @Override
    protected Object doInBackground(Object... params) {
        Map<String, Object> form = new LinkedHashMap<>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.put((String) params[i], params[i + 1]);
        }
        return FormPost.send(url, form, TIMEOUT_MS);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof HttpException) {
            HttpException error = (HttpException) result;
            onFailure(error, error.getMessage());
        } else {
            onSuccess((ResponseInfo) result);
        }
    }
}
