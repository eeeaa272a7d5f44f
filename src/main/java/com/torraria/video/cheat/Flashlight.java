/*
 * Switches the device torch on and off through static state that every caller shares. Below API 23
 * it opens the legacy Camera and holds it in camera until turnOff releases it; from API 23 on it
 * sets CameraManager torch mode on camera id "0". Both directions first check for the flash
 * feature and show a toast if there is none. torchOn records the last requested state.
 */
package com.torraria.video.cheat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.lannevel.box.BaseApplication;

public class Flashlight {

    /**
     * Read from BaseApplication when the class first loads, so the application context must exist
     * before any Flashlight method runs.
     */
    private static Context appContext = BaseApplication.getContext();

    private static Camera camera;
    private static CameraManager cameraManager;

    private static boolean torchOn;
    /**
     * setTorchOn and setTorchOff cancel this timer only when fromTimer is false, which is how
     * turnOn and turnOff call them.
     */
    private static CountDownTimer offTimer;

    public static boolean isTorchOn() {
        return torchOn;
    }

    public static void turnOn() {
        setTorchOn(false);
    }

    public static void turnOff() {
        setTorchOff(false);
    }

    private static void setTorchOn(boolean fromTimer) {
        if (!fromTimer && offTimer != null) {
            offTimer.cancel();
        }

        if (hasFlash()) {
            // torchOn is updated before the hardware call and is not reverted if that call fails
            // or throws.
            torchOn = true;
            // Below API 23 the legacy Camera is opened and held in a static field until the torch
            // is turned off; from 23 on, CameraManager torch mode is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                enableCameraFlash();
            } else {
                enableTorchApi23();
            }
        } else {
            Toast.makeText(appContext, "该设备没有闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    private static void setTorchOff(boolean fromTimer) {
        if (!fromTimer && offTimer != null) {
            offTimer.cancel();
        }
        if (hasFlash()) {
            torchOn = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                disableCameraFlash();
            } else {
                disableTorchApi23();
            }
        } else {
            Toast.makeText(appContext, "该设备没有闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    private static void enableCameraFlash() {
        // Reuses the camera that is already held, so repeated turnOn calls open it only once.
        if (camera == null) {
            camera = Camera.open();
        }
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(p);
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private static void enableTorchApi23() {
        try {
            if (cameraManager == null) {
                cameraManager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
            }
            // Camera id "0" is hard-coded. A CameraAccessException is only printed, and torchOn
            // keeps the requested value.
            cameraManager.setTorchMode("0", true);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private static void disableCameraFlash() {
        // If no camera is held, one is opened just to set flash off and then released. Either way
        // camera ends up null, so the next turnOn opens a fresh one.
        if (camera == null) {
            camera = Camera.open();
        }
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(p);
        camera.release();
        camera = null;
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private static void disableTorchApi23() {
        try {
            if (cameraManager == null) {
                cameraManager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
            }
            cameraManager.setTorchMode("0", false);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    public static Boolean hasFlash() {
        // Queried on every toggle through FEATURE_CAMERA_FLASH, and returned as a boxed Boolean.
        return appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
