/*
 * Shows four room tiles, each tied to a networked audio device, and lets the user find, name,
 * open, reset and decorate them. All per-room state lives in the MyPrefsFile preferences under the
 * numbered ROOM, MAC, IP, NM and IMAGE keys. onCreate reads those keys once and puts each tile in
 * one of three modes: found by service discovery (ROOMn and MACn set), not yet set up (both
 * absent), or set up by hand (ROOMn is "MAN" with an IPn). For discovered devices a click runs
 * search_IP_by_UUID, whose NsdManager listener and mResolveListener fill hostAddress,
 * ip_str_from_uuid, service_name and UUID and finally set ondiscoverystopped. Meanwhile a
 * four-second CountDownTimer on the main thread polls that flag and then pings the host, opens the
 * player or asks for a name. Hand-set rooms use the reachable task instead, and a long click picks
 * a gallery image that onActivityResult scales, frames and saves for the current orientation.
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
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdManager.DiscoveryListener;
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
import android.view.LayoutInflater;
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
 * Its fields are shared by the click handlers, the CountDownTimers, the two AsyncTask subclasses
 * and the discovery callbacks, which run on different threads. Each new search overwrites the
 * values left by the previous one, so only one search at a time gives meaningful results.
 */
public class Config_4_activity_general extends Activity {
	
	//Preferences
	public static final String PREFS_NAME = "MyPrefsFile";
	
	/**
	 * Preference keys whose value "one_time" marks that the first or the second instruction screen
	 * has already been passed; onResume reads both to decide which screen, if any, to start.
	 */
	public static final String PREFS_CONFIG_FIRST_INSTRUCTION_ONE_TIME = "prefsConfigFirstInstructionOneTime";
	public static final String PREFS_CONFIG_SECOND_INSTRUCTION_ONE_TIME = "prefsConfigSecondInstructionOneTime";


	// ROOM Select button
	Button room1;
	Button room2;
	Button room3;
	Button room4;
	
	// ROOM RESET button
	ImageButton reset1;
	ImageButton reset2;
	ImageButton reset3;
	ImageButton reset4;

	/**
	 * Preference store for every room key; onCreate loads it before any listener is attached, and
	 * onResume and onStop load it again, so all handlers read and write the same file.
	 */
	SharedPreferences pref;
	
	/**
	 * Per-room marker: "DONE" once the naming dialog stores an automatically found device, and
	 * "MAN" for a room onCreate treats as set up by hand. Writing null removes the key, which is
	 * how reset and a failed search clear a room. The keys ending in 5 are read by onStop and
	 * reachable but have no tile on this screen.
	 */
	public static final String PREFS_ROOM1 = "prefsRoom1";
	public static final String PREFS_ROOM2 = "prefsRoom2";
	public static final String PREFS_ROOM3 = "prefsRoom3";
	public static final String PREFS_ROOM4 = "prefsRoom4";
	public static final String PREFS_ROOM5 = "prefsRoom5";
	//IP Address Servers
	public static final String PREFS_IP1 = "prefsIp1";
	/**
	 * Last known address of each room's device as dotted text; the automatic path rewrites it
	 * after every successful discovery, while the manual path pings it exactly as stored.
	 */
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	//Room images
	public static final String PREFS_IMAGE1 = "prefsimg1";
	/**
	 * Absolute file paths of the framed tile pictures used in portrait mode; the _L keys below
	 * hold the landscape versions, so each room keeps one picture per orientation.
	 */
	public static final String PREFS_IMAGE2 = "prefsimg2";
	public static final String PREFS_IMAGE3 = "prefsimg3";
	public static final String PREFS_IMAGE4 = "prefsimg4";
	//Room Name
	public static final String PREFS_NM1 = "prefsname1";
	/**
	 * Room names shown under the tiles; names made by the naming dialog end in "( address )", and
	 * the click handlers rebuild that suffix when a device turns up at a new address.
	 */
	public static final String PREFS_NM2 = "prefsname2";
	public static final String PREFS_NM3 = "prefsname3";
	public static final String PREFS_NM4 = "prefsname4";
	public static final String PREFS_NM5 = "prefsname5";
	//Room Orientation
	public static final String PREFS_ORI = "prefsori";
	/**
	 * PREFS_ORI holds "portrait" or "landscape", written by GetOrientation when a tile is
	 * long-pressed and read by onActivityResult to choose between these _L keys and the plain
	 * ones.
	 */
	public static final String PREFS_IMAGE1_L = "prefsimg1_l";
	public static final String PREFS_IMAGE2_L = "prefsimg2_l";
	public static final String PREFS_IMAGE3_L = "prefsimg3_l";
	public static final String PREFS_IMAGE4_L = "prefsimg4_l";
	/**
	 * Number of the room being opened or set up, stored as text "1" to "5"; it is written before
	 * discovery, on success and before manual setup, cleared on reset, and read by onStop to
	 * choose which update broadcast to send.
	 */
	public static final String PREFS_CURRENT = "prefsCurrent";
	//MAC Address Servers
	public static final String PREFS_MAC1 = "prefsMAC1";
	/**
	 * Device identifiers per room, taken from the UUID attribute of the discovered service; a room
	 * counts as found automatically only while both its ROOMn and MACn keys are present.
	 */
	public static final String PREFS_MAC2 = "prefsMAC2";
	public static final String PREFS_MAC3 = "prefsMAC3";
	public static final String PREFS_MAC4 = "prefsMAC4";
	public static final String PREFS_MAC5 = "prefsMAC5";
	
	
	String android_not_supported;	
	String toast_msg_catch;
	String toast_msg_noroom;
	String no_conn_msg;
	String no_reach_msg;
	String ip_str_1 = "";
	String ip_str_2 = "";
	String ip_str_3 = "";
	String ip_str_4 = "";
	String ip_str_5 = "";
	/**
	 * Room number used by the reachable task; doInBackground sets both forms from its parameter
	 * and onPostExecute reads them again to pick the same IP key and player extra.
	 */
	String room_current = "1";
	int room = 1;
	/**
	 * Size in pixels of the tile last long-pressed, captured just before the image picker starts;
	 * onActivityResult scales the chosen picture to fit inside it. The 300 defaults only apply if
	 * a result arrives without a long press.
	 */
	float width = 300;
	float height = 300;
	boolean socket_connected = false;
	/**
	 * Set by the discovery listener once discovery has stopped, normally right after a UUID match;
	 * every CountDownTimer tick tests it, and the handlers set it back to false after acting so
	 * the next click starts clean.
	 */
	boolean ondiscoverystopped = false;
	/**
	 * Set when a resolve attempt fails and cleared before each search; while set, a resolved
	 * address that fails the checks no longer stops discovery by itself.
	 */
	boolean onresolvefailed = false;
	/**
	 * Set when a resolved service has no UUID attribute or no usable address and manual setup is
	 * opened; while it is true, every pending CountDownTimer tick and finish does nothing.
	 * onCreate and onResume clear it.
	 */
	boolean manual_config = false;
	int timeout = 0;
	/**
	 * Two slots filled by the resolver. Slot 0 holds the name and address of the device being
	 * used, and slot 1 takes any later results after a match so slot 0 is not overwritten.
	 * initializeDiscoveryListener sets both to empty strings.
	 */
	String[] service_name = new String[2];
	String[] ip_str_from_uuid = new String[2];
	/**
	 * Slot index for the two arrays above: 0 until a UUID match, then 1 for the rest of that
	 * search.
	 */
	int index_ip_uuid = 0;
	/**
	 * Identifier of the device being searched for. It is set from MACn before a configured room's
	 * search, or, while still null, adopted by the resolver from the first device whose address is
	 * not stored in IP1 to IP4.
	 */
	String UUID = null;
	/**
	 * Host of the last resolved service; the timers ping it with isReachable before opening the
	 * player or the naming dialog.
	 */
	private InetAddress hostAddress;
	/**
	 * Service instance name that discovery skips instead of resolving.
	 */
	private String SERVICE_NAME = "sound@home";
	/**
	 * DNS-SD service type passed to discoverServices; every found service must match it before it
	 * is resolved.
	 */
	private String SERVICE_TYPE = "_Volumio._tcp.";
	private String SERVICE_TYPE_2 = "_AxiomAir._tcp.";

	/**
	 * Rebuilt by initializeDiscoveryListener for every search; stopServiceDiscovery is called with
	 * this same object, so it must be the one that was passed to discoverServices.
	 */
	private DiscoveryListener mDiscoveryListener;
	private NsdManager mNsdManager;
	/**
	 * Spinner in the layout, looked up when a search or ping starts; the discovery and resolve
	 * callbacks, the timers' finish handlers and reachable all hide it again.
	 */
	ProgressBar myProgressBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, because those lookups search
		// the content view.
		setContentView(R.layout.config_4_rooms);
		room1 = (Button) findViewById(R.id.room1_b);
		room2 = (Button) findViewById(R.id.room2_b);
		room3 = (Button) findViewById(R.id.room3_b);
		room4 = (Button) findViewById(R.id.room4_b);
		reset1 = (ImageButton) findViewById(R.id.reset1);
		reset2 = (ImageButton) findViewById(R.id.reset2);
		reset3 = (ImageButton) findViewById(R.id.reset3);
		reset4 = (ImageButton) findViewById(R.id.reset4);

		// Localized messages
		no_conn_msg = getString(R.string.no_conn_msg);
		no_reach_msg = getString(R.string.no_reach_off);
		toast_msg_catch = getString(R.string.toast_msg_catch);
		toast_msg_noroom = getString(R.string.toast_msg_noroom);
		android_not_supported = getString(R.string.android_not_supported);

		// Recover preference to check state
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		// Cleared so that timers started from this screen act on discovery results until the
		// resolver sends the user to manual setup.
		manual_config = false;
		// Set font
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/helvetica.otf");	
		TextView t_messaggi_1 = (TextView) findViewById(R.id.name1_t);
		TextView t_messaggi_2 = (TextView) findViewById(R.id.name2_t);
		TextView t_messaggi_3 = (TextView) findViewById(R.id.name3_t);
		TextView t_messaggi_4 = (TextView) findViewById(R.id.name4_t);
		t_messaggi_1.setTypeface(tf);
		t_messaggi_2.setTypeface(tf);
		t_messaggi_3.setTypeface(tf);
		t_messaggi_4.setTypeface(tf);
		
		// set logo
		getActionBar().setIcon(R.drawable.logo);

		// For each room, the nested blocks below test its keys in a fixed order: found
		// automatically first, then not set up, then set up by hand. A room whose keys fit none of
		// these, such as ROOMn "DONE" without MACn or "MAN" without IPn, gets no click handlers
		// and its reset button keeps the layout's look.
		if(pref != null){

			// Check Room1 - led by ROOM value set and MAC address available
			if( (pref.getString(PREFS_ROOM1,null)!=null) && (pref.getString(PREFS_MAC1,null)!=null)){
				// configured - yes RESET button
				reset1.setBackgroundResource(R.drawable.ic_reset);
				
				// check current room image stored based on current orientation
				
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					if(pref.getString(PREFS_IMAGE1,null)!=null){
						SetImage(pref.getString(PREFS_IMAGE1,null),1);
					}
					else{
						room1.setBackgroundResource(R.drawable.cucina_cornice_trilo);
					}
				}
				else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if(pref.getString(PREFS_IMAGE1_L,null)!=null){
						SetImage(pref.getString(PREFS_IMAGE1_L,null),1);
					}
					else{
						room1.setBackgroundResource(R.drawable.cucina_cornice_trilo);
					}
				}

				// Stored room name for the label; for rooms named by the dialog it includes the
				// address suffix.
				final String name1 = pref.getString(PREFS_NM1,null);
				t_messaggi_1.setText(name1);
				
