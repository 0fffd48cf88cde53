/*
 * Runs the room-picker screen for a single speaker room. The room keeps its state, name, IP, device
 * UUID and tile images in one SharedPreferences file. onCreate reads those keys and wires the
 * tile for one of three states: auto-configured, unconfigured, or manual. The auto paths start
 * search_IP_by_UUID for DNS-SD discovery, and mResolveListener fills ip_str_from_uuid and
 * hostAddress, stopping discovery on a UUID match. A 4-second timer started by the click polls
 * ondiscoverystopped, then pings the host and opens the player, asks for a name, or falls back to
 * manual setup.
 */
package com.galtatra.soundhome;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Fields below are written from NSD callback threads and AsyncTask background threads as well as
 * the UI thread. What a click sees therefore depends on the order in which those callbacks have
 * already run.
 */
public class Config_1_activity_general extends Activity {

	 /**
	  * Name of the single preferences file holding all room state; onCreate, onResume and onStop
	  * each fetch it again rather than relying on a cached copy.
	  */
	 public static final String PREFS_NAME = "MyPrefsFile";
	 /**
	  * Image keys: PREFS_IMAGE1 holds the portrait tile image and the _L key the landscape
	  * one. The values are absolute file paths built in onActivityResult and loaded through
	  * SetImage.
	  */
	 public static final String PREFS_IMAGE1 = "prefsimg1";
	 public static final String PREFS_IMAGE1_L = "prefsimg1_l";
	 /**
	  * Per-room display names. Auto-configured names end in a "( ip )" suffix, which the
	  * configured-room click handlers rewrite whenever discovery finds a new IP.
	  */
	 public static final String PREFS_NM1 = "prefsname1";
	 public static final String PREFS_NM2 = "prefsname2";
	 public static final String PREFS_NM3 = "prefsname3";
	 public static final String PREFS_NM4 = "prefsname4";
	 public static final String PREFS_NM5= "prefsname5";
	 /**
	  * Number of the room currently used or being set up, stored as the text "1" to "5".
	  * search_IP_by_UUID and the click handlers write it, the reset dialogs clear it, and onStop
	  * reads it to choose which update broadcast to send.
	  */
	 public static final String PREFS_CURRENT = "prefsCurrent";
	 /**
	  * Per-room state markers. onCreate treats a non-null value together with a MAC key as
	  * auto-configured, and the value "MAN" with an IP as manual. The naming dialog stores "DONE".
	  */
	 public static final String PREFS_ROOM1 = "prefsRoom1";
	 public static final String PREFS_ROOM2 = "prefsRoom2";
	 /**
	  * One-time instruction flags; onResume only treats them as done when they equal "one_time".
	  */
	 public static final String PREFS_CONFIG_FIRST_INSTRUCTION_ONE_TIME = "prefsConfigFirstInstructionOneTime";
	 public static final String PREFS_CONFIG_SECOND_INSTRUCTION_ONE_TIME = "prefsConfigSecondInstructionOneTime";
	 public static final String PREFS_ROOM3 = "prefsRoom3";
	 public static final String PREFS_ROOM4 = "prefsRoom4";
	 public static final String PREFS_ROOM5 = "prefsRoom5";
	 /**
	  * Per-room IP keys. The reachable task picks one by room number, and the auto-configured
	  * click handlers overwrite them with the newly discovered address.
	  */
	 public static final String PREFS_IP1 = "prefsIp1";
	 public static final String PREFS_IP2 = "prefsIp2";
	 public static final String PREFS_IP3 = "prefsIp3";
	 public static final String PREFS_IP4 = "prefsIp4";
	 public static final String PREFS_IP5 = "prefsIp5";
	 /**
	  * Despite the name, these keys hold the device UUID text taken from the resolved service's
	  * "UUID" attribute; the naming dialog stores the UUID field here.
	  */
	 public static final String PREFS_MAC1 = "prefsMAC1";
	 public static final String PREFS_MAC2 = "prefsMAC2";
	 public static final String PREFS_MAC3 = "prefsMAC3";
	 public static final String PREFS_MAC4 = "prefsMAC4";
	 public static final String PREFS_MAC5 = "prefsMAC5";
	 /**
	  * Orientation at the moment of the last long click, written by GetOrientation and read back
	  * in onActivityResult to pick the portrait or landscape image key.
	  */
	 public static final String PREFS_ORI = "prefsori";
	 
	 String ip_str_1 = "";
	 String ip_str_2 = "";
	 String ip_str_3 = "";
	 String ip_str_4 = "";
	 String ip_str_5 = "";
	 String no_conn_msg;
	 String no_reach_msg;
	 String toast_msg_catch;
	 String toast_msg_noroom;
	 String android_not_supported;
	 /**
	  * Set from the argument of reachable.doInBackground, then read again in its onPostExecute to
	  * select the IP key and the player's room extra.
	  */
	 String room_current = "1";
     int room = 1;
     
