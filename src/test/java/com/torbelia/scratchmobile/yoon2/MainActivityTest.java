/*
 * Drives MainActivity through Robolectric: search and project lookup, what a finished project page
 * fills in, the options menu, back handling, the start-from-player redirect and custom language
 * text. Each screen is started with start, which runs the lifecycle and drains the main looper.
 * pageLoaded stands in for the web engine, since the shadow WebView only records loadUrl calls and
 * never calls the client. Preferences persist across screens within one test, and several tests
 * rely on that to see a later launch behave differently.
 */
package com.torbelia.scratchmobile.yoon2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MainActivityTest extends AppTest {

    static MainActivity main() {
        return start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** Plays the web engine's part for a page that loadUrl started. */
    static void pageLoaded(MainActivity screen, String url) {
        // The address is recorded as loaded and pushed into history before the client hears of the
        // start and finish. This way back handling and the page address agree with what a real
        // load would leave.
        screen.webview.loadUrl(url);
        shadowOf(screen.webview).pushEntryToHistory(url);
        shadowOf(screen.webview).getWebViewClient().onPageStarted(screen.webview, url, null);
        shadowOf(screen.webview).getWebViewClient().onPageFinished(screen.webview, url);
    }

    @Test
    public void webViewSitsInRefreshLayoutAndBarFollowsProgress() throws Exception {
        MainActivity screen = main();
        // The refresh layout and progress bar are looked up by plain numeric ids rather than R.id
        // constants.
        SwipeRefreshLayout refresh = screen.findViewById(25);
        assertSame(refresh, screen.webview.getParent());
        assertTrue(screen.getTitle().toString().startsWith("Scratch Mobile 1.0"));

        shadowOf(screen.webview).getWebChromeClient().onProgressChanged(screen.webview, 42);
        assertEquals(42, ((ProgressBar) screen.findViewById(15)).getProgress());

        // Reloads are counted before and after the pull, so any reloads made during startup do not
        // affect the check.
        int reloads = shadowOf(screen.webview).getReloadInvocations();
        // The library calls its listener once the pull's animation has drawn; the test calls it.
        java.lang.reflect.Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private in SwipeRefreshLayout, so access to it is opened by reflection.
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(refresh)).onRefresh();
        assertEquals(reloads + 1, shadowOf(screen.webview).getReloadInvocations());
    }

    @Test
    public void searchesByNameWithButtonOrGo() {
        MainActivity screen = main();
        EditText name = screen.findViewById(R.id.text);
        name.setText("cat");
        screen.findViewById(R.id.search).performClick();
        // The search button and the Go action on the name field must both load the same search
        // address.
        assertEquals("https://scratch.mit.edu/search/projects?q=cat", loaded(screen.webview));
        name.setText("dog");
        name.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://scratch.mit.edu/search/projects?q=dog", loaded(screen.webview));
    }

    @Test
    public void opensProjectByIdWithButtonOrGo() {
        MainActivity screen = main();
        EditText id = screen.findViewById(R.id.id);
        id.setText("123");
        screen.findViewById(R.id.go).performClick();
        assertEquals("https://scratch.mit.edu/projects/123", loaded(screen.webview));
        id.setText("456");
        id.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://scratch.mit.edu/projects/456", loaded(screen.webview));
    }

    @Test
    public void projectPageFillsIdAndTipHidesForGood() {
        MainActivity screen = main();
        View tipbar = screen.findViewById(R.id.tipbar);
        // The tip bar starts hidden and is shown only once a project page finishes loading.
        assertEquals(View.GONE, tipbar.getVisibility());
        pageLoaded(screen, "https://scratch.mit.edu/projects/789/");
        // The id is taken from the path segment after projects, with the trailing slash dropped,
        // so .../projects/789/ gives 789.
        assertEquals("789", ((EditText) screen.findViewById(R.id.id)).getText().toString());
        assertEquals(View.VISIBLE, tipbar.getVisibility());

        screen.findViewById(R.id.closetip).performClick();
        assertEquals(View.GONE, tipbar.getVisibility());
        // A new activity reading the same preferences still keeps the tip hidden, which shows that
        // closing it is stored and not just a view change.
        MainActivity again = main();
        pageLoaded(again, "https://scratch.mit.edu/projects/790/");
        assertEquals(View.GONE, again.findViewById(R.id.tipbar).getVisibility());
    }

    @Test
    public void playOpensPlayerWithPageProjectOrNull() {
        MainActivity screen = main();
        menu(screen, 0);
        // Before any project page has loaded, the project extra is the string "null", not a
        // missing value.
        assertEquals("null", next(screen).getStringExtra("project"));
        pageLoaded(screen, "https://scratch.mit.edu/projects/321/");
        menu(screen, 0);
        Intent play = next(screen);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("321", play.getStringExtra("project"));
    }

    @Test
    public void downloadOpensEachFormatOnProjectPage() {
        final MainActivity screen = main();
        pageLoaded(screen, "https://scratch.mit.edu/projects/555/");
        // The four picks differ only in the suffix on the project id address: none, .zip, .txt and
        // .json, in list order.
        String base = Intent.ACTION_VIEW + " http://getsb2.herokuapp.com/555";
        assertEquals(Arrays.asList(base, base + ".zip", base + ".txt", base + ".json"),
                pickEach(screen, () -> menu(screen, 1), 4));
    }

    @Test
    public void downloadOffProjectPageAsksForOne() {
        MainActivity screen = main();
        menu(screen, 1);
        // Away from a project page, the download item only shows a toast and starts nothing.
        assertEquals("Please press this button in project page.", ShadowToast.getTextOfLatestToast());
        assertNull(next(screen));
    }

    @Test
    public void settingsItemOpensSettings() {
        MainActivity screen = main();
        menu(screen, 2);
        assertEquals(SettingsActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void backGoesBackInHistoryElseCloses() {
        MainActivity screen = main();
        // Two pages give the WebView a history to step back through. The first back press goes
        // back, and the second, with nothing left behind, finishes the activity.
        pageLoaded(screen, "http://scratch.mit.edu/");
        pageLoaded(screen, "https://scratch.mit.edu/projects/1/");
        screen.onBackPressed();
        assertEquals(1, shadowOf(screen.webview).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void startFromPlayerRedirectsLaterLaunchesExceptOnceAfterExplore() {
        // The first launch is not redirected even with the setting on, and the second is sent to
        // the player with project "null" and finishes. After Explore, the next launch stays on
        // this screen and the one after redirects again, so the exemption lasts for one launch.
        config().edit().putString("startfromplayer", "true").commit();
        MainActivity first = main();
        assertNull(next(first));
        MainActivity second = main();
        assertEquals("null", next(second).getStringExtra("project"));
        assertTrue(second.isFinishing());

        PlayerActivity player = player("null");
        player.findViewById(R.id.explore).performClick();
        MainActivity explored = main();
        assertFalse(explored.isFinishing());
        assertTrue(main().isFinishing());
    }

    @Test
    public void customLanguageFromAutoCopyReplacesText() {
        // Auto copy mode puts the built-in text table on the clipboard as JSON at start, giving a
        // complete table to edit.
        config().edit().putString("AutoCopyMode", "true").commit();
        main();
        assertEquals("Copied JSON", ShadowToast.getTextOfLatestToast());
        String copied = clipboard();
        assertTrue(copied.contains("\"PROJECT_NAME\":\"Project Name\""));

        // Only one value changes, so every other key is still present and the custom table is
        // accepted.
        config().edit().putString("Lang", copied.replace("Project Name", "Nom du projet")).commit();
        MainActivity custom = main();
        assertEquals("Nom du projet", ((EditText) custom.findViewById(R.id.text)).getHint().toString());
    }

    @Test
    public void customLanguageUnreadableOrMissingKeyIsRemovedForBuiltInText() {
        // The first table is valid JSON but lacks keys the screen needs, and the second is not
        // JSON at all. Both must be dropped, the stored Lang removed, and built-in English used in
        // the hint, the clipboard copy, the menu and the download list.
        for (String lang : Arrays.asList("{\"OK\":\"Okay\"}", "not json")) {
            config().edit().putString("Lang", lang).putString("AutoCopyMode", "true").commit();
            MainActivity screen = main();
            assertTrue(ShadowToast.showedToast("Error: Imported custom language is invalid.\nThe custom language will be removed."));
            assertNull(config().getString("Lang", null));
            assertEquals("Project Name", ((EditText) screen.findViewById(R.id.text)).getHint().toString());
            assertTrue(clipboard().contains("\"PLAY\":\"Play\""));
            assertEquals("Play", menu(screen).getItem(0).getTitle().toString());
            pageLoaded(screen, "https://scratch.mit.edu/projects/5/");
            // Only the first entry is picked, to show that the download list still works after the
            // fallback.
            assertEquals(Arrays.asList(Intent.ACTION_VIEW + " http://getsb2.herokuapp.com/5"),
                    pickEach(screen, () -> menu(screen, 1), 1));
        }
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanDeviceGetsKoreanText() {
        MainActivity screen = main();
        assertEquals("프로젝트명", ((EditText) screen.findViewById(R.id.text)).getHint().toString());
        assertEquals("실행", menu(screen).getItem(0).getTitle().toString());
    }
}
