/*
 * Builds the privacy and notice popups in code: a vertical column with a title, a body, an
 * optional tappable link and one button. setRootView returns the view without attaching it, so the
 * view shows only after it is set as the dialog's content.
 */
package com.baidu.mgame.onesdk.notice;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The privacy (100001) and notice (100002) popups: title, text, an optional link and one button
 * that closes the popup and calls the DialogCallBack.
 */
public class PopupCustomDialog extends Dialog {

    public interface DialogCallBack {
        void onCallBack();
    }

    private DialogCallBack dialogCallBack;

    public PopupCustomDialog(Context context) {
        super(context);
        // requestWindowFeature must come before any content is set, and calling it in the
        // constructor guarantees that order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setDialogCallBack(DialogCallBack dialogCallBack) {
        this.dialogCallBack = dialogCallBack;
    }

    public ViewGroup setRootView(int type, String title, String content, String url) {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 40);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        root.addView(titleView);
        TextView contentView = new TextView(context);
        contentView.setText(content);
        root.addView(contentView);
        // A null or empty url adds no link row.
        if (!TextUtils.isEmpty(url)) {
            TextView linkView = new TextView(context);
            linkView.setText(url);
            Linkify.addLinks(linkView, Linkify.WEB_URLS);
            root.addView(linkView);
        }
        Button button = new Button(context);
        // Type 100001 gets the agree label; every other type, including the notice, gets the
        // acknowledge label.
        button.setText(type == 100001 ? "同意" : "知道了");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The popup is dismissed first and then the callback runs; with no callback set,
                // the button just closes the popup.
                if (dialogCallBack != null) {
                    dialogCallBack.onCallBack();
                }
            }
        });
        root.addView(button);
        return root;
    }
}
