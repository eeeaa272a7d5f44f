/*
 * Switches a camera torch on and off, using CameraManager torch mode on API 23 and up and the
 * legacy Camera with FLASH_MODE_TORCH below. setFlashlight stores the CameraManager or the open
 * Camera in static fields that stopFlashlight later uses, so it must run first. findFlashCameraId
 * also reads the stored CameraManager on API 23 and up.
 */
package com.galbevex.util.flashlight;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

public class FlashlightUtil {

    /**
     * Legacy camera kept open while the torch is on; stopFlashlight releases it and sets it back
     * to null.
     */
    private static Camera camera;
    public static boolean flashOn = false;

    private static CameraManager cameraManager;


    //打开手电筒，frontCamera 为 true 时使用摄像头 1
    public static void setFlashlight(Context context, boolean frontCamera) {
        // On API 23+ the torch is switched on in both branches; frontCamera only picks camera id "1" or
        // "0". Older APIs open the front camera when frontCamera is true, else the default camera.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

                if (cameraManager == null) {
                    return;
                }
                if (frontCamera) cameraManager.setTorchMode("1", true);
                else
                    cameraManager.setTorchMode("0", true);
            } else {
                if (frontCamera) {
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                } else {
                    camera = Camera.open();
                }
                camera.startPreview();

                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            // Errors such as an unknown camera id or a camera already in use are only printed, and
            // the method returns with the torch off.
            e.printStackTrace();
        }
    }

    //关闭手电筒
    public static void stopFlashlight(boolean frontCamera) {
        // frontCamera must match the value given to setFlashlight so the same camera id is switched off.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (cameraManager == null) {
                    return;
                }

                if (frontCamera) cameraManager.setTorchMode("1", false);
                else
                    cameraManager.setTorchMode("0", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            camera.setPreviewCallback(null);
            // Releasing and clearing the field lets the next setFlashlight open the camera again.
            camera.release();
            camera = null;
        }
    }

    /**
     * On API 23 and up, returns 1 when the second id in the camera list reports a flash unit,
     * checking only that id on every pass. Below that, returns the index of the first front-facing
     * camera without checking its flash. Returns -1 when nothing matches or no camera exists.
     */
    public static int findFlashCameraId() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {

                    String[] camerasId = cameraManager.getCameraIdList();
                    if (camerasId.length > 1) {
                        String id = camerasId[1];
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                        Boolean isSupportFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                        if (isSupportFlash) {
                            return 1;
                        }
                    }

                } catch (Exception e) {
                    // Exceptions, including a missing CameraManager, are logged and the loop
                    // continues.
                    Log.e("dj",e.getMessage());
                }

            } else {
                android.hardware.Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return i;
                }
            }

        }
        return -1;
    }
}
