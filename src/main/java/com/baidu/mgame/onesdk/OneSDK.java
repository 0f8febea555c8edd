/*
 * Adapts the OperateCenter channel SDK to the OneSDKAbstract contract through a lazily created
 * singleton. It reports each outcome to the game through onCallBack codes and to tracking through
 * onLifeCallBack events. init must run first, because the other entry points use mOpeCenter, which
 * init assigns and exitSDK later clears. Login runs channel login, then server verification
 * through sessionVerification, which stores the userId and token that later payment events carry.
 * Payment first syncs an order with the server through syncOrderNoNetWork, then charges through
 * the channel using the returned order number, and finally notifies the game in
 * notifyPaymentSuccess.
 */
package com.baidu.mgame.onesdk;

import android.text.TextUtils;
import android.util.Log;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

import com.baidu.mgame.onesdk.callbacks.OneSdkFunListener;
import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.crash.CrashManager;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.UtilTool;
import com.baidu.mgame.onesdk.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:OneSDK
 * Description:Sdk
 */
public class OneSDK extends OneSDKAbstract {

    /**
     * Created on the first getInstance call; the synchronized method makes concurrent first calls
     * share one object.
     */
    private static OneSDK mInstance;

    /**
     * Channel SDK handle assigned in init and set to null by destroySDK once a quit is confirmed.
     */
    private OperateCenter mOpeCenter;

    /**
     * Shared scratch object: replaced by the parsed verification response on login success, and
     * also overwritten by the parsed error JSON in both the login and payment dialog branches.
     */
    private JSONObject userInfo = new JSONObject();

    /**
     * Captured from the channel account in accessLogin and empty until then; payment events send
     * userId, and saveHistory records a blank one as "null".
     */
    private String userId = "";
    private String token = "";
    /**
     * Set in openLogin's success path before accessLogin sends it as "ext"; a missing "extendInfo"
     * key becomes the string "null" through concatenation.
     */
    private String extendInfo = "";

