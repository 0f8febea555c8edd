/*
 * Applies optional overrides from onesdk_config.json in the app's private files directory: the
 * debug flag, the poll cycle for both AddictionHandler and HeartUtils, the server host and the
 * certification H5 URL. Keys absent from the JSON keep their defaults, and a missing file only
 * logs its path.
 */
package com.baidu.mgame.onesdk.utils;

import android.content.Context;
import android.util.Log;

import com.baidu.mgame.onesdk.certification.AddictionHandler;
import com.baidu.mgame.onesdk.net.NConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONObject;

public class ConfigUtils {
    private static String FILE_NAME = "onesdk_config.json";

    public static void initConfigFromLocalFile(Context context) {
        String path = context.getFilesDir().getPath() + "/" + FILE_NAME;
        File file = new File(path);
        if (file.exists()) {
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                // Only the first line is read, so the whole JSON object must sit on one line.
                String line = bufferedReader.readLine();
                bufferedReader.close();
                Log.e("onesdk", line);
                // Keys are applied in order, so if a later value has the wrong type its getter
                // throws and the earlier overrides stay in effect.
                JSONObject object = new JSONObject(line);
                if (object.has("is_debug")) {
                    NConstants.DEBUG = object.getBoolean("is_debug");
                }
                if (object.has("cycleTime")) {
                    AddictionHandler.setCycleTime(object.getInt("cycleTime"));
                    HeartUtils.setCycleTime(object.getInt("cycleTime"));
                }
                if (object.has("server_path")) {
                    NConstants.refreshHost(object.getString("server_path"));
                }
                if (object.has("h5")) {
                    NConstants.certificationWebH5Url = object.getString("h5");
                }
            } catch (Exception e) {
                Log.e("onesdk", "读取失败");
                e.printStackTrace();
            }
        } else {
            Log.e("onesdk", file.getAbsolutePath());
        }
    }
}
