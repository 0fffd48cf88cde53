/*
 * Shows and edits the playback options of one room's music server over a socket.io connection.
 * onCreate picks the room's host from shared preferences, and the socket is opened on port 3000 in
 * onCreate or onResume. onResume sends "getUiConfig" and parses the "pushUiConfig" reply into the
 * *_current and option fields, then fills the switches, spinners and help texts on the UI thread.
 * Pressing action_next copies the widget state back into those fields, and
 * start_send_configuration sends them as one "callMethod" payload. It then calls onResume so the
 * screen reloads from the server.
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
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are shared between the socket callback thread, which writes them from the server
 * reply, and the UI thread, which reads them into widgets and, on save, writes them back from the
 * widgets before the background send.
 */
public class Playback_options extends Activity {

	private ArrayAdapter<String> spinnerAdapter;
	/**
	 * Preferences handle, read only in onCreate to pick the room.
	 */
	SharedPreferences pref;
	public static final String PREFS_NAME = "MyPrefsFile"; // for shared preferences

	//  Shared Preferences settings
	public static final String PREFS_IP1 = "prefsIp1"; 
	public static final String PREFS_IP2= "prefsIp2"; 
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4"; 
	public static final String PREFS_IP5 = "prefsIp5"; 
	/**
	 * Name keys pair with IP keys by index: room "n" uses PREFS_IPn and PREFS_NMn.
	 */
	public static final String PREFS_NM1 = "prefsname1"; 
	public static final String PREFS_NM2= "prefsname2"; 
	public static final String PREFS_NM3 = "prefsname3";
	public static final String PREFS_NM4 = "prefsname4"; 
	public static final String PREFS_NM5 = "prefsname5"; 	
	public static final String PREFS_NAS_IP = "prefsNASip"; 
	public static final String PREFS_NAS_folder = "prefsNASfolder"; 
	public static final String PREFS_CURRENT = "prefsCurrent";
	public static final String PREFS_NAS_name = "prefsNASfolder";
	public static final String PREFS_USER = "prefsNASuser"; 
	public static final String PREFS_PASS = "prefsNASpassword";

	/**
	 * Each control is followed by the TextView that receives the server's "doc" help text for that
	 * setting, so small_line_n belongs to the control declared just above it.
	 */
	Switch DSD = null;
	TextView small_line_1 = null;
	Switch dsd_autovolume = null;
	TextView small_line_2 = null;
	Switch volume_normalization = null;
	TextView small_line_3 = null;
	Switch persistent_queue = null;
	TextView small_line_4 = null;
	Spinner spinner_audio_buffer = null;
	TextView small_line_5 = null;
	Spinner spinner_buffer_before_play = null;
	TextView small_line_6 = null;
	Spinner spinner_playback_mode = null;
	TextView small_line_7 = null;

	/**
	 * Host of the selected room, used to build the socket URL; it stays "" when PREFS_CURRENT is
	 * not one of "1" to "5".
	 */
	String ip_str_global = "";
	String name_stanza = "";

	/**
	 * Option arrays from the server, each element an object with a "label"; spinner position i
	 * always shows element i, which onOptionsItemSelected relies on when mapping a selection back
	 * to an object.
	 */
	JSONArray audio_buffer_total = null;
	JSONArray buffer_before_play_total = null;
	JSONArray playback_mode_total = null;

	/**
	 * Adapter data for the spinners, cleared and rebuilt on every pushUiConfig.
	 */
	ArrayList<String> spinner_audio_buffer_list = new ArrayList<String>();
	ArrayList<String> spinner_buffer_before_play_list = new ArrayList<String>();
	ArrayList<String> spinner_playback_mode_list = new ArrayList<String>();

	/**
	 * Values sent on save: first loaded from the server reply, then overwritten from the switches
	 * when action_next is pressed.
	 */
	boolean dsd_switch_current = false;
	boolean dsd_autovolume_current = false;
	boolean volume_normalization_switch_current = false;
	boolean persistent_queue_current = false;
	/**
	 * No widget edits this value, so it is sent back exactly as the server last reported it.
	 */
	boolean iso_current = false;

	/**
	 * Currently selected option objects; they are spliced into the save payload through their JSON
	 * text, and a null one is written as JSON null.
	 */
	JSONObject audio_buffer_size = null;
	JSONObject buffer_before_play = null;
	JSONObject playback_mode = null;

	/**
	 * Looked up lazily in onPreExecute, not in onCreate.
	 */
	ProgressBar myProgressBar = null;

