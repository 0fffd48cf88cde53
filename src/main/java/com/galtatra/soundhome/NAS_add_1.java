/*
 * Collects a NAS share's details from a form, validates them and asks the music player of the
 * currently selected room to add the share over a socket.io connection on port 3000. Tapping the
 * next action reads the form into the NAS_* fields and works out the room's player address from
 * SharedPreferences. It then starts start_add_nas, which connects, builds the addShare payload,
 * registers a pushListShares listener and sends the request. When the reply lists a share with the
 * same ip and name, its settings are stored under keys prefixed by the NAS name and the activity
 * finishes. The socket wrapper and its connected flag are shared across threads, and onStop and
 * onDestroy close the connection.
 */
package com.galtatra.soundhome;

import android.annotation.SuppressLint;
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
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NAS_add_1 extends Activity {
	
	/**
	 * The MyPrefsFile store: it supplies the current room, the player addresses and the saved
	 * credentials, and receives the per-NAS settings once a share is reported.
	 */
	SharedPreferences pref;
	
	/**
	 * Filled from the form when next is tapped and read later by the background task and the reply
	 * listener. NAS_name holds its encoded form, which is both sent and used as the key prefix.
	 */
	String NAS_name = "";
	String NAS_IP = "";
	String NAS_folder = "";
	String NAS_user = "";
	String NAS_password ="";
	/**
	 * Keeps its previous value, initially cifs, when neither radio button is checked.
	 */
	String type = "cifs";
	/**
	 * Mirrors the switch. When true, the payload gets an options entry set to vers10.
	 */
	boolean vers = false;
	
	EditText e_NAS_name = null;
	EditText e_NAS_IP = null;
	EditText e_NAS_folder = null;
	EditText e_username = null;
	EditText e_password = null;
	/**
	 * Player address resolved in onCreate. Used as the fallback when the room lookup at send time
	 * finds no address.
	 */
	String ip_str_global = "";
	ProgressBar myProgressBar=null;
	RadioButton cifs=null;
	RadioButton nfs= null;
	Switch sw=null;
	
	Volumio_ms msocket=null;
	/**
	 * Volatile because the socket's connect callback sets it on another thread while
	 * doInBackground polls it.
	 */
	volatile boolean msocket_connected=false;
	
	public static final String PREFS_NAS_name = "prefsNASfolder"; // stringa
	public static final String PREFS_NAS_IP = "prefsNASip"; // ip string
	public static final String PREFS_NAS_folder = "prefsNASfolder"; // nome folder
	public static final String PREFS_USER = "prefsNASuser";// user nas
	public static final String PREFS_PASS = "prefsNASpassword"; // pass
	/**
	 * Holds the room number as a string, "1" to "5", which selects which PREFS_IPn and PREFS_NMn
	 * keys apply.
	 */
	public static final String PREFS_CURRENT ="prefsCurrent";
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	public static final String PREFS_NM1 = "prefsname1"; // name_str, stanza name for the room
	public static final String PREFS_NM2 = "prefsname2";
	public static final String PREFS_NM3 = "prefsname3";
	public static final String PREFS_NM4 = "prefsname4";
	public static final String PREFS_NM5 = "prefsname5";

	static String vers10 = "vers=1.0";
	
	public static final String PREFS_NAME = "MyPrefsFile";
	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// retrieve IP adress form shared preferences in function of the current room
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String room_curr = pref.getString(PREFS_CURRENT, null);
		// Rooms 2 to 5 fall back to room 1's address when their own is missing. For example, with
		// current "3", prefsIp3 unset and prefsIp1 set, room 1's address is used.
		if (room_curr.compareTo("1")==0)
		{
			ip_str_global= pref.getString(PREFS_IP1,null);
		}
		else if (room_curr.compareTo("2")==0)
		{
			ip_str_global= pref.getString(PREFS_IP2,null);
		    if ((ip_str_global==null)&&(pref.getString(PREFS_IP1,null)!=null))ip_str_global= pref.getString(PREFS_IP1,null);
		}
		else if (room_curr.compareTo("3")==0)
		{
			ip_str_global= pref.getString(PREFS_IP3,null);
		    if ((ip_str_global==null)&&(pref.getString(PREFS_IP1,null)!=null))ip_str_global= pref.getString(PREFS_IP1,null);
		}
		else if (room_curr.compareTo("4")==0)
		{
			ip_str_global= pref.getString(PREFS_IP4,null);
		    if ((ip_str_global==null)&&(pref.getString(PREFS_IP1,null)!=null))ip_str_global= pref.getString(PREFS_IP1,null);
		}
		else if (room_curr.compareTo("5")==0)
		{
			ip_str_global= pref.getString(PREFS_IP5,null);
		    if ((ip_str_global==null)&&(pref.getString(PREFS_IP1,null)!=null))ip_str_global= pref.getString(PREFS_IP1,null);
		}

		
		// The font is applied to the five text fields below.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/trebuc.ttf");
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay(); 
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        Log.i("log_tag", "screen: "+densityDpi);
        
	setContentView(R.layout.nas_config_add_activity_2);
	// Keeps the soft keyboard closed until a field is touched.
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	getActionBar().setIcon(R.drawable.logo);
	
	e_NAS_name =(EditText) findViewById(R.id.edit_nasname);
	e_NAS_IP =(EditText) findViewById(R.id.edit_nasip);
	e_NAS_folder =(EditText) findViewById(R.id.edit_folder);
	e_username = (EditText) findViewById(R.id.edit_username);
	e_password =(EditText) findViewById(R.id.edit_password);
	sw = (Switch) findViewById(R.id.switch1);
	
	e_NAS_name.setTypeface(tf);
	e_NAS_IP.setTypeface(tf);
	e_NAS_folder.setTypeface(tf);
	e_username.setTypeface(tf);
	e_password.setTypeface(tf);

	RadioGroup r=(RadioGroup) findViewById(R.id.type);
     r.setEnabled(true);
     cifs = (RadioButton) findViewById(R.id.cifs);
     nfs =(RadioButton) findViewById(R.id.nfs);

    
     pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
 	// Prefills the user and password fields from the saved values.
 	if (pref != null || pref.getString(PREFS_USER, null).equals(null)==false || pref.getString(PREFS_USER, null).equals("")==false)
 	{
 		NAS_user=pref.getString(PREFS_USER, null);
 		e_username.setText(NAS_user);
 	}
	
	if (pref != null || pref.getString(PREFS_PASS, null).equals(null)==false || pref.getString(PREFS_PASS, null).equals("")==false)
	{
		NAS_password=pref.getString(PREFS_PASS,null);
		e_password.setText(NAS_password);
	}

	// Only warns here. The form stays usable, and the check runs again when next is tapped.
	if (netCheckin()==false)
	{
		Toast toast_err =Toast.makeText(NAS_add_1.this, this.getString(R.string.no_conn_msg), Toast.LENGTH_LONG);
		toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
		toast_err.setDuration(Toast.LENGTH_SHORT);
	    toast_err.show();
	}
	// Only records the state. The background task reads vers when it builds the payload.
	sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked) {
				vers = true;
			} else {
				vers =false;
			}
		}
     });

	
	}

	@Override
	protected void onDestroy() {
		// Resetting the flag makes the next start_add_nas build a fresh connection instead of
		// reusing a closed one.
		if(msocket!=null) {
			msocket.Close_volumio_ms();
			msocket_connected=false;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {

		// Same teardown as onDestroy, so leaving the screen drops the connection and a later
		// attempt reconnects.
		if(msocket!=null) {
			msocket.Close_volumio_ms();
			msocket_connected=false;
		}
		Log.i("log_tag", "[Playlist] onStop - App stopped - Socket Destroyed");		
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.main_activity_actions, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.action_next:
	    			
	    			// Becomes "yes" only when both user and password are empty. It decides whether
	    			// credentials go into the payload.
	    			String no_user_pass ="no";
	            	NAS_name = e_NAS_name.getText().toString();
	    			NAS_IP = e_NAS_IP.getText().toString();
	            	NAS_folder = e_NAS_folder.getText().toString();
	            	if (NAS_folder==null) NAS_folder ="";
	            	NAS_user = e_username.getText().toString();
	            	if (NAS_user==null)NAS_user="";
	            	NAS_password =e_password.getText().toString();
	            	if (NAS_password==null)NAS_password="";
	            	
	            	if((NAS_password.compareTo("")==0)&&(NAS_user.compareTo("")==0))no_user_pass="yes";
	            	
	            	// Rejects an empty name, an address that is not a dotted IPv4, or exactly one
	            	// of user and password filled in. For example, user "guest" with an empty
	            	// password is refused, and the menu event is not consumed.
	            	if (((NAS_name.compareTo("")==0)||(isIPAdress(NAS_IP)==false))
	            			||(((NAS_user.compareTo("")==0) && (NAS_password.compareTo("")!=0)))
	            			||(((NAS_user.compareTo("")!=0) && (NAS_password.compareTo("")==0)))
	            			)
	            	{
	            		Toast toast_err =Toast.makeText(NAS_add_1.this, this.getString(R.string.val_nok), Toast.LENGTH_SHORT);
	            		toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	            		toast_err.setDuration(Toast.LENGTH_SHORT);
	            		toast_err.show();
	            		return false;
	            	}
	            	
	            	
	            	// replace space with _
	            		NAS_name = NAS_name.replaceAll(" ", "_");
	            		try {
	            							NAS_name = URLEncoder.encode(NAS_name, "UTF-8");
	            		} catch (UnsupportedEncodingException e1) {
	            							e1.printStackTrace();
	            		}
	            		
	            		// verify that folder doesn't have "/" at end. if not add it
	            		if (NAS_folder.length()>0)
	            		{
		            		String val_folder = NAS_folder.substring(NAS_folder.length()-1);
		            		if (val_folder.compareTo("/")!=0)
		            		{
		            			NAS_folder=NAS_folder+"/";
		            		}
	            		}
	            		
	            		// get the NAS type
	            		
	            		if(cifs.isChecked())
	            		{
	            			type = "cifs";
	            		}
	            		else if (nfs.isChecked())
	            		{
	            			type = "nfs";
	            		}
	            		
	            		if (netCheckin()==true)
	            		{

	            			// Fresh local lookup that shadows the field. It also reads the room's
	            			// display name, which is only used in the success toast.
	            			String ip_str_global=null;
	            			String name_stanza = "";
	            			String room_curr = pref.getString(PREFS_CURRENT, null);
	            			if (room_curr.compareTo("1")==0)
	            			{
	            				ip_str_global= pref.getString(PREFS_IP1,null);
	            				name_stanza= pref.getString(PREFS_NM1,null);
	            			}
	            			else if (room_curr.compareTo("2")==0)
	            			{
	            				ip_str_global= pref.getString(PREFS_IP2,null);
	            				name_stanza= pref.getString(PREFS_NM2,null);
	            			}
	            			else if (room_curr.compareTo("3")==0)
	            			{
	            				ip_str_global= pref.getString(PREFS_IP3,null);
	            				name_stanza= pref.getString(PREFS_NM3,null);
	            			}
	            			else if (room_curr.compareTo("4")==0)
	            			{
	            				ip_str_global= pref.getString(PREFS_IP4,null);
	            				name_stanza= pref.getString(PREFS_NM4,null);
	            			}
	            			else if (room_curr.compareTo("5")==0)
	            			{
	            				ip_str_global= pref.getString(PREFS_IP5,null);
	            				name_stanza= pref.getString(PREFS_NM5,null);
	            			}
	            			
	            			// Parameter order matters: address, type, credentials flag, room name,
	            			// which doInBackground reads by position. A missing room address falls
	            			// back to the one resolved in onCreate.
	            			new start_add_nas().execute(ip_str_global!=null?ip_str_global:NAS_add_1.this.ip_str_global,type,no_user_pass,name_stanza);

	            		}
	            		else
	            		{
	            			Toast toast_err =Toast.makeText(NAS_add_1.this, this.getString(R.string.no_conn_msg), Toast.LENGTH_LONG);
	            			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	            			toast_err.setDuration(Toast.LENGTH_SHORT);
	            			toast_err.show();
	                        
	            			return false;
	            		}

	        // Returns before any reply. The outcome arrives later through the pushListShares
	        // listener.
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Runs in three stages. onPreExecute shows the spinner, doInBackground connects and builds the
	 * payload off the UI thread, and onPostExecute registers the reply listener and sends.
	 */
	private class start_add_nas extends AsyncTask<String, Integer, String>
	{
		/**
		 * Hands the payload from the background thread to onPostExecute. It stays null if building
		 * failed.
		 */
		private JSONObject function_ = null;
		
		@Override
		protected void onPreExecute() {

			myProgressBar = (ProgressBar)findViewById(R.id.progressBar);
			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);  
			myProgressBar.setVisibility(View.VISIBLE);
			
			Log.e("log_tag", "start_add_nas STARTED");
			
			
		}

		@Override
		protected String doInBackground(String... params) {
			String ip_str_global =params[0];
			String type = params[1];
			String no_user_pass = params[2];
			String name_stanza = params[3];
			// Lifts StrictMode restrictions on this worker thread for the network work done
			// through the socket wrapper.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			
			JSONObject function = null;
			
			if(msocket_connected==false)
			{
				String server_url ="http://"+ip_str_global+":3000";
				if (msocket!=null) msocket.Close_volumio_ms();
				msocket = new Volumio_ms (server_url);
				msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
		        
					@Override
		            public void call(Object... args) {
		               msocket_connected=true;
		            }
						
				});
			}
			
			// Polls every 100 ms and stops once the counter passes 3000, so after at most 31
			// sleeps, about 3.1 s. Execution continues even if the connection never came up.
			boolean exit=false;
			int timer_socket=0;
			while((!exit)&&(msocket_connected==false))
			{
				// sleep for a while and wait
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				timer_socket=timer_socket+100;
				if (timer_socket>3000) exit=true;
			}
			
    		try {
    			// Four cases: credentials are included only when no_user_pass is "no", and the
    			// options entry only when vers is true. The NAS_* fields and vers are read here,
    			// not passed in as parameters.
    			if (no_user_pass.compareTo("no")==0 && vers==false)
    			{
    				function =new JSONObject().put("fstype", type).put("name", NAS_name).put("ip", NAS_IP).put("path", NAS_folder).put("username", NAS_user).put("password", NAS_password);
    			}
    			else if (no_user_pass.compareTo("yes")==0 && vers==false)
    			{
    				function =new JSONObject().put("fstype", type).put("name", NAS_name).put("ip", NAS_IP).put("path", NAS_folder);
    			}
    			else if (no_user_pass.compareTo("no")==0 && vers==true)
    			{
    				function =new JSONObject().put("fstype", type).put("name", NAS_name).put("ip", NAS_IP).put("path", NAS_folder).put("username", NAS_user).put("password", NAS_password).put("options", vers10);
    			}
    			else if (no_user_pass.compareTo("yes")==0 && vers==true)
    			{
    				function =new JSONObject().put("fstype", type).put("name", NAS_name).put("ip", NAS_IP).put("path", NAS_folder).put("options", vers10);
    			}
    			
    		} catch (JSONException e) {
    			// With function left null, onPostExecute sends nothing and only logs.
    			Log.e("log_tag", "error on JSON NAS_ADD data construction:"+e);
    			e.printStackTrace();
    		}
			
    		// addShare is sent once the reply listener is registered
    		function_ = function;
    		// The room name travels to onPostExecute for the success message.
    		return name_stanza;
		}
	    
		@Override
		protected void onPostExecute(final String name_stanza_curr) {
			
			// The listener runs on the socket's thread. Each push scans the whole share list, and
			// it stays registered after a match.
			msocket.mSocket.on( "pushListShares", new Emitter.Listener() {
				
				@Override
				public void call(Object... args) {
					JSONArray all =(JSONArray) args[0];
					Log.e("log_tag", "Ricevuto pushListShares: "+ all);
					
					try {
						boolean exit_nas=false;
						for (int i=0; i<all.length();i++)
						{
							JSONObject replay= all.getJSONObject(i);
							// A share matches on ip equal to NAS_IP and name equal to the encoded
							// NAS_name. The mounted flag only changes the message, since both
							// branches store the same settings.
							if ((replay.getString("ip").compareTo(NAS_IP)==0)&&(replay.optString("name").compareTo(NAS_name)==0)&&(replay.getBoolean("mounted")==true))
							{
								Log.i("log_tag", "MOUNTED NAS["+i+"]");
								// add user, password and name to shared preferences
								SharedPreferences.Editor editor_name = pref.edit();
				            	// Keys are the name plus a suffix. For "My_NAS" they are
				            	// "My_NASip", "My_NASuser", "My_NASpassword", "My_NASfolder" and
				            	// "My_NAStype". commit writes them synchronously.
				            	editor_name.putString(NAS_name+"ip", NAS_IP);
				            	editor_name.putString(NAS_name+"user", NAS_user);
				            	editor_name.putString(NAS_name+"password", NAS_password);
				            	editor_name.putString(NAS_name+"folder", NAS_folder);
				            	editor_name.putString(NAS_name+"type", type);
				            	// Commit the edits!
				            	editor_name.commit();
								exit_nas=true;
				            	
				            	// Toasts, the spinner and finish must run on the UI thread, not
				            	// the socket callback thread.
				            	runOnUiThread(new Runnable()
								{
									public void run()
									{	
										myProgressBar.setVisibility(View.GONE);
										Toast toast_err =Toast.makeText(NAS_add_1.this, getString(R.string.nas_add)+" "+name_stanza_curr+" and mounted correctly", Toast.LENGTH_SHORT);
										toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
										toast_err.show();
										NAS_add_1.this.finish();
									}
								});
							}
							else if ((replay.getString("ip").compareTo(NAS_IP)==0)&&(replay.optString("name").compareTo(NAS_name)==0)&&(replay.getBoolean("mounted")==false))
							{
								Log.i("log_tag", "ADDED NAS["+i+"] - BUT NOT MOUNTED");
								// add user, password and name to shared preferences
								SharedPreferences.Editor editor_name = pref.edit();
				            	editor_name.putString(NAS_name+"ip", NAS_IP);
				            	editor_name.putString(NAS_name+"user", NAS_user);
				            	editor_name.putString(NAS_name+"password", NAS_password);
				            	editor_name.putString(NAS_name+"folder", NAS_folder);
				            	editor_name.putString(NAS_name+"type", type);
				            	// Commit the edits!
				            	editor_name.commit();
								exit_nas=true;
				            	
				            	runOnUiThread(new Runnable()
								{
									public void run()
									{	
										myProgressBar.setVisibility(View.GONE);
										Toast toast_err =Toast.makeText(NAS_add_1.this, getString(R.string.nas_add)+" "+name_stanza_curr+" BUT not mounted!", Toast.LENGTH_SHORT);
										toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
										toast_err.show();
										NAS_add_1.this.finish();
									}
								});
							}
							
						}
						// With no matching entry, the listener is removed so later pushes do not
						// trigger it. The activity stays open so the form can be resubmitted.
						if(exit_nas==false)
						{
							msocket.mSocket.off("pushListShares");
							runOnUiThread(new Runnable()
							{
								public void run()
								{	
									myProgressBar.setVisibility(View.GONE);
									Toast toast_err =Toast.makeText(NAS_add_1.this, getString(R.string.error_addnas), Toast.LENGTH_SHORT);
									toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
									toast_err.show();
								}
							});
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								
								myProgressBar.setVisibility(View.GONE);
								Toast toast_err =Toast.makeText(NAS_add_1.this, getString(R.string.error_addnas), Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.show();
							}
						});
						
						msocket.mSocket.off("pushListShares");
					}
				}
			});	
			// The listener is already in place at this point, so a reply to addShare can be
			// handled.
			if (function_ != null) 
			{
				msocket.attemptSend("addShare", function_);
				Log.e("log_tag", "attempt send addshare");
			}
			else Log.e("log_tag", "JSON function to add new NAS: null!");
			
		}
	
	}
	
	/**
	 * True only when an active network exists and reports connected or connecting. Any exception
	 * yields false.
	 */
	private boolean netCheckin() {
        // Get Connectivity Manager
        boolean netStatus=false;
        try {
               ConnectivityManager cnnxManager = 
                   (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
               // No active network gives null here, which leaves netStatus false.
               NetworkInfo netInfo = cnnxManager.getActiveNetworkInfo();
               if (cnnxManager != null && netInfo != null)
               {
                      if (netInfo.isConnectedOrConnecting()) {
                          netStatus=true;
                      } else {
                          netStatus=false;
                      }
               }
            }
        catch(Exception ex) { 
            netStatus=false;
            }
        return netStatus;     
    }
	
	private boolean isIPAdress(String ip)
	{         
		 Pattern ipPattern =Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");        
		
		 return ipPattern.matcher(ip).matches();   
		    
	  }    
}
