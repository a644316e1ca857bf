/*
 * Checks the settings screen reached from the camera screen, and the free edition's picture limit.
 * openSettings takes the intent that the settings button started and builds SettingsActivity from
 * it. clickItem clicks a list row by position and idles the main looper so that posted work runs
 * before the assertions. assertMarket reads the next started intent and expects a market details
 * link for the given package.
 */
package com.zalvezo.me2twincamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvezo.me2twincamera.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsActivityTest extends AppTest {

    /**
     * Row positions in the settings list; they must follow the list's order.
     */
    private static final int CONTACT = 0, LIKE = 1, BUY = 2;

    /** Opens the settings from the camera screen's settings button. */
    private SettingsActivity openSettings() {
        CameraActivity camera = startCamera();
        camera.findViewById(R.id.settings_btn).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        // Robolectric records the started intent without launching it, so the activity is built
        // here from that intent.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static void clickItem(SettingsActivity settings, int position) {
        ListView list = settings.getListView();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // Runs whatever the click posted, such as a dialog or a started activity, before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertMarket(Activity activity, String packageName) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + packageName, intent.getDataString());
    }

    @Test
    public void contactSendsAnEmailThroughAChooser() {
        SettingsActivity settings = openSettings();
        clickItem(settings, CONTACT);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void likeRatesThisPackage() {
        SettingsActivity settings = openSettings();
        clickItem(settings, LIKE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.title_rate_dialog), shadowOf(dialog).getTitle());
        // In this dialog the negative button is the one that leads to the market.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertMarket(settings, AppHelper.FREE_VERSION_PACKAGE_NAME);
    }

    @Test
    public void buyOpensTheProPackage() {
        SettingsActivity settings = openSettings();
        clickItem(settings, BUY);
        assertMarket(settings, AppHelper.PRO_VERSION_PACKAGE_NAME);
    }

    @Test
    public void upArrowCloses() {
        SettingsActivity settings = openSettings();
        // android.R.id.home is the action bar's up arrow.
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void freeEditionStopsAtTheThirdPicture() {
        Context context = RuntimeEnvironment.getApplication();
        AppHelper.incrPictureCount(context);
        AppHelper.incrPictureCount(context);
        // Two counted pictures are still under the limit, so the preview is added.
        assertEquals(1, ((ViewGroup) startCamera().findViewById(R.id.camera_preview)).getChildCount());

        // A third picture reaches the limit: the camera screen now opens with no preview and with
        // the buy dialog.
        AppHelper.incrPictureCount(context);
        CameraActivity camera = startCamera();
        assertEquals(0, ((ViewGroup) camera.findViewById(R.id.camera_preview)).getChildCount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(camera.getString(R.string.title_buy_now_dialog), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertMarket(camera, AppHelper.PRO_VERSION_PACKAGE_NAME);
        // Choosing to buy opens the pro package and leaves the camera screen open.
        assertFalse(camera.isFinishing());

        camera = startCamera();
        // On a fresh start, declining the buy dialog finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
    }
}
