package com.galtatra.soundhome;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class System_options extends Activity {
	
	/**
	 * Opened in onCreate before anything else, because the room lookup that builds the server URL
	 * depends on it.
	 */
	SharedPreferences pref;
	/**
	 * Name of the preferences file opened in onCreate; the keys below are entries inside that
	 * file.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_NAS_name = "prefsNASfolder";
	public static final String PREFS_NAS_IP = "prefsNASip";
	public static final String PREFS_NAS_folder = "prefsNASfolder";
	public static final String PREFS_USER = "prefsNASuser";
	public static final String PREFS_PASS = "prefsNASpassword";
	
	/**
	 * One IP key per room slot; the slot is chosen by the string stored under PREFS_CURRENT, so
	 * "3" selects PREFS_IP3.
	 */
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	
	/**
	 * Display-name keys paired slot by slot with the PREFS_IP keys above.
	 */
	public static final String PREFS_NM1 = "prefsname1";
	public static final String PREFS_NM2 = "prefsname2";
	public static final String PREFS_NM3 = "prefsname3";
	public static final String PREFS_NM4 = "prefsname4";
	public static final String PREFS_NM5 = "prefsname5";
	
	/**
	 * Holds the selected room as a string "1" to "5", compared with compareTo in onCreate.
	 */
	public static final String PREFS_CURRENT = "prefsCurrent";
	
	/**
	 * Looked up again in each task's onPreExecute and hidden in that task's onPostExecute.
	 */
	ProgressBar myProgressBar = null;
	
	/**
	 * A quarter of the display width in pixels, so a 1080 px wide screen gives 270.
	 */
	int height_;
	/**
	 * Host part of every server URL built on this page; stays "" when the stored room value
	 * matches none of the five slots.
	 */
	String ip_str_global = "";
	String name_stanza = "";
	
	// Section General Settings
	EditText edittext_player_name = null;
	/**
	 * Last player name received from the server or last saved. The save handler compares the
	 * EditText against it to set edittext_changed, then overwrites it with the typed text.
	 */
	String edittext_player_name_string = "";
	TextView small_line_1_player_name = null;
	/**
	 * Decides whether the general-settings task registers a pushToastMessage listener for the
	 * rename reply.
	 */
	boolean edittext_changed = false;
	
	Switch switch_startup_sound = null;
	/**
	 * Startup-sound state. It is filled from pushUiConfig and from the switch on save, then
	 * written as a bare true/false literal into the saveGeneralSettings JSON.
	 */
	boolean switch_startup_sound_current = false;
	TextView small_line_2_startup_sound = null;
	
	Spinner spinner_show_advanced_settings = null;
	/**
	 * Index into spinner_show_advanced_settings_total. It is valid because the label list is built
	 * from the options array in the same order.
	 */
	int pos_current_spinner_show_advanced_settings = 0;
	/**
	 * Currently selected option object. It is sent whole as "advanced_settings", so its shape is
	 * whatever the server put in the options array.
	 */
	JSONObject spinner_show_advanced_settings_current = null;
	JSONArray spinner_show_advanced_settings_total = null;
	/**
	 * Labels only, used as the spinner adapter's data; it is cleared and refilled on every
	 * pushUiConfig reply for this section.
	 */
	ArrayList<String> spinner_show_advanced_settings_list = new ArrayList<String>();
	TextView small_line_3_show_advanced_settings = null;
	
	Button button_save_general_settings = null;
	/**
	 * Returned by the general-settings task and shown as its toast. A pushToastMessage reply
	 * replaces it with "type - message".
	 */
	String message_button_save_general_settings = "success - Settings saved successfully";
	
	// Section Updates
	TextView system_version_value = null;
	
	Button button_check_updates = null;
	/**
	 * Holds the latest check-updates status text shown in toasts. It is rewritten from
	 * updateWaitMsg and updateReady replies.
	 */
	String message_button_check_updates = "On going...";
	TextView small_line_4_check_updates = null;
	
	/**
	 * Title of the update progress dialog. It is replaced by the updateReady title before the
	 * update starts.
	 */
	String titleprogress = "Updating OS...";
	/**
	 * A single dialog created in onCreate and reused for every update session. Its buttons are
	 * reassigned each time it is configured.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * True while update events are being shown. The onResume listeners test it so they configure
	 * and show the dialog once, not on every event; every path that leaves the update resets it.
	 */
	boolean updateProgress = false;
	
	Button button_factory_reset = null;
	String messagebutton_factory_reset = "On going...";
	TextView small_line_5_factory_reset = null;
	
	// Section Privacy Settings
	Switch switch_allow_ui = null;
	/**
	 * Written both by pushPrivacySettings and by the privacy section of pushUiConfig; whichever
	 * reply arrives last sets the switch.
	 */
	boolean switch_allow_ui_current = false;
	TextView small_line_6_allow_ui = null;
	
	//Section Language Settings
	Spinner spinner_select_language_settings = null;
	/**
	 * Index into spinner_language_settings_total, relying on the same label order as the options
	 * array.
	 */
	int pos_current_spinner_language_settings = 0;
	/**
	 * Selected language option object; it is sent unchanged as the "language" value of
	 * setLanguage.
	 */
	JSONObject spinner_language_settings_current = null;
	JSONArray spinner_language_settings_total = null;
	ArrayList<String> spinner_language_settings_list = new ArrayList<String>();
	TextView small_line_select_language_settings = null;
	
	Button button_save_language_settings = null;
	String message_button_save_language_settings = "success - New language set";
	
	/**
	 * Set true only by the socket's "connect" callback and set false when the socket is closed.
	 * onResume creates a new socket whenever it is false.
	 */
	boolean socket_connected = false;
	/**
	 * Shared by all listeners and tasks on this page. onStop and onDestroy close it, so after a
	 * stop it is replaced by a fresh socket on the next resume.
	 */
	Volumio_ms msocket = null;
	
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// Preferences are read before super.onCreate. Nothing here touches views, so this order is
    	// harmless.
    	pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// getting a Font Type from the assets
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/trebuc.ttf");
		
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.system_options);
        
        // USE IT TO HIDE THE KEYBOARD IN THIS PAGE WHEN OPENED
        getWindow().setSoftInputMode(
        	      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        // Assumes the activity theme provides an action bar; getActionBar returns null otherwise.
        ActionBar actionBar = getActionBar();
        actionBar.setIcon(R.drawable.logo);
        
     // Getting the width of the screen in pixel
  	 	Display display = getWindowManager().getDefaultDisplay();
  	 	@SuppressWarnings("deprecation")
        int width = display.getWidth();
  	 	// Integer division, so fractional pixels are dropped: a width of 1081 also gives 270.
  	 	height_ = width/4;
  	    
  	    // Created once here so the onResume listeners and the check-updates task can all configure
  	    // and show the same instance.
  	    progressDialog = new ProgressDialog(System_options.this);
  	    
  	 	// General Settings
  	 	
  	 	edittext_player_name = (EditText) findViewById(R.id.edittext_player_name);
  	 	small_line_1_player_name = (TextView) findViewById(R.id.small_line_1_player_name);
  	 	
  	 	switch_startup_sound = (Switch) findViewById(R.id.switch_startup_sound);
  	 	small_line_2_startup_sound = (TextView) findViewById(R.id.small_line_2_startup_sound);
  	 	
  	 	spinner_show_advanced_settings = (Spinner) findViewById(R.id.spinner_show_advanced_settings);
  	 	small_line_3_show_advanced_settings = (TextView) findViewById(R.id.small_line_3_show_advanced_settings);
  	 	
  	 	button_save_general_settings  = (Button) findViewById(R.id.button_save_general_settings);
		
  	 	// Section Updates
  	 	system_version_value = (TextView) findViewById(R.id.system_version_value);
  	 	
  	 	button_check_updates  = (Button) findViewById(R.id.button_check_updates);
  	 	small_line_4_check_updates = (TextView) findViewById(R.id.small_line_4_check_updates);
  	 	
  	 	button_factory_reset  = (Button) findViewById(R.id.button_factory_reset);
  	 	small_line_5_factory_reset  = (TextView) findViewById(R.id.small_line_5_factory_reset);
  	 	
  	 	// Section Privacy Settings
  	 	switch_allow_ui = (Switch) findViewById(R.id.switch_allow_ui);
  	 	small_line_6_allow_ui = (TextView) findViewById(R.id.small_line_6_allow_ui);
  	 	
  	 	//Section Language Settings
  	 	spinner_select_language_settings = (Spinner) findViewById(R.id.spinner_select_language_settings);
  	 	small_line_select_language_settings = (TextView) findViewById(R.id.small_line_select_language_settings);
  	 	
  	 	button_save_language_settings  = (Button) findViewById(R.id.button_save_language_settings);
  	 	
  	 	// Picks the IP and room name for the selected slot. Any value other than "1" through "5"
  	 	// leaves both fields at "".
  	 	String room_curr = pref.getString(PREFS_CURRENT, null);
		if (room_curr.compareTo("1") == 0)
		{
			ip_str_global = pref.getString(PREFS_IP1, null);
			name_stanza = pref.getString(PREFS_NM1, null);
		}
		else if (room_curr.compareTo("2") == 0)
		{
			ip_str_global = pref.getString(PREFS_IP2, null);
			name_stanza = pref.getString(PREFS_NM2, null);
		}
		else if (room_curr.compareTo("3") == 0)
		{
			ip_str_global = pref.getString(PREFS_IP3, null);
			name_stanza = pref.getString(PREFS_NM3, null);
		}		
		else if (room_curr.compareTo("4") == 0)
		{
			ip_str_global = pref.getString(PREFS_IP4, null);
			name_stanza = pref.getString(PREFS_NM4, null);
		}
		else if (room_curr.compareTo("5") == 0)
		{
			ip_str_global = pref.getString(PREFS_IP5, null);
			name_stanza = pref.getString(PREFS_NM5, null);
		}
		
		// Check network connection
  	 	if (!netCheckin())
	 	{
	    	Toast toast = Toast
					.makeText(this,
							R.string.no_conn_msg,
							Toast.LENGTH_LONG);
			// The toast is created with LENGTH_LONG, then shortened to LENGTH_SHORT before show,
			// so the short duration is what applies.
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
	    }
		else
		{
			// Always false on first creation; the connect listener flips it asynchronously,
			// possibly after onResume has already run.
			if (socket_connected == false)
			{
				//Start connection
		    	String server_url  = "http://" + ip_str_global + ":3000";
				msocket = new Volumio_ms(server_url);
				
				// Runs on the socket's event thread, not the UI thread; it only sets the flag, so
				// no UI posting is needed.
				msocket.mSocket.on("connect", new Emitter.Listener() {
				  @Override
				  public void call(Object... args) {      
					  socket_connected = true;
				    }
				});
			}		
		}
	} 

	/**
	 * Closes the socket if one exists and clears the flag, so no listener callbacks keep reaching
	 * a destroyed activity.
	 */
	protected void onDestroy() {
		if (msocket != null)
    	{
			msocket.Close_volumio_ms();
    		socket_connected = false;
    	}
		super.onDestroy();
	}
	
	@Override
    protected void onStop() {
		// Closing on stop means every return to the page builds a new socket and registers every
		// listener again in onResume.
		if (msocket != null)
    	{
			msocket.Close_volumio_ms();
    		socket_connected = false;
    	}
		// onStop already runs on the UI thread, so runOnUiThread runs this at once. Clearing the
		// keep-screen-on flag stops an update in progress from holding the screen awake after the
		// page is left.
		this.runOnUiThread(new Runnable() {
	        public void run() {
	        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        }
		});
	   
		super.onStop();
	}
	
	@Override
    protected void onResume() {
       // Runs after onCreate and after every return from the stopped state. It re-sends all the
       // "get" requests, so the page is refreshed each time it becomes visible.
       super.onResume();
       
       //Start connection not interrupted
        if (socket_connected == false)
        {
        	if (msocket != null)
        		msocket.Close_volumio_ms();
			//Start connection
	    	String server_url  = "http://" + ip_str_global + ":3000";
			msocket = new Volumio_ms(server_url);
			
			msocket.mSocket.on("connect", new Emitter.Listener() {
			  @Override
			  public void call(Object... args) {      
				  socket_connected = true;
			    }
			});
       }
        
       // Updates Progress Event
       msocket.mSocket.on("updateProgress", new Emitter.Listener() {
           @Override
           public void call(Object... args) {
        	   System_options.this.runOnUiThread(new Runnable() {
        	        public void run() {
        	        	// Keeps the screen on while progress events arrive. The flag is cleared by
        	        	// the restart paths, the finish path and onStop.
        	        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	        }
        		});
				// Assumes the first event argument is a JSONObject; a missing field keeps its
				// default of "" or 0.
				JSONObject reply = (JSONObject) args[0];
				String downloadSpeed, eta, status;
				downloadSpeed = eta = status = ""; 
				int progress = 0;
				
				try {
		        
					if (reply.isNull("downloadSpeed") == false)
						downloadSpeed = reply.getString("downloadSpeed");
				    if (reply.isNull("eta") == false)
						eta = reply.getString("eta");
				    if (reply.isNull("progress") == false)
				    	progress = reply.getInt("progress");
				    if (reply.isNull("status") == false)
						status = reply.getString("status");
					
				    final int progress_ = progress;
				    // For status "Downloading", speed "2MB/s" and eta "30s" the text is
				    // "Downloading\n(Speed: 2MB/s - Time remaining: 30s)".
				    String message_tot = status + "\n(Speed: " + downloadSpeed + " - Time remaining: " + eta + ")";
				    SpannableString ss2 = new SpannableString(message_tot);
					// Shrinks the whole message to 90% of the dialog's normal text size.
					ss2.setSpan(new RelativeSizeSpan(0.9f), 0, ss2.length(), 0);
                    // The flag is set here on the socket thread before the setup Runnable is
                    // posted. Later events skip setup, and because runOnUiThread posts run in
                    // order, setup always precedes the first progress update.
                    if (updateProgress == false)
                    {
                    	updateProgress = true;
						System_options.this.runOnUiThread(new Runnable() {
		        	        public void run() {
		        	        	progressDialog.setTitle(titleprogress);
		        	            progressDialog.setIcon(R.drawable.ic_expansion);
		        	            progressDialog.setMessage(ss2);
		        	            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        	            progressDialog.setMax(100);
		        	            // The restart button sends "reboot", drops the updateDone listener
		        	            // so no late event re-opens the dialog, resets the flag, and
		        	            // returns to Start_activity.
		        	            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Restart Now", new DialogInterface.OnClickListener() {
		                            @Override
		                            public void onClick(DialogInterface dialog, int which) {
										
										// Send the "reboot" function to the server
										msocket.attemptSend("reboot");
										msocket.mSocket.off("updateDone");
										updateProgress = false;
										
										progressDialog.dismiss(); 
										
										// Back to the main page
					    			    
					    			    Intent intent = new Intent(System_options.this, Start_activity.class);
					    			  	startActivity(intent);
					    			  	finish();
		                            }
		                        });
		                        // The dialog must be shown before getButton, because AlertDialog
		                        // creates its buttons only when shown. The button is hidden while
		                        // downloading and revealed once updateDone arrives.
		                        progressDialog.setCancelable(false);
		                        progressDialog.show();
		                        
		                        (progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE)).setVisibility(View.INVISIBLE);
		        	        }
						});
                    }
					// Posted for every event, including the first, so the bar and message always
					// reflect the latest reply.
					System_options.this.runOnUiThread(new Runnable() {
	        	        public void run() {
	        	        	progressDialog.setProgress(progress_);
	        	            progressDialog.setMessage(ss2);
	        	        }
					});
					                    
				} catch (JSONException e) {
	        		    Log.e("log_tag", "01 - Error : "+e);
	        			e.printStackTrace();
	        	}
           }
       });   
       
       // Updates Done Event
      msocket.mSocket.on("updateDone", new Emitter.Listener() {
           @Override
           public void call(Object... args) {
        	   
        	   msocket.mSocket.off("updateProgress");
        	   System_options.this.runOnUiThread(new Runnable() {
        	        public void run() {
        	        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	        }
        		});
				JSONObject reply = (JSONObject) args[0];
				String message = ""; 
				int progress = 0;
				
				try {
		        
					if (reply.isNull("message") == false)
						message = reply.getString("message");
				    if (reply.isNull("progress") == false)
				    	progress = reply.getInt("progress");
				    if (reply.isNull("status") == false)
						reply.getString("status");
					
				    final int progress_ = progress;
				    // Takes the last five characters of the message, so "Restarting in  1" gives
				    // "in  1".
				    final String check_stop = message.substring(message.length() - 5, message.length());
				    Log.e("log_tag", "check_stop: " + check_stop);
				    
				    SpannableString ss3 = new SpannableString(message);
					ss3.setSpan(new RelativeSizeSpan(0.9f), 0, ss3.length(), 0);
					
                    // Same one-time setup as the progress listener, for a page that receives
                    // updateDone without having seen any progress event.
                    if (updateProgress == false)
                    {
                    	updateProgress = true;
						System_options.this.runOnUiThread(new Runnable() {
		        	        public void run() {
		        	        	
		        	        	progressDialog.setTitle(titleprogress);
		        	        	progressDialog.setIcon(R.drawable.ic_expansion);
		        	        	progressDialog.setMessage(ss3);
		        	        	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        	        	progressDialog.setMax(100);
		        	            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Restart Now", new DialogInterface.OnClickListener() {
		                            @Override
		                            public void onClick(DialogInterface dialog, int which) {
		                            	
		                            	// Send the "reboot" function to the server
										msocket.attemptSend("reboot");
										// The device is about to reboot, so the keep-screen-on
										// flag set by these listeners is released before leaving.
										getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
										
										msocket.mSocket.off("updateDone");
										updateProgress = false;
										
										progressDialog.dismiss(); 
										
										// Back to the main page
					    			    
					    			    Intent intent = new Intent(System_options.this, Start_activity.class);
					    			  	startActivity(intent);
					    			  	finish();
		                            }
		                        });
		                        progressDialog.setCancelable(false);
		                        progressDialog.show();
		                        
		                        (progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE)).setVisibility(View.VISIBLE);
		        	        	
		        	        }
						});
                    }
                    
					System_options.this.runOnUiThread(new Runnable() {
	        	        public void run() {
	        	        	progressDialog.setProgress(progress_);
	        	            progressDialog.setMessage(ss3);
	        	            
	        	            (progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE)).setVisibility(View.VISIBLE);
	        	            // Matches the two-space "in  1" ending. When the countdown reaches
	        	            // one, the page cleans up and returns to Start_activity without
	        	            // waiting for the button.
	        	            if (check_stop.compareTo("in  1") == 0)
	        	            {
	        	            	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        	            	msocket.mSocket.off("updateDone");
	    						updateProgress = false;
	    						// Back to the main page
	    			    		Intent intent = new Intent(System_options.this, Start_activity.class);
	    			    		progressDialog.dismiss(); 
	    			    		startActivity(intent);
	    			    		finish();
	        	            }
	        	        }
					});
					                    
				} catch (JSONException e) {
	        		    Log.e("log_tag", "00 - Error : "+e);
	        			e.printStackTrace();
	        	}
           }
       });
      
      // Get current version
      msocket.attemptSend("getSystemVersion");
      msocket.mSocket.on("pushSystemVersion", new Emitter.Listener() {
       @Override
       public void call(Object... args) {
			// Each of the four fields defaults to "" when absent or null, so the label still
			// renders with empty parts.
			JSONObject reply = (JSONObject) args[0];
			
			Log.e("log_tag", "reply pushSystemVersion : " + reply);
			String systemversion = "";
			String builddate = "";
			String variant = "";
			String hardware = "";
			
			try {
	        
			  	if (reply.isNull("systemversion") == false)
			  	{
			  		systemversion = reply.getString("systemversion");
			  		Log.e("log_tag", "systemversion: " + systemversion);
			  	}
			  	if (reply.isNull("builddate") == false)
			  	{
			  		builddate = reply.getString("builddate");
			  		Log.e("log_tag", "builddate: " + builddate);
			  	}
			  	if (reply.isNull("variant") == false)
			  	{
			  		variant = reply.getString("variant");
			  		Log.e("log_tag", "variant: " + variant);
			  	}
			  	if (reply.isNull("hardware") == false)
			  	{
			  		hardware = reply.getString("hardware");
			  		Log.e("log_tag", "hardware: " + hardware);
			  	}
	            
		     	} catch (JSONException e) {
		     		Log.e("log_tag", "Error on sending \"getSystemVersion\" command: "+e);
		     		e.printStackTrace();
		     		// On a parse error the listener is removed early; the fields parsed so far are
		     		// still displayed below.
		     		msocket.mSocket.off("pushSystemVersion");
		     	}
			      
			// Sets the fields
			final String systemversion_ = systemversion;
			final String builddate_ = builddate;
			final String variant_ = variant;
			final String hardware_ = hardware;
			
			// Set the text on the page
			System_options.this.runOnUiThread(new Runnable() {
		        public void run() {
		        	// For version "2.0", build date "2020", variant "x" and hardware "y", the
		        	// label reads "System version: 2.0 - Released: 2020 - Variant: x - Hardware:
		        	// y".
		        	system_version_value.setText("System version: " + systemversion_ + " - Released: " + builddate_ + " - Variant: " + variant_ + " - Hardware: " + hardware_);
		        }
			});
			
			// One-shot: the listener removes itself after the first reply, and the next onResume
			// registers it again with a new request.
			msocket.mSocket.off("pushSystemVersion");
       }
     });	
		
		// Get Privacy Settings
		msocket.attemptSend("getPrivacySettings");
		// One-shot listener for the privacy reply. It is removed before the UI update so a
		// repeated push cannot apply twice.
		msocket.mSocket.on("pushPrivacySettings", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				
				final JSONObject temp = (JSONObject) args[0];
				msocket.mSocket.off("pushPrivacySettings");
				
				// Set the general preferences/changes in the page
				System_options.this.runOnUiThread(new Runnable() {
			        public void run() {
			        	// An absent or null allowUIStatistics leaves the switch untouched. A parse
			        	// error keeps the previous switch_allow_ui_current value and applies that.
			        	if (temp.isNull("allowUIStatistics") == false)
				        {
			        		try {
								if (temp.getBoolean("allowUIStatistics") == true)
									switch_allow_ui_current = true;
								else
									switch_allow_ui_current = false;
							} catch (JSONException e) {
								e.printStackTrace();
							}
				        	switch_allow_ui.setChecked(switch_allow_ui_current);
				        }	
			        }
		        }
		    );
       }
     });
		
  	 	// Get Appearance Configuration
		try {
			// Two getUiConfig requests share the single pushUiConfig listener below. Each reply
			// carries only its own page's sections, and the listener fills whichever sections it
			// finds.
			JSONObject function = new JSONObject("{\"page\":\"miscellanea/appearance\"}");
			msocket.attemptSend("getUiConfig",function);
		} catch (JSONException e1) {
			Log.e("log_tag", "CATCH error on getui: "+e1);
			e1.printStackTrace();
		}
  	 	
  	 	// Get System Configuration
		try {
			JSONObject function = new JSONObject("{\"page\":\"system_controller/system\"}");
			msocket.attemptSend("getUiConfig",function);
		} catch (JSONException e1) {
			Log.e("log_tag", "CATCH error on getui: "+e1);
			e1.printStackTrace();
		}
  	 	
		// Unlike the version and privacy listeners, this one is never removed, so every
		// pushUiConfig on this socket refreshes the matching widgets.
		msocket.mSocket.on("pushUiConfig", new Emitter.Listener() {
             @Override
             public void call(Object... args) {
            	 
				JSONObject page = (JSONObject) args[0];
				
				try {
					
					// A reply without "sections" throws here. The catch at the end then skips
					// every section of that reply.
					JSONArray sections = page.getJSONArray("sections");
					
					JSONObject section_general_settings = null;
					JSONObject section_updates = null;
					JSONObject section_privacy_settings = null;
					JSONObject section_language_settings = null;
					
					// Finds each known section by its "id". A section without an id is skipped,
					// and a later section with the same id replaces an earlier one.
					for (int i = 0; i < sections.length(); i++)
					{
						if ((sections.getJSONObject(i).isNull("id") == false) && (sections.getJSONObject(i).getString("id").compareTo("section_general_settings") == 0))
						{
							section_general_settings = sections.getJSONObject(i);
						}
						else if ((sections.getJSONObject(i).isNull("id") == false) && (sections.getJSONObject(i).getString("id").compareTo("section_updates") == 0))
    	        		{
							section_updates = sections.getJSONObject(i);
						}
						else if ((sections.getJSONObject(i).isNull("id") == false) && (sections.getJSONObject(i).getString("id").compareTo("section_privacy_settings") == 0))
    	        		{
							section_privacy_settings = sections.getJSONObject(i);
						} 
						else if ((sections.getJSONObject(i).isNull("id") == false) && (sections.getJSONObject(i).getString("id").compareTo("language_selector") == 0))
    	        		{
							section_language_settings = sections.getJSONObject(i);
						}
					}
					
					// Section Language Settings 
					if (section_language_settings != null)
					{
					    // The "language" item supplies a help text ("doc"), the selected option
					    // object ("value") and the option list ("options"); all three must exist
					    // or the whole reply is abandoned.
					    JSONArray content_language_settings  = section_language_settings.getJSONArray("content");
	    	            for (int b = 0; b < content_language_settings.length(); b++)
	    	            {
	    	            	if ((content_language_settings.getJSONObject(b).isNull("id") == false) && (content_language_settings.getJSONObject(b).getString("id").compareTo("language") == 0))
	    	            	{
	    	            		final String doc = content_language_settings.getJSONObject(b).getString("doc");
	    	            		spinner_language_settings_current = content_language_settings.getJSONObject(b).getJSONObject("value");
	    	            		spinner_language_settings_total = content_language_settings.getJSONObject(b).getJSONArray("options");
	    	            		
								// The selected index is found by matching labels. With options
								// English, Italiano and Deutsch and a current label of Italiano,
								// the position becomes 1; if no label matches, it stays 0.
								System_options.this.runOnUiThread(new Runnable() {
									public void run() {
										small_line_select_language_settings.setText(doc);
										
										String selected_output_label = null;
										try {
											String selected_value = spinner_language_settings_current.getString("value");
											selected_output_label = spinner_language_settings_current.getString("label");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// Reset before the rebuild so an earlier selection cannot
										// survive a reply whose options changed.
										pos_current_spinner_language_settings = 0;										
										spinner_language_settings_list.clear();
										
										if (spinner_language_settings_total != null)
										{
											for (int a = 0; a < spinner_language_settings_total.length(); a++)
				     						{
												try {
													JSONObject jsonobject = null;
													jsonobject = spinner_language_settings_total.getJSONObject(a);
													spinner_language_settings_list.add(jsonobject.getString("label"));
													if (jsonobject.getString("label").compareTo(selected_output_label) == 0)
														pos_current_spinner_language_settings = a;
												} catch (JSONException e) {
													e.printStackTrace();
												}
				     						}
										}
										// A fresh adapter per reply. Setting the selection after
										// the adapter is needed, because setSelection indexes the
										// adapter's data.
										spinner_select_language_settings.setAdapter(new ArrayAdapter<String>(System_options.this,R.layout.spinner_row,spinner_language_settings_list));
										spinner_select_language_settings.setSelection(pos_current_spinner_language_settings);
									}
								});
	    	            	}
	    	            }
					}
					
					// Section General Settings 
    	        	if (section_general_settings != null)
    	        	{
        	            JSONArray content_general_settings  = section_general_settings.getJSONArray("content");
        	            for (int b = 0; b < content_general_settings.length(); b++)
        	            {
        	            	if ((content_general_settings.getJSONObject(b).isNull("id") == false) && (content_general_settings.getJSONObject(b).getString("id").compareTo("player_name") == 0))
        	            	{
        	            		// This becomes the baseline for the change check in the save
        	            		// handler, so a server refresh also resets what counts as
        	            		// unchanged.
        	            		edittext_player_name_string = content_general_settings.getJSONObject(b).getString("value");
        	            		final String doc = content_general_settings.getJSONObject(b).getString("doc");
								System_options.this.runOnUiThread(new Runnable() {
									public void run() {
										small_line_1_player_name.setText(doc);
										edittext_player_name.setText(edittext_player_name_string);
									}
        				    	});
        	            	}
        	            	else if ((content_general_settings.getJSONObject(b).isNull("id") == false) && (content_general_settings.getJSONObject(b).getString("id").compareTo("startup_sound") == 0))
        	            	{
        	            		final String doc = content_general_settings.getJSONObject(b).getString("doc");
        	            		// getBoolean throws if "value" is missing or not a boolean; that
        	            		// abandons the remaining sections of the reply.
        	            		switch_startup_sound_current = content_general_settings.getJSONObject(b).getBoolean("value");
								System_options.this.runOnUiThread(new Runnable() {
									public void run() {
										small_line_2_startup_sound.setText(doc);
										switch_startup_sound.setChecked(switch_startup_sound_current);
									}
        				    	});
        	            	}
        	            	else if ((content_general_settings.getJSONObject(b).isNull("id") == false) && (content_general_settings.getJSONObject(b).getString("id").compareTo("advanced_settings") == 0))
        	            	{
        	            		final String doc = content_general_settings.getJSONObject(b).getString("doc");
        	            		// The advanced-settings value is an option object holding a
        	            		// boolean "value" and a "label", matched against the options by
        	            		// label as for languages.
        	            		spinner_show_advanced_settings_current = content_general_settings.getJSONObject(b).getJSONObject("value");
        	            		spinner_show_advanced_settings_total = content_general_settings.getJSONObject(b).getJSONArray("options");
        	            		
								System_options.this.runOnUiThread(new Runnable() {
									public void run() {
        	            				small_line_3_show_advanced_settings.setText(doc);
        	            				
        	            				String selected_output_label = null;
										try {
											boolean selected_value = spinner_show_advanced_settings_current.getBoolean("value");
											selected_output_label = spinner_show_advanced_settings_current.getString("label");
										} catch (JSONException e) {
											e.printStackTrace();
										}
        	            				// Index defaults to 0 when the current label matches no
        	            				// option, so the first option is shown selected.
        	            				pos_current_spinner_show_advanced_settings = 0;										
            							spinner_show_advanced_settings_list.clear();
            							
            							if (spinner_show_advanced_settings_total != null)
            							{
	            							for (int a = 0; a < spinner_show_advanced_settings_total.length(); a++)
	            		     				{
	            								try {
	            									JSONObject jsonobject = null;
	            									jsonobject = spinner_show_advanced_settings_total.getJSONObject(a);
	            									spinner_show_advanced_settings_list.add(jsonobject.getString("label"));    									
	            									if (jsonobject.getString("label").compareTo(selected_output_label) == 0)
	            										pos_current_spinner_show_advanced_settings = a;
	            								} catch (JSONException e) {
	            									e.printStackTrace();
	            								}
	            		     				}
            							}
            							spinner_show_advanced_settings.setAdapter(new ArrayAdapter<String>(System_options.this,R.layout.spinner_row,spinner_show_advanced_settings_list));
            		    	 			spinner_show_advanced_settings.setSelection(pos_current_spinner_show_advanced_settings);
									}
								});
        	            	}
        	            }
    	        	}
    	            
    	            // Section Updates 
		    		if (section_updates != null)
    	        	{
        	            // Items in this section carry their help text under "description", not
        	            // "doc" as in the other sections.
        	            JSONArray content_section_updates  = section_updates.getJSONArray("content");
        	            for (int b = 0; b < content_section_updates.length(); b++)
        	            {
        	            	if ((content_section_updates.getJSONObject(b).isNull("id") == false) && (content_section_updates.getJSONObject(b).getString("id").compareTo("update") == 0))
        	            	{
        	            		// Only the help line is set here; the update and factory-reset
        	            		// buttons act through their own click handlers.
        	            		final String doc = content_section_updates.getJSONObject(b).getString("description");
        	            		System_options.this.runOnUiThread(new Runnable() {
        		            	    public void run() {
        		            	    	small_line_4_check_updates.setText(doc);
        				    	    }
        	        			});
        	            	}
        	            	else if ((content_section_updates.getJSONObject(b).isNull("id") == false) && (content_section_updates.getJSONObject(b).getString("id").compareTo("factory") == 0))
        	            	{
        	            		final String doc = content_section_updates.getJSONObject(b).getString("description");
        	            		System_options.this.runOnUiThread(new Runnable() {
        		            	    public void run() {
        		            	    	small_line_5_factory_reset.setText(doc);
        				    	    }
        	        			});
        	            	}
        	            }
    	        	}
		    		
		    		// Privacy settings also arrive through pushPrivacySettings, so the switch ends
		    		// up reflecting whichever reply is processed last.
		    		if (section_privacy_settings != null)
	    	        {
 
	    	            JSONArray content_section_privacy_settings  = section_privacy_settings.getJSONArray("content");
	    	            for (int b = 0; b < content_section_privacy_settings.length(); b++)
	    	            {
	    	            	if ((content_section_privacy_settings.getJSONObject(b).isNull("id") == false) && (content_section_privacy_settings.getJSONObject(b).getString("id").compareTo("allow_ui_statistics") == 0))
	    	            	{
	    	            		final String doc = content_section_privacy_settings.getJSONObject(b).getString("doc");
	    	            		// Stored before posting, so the Runnable reads the value from the
	    	            		// field when it runs.
	    	            		switch_allow_ui_current = content_section_privacy_settings.getJSONObject(b).getBoolean("value");
	    	            		
								System_options.this.runOnUiThread(new Runnable() {
			    		            	public void run() {
			    		            		small_line_6_allow_ui.setText(doc);
			    		            		switch_allow_ui.setChecked(switch_allow_ui_current);
		    				    	    }
	    	        			});
	    	            	}
	    	            }
	    	        
	    	        }
					
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
       });
       
		// Select Language 
		button_save_language_settings.setOnClickListener(new OnClickListener()	
		{	
			public void onClick(View arg0)
			{
				// The spinner position indexes the options array directly. This holds because the
				// adapter's labels were added in the same order as the options.
				pos_current_spinner_language_settings = spinner_select_language_settings.getSelectedItemPosition();
				
				if (spinner_language_settings_total != null)
				{
					try {
						spinner_language_settings_current = spinner_language_settings_total.getJSONObject(pos_current_spinner_language_settings);
					} catch (JSONException e) {
						Log.e("log_tag", "Error 01: "+e);
						e.printStackTrace();
					}
				}
				
				// Check network connection
				if (netCheckin())
				{
					// Without a network the click does nothing visible; the selection is still
					// stored in the fields above.
					AsyncTask<String, Integer, String> task = new start_send_configuration_language_settings().execute(new String[0]);
				}
			}				
		});
		
       // A click has already toggled the switch, so isChecked gives the new state. That state is
       // sent immediately as savePrivacySettings; there is no separate save button.
       switch_allow_ui.setOnClickListener(new OnClickListener()	
 		{	
 			public void onClick(View arg0)
 			{
 				JSONObject function_OFF_ui = null;
 				JSONObject function_ON_ui = null;
 				
 				if (!switch_allow_ui.isChecked())
 				{
 			    	// The page's shared socket, shadowing the field name. Only its reloadUi
 			    	// reply produces the toast.
 			    	final Volumio_ms msocket = System_options.this.msocket;
 			    	
 			    	// Send the function to the server
 					try {
 						JSONObject dataobj = new JSONObject();
 						dataobj.put("allow_ui_statistics", false);
 						// The payload becomes
 						// {"type":"controller","endpoint":"system_controller/system","method":"savePrivacySettings","data":{"allow_ui_statistics":false}}.
 						function_OFF_ui = new JSONObject("{\"type\":\"controller\",\"endpoint\":\"system_controller/system\",\"method\":\"savePrivacySettings\",\"data\":"+dataobj+"}");
					} catch (JSONException e) {
						Log.e("log_tag", "error on JSON function_OFF_ui:"+e);
						e.printStackTrace();
					}
 					
 					// One-shot: the listener removes itself on the first reloadUi.
 					msocket.mSocket.on("reloadUi", new Emitter.Listener() {
 			            @Override
 			            public void call(Object... args) {
 			            	Log.e("log_tag", "reloadUi received!");
 			            	msocket.mSocket.off("reloadUi");
 			            	
 			            	System_options.this.runOnUiThread(new Runnable() {
 								public void run() {
 									Toast toast_err = Toast.makeText(System_options.this,"Allow UI statistics collection disabled", Toast.LENGTH_SHORT);
 									toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
 									toast_err.show();
 								}
 							});
 			            }
 			        });
 					
 					if (function_OFF_ui != null)
 					{
 						msocket.attemptSend("callMethod", function_OFF_ui);
 					}	
 					else
 					{
 						Log.e("log_tag", "JSON function to function_to switch OFF is null!");
 					}
 				}
 				else if (switch_allow_ui.isChecked())
 				{
 			    	final Volumio_ms msocket = System_options.this.msocket;
 			    	
 			    	// Send the function to the server
 					try {
 						JSONObject dataobj = new JSONObject();
 						dataobj.put("allow_ui_statistics", true);
 						function_ON_ui = new JSONObject("{\"type\":\"controller\",\"endpoint\":\"system_controller/system\",\"method\":\"savePrivacySettings\",\"data\":"+dataobj+"}");
					} catch (JSONException e) {
						Log.e("log_tag", "error on JSON function_ON_ui:"+e);
						e.printStackTrace();
					}
 					
 					msocket.mSocket.on("reloadUi", new Emitter.Listener() {
 			            @Override
 			            public void call(Object... args) {
 			            	Log.e("log_tag", "reloadUi received!");
 			            	msocket.mSocket.off("reloadUi");
 			            	
 			            	System_options.this.runOnUiThread(new Runnable() {
 								public void run() {
 									Toast toast_err = Toast.makeText(System_options.this,"Allow UI statistics collection enabled!", Toast.LENGTH_SHORT);
 									toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
 									toast_err.show();
 								}
 							});
 			            }
 			        });
 					
 					if (function_ON_ui != null)
 					{
 						msocket.attemptSend("callMethod", function_ON_ui);
 					}	
 					else
 					{
 						Log.e("log_tag", "JSON function to function_to switch ON is null!");
 					}
 				}
 			}
       });
       
       // Save General Settings
		button_save_general_settings.setOnClickListener(new OnClickListener()	
		{	
			public void onClick(View arg0)
			{
				// Update the value of the name!
				String editext_name = edittext_player_name.getText().toString();
				// The name counts as changed only if it differs from the last server or saved
				// value. With a baseline of "Kitchen", typing "Kitchen" gives false and "Den"
				// gives true.
				if (editext_name.compareTo(edittext_player_name_string) == 0)
					edittext_changed = false;
				else
					edittext_changed = true;
				
				Log.e("log_tag", "[SAVE] edittext_changed:" + edittext_changed);
				// The typed text becomes the new baseline and is also the value the task sends as
				// player_name.
				edittext_player_name_string = editext_name;
				
				// Update the value of the startup sound
				if (switch_startup_sound.isChecked())
					switch_startup_sound_current = true;
				else
					switch_startup_sound_current = false;
				
				Log.e("log_tag", "[SAVE] switch_startup_sound_current:" + switch_startup_sound_current);
				
				// Spinner_show_advanced_settings
				pos_current_spinner_show_advanced_settings = spinner_show_advanced_settings.getSelectedItemPosition();	
				
				if (spinner_show_advanced_settings_total != null)
				{
					try {
						spinner_show_advanced_settings_current = spinner_show_advanced_settings_total.getJSONObject(pos_current_spinner_show_advanced_settings);
					} catch (JSONException e) {
						Log.e("log_tag", "Error 01: "+e);
						e.printStackTrace();
					}
				}

				// Check network connection
				if (netCheckin())
				{
					// The task reads the fields set above; without a network nothing is sent, but
					// the fields keep their updated values.
					AsyncTask<String, Integer, String> task = new start_send_configuration_general_settings().execute(new String[0]);
				}
			}				
		});
		
		button_check_updates.setOnClickListener(new OnClickListener()	
 		{	
 			public void onClick(View arg0)
 			{
 				Log.e("log_tag", "Clicked checkupdates");
 				// Check network connection
 				if (netCheckin())
 				{
 					// Starts the updateCheck chain; the dialog and toasts that follow are driven
 					// by socket events, not by the task's result.
 					AsyncTask<String, Integer, String> task = new start_send_configuration_check_updates().execute(new String[0]);
 				}
 			}				
 		});
		
		button_factory_reset.setOnClickListener(new OnClickListener()	
 		{	
 			public void onClick(View arg0)
 			{
 				// Confirmation dialog; only "yes" starts the reset task. The "no" button has a
 				// null listener, so it just closes the dialog.
 				final String msg = "This will reset your device to factory settings, all your settings will be lost. The system will automatically restart once reset. Do you want to continue?"; 
 				
 				AlertDialog.Builder builder = new AlertDialog.Builder(
 						System_options.this)
 						.setIcon(android.R.drawable.ic_dialog_alert)
 						.setCancelable(false)
 						.setTitle("Confirm factory reset").setMessage(msg)
 						.setPositiveButton(R.string.yes,
 								new DialogInterface.OnClickListener() {
 									public void onClick(
 											DialogInterface dialog,
 											int id) {
 										AsyncTask<String, Integer, Boolean> task = new start_send_configuration_factory_reset().execute(new String[0]);
 									}
 								})
 						.setNegativeButton(R.string.no, null);
 				builder.show();
 			}				
 		});
		
	}



	/*** Invoked when the options menu is created ***/
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	      return super.onCreateOptionsMenu(menu);
	}
	
	 /*** This method is going to be called whenever we select from the available menu items. ***/
	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
		             
				return super.onOptionsItemSelected(item);	    
	   }
    
    /**
     * The drop callback only logs the from and to positions; nothing is reordered.
     */
    private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener()
	{
		public void drop(int from, int to) {
			Log.e("log_tag", "drop TouchInterceptor");
		}
	};
	
	/**
	 * Returns true only when an active network exists and is connected or connecting. Any
	 * exception while querying yields false.
	 */
	private boolean netCheckin() 
	{
        ConnectivityManager cm;
        NetworkInfo netInfo;
        boolean tot = false;

        	try {
				cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        	netInfo = cm.getActiveNetworkInfo();
	        	if (cm != null) {
	
	            if ((netInfo != null && netInfo.isConnectedOrConnecting())) {
	                tot = true;
	            	}
	        	}
			} catch (Exception ex) {
				
			}
        

        return tot;
	}
	
	/**
	 * Accepts four dot-separated octets from 0 to 255 with optional leading zeros. "255" matches
	 * through 25[0-5] and "007" through [01]?\d\d?, while "256" matches no alternative.
	 */
	private boolean isIPAdress(String address) {
        Pattern ipPattern = Pattern
                .compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                        + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                        + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                        + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
        return ipPattern.matcher(address).matches();
    }
	
	/**
	 * doInBackground only emits "updateCheck" and registers listeners, then returns. The progress
	 * bar therefore disappears almost at once, while the chain updateWaitMsg, updateReady,
	 * confirmation, progress and done runs later on the socket thread.
	 */
	private class start_send_configuration_check_updates extends AsyncTask<String, Integer, String> 
	{
		@Override
		protected void onPreExecute()
		{
			// Start the show of the horizontal progress bar
			myProgressBar = (ProgressBar) findViewById(R.id.progressBar);
			myProgressBar.getIndeterminateDrawable()
					.setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) 
		{
			// Lifts StrictMode limits for this worker thread only; the socket emits happen here,
			// off the UI thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			
			// Check for available updates
			msocket.attemptSend("updateCheck", "search-for-upgrade");
			// One-shot wait-message listener. It also registers the updateReady listener, so
			// updateReady is only handled after a wait message has arrived.
			msocket.mSocket.on("updateWaitMsg", new Emitter.Listener() {
	             @Override
	             public void call(Object... args) {
	            	 
	            	msocket.mSocket.off("updateWaitMsg");
	            	Log.e("log_tag", "01 - updateWaitMsg Received");
	            	
					JSONObject reply = (JSONObject) args[0];
					String description, title;
					description = title = null;
      	        
					try {
						if (reply.isNull("description") == false)
							description = reply.getString("description");
						if (reply.isNull("title") == false)
			                title = reply.getString("title");
  	        		
						
						// String concatenation turns a missing title or description into the text
						// "null", giving a toast such as "null - null".
						message_button_check_updates = title + " - " + description;
						System_options.this.runOnUiThread(new Runnable() {
			    		    public void run() {
				    			Toast toast_err = Toast.makeText(System_options.this,message_button_check_updates, Toast.LENGTH_SHORT);
				    			toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
				   				toast_err.show();
				   				Log.e("log_tag", "02 - updateWaitMsg msg: " + message_button_check_updates);
			    		    }
		    			});
						
	  	        	  	// Now we wait for response from "updateReady"
						msocket.mSocket.on("updateReady", new Emitter.Listener() {
				             @Override
				             public void call(Object... args) {
				            	 
				            	msocket.mSocket.off("updateReady");
				            	Log.e("log_tag", "03 - updateReady Received");
				            	
								JSONObject reply = (JSONObject) args[0];
								String description, title, changeLogLink;
								description = title = changeLogLink = null;
          	        
								try {
									if (reply.isNull("description") == false)
										description = reply.getString("description");
									if (reply.isNull("title") == false)
						                title = reply.getString("title");
									if (reply.isNull("changeLogLink") == false)
						                changeLogLink = reply.getString("changeLogLink");
      	        		
            	  	        	  	// The exact title "No Updates Available" ends the chain with a
            	  	        	  	// long toast and a "closeModals" emit; any other title leads
            	  	        	  	// to the confirmation dialog.
            	  	        	  	if (title.compareTo("No Updates Available") == 0)
            	  	        	  	{
            	  	        	  		message_button_check_updates = title + " - " + description;
               	  	        		
            	  	        	  		System_options.this.runOnUiThread(new Runnable() {
                				    		    public void run() {
							               	  	        			Toast toast_err = Toast.makeText(System_options.this,message_button_check_updates, Toast.LENGTH_LONG);
							               	  	        			toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
							               	  	        			toast_err.show();
                			               	  	        			msocket.attemptSend("closeModals", "");
                			               	  	        			Log.e("log_tag", "04 - updateReady msg: " + message_button_check_updates);
				                		            	    }
                			        			});
            	  	        	  	}
            	  	        	  	else
            	  	        	  	{
            	  	        	  		// The update title replaces the default so the progress
            	  	        	  		// dialog shown after "Proceed" is titled after the offered
            	  	        	  		// update.
            	  	        	  		titleprogress = title;
            	  	        			
            	  	        	  		// The description is parsed as HTML, so tags in the
            	  	        	  		// release text are rendered rather than shown; it is then
            	  	        	  		// drawn at 80% size.
            	  	        	  		SpannableString ss0 = new SpannableString(Html.fromHtml(description));
            	  	        	  		ss0.setSpan(new RelativeSizeSpan(0.8f), 0, ss0.length(), 0);
            	  	        	  		
            	  	        	  		// Built on the socket thread but created and shown from
            	  	        	  		// the UI thread further down, since dialogs must be shown
            	  	        	  		// there.
            	  	        	  		AlertDialog.Builder builder = new AlertDialog.Builder(System_options.this);
                    	  	                builder.setTitle(titleprogress).setMessage(ss0).setCancelable(true);
                    	  	            	// "Proceed" sends "update" with {"value":"now"}, then
                    	  	            	// configures the shared progress dialog and registers
                    	  	            	// the progress and openModal listeners.
                    	  	            	builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            	  	        	  		   public void onClick(DialogInterface dialog, int id) {
            	  	        	  			   JSONObject data = new JSONObject();
            	  	            	           try {
												data.put("value", "now");
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
            	  	        	  			   msocket.attemptSend("update", data);
            	  	        	  			   
            	  	        	  			   String message_tot = "Starting...";
            	  	        	  			   SpannableString ss1 = new SpannableString(message_tot);
            	  	        	  			   ss1.setSpan(new RelativeSizeSpan(0.9f), 0, ss1.length(), 0);
            	  	        	  			   progressDialog.setTitle(titleprogress);
                			        	       progressDialog.setIcon(R.drawable.ic_expansion);
                			        	       progressDialog.setMessage(ss1);
                			        	       progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                			        	       progressDialog.setMax(100);
                			        	       // Hidden until updateDone arrives; it reboots the
                			        	       // device and returns to Start_activity as the
                			        	       // onResume listeners' restart button does.
                			        	       progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Restart Now", new DialogInterface.OnClickListener() {
                			        	    	   @Override
                			        	    	   public void onClick(DialogInterface dialog, int which) {
                			        	    	   
                			        	    		   msocket.attemptSend("reboot");
                			        	    		   
                			        	    		   System_options.this.runOnUiThread(new Runnable() {
                				        	    	   		public void run() {
									        	    	   			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							        	    	   			}
							        	    	   	   });
                			        	    		   msocket.mSocket.off("updateDone");
                			        	    		   updateProgress = false;
                			        	    		   progressDialog.dismiss(); 
                			        	    		   Intent intent = new Intent(System_options.this, Start_activity.class);
                			        	    		   startActivity(intent);
                			        	    		   finish();
                			        	    	   }
                			        	       });
                			        	       // "Got it" stays hidden unless an openModal reply
                			        	       // reports "Update failed"; it only releases the
                			        	       // screen and closes the dialog.
                			        	       progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Got it", new DialogInterface.OnClickListener() {
                			        	    	   public void onClick(DialogInterface dialog, int which) {
                			        	    	   
                			        	    		   getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                			        	    		   progressDialog.dismiss();
                			        	    	   }
                			        	       });
                			        	       // Non-cancelable, so back or outside taps cannot
                			        	       // dismiss the dialog; it ends only through its
                			        	       // buttons or the finish path.
                			        	       progressDialog.setCancelable(false);
                			        	       progressDialog.show();
                			        	       
                			        	       (progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE)).setVisibility(View.INVISIBLE);
                			        	       (progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL)).setVisibility(View.INVISIBLE);
                			        	       
                			        	   	   // Updates Progress Event
                			        	       msocket.mSocket.on("updateProgress", new Emitter.Listener() {
                			        	           boolean doneRegistered = false;
                			        	           @Override
                			        	           public void call(Object... args) {
                			        	        	   final boolean firstEvent = !doneRegistered;
                			        	        	   doneRegistered = true;
                			        	        	   updateProgress = true;
                        							   System_options.this.runOnUiThread(new Runnable() {
                                	        				   public void run() {
                                	        					   getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
														}	
			                                		   });
                        							   JSONObject reply = (JSONObject) args[0];
                        							   Log.e("log_tag", "updateProgress: " + reply);
                        							   String downloadSpeed, eta, status;
                        							   downloadSpeed = eta = status = "";
                        							   int progress = 0;
                        							   
                        							   try {
                        					        	        if (reply.isNull("downloadSpeed") == false)
                        					        	        	downloadSpeed = reply.getString("downloadSpeed");
                        								        if (reply.isNull("eta") == false)
                        								        	eta = reply.getString("eta");
                        								        if (reply.isNull("progress") == false)
                        								        	progress = reply.getInt("progress");
                        								        if (reply.isNull("status") == false)
                        								        	status = reply.getString("status");
                        								        
                        								        final int progress_ = progress;
                        								        // Built the same way as in the onResume handler, for
                        								        // example "Downloading\n(Speed: 2MB/s - Time
                        								        // remaining: 30s)".
                        								        String message_tot = status + "\n(Speed: " + downloadSpeed + " - Time remaining: " + eta + ")";
                        								        SpannableString ss2 = new SpannableString(message_tot);
                        										ss2.setSpan(new RelativeSizeSpan(0.9f), 0, ss2.length(), 0);
                        								        
                        								        System_options.this.runOnUiThread(new Runnable() {
                        								        	  public void run() {
                        								        		  progressDialog.setProgress(progress_);
                        								        		  progressDialog.setMessage(ss2);
                        								        	  }
                        								        });
                        					        	        	
                        								        // Updates Done Event, registered on the first progress event only
                        								        if (firstEvent)
                        								        msocket.mSocket.on("updateDone", new Emitter.Listener() {
                        								            @Override
                        								            public void call(Object... args) {
                        								             
                        								         		   // Stops progress updates, then reveals the restart
                        								         		   // button now that the download and install have
                        								         		   // finished.
                        								         		   msocket.mSocket.off("updateProgress");
                        								              
                        								         		   System_options.this.runOnUiThread(new Runnable() {
												                				public void run() {
														                			(progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE)).setVisibility(View.VISIBLE);
														                	    }
                                                							});
                        											   
                        								         		   JSONObject reply = (JSONObject) args[0];
                        								         		   String message = "";
                        								         		   int progress2 = 0;
                        								         		   
                        								         		   try {
                        								         			   if (reply.isNull("message") == false)
                        							        	        	   		message = reply.getString("message");
                        										        	   if (reply.isNull("progress") == false)
                        										        	   		progress2 = reply.getInt("progress");
                        										        	   if (reply.isNull("status") == false)
                        										        	   		reply.getString("status");
                        								        
                        										        	   final int progress2_ = progress2;
                        										        	   // Last five characters of the done message; a
                        										        	   // trailing "in  1" triggers the automatic return to
                        										        	   // Start_activity below.
                        										        	   final String check_stop = message.substring(message.length() - 5, message.length());
                        										        	   Log.e("log_tag", "check_stop: " + check_stop);
                        										        	   
                        										        	   SpannableString ss3 = new SpannableString(message);
                        										        	   ss3.setSpan(new RelativeSizeSpan(0.9f), 0, ss3.length(), 0);
                        										        	   
                        										        	   System_options.this.runOnUiThread(new Runnable() {
                						        	        	   public void run() {
                        												        	   progressDialog.setProgress(progress2_);
                        												        	   progressDialog.setMessage(ss3);
                        												        	   if (check_stop.compareTo("in  1") == 0)
                        												        	   {
                        												        		   getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        												        		   msocket.mSocket.off("updateDone");
                        												        		   updateProgress = false;
                        												        		   // Back to the main page
                        																			Intent intent = new Intent(System_options.this, Start_activity.class);
                                                                    	                                progressDialog.dismiss(); 
                                                                    	                                startActivity(intent);
                                                                    	                                finish();
                        												        	   }
                          												        }
                        														});
                        								         			} catch (JSONException e) {
                        	        		     	    	   	 	Log.e("log_tag", "00 - Error : "+e);
                        	        		     	    	   	 	e.printStackTrace();
                        	        								}
                        								         		   
                        								            }
                        								        });
                        								        
                        										 } catch (JSONException e) {
                        								        		    Log.e("log_tag", "01 - Error : "+e);
                        								        			e.printStackTrace();
				    			                        					   }
                			        	                    }
                			        	                });
                			        	       
                			        	       // Updates OpenModal Event
                			        	       msocket.mSocket.on("openModal", new Emitter.Listener() {
                        								           @Override
                        								           public void call(Object... args) {
                        										
                        											   JSONObject reply = (JSONObject) args[0];
                        											   Log.e("log_tag", "openModal: " + reply);
                        											   String message, title;
                        											   message = title = ""; 
                        											   
                        									    	   try {
                        													   if (reply.isNull("message") == false)
                        												        	message = reply.getString("message");
                        												       if (reply.isNull("title") == false)
                        												        	title = reply.getString("title");
                        										        
                        												       final int progress_ = 0;
                        												       final String message_ = message;
                        												       final String title_ = title;
                        												    
                        												       Log.e("log_tag", "Error: " + title);
                        											
                        												       SpannableString ss3 = new SpannableString(message_);
                        													   ss3.setSpan(new RelativeSizeSpan(0.9f), 0, ss3.length(), 0);
                        												    
                        													   System_options.this.runOnUiThread(new Runnable() {
                				                    	        	   			public void run() {
                                                        				       progressDialog.setProgress(progress_);
                                                        				       progressDialog.setMessage(ss3);
                                                        				       // Only the exact title "Update failed" reveals "Got
                                                        				       // it", removes this listener, clears the flag and
                                                        				       // sends "closeAllModals". Other titles just update
                                                        				       // the text.
                                                        				       if (title_.compareTo("Update failed") == 0)
                                                        				       {
                                                        				       		(progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL)).setVisibility(View.VISIBLE);
		                                	                        			    msocket.mSocket.off("openModal");
		                                	                        			    updateProgress = false;
		                                	                        			    msocket.attemptSend("closeAllModals","");
		                                	                        			}
                                                                    			}
                				                    	        	   });
                                                        							             
                        										 } catch (JSONException e) {
                        								        		    Log.e("log_tag", "000 - Error : "+e);
                        								        			e.printStackTrace();
				    			                        					   }
                                                        				    	 }
                                                        				 });
                			        	                } 
                			        	            	});
                			        	            	// Creating and showing the confirmation from the UI
                			        	            	// thread; the builder was filled on the socket
                			        	            	// thread above.
                			        	            	System_options.this.runOnUiThread(new Runnable() {
                			                				public void run() {
                			                					AlertDialog alert = builder.create();
                			                					alert.setIcon(R.drawable.ic_expansion);
                			                	                alert.show();
                			                				}
                                       				   });
                			                 }
            	  	        	  	}
      	        		    catch (JSONException e) {
      	        		    	       Log.e("log_tag", "00 - Error : "+e);
      	        			           e.printStackTrace();
      	        		    }
				           }
				        }); // End "Updates Ready Event"
				    			
                    } catch (JSONException e) {
      				Log.e("log_tag", "01 - Error : "+e);
      				e.printStackTrace();
      				}
	                
				}
	        });
      
			
				
			// Returned right after registration, before any reply can set it, so it holds "On
			// going..." or the text from an earlier check.
			return message_button_check_updates;
    	}
    			   
    			   
		/**
		 * The result string is not shown; it only hides the bar, since all feedback comes from the
		 * socket listeners.
		 */
		@Override
		protected void onPostExecute(String message_save)
		{
			// Stop the show of the horizontal progress bar
			myProgressBar.setVisibility(View.GONE);
		}
    			
	}
	
	/**
	 * Shows the progress bar and waits in the background before reporting a reset result in a
	 * toast.
	 */
	@SuppressLint("InlinedApi")
	private class start_send_configuration_factory_reset extends AsyncTask<String, Integer, Boolean> 
	{
		@Override
		protected void onPreExecute()
		{
			// Start the show of the horizontal progress bar
			myProgressBar = (ProgressBar) findViewById(R.id.progressBar);
			myProgressBar.getIndeterminateDrawable()
					.setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) 
		{
			Boolean finished = false;
			
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			
			// Wait up to 60 seconds
            int timer = 0;
			// Polls once per second for up to 60000 ms, so at most 60 sleeps, and stops early once
			// finished becomes true.
			while ((finished == false) && (timer < 60000))
            {
	            try {
					Thread.sleep(1000);
					// An interrupted sleep skips this increment, so that second is retried rather
					// than counted.
					timer = timer + 1000;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            
			return finished;
	    }
	    			   
	    			   
	   	@Override
	   	protected void onPostExecute(Boolean finished)
	   	{
		    // Stop the show of the horizontal progress bar
		    myProgressBar.setVisibility(View.GONE);
		    String message;
		   
		    // Open a Toast message with the result of the reset
		    if (finished == true)
			   message = "Reset Completed - Volumio restarted";
		    else
			   message = "Reset NOT Completed - Volumio not restarted. Please check your device!";
			   
		    final String message_static = message;
			// onPostExecute already runs on the UI thread, so this Runnable runs immediately.
			System_options.this.runOnUiThread(new Runnable() {
			    public void run() {	
			    	Toast toast_err = Toast.makeText(System_options.this, message_static,Toast.LENGTH_LONG);
			    	toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
			    	toast_err.show();
			    }
			});
			   
		   }
	}
	
	/**
	 * Sends the player name, startup sound and advanced-settings option in one saveGeneralSettings
	 * call, and optionally listens for the rename reply.
	 */
	private class start_send_configuration_general_settings extends AsyncTask<String, Integer, String> 
	{
		@Override
		protected void onPreExecute()
		{
			// Start the show of the horizontal progress bar
			myProgressBar = (ProgressBar) findViewById(R.id.progressBar);
			myProgressBar.getIndeterminateDrawable()
					.setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) 
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			
			// Send the function to the server
			JSONObject function = null;
			String onSave = "{\"type\":\"controller\",\"endpoint\":\"system_controller/system\",\"method\":\"saveGeneralSettings\"";
			try {
				// JSONObject.quote escapes quotes and backslashes in the name. A null option
				// object prints as null, and the JSON parser reads that as a JSON null. For "Den",
				// true and {"value":true,"label":"On"} the data part is
				// {"player_name":"Den","startup_sound":true,"advanced_settings":{"value":true,"label":"On"}}.
				function = new JSONObject(onSave+",\"data\":{\"player_name\":"+JSONObject.quote(edittext_player_name_string)+",\"startup_sound\":"+switch_startup_sound_current+",\"advanced_settings\":"+spinner_show_advanced_settings_current+"}}");
			} catch (JSONException e) {
				Log.e("log_tag", "error on JSON function data construction:"+e);
				e.printStackTrace();
			}
			if (function != null)
			{
				msocket.attemptSend("callMethod", function);
			}	
			else
			{
				Log.e("log_tag", "JSON function to send MusicLibrary config: null!");
			}
	    	
			// Manage potential messages
        	if (edittext_changed)
        	{
        		msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {
        		    @Override
        		    public void call(Object... args) {
        		        
        		        	JSONObject reply = (JSONObject) args[0];
        		        	String type, message, title;
        		        	type = message = title = null;
        		        	
        		        	try {
        		        		if (reply.isNull("type") == false)
        		        			type = reply.getString("type");
        		                if (reply.isNull("message") == false)
        		                	message = reply.getString("message");
        		                if (reply.isNull("title") == false)
        		                	title = reply.getString("title");
        		                
        		                if (title.compareTo("System Name") == 0)
        		                	msocket.mSocket.off("pushToastMessage");
        		                
        		                // Replies arrive after doInBackground has returned, so this text
        		                // is shown by the next save's toast, not by this one.
        		                message_button_save_general_settings = type + " - " + message;
        		                
        		        } catch (JSONException e) {
        		        		    Log.e("log_tag", "01 - Error : "+e);
        		        			e.printStackTrace();
        		        }
        		      
        		    }
        		});
        	}
			
			// Returns the field's current value at once; on a first save that is the default
			// success text.
			return message_button_save_general_settings;
    	}
    			   
    			   
		@Override
		protected void onPostExecute(String message_save)
		{
			// Stop the show of the horizontal progress bar
			myProgressBar.setVisibility(View.GONE);
			// Open a Toast message with the result of the transfer
			Toast toast_err = Toast.makeText(System_options.this,message_save, Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
			toast_err.show();
		}
    			
	}
	
	/**
	 * Sends the selected language option as setLanguage. On the server's toast reply it restarts
	 * this activity so the page reloads its configuration.
	 */
	private class start_send_configuration_language_settings extends AsyncTask<String, Integer, String> 
	{
		@Override
		protected void onPreExecute()
		{
			// Start the show of the horizontal progress bar
			myProgressBar = (ProgressBar) findViewById(R.id.progressBar);
			myProgressBar.getIndeterminateDrawable()
					.setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) 
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			
			// Send the function to the server
			JSONObject function = null;
			String onSave = "{\"type\":\"controller\",\"endpoint\":\"miscellanea/appearance\",\"method\":\"setLanguage\"";
			try {
				// The option object's string form is spliced in unquoted as the "language" value,
				// so it must be valid JSON, and a null selection becomes JSON null.
				function = new JSONObject(onSave+",\"data\":{\"language\":"+spinner_language_settings_current+"}}");
			} catch (JSONException e) {
				Log.e("log_tag", "error on JSON function data construction:"+e);
				e.printStackTrace();
			}
			if (function != null)
			{
				msocket.attemptSend("callMethod", function);
			}	
			else
			{
				Log.e("log_tag", "JSON function to send MusicLibrary config: null!");
			}
	    	
			// Manage potential messages
			msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {
    		    @Override
    		    public void call(Object... args) {
    		        
    		        	JSONObject reply = (JSONObject) args[0];
    		        	String type, message, title;
    		        	type = message = title = null;
    		        	
    		        	try {
    		        		if (reply.isNull("type") == false)
    		        			type = reply.getString("type");
    		                if (reply.isNull("message") == false)
    		                	message = reply.getString("message");
    		                if (reply.isNull("title") == false)
    		                	title = reply.getString("title");
    		                
    		                // Any toast reply restarts the page, whatever its title. Only the
    		                // title "System Name" also removes the listener beforehand.
    		                if (title.compareTo("System Name") == 0)
    		                	msocket.mSocket.off("pushToastMessage");
    		                
    		                message_button_save_language_settings = type + " - " + message;
    		                
    		                // Starting a new instance and finishing this one makes the new page
    		                // request its settings again through onResume.
    		                Intent intent = new Intent(System_options.this, System_options.class);
			    			startActivity(intent);
			    			finish();
    		        		
    		        } catch (JSONException e) {
    		        		    Log.e("log_tag", "01 - Error : "+e);
    		        			e.printStackTrace();
    		        }
    		      
    		    }
    		});
        		
			// Returned before any server reply arrives, so the toast normally shows the default
			// "New language set" text.
			return message_button_save_language_settings;
    	}
    			   
    			   
		@Override
		protected void onPostExecute(String message_save)
		{
			// Stop the show of the horizontal progress bar
			myProgressBar.setVisibility(View.GONE);
			// Open a Toast message with the result of the transfer
			Toast toast_err = Toast.makeText(System_options.this,message_save, Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
			toast_err.show();
		}
    			
	}
	
}
