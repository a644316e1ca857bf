/*
 * Runs PicStitcher on bitmaps made in the test and checks what its listener reports. Overlapping
 * views give a twin picture, views with nothing to match give a plain blend, and a failed write or
 * unmounted storage gives a disk error. Each stitch waits on the listener's latch, which either
 * onFinish or onDiskError releases. Progress values are recorded in order, so the exact sequence
 * of stages is checked.
 */
package com.zalvezo.me2twincamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PicStitcherTest extends AppTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private CameraActivity mActivity;

    /** Records what PicStitcher reports, and on which thread. */
    private static class Listener implements PicStitcher.OnStitchProgressListener {
        final List<Integer> progress = new ArrayList<>();
        /**
         * Counted down once by whichever of onFinish or onDiskError arrives, so that stitch() can
         * wait for the worker.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Boxed so that null shows onFinish never ran.
         */
        Boolean twin;
        /**
         * Compared with the test thread to tell whether the error came straight from the call or
         * later from a worker.
         */
        Thread diskErrorThread;

        public void onProgress(int value) {
            progress.add(value);
        }

        public void onDiskError() {
            diskErrorThread = Thread.currentThread();
            done.countDown();
        }

        public void onFinish(boolean isTwin) {
            twin = isTwin;
            done.countDown();
        }
    }

    @Before
    public void setUp() {
        // CameraActivity loads OpenCV and stitch_mod as the app does.
        mActivity = startCamera();
    }

    private Listener stitch(Bitmap left, Bitmap right, File target) throws InterruptedException {
        Listener listener = new Listener();
        new PicStitcher(mActivity).stitch(left, right, target, listener);
        // Fails the test if neither callback arrives within 120 s.
        assertTrue(listener.done.await(120, TimeUnit.SECONDS));
        return listener;
    }

    @Test
    public void overlappingViewsAreStitchedAndCropped() throws Exception {
        // The scene is 720 px wide with no figure. The two 640 px crops start 80 px apart, so they
        // share x 80 to 640.
        Bitmap scene = Pictures.scene(720, 480, -1);
        File target = mFolder.newFile("twin.jpg");
        Listener listener = stitch(Bitmap.createBitmap(scene, 0, 0, 640, 480),
                Bitmap.createBitmap(scene, 80, 0, 640, 480), target);
        assertEquals(Boolean.TRUE, listener.twin);
        // Progress of a successful stitch; the blend path below adds 85 between 80 and 90.
        assertEquals("[5, 10, 15, 20, 80, 90, 100]", listener.progress.toString());
        Bitmap stitched = BitmapFactory.decodeFile(target.getPath());
        assertNotNull(stitched);
        // the halves (470 px each, 260 px shared) make about 680 px, of which 90% is kept
        assertTrue(stitched.getWidth() > 560 && stitched.getWidth() < 650);
        assertTrue(stitched.getHeight() < 480 * 0.95);
    }

    /** A picture of one grey, which has nothing to stitch by. */
    private static Bitmap grey(int level) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(level, level, level));
        return bitmap;
    }

    @Test
    public void picturesThatCannotBeStitchedAreBlended() throws Exception {
        File target = mFolder.newFile("blend.jpg");
        // Flat greys give nothing to match, so stitching fails and the halves are blended.
        Listener listener = stitch(grey(40), grey(200), target);
        assertEquals(Boolean.FALSE, listener.twin);
        assertEquals("[5, 10, 15, 20, 80, 85, 90, 100]", listener.progress.toString());
        Bitmap blended = BitmapFactory.decodeFile(target.getPath());
        assertEquals(640, blended.getWidth());
        // The mean of 40 and 200 is 120; the tolerance of 3 allows for JPEG loss.
        assertEquals(120, Color.red(blended.getPixel(320, 240)), 3);
    }

    @Test
    public void aBlendThatCannotBeSavedIsADiskError() throws Exception {
        // Where the temporary left picture lies, according to the comment below.
        File leftTemp = new File(mActivity.getApplicationInfo().dataDir, "temp/left");
        Listener listener = new Listener() {
            @Override
            public void onProgress(int value) {
                super.onProgress(value);
                // the whole left picture cannot be written where its cut was
                if (value == PicStitcher.STITCH_FINISH_PROGRESS && leftTemp.delete())
                    leftTemp.mkdir();
            }
        };
        new PicStitcher(mActivity).stitch(grey(40), grey(200), mFolder.newFile(), listener);
        assertTrue(listener.done.await(120, TimeUnit.SECONDS));
        // onDiskError arrived and onFinish did not.
        assertNotNull(listener.diskErrorThread);
        assertNull(listener.twin);
    }

    @Test
    public void unmountedStorageIsADiskErrorWithoutAWorker() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Bitmap scene = Pictures.scene(640, 480, -1);
        Listener listener = new Listener();
        new PicStitcher(mActivity).stitch(scene, scene, mFolder.newFile(), listener);
        // Unmounted storage is reported on the calling thread itself, before any worker starts or
        // any progress is sent.
        assertEquals(Thread.currentThread(), listener.diskErrorThread);
        assertTrue(listener.progress.isEmpty());
        assertNull(listener.twin);
    }
}
