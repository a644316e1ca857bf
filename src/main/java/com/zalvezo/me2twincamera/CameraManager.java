/*
 * Holds process-wide camera state in static fields: the open Camera, its facing, the flash mode
 * and the self-timer choice. getCameraInstance opens a camera lazily and reuses it until
 * releaseCamera, so facing changes apply only after a release and the next open. Flash changes are
 * pushed to an open camera at once and applied again on each open. CameraActivity and its buttons
 * share this state, so the settings outlast any single activity instance.
 */
package com.zalvezo.me2twincamera;

import android.hardware.Camera;

public class CameraManager {

    private static Camera sCamera;
    /**
     * Self-timer delays in seconds, selected by sTimeIntervalIndex; 0 means the shot is taken at
     * once.
     */
    private static final int[] TIME_INTERVAL = { 0, 5, 10 };
    private static int sTimeIntervalIndex = 0;
    private static String sFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
    private static int sCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Returns null when opening fails, because the exception is swallowed, so callers must check.
     * sCamera is set before updateFlashMode, whose own call to getCameraInstance then returns it
     * instead of opening again. If applying the flash mode throws, the camera is kept without that
     * mode set.
     */
    public static Camera getCameraInstance(){
        if (sCamera == null) {
            try {
                // the first camera with the current facing; without one, the id that equals the
                // facing constant
                int cameraId = sCameraFacing;
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == sCameraFacing) {
                        cameraId = i;
                        break;
                    }
                }
                sCamera = Camera.open(cameraId); // attempt to get a Camera instance
                updateFlashMode();
            } catch (Exception e) {
                // Camera is not available (in use or does not exist)
            }
        }
        return sCamera;
    }

    public static void releaseCamera(){
        if (sCamera != null) {
            sCamera.release();
            sCamera = null;
        }
    }

    public static boolean hasCamera(int cameraFacing) {
        boolean hasCamera = false;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                hasCamera = true;
                break;
            }
        }
        return hasCamera;
    }

    public static void nextTimeInterval() {
        // Index cycles 0→1→2→0, giving 0, 5 and 10 s.
        sTimeIntervalIndex = (sTimeIntervalIndex + 1) % TIME_INTERVAL.length;
    }

    public static int getTimeInterval() {
        return TIME_INTERVAL[sTimeIntervalIndex];
    }

    /**
     * Copies sFlashMode into the camera parameters; with no camera available it does nothing.
     */
    private static void updateFlashMode() {
        Camera camera = getCameraInstance();
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(sFlashMode);
            camera.setParameters(p);
        }
    }

    /**
     * Cycles auto to off to on and back to auto; any other value is left unchanged. The mode is
     * applied to the camera straight away.
     */
    public static void nextFlashMode() {
        if (sFlashMode.equals(Camera.Parameters.FLASH_MODE_AUTO))
            sFlashMode = Camera.Parameters.FLASH_MODE_OFF;
        else if (sFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF))
            sFlashMode = Camera.Parameters.FLASH_MODE_ON;
        else if (sFlashMode.equals(Camera.Parameters.FLASH_MODE_ON))
            sFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
        updateFlashMode();
    }

    public static String getFlashMode() {
        return sFlashMode;
    }

    /**
     * Only flips the stored facing; the open camera stays as it is until releaseCamera and the
     * next getCameraInstance.
     */
    public static void changeCameraFacing() {
        sCameraFacing = sCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ?
                Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public static int getCameraFacing() {
        return sCameraFacing;
    }

    /**
     * Returns the sensor orientation of the first camera with the current facing, or 0 when no
     * camera has that facing; CameraActivity takes 270 to mean a front camera whose pictures it
     * mirrors.
     */
    public static int getCameraOriention() {
        int orientation = 0;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == sCameraFacing) {
                orientation = info.orientation;
                break;
            }
        }
        return orientation;
    }
}
