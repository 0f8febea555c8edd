/*
 * Stand-in for the channel's account and billing center (a sign-in and billing service, not
 * rebuilt). Init reports nobody logged in; login and switch succeed at once with a user whose uid
 * and state token are made up for that login; logout tells the init listener; name
 * authentication succeeds; quitting is confirmed without asking. Recharge answers unpaid unless
 * a test's own call to setRechargePaid(true) says otherwise.
 */
package cn.m4399.operate;

import android.app.Activity;

import java.util.UUID;

public class OperateCenter {

    public interface OnInitGloabListener {
        void onInitFinished(boolean isLogin, User user);

        void onUserAccountLogout(boolean isSwitch);

        void onSwitchUserAccountFinished(boolean isSwitch, User user);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean success, int resultCode, User user);
    }

    public interface NameAuthSuccessListener {
        void onAuthSuccess(int idCardState);

        void onCancel();
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean shouldQuit);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean success, int resultCode, String msg);
    }

    private static final OperateCenter INSTANCE = new OperateCenter();

    private OnInitGloabListener initListener;
    private User user;
    private boolean rechargePaid;

    public static OperateCenter getInstance() {
        return INSTANCE;
    }

    public void setConfig(OperateCenterConfig config) {
    }

    public void init(Activity activity, OnInitGloabListener listener) {
        initListener = listener;
        user = null;
        listener.onInitFinished(false, new User("", ""));
    }

    public void login(Activity activity, OnLoginFinishedListener listener) {
        user = new User(UUID.randomUUID().toString().substring(0, 8), UUID.randomUUID().toString());
        listener.onLoginFinished(true, 0, user);
    }

    public void switchAccount(Activity activity, OnLoginFinishedListener listener) {
        login(activity, listener);
    }

    public void logout() {
        user = null;
        if (initListener != null) {
            initListener.onUserAccountLogout(false);
        }
    }

    public boolean isLogin() {
        return user != null;
    }

    public User getCurrentAccount() {
        return user;
    }

    public void nameAuthentication(Activity activity, NameAuthSuccessListener listener) {
        listener.onAuthSuccess(1);
    }

    public void shouldQuitGame(Activity activity, OnQuitGameListener listener) {
        listener.onQuitGame(true);
    }

    /** For tests only: whether later recharges come back paid. */
    public void setRechargePaid(boolean paid) {
        rechargePaid = paid;
    }

    public void recharge(Activity activity, int money, String orderNumber, String productName,
                         OnRechargeFinishedListener listener) {
        if (rechargePaid) {
            listener.onRechargeFinished(true, 9000, "paid " + money + " for " + orderNumber);
        } else {
            listener.onRechargeFinished(false, 9001, "unpaid");
        }
    }
}
