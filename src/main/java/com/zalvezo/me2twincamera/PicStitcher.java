/*
 * Combines a left and a right camera image into one file on a background thread and reports
 * progress, disk errors and the result to a listener. stitch cuts a strip from each bitmap, saves
 * both as PNG temp files and passes their paths to the native stitchImages. On success it decodes
 * the result, crops a 5% margin from each edge and saves it. Otherwise it saves the uncut images
 * under the same temp names and calls the native blendImages. Apart from the storage check,
 * listener callbacks run on the worker thread.
 */
package com.zalvezo.me2twincamera;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PicStitcher {

    private static final String TAG = "PicStitcher";

    /**
     * These are the progress values reported just before and just after the native stitch call.
     */
    public static final int STITCH_START_PROGRESS = 20;
    public static final int STITCH_FINISH_PROGRESS = 80;
    private static final String TEMP_DIR = "temp";

    private Context mContext;

    public PicStitcher(Context context) {
        mContext = context; 
    }

    public void stitch(final Bitmap leftBm, final Bitmap rightBm, final File stitchedFile,
            final OnStitchProgressListener listener) {
        // If external storage is not mounted, onDiskError is called at once on the caller's thread
        // and no thread is started.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            listener.onDiskError();
            return;
        }
        
        Thread thread = new Thread() {
        	public void run() {
        		// Each strip is half the image width plus 150 px, so the two strips overlap around
        		// the middle. Example: a 640-wide image gives 320 + 150 = 470, so the left strip
        		// covers x 0 to 470 and the right strip x 170 to 640, sharing 300 px.
        		int middleLineWidth = 150;
                int halfWidth = (int)(leftBm.getWidth() / 2.0)
                        + middleLineWidth;
                  
                Log.d("TAG", halfWidth + " ");
                
                int height = leftBm.getHeight();
                
                Bitmap cutLBm = Bitmap.createBitmap(leftBm, 0, 0, halfWidth, height, null, false);
                String leftPath = null;
                listener.onProgress(5);
                
                // A null path reports a disk error and ends the thread. An exception is only
                // logged and leaves the path null, so the check further down reports it instead.
                try {
                    leftPath = saveTempImage(cutLBm, "left");
                    if (leftPath == null) {
                        listener.onDiskError();
                        return;
                    } else {
                        cutLBm.recycle();
                        listener.onProgress(10);
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }

                // The right strip is taken from the right edge of rightBm, using the same width
                // and height as the left strip.
                Bitmap cutRBm = Bitmap.createBitmap(rightBm, rightBm.getWidth() -
                        halfWidth, 0, halfWidth, height, null, false);
                listener.onProgress(15);
                String rightPath = null;
                try {
                    rightPath = saveTempImage(cutRBm, "right");
                    if (rightPath == null) {
                        listener.onDiskError();
                        return;
                    } else {
                        cutRBm.recycle();
                        listener.onProgress(STITCH_START_PROGRESS);
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }

                String stitchPath = stitchedFile.getPath();
                // This check catches the case where saveTempImage threw before it returned a path.
                if (leftPath == null || rightPath == null) {
                    listener.onDiskError();
                    return;
                }

                // The stitch result decides which path follows. Progress jumps from
                // STITCH_START_PROGRESS to STITCH_FINISH_PROGRESS.
                boolean success = stitchImages(leftPath, rightPath, stitchPath);
                listener.onProgress(STITCH_FINISH_PROGRESS);
                
                // The fallback overwrites the same "left" and "right" temp files with the uncut
                // images. onFinish(false) marks a non-twin result. A blend that fails or cannot be
                // saved is a disk error.
                if (!success) {
                    try {
                        leftPath = saveTempImage(leftBm, "left");
                        leftBm.recycle();
                        listener.onProgress(85);
                        rightPath = saveTempImage(rightBm, "right");
                        rightBm.recycle();
                        listener.onProgress(90);
                        if (!blendImages(leftPath, rightPath, stitchPath)) {
                            listener.onDiskError();
                            return;
                        }
                        listener.onProgress(100);
                        listener.onFinish(false);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                        listener.onDiskError();
                    }
                } else {
                    leftBm.recycle();
                    rightBm.recycle();
                    Bitmap stitchedBitmap = BitmapFactory.decodeFile(stitchPath);
                    listener.onProgress(90);
                    // The crop keeps the central 90% in each direction. For a 1000x800 result it
                    // starts at (50, 40) and is 900x720.
                    Bitmap croppedBitmap = Bitmap.createBitmap(stitchedBitmap, 
                            (int)(stitchedBitmap.getWidth() * 0.05), (int)(stitchedBitmap.getHeight() * 0.05),
                            (int)(stitchedBitmap.getWidth() * 0.9), (int)(stitchedBitmap.getHeight() * 0.9), 
                            null, false);
                    stitchedBitmap.recycle();
                    
                    try {
                        saveBitmap(croppedBitmap, stitchedFile);
                    } catch (Exception e) {
                        listener.onDiskError();
                        return;
                    }
                    
                    listener.onProgress(100);
                    listener.onFinish(true);
                }
                
        		super.run();
        	}
        	
        };
        
        thread.start();

    }

    /**
     * Writes the bitmap as PNG to a file with the given name in a "temp" folder under the app's
     * data directory, creating the folder if it is absent. The same name overwrites the earlier
     * file. Returns null only when the folder cannot be created; failures in the package lookup or
     * the write are thrown to the caller.
     */
    public String saveTempImage(Bitmap bitmap, String name) throws Exception {
        String packageName = mContext.getPackageName();
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = manager.getPackageInfo(packageName, 0);

        File dir = new File(info.applicationInfo.dataDir, TEMP_DIR);
        
        if (!(dir.exists() || dir.mkdir())) {
            return null;
        }
        
        File picFile = new File(dir.getPath() + File.separator + name);
        saveBitmap(bitmap, picFile);

        return picFile.getPath();
    }
    
    /**
     * The whole PNG is compressed into memory before it is written. PNG is lossless, so the
     * quality value has no effect. The file stream is closed even if the write fails.
     */
    private void saveBitmap(Bitmap bitmap, File file) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bb = bos.toByteArray();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(bb);
        } finally {
            fos.close();
        }
    }
    
    /**
     * stitch reports progress from 5 up to 100 and ends with exactly one of onDiskError or
     * onFinish. onFinish(true) marks a stitched twin image.
     */
    public interface OnStitchProgressListener {
        public void onProgress(int progress);

        public void onDiskError();

        public void onFinish(boolean isTwin);
    }

    public native boolean stitchImages(String leftPath, String rightPath,
            String stitchPath);
    
    public native boolean blendImages(String leftPath, String rightPath,
            String stitchPath);

}
