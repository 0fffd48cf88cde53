/*
 * Shows a grid of apartment choices whose rows are sized to the visible screen. When a tile is
 * tapped, the code saves the chosen slot number in shared preferences and opens the matching
 * configuration screen. onCreate reads the display size and subtracts the status and navigation
 * bar heights to work out a row height. It passes that height to the grid adapter, then wires the
 * click handler that maps positions 0 to 4 to slots 1 to 5.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;

public class Apartment_1 extends Activity{
	
	/**
	 * The same preferences file name is used by the instruction screens, so they all read and
	 * write one shared store.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Holds the tapped slot as a one-based string, from "1" to "5".
	 */
	public static final String PREFS_STATUS="prefsStatus";
	
	public static final String PREFS_NM1 = "prefsname1";
	public static final String PREFS_NM2 = "prefsname2";
	public static final String PREFS_NM3 = "prefsname3";
	public static final String PREFS_NM4 = "prefsname4";
	public static final String PREFS_NM5 = "prefsname5";
		

	GridView gv;
	SharedPreferences pref;
	private MyJSONArrayAdapter_apartment_1_grid gridAdapter;
	
	


	@Override
	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		String log_tag = "log_tag";
		Log.i(log_tag, "Apartment_1");
	
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height= display.getHeight();

		int densityDpi = getResources().getDisplayMetrics().densityDpi;

		Log.i(log_tag, "screen: "+densityDpi);

		setContentView(R.layout.apartment_2);
		getActionBar().setIcon(R.drawable.logo);
	
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		gv = (GridView)findViewById(R.id.gridView1); 


		int height_row;

		// Portrait fits three rows and landscape two. For example, a height of 1920 with a 75 px
		// status bar and a 144 px navigation bar gives (1920-75-144)/3 = 567.
		if (height > width)
			height_row = (height- getStatusBarHeight() - getNavigationBarHeight())/3;
		else 
			height_row = (height- getStatusBarHeight() - getNavigationBarHeight())/2;

		gridAdapter = new MyJSONArrayAdapter_apartment_1_grid(this, height_row,6); 

		gv.setAdapter(gridAdapter); 



		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos,
					long id) {

				// Position n stores slot n+1. Taps on positions past 4 match no branch and do
				// nothing.
				if (pos==0) {

					SharedPreferences.Editor editor= pref.edit();
					String a="1";
					editor.putString(PREFS_STATUS, a);
					// commit writes synchronously, so the slot is stored before the next activity
					// is started.
					editor.commit();

					Intent intent = new Intent(Apartment_1.this, Config_1_activity_general.class);

					startActivity(intent);
				}
				else if (pos==1) {
					SharedPreferences.Editor editor= pref.edit();
					String a="2";
					editor.putString(PREFS_STATUS, a);
					editor.commit();

					Intent intent = new Intent(Apartment_1.this, Config_2_activity_general.class);
					startActivity(intent);

				}
				else if (pos==2) {
					SharedPreferences.Editor editor= pref.edit();
					String a="3";
					editor.putString(PREFS_STATUS, a);
					editor.commit();
					Intent intent = new Intent(Apartment_1.this, Config_3_activity_general.class);
					startActivity(intent);
				}
				else if (pos==3) {
					SharedPreferences.Editor editor= pref.edit();
					String a="4";
					editor.putString(PREFS_STATUS, a);
					editor.commit();
					Intent intent = new Intent(Apartment_1.this, Config_4_activity_general.class);
					startActivity(intent);
				}

				else if (pos==4) {
					SharedPreferences.Editor editor= pref.edit();
					String a="5";
					editor.putString(PREFS_STATUS, a);
					editor.commit();
					Intent intent = new Intent(Apartment_1.this, Config_5_activity_general.class);
					startActivity(intent);
				}
			}
		});
		
	}


	/**
	 * Returns 0 when the platform has no status_bar_height dimension.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public int getNavigationBarHeight() {

		// On devices with a hardware menu key, the navigation bar is counted as 0 even if the
		// dimension exists.
		boolean menu = ViewConfiguration.get(this).hasPermanentMenuKey();

		int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0 && !menu) {
			return getResources().getDimensionPixelSize(resourceId);
		}
		else return 0;
	}









}
