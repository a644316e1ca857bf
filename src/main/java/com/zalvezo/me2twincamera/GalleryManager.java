/*
 * Asks the media scanner to index the file that AppHelper reports as last modified, then opens the
 * scanned item in a viewer. scanImages opens a connection, onMediaScannerConnected starts the scan
 * once connected, and onScanCompleted launches the view intent and closes the connection.
 */
package com.zalvezo.me2twincamera;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class GalleryManager implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mConn;
    private Context mContext;

    public GalleryManager(Context context) {
        mContext = context;
    }

    public void scanImages() {
        // A connection still open from an earlier call is closed, so that only one connection is
        // kept.
        if (mConn != null) {
            mConn.disconnect();
        }

        mConn =   new MediaScannerConnection(mContext, this);
        mConn.connect();
    }





    @Override
    public void onMediaScannerConnected() {
        mConn.scanFile(AppHelper.getLastModifiedFilePath(), "image/*");
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        try {
            // A null uri means nothing was indexed, so no viewer is started.
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                mContext.startActivity(intent);

            }
        } finally {
            // Disconnecting in finally runs even if startActivity throws. Clearing the field stops
            // the next scanImages from disconnecting the connection a second time.
            mConn.disconnect();
            mConn = null;
        }
    }
}
