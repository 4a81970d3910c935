/*
 * Runs the app's main screen: a WebView browsing the Scratch site, with a search box, a project-ID
 * box, a dismissible tip bar and a spinner of download formats. onCreate calls initialize to bind
 * views and listeners, then initializeLogic to apply launch preferences, styling and the
 * swipe-to-refresh wrapper. _ConfigureLanguages fills the Strings label map, and the options menu,
 * hints and spinner items read that map. The Download menu item stores a download address in URL
 * and opens the spinner, whose selection then picks a file suffix and hands the address to an
 * ACTION_VIEW intent.
 */
package com.torbelia.scratchmobile.yoon2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends Activity {

    /**
     * Read by ListSizeAdapter through getListsize. It is set once the spinner items are built, and
     * it stays 0 until then.
     */
    private double listsize = 0;
    /**
     * Written by the Download menu handler and read by the spinner listener, so the menu must run
     * before a spinner pick uses it.
     */
    private String URL = "";
    private String versionName = "";
    private double versionCode = 0;

	/**
	 * Maps label keys such as PLAY or PROJECT_ID to display text. The map comes from the built-in
	 * sets or is replaced wholesale by a parsed custom language.
	 */
	private HashMap<String, Object> Strings = new HashMap<>();
	
	/**
	 * Spinner items, in the order that onItemSelected maps positions 0 to 3 to file types,
	 * followed by one blank entry.
	 */
	private ArrayList<String> type = new ArrayList<>();
	/**
	 * One Intent instance is reused for every spinner pick, with its action and data overwritten
	 * each time.
	 */
	private Intent intent = new Intent();
    private Intent player = new Intent();
    private Intent settings = new Intent();

    private LinearLayout main;
    private Spinner dialog;
    private LinearLayout topbar;
    WebView webview;
    private LinearLayout tipbar;
    private LinearLayout toolbar;
    private LinearLayout progressbar;
    private TextView tip;
    private ImageView closetip;
    private EditText text;
    private ImageView search;
    private EditText id_2;
    private ImageView go;

    private SharedPreferences Configurations;
    private AlertDialog.Builder tutorial;

    @Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
        initialize();
        initializeLogic();
    }
	
	/**
	 * Must run before initializeLogic, which uses the views and preferences assigned here.
	 */
	private void initialize() {
        main = findViewById(R.id.main);
        dialog = findViewById(R.id.dialog);
        topbar = findViewById(R.id.topbar);
        webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(true);
        // Its callbacks touch progressbar, id_2, tipbar and Configurations, which are assigned
        // below. This works because page callbacks only arrive once setup has finished.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressbar.setVisibility(View.VISIBLE);
                if (webview.getUrl().contains("/projects/") == true) {
                    id_2.setText(webview.getUrl().replace("https://","").replace("scratch.mit.edu/projects/", "").replace("/", ""));
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Id 25 belongs to the SwipeRefreshLayout that initializeLogic creates, so this
                // lookup relies on that wrapper already existing. Clearing the refresh state here
                // ends the spinner started by a pull-to-refresh.
                SwipeRefreshLayout swipe = findViewById(25);
                swipe.setRefreshing(false);
                progressbar.setVisibility(View.GONE);
                if (webview.getUrl().contains("/projects/") == true) {
                    id_2.setText(webview.getUrl().replace("https://","").replace("scratch.mit.edu/projects/", "").replace("/", ""));
                    // The tip bar appears on each finished project page until the close button
                    // stores "true" under this key.
                    if (Configurations.getString("DoNotShowTipAgain", "").equals("true") == false) {
                        tipbar.setVisibility(View.VISIBLE);
                    }
                }
                super.onPageFinished(view, url);
            }
        });
        tipbar = findViewById(R.id.tipbar);
        toolbar = findViewById(R.id.toolbar);
        progressbar = findViewById(R.id.progressbar);
        tip = findViewById(R.id.tip);
        closetip = findViewById(R.id.closetip);
        text = findViewById(R.id.text);
        search = findViewById(R.id.search);
        id_2 = findViewById(R.id.id);
        go = findViewById(R.id.go);
        Configurations = getSharedPreferences("config", MODE_PRIVATE);
        tutorial = new AlertDialog.Builder(this);

        dialog.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onNothingSelected(AdapterView<?> _parent) {

            }

            // Positions 0 to 3 open the address with no suffix, ".zip", ".txt" or ".json",
            // matching the order of the items in type. Position 4 is the blank entry, and picking
            // it opens nothing.
            public void onItemSelected(AdapterView<?> _parent, View _view, int _position, long _id) {
                if (URL.contains("http") == true) {
                    if (_position == 0) {

                        intent.setAction(Intent.ACTION_VIEW);

                        intent.setData(Uri.parse(URL));
                        startActivity(intent);
                    }
                    if (_position == 1) {

                        intent.setAction(Intent.ACTION_VIEW);

                        intent.setData(Uri.parse(URL.concat(".zip")));
                        startActivity(intent);
                    }
                    if (_position == 2) {

                        intent.setAction(Intent.ACTION_VIEW);

                        intent.setData(Uri.parse(URL.concat(".txt")));
                        startActivity(intent);
                    }
                    if (_position == 3) {
                        intent.setAction(Intent.ACTION_VIEW);

                        intent.setData(Uri.parse(URL.concat(".json")));
                        startActivity(intent);
                    }
                }
                else {
                    // An address without "http" gets the fixed host prepared first. On the first
                    // pass URL is still empty, so it becomes the bare host.
                    URL = "http://getsb2.herokuapp.com/".concat(URL);
                    if (_position == 0) {

                        intent.setAction(Intent.ACTION_VIEW);

                        intent.setData(Uri.parse(URL));
                        startActivity(intent);
                    }
                    if (_position == 1) {

                        intent.setAction(Intent.ACTION_VIEW);

                        intent.setData(Uri.parse(URL.concat(".zip")));
                        startActivity(intent);
                    }
                    if (_position == 2) {

                        intent.setAction(Intent.ACTION_VIEW);

                        intent.setData(Uri.parse(URL.concat(".txt")));
                        startActivity(intent);
                    }
                    if (_position == 3) {

                        intent.setAction(Intent.ACTION_VIEW);

                        intent.setData(Uri.parse(URL.concat(".json")));
                        startActivity(intent);
                    }

                }
                // Spinner listeners fire only when the selection changes, so moving back to the
                // blank entry lets the same format be picked again later.
                dialog.setSelection(4);
            }
        });
		    	
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
                // Uri.encode escapes the query, so spaces or symbols in the search text stay
                // inside the q parameter.
                webview.loadUrl("https://scratch.mit.edu/search/projects?q=".concat(Uri.encode(text.getText().toString())));
			}
		});
		
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
                // The ID box is used as-is, so an empty box loads the projects path with no ID.
                webview.loadUrl("https://scratch.mit.edu/projects/".concat(id_2.getText().toString()));
			}
		});

		closetip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipbar.setVisibility(View.GONE);
                // commit writes synchronously, so the flag is stored before the next page
                // finishes.
                Configurations.edit().putString("DoNotShowTipAgain", "true").commit();
            }
        });
    }

	private void initializeLogic() {
        _changeEditTextColor(text, "FFFFFF");
        _changeEditTextColor(id_2, "FFFFFF");
        // The first launch only records "openedonce". On later launches, "startfromplayer" sends
        // the user straight to the player, unless "noredirect" is "true", which skips one redirect
        // and is then cleared below.
        if (Configurations.getString("openedonce","").equals("true") == false) {
            Configurations.edit().putString("openedonce", "true").commit();
        }
        else if (Configurations.getString("startfromplayer","").equals("true") == true && Configurations.getString("noredirect","").equals("true") == false) {
            player.setClass(getApplicationContext(), PlayerActivity.class);
            player.putExtra("project", "null");
            startActivity(player);
            // finish does not return, so the rest of this method still runs on the closing
            // activity.
            finish();
        }
        else {
            Configurations.edit().remove("noredirect").commit();
        }
        _ConfigureLanguages();
        // The page loads before the progress bar and refresh wrapper exist. Their callbacks only
        // fire afterwards, so the lookups by id 15 and 25 still succeed.
        webview.loadUrl("http://scratch.mit.edu/");
        tipbar.setVisibility(View.GONE);
        // The bar is created in code and given id 15 so that onProgressChanged can find it. Its 0
        // to 100 range matches WebView's progress percentage.
        final ProgressBar bar = new ProgressBar(MainActivity.this, null, android.R.attr.progressBarStyleHorizontal);
        bar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 35));
        progressbar.addView(bar);
        bar.setIndeterminate(false);
        bar.setId(15);
        bar.setMax(100);
        bar.setProgress(0);
        bar.getProgressDrawable().mutate().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN );
        // Status-bar colouring and elevation calls exist only on API 21 and later, hence the
        // version check. The status bar uses the same colour as the action bar and task
        // description below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(0xFFF8A31F);

            getActionBar().setElevation(0);
            toolbar.setElevation(8);
            tipbar.setElevation(8);
            progressbar.setElevation(8);
            bar.setElevation(8);
        }

        getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFF8A31F));
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.scratch_cat_without_body);
        // Sets the label, icon and colour shown for this task in the recent-apps screen.
        setTaskDescription(new android.app.ActivityManager.TaskDescription(
                "Scratch Mobile",
                bm,
                0xFFF8A31F));

        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                ProgressBar Pbar = findViewById(15);
                Pbar.setProgress(progress);
                super.onProgressChanged(view, progress);
            }
        });
        webview.requestFocus();
        // The keyboard's Go action on either box triggers the matching button's click handler.
        // Returning true stops the default action for Go only.
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    search.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        id_2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    go.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        id_2.setSelectAllOnFocus(true);
        // These defaults remain if the package lookup fails, so the title then reads "Scratch
        // Mobile null".
        versionName = "null";
        versionCode = -1;
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        setTitle("Scratch Mobile ".concat(versionName));

        SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(MainActivity.this);
        refreshLayout.setId(25);
        refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright);
        // The WebView is moved into the refresh layout, and the wrapper is added as main's last
        // child, so a pull-down gesture reloads the page.
        main.removeView(webview);
        refreshLayout.addView(webview);
        main.addView(refreshLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(8);
            tipbar.setElevation(8);
            progressbar.setElevation(8);
            bar.setElevation(8);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webview.reload();
            }
        });
        webview.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The titles come from Strings, which _ConfigureLanguages has already filled during
        // onCreate. onOptionsItemSelected identifies each item by comparing against these same map
        // values.
        menu.add(Strings.get("PLAY").toString()).setIcon(R.drawable.ic_play_arrow_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Strings.get("DOWNLOAD").toString()).setIcon(R.drawable.ic_file_download_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Strings.get("SETTINGS").toString()).setIcon(R.drawable.ic_settings_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle().toString() == Strings.get("DOWNLOAD").toString()) {
            if (webview.getUrl().contains("/projects/") == true) {
                // Builds the download address from the fixed host plus the extracted project ID,
                // then opens the spinner. The actual download starts only when a format is picked.
                URL = "http://getsb2.herokuapp.com/".concat(webview.getUrl().replace("https://","").replace("scratch.mit.edu/projects/", "").replace("/", ""));
                dialog.performClick();
            }
            else {
                if (Locale.getDefault().getDisplayLanguage().equals("한국어")) {
                    showMessage("프로젝트 설명 화면에서 이 버튼을 눌러 주십시오.");
                }
                else {
                    showMessage("Please press this button in project page.");
                }
            }
        }
        if (item.getTitle().toString() == Strings.get("PLAY").toString()) {
            if (webview.getUrl().contains("/projects/") == true) {
                player.setClass(getApplicationContext(), PlayerActivity.class);
                // The player receives the project ID, or the literal text "null" when the page is
                // not a project page.
                player.putExtra("project", webview.getUrl().replace("https://","").replace("scratch.mit.edu/projects/", "").replace("/", ""));
                startActivity(player);
            }
            else {
                player.setClass(getApplicationContext(), PlayerActivity.class);
                player.putExtra("project", "null");
                startActivity(player);
            }
        }
        if (item.getTitle().toString() == Strings.get("SETTINGS").toString()) {
            settings.setClass(getApplicationContext(), SettingsActivity.class);
            startActivity(settings);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and closes the activity only when there is
        // no earlier page.
        if (webview.canGoBack() == true) {
            webview.goBack();
        }
        else {
            finish();
        }
    }

    /**
     * Static accessor used by ListSizeAdapter, which holds the activity but not its private field.
     */
    static double getListsize(MainActivity activity) {
        return activity.listsize;
    }


    private void showMessage(String _s) {
        Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
    }


    private int getLocationX(View _v) {
        int _location[] = new int[2];
        _v.getLocationInWindow(_location);
        return _location[0];
    }


    private int getLocationY(View _v) {
        int _location[] = new int[2];
        _v.getLocationInWindow(_location);
        return _location[1];
    }


    private int getRandom(int _min, int _max) {
        Random random = new Random();
        // The bound is inclusive on both ends: min 1 and max 6 gives nextInt(6), which is 0 to 5,
        // shifted to 1 to 6. Passing max below min makes the bound zero or negative, and nextInt
        // throws.
        return random.nextInt(_max - _min + 1) + _min;
    }


    public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
        ArrayList<Double> _result = new ArrayList<Double>();
        SparseBooleanArray _arr = _list.getCheckedItemPositions();
        // Only positions whose flag is true are kept, returned as doubles in the order the sparse
        // array stores them.
        for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
            if (_arr.valueAt(_iIdx))
                _result.add((double)_arr.keyAt(_iIdx));
        }
        return _result;
    }


    private float getDip(int _input){
        // Converts dp to pixels using the current display density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
    }


    private int getDisplayWidthPixels(){
        return getResources().getDisplayMetrics().widthPixels;
    }


    private int getDisplayHeightPixels(){
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Fills Strings, then applies it to hints, the tip text and the spinner. Any failure while
     * applying it discards the custom language and rebuilds everything from the built-in text.
     */
    private void _ConfigureLanguages () {
        // An empty or missing "Lang" preference picks the built-in set: Korean when the device
        // display language is Korean, English otherwise.
        if (Configurations.getString("Lang", "").equals("")) {
            if (Locale.getDefault().getDisplayLanguage().equals("한국어")) {
                Strings.put("OK", "확인");
                Strings.put("CANCEL", "취소");
                Strings.put("HELP", "도움말");
                Strings.put("MODE", "모드");
                Strings.put("SETTING_COMPLETE", "설정 완료");
                Strings.put("ENTER_A_KEY", "키 입력");
                Strings.put("COPIED", "JSON이 복사되었습니다.");

                Strings.put("NORMAL", "일반");
                Strings.put("ZIP_FILE", "Zip 파일");
                Strings.put("PROJECT_SUMMARY", "프로젝트 통계");
                Strings.put("JSON_DATA", "JSON 데이터");
                Strings.put("PROJECT_NAME", "프로젝트명");
                Strings.put("PROJECT_ID", "프로젝트 ID");

                Strings.put("PLAYER_TIP", "재생 버튼을 눌러 이 프로젝트를 실행하십시오!");

                Strings.put("PLAY", "실행");
                Strings.put("DOWNLOAD", "다운로드");
                Strings.put("SETTINGS", "설정");
            }
            else {
                Strings.put("OK", "OK");
                Strings.put("CANCEL", "Cancel");
                Strings.put("HELP", "Help");
                Strings.put("MODE", "Mode");
                Strings.put("SETTING_COMPLETE", "Complete");
                Strings.put("ENTER_A_KEY", "Enter a Key");
                Strings.put("COPIED", "Copied JSON");

                Strings.put("NORMAL", "Normal");
                Strings.put("ZIP_FILE", "Zip File");
                Strings.put("PROJECT_SUMMARY", "Project Summary");
                Strings.put("JSON_DATA", "JSON Data");
                Strings.put("PROJECT_NAME", "Project Name");
                Strings.put("PROJECT_ID", "Project ID");

                Strings.put("PLAYER_TIP", "Press play button to play this project!");

                Strings.put("PLAY", "Play");
                Strings.put("DOWNLOAD", "Download");
                Strings.put("SETTINGS", "Settings");
            }
        }
        else {
            // A custom language replaces the whole map, so it must hold every key used below and
            // in the menu. One that can't be read leaves the map empty, so the lookups below throw.
            try {
                HashMap<String, Object> cLang = new Gson().fromJson(
                        Configurations.getString("Lang", ""), new TypeToken<HashMap<String, Object>>(){}.getType());
                Strings = cLang;
            } catch (Exception e) {
            }
        }
        try {
            // With "AutoCopyMode" on, the active label map is copied to the clipboard as JSON.
            // That JSON has the same shape as a custom language.
            if (Configurations.getString("AutoCopyMode", "").equals("true")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("clipboard", new Gson().toJson(Strings));
                clipboard.setPrimaryClip(clip);
                showMessage(Strings.get("COPIED").toString());
            }
            text.setHint(Strings.get("PROJECT_NAME").toString());
            id_2.setHint(Strings.get("PROJECT_ID").toString());
            tip.setText(Strings.get("PLAYER_TIP").toString());
            // Positions 0 to 3 here must match the suffix order in onItemSelected. The blank fifth
            // entry is what setSelection(4) rests on.
            type.add("   ".concat(Strings.get("NORMAL").toString().concat(" (.sb2)")));
            type.add("   ".concat(Strings.get("ZIP_FILE").toString().concat(" (.zip)")));
            type.add("   ".concat(Strings.get("PROJECT_SUMMARY").toString().concat(" (.txt)")));
            type.add("   ".concat(Strings.get("JSON_DATA").toString().concat(" (.json)")));
            type.add("");
            // One less than the item count, so ListSizeAdapter leaves the blank entry out of the
            // dropdown.
            listsize = type.size() - 1;
            dialog.setAdapter(new ListSizeAdapter(this, this, android.R.layout.simple_spinner_dropdown_item, type));
            dialog.setSelection(4);
        }
        catch (Exception e) {
            // Reached when a custom language lacks a key used above, because get returns null and
            // toString throws.
            if (Locale.getDefault().getDisplayLanguage().equals("한국어")) {
                showMessage("오류: 불러온 사용자 언어가 잘못되었습니다.\n사용자 언어를 제거합니다.");
            } else {
                showMessage("Error: Imported custom language is invalid.\nThe custom language will be removed.");
            }
            Configurations.edit().remove("Lang").commit();
            // The built-in text takes the removed language's place.
            Strings = new HashMap<>();
            // Clearing is needed before the retry appends its four items and blank entry again.
            // Without it the spinner would hold ten entries.
            type.clear();
            // The retry cannot loop, because "Lang" is now removed and the built-in maps define
            // every key used.
            _ConfigureLanguages();
        }
    }

    /**
     * Takes a hex code without the leading '#', for example "FFFFFF" becomes "#FFFFFF". The bottom
     * line is tinted first, then the cursor drawable is replaced through TextView internals. Any
     * failure stops at that step silently, so earlier steps stay applied.
     */
    private void _changeEditTextColor (final TextView _view, final String _colorCode) {
        try {
            //Set edittext bottom line color
            _view.getBackground().mutate().setColorFilter(Color.parseColor("#"+_colorCode), PorterDuff.Mode.SRC_ATOP);

            //Set edittext cursor color
            java.lang.reflect.Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            int mCursorDrawableRes = f.getInt(_view);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(_view);
            // The tinted drawable is built from the resource id read from the field, so the cursor
            // keeps its original shape.
            Drawable drawable = getDrawable(mCursorDrawableRes);
            drawable.setColorFilter(Color.parseColor("#"+_colorCode), PorterDuff.Mode.SRC_IN);
            // The editor's cursor field holds an array, so the same tinted drawable fills both
            // slots.
            Drawable[] drawables = {drawable, drawable};
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            fCursorDrawable.set(editor, drawables);
        } catch (Exception ignored) {
        }
    }
}
