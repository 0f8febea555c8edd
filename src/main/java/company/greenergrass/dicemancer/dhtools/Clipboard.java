/*
 * Static clipboard helpers that act on Unity's current activity. Copying posts the work to the UI
 * thread and returns at once. Reading runs on the UI thread through a FutureTask and blocks the
 * caller until the text is available. Empty text stands in for a missing clipboard, an empty clip,
 * or any failure.
 */
package company.greenergrass.dicemancer.dhtools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class Clipboard {
	public static void copyTextToClipboard(final String text) {
		Log.i("DHTools", "copyTextToClipboard(" + text + ")");
		// UnityPlayer.currentActivity must be non-null here and in getTextFromClipboard.
		final Activity activity =  UnityPlayer.currentActivity;
		// Runs asynchronously, so the copy may not have happened yet when this method returns.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i("DHTools", "copyTextToClipboard -> runOnUiThread");
				ClipData.Item item = new ClipData.Item(text);
				ClipData clipData = new ClipData(
						new ClipDescription("text_data", new String[]{"text/plain"}),
						item);
				ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboardManager == null) {
					Log.e("DHTools", "copyTextToClipboard -> ERROR: ClipboardManager is NULL");
				} else {
					try {
						Log.i("DHTools","copyTextToClipboard -> setPrimaryClip");
						clipboardManager.setPrimaryClip(clipData);
					} catch (Exception e) {
						Log.e("DHTools","copyTextToClipboard -> ERROR: " + e.getMessage());
						// A failed set returns early and skips the read-back log.
						return;
					}
					
					// The clip is read back right after setting it, and its first item's text is
					// logged.
					ClipData primary = clipboardManager.getPrimaryClip();
					if (primary != null) {
						Log.e("DHTools","copyTextToClipboard -> primary clip: "+primary.getItemAt(0).getText().toString());
					}
				}
			}
		});
	}
	
	public static String getTextFromClipboard() {
		final Activity activity =  UnityPlayer.currentActivity;
		Callable<String> getTextFromClipboardCallable = new Callable<String>() {
			public String call() {
				ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboardManager == null) {
					Log.e("DHTools", "copyTextToClipboard -> ERROR: ClipboardManager is NULL");
					return "";
				} else {
					ClipData primary = clipboardManager.getPrimaryClip();
					if (primary != null) {
						return primary.getItemAt(0).getText().toString();
					}
					return "";
				}
			}
		};
		FutureTask<String> future = new FutureTask<String>(getTextFromClipboardCallable);
		// runOnUiThread runs the task inline when already on the UI thread. From any other thread,
		// get below blocks until the UI thread runs it.
		activity.runOnUiThread(future);
		try {
			return future.get();
		} catch (Exception e) {
			return "";
		}
	}
}
