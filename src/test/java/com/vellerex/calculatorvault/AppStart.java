/*
 * Walks the app under Robolectric from its launcher activity through the screens it opens,
 * printing the visible content of each one. start resolves the launcher intent and then loops.
 * open builds each activity, settles the main looper and prints its view tree through print. The
 * loop then takes the activity that screen started. When the screen started none and keys remain,
 * it clicks buttons found by findButton until a click starts one. The key string is shared across
 * hops and loses one character per click, so a later screen gets only the keys not yet typed. When
 * a screen starts nothing, printDialogs lists the dialogs attached to it and the walk ends.
 */
package com.vellerex.calculatorvault;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a user would: launches the manifest's launcher
 * activity, follows each screen to the one it opens and prints what every screen shows. Keys given
 * in -Dapp.type (for example "1234=1234=") are typed on the buttons of the screen reached, one
 * character a button. For the last screen it also prints each dialog showing over it, the front
 * one first. Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // Restricting the query to this app's own package keeps other installed launchers out of
        // the result.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Only the first match is used, so with several launcher entries the package manager's
        // order decides where the walk starts; an empty list throws IndexOutOfBoundsException
        // here.
        ActivityInfo info = launchers.get(0).activityInfo;
        // For an activity-alias, targetActivity holds the real class. The alias name itself need
        // not be a class, and Class.forName in open has to load one.
        String target = info.targetActivity != null ? info.targetActivity : info.name;
        Intent intent = new Intent(main).setClassName(info.packageName, target);
        // With no property set the key string is empty, so no button is ever clicked and only the
        // screens started on their own are followed.
        String keys = System.getProperty("app.type", "");
        Activity activity = open(intent);
        // The counter ends the walk after eight screen changes, so two screens that keep starting
        // each other cannot loop forever.
        for (int hops = 0; activity != null && hops < 8; hops++) {
            // getNextStartedActivity takes the intent off the shadow's queue. Typing happens only
            // when the screen did not move on by itself while opening.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null && !keys.isEmpty()) {
                for (char key : keys.toCharArray()) {
                    // The button is searched again from the decor view for every key, because an
                    // earlier click may have changed the view tree.
                    View button = findButton(activity.getWindow().getDecorView(), String.valueOf(key));
                    // A key with no visible clickable button stops typing. Since nothing was
                    // started, the walk then ends on this screen.
                    if (button == null) {
                        break;
                    }
                    System.out.println("typed: " + key);
                    button.performClick();
                    // Idling lets work posted by the click run before the shadow is asked whether
                    // an activity was started.
                    ShadowLooper.idleMainLooper();
                    next = shadowOf(activity).getNextStartedActivity();
                    // Keys are consumed from the front in the same order as the loop, so after
                    // clicking 1 in "12=" the string becomes "2=". Whatever is left when a click
                    // starts a screen is typed on that next screen.
                    keys = keys.substring(1);
                    if (next != null) {
                        break;
                    }
                }
            }
            if (next == null) {
                printDialogs(activity);
            }
            // Opening the started intent continues the walk; a null next ends it.
            activity = next == null ? null : open(next);
        }
    }

    private static void printDialogs(Activity activity) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walking the shown-dialog list from its end prints later-shown dialogs before earlier
        // ones.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            android.content.Context context = dialog.getContext();
            // A dialog's context is often a wrapper around the activity, so base contexts are
            // unwrapped until an Activity, which is itself a ContextWrapper, or a non-wrapper is
            // reached.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // The shown-dialog list also keeps dismissed dialogs and dialogs from earlier screens;
            // only those still showing over this activity are printed.
            if (dialog.isShowing() && context == activity) {
                System.out.println("--- dialog over " + activity.getClass().getSimpleName() + " ---");
                print(dialog.getWindow().getDecorView());
            }
        }
    }

    private static Activity open(Intent intent) {
        try {
            // asSubclass throws ClassCastException when the component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start, resume and becoming visible
            // before it is printed.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            // Tasks posted with a delay are run too, so their effects, including any activity they
            // start, are in place before printing and before start checks for the next screen.
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            System.out.println("=== " + type.getSimpleName() + " ===");
            print(activity.getWindow().getDecorView());
            return activity;
        } catch (ClassNotFoundException e) {
            // The checked exception is rethrown unchecked so start needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static View findButton(View view, String text) {
        // Hidden or gone views are skipped together with their whole subtree, so a hidden button
        // is never clicked.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // EditText is excluded because its typed content could equal a key. contentEquals compares
        // characters, so styled CharSequence text still matches.
        if (view instanceof TextView && !(view instanceof EditText) && view.isClickable()
                && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The search is depth-first in child order, and the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(View view) {
        // As in findButton, invisible subtrees print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The title line is printed and the Toolbar's children are still walked below.
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            System.out.println("title: " + ((Toolbar) view).getTitle());
        }
        // The bottom navigation prints as one line, for example "tabs: A (selected) B". The return
        // skips its children so the item labels are not printed a second time.
        if (view instanceof BottomNavigationView) {
            Menu menu = ((BottomNavigationView) view).getMenu();
            StringBuilder tabs = new StringBuilder("tabs:");
            for (int i = 0; i < menu.size(); i++) {
                tabs.append(' ').append(menu.getItem(i).getTitle()).append(menu.getItem(i).isChecked() ? " (selected)" : "");
            }
            System.out.println(tabs);
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text is preferred over the hint; a view with empty text and no hint prints nothing.
            if (text.length() > 0) {
                System.out.println(view.getClass().getSimpleName() + ": " + text);
            } else if (hint != null) {
                System.out.println(view.getClass().getSimpleName() + " (hint): " + hint);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
