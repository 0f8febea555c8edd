/*
 * Builds the SDK's dialogs: an alert whose only button reports a code and message to a login
 * listener, and WebView dialogs for H5 pages built by webDialog. The anti-addiction dialog appends
 * ten named query parameters, exposes a bridge to page script and ignores back and outside
 * touches. The pre-game dialog gets no bridge and runs its callback on any dismissal.
 */
package com.baidu.mgame.onesdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mgame.onesdk.callbacks.OneSdkFunListener;
import com.baidu.mgame.onesdk.notice.PopupUtil;

/**
 * The SDK's message dialog and its H5 page dialogs.
 */
public class ViewUtils {

    /**
     * A message dialog whose one button closes it and reports code and message to the listener.
     */
    public static void showDialog(Activity activity, String title, String button, String text,
                                  final int code, final String message, final OneSdkFunListener listener) {
        // setCancelable(false) blocks back and outside-touch dismissal, so the listener is reached
        // only through the button.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onLoginFail(code, message);
                    }
                })
                .show();
    }

    /**
     * The anti-addiction H5 page, told the ten values as query parameters; it talks back through
     * JsBridge, which also closes it.
     */
    public static void showVerWebViewDialog(Activity activity, String url, String isForce, String appId,
                                            String uid, String channel, String subChannel, String sdkVersion,
                                            String type, String lastTime, String isCountDown, String defaultWeb) {
        String[] names = {"isForce", "appId", "uid", "channel", "subChannel", "sdkVersion", "type",
                "lastTime", "isCountDown", "defaultWeb"};
        String[] values = {isForce, appId, uid, channel, subChannel, sdkVersion, type, lastTime,
                isCountDown, defaultWeb};
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (int i = 0; i < names.length; i++) {
            // Null values become empty parameters, and appendQueryParameter percent-encodes each,
            // so uid "a b" reaches the page as uid=a%20b.
            builder.appendQueryParameter(names[i], values[i] == null ? "" : values[i]);
        }
        JsBridge bridge = JsBridge.getInstance(activity);
        Dialog dialog = webDialog(activity, builder.build().toString(), bridge);
        dialog.setCancelable(false);
        // The bridge is given the dialog before show, since the page closes it through the bridge.
        bridge.setDialog(dialog);
        dialog.show();
    }

    /**
     * The page shown before the game; the callback runs when it is closed.
     */
    public static void showH5WebViewDialog(Activity activity, String url, final PopupUtil.H5ShowCallBack callBack) {
        Dialog dialog = webDialog(activity, url, null);
        // This dialog stays cancelable, so closing by back or an outside touch also fires this
        // listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callBack.onCancelShow();
            }
        });
        dialog.show();
    }

    private static Dialog webDialog(Activity activity, String url, JsBridge bridge) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        if (bridge != null) {
            // Page script sees the bridge as window.onesdk; without a bridge nothing is exposed.
            webView.addJavascriptInterface(bridge, "onesdk");
        }
        webView.loadUrl(url);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(webView);
        return dialog;
    }
}
