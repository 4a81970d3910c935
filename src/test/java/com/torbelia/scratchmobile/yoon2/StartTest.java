/*
 * Resolves the app's launcher activity through the package manager the way a home screen would,
 * then starts it through its lifecycle with Robolectric. It prints the screen's class, title,
 * WebView URL and two field hints, then asserts that the launcher is MainActivity and that its
 * WebView loaded the Scratch home page.
 */
package com.torbelia.scratchmobile.yoon2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a launcher does and prints what the browser screen then holds. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensBrowserScreenOnHomePage() throws Exception {
        // Limiting the intent to this app's package lets get(0) pick its own launcher entry; if
        // none matched, the empty list would throw IndexOutOfBoundsException.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() drives create, start and resume, so a loadUrl call made in those callbacks is
        // recorded before the checks.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        WebView web = screen.findViewById(R.id.webview);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Title: " + screen.getTitle());
        System.out.println("WebView loads: " + shadowOf(web).getLastLoadedUrl());
        // Both casts fail with ClassCastException if either view is not an EditText.
        System.out.println("Fields: " + ((EditText) screen.findViewById(R.id.text)).getHint()
                + " | " + ((EditText) screen.findViewById(R.id.id)).getHint());
        assertEquals(MainActivity.class, launcher);
        // The shadow keeps only the latest loadUrl argument, so any later load would replace this
        // value.
        assertEquals("http://scratch.mit.edu/", shadowOf(web).getLastLoadedUrl());
    }
}
