/*
 * A plain holder for one row of the installed-app list. A real package is built with the six-value
 * constructor; the extra row comes from the empty constructor and is marked with setAddAppButton.
 * The package name and version are set only by that constructor and have getters but no setters.
 */
package com.zalvira.music.tools;

import android.graphics.drawable.Drawable;

/**
 * One row of the installed-app list: an installed package, or the "add app" row.
 */
public class AppInstalledInfo {
    private int uid;
    private String app_label;
    private String package_name;
    private Drawable icon;
    private boolean systemApp;
    private int version;
    /**
     * Marks the "add app" row. It is false by default, and the six-value constructor leaves it
     * false.
     */
    private boolean addAppButton;

    /**
     * Every field keeps its default (null, 0, false), so the label, icon and flags of such a row
     * must come through the setters.
     */
    public AppInstalledInfo() {
    }

    public AppInstalledInfo(int uid, String app_label, String package_name, Drawable icon, boolean systemApp, int version) {
        this.uid = uid;
        this.app_label = app_label;
        this.package_name = package_name;
        this.icon = icon;
        this.systemApp = systemApp;
        this.version = version;
    }

    public String getApp_label() {
        return app_label;
    }

    public void setApp_label(String app_label) {
        this.app_label = app_label;
    }

    public String getPackage_name() {
        return package_name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public int getVersion() {
        return version;
    }

    public boolean isAddAppButton() {
        return addAppButton;
    }

    public void setAddAppButton(boolean addAppButton) {
        this.addAppButton = addAppButton;
    }
}
