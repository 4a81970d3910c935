package com.torbelia.scratchmobile.yoon2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** What the screen tests share: the app's preferences, starting screens, menus and dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences config() {
        return app().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return started;
    }

    static PlayerActivity player(String project) {
        return start(PlayerActivity.class, new Intent(app(), PlayerActivity.class).putExtra("project", project));
    }

    static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Builds the options menu as the window does. */
    static Menu menu(Activity screen) {
        Menu menu = new MenuBuilder(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** Picks an options-menu item the way the window hands it to the activity. */
    static void menu(Activity screen, int index) {
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(screen).getItem(index));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the activity's own timer thread run, then the tasks it hands to the main thread. */
    static void wait(int millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Picks each entry of the list that opened, reopening it with open, and returns the addresses started. */
    static List<String> pickEach(Activity screen, Runnable open, int count) {
        List<String> started = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            open.run();
            idle();
            shadowOf(dialog()).clickOnItem(i);
            idle();
            Intent intent = next(screen);
            started.add(intent.getAction() + " " + intent.getDataString());
        }
        return started;
    }

    static String clipboard() {
        ClipData clip = ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        return clip.getItemAt(0).getText().toString();
    }

    static void copy(String text) {
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("clipboard", text));
    }

    static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }
}
