/*
 * Runs the anti-addiction flow for a game SDK: it asks a server whether verification is needed,
 * reads a player's identity and age, stores them, and then either stops limits, starts a countdown
 * or shows a web dialog. preventAddictionData must run first, because it registers with EventBus
 * and creates the preferences helper and CertSingleManager that every later step uses. Server
 * replies drive a chain: certification state, then identity info, then play-time or game-state
 * checks, each of which may start a single-game countdown, a networked-game timer or a blocking
 * dialog. Age, adult band and unionid are cached in fields and in preferences keyed by channel and
 * uid. Clock ticks, timer events and web page messages come back in through EventBus and a
 * time-tick receiver.
 */
package com.baidu.mgame.onesdk.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mgame.onesdk.OneSDKAbstract;
import com.baidu.mgame.onesdk.callbacks.GameAddictionListener;
import com.baidu.mgame.onesdk.callbacks.OneSdkFunListener;
import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.certification.CertSingleManager;
import com.baidu.mgame.onesdk.certification.PromptCertDialog;
import com.baidu.mgame.onesdk.model.MessageEvent;
import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdk.utils.AddictionUtils;
import com.baidu.mgame.onesdk.utils.HeartUtils;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.SharedPreferencesHelperUtil;
import com.baidu.mgame.onesdk.utils.UtilTool;
import com.baidu.mgame.onesdk.utils.ViewUtils;
import com.baidu.mgame.onesdklib.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PreventAddictionManager extends OneSDKAbstract {
    private final static String TAG = PreventAddictionManager.class.getSimpleName();
    private final static String TAG_ADDI = TAG + "-ADDICTION";
    /**
     * Channels in this list use the local CertSingleManager countdown when play is allowed, and
     * channels not in it use AddictionUtils.
     */
    private static final String[] SINGLE_GAME_CHANNEL = {"oppo_single"};
    /**
     * Channels in this list take the play-time server path after identity checks, and they skip
     * getGameState in both the identity branch and the web page age branch.
     */
    private static final String[] HEART_GAME_CHANNEL = {"duoku", "banshu"};
    private CertSingleManager certSingleManager;
    private SharedPreferencesHelperUtil spInstance;
    private GameAddictionListener gameListener;
    /**
     * Used in every request and in every preference key, so setSPUid must run before the cached
     * values are read or written. certificationStateServers fills it with the device id if it is
     * still empty.
     */
    private String uid = "";
    private String mToken = "";
    public String mUnionid = "";
    /**
     * Stays at -1 until a server reply or a web page message sets it through setSPAge.
     */
    public int mAge = -1;
    /**
     * Band code from the server or from transformAge: 1 for 18 and over, 2 to 4 for younger bands,
     * 0 for a negative age, and -1 for not yet known.
     */
    public int mHasAdult = -1;
    public String Special_json = "";
    /**
     * Saved by getIdentityInfoServers only when a game listener is set, and read later by
     * startH5AddictionDialog. Before that reply both values are -1, and the dialog receives the
     * string "-1".
     */
    public int gameIsForce = -1;
    public int gameIdentity = -1;
    /**
     * Raw "is_adult" string from the identity reply. It is null until that reply arrives, and
     * openChannelPrevent then treats the player as not adult.
     */
    private String adult;
    private String spAge = "age";
    private String spHasAdult = "hasAdult";
    private String spUnionid = "unionid";
    /**
     * Sentinel birthdate for getVerifiedIsOpen: it skips the server identity lookup and starts the
     * local countdown from the cached band.
     */
    public final String NO_VERIFIED = "NO_VERIFIED";
    /**
     * Guards the time-tick receiver so it is registered at most once. While it is true,
     * registerTimeBc ignores new calls, so mTimeState keeps the state from the first registration.
     */
    private boolean mReceiverTag = false;
    private int mTimeState = 0;
    private final int netGameState = 1;
    private final int singleGameState = 2;
    private PromptCertDialog promptDialog;

    /**
     * Registration is checked first because a second EventBus register of the same subscriber is
     * not allowed. onDestroy undoes it.
     */
    public void preventAddictionData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        spInstance = SharedPreferencesHelperUtil.getInstance(activity);
        initGameCertificationInfo();
    }

    /**
     * Sets the local countdown to start after 1 and repeat every 180, and passes app key, channel,
     * subchannel and SDK version as parameters for its web dialogs. The appKey cast assumes the
     * inherited data map holds a String under that key.
     */
    private void initGameCertificationInfo() {
        certSingleManager = new CertSingleManager(activity);
        certSingleManager.initData(getSdkChannel());
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("appId", (String) data.get("appKey"));
        paramsMap.put("channel", getSdkChannel());
        paramsMap.put("subchannel", getSubSdkChannel());
        paramsMap.put("sdkver", getSdkVersion());
        certSingleManager.setWebDialogParams(paramsMap);
        certSingleManager.setDelayTime(1);
        certSingleManager.setCycleTime(180);
    }

    public void setGameListener(GameAddictionListener listener) {
        this.gameListener = listener;
    }

    /**
     * birthdate must not be null, because equals is called on it. Nothing happens when the reply
     * has a nonzero errno or is_need_verify is not 1.
     */
    public void getVerifiedIsOpen(final String birthdate) {
        Map<String, String> paramsMap = new HashMap<>();
        getVerifiedDataFromServer(paramsMap, NConstants.GET_VERIFIEDISOPEN, new OneSdkHttpListener() {

            @Override
            public void onResponse(int errorNo, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        int isNeedVerify = jsonObject.optInt("is_need_verify");
                        if (isNeedVerify == 1) {
                            certSingleManager.setOpenTag(true);
                            // With NO_VERIFIED the countdown starts with an unknown total (-1) and
                            // whatever band was cached earlier for this channel and uid.
                            if (birthdate.equals(NO_VERIFIED)) {
                                registerTimeBc(singleGameState);
                                certSingleManager.startCertSingle(-1, getSPHasAdult());
                            } else {
                                getCertificationInfo(birthdate);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.e("getVerifiedIsOpen code is " + errorCode
                        + " errorMessage=" + errorMessage);
                // Offline fallback: code 1001 with no network starts the local countdown from
                // cached data, so limits still apply without the server.
                if (errorCode == 1001 && !UtilTool.isNetworkAvailable(activity)) {
                    registerTimeBc(singleGameState);
                    certSingleManager.startCertSingle(-1, getSPHasAdult());
                }
            }
        });
    }

    /**
     * Empty birthday and Special_json are left out of the request, not sent as empty values.
     */
    public void getCertificationInfo(final String birthDate) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", mToken);
        paramsMap.put("uid", uid);
        if (!TextUtils.isEmpty(birthDate)) {
            paramsMap.put("birthday", birthDate);
        }
        if (!TextUtils.isEmpty(Special_json)) {
            paramsMap.put("Special_json", Special_json);
        }
        getVerifiedDataFromServer(paramsMap, NConstants.GET_CERTIFICATIONINFO, new OneSdkHttpListener() {

            @Override
            public void onResponse(int errorNo, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errno = jsonObject.optInt("errno");
                    // getString throws when "errmsg" is missing, so such a reply is dropped
                    // through the catch even when errno is 0.
                    String errmsg = jsonObject.getString("errmsg");
                    if (errno == 0) {
                        mHasAdult = jsonObject.optInt("hasAdult");
                        mAge = jsonObject.optInt("age");
                        mUnionid = jsonObject.getString("unionid");
                        // Stores the values before the switch, so the later getSPHasAdult reads in
                        // the countdown and timer paths see this reply.
                        setSPAge(mAge);
                        setSPHasAdult(mHasAdult);
                        setSPUnionid(mUnionid);
                        // -1 means the band is unknown, so the local countdown starts. 1 is an
                        // adult, so limits stop. 2 to 4 are minor bands, so the server is asked
                        // for the remaining play time. Any other value, such as 0, leaves
                        // everything as it is.
                        switch (mHasAdult) {
                            case -1:
                                registerTimeBc(singleGameState);
                                certSingleManager.startCertSingle(-1, mHasAdult);
                                break;
                            case 1:
                                AddictionUtils.getInstance().stopAntiAddiction();
                                break;
                            case 2:
                            case 3:
                            case 4:
                                getGameUserPlayTime();
                                break;
                            default:
                                break;
                        }
                    } else {
                        LogUtils.e(TAG_ADDI, "errorNo=" + errno + " errmsg=" + errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.e("getCertificationInfo code is " + errorCode
                        + " errorMessage=" + errorMessage);
            }
        });
    }

    /**
     * Needs mUnionid, which getCertificationInfo or getIdentityInfoServers set, otherwise an empty
     * unionid is sent.
     */
    public void getGameUserPlayTime() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("unionid", mUnionid);
        paramsMap.put("uid", uid);
        getVerifiedDataFromServer(paramsMap, NConstants.GET_ONLINE_TIME, new OneSdkHttpListener() {

            @Override
            public void onResponse(int errorNo, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        int isUse = jsonObject.optInt("is_use");
                        int totalDuration = jsonObject.optInt("total_duration");
                        // is_use 0 shows the period-limit page, 2 shows the total-time page, and
                        // in both cases the AddictionUtils timer stops. Only 1 goes on to start
                        // tracking with the total_duration from the reply.
                        switch (isUse) {
                            case 0:
                                showWebDialogPeriodLimit();
                                AddictionUtils.getInstance().stopAntiAddiction();
                                break;
                            case 1:
                                openChannelPrevent(totalDuration);
                                break;
                            case 2:
                                showWebDialogTimeLimit();
                                AddictionUtils.getInstance().stopAntiAddiction();
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.e("getGameUserPlayTime code is " + errorCode
                        + " errorMessage=" + errorMessage);
            }
        });
    }

    /**
     * Called from the START_NET_GAME event and from the 22:00 tick when the receiver was
     * registered for a networked game. It reports time and acts on the returned status.
     */
    public void updateOnlineTime() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("unionid", mUnionid);
        paramsMap.put("uid", uid);
        getVerifiedDataFromServer(paramsMap, NConstants.ONLINE_TIME, new OneSdkHttpListener() {

            @Override
            public void onResponse(int errorNo, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        int status = jsonObject.optInt("is_use");
                        updateOnlineTimeResponse(status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.e("updateOnlineTime code is " + errorCode
                        + " errorMessage=" + errorMessage);
            }
        });
    }

    /**
     * Same mapping as getGameUserPlayTime except that status 1 does nothing, so a running timer
     * just keeps going.
     */
    private void updateOnlineTimeResponse(int status) {
        switch (status) {
            case 0:
                showWebDialogPeriodLimit();
                AddictionUtils.getInstance().stopAntiAddiction();
                break;
            case 2:
                showWebDialogTimeLimit();
                AddictionUtils.getInstance().stopAntiAddiction();
                break;
            default:
                break;
        }
    }

    /**
     * Entry point of the identity chain. The uid falls back to the device id here, so later
     * requests and preference keys have a value.
     */
    public void certificationStateServers(final String appKey) {
        Map<String, String> paramsMap = new HashMap<>();
        if (TextUtils.isEmpty(uid)) {
            uid = UtilTool.getDeviceId(activity);
        }
        paramsMap.put("uapi_key", appKey);
        getVerifiedDataFromServer(paramsMap, NConstants.getCertificationState_Url, new OneSdkHttpListener() {

            @Override
            public void onResponse(int errorNo, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        int isNeedVerify = jsonObject.optInt("is_need_verify");
                        int isForceVerify = jsonObject.optInt("is_force_verify");
                        int isAdultVerify = jsonObject.optInt("is_adult_verify");
                        int isIdentityVerify = jsonObject.optInt("is_identity_verify");
                        // The local countdown is switched on only when both the adult-verify and
                        // force-verify flags are 1.
                        certSingleManager.setOpenTag(isAdultVerify == 1 && isForceVerify == 1);
                        if (isNeedVerify == 1) {
                            getIdentityInfoServers(isForceVerify, appKey, isIdentityVerify);
                        } else {
                            // When no verification is needed, a game listener is told to show no
                            // countdown and not to force.
                            if (isGameAddiction()) {
                                onAddictionInfoCallback(false, false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.e("certificationStateServers code: " + errorCode +
                        " errorMessage: " + errorMessage);
                // Same offline fallback as getVerifiedIsOpen, but skipped when a game listener is
                // set, which leaves the decision to the game.
                if (errorCode == 1001 && !UtilTool.isNetworkAvailable(activity)
                        && !isGameAddiction()) {
                    registerTimeBc(singleGameState);
                    certSingleManager.startCertSingle(-1, getSPHasAdult());
                }
            }
        });
    }

    /**
     * The parameters are the force and identity flags from the certification-state reply, passed
     * on so the dialog or callback can use them.
     */
    private void getIdentityInfoServers(final int gameIsForce, String appKey, final int identity) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uapi_key", appKey);
        paramsMap.put("uid", uid);
        getVerifiedDataFromServer(paramsMap, NConstants.getIdentityInfo_Url, new OneSdkHttpListener() {

            @Override
            public void onResponse(int errorNo, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        String isRealname = jsonObject.optString("is_realname");
                        adult = jsonObject.optString("is_adult");
                        int age = jsonObject.optInt("age");
                        String unionid = jsonObject.optString("unionid");
                        // When the server sends no unionid, the uid is used instead, so the
                        // play-time requests always send a nonempty value.
                        if (TextUtils.isEmpty(unionid)) {
                            unionid = uid;
                        }
                        mUnionid = unionid;
                        setSPUnionid(unionid);
                        // Branch for a player that is not yet real-name verified. With a game
                        // listener, the flags are saved for startH5AddictionDialog and the game is
                        // told to show a countdown, forced when the force flag is 1. Without one,
                        // the SDK opens the web certification page at once.
                        if ("0".equals(isRealname)) {
                            if (isGameAddiction()) {
                                PreventAddictionManager.this.gameIsForce = gameIsForce;
                                PreventAddictionManager.this.gameIdentity = identity;
                                onAddictionInfoCallback(true, PreventAddictionManager.this.gameIsForce == 1);
                            } else {
                                showWebCertificationDialog(gameIsForce + "", identity + "");
                                if (isHeartGame()) {
                                    getGameUserPlayTime();
                                }
                            }
                        } else {
                            if (isGameAddiction()) {
                                onAddictionInfoCallback(false, false);
                            }
                            // Verified player: cache the age and its band from transformAge, for
                            // example age 15 gives band 3.
                            setSPAge(age);
                            setSPHasAdult(transformAge(age));
                            // Limits go on only when the open tag is set and is_adult is not "1".
                            // Heart channels still ask for play time in both branches, while the
                            // other channels either check the game state or stop the local
                            // countdown.
                            if (certSingleManager.getOpenTag() && !"1".equals(adult)) {
                                if (isHeartGame()) {
                                    getGameUserPlayTime();
                                } else {
                                    getGameState();
                                }
                            } else {
                                if (isHeartGame()) {
                                    getGameUserPlayTime();
                                } else {
                                    certSingleManager.stopAntiAddiction();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.e("getIdentityInfoServers code: " + errorCode +
                        " errorMessage: " + errorMessage);
            }
        });
    }

    private void onAddictionInfoCallback(boolean isShowCountdown, boolean isForce) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(GameAddictionListener.IS_SHOW_COUNTDOWN, isShowCountdown);
        data.put(GameAddictionListener.IS_FORCE, isForce);
        // gameListener must be set. Every caller checks isGameAddiction first.
        gameListener.onAddictionCallBack(111, data);
    }

    /**
     * Lets a game open the web certification page later with the flags saved from the identity
     * reply.
     */
    public void startH5AddictionDialog() {
        showWebCertificationDialog(gameIsForce + "", gameIdentity + "");
    }

    public void getGameState() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", uid);
        getVerifiedDataFromServer(paramsMap, NConstants.getGameState_Url, new OneSdkHttpListener() {

            @Override
            public void onResponse(int errorNo, String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        int isUse = jsonObject.optInt("is_use");
                        int totalDuration = jsonObject.optInt("total_duration");
                        // is_use 1 starts the local countdown with the server's total_duration and
                        // the cached band. 0 and 2 show the matching limit page and stop the
                        // countdown. Other values are ignored.
                        if (isUse == 1) {
                            registerTimeBc(singleGameState);
                            certSingleManager.startCertSingle(totalDuration, getSPHasAdult());
                        } else if (isUse == 0) {
                            showWebDialogPeriodLimit();
                            certSingleManager.stopAntiAddiction();
                        } else if (isUse == 2) {
                            showWebDialogTimeLimit();
                            certSingleManager.stopAntiAddiction();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.e("getGameState code: " + errorCode +
                        " errorMessage: " + errorMessage);
            }
        });
    }

    /**
     * Sends a fixed duration of "180", the same value given to setCycleTime, each time a
     * HEART_RUNNING event arrives. The reply body is ignored.
     */
    public void oldHeartReport() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", uid);
        paramsMap.put("duration", "180");
        getVerifiedDataFromServer(paramsMap, NConstants.reportGameDuration_Url, new OneSdkHttpListener() {

            @Override
            public void onResponse(int errorNo, String response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.e("oldHeartReport code: " + errorCode +
                        " errorMessage: " + errorMessage);
            }
        });
    }

    public void startHeart() {
        HeartUtils.getInstance().startAntiAddiction();
    }

    /**
     * "interval" selects the period-limit page, while showWebDialogTimeLimit passes an empty type
     * for the total-time limit.
     */
    public void showWebDialogPeriodLimit() {
        showWebTimeDialog("interval");
    }

    public void showWebDialogTimeLimit() {
        showWebTimeDialog("");
    }

    public void showWebDialogPayLimit(int age, String type) {
        showWebPayDialog(age, type);
    }

    public void showLocalDialogPayLimit() {
        // The click handler reads promptDialog when it is clicked, after show has returned and the
        // field has been assigned.
        promptDialog = PromptCertDialog.show(activity, R.layout.pay_limit_dialog, new PromptCertDialog.BindView() {
            @Override
            public void onBind(PromptCertDialog dialog, View contentView) {
                contentView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptDialog.doDismiss();
                    }
                });
            }
        });
    }

    /**
     * All three web dialogs share the same URL and identity arguments. A mode string ("timelimit",
     * "paylimit" or "authenticate") and different argument slots pick the page content.
     */
    private void showWebTimeDialog(String timeType) {
        ViewUtils.showVerWebViewDialog(activity, NConstants.certificationWebH5Url, "",
                data.get("appKey") + "", uid, getSdkChannel(), getSubSdkChannel(), getSdkVersion(),
                "timelimit", "", timeType, "");
    }

    private void showWebPayDialog(int age, String payType) {
        ViewUtils.showVerWebViewDialog(activity, NConstants.certificationWebH5Url, "",
                data.get("appKey") + "", uid, getSdkChannel(), getSubSdkChannel(), getSdkVersion(),
                "paylimit", age + "", payType, "");
    }

    private void showWebCertificationDialog(String isForce, String identity) {
        ViewUtils.showVerWebViewDialog(activity, NConstants.certificationWebH5Url, isForce,
                data.get("appKey") + "", uid, getSdkChannel(), getSubSdkChannel(), getSdkVersion(),
                "authenticate", "", "", identity);
    }

    /**
     * Networked games register the 22:00 tick only for players not marked adult "1", but
     * AddictionUtils starts in both cases.
     */
    private void openChannelPrevent(int totalDuration) {
        if (isSingleGame()) {
            registerTimeBc(singleGameState);
            certSingleManager.startCertSingle(totalDuration, getSPHasAdult());
        } else {
            if (!"1".equals(adult)) {
                registerTimeBc(netGameState);
            }
            AddictionUtils.getInstance().startAntiAddiction();
        }
    }

    /**
     * Maps order-sync error codes to pay-limit dialogs. Example: code 1057 with message "x" shows
     * the paylimit page with the cached age and type "single", then calls back 33 with "1057&x".
     */
    public void syncOrderOnError(int code, String errorMessage) {
        LogUtils.e("code=" + code + ",errorMessage=" + errorMessage);
        int age = getSPAge();
        switch (code) {
            // 1055 returns early, so it is the only code that skips the code-33 callback. Its
            // message is passed to the close dialog as JSON text.
            case 1055:
                showOneSDKPayCloseDialog(code, errorMessage);
                return;
            case 1056:
                showWebDialogPayLimit(age, "month");
                break;
            case 1057:
                showWebDialogPayLimit(age, "single");
                break;
            case 1058:
                showWebDialogPayLimit(age, "");
                break;
            case 1059:
                showLocalDialogPayLimit();
                break;
            // Offline 1001 shows the local pay-limit dialog only when no game listener handles
            // addiction. Codes not listed still reach the callback.
            case 1001:
                if (!UtilTool.isNetworkAvailable(activity) && !isGameAddiction()) {
                    showLocalDialogPayLimit();
                }
                break;
        }
        onCallBack(33, code + "&" + errorMessage);
    }

    /**
     * Keys are "<name>_<channel>_<uid>". For example, channel "c" and uid "7" give "age_c_7", so a
     * different account or channel reads its own values. The read methods return -1, or an empty
     * string for unionid, when nothing is stored.
     */
    public void setSPAge(int age) {
        this.mAge = age;
        spInstance.putIntValue(spAge + "_" + getSdkChannel() + "_" + uid, age);
    }

    public int getSPAge() {
        return spInstance.getIntValue(spAge + "_" + getSdkChannel() + "_" + uid, -1);
    }

    public void setSPHasAdult(int hasAdult) {
        this.mHasAdult = hasAdult;
        spInstance.putIntValue(spHasAdult + "_" + getSdkChannel() + "_" + uid, hasAdult);
    }

    public int getSPHasAdult() {
        return spInstance.getIntValue(spHasAdult + "_" + getSdkChannel() + "_" + uid, -1);
    }

    public void setSPUnionid(String unionid) {
        spInstance.putStringValue(spUnionid + "_" + getSdkChannel() + "_" + uid, unionid);
    }

    public String getSPUnionid() {
        return spInstance.getStringValue(spUnionid + "_" + getSdkChannel() + "_" + uid, "");
    }

    /**
     * The time is saved by CertSingleManager, not under this class's channel and uid keys.
     */
    public void setSPTime(int time) {
        certSingleManager.saveSPTime(time);
    }

    public void setSPUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    /**
     * errorMessage is expected to be JSON with titleText, buttonText and dialogText. If it cannot
     * be parsed or a key is missing, the built-in title, button text and pay-suspension message
     * are used.
     */
    public void showOneSDKPayCloseDialog(int errorCode, String errorMessage) {
        String titleText;
        String buttonText;
        String dialogText;
        try {
            JSONObject json = new JSONObject(errorMessage);
            titleText = json.getString("titleText");
            buttonText = json.getString("buttonText");
            dialogText = json.getString("dialogText");
        } catch (JSONException e) {
            e.printStackTrace();
            titleText = "支付限制";
            buttonText = "关闭";
            dialogText = "因当前渠道违规操作，暂停该渠道用户在游戏内的付费操作，给您带来的不便深表歉意。";
        }
        ViewUtils.showDialog(activity, titleText, buttonText, dialogText, errorCode, errorMessage, new LoginListener());
    }

    /**
     * Passes the dialog's failure code and message to the SDK callback unchanged.
     */
    class LoginListener implements OneSdkFunListener {

        @Override
        public void onLoginFail(int code, String msg) {
            onCallBack(code, msg);
        }
    }

    /**
     * Runs on the main thread. Both subscriber methods take MessageEvent, so every event reaches
     * both and each one filters by type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostTimeEvent(MessageEvent event) {
        switch (event.type) {
            case MessageEvent.START_SINGLE_GAME:
                // A single-game tick goes to CertSingleManager, a networked-game tick reports
                // online time, and a heart tick sends the fixed-duration report.
                certSingleManager.onSingleGameHeart();
                break;
            case MessageEvent.START_NET_GAME:
                updateOnlineTime();
                break;
            case MessageEvent.HEART_RUNNING:
                oldHeartReport();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the age the web page sends back after certification. customMsg must be a decimal
     * integer string, or parseInt throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJSEvent(MessageEvent event) {
        if (event.type.equals(MessageEvent.JS_TRANSFER)) {
            int age = Integer.parseInt(event.customMsg);
            // The game listener is told with code 113 that certification finished, before the age
            // is processed.
            if (isGameAddiction()) {
                HashMap<String, Object> data = new HashMap<>();
                data.put(GameAddictionListener.STATUS, true);
                gameListener.onAddictionCallBack(113, data);
            }
            // Minors get their band from transformAge, for example 16 gives 2 and 7 gives 4. A
            // game-state check then runs only when the open tag is set and the channel is not a
            // heart channel. Ages of 18 and over store band 1 and start no checks.
            if (age < 18) {
                setSPAge(age);
                setSPHasAdult(transformAge(age));
                if (certSingleManager.getOpenTag() && !isHeartGame()) {
                    getGameState();
                }
            } else {
                setSPAge(age);
                setSPHasAdult(1);
            }
        }
    }

    /**
     * A non-null listener means the game takes addiction decisions through callbacks, so several
     * branches skip SDK dialogs or fallbacks.
     */
    private boolean isGameAddiction() {
        return gameListener != null;
    }

    private boolean isSingleGame() {
        return Arrays.asList(SINGLE_GAME_CHANNEL).contains(getSdkChannel());
    }

    private boolean isHeartGame() {
        return Arrays.asList(HEART_GAME_CHANNEL).contains(getSdkChannel());
    }

    /**
     * Unregisters from EventBus, stops the AddictionUtils timer and removes the tick receiver. The
     * CertSingleManager countdown is not stopped here.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        AddictionUtils.getInstance().stopAntiAddiction();
        unRegisterTimeBc();
    }

    /**
     * state chooses what the 22:00 tick does: netGameState reports online time and singleGameState
     * triggers a single-game heart.
     */
    public void registerTimeBc(int state) {
        if (!mReceiverTag) {
            this.mTimeState = state;
            LogUtils.d("registerTime");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            mReceiverTag = true;
            activity.registerReceiver(mTimeReceiver, intentFilter);
        }
    }

    public void unRegisterTimeBc() {
        if (mReceiverTag) {
            LogUtils.d("unRegisterTime");
            mReceiverTag = false;
            // The flag is cleared first, and unregistering happens only while it is set, which
            // avoids unregistering a receiver that was never registered.
            activity.unregisterReceiver(mTimeReceiver);
        }
    }

    // At 22:00 re-check play time once, then stop listening to clock ticks
    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        // ACTION_TIME_TICK arrives once a minute. Only the tick at exactly 22:00 in local time
        // acts, so all other minutes do nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            Calendar calendar = Calendar.getInstance();
            int curHour = calendar.get(Calendar.HOUR_OF_DAY);
            int curMinute = calendar.get(Calendar.MINUTE);
            if (curHour == 22 && curMinute == 0) {
                if (mTimeState == netGameState) {
                    updateOnlineTime();
                } else if (mTimeState == singleGameState) {
                    certSingleManager.onSingleGameHeart();
                }
                unRegisterTimeBc();
            }
        }
    };

    /**
     * Maps age to the band code stored as hasAdult: 18 or more gives 1, 16 to 17 gives 2, 8 to 15
     * gives 3, 0 to 7 gives 4, and a negative age gives 0. For example, 17 gives 2 and -1 gives 0.
     */
    private int transformAge(int age) {
        if (age >= 18) {
            return 1;
        } else if (age >= 16) {
            return 2;
        } else if (age >= 8) {
            return 3;
        } else if (age >= 0) {
            return 4;
        } else {
            return 0;
        }
    }
}
