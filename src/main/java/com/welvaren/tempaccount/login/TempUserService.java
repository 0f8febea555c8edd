package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.OnGetTempUserCallBack;

/**
 * Gets the temp user of this device, one request at a time.
 */
public interface TempUserService {

    /**
     * Asks for the temp user; the outcome goes to callBack, or a TIMEOUT failure when timeout
     * milliseconds pass first.
     */
    void getTempUser(long timeout, OnGetTempUserCallBack callBack);

    /** Ends the pending request with a TIMEOUT failure. */
    void cancel();

    /** Drops the pending request and every result not yet delivered. */
    void release();
}
