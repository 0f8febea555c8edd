package com.baidu.mgame.onesdk.certification;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A dialog showing one of the SDK's layouts, whose buttons the caller binds.
 */
public class PromptCertDialog extends Dialog {

  public interface BindView {
    void onBind(PromptCertDialog dialog, View view);
  }

  private PromptCertDialog(Context context) {
    super(context);
  }

  /**
   * Inflates layoutId, lets bindView bind it, then shows it; only its own buttons close it.
   */
  public static PromptCertDialog show(Context context, int layoutId, BindView bindView) {
    PromptCertDialog dialog = new PromptCertDialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    View view = LayoutInflater.from(context).inflate(layoutId, null);
    dialog.setContentView(view);
    dialog.setCancelable(false);
    bindView.onBind(dialog, view);
    dialog.show();
    return dialog;
  }

  public void doDismiss() {
    if (isShowing()) {
      dismiss();
    }
  }
}
