package com.welvaren.tempaccount.login.base;

import com.welvaren.tempaccount.common.TempLogger;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;
import com.welvaren.xutils.task.BackgroundTask;
import com.welvaren.xutils.task.Priority;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < params.length; i += 2) {
                body.append(i == 0 ? "" : "&")
                        .append(URLEncoder.encode((String) params[i], "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode((String) params[i + 1], "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = connection.getResponseCode();
            if (status / 100 == 2) {
                return new ResponseInfo(read(connection.getInputStream()));
            }
            InputStream error = connection.getErrorStream();
            return new HttpException(status, error == null ? "" : read(error), null);
        } catch (IOException e) {
            return new HttpException(0, e.toString(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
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

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
