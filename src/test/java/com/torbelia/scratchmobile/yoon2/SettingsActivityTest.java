/*
 * Checks that each settings control shows its stored value and that changing it alters what
 * MainActivity and PlayerActivity do on their next start. toggle starts a fresh SettingsActivity
 * for every click, so each change goes through the full load-then-listen path. Results are read
 * from screens started afterwards against the same preferences.
 */
package com.torbelia.scratchmobile.yoon2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends AppTest {

    static SettingsActivity settings() {
        return start(SettingsActivity.class, new Intent());
    }

    static void toggle(int control) {
        // performClick on a Switch flips it, which fires the change listener and commits at once.
        settings().findViewById(control).performClick();
    }

    @Test
    public void controlsShowStoredValues() {
        // AutoStart holds "false" rather than being absent, which is the form that switch writes
        // when turned off.
        config().edit().putString("startfromplayer", "true").putString("AutoStart", "false")
                .putString("WebViewHeight", "321").putString("AutoCopyMode", "true").commit();
        SettingsActivity screen = settings();
        assertTrue(((Switch) screen.findViewById(R.id.startfrom)).isChecked());
        // disableexplorationmode is absent, so its switch shows off.
        assertFalse(((Switch) screen.findViewById(R.id.disableexploremode)).isChecked());
        assertFalse(((Switch) screen.findViewById(R.id.autostart)).isChecked());
        assertTrue(((Switch) screen.findViewById(R.id.autocopymode)).isChecked());
        assertEquals("321", ((EditText) screen.findViewById(R.id.playerheight)).getText().toString());
    }

    @Test
    public void startFromPlayerSendsSecondLaunchToPlayer() {
        // The first launch is never redirected, so it is run before the setting changes in order
        // to make the next launch the one that counts.
        MainActivityTest.main();
        toggle(R.id.startfrom);
        MainActivity second = MainActivityTest.main();
        assertEquals("null", next(second).getStringExtra("project"));

        // Switching off removes the key, and the next launch stays on the browser screen.
        toggle(R.id.startfrom);
        assertNull(next(MainActivityTest.main()));
    }

    @Test
    public void disableExplorationModeSendsExploreOutside() {
        toggle(R.id.disableexploremode);
        PlayerActivity screen = player("null");
        screen.findViewById(R.id.explore).performClick();
        assertEquals("https://scratch.mit.edu/", next(screen).getDataString());
    }

    @Test
    public void playerHeightSetsPlayerSize() {
        // Starting the player once first means its first-start defaults do not replace the height
        // set next.
        player("null");
        SettingsActivity screen = settings();
        ((EditText) screen.findViewById(R.id.playerheight)).setText("250");
        screen.findViewById(R.id.setheight).performClick();
        PlayerActivity again = player("null");
        assertEquals(Math.round(250 * again.getResources().getDisplayMetrics().density),
                again.findViewById(R.id.playerbg).getLayoutParams().height);
    }

    @Test
    public void autoStartOffGoesIntoEmbedAddress() {
        player("null");
        // One click from the state left by the first player start writes "false", and the next
        // player copies that into its address.
        toggle(R.id.autostart);
        assertTrue(loaded(player("5").player).contains("?id=5&auto-start=false&"));
    }

    @Test
    public void importAndRemoveCustomLanguage() {
        // Auto copy is on for just one browser start, to get the full text table onto the
        // clipboard. It is then switched off again, which removes the key.
        toggle(R.id.autocopymode);
        MainActivityTest.main();
        toggle(R.id.autocopymode);
        assertNull(config().getString("AutoCopyMode", null));
        // Editing one value keeps the table complete, so the import is accepted and the id hint
        // changes.
        copy(clipboard().replace("Project ID", "Numero"));

        SettingsActivity screen = settings();
        screen.findViewById(R.id.importlang).performClick();
        assertEquals("Complete", ShadowToast.getTextOfLatestToast());
        assertEquals("Numero", ((EditText) MainActivityTest.main().findViewById(R.id.id)).getHint().toString());

        // Removing the table brings back the built-in hint on the next start.
        screen.findViewById(R.id.removelang).performClick();
        assertEquals("Project ID", ((EditText) MainActivityTest.main().findViewById(R.id.id)).getHint().toString());
    }

    @Test
    public void autoCopyModeCopiesTextTable() {
        toggle(R.id.autocopymode);
        player("null");
        // The player copies its own table, which holds player keys such as KEYMAPPER.
        assertTrue(clipboard().contains("\"KEYMAPPER\":\"Map\""));
        assertTrue(ShadowToast.showedToast("Copied JSON"));
    }
}
