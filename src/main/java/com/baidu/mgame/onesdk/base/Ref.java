package com.baidu.mgame.onesdk.base;

import android.app.Activity;

/**
 * summary: holds the activity the SDK works in; Pre's callbacks run on its UI thread.
 */
public class Ref {

  protected Activity activity;
}
