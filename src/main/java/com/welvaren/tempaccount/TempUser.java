package com.welvaren.tempaccount;

/**
 * A temp user: the temp uid and name the server gave, or, when the temp account is already
 * bound to a formal account, only that account's uid in bindUid (uid and username empty).
 */
public class TempUser {

    private final String uid;
    private final String username;
    private final String bindUid;

    public TempUser(String uid, String username, String bindUid) {
        this.uid = uid;
        this.username = username;
        this.bindUid = bindUid;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getBindUid() {
        return bindUid;
    }
}
