/*
 * Binds each settings control to a string in the private "config" preferences and writes every
 * change back at once with commit. onCreate inflates the layout, initialize looks up the views and
 * attaches the three button handlers, and initializeLogic fills each control from its stored value
 * before attaching its change listener. Because the listener is added after setChecked, restoring
 * a value on open never triggers a write. The height and language buttons confirm with a short
 * toast in the device language, while switches save silently.
 */
package com.torbelia.scratchmobile.yoon2;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import java.util.Locale;

/**
 * Edits the settings that MainActivity and PlayerActivity read from the "config" preferences.
 * Switches store "true" or remove their key, except AutoStart, which the player puts into its
 * embed address as "true" or "false".
 */
public class SettingsActivity extends Activity {

	private Switch startfrom;
	private Switch disableexploremode;
	private EditText playerheight;
	private Button setheight;
	private Switch autostart;
	private Button importlang;
	private Button removelang;
	private Switch autocopymode;

	/**
	 * Every value here is stored as a string, switch states included, so readers compare against
	 * the text "true" rather than reading booleans.
	 */
	private SharedPreferences Configurations;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.settings);
		// initialize must run first, because initializeLogic reads the view fields and
		// Configurations that it assigns.
		initialize();
		initializeLogic();
	}

	private void initialize() {
		startfrom = findViewById(R.id.startfrom);
		disableexploremode = findViewById(R.id.disableexploremode);
		playerheight = findViewById(R.id.playerheight);
		setheight = findViewById(R.id.setheight);
		autostart = findViewById(R.id.autostart);
		importlang = findViewById(R.id.importlang);
		removelang = findViewById(R.id.removelang);
		autocopymode = findViewById(R.id.autocopymode);
		Configurations = getSharedPreferences("config", Activity.MODE_PRIVATE);

		setheight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The raw text is stored as typed, and the player reads it when it starts.
				Configurations.edit().putString("WebViewHeight", playerheight.getText().toString()).commit();
				_complete();
			}
		});

		importlang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// With an empty clipboard nothing is stored and no toast appears.
				if (clipboard.hasPrimaryClip()) {
					// Only the first clip item is used, and coerceToText turns a non-text item
					// into text. The whole string becomes the custom language table and is not
					// parsed here.
					Configurations.edit().putString("Lang", clipboard.getPrimaryClip().getItemAt(0).coerceToText(getApplicationContext()).toString()).commit();
					_complete();
				}
			}
		});

		removelang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Removing the key, rather than storing an empty string, lets the screens fall
				// back to their built-in text.
				Configurations.edit().remove("Lang").commit();
				_complete();
			}
		});
	}

	private void initializeLogic() {
		_bindSwitch(startfrom, "startfromplayer");
		_bindSwitch(disableexploremode, "disableexplorationmode");
		_bindSwitch(autocopymode, "AutoCopyMode");
		playerheight.setText(Configurations.getString("WebViewHeight", ""));
		// Only the exact string "true" checks the switch, so a missing key shows it off.
		autostart.setChecked(Configurations.getString("AutoStart", "").equals("true"));
		autostart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton _button, boolean _isChecked) {
				// Unlike the other switches, off is stored as "false" instead of removing the key,
				// and the player copies this string into its embed address.
				Configurations.edit().putString("AutoStart", String.valueOf(_isChecked)).commit();
			}
		});
	}

	/**
	 * Shows whether _key holds "true"; switching on stores "true", switching off removes the key.
	 */
	private void _bindSwitch(final Switch _view, final String _key) {
		// Any stored value other than exactly "true", including a missing key, shows the switch
		// off.
		_view.setChecked(Configurations.getString(_key, "").equals("true"));
		_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton _button, boolean _isChecked) {
				if (_isChecked) {
					Configurations.edit().putString(_key, "true").commit();
				}
				else {
					Configurations.edit().remove(_key).commit();
				}
			}
		});
	}

	private void _complete() {
		// This compares the display name of the default locale with the Korean language name, and
		// every other locale gets the English message.
		if (Locale.getDefault().getDisplayLanguage().equals("한국어")) {
			showMessage("설정 완료");
		}
		else {
			showMessage("Complete");
		}
	}

	private void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
}
