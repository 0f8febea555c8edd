/*
 * Encodes a map as a URL-encoded form body and posts it over HttpURLConnection. It returns a reply
 * or an error object instead of throwing, and read drains a stream into a UTF-8 string.
 */
package com.welvaren.xutils.http;

import com.welvaren.xutils.exception.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One form POST, made on the caller's (background) thread: a 2xx reply gives a ResponseInfo
 * with its body, another status an HttpException with that status and body, and no reply an
 * HttpException with code 0 and the exception text.
 */
public final class FormPost {

    private FormPost() {
    }

    public static Object send(String url, Map<String, ?> form, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, ?> entry : form.entrySet()) {
                // Entries follow the map's iteration order, joined by "&" with none in front;
                // values pass through String.valueOf, so {"a":"x y","b":null} becomes
                // a=x+y&b=null.
                body.append(body.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            // The same limit covers connecting and each read, so a slow reply can take longer than
            // timeoutMs in total.
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = connection.getResponseCode();
            // Integer division accepts every status from 200 to 299; for example, 204/100 is 2.
            if (status / 100 == 2) {
                return new ResponseInfo(read(connection.getInputStream()));
            }
            InputStream error = connection.getErrorStream();
            // An error status with no body gives an empty message.
            return new HttpException(status, error == null ? "" : read(error), null);
        } catch (IOException e) {
            // Also catches a malformed URL and a failed body read after a 2xx status; both are
            // reported as code 0.
            return new HttpException(0, e.toString(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Decoding once, after all chunks are gathered, keeps multi-byte characters split across
        // 4096-byte reads intact.
        return bytes.toString("UTF-8");
    }
}