	 ImageButton reset1;
	 Button room1;
	 SharedPreferences pref;
	 /**
	  * Tile size captured on long click before the image picker opens. It stays 300 by 300 until
	  * then, and onActivityResult uses it so the bordered image matches the tile exactly.
	  */
	 float width = 300;
     float height = 300;
     /**
      * When true, every timer onTick and onFinish does nothing. The resolve listener sets it when
      * it hands over to manual setup, and onCreate and onResume clear it.
      */
     boolean manual_config = false;
     boolean socket_connected = false;
     /**
      * Hand-off flag between discovery and the timers. onDiscoveryStarted clears it,
      * onDiscoveryStopped sets it, and the timer's onTick reacts to true. onFinish also sets it so
      * later resolves are ignored until a dialog button clears it again.
      */
     boolean ondiscoverystopped = false;
     /**
      * Set by onResolveFailed and cleared before each search; while set, the no-valid-IP path no
      * longer stops discovery itself.
      */
     boolean onresolvefailed = false;
     int timeout = 0;
     /**
      * Two result slots selected by index_ip_uuid. Slot 0 is overwritten by every resolve until a
      * UUID match moves the index to 1, so slot 0 keeps the matched device's IP and name.
      */
     String[] service_name = new String[2]; 
     String[] ip_str_from_uuid = new String[2]; 
     /**
      * Host of the resolved service whose UUID matched; the timers ping this address.
      */
     private InetAddress hostAddress;
     private NsdManager mNsdManager;
     private NsdManager.DiscoveryListener mDiscoveryListener;
	 private NsdManager mNsdManager_2;
     private NsdManager.DiscoveryListener mDiscoveryListener_2;
     /**
      * Services announcing this exact name are skipped in onServiceFound and never resolved.
      */
     private String SERVICE_NAME = "sound@home";   
     /**
      * Discovery is only started for SERVICE_TYPE, but onServiceFound accepts both this type and
      * SERVICE_TYPE_2.
      */
     private String SERVICE_TYPE = "_Volumio._tcp.";
     private String SERVICE_TYPE_2 = "_AxiomAir._tcp.";
     /**
      * UUID the resolve listener looks for. The configured-room clicks load it from the MAC key;
      * when it is null, the first resolved device whose IP differs from IP1 is adopted.
      */
     String UUID = null;
     String uuid_found_from_ip = null;
     String ip_to_compare = null;
     int index_ip_uuid = 0;
     /**
      * Assigned in the tasks' onPreExecute. The discovery and resolve callbacks hide it from
      * whichever thread they run on by posting to the UI thread.
      */
     ProgressBar myProgressBar = null;

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.config_1_rooms);

	        room1 = (Button)findViewById(R.id.room1_b);
	    	reset1 = (ImageButton) findViewById(R.id.reset1);
		    
	    	no_conn_msg = getString(R.string.no_conn_msg);
	    	no_reach_msg = getString(R.string.no_reach_off);
		    toast_msg_catch = getString(R.string.toast_msg_catch);
		    toast_msg_noroom = getString(R.string.toast_msg_noroom);
		    android_not_supported = getString(R.string.android_not_supported);	
		    		   
		    // Preferences are opened before any branch below, since the tile's state is decided
		    // from them.
		    pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		    manual_config = false;
		    
		    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica.otf");
		    TextView t_messaggi_1 = (TextView) findViewById(R.id.name1_t);
            t_messaggi_1.setTypeface(tf);
            
		    // The name uses a typeface loaded from assets; the action bar icon is replaced by the
		    // app logo.
		    getActionBar().setIcon(R.drawable.logo);
	        
		    /***********   CHECK ROOM 1 IS CONFIGURED   *************/ 
		    if ((pref != null) &&
	        	(pref.getString(PREFS_ROOM1, null) != null) && 
	        	(pref.getString(PREFS_MAC1, null) != null)) { 
	        	// Auto-configured room 1: both ROOM1 and MAC1 are set. The reset button becomes
	        	// visible and the tile shows the stored image for the current orientation, or the
	        	// default drawable when none is stored. Undefined orientations keep the layout
	        	// background.
	        	reset1.setBackgroundResource(R.drawable.ic_reset);
	        	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {	
	        		if (pref.getString(PREFS_IMAGE1, null) != null) {
	        			SetImage(pref.getString(PREFS_IMAGE1, null), 1);
	        		}
	        		else room1.setBackgroundResource(R.drawable.monolocale_cornice_mono);
	        	} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	        		if (pref.getString(PREFS_IMAGE1_L, null) != null) {
	        			SetImage(pref.getString(PREFS_IMAGE1_L, null), 1);
	        		}
	        		else room1.setBackgroundResource(R.drawable.monolocale_cornice_mono);
	        	}
	        	
	       		// The name is shown as stored, so an auto-configured room displays its last known
	       		// IP in the "( ip )" suffix.
	       		String name1 = pref.getString(PREFS_NM1, null);
	        	t_messaggi_1.setText(name1);
	        	String mac1 = pref.getString(PREFS_MAC1, null);
	        	
	        	Log.e("log_tag", "MAC1: " + mac1);
	        	Log.e("log_tag", "name1: " + name1);
	        	
	        	// Clicking a configured room loads its UUID, starts discovery, and starts a timer.
	        	// The timer waits for mResolveListener to stop discovery on a match, then pings
	        	// the found host and opens the player.
	        	room1.setOnClickListener(new OnClickListener() {

	        		@Override
	        		public void onClick(View v) {
	        			
	        			if (netCheckin() == true) {
	        				// The UUID must be set before execute so that onServiceResolved
	        				// compares every found device against this room's stored UUID.
	        				UUID = pref.getString(PREFS_MAC1, null);
	        				Log.e("log_tag", "UUID letto room1: " + UUID);
	        				new search_IP_by_UUID().execute("1");
	        						    				
	        				// Runs 4000 ms with a tick roughly every 1000 ms. Each tick checks
	        				// whether discovery has stopped, and onFinish handles the case where
	        				// no match stopped it in time.
	        				new CountDownTimer(4000, 1000) {
		        		        	public void onFinish() {
		        		        		// Reached only if no tick saw the stopped flag and resolve
		        		        		// did not switch to manual setup, meaning no device with
		        		        		// this UUID stopped discovery within 4 seconds.
		        		        		if ( (ondiscoverystopped == false) && (manual_config == false) )  {
		        		        			Log.e("log_tag", "TIMEOUT 60 SCADUTO su room1 configurata ");
				        					// Setting the flag here makes later resolves skip
				        					// their match handling. It stays set until the
				        					// dialog's OK clears it for the next attempt.
				        					ondiscoverystopped = true;
				        					timeout = 0;
				        					stopDiscovery();
				        					
		        		        			// Dialogs and views are only touched while the
		        		        			// activity is not finishing, because the timer can
		        		        			// outlive a screen that is being closed.
		        		        			if (!isFinishing()) {        			
		        		        				if (myProgressBar != null) {
		        		        					myProgressBar.setVisibility(View.GONE);
		        		        				}
								        		
												new AlertDialog.Builder(Config_1_activity_general.this)
														.setIcon(android.R.drawable.ic_dialog_alert)
														.setCancelable(false)
														.setTitle(getString(R.string.device_not_found))
														.setMessage(getString(R.string.device_not_found_desc))
														.setPositiveButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
															ondiscoverystopped = false;
														}	}).show();
		        		        			}		        		        						        						
		        		        		} 
				                	}

		        		        	public void onTick(long l) {

		        		        		// Acts on the first tick after onDiscoveryStopped set the
		        		        		// flag, unless resolve already handed over to manual
		        		        		// setup.
		        		        		if ( (ondiscoverystopped == true) && (manual_config == false) ) {
		        		        				        		        		
		        		        			// Cancelling first ensures only one reachability probe
		        		        			// and one player launch per click, even though further
		        		        			// ticks would still see the flag set.
		        		        			cancel();

		        		        				try {                
		        		        					
		        		        					// Ping per verificare se ip è reperibile nella rete
			        		        						
		        		                        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		        		                        	.permitAll().build();
		        		                        	// Timer callbacks run on the UI thread, so the
		        		                        	// thread policy is relaxed to let the blocking
		        		                        	// reachability probe below run there.
		        		                        	StrictMode.setThreadPolicy(policy);

		        		                   			// Waits up to 3000 ms for hostAddress. A null host,
		        		                   			// meaning nothing was resolved yet, goes straight to
		        		                   			// the not-reachable toast.
		        		                   			if ((hostAddress != null) && (hostAddress.isReachable(3000))) {
		        		                   				
				        		                       	SharedPreferences.Editor editor;
				        		                   		editor = pref.edit();
				        		                   			
														// Aggiorna l'IP mostrato nel nome della room
				        		                   		String name_room = pref.getString(PREFS_NM1, null);
														if (name_room.indexOf("(") > 0) {
															name_room = name_room.substring(0, name_room.indexOf("("));
															name_room = name_room + "( " + ip_str_from_uuid[0] + " )";
															editor.putString(PREFS_NM1, name_room);
														}
				        		                   		// CURRENT and the fresh IP are committed before the
				        		                   		// player starts, so the next screen and onStop see
				        		                   		// this room's new address.
				        		                   		editor.putString(PREFS_CURRENT, "1");
				        		                   		editor.putString(PREFS_IP1, ip_str_from_uuid[0]);
				        		                   		editor.commit();
				        		                   		
				        		                   		Intent intent = new Intent(Config_1_activity_general.this, Player_activity_1_new.class);
				        		                   		intent.putExtra("ip", ip_str_from_uuid[0]);
				        		                   		// "new_pb" carries the room number to the player;
				        		                   		// the reachable task sends the same pair of extras.
				        		                   		intent.putExtra("new_pb", 1);
				        		                   		// Cleared before starting the player so that the
				        		                   		// next tile click begins with a fresh flag.
				        		                   		ondiscoverystopped = false;
				        		                   		startActivity(intent);		        		                   				
		        		                   			}
		                   							else {
		        		                   				Toast toast_err = Toast.makeText(Config_1_activity_general.this, no_reach_msg, Toast.LENGTH_SHORT);
														toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); 
														toast_err.setDuration(Toast.LENGTH_SHORT);
													    // The toast's own message view is looked up to
													    // centre multi-line text; the null check covers
													    // toast views without that child.
													    TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
													    if( v != null) v.setGravity(Gravity.CENTER);
		        		                   				toast_err.show();
		        		                   				ondiscoverystopped = false;
		        		                   			}
		        		                   			
		        		                   		} catch (IOException e1) {
		        		                   			Toast toast_err = Toast.makeText(Config_1_activity_general.this, no_reach_msg, Toast.LENGTH_SHORT);
													toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); 
													toast_err.setDuration(Toast.LENGTH_SHORT);
												    TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
												    if( v != null) v.setGravity(Gravity.CENTER);
	                   								toast_err.show();	
		        		                   			e1.printStackTrace();
		        		                   			ondiscoverystopped = false;
		        		                   		} 
			        		                }	         	                
		        		        		} 
		        		        	
	        					}.start();
	        			} else {
	        				// Without Wi-Fi the click neither starts discovery nor the timer; it
	        				// only shows the no-connection toast.
	        				Toast toast_err = Toast.makeText(Config_1_activity_general.this, no_conn_msg, Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); 
							toast_err.setDuration(Toast.LENGTH_SHORT);
		    				toast_err.show();
	        			}
	        		}
	        	});
	        	
	        	// Long click starts image selection for this tile. The orientation and tile size
	        	// must be recorded first, because onActivityResult relies on both.
	        	room1.setOnLongClickListener(new OnLongClickListener() {
	        		@Override
	        		public boolean onLongClick(View v) {
	        				   				
	        			GetOrientation();
		        		width = room1.getWidth();
		                height = room1.getHeight();
	        			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		                intent.setType("image/*");
				           			        			
		                // Request code 1 tells onActivityResult to store the image under the room
		                // 1 keys.
		                startActivityForResult(intent, 1);    			
		           		return true;
	        		} 
	        	});
	        	
	    		reset1.setOnClickListener(new OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				// Confirmation is required before reset, and the dialog cannot be
	    				// cancelled by tapping outside it.
	    				new AlertDialog.Builder(Config_1_activity_general.this)
		        		.setIcon(android.R.drawable.ic_dialog_alert)
		        		.setCancelable(false)
		        		.setTitle(R.string.menu_reset)
		                .setMessage(R.string.really_quit_room)
		                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		    	            public void onClick(DialogInterface dialog, int id) {    	
		    	            	
		    	            	Intent intent = new Intent(Config_1_activity_general.this, Start_activity.class);
				        		SharedPreferences.Editor editor;
				        		editor = pref.edit();
				        		// Reset removes every room 1 key, including both images and
				        		// CURRENT. The next onCreate then sees ROOM1 and MAC1 null and
				        		// takes the unconfigured branch.
				        		editor.putString(PREFS_ROOM1, null);
				        		editor.putString(PREFS_NM1, null);
				        		editor.putString(PREFS_IP1, null);
				        		editor.putString(PREFS_MAC1, null);
				        		editor.putString(PREFS_IMAGE1, null);
				        		editor.putString(PREFS_IMAGE1_L, null);
				        		editor.putString(PREFS_CURRENT, null);
				        		editor.commit();
				        		
				        		// This broadcast action is the one onStop and the naming dialog
				        		// also send for room 1, announcing that room 1 settings changed.
				        		Intent initialUpdateIntent = new Intent ("com.galtatra.soundhome.SETTING_UPDATE_1");
		    	            	sendBroadcast(initialUpdateIntent);	
			        		    startActivity(intent);
			        		    // Finishing after starting Start_activity removes this screen from
			        		    // the back stack, so the new state is built by a fresh launch.
			        		    finish();
		    	            }
	    	            })
	    	            .setNegativeButton(R.string.no, null)
	    	            .show();
	    			}
	    		});
	    		
	        	
	        /*****************  WHEN WIFI AVAILABLE TRY TO TO AUTOCONFIG THE FIRST ROOM ******************************/    
	        } else if ( (pref.getString(PREFS_MAC1, null) == null) &&
	        	(pref.getString(PREFS_ROOM1, null) == null) ) {
	        	
	        	// Unconfigured room 1: ROOM1 and MAC1 are both null. A click tries automatic
	        	// discovery, and a long click goes straight to manual setup.
	        	Log.i("log_tag","MAC1 and ROOM1==null");
	        
	        	// Nothing is stored yet, so the reset button is hidden.
	        	reset1.setBackgroundResource(R.drawable.invisible);
	        	
        		room1.setOnClickListener(new OnClickListener() {

        			@Override
        			public void onClick(View v) {
        				
        				if (netCheckin() == true) {
		        			// UUID is cleared here, so onServiceResolved adopts the first
		        			// device whose IP is not already IP1.
		        			UUID = null;
		        			new search_IP_by_UUID().execute("1");
	        			} else {
	        				Toast toast_err = Toast.makeText(Config_1_activity_general.this, no_conn_msg, Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); 
							toast_err.setDuration(Toast.LENGTH_SHORT);
		    				toast_err.show();
		    				return;
	        			}
        				
        				
        				// Same 4000/1000 ms polling as the configured case. Here a successful
        				// probe opens the naming dialog instead of the player.
        				new CountDownTimer(4000, 1000) {

	        		        public void onFinish() {
	        		        	Log.i("log_tag", "[search_IP_by_UUID] onFinish: " + timeout);     
	        		        	
	        		        	// No device stopped discovery within 4 seconds, so room 1's keys
	        		        	// are wiped and the user is offered manual configuration or a
	        		        	// retry.
	        		        	if ( (ondiscoverystopped == false) && (manual_config == false) ) {
	        		        		
			        		    	Log.e("log_tag", "TIMEOUT 60 SCADUTO su room1 in cerca di configurazione ");
			        		    	ondiscoverystopped = true;
			        		    	timeout = 0;
			        		    	stopDiscovery();
				        		    SharedPreferences.Editor editor;
				        			// The keys are cleared again so that a restart after an
				        			// interrupted setup still lands in the unconfigured branch;
				        			// the images are not touched.
				        			editor = pref.edit(); // cancello anche su PREFS, nel caso al riavvio non sia tutto salvato, in maniera tale che ripassa per la configurazione
				        			editor.putString(PREFS_ROOM1, null);
				        			editor.putString(PREFS_NM1, null);
				        			editor.putString(PREFS_IP1, null);
				        			editor.putString(PREFS_MAC1, null);
				        			editor.putString(PREFS_CURRENT, null);
				        			editor.commit();
	        		        			
	        		        		if (!isFinishing()) {
		        		        		//  Cancella progress bar
		        		        		if (myProgressBar != null) {
		        		        			myProgressBar.setVisibility(View.GONE);
		        		        		}
		        		        		
			        		    	// Vado in configurazione manuale
		        		        	new AlertDialog.Builder(Config_1_activity_general.this)
				        			.setIcon(android.R.drawable.ic_dialog_alert)
							        .setCancelable(false)
							        .setTitle(R.string.config_room_string_man)
							        .setMessage(getString(R.string.config_room_string_man_desc))
							        .setPositiveButton(getString(R.string.manual_button), new DialogInterface.OnClickListener() {
							            // Manual setup records room 1 as current first; the manual
							            // screen has no other room argument in the intent.
							            public void onClick(DialogInterface dialog, int id) {
							    		    SharedPreferences.Editor editor;
							    			editor = pref.edit();
							    			editor.putString(PREFS_CURRENT, "1");
							    			editor.commit();
							    			Intent intent = new Intent(Config_1_activity_general.this, Config_room1_manuale.class);
							    			startActivity(intent);
							    			finish();
							            } 
							        })
							        .setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int id) {
							            		// Retry only clears the flag; discovery starts again
							            		// only when the user taps the tile again.
							            		ondiscoverystopped = false;
							            }
							        })		        
							        .show();
	        		        	}
	        		        }
	                	}

	        		    public void onTick(long l) {
	        		        // Reacts once discovery has stopped on a match and resolve has not
	        		        // switched to manual setup.
	        		        if ( (ondiscoverystopped == true) && (manual_config == false) )  {
		        		    	
		        		    	cancel();
	        		        		        		
			        	    	try {                
			        	    		
			        	    		// Ping per verificare se ip è reperibile nella rete
			        	    						        	            				        	            	
				        	        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				        	        	StrictMode.setThreadPolicy(policy);
				        	        	// Same 3000 ms probe as the configured flow. On success
				        	        	// the user names the room before anything is saved.
				        	        	if ((hostAddress != null) && (hostAddress.isReachable(3000))) {
				        	        		Log.i("log_tag","OK hostAddress.isReachable(3000)");
				        	        		final AlertDialog.Builder builder = new AlertDialog.Builder(Config_1_activity_general.this);
				        	        		// The dialog body inflates config_room_eth0, which
				        	        		// must contain the edit_name field read below.
				        	        		final View myView = getLayoutInflater().inflate(R.layout.config_room_eth0, null);
				        	        		runOnUiThread(new Runnable() {
								        		@Override
								        		public void run() {
				       	        			
								        			builder.setTitle(getString(R.string.message_title) + "\n" + service_name[0] + " (" + ip_str_from_uuid[0] + ")").setCancelable(false);
								        			// An empty listener is still needed so the positive
								        			// button exists. Its handler is replaced after
								        			// show().
								        			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								        				public void onClick(DialogInterface dialog, int id) {
								        					// Added nothing
								        				}
								        			});
								        					
								        			builder.setView(myView);
								        			final AlertDialog alert = builder.create();
					        	        			alert.setIcon(R.drawable.ic_autoconfig);
					        	        			if (!isFinishing()) {
					        	        				alert.show();
					        	        				// Replacing the button's listener after show() keeps
					        	        				// the dialog open when the name is empty. Builder
					        	        				// listeners always dismiss the dialog on click, and
					        	        				// getButton only returns the button once the dialog
					        	        				// is shown.
					        	        				Button cn = alert.getButton(DialogInterface.BUTTON_POSITIVE);
					        	        			
					        	        				cn.setOnClickListener(new View.OnClickListener() {
							        	        		@Override
							        	        		public void onClick(View v) {
							        	        		   	
							        	        			Boolean wantToCloseDialog = false;
							        	        			EditText e_name = (EditText) myView.findViewById(R.id.edit_name);
							        	        			String name_str = e_name.getText().toString();
							        	        		
							        	        			// An empty name keeps the dialog open and shows a
							        	        			// toast; any non-empty text is accepted as typed.
							        	        			if  ( (name_str != null) && (name_str.compareTo("") != 0))  {
							        	        				    wantToCloseDialog = true;
							        	        				    
							        	        				    // Dopo aver recuperato il nome della room lo metto in visualizzazione per capire qual è il relativo IP
					        		    						    name_str = name_str + "( " + ip_str_from_uuid[0] + " )";
							        	        			    	SharedPreferences.Editor editor_name;
									    	                		editor_name = pref.edit();
									    	    			   		editor_name.putString(PREFS_NM1, name_str);
									    	    			   		editor_name.putString(PREFS_CURRENT, "1");
									    	    			   		// "DONE" together with the UUID in MAC1 is what
									    	    			   		// makes the next onCreate take the configured branch
									    	    			   		// for room 1.
									    	    			   		editor_name.putString(PREFS_ROOM1, "DONE");
									    	    			   		// UUID holds either the stored UUID or the one
									    	    			   		// adopted in onServiceResolved, which is the device
									    	    			   		// that stopped discovery.
									    	    			   		editor_name.putString(PREFS_MAC1, UUID);		    	    			   		
									    	    			   		editor_name.putString(PREFS_IP1, ip_str_from_uuid[0]);
									    	    			   		editor_name.commit();
					    	    			   		
					    	    			   		// Broadcast after commit so receivers read the new
					    	    			   		// room 1 keys.
					    	    			   		Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
					    	    			   		sendBroadcast(initialUpdateIntent);
					    	    			   
							        	        				Intent intent = new Intent(Config_1_activity_general.this, Start_activity.class);	        	        						 
					        	        			   		startActivity(intent);
					        	        			   		if (wantToCloseDialog) alert.dismiss();
					        	        			   		finish();
							        	        		} else {
							        	        			String toast_msg_name = getString(R.string.toast_msg_name);
						    	        	        		Toast toast_err =  Toast.makeText(Config_1_activity_general.this, toast_msg_name, Toast.LENGTH_SHORT); 
						    				    		toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
						    				    		toast_err.setDuration(Toast.LENGTH_SHORT);
						    		    	        	toast_err.show();
							        	        		}
							        	        		}
							        	        	});
							        	        }
							        		}		
							        	});					        	
									
				        	        	} else {
				        	        		// The host did not answer within 3000 ms; the flag
				        	        		// is cleared, and the next tap on the tile runs the
				        	        		// whole search again.
				        	        		ondiscoverystopped = false;
				        	        		Toast toast_err = Toast.makeText(Config_1_activity_general.this, no_reach_msg, Toast.LENGTH_SHORT);
											toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); 
											toast_err.setDuration(Toast.LENGTH_SHORT);
										    TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
										    if( v != null) v.setGravity(Gravity.CENTER);
		                					toast_err.show();
				        	        	}
		                				
			        	    		} catch (IOException e) {
			        	    			// A probe exception uses a separate message,
			        	    			// toast_msg_catch, unlike the configured flow's
			        	    			// no_reach_msg.
			        	    			Toast toast = Toast.makeText(Config_1_activity_general.this, toast_msg_catch, Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); 
										toast.setDuration(Toast.LENGTH_SHORT);
										toast.show();
										e.printStackTrace();
										ondiscoverystopped = false;
		                			}
	 		        		} 
	                	}
	        		}.start();
	        	}
	        });
	        	
	        	// Long click skips discovery and opens the manual screen with CURRENT set to 1,
	        	// but only while Wi-Fi is connected.
	        	room1.setOnLongClickListener(new OnLongClickListener() {
	        		@Override
	        		public boolean onLongClick(View v) {
	        			
	                	if (netCheckin() == true) {
	        				Intent intent = new Intent(Config_1_activity_general.this, Config_room1_manuale.class);
				        	
				        	SharedPreferences.Editor editor;
				        	editor = pref.edit();
				        	editor.putString(PREFS_CURRENT, "1");
				        	editor.commit();
				        	
				        	startActivity(intent);
				        	finish();			        			
	        			} else {
	        				Toast toast_err = Toast.makeText(Config_1_activity_general.this, no_conn_msg, Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); 
							toast_err.setDuration(Toast.LENGTH_SHORT);
		    				toast_err.show();
	        			}
	        					        			
	        			return true;
	        		}
	        	});   
	        	
	        /********************* MANUAL CONFIG ******************************************/   
	        } else if ((pref.getString(PREFS_ROOM1, null) != null) &&
					(pref.getString(PREFS_ROOM1, null).compareTo("MAN") == 0) && (pref.getString(PREFS_IP1, null) != null)) {
	        			
	        	// Manual room 1: ROOM1 equals "MAN" and IP1 is set. This is reached only when MAC1
	        	// is null, since a non-null MAC1 with ROOM1 takes the first branch.
	        	Log.i("log_tag","ROOM1 MANUAL");
	        			
	        	// Any other key combination, such as "MAN" without an IP, wires no listeners,
	        	// leaving the tile inert.
	        	reset1.setBackgroundResource(R.drawable.ic_reset);
	        			
	        	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {	
	        		if (pref.getString(PREFS_IMAGE1, null) != null) {
	        				SetImage(pref.getString(PREFS_IMAGE1, null), 1);
	        		}
	        		else room1.setBackgroundResource(R.drawable.monolocale_cornice_mono);
	        	} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	        		if (pref.getString(PREFS_IMAGE1_L, null) != null) {
	        			SetImage(pref.getString(PREFS_IMAGE1_L, null), 1);
	        		}
	        		else room1.setBackgroundResource(R.drawable.monolocale_cornice_mono);
	        	}
	        			
	        	String name1 = pref.getString(PREFS_NM1, null);
        		t_messaggi_1.setText(name1);
        			
        		room1.setOnClickListener(new OnClickListener() {

        			@Override
        			public void onClick(View v) {
        					
        				Log.i("log_tag", "CLICK ROOM1 MANUAL");
        					
        				if (netCheckin() == true) {
        					// Manual rooms have no UUID to search for, so the stored IP is pinged
        					// directly by the reachable task.
        					new reachable().execute("1");	 
        				} else {
        					Toast toast_err = Toast.makeText(Config_1_activity_general.this, no_conn_msg, Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); 
							toast_err.setDuration(Toast.LENGTH_SHORT);
		    				toast_err.show();
	        			}
	        			}
	    		});		        			
	        			
	        	room1.setOnLongClickListener(new OnLongClickListener() {
	        		@Override
	        		public boolean onLongClick(View v) {
	        					   				
	        			// The image flow is identical to the configured case, with request code 1.
	        			GetOrientation();
				        	width = room1.getWidth();
				            height = room1.getHeight();
				            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				            intent.setType("image/*");
					           			        			
				            startActivityForResult(intent, 1);    			
				           	return true;
	        		} 
	        	});
	        			
	    		reset1.setOnClickListener(new OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				
		    			new AlertDialog.Builder(Config_1_activity_general.this)
			        				.setIcon(android.R.drawable.ic_dialog_alert)
			        				.setCancelable(false)
			        				.setTitle(R.string.menu_reset)
			                		.setMessage(R.string.really_quit_room)
								    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								    	public void onClick(DialogInterface dialog, int id) {    	
								    	            	
		        						Intent intent = new Intent(Config_1_activity_general.this, Start_activity.class);
		        						SharedPreferences.Editor editor;
		        						editor = pref.edit();
		        						// The same full room 1 wipe as the configured reset,
		        						// followed by the room 1 broadcast and a fresh
		        						// Start_activity.
		        						editor.putString(PREFS_ROOM1, null);
		        						editor.putString(PREFS_NM1, null);
		        						editor.putString(PREFS_IP1, null);
		        						editor.putString(PREFS_MAC1, null);
		        						editor.putString(PREFS_IMAGE1, null);
		        						editor.putString(PREFS_IMAGE1_L, null);
		        						editor.putString(PREFS_CURRENT, null);
		        						editor.commit();		        		
				        	
		        						Intent initialUpdateIntent = new Intent ("com.galtatra.soundhome.SETTING_UPDATE_1");
		        						sendBroadcast(initialUpdateIntent);	
		        						startActivity(intent);
		        						finish();
								    }
		    				})
		    				.setNegativeButton(R.string.no, null)
		    	            .show();
		    			}
		    		});
			        
	    	}

	    }
	    
	    
	 	@Override
	    protected void onResume() {
	        super.onResume();
	        
	        // Clearing manual_config on every resume re-enables the timer callbacks after
	        // returning from another screen.
	        manual_config = false;
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);	   
	        
	        // Recupero versione da strings.xml
	        String versione = getString(R.string.ver);
	        
	        if (pref != null) {
	        	// Both instruction flags are read fresh on each resume, so finishing an
	        	// instruction screen changes what happens on the next resume.
	        	String instruction_one_time = pref.getString(PREFS_CONFIG_FIRST_INSTRUCTION_ONE_TIME, null);
	        	String instruction_one_time_second = pref.getString(PREFS_CONFIG_SECOND_INSTRUCTION_ONE_TIME, null);
	   
				// If the first flag is unset, the first instruction screen opens. If it equals
				// "one_time" and the second does not, the second screen opens. Once both are set,
				// nothing is launched.
				if ((instruction_one_time != null) && (instruction_one_time.compareTo("one_time") == 0)) {
	        		if ((instruction_one_time_second == null) ||
		        			(instruction_one_time_second.compareTo("one_time") != 0)) {
		        		Intent intent = new Intent(Config_1_activity_general.this, Config_second_instruction.class);
	        			startActivity(intent);	
		        	}
	        	} else {
	        		Intent intent = new Intent(Config_1_activity_general.this, Config_first_instruction.class);
	        		startActivity(intent);	
	        	}	
	        }     
	    }

	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	    	getMenuInflater().inflate(R.menu.home_reset_add_updatenas, menu);
	    	
	    	MenuItem liveitem = menu.findItem(R.id.action_settings);
	        // Each menu title is wrapped in a span coloured white across its full length, because
	        // a plain title would use the theme's text colour.
	        SpannableString s = new SpannableString(liveitem.getTitle().toString());
	        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
	        liveitem.setTitle(s);
	        MenuItem liveitem2 = menu.findItem(R.id.rate_app);
	        SpannableString s2 = new SpannableString(liveitem2.getTitle().toString());
	        s2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s2.length(), 0);
	        liveitem2.setTitle(s2);
	       
	        return true;
	    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle action bar item clicks here.
	        int id = item.getItemId();
	        // Settings opens Settings_all_on_rooms and rate_app defers to rateApp. Every item
	        // returns true, including unknown ones.
	        switch (id)
	        {
	            case R.id.action_settings: {
	            	Intent intent2 = new Intent(this, Settings_all_on_rooms.class);
		    		startActivity(intent2);
	            	break;
	            }
	            	
	            case R.id.rate_app:
	        		rateApp();
	        		
	        		break;
	        }
	        return true;
	        
	    }
	    
	    
	    
	    private boolean isIPAdress(String str) {
	    	Pattern ipPattern = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
	    			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
	    			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
	    			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
	    	return ipPattern.matcher(str).matches();
	    }


		/**
		 * Reports Wi-Fi as usable when the Wi-Fi network is connected, or while the supplicant is
		 * still in the obtaining-address stage. Any exception inside the try yields false.
		 */
		private boolean netCheckin() {
			boolean connected = false;
			
		    WifiManager wifiManager;
	    
			wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			
			// The Wi-Fi service and its connection info are queried outside the try, so only the
			// ConnectivityManager part is guarded.
			final SupplicantState supState = wifiManager.getConnectionInfo().getSupplicantState();
			DetailedState detailedState = WifiInfo.getDetailedStateOf(supState);
			
			try{
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
				if (mWifi.isConnected() || (detailedState == DetailedState.OBTAINING_IPADDR)) {
					connected = true;
				}  
				
			} catch (Exception e) {

			}
			
			return connected;
		}


		/**
		 * Resolves a picked content URI to a file path by reading the DATA column of the first
		 * row. onActivityResult treats a null result as an unsupported picker.
		 */
		public String getPath(Uri uri) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
			if (cursor == null) {
				return null;
			}
			String url_str = null;
			try {
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if ((column_index >= 0) && cursor.moveToFirst()) {
					url_str = cursor.getString(column_index);
				}
			} finally {
				cursor.close();
			}
			
			return url_str;
		}
		
			
		/**
		 * Handles the image picker result for room 1. It scales and borders the picture,
		 * saves it privately, stores its path under the orientation recorded at long click, then
		 * restarts Start_activity.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onActivityResult(int requestCode, int resultCode,Intent data) {

			
		SharedPreferences.Editor editor;	
			
		    // A cancelled pick leaves everything unchanged and stays on this screen.
		    if (resultCode == RESULT_OK) {
		    	
			    Uri selectedImageUri = data.getData();
			    String selectedImagePath = getPath(selectedImageUri);
			    
    	    	if (selectedImagePath != null) {
    		    
			    Bitmap bMap = null;
			    
		       	try {
		       		
		       	    // The stream is opened from the URI, not the file path; the path only gates
		       	    // whether saving proceeds.
		       	    InputStream imageStream = getContentResolver().openInputStream(selectedImageUri);
		       	    bMap = BitmapFactory.decodeStream(imageStream);
		       	    imageStream.close();
		       	    if (bMap == null) {
		       	    	throw new IOException("Image could not be decoded");
		       	    }
					int bordersize = 20;
					// Scaling to the tile size minus two borders, then adding the border, yields
					// exactly the tile size. For a 300 by 200 tile, the image is scaled to 260 by
					// 160 and bordered to 300 by 200.
					bMap = scaleBitmap(bMap, (width - bordersize * 2), (height - bordersize * 2));
					bMap = addWhiteBorder(bMap, bordersize);
						
					if (requestCode == 1) {
						// The orientation comes from PREFS_ORI as written at long click, not from
						// the current configuration, so a rotation while picking does not change
						// the target key.
						if(pref.getString(PREFS_ORI, null).compareTo("portrait") == 0) {
							String path = saveToInternalSorage(bMap, "room1.jpg");
							// saveToInternalSorage returns only the directory, so the file name is
							// appended to form the stored path.
							path = path + ("/" + "room1.jpg");
							editor = pref.edit();
							editor.putString(PREFS_IMAGE1, path);
							editor.commit();
							
						} else {
		    		    	String path = saveToInternalSorage(bMap, "room1_l.jpg");
							path = path + ("/" + "room1_l.jpg");
							editor = pref.edit();
			    			editor.putString(PREFS_IMAGE1_L, path);
			    			editor.commit();
		    		    }
						
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}	
		    
		    	// Start_activity is relaunched even when decoding or saving threw, since both
		    	// exceptions are only logged.
		    	Intent intent = new Intent(Config_1_activity_general.this, Start_activity.class);
		        startActivity(intent);
		        finish();
    	    	} else {
    	    		Toast toast = Toast.makeText(Config_1_activity_general.this, android_not_supported, Toast.LENGTH_SHORT);
    			    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); 
    	    		toast.setDuration(Toast.LENGTH_SHORT);
    	    		toast.show();
    	    	}
		    }
		}
		
		
		
		/**
		 * Loads a saved image file into a drawable and sets it as the background of tile 1;
		 * other codes are ignored. A missing file is only logged and the tile keeps its layout
		 * background.
		 */
		@SuppressLint("NewApi")
		public void SetImage(String selectedImagePath, int requestCode) {
			
			try {
				Uri uriimage = Uri.fromFile(new File(selectedImagePath));
				InputStream imageStream = getContentResolver().openInputStream(uriimage);
				Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
				imageStream.close();
				BitmapDrawable bdrawable = new BitmapDrawable(getResources(),bitmap);
	
				if (requestCode == 1) {
					room1.setBackground(bdrawable);
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		
		
		/**
		 * Scales by separate x and y factors, so the aspect ratio is not kept. A 1000 by 500
		 * bitmap scaled to 260 by 160 uses factors 0.26 and 0.32, with filtering on. A null input
		 * returns null.
		 */
		public static Bitmap scaleBitmap(Bitmap bitmapToScale, float newWidth, float newHeight) {
			if(bitmapToScale == null)
				    return null;
			
			int width = bitmapToScale.getWidth();
			int height = bitmapToScale.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(newWidth / width, newHeight / height);
			return Bitmap.createBitmap(bitmapToScale, 0, 0, bitmapToScale.getWidth(), bitmapToScale.getHeight(), matrix, true);
			
		}

		
		
        /**
         * Writes the bitmap as JPEG at quality 85 into the app-private "imageDir" directory,
         * replacing any file of the same name. It returns the directory's absolute path whether or
         * not the write succeeded.
         */
        private String saveToInternalSorage (Bitmap bitmapImage, String namefile){
        	
        	ContextWrapper cw = new ContextWrapper(getApplicationContext());
        	File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        	File mypath= new File(directory, namefile);
        	
        	FileOutputStream fos = null;
        	try {
        	   
        	    fos = new FileOutputStream(mypath);
        	    bitmapImage.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        	    fos.close();
        	} 
        	catch (Exception e) {
        	    e.printStackTrace();
        	}
        	
        	return directory.getAbsolutePath();
        }
        
		/**
		 * Records the current orientation in PREFS_ORI. Any value other than portrait or landscape
		 * writes nothing, so the previous value stays.
		 */
		public void GetOrientation() {
			
			SharedPreferences.Editor editor;	
			
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {	
     			editor = pref.edit();
     			editor.putString(PREFS_ORI, "portrait");
     			editor.commit();
     			
     			Log.i("log_tag", "portrait");
     			
     		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {    			
    			editor = pref.edit();
    			editor.putString(PREFS_ORI, "landscape");
    			editor.commit();
    			
    			Log.i("log_tag", "landscape");
     		} 
			
		}

		/**
		 * Tries the store app's market URI first. If no activity handles it, the web details page
		 * is opened instead.
		 */
		public void rateApp()
		{
		    try
		    {
		        Intent rateIntent = rateIntentForUrl("market://details");
		        startActivity(rateIntent);
		    }
		    catch (ActivityNotFoundException e)
		    {
		        Intent rateIntent = rateIntentForUrl("http://play.google.com/store/apps/details");
		        startActivity(rateIntent);
		    }
		}

		/**
		 * Builds a view intent of the form "<url>?id=<package>", so the package name selects the
		 * listing. From API 21 it asks for a separate document; earlier it uses the
		 * clear-when-reset flag.
		 */
		private Intent rateIntentForUrl(String url)
		{
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
		    int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
		    if (Build.VERSION.SDK_INT >= 21)
		    {
		        flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
		    }
		    else
		    {
		        //noinspection deprecation
		        flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
		    }
		    intent.addFlags(flags);
		    return intent;
		}
		
		
		/**
		 * On every stop, re-announces the settings of the current room, 1 to 5, but only if that
		 * room's state and IP keys are both set. The keys are read from a freshly fetched
		 * preferences object.
		 */
		@Override
		protected void onStop() {
			pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			String room_curr = pref.getString(PREFS_CURRENT, null);
			// Notifica l'aggiornamento delle impostazioni della room corrente
			if (room_curr != null) {
		    	if (room_curr.compareTo("1") == 0) {
		    		if ((pref != null) && 
				    	(pref.getString(PREFS_ROOM1, null) != null) && 
				    	(pref.getString(PREFS_IP1, null) != null)) {
		    			Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
		    			sendBroadcast(initialUpdateIntent);
		    		} 
		    	} else if (room_curr.compareTo("2") == 0) {
		    		if ((pref != null) && 
		        	(pref.getString(PREFS_ROOM2, null) != null) && 
		        	(pref.getString(PREFS_IP2, null) != null)) {
		    			Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
		    			sendBroadcast(initialUpdateIntent);
		        	} 		    		
		    	} else if (room_curr.compareTo("3") == 0) {
		    		if ((pref != null) && 
		        	(pref.getString(PREFS_ROOM3, null) != null) && 
		        	(pref.getString(PREFS_IP3, null) != null)) {
		    			Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
		    			sendBroadcast(initialUpdateIntent);
		        	} 		    		
		    	} else if (room_curr.compareTo("4") == 0) {
		    		if ((pref != null) && 
		        	(pref.getString(PREFS_ROOM4, null) != null) && 
		        	(pref.getString(PREFS_IP4, null) != null)) {
		    			Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
		    			sendBroadcast(initialUpdateIntent);
		        	} 		    		
		    	} else if (room_curr.compareTo("5") == 0) {
		    		if ((pref != null) && 
		        	(pref.getString(PREFS_ROOM5, null) != null) && 
		        	(pref.getString(PREFS_IP5, null) != null)) {
		    			Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_5");
		    			sendBroadcast(initialUpdateIntent);
		        	} 		    		
		    	}
			}

	    	super.onStop();
		}

		@Override
		protected void onDestroy() {
			stopDiscovery();
			super.onDestroy();
		}

		 private void stopDiscovery() {
			 if ((mNsdManager != null) && (mDiscoveryListener != null)) {
				 try {
					 mNsdManager.stopServiceDiscovery(mDiscoveryListener);
				 } catch (IllegalArgumentException e) {
					 Log.d("log_tag", "stopServiceDiscovery: " + e);
				 }
			 }
		 }
		
		 // Ottiene l'IP dal parametro UUID
		 public void initializeDiscoveryListener() {
			 
				// Resets both result slots and the slot index before each search, so values from a
				// previous discovery cannot be mistaken for a new result.
				ip_str_from_uuid[0] = "";
				ip_str_from_uuid[1] = "";
				
				service_name[0] = "";
				service_name[1] = "";
				index_ip_uuid = 0;
				onresolvefailed = false;
				
		        // Instantiate a new DiscoveryListener
		        mDiscoveryListener = new NsdManager.DiscoveryListener() {
		            // A new discovery clears the stopped flag, so the timers wait for this run to
		            // stop before probing.
		            @Override
		            public void onDiscoveryStarted(String regType) {
		                ondiscoverystopped = false;
		                Log.d("log_tag", "Service discovery started");
		            }

		            // Services of other types are only logged, and services named SERVICE_NAME are
		            // skipped. Each accepted service is resolved with its own new
		            // mResolveListener.
		            @Override
		            public void onServiceFound(NsdServiceInfo service) {
		                // A service was found
		                if (! ( (service.getServiceType().equals(SERVICE_TYPE)) || (service.getServiceType().equals(SERVICE_TYPE_2)) ) ) {
		                    // Service type is the string containing the protocol and
		                    // transport layer for this service.
		                    Log.d("log_tag", "Unknown Service Type: " + service.getServiceType());
		                } else if (service.getServiceName().equals(SERVICE_NAME)) {
		                    // Same machine
		                    Log.d("log_tag", "Same machine: " + SERVICE_NAME);
		                } else if (service.getServiceType().equals(SERVICE_TYPE)){
		                    Log.d("log_tag", "Volumio Found! - Service Type: " + service.getServiceType());
		                    
		                    try {
		                    	// Resolution happens asynchronously; results arrive in
		                    	// mResolveListener. An IllegalArgumentException from the manager
		                    	// is logged and that service is dropped.
		                    	mNsdManager.resolveService(service, new mResolveListener());
		                    	          
		                    } catch(IllegalArgumentException e) {
		                    	Log.d("log_tag", "resolveService catch error : " + e);
		                    	e.printStackTrace();
		                    }
		                } else if (service.getServiceType().equals(SERVICE_TYPE_2)){
		                    Log.d("log_tag", "AxiomAir Found! - Service Type: " + service.getServiceType());
		                    
		                    try {
		                    	mNsdManager.resolveService(service, new mResolveListener());
		                    	          
		                    } catch(IllegalArgumentException e) {
		                    	Log.d("log_tag", "resolveService catch error : " + e);
		                    	e.printStackTrace();
		                    }

		                }
		            }

		            @Override
		            public void onServiceLost(NsdServiceInfo serviceInfo) {
		                // When the network service is no longer available.
		            	Log.e("log_tag", "onServiceLost service lost: " + serviceInfo);
		            	// A lost service only hides the progress bar; the result slots keep
		            	// whatever was already resolved.
		            	runOnUiThread(new Runnable() {
		            		 public void run() {
		            			 myProgressBar.setVisibility(View.GONE);
		            		 }
		            	});
		            }

		            @Override
		            public void onDiscoveryStopped(String serviceType) {
		                Log.i("log_tag", "Discovery stopped: " + serviceType);
		                // This flag is what the click timers poll, so stopping discovery after a
		                // UUID match is the signal that lets them probe and continue. A discovery
		                // of an earlier search leaves it alone.
		                if (this == mDiscoveryListener) {
		                	ondiscoverystopped = true;
		                }
		                runOnUiThread(new Runnable() {
		                	public void run() {
		                		myProgressBar.setVisibility(View.GONE);
		                	}
		                }); 			
		            }

		            @Override
		            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
		                Log.e("log_tag", "onSTart Discovery failed: Error code:" + errorCode);
		                runOnUiThread(new Runnable() {
		                	public void run() {
		                		myProgressBar.setVisibility(View.GONE);
		                	}
		                }); 			
		            }

		            @Override
		            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
		                Log.e("log_tag", "Discovery failed: Error code:" + errorCode);
		                // A failed stop is retried only while the flag is still false, so it is
		                // not repeated after a stop has already been recorded.
		                if (ondiscoverystopped == false) {
		                	mNsdManager.stopServiceDiscovery(this);
		                }
		            }
		        };
	 		}
		
		 /**
		  * Infers the device's natural orientation from the current rotation and configuration.
		  * Landscape at rotation 0 or 180, or portrait at 90 or 270, means a naturally landscape
		  * device. For example, a phone at ROTATION_90 showing landscape reports portrait.
		  */
		 public int getDeviceDefaultOrientation() {

			    WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);

			    Configuration config = getResources().getConfiguration();

			    int rotation = windowManager.getDefaultDisplay().getRotation();

			    if (config.orientation == Configuration.ORIENTATION_UNDEFINED) {
			      return Configuration.ORIENTATION_UNDEFINED;
			    }

			    if ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
			            config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			        || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
			            config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			      return Configuration.ORIENTATION_LANDSCAPE;
			    }
			    else {
              	  return Configuration.ORIENTATION_PORTRAIT;
			    }
			        
			  }
		 
		 // Aggiunge un bordo bianco attorno all'immagine
		 private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
			    // The canvas is 2 × borderSize larger in each dimension, filled white, and the
			    // original is drawn offset by borderSize. A 260 by 160 bitmap with border 20
			    // becomes 300 by 200 with a 20-pixel white frame.
			    Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
			    Canvas canvas = new Canvas(bmpWithBorder);
			    canvas.drawColor(Color.WHITE);
			    canvas.drawBitmap(bmp, borderSize, borderSize, null);
			    return bmpWithBorder;
		 }
		 

		
		/**
		 * Turns each resolved service into an IP, a display name and a UUID check. On a UUID match
		 * it stops discovery; otherwise it falls back to manual setup when the result is unusable
		 * or has no UUID.
		 */
		private class mResolveListener implements NsdManager.ResolveListener {
			    @Override
			    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
			        // Called when the resolve fails. Use the error code to debug.
			        Log.d("log_tag", "Resolve FAILED!. " + serviceInfo);
			        onresolvefailed = true;
			        // Only failures with error code 3 are retried with a fresh listener; other
			        // failures just set onresolvefailed.
			        if (errorCode == 3) mNsdManager.resolveService(serviceInfo, new mResolveListener());
			    }

			    @TargetApi(21)
				@Override 
			    @SuppressLint("NewApi")
			    public void onServiceResolved(NsdServiceInfo serviceInfo) {

			    	Log.e("log_tag", "Entered onServiceResolved");
			    	
			        // Service attributes are only available from API 21. Older devices skip
			        // discovery results entirely and go to manual setup.
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			        
			         Log.e("log_tag", "length: " + ip_str_from_uuid.length);
			         
			    	 ip_str_from_uuid[index_ip_uuid] = serviceInfo.getHost().toString().substring(1);
			    	 
			    	 // The UUID attribute decides the branch: devices without it are sent to
			    	 // manual setup below.
			    	 byte[] uuid = serviceInfo.getAttributes().get("UUID");
			    	 if (uuid != null) {    	 
			    		 String current_UUID_found = new String(uuid, StandardCharsets.UTF_8);
			    		    
			    		// Controllo il tipo di servizio
			    		 if (serviceInfo.getAttributes().containsKey("volumioName")) {
			    			 // The display name comes from whichever of the two name attributes is
			    			 // present, else "No Name". It goes in the same slot as the IP.
			    			 service_name[index_ip_uuid] = new String(serviceInfo.getAttributes().get("volumioName"), StandardCharsets.UTF_8);
			    		 } else if (serviceInfo.getAttributes().containsKey("axiomairName")) {
			    			 service_name[index_ip_uuid] = new String(serviceInfo.getAttributes().get("axiomairName"), StandardCharsets.UTF_8);
			    		 } else {
			    			 service_name[index_ip_uuid] = "No Name";
			    		 }
			    		   
			    		 Log.d("log_tag", "service_name machine: " + service_name[index_ip_uuid]);
			    	 
			    		 Log.d("log_tag", "Resolve Succeeded. " + serviceInfo);
			    		 Log.d("log_tag", "Current_UUID_found: " + current_UUID_found);
			    		 
			    		 Log.d("log_tag", "ip_str_from_uuid: " + ip_str_from_uuid[index_ip_uuid]);
			    	
			    		 	// Controllo se il UUID rilevato è associato ad un IP per ora valido
			    		 	if ( (ip_str_from_uuid[index_ip_uuid] != null) && (ip_str_from_uuid[index_ip_uuid].length() <= 15) && (netCheckin() == true) ) {
			    		 		
								// Controllo che il IP non sia già stato configurato su una room, altrimenti aggiorno il GLOBAL UUID
								String ip1 = pref.getString(PREFS_IP1,"");
		    		    		
			    		 		// NB: UUID è globale
			    		 		Log.e("log_tag", "[search_IP_by_UUID] check saved GLOBAL var UUID: " + UUID);	
			    		 		// Adoption for unconfigured rooms: with no target UUID, the first
			    		 		// device on an IP not already used by room 1 becomes the target.
			    		 		if ( (UUID == null) && 
			    		 			 (ip_str_from_uuid[index_ip_uuid].compareTo(ip1) != 0) ) {

				    		 		 Log.d("log_tag", "UUID null - set new UUID");
				    		 		 UUID = current_UUID_found;		    		 		 
				    		 	}
			    		 		
			    		 		// Acts only on a UUID match while discovery is still marked
			    		 		// running. The timer's onFinish sets the flag, so matches arriving
			    		 		// after the 4-second timeout are ignored.
			    		 		if ((ondiscoverystopped == false) && (UUID != null) && (current_UUID_found.compareTo(UUID) == 0)) {
			    		 			runOnUiThread(new Runnable() {
			   	                		public void run() {
			   	                			myProgressBar.setVisibility(View.GONE);
			   	                		}
			   	                	});
			    		 			
			    		 			Log.d("log_tag", "Stop service since UUID match found!");
			    		 			
			    		 			// Moving to slot 1 freezes slot 0 with the matched device's IP
			    		 			// and name, which the timers read after the stop.
			    		 			index_ip_uuid = 1;
			    		 			hostAddress = serviceInfo.getHost();
			    		 			
									Log.e("log_tag", "[search_IP_by_UUID] saved GLOBAL var UUID: " + UUID);
									Log.e("log_tag", "[search_IP_by_UUID] current_UUID_found: " + current_UUID_found);
									
									if ((mDiscoveryListener != null) && (mNsdManager != null)) {
		            					// Stopping discovery triggers onDiscoveryStopped, which
		            					// sets the flag that the running timer's next tick reacts
		            					// to.
		            					mNsdManager.stopServiceDiscovery(mDiscoveryListener);
		            				}
			    		 		}
			    		 	} else {
			    		 		// No usable IPv4 address or no Wi-Fi: the slot is cleared, a
			    		 		// not-found toast is shown, and the manual screen is opened
			    		 		// once while this one finishes.
			    		 		ip_str_from_uuid[index_ip_uuid] = null;
			    		 		
			    		 		runOnUiThread(new Runnable() {
			                		 public void run() {
			                			 myProgressBar.setVisibility(View.GONE);
			                		 
			    			    		 Toast toast_err = Toast.makeText(Config_1_activity_general.this, getString(R.string.not_able_find), Toast.LENGTH_SHORT); 
			    			  		     toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
			    			  		     toast_err.setDuration(Toast.LENGTH_SHORT);
			    			  		     toast_err.show();
			                		 }
			    		 		});
			    		 		
			    		 		// Ottimizzo stop 
			    		 		if ((ondiscoverystopped == false) && (onresolvefailed == false) && (mDiscoveryListener != null)) {
			    		 			// Discovery is stopped here only if it was not already stopped
			    		 			// and no resolve has failed earlier.
			    		 			mNsdManager.stopServiceDiscovery(mDiscoveryListener);
			    		 		}
			    		 		// Manual config
			    		 		Intent intent = new Intent(Config_1_activity_general.this, Config_room1_manuale.class);
			    		 		// No PREFS_CURRENT write happens here; the manual screen relies on
			    		 		// the value search_IP_by_UUID committed when the search began.
			    		 		if (manual_config == false) {
			    		 			manual_config = true;
			    		 			startActivity(intent);
			    		 			finish();
			    		 		}
			    		 	}
			    		 
			    	 } else {
			    		 
			    		 // A device without a UUID attribute cannot be matched, so the user is
			    		 // sent to manual setup once Wi-Fi is confirmed.
			    		 runOnUiThread(new Runnable() {
			                 public void run() {
			                	 myProgressBar.setVisibility(View.GONE);
			                 }
			             });
			    		 
			    		 if (netCheckin() == true) {
			    			 
			    			Intent intent = new Intent(Config_1_activity_general.this, Config_room1_manuale.class);
        					SharedPreferences.Editor editor;
							editor = pref.edit();
							// Setting manual_config makes the still-running timer's callbacks do
							// nothing before this activity finishes.
							manual_config = true;
							startActivity(intent);
							finish();
			    		 } else {
			    			 Toast toast_err = Toast.makeText(Config_1_activity_general.this, no_conn_msg, Toast.LENGTH_SHORT);
							 toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); 
							 toast_err.setDuration(Toast.LENGTH_SHORT);
						     toast_err.show();
			    		 }
			    	 }
			        } else {
			        	 // Before API 21, every resolved service leads to manual setup, because
			        	 // its attributes cannot be read.
			        	 runOnUiThread(new Runnable() {
			                 public void run() {
			                	 myProgressBar.setVisibility(View.GONE);
			                 }
			             });
			        	 
			        	 if (netCheckin() == true) {
			        		 
			        		Intent intent = new Intent(Config_1_activity_general.this, Config_room1_manuale.class);
        					SharedPreferences.Editor editor;
							editor = pref.edit();
							manual_config = true;
							startActivity(intent);
							finish();
			        	 } else {
			        		 Toast toast_err = Toast.makeText(Config_1_activity_general.this, no_conn_msg, Toast.LENGTH_SHORT);
							 toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); 
							 toast_err.setDuration(Toast.LENGTH_SHORT);
						     toast_err.show();
			        	 }
			        }
			    }
		    }
		
		
		
		 /**
		  * Pings a manually configured room's stored IP off the UI thread. On success it opens the
		  * player for that room; otherwise it shows the device-not-found dialog.
		  */
		 private class reachable extends AsyncTask<String, Void, Boolean> {
		
				String ip_str;
				
				
		    	@Override
		        protected void onPreExecute(){      
		            
		    		// Locks the screen to its current orientation while the task runs. The mapping
		    		// accounts for the natural orientation: on a naturally landscape device,
		    		// ROTATION_90 locks portrait, and on a phone it locks landscape.
		    		int default_orientation = getDeviceDefaultOrientation();
	        		int rotation = getWindowManager().getDefaultDisplay().getRotation();

	        		if (default_orientation ==  Configuration.ORIENTATION_PORTRAIT || default_orientation == Configuration.ORIENTATION_UNDEFINED) {
	        		  switch (rotation) {
	        		    case Surface.ROTATION_0:
	        		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        		      break;
	        		    case Surface.ROTATION_90:
	        		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        		      break;
	        		    case Surface.ROTATION_180:
	        		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	        		      break;
	        		    case Surface.ROTATION_270:
	        		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	        		      break;
	        		    default:
	        		      break;
	        		  }
	        		}
	        		else {
	        		  switch (rotation) {
	        		    case Surface.ROTATION_0:
	        		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        		      break;
	        		    case Surface.ROTATION_90:
	        		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        		      break;
	        		    case Surface.ROTATION_180:
	        		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	        		      break;
	        		    case Surface.ROTATION_270:
	        		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	        		      break;
	        		    default:
	        		      break;
	        		  }
	        		}
		    		
	        	    runOnUiThread(new Runnable() {
		                public void run() {
		                	
		                	Log.i("log_tag", "[reachable] ProgressBar visible");
		                	// The progress bar is tinted with a fixed colour using multiply mode
		                	// before being shown.
		                	myProgressBar = (ProgressBar)findViewById(R.id.progressBar_cfg);
		                	myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CCFF, android.graphics.PorterDuff.Mode.MULTIPLY);
		                	myProgressBar.setVisibility(View.VISIBLE);
		                }
		            });	
		        	
		            
		    	}

		        @Override
		        protected Boolean doInBackground(String...args ) {
		        
		            InetAddress address;
		            
		            // The room number arrives as text and is parsed to pick the matching IP key;
		            // rooms outside 1 to 5 leave ip_str unset.
		            room_current = args[0];
		            
                    room = Integer.parseInt(room_current);
		        	
	        		if (room == 1) {
	            		 ip_str = pref.getString(PREFS_IP1, null);
	            	} else if (room == 2) {
	            		 ip_str = pref.getString(PREFS_IP2, null);
	            	} else if (room == 3) {
	            		 ip_str = pref.getString(PREFS_IP3, null);
	            	} else if (room == 4) {
	            		 ip_str = pref.getString(PREFS_IP4, null);
	            	}  else if (room == 5) {
	            		 ip_str = pref.getString(PREFS_IP5, null);
	            	}
		             
		            Boolean reachable = null;
					try {
		                // A dotted IP string is parsed without a name lookup. UnknownHostException
		                // only covers text that cannot be turned into an address.
		                address = InetAddress.getByName(ip_str);			
		                try {
		            
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
						// The policy is relaxed on this worker thread as well, before the probe
						// runs.
						StrictMode.setThreadPolicy(policy);

		                // Waits up to 4000 ms for an answer. An IOException during the probe
		                // counts as unreachable.
		                reachable = address.isReachable(4000) ? true : false;
					
		                } catch (IOException e) {
		                	reachable = false;
				    	} 
					} catch (UnknownHostException e) {
				    	reachable = false;
				    } 
					
					return reachable;
		        }
		         
		        @Override
		        protected void onPostExecute(Boolean reachable) {
		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		        	
		            // The IP is read again on the UI thread from the same key selected by room, so
		            // the player gets the currently stored value.
		            if (room == 1) {
	            		 ip_str = pref.getString(PREFS_IP1, null);
	            	} else if (room == 2) {
	            		 ip_str = pref.getString(PREFS_IP2, null);
	            	} else if (room == 3) {
	            		 ip_str = pref.getString(PREFS_IP3, null);
	            	} else if (room == 4) {
	            		 ip_str = pref.getString(PREFS_IP4, null);
	            	}  else if (room == 5) {
	            		 ip_str = pref.getString(PREFS_IP5, null);
	            	}
		        	
		        	runOnUiThread(new Runnable() {
		                public void run() {
		                	// The bar is hidden before branching, so it disappears on both success
		                	// and failure.
		                	myProgressBar.setVisibility(View.GONE);
		                }
		            });	     
		        	
		        	
		            if (reachable) { 
		    	    	   		// On success, CURRENT becomes this room's number and the player
		    	    	   		// gets the IP plus the room through "new_pb", the same extras as
		    	    	   		// the discovery path.
		    	    	   		Intent intent = new Intent(Config_1_activity_general.this, Player_activity_1_new.class);
		    					SharedPreferences.Editor editor;
		    					editor = pref.edit();
		    					editor.putString(PREFS_CURRENT, room_current);
		    					editor.commit();
		    					intent.putExtra("ip", ip_str);
		    					intent.putExtra("new_pb", room);
		    					startActivity(intent);
		            } else {
		            		
		            	if (!isFinishing()) {
		            		// The failure dialog only offers OK; the user retries by tapping the
		            		// tile again.
		            		new AlertDialog.Builder(Config_1_activity_general.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
							    .setCancelable(false)
								.setTitle(getString(R.string.device_not_found))
								.setMessage(getString(R.string.device_not_found_desc))
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
									}
								})
							    .show();
		            	}
							
						}
		            
		        }
		}
		
		
		/**
		 * Starts DNS-SD discovery for a room. Its real result arrives later through the discovery
		 * and resolve listeners, read by the click timers rather than by onPostExecute.
		 */
		private class search_IP_by_UUID extends AsyncTask<String, Void, Boolean> {

	    	@SuppressLint("NewApi")
			@Override
	        protected void onPreExecute(){
	            
	    		// Locks the orientation the same way as reachable, and shows the progress bar
	    		// directly, since onPreExecute already runs on the UI thread.
	    		int default_orientation = getDeviceDefaultOrientation();
        		int rotation = getWindowManager().getDefaultDisplay().getRotation();

        		if (default_orientation ==  Configuration.ORIENTATION_PORTRAIT || default_orientation == Configuration.ORIENTATION_UNDEFINED) {
        		  switch (rotation) {
        		    case Surface.ROTATION_0:
        		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        		      break;
        		    case Surface.ROTATION_90:
        		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        		      break;
        		    case Surface.ROTATION_180:
        		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        		      break;
        		    case Surface.ROTATION_270:
        		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        		      break;
        		    default:
        		      break;
        		  }
        		}
        		else {
        		  switch (rotation) {
        		    case Surface.ROTATION_0:
        		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        		      break;
        		    case Surface.ROTATION_90:
        		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        		      break;
        		    case Surface.ROTATION_180:
        		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        		      break;
        		    case Surface.ROTATION_270:
        		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        		      break;
        		    default:
        		      break;
        		  }
        		}
	        	
	        	myProgressBar = (ProgressBar)findViewById(R.id.progressBar_cfg);
	        	myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CCFF, android.graphics.PorterDuff.Mode.MULTIPLY);
	        	myProgressBar.setVisibility(View.VISIBLE);
	            
	    	}

	        @Override
	        protected Boolean doInBackground(String...args ) {
	        
	        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	        	.permitAll().build();
	        	// Relaxes the thread policy for this worker thread before touching the network.
	        	StrictMode.setThreadPolicy(policy);
	        	
	        	String room_n = args[0]; 
	        	Log.e("log_tag", "[search_IP_by_UUID] n. room: " + room_n);
	            		
	        	SharedPreferences.Editor editor;
        		editor = pref.edit();   
        		// CURRENT is committed before discovery so the manual-setup fallbacks in the
        		// resolve listener know which room they serve.
        		editor.putString(PREFS_CURRENT, room_n);
        		editor.commit();
        		
        		// The listener must be built, and the result slots reset, before discoverServices
        		// receives it.
        		stopDiscovery();
        		initializeDiscoveryListener();
        		mNsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
        	 
        		// Only SERVICE_TYPE is requested here, so SERVICE_TYPE_2 results reach
        		// onServiceFound only if the system reports them for this request.
        		mNsdManager.discoverServices(
        	            SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
	            
	            // Returns as soon as discovery is requested; finding and resolving continue on the
	            // NSD callbacks.
	            return true;
	        }
		 
	        @Override
	        protected void onPostExecute(Boolean wifi_feedback) {
	        	// Only logs slot 0. Because it runs right after discovery is requested, the slot
	        	// usually still holds the empty value from the reset.
	        	if (ip_str_from_uuid[0] != null) {
	        		Log.i("log_tag","[search_IP_by_UUID] IP rilevato da UUID: " + ip_str_from_uuid[0]);
	        	}
	        }
	 		}

			@Override
			public void onBackPressed(){
			    // finishAffinity closes this task's activities, and System.exit(0) then ends the
			    // whole process, so back never returns to an earlier screen.
			    finishAffinity();
			    System.exit(0);
			}
		 

}
