/*
 * Drives CameraActivity through its views. Each test starts the screen with start(), clicks
 * buttons and reads each preview frame's private mStatus by reflection, comparing it with the
 * BORDER, GREY and BITMAP codes. Pictures for the camera are queued by givePicture, so each
 * shutter press takes the next queued JPEG in order. Tests that change the static timer interval
 * or the facing camera undo it in finally blocks, since those settings outlive the activity.
 */
package com.zalvezo.me2twincamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalvezo.me2twincamera.free.R;
import com.zalvezo.me2twincamera.host.ShadowTwinCamera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

public class CameraActivityTest extends AppTest {

    // PreviewFrame's states
    private static final int BORDER = 1, GREY = 2, BITMAP = 3;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Set by start() so that view() looks up views of the latest activity; null before any start.
     */
    private CameraActivity mActivity;

    private CameraActivity start() {
        mActivity = startCamera();
        return mActivity;
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    private int frameStatus(int id) {
        // Reads the private field by name, so renaming mStatus in PreviewFrame makes this throw.
        return ReflectionHelpers.getField(view(id), "mStatus");
    }

    /** Gives the camera a picture of the scene with the figure at figureX. */
    private Bitmap givePicture(int figureX) throws Exception {
        // The figure makes two shots differ; for example, figureX 40 and 540 put it near opposite
        // sides of the 640 px picture.
        Bitmap picture = Pictures.scene(640, 480, figureX);
        // Queued on the shadow camera, whose next takePicture hands these JPEG bytes to the app.
        ShadowTwinCamera.addPicture(Pictures.jpeg(picture, mFolder.newFile()));
        return picture;
    }

    @Test
    public void startShowsTheCameraScreen() {
        start();
        assertEquals(1, ((ViewGroup) view(R.id.camera_preview)).getChildCount());
        assertTrue(((ViewGroup) view(R.id.camera_preview)).getChildAt(0) instanceof CameraPreview);
        // Before any shot the left frame shows its border and the right one stays grey.
        assertEquals(BORDER, frameStatus(R.id.left_preview_frame));
        assertEquals(GREY, frameStatus(R.id.right_preview_frame));
        assertEquals(View.VISIBLE, view(R.id.switch_camera_btn).getVisibility());
        assertEquals(View.GONE, view(R.id.gallery_btn).getVisibility());
    }

    @Test
    public void switchCameraIsHiddenWithoutAFrontCamera() {
        ShadowCamera.clearCameraInfo();
        // Only a back camera is registered, so there is nothing to switch to.
        ShadowTwinCamera.addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        start();
        assertEquals(View.GONE, view(R.id.switch_camera_btn).getVisibility());
    }

    @Test
    public void theBackCameraOpensWhateverItsIdIs() {
        ShadowCamera.clearCameraInfo();
        ShadowTwinCamera.addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        ShadowTwinCamera.addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        start();
        // The front camera was registered first and has id 0, so the back camera is id 1 and must
        // be found by its facing, not by a fixed id.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    /** Starts the camera screen, gives the camera two pictures and takes the left shot. */
    private CameraActivity takeLeftShot() throws Exception {
        CameraActivity activity = start();
        // Two pictures are queued so that both this first shot and a second press by the caller
        // have data.
        givePicture(40);
        givePicture(540);
        view(R.id.take_pic_btn).performClick();
        assertEquals(BITMAP, frameStatus(R.id.left_preview_frame));
        return activity;
    }

    @Test
    public void twoShotsMakeATwinPicture() throws Exception {
        CameraActivity activity = takeLeftShot();
        assertEquals(BORDER, frameStatus(R.id.right_preview_frame));
        assertEquals(activity.getString(R.string.tips_second_shoot), ShadowToast.getTextOfLatestToast());

        view(R.id.take_pic_btn).performClick();
        // Stitching runs off the main thread, so the viewer intent only shows up once waitFor has
        // idled the looper; 120 s allows for slow stitching.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 120000);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File picture = new File(view.getData().getPath());
        assertEquals(AppHelper.getGalleryDir(), picture.getParentFile());
        // The name is eight digits, an underscore and six digits.
        assertTrue(picture.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        assertNotNull(BitmapFactory.decodeFile(picture.getPath()));
        waitFor(() -> view(R.id.gallery_btn).getVisibility() == View.VISIBLE, 5000);
        // One finished twin picture adds one to the count that the free limit uses.
        assertEquals(1, AppHelper.getPictureCount(activity));
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.tips_stitch_failed)));
    }

