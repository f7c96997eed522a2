package com.vellerex.calculatorvault.ui.main.Applock.model;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One row of the app-lock list: an app (with its package) or a group heading (without one).
 * Priorities: 1 apps, 4 important, 6 social; 3, 5 and 7 are their headings. Sorting by falling
 * priority puts each heading above its group, and the apps of a group by name.
 */
public class AppListElement implements Comparable<AppListElement> {

    public final String title;
    public final String packageName;
    public final int priority;
    private final PackageItemInfo info;

    public AppListElement(String title, ActivityInfo activityInfo, int priority, boolean locked) {
        this(title, activityInfo, activityInfo.packageName, priority, locked);
    }

    public AppListElement(String title, ApplicationInfo applicationInfo, int priority, boolean locked) {
        this(title, applicationInfo, applicationInfo.packageName, priority, locked);
    }

    /** A heading. */
    public AppListElement(String title, int priority) {
        this(title, null, null, priority, false);
    }

    private AppListElement(String title, PackageItemInfo info, String packageName, int priority, boolean locked) {
        this.title = title;
        this.info = info;
        this.packageName = packageName;
        this.priority = priority;
    }

    public boolean isApp() {
        return packageName != null;
    }

    public String getLabel(PackageManager pm) {
        return title;
    }

    /** The app's icon, or null for a heading. */
    public Drawable getIcon(PackageManager pm) {
        return info == null ? null : info.loadIcon(pm);
    }

    // An app is one entry per group, a heading one per title.
    private String key() {
        return isApp() ? packageName : title;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppListElement)) return false;
        AppListElement other = (AppListElement) o;
        return priority == other.priority && key().equals(other.key());
    }

    @Override
    public int hashCode() {
        return 31 * priority + key().hashCode();
    }

    @Override
    public int compareTo(AppListElement other) {
        if (priority != other.priority) {
            return other.priority - priority;
        }
        return title.compareToIgnoreCase(other.title);
    }
}
