/*
 * Shows an instruction screen (an image plus text in a font loaded from assets) and records that
 * it has been seen. Tapping OK or pressing back stores "one_time" under
 * prefsConfigSecondInstructionOneTime, which other screens can read to skip it. onCreate must run
 * before onResume because the OK click listener needs t_OK.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Config_second_instruction extends Activity{
	
	/* Costanti per salvataggio Shared Preference di memorizzazione */
	public static final String PREFS_NAME = "MyPrefsFile";
    public static final String PREFS_CURRENT = "prefsCurrent";
    /**
     * The only value ever stored under this key is the marker "one_time".
     */
    public static final String PREFS_CONFIG_SECOND_INSTRUCTION_ONE_TIME = "prefsConfigSecondInstructionOneTime";
	
    //Riferimento alle preference
    SharedPreferences pref = null;
    //Etichette
  	TextView t_messaggi = null;
  	TextView t_OK = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swipe_instruction);

		//Recupero la gif di riferimento
		ImageView image_instruction = (ImageView) findViewById(R.id.hand);
		image_instruction.setBackgroundResource(R.drawable.long_click);
		
		//Impostazione del font
		Typeface tf=Typeface.createFromAsset(getAssets(),"fonts/instruction.ttf");
		t_messaggi = (TextView) findViewById(R.id.instruction);
		t_messaggi.setText(R.string.room_picture_instruction);
		t_OK = (TextView) findViewById(R.id.OK);
		t_messaggi.setTypeface(tf);
		t_OK.setTypeface(tf);
			
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("log_tag","[Config_second] - OnResume");
		
		//Ripresa delle Shared Preference
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				
		//Controllo al click
		t_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is committed before finish(), so it is stored before the screen closes.
				// If pref were null, the tap would do nothing.
				if(pref != null){
					SharedPreferences.Editor editor_popup = pref.edit();
					editor_popup.putString(PREFS_CONFIG_SECOND_INSTRUCTION_ONE_TIME,"one_time");
					editor_popup.commit();
					finish();
				}	
			}
		});
		
	}
	
	/*** Gestione del back button ***/
	@Override
	public void onBackPressed() {
		
		// Ripresa delle Shared Preference
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		//Devo inserire che ho visualizzato il popup e non lo voglio vedere piu' prima di cancellare il setting
		if(pref != null){
			// The flag is written before super.onBackPressed() finishes the activity, so leaving
			// by back also marks the screen as seen.
			SharedPreferences.Editor editor_popup = pref.edit();
			editor_popup.putString(PREFS_CONFIG_SECOND_INSTRUCTION_ONE_TIME,"one_time");
			editor_popup.commit();
		}
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}

}
