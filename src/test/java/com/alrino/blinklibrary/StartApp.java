/*
 * Starts the app under Robolectric the way Android would and prints where each scenario ends up.
 * Each test stores or clears the saved location through Utility, then calls launch. launch starts
 * the stub server and creates the manifest's content providers. It then builds the launcher
 * activity and follows every activity that activity starts, at most five in a row. Only the screen
 * where the chain stops is described: its top visible fragment, its visible texts in view-tree
 * order, and its image views counted by the drawable they show. The run1/run2 prefixes together
 * with NAME_ASCENDING make the first-run case go first.
 */
package com.alrino.blinklibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.TreeMap;

import stubserver.StubServer;

// The start command (README): launches the app as Android does, from the manifest's launcher
// activity, with the stub server running, and prints where it arrives. Not part of the test run.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartApp {

    @Test
    public void run1FirstRun() throws Exception {
        // Removing any stored location makes the app take its first-run path.
        Utility.removeLocationData(Global.CONTEXT);
        launch("First run");
    }

    @Test
    public void run2WithSavedLocation() throws Exception {
        // The five values are stored in the order given; the printed title names the same choice
        // in words.
        Utility.setLocationData(Global.CONTEXT, "55018", "101", "201", "Karachi", "Delivery");
        launch("Run with a saved location (Karachi, Clifton, Delivery)");
    }

    private void launch(String title) throws Exception {
        StubServer.ensureStarted();
        Context context = Global.CONTEXT;
        // Android creates the manifest's content providers when the process starts (Picasso's gives it its context).
        for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Class.forName needs the provider class on the test classpath, and asSubclass throws
            // ClassCastException if a manifest entry is not a ContentProvider.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        // With no launcher activity this is null, the loop never runs and only the title is
        // printed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("== " + title);
        // Each started activity is followed until one starts nothing more for 3 s.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            // setup() takes the activity through create, start and resume, so anything it starts
            // during those steps is already recorded by the shadow.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = null;
            for (int i = 0; i < 30 && intent == null; i++) {
                // Each round sleeps 50 ms of real time so background network threads can answer,
                // then advances the main looper's clock by 100 ms; over 30 rounds that is about
                // 1.5 s of waiting for 3 s of looper time.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("activity: " + activity.getClass().getSimpleName());
            // An intent with no component names no class of this app to build, so following stops
            // and the current activity is the one described.
            if (intent != null && intent.getComponent() == null) {
                // a system screen, such as the permission request
                System.out.println("it asks the system: " + intent.getAction());
                intent = null;
            }
            if (intent == null) {
                Fragment top = null;
                // Assumes the final activity is a FragmentActivity; any other kind makes this cast
                // throw.
                for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    // The last visible fragment in the manager's list wins, so with several
                    // visible the later one is reported.
                    if (f.isVisible()) top = f;
                }
                System.out.println("fragment on top: " + (top == null ? "none" : top.getClass().getSimpleName()));
                ArrayList<String> texts = new ArrayList<>();
                collectTexts(activity.getWindow().getDecorView(), texts);
                System.out.println("texts on screen: " + String.join(" | ", texts));
                // A TreeMap keeps the keys sorted, so the printed map reads the same from run to
                // run whatever the view order.
                TreeMap<String, Integer> images = new TreeMap<>();
                collectImages(activity.getWindow().getDecorView(), images);
                System.out.println("images on screen: " + images);
            }
        }
    }

    // image views by the drawable resource they show
    private static void collectImages(View view, TreeMap<String, Integer> images) {
        // A view that is not VISIBLE hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
            // The key is "empty" with no drawable, the resource entry name when the shadow
            // recorded the resource it was created from, and otherwise the drawable's class name.
            // Integer::sum adds one per view, so two views showing the same resource print as 2.
            images.merge(drawable == null ? "empty" : id > 0 ? view.getResources().getResourceEntryName(id) : drawable.getClass().getSimpleName(), 1, Integer::sum);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectImages(((ViewGroup) view).getChildAt(i), images);
        }
    }

    /**
     * Collects non-empty texts depth first in child order. Buttons and edit fields count as
     * TextViews. An empty TextView adds nothing, since it is not a ViewGroup and has no children
     * to visit.
     */
    private static void collectTexts(View view, ArrayList<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
