/*
 * Drives PlayerActivity through Robolectric with a WebView shadow that records key events instead
 * of passing them to a page, so tests can assert the exact sequence of presses and releases the
 * player sends. The tests cover the first start, the address bar, save and explore, the gamepad
 * buttons and their stored key names, the sticks, two-player mode, the keyboard box and the custom
 * language fallback. Helpers act on the dialog shown last. The recorded list is static and
 * outlives each activity, so it must be emptied through keys before a test reads it.
 */
package com.torbelia.scratchmobile.yoon2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Config(shadows = PlayerActivityTest.KeyRecordingWebView.class)
public class PlayerActivityTest extends AppTest {

    /** Plays the web engine's part for key events: records those that reach the player's WebView. */
    @Implements(WebView.class)
    public static class KeyRecordingWebView extends ShadowWebView {
        /**
         * The list is static, so it collects events from every WebView in the test run until keys
         * clears it. Entries are "DOWN code" or "UP code" strings, so whole lists can be compared
         * with equals.
         */
        static final List<String> sent = new ArrayList<>();

        @Implementation
        protected boolean dispatchKeyEvent(KeyEvent event) {
            sent.add((event.getAction() == KeyEvent.ACTION_DOWN ? down(event.getKeyCode()) : up(event.getKeyCode())));
            // Returning true reports the event as handled.
            return true;
        }
    }

    static String down(int code) {
        return "DOWN " + code;
    }

    static String up(int code) {
        return "UP " + code;
    }