				room1.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						// netCheckin only looks at the Wi-Fi state; without Wi-Fi a toast is shown
						// and no search or timer starts.
						if(netCheckin()){

							// The stored identifier becomes the target, so the resolver stops
							// discovery only when this particular device answers.
							UUID = pref.getString(PREFS_MAC1,null);
							// Starts discovery for room 1 and writes PREFS_CURRENT "1"; the task
							// returns at once and results arrive later through the listener
							// callbacks.
							new search_IP_by_UUID().execute("1");

							// Polls about once a second for four seconds. Ticks and finish run on
							// the main thread, which is why the code below relaxes StrictMode
							// before pinging.
							final CountDownTimer cdt = new CountDownTimer(4000, 1000) {

								@Override
								public void onTick(long millisUntilFinished) {
									
									// The flag turns true once the resolver matched UUID and
									// discovery stopped. cancel() keeps this timer from ticking
									// again or reaching onFinish.
									if(ondiscoverystopped && (manual_config == false)){
										cancel();
										try {
											
											// Permits network access on the main thread; without
											// it the thread policy could block the isReachable
											// call below.
											StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
											StrictMode.setThreadPolicy(policy);
											
											// Waits up to three seconds for the host, holding the
											// main thread for that time.
											if ((hostAddress != null) && (hostAddress.isReachable(3000))) {
												
												Editor editor = pref.edit();
												
												String name_room = pref.getString(PREFS_NM1, null);
												
												if(name_room.indexOf("(") > 0){
													// device auto - configured
													String r_name_tmp = name_room.substring(0, name_room.indexOf("("));
													name_room = r_name_tmp+"( "+ip_str_from_uuid[0]+" )";
													editor.putString(PREFS_NM1, name_room);
												}	
												// The fresh address replaces IP1, so the manual ping
												// path and onStop use the current one.
												editor.putString(PREFS_CURRENT, "1");
												editor.putString(PREFS_IP1, ip_str_from_uuid[0]);
												editor.commit();

												Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Player_activity_1_new.class);
												// The player receives the address as "ip" and the
												// room number as "new_pb".
												intent.putExtra("ip", ip_str_from_uuid[0]);
												intent.putExtra("new_pb",1);

												// Cleared before leaving so the next click's timer
												// does not act on this search's result.
												ondiscoverystopped = false;

												startActivity(intent);

											}
											else {
												// Host did not answer in time: a toast is shown and
												// the flag is cleared so the user can click again.
												final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_reach_msg, Toast.LENGTH_SHORT);
												toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
												toast_err.setDuration(Toast.LENGTH_SHORT);
												//To center toast text on multi line text
												TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
												if( v != null) v.setGravity(Gravity.CENTER);
												toast_err.show();
												ondiscoverystopped = false;
											}

										}catch (IOException e1) {
											// An IO error while pinging is treated like an
											// unreachable host, with the same message and the same
											// flag reset.
											final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_reach_msg, Toast.LENGTH_SHORT);
											toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
											toast_err.setDuration(Toast.LENGTH_SHORT);
											//To center toast text on multi line text
											TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
											if( v != null) v.setGravity(Gravity.CENTER);
											toast_err.show();
											e1.printStackTrace();
											ondiscoverystopped = false;
										}
									}
								}

								@Override
								public void onFinish() {

									// Four seconds passed without discovery stopping, so the
									// search is treated as failed. The flag is set here and stays
									// true until the user presses OK in the dialog below.
									if((ondiscoverystopped == false) && (manual_config == false)){
										Log.e("log_tag","TIMEOUT 60 SCADUTO su room1 configurata ");
										stopDiscovery();
										ondiscoverystopped = true;
										timeout = 0;

										// Dialogs are only shown while the activity is alive,
										// since showing one on a finishing activity can fail.
										if(!isFinishing()){
											
											if(myProgressBar!=null){
												myProgressBar.setVisibility(View.GONE);
											}
											
											new AlertDialog.Builder(Config_4_activity_general.this)
											.setIcon(android.R.drawable.ic_dialog_alert)
											.setCancelable(false)
											.setTitle(getString(R.string.device_not_found))
											.setMessage(getString(R.string.device_not_found_desc))
											.setPositiveButton("OK",
													new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int id) {
													ondiscoverystopped = false;
												} 
											}).show(); 
										}
									}
								}
							}.start();

						}
						else{					
							final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
							toast_err.setDuration(Toast.LENGTH_SHORT);
							toast_err.show();	
						}
					}
				});

				// Long press picks a tile picture. The orientation and tile size are saved first
				// because onActivityResult needs both to scale and file the image; request code 1
				// identifies the room.
				room1.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View arg0) {
						// GetOrientation
						GetOrientation();
						width = room1.getWidth();
						height = room1.getHeight();
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						startActivityForResult(intent, 1);
						return true;
					}
				});
				//reset room
				reset1.setOnClickListener(new OnClickListener(){ 

					// Asks for confirmation before wiping room 1; "no" just closes the dialog.
					public void onClick(View v) {
						new AlertDialog.Builder(Config_4_activity_general.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setCancelable(false)
						.setTitle(R.string.menu_reset)
						.setMessage(R.string.really_quit_room)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								// Null values remove the keys, clearing every trace of room 1,
								// including both pictures and the current-room marker.
								Editor editor = pref.edit();
								editor.putString(PREFS_ROOM1, null); //reset
								editor.putString(PREFS_NM1, null); //reset
								editor.putString(PREFS_IP1, null); //reset
								editor.putString(PREFS_MAC1, null); //reset
								editor.putString(PREFS_IMAGE1, null); //reset
								editor.putString(PREFS_IMAGE1_L, null); //reset
								editor.putString(PREFS_CURRENT, null); //reset	
								editor.commit();

								Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Start_activity.class);
								// The broadcast tells listeners elsewhere in the app that room 1
								// changed. Start_activity is then reopened and this screen closed,
								// so the tiles are rebuilt from the cleared keys.
								Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
								sendBroadcast(initialUpdateIntent);
								startActivity(intent);
								finish();
							}
						}).setNegativeButton(R.string.no, null).show(); 
					}
				});
			}
			else if((pref.getString(PREFS_MAC1,null)==null) && (pref.getString(PREFS_ROOM1,null)==null)){
				// Not set up: neither an identifier nor a marker is stored.
				Log.i("log_tag","MAC1 and ROOM1==null");
				//  No RESET button
				reset1.setBackgroundResource(R.drawable.invisible);

				// not configured - search the device on click
				room1.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {

						// UUID is cleared on this path, so the resolver adopts the first device
						// whose address is not already stored for another room.
						if(netCheckin()){
							UUID = null;
							new search_IP_by_UUID().execute("1");
						}
						else{
							final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
							toast_err.setDuration(Toast.LENGTH_SHORT);
							toast_err.show();	
							return;
						}

						final CountDownTimer cdt = new CountDownTimer(4000, 1000) {

							@Override
							public void onTick(long millisUntilFinished) {
								
								if(ondiscoverystopped && (manual_config == false)){
									cancel();
									try {
										
										StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
										StrictMode.setThreadPolicy(policy);
										
										// The device answered, so the naming dialog is built.
										// runOnUiThread runs the block at once because timer
										// callbacks already run on the main thread.
										if (hostAddress != null && hostAddress.isReachable(3000)) {
											Log.i("log_tag","OK hostAddress.isReachable(3000)");

											final AlertDialog.Builder builder = new AlertDialog.Builder(Config_4_activity_general.this);
											LayoutInflater inflater = getLayoutInflater();
											// Layout holding the edit_name field that is read when
											// OK is pressed.
											final View myView = inflater.inflate(R.layout.config_room_eth0, null);
											runOnUiThread(new Runnable() {
												public void run() {
													builder.setTitle(getString(R.string.message_title)+"\n"+service_name[0]+" ("+ip_str_from_uuid[0]+")")
													.setCancelable(false);
													// Placeholder OK handler. The real one is attached
													// to the button after show(), so an empty name can
													// keep the dialog open instead of closing it.
													builder.setPositiveButton("OK",
															new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int id) {	    		  		  	    		  
														} 
													});
													builder.setView(myView);
													final AlertDialog alert = builder.create();
													alert.setIcon(R.drawable.ic_autoconfig);
													if(!isFinishing())
													{    
														alert.show();
														// getButton only returns the button after show();
														// replacing its click listener skips the dialog's
														// automatic dismissal.
														Button okbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
														okbutton.setOnClickListener(new OnClickListener() {
															public void onClick(View v) {
																Boolean wantToCloseDialog = false; 				
																EditText e_name = (EditText) myView.findViewById(R.id.edit_name);
																String name_str = e_name.getText().toString();
																if((name_str != null)&&(name_str.compareTo("")!=0)){
																	wantToCloseDialog = true; 			
																	name_str = name_str+"( "+ip_str_from_uuid[0]+" )";
																	Editor editor_name = pref.edit();

																	editor_name.putString(PREFS_NM1, name_str);
																	editor_name.putString(PREFS_CURRENT, "1");
																	editor_name.putString(PREFS_ROOM1, "DONE");
																	editor_name.putString(PREFS_MAC1, UUID);
																	editor_name.putString(PREFS_IP1, ip_str_from_uuid[0]);
																	editor_name.commit();

																	// Listeners elsewhere receive SETTING_UPDATE_1 for
																	// the newly stored room.
																	Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
																	sendBroadcast(initialUpdateIntent);
																}
																else{    		
																	String toast_msg_name = getString(R.string.toast_msg_name);
																	final Toast toast_err = Toast.makeText(Config_4_activity_general.this,toast_msg_name, Toast.LENGTH_SHORT);
																	toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
																	toast_err.setDuration(Toast.LENGTH_SHORT);
																	toast_err.show();	
																}
																// Restarts Start_activity and closes this screen, so
																// tile 1 is rebuilt in its found-automatically mode.
																if (wantToCloseDialog){
																	Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Start_activity.class);
																	startActivity(intent);
																	alert.dismiss();
																	finish();
																}
															}
														});
													}
												}
											});

										}
										else {
											// Device found but not answering a ping: a toast is
											// shown and the flag is cleared for the next click.
											ondiscoverystopped = false;
											final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_reach_msg, Toast.LENGTH_SHORT);
											toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
											toast_err.setDuration(Toast.LENGTH_SHORT);
											//To center toast text on multi line text
											TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
											if( v != null) v.setGravity(Gravity.CENTER);
											toast_err.show();
										}

									}catch (IOException e1) {
										// An IO error during the ping gets its own message,
										// different from the unreachable case.
										ondiscoverystopped = false;
										final Toast toast = Toast.makeText(Config_4_activity_general.this, toast_msg_catch, Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
										toast.setDuration(Toast.LENGTH_SHORT);
										toast.show();
										e1.printStackTrace();
									}
								}

							}

							@Override
							public void onFinish() {
								Log.i("log_tag","[search_IP_by_UUID] onFinish: "+timeout);

								// No device found within four seconds: the keys that may have been
								// half written for room 1 are removed (pictures are kept), and the
								// user may set the room up by hand or retry.
								if((ondiscoverystopped == false) && (manual_config == false)){
									Log.e("log_tag","TIMEOUT 60 SCADUTO su room1 in cerca di configurazione ");
									stopDiscovery();

									ondiscoverystopped = true;
									timeout = 0;

									Editor editor = pref.edit();
									editor.putString(PREFS_ROOM1, null);
									editor.putString(PREFS_NM1, null);
									editor.putString(PREFS_IP1, null);
									editor.putString(PREFS_MAC1, null);
									editor.putString(PREFS_CURRENT, null);
									editor.commit();

									if(!isFinishing())
									{ 
										
										if(myProgressBar!=null){
											myProgressBar.setVisibility(View.GONE);
										}
										
										new AlertDialog.Builder(Config_4_activity_general.this)
										.setIcon(android.R.drawable.ic_dialog_alert)
										.setCancelable(false)
										.setTitle(R.string.config_room_string_man)
										.setMessage(getString(R.string.config_room_string_man_desc))
										.setPositiveButton(getString(R.string.manual_button),
												new DialogInterface.OnClickListener() {
											// Manual setup needs to know which room it is for, so
											// PREFS_CURRENT is written before it starts.
											public void onClick(DialogInterface dialog,int id) {
												Editor editor = pref.edit();
												editor.putString(PREFS_CURRENT, "1");	
												editor.commit();

												Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Config_room1_manuale.class);
												startActivity(intent);
												finish();
											} 
										})	
										.setNegativeButton(getString(R.string.retry),
												new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int id) {
												// Retry only clears the flag; the user clicks the
												// tile again to start a new search.
												ondiscoverystopped = false;
											} 
										}).show();
									}
								}
							}
						}.start();

					}
				});

				// Long press on a room that is not set up skips discovery and opens manual setup
				// directly, marking room 1 as current; without Wi-Fi only a toast is shown.
				room1.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View view) {

						if(netCheckin()){
							Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Config_room1_manuale.class);
							Editor editor = pref.edit();
							editor.putString(PREFS_CURRENT, "1");	
							editor.commit();
							startActivity(intent);	
							finish();}
						else{
							final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
							toast_err.setDuration(Toast.LENGTH_SHORT);
							toast_err.show();	
						}
						return true;
					}
				});
				
			}
			else if((pref.getString(PREFS_ROOM1,null)!=null) && (pref.getString(PREFS_ROOM1,null).compareTo("MAN")==0) && ((pref.getString(PREFS_IP1,null)!=null))){ 
					
				// Set up by hand: marker "MAN" and a stored address, with no discovery involved.
				Log.i("log_tag","ROOM1 MANUAL");
				// led by ROOM1 value set to MAN
				// RESET button
				reset1.setBackgroundResource(R.drawable.ic_reset);				
								
				// check current room image stored based on current orientation
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					if(pref.getString(PREFS_IMAGE1,null)!=null){
						SetImage(pref.getString(PREFS_IMAGE1,null),1);
					}
					else{
						room1.setBackgroundResource(R.drawable.cucina_cornice_trilo);
					}
				}
				else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if(pref.getString(PREFS_IMAGE1_L,null)!=null){
						SetImage(pref.getString(PREFS_IMAGE1_L,null),1);
					}
					else{
						room1.setBackgroundResource(R.drawable.cucina_cornice_trilo);
					}
				}

				final String name1 = pref.getString(PREFS_NM1,null);
				t_messaggi_1.setText(name1);
				
				room1.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						Log.i("log_tag","CLICK ROOM1 MANUAL");
						// Pings the stored IP1 in the background; the task then opens the player
						// or shows the not-found dialog.
						if(netCheckin()){
							new reachable ().execute("1");
						}
						else{
							final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
							toast_err.setDuration(Toast.LENGTH_SHORT);
							toast_err.show();
						}
					}
				});

				// Same picture picker as the automatic mode, with request code 1.
				room1.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View arg0) {
						// GetOrientation
						GetOrientation();
						width = room1.getWidth();
						height = room1.getHeight();
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						startActivityForResult(intent, 1);
						return true;
					}
				});
				//  RESET button
				reset1.setOnClickListener(new OnClickListener(){

					public void onClick(View v) {
						new AlertDialog.Builder(Config_4_activity_general.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setCancelable(false)
						.setTitle(R.string.menu_reset)
						.setMessage(R.string.really_quit_room)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {

								// Same full wipe of room 1 as the automatic mode's reset, followed
								// by the update broadcast and a rebuild of the start screen.
								Editor editor = pref.edit();
								editor.putString(PREFS_ROOM1, null); //reset
								editor.putString(PREFS_NM1, null); //reset
								editor.putString(PREFS_IP1, null); //reset
								editor.putString(PREFS_MAC1, null); //reset
								editor.putString(PREFS_IMAGE1, null); //reset
								editor.putString(PREFS_IMAGE1_L, null); //reset
								editor.putString(PREFS_CURRENT, null); //reset	
								editor.commit();

								Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Start_activity.class);
								
								Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
								sendBroadcast(initialUpdateIntent);
								
								startActivity(intent);
								finish();
							}
						}).setNegativeButton(R.string.no, null).show(); 
					}
				});	
			}
			
			if(pref!=null){
				// Room 2 uses the same three modes as room 1, with the saloon default picture,
				// request code 2 and the SETTING_UPDATE_2 broadcast.
				if( (pref.getString(PREFS_ROOM2,null)!=null) && (pref.getString(PREFS_MAC2,null)!=null)){
	
					Log.i("log_tag","MAC set configured");
					reset2.setBackgroundResource(R.drawable.ic_reset);
					
					// check current room image stored based on current orientation
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						// Portrait uses PREFS_IMAGE2 and landscape PREFS_IMAGE2_L; a missing
						// picture falls back to the room 2 default drawable.
						if(pref.getString(PREFS_IMAGE2,null)!=null){
							SetImage(pref.getString(PREFS_IMAGE2,null),2);
						}
						else{
							room2.setBackgroundResource(R.drawable.saloon1_cornice_trilo);
						}
					}
					else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if(pref.getString(PREFS_IMAGE2_L,null)!=null){
							SetImage(pref.getString(PREFS_IMAGE2_L,null),2);
						}
						else{
							room2.setBackgroundResource(R.drawable.saloon1_cornice_trilo);
						}
					}

					final String name2 = pref.getString(PREFS_NM2,null);
					t_messaggi_2.setText(name2);
					
					room2.setOnClickListener(new OnClickListener(){
						public void onClick(View arg0) {

							if(netCheckin()){
								// Targets the stored MAC2, so only that device ends discovery.
								UUID = pref.getString(PREFS_MAC2,null);
								new search_IP_by_UUID().execute("2");	

								// Same four-second polling as room 1; every outcome writes room
								// 2's keys.
								final CountDownTimer cdt_auto = new CountDownTimer(4000, 1000) {

									@Override
									public void onTick(long millisUntilFinished) {
										
										if(ondiscoverystopped && (manual_config == false)){
											cancel();
											try {

												StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
												StrictMode.setThreadPolicy(policy);
												
												if (hostAddress != null && hostAddress.isReachable(3000)) {
													
													Editor editor = pref.edit();
													
													String name_room = pref.getString(PREFS_NM2, null);

													if(name_room.indexOf("(") > 0){
														// device auto - configured
														String r_name_tmp = name_room.substring(0, name_room.indexOf("("));
														name_room = r_name_tmp+"( "+ip_str_from_uuid[0]+" )";
														editor.putString(PREFS_NM2, name_room);
													}	
													// Room 2 becomes current and its stored address is
													// refreshed before the player opens.
													editor.putString(PREFS_CURRENT, "2");
													editor.putString(PREFS_IP2, ip_str_from_uuid[0]);
													editor.commit();

													Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Player_activity_1_new.class);
													intent.putExtra("ip", ip_str_from_uuid[0]);
													intent.putExtra("new_pb",2);

													ondiscoverystopped = false;

													startActivity(intent);

												}
												else {
													final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_reach_msg, Toast.LENGTH_SHORT);
													toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
													toast_err.setDuration(Toast.LENGTH_SHORT);
													//To center toast text on multi line text
													TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
													if( v != null) v.setGravity(Gravity.CENTER);
													toast_err.show();
													ondiscoverystopped = false;
												}

											}catch (IOException e1) {
												final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_reach_msg, Toast.LENGTH_SHORT);
												toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
												toast_err.setDuration(Toast.LENGTH_SHORT);
												//To center toast text on multi line text
												TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
												if( v != null) v.setGravity(Gravity.CENTER);
												toast_err.show();
												e1.printStackTrace();
												ondiscoverystopped = false;
											}
										}
									}

									@Override
									public void onFinish() {

										// Four seconds without a match: the device-not-found
										// dialog is shown, and its OK clears the flag again.
										if((ondiscoverystopped == false) && (manual_config == false)){
											Log.e("log_tag","TIMEOUT 60 SCADUTO on room2 configured ");
											stopDiscovery();
											ondiscoverystopped = true;
											timeout = 0;

											if(!isFinishing()){
												
												if(myProgressBar!=null){
													myProgressBar.setVisibility(View.GONE);
												}
												
												new AlertDialog.Builder(Config_4_activity_general.this)
												.setIcon(android.R.drawable.ic_dialog_alert)
												.setCancelable(false)
												.setTitle(getString(R.string.device_not_found))
												.setMessage(getString(R.string.device_not_found_desc))
												.setPositiveButton("OK",
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int id) {
														ondiscoverystopped = false;
													} 
												}).show(); 
											}
										}
									}

								}.start();

							}
							else{
								final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();	
							}
						}
					});

					// Picture picker for room 2; request code 2 routes the result to PREFS_IMAGE2
					// or PREFS_IMAGE2_L.
					room2.setOnLongClickListener(new OnLongClickListener() {
						public boolean onLongClick(View arg0) {
							// GetOrientation
							GetOrientation();
							width = room2.getWidth();
							height = room2.getHeight();
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, 2);
							return true;
						}
					});
					//---- RESET
					reset2.setOnClickListener(new OnClickListener(){ 

						public void onClick(View v) {
							new AlertDialog.Builder(Config_4_activity_general.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(false)
							.setTitle(R.string.menu_reset)
							.setMessage(R.string.really_quit_room)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {

									// Removes every room 2 key, including both pictures and the
									// current marker.
									Editor editor = pref.edit();
									editor.putString(PREFS_ROOM2, null); //reset
									editor.putString(PREFS_NM2, null); //reset
									editor.putString(PREFS_IP2, null); //reset
									editor.putString(PREFS_MAC2, null); //reset
									editor.putString(PREFS_IMAGE2, null); //reset
									editor.putString(PREFS_IMAGE2_L, null); //reset
									editor.putString(PREFS_CURRENT, null); //reset	
									editor.commit();

									Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Start_activity.class);
									
									Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
									sendBroadcast(initialUpdateIntent);
									
									startActivity(intent);
									finish();
								}
							}).setNegativeButton(R.string.no, null).show(); 
						}
					});
				}
				else if((pref.getString(PREFS_MAC2,null)==null) && (pref.getString(PREFS_ROOM2,null)==null)){
					
					// Room 2 not set up: no identifier and no marker.
					Log.i("log_tag","MAC2 and ROOM2 NULL");
					//  NO RESET BUTTON
					reset2.setBackgroundResource(R.drawable.invisible);

					room2.setOnClickListener(new OnClickListener(){
						public void onClick(View arg0) {

							if(netCheckin()){
								// Search without a target UUID, so the first device not stored for
								// another room can be adopted for room 2.
								UUID = null;
								new search_IP_by_UUID().execute("2");
							}
							else{
								final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();	
								return;
							}

							final CountDownTimer cdt_man = new CountDownTimer(4000, 1000) {

								@Override
								public void onTick(long millisUntilFinished) {
									
									if(ondiscoverystopped && (manual_config == false)){
										cancel();

										try {
											
											StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
											StrictMode.setThreadPolicy(policy);
											
											// Reachable device: the naming dialog for room 2 is
											// built on the main thread.
											if (hostAddress != null && hostAddress.isReachable(3000)) {
												
												final AlertDialog.Builder builder = new AlertDialog.Builder(Config_4_activity_general.this);
												LayoutInflater inflater = getLayoutInflater();
												final View myView = inflater.inflate(R.layout.config_room_eth0, null);
												runOnUiThread(new Runnable() {
													public void run() {
														builder.setTitle(getString(R.string.message_title)+"\n"+service_name[0]+" ("+ip_str_from_uuid[0]+")")
														.setCancelable(false);
														builder.setPositiveButton("OK",
																new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog,int id) {	    		  		  	    		  
															} 
														});
														builder.setView(myView);
														final AlertDialog alert = builder.create();
														alert.setIcon(R.drawable.ic_autoconfig);
														if(!isFinishing())
														{    
															alert.show();
															Button okbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
															okbutton.setOnClickListener(new OnClickListener() {
																public void onClick(View v) {

																	Boolean wantToCloseDialog = false; 

																	EditText e_name = (EditText) myView.findViewById(R.id.edit_name);
																	String name_str = e_name.getText().toString();

																	if((name_str != null)&&(name_str.compareTo("")!=0)){

																		wantToCloseDialog = true; 			
																		name_str = name_str+"( "+ip_str_from_uuid[0]+" )";

																		Editor editor_name = pref.edit();

																		editor_name.putString(PREFS_NM2, name_str);
																		editor_name.putString(PREFS_CURRENT, "2");
																		editor_name.putString(PREFS_ROOM2, "DONE");
																		editor_name.putString(PREFS_MAC2, UUID);
																		editor_name.putString(PREFS_IP2, ip_str_from_uuid[0]);
																		editor_name.commit();

																		Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
																		sendBroadcast(initialUpdateIntent);
																	}
																	else{    		
																		String toast_msg_name = getString(R.string.toast_msg_name);
																		final Toast toast_err = Toast.makeText(Config_4_activity_general.this,toast_msg_name, Toast.LENGTH_SHORT);
																		toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
																		toast_err.setDuration(Toast.LENGTH_SHORT);
																		toast_err.show();	
																	}
																	if (wantToCloseDialog){  
																		Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Start_activity.class);
																		startActivity(intent);
																		alert.dismiss();
																		finish();
																	}
																}
															});
														}
													}
												});

											}
											else {
												ondiscoverystopped = false;
												final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_reach_msg, Toast.LENGTH_SHORT);
												toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
												toast_err.setDuration(Toast.LENGTH_SHORT);
												//To center toast text on multi line text
												TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
												if( v != null) v.setGravity(Gravity.CENTER);
												toast_err.show();
											}

										}catch (IOException e1) {
											ondiscoverystopped = false;
											final Toast toast = Toast.makeText(Config_4_activity_general.this, toast_msg_catch, Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
											toast.setDuration(Toast.LENGTH_SHORT);
											toast.show();
											e1.printStackTrace();
										}
									}

								}

								@Override
								public void onFinish() {

									// No device within four seconds: room 2's marker, name,
									// address, identifier and the current marker are removed, but
									// pictures are kept.
									if((ondiscoverystopped == false) && (manual_config == false)){
										Log.e("log_tag","TIMEOUT 60 SCADUTO on room2 searching for configuration ");
										stopDiscovery();
										ondiscoverystopped = true;	
										timeout = 0;

										Editor editor = pref.edit();
										editor.putString(PREFS_ROOM2, null);
										editor.putString(PREFS_NM2, null);
										editor.putString(PREFS_IP2, null);
										editor.putString(PREFS_MAC2, null);
										editor.putString(PREFS_CURRENT, null);
										editor.commit();

										if(!isFinishing())
										{ 
											
											if(myProgressBar!=null){
												myProgressBar.setVisibility(View.GONE);
											}
											
											new AlertDialog.Builder(Config_4_activity_general.this)
											.setIcon(android.R.drawable.ic_dialog_alert)
											.setCancelable(false)
											.setTitle(R.string.config_room_string_man)
											.setMessage(getString(R.string.config_room_string_man_desc))
											.setPositiveButton(getString(R.string.manual_button),
													new DialogInterface.OnClickListener() {
												// PREFS_CURRENT "2" tells manual setup which room to
												// configure.
												public void onClick(DialogInterface dialog,int id) {
													Editor editor = pref.edit();
													editor.putString(PREFS_CURRENT, "2");	
													editor.commit();

													Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Config_room1_manuale.class);
													startActivity(intent);
													finish();
												} 
											})	
											.setNegativeButton(getString(R.string.retry),
													new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int id) {
													ondiscoverystopped = false; 
												} 
											}).show();
										}
									}
								}

							}.start();

						}
					});

					// Long press on an unset room 2 opens manual setup directly after marking it
					// current.
					room2.setOnLongClickListener(new OnLongClickListener() {
						public boolean onLongClick(View view) {

							if(netCheckin()){
								Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Config_room1_manuale.class);
								Editor editor = pref.edit();
								editor.putString(PREFS_CURRENT, "2");	
								editor.commit();

								startActivity(intent);	
								finish();	
							}else{
								final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();	
							}
							return true;
						}
					});
				}
				else if((pref.getString(PREFS_ROOM2,null)!=null) && (pref.getString(PREFS_ROOM2,null).compareTo("MAN")==0) && ((pref.getString(PREFS_IP2,null)!=null))){ 
					
					// Room 2 set up by hand: clicks ping IP2 instead of running discovery.
					Log.i("log_tag","MANUAL ROOM2");
					// RESET button
					reset2.setBackgroundResource(R.drawable.ic_reset);	
					// check current room image stored based on current orientation
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						if(pref.getString(PREFS_IMAGE2,null)!=null){
							SetImage(pref.getString(PREFS_IMAGE2,null),2);
						}
						else{
							room2.setBackgroundResource(R.drawable.saloon1_cornice_trilo);
						}
					}
					else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if(pref.getString(PREFS_IMAGE2_L,null)!=null){
							SetImage(pref.getString(PREFS_IMAGE2_L,null),2);
						}
						else{
							room2.setBackgroundResource(R.drawable.saloon1_cornice_trilo);
						}
					}

					final String name2 = pref.getString(PREFS_NM2,null);
					t_messaggi_2.setText(name2);
					
					room2.setOnClickListener(new OnClickListener(){
						public void onClick(View arg0) {
							Log.i("log_tag","CLICK ROOM2 MANUAL");
							// Pings IP2 in the background; the task decides between the player and
							// the not-found dialog.
							if(netCheckin()){
								new reachable ().execute("2");
							}
							else{
								final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();	
							}
						}

					});

					room2.setOnLongClickListener(new OnLongClickListener() {
						public boolean onLongClick(View arg0) {
							// GetOrientation
							GetOrientation();
							width = room2.getWidth();
							height = room2.getHeight();
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, 2);
							return true;
						}
					});
					//---- RESET
					reset2.setOnClickListener(new OnClickListener(){ 

						public void onClick(View v) {
							new AlertDialog.Builder(Config_4_activity_general.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(false)
							.setTitle(R.string.menu_reset)
							.setMessage(R.string.really_quit_room)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {

									// Clears all room 2 keys, broadcasts SETTING_UPDATE_2 and
									// rebuilds the start screen.
									Editor editor = pref.edit();
									editor.putString(PREFS_ROOM2, null); //reset
									editor.putString(PREFS_NM2, null); //reset
									editor.putString(PREFS_IP2, null); //reset
									editor.putString(PREFS_MAC2, null); //reset
									editor.putString(PREFS_IMAGE2, null); //reset
									editor.putString(PREFS_IMAGE2_L, null); //reset
									editor.putString(PREFS_CURRENT, null); //reset	
									editor.commit();

									Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Start_activity.class);
									
									Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
									sendBroadcast(initialUpdateIntent);
									
									startActivity(intent);
									finish();
								}
							}).setNegativeButton(R.string.no, null).show(); 
						}
					});	
				}
			}
			
			if(pref != null){
				// Room 3 repeats the three-mode logic with the room 3 default picture, request
				// code 3 and SETTING_UPDATE_3.
				if( (pref.getString(PREFS_ROOM3,null)!=null) && (pref.getString(PREFS_MAC3,null)!=null)){

					// configured - yes RESET button
					reset3.setBackgroundResource(R.drawable.ic_reset);
					
					// check current room image stored based on current orientation
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						// Portrait reads PREFS_IMAGE3 and landscape PREFS_IMAGE3_L; without a
						// picture the room 3 default drawable is used.
						if(pref.getString(PREFS_IMAGE3,null)!=null){
							SetImage(pref.getString(PREFS_IMAGE3,null),3);
						}
						else{
							room3.setBackgroundResource(R.drawable.matrimoniale2_cornice_trilo);
						}
					}
					else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if(pref.getString(PREFS_IMAGE3_L,null)!=null){
							SetImage(pref.getString(PREFS_IMAGE3_L,null),3);
						}
						else{
							room3.setBackgroundResource(R.drawable.matrimoniale2_cornice_trilo);
						}
					}

					final String name3 = pref.getString(PREFS_NM3,null);
					t_messaggi_3.setText(name3);
					
					room3.setOnClickListener(new OnClickListener(){
						public void onClick(View arg0) {

							if(netCheckin()){
								
								// Target identifier for room 3's search, taken from MAC3.
								UUID = pref.getString(PREFS_MAC3,null);
								
								new search_IP_by_UUID().execute("3");

								// Four-second polling for room 3, acting once discovery reports
								// stopped.
								final CountDownTimer cdt_auto = new CountDownTimer(4000, 1000) {

									@Override
									public void onTick(long millisUntilFinished) {
										
										if(ondiscoverystopped && (manual_config == false)){
											
											cancel();

											try {
												
												StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
												StrictMode.setThreadPolicy(policy);
												
												if ((hostAddress != null) && (hostAddress.isReachable(3000))) {
													
													Editor editor = pref.edit();
													
													String name_room = pref.getString(PREFS_NM3, null);
													
													if(name_room.indexOf("(") > 0){
														// device auto - configured
														String r_name_tmp = name_room.substring(0, name_room.indexOf("("));
														name_room = r_name_tmp+"( "+ip_str_from_uuid[0]+" )";
														editor.putString(PREFS_NM3, name_room);
													}	
													editor.putString(PREFS_CURRENT, "3");
													editor.putString(PREFS_IP3, ip_str_from_uuid[0]);
													editor.commit();

													Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Player_activity_1_new.class);
													intent.putExtra("ip", ip_str_from_uuid[0]);
													intent.putExtra("new_pb",3);

													ondiscoverystopped = false;

													startActivity(intent);

												}
												else {
													final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_reach_msg, Toast.LENGTH_SHORT);
													toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
													toast_err.setDuration(Toast.LENGTH_SHORT);
													//To center toast text on multi line text
													TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
													if( v != null) v.setGravity(Gravity.CENTER);
													toast_err.show();
													ondiscoverystopped = false;
												}

											}catch (IOException e1) {
												final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_reach_msg, Toast.LENGTH_SHORT);
												toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
												toast_err.setDuration(Toast.LENGTH_SHORT);
												//To center toast text on multi line text
												TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
												if( v != null) v.setGravity(Gravity.CENTER);
												toast_err.show();
												e1.printStackTrace();
												ondiscoverystopped = false;
											}
										}
									}

									@Override
									public void onFinish() {

										// Timeout for a configured room 3: the not-found dialog is
										// shown and the stored keys are left as they are.
										if((ondiscoverystopped == false) && (manual_config == false)){
											Log.e("log_tag","TIMEOUT 60 SCADUTO on room 3 already configured");
											stopDiscovery();
											ondiscoverystopped = true;
											timeout = 0;

											if(!isFinishing())
											{
												
												if(myProgressBar!=null){
													myProgressBar.setVisibility(View.GONE);
												}
												
												new AlertDialog.Builder(Config_4_activity_general.this)
												.setIcon(android.R.drawable.ic_dialog_alert)
												.setCancelable(false)
												.setTitle(getString(R.string.device_not_found))
												.setMessage(getString(R.string.device_not_found_desc))
												.setPositiveButton("OK",
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int id) {
														ondiscoverystopped = false;
													} 
												}).show(); 
											}
										}
									}
								}.start();

							}
							else{
								final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();	
							}
						}
					});

					// Picture picker for room 3 with request code 3.
					room3.setOnLongClickListener(new OnLongClickListener() {
						public boolean onLongClick(View arg0) {
							// GetOrientation
							GetOrientation();
							width = room3.getWidth();
							height = room3.getHeight();
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, 3);
							return true;
						}
					});
					//---- RESET
					reset3.setOnClickListener(new OnClickListener(){ 

						public void onClick(View v) {
							new AlertDialog.Builder(Config_4_activity_general.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(false)
							.setTitle(R.string.menu_reset)
							.setMessage(R.string.really_quit_room)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {

									// Full wipe of room 3, including both orientation pictures.
									Editor editor = pref.edit();
									editor.putString(PREFS_ROOM3, null); //reset
									editor.putString(PREFS_NM3, null); //reset
									editor.putString(PREFS_IP3, null); //reset
									editor.putString(PREFS_MAC3, null); //reset
									editor.putString(PREFS_IMAGE3, null); //reset
									editor.putString(PREFS_IMAGE3_L, null); //reset
									editor.putString(PREFS_CURRENT, null); //reset	
									editor.commit();

									Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Start_activity.class);
									
									Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
									sendBroadcast(initialUpdateIntent);
									
									startActivity(intent);
									finish();
								}
							}).setNegativeButton(R.string.no, null).show(); 
						}
					});
				}
				else if((pref.getString(PREFS_MAC3,null)==null) && (pref.getString(PREFS_ROOM3,null)==null)){
					//  No RESET BUTTON
					reset3.setBackgroundResource(R.drawable.invisible);

					// Click on an unset room 3 starts a search without a target identifier.
					room3.setOnClickListener(new OnClickListener(){
						public void onClick(View arg0) {

							if(netCheckin()){
								UUID = null;
								new search_IP_by_UUID().execute("3");
							}
							else{
								final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();	
								return;
							}

							final CountDownTimer cdt_man = new CountDownTimer(4000, 1000) {

								@Override
								public void onTick(long millisUntilFinished) {
									
									if(ondiscoverystopped && (manual_config == false)){
										cancel();

										try {
											
											StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
											StrictMode.setThreadPolicy(policy);
											
											// Device answers: the naming dialog shows
											// service_name[0] and the address in its title.
											if (hostAddress != null && hostAddress.isReachable(3000)) {
												
												final AlertDialog.Builder builder = new AlertDialog.Builder(Config_4_activity_general.this);
												LayoutInflater inflater = getLayoutInflater();
												final View myView = inflater.inflate(R.layout.config_room_eth0, null);
		
												runOnUiThread(new Runnable() {
													public void run() {
														builder.setTitle(getString(R.string.message_title)+"\n"+service_name[0]+" ("+ip_str_from_uuid[0]+")")
														.setCancelable(false);
														builder.setPositiveButton("OK",
																new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog,int id) {	    		  		  	    		  
															} 
														});
														builder.setView(myView);
														final AlertDialog alert = builder.create();
														alert.setIcon(R.drawable.ic_autoconfig);
														if(!isFinishing())
														{    
															alert.show();
															Button okbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
															okbutton.setOnClickListener(new OnClickListener() {
																public void onClick(View v) {

																	Boolean wantToCloseDialog = false; 

																	EditText e_name = (EditText) myView.findViewById(R.id.edit_name);
																	String name_str = e_name.getText().toString();

																	// A non-empty name is saved with the address suffix,
																	// marker "DONE", UUID and IP3, then SETTING_UPDATE_3
																	// is sent.
																	if((name_str != null)&&(name_str.compareTo("")!=0)){
																		wantToCloseDialog = true; 													
																		name_str = name_str+"( "+ip_str_from_uuid[0]+" )";

																		Editor editor_name = pref.edit();

																		editor_name.putString(PREFS_NM3, name_str);
																		editor_name.putString(PREFS_CURRENT, "3");
																		editor_name.putString(PREFS_ROOM3, "DONE");
																		editor_name.putString(PREFS_MAC3, UUID);
																		editor_name.putString(PREFS_IP3, ip_str_from_uuid[0]);
																		editor_name.commit();

																		Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
																		sendBroadcast(initialUpdateIntent);
																	}
																	else{    		
																		String toast_msg_name = getString(R.string.toast_msg_name);
																		final Toast toast_err = Toast.makeText(Config_4_activity_general.this,toast_msg_name, Toast.LENGTH_SHORT);
																		toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
																		toast_err.setDuration(Toast.LENGTH_SHORT);
																		toast_err.show();	
																	}


																	if (wantToCloseDialog){
																		Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Start_activity.class);
																		startActivity(intent);
																		alert.dismiss();
																		finish();
																	}
																}
															});
														}
													}
												});

											}
											else {
												ondiscoverystopped = false;
												final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_reach_msg, Toast.LENGTH_SHORT);
												toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
												toast_err.setDuration(Toast.LENGTH_SHORT);
												//To center toast text on multi line text
												TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
												if( v != null) v.setGravity(Gravity.CENTER);
												toast_err.show();
											}

										}catch (IOException e1) {
											ondiscoverystopped = false;
											final Toast toast = Toast.makeText(Config_4_activity_general.this, toast_msg_catch, Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
											toast.setDuration(Toast.LENGTH_SHORT);
											toast.show();
											e1.printStackTrace();
										}
									}

								}

								@Override
								public void onFinish() {

									// Timeout while setting up room 3: its half-written keys are
									// removed and the manual-or-retry dialog is shown.
									if((ondiscoverystopped == false) && (manual_config == false)){
										Log.e("log_tag","TIMEOUT 60 SCADUTO on room3 searching for configuration ");
										stopDiscovery();
										ondiscoverystopped = true;
										timeout = 0;

										Editor editor = pref.edit();
										editor.putString(PREFS_ROOM3, null);
										editor.putString(PREFS_NM3, null);
										editor.putString(PREFS_IP3, null);
										editor.putString(PREFS_MAC3, null);
										editor.putString(PREFS_CURRENT, null);
										editor.commit();

										if(!isFinishing())
										{ 
											
											if(myProgressBar!=null){
												myProgressBar.setVisibility(View.GONE);
											}
											
											new AlertDialog.Builder(Config_4_activity_general.this)
											.setIcon(android.R.drawable.ic_dialog_alert)
											.setCancelable(false)
											.setTitle(R.string.config_room_string_man)
											.setMessage(getString(R.string.config_room_string_man_desc))
											.setPositiveButton(getString(R.string.manual_button),
													new DialogInterface.OnClickListener() {
												// Marks room 3 as current before opening manual
												// setup.
												public void onClick(DialogInterface dialog,int id) {
													Editor editor = pref.edit();
													editor.putString(PREFS_CURRENT, "3");	
													editor.commit();
													Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Config_room1_manuale.class);
													startActivity(intent);
													finish();
												} 
											})	
											.setNegativeButton(getString(R.string.retry),
													new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int id) {
													ondiscoverystopped = false;
												} 
											}).show();
										}
									}
								}

							}.start();

						}
					});

					// Long press on an unset room 3 goes straight to manual setup.
					room3.setOnLongClickListener(new OnLongClickListener() {
						public boolean onLongClick(View view) {

							if(netCheckin()){
								Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Config_room1_manuale.class);
								Editor editor = pref.edit();
								editor.putString(PREFS_CURRENT, "3");	
								editor.commit();
								startActivity(intent);	
								finish();
							}
							else{
								final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();	
							}
							return true;
						}
					});
				}
				else if((pref.getString(PREFS_ROOM3,null)!=null) && (pref.getString(PREFS_ROOM3,null).compareTo("MAN")==0) && ((pref.getString(PREFS_IP3,null)!=null))){ 
					
					// RESET button
					reset3.setBackgroundResource(R.drawable.ic_reset);
					
					// check current room image stored based on current orientation
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						// Hand-set room 3 loads the same orientation-specific picture or default
						// as the automatic mode.
						if(pref.getString(PREFS_IMAGE3,null)!=null){
							SetImage(pref.getString(PREFS_IMAGE3,null),3);
						}
						else{
							room3.setBackgroundResource(R.drawable.matrimoniale2_cornice_trilo);
						}
					}
					else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if(pref.getString(PREFS_IMAGE3_L,null)!=null){
							SetImage(pref.getString(PREFS_IMAGE3_L,null),3);
						}
						else{
							room3.setBackgroundResource(R.drawable.matrimoniale2_cornice_trilo);
						}
					}

					final String name3 = pref.getString(PREFS_NM3,null);
					t_messaggi_3.setText(name3);
					
					room3.setOnClickListener(new OnClickListener(){
						public void onClick(View arg0) {
							Log.i("log_tag","CLICK ROOM3 MANUAL");
							// Pings the stored IP3 through the reachable task.
							if(netCheckin()){
								new reachable ().execute("3");
							}
							else{
								final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();	
							}
						}
					});

					room3.setOnLongClickListener(new OnLongClickListener() {
						public boolean onLongClick(View arg0) {
							// GetOrientation
							GetOrientation();
							width = room3.getWidth();
							height = room3.getHeight();
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, 3);
							return true;
						}
					});
					//---- RESET
					reset3.setOnClickListener(new OnClickListener(){ 

						public void onClick(View v) {
							new AlertDialog.Builder(Config_4_activity_general.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(false)
							.setTitle(R.string.menu_reset)
							.setMessage(R.string.really_quit_room)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {

									// Removes all room 3 keys before broadcasting and rebuilding
									// the start screen.
									Editor editor = pref.edit();
									editor.putString(PREFS_ROOM3, null); //reset
									editor.putString(PREFS_NM3, null); //reset
									editor.putString(PREFS_IP3, null); //reset
									editor.putString(PREFS_MAC3, null); //reset
									editor.putString(PREFS_IMAGE3, null); //reset
									editor.putString(PREFS_IMAGE3_L, null); //reset
									editor.putString(PREFS_CURRENT, null); //reset	
									editor.commit();

									Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Start_activity.class);
									
									Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
									sendBroadcast(initialUpdateIntent);
									
									startActivity(intent);
									finish();
								}
							}).setNegativeButton(R.string.no, null).show(); 
						}
					});
				}
			}
			
			if(pref !=null){
				// Room 4 repeats the same logic with its own default picture, request code 4 and
				// SETTING_UPDATE_4.
				if( (pref.getString(PREFS_ROOM4,null)!=null) && (pref.getString(PREFS_MAC4,null)!=null)){
					
					// configured - yes RESET button
					reset4.setBackgroundResource(R.drawable.ic_reset);

					// check current room image stored based on current orientation
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						// Portrait reads PREFS_IMAGE4 and landscape PREFS_IMAGE4_L, otherwise the
						// room 4 default drawable is used.
						if(pref.getString(PREFS_IMAGE4,null)!=null){
							SetImage(pref.getString(PREFS_IMAGE4,null),4);
						}
						else{
							room4.setBackgroundResource(R.drawable.matrimoniale3_cornice_quadri);
						}
					}
					else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if(pref.getString(PREFS_IMAGE4_L,null)!=null){
							SetImage(pref.getString(PREFS_IMAGE4_L,null),4);
						}
						else{
							room4.setBackgroundResource(R.drawable.matrimoniale3_cornice_quadri);
						}
					}

					final String name4 = pref.getString(PREFS_NM4,null);
					t_messaggi_4.setText(name4);
					
					room4.setOnClickListener(new OnClickListener(){
						public void onClick(View arg0) {

							if(netCheckin()){
								
								// Target identifier for room 4 comes from MAC4.
								UUID = pref.getString(PREFS_MAC4,null);
								
								new search_IP_by_UUID().execute("4");

								// Polls for four seconds for the end of room 4's discovery.
								final CountDownTimer cdt_auto = new CountDownTimer(4000, 1000) {

									@Override
									public void onTick(long millisUntilFinished) {
										
										if(ondiscoverystopped && (manual_config == false)){
											
											cancel();

											try {
												
												StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
												StrictMode.setThreadPolicy(policy);
												
												if ((hostAddress != null) && (hostAddress.isReachable(3000))) {
													
													Editor editor = pref.edit();
													
													String name_room = pref.getString(PREFS_NM4, null);
													
													if(name_room.indexOf("(") > 0){
														// device auto - configured
														String r_name_tmp = name_room.substring(0, name_room.indexOf("("));
														name_room = r_name_tmp+"( "+ip_str_from_uuid[0]+" )";
														editor.putString(PREFS_NM4, name_room);
													}	
													editor.putString(PREFS_CURRENT, "4");
													editor.putString(PREFS_IP4, ip_str_from_uuid[0]);
													editor.commit();

													Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Player_activity_1_new.class);
													intent.putExtra("ip", ip_str_from_uuid[0]);
													intent.putExtra("new_pb",4);

													ondiscoverystopped = false;

													startActivity(intent);

												}
												else {
													final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_reach_msg, Toast.LENGTH_SHORT);
													toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
													toast_err.setDuration(Toast.LENGTH_SHORT);
													//To center toast text on multi line text
													TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
													if( v != null) v.setGravity(Gravity.CENTER);
													toast_err.show();
													ondiscoverystopped = false;
												}

											}catch (IOException e1) {
												final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_reach_msg, Toast.LENGTH_SHORT);
												toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
												toast_err.setDuration(Toast.LENGTH_SHORT);
												//To center toast text on multi line text
												TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
												if( v != null) v.setGravity(Gravity.CENTER);
												toast_err.show();
												e1.printStackTrace();
												ondiscoverystopped = false;
											}
										}
									}

									@Override
									public void onFinish() {
										// Timeout for configured room 4: only the not-found
										// dialog, with the keys kept.
										if((ondiscoverystopped == false) && (manual_config == false)){
											Log.e("log_tag","TIMEOUT 60 SCADUTO su room4 configurata ");
											stopDiscovery();

											ondiscoverystopped = true;
											timeout = 0;

											if(!isFinishing())
											{
												
												if(myProgressBar!=null){
													myProgressBar.setVisibility(View.GONE);
												}
												
												new AlertDialog.Builder(Config_4_activity_general.this)
												.setIcon(android.R.drawable.ic_dialog_alert)
												.setCancelable(false)
												.setTitle(getString(R.string.device_not_found))
												.setMessage(getString(R.string.device_not_found_desc))
												.setPositiveButton("OK",
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int id) {
														ondiscoverystopped = false;
													} 
												}).show(); 
											}
										}
									}
								}.start();

							}
							else{
								final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();	
							}
						}
					});

					// Picture picker for room 4 with request code 4.
					room4.setOnLongClickListener(new OnLongClickListener() {
						public boolean onLongClick(View arg0) {
							// GetOrientation
							GetOrientation();
							width = room4.getWidth();
							height = room4.getHeight();
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, 4);
							return true;
						}
					});
					//---- RESET
					reset4.setOnClickListener(new OnClickListener(){ 

						public void onClick(View v) {
							new AlertDialog.Builder(Config_4_activity_general.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(false)
							.setTitle(R.string.menu_reset)
							.setMessage(R.string.really_quit_room)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {

									// Full wipe of room 4's keys and pictures.
									Editor editor = pref.edit();
									editor.putString(PREFS_ROOM4, null); //reset
									editor.putString(PREFS_NM4, null); //reset
									editor.putString(PREFS_IP4, null); //reset
									editor.putString(PREFS_MAC4, null); //reset
									editor.putString(PREFS_IMAGE4, null); //reset
									editor.putString(PREFS_IMAGE4_L, null); //reset
									editor.putString(PREFS_CURRENT, null); //reset	
									editor.commit();

									Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Start_activity.class);
									
									Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
									sendBroadcast(initialUpdateIntent);
									
									startActivity(intent);
									finish();
								}
							}).setNegativeButton(R.string.no, null).show(); 
						}
					});

				}
				else if((pref.getString(PREFS_MAC4,null)==null) && (pref.getString(PREFS_ROOM4,null)==null)){
					// Room 4 not set up: no identifier and no marker.
					Log.i("log_tag","MAC4 and ROOM4==null");
					//  No RESET BUTTON
					reset4.setBackgroundResource(R.drawable.invisible);
					
					room4.setOnClickListener(new OnClickListener(){
						public void onClick(View arg0) {

							if(netCheckin()){
								// Search without a target, so the resolver may adopt a new device
								// for room 4.
								UUID = null;
								new search_IP_by_UUID().execute("4");
							}
							else{
								final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();	
								return;
							}

							final CountDownTimer cdt = new CountDownTimer(4000, 1000) {

								@Override
								public void onTick(long millisUntilFinished) {
									
									if(ondiscoverystopped && (manual_config == false)){
										cancel();
										
										try {
											
											StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
											StrictMode.setThreadPolicy(policy);
											
											// Device answers: the room 4 naming dialog is built on
											// the main thread.
											if (hostAddress != null && hostAddress.isReachable(3000)) {
												Log.i("log_tag","OK hostAddress!=null && hostAddress.isReachable(4000)");

												final AlertDialog.Builder builder = new AlertDialog.Builder(Config_4_activity_general.this);
												LayoutInflater inflater = getLayoutInflater();
												final View myView = inflater.inflate(R.layout.config_room_eth0, null);
												runOnUiThread(new Runnable() {
													public void run() {
														builder.setTitle(getString(R.string.message_title)+"\n"+service_name[0]+" ("+ip_str_from_uuid[0]+")")
														.setCancelable(false);
														builder.setPositiveButton("OK",
																new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog,int id) {	    		  		  	    		  
															} 
														});
														builder.setView(myView);
														final AlertDialog alert = builder.create();
														alert.setIcon(R.drawable.ic_autoconfig);
														if(!isFinishing())
														{    
															alert.show();
															Button okbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
															okbutton.setOnClickListener(new OnClickListener() {
																public void onClick(View v) {

																	Boolean wantToCloseDialog = false; 

																	EditText e_name = (EditText) myView.findViewById(R.id.edit_name);
																	String name_str = e_name.getText().toString();

																	// A non-empty name is stored with the address
																	// suffix, "DONE", UUID and IP4; an empty one only
																	// shows a toast.
																	if((name_str != null)&&(name_str.compareTo("")!=0)){

																		wantToCloseDialog = true; 												
																		name_str = name_str+"( "+ip_str_from_uuid[0]+" )";

																		Editor editor_name = pref.edit();

																		editor_name.putString(PREFS_NM4, name_str);
																		editor_name.putString(PREFS_CURRENT, "4");
																		editor_name.putString(PREFS_ROOM4, "DONE");
																		editor_name.putString(PREFS_MAC4, UUID);
																		editor_name.putString(PREFS_IP4, ip_str_from_uuid[0]);
																		editor_name.commit();

																		Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
																		sendBroadcast(initialUpdateIntent);
																	}
																	else{    		
																		String toast_msg_name = getString(R.string.toast_msg_name);
																		final Toast toast_err = Toast.makeText(Config_4_activity_general.this,toast_msg_name, Toast.LENGTH_SHORT);
																		toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
																		toast_err.setDuration(Toast.LENGTH_SHORT);
																		toast_err.show();	
																	}
																	if (wantToCloseDialog){
																		Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Start_activity.class);
																		startActivity(intent);
																		alert.dismiss();
																		finish();
																	}
																}
															});
														}
													}
												});

											}
											else {
												ondiscoverystopped = false;
												final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_reach_msg, Toast.LENGTH_SHORT);
												toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
												toast_err.setDuration(Toast.LENGTH_SHORT);
												//To center toast text on multi line text
												TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
												if( v != null) v.setGravity(Gravity.CENTER);
												toast_err.show();
											}

										}catch (IOException e1) {
											ondiscoverystopped = false;
											final Toast toast = Toast.makeText(Config_4_activity_general.this, toast_msg_catch, Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
											toast.setDuration(Toast.LENGTH_SHORT);
											toast.show();
											e1.printStackTrace();
										}
									}

								}

								@Override
								public void onFinish() {

									// Timeout while setting up room 4: the half-written keys are
									// removed and the user chooses manual setup or retry.
									if((ondiscoverystopped == false) && (manual_config == false)){
										Log.e("log_tag","TIMEOUT 60 SCADUTO su room4 in cerca di configurazione ");
										stopDiscovery();

										ondiscoverystopped = true;
										timeout = 0;

										Editor editor = pref.edit();
										editor.putString(PREFS_ROOM4, null);
										editor.putString(PREFS_NM4, null);
										editor.putString(PREFS_IP4, null);
										editor.putString(PREFS_MAC4, null);
										editor.putString(PREFS_CURRENT, null);
										editor.commit();

										if(!isFinishing())
										{ 

											if(myProgressBar!=null){
												myProgressBar.setVisibility(View.GONE);
											}
											
											new AlertDialog.Builder(Config_4_activity_general.this)
											.setIcon(android.R.drawable.ic_dialog_alert)
											.setCancelable(false)
											.setTitle(R.string.config_room_string_man)
											.setMessage(getString(R.string.config_room_string_man_desc))
											.setPositiveButton(getString(R.string.manual_button),
													new DialogInterface.OnClickListener() {
												// PREFS_CURRENT "4" for manual setup.
												public void onClick(DialogInterface dialog,int id) {
													Editor editor = pref.edit();
													editor.putString(PREFS_CURRENT, "4");	
													editor.commit();
													Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Config_room1_manuale.class);
													startActivity(intent);
													finish();
												} 
											})	
											.setNegativeButton(getString(R.string.retry),
													new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int id) {
													ondiscoverystopped = false;
												} 
											}).show();
										}
									}
								}

							}.start();

						}
					});

					// Long press on an unset room 4 opens manual setup directly.
					room4.setOnLongClickListener(new OnLongClickListener() {
						public boolean onLongClick(View view) {

							if(netCheckin()){
								Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Config_room1_manuale.class);
								Editor editor = pref.edit();
								editor.putString(PREFS_CURRENT, "4");	
								editor.commit();
								startActivity(intent);	
								finish();
							}
							else{
								final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();	
							}
							return true;
						}
					});
				}
				else if((pref.getString(PREFS_ROOM4,null)!=null) && (pref.getString(PREFS_ROOM4,null).compareTo("MAN")==0) && ((pref.getString(PREFS_IP4,null)!=null))){ 
					
					// Room 4 set up by hand: clicks ping IP4 rather than running discovery.
					Log.i("log_tag","ROOM4 MANUAL");
					// RESET button
					reset4.setBackgroundResource(R.drawable.ic_reset);

					// check current room image stored based on current orientation
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						if(pref.getString(PREFS_IMAGE4,null)!=null){
							SetImage(pref.getString(PREFS_IMAGE4,null),4);
						}
						else{
							room4.setBackgroundResource(R.drawable.matrimoniale3_cornice_quadri);
						}
					}
					else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if(pref.getString(PREFS_IMAGE4_L,null)!=null){
							SetImage(pref.getString(PREFS_IMAGE4_L,null),4);
						}
						else{
							room4.setBackgroundResource(R.drawable.matrimoniale3_cornice_quadri);
						}
					}

					final String name4 = pref.getString(PREFS_NM4,null);
					t_messaggi_4.setText(name4);
					
					room4.setOnClickListener(new OnClickListener(){
						public void onClick(View arg0) {
							Log.i("log_tag","CLICK ROOM4 MANUAL");
							// Pings the stored IP4 through the reachable task.
							if(netCheckin()){
								new reachable ().execute("4");
							}
							else{
								final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();	
							}
						}
					});

					room4.setOnLongClickListener(new OnLongClickListener() {
						public boolean onLongClick(View arg0) {
							// GetOrientation
							GetOrientation();
							width = room4.getWidth();
							height = room4.getHeight();
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, 4);
							return true;
						}
					});
					//---- RESET
					reset4.setOnClickListener(new OnClickListener(){ 

						public void onClick(View v) {
							new AlertDialog.Builder(Config_4_activity_general.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(false)
							.setTitle(R.string.menu_reset)
							.setMessage(R.string.really_quit_room)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {

									// Removes all room 4 keys, sends SETTING_UPDATE_4 and rebuilds
									// the start screen.
									Editor editor = pref.edit();
									editor.putString(PREFS_ROOM4, null); //reset
									editor.putString(PREFS_NM4, null); //reset
									editor.putString(PREFS_IP4, null); //reset
									editor.putString(PREFS_MAC4, null); //reset
									editor.putString(PREFS_IMAGE4, null); //reset
									editor.putString(PREFS_IMAGE4_L, null); //reset
									editor.putString(PREFS_CURRENT, null); //reset	
									editor.commit();

									Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Start_activity.class);
									
									Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
									sendBroadcast(initialUpdateIntent);
									
									startActivity(intent);
									finish();
								}
							}).setNegativeButton(R.string.no, null).show(); 
						}
					});
				}
			}
		}	
		
	}

	/**
	 * Runs every time the screen comes back: reloads the store and starts the instruction screens
	 * until both one-time flags are set. With the first flag "one_time" and the second absent, the
	 * second instruction screen opens; with the first flag absent, the first screen opens whatever
	 * the second says.
	 */
	@Override	
	protected void onResume() {
		
		super.onResume();
	
		// Cleared so that timers started after returning from manual setup act again.
		manual_config = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		final String curr_ver = getString(R.string.ver);
		
		if(pref!=null){
			
			final String instruction_one_time = pref.getString(PREFS_CONFIG_FIRST_INSTRUCTION_ONE_TIME, null);
			final String instruction_one_time_second = pref.getString(PREFS_CONFIG_SECOND_INSTRUCTION_ONE_TIME, null);
			if((instruction_one_time != null) && (instruction_one_time.compareTo("one_time")==0)){
				if((instruction_one_time_second == null) || (instruction_one_time_second.compareTo("one_time") != 0)){
					Intent intent = new Intent(this, com.galtatra.soundhome.Config_second_instruction.class);
					startActivity(intent);
				}
			}else{
				Intent intent = new Intent(this, com.galtatra.soundhome.Config_first_instruction.class);
				startActivity(intent);
			}	
		}
	}

	/**
	 * Inflates the menu and turns the Settings and rate titles white by wrapping each title in a
	 * color span over its whole length.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_reset_add_updatenas, menu);

		// change color of Settings button - PREFS
		MenuItem liveitem = menu.findItem(R.id.action_settings);
		SpannableString s = new SpannableString(liveitem.getTitle().toString());
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
		liveitem.setTitle(s);
		
		// change color of RATE THE APP button - PREFS
		MenuItem liveitem2 = menu.findItem(R.id.rate_app);
		SpannableString s2 = new SpannableString(liveitem2.getTitle().toString());
		s2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s2.length(), 0);
		liveitem2.setTitle(s2);
		
		return true;
	}

	/**
	 * Opens the settings screen or the store page; every item, handled or not, is reported as
	 * consumed by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;

		switch (item.getItemId()) {

		case R.id.action_settings:
			intent = new Intent(this, com.galtatra.soundhome.Settings_all_on_rooms.class);
			startActivity(intent);
			break;
		case R.id.rate_app:
			rateApp();
			break;
		
		}

		return true;
	}

	private boolean isIPAdress(String str) {
		Pattern ipPattern = Pattern
				.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
						+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
						+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
						+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
		return ipPattern.matcher(str).matches();
	}
	
	/**
	 * Reports Wi-Fi as usable when the Wi-Fi NetworkInfo is connected or the supplicant is still
	 * obtaining an address; mobile data never counts.
	 */
	private boolean netCheckin(){

		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		SupplicantState supState;
		DetailedState state;

		supState = wifiManager.getConnectionInfo().getSupplicantState();
		// Maps the supplicant state to a DetailedState so the address-acquisition phase can be
		// recognised below.
		state = WifiInfo.getDetailedStateOf(supState);

		boolean conn = false;

		ConnectivityManager connManager;
		NetworkInfo mWifi;

		try{		
			connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Any exception from the connectivity lookup is swallowed and leaves the result false.
			if (mWifi.isConnected() || state == DetailedState.OBTAINING_IPADDR){
				conn = true;
			}		
		}catch(Exception e){
		}		

		return (conn);		
	}
	
	/**
	 * Handles the gallery pick started by a long press; request codes 1 to 4 are room numbers, and
	 * a cancelled pick changes nothing.
	 */
	@Override
	@SuppressLint("NewApi") 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// Get the url of the image from data
			Uri selectedImageUri = data.getData();

			// A file path from the media store is required; without it a toast says this Android
			// version is not supported and nothing is saved.
			String selectedImagePath = getPath(selectedImageUri);

			if (selectedImagePath != null) {

				Bitmap bMap;
				try {

					// The image is decoded through the content resolver from the picked URI, not
					// from the file path.
					InputStream imageStream = getContentResolver().openInputStream(selectedImageUri);
					try {
						bMap = BitmapFactory.decodeStream(imageStream);
					} finally {
						imageStream.close();
					}
					if (bMap == null) {
						throw new IOException("Image could not be decoded");
					}
					// Scaling to the tile size minus two borders and then framing brings the
					// picture back to the tile size: a 300x200 tile gives a 260x160 image inside a
					// 300x200 white frame. The aspect ratio is not kept.
					int bordersize = 20;
					bMap = scaleBitmap(bMap, (width-(bordersize*2)), (height-(bordersize*2)));
					bMap = addWhiteBorder(bMap, bordersize);

					
					// PREFS_ORI, written at long-press time, chooses the portrait file and key or
					// the _l landscape ones. Each file name is fixed per room and orientation, so
					// a new pick overwrites the old file.
					if (requestCode == 1) {
						if(pref.getString(PREFS_ORI,null).compareTo("portrait")==0){
							String path = saveToInternalSorage(bMap,"room1.jpg");
							// saveToInternalSorage returns the directory, so the file name is
							// appended to form the full path kept in preferences.
							path = path + "/room1.jpg";
							Editor editor = pref.edit();  
							editor.putString(PREFS_IMAGE1,path);
							editor.commit(); 
						}else{
							String path = saveToInternalSorage(bMap,"room1_l.jpg");
							path = path + "/room1_l.jpg";
							Editor editor = pref.edit();  
							editor.putString(PREFS_IMAGE1_L,path);
							editor.commit();
						}
					} 
					else if (requestCode == 2) {
						if(pref.getString(PREFS_ORI,null).compareTo("portrait")==0){
							String path = saveToInternalSorage(bMap,"room2.jpg");
							path = path + "/room2.jpg";
							Editor editor = pref.edit();  
							editor.putString(PREFS_IMAGE2,path);
							editor.commit(); 
						}else{
							String path = saveToInternalSorage(bMap,"room2_l.jpg");
							path = path + "/room2_l.jpg";
							Editor editor = pref.edit();  
							editor.putString(PREFS_IMAGE2_L,path);
							editor.commit();
						}
					} 
					else if (requestCode == 3) {
						if(pref.getString(PREFS_ORI,null).compareTo("portrait")==0){
							String path = saveToInternalSorage(bMap,"room3.jpg");
							path = path + "/room3.jpg";
							Editor editor = pref.edit();  
							editor.putString(PREFS_IMAGE3,path);
							editor.commit(); 
						}else{
							String path = saveToInternalSorage(bMap,"room3_l.jpg");
							path = path + "/room3_l.jpg";
							Editor editor = pref.edit();  
							editor.putString(PREFS_IMAGE3_L,path);
							editor.commit();
						}
					}	
					else if (requestCode == 4) {
						if(pref.getString(PREFS_ORI,null).compareTo("portrait")==0){
							String path = saveToInternalSorage(bMap,"room4.jpg");
							path = path + "/room4.jpg";
							Editor editor = pref.edit();  
							editor.putString(PREFS_IMAGE4,path);
							editor.commit(); 
						}else{
							String path = saveToInternalSorage(bMap,"room4_l.jpg");
							path = path + "/room4_l.jpg";
							Editor editor = pref.edit();  
							editor.putString(PREFS_IMAGE4_L,path);
							editor.commit();
						}
					}	

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Start_activity is reopened and this screen closed even when decoding or saving
				// threw, so the tiles are rebuilt from whatever the preferences now hold.
				Intent intent = new Intent(this, Start_activity.class);
				startActivity(intent);
				finish();

			} else {
				final Toast toast = Toast.makeText(this, android_not_supported, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
	
	/**
	 * Looks up the file path of a media-store image by reading the DATA column of the first row of
	 * a query on the URI, closing the cursor before returning.
	 */
	public String getPath(Uri uri) {
		// try to retrieve the image from the media store first
		// this will only work for images selected from gallery
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if ((column_index < 0) || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		String url_str = cursor.getString(column_index);
		cursor.close();
		return url_str;
	}
	
	/**
	 * Loads a saved tile picture from its absolute path and makes it the background of tile 1 to
	 * 4, as chosen by requestCode. Other codes load the file but show nothing. If the file is
	 * missing, the error is printed and the tile keeps its current background.
	 */
	@SuppressLint("NewApi") 
	public void SetImage(String selectedImagePath, int requestCode) {

		try {

			// The path is turned into a file URI so the same content-resolver stream used in
			// onActivityResult can read it.
			Uri uriimage = Uri.fromFile(new File(selectedImagePath));

			InputStream imageStream = getContentResolver().openInputStream(uriimage);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(imageStream);
			} finally {
				imageStream.close();
			}

			BitmapDrawable bdrawable = new BitmapDrawable(getResources(),bitmap);
			
			if(requestCode == 1){
				room1.setBackground(bdrawable);
			}
			else if(requestCode == 2){
				room2.setBackground(bdrawable);
			}
			else if(requestCode == 3){
				room3.setBackground(bdrawable);
			}
			else if(requestCode == 4){
				room4.setBackground(bdrawable);
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stretches a bitmap to the given size with separate x and y factors, so proportions can
	 * change: 1000x500 to 260x160 uses 0.26 and 0.32. Filtering is on for smoother output, and a
	 * null bitmap gives null.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmapToScale, float newWidth, float newHeight) {
		
		if(bitmapToScale == null)
			return null;
		//get the original width and height
		int width = bitmapToScale.getWidth();
		int height = bitmapToScale.getHeight();
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(newWidth / width, newHeight / height);
		// recreate the new Bitmap and set it back
		return Bitmap.createBitmap(bitmapToScale, 0, 0, bitmapToScale.getWidth(), bitmapToScale.getHeight(), matrix, true);
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 85 into the app-private directory imageDir, replacing
	 * any file with that name. It returns the directory's absolute path, not the file's. A write
	 * error is only printed, and the directory path is still returned.
	 */
	private String saveToInternalSorage(Bitmap bitmapImage,String namefile) {
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		// path to the app private imageDir
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		// Create imageDir
		File mypath = new File(directory, namefile);
		FileOutputStream fos = null;
		try {
			// Opening the stream creates the file or truncates an existing one.
			fos = new FileOutputStream(mypath);
			// Use the compress method on the BitMap object to write image to the OutputStream
			bitmapImage.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return directory.getAbsolutePath();
	}
	
	/**
	 * Records the current orientation as "portrait" or "landscape" in PREFS_ORI for
	 * onActivityResult; any other orientation value leaves the previous entry.
	 */
	public void GetOrientation(){
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Editor editor = pref.edit();
			editor.putString(PREFS_ORI, "portrait");
			editor.commit();
			Log.i("log_tag","portrait");
		}else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Editor editor = pref.edit();
			editor.putString(PREFS_ORI, "landscape");
			editor.commit();
			Log.i("log_tag","landscape");
		}	
	}
	
	/**
	 * Opens this app's store page in the store app. When no activity handles the market scheme,
	 * the ActivityNotFoundException sends the same request to the store's web page.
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
	 * Builds a VIEW intent for "<url>?id=<package>", e.g. the base plus "?id=com.galtatra.soundhome".
	 * NO_HISTORY keeps the store page out of the history stack once left, and MULTIPLE_TASK is
	 * combined with NEW_DOCUMENT on API 21 and up, or with CLEAR_WHEN_TASK_RESET on older
	 * versions.
	 */
	private Intent rateIntentForUrl(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
		int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
		if (Build.VERSION.SDK_INT >= 21) 
		{
			flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
		} else 
		{
			flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
		}
		intent.addFlags(flags);
		return intent;
	} 
	
	
	/**
	 * On leaving, sends SETTING_UPDATE_n for the room in PREFS_CURRENT if that room has both a
	 * marker and an address; for example, current "2" with ROOM2 and IP2 set sends
	 * SETTING_UPDATE_2. super.onStop runs on every path.
	 */
	@Override
	protected void onStop() { 
		
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		final String room_curr = pref.getString(PREFS_CURRENT,null);

		if(room_curr != null){
			if(room_curr.compareTo("1")==0){
				if((pref!=null) && (pref.getString(PREFS_ROOM1,null)!=null) && (pref.getString(PREFS_IP1,null)!=null)){
					Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
					sendBroadcast(initialUpdateIntent);
				}
			}else if(room_curr.compareTo("2")==0){
				if((pref!=null) && (pref.getString(PREFS_ROOM2,null)!=null) && (pref.getString(PREFS_IP2,null)!=null)){
					Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
					sendBroadcast(initialUpdateIntent);
				}
			}else if(room_curr.compareTo("3")==0){
				if((pref!=null) && (pref.getString(PREFS_ROOM3,null)!=null) && (pref.getString(PREFS_IP3,null)!=null)){
					Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
					sendBroadcast(initialUpdateIntent);
				}
			}else if(room_curr.compareTo("4")==0){
				if((pref!=null) && (pref.getString(PREFS_ROOM4,null)!=null) && (pref.getString(PREFS_IP4,null)!=null)){
					Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
					sendBroadcast(initialUpdateIntent);
				}
			}else if(room_curr.compareTo("5")==0){
				if((pref!=null) && (pref.getString(PREFS_ROOM5,null)!=null) && (pref.getString(PREFS_IP5,null)!=null)){
					Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_5");
					sendBroadcast(initialUpdateIntent);
				}
			}
			super.onStop();
		}
		else {
			super.onStop();
		}
	}
		
	/****************************************************************
	***************************** SEARCH UUID ***********************
	****************************************************************/
	private class search_IP_by_UUID extends AsyncTask<String, Void, Boolean> {
		/**
		 * Runs on the main thread before the search. It fixes the screen to its current
		 * orientation so turning the device does not recreate the activity mid-search, then shows
		 * the spinner.
		 */
		@Override
		protected void onPreExecute() {

			// Lock the current rotation based on the device default orientation
			int activityRotation = getDeviceDefaultOrientation();
			int rotation = getWindowManager().getDefaultDisplay().getRotation();

			// On a device whose natural orientation is portrait, rotation 0 maps to portrait, 90
			// to landscape, 180 to reverse portrait and 270 to reverse landscape; a
			// natural-landscape device uses the mapping in the else branch.
			if (activityRotation == Configuration.ORIENTATION_PORTRAIT || activityRotation == Configuration.ORIENTATION_UNDEFINED) {
				switch(rotation) { 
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
				switch(rotation) { 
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

			//Make progress bar visible
			myProgressBar = (ProgressBar) findViewById(R.id.progressBar_cfg);
			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CCFF, Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);
		}

		/**
		 * Runs on a worker thread: records the room as current, builds a fresh listener (which
		 * also clears the result slots) and starts discovery for SERVICE_TYPE. It returns true at
		 * once while discovery continues and reports through the listener.
		 */
		@Override
		protected Boolean doInBackground(String... params) {

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			final String room_n = params[0];

			// PREFS_CURRENT is written before discovery so onStop and manual setup know which room
			// the search belongs to.
			Editor editor = pref.edit();
			editor.putString(PREFS_CURRENT, room_n);
			editor.commit();

			stopDiscovery();
			// The listener must exist before it is handed to discoverServices.
			initializeDiscoveryListener();
			mNsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
			mNsdManager.discoverServices(SERVICE_TYPE,NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);			
			
			return true;
		}

		/**
		 * Runs right after discovery was requested, so slot 0 may still hold the empty string set
		 * by initializeDiscoveryListener; it only logs.
		 */
		@Override
		protected void onPostExecute(Boolean wifi_feedback) {

			if(ip_str_from_uuid[0]!=null){
				Log.i("log_tag", "IP rilevato da UUID: "+ip_str_from_uuid[0]);
			}
		}
	}
	
	/****************************************************************
	***************************** SEARCH UUID - end *****************
	****************************************************************/
	
	/****************************************************************
	***************************** REACHABLE **************************
	****************************************************************/
	private class reachable extends AsyncTask<String, Void, Boolean> {

		/**
		 * Same orientation lock as the search task. The spinner is shown through runOnUiThread,
		 * which runs immediately because onPreExecute is already on the main thread.
		 */
		@Override
		protected void onPreExecute() {

			// Lock the current rotation based on the device default orientation
			int activityRotation = getDeviceDefaultOrientation();
			int rotation = getWindowManager().getDefaultDisplay().getRotation();

			if (activityRotation == Configuration.ORIENTATION_PORTRAIT || activityRotation == Configuration.ORIENTATION_UNDEFINED) {
				switch(rotation) { 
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
				switch(rotation) { 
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

			//Make progress bar visible
			runOnUiThread(new Runnable(){
				public void run() { 
					Log.i("log_tag","[reachable] ProgressBar visible");
					myProgressBar = (ProgressBar) findViewById(R.id.progressBar_cfg);
					myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CCFF, Mode.MULTIPLY);
					myProgressBar.setVisibility(View.VISIBLE);
				}
			});
		}

		/**
		 * Reads the stored address for room 1 to 5 and pings it for up to four seconds off the
		 * main thread. An address that cannot be resolved gives false, and so does an IO error
		 * during the ping.
		 */
		@Override
		protected Boolean doInBackground(String... params) {

			// Kept in fields so onPostExecute can pick the same room.
			room_current = params[0];
			room = Integer.parseInt(room_current);
			
			String ip_str = null;

			if(room == 1){
				ip_str = pref.getString(PREFS_IP1,null);
			}else if(room == 2){
				ip_str = pref.getString(PREFS_IP2,null);
			}
			else if(room == 3){
				ip_str = pref.getString(PREFS_IP3,null);
			}
			else if(room == 4){
				ip_str = pref.getString(PREFS_IP4,null);
			}
			else if(room == 5){
				ip_str = pref.getString(PREFS_IP5,null);
			}

			InetAddress address;
			
			try {
				address = InetAddress.getByName(ip_str);
			} catch (UnknownHostException e) {
				return false;		
			}
			
			Boolean b;
			
			try {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				b = address.isReachable(4000) ? true : false;
			} catch (IOException e) {
				b = false;
			}
			
			return b;
		}

		/**
		 * On the main thread: re-reads the room's stored address and hides the spinner. It then
		 * either marks the room current and opens the player with "ip" and "new_pb", or shows the
		 * device-not-found dialog.
		 */
		@Override
		protected void onPostExecute(Boolean isReachable) {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			String ip_str = null;

			if(room == 1){
				ip_str = pref.getString(PREFS_IP1,null);
			}else if(room == 2){
				ip_str = pref.getString(PREFS_IP2,null);
			}
			else if(room == 3){
				ip_str = pref.getString(PREFS_IP3,null);
			}
			else if(room == 4){
				ip_str = pref.getString(PREFS_IP4,null);
			}
			else if(room == 5){
				ip_str = pref.getString(PREFS_IP5,null);
			}
		
			runOnUiThread(new Runnable(){
				public void run() { 
					myProgressBar.setVisibility(View.GONE);	
				}
			});


			if (isReachable) {

				Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Player_activity_1_new.class);
				Editor editor = pref.edit();
				editor.putString(PREFS_CURRENT, room_current);
				editor.commit();
				intent.putExtra("ip", ip_str);
				intent.putExtra("new_pb",room);

				startActivity(intent);
			}
			else {
				if(!isFinishing()){
					new AlertDialog.Builder(Config_4_activity_general.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(false)
					.setTitle(getString(R.string.device_not_found))
					.setMessage(getString(R.string.device_not_found_desc))
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {

						} 
					}).show(); 
				}
			}
		}
	}
	
	/****************************************************************
	***************************** REACHABLE - END ********************
	****************************************************************/

	public void initializeDiscoveryListener() {
	    
		// Resets the result slots and index so a new search never reports the previous device.
		ip_str_from_uuid[0] = "";
		ip_str_from_uuid[1] = "";
		
		service_name[0] = "";
		service_name[1] = "";
		index_ip_uuid = 0;
		onresolvefailed = false;
		
		// A new anonymous listener for each search. NsdManager calls it off the main thread, so
		// all spinner changes are posted with runOnUiThread.
		mDiscoveryListener = new NsdManager.DiscoveryListener() {
			@Override
			public void onDiscoveryStarted(String regType) {
				// Clears the stop flag so a stale true from an earlier search cannot end this one
				// early.
				ondiscoverystopped = false;
				Log.d("log_tag", "Service discovery started");
			}

			@Override
			public void onServiceFound(NsdServiceInfo service) {

				// Only services of SERVICE_TYPE are resolved, and one whose instance name equals
				// SERVICE_NAME is skipped. The inner else-if repeats the type test, so every other
				// name of that type goes to resolveService.
				if(service.getServiceType().equals(SERVICE_TYPE)) {
					if (service.getServiceName().equals(SERVICE_NAME)){
						Log.d("log_tag", "Same machine: " + SERVICE_NAME);
					}
					else if(service.getServiceType().equals(SERVICE_TYPE)){
						Log.d("log_tag", "Volumio Found! " + "- Service Type: " + service.getServiceType());

						try {
							// Each resolve gets its own mResolveListener because NsdManager
							// rejects a listener already in use with IllegalArgumentException,
							// which is caught here.
							mNsdManager.resolveService(service, new mResolveListener());
						} catch (IllegalArgumentException e) {
							Log.d("log_tag", "resolveService catch error : " + e);
							e.printStackTrace();
						}
					}	
				}  
				else {
					Log.d("log_tag", "Unknown Service Type: " + service.getServiceType());
				}
			}

			@Override
			public void onServiceLost(NsdServiceInfo serviceInfo) {
				Log.e("log_tag", "onServiceLost service lost: " + serviceInfo);

				// stop progressbar
				runOnUiThread(new Runnable(){
					public void run() { 
						myProgressBar.setVisibility(View.GONE);
					}
				});	
				
			}

			@Override
			public void onDiscoveryStopped(String serviceType) {
				Log.i("log_tag", "Discovery stopped: " + serviceType);
				// This is the flag the CountDownTimers wait for; it is set however the current
				// search's discovery ended.
				if (this == mDiscoveryListener) {
					ondiscoverystopped = true;
				}
				
				// stop progressbar
				runOnUiThread(new Runnable(){
					public void run() { 
						myProgressBar.setVisibility(View.GONE);
					}
				});	
			}

			@Override
			public void onStartDiscoveryFailed(String serviceType, int errorCode) {
				Log.e("log_tag", "onSTart Discovery failed: Error code:" + errorCode);

				// stop progressbar
				runOnUiThread(new Runnable(){
					public void run() { 
						myProgressBar.setVisibility(View.GONE);
					}
				});	
			}

			@Override                                               
			public void onStopDiscoveryFailed(String serviceType, int errorCode) {
				Log.e("log_tag", "Discovery failed: Error code:" + errorCode);        
				// The stop is retried only while discovery has not yet been reported stopped.
				if (ondiscoverystopped == false){                   
					mNsdManager.stopServiceDiscovery(this);                   
				}
			}
			
		};
	}
	
	/**
	 * Receives one resolve result. A match on the wanted UUID stops discovery, which sets
	 * ondiscoverystopped and lets the waiting timer ping hostAddress; other outcomes hide the
	 * spinner and may send the user to manual setup.
	 */
	private class mResolveListener implements NsdManager.ResolveListener {

		@Override
		public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
			Log.d("log_tag", "Resolve FAILED!. " + serviceInfo);

			// Recorded so that a later failed address check leaves discovery running.
			onresolvefailed = true;

			// FAILURE_ALREADY_ACTIVE means another resolve is in progress, so the same service is
			// resolved again at once with a new listener; other error codes only set the flag.
			if(errorCode == NsdManager.FAILURE_ALREADY_ACTIVE){
				mNsdManager.resolveService(serviceInfo, new mResolveListener());
			}
		}

		@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void onServiceResolved(NsdServiceInfo serviceInfo) {

			// TXT attributes are read only on API 21 and up; older versions take the outer else
			// branch and go to manual setup.
			if (Build.VERSION.SDK_INT >= 21) {

				InetAddress resolvedHost = serviceInfo.getHost();
				if (index_ip_uuid == 0) {
					hostAddress = resolvedHost;
				}

				ip_str_from_uuid[index_ip_uuid] = resolvedHost.toString().substring(1);

				//UUID
				String current_UUID_found = null;
				byte[] uuid = null;
				// TXT record attribute "UUID" as raw bytes; a service without it cannot be matched
				// and is sent to manual setup below.
				uuid =  serviceInfo.getAttributes().get("UUID"); 

				if (uuid != null) {

					current_UUID_found = new String(uuid , StandardCharsets.UTF_8);
					
					// The service's name attribute, decoded as UTF-8, is shown in the naming
					// dialog title.
					service_name[index_ip_uuid] = new String(serviceInfo.getAttributes().get("volumioName"), StandardCharsets.UTF_8);
					Log.d("log_tag", "service_name machine: " + service_name[index_ip_uuid]);

					Log.d("log_tag", "Resolve Succeeded. " + serviceInfo);
					Log.d("log_tag", "Current_UUID_found: " + current_UUID_found);

					Log.d("log_tag", "ip_str_from_uuid: "+ip_str_from_uuid[index_ip_uuid]);

					if((ip_str_from_uuid[index_ip_uuid]!=null)&&(ip_str_from_uuid[index_ip_uuid].length()<=15)&&(netCheckin())){

						String ip1 = pref.getString(PREFS_IP1,"");						
						String ip2 = pref.getString(PREFS_IP2,"");
						String ip3 = pref.getString(PREFS_IP3,"");
						String ip4 = pref.getString(PREFS_IP4,"");
						
						if((UUID == null) && 
						   (ip_str_from_uuid[index_ip_uuid].compareTo(ip1)!=0) &&
						   (ip_str_from_uuid[index_ip_uuid].compareTo(ip2)!=0) &&
						   (ip_str_from_uuid[index_ip_uuid].compareTo(ip3)!=0) &&
						   (ip_str_from_uuid[index_ip_uuid].compareTo(ip4)!=0)){
							Log.d("log_tag", "UUID null - set new UUID");
							UUID = current_UUID_found;
						}	
						
						// Match found while discovery still runs: the slot index moves to 1 so
						// later resolves leave slot 0 intact, and stopping discovery triggers
						// onDiscoveryStopped.
						if((ondiscoverystopped==false)&&(UUID != null)&&(current_UUID_found.compareTo(UUID)==0)){		
							
							//stop progressbar
							runOnUiThread(new Runnable(){
							    public void run() { 
							    	myProgressBar.setVisibility(View.GONE); 
							    }
							});	
							
							Log.d("log_tag","Stop service since UUID match found!");
							index_ip_uuid = 1;

							if(mDiscoveryListener != null && mNsdManager != null){
								mNsdManager.stopServiceDiscovery(mDiscoveryListener);
							}
						}
					}
					else {
						
						// Unusable address: the current slot is cleared and the user is told.
						// Discovery is stopped unless it already stopped or a resolve failed, and
						// manual setup opens once while this screen finishes.
						ip_str_from_uuid[index_ip_uuid] = null;
						
						//stop progressbar
						runOnUiThread(new Runnable(){
						    public void run() { 
						    	myProgressBar.setVisibility(View.GONE); 
						    	final Toast toast_err = Toast.makeText(Config_4_activity_general.this, getString(R.string.not_able_find), Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();
						    }
						});	
						
						if(ondiscoverystopped==false && onresolvefailed == false && mDiscoveryListener != null){
							mNsdManager.stopServiceDiscovery(mDiscoveryListener);		
						}

						final Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Config_room1_manuale.class);
						if (manual_config == false) {
							manual_config = true;
							startActivity(intent);
							finish();
						}
					}
				}
				else{
					//stop progressbar
					runOnUiThread(new Runnable(){
					    public void run() { 
					    	myProgressBar.setVisibility(View.GONE); 
					    }
					});	
					
					// Without the UUID attribute the device cannot be matched, so the user is sent
					// to manual setup if Wi-Fi is still up.
					if(netCheckin()){
						final Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Config_room1_manuale.class);
						final Editor editor = pref.edit();
						// Makes every pending timer tick and finish do nothing, since the user is
						// now in manual setup and this screen is finishing.
						manual_config = true;
						startActivity(intent);
						finish();
					}
					else{					
						final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
						toast_err.setDuration(Toast.LENGTH_SHORT);
						toast_err.show();	
					}
				}
			}
			else {
				
				//stop progressbar
				runOnUiThread(new Runnable(){
				    public void run() { 
				    	myProgressBar.setVisibility(View.GONE); 
				    }
				});	
				
				// Below API 21 no attributes are read, so every resolved service sends the user to
				// manual setup when Wi-Fi is up.
				if(netCheckin()){
					final Intent intent = new Intent(Config_4_activity_general.this, com.galtatra.soundhome.Config_room1_manuale.class);
					final Editor editor = pref.edit();
					manual_config = true;
					startActivity(intent);
					finish();
				}
				else{					
					final Toast toast_err = Toast.makeText(Config_4_activity_general.this,no_conn_msg, Toast.LENGTH_SHORT);
					toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
					toast_err.setDuration(Toast.LENGTH_SHORT);
					toast_err.show();	
				}		
			} 
		}
	}
	
	/**
	 * Works out the device's natural orientation from the current rotation and orientation:
	 * landscape shown at rotation 0 or 180, or portrait shown at 90 or 270, means a
	 * natural-landscape device. For example, a phone held sideways reports rotation 90 and
	 * landscape, which gives portrait.
	 */
	public int getDeviceDefaultOrientation() {
	    WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    Configuration config = getResources().getConfiguration();
	    int rotation = windowManager.getDefaultDisplay().getRotation();
	    int orientation;
	    if ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
	              config.orientation == Configuration.ORIENTATION_LANDSCAPE)
	            || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
	            config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
	        orientation = Configuration.ORIENTATION_LANDSCAPE;
	    } else if (config.orientation == Configuration.ORIENTATION_UNDEFINED) {
	        orientation = Configuration.ORIENTATION_UNDEFINED;
	    } else {
	        orientation = Configuration.ORIENTATION_PORTRAIT;
	    }
	    return orientation;
	}
	
	/**
	 * Returns a new bitmap 2*borderSize wider and taller, filled white, with the original drawn at
	 * (borderSize, borderSize): 260x160 with a border of 20 gives 300x200. It uses the same pixel
	 * config as the source.
	 */
	private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
	  Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
	  Canvas canvas = new Canvas(bmpWithBorder);
	  canvas.drawColor(Color.WHITE);
	  canvas.drawBitmap(bmp, borderSize, borderSize, null);
	  return bmpWithBorder;
	}
	
	/**
	 * Stops the discovery started with the current listener; a listener that is no longer
	 * registered is ignored.
	 */
	private void stopDiscovery() {
		if (mNsdManager != null && mDiscoveryListener != null) {
			try {
				mNsdManager.stopServiceDiscovery(mDiscoveryListener);
			} catch (IllegalArgumentException e) {
				Log.d("log_tag", "Discovery listener not registered");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		stopDiscovery();
		super.onDestroy();
	}
	
	/**
	 * Back closes every activity of this task and then ends the process with System.exit(0), so it
	 * never returns to an earlier screen.
	 */
	@Override
	public void onBackPressed() {
		finishAffinity();
	    System.exit(0);
	}
	
}
