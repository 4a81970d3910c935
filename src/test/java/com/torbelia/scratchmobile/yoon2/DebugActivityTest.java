/*
 * Checks the crash path end to end. A player started with a height that is not a number throws,
 * and the default handler installed by MainApplication turns the throwable into an intent for
 * DebugActivity. That screen then shows the stack trace and offers four menu actions.
 */
package com.torbelia.scratchmobile.yoon2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DebugActivityTest extends AppTest {

    /** Crashes the player with a height that is not a number, handing the crash on as Android's runtime does. */
    static Intent crash() {
        // Marking the player as already opened keeps the stored "tall" height in place for the
        // player to parse.
        config().edit().putString("openedPlayerOnce", "true").putString("WebViewHeight", "tall").commit();
        try {
            player("null");
        } catch (NumberFormatException e) {
            // The exception escapes from setup into the test, so the test hands it to the
            // installed handler as the runtime would.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
        // The handler starts the activity from the application context, so the intent is recorded
        // on the application and not on the player.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static DebugActivity errorScreen() {
        return start(DebugActivity.class, crash());
    }

    @Test
    public void crashOpensErrorScreenWithTrace() {
        Intent opened = crash();
        assertEquals(DebugActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        DebugActivity screen = start(DebugActivity.class, opened);
        assertEquals("Error", screen.getTitle().toString());
        String log = ((TextView) screen.findViewById(R.id.log)).getText().toString();
        assertTrue(log.startsWith("java.lang.NumberFormatException"));
        assertTrue(log.contains("PlayerActivity.initializeLogic"));
    }

    @Test
    public void menuOpensSettingsCopiesRestartsAndExits() {
        DebugActivity screen = errorScreen();
        // Menu indices 0 to 3 are settings, copy log, restart and exit, in that order.
        menu(screen, 0);
        assertEquals(SettingsActivity.class.getName(), next(screen).getComponent().getClassName());
        menu(screen, 1);
        assertEquals(((TextView) screen.findViewById(R.id.log)).getText().toString(), clipboard());
        menu(screen, 2);
        assertEquals(MainActivity.class.getName(), next(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());

        DebugActivity other = errorScreen();
        menu(other, 3);
        assertTrue(other.isFinishing());
    }
}
