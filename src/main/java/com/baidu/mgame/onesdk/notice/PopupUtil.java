/*
 * Shows up to three startup popups from one server response whose "list" array holds the privacy
 * entry at index 0, the notice at 1 and the H5 page at 2. showPopup parses all three first, then
 * chains them through CallBack: the privacy step's callback starts the notice step, whose callback
 * starts the H5 step, whose end calls initPopupCallBack. Each step either shows a non-cancelable
 * dialog and waits for its callback, or moves straight on when PopUpUtil says not to show. Show
 * records are written before each dialog appears, so frequency checks on later runs see them.
 */
package com.baidu.mgame.onesdk.notice;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.baidu.mgame.onesdk.OneSDKPopupCallBack;
import com.baidu.mgame.onesdk.model.RequestResultGetNoticePopup;
import com.baidu.mgame.onesdk.model.RequestResultGetPrivacyMsg;
import com.baidu.mgame.onesdk.model.RequestResultH5BeforePopup;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.PopUpUtil;
import com.baidu.mgame.onesdk.utils.ViewUtils;

import org.json.JSONObject;

public class PopupUtil {


    public static void showPopup(OneSDKPopupCallBack popupCallBack, final Activity activity,
                                 String result) {
        // The parsers build their entity before parsing and never return null, so the nested
        // callbacks can read these even when the response is malformed.
        final RequestResultGetPrivacyMsg privacy = parsePrivacyPop(result);
        final RequestResultGetNoticePopup notice = parseNoticePop(result);
        final RequestResultH5BeforePopup h5Before = parseH5BeforePop(result);
        checkPrivacyProtectionVersion(activity, privacy, new CallBack() {
            @Override
            public void onCallBack() {
                checkNoticePopup(activity, notice, new CallBack() {
                    @Override
                    public void onCallBack() {
                        // An unset url from a failed parse counts as empty, and the && stops
                        // before PopUpUtil is consulted, so the H5 step is skipped.
                        if (!TextUtils.isEmpty(h5Before.getUrl()) && PopUpUtil.checkShowPopup(activity,
                                PopUpUtil.H5BEFOREPOPUP_TYPE, h5Before.getId(), h5Before.getFrequency())) {
                            PopUpUtil.pushH5BeforePopup(activity, h5Before.getId(),
                                    System.currentTimeMillis(), h5Before.getFrequency());
                            // initPopupCallBack waits until the web dialog reports onCancelShow;
                            // this branch does not fire it earlier.
                            ViewUtils.showH5WebViewDialog(activity, h5Before.getUrl(), new H5ShowCallBack() {
                                @Override
                                public void onCancelShow() {
                                    if (popupCallBack != null) {
                                        popupCallBack.initPopupCallBack();
                                    }
                                }
                            });
                        } else {
                            // With no H5 page to show, the chain ends here; a null popupCallBack
                            // ends it silently.
                            if (popupCallBack != null) {
                                popupCallBack.initPopupCallBack();
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Reads list[0]; a missing "list" makes optJSONArray return null so the next call throws, and
     * a shorter array makes getJSONObject throw, both caught so the caller gets the empty entity.
     * Missing keys inside the entry become empty strings through optString.
     */
    public static RequestResultGetPrivacyMsg parsePrivacyPop(String result) {
        RequestResultGetPrivacyMsg requestResultEntity = new RequestResultGetPrivacyMsg();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject popupJson = jsonObject.optJSONArray("list").getJSONObject(0);
            requestResultEntity.setIs_open(popupJson.optString("is_open"));
            requestResultEntity.setTitle(popupJson.optString("title"));
            requestResultEntity.setContent(popupJson.optString("content"));
            requestResultEntity.setUrl(popupJson.optString("url"));
        } catch (Exception e) {
            // malformed or missing entry: keep the empty result
        }
        return requestResultEntity;
    }

    /**
     * Reads list[1]; a missing id defaults to -1 and a missing frequency to 0, and the same
     * catch-all keeps the empty entity on any failure.
     */
    public static RequestResultGetNoticePopup parseNoticePop(String result) {
        RequestResultGetNoticePopup requestResultEntity = new RequestResultGetNoticePopup();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject popupJson = jsonObject.optJSONArray("list").getJSONObject(1);
            requestResultEntity.setId(popupJson.optInt("id", -1));
            requestResultEntity.setTitle(popupJson.optString("title"));
            requestResultEntity.setText(popupJson.optString("text"));
            requestResultEntity.setUrl(popupJson.optString("url"));
            requestResultEntity.setFrequency(popupJson.optInt("frequency"));
        } catch (Exception e) {
            // malformed or missing entry: keep the empty result
        }
        return requestResultEntity;
    }

    /**
     * Reads list[2]; unlike the notice parser, a missing id here defaults to 0.
     */
    public static RequestResultH5BeforePopup parseH5BeforePop(String result) {
        RequestResultH5BeforePopup requestResultEntity = new RequestResultH5BeforePopup();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject popupJson = jsonObject.optJSONArray("list").getJSONObject(2);
            requestResultEntity.setId(popupJson.optInt("id"));
            requestResultEntity.setFrequency(popupJson.optInt("frequency"));
            requestResultEntity.setUrl(popupJson.optString("url"));
        } catch (Exception e) {
            // malformed or missing entry: keep the empty result
        }
        return requestResultEntity;
    }

    public static void checkPrivacyProtectionVersion(Activity activity, RequestResultGetPrivacyMsg requestResultEntity,
                                                      final CallBack callBack) {
        // Whether to show depends only on is_open as judged by PopUpUtil; the shown state is
        // stored before the dialog appears.
        if (PopUpUtil.checkShowPrivacyProtection(activity, requestResultEntity.getIs_open())) {
            PopUpUtil.pushPrivacyProtectionContent(activity, true);
            PopupCustomDialog customDialog = new PopupCustomDialog(activity);
            // Not cancelable, so the back key cannot close it; the chain continues only through
            // the dialog callback.
            customDialog.setCancelable(false);
            ViewGroup viewGroup = customDialog.setRootView(100001,
                    requestResultEntity.getTitle(), requestResultEntity.getContent(), requestResultEntity.getUrl());
            customDialog.setContentView(viewGroup);
            customDialog.setDialogCallBack(new PopupCustomDialog.DialogCallBack() {
                @Override
                public void onCallBack() {
                    callBack.onCallBack();
                    LogUtils.i("refuse private policy");
                }
            });
            customDialog.show();
        } else {
            // Skipping the dialog continues the chain immediately, on the caller's thread.
            callBack.onCallBack();
            LogUtils.i("agree or skip private policy");
        }
    }

    public static void checkNoticePopup(final Activity activity,
                                         RequestResultGetNoticePopup requestResultEntity,
                                         final CallBack callBack) {
        // Shown only when PopUpUtil approves this id and frequency; the current time is recorded
        // first so the next check counts from this showing.
        if (PopUpUtil.checkShowPopup(activity, PopUpUtil.NOTICEPOPUP_TYPE,
                requestResultEntity.getId(), requestResultEntity.getFrequency())) {
            PopUpUtil.pushNoticePopup(activity, requestResultEntity.getId(),
                    System.currentTimeMillis(), requestResultEntity.getFrequency());
            PopupCustomDialog customDialog = new PopupCustomDialog(activity);
            customDialog.setCancelable(false);
            customDialog.setContentView(customDialog.setRootView(100002,
                    requestResultEntity.getTitle(), requestResultEntity.getText(), requestResultEntity.getUrl()));
            customDialog.setDialogCallBack(new PopupCustomDialog.DialogCallBack() {
                @Override
                public void onCallBack() {
                    callBack.onCallBack();
                }
            });
            customDialog.show();
        } else {
            // Nothing to show: move straight to the H5 step.
            callBack.onCallBack();
        }

    }

    /**
     * Public because ViewUtils, in another package, takes it as the web dialog's callback.
     */
    public interface H5ShowCallBack {
        void onCancelShow();
    }

    /**
     * Links the steps of showPopup; each implementation starts the next step.
     */
    interface CallBack {
        void onCallBack();
    }
}
