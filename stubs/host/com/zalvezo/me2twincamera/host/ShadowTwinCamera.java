// Stand-in for the camera device: a Robolectric shadow of android.hardware.Camera. A camera that
// is not registered cannot be opened, autofocus reports back at once, and takePicture hands the
// JPEG callback the bytes of the next picture given to it as a JPEG file.
package com.zalvezo.me2twincamera.host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Queue;

@Implements(Camera.class)
public class ShadowTwinCamera extends ShadowCamera {

    private static final Queue<File> sPictures = new ArrayDeque<>();

    @RealObject
    private Camera mCamera;

    public static void addCamera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        addCameraInfo(Camera.getNumberOfCameras(), info);
    }

    public static void addPicture(File jpeg) {
        sPictures.add(jpeg);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId >= Camera.getNumberOfCameras())
            throw new RuntimeException("Fail to connect to camera service");
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        invokeAutoFocusCallback(true, mCamera);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        if (shutter != null)
            shutter.onShutter();
        File picture = sPictures.poll();
        try {
            byte[] data = picture == null ? new byte[0] : Files.readAllBytes(picture.toPath());
            if (jpeg != null)
                jpeg.onPictureTaken(data, mCamera);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
