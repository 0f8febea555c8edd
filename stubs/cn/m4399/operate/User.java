/*
 * Stand-in for the channel account center's user (sign-in service, not rebuilt): a uid and the
 * state token the game server verifies.
 */
package cn.m4399.operate;

public class User {
    private final String uid;
    private final String state;

    User(String uid, String state) {
        this.uid = uid;
        this.state = state;
    }

    public String getUid() {
        return uid;
    }

    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        return "User{uid='" + uid + "'}";
    }
}
