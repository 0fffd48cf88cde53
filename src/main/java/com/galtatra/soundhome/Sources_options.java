/*
 * Shows the player's source settings for the current room. On each resume it opens a socket to
 * port 3000 of the stored room host, asks for collection stats, network shares, music plugins and
 * the my_music UI config, and fills four lists from the replies. Socket listeners do not run on
 * the UI thread, so each reply is passed to runOnUiThread before an adapter is set. onStop closes
 * the socket and clears the field, so the next onResume builds a new socket and registers its
 * listeners again. The add button opens the NAS setup screen.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sources_options extends Activity {

	SharedPreferences pref;
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	public static final String PREFS_CURRENT = "prefsCurrent";

	/**
	 * Host of the current room, read once in onCreate; it keeps its initial value when the stored
	 * room number is not 1 to 5.
	 */
	String ip_str_global = "";
	/**
	 * Row height given to every adapter: one eighth of the screen width, so a 1080 px wide screen
	 * gives 135.
	 */
	int height_;

	ListView mymusic_listview = null;
	ListView networkdrives_listview = null;
	ListView functionalities_listview = null;
	ListView visibility_listview = null;
	Button add_nas_button = null;

	Volumio_ms msocket = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sources_options);

		getActionBar().setIcon(R.drawable.logo);
		getActionBar().setTitle(R.string.sources_options);

		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		height_ = width/8;

		mymusic_listview = (ListView) findViewById(R.id.mymusic_listview);
		networkdrives_listview = (ListView) findViewById(R.id.networkdrives_listview);
		functionalities_listview = (ListView) findViewById(R.id.functionalities_listview);
		visibility_listview = (ListView) findViewById(R.id.visibility_listview);
		add_nas_button = (Button) findViewById(R.id.add_nas_button);

		// Room IP from the preferences (the adapters start this screen without extras)
		String room_curr = pref.getString(PREFS_CURRENT, null);
		// With no room stored yet, room 1 is used.
		if (room_curr == null) room_curr = "1";
		if (room_curr.compareTo("1") == 0) ip_str_global = pref.getString(PREFS_IP1, null);
		else if (room_curr.compareTo("2") == 0) ip_str_global = pref.getString(PREFS_IP2, null);
		else if (room_curr.compareTo("3") == 0) ip_str_global = pref.getString(PREFS_IP3, null);
		else if (room_curr.compareTo("4") == 0) ip_str_global = pref.getString(PREFS_IP4, null);
		else if (room_curr.compareTo("5") == 0) ip_str_global = pref.getString(PREFS_IP5, null);

		add_nas_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Sources_options.this, NAS_add_1.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without a network, no socket is made and no request is sent, so the lists keep whatever
		// they already show.
		if (!netCheckin())
		{
			Toast toast = Toast.makeText(this, R.string.no_conn_msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
			toast.show();
			return;
		}

		// The socket is built only when absent, and onStop sets the field to null, so the four
		// listeners are attached once per socket and do not pile up over repeated resumes.
		if (msocket == null)
		{
			// Plain http on port 3000 of the room host.
			String server_url = "http://" + ip_str_global + ":3000";
			msocket = new Volumio_ms(server_url);

			// Collection stats: one object, shown as a one-row list
			msocket.mSocket.on("pushMyCollectionStats", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					// The adapter takes an array, so the single stats object is wrapped in a
					// one-element array.
					final JSONArray stats = new JSONArray();
					stats.put((JSONObject) args[0]);
					runOnUiThread(new Runnable() {
						public void run() {
							mymusic_listview.setAdapter(new MyJSONArrayAdapter_sources(Sources_options.this, height_, stats));
						}
					});
				}
			});

			// Network drives
			msocket.mSocket.on("pushListShares", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					// The reply is held in a final local so the UI runnable can use it.
					final JSONArray shares = (JSONArray) args[0];
					runOnUiThread(new Runnable() {
						public void run() {
							networkdrives_listview.setAdapter(new MyJSONArrayAdapter_sources_myshares(Sources_options.this, height_, shares));
						}
					});
				}
			});

			// My Music plugins
			msocket.mSocket.on("pushMyMusicPlugins", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					final JSONArray plugins = (JSONArray) args[0];
					runOnUiThread(new Runnable() {
						public void run() {
							functionalities_listview.setAdapter(new MyJSONArrayAdapter_sources_functionalities(Sources_options.this, height_, plugins));
						}
					});
				}
			});

			// Sources visibility: content of the "sources_visibility" section of the my_music page
			msocket.mSocket.on("pushUiConfig", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					JSONObject page = (JSONObject) args[0];
					try {
						JSONArray sections = page.getJSONArray("sections");
						for (int i = 0; i < sections.length(); i++)
						{
							// A section without an id is skipped before its id is read, because
							// getString on a missing key throws JSONException, which would end the
							// loop for every later section too.
							if ((sections.getJSONObject(i).isNull("id") == false) && (sections.getJSONObject(i).getString("id").compareTo("sources_visibility") == 0))
							{
								// If several sections match, each one posts an adapter and the
								// last one posted is what stays on screen.
								final JSONArray content = sections.getJSONObject(i).getJSONArray("content");
								runOnUiThread(new Runnable() {
									public void run() {
										visibility_listview.setAdapter(new MyJSONArrayAdapter_sources_visibility(Sources_options.this, height_, content));
									}
								});
							}
						}
					} catch (JSONException e) {
						// A malformed reply is only logged, and the visibility list keeps its
						// previous adapter.
						Log.e("log_tag", "Error on \"getUiConfig\" my_music reply: "+e);
						e.printStackTrace();
					}
				}
			});
		}

		// All four requests go out on every resume, including when an existing socket is reused,
		// so the lists refresh after returning from another screen such as the NAS setup.
		msocket.attemptSend("getMyCollectionStats");
		msocket.attemptSend("getListShares");
		msocket.attemptSend("getMyMusicPlugins");
		try {
			// The payload names the UI page to return; its reply arrives through the pushUiConfig
			// listener above.
			JSONObject function = new JSONObject("{\"page\":\"miscellanea/my_music\"}");
			msocket.attemptSend("getUiConfig", function);
		} catch (JSONException e) {
			Log.e("log_tag", "CATCH error on getui: "+e);
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		// The null check together with clearing the field makes the later close in onDestroy a
		// no-op once onStop has already run.
		if (msocket != null)
		{
			msocket.Close_volumio_ms();
			msocket = null;
		}
		Log.i("log_tag", "[Sources Options] onStop - App stopped - Socket Destroyed");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (msocket != null)
		{
			msocket.Close_volumio_ms();
			msocket = null;
		}
		super.onDestroy();
	}

	private boolean netCheckin()
	{
		ConnectivityManager cm;
		NetworkInfo netInfo;
		boolean tot = false;
		try {
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();
			// A network that is still connecting counts as available; any exception while reading
			// the service leaves the result false.
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				tot = true;
			}
		} catch (Exception ex) {
		}
		return tot;
	}
}
