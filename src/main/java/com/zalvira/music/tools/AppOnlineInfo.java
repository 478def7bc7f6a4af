/*
 * One catalogue entry. Everything except the upgrade flag is final and fixed at construction. The
 * flag starts false until setUpgradge marks the entry as an upgrade of an older install.
 */
package com.zalvira.music.tools;

/**
 * One app of the online catalogue: where its APK is, its version and size, and whether it
 * upgrades an older install.
 */
public class AppOnlineInfo {
    private final String app_label;
    private final String package_name;
    private final int version;
    private final long apkSize;
    private final String url;
    /**
     * The only field that can change after construction. It is false until set.
     */
    private boolean upgradge;

    public AppOnlineInfo(String app_label, String package_name, int version, long apkSize, String url) {
        this.app_label = app_label;
        this.package_name = package_name;
        this.version = version;
        this.apkSize = apkSize;
        this.url = url;
    }

    public String getApp_label() {
        return app_label;
    }

    public String getPackage_name() {
        return package_name;
    }

    public int getVersion() {
        return version;
    }

    public long getApkSize() {
        return apkSize;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUpgradge() {
        return upgradge;
    }

    public void setUpgradge(boolean upgradge) {
        this.upgradge = upgradge;
    }

    @Override
    public String toString() {
        // Package name and version joined by a colon. For example, package a.b at version 12 gives
        // "a.b:12".
        return package_name + ":" + version;
    }
}