    /**
     * @return Sdk instance
     */
    public static synchronized OneSDK getInstance() {
        if (mInstance == null) {
            mInstance = new OneSDK();
        }
        return mInstance;
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        // Channel settings are read from Config at this point, so later changes to Config do not
        // reach the already-built configuration.
        mOpeCenter = OperateCenter.getInstance();
        OperateCenterConfig config = new OperateCenterConfig.Builder(activity)
                .setDebugEnabled(Config.isTestMode)
                .setOrientation(Config.orientation)
                .setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE)
                .setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_LEFT)
                .setSupportExcess(false)
                .setGameKey(Config.gamekey)
                .build();
        mOpeCenter.setConfig(config);
        mOpeCenter.init(activity,
                new OperateCenter.OnInitGloabListener() {
                    @Override
                    public void onInitFinished(boolean isLogin, final User user) {
                        Log.e("onesdk", "init success " + user.toString());
                        // Success is reported only from initPopConfig's callback, so the game
                        // receives code 1 with the user text and the Init event after the popup
                        // setup completes.
                        initPopConfig(new OneSDKPopupCallBack() {
                            @Override
                            public void initPopupCallBack() {
                                onCallBack(1, user.toString());
                                onLifeCallBack(5, OneSDKManager.buildEventMap("Init"));
                            }
                        });
                    }

                    @Override
                    public void onUserAccountLogout(boolean isSwitch) {
                        LogUtils.i("onUserAccountLogout");
                        // A logout from the channel account uses the same code 91 and "EXIT_GAME"
                        // text as a confirmed exitSDK.
                        onCallBack(91, "EXIT_GAME");
                    }

                    @Override
                    public void onSwitchUserAccountFinished(boolean isSwitch,
                                                            User user) {
                        LogUtils.i("onSwitchUserAccountFinished");
                        onCallBack(81, "");
                    }
                });
        
        isOpenLogCos(Config.gamekey);


    }

    /**
     * 登陆
     */
    public void openLogin() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // With an empty map, paramMap.get("extendInfo") is null, so extendInfo becomes "null".
        openLogin(paramMap);
    }

    public void openLogin(final Map<String, Object> paramMap) {

        // Fires again on every retry, because a failed login calls openLogin again.
        onLifeCallBack(7, OneSDKManager.buildEventMap("Login_begin"));
        mOpeCenter.login(activity, new OperateCenter.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean success, int resultCode,
                                        User account) {
                LogUtils.d(success + " " + resultCode + " "
                        + account.toString());

                if (success) {
                    extendInfo = paramMap.get("extendInfo") + "";
                    accessLogin(account);
                } else {
                    // A failed or cancelled channel login reopens login with the same map, so the
                    // game hears nothing until a login succeeds.
                    openLogin(paramMap);
                }
            }
        });
    }

    /**
     * 向服务器发送验证并处理结果
     *
     * @param accountInfo void
     */
    public void accessLogin(User accountInfo) {
        // Uses 11 as the success callback code; the two-argument overload lets callers pick
        // another code.
        accessLogin(accountInfo, 11);
    }

    public void accessLogin(User accountInfo, final int code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uapi_key", Config.gamekey + "");
        userId = accountInfo.getUid();
        token = accountInfo.getState();

        params.put("uid", userId);
        params.put("token", token);
        params.put("ext", extendInfo);
        sessionVerification(params, new OneSdkHttpListener() {
            @Override
            public void onResponse(int resultCode, String response) {
                try {
                    // If the response is not JSON with a "uid" key, CrashManager is left
                    // unconfigured, but the callbacks below still run with the raw response.
                    userInfo = new JSONObject(response);
                    CrashManager.Config(userInfo.getString("uid"), Config.gamekey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onLifeCallBack(1, OneSDKManager.buildLoginChannelMap("Login", userId, token));
                onCallBack(code, response);
                loadingH5webAfterLogin(userId);
                saveHistory("login", "null", "null", TextUtils.isEmpty(userId.trim()) ? "null" : userId);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e("onesdk", "login fail errorMessage msg= " + errorMessage);
                onLifeCallBack(10, OneSDKManager.buildLoginChannelMap("Login_onesdk_fail", errorCode + "", errorMessage));
                // For 1053 and 1054, the dialog texts come from errorMessage when it is JSON
                // holding all three keys, and the built-in texts are used otherwise. The dialog
                // reports back through LoginListener, while every other error reaches the game as
                // code 12.
                if (errorCode == 1053 || errorCode == 1054) {
                    /**
                     * titleText:提示对话框标题 buttonText:提示内容被点击之后，对话框按钮上的显示文字
                     * dialogText:提示文本内容，由SDK显示的文本内容
                     */
                    String titleText;
                    String buttonText;
                    String dialogText;
                    try {
                        userInfo = new JSONObject(errorMessage);
                        titleText = userInfo.getString("titleText");
                        buttonText = userInfo.getString("buttonText");
                        dialogText = userInfo.getString("dialogText");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        titleText = "登录失败";
                        buttonText = "关闭";
                        dialogText = "因当前渠道违规操作，暂停该渠道用户登录游戏，给您带来的不便深表歉意。";
                    }
                    ViewUtils.showDialog(activity, titleText, buttonText, dialogText, errorCode, errorMessage, new LoginListener());
                } else {
                    onCallBack(12, "登录验证失败！");
                }

            }
        });
    }

    /**
     * Only logs the outcome of real-name authentication; neither success nor cancel is reported to
     * the game.
     */
    public void onNameAuthentication() {
        mOpeCenter.nameAuthentication(activity, new OperateCenter.NameAuthSuccessListener() {
            @Override
            public void onAuthSuccess(int idCardState) {
                LogUtils.e("onesdk", "实名认证成功_idCardState=" + idCardState);
            }

            @Override
            public void onCancel() {
                LogUtils.e("onesdk", "name auth onCancel");
            }
        });
    }

    /**
     * 切换账号处理
     */
    public void switchAccount() {
        mOpeCenter.switchAccount(activity, new OperateCenter.OnLoginFinishedListener() {

            @Override
            public void onLoginFinished(boolean success, int resultCode,
                                        User account) {
                // Success reports 81 with an empty message; failure reports 82 with resultCode and
                // the account text joined by "&".
                if (success) {

                    onCallBack(81, "");

                } else {

                    onCallBack(82, (resultCode + "&" + account.toString()));
                }
            }
        });

    }

    public void logout() {

        mOpeCenter.logout();

    }

    public boolean isLogined() {
        return mOpeCenter.isLogin();
    }

    public void exitSDK() {
        // Only a confirmed quit drops the channel handle and reports 91 and lifecycle event 4; a
        // declined quit reports nothing.
        mOpeCenter.shouldQuitGame(activity, new OperateCenter.OnQuitGameListener() {
            @Override
            public void onQuitGame(boolean isShouldQuit) {

                if (isShouldQuit) {
                    destroySDK();
                    onCallBack(91, "EXIT_GAME");
                    onLifeCallBack(4, null);
                }

            }
        });
    }

    /**
     * After this, init must run again before any method that uses mOpeCenter.
     */
    private void destroySDK() {
        if (mOpeCenter != null) {
            mOpeCenter = null;
        }

    }

    public void pay(Map<String, Object> params) {
        // The shopping_begin event is recorded before the login check, so attempts rejected with
        // code 33 "UNLOGIN!" are still tracked.
        onLifeCallBack(11, OneSDKManager.buildPayChannelMap("shopping_begin", userId));
        if (!isLogined()) {
            onCallBack(33, "UNLOGIN!");
            return;
        }

        // Takes the uid from the channel's current account, not from the stored userId.
        String uid = mOpeCenter.getCurrentAccount().getUid();

        final String payfee = params.get("money") + "";


        // The result must be a whole-number string such as "6", because recharge receives it
        // through Integer.parseInt.
        final String moneyYuan = UtilTool.fromFenToYuan(payfee, 0);

        // The cast requires "orderNo" to be a String or absent, unlike the other fields, which are
        // stringified.
        final String cpOrder = (String) params.get("orderNo");
        // Local value that shadows the field; payment uses it without changing the login
        // extendInfo.
        final String extendInfo = params.get("extendInfo") + "";
        final String productName = params.get("productName") + "";

        Map<String, Object> paymap = new HashMap<String, Object>();
        paymap.put("orderNo", cpOrder);
        paymap.put("gameKey", Config.gamekey);
        paymap.put("userId", uid);
        paymap.put("payfee", payfee);
        paymap.put("ext", extendInfo);
        paymap.put("serverId", params.get("serverId") + "");
        paymap.put("productcode", params.get("productId") + "");

        // The server response is the OneSDK order number, which is used both as the channel
        // recharge order and in the success notice.
        syncOrderNoNetWork(paymap, new OneSdkHttpListener() {

            @Override
            public void onResponse(int resultCode, String orderNumber) {

                LogUtils.log_release("上行ACT=2", "orderNumber=" + orderNumber + " productName=" + productName + " money=" + moneyYuan);
                onLifeCallBack(2, OneSDKManager.buildPayChannelMap("shopping_sync", userId, orderNumber, moneyYuan, Config.gamekey + ""));
                mOpeCenter.recharge(activity, Integer.parseInt(moneyYuan), orderNumber, productName, new OperateCenter.OnRechargeFinishedListener() {
                    @Override
                    public void onRechargeFinished(boolean success, int resultCode, String msg) {
                        // Result code 9002 counts as a failure even when success is true.
                        if (!success || resultCode == 9002) {
                            onLifeCallBack(13, OneSDKManager.buildPayChannelMap("Pay_channel_fail", userId, resultCode + "", msg));
                            LogUtils.log_release("下行ACT=2", "PAYMENT_FAIL or PAYMENT_CANCEL");
                            onCallBack(33, resultCode + "&" + msg);

                        } else {
                            LogUtils.log_release("下行ACT=2", "PAYSUCESSresultCode=" + resultCode + "msg=" + msg);
                            // The channel trade number is passed as null.
                            notifyPaymentSuccess(cpOrder, extendInfo, orderNumber, null, moneyYuan);
                        }
                    }
                });

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Error 1055 shows a dialog built the same way as in the login path; every other
                // error reports 33 with "code&message". Pay_onesdk_fail is recorded in both cases.
                if (errorCode == 1055) {
                    /**
                     * titleText:提示对话框标题 buttonText:提示内容被点击之后，对话框按钮上的显示文字
                     * dialogText:提示文本内容，由SDK显示的文本内容
                     */
                    String titleText;
                    String buttonText;
                    String dialogText;
                    try {
                        userInfo = new JSONObject(errorMessage);
                        titleText = userInfo.getString("titleText");
                        buttonText = userInfo.getString("buttonText");
                        dialogText = userInfo.getString("dialogText");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        titleText = "支付限制";
                        buttonText = "关闭";
                        dialogText = "因当前渠道违规操作，暂停该渠道用户在游戏内的付费操作，给您带来的不便深表歉意。";
                    }
                    ViewUtils.showDialog(activity, titleText, buttonText, dialogText, errorCode, errorMessage, new LoginListener());
                } else {
                    onCallBack(33, (errorCode + "&" + errorMessage));
                }

                onLifeCallBack(9, OneSDKManager.buildPayChannelMap("Pay_onesdk_fail", userId, errorCode + "", errorMessage));

            }
        });
    }

    /**
     * 支付完成通知CP
     *
     * @param gameTradeNo
     * @param oneSDKTradeNo
     * @param channelTradeNo
     * @param extendInfo
     * @param money
     */
    private void notifyPaymentSuccess(String gameTradeNo, String extendInfo, String oneSDKTradeNo, String channelTradeNo, String money) {
        // org.json omits keys whose value is null, so the channelTradeNo key is absent from the
        // notice sent by the success path.
        JSONObject paymentInfo = new JSONObject();
        try {
            paymentInfo.put("gameTradeNo", gameTradeNo);
            paymentInfo.put("channelTradeNo", channelTradeNo);
            paymentInfo.put("oneSDKTradeNo", oneSDKTradeNo);
            paymentInfo.put("extendInfo", extendInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onLifeCallBack(3, OneSDKManager.buildPayChannelMap("shopping", userId, oneSDKTradeNo, money));
        LogUtils.log_release("下行ACT=2", "PAYMENT_SUCCESS通知cp： " + paymentInfo);
        // The game receives code 31 with the JSON text, for example
        // {"gameTradeNo":"A1","oneSDKTradeNo":"B2","extendInfo":"null"}.
        onCallBack(31, paymentInfo.toString());
        saveHistory("pay", gameTradeNo, money, TextUtils.isEmpty(userId.trim()) ? "null" : userId);
    }

    @Override
    public String getSdkVersion() {
        return Config.sdkVersion;
    }

    @Override
    public String getSdkChannel() {
        return Config.sdkChannel;
    }

    /**
     * Returns Config.channelName, which is a separate setting from sdkChannel even though both
     * default to the same string.
     */
    @Override
    public String getSubSdkChannel() {
        return Config.channelName;
    }

    /**
     * Used by both the login and the payment restriction dialogs; it forwards their code and
     * message to the game unchanged.
     */
    class LoginListener implements OneSdkFunListener {

        @Override
        public void onLoginFail(int code, String message) {
            onCallBack(code, message);
        }
    }
}
