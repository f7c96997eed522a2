/*
 * Lists the device's launchable apps, with headings for "important" and "social" groups, and lets
 * the user lock or unlock each app or a whole group. The constructor starts LoaderClass, which
 * fills mInitialItems on a background thread, then copies it into arrayListAppList and sorts it on
 * the main thread. Tapping an app row toggles its package in GlobalPreferManager's locked list. A
 * heading checkbox runs SelectApps, which locks or unlocks every element of that group's priority
 * and stores a per-group boolean. Both paths set lockedApps to null and notify the view, so the
 * next binds re-read the locked list.
 */
package com.vellerex.calculatorvault.ui.main.Applock.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.ui.main.Applock.model.AppListElement;
import com.vellerex.calculatorvault.utils.CommonClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cache of the stored locked package names used by checkLockedItem; null means "reload from
     * GlobalPreferManager on the next lookup".
     */
    List<String> lockedApps;
    /**
     * Filled on the background thread by loadAppsIntoList and read only after it finishes, in
     * LoaderClass.onPostExecute.
     */
    private final Set<AppListElement> mInitialItems;
    Context mContext;
    Activity mActivity;
    /**
     * Shared by LoaderClass and SelectApps; each task's onPreExecute overwrites it and its
     * onPostExecute dismisses whatever it currently holds.
     */
    private ProgressDialog progressDialog;
    private LayoutInflater mInflater;
    private PackageManager mPm;
    /**
     * Backing list for the RecyclerView; it stays empty, so getItemCount is 0, until LoaderClass
     * swaps in the loaded items.
     */
    private List<AppListElement> arrayListAppList;
    /**
     * Its value 1 is also compared against element priority in MyAppViewHolder.onClick, where it
     * matches the plain "apps" priority.
     */
    private static final int VIEW_TYPE_APPS = 1;
    private static final int VIEW_TYPE_CATEGORY = 2;

    public AppAdapter(Context context, Activity activity) {

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPm = context.getPackageManager();

        mContext = context;
        mActivity = activity;
        mInitialItems = new HashSet<AppListElement>();
        arrayListAppList = new ArrayList<AppListElement>();

        // Starts loading at once; onPreExecute shows the progress dialog on mContext before the
        // background work begins.
        new LoaderClass().execute();

    }

    @Override
    public int getItemCount() {
        return this.arrayListAppList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Stays null for a view type other than the two handled; getItemViewType only produces
        // those two.
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {

            case VIEW_TYPE_APPS:
                v = inflater.inflate(R.layout.item_applist_app, parent, false);
                vh = new MyAppViewHolder(v);
                break;

            case VIEW_TYPE_CATEGORY:
                v = inflater.inflate(R.layout.item_applist_category, parent, false);
                vh = new MyCategoryViewHolder(v);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_APPS:
                bindAppViewHolder(holder, position);
                break;

            case VIEW_TYPE_CATEGORY:
                bindCategoryViewHolder(holder, position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // App rows and heading rows share one list, so the element's own isApp flag picks the
        // layout and binder.
        return (arrayListAppList.get(position).isApp()) ? VIEW_TYPE_APPS : VIEW_TYPE_CATEGORY;
    }

    /**
     * Holds an app row; both the lock icon and the whole row toggle the app's lock state.
     */
    public class MyAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView listName;
        public ImageView im_app_icon;
        public TextView app_name;
        public ImageView im_lock;

        public MyAppViewHolder(View v) {
            super(v);

            listName = (TextView) v.findViewById(R.id.listName);

            im_app_icon = (ImageView) v.findViewById(R.id.im_app_icon);
            app_name = (TextView) v.findViewById(R.id.app_name);
            im_lock = (ImageView) v.findViewById(R.id.im_lock);

            im_lock.setOnClickListener(this);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Uses the uncached lookup so the toggle follows what is stored now, not a possibly
            // stale lockedApps.
            if (!checkLockedItemLive(arrayListAppList.get(getAdapterPosition()).packageName)) {
                GlobalPreferManager.addLocked(mContext, arrayListAppList.get(getAdapterPosition()).packageName);
                CommonClass.showToast(mContext, arrayListAppList.get(getAdapterPosition()).getLabel(mPm) + " " + mContext.getString(R.string.locked));
            } else {
                GlobalPreferManager.removeLocked(mContext, arrayListAppList.get(getAdapterPosition()).packageName);
                CommonClass.showToast(mContext, arrayListAppList.get(getAdapterPosition()).getLabel(mPm) + " " + mContext.getString(R.string.unlocked));
                // Unlocking any member of a group clears that group's flag so its heading checkbox
                // shows unchecked on rebind; locking one app never sets the flag. For example,
                // unlocking an element with priority 4 sets "important" to false.
                if (arrayListAppList.get(getAdapterPosition()).priority == 4) {
                    GlobalPreferManager.setBoolean("important", false);
                } else if (arrayListAppList.get(getAdapterPosition()).priority == VIEW_TYPE_APPS) {
                    GlobalPreferManager.setBoolean("apps", false);
                } else if (arrayListAppList.get(getAdapterPosition()).priority == 6) {
                    GlobalPreferManager.setBoolean("social", false);
                }
            }

            // Drops the cache so checkLockedItem reloads the list while notifyDataSetChanged
            // rebinds the rows.
            lockedApps = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds a heading row; only its "select all" checkbox reacts to clicks.
     */
    public class MyCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView listName;
        CheckBox cb_select_all;

        public MyCategoryViewHolder(View v) {
            super(v);

            listName = (TextView) v.findViewById(R.id.listName);
            cb_select_all = (CheckBox) v.findViewById(R.id.cb_select_all);

            cb_select_all.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the whole row so lockApps can read both the heading text and the checkbox,
            // which has already switched to its new state when onClick runs.
            new SelectApps()
                    .execute(itemView);
        }
    }

    /**
     * Runs from SelectApps.doInBackground. It identifies the group by comparing the heading text,
     * ignoring case, with the three heading strings; text matching none of them changes nothing. A
     * checked box locks every element of that group's priority (4 important, 1 apps, 6 social),
     * and an unchecked box unlocks them. It then stores the group flag that bindCategoryViewHolder
     * reads back.
     */
    private void lockApps(View v) {
        TextView listNames = (TextView) v.findViewById(R.id.listName);
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_select_all);
        if (listNames.getText().toString().equalsIgnoreCase(mContext.getString(R.string.applist_tit_important))) {

            if (checkBox.isChecked()) {
                for (int i = 0; i < arrayListAppList.size(); i++) {
                    if (arrayListAppList.get(i).priority == 4) {

                        GlobalPreferManager.addLocked(mContext, arrayListAppList.get(i).packageName);

                        lockedApps = null;


                    }
                }
                // Remembered so the heading checkbox is redrawn as checked after the list
                // refreshes.
                GlobalPreferManager.setBoolean("important", true);

            } else {
                for (int i = 0; i < arrayListAppList.size(); i++) {
                    if (arrayListAppList.get(i).priority == 4) {

                        GlobalPreferManager.removeLocked(mContext, arrayListAppList.get(i).packageName);

                        lockedApps = null;

                    }
                }
                GlobalPreferManager.setBoolean("important", false);
            }

        } else if (listNames.getText().toString().equalsIgnoreCase(mContext.getString(R.string.applist_tit_apps))) {

            if (checkBox.isChecked()) {
                for (int i = 0; i < arrayListAppList.size(); i++) {
                    if (arrayListAppList.get(i).priority == 1) {

                        GlobalPreferManager.addLocked(mContext, arrayListAppList.get(i).packageName);

                        lockedApps = null;

                    }
                }
                GlobalPreferManager.setBoolean("apps", true);

            } else {
                for (int i = 0; i < arrayListAppList.size(); i++) {
                    if (arrayListAppList.get(i).priority == 1) {

                        GlobalPreferManager.removeLocked(mContext, arrayListAppList.get(i).packageName);

                        lockedApps = null;

                    }
                }
                GlobalPreferManager.setBoolean("apps", false);
            }

        } else if (listNames.getText().toString().equalsIgnoreCase(mContext.getString(R.string.applist_tit_social))) {

            if (checkBox.isChecked()) {
                for (int i = 0; i < arrayListAppList.size(); i++) {
                    if (arrayListAppList.get(i).priority == 6) {

                        GlobalPreferManager.addLocked(mContext, arrayListAppList.get(i).packageName);

                        lockedApps = null;

                    }
                }
                GlobalPreferManager.setBoolean("social", true);
            } else {
                for (int i = 0; i < arrayListAppList.size(); i++) {
                    if (arrayListAppList.get(i).priority == 6) {

                        GlobalPreferManager.removeLocked(mContext, arrayListAppList.get(i).packageName);

                        lockedApps = null;

                    }
                }
                GlobalPreferManager.setBoolean("social", false);
            }
        }

    }

    /**
     * Shows a "Locking Apps..." dialog, applies lockApps off the main thread, then re-sorts and
     * redraws the list.
     */
    private class SelectApps extends AsyncTask<View, Void, Void> {

        @Override
        protected Void doInBackground(View... v) {
            lockApps(v[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Notifies the adapter, which rebinds every row so lock icons reflect the new locked
            // list.
            sortList();
            try {
                // Any Throwable from dismissing the dialog is caught and ignored.
                progressDialog.dismiss();
            } catch (Throwable t) {
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // setting loader
            progressDialog = ProgressDialog.show(mContext, "",
                    "Locking Apps...");
        }

    }

    /**
     * Shows the heading title and sets its checkbox from the matching stored group flag, which
     * defaults to false when never set.
     */
    private void bindCategoryViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyCategoryViewHolder myCategoryViewHolder = (MyCategoryViewHolder) holder;
        AppListElement app = arrayListAppList.get(position);
        myCategoryViewHolder.listName.setText(app.title);

        if (app.title.equalsIgnoreCase(mContext.getString(R.string.applist_tit_important))) {

            if (GlobalPreferManager.getBoolean("important", false)) {
                myCategoryViewHolder.cb_select_all.setChecked(true);

            } else {
                myCategoryViewHolder.cb_select_all.setChecked(false);
            }
        } else if (app.title.equalsIgnoreCase(mContext.getString(R.string.applist_tit_apps))) {
            if (GlobalPreferManager.getBoolean("apps", false)) {
                myCategoryViewHolder.cb_select_all.setChecked(true);
            } else {
                myCategoryViewHolder.cb_select_all.setChecked(false);
            }
        } else if (app.title.equalsIgnoreCase(mContext.getString(R.string.applist_tit_social))) {
            if (GlobalPreferManager.getBoolean("social", false)) {
                myCategoryViewHolder.cb_select_all.setChecked(true);
            } else {
                myCategoryViewHolder.cb_select_all.setChecked(false);
            }
        }


    }

    /**
     * Binds icon, lock state and label for one app row.
     */
    private void bindAppViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyAppViewHolder myAppViewHolder = (MyAppViewHolder) holder;

        AppListElement app = arrayListAppList.get(position);
        // The icon is applied as the view's background. A null icon, or any Throwable while
        // setting it, hides the icon view.
        Drawable icon = app.getIcon(mPm);


        if (icon == null) {
            myAppViewHolder.im_app_icon.setVisibility(View.GONE);
        } else {
            myAppViewHolder.im_app_icon.setVisibility(View.VISIBLE);
            try {
                setBackgroundCompat(myAppViewHolder.im_app_icon, icon);
            } catch (Throwable t) {
                myAppViewHolder.im_app_icon.setVisibility(View.GONE);
            }
        }

        //checking Apps is previously locked or not.
        if (checkLockedItem(app.packageName)) {
            // Locked apps get the lock drawable tinted with the stored "theme" color string,
            // default "#0F9D58"; unlocked apps get a grey "#808080" tint. Color.parseColor throws
            // if the stored string is not a valid color.
            myAppViewHolder.im_lock.setImageResource(R.drawable.ic_lockv);
            myAppViewHolder.im_lock.getDrawable().setTint(Color.parseColor(GlobalPreferManager.getString("theme", "#0F9D58")));
        } else {
            myAppViewHolder.im_lock.setImageResource(R.drawable.ic_unlockv);
            myAppViewHolder.im_lock.getDrawable().setTint(Color.parseColor("#808080"));
        }

        myAppViewHolder.app_name.setText(app.getLabel(mPm));


    }


    /**
     * Shows a "Loading Apps..." dialog, runs loadAppsIntoList in the background, then publishes
     * and sorts the result on the main thread.
     */
    private class LoaderClass extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            loadAppsIntoList();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The list is a copy of the set, so its order is arbitrary until sortList runs; it is
            // swapped in here, on the main thread, just before sortList notifies the view.
            arrayListAppList = new ArrayList<AppListElement>(mInitialItems);
            sortList();
            try {
                // The shared dialog is dismissed and any failure is ignored, as in SelectApps.
                progressDialog.dismiss();
            } catch (Throwable t) {
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // setting loader
            progressDialog = ProgressDialog.show(mContext, "",
                    "Loading Apps...");
        }

    }

    /**
     * Adds the important and social apps with their headings first. It then adds every activity
     * that answers a MAIN/LAUNCHER intent as a priority-1 element, so an app found by both steps
     * is added a second time with priority 1.
     */
    void loadAppsIntoList() {

        addImportantAndSocialApps(mInitialItems);
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> list = mPm.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo info : list) {
            // Leaves this app's own package out, so it never appears in the list and cannot be
            // locked from it.
            if (!mContext.getPackageName().equals(info.activityInfo.packageName)) {
                AppListElement item = new AppListElement(info.loadLabel(mPm).toString(),
                        info.activityInfo, 1, checkLockedItem(info.activityInfo.packageName));
                mInitialItems.add(item);
            }
        }
    }

    // Priorities: 1 apps, 4 important, 6 social; 3, 5 and 7 are their headings.
    private void addImportantAndSocialApps(Collection<AppListElement> items) {
        // The "important" group is fixed to these two package names, while the social group comes
        // from a resource array.
        final List<String> importantPackages = Arrays.asList("com.android.vending", "com.android.settings");
        final List<String> socialPackages = Arrays.asList(mContext.getResources().getStringArray(R.array.social_apps));

        final PackageManager pm = mContext.getPackageManager();

        final List<ApplicationInfo> installedApplications = pm.getInstalledApplications(0);
        boolean added_social_apps = false;
        boolean added_important_apps = false;
        // Each installed application is tested against both lists independently, so a package in
        // both lists yields two elements, one with priority 6 and one with priority 4.
        for (final ApplicationInfo app : installedApplications) {

            if (socialPackages.contains(app.packageName)) {
                final String title = app.loadLabel(pm).toString();
                items.add(new AppListElement(title, app, 6, checkLockedItem(app.packageName)));
                added_social_apps = true;
            }
            if (importantPackages.contains(app.packageName)) {
                String title = app.loadLabel(pm).toString();
                items.add(new AppListElement(title, app, 4, checkLockedItem(app.packageName)));
                added_important_apps = true;
            }

            // The headings are added inside the loop, once per installed application. The social
            // and important headings are added only after the first match for that group has been
            // seen.
            items.add(new AppListElement(mContext.getString(R.string.applist_tit_apps), 3));
            if (added_social_apps)
                items.add(new AppListElement(mContext.getString(R.string.applist_tit_social), 7));

            if (added_important_apps)
                items.add(new AppListElement(mContext.getString(R.string.applist_tit_important), 5));

        }


    }

    /**
     * Reads the stored locked list on every call and scans it linearly. A null list counts as "not
     * locked".
     */
    public boolean checkLockedItemLive(String pkgName) {
        List<String> listPkgName = GlobalPreferManager.getLocked(mContext);
        if (listPkgName != null) {
            for (String pkg : listPkgName) {
                if (pkg.equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Like checkLockedItemLive but reuses lockedApps. If GlobalPreferManager returns null, the
     * cache stays null and the next call tries again.
     */
    public boolean checkLockedItem(String pkgName) {
        if (lockedApps == null)
            lockedApps = GlobalPreferManager.getLocked(mContext);
        if (lockedApps != null) {
            for (String pkg : lockedApps) {
                if (pkg.equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;

    }


    @SuppressLint("NewApi")
    private void setBackgroundCompat(View view, Drawable d) {
        // Below Jelly Bean only the deprecated setBackgroundDrawable exists, so the version check
        // picks the available method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.setBackgroundDrawable(d);
        } else {
            view.setBackground(d);
        }
    }


    /**
     * Orders the list with AppListElement's natural ordering, then redraws every row because
     * positions may have moved.
     */
    private void sortList() {

        Collections.sort(arrayListAppList);

        notifyDataSetChanged();

    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }


}
