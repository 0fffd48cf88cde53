/*
 * Lists the plugins of one category, fetched from the device of the currently selected room.
 * onCreate reads the selected room number (1 to 5) from preferences, takes that room's IP and
 * name, and opens a socket.io connection on port 3000 through Volumio_ms if a network is
 * available. Every onResume makes sure a connection exists and starts start_send_configuration,
 * which emits "getAvailablePlugins" and waits for the "pushAvailablePlugins" reply. The category
 * at index pos in that reply replaces description, and its plugins array is handed to
 * Set_MyVisibility on the UI thread. Back, stop and destroy close the socket and reset
 * socket_connected, so the next resume reconnects.
 */
package com.galtatra.soundhome;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.socket.emitter.Emitter;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plugin_list_description_x extends Activity
{

	/* application preferences */
	public static final String PREFS_NAME = "MyPrefsFile";

	public static final String PREFS_CURRENT = "prefsCurrent";

	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";

	public static final String PREFS_NM1 = "prefsname1";
	public static final String PREFS_NM2 = "prefsname2";
	public static final String PREFS_NM3 = "prefsname3";
	public static final String PREFS_NM4 = "prefsname4";
	public static final String PREFS_NM5 = "prefsname5";

	public static final String PREFS_NAS_name = "prefsNASfolder";
	public static final String PREFS_NAS_IP = "prefsNASip";
	/**
	 * Holds the same key string as PREFS_NAS_name, so both constants read and write one preference
	 * entry.
	 */
	public static final String PREFS_NAS_folder = "prefsNASfolder";
	public static final String PREFS_USER = "prefsNASuser";
	public static final String PREFS_PASS = "prefsNASpassword";

	SharedPreferences pref;

	ProgressBar myProgressBar=null;

	/**
	 * Set to true only by the socket's connect callback; while it is false, onResume opens a new
	 * connection.
	 */
	boolean socket_connected = false;

	Volumio_ms msocket = null;

	/**
	 * A quarter of the screen width, passed to the list adapter; a 1080-pixel-wide display gives
	 * 270.
	 */
	int height_;

	String ip_str_global = "";

	String name_stanza = "";

	private TouchInterceptor plugin_listview;
    private MyJSONArrayAdapter_plugin_search_visibility listAdapter_visibility;
	ProgressDialog progressDialog = null;

	/**
	 * Starts as the category JSON passed in the intent, and is replaced by the matching category
	 * from the server's reply.
	 */
	JSONObject description = null;
	/**
	 * Index of this category in the server's categories array; it defaults to 0 when the intent
	 * carries none.
	 */
	int pos = 0;
	/**
	 * Handshake flag: the reply listener sets it, and the background loop polls it and then clears
	 * it.
	 */
	volatile boolean finished = false;
	start_send_configuration send_task;

	Parcelable state;
	Parcelable state_myshares;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		pref = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/trebuc.ttf");

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.plugin_search_list);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		try {
			// If the extra is not valid JSON, the exception is printed, description stays null and
			// pos keeps 0, because the pos line is skipped.
			description = new JSONObject(getIntent().getStringExtra("description"));
			pos = getIntent().getIntExtra("pos", 0);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		ActionBar actionBar = getActionBar();
		actionBar.setIcon( R.drawable.logo );

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();  // deprecated
		height_ = width / 4;

		this.plugin_listview = (TouchInterceptor) findViewById(R.id.plugin_listview);
		this.plugin_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Only "1" to "5" select a room; any other value leaves ip_str_global and name_stanza
		// empty.
		String room_curr = pref.getString(PREFS_CURRENT, "");
		if (room_curr.compareTo("1") == 0) {
			// stanza 1 corrente
			ip_str_global = pref.getString(PREFS_IP1, null);
			name_stanza = pref.getString(PREFS_NM1, null);

		} else if (room_curr.compareTo("2") == 0) {
			// stanza 2 corrente
			ip_str_global = pref.getString(PREFS_IP2, null);
			name_stanza = pref.getString(PREFS_NM2, null);

		} else if (room_curr.compareTo("3") == 0) {
			// stanza 3 corrente
			ip_str_global = pref.getString(PREFS_IP3, null);
			name_stanza = pref.getString(PREFS_NM3, null);
		} else if (room_curr.compareTo("4") == 0) {
			// stanza 4 corrente
			ip_str_global = pref.getString(PREFS_IP4, null);
			name_stanza = pref.getString(PREFS_NM4, null);

		} else if (room_curr.compareTo("5") == 0) {
			// stanza 5 corrente
			ip_str_global = pref.getString(PREFS_IP5, null);
			name_stanza = pref.getString(PREFS_NM5, null);
		}

		// se non c'è connessione stampo un messaggio di errore
		if (netCheckin() == false) {
			Toast toast = Toast.makeText(this, R.string.no_conn_msg,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
			// A duration of 0 equals Toast.LENGTH_SHORT, so this overrides the LENGTH_LONG given
			// above.
			toast.setDuration(0);
			toast.show();

		} else {
			// se sono qui provo a connettermi al socket.io
			if (socket_connected == false) {
				// creo una nuova connessione
				String server_url = "http://" + ip_str_global + ":3000";

				msocket = new Volumio_ms(server_url);

				// The callback runs on the socket's own thread, so socket_connected becomes true
				// only some time after this call returns.
				msocket.mSocket.on(io.socket.client.Socket.EVENT_CONNECT,
						new Emitter.Listener() {

							@Override
							public void call(Object... args) {
								socket_connected = true;
							}

						});

			}
		}
	}

	/**
	 * Called when the activity is being destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (msocket != null) {
			msocket.Close_volumio_ms();
			socket_connected = false;
		}
		super.onDestroy();

	}
	
	@Override
	public void onBackPressed() {
		// The super call finishes the activity first; the progress bar and the socket are cleaned
		// up afterwards.
		super.onBackPressed();
		if (myProgressBar!=null)
			myProgressBar.setVisibility(View.GONE);

		if (msocket != null) {
			
			
			msocket.Close_volumio_ms();
			socket_connected = false;

		}
	}

	@Override
	protected void onStop() {
		if (msocket != null) {
			msocket.Close_volumio_ms();
			socket_connected = false;
		}
		// The closed socket brings no reply, so a task still waiting for one ends here
		if (send_task != null)
			send_task.cancel(false);

		// onStop runs on the UI thread, so runOnUiThread executes this runnable at once, before
		// super.onStop.
		this.runOnUiThread(new Runnable() {
			public void run() {

				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				if (progressDialog != null)
					progressDialog.dismiss();
				if (myProgressBar!=null)
					myProgressBar.setVisibility(View.GONE);

			}
		});

		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		

		// Because the flag is set asynchronously, a connection opened in onCreate that has not yet
		// reported connect is closed and replaced here by a new one.
		if (socket_connected == false) {
			String server_url = "http://" + ip_str_global + ":3000";

			if (msocket != null)
				msocket.Close_volumio_ms();
			msocket = new Volumio_ms(server_url);

			msocket.mSocket.on(io.socket.client.Socket.EVENT_CONNECT,
					new Emitter.Listener() {

						@Override
						public void call(Object... args) {
							socket_connected = true;
						}

					});

		}
		
		
		// A fresh task is started on every resume, so the plugin list is reloaded each time the
		// screen returns to the front.
		this.runOnUiThread(new Runnable() {
			public void run() {
				send_task = new start_send_configuration();
				send_task.execute();
				}
		});
	}

	

	/**
	 * Shows the progress bar, then requests the plugin list and blocks its worker thread until the
	 * socket reply has been handled or the task is cancelled.
	 */
	private class start_send_configuration extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			myProgressBar=(ProgressBar) findViewById(R.id.progressBar);
			
			myProgressBar.getIndeterminateDrawable().setColorFilter(0xff28626c, PorterDuff.Mode.MULTIPLY);
			
			myProgressBar.setVisibility(View.VISIBLE);

		}


		@Override
        protected String doInBackground(String... params) {
			// Relaxes StrictMode for this worker thread, allowing the socket work done from here.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();

            StrictMode.setThreadPolicy(policy);

		// The reply listener replaces the one an earlier run left on the same socket, and is
		// registered before the request is emitted.
			msocket.mSocket.off("pushAvailablePlugins");
			msocket.mSocket.on("pushAvailablePlugins", new Emitter.Listener() {
				@Override
				public void call(final Object... args) {
					// The first event argument is expected to be the reply's JSON object.
					JSONObject reply = (JSONObject) args[0];

					try {

						JSONArray categories;
						// A reply without categories leaves description as it was, for example the
						// category received from the intent.
						if (!reply.isNull("categories")) {
							categories = reply.getJSONArray("categories");
							description = categories.getJSONObject(pos);
						}

						if (!description.isNull("plugins")) {
							final JSONArray plugins_final = description.getJSONArray("plugins");

							runOnUiThread(new Runnable() {
								public void run() {
									// The flag is set on the UI thread together with building the
									// list, so the worker loop ends only once this runnable has
									// been posted.
									finished = true;
									Set_MyVisibility(plugins_final);
								}
							});
						} else
							finished = true;
					} catch (JSONException e) {
						finished = true;
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast toast_err = Toast.makeText(
										Plugin_list_description_x.this,
										R.string.no_reach_off, Toast.LENGTH_SHORT);

								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);

								toast_err.show();
							}
						});
					}
				}
			});

			msocket.attemptSend("getAvailablePlugins");

			// Polls every 100 ms until a reply was handled or onStop cancelled the task; the flag is
			// reset afterwards so that the next run of the task waits again.
			while (finished == false && !isCancelled()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			finished = false;

			return "done";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after the wait loop ends, so the spinner disappears only once
			// a reply has been handled.
			myProgressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds the adapter from the plugin array, then measures every row to size the list to its
	 * full content height.
	 */
	void Set_MyVisibility(JSONArray temp) {
		if (temp != null) {
			listAdapter_visibility = new MyJSONArrayAdapter_plugin_search_visibility(this,
					height_,
					temp);
			plugin_listview.setAdapter(listAdapter_visibility);
			
			
			ListAdapter  listAdapter = plugin_listview.getAdapter();
		    // Example: 3 rows of 270 px each, 10 px of padding at top and bottom and a 2 px
		    // divider give 20 + 810 + 2 × 2 = 834.
		    int totalHeight = plugin_listview.getPaddingTop() + plugin_listview.getPaddingBottom();

		    for( int i = 0; i < listAdapter.getCount(); i++ ) {
		        View listItem = listAdapter.getView( i, null, plugin_listview);
		        // Rows are measured at most as wide as the list and with unlimited height, so each
		        // reports its natural height.
		        listItem.measure( MeasureSpec.makeMeasureSpec( plugin_listview.getWidth(), MeasureSpec.AT_MOST ),
		                          MeasureSpec.makeMeasureSpec( 0, MeasureSpec.UNSPECIFIED ) );
		        totalHeight += listItem.getMeasuredHeight();
		    }

		    ViewGroup.LayoutParams params =plugin_listview.getLayoutParams();
		    params.height = totalHeight + ( plugin_listview.getDividerHeight() * ( listAdapter.getCount() - 1 ) );

			
			
			plugin_listview
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
						// A click on a row only logs its position.
						public void onItemClick(AdapterView<?> av, View v,
								int pos, long id) {
			
									Log.e("log_tag",
											"Visibility - onclick (pos:"
													+ Integer
															.toString(pos) + ")");
								
						}

					});
		} else {
			// A null array shows the no_reach_playlist message instead of a list.
			Log.i("log_tag", "[Get PLuginAdapter visibility] data====null");

			Toast toast_err = Toast.makeText(this,
					getString(R.string.no_reach_playlist),
					Toast.LENGTH_SHORT);

			toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
			toast_err.setDuration(0);
			
			
			toast_err.show();

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {

		return super.onOptionsItemSelected(menu);
	}
	


	@SuppressWarnings("unused")
	private TouchInterceptor.DropListener mDropListener =
	    new TouchInterceptor.DropListener() {
	        public void drop(int from, int to) {
		    Log.e("log_tag", "drop TouchInterceptor");
	        }
	    };


	/**
	 * Returns true only when an active network exists and is connected or connecting; any
	 * exception leaves the result false.
	 */
	private boolean netCheckin() {
		// riporta true se c'è connessione
		boolean connect_ = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (cm != null && ni != null
					&& ni.isConnectedOrConnecting()) {
				connect_ = true;

			}
		} catch (Exception e1) {
		}

		return connect_;
	}

	private boolean isIPAdress(String str) {
		Pattern ipPattern = Pattern
				.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
						+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
						+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
						+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
		return ipPattern.matcher(str).matches();
	}
}
