package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
* L'activity Config_first_instruction è l'activity responsabile della prima istruzione della modifica del menù.
*/

public class Config_first_instruction extends Activity{
	
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_CURRENT="prefsCurrent";

	public static final String PREFS_CONFIG_FIRST_INSTRUCTION_ONE_TIME="prefsConfigFirstInstructionOneTime";
	public static final String PREFS_CONFIG_SECOND_INSTRUCTION_ONE_TIME="prefsConfigSecondInstructionOneTime";

	SharedPreferences pref;
	
	TextView t_messaggi=null;
	TextView t_OK=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swipe_instruction);
		
		ImageView hand=(ImageView)findViewById(R.id.hand);
		hand.setBackgroundResource(R.drawable.single_click);
		
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/instruction.ttf");

		t_messaggi=(TextView)findViewById(R.id.instruction);
		t_messaggi.setText(R.string.automatic_instruction);
		
		
		t_OK=(TextView)findViewById(R.id.OK);
		
		t_messaggi.setTypeface(tf);
		t_OK.setTypeface(tf);

	}

   
 /**
 * Esegue azioni relative al ripristino di questo activity.
 **/
	@Override
    protected void onResume()
    {
    	super.onResume();
      	pref=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);	 
 	 	 
      	if (pref!=null){
      		SharedPreferences.Editor editor_popup= pref.edit();
      		String instruction_one_time_string="none";
      		editor_popup.putString(PREFS_CONFIG_SECOND_INSTRUCTION_ONE_TIME, instruction_one_time_string);
      		editor_popup.commit();
      	}
      	
      	t_OK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (pref!=null){

					SharedPreferences.Editor editor_popup= pref.edit();
					//la istruzione è stata vista e si pone il valore "one_time"===>> d'ora in poi non verra piu visualizzata										
					String instruction_one_time_string="one_time";
					editor_popup.putString(PREFS_CONFIG_FIRST_INSTRUCTION_ONE_TIME, instruction_one_time_string);
					editor_popup.commit();

					//recupera il valore "Second_instruction_one_time" per capire se vedere o meno la seconda istruzione...
					String instruction_one_time=pref.getString(PREFS_CONFIG_SECOND_INSTRUCTION_ONE_TIME,null);
					
					//se la seconda istruzione non è ancora stata vista, la si mostra...
					if  (instruction_one_time==null || instruction_one_time.compareTo("one_time") != 0){
						
						Intent intent = new Intent(Config_first_instruction.this, Config_second_instruction.class);
						startActivity(intent);

					}				
				
					Config_first_instruction.this.finish();
					
				}			
			}
		});
		

    } 
	 
	@Override
	public void onBackPressed() {

		pref=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String ver=getString(R.string.ver);
		
		if (pref!=null){
			SharedPreferences.Editor editor_popup= pref.edit();
			//la istruzione è stata vista e si pone il valore "one_time"===>> d'ora in poi non verra piu visualizzata										
			String instruction_one_time_string="one_time";
			editor_popup.putString(PREFS_CONFIG_FIRST_INSTRUCTION_ONE_TIME, instruction_one_time_string);
			editor_popup.commit();
		}
		
		//recupera il valore "Second_instruction_one_time" per capire se vedere o meno la seconda istruzione...
		String instruction_one_time=pref.getString(PREFS_CONFIG_SECOND_INSTRUCTION_ONE_TIME,null);
		
		//se la seconda istruzione non è ancora stata vista, la si mostra...
		if  (instruction_one_time==null || instruction_one_time.compareTo("one_time") != 0){
			
			Intent intent = new Intent(Config_first_instruction.this, Config_second_instruction.class);
			startActivity(intent);

		}	
		
		Config_first_instruction.this.finish();
				
	}
	 
	 @Override 
	 public void onDestroy() {	

		super.onDestroy(); 
	}


}
