package com.welvaren.xutils.http;

/**
 * A 2xx reply; result holds its body as a String.
 */
public class ResponseInfo {

    public final Object result;

    public ResponseInfo(Object result) {
        this.result = result;
    }
}
