/*
 * Singleton exposed to WebView pages, whose JavaScript calls the @JavascriptInterface methods to
 * open links, close the SDK dialog, report the minor flag over EventBus, or end the game. The
 * Context comes from the first getInstance call and later arguments are ignored; the dialog is
 * static and swapped through setDialog.
 */
package com.baidu.mgame.onesdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.baidu.mgame.onesdk.certification.AddictionHandler;
import com.baidu.mgame.onesdk.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JsBridge {
    private Context mContext;
    private static Dialog mDlg;
    private static JsBridge jsBridge;

    private JsBridge(Context mContext){
        this.mContext = mContext;
    }

    public static JsBridge getInstance(Context mContext){
        if(jsBridge == null){
            jsBridge = new JsBridge(mContext);
        }
        return jsBridge;
    }

    /**
     * Dismisses a still-showing previous dialog so only the newest one is tracked for
     * closeOneSDKDialog.
     */
    public void setDialog(Dialog dialog){
        if(mDlg!=null&&mDlg.isShowing()){
            mDlg.dismiss();
        }
        mDlg = dialog;
    }

    @JavascriptInterface
    public void openUrl(String msg) {
        try {
            JSONObject object = new JSONObject(msg);
            // Expects JSON like {"type":2,"url":"..."}; a missing type reads as 0 through optInt,
            // and invalid JSON is caught and only printed.
            int type = object.optInt("type");
            String url = object.optString("url");
            LogUtils.d("onesdk", "js返回：type:" + type + "  url:" + url);
            switch (type) {
                // Launches a fixed app package when UtilTool reports it installed, otherwise shows
                // a toast; url is unused here.
                case 0:// 打开qq
                    if (UtilTool.isQQInstall(mContext)) {
                        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "请安装QQ客户端", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Types 2 and 3 both hand url to whatever app handles ACTION_VIEW; type 1 and any
                // other value do nothing.
                case 2:// 跳转浏览器
                case 3:// 跳转浏览器
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(intent);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void closeOneSDKDialog() {
        LogUtils.e("onesdk", "to closeOneSDKDialog");
        // The reference is cleared only when the dialog was showing, so a hidden one stays
        // tracked.
        if (mDlg!=null&&mDlg.isShowing()) {
            mDlg.dismiss();
            mDlg = null;
        }
    }

    @JavascriptInterface
    public void isMinor(String minor){
        LogUtils.e("onesdk", "to isMinor is "+minor);
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setType(MessageEvent.JS_TRANSFER);
        // The raw string from the page is forwarded unchanged as customMsg.
        messageEvent.setCustomMsg(minor);
        EventBus.getDefault().post(messageEvent);
    }

    @JavascriptInterface
    public void stopOneSDKGame() {
        LogUtils.e("onesdk", "to stopOneSDKGame");
        // Stops the main-looper poll, then terminates the process, so nothing after this call
        // runs.
        AddictionHandler.getInstance(Looper.getMainLooper()).stopHandler();
        System.exit(0);
    }
}
