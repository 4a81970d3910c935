/*
 * Shows an error log that arrives in the "error" intent extra, in a selectable text view titled in
 * Korean or English according to the device locale. onCreate binds the views first and then
 * applies window colors, the version lookup and the texts. The options menu adds four actions by
 * title, and onOptionsItemSelected matches those same titles to open settings, copy the log,
 * restart at MainActivity or close this screen. The remaining private helpers cover toasts, view
 * positions, random numbers, checked list rows and display metrics.
 */
package com.torbelia.scratchmobile.yoon2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class DebugActivity extends Activity {
	
	private String EmailText = "";
	private String version = "";
	
	/**
	 * Shared by the settings and restart actions; each one calls setClass before starting it,
	 * which replaces the earlier target.
	 */
	private Intent intent = new Intent();
	
	private TextView textview1;
	private HorizontalScrollView hscroll1;
	private ScrollView vscroll1;
	private TextView log;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.debug);
		// Must run before initializeLogic, which dereferences log and textview1.
		initialize();
		initializeLogic();
	}
	
	private void initialize() {
		textview1 = findViewById(R.id.textview1);
		hscroll1 = findViewById(R.id.hscroll1);
		vscroll1 = findViewById(R.id.vscroll1);
		log = findViewById(R.id.log);
	}
	
	private void initializeLogic() {
		// The status bar color and task description calls are Lollipop APIs, so older devices keep
		// the default window styling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(0xFFF8A31F);
			getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFF8A31F));
			setTaskDescription(new ActivityManager.TaskDescription("Scratch Mobile", android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.scratch_cat_without_body) , 0xFFF8A31F));
		}
		// Keeps the literal text "null" as the version if the package lookup throws.
		version = "null";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		log.setTextIsSelectable(true);
		// getDisplayLanguage names the language in the default locale itself, so a Korean locale
		// yields "한국어". In the English branch, textview1 keeps the text set by the layout.
		if (Locale.getDefault().getDisplayLanguage().equals("한국어")) {
			setTitle("오류");
			textview1.setText("오류 로그");
		}
		else {
			setTitle("Error");
		}
		// getStringExtra returns null when the launching intent carries no "error" extra.
		log.setText(getIntent().getStringExtra("error"));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		if (Locale.getDefault().getDisplayLanguage().equals("한국어")) {
			menu.add("설정 열기").setIcon(R.drawable.ic_settings_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add("로그 복사").setIcon(R.drawable.ic_content_copy_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add("앱 재시작").setIcon(R.drawable.ic_rotate_right_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add("앱 종료").setIcon(R.drawable.ic_close_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		else {
			menu.add("Open Settings").setIcon(R.drawable.ic_settings_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add("Copy Log").setIcon(R.drawable.ic_content_copy_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add("Restart App").setIcon(R.drawable.ic_rotate_right_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add("Exit App").setIcon(R.drawable.ic_close_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		// Returning true makes the four added items appear.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem _item){
		String _title = _item.getTitle().toString();
		
		// Dispatch is by visible title, so each case string must match a menu.add label exactly.
		// Any title that matches none falls through to the superclass.
		switch (_title) {
			case "설정 열기":
			intent.setClass(getApplicationContext(), SettingsActivity.class);
			startActivity(intent);
			return true;
			case "로그 복사":
			((android.content.ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard", log.getText().toString()));
			return true;
			case "앱 재시작":
			// Starts MainActivity and then finishes this activity, so pressing back does not
			// return to the error screen.
			intent.setClass(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
			return true;
			case "앱 종료":
			// Closes only this activity.
			finish();
			return true;
			case "Open Settings":
			intent.setClass(getApplicationContext(), SettingsActivity.class);
			startActivity(intent);
			return true;
			case "Copy Log":
			((android.content.ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard", log.getText().toString()));
			return true;
			case "Restart App":
			intent.setClass(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
			return true;
			case "Exit App":
			finish();
			return true;
		}
		return super.onOptionsItemSelected(_item);
	}
	
	private void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * getLocationInWindow fills index 0 with x and index 1 with y.
	 */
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
		// Both bounds are inclusive: with min 1 and max 3, nextInt(3) gives 0 to 2, and adding 1
		// gives 1 to 3.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	/**
	 * Walks the sparse array entries and keeps only keys whose value is true, since the array can
	 * also hold rows stored as false. Each kept row position is returned as a double.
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
	
	private float getDip(int _input){
		// Scales dp by the screen density; at density 2.0, an input of 16 gives 32.0 pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	private int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	private int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
}
