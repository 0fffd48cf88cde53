/*
 * Shows an instruction screen for playlists: a hand image, an instruction text and an OK label,
 * with both texts drawn in a font bundled in the app's assets. Tapping OK or pressing back writes
 * the value "one_time" under PREFS_PLAYLIST_INSTRUCTION_ONE_TIME in the private preferences file
 * and then closes the screen, so either way out records that the screen was seen.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Playlist_instruction extends Activity {

	/* application preferences */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_PLAYLIST_INSTRUCTION_ONE_TIME = "prefsPlaylistInstructionOneTime";
	public static final String PREFS_CURRENT = "prefsCurrent";
	SharedPreferences pref;
	
	TextView t_messaggi=null;
	TextView t_OK=null;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.playlist_instruction);
		
		ImageView imageView = (ImageView ) findViewById( R.id.hand);
		imageView.setBackgroundResource(R.drawable.long_click);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/instruction.ttf");
		
		t_messaggi=(TextView)findViewById(R.id.instruction);
		t_messaggi.setText(R.string.playlist_instruction);
		t_OK=(TextView)findViewById(R.id.OK);
		
		t_messaggi.setTypeface(tf);
		t_OK.setTypeface(tf);
				
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.e("log_tag", "[Player] - OnResume");
		// The preferences are loaded here, not in onCreate, so the OK listener below reads a
		// filled pref field whenever the screen is visible.
		this.pref = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String mes_ok = getString(R.string.ver);
		
		// The listener is replaced on every resume; commit writes synchronously, so the marker is
		// stored before finish closes the activity.
		t_OK.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        if (pref != null) {
				SharedPreferences.Editor editor_popup = pref.edit();
				editor_popup.putString(PREFS_PLAYLIST_INSTRUCTION_ONE_TIME,"one_time");
				editor_popup.commit();
			//torno indietro
	        finish(); 
			}
	        }
		});
		
	}

	@Override
	public void onBackPressed() {
			
		// Back re-reads the preferences itself and stores the same marker as OK; the super call
		// afterwards is what actually finishes the activity.
		this.pref = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor_popup = pref.edit();
			editor_popup.putString(PREFS_PLAYLIST_INSTRUCTION_ONE_TIME,"one_time");
			editor_popup.commit();
		}
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
