package com.welvaren.tempaccount.common;

/**
 * Maps the library's internal failure codes to the codes a caller sees in onFailed.
 */
public final class ResultCodeMapper {

    /** -1: getTempUser before init. */
    public static final int NOT_INITIALIZED = 1001;
    /** -2: the request timed out or was cancelled. */
    public static final int TIMEOUT = 1002;
    /** -5: no reply from the server. */
    public static final int NETWORK_ERROR = 1003;
    /** Any other code: the server refused the request or sent an unusable reply. */
    public static final int SERVER_ERROR = 1004;

    private ResultCodeMapper() {
    }

    public static int map(int code) {
        switch (code) {
            case -1:
                return NOT_INITIALIZED;
            case -2:
                return TIMEOUT;
            case -5:
                return NETWORK_ERROR;
            default:
                return SERVER_ERROR;
        }
    }
}
