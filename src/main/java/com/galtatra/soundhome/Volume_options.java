/*
 * Lets the user view and change the volume settings of a networked player through a socket to the
 * IP address of the currently chosen room, and lets the hardware volume keys set that player's
 * volume. onCreate picks the room's IP from preferences. onResume opens the socket and, once it
 * connects, sends a getUiConfig request; the pushUiConfig reply fills the JSON fields, and the
 * radio buttons, toggle, spinners and switch are then populated on the UI thread. The next menu
 * action copies the widget states back into those same fields, and start_send_configuration sends
 * them as one saveVolumeOptions call. pushState replies keep volume_ok current for the volume
 * keys.
 */
package com.galtatra.soundhome;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import io.socket.emitter.Emitter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Volume_options extends Activity 
{
	/**
	 * Reassigned in onResume and before every write, so it always points at the PREFS_NAME file.
	 */
	SharedPreferences pref;
	// Standard preference file name
  	public static final String PREFS_NAME = "MyPrefsFile";
  	/**
  	 * PREFS_CURRENT holds "1" to "5" and selects which prefsIpN/prefsnameN pair onCreate reads;
  	 * the code below uses the literal key strings, which equal these constants.
  	 */
  	public static final String PREFS_CURRENT = "prefsCurrent";
  	public static final String PREFS_IP1 = "prefsIp1";
  	public static final String PREFS_IP2 = "prefsIp2";
  	public static final String PREFS_IP3 = "prefsIp3";
  	public static final String PREFS_IP4 = "prefsIp4";
  	public static final String PREFS_IP5 = "prefsIp5";
  	public static final String PREFS_NAS_IP = "prefsNASip";
  	public static final String PREFS_NAS_folder = "prefsNASfolder";
  	public static final String PREFS_NAS_name = "prefsNASfolder";
  	public static final String PREFS_NM1 = "prefsname1";
  	public static final String PREFS_NM2 = "prefsname2";
  	public static final String PREFS_NM3 = "prefsname3";
  	public static final String PREFS_NM4 = "prefsname4";
  	public static final String PREFS_NM5 = "prefsname5";
  	public static final String PREFS_PASS = "prefsNASpassword";
  	public static final String PREFS_USER = "prefsNASuser";
  	/**
  	 * Holds the one-click step parsed from the volumesteps option; onResume reads it back into
  	 * volume_step with a default of 1.
  	 */
  	public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
    /**
     * Checked state maps to type_mixer: hw gives "Hardware", sw gives "Software", and none or
     * anything else gives "None".
     */
    RadioButton hw = null;
    RadioButton sw = null;
    RadioButton none = null;
    TextView small_line_1 = null;
    /**
     * Built only in doInBackground, from type_mixer, just before sending.
     */
    JSONObject mixer_type = null;
    /**
     * Filled from the server's mixer_type value label; the "Hardware" default checks hw when the
     * reply has no mixer_type item.
     */
    String type_mixer = "Hardware";
    /**
     * Checked means a linear curve: after loading it mirrors volume_curve_mode_current, and on
     * send it decides curve_mode.
     */
    ToggleButton volume_curve_mode = null;
    boolean volume_curve_mode_current = false;
    TextView small_line_2 = null;
    /**
     * After loading it holds the server's raw value, for example "linear". The menu handler
     * overwrites it with "Linear" or "Natural", which is the form doInBackground compares.
     */
    String curve_mode = "Natural";
    JSONObject volume_curve_mode_object = null;
    
    String ip_str_global = "";
    String name_stanza = "";
    int volume_step = 1;
    /**
     * Last volume from pushState, moved locally by the volume keys and clamped to 0..100 before it
     * is sent.
     */
    volatile int volume_ok;
    /**
     * Set when a volume is sent and cleared when the next pushState arrives, so further key
     * releases send nothing until the player answers.
     */
    volatile boolean dontclick = false; 
    
    TextView small_line_3 = null;
    TextView small_line_4 = null;
    TextView small_line_5 = null;
    TextView small_line_6 = null;
    
    /**
     * Raw "options" arrays from the server. The spinner lists are built in the same order, so a
     * spinner position indexes straight into these arrays.
     */
    JSONArray mixer_control_name_total = null;
    JSONArray default_startup_volume_total = null;
    JSONArray max_volume_level_total = null;
    JSONArray one_click_volume_steps_total = null;
    
    Spinner spinner_mixer_control_name;
    Spinner spinner_default_startup_volume;
    Spinner spinner_max_volume_level;
    Spinner spinner_one_click_volume_steps;
    
    /**
     * Label lists backing the spinner adapters; each one is cleared before it is refilled, so
     * repeated loads don't duplicate entries.
     */
    ArrayList<String> spinner_mixer_control_name_list = new ArrayList<String>(); 
    ArrayList<String>  spinner_default_startup_volume_list = new ArrayList<String>();
    ArrayList<String>  spinner_max_volume_level_list = new ArrayList<String>();
    ArrayList<String>  spinner_one_click_volume_steps_list = new ArrayList<String>();
    
    /**
     * Currently selected option objects. They start from the server's "value" and are replaced by
     * the options entry at the chosen spinner position; each is written into the send payload as
     * its JSON text.
     */
    JSONObject mixer_control_name = null;
    JSONObject default_startup_volume = null;
    JSONObject max_volume_level = null;
    JSONObject one_click_volume_steps = null;
    
    Switch mpd_clients_volume_control = null;
    TextView small_line_7 = null;
    boolean mpd_clients_volume_current = false;
    
    ProgressBar myProgressBar = null;
    /**
     * True only after the socket's connect event has fired. onStop and onDestroy reset it so that
     * the next onResume builds a fresh socket.
     */
    boolean socket_connected = false;
    Volumio_ms msocket = null;
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		// Opened before super.onCreate because the room lookup below needs it.
		pref = getSharedPreferences (PREFS_NAME, MODE_PRIVATE);
		Typeface fonts = Typeface.createFromAsset(getAssets(), "fonts/trebuc.ttf");
        super.onCreate(savedInstanceState);
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screen_density = dm.densityDpi;
       	Log.i ("log_tag", "screen: " + screen_density);
        
        setContentView(R.layout.volume_config_options);
        
        // Disable automatic opening soft keyboard on activity start 
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        // Logo actionbar
        ActionBar actionbar = getActionBar();
        actionbar.setIcon(R.drawable.logo);
        
        hw = (RadioButton) findViewById(R.id.hw);
        sw = (RadioButton) findViewById(R.id.sw);
        none = (RadioButton) findViewById(R.id.none);
        
        // verifica del JSON di default (il risultato non viene memorizzato)
        try 
        {
			new JSONObject("{\"value\":\"Hardware\",\"label\":\"Hardware\"}");
		} 
        catch (JSONException e) 
		{
			e.printStackTrace();
		}
        
        small_line_1 = (TextView) findViewById(R.id.small_line_1);
        
        volume_curve_mode = (ToggleButton) findViewById(R.id.volume_curve_togglebutton);
        small_line_2 = (TextView) findViewById(R.id.small_line_2);
        
        spinner_mixer_control_name = (Spinner) findViewById(R.id.spinner_mixer_control_name);
        small_line_3 = (TextView) findViewById(R.id.small_line_3);
        
        spinner_default_startup_volume = (Spinner) findViewById(R.id.spinner_default_startup_volume);
        small_line_4 = (TextView) findViewById(R.id.small_line_4);

        spinner_max_volume_level = (Spinner) findViewById(R.id.spinner_max_volume_level);
        small_line_5 = (TextView) findViewById(R.id.small_line_5);
        
        spinner_one_click_volume_steps = (Spinner) findViewById(R.id.spinner_one_click_volume_steps);
        small_line_6 = (TextView) findViewById(R.id.small_line_6);
         
        mpd_clients_volume_control = (Switch) findViewById(R.id.mpd_clients_volume_control);
        small_line_7 = (TextView) findViewById(R.id.small_line_7);
         
        
       // Chooses the room: for example "3" reads prefsIp3 and prefsname3. A value outside "1".."5"
       // leaves ip_str_global as "".
       String room_curr = pref.getString("prefsCurrent", null);
        
        if (room_curr.compareTo("1") == 0)
        {
        	ip_str_global = pref.getString("prefsIp1", null);
        	name_stanza = pref.getString("prefsname1", null);
        }
        else 
        {
        	if (room_curr.compareTo("2") == 0)
        	{        
            	ip_str_global = pref.getString("prefsIp2", null);
            	name_stanza = pref.getString("prefsname2", null);
        	}
           	else 
           	{
           		if (room_curr.compareTo("3") == 0) 
           		{
           			ip_str_global = pref.getString("prefsIp3", null);
           			name_stanza = pref.getString("prefsname3", null);
           		}
           		else
           		{
               		if (room_curr.compareTo("4") == 0) 
               		{
               			ip_str_global = pref.getString("prefsIp4", null);
               			name_stanza = pref.getString("prefsname4", null);
               		}
               		else 
               		{
                   		if (room_curr.compareTo("5") == 0) 
                   		{
                   			ip_str_global = pref.getString("prefsIp5", null);
                   			name_stanza = pref.getString("prefsname5", null);
                   		}
               		}
           		}
           	}
        }  
        
        
      //Check connessione rete
        if (!netCheckin() )
		{
			// Without a network no socket is created here. The toast is made LONG but then set to
			// SHORT before it is shown.
			Toast toast = Toast.makeText(this, R.string.no_conn_msg, Toast.LENGTH_LONG);
     		final int yOffset = 50;
     		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
     		toast.setDuration(Toast.LENGTH_SHORT);
     		toast.show();
		}
        else
        {
        	//La connessione di rete è attiva
         	if (!socket_connected)
         	{
         	 	String server_url ="http://"+ ip_str_global + ":3000";
         	 	msocket = new Volumio_ms(server_url);
         	 	// This connect listener only records the connection; requesting the settings is
         	 	// left to onResume.
         	 	msocket.mSocket.on("connect", new Emitter.Listener() 
         	 	{
         	 		@Override
         	 		public void call(final Object... args) 
         	 		{
         	 			socket_connected = true;
         	 	  	}
         	 	});
         	}		
         }
	}        
        
    @Override
    protected void onDestroy()
    {
    	// Closing here and clearing the flag means a recreated activity won't see a stale
    	// connected state.
    	if (msocket != null)
    	{
    		msocket.Close_volumio_ms();
    		socket_connected = false;
    	}
      	super.onDestroy(); 
    } 

    @Override
    protected void onStop()
    {
    	// The socket is dropped whenever the activity leaves the screen, so every return to the
    	// foreground goes through the reconnect path in onResume.
    	if (msocket != null)
    	{
    		msocket.Close_volumio_ms();
    		socket_connected = false;
    	}

    	Log.i ("log_tag","[Settings all player] onStop - App stopped - Socket Destroyed");
    	super.onStop(); 
    }
    
    @Override
    protected void onResume ()
    {
    	super.onResume();
    	
    	pref = getSharedPreferences (PREFS_NAME, MODE_PRIVATE);
        // Re-read on every resume, so a step saved by an earlier load or send applies before the
        // new reply arrives.
        volume_step = pref.getInt("prefsVolumeStep", 1);
        
        // Socket non ancora connesso: lo creo e richiedo la configurazione
      	if (!socket_connected)
       	{
       	 	if (msocket != null)
       	 		msocket.Close_volumio_ms();
       	 	String server_url ="http://"+ ip_str_global + ":3000";
       	 	msocket = new Volumio_ms(server_url);
       	 	
       	 	msocket.mSocket.on("connect", new Emitter.Listener() 
       	 	{
       	 		@Override
       	 		public void call(final Object... args) 
       	 		{
       	 			// Socket callbacks don't run on the UI thread, which is why every view change
       	 			// below goes through runOnUiThread.
       	 			socket_connected = true;

       	 	    	// Invocazione getUiConfig - alsa_controller
       	 	    	JSONObject function_get_options = null;
					try {
						// Asks for the UI configuration page of audio_interface/alsa_controller,
						// which holds the volume_options section.
						function_get_options = new JSONObject("{\"page\":\"audio_interface/alsa_controller\"}");
					} catch (JSONException e) {
						e.printStackTrace();
					}
       	 			
					msocket.attemptSend ("getUiConfig", function_get_options);
       	 			// The reply listener is registered inside the connect callback, so it belongs
       	 			// to this socket's connection.
       	 			msocket.mSocket.on("pushUiConfig", new Emitter.Listener() 
        	 		{
        	 			@Override
        	 			public void call(final Object... args) 
        	 			{
        	 				JSONArray sections = null;
        	 				JSONArray content = null;
        	 				// The first event argument is taken to be the whole page object.
        	 				JSONObject temp = (JSONObject) args[0];
               	 		  	try
               	 		  	{ 
               	 		  		if (!temp.isNull("sections"))
               	 		  		{
               	 		  			sections = temp.getJSONArray("sections");
               	 		  		}
               	 		  			
               	 		  		// Finds the first section whose id is volume_options; setting ijk
               	 		  		// to the length ends the loop at that match.
               	 		  		for (int ijk=0; sections != null && ijk<sections.length(); ijk++)
               	 		  		{
               	 		  			if(!sections.getJSONObject(ijk).isNull("id"))
               	 		  			{
               	 		  				if (sections.getJSONObject(ijk).getString("id").compareTo("volume_options") == 0)
               	 		  				{
               	 		  					content = sections.getJSONObject(ijk).getJSONArray("content");
               	 		  					ijk = sections.length();
               	 		  				}
               	 		  			}
               	 		  		}
               	 		  			
               	 		  		// If no volume_options section exists, the fields keep their
               	 		  		// previous values and the UI refresh below still runs with them.
               	 		  		if (content != null)
               	 		  		{
               	 		  			// Each content item is dispatched on its id; items with an
               	 		  			// unknown id or no id are skipped.
               	 		  			for (int ijk=0; ijk<content.length(); ijk++)
	 		  						{	
               	 		  				if(!content.getJSONObject(ijk).isNull("id"))
               	 		  				{
               	 		  					// mixer_type: Hardware o Software
               	 		  					if (content.getJSONObject(ijk).getString("id").compareTo("mixer_type")== 0)
               	 		  					{
               	 		  						// The mixer type comes from value.label, for example
               	 		  						// "Software", which the refresh below matches
               	 		  						// exactly.
               	 		  						type_mixer = content.getJSONObject(ijk).getJSONObject("value").getString("label");
               	         	 					
               	 		  						// Each item's "doc" text goes into the small line
               	 		  						// under its control; it is copied to a final local
               	 		  						// so the Runnable can capture it.
               	 		  						final String doc =  content.getJSONObject(ijk).getString("doc");
               	 		  						
               	         	 					runOnUiThread(new Runnable() 
               	         	 					{
               	         	 						public void run() 
               	         	 						{
               	         	 							small_line_1.setText(doc);
               	         	 						}
               	         	 					});
               	 		  					}
               	 		  					else  
               	 		  					{
               	 		  						if (content.getJSONObject(ijk).getString("id").compareTo("mixer") == 0)
               	 		  						{
               	 		  							// Keeps both the current value and all options so
               	 		  							// that the spinner can be built and its position
               	 		  							// resolved later.
               	 		  							mixer_control_name = content.getJSONObject(ijk).getJSONObject("value");
               	 		  							mixer_control_name_total = content.getJSONObject(ijk).getJSONArray("options");
               	 			      	 				
               	 		  							final String doc =  content.getJSONObject(ijk).getString("doc");
               	 		  						
               	 		  							runOnUiThread(new Runnable() 
               	 		  							{
               	 		  								public void run() 
               	 		  								{
               	 		  									small_line_3.setText(doc);
               	 		  								}
               	 		  							});
               	 		  						}
               	 		  						else
               	 		  						{
               	 		  							if (content.getJSONObject(ijk).getString("id").compareTo("volumestart") == 0)
               	 		  							{
               	 		  								default_startup_volume = content.getJSONObject(ijk).getJSONObject("value");
               	 		  								default_startup_volume_total = content.getJSONObject(ijk).getJSONArray("options");
               	 		  								final String doc =  content.getJSONObject(ijk).getString("doc");
               	 		  					
               	 		  								runOnUiThread(new Runnable() 
               	 		  								{
               	 		  									public void run() 
               	 		  									{
               	 		  										small_line_4.setText(doc);
               	 		  									}
               	 		  								});
               	 		  							}
       	 		  									else
       	 		  									{
       	 		  										if (content.getJSONObject(ijk).getString("id").compareTo("volumemax") == 0)
       	 		  										{
       	 		  											max_volume_level = content.getJSONObject(ijk).getJSONObject("value");
       	 		  											max_volume_level_total = content.getJSONObject(ijk).getJSONArray("options");
       	 		  											final String doc =  content.getJSONObject(ijk).getString("doc");
       	 		  					
       	 		  											runOnUiThread(new Runnable() 
       	 		  											{
       	 		  												public void run() 
       	 		  												{
       	 		  													small_line_5.setText(doc);
       	 		  												}
       	 		  											});
       	 		  										}
       	 		  										else
       	 		  										{
       	 		  											if (content.getJSONObject(ijk).getString("id").compareTo("volumesteps") == 0)
       	 		  											{
       	 		  												one_click_volume_steps = content.getJSONObject(ijk).getJSONObject("value");
                   	 		  									// memorizzo il valore one_click_volume_steps
       	 		  												int vol_step_current = Integer.parseInt(one_click_volume_steps.getString("value"));
                   	 		  				    		        pref = getSharedPreferences (PREFS_NAME, MODE_PRIVATE);
                   	 		  				    		    	SharedPreferences.Editor editor_popup = pref.edit();
				 		  		    							editor_popup.putInt(PREFS_VOLUME_STEP, vol_step_current);
                   	 		  				    		    	
				 		  		    							editor_popup.commit();
                   	 		  				    		    	volume_step = vol_step_current;
                   	 			    							one_click_volume_steps_total = content.getJSONObject(ijk).getJSONArray("options");
                   	 			    							final String doc =  content.getJSONObject(ijk).getString("doc");
                   	 			    							
               	 	 			    							runOnUiThread(new Runnable() 
                   	 	 		  								{
                   	 	 		  									public void run() 
                   	 	 		  									{
                   	 	 		  										small_line_6.setText(doc);
                   	 	 		  									}
                   	 	 		  								});
       	 		  											}
       	 		  											else 
       	 		  											{
       	 		  												if (content.getJSONObject(ijk).getString("id").compareTo("volumecurvemode") == 0)
       	 		  												{
       	 		  													// Only an exact "linear" turns the toggle on; any
       	 		  													// other value, such as "logarithmic", leaves it off.
       	 		  													curve_mode = content.getJSONObject(ijk).getJSONObject("value").getString("value");
       	 		  													if (curve_mode.compareTo("linear") == 0)
       	 		  														volume_curve_mode_current = true;
       	 		  													else
       	 		  														volume_curve_mode_current = false;
       	 		  													final String doc =  content.getJSONObject(ijk).getString("doc");
                	 	 			    							
                	 	 			    							runOnUiThread(new Runnable() 
                	 	 			    							{
                	 	 			    								public void run() 
                	 	 			    								{
                	 	 			    									small_line_2.setText(doc);
                	 	 			    								}
                	 	 			    							});
       	 		  												}
       	 		  												else 
       	 		  												{
       	 		  													if (content.getJSONObject(ijk).getString("id").compareTo("mpdvolume") == 0)
       	 		  													{
       	 		  														// getBoolean accepts a JSON boolean or the strings
       	 		  														// "true" and "false"; anything else throws
       	 		  														// JSONException.
       	 		  														mpd_clients_volume_current = content.getJSONObject(ijk).getBoolean("value");
       	 		  														final String doc =  content.getJSONObject(ijk).getString("doc");
                	 	 			    								
       	 		  														runOnUiThread(new Runnable() 
       	 		  														{
       	 		  															public void run() 
       	 		  															{
       	 		  																small_line_7.setText(doc);
       	 		  															}
       	 		  														});
       	 		  													}
       	 		  												}
       	 		  											}
       	 		  										}
       	 		  									}
               	 		  						}
               	 		  					}
               	 		  				}
               	 		  			}
               	 		  		}
               	 		  			
                 		  		// Runs after all items are parsed, so the widgets are set from the
                 		  		// final field values in one pass on the UI thread.
                 		  		runOnUiThread(new Runnable() 
                 		  		{
                 		  			public void run() 
                 		  			{
                     	 				// Exact, case-sensitive match: "Hardware" checks hw,
                     	 				// "Software" checks sw, and any other label checks none.
                     	 				if (type_mixer.compareTo("Hardware") == 0)
                     	 					hw.setChecked(true);
                  	 				  	else 
                     	 				{
                     	 					if (type_mixer.compareTo("Software") == 0)
                     	 						sw.setChecked(true);
                     	 					else
                  	 				  			none.setChecked(true);
                     	 				}

                  	 				  	volume_curve_mode.setChecked(volume_curve_mode_current);
                  	 				  	// The selection defaults to 0 when no option label equals
                  	 				  	// the current value's label; if several labels match, the
                  	 				  	// last one wins.
                  	 				  	int pos1 = 0;
                  	 				  	spinner_mixer_control_name_list.clear();					
                  	 				  	// A spinner is rebuilt only when its options array is
                  	 				  	// non-empty; otherwise its existing adapter is left in
                  	 				  	// place.
                  	 				  	if ((mixer_control_name_total != null) && (mixer_control_name_total.length()>= 1))
                  	 				  	{
                  	 					  	for (int ijk = 0; ijk <mixer_control_name_total.length(); ijk++)
                  	 					  	{
				 	 						  	try 
				 	 						  	{
				 	 							  	JSONObject jsonobject =  mixer_control_name_total.getJSONObject(ijk);
				 	 							  	spinner_mixer_control_name_list.add(jsonobject.getString("label"));
				 	 							  	// Matching is by label, not value: with options
				 	 							  	// labelled "PCM","Master" and a current label
				 	 							  	// "Master", pos1 becomes 1.
				 	 							  	if (jsonobject.getString("label").compareTo(mixer_control_name.getString("label"))== 0) 
				 	 								  	pos1 = ijk;
				 	 						  	} 
				 	 						  	catch (JSONException e) 
				 	 					  		{	
				 	 							  	e.printStackTrace();
				 	 						  	}
                  	 					  	}
				 		  									
                  	 					  	spinner_mixer_control_name.setAdapter(new ArrayAdapter(Volume_options.this, R.layout.spinner_row, spinner_mixer_control_name_list));
                  	 					  	spinner_mixer_control_name.setSelection(pos1);
                 	 				  	}

                  	 				  	int pos2 = 0;
                	        	 		spinner_default_startup_volume_list.clear();
                	        	 		if ((default_startup_volume_total != null) && (default_startup_volume_total.length()>= 1))
               	        	 		  	{
               	        	 		  		for (int ijk = 0; ijk <default_startup_volume_total.length(); ijk++)
                  	 			    		{
               	        	 		  			try 
               	        	 		  			{
               	        	 		  			  	JSONObject jsonobject =  default_startup_volume_total.getJSONObject(ijk);
               	        	 		  			  	spinner_default_startup_volume_list.add(jsonobject.getString("label"));
               	        	 		  			  	if (jsonobject.getString("label").compareTo(default_startup_volume.getString("label"))== 0) 
               	        	 		  			  		pos2 = ijk;
               	        	 		  			}
               	        	 		  			catch (JSONException e) 
               	        	 		  			{
               	        	 		  			  	e.printStackTrace();
               	        	 		  			}
                  	 			    		}
               	 	 				  		// The same label-to-position rule as the mixer spinner
               	 	 				  		// applies to the startup volume options.
               	 	 				  		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Volume_options.this, R.layout.spinner_row, spinner_default_startup_volume_list);
               	 	 				  		dataAdapter.notifyDataSetChanged();
               	 	 				  		spinner_default_startup_volume.setAdapter(dataAdapter);
               	 	 				  		spinner_default_startup_volume.setSelection(pos2);
                 	 		  			}

               	 				  		int pos3 = 0; 
               	 				  		spinner_max_volume_level_list.clear();
                  		 				if ((max_volume_level_total != null) && (max_volume_level_total.length()>= 1))
                  		 				{
                  		 					for (int ijk = 0; ijk <max_volume_level_total.length(); ijk++)
                  		 					{
    			 	 						  	try 
    			 	 						  	{
    			 	 						  		JSONObject jsonobject =  max_volume_level_total.getJSONObject(ijk);
    			 	 						  		spinner_max_volume_level_list.add(jsonobject.getString("label"));
    			 	 						  		if (jsonobject.getString("label").compareTo(max_volume_level.getString("label"))== 0) 
    			 	 						  			pos3 = ijk;
    			 	 						  	} 
    			 	 						  	catch (JSONException e) 
    			 	 						  	{
    			 	 						  		e.printStackTrace();
    			 	 						  	}
                  		 					}
                  		 					// Max volume options get the same treatment: labels
                  		 					// are listed in array order and pos3 marks the current
                  		 					// label.
                  		 					spinner_max_volume_level.setAdapter(new ArrayAdapter(Volume_options.this, R.layout.spinner_row, spinner_max_volume_level_list));
                  		 					spinner_max_volume_level.setSelection(pos3);
                  		 				} 
                 	 			    		 		  
                  	 				  	int pos4 = 0; 
               	 			    		spinner_one_click_volume_steps_list.clear();
                  		 				if ((one_click_volume_steps_total != null) && (one_click_volume_steps_total.length()>= 1))
                  		 				{
                  		 					for (int ijk = 0; ijk <one_click_volume_steps_total.length(); ijk++)
                  		 					{
    			 	 						  	try
    			 	 						  	{
    			 	 						  		JSONObject jsonobject =  one_click_volume_steps_total.getJSONObject(ijk);
    			 	 						  		spinner_one_click_volume_steps_list.add(jsonobject.getString("label"));
    			 	 						  		if (jsonobject.getString("label").compareTo(one_click_volume_steps.getString("label"))== 0) 
    			 	 						  			pos4 = ijk;
    			 	 						  	}
    			 	 						  	catch (JSONException e)
    			 	 						  	{
    			 	 						  		e.printStackTrace();
    			 	 						  	}
                  		 					}
                  		 					// Step options likewise; the selection shown here is
                  		 					// the step already saved to preferences above.
                  		 					spinner_one_click_volume_steps.setAdapter(new ArrayAdapter(Volume_options.this, R.layout.spinner_row, spinner_one_click_volume_steps_list));
                  		 					spinner_one_click_volume_steps.setSelection(pos4);
                  		 				}
                  		 						  
                  		 				mpd_clients_volume_control.setChecked(mpd_clients_volume_current);
                 	 				}	                  				  
                 		  		});
              	           	}
              	           	catch (JSONException e) 
              	           	{
              	           		// Any JSONException in parsing abandons the rest of the reply,
              	           		// including the UI refresh, and shows the unreachable message.
              	           		Log.e("log_tag", "Error on sending \"getUiConfig\" command: " + e);
             	 		  		e.printStackTrace();
                     	 		    
             	 		  		runOnUiThread(new Runnable() 
             	 		  		{
             	 		  			public void run() 
             	 		  			{
             	 		  				Toast toast_err = Toast.makeText(Volume_options.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
             	 		  				final int yOffset = 50;
             	 		  				toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
             	 		  				toast_err.show();
             	 		  			}
             	 		  		});
            				}
            			}
              	    });
             	}
        	});
        }

        // Invocazione getState - serve lo stato del player tra cui il volume
         msocket.attemptSend ("getState");

         msocket.mSocket.off("pushState");

         msocket.mSocket.on("pushState", new Emitter.Listener() 
         {
        	 @Override
        	 public void call(final Object... args) 
        	 {
        	 		// Any state reply, even one with no volume, unblocks the volume keys.
        	 		dontclick = false;
        	 		JSONObject reply  = (JSONObject) args[0];
        	 		try 
        	 		{
        	 			if(!reply.isNull("volume"))
        	 			{
        	 				String volume_str = reply.getString("volume");
        	 				// An empty volume string leaves volume_ok unchanged; for example "45"
        	 				// sets it to 45.
        	 				if ((volume_str != null) && (volume_str.compareTo("")) != 0)
        	 					volume_ok = Integer.parseInt(volume_str);
        	 			}
        	 		}
        	 		catch (JSONException e) 
        	 		{
        	 			// Only a JSONException reaches here; the toast is posted to the UI thread
        	 			// because this is a socket callback.
        	 			Log.e("log_tag", "Error on sending \"getState\" command: " + e);
        	 		  	e.printStackTrace();
        	 		  	runOnUiThread(new Runnable() 
        	 		  	{
        	 		  		public void run() 
        	 		  		{
        	 		  			Toast toast_err = Toast.makeText(Volume_options.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
        	 		  			final int yOffset = 50;
        	 		  			toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        	 		  			toast_err.show();
        	 		  		}
        	 		  	});
        	 		}
        	 	}	                  	                 
      	 });
    }
    
    // Needed to create the menu in the activity (with the menu "action_next")
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getMenuInflater();
    	// Inflates the action bar menu that provides action_next, the item that sends the
    	// settings.
    	inflater.inflate(R.menu.main_activity_actions, menu);
    	return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    { 
		 // action_next reads every widget back into the shared fields, then sends them; every
		 // other item goes to the default handling.
		 switch( item.getItemId()) 
	     {
			case R.id.action_next:
				// memorizzo il valore mixer_type Hardware o Software
				 if (hw.isChecked())
					 type_mixer = "Hardware";
				 else 
				 {
					 if (sw.isChecked())
						 type_mixer = "Software";
					 else
						 type_mixer = "None";
				 }
				// memorizzo il valore volume curve mode
				 if (volume_curve_mode.isChecked())
					 curve_mode = "Linear";
				 else
					 curve_mode = "Natural";
				 // memorizzo il valore mixer_control_name
   	 			if (spinner_mixer_control_name.getSelectedItem() != null)
   	 			{
   	 				// The position indexes the options array directly: position 2 selects the
   	 				// third option object.
   	 				int position_selected = spinner_mixer_control_name.getSelectedItemPosition();
   	 				try 
   	 				{
   	 					// This spinner alone also checks for a missing array or a null entry
   	 					// before replacing the selected object.
   	 					if ((mixer_control_name_total != null) && (!mixer_control_name_total.isNull(position_selected)) )
   	 						mixer_control_name = mixer_control_name_total.getJSONObject(position_selected);
   	 				} 
   	 				catch (JSONException e1) 
   	 				{
   	 					e1.printStackTrace();
   	 				}
   	 			}
   	 			
   	 		// memorizzo il valore default_startup_volume
   	 		if (spinner_default_startup_volume.getSelectedItem() != null)
   	 		{
   	 			int position_selected = spinner_default_startup_volume.getSelectedItemPosition();
   	 			try 
   	 			{
   	 				// The chosen options entry replaces the stored value object sent as
   	 				// volumestart.
   	 				default_startup_volume = default_startup_volume_total.getJSONObject(position_selected);
   	 			} 
   	 			catch (JSONException e1) 
   	 			{
   	 				e1.printStackTrace();
   	 			}
   	 		}	
   	 		
   	 		// memorizzo il valore max_volume_level
   	 		if (spinner_max_volume_level.getSelectedItem() != null)
	 		{
   	 			int position_selected = spinner_max_volume_level.getSelectedItemPosition();
   	 			try 
   	 			{
   	 				// The chosen entry replaces the object sent as volumemax.
   	 				max_volume_level = max_volume_level_total.getJSONObject(position_selected);
   	 			} 
   	 			catch (JSONException e1)
   	 			{
   	 				e1.printStackTrace();
   	 			}
	 		}
   	 			
   	 		// memorizzo il valore one_click_volume_steps
   	 		if (spinner_one_click_volume_steps.getSelectedItem() != null)
	 		{
   	 			int position_selected = spinner_one_click_volume_steps.getSelectedItemPosition();
   	 			try 
   	 			{
   	 				one_click_volume_steps = one_click_volume_steps_total.getJSONObject(position_selected);
   	 				// memorizzo il valore one_click_volume_steps
					int vol_step_current = Integer.parseInt(one_click_volume_steps.getString("value"));
           	 		pref = getSharedPreferences (PREFS_NAME, MODE_PRIVATE);
           	 		SharedPreferences.Editor editor_popup = pref.edit();
		 		    editor_popup.putInt(PREFS_VOLUME_STEP, vol_step_current);
           	 		editor_popup.commit();
   	 			} 
   	 			catch (JSONException e1)
   	 			{
   	 				e1.printStackTrace();
   	 			}
	 		}			
   	 		// memorizzo il valore mpd_clients_volume_current
   	 		if (mpd_clients_volume_control.isChecked())
   	 			mpd_clients_volume_current  = true;
   	 		else
   	 			mpd_clients_volume_current = false;
   	 		
   	 		// Sends only when a network is present; otherwise it shows the toast and returns
   	 		// false, having already updated the fields.
   	 		if (netCheckin() )
   	 		{
   	 			// C'e' connessione di rete
   	 			new start_send_configuration().execute();
   	 		}
   	 		else 
   	 		{
   	 			Toast toast = Toast.makeText(this, R.string.no_conn_msg, Toast.LENGTH_LONG);
   	 			final int yOffset = 50;
   	 			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
   	 			toast.setDuration(Toast.LENGTH_SHORT);
   	 			toast.show();
   	 			return false;
   	 		}
			return true;

		default:
			return super.onOptionsItemSelected(item);
	     } 
    }
	
	/*
     * Performs check of availability of network connection
     * @return: true if connection available; false if not 
     */ 
	private boolean netCheckin() 
	{
		// Counts a network that is still connecting as available; a missing service or network
		// info, or any exception, gives false.
		boolean network = false;
		try
		{
			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if(cm != null && netInfo != null) 
			{
				boolean connected = netInfo.isConnectedOrConnecting();
				if(connected) 
				{
					network = true;
				} 
				else 
				{
					network = false;
				}
			} 
			else 
			{
				network = false;
			}
		}
		catch(Exception e)
		{
			network = false;
		}
		return network;
	}
	
	// Background task sending the volume configuration through the socket
	private class start_send_configuration extends AsyncTask<String, Integer, String> 
	{
		/**
		 * Runs on the UI thread before doInBackground, so the progress bar is visible while the
		 * payload is built and sent.
		 */
		@Override
		protected void onPreExecute()
		{
			// Showing progress bar before sending the configuration

			myProgressBar = (ProgressBar)findViewById(R.id.progressBar);
      		// Tints the indeterminate spinner by multiplying it with a fixed ARGB colour.
      		myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, android.graphics.PorterDuff.Mode.MULTIPLY);
      		myProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) 
		{
			// Relaxes StrictMode for the worker thread so that network work from the send does not
			// trip the thread policy.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			JSONObject function = null;
			try 
			{
				// Built by string concatenation: "Software" gives
				// {"value":"Software","label":"Software"}.
				mixer_type = new JSONObject("{\"value\":\""+ type_mixer + "\",\"label\":\""+ type_mixer + "\"}");
				// "Linear" maps to value linear; every other curve_mode maps to logarithmic,
				// labelled Natural.
				if (curve_mode.compareTo("Linear") == 0)
					volume_curve_mode_object = new JSONObject("{\"value\":\"linear\",\"label\":\"Linear\"}");
				else
					volume_curve_mode_object = new JSONObject("{\"value\":\"logarithmic\",\"label\":\"Natural\"}");
				// Each field is inserted as its JSON text; a field that is still null is written
				// as the text null. The boolean becomes a bare true or false.
				function = new JSONObject ("{\"type\":\"controller\",\"endpoint\":\"audio_interface/alsa_controller\",\"method\":\"saveVolumeOptions\",\"data\":{\"mixer_type\":" + mixer_type + ",\"mixer\":"  + mixer_control_name +",\"volumestart\":"+ default_startup_volume +",\"volumemax\":" + max_volume_level + ",\"volumesteps\":" + one_click_volume_steps + ",\"volumecurvemode\":" + volume_curve_mode_object + ",\"mpdvolume\":" + mpd_clients_volume_current+ "}  }");
			} 
			catch (JSONException e) 
			{
				Log.e("log_tag", "error on create playback options data function:" +e);
				e.printStackTrace();
			}
   	 		// function stays null only when one of the JSON strings above failed to parse; nothing
   	 		// is sent in that case.
   	 		if (function != null)
   	 			msocket.attemptSend ("callMethod", function);
   	 		else
   	 			Log.e("log_tag","JSON function to send output config: null!");

   	 		// The return value is not used by onPostExecute.
   	 		return "";
		}

   	 	/**
   	     * After completing background task hide the progress bar
   	     * **/
   	    @Override
   	    protected void onPostExecute(String result) 
   	    {
   	    	// The success toast appears once attemptSend has returned, without waiting for any
   	    	// reply from the player.
   	    	myProgressBar.setVisibility(View.GONE);
   	    	Toast toast_err = Toast.makeText(Volume_options.this, "Configuration sent successfully", Toast.LENGTH_SHORT);
 		    final int yOffset = 50;
 		    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
 		    toast_err.show();
 		    // Calling onResume directly re-reads volume_step from preferences and sends getState;
 		    // since the socket is still marked connected, no new getUiConfig is requested.
 		    onResume();
   	    }
    }
	
	// Volume keys change the player volume by volume_step
	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) 
	 {
		 // Volume keys are handled here rather than in onKeyDown so that they are always consumed
		 // and never change the device's own volume.
		 int action = event.getAction();
		 int keyCode = event.getKeyCode();
		 boolean toReturn = true;
		 switch (keyCode) 
		 {
		 	// ACTION_DOWN, including auto-repeats, moves volume_ok locally, and only ACTION_UP
		 	// sends it. With a volume of 98 and a step of 5, a press gives 100 and the release
		 	// sends 100.
		 	case KeyEvent.KEYCODE_VOLUME_UP:
		 		if (action == KeyEvent.ACTION_UP) 
		 		{
		 			// Attenzione il controllo per disabilitare i click multipli
		 			if ((volume_ok >= 0) && (volume_ok <= 100) && !dontclick)
		 			{
		 				dontclick = true;
		 				// The send is skipped while dontclick is set, so releases made before the
		 				// player's next pushState are not sent.
		 				SetVolumeLevel(volume_ok);
		 			}
		 		}
		 		if (action == KeyEvent.ACTION_DOWN) 
		 		{
		 			volume_ok += volume_step;
		 			if (volume_ok > 100)
		 				volume_ok = 100;
		 		}
		 		break;

		 	// Mirrors the up key: with a volume of 3 and a step of 5, a press clamps to 0 and the
		 	// release sends 0.
		 	case KeyEvent.KEYCODE_VOLUME_DOWN:
		 		if (action == KeyEvent.ACTION_UP) 
		 		{
		 			// Attenzione il controllo per disabilitare i click multipli
		 			if ((volume_ok >= 0) && (volume_ok <= 100) && !dontclick)
		 			{
		 				dontclick = true;
		 				SetVolumeLevel(volume_ok);
		 			}
		 		}
		 		if (action == KeyEvent.ACTION_DOWN) 
		 		{
		 			volume_ok -= volume_step;
		 			if (volume_ok < 0)
		 				volume_ok = 0;
		 		}
		 		break;

		 	default:
		 		// Any other key gets the default dispatch and returns its result.
		 		toReturn = super.dispatchKeyEvent(event);
		 }
		 return toReturn;
	 }
	 
	 private void SetVolumeLevel(final int posvol)
	 {	
		 // Sends the level as a bare integer under the volume event; the matching pushState reply
		 // clears dontclick.
		 msocket.attemptSend ("volume", posvol);
	 }
}
