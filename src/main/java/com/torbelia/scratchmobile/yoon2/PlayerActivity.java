/*
 * Plays a project inside a WebView that loads an embed page for projectId, and drives it with
 * synthetic KeyEvents from on-screen buttons, two drag sticks and a typing box. The id comes from
 * the launching intent's "project" extra, and the address box with its run button restarts this
 * activity with a new id. Each button's key name lives in the "keyconfig" preferences under the
 * view's resource name and becomes a key code by reflection on KeyEvent's KEYCODE_ fields. A map
 * mode strips the touch listeners so that taps open an editing dialog instead. _ConfigureLanguages
 * fills the Strings map before anything reads it, and one shared Timer runs both the delayed
 * player reveal and the typing-box clear.
 */
package com.torbelia.scratchmobile.yoon2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends Activity {
	
	/**
	 * Empty until it is set from the intent extra or by the run button. It feeds the player URL,
	 * the address box text and the download links, so an empty id loads the embed page with an
	 * empty id.
	 */
	String projectId = "";
	/**
	 * Rebuilt on every download selection as the download service base plus projectId; position 0
	 * uses it bare and the other positions add a file suffix.
	 */
	private String URL = "";
	/**
	 * Last zone reported by either stick, such as "1pRight" or "2pNone". Both stick listeners read
	 * and write this one field, and the next move compares against the direction in it to decide
	 * whether to lift keys first.
	 */
	private String slidepad_act = "";
	
	/**
	 * Player area height in pixels, converted in initializeLogic from the stored dp value.
	 */
	private double WebViewHeight = 0;
	
	/**
	 * UI text by key, such as "MAP_KEY". A key that is absent from the map makes get return null,
	 * and the chained toString then throws a NullPointerException.
	 */
	private HashMap<String, Object> Strings = new HashMap<>();
	/**
	 * Spinner labels: four download choices plus a blank fifth entry that the adapter's count
	 * leaves out.
	 */
	private ArrayList<String> download = new ArrayList<>();
	
	/**
	 * The keyboard clear task. The loading reveal has a task of its own, so typing cancels only
	 * this one.
	 */
	private TimerTask timer;
	/**
	 * A single background thread runs both the reveal task and the keyboard clear task, so each
	 * task posts its view changes back through runOnUiThread.
	 */
	private Timer _timer = new Timer();
	
	/**
	 * Reused by run, explore and settings, each of which sets its target class just before
	 * startActivity.
	 */
	Intent intent = new Intent();
	private Intent extbrowser = new Intent();
	private Intent DownloaderIntent = new Intent();
	
	private LinearLayout background;
	private LinearLayout linear21;
	private LinearLayout linear17;
	private LinearLayout playerbg;
	private LinearLayout topbar;
	private LinearLayout linear15;
	private LinearLayout tools;
	private LinearLayout loading_indicator;
	private LinearLayout linear12;
	private ScrollView controller;
	private LinearLayout linear20;
	private LinearLayout linear19;
	private LinearLayout linear8;
	private LinearLayout linear6;
	private LinearLayout slidepad_1p;
	private LinearLayout slidepad_2p;
	private LinearLayout snespad;
	private LinearLayout linear9;
	private LinearLayout linear10;
	private LinearLayout linear11;
	
	EditText url;
	private Button keymap;
	private Button blue;
	private Button green;
	private Button red;
	private Button yellow;
	private Button cb1;
	private Button cb2;
	private Button cb3;
	private Button cb4;
	private EditText keyboardinput;
	private Switch multiplemode;
	private TextView blank3;
	private TextView blank2;
	
	private ImageView run;
	private ImageView save;
	private ImageView explore;
	private ImageView settings;
	private ImageView slidepad_1p_stick;
	private ImageView slidepad_2p_stick;
	
	/**
	 * Package-private so that ReloadRunnable can reach it.
	 */
	WebView player;
	
	private Spinner downloadspinner;
	
	/**
	 * Gives a 50 ms pulse when a stick moves into a different direction zone.
	 */
	private Vibrator haptic;
	
	private boolean is2PModeEnabled;
	/**
	 * True while map mode is on. The keymap button toggles it, and every button of the map and
	 * stick-mode dialogs sets it back to false.
	 */
	private boolean isKeyMapperEnabled;
	
	/**
	 * Holds "Lang", "AutoStart", "WebViewHeight", "openedPlayerOnce", "AutoCopyMode",
	 * "disableexplorationmode" and "noredirect". The flags are stored as the string "true", and
	 * the height is kept as a string that is parsed later.
	 */
	private SharedPreferences Configurations;
	/**
	 * Maps each control's full resource name (package:id/name form) to a key name such as "SPACE".
	 * It also holds the "slidepad_1p_wasd" and "slidepad_2p_wasd" flags, and an absent flag means
	 * arrow keys.
	 */
	private SharedPreferences keyconfig;
	
	/**
	 * Shared by both stick dialogs. Each click sets the title and all three buttons again before
	 * create, so nothing from the other stick's dialog carries over.
	 */
	private AlertDialog.Builder dialog;
	
	/**
	 * initialize must come first because initializeLogic uses the views, preferences and listeners
	 * that it sets up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		initialize();
		initializeLogic();
	}
	
	private void initialize() {
		background = findViewById(R.id.background);
		linear21 = findViewById(R.id.linear21);
		linear17 = findViewById(R.id.linear17);
		playerbg = findViewById(R.id.playerbg);
		topbar = findViewById(R.id.topbar);
		url = findViewById(R.id.url);
		linear15 = findViewById(R.id.linear15);
		tools = findViewById(R.id.tools);
		loading_indicator = findViewById(R.id.loading_indicator);
		run = findViewById(R.id.run);
		save = findViewById(R.id.save);
		explore = findViewById(R.id.explore);
		settings = findViewById(R.id.settings);
		player = findViewById(R.id.player);
		// The javascript: URLs loaded in onPageFinished only run when JavaScript is on.
		player.getSettings().setJavaScriptEnabled(true);
		player.getSettings().setSupportZoom(true);
		player.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView _view, String _url, Bitmap _favicon) {
				// While loading, the address box shows the project page address without a trailing
				// slash, and after loading it shows the address with one. For id "123" the box
				// ends in "/123" and then in "/123/".
				if (!projectId.equals("")) {
					url.setText("https://scratch.mit.edu/projects/".concat(projectId));
				}
				super.onPageStarted(_view, _url, _favicon);
			}
			
			@Override
			public void onPageFinished(WebView _view, String _url) {
				// Six zoom-out steps follow every finished load, on top of the initial scale set
				// in initializeLogic.
				for (int i = 0; i < 6; i++) {
					player.zoomOut();
				}
				if (!projectId.equals("")) {
					url.setText("https://scratch.mit.edu/projects/".concat(projectId.concat("/")));
				}
				// Both scripts hide the page's first "full-screen" element. The first script also
				// sets a grey body background that matches the status bar colour 0xffbdbdbd.
				player.loadUrl("javascript:(function(){document.getElementsByClassName(\"full-screen\")[0].style.display= 'none'; document.body.style.backgroundColor\u00a0=\u00a0\"#BDBDBD\";})();");
				player.loadUrl("javascript:(function(){document.getElementsByClassName(\"full-screen\")[0].style.display= 'none';  })();");
				// playerbg starts hidden in initializeLogic. This task shows it and hides the
				// spinner 1200 ms after each finished load, and it posts to the UI thread because
				// a Timer thread must not touch views.
				TimerTask reveal = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								playerbg.setVisibility(View.VISIBLE);
								loading_indicator.setVisibility(View.GONE);
							}
						});
					}
				};
				_timer.schedule(reveal, 1200);
				super.onPageFinished(_view, _url);
			}
		});
		linear12 = findViewById(R.id.linear12);
		controller = findViewById(R.id.controller);
		keyboardinput = findViewById(R.id.keyboardinput);
		multiplemode = findViewById(R.id.multiplemode);
		linear20 = findViewById(R.id.linear20);
		linear19 = findViewById(R.id.linear19);
		downloadspinner = findViewById(R.id.downloadspinner);
		linear8 = findViewById(R.id.linear8);
		linear6 = findViewById(R.id.linear6);
		slidepad_1p = findViewById(R.id.slidepad_1p);
		blank3 = findViewById(R.id.blank3);
		slidepad_2p = findViewById(R.id.slidepad_2p);
		snespad = findViewById(R.id.snespad);
		slidepad_1p_stick = findViewById(R.id.slidepad_1p_stick);
		slidepad_2p_stick = findViewById(R.id.slidepad_2p_stick);
		linear9 = findViewById(R.id.linear9);
		linear10 = findViewById(R.id.linear10);
		linear11 = findViewById(R.id.linear11);
		blue = findViewById(R.id.blue);
		green = findViewById(R.id.green);
		blank2 = findViewById(R.id.blank2);
		red = findViewById(R.id.red);
		yellow = findViewById(R.id.yellow);
		cb1 = findViewById(R.id.cb1);
		cb2 = findViewById(R.id.cb2);
		cb3 = findViewById(R.id.cb3);
		cb4 = findViewById(R.id.cb4);
		keymap = findViewById(R.id.keymap);
		keyconfig = getSharedPreferences("keyconfig", Activity.MODE_PRIVATE);
		dialog = new AlertDialog.Builder(this);
		Configurations = getSharedPreferences("config", Activity.MODE_PRIVATE);
		haptic = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		// Turning map mode on removes the touch listeners of all eight buttons and both sticks.
		// Without them a tap reaches the click listeners, which open _KeyMapper or the stick mode
		// dialog. Turning map mode off reinstalls the listeners through _DefineAllControllers and
		// restores full opacity.
		keymap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (isKeyMapperEnabled) {
					_DefineAllControllers();
					isKeyMapperEnabled = false;
					keymap.setAlpha(1);
				}
				else {
					isKeyMapperEnabled = true;
					showMessage(Strings.get("KEYMAPPER_DESCRIPTION").toString());
					_DisableController(blue);
					_DisableController(green);
					_DisableController(red);
					_DisableController(yellow);
					_DisableController(cb1);
					_DisableController(cb2);
					_DisableController(cb3);
					_DisableController(cb4);
					_DisableController(slidepad_1p_stick);
					_DisableController(slidepad_2p_stick);
					keymap.setAlpha(0.7f);
				}
			}
		});
		
		// An address is reduced to its id by deleting the scheme prefix, the site-and-path prefix
		// and every slash, so ".../projects/123/" gives "123". Any other text is taken as the id
		// as it stands. The activity then restarts itself with that id and no transition
		// animation, and this instance finishes.
		run.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (url.getText().toString().contains("scratch.mit.edu/projects/")) {
					projectId = url.getText().toString().replace("https://", "").replace("scratch.mit.edu/projects/", "").replace("/", "");
				}
				else {
					projectId = url.getText().toString();
				}
				intent.setClass(getApplicationContext(), PlayerActivity.class);
				intent.putExtra("project", projectId);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		// When "disableexplorationmode" is "true", the site opens in an outside viewer. Otherwise
		// MainActivity starts after "noredirect" is stored as "true".
		explore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (Configurations.getString("disableexplorationmode", "").equals("true")) {
					extbrowser.setAction(Intent.ACTION_VIEW);
					extbrowser.setData(Uri.parse("https://scratch.mit.edu/"));
					startActivity(extbrowser);
				}
				else {
					intent.setClass(getApplicationContext(), MainActivity.class);
					Configurations.edit().putString("noredirect", "true").commit();
					startActivity(intent);
				}
			}
		});
		
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), SettingsActivity.class);
				startActivity(intent);
			}
		});
		
		// Opens the download spinner's dropdown; its item listener below handles the choice.
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				downloadspinner.performClick();
			}
		});
		
		// These click listeners fire only when the button's touch listener is gone, as in map
		// mode, or when it returned false, as _DefineController's listener does when the stored
		// key name fails to resolve.
		blue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_KeyMapper(blue);
			}
		});
		
		green.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_KeyMapper(green);
			}
		});
		
		red.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_KeyMapper(red);
			}
		});
		
		yellow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_KeyMapper(yellow);
			}
		});
		
		cb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_KeyMapper(cb1);
			}
		});
		
		cb2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_KeyMapper(cb2);
			}
		});
		
		cb3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_KeyMapper(cb3);
			}
		});
		
		cb4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_KeyMapper(cb4);
			}
		});
		
		// Only the last character of the text is sent. A space becomes KEYCODE_SPACE, and anything
		// else is upper-cased and looked up as a KEYCODE_ field, so "a" sends KEYCODE_A and "7"
		// sends KEYCODE_7. A character with no such field, like ".", throws NoSuchFieldException
		// and shows a toast instead.
		keyboardinput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _charSeq, int _start, int _before, int _count) {
				// Cancelling the pending clear keeps the box filled until 500 ms after the last
				// change. The catch covers the field still being null before the first keystroke.
				try {
					timer.cancel();
				} catch (Exception e) {
					
				}
				// Empty text, from a deletion or from the clear task's setText(""), sends nothing
				// and schedules no new clear.
				if (_charSeq.toString().length() != 0) {
					if (_charSeq.toString().substring(_charSeq.toString().length() - 1, _charSeq.toString().length()).equals(" ")) {
						player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
						// Sleeping here blocks the UI thread for 50 ms between the down and up
						// events.
						SystemClock.sleep(50);
						player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
					}
					else{
						try {
							char ch = _charSeq.toString().toUpperCase().charAt(_charSeq.length() - 1);
							player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.class.getField("KEYCODE_" + ch).getInt(null)));
							SystemClock.sleep(50);
							player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.class.getField("KEYCODE_" + ch).getInt(null)));
						} catch (Exception e) {
							if (_charSeq.length() != 0) {
								char ch = _charSeq.toString().toUpperCase().charAt(_charSeq.length() - 1);
								showMessage("알 수 없는 키코드 (" + ch + ")");
							}
						}
					}
					// A fresh clear task is made for each keystroke, because a cancelled TimerTask
					// cannot be scheduled again.
					timer = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									keyboardinput.setText("");
								}
							});
						}
					};
					_timer.schedule(timer, 500);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence _charSeq, int _start, int _count, int _after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _editable) {
				
			}
		});
		
		// The stick's drag listener always returns true, so this click fires only in map mode,
		// once that listener has been removed. Arrow keys delete the WASD flag and WASD stores
		// "true". Every button then reinstalls the controllers and leaves map mode.
		slidepad_1p_stick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				dialog.setTitle("1P 슬라이드패드 모드");
				dialog.setPositiveButton("방향키", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						keyconfig.edit().remove("slidepad_1p_wasd").commit();
						showMessage("설정 완료");
						_DefineAllControllers();
						isKeyMapperEnabled = false;
						keymap.setAlpha(1);
					}
				});
				dialog.setNegativeButton("WASD", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						keyconfig.edit().putString("slidepad_1p_wasd", "true").commit();
						showMessage("설정 완료");
						_DefineAllControllers();
						isKeyMapperEnabled = false;
						keymap.setAlpha(1);
					}
				});
				dialog.setNeutralButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						_DefineAllControllers();
						isKeyMapperEnabled = false;
						keymap.setAlpha(1);
					}
				});
				dialog.create().show();
			}
		});
		
		// Works like the 1P dialog but takes its title and arrow-key label from Strings, so with
		// the English text the title reads "2P Slidepad Mode".
		slidepad_2p_stick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				dialog.setTitle("2P ".concat(Strings.get("SLIDEPAD").toString().concat(" ".concat(Strings.get("MODE").toString()))));
				dialog.setPositiveButton(Strings.get("ARROW_KEYS").toString(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						keyconfig.edit().remove("slidepad_2p_wasd").commit();
						showMessage(Strings.get("SETTING_COMPLETE").toString());
						_DefineAllControllers();
						isKeyMapperEnabled = false;
						keymap.setAlpha(1);
					}
				});
				dialog.setNegativeButton("WASD", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						keyconfig.edit().putString("slidepad_2p_wasd", "true").commit();
						showMessage(Strings.get("SETTING_COMPLETE").toString());
						_DefineAllControllers();
						isKeyMapperEnabled = false;
						keymap.setAlpha(1);
					}
				});
				dialog.setNeutralButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						_DefineAllControllers();
						isKeyMapperEnabled = false;
						keymap.setAlpha(1);
					}
				});
				dialog.create().show();
			}
		});
		
		// When checked, this hides the button pad and shows the second stick; when unchecked, it
		// does the reverse.
		multiplemode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton _button, boolean _isChecked) {
				if (_isChecked) {
					snespad.setVisibility(View.GONE);
					slidepad_2p.setVisibility(View.VISIBLE);
				} else {
					slidepad_2p.setVisibility(View.GONE);
					snespad.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Positions 0 to 3 open the project as plain (no suffix), .zip, .txt and .json. For
		// example, position 1 with id "123" opens the base followed by "123.zip". Index 4 is the
		// blank label and opens nothing.
		downloadspinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> _parent, View _view, int _position, long _id) {
				URL = "http://getsb2.herokuapp.com/".concat(projectId);
				// Resets the selection to index 4, the blank label's index and the same index that
				// _ConfigureLanguages selects at start, before acting on the chosen position.
				downloadspinner.setSelection(4);
				if (_position == 0) {
					DownloaderIntent.setAction(Intent.ACTION_VIEW);
					DownloaderIntent.setData(Uri.parse(URL));
					startActivity(DownloaderIntent);
				}
				if (_position == 1) {
					DownloaderIntent.setAction(Intent.ACTION_VIEW);
					DownloaderIntent.setData(Uri.parse(URL.concat(".zip")));
					startActivity(DownloaderIntent);
				}
				if (_position == 2) {
					DownloaderIntent.setAction(Intent.ACTION_VIEW);
					DownloaderIntent.setData(Uri.parse(URL.concat(".txt")));
					startActivity(DownloaderIntent);
				}
				if (_position == 3) {
					DownloaderIntent.setAction(Intent.ACTION_VIEW);
					DownloaderIntent.setData(Uri.parse(URL.concat(".json")));
					startActivity(DownloaderIntent);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> _parent) {
				
			}
		});
	}
	
	/**
	 * _ConfigureLanguages runs first because later steps, such as the first-run tip, read Strings,
	 * and because it also installs the download spinner's adapter.
	 */
	private void initializeLogic() {
		_ConfigureLanguages();
		// The status bar colour, task description and top bar elevation use APIs added in
		// Lollipop, so older versions skip them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(0xffbdbdbd);
			setTaskDescription(new ActivityManager.TaskDescription("Scratch Mobile", BitmapFactory.decodeResource(getResources(), R.drawable.scratch_cat_without_body), 0xfff8a31f));
			topbar.setElevation(10.0f);
		}
		// An initial scale of 1 percent, together with a wide viewport and overview mode, makes
		// the page start fully zoomed out to its own width.
		player.setInitialScale(1);
		player.getSettings().setUseWideViewPort(true);
		player.getSettings().setLoadWithOverviewMode(true);
		// The spinner is built in code and added to loading_indicator. Its drawable is mutated
		// first so the black tint does not spread to other progress bars that share it.
		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		loading_indicator.addView(progressBar);
		progressBar.setIndeterminate(true);
		progressBar.getIndeterminateDrawable().mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
		GradientDrawable topbarBackground = new GradientDrawable();
		topbarBackground.setColor(0x33ffffff);
		topbarBackground.setCornerRadius(20);
		topbar.setBackground(topbarBackground);
		// The keyboard's Go action runs the same code as tapping run.
		url.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView _textView, int _actionId, KeyEvent _event) {
				boolean _handled = false;
				if (_actionId == EditorInfo.IME_ACTION_GO) {
					run.performClick();
					_handled = true;
				}
				return _handled;
			}
		});
		keyboardinput.setCursorVisible(false);
		url.setSelectAllOnFocus(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// On the first open the defaults are stored, height "400" and auto-start "true", before
		// the height is parsed below. Without a stored height, parseDouble would get the empty
		// default and throw.
		if (!Configurations.getString("openedPlayerOnce", "").equals("true")) {
			Configurations.edit().putString("openedPlayerOnce", "true").commit();
			Configurations.edit().putString("WebViewHeight", "400").commit();
			Configurations.edit().putString("AutoStart", "true").commit();
			showMessage(Strings.get("PLAYER_HEIGHT_TIP").toString());
		}
		// An extra holding the text "null" leaves projectId empty.
		if (!getIntent().getStringExtra("project").equals("null")) {
			projectId = getIntent().getStringExtra("project");
		}
		// The query carries the id, the stored auto-start flag and light-content=false. For
		// example, id "123" with AutoStart "true" gives
		// "?id=123&auto-start=true&light-content=false".
		player.loadUrl("https://phosphorus.github.io/embed.html?id=".concat(projectId.concat("&auto-start=".concat(Configurations.getString("AutoStart", "").concat("&light-content=false")))));
		player.reload();
		slidepad_2p.setVisibility(View.GONE);
		// The stored dp value is parsed, truncated to an int and converted to pixels. So "400" on
		// a screen of density 2.0 gives 800 px, and "400.9" gives the same.
		WebViewHeight = getDip((int)(Double.parseDouble(Configurations.getString("WebViewHeight", ""))));
		ViewGroup.LayoutParams layoutParams = playerbg.getLayoutParams();
		layoutParams.height = (int) WebViewHeight;
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		playerbg.setLayoutParams(layoutParams);
		// Stays hidden until the reveal task in onPageFinished shows it.
		playerbg.setVisibility(View.GONE);
		is2PModeEnabled = false;
		isKeyMapperEnabled = false;
		// _circularButton casts the current background to ColorDrawable, so each button may go
		// through it only once, while its background is still a plain colour.
		_circularButton(blue);
		_circularButton(green);
		_circularButton(red);
		_circularButton(yellow);
		// Installs the touch listeners that send keys and sets each button's label from its stored
		// key name.
		_DefineAllControllers();
		_changeEditTextColor(url, "000000");
		_changeEditTextColor(keyboardinput, "000000");
	}
	
	/**
	 * The button's label shows the stored key name, with arrows for the DPAD_ names and an empty
	 * label when nothing is mapped. The touch listener reads the name again on each event and
	 * resolves "KEYCODE_" plus the name by reflection, so "SPACE" sends KEYCODE_SPACE and
	 * "DPAD_UP" sends KEYCODE_DPAD_UP.
	 */
	private void _DefineController(final View _view, final WebView _webview) {
		String str = keyconfig.getString(getResources().getResourceName(_view.getId()), "");
		if (str.equals("DPAD_UP")) ((TextView) _view).setText("↑");
		else if (str.equals("DPAD_DOWN")) ((TextView) _view).setText("↓");
		else if (str.equals("DPAD_LEFT")) ((TextView) _view).setText("←");
		else if (str.equals("DPAD_RIGHT")) ((TextView) _view).setText("→");
		else ((TextView) _view).setText(str);
		_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View _v, MotionEvent _event) {
				String key = keyconfig.getString(getResources().getResourceName(_v.getId()), "");
				boolean _ret = false;
				try {
					// Only down and up send keys, and the button is dimmed to 0.7 while held;
					// other actions return false.
					switch (_event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						{
							_webview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.class.getField("KEYCODE_" + key).getInt(null)));
							_view.setAlpha(0.7f);
							_ret = true;
							break;
						}
						
						case MotionEvent.ACTION_UP:
						{
							_webview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.class.getField("KEYCODE_" + key).getInt(null)));
							_view.setAlpha(1);
							_ret = true;
							break;
						}
						
						default:
						{
							break;
						}
					}
				}
				catch (Exception e) {
					// An empty name gives "KEYCODE_", which has no field, so the throw leads to
					// the not-mapped toast. A non-empty unknown name gets the invalid-key toast
					// with the name in it.
					String str = keyconfig.getString(getResources().getResourceName(_v.getId()), "");
					if (str.equals("")) {
						showMessage(Strings.get("NO_KEY_MAPPED").toString());
					}
					else {
						showMessage(Strings.get("INVALID_KEY_MAPPED").toString() + str + Strings.get("INVALID_KEY_MAPPED_DETAIL").toString());
					}
				}
				// A false return, after an exception or for other actions, lets the view handle
				// the event itself. An unresolved key's tap can therefore go on to its click
				// listener and open _KeyMapper.
				return _ret;
			}
		});
	}
	
	/**
	 * Gives each stick a drag listener. The stick follows the finger, its offset from its laid-out
	 * spot is held to about 200 px each way, and moving past 100 px in a direction presses that
	 * direction's key. Releasing recentres the stick and lifts every key of that player.
	 */
	private void _slidepadControl() {
		slidepad_1p_stick.setOnTouchListener(new View.OnTouchListener() {
			PointF DownPT = new PointF(); // 터치 시작 좌표를 저장할 변수
			PointF StartPT = new PointF(); // 아이콘 시작 위치를 저장할 변수
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) { // 이벤트가 일어나면 들어오는 메소드, event에 내용이 담겨있다.
					case MotionEvent.ACTION_DOWN: // 버튼을 눌렀을 때
					DownPT.x = event.getX(); // 터치 시작 x좌표를 기억
					DownPT.y = event.getY(); // 터치 시작 y좌표를 기억
					StartPT = new PointF(slidepad_1p_stick.getX(), slidepad_1p_stick.getY()); // 뷰의 시작 위치를 기억
					break;
					case MotionEvent.ACTION_MOVE: // 버튼이 눌린상태에서 이동시
					// getX is measured from the moving stick, and StartPT is refreshed after each
					// move. So mv is the finger's motion since the last event, and the stick keeps
					// the offset at which it was grabbed.
					PointF mv = new PointF(event.getX() - DownPT.x, event.getY() - DownPT.y); // 이동한 거리
					String held = slidepad_act;
					// 움직인 만큼 버튼을 이동
					slidepad_1p_stick.setX((int) (StartPT.x + mv.x));
					slidepad_1p_stick.setY((int) (StartPT.y + mv.y));
					// Offsets past 201 are pulled back to 200, so values between 200 and 201 pass
					// unchanged; the zone checks below use 201 as their outer bound to match.
					if (201 < slidepad_1p_stick.getTranslationX()) {
						slidepad_1p_stick.setTranslationX(200);
					}
					if (-201 > slidepad_1p_stick.getTranslationX()) {
						slidepad_1p_stick.setTranslationX(-200);
					}
					if (201 < slidepad_1p_stick.getTranslationY()) {
						slidepad_1p_stick.setTranslationY(200);
					}
					if (-201 > slidepad_1p_stick.getTranslationY()) {
						slidepad_1p_stick.setTranslationY(-200);
					}
					// The checks run right, left, down, up, so a diagonal ends on the vertical
					// zone: at (150, 150) the act passes through "1pRight" and ends as "1pDown".
					// An offset of exactly 100 on either axis matches no zone and keeps the
					// previous act.
					if (slidepad_1p_stick.getTranslationX() > 100 && 201 > slidepad_1p_stick.getTranslationX()) {
						if (!slidepad_act.equals("1pRight")) {
							haptic.vibrate(50);
						}
						slidepad_act = "1pRight";
					}
					if (-100 > slidepad_1p_stick.getTranslationX() && slidepad_1p_stick.getTranslationX() > -201) {
						if (!slidepad_act.equals("1pLeft")) {
							haptic.vibrate(50);
						}
						slidepad_act = "1pLeft";
					}
					if (slidepad_1p_stick.getTranslationY() > 100 && 201 > slidepad_1p_stick.getTranslationY()) {
						if (!slidepad_act.equals("1pDown")) {
							haptic.vibrate(50);
						}
						slidepad_act = "1pDown";
					}
					if (-100 > slidepad_1p_stick.getTranslationY() && slidepad_1p_stick.getTranslationY() > -201) {
						if (!slidepad_act.equals("1pUp")) {
							haptic.vibrate(50);
						}
						slidepad_act = "1pUp";
					}
					if (slidepad_1p_stick.getTranslationY() > -100 && 100 > slidepad_1p_stick.getTranslationY() && 100 > slidepad_1p_stick.getTranslationX() && slidepad_1p_stick.getTranslationX() > -100) {
						slidepad_act = "1pNone";
					}
					// Moving straight from one direction to another lifts the held key first.
					if (!slidepad_act.equals(held) && held.matches("1p(Left|Right|Up|Down)")) {
						_slidepadControlAct("1pNone");
					}
					// The current act is sent on every move event, so a held direction repeats its
					// key-down and the centre zone repeats the four key-ups.
					_slidepadControlAct(slidepad_act);
					// Refreshed after clamping, so the next delta starts from where the stick
					// actually stopped.
					StartPT = new PointF(slidepad_1p_stick.getX(), slidepad_1p_stick.getY());
					break;
					// Release puts the stick back at its layout spot and lifts all four keys;
					// slidepad_act keeps its last value.
					case MotionEvent.ACTION_UP:
					slidepad_1p_stick.setTranslationX(0);
					slidepad_1p_stick.setTranslationY(0);
					_slidepadControlAct("1pNone");
					break;
				}
				return true;
			}
		});
		
		// Same as the 1P listener, but with "2p" acts.
		slidepad_2p_stick.setOnTouchListener(new View.OnTouchListener() {
			PointF DownPT = new PointF(); // 터치 시작 좌표를 저장할 변수
			PointF StartPT = new PointF(); // 아이콘 시작 위치를 저장할 변수
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) { // 이벤트가 일어나면 들어오는 메소드, event에 내용이 담겨있다.
					case MotionEvent.ACTION_DOWN: // 버튼을 눌렀을 때
					DownPT.x = event.getX(); // 터치 시작 x좌표를 기억
					DownPT.y = event.getY(); // 터치 시작 y좌표를 기억
					StartPT = new PointF(slidepad_2p_stick.getX(), slidepad_2p_stick.getY()); // 뷰의 시작 위치를 기억
					break;
					case MotionEvent.ACTION_MOVE: // 버튼이 눌린상태에서 이동시
					PointF mv = new PointF(event.getX() - DownPT.x, event.getY() - DownPT.y); // 이동한 거리
					String held = slidepad_act;
					// 움직인 만큼 버튼을 이동
					slidepad_2p_stick.setX((int) (StartPT.x + mv.x));
					slidepad_2p_stick.setY((int) (StartPT.y + mv.y));
					if (201 < slidepad_2p_stick.getTranslationX()) {
						slidepad_2p_stick.setTranslationX(200);
					}
					if (-201 > slidepad_2p_stick.getTranslationX()) {
						slidepad_2p_stick.setTranslationX(-200);
					}
					if (201 < slidepad_2p_stick.getTranslationY()) {
						slidepad_2p_stick.setTranslationY(200);
					}
					if (-201 > slidepad_2p_stick.getTranslationY()) {
						slidepad_2p_stick.setTranslationY(-200);
					}
					if (slidepad_2p_stick.getTranslationX() > 100 && 201 > slidepad_2p_stick.getTranslationX()) {
						if (!slidepad_act.equals("2pRight")) {
							haptic.vibrate(50);
						}
						slidepad_act = "2pRight";
					}
					if (-100 > slidepad_2p_stick.getTranslationX() && slidepad_2p_stick.getTranslationX() > -201) {
						if (!slidepad_act.equals("2pLeft")) {
							haptic.vibrate(50);
						}
						slidepad_act = "2pLeft";
					}
					if (slidepad_2p_stick.getTranslationY() > 100 && 201 > slidepad_2p_stick.getTranslationY()) {
						if (!slidepad_act.equals("2pDown")) {
							haptic.vibrate(50);
						}
						slidepad_act = "2pDown";
					}
					if (-100 > slidepad_2p_stick.getTranslationY() && slidepad_2p_stick.getTranslationY() > -201) {
						if (!slidepad_act.equals("2pUp")) {
							haptic.vibrate(50);
						}
						slidepad_act = "2pUp";
					}
					if (slidepad_2p_stick.getTranslationY() > -100 && 100 > slidepad_2p_stick.getTranslationY() && 100 > slidepad_2p_stick.getTranslationX() && slidepad_2p_stick.getTranslationX() > -100) {
						slidepad_act = "2pNone";
					}
					// Moving straight from one direction to another lifts the held key first.
					if (!slidepad_act.equals(held) && held.matches("2p(Left|Right|Up|Down)")) {
						_slidepadControlAct("2pNone");
					}
					_slidepadControlAct(slidepad_act);
					StartPT = new PointF(slidepad_2p_stick.getX(), slidepad_2p_stick.getY());
					break;
					case MotionEvent.ACTION_UP:
					slidepad_2p_stick.setTranslationX(0);
					slidepad_2p_stick.setTranslationY(0);
					_slidepadControlAct("2pNone");
					break;
				}
				return true;
			}
		});
	}
	
	/**
	 * The "1p" or "2p" part of the act picks which flag decides between WASD and arrow keys. A
	 * direction sends only a key-down, and a None act sends a key-up for all four keys of that
	 * scheme. Both players send to the same WebView, so when they use the same scheme they press
	 * the same keys. An act containing neither prefix does nothing.
	 */
	private void _slidepadControlAct(final String _act) {
		if (_act.contains("1p")) {
			if (keyconfig.getString("slidepad_1p_wasd", "").equals("true")) { /* WASD */
				if (_act.equals("1pLeft")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
				}
				if (_act.equals("1pRight")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
				}
				if (_act.equals("1pUp")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
				}
				if (_act.equals("1pDown")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
				}
				if (_act.equals("1pNone")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_D));
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W));
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S));
				}
			}
			else { /* Arrow keys */
				if (_act.equals("1pLeft")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
				}
				if (_act.equals("1pRight")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
				}
				if (_act.equals("1pUp")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
				}
				if (_act.equals("1pDown")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
				}
				if (_act.equals("1pNone")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
				}
			}
		}
		if (_act.contains("2p")) {
			if (keyconfig.getString("slidepad_2p_wasd", "").equals("true")) { /* WASD */
				if (_act.equals("2pLeft")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
				}
				if (_act.equals("2pRight")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
				}
				if (_act.equals("2pUp")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
				}
				if (_act.equals("2pDown")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
				}
				if (_act.equals("2pNone")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_D));
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W));
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S));
				}
			}
			else { /* Arrow keys */
				if (_act.equals("2pLeft")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
				}
				if (_act.equals("2pRight")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
				}
				if (_act.equals("2pUp")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
				}
				if (_act.equals("2pDown")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
				}
				if (_act.equals("2pNone")) {
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
				}
			}
		}
	}
	
	/**
	 * With no touch listener, a tap reaches the view's click listener.
	 */
	private void _DisableController(View _view) {
		_view.setOnTouchListener(null);
	}
	
	
	/**
	 * Map stores the typed text upper-cased, so "dpad_up" becomes "DPAD_UP". The text is not
	 * checked here, and a blank or unknown name shows its error on the next touch. Each button
	 * restores the touch listeners and leaves map mode, while dismissing the dialog without a
	 * button leaves map mode on.
	 */
	private void _KeyMapper(final View _v) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Strings.get("MAP_KEY").toString());
		final EditText input = new EditText(this);
		builder.setView(input);
		input.setHint(Strings.get("ENTER_A_KEY").toString());
		builder.setPositiveButton(Strings.get("MAP").toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
				keyconfig.edit().putString(getResources().getResourceName(_v.getId()), input.getText().toString().toUpperCase()).commit();
				showMessage(Strings.get("SETTING_COMPLETE").toString());
				_DefineAllControllers();
				isKeyMapperEnabled = false;
				keymap.setAlpha(1);
			}
		});
		builder.setNegativeButton(Strings.get("CANCEL").toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
				_DefineAllControllers();
				isKeyMapperEnabled = false;
				keymap.setAlpha(1);
			}
		});
		builder.setNeutralButton(Strings.get("HELP").toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
				showMessage(Strings.get("KEYMAPPER_HELPMESSAGE").toString());
				_DefineAllControllers();
				isKeyMapperEnabled = false;
				keymap.setAlpha(1);
			}
		});
		builder.show();
	}
	
	
	/**
	 * Copies the plain background colour into a GradientDrawable with 100 px corner rounding.
	 */
	private void _circularButton(final View _view) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(((ColorDrawable)_view.getBackground()).getColor());
		gd.setCornerRadius(100);
		_view.setBackground(gd);
	}
	
	
	/**
	 * With no "Lang" value, the built-in Korean or English text is chosen from the device's
	 * display-language name; otherwise "Lang" is read as a JSON object with the same keys. The
	 * second block applies the text to the views and builds the download list. Both failure paths
	 * remove "Lang" and call this method again, and the retry then takes the built-in branch.
	 */
	private void _ConfigureLanguages() {
		if (Configurations.getString("Lang", "").equals("")) {
			if (Locale.getDefault().getDisplayLanguage().equals("한국어")) {
				Strings.put("OK", "확인");
				Strings.put("CANCEL", "취소");
				Strings.put("HELP", "도움말");
				Strings.put("ENTER_URL_OR_PROJ_ID", "URL 또는 프로젝트 ID 입력");
				Strings.put("OPEN_KEYBOARD", "키보드 열기");
				Strings.put("MODE", "모드");
				Strings.put("KEYMAPPER", "키맵");
				Strings.put("INVALID_KEY_MAPPED", "잘못된 키 값");
				Strings.put("MAP_KEY", "키 지정");
				Strings.put("MAP", "지정");
				Strings.put("SETTING_COMPLETE", "설정 완료");
				Strings.put("ENTER_A_KEY", "키 입력");
				Strings.put("SLIDEPAD", "슬라이드패드");
				Strings.put("ARROW_KEYS", "방향키");
				Strings.put("NO_KEY_MAPPED", "이 키에는 동작이 정의되지 않았습니다.\n이 키의 동작을 정의해 주십시오.");
				Strings.put("INVALID_KEY_MAPPED_DETAIL", "\n이 키의 동작을 재정의해 주십시오.");
				Strings.put("KEYMAPPER_DESCRIPTION", "키 변경을 원하시는 버튼을 눌러주십시오.");
				Strings.put("KEYMAPPER_HELPMESSAGE", "위쪽 방향키: DPAD_UP\n아래쪽 방향키: DPAD_DOWN\n왼쪽 방향키: DPAD_LEFT\n오른쪽 방향키: DPAD_RIGHT\n엔터: ENTER\n스페이스: SPACE\n탭: TAB\n백스페이스: DEL\nESC: ESCAPE\n알파벳/숫자 한글자: 해당 키\n\n참고: 안드로이드 개발자 사이트에서 더 많은 키 코드를 참고실 수 있습니다!");
				Strings.put("COPIED", "JSON이 복사되었습니다.");
				Strings.put("NORMAL", "일반");
				Strings.put("ZIP_FILE", "Zip 파일");
				Strings.put("PROJECT_SUMMARY", "프로젝트 통계");
				Strings.put("JSON_DATA", "JSON 데이터");
				Strings.put("PLAYER_HEIGHT_TIP", "만약 플레이어 화면 크기가 어색하다면, 설정에서 화면 높이를 조절해 주시기 바랍니다.");
			}
			else {
				Strings.put("OK", "OK");
				Strings.put("CANCEL", "Cancel");
				Strings.put("HELP", "Help");
				Strings.put("ENTER_URL_OR_PROJ_ID", "Enter URL or Project ID");
				Strings.put("OPEN_KEYBOARD", "Open Keyboard");
				Strings.put("MODE", "Mode");
				Strings.put("KEYMAPPER", "Map");
				Strings.put("INVALID_KEY_MAPPED", "Invalid Key Mapped");
				Strings.put("MAP_KEY", "Map a Key");
				Strings.put("MAP", "Map");
				Strings.put("SETTING_COMPLETE", "Complete");
				Strings.put("ENTER_A_KEY", "Enter a Key");
				Strings.put("SLIDEPAD", "Slidepad");
				Strings.put("ARROW_KEYS", "Arrow Keys");
				Strings.put("NO_KEY_MAPPED", "No action was defined for this key.\nPlease define an action for this key.");
				Strings.put("INVALID_KEY_MAPPED_DETAIL", "\nPlease redefine an action for this key.");
				Strings.put("KEYMAPPER_DESCRIPTION", "Tap a key that you want to define an action.");
				Strings.put("KEYMAPPER_HELPMESSAGE", "↑: DPAD_UP\n↓: DPAD_DOWN\n←: DPAD_LEFT\n→: DPAD_RIGHT\nENTER\nSPACE\nTAB\nBackspace: DEL\nESC: ESCAPE\nOne character of alphabet/number: 해당 키\n\nYou can see more key codes from the Android developers page!");
				Strings.put("COPIED", "Copied JSON");
				Strings.put("NORMAL", "Normal");
				Strings.put("ZIP_FILE", "Zip File");
				Strings.put("PROJECT_SUMMARY", "Project Summary");
				Strings.put("JSON_DATA", "JSON Data");
				Strings.put("PLAYER_HEIGHT_TIP", "If the size of the player screen is wierd, try changing player height from settings.");
			}
		}
		else {
			try {
				 // Gson fills a HashMap<String,Object>, so values that are numbers or nested
				 // objects still reach the toString calls below.
				 Strings = (new Gson()).fromJson(Configurations.getString("Lang", ""), new TypeToken<HashMap<String,Object>>(){}.getType());
			} catch (Exception e) {
				// On a parse failure "Lang" is removed and the built-in text is loaded instead, for
				// this start and the next.
				if (Locale.getDefault().getDisplayLanguage().equals("한국어")) {
					showMessage("오류: 불러온 사용자 언어가 잘못되었습니다.\n사용자 언어를 제거합니다.");
				}
				else {
					showMessage("Error: Imported custom language is invalid.\nThe custom language will be removed.");
				}
				Configurations.edit().remove("Lang").commit();
				_ConfigureLanguages();
				// Returning here keeps this call from applying the bad map after the retry has
				// already applied the built-in one.
				return;
			}
		}
		// A custom language missing any key used here throws, and the catch swaps in the built-in
		// text.
		try {
			// With "AutoCopyMode" on, the current text map goes to the clipboard as JSON, the same
			// form that "Lang" is read from.
			if (Configurations.getString("AutoCopyMode", "").equals("true")) {
				final ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
				final ClipData clip = ClipData.newPlainText("clipboard", (new Gson()).toJson(Strings));
				clipboard.setPrimaryClip(clip);
				showMessage(Strings.get("COPIED").toString());
			}
			url.setHint(Strings.get("ENTER_URL_OR_PROJ_ID").toString());
			keyboardinput.setHint(Strings.get("OPEN_KEYBOARD").toString());
			multiplemode.setText("2P ".concat(Strings.get("MODE").toString()));
			keymap.setText(Strings.get("KEYMAPPER").toString());
			// Each label gets three leading spaces and its file type, such as "   Zip File (.zip)"
			// in English.
			download.add("   ".concat(Strings.get("NORMAL").toString().concat(" (.sb2)")));
			download.add("   ".concat(Strings.get("ZIP_FILE").toString().concat(" (.zip)")));
			download.add("   ".concat(Strings.get("PROJECT_SUMMARY").toString().concat(" (.txt)")));
			download.add("   ".concat(Strings.get("JSON_DATA").toString().concat(" (.json)")));
			download.add("");
			// getCount returns size minus one, which is 4, so the blank fifth label is left out of
			// the list, and the selection below points at that blank label.
			final int listsize = download.size() - 1;
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, download) {
				@Override
				public int getCount (){
					return (listsize);
				}
			};
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			downloadspinner.setAdapter(adapter);
			downloadspinner.setSelection(listsize);
		} catch (Exception e) {
			if (Locale.getDefault().getDisplayLanguage().equals("한국어")) {
				showMessage("오류: 불러온 사용자 언어가 잘못되었습니다.\n사용자 언어를 제거합니다.");
			}
			else {
				showMessage("Error: Imported custom language is invalid.\nThe custom language will be removed.");
			}
			Configurations.edit().remove("Lang").commit();
			// The map and the list start over, so the retry does not add its labels after ones
			// already added before the failure.
			Strings = new HashMap<>();
			download.clear();
			_ConfigureLanguages();
		}
	}
	
	
	/**
	 * Reinstalls the touch listeners that map mode removed and refreshes the button labels; the
	 * sticks get new listeners with fresh touch points.
	 */
	private void _DefineAllControllers() {
		_DefineController(blue, player);
		_DefineController(green, player);
		_DefineController(red, player);
		_DefineController(yellow, player);
		_DefineController(cb1, player);
		_DefineController(cb2, player);
		_DefineController(cb3, player);
		_DefineController(cb4, player);
		_slidepadControl();
	}
	
	
	/**
	 * Tints the field's background with the given hex colour, then reaches private TextView and
	 * editor fields by reflection to tint the cursor drawable. Any exception, such as a field not
	 * being found, is swallowed and the remaining steps are skipped.
	 */
	private void _changeEditTextColor(final TextView _view, final String _color) {
		try {
			_view.getBackground().mutate().setColorFilter(Color.parseColor("#"+_color), PorterDuff.Mode.SRC_ATOP);
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			int mCursorDrawableRes = f.getInt(_view);
			Field fEditor = TextView.class.getDeclaredField("mEditor");
			fEditor.setAccessible(true);
			Object editor = fEditor.get(_view);
			Drawable drawable = this.getDrawable(mCursorDrawableRes);
			drawable.setColorFilter(Color.parseColor("#" + _color), PorterDuff.Mode.SRC_IN);
			// The editor field takes an array of two drawables, and both slots get the same tinted
			// one.
			Drawable[] drawables = {drawable, drawable};
			Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
			fCursorDrawable.setAccessible(true);
			fCursorDrawable.set(editor, drawables);
		} catch (final Exception e) {
		}
	}
	
	
	/**
	 * Shows a short toast through the application context.
	 */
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
	
	/**
	 * Both ends are inclusive: (1, 6) gives nextInt(6) plus 1, a value from 1 to 6.
	 */
	private int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	/**
	 * Only positions whose checked value is true are returned, as doubles in ascending key order.
	 */
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	/**
	 * Converts dp to pixels for this display; for example, 400 dp at density 2.0 is 800 px.
	 */
	private float getDip(int _input){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	private int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	private int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
