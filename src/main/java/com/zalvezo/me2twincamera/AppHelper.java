/*
 * Static helpers shared by the camera screen. init records the package name once and maps it to a
 * version byte, and the getters read that cached state afterwards, so init must run before
 * getPackageName or getVersion. A picture counter kept in the private "user_info" preferences
 * limits the free build through showBuyTips, which either opens the store page or finishes the
 * activity. The class also caches the display size and locates the gallery folder on external
 * storage, from which the newest file is picked for the thumbnail.
 */
package com.zalvezo.me2twincamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Window;

import com.zalvezo.me2twincamera.free.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class AppHelper {

    public static final String FREE_VERSION_PACKAGE_NAME = "com.zalvezo.me2twincamera.free";
    public static final String PRO_VERSION_PACKAGE_NAME = "com.zalvezo.me2twincamera";

    public static final byte VERSION_FREE = 0x00;
    public static final byte VERSION_PRO = 0x01;

    private static final String PREFERENCE_NAME = "user_info";

    private static final String APP_STORAGE_PATH = "EasyTwinCamera";
    private static final String GALERRY_PATH = "images";

    /**
     * Guards init so the package name and version are set only on the first call; later calls keep
     * the values from the first context.
     */
    private static boolean sInited = false;
    private static String sPackageName;
    private static byte sVersion;

    private static Point sWindowSize;

    public static void init(Context context) {
        if (sInited)
            return;

        sPackageName = context.getPackageName();

        // Any package name other than these two constants leaves sVersion at its default 0, which
        // equals VERSION_FREE.
        if (sPackageName.equals(FREE_VERSION_PACKAGE_NAME))
            sVersion = VERSION_FREE;
        else if (sPackageName.equals(PRO_VERSION_PACKAGE_NAME))
            sVersion = VERSION_PRO;

        sInited = true;
    }

    public static String getPackageName() {
        return sPackageName;
    }

    public static byte getVersion() {
        return sVersion;
    }

    public static void gotoMarket(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Market (or browser) not installed; ignore.
        }
    }

    /**
     * Shows a dialog with the message tipsId. Buy opens the pro listing and leaves the activity
     * open, while Later or cancelling the dialog finishes the activity, so the calling screen
     * closes unless the user goes to buy.
     */
    public static void showBuyTips(final Activity activity, int tipsId) {
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.title_buy_now_dialog)
                .setMessage(tipsId)
                .setPositiveButton(R.string.label_buy_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gotoMarket(activity, PRO_VERSION_PACKAGE_NAME);
                            }
                        })
                .setNegativeButton(R.string.label_later_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.finish();
                    }
                })
            .create().show();
    }

    /**
     * Reads the current count and writes it back plus one with commit, so the write finishes
     * before the method returns; a missing key counts as 0, so the first call stores 1.
     */
    public static void incrPictureCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("picture_count", getPictureCount(context) + 1);
        edit.commit();
    }

    public static int getPictureCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getInt("picture_count", 0);
    }

    /**
     * Stores the display size in pixels for getWindowSize, which returns null until this runs;
     * before API 13 width and height are read separately because Display.getSize does not exist
     * there.
     */
    public static void setWindowSize(Window window) {
        sWindowSize = new Point();
        if (Build.VERSION.SDK_INT < 13) {
            sWindowSize.x = window.getWindowManager().getDefaultDisplay().getWidth();
            sWindowSize.y = window.getWindowManager().getDefaultDisplay().getHeight();
        } else {
            window.getWindowManager().getDefaultDisplay().getSize(sWindowSize);
        }
    }

    public static Point getWindowSize() {
        return sWindowSize;
    }

    /**
     * Builds <external storage>/EasyTwinCamera/images; the folder may not exist yet, so callers
     * check list() or create it.
     */
    public static File getGalleryDir() {
        return new File(Environment.getExternalStorageDirectory(),
                File.separator + APP_STORAGE_PATH + File.separator + GALERRY_PATH + File.separator);
    }

    /**
     * Returns the path of the most recently modified entry in the gallery folder, or null when
     * list() is null or has length 0, i.e. the folder is missing, unreadable or empty.
     */
    public static String getLastModifiedFilePath() {
        String firstFilePath = null;
        File imagesDir = getGalleryDir();
        if (imagesDir.list() != null && imagesDir.list().length != 0) {
            File[] images = imagesDir.listFiles();
            Arrays.sort(images, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    // Compares file2 against file1 to sort in descending order, newest first: with
                    // times 200 and 100, the entry with 200 ends up at index 0.
                    return Long.valueOf(file2.lastModified()).compareTo(file1.lastModified());
                }
            });
            firstFilePath = images[0].getPath();
        }
        return firstFilePath;
    }
}
