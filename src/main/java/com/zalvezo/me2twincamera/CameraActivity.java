/*
 * Runs a two-shot twin-picture camera: the first capture fills the left preview frame and the
 * second the right, then PicStitcher joins the pair into a timestamped JPEG in the gallery folder,
 * which is opened in a viewer. mStatus tracks which shot is next and is read by the shutter
 * button, the countdown timer and the picture callback. It returns to 0 once stitching starts or
 * when resetStatus runs. The camera is the static one held by CameraManager: addPreview opens it
 * in onResume, and it is released in onPause and when switching facing.
 */
package com.zalvezo.me2twincamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.zalvezo.me2twincamera.free.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.opencv.android.OpenCVLoader;

public class CameraActivity extends Activity {

    private LinearLayout mPreviewFrameContainer;
    private FrameLayout mPreviewLayout;
    private CameraPreview mCameraPreview;
    private PreviewFrame mLeftPreviewFrame;
    private PreviewFrame mRightPreviewFrame;
    private ImageButton mSwitchCameraBtn;
    private Button mTakePicBtn;
    private ImageButton mGalleryButton;
    private ImageButton mSettingsBtn;

    private TimeButton mTimeBtn;
    private FlashButton mFlashBtn;

    /**
     * Countdown timer for delayed shots; onPause cancels it if one is running.
     */
    private Timer mTimer;
    private int mTimeLeft;

    /**
     * 0 means the next capture is the left shot, 1 the right shot.
     */
    private int mStatus;
    private Bitmap mLeftBitmap;
    private Bitmap mRightBitmap;

    private ProgressDialog mProgressDialog;

    /**
     * True only while the first shot is kept and the second waits for a manual press; during that
     * time the back key resets the capture instead of leaving the screen.
     */
    private boolean mBackAsResetEnabled;

    static {
        // The native stitching library is loaded only if OpenCV's bundled initialisation succeeds;
        // otherwise loading is skipped silently.
        if (OpenCVLoader.initDebug()) {
            System.loadLibrary("stitch_mod");
        }
    }

