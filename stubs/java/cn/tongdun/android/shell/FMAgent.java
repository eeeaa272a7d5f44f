/*
 * Stand-in for the Tongdun device-fingerprint SDK's FMAgent (a fraud service, not rebuilt): it
 * builds the device's black box from what the device tells about itself (Android id, model,
 * package, time) and hands it to the callback on a worker thread, as the SDK does.
 */
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import cn.tongdun.android.shell.inter.FMCallback;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FMAgent {

    public static final String ENV_PRODUCTION = "production";
    public static final String ENV_SANDBOX = "sandbox";

    public static void initWithCallback(final Context context, final String env, final FMCallback callback) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String blackBox;
                try {
                    JSONObject device = new JSONObject();
                    device.put("env", env);
                    device.put("android_id", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
                    device.put("model", Build.MODEL);
                    device.put("brand", Build.BRAND);
                    device.put("sdk", Build.VERSION.SDK_INT);
                    device.put("package", app.getPackageName());
                    device.put("time", System.currentTimeMillis());
                    blackBox = Base64.encodeToString(device.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                } catch (Exception e) {
                    blackBox = "";
                }
                callback.onEvent(blackBox);
            }
        }, "FMAgent").start();
    }
}
