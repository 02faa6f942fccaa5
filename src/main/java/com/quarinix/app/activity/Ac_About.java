/*
 * Fills the about screen once its layout is set: a title from the about and app name strings, the
 * version name from the package manager, and a change-password label. onClick sends back and
 * change-password taps to their actions.
 */
package com.quarinix.app.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gardedor.define.activity.SwipeBackActivity;
import com.quarinix.app.R;
import com.quarinix.app.navigation.IntentNavigator;

/**
 * About the app: its name and version, and the entry to the change-password screen.
 */
public final class Ac_About extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_about);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ac_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.ac_about_title_tv)).setText(getString(R.string.about) + getString(R.string.app_name));
        String version;
        try {
            // Reads this app's own version name from its installed package info.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Leaves the version text empty, so the label shows only the version word.
            version = "";
        }
        ((TextView) findViewById(R.id.ac_about_version_tv)).setText(getString(R.string.version) + " " + version);
        TextView modifyPassword = (TextView) findViewById(R.id.ac_about_modify_password_tv);
        // The label is built from two string resources instead of one whole phrase.
        modifyPassword.setText(getString(R.string.modify) + getString(R.string.password));
        modifyPassword.setOnClickListener(this);
    }

    @Override
    protected SwipeBackActivity getActivity() {
        // Hands this activity to the SwipeBackActivity base.
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Views are told apart by id; any other clicked view does nothing.
        if (R.id.ac_back_btn == id) {
            onBackPressed();
        } else if (R.id.ac_about_modify_password_tv == id) {
            IntentNavigator.openModifyPassword(this);
        }
    }
}
