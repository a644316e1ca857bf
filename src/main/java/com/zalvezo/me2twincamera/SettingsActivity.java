/*
 * A preference screen loaded from XML with contact, rate and buy entries. onCreate loads the XML
 * before looking up the entries, shows an up arrow on newer platforms and sends every entry's
 * clicks to onPreferenceClick. onPreferenceClick dispatches by comparing the clicked preference
 * with the stored references. When AppHelper.getVersion() returns 1, the buy entry is removed from
 * the screen.
 */
package com.zalvezo.me2twincamera;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.zalvezo.me2twincamera.free.R;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    private Preference mContact;
    private Preference mLike;
    private Preference mBuy;

    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        initActionBar();
        findPreferences();
        setOnClickListeners();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The action bar's up arrow closes this activity.
        case android.R.id.home:
           this.finish();
           return true;
       }
       return super.onOptionsItemSelected(item);
    }


    @SuppressWarnings("deprecation")
    private void findPreferences() {
        mContact = findPreference("contact");
        mLike = findPreference("like");
        mBuy = findPreference("buy");

        // mBuy keeps its reference after removal and still gets a listener in setOnClickListeners.
        if (AppHelper.getVersion() == 1)
            getPreferenceScreen().removePreference(mBuy);

    }

    private void setOnClickListeners() {
        mContact.setOnPreferenceClickListener(this);
        mLike.setOnPreferenceClickListener(this);
        mBuy.setOnPreferenceClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initActionBar() {
        // The action bar is used only on API 14 and later, where the up arrow is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == mContact) {
            contact();
        }
        else if (preference == mLike) {
            like();
        }
        else if (preference == mBuy) {
            // The buy entry always opens the full edition's store page, not the one for
            // AppHelper.getPackageName().
            AppHelper.gotoMarket(this, AppHelper.PRO_VERSION_PACKAGE_NAME);
        }

        // Returning false reports the click as not handled, so the framework's default handling
        // still runs.
        return false;
    }

    /**
     * Opens a chooser for sending a message to the support address with a fixed subject.
     */
    private void contact() {
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("plain/text");
        String[] emailReceiver = new String[]{"support@app.example"};
        String emailSubject = "Easy Twin Camera";

        email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReceiver);
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        startActivity(Intent.createChooser(email, ""));

    }

    private void like() {
        // The positive button carries the "later" label and only closes the dialog. The negative
        // button, labelled for rating, opens the store page for this app's own package.
        new AlertDialog.Builder(this)
            .setTitle(R.string.title_rate_dialog)
            .setMessage(R.string.tips_google_play_rate)
            .setPositiveButton(R.string.label_later_btn, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }

            })
            .setNegativeButton(R.string.label_rate_btn, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppHelper.gotoMarket(SettingsActivity.this, AppHelper.getPackageName());
                }
            })
            .create()
            .show();
    }


}
