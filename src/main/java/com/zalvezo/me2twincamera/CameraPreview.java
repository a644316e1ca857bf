/*
 * Shows the shared camera's live preview and sizes itself and two overlay frames to match it. The
 * constructor reads the camera parameters from CameraManager. It picks a picture size, then a
 * preview size whose aspect ratio matches that picture, and stores both. surfaceCreated attaches
 * the camera to the holder and starts the preview. surfaceChanged stops the preview, resizes this
 * view and the frame container, places the left and right frame borders, applies both sizes to the
 * camera and restarts the preview.
 */
package com.zalvezo.me2twincamera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalvezo.me2twincamera.free.R;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements
        SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";
    private SurfaceHolder mHolder;
    private int mPictureWidth;
    private int mPictureHeight;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private LinearLayout mPreviewFrameContainer;
    private PreviewFrame mLeftPreviewFrame;
    private PreviewFrame mRightPreviewFrame;
    private Context mContext;

    public CameraPreview(Context context) {
        super(context);
    }

    /**
     * Chooses a size in three passes: an exact 640x480 entry, else the first entry at least 300
     * wide and at most 700 high, else the first entry. For example, with sizes 2048x1536 and
     * 1280x720, neither loop matches (both heights exceed 700), so 2048x1536 is returned.
     */
    public static Camera.Size getOptimalPictureSize(List<Camera.Size> supportedPictureSizes) {
    	for (Camera.Size s : supportedPictureSizes) {
        	Log.d("TAG", s.width + " " + s.height);
        	
        	if (s.width == 640 && s.height == 480) {
        		return s;
        	}
        }
    	
        for (Camera.Size s : supportedPictureSizes) {
        	if (s.width >= 300 && s.height <= 700) {
        		return s;
        	}
        }
        
        return supportedPictureSizes.get(0);
    }

    /**
     * Keeps only sizes whose width/height ratio is within 0.05 of the stored picture ratio, and of
     * those takes the height closest to h; w is not read. Example: a 640x480 picture gives 1.333,
     * so with h=720 the size 1280x720 (1.78) is skipped and 960x720 is chosen. If no ratio fits,
     * the second loop picks on height alone. Because the comparison is strict, the earlier entry
     * wins a tie.
     */
    public Camera.Size getOptimalPreviewSize(List<Camera.Size> previewSizes, int w, int h) {
        double targetRatio = (double) mPictureWidth / mPictureHeight;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        
        if (previewSizes == null) {
        	return null;
        }

        int targetHeight = h;

        for (Camera.Size size : previewSizes) {
            double ratio = (double) size.width / size.height;
            
            if (Math.abs(ratio - targetRatio) > 0.05) {
                continue;
            }
            
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : previewSizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    public CameraPreview(Context context, LinearLayout previewFrameContainer, PreviewFrame leftPreviewFrame, PreviewFrame rightPreviewFrame) {
        super(context);

        mContext = context;
        mPreviewFrameContainer = previewFrameContainer;
        mLeftPreviewFrame = leftPreviewFrame;
        mRightPreviewFrame = rightPreviewFrame;
        
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        // The picture size must be stored before the preview size is computed, because
        // getOptimalPreviewSize reads mPictureWidth and mPictureHeight.
        Camera.Parameters parameters = CameraManager.getCameraInstance().getParameters();
        
        Camera.Size pictureSize = getOptimalPictureSize(parameters.getSupportedPictureSizes());
        mPictureWidth = pictureSize.width;
        mPictureHeight = pictureSize.height;
        
        Log.d(TAG, "Picture Width: " + mPictureWidth + 
        		" Picture Height: " + mPictureHeight);

        // Both window dimensions are passed, but only the height is used as the target.
        Camera.Size previewSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(),
        		AppHelper.getWindowSize().x, AppHelper.getWindowSize().y);
        mPreviewWidth = previewSize.width;
        mPreviewHeight = previewSize.height;
        
        Log.d(TAG, "Preview Width: " + mPreviewWidth + 
        		" Preview Height: " + mPreviewHeight);
    }

    /**
     * An IOException from attaching the display is only logged, and the preview is then not
     * started.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Camera camera = CameraManager.getCameraInstance();
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            
        } catch (IOException e) {
        	Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Camera camera = CameraManager.getCameraInstance();

        float border = 0;
        float paddingTop = 0;
        float paddingLeft = 0;

        // Without a surface there is nothing to lay out or draw into yet.
        if (mHolder.getSurface() == null){
            return;
        }

        // The preview is stopped before its size changes. An exception here, such as when no
        // preview is running yet, is ignored.
        try {
            camera.stopPreview();
        } catch (Exception ignore){
        }


        // This view and the frame container both take the preview size in pixels, which can be
        // larger than the window.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = mPreviewWidth;
        params.height = mPreviewHeight;
        setLayoutParams(params);


        params = mPreviewFrameContainer.getLayoutParams();
        params.width = mPreviewWidth;
        params.height = mPreviewHeight;
  
        mPreviewFrameContainer.setLayoutParams(params);

        border = mContext.getResources().getDimension(R.dimen.ab_width);

        // paddingLeft is half the amount by which the preview is wider than the window minus a
        // border on each side. Example: with a preview 1280 wide, a window 1280 wide and a border
        // of 60, the result is (1280 - 1160) / 2 = 60.
        if (params.width > AppHelper.getWindowSize().x - 2 * border) {
            paddingLeft = (params.width - (AppHelper.getWindowSize().x - 2 * border)) / 2;
        } else {
            paddingLeft = 0;
        }

        // For the height the full window is used. For example, a preview 960 high in a window 720
        // high gives paddingTop (960 - 720) / 2 = 120.
        if (params.height > AppHelper.getWindowSize().y) {
            paddingTop = (params.height - AppHelper.getWindowSize().y)/2;
        } else {
            paddingTop = 0;
        }

        // The left frame runs from paddingLeft to the middle of the preview. The right frame
        // starts at 0 and ends paddingLeft short of half the width. Both are trimmed by paddingTop
        // at the top and bottom.
        mLeftPreviewFrame.setBorder(paddingLeft, paddingTop, mPreviewWidth / 2, mPreviewHeight - paddingTop);
        
        mRightPreviewFrame.setBorder(0, paddingTop, mPreviewWidth / 2 - paddingLeft, mPreviewHeight - paddingTop);

        // The new sizes are applied while the preview is stopped, and the preview is restarted
        // afterwards.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
        parameters.setPictureSize(mPictureWidth, mPictureHeight);
        camera.setParameters(parameters);

        try {
            camera.setPreviewDisplay(mHolder);
            camera.startPreview();
        } catch (Exception e){
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

}