	/**
	 * Set true only by the socket's "connect" callback and reset in onStop and onDestroy; while
	 * false, onResume builds a new Volumio_ms.
	 */
	boolean socket_connected = false;
	Volumio_ms msocket = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Restore preferences
		pref = getSharedPreferences(PREFS_NAME,MODE_PRIVATE); // 0 - for private mode
		Typeface.createFromAsset(getAssets(), "fonts/trebuc.ttf");

		super.onCreate(savedInstanceState);
		final int screenSize = getResources().getDisplayMetrics().densityDpi;
		Log.i("log_tag", "screen: "+ screenSize);
		setContentView(R.layout.playback_config_options_all);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.logo);
		
		DSD = (Switch)findViewById(R.id.DSD);
		small_line_1 = (TextView)findViewById(R.id.small_line_1);
		dsd_autovolume = (Switch)findViewById(R.id.dsd_autovolume);
		small_line_2 = (TextView)findViewById(R.id.small_line_2);
		volume_normalization = (Switch)findViewById(R.id.volume_normalization);
		small_line_3 = (TextView)findViewById(R.id.small_line_3);
		persistent_queue = (Switch)findViewById(R.id.persistent_queue);
		small_line_4 = (TextView)findViewById(R.id.small_line_4);
		spinner_audio_buffer = (Spinner)findViewById(R.id.spinner_audio_buffer);
		small_line_5 = (TextView)findViewById(R.id.small_line_5);
		spinner_buffer_before_play = (Spinner)findViewById(R.id.spinner_buffer_before_play);
		small_line_6 = (TextView)findViewById(R.id.small_line_6);
		spinner_playback_mode = (Spinner)findViewById(R.id.spinner_playback_mode);
		small_line_7 = (TextView)findViewById(R.id.small_line_7);

		// Mirrors the DSD switch into dsd_switch_current as the user toggles it; setChecked from
		// the pushUiConfig handler also fires this when the state changes.
		DSD.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == false){
					dsd_switch_current = false;
				}
				else if (isChecked == true){
					dsd_switch_current = true;
				}

			}
		});

		volume_normalization.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == false){
					volume_normalization_switch_current = false;
				}
				else if (isChecked == true){
					volume_normalization_switch_current = true;
				}

			}
		});

		// PREFS_CURRENT names the room slot as a string, e.g. "3" selects PREFS_IP3 and PREFS_NM3;
		// any value outside "1" to "5" leaves host and name as "".
		String room_curr=pref.getString(PREFS_CURRENT, null);
		if(room_curr.compareTo("1")==0){
			ip_str_global=pref.getString(PREFS_IP1, null);
			name_stanza=pref.getString(PREFS_NM1, null);
		}
		else if(room_curr.compareTo("2")==0){
			ip_str_global=pref.getString(PREFS_IP2, null);
			name_stanza=pref.getString(PREFS_NM2, null);
		}
		else if(room_curr.compareTo("3")==0){
			ip_str_global=pref.getString(PREFS_IP3, null);
			name_stanza=pref.getString(PREFS_NM3, null);
		}
		else if(room_curr.compareTo("4")==0){
			ip_str_global=pref.getString(PREFS_IP4, null);
			name_stanza=pref.getString(PREFS_NM4, null);
		}
		else if(room_curr.compareTo("5")==0){
			ip_str_global=pref.getString(PREFS_IP5, null);
			name_stanza=pref.getString(PREFS_NM5, null);
		}

		// Without a network only a toast is shown here; onResume still runs next and makes its own
		// connection attempt.
		boolean net_chck = netCheckin();

		if (!net_chck){
			Toast toast = Toast.makeText(Playback_options.this, R.string.no_conn_msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
			toast.setDuration(0);
			toast.show();
		}
		else if (!socket_connected){
			String server_url = "http://"+ip_str_global+":3000";
			msocket = new Volumio_ms(server_url);
			// The callback runs on the socket library's thread and only flips the flag.
			msocket.mSocket.on("connect", new Emitter.Listener(){
				@Override
				public void call(Object... args) {
					socket_connected = true;
				}
			}
					);
		}

	}

	/**
	 * Closes the connection and clears the flag so a later onResume starts a fresh one.
	 */
	protected void onDestroy() {
		if (msocket != null){
			msocket.Close_volumio_ms();	
			socket_connected = false;
		}
		super.onDestroy();		
	}

	/**
	 * Closing on every stop means each return to the foreground goes through onResume with
	 * socket_connected false and reconnects.
	 */
	protected void onStop() {
		if (msocket != null){
			msocket.Close_volumio_ms();		
			socket_connected = false;
		}
		Log.i("log_tag","[Playback Options] onStop - App stopped - Socket Destroyed");
		super.onStop();		
	}

	protected void onResume() {
		super.onResume();
		// Also reached when onPostExecute calls onResume directly; the socket is then still open
		// and is reused.
		if (!socket_connected){
			if (msocket != null) msocket.Close_volumio_ms();
			String server_url = "http://"+ip_str_global+":3000";
			msocket = new Volumio_ms(server_url);
			msocket.mSocket.on("connect", new Emitter.Listener(){
				@Override
				public void call(Object... args) {
					socket_connected = true;
				}
			}
					);
		}

		//getUiConfig  ---  {"page":"audio_interface/alsa_controller"}

		JSONObject function_get_options = null;
		try {
			// Request for the configuration page whose reply carries the "playback_options"
			// section.
			function_get_options = new JSONObject("{\"page\":\"audio_interface/alsa_controller\"}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply is not the return value; it arrives as a "pushUiConfig" event handled by the
		// listener registered below.
		msocket.attemptSend("getUiConfig", function_get_options);


		// Runs off the UI thread, so every widget change inside is posted through runOnUiThread
		// and only the fields are written directly.
		msocket.mSocket.off("pushUiConfig");
		msocket.mSocket.on("pushUiConfig", new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				JSONObject temp = (JSONObject) args[0];

				JSONArray content=null;
				JSONArray sections=null; 

				try {
					// Finds the first section whose "id" is "playback_options"; setting i to the
					// length ends the loop after the first match.
					if (temp.isNull("sections") == false) sections = temp.getJSONArray("sections");

					for (int i=0; sections != null && i<sections.length(); i++){
						if (sections.getJSONObject(i).isNull("id") == false){
							if (sections.getJSONObject(i).getString("id").compareTo("playback_options") == 0){
								content = sections.getJSONObject(i).getJSONArray("content");
								i = sections.length();
							}
						}
					}
					if (content == null) throw new JSONException("playback_options section not found");

					// Dispatches each content item by "id". The value shapes differ: "dop" nests
					// its boolean as value.value, the other switches carry a plain boolean
					// "value", and the list settings carry a selected "value" object plus an
					// "options" array.
					for (int i=0; i<content.length(); i++){

						if (content.getJSONObject(i).isNull("id") == false){

							if (content.getJSONObject(i).getString("id").compareTo("dop") == 0){
								dsd_switch_current = content.getJSONObject(i).getJSONObject("value").getBoolean("value");
								final String doc = content.getJSONObject(i).getString("doc");
								runOnUiThread(new Runnable() { public void run() { small_line_1.setText(doc); }  });							
							}
							else if (content.getJSONObject(i).getString("id").compareTo("dsd_autovolume") == 0){
								dsd_autovolume_current = content.getJSONObject(i).getBoolean("value");
								final String doc = content.getJSONObject(i).getString("doc");
								runOnUiThread(new Runnable() { public void run() { small_line_2.setText(doc); }  });							
							}
							else if (content.getJSONObject(i).getString("id").compareTo("volume_normalization") == 0){
								volume_normalization_switch_current = content.getJSONObject(i).getBoolean("value");
								final String doc = content.getJSONObject(i).getString("doc");
								runOnUiThread(new Runnable() { public void run() { small_line_3.setText(doc); }  });							
							}
							else if (content.getJSONObject(i).getString("id").compareTo("audio_buffer_size") == 0){
								audio_buffer_size = content.getJSONObject(i).getJSONObject("value");
								audio_buffer_total = content.getJSONObject(i).getJSONArray("options");
								final String doc = content.getJSONObject(i).getString("doc");
								runOnUiThread(new Runnable() { public void run() { small_line_5.setText(doc); }  });							
							}
							else if (content.getJSONObject(i).getString("id").compareTo("buffer_before_play") == 0){
								buffer_before_play = content.getJSONObject(i).getJSONObject("value");
								buffer_before_play_total = content.getJSONObject(i).getJSONArray("options");
								final String doc = content.getJSONObject(i).getString("doc");
								runOnUiThread(new Runnable() { public void run() { small_line_6.setText(doc); }  });							
							}
							else if (content.getJSONObject(i).getString("id").compareTo("persistent_queue") == 0){
								persistent_queue_current = content.getJSONObject(i).getBoolean("value");
								final String doc = content.getJSONObject(i).getString("doc");
								runOnUiThread(new Runnable() { public void run() { small_line_4.setText(doc); }  });							
							}
							else if (content.getJSONObject(i).getString("id").compareTo("playback_mode_list") == 0){
								playback_mode = content.getJSONObject(i).getJSONObject("value");
								playback_mode_total = content.getJSONObject(i).getJSONArray("options");
								final String doc = content.getJSONObject(i).getString("doc");
								runOnUiThread(new Runnable() { public void run() { small_line_7.setText(doc); }  });							
							}
							else if (content.getJSONObject(i).getString("id").compareTo("iso") == 0){
								// "iso" has no widget and no help text; only its value is kept for
								// the save payload.
								iso_current = content.getJSONObject(i).getBoolean("value");
							}
						}
					}

					// Widgets are refreshed in one UI-thread pass after all fields are parsed, so
					// they never show a half-parsed reply.
					runOnUiThread(new Runnable() { public void run() {
						DSD.setChecked(dsd_switch_current);
						volume_normalization.setChecked(volume_normalization_switch_current);
						dsd_autovolume.setChecked(dsd_autovolume_current);
						persistent_queue.setChecked(persistent_queue_current);

						// The selection index is found by matching labels. With options
						// "A","B","C" and a value label "B", v becomes 1; with no match it stays
						// 0, the first option, and if labels repeat the last match wins.
						int v = 0;
						// Cleared first so a repeated push doesn't append a second copy of every
						// label.
						spinner_audio_buffer_list.clear();
						if (audio_buffer_total != null){
							if (audio_buffer_total.length() >= 1){
								for (int i=0; i<audio_buffer_total.length(); i++){
									try {
										JSONObject jsonobject = audio_buffer_total.getJSONObject(i);
										spinner_audio_buffer_list.add(jsonobject.getString("label"));
										if (jsonobject.getString("label").compareTo(audio_buffer_size.getString("label")) == 0){
											v = i;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// A new adapter is set on every push, so the spinner always
								// reflects the latest option list.
								spinner_audio_buffer.setAdapter(new ArrayAdapter(Playback_options.this, R.layout.spinner_row, spinner_audio_buffer_list));
								spinner_audio_buffer.setSelection(v);
							}
						}

						// Reset so one spinner's selection never carries over to the next.
						v = 0;
						spinner_buffer_before_play_list.clear();
						if (buffer_before_play_total != null){
							if (buffer_before_play_total.length() >= 1){
								for (int i=0; i<buffer_before_play_total.length(); i++){
									try {
										JSONObject jsonobject = buffer_before_play_total.getJSONObject(i);
										spinner_buffer_before_play_list.add(jsonobject.getString("label"));
										if (jsonobject.getString("label").compareTo(buffer_before_play.getString("label")) == 0){
											v = i;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								spinner_buffer_before_play.setAdapter(new ArrayAdapter(Playback_options.this, R.layout.spinner_row, spinner_buffer_before_play_list));
								spinner_buffer_before_play.setSelection(v);
							}
						}

						v = 0;
						spinner_playback_mode_list.clear();
						if (playback_mode_total != null){
							if (playback_mode_total.length() >= 1){
								for (int i=0; i<playback_mode_total.length(); i++){
									try {
										JSONObject jsonobject = playback_mode_total.getJSONObject(i);
										spinner_playback_mode_list.add(jsonobject.getString("label"));
										if (jsonobject.getString("label").compareTo(playback_mode.getString("label")) == 0){
											v = i;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								spinner_playback_mode.setAdapter(new ArrayAdapter(Playback_options.this, R.layout.spinner_row, spinner_playback_mode_list));
								spinner_playback_mode.setSelection(v);
							}
						}
					}});

				} catch (JSONException e1) {
					// Any missing key aborts the rest of the parse and no widget is refreshed;
					// fields assigned before the failure keep their new values.
					Log.e("log_tag", "Error on sending \"getUiConfig\" command: "+e1);
					e1.printStackTrace();
					runOnUiThread(new Runnable() { public void run() {
						Toast toast_err = Toast.makeText(Playback_options.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
						toast_err.show();
					}});
				}
			}
		});



	}

	/**
	 * The inflated action_next item is what triggers the save in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;

		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_next:		

			// All four switches are re-read here, including dsd_autovolume and persistent_queue,
			// which have no listener, so the payload always matches what is on screen.
			if (DSD.isChecked()) dsd_switch_current = true;
			else dsd_switch_current =false;

			if (volume_normalization.isChecked()) volume_normalization_switch_current = true;
			else volume_normalization_switch_current = false;

			if (dsd_autovolume.isChecked()) dsd_autovolume_current = true;
			else dsd_autovolume_current = false;

			if (persistent_queue.isChecked()) persistent_queue_current = true;
			else persistent_queue_current = false;

			// Replaces the server's value object with the whole option element at the selected
			// position; a spinner without items returns null here, and the last loaded value is
			// kept.
			if (spinner_audio_buffer.getSelectedItem() != null){
				int position_selected = spinner_audio_buffer.getSelectedItemPosition();
				try {
					audio_buffer_size = audio_buffer_total.getJSONObject(position_selected);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			if (spinner_buffer_before_play.getSelectedItem() != null){
				int position_selected = spinner_buffer_before_play.getSelectedItemPosition();
				try {
					buffer_before_play = buffer_before_play_total.getJSONObject(position_selected);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			if (spinner_playback_mode.getSelectedItem() != null){
				int position_selected = spinner_playback_mode.getSelectedItemPosition();
				try {
					playback_mode = playback_mode_total.getJSONObject(position_selected);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			// The save is attempted only with an active or connecting network; otherwise the
			// handler returns false and shows a toast.
			boolean net_chck = netCheckin();

			if (net_chck){
				new start_send_configuration().execute();
			}
			else {
				ret = false;
				Toast toast = Toast.makeText(Playback_options.this, R.string.no_conn_msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
				toast.setDuration(0);
				toast.show();
			}

			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}	

	/**
	 * onPreExecute shows the progress bar on the UI thread, doInBackground builds and sends the
	 * payload, and onPostExecute hides the bar and reloads the screen.
	 */
	private class start_send_configuration extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			myProgressBar = (ProgressBar) findViewById(R.id.progressBar); 

			myProgressBar.getIndeterminateDrawable()
			.setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Applies a permit-all thread policy to the worker thread that runs this task.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			JSONObject function = null;
			try {
				// The payload is assembled as text: booleans print as true or false, the
				// JSONObject fields print their JSON, and null prints as null. With DSD on, it
				// starts {"dop":{"value":true,"label":"DSD over PCM (DoP)"},…}, mirroring the
				// nested shape "dop" arrives in.
				function = new JSONObject("{\"type\":\"controller\",\"endpoint\":\"music_service/mpd\",\"method\":\"savePlaybackOptions\",\"data\":"
						+ "{\"dop\":{\"value\":"+dsd_switch_current+",\"label\":\"DSD over PCM (DoP)\"},"
						+ "\"dsd_autovolume\":"+dsd_autovolume_current+","
						+ "\"volume_normalization\":"+volume_normalization_switch_current+","
						+ "\"audio_buffer_size\":"+audio_buffer_size+","
						+ "\"buffer_before_play\":"+buffer_before_play+","
						+ "\"persistent_queue\":"+persistent_queue_current+","
						+ "\"iso\":"+iso_current+","
						+ "\"playback_mode_list\":"+playback_mode+"}}");

				Log.e("log_tag", "function: "+function);

			} catch (JSONException e) {
				Log.e("log_tag", "error on create playback options data function:"+e);
				e.printStackTrace();
			}

			if (function != null) {

				// The payload is handed to attemptSend under the "callMethod" event; no reply is
				// awaited here.
				msocket.attemptSend("callMethod", function);

			}
			else{
				Log.e("log_tag", "JSON function to send output config: null!");
			}

			// The result string is ignored by onPostExecute.
			return "";
		}

		@Override
		protected void onPostExecute(String none) {
			myProgressBar.setVisibility(View.GONE);
			// Shown once attemptSend has returned; no server reply is checked before it.
			Toast toast_err = Toast.makeText(Playback_options.this, "Configuration sent successfully", Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
			toast_err.show();
			// Calling onResume directly sends a fresh "getUiConfig", so the widgets are reloaded
			// from the values the server now holds.
			onResume();
		}

	}

	/**
	 * Returns true only for an active network that is connected or connecting; any exception, such
	 * as a missing service, yields false.
	 */
	private boolean netCheckin() {		
		try {
			ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
			if (connectivity != null && netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			} 					
		} catch (Exception e) {
		} 
		return false;
	}

	private boolean isIPAdress(String ipAddress) {  
		Pattern p = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +  
				"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +  
				"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +  
				"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");  
		Matcher m = p.matcher(ipAddress);  

		return m.matches();  

	} 
}
