// The host's part of running this app in Robolectric, which stands in for the device here:
// external storage mounted, one back camera (orientation 90) and one front camera (270), the
// media scanner stand-in, and the beep known to Robolectric's media player. The start and the
// tests' setup run it.
package com.zalvezo.me2twincamera.host;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalvezo.me2twincamera.free.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class Host {

    private Host() {
    }

    public static void prepare() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowTwinCamera.addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        ShadowTwinCamera.addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        Robolectric.setupContentProvider(MediaScannerProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + context.getPackageName() + "/" + R.raw.camera_long_beep),
                new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** The intent the launcher starts this app with. */
    public static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
