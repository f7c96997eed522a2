package com.vellerex.calculatorvault.ui.main.settings.flip_action_applist;

import android.graphics.drawable.Drawable;

/**
 * One launchable app offered as the flip action's target: its label, icon and package.
 */
public class ModelAppList {
    private String appName;
    private Drawable appIcon;
    private String packageName;

    public ModelAppList(String appName, Drawable appIcon, String packageName) {
        this.appName = appName;
        this.appIcon = appIcon;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getPackageName() {
        return packageName;
    }
}
