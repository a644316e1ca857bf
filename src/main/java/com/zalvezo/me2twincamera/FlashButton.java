/*
 * Cycles the camera flash mode kept by CameraManager and shows an icon for the current mode. The
 * constructor draws the first icon, and each click advances the mode and redraws the icon from the
 * mode CameraManager reports afterwards.
 */
package com.zalvezo.me2twincamera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zalvezo.me2twincamera.free.R;

public class FlashButton extends ImageButton {

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        updateFlashButtonImage(CameraManager.getFlashMode());
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CameraManager.nextFlashMode();
                updateFlashButtonImage(CameraManager.getFlashMode());

            }
        });
    }

    /**
     * Maps auto, off and on to their icons; any other mode string leaves the current image
     * unchanged.
     */
    private void updateFlashButtonImage(String flashMode) {
        if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
            setImageResource(R.drawable.ic_action_flash_automatic);

        }
        else if (flashMode.equals(Parameters.FLASH_MODE_OFF)) {
            setImageResource(R.drawable.ic_action_flash_off);
        }
        else if (flashMode.equals(Parameters.FLASH_MODE_ON)) {
            setImageResource(R.drawable.ic_action_flash_on);
        }
    }

}
