/*
 * Builds its only view in code: padded text with the app's label and, on the next line, its
 * version name from the package manager.
 */
package com.zalvira.music.Cayin;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Opened when this app's own row of the app list is tapped: its name and version.
 */
public class CayinLocaSongInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView info = new TextView(this);
        // 16 dp in pixels: at density 2.0 the padding is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        info.setPadding(padding, padding, padding, padding);
        String version = "";
        // If the package lookup fails, the version stays empty and the label is followed by a
        // blank line.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        info.setText(getApplicationInfo().loadLabel(getPackageManager()) + "\n" + version);
        setContentView(info);
    }
}
