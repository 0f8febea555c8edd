package com.welvaren.xutils.exception;

/**
 * A request that got no 2xx reply: the HTTP status, or 0 when no reply came at all.
 */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