    static List<String> keys() {
        // Clearing the list before returning it drops keys sent during startup, and the same list
        // object keeps filling as the test goes on.
        KeyRecordingWebView.sent.clear();
        return KeyRecordingWebView.sent;
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void mapKey(PlayerActivity screen, int button, String key) {
        // Key-map mode has to be on first, so that the button click opens the mapping dialog
        // instead of sending a key.
        screen.findViewById(R.id.keymap).performClick();
        screen.findViewById(button).performClick();
        AlertDialog mapper = dialog();
        ((EditText) shadowOf(mapper).getView()).setText(key);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void firstStartPlaysEmbedAtStoredHeightAndShowsTip() throws Exception {
        PlayerActivity screen = player("123");
        assertEquals("If the size of the player screen is wierd, try changing player height from settings.",
                ShadowToast.getTextOfLatestToast());
        // A first start with no stored height writes 400 and plays at that height.
        assertEquals("400", config().getString("WebViewHeight", ""));
        // The id in the embed address comes from the project extra, and auto-start is true when
        // AutoStart was never set.
        assertEquals("https://phosphorus.github.io/embed.html?id=123&auto-start=true&light-content=false",
                loaded(screen.player));
        View stage = screen.findViewById(R.id.playerbg);
        assertEquals(View.GONE, stage.getVisibility());
        // The stored height is in dp. For example, 400 times the display density, rounded, gives
        // the stage height in pixels.
        assertEquals(Math.round(400 * screen.getResources().getDisplayMetrics().density), stage.getLayoutParams().height);

        shadowOf(screen.player).getWebViewClient().onPageStarted(screen.player, loaded(screen.player), null);
        // When the embed page starts loading, the address bar shows the project's page address
        // built from the same id.
        assertEquals("https://scratch.mit.edu/projects/123", screen.url.getText().toString());
        shadowOf(screen.player).getWebViewClient().onPageFinished(screen.player, loaded(screen.player));
        // A timer reveals the stage after the page finishes. Waiting 1500 ms lets the timer thread
        // run before the task it posts is drained.
        wait(1500);
        assertEquals(View.VISIBLE, stage.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.loading_indicator).getVisibility());
    }

    @Test
    public void runRestartsWithLinkOrIdFromAddressBar() {
        PlayerActivity screen = player("null");
        // A full project link and a bare id both work: the id, 789 here, is taken from the link,
        // and a new player is started with it while this one finishes.
        screen.url.setText("https://scratch.mit.edu/projects/789/");
        screen.findViewById(R.id.run).performClick();
        assertEquals("789", next(screen).getStringExtra("project"));
        assertTrue(screen.isFinishing());

        PlayerActivity other = player("null");
        other.url.setText("42");
        other.url.onEditorAction(EditorInfo.IME_ACTION_GO);
        Intent restart = next(other);
        assertEquals(PlayerActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("42", restart.getStringExtra("project"));
    }

    @Test
    public void saveOpensEachFormat() {
        final PlayerActivity screen = player("77");
        // These are the same four addresses as the browser's download list: the bare id, then
        // .zip, .txt and .json.
        String base = Intent.ACTION_VIEW + " http://getsb2.herokuapp.com/77";
        assertEquals(Arrays.asList(base, base + ".zip", base + ".txt", base + ".json"),
                pickEach(screen, () -> screen.findViewById(R.id.save).performClick(), 4));
    }

    @Test
    public void exploreGoesBackToBrowserOrOutsideWhenDisabled() {
        PlayerActivity screen = player("null");
        screen.findViewById(R.id.explore).performClick();
        assertEquals(MainActivity.class.getName(), next(screen).getComponent().getClassName());
        // Explore stores noredirect, which lets the next browser launch skip the start-from-player
        // redirect.
        assertEquals("true", config().getString("noredirect", ""));

        config().edit().putString("disableexplorationmode", "true").commit();
        // With exploration disabled, explore opens the site's front page in an outside viewer
        // instead of the browser screen.
        screen.findViewById(R.id.explore).performClick();
        Intent outside = next(screen);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://scratch.mit.edu/", outside.getDataString());
    }

    @Test
    public void settingsButtonOpensSettings() {
        PlayerActivity screen = player("null");
        screen.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void padButtonsSendMappedKeysAndReportUnmappedOrInvalid() {
        // Mappings are keyed by each button's full resource name and hold KeyEvent names without
        // the KEYCODE_ prefix. NOPE matches no key.
        app().getSharedPreferences("keyconfig", Context.MODE_PRIVATE).edit()
                .putString(app().getResources().getResourceName(R.id.blue), "DPAD_UP")
                .putString(app().getResources().getResourceName(R.id.cb1), "Q")
                .putString(app().getResources().getResourceName(R.id.cb2), "NOPE").commit();
        PlayerActivity screen = player("null");
        List<String> sent = keys();
        Button blue = screen.findViewById(R.id.blue);
        Button cb1 = screen.findViewById(R.id.cb1);
        // Each button shows its mapped key, with DPAD_UP drawn as an arrow.
        assertEquals("↑", blue.getText().toString());
        assertEquals("Q", cb1.getText().toString());
        touch(blue, MotionEvent.ACTION_DOWN, 1, 1);
        touch(blue, MotionEvent.ACTION_UP, 1, 1);
        touch(cb1, MotionEvent.ACTION_DOWN, 1, 1);
        // Touch down sends one key press and touch up sends its release.
        assertEquals(Arrays.asList(down(KeyEvent.KEYCODE_DPAD_UP), up(KeyEvent.KEYCODE_DPAD_UP), down(KeyEvent.KEYCODE_Q)), sent);

        // Red has no mapping, so touching it shows a toast instead of sending a key.
        touch(screen.findViewById(R.id.red), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals("No action was defined for this key.\nPlease define an action for this key.",
                ShadowToast.getTextOfLatestToast());
        touch(screen.findViewById(R.id.cb2), MotionEvent.ACTION_DOWN, 1, 1);
        // An unknown name is reported with the stored text appended directly to the message.
        assertEquals("Invalid Key MappedNOPE\nPlease redefine an action for this key.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyMapperStoresKeyOffersHelpAndCancels() {
        PlayerActivity screen = player("null");
        // Lowercase input is stored uppercase, so "space" maps to SPACE and sends KEYCODE_SPACE.
        mapKey(screen, R.id.green, "space");
        Button green = screen.findViewById(R.id.green);
        assertEquals("SPACE", green.getText().toString());
        List<String> sent = keys();
        touch(green, MotionEvent.ACTION_DOWN, 1, 1);
        touch(green, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(Arrays.asList(down(KeyEvent.KEYCODE_SPACE), up(KeyEvent.KEYCODE_SPACE)), sent);

        screen.findViewById(R.id.keymap).performClick();
        screen.findViewById(R.id.green).performClick();
        // The neutral button shows the list of valid key names, starting with the arrow entries.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("↑: DPAD_UP"));

        screen.findViewById(R.id.keymap).performClick();
        screen.findViewById(R.id.green).performClick();
        // Cancelling leaves the earlier mapping in place, so green still sends SPACE as the third
        // recorded event.
        press(AlertDialog.BUTTON_NEGATIVE);
        touch(green, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(down(KeyEvent.KEYCODE_SPACE), sent.get(2));
    }

    @Test
    public void sticksSendArrowsOrWasdVibrateAndLift() {
        PlayerActivity screen = player("null");
        List<String> sent = keys();
        View stick = screen.findViewById(R.id.slidepad_1p_stick);
        touch(stick, MotionEvent.ACTION_DOWN, 0, 0);
        // Moving 150 to the right presses the right arrow once and vibrates for 50 ms.
        touch(stick, MotionEvent.ACTION_MOVE, 150, 0);
        assertEquals(Arrays.asList(down(KeyEvent.KEYCODE_DPAD_RIGHT)), sent);
        assertEquals(50, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // A diagonal move to -150, -150 first releases all four arrows in the order left, right,
        // up, down, then presses only up. At equal offsets on both axes, the vertical direction
        // wins.
        touch(stick, MotionEvent.ACTION_MOVE, -150, -150);
        assertEquals(Arrays.asList(down(KeyEvent.KEYCODE_DPAD_RIGHT), up(KeyEvent.KEYCODE_DPAD_LEFT), up(KeyEvent.KEYCODE_DPAD_RIGHT),
                up(KeyEvent.KEYCODE_DPAD_UP), up(KeyEvent.KEYCODE_DPAD_DOWN), down(KeyEvent.KEYCODE_DPAD_UP)), sent);
        // Lifting the finger puts the stick back at its center and releases every arrow.
        touch(stick, MotionEvent.ACTION_UP, 150, 0);
        assertEquals(0f, stick.getTranslationX(), 0f);
        assertTrue(sent.containsAll(Arrays.asList(up(KeyEvent.KEYCODE_DPAD_LEFT), up(KeyEvent.KEYCODE_DPAD_RIGHT),
                up(KeyEvent.KEYCODE_DPAD_UP), up(KeyEvent.KEYCODE_DPAD_DOWN))));

        screen.findViewById(R.id.keymap).performClick();
        // After this click in key-map mode and the cancelled dialog, the same upward move sends W
        // instead of the up arrow.
        stick.performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        sent.clear();
        touch(stick, MotionEvent.ACTION_DOWN, 0, 0);
        touch(stick, MotionEvent.ACTION_MOVE, 0, -150);
        assertEquals(Arrays.asList(down(KeyEvent.KEYCODE_W)), sent);
    }

    @Test
    public void twoPlayerSwitchSwapsPadForSecondSlidepad() {
        PlayerActivity screen = player("null");
        Switch twoPlayer = screen.findViewById(R.id.multiplemode);
        View pad = screen.findViewById(R.id.snespad);
        View second = screen.findViewById(R.id.slidepad_2p);
        assertEquals(View.GONE, second.getVisibility());
        // The switch swaps which controls are visible: the button pad hides while the second
        // slidepad shows, and switching off reverses it.
        twoPlayer.setChecked(true);
        assertEquals(View.GONE, pad.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        twoPlayer.setChecked(false);
        assertEquals(View.VISIBLE, pad.getVisibility());
        assertEquals(View.GONE, second.getVisibility());
    }

    @Test
    public void keyboardBoxSendsTypedKeysAndEmptiesItself() throws Exception {
        PlayerActivity screen = player("null");
        List<String> sent = keys();
        EditText box = screen.findViewById(R.id.keyboardinput);
        box.setText("a");
        // Each typed character is sent as a press and release of its key, so "a" and a space give
        // four events.
        box.append(" ");
        assertEquals(Arrays.asList(down(KeyEvent.KEYCODE_A), up(KeyEvent.KEYCODE_A), down(KeyEvent.KEYCODE_SPACE), up(KeyEvent.KEYCODE_SPACE)), sent);
        box.append("!");
        // A character with no key code shows a toast naming it and sends nothing.
        assertEquals("알 수 없는 키코드 (!)", ShadowToast.getTextOfLatestToast());
        // The box empties itself after a delay, and 800 ms is long enough for that timer.
        wait(800);
        assertEquals("", box.getText().toString());

        // Typing while a finished page waits to be shown leaves it to be shown.
        shadowOf(screen.player).getWebViewClient().onPageFinished(screen.player, loaded(screen.player));
        box.setText("b");
        wait(1500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.playerbg).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.loading_indicator).getVisibility());
    }

    @Test
    public void customLanguageUnreadableOrMissingKeyIsRemovedForBuiltInText() {
        // The first table parses but is missing keys the player needs, and the second does not
        // parse at all. Both fall back to built-in English, including the copied table and the
        // save list.
        for (String lang : Arrays.asList("{\"PLAYER_HEIGHT_TIP\":\"tip\",\"OK\":\"OK\"}", "not json")) {
            config().edit().putString("Lang", lang).putString("AutoCopyMode", "true").commit();
            PlayerActivity screen = player("7");
            assertTrue(ShadowToast.showedToast("Error: Imported custom language is invalid.\nThe custom language will be removed."));
            assertNull(config().getString("Lang", null));
            assertEquals("Map", ((Button) screen.findViewById(R.id.keymap)).getText().toString());
            assertTrue(clipboard().contains("\"MAP_KEY\":\"Map a Key\""));
            assertEquals(Arrays.asList(Intent.ACTION_VIEW + " http://getsb2.herokuapp.com/7"),
                    pickEach(screen, () -> screen.findViewById(R.id.save).performClick(), 1));
        }
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanDeviceGetsKoreanText() {
        PlayerActivity screen = player("null");
        // With the ko qualifier, the built-in Korean text is used for hints and buttons.
        assertEquals("URL 또는 프로젝트 ID 입력", screen.url.getHint().toString());
        assertEquals("키맵", ((Button) screen.findViewById(R.id.keymap)).getText().toString());
    }
}
