/*
 * Stand-in for the Unity player (Unity is not rebuilt here): holds the current activity and writes
 * each message the Java side sends to a game object to the log under tag "Unity", as
 * "object method message", so a run or a test can read what Unity receives.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + " " + method + " " + message);
    }
}