    @Test
    public void unmountedStorageIsToldAndTheProgressDialogClosed() throws Exception {
        CameraActivity activity = takeLeftShot();
        // Storage is unmounted only after the first shot, so the save of the second shot is what
        // fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        view(R.id.take_pic_btn).performClick();
        assertEquals(activity.getString(R.string.tips_cannot_create_folder),
                ShadowToast.getTextOfLatestToast());
        // The progress dialog opened for stitching must be dismissed again, not left over the
        // screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backAfterTheFirstShotStartsOver() throws Exception {
        CameraActivity activity = takeLeftShot();
        // onKeyDown must return true: back is consumed to discard the left shot rather than leave
        // the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(BORDER, frameStatus(R.id.left_preview_frame));
        assertEquals(GREY, frameStatus(R.id.right_preview_frame));
        assertTrue(view(R.id.switch_camera_btn).isEnabled());

        // Reset so that the toast checked below comes from the new shot, not the earlier one.
        ShadowToast.reset();
        // The picture queued at 540 is still waiting, so it becomes the new left shot.
        view(R.id.take_pic_btn).performClick();
        assertEquals(BITMAP, frameStatus(R.id.left_preview_frame));
        assertEquals(activity.getString(R.string.tips_second_shoot), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selfTimerCountsDownBeepsAndShoots() throws Exception {
        start();
        ShadowMediaPlayer[] beep = new ShadowMediaPlayer[1];
        // Captures the shadow of the beep player that the timer creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beep[0] = shadow);
        View timeButton = view(R.id.time_btn);
        int[] cycle = new int[4];
        // Reads the interval before each press: off, 5, 10, back to off, and the fourth press
        // leaves it at 5 for the shot below.
        for (int i = 0; i < 4; i++) {
            cycle[i] = CameraManager.getTimeInterval();
            timeButton.performClick();
        }
        assertEquals("[0, 5, 10, 0]", Arrays.toString(cycle));
        assertEquals(5, CameraManager.getTimeInterval());
        try {
            givePicture(40);
            view(R.id.take_pic_btn).performClick();
            // mTimeLeft above zero shows that the countdown has begun.
            waitFor(() -> (int) ReflectionHelpers.getField(view(R.id.left_preview_frame), "mTimeLeft") > 0, 2000);
            // A state past PREPARED shows that the beep player went on after being set up.
            waitFor(() -> beep[0] != null && beep[0].getState() != ShadowMediaPlayer.State.PREPARED, 2000);
            // During the countdown no shot has been taken, so the right frame is still grey.
            assertEquals(GREY, frameStatus(R.id.right_preview_frame));
            // The countdown is 5 s, so up to 8 s is allowed for the shot to land.
            waitFor(() -> frameStatus(R.id.left_preview_frame) == BITMAP, 8000);
        } finally {
            // Two more presses go from 5 to 10 to 0, returning the static interval to off for
            // later tests.
            timeButton.performClick();
            timeButton.performClick();
        }
    }

    @Test
    public void timerButtonShowsItsIntervalOverItsImage() {
        start();
        StringBuilder drawn = new StringBuilder();
        // Records only the draw calls that onDraw makes, so the order of the image and the text is
        // checked without rendering.
        Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.append("image ");
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text).append(' ');
            }
        };
        ((TimeButton) view(R.id.time_btn)).onDraw(canvas);
        // The image is drawn first, then the label Off for interval 0.
        assertEquals("image Off ", drawn.toString());
    }

    @Test
    public void flashCyclesAutoOffOn() {
        start();
        // From the starting mode, each click moves one step along off, on, auto, and three clicks
        // come back to auto.
        String[] modes = { Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
                Camera.Parameters.FLASH_MODE_AUTO };
        for (String mode : modes) {
            view(R.id.flash_btn).performClick();
            assertEquals(mode, CameraManager.getFlashMode());
            // Also checked on the open camera's parameters, so the mode is applied to the camera
            // and not only stored.
            assertEquals(mode, CameraManager.getCameraInstance().getParameters().getFlashMode());
        }
    }

    @Test
    public void switchCameraTakesMirroredPicturesWithTheFrontCamera() throws Exception {
        start();
        view(R.id.switch_camera_btn).performClick();
        try {
            // Host registers the back camera first, so the front camera switched to has id 1.
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
            Bitmap picture = givePicture(40);
            view(R.id.take_pic_btn).performClick();
            // mBitmap holds what the left frame shows after the shot.
            Bitmap shown = ReflectionHelpers.getField(view(R.id.left_preview_frame), "mBitmap");
            // the figure, at the left of the picture, is at the right of the mirrored one
            assertEquals(picture.getPixel(70, 400), shown.getPixel(639 - 70, 400), 0x303030);
        } finally {
            // Back discards the shot, and the second switch returns to the back camera, so the
            // static facing does not carry into later tests.
            mActivity.onKeyDown(KeyEvent.KEYCODE_BACK,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            view(R.id.switch_camera_btn).performClick();
        }
    }

    @Test
    public void galleryOpensTheNewestScannedPicture() throws Exception {
        File gallery = AppHelper.getGalleryDir();
        gallery.mkdirs();
        // The gallery holds one picture before the activity starts, so the gallery button shows at
        // once.
        Pictures.jpeg(Pictures.scene(640, 480, 40), new File(gallery, "20250101_120000.jpg"));
        CameraActivity activity = start();
        assertEquals(View.VISIBLE, view(R.id.gallery_btn).getVisibility());
        view(R.id.gallery_btn).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
    }

    @Test
    public void cameraThatCannotOpenGivesTheWarning() {
        // With no cameras registered, opening fails and the activity shows its warning.
        ShadowCamera.clearCameraInfo();
        CameraActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.tips_camera_failed),
                shadowOf(dialog).getMessage().toString());
        // Pressing OK on the warning finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