    /**
     * Receives the JPEG bytes from takePicture and decodes them into the bitmap for the current
     * half. An orientation of 270 is treated as the front camera, whose image is mirrored before
     * use.
     */
    private Camera.PictureCallback mPictrueCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            int oriention = CameraManager.getCameraOriention();
            if (mStatus == 0) {
                mLeftBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (oriention == 270) {
                    // adjust front camera's picture orientation
                    Matrix m = new Matrix();
                    // An x-scale of -1 flips the image left to right; createBitmap applies this to
                    // a new bitmap, so the decoded one can be recycled right after the copy.
                    m.postScale(-1, 1);
                    Bitmap bmTmp = Bitmap.createBitmap(mLeftBitmap, 0, 0, mLeftBitmap.getWidth(),
                            mLeftBitmap.getHeight(), m, true);
                    mLeftBitmap.recycle();
                    mLeftBitmap = bmTmp;
                }
                // The left shot is drawn from offset (0,0), and the right frame gets a border to
                // mark it as the next target.
                mLeftPreviewFrame.showBitmapMask(mLeftBitmap, 0, 0);
                mRightPreviewFrame.showBorderFrame();
                // The preview has to be restarted because the camera stops it after taking a
                // picture; without this the second shot would have no live view.
                CameraManager.getCameraInstance().startPreview();
                mStatus = 1;
                // With a timer set, the countdown for the second shot starts without another
                // press; with 0, the shutter is re-enabled and back becomes a reset.
                int interval = CameraManager.getTimeInterval();
                if (interval > 0) {
                    startTimer();
                } else {
                    mTakePicBtn.setEnabled(true);
                    mBackAsResetEnabled = true;
                    Toast.makeText(CameraActivity.this, R.string.tips_second_shoot, Toast.LENGTH_SHORT).show();
                }
            } else if (mStatus == 1) {
                mRightBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (oriention == 270) {
                    // adjust front camera's picture orientation
                    Matrix m = new Matrix();
                    m.postScale(-1, 1);
                    Bitmap bmTmp = Bitmap.createBitmap(mRightBitmap, 0, 0,
                            mRightBitmap.getWidth(), mRightBitmap.getHeight(), m, true);
                    mRightBitmap.recycle();
                    mRightBitmap = bmTmp;
                }

                // The second image is passed with an x offset of half its own width, e.g. 400 for
                // an 800-pixel-wide picture.
                mRightPreviewFrame.showBitmapMask(mRightBitmap, mRightBitmap.getWidth() / 2, 0);
                mProgressDialog = new ProgressDialog(CameraActivity.this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setTitle(R.string.title_processing_dialog);
                mProgressDialog.setMax(100);
                mProgressDialog.setProgress(0);
                mProgressDialog.show();

                // Daemon timer that fires every 200 ms and advances the bar by 1 while it sits
                // between PicStitcher's start and finish marks, so the bar creeps forward inside
                // that range; outside it, only onProgress moves the bar.
                Timer progressTimer = new Timer(true);
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        int progress = mProgressDialog.getProgress();
                        if (progress >= PicStitcher.STITCH_START_PROGRESS
                                && progress < PicStitcher.STITCH_FINISH_PROGRESS)
                            mProgressDialog.setProgress(progress + 1);
                    }
                }, 0, 200);
                PicStitcher stitcher = new PicStitcher(CameraActivity.this);

                File targerDir = AppHelper.getGalleryDir();
                // A failed mkdirs only shows a toast; stitching still goes ahead with the output
                // file in that folder.
                if (!targerDir.exists() && !targerDir.mkdirs()) {
                    Toast.makeText(CameraActivity.this, R.string.tips_cannot_create_folder,
                            Toast.LENGTH_SHORT).show();
                }

                // Names the output by the time of capture, to the second, using a fixed English
                // locale so the digits are not localised.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
                final File stitchedFile = new File(targerDir, df.format(new Date()) + ".jpg");

                stitcher.stitch(mLeftBitmap, mRightBitmap, stitchedFile,
                        new PicStitcher.OnStitchProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        mProgressDialog.setProgress(progress);
                    }
                    @Override
                    public void onFinish(final boolean stitched) {
                        AppHelper.incrPictureCount(CameraActivity.this);
                        progressTimer.cancel();
                        mProgressDialog.dismiss();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(stitchedFile);
                        intent.setDataAndType(uri, "image/*");
                        startActivity(intent);

                        // View and toast work is posted to the UI thread through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateGalleryButton();
                                if (!stitched)
                                    Toast.makeText(CameraActivity.this, R.string.tips_stitch_failed,
                                            Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    // Stops the progress ticks and closes the dialog without opening a viewer or
                    // counting a picture.
                    @Override
                    public void onDiskError() {
                        progressTimer.cancel();
                        mProgressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CameraActivity.this, R.string.tips_cannot_create_folder,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

                // Lets the screen sleep while stitching runs; resetStatus turns keep-screen-on
                // back on.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // enable buttons
                mTakePicBtn.setEnabled(true);
                mSwitchCameraBtn.setEnabled(true);
                mTimeBtn.setEnabled(true);
                mFlashBtn.setEnabled(true);

                // Ready for a new left shot, although the frames keep showing the pair until
                // resetStatus runs from onResume.
                mStatus = 0;
            }
        }
    };

    /**
     * Plays the system key-click sound at shutter time.
     */
    private final Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
            mgr.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    };

    /**
     * Counts down once per second on the UI thread, starting immediately. For an interval of 5 it
     * shows 5,4,3,2,1,0 over six ticks and beeps on the first five. On the tick that shows 0 the
     * count drops to -1, so it shoots, cancels the timer and releases the player.
     */
    private void startTimer() {
        mTimeLeft = CameraManager.getTimeInterval();
        mTimer = new Timer(true);

        // The player may be null if creating it fails; every later use checks for that.
        MediaPlayer mp = MediaPlayer.create(CameraActivity.this, R.raw.camera_long_beep);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mStatus == 0)
                            mLeftPreviewFrame.showTimeLeft(mTimeLeft);
                        else
                            mRightPreviewFrame.showTimeLeft(mTimeLeft);
                        mTimeLeft--;
                        if (mTimeLeft < 0) {
                            takePicture();
                            mTimer.cancel();
                            if (mp != null)
                                mp.release();
                        } else if (mp != null) {
                            mp.start();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Focuses first and shoots inside the focus callback whatever the focus result was, then
     * cancels focus.
     */
    private void takePicture() {
        // get an image from the camera
        CameraManager.getCameraInstance().autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                camera.takePicture(mShutterCallback, null, mPictrueCallback);
                camera.cancelAutoFocus();
            }
        });
    }

    /**
     * Disables the shutter so a capture cannot be started twice. Before the first shot it also
     * locks the switch, timer and flash controls, so both halves use the same camera setup.
     */
    private View.OnClickListener mOnTakePicBtnClick = new View.OnClickListener() {
        public void onClick(View view) {
            mTakePicBtn.setEnabled(false);
            if (mStatus == 0) {
                mSwitchCameraBtn.setEnabled(false);
                mTimeBtn.setEnabled(false);
                mFlashBtn.setEnabled(false);
            } else if (mStatus == 1) {
                // The second shot is under way, so back no longer resets in the middle of the
                // capture.
                mBackAsResetEnabled = false;
            }
            int interval = CameraManager.getTimeInterval();
            if (interval > 0) {
                startTimer();
                return;
            }
            takePicture();
        }
    };

    private View.OnClickListener mOnGalleryBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GalleryManager mgr = new GalleryManager(CameraActivity.this);
            mgr.scanImages();
        }
    };

    /**
     * Releasing comes first because getCameraInstance only opens a camera when none is held. The
     * new facing takes effect only after the release and the re-added preview.
     */
    private View.OnClickListener mOnSwitchCameraBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CameraManager.releaseCamera();
            removePreview();
            CameraManager.changeCameraFacing();
            addPreview();
        }
    };

    private View.OnClickListener mOnSettingsBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CameraActivity.this, SettingsActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Binds views and listeners and hides the switch button when there is no front camera. It also
     * calls AppHelper.init, which onResume relies on through getPackageName.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // add preview
        mPreviewLayout = (FrameLayout) findViewById(R.id.camera_preview);
        mPreviewFrameContainer = (LinearLayout) findViewById(R.id.preview_frame_container);
        mLeftPreviewFrame = (PreviewFrame) findViewById(R.id.left_preview_frame);
        mRightPreviewFrame = (PreviewFrame) findViewById(R.id.right_preview_frame);
        mSwitchCameraBtn = (ImageButton) findViewById(R.id.switch_camera_btn);
        mSwitchCameraBtn.setOnClickListener(mOnSwitchCameraBtnClick);
        if (!CameraManager.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT))
            mSwitchCameraBtn.setVisibility(View.GONE);
        mTimeBtn = (TimeButton) findViewById(R.id.time_btn);

        mSettingsBtn = (ImageButton) findViewById(R.id.settings_btn);
        mSettingsBtn.setOnClickListener(mOnSettingsBtnClick);

        mFlashBtn = (FlashButton) findViewById(R.id.flash_btn);
        mTakePicBtn = (Button) findViewById(R.id.take_pic_btn);
        mTakePicBtn.setOnClickListener(mOnTakePicBtnClick);
        mGalleryButton = (ImageButton) findViewById(R.id.gallery_btn);
        mGalleryButton.setOnClickListener(mOnGalleryBtnClick);

        AppHelper.init(this);
        AppHelper.setWindowSize(getWindow());
    }

    /**
     * Returns true without adding any items, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the activity's start and stop to the Google Analytics EasyTracker.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Returns to the initial state: the screen is kept on, all controls are enabled, the left
     * frame is bordered as the next target and the right frame is greyed.
     */
    private void resetStatus() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mTakePicBtn.setEnabled(true);
        mSwitchCameraBtn.setEnabled(true);
        mTimeBtn.setEnabled(true);
        mFlashBtn.setEnabled(true);
        mBackAsResetEnabled = false;
        mStatus = 0;
        mLeftPreviewFrame.showBorderFrame();
        mRightPreviewFrame.showGreyMask();
    }

    @Override
    protected void onResume() {
        updateGalleryButton();
        // In the free build, three or more saved pictures show the buy dialog instead of the
        // preview, so no camera is opened; Later or cancel in that dialog finishes the activity.
        if (AppHelper.getPackageName().equals(AppHelper.FREE_VERSION_PACKAGE_NAME)
                && AppHelper.getPictureCount(this) >= 3) {
            AppHelper.showBuyTips(this, R.string.tips_exceed_max_pic_number);
        } else {
            addPreview();
            resetStatus();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stop the CameraPreview when exit
        CameraManager.releaseCamera();
        // Releasing in onPause frees the camera for other apps; onResume adds a new preview, which
        // opens it again.
        removePreview();
        // Stop the timer if left
        if (mTimer != null)
            mTimer.cancel();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back resets only on its first key event and only while the second shot is pending;
        // otherwise the default handling applies and closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && mBackAsResetEnabled) {
            resetStatus();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the newest gallery file as a thumbnail at 80% of the button's layout size, e.g. layout
     * params of 100×100 give 80×80. With an empty or missing folder the button is hidden.
     */
    private void updateGalleryButton() {
        if (AppHelper.getGalleryDir().list() != null && AppHelper.getGalleryDir().list().length != 0) {
            ViewGroup.LayoutParams lp = mGalleryButton.getLayoutParams();
            Log.d("TAG", lp.width + " " + lp.height);
            Double w = Double.valueOf(lp.width) * 0.8;
            Double h = Double.valueOf(lp.height) * 0.8;
            String lastFile = AppHelper.getLastModifiedFilePath();
            mGalleryButton.setVisibility(View.VISIBLE);
            final Bitmap galleryThumb = ThumbnailUtils.extractThumbnail(
                    BitmapFactory.decodeFile(lastFile), w.intValue(), h.intValue());
            mGalleryButton.setImageBitmap(galleryThumb);
        } else {
            mGalleryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the camera through CameraManager; if that returns null, a dialog is shown whose OK
     * button finishes the activity. Otherwise a new CameraPreview is created on each call and
     * added to the layout.
     */
    private void addPreview() {
        Camera c = CameraManager.getCameraInstance();
        if (c == null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_warning_dialog)
                    .setMessage(R.string.tips_camera_failed)
                    .setPositiveButton(R.string.label_ok_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            CameraActivity.this.finish();
                        }
                    }).show();
        } else {
            // Create the preview view and add it to the preview layout
            mCameraPreview = new CameraPreview(this, mPreviewFrameContainer,
                    mLeftPreviewFrame, mRightPreviewFrame);
            mPreviewLayout.addView(mCameraPreview);
        }
    }

    /**
     * Removes only the most recent preview view; mCameraPreview keeps its reference afterwards.
     */
    private void removePreview() {
        if (mCameraPreview != null)
           mPreviewLayout.removeView(mCameraPreview);
    }
}
