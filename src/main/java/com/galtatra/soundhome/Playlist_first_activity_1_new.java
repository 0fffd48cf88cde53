/*
 * Shows and controls the server's play queue over a Socket.IO connection to port 3000 of the host
 * passed in the "ip" extra. onCreate builds the drawer, the search box and the list; onResume
 * waits up to about 3 seconds for the socket, starts a ProgressThread, sends getState, getUiConfig
 * and getQueue, and registers listeners for pushState, pushUiConfig and pushQueue. pushState
 * replies set the shared play/pause/stop flags, songid, elapsed_int and maxBarValue.
 * ProgressThread reads those fields and posts ticks to handler_pb, which redraws the bar, the time
 * label and the buttons on the UI thread. A search filters the cached queue into a second adapter
 * and tags each hit with its original index, so tapping a hit plays the right queue entry. onStop
 * closes the socket, which also ends the thread's loop.
 */
package com.galtatra.soundhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.socket.emitter.Emitter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Playlist_first_activity_1_new extends Activity {

	String ip_str;
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	/**
	 * Stores the single ip_str string, written once in onCreate.
	 */
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	/**
	 * Volume step in percent; onResume reads it with a default of 1, and the pushUiConfig handler
	 * overwrites both the preference and the field.
	 */
	public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
	/**
	 * Read into room_curr; the values "1" to "5" choose which SETTING_UPDATE_n broadcast is sent
	 * and which new_pb extra the player screen gets.
	 */
	public static final String PREFS_CURRENT = "prefsCurrent";
	/**
	 * Written each time songid is set or changes, from onCreate, Set_Playlist, the drop listener
	 * and both pushState handlers.
	 */
	public static final String PREFS_CURR_SONGID = "prefssongid";
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * onResume reads this key by its literal text; the instruction screen opens on every resume
	 * until the stored value is exactly "one_time".
	 */
	public static final String PREFS_PLAYLIST_INSTRUCTION_ONE_TIME = "prefsPlaylistInstructionOneTime";

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mdrawertitles;
	private Drawer_ListAdapter listAdapter_drawer;

	/**
	 * Spinner looked up again in each AsyncTask's onPreExecute and hidden in its onPostExecute.
	 */
	ProgressBar myProgressBar = null;
	/**
	 * List scroll state saved by Set_Playlist; once set, onResume restores it instead of sending
	 * getQueue.
	 */
	Parcelable state;

	EditText e_search;
	Button search;
	ProgressBar pb;
	/**
	 * Track length in seconds, taken from pushState "duration"; it caps ProgressThread's counting
	 * and scales touch seeking, and 0 turns touch seeking off.
	 */
	int maxBarValue = 0;
	Button play, stop, fw, rw;
	/**
	 * After the first status change exactly one of the three flags is true; any status other than
	 * "play" or "pause" counts as stop.
	 */
	boolean play_stat = false;
	boolean pause_stat = false;
	boolean stop_stat = false;
	/**
	 * True when pushState reports "stream" as "true" or "webradio"; it blocks pause and seeking
	 * and makes the bar indeterminate.
	 */
	boolean isRadio = false;
	/**
	 * Queue position of the current track; it stays -2 only when the intent carries no extras at
	 * all, because getInt gives 0 for a missing key.
	 */
	int songid = -2;
	int songid1 = 0;
	/**
	 * True while filtered search results are shown; the search button then shows the remove icon,
	 * and pressing it or Back restores the full queue.
	 */
	boolean remove = false;
	private MyJSONArrayAdapter_playlist_1_search listAdapter_search;
	private MyJSONArrayAdapter_playlist_1 listAdapter;
	TextView remainduration;
	int height_;
	/**
	 * Last queue array received through pushQueue; both the full adapter and the search filter
	 * read it, and it is null until the first pushQueue.
	 */
	JSONArray data;
	/**
	 * Local volume from 0 to 100; the volume keys change it on key-down and send it on key-up, and
	 * each pushState that carries "volume" overwrites it.
	 */
	int volume_ok = 0;

	SharedPreferences pref;

	int volume_step = 1;

	/**
	 * Volatile because the socket's connect callback writes it on another thread while the UI wait
	 * loop and ProgressThread read it.
	 */
	volatile boolean socket_connected = false;

	Volumio_ms msocket = null;

	/**
	 * Queue list that supports dragging; the drop listener is attached only while the full queue
	 * is shown.
	 */
	private TouchInterceptor mainListView;

	String no_reach_playlist;

	// ///////////////////////////////////////////////////////////

	String room_curr = "";

	/**
	 * Set when a volume key-up sends a level and cleared by every pushState, so at most one volume
	 * send is waiting for a server reply at a time.
	 */
	boolean dontclick = false;

	// ///////////////////////////////////////////////////////////

	private float x1, x2, y1, y2;
	/**
	 * Horizontal distance in pixels that a touch must travel between down and up to count as a
	 * swipe.
	 */
	static final int MIN_DISTANCE = 500;
	/**
	 * Set after a swipe opens another screen, so the next touch event skips swipe detection once.
	 */
	boolean swapped = false;

	// ///////////////////////////////////////////////////////////

	int elapsed_int = 0;
	/**
	 * Last status string seen; together with songid it decides whether a pushState is handled as
	 * "same song" or as a change. elapsed_int beside it holds the current playback position in
	 * whole seconds.
	 */
	String previous_status = "";
	boolean repeat_on = false;
	boolean random_on = false;
	/**
	 * Only used to give each new progress thread a distinct name.
	 */
	int progThread_num = 0;

	// /////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.e("log_tag", "Playlist OnCreate!");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.playlist_activity_drawer);

		// Keeps the soft keyboard hidden at start even though e_search requests focus further
		// down.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		pref = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// Both extras are optional; without extras ip_str stays null and onResume then builds no
		// socket.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			ip_str = bundle.getString("ip");
			songid = bundle.getInt("songid");

		}

		// Row height is one eighth of the screen width, e.g. a 1080 px wide screen gives height_ =
		// 135 px, which the adapters use for row sizes and the list for its scroll offset.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		height_ = width / 8;

		getActionBar().setIcon(R.drawable.logo);

		// ///////////////////////////////////////////////
		// CONNECT TO SOCKET.IO AND LISTEN TO THE CHANNEL
		// ///////////////////////////////////////////////

		if (!socket_connected) {
			// The socket is created here, but the connect listener only raises socket_connected;
			// onResume is what waits for it.
			String server_url = "http://" + ip_str + ":3000";
			msocket = new Volumio_ms(server_url);

			msocket.mSocket.on("connect", new Emitter.Listener() {

				@Override
				public void call(Object... args) {

					socket_connected = true;

				}

			});

		}

		// May be null when no room was ever saved; every room check below tests for null first.
		room_curr = pref.getString(PREFS_CURRENT, null);

		// ////////////////////////////////////////////////////////

		mdrawertitles = getResources().getStringArray(R.array.drawer_list);
		mTitle = mDrawerTitle = getTitle();
		getActionBar().setTitle("PlayQueue");
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		listAdapter_drawer = new Drawer_ListAdapter(this, mdrawertitles);
		mDrawerList.setAdapter(listAdapter_drawer);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		mTitle = mDrawerTitle = getTitle();
		// Opening the drawer shows the activity title and closing it restores "PlayQueue"; both
		// call invalidateOptionsMenu.
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.app_name, /* "open drawer" description for accessibility */
		R.string.about /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {

				super.onDrawerClosed(view);
				getActionBar().setTitle("PlayQueue");
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// ////////////////////////////////////////////////////////

		// Save song id and IP in Shared Preferences

		SharedPreferences.Editor editor_name = pref.edit();
		// Persists the starting songid and the host; the two commits are separate, so each value
		// is written even if the other fails.
		editor_name.putInt(PREFS_CURR_SONGID, songid);
		editor_name.commit();

		editor_name = pref.edit();
		editor_name.putString(PREFS_IP_ARRAY, ip_str);
		editor_name.commit();

		no_reach_playlist = getString(R.string.no_reach_playlist);

		search = (Button) findViewById(R.id.search);
		e_search = (EditText) findViewById(R.id.e_search);
		play = (Button) findViewById(R.id.play);
		stop = (Button) findViewById(R.id.stop);
		fw = (Button) findViewById(R.id.fw);
		rw = (Button) findViewById(R.id.rw);

		pb = (ProgressBar) findViewById(R.id.progressBar);

		// The bar must be clickable for myOnTouchListener to receive the ACTION_UP used for
		// seeking.
		pb.setClickable(true);
		pb.setOnTouchListener(myOnTouchListener);

		remainduration = (TextView) findViewById(R.id.remainduration);

		mainListView = (TouchInterceptor) findViewById(R.id.mainListView);
		// Single-choice mode lets the list mark one row as checked.
		mainListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		if (state != null)
			mainListView.onRestoreInstanceState(state);

		e_search.setFocusableInTouchMode(true);
		e_search.requestFocus();

		// Enter on an empty field restores the full queue and on text filters it; only the Enter
		// key-down is consumed, and every other key returns false so the field handles it.
		e_search.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on Enter key press

					String search_str = e_search.getText().toString();

					// Empty text behaves like the remove button: it clears the search state and
					// rebuilds the full adapter from data.
					if (search_str.compareTo("") == 0) {

						remove = false;
						search.setBackgroundResource(R.drawable.ic_search);
						e_search.setText("");

						if (data != null) {
							listAdapter = new MyJSONArrayAdapter_playlist_1(Playlist_first_activity_1_new.this, height_, data);

							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
							mainListView.setAdapter(listAdapter);
							mainListView.setDropListener(mDropListener);
							// Scrolls so the current track sits (height_*5)/4 pixels below the
							// top, e.g. 168 px when height_ is 135.
							mainListView.setSelectionFromTop(songid, (height_ * 5) / 4);

							mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

									// In the full list the row index equals the queue position, so
									// it is sent to sendplay unchanged.
									new sendplay().execute(Integer.toString(pos));

								}

							});

						}

					} else {

						// With no queue loaded yet, nothing changes and remove stays false.
						if (data != null) {

							remove = true;
							search.setBackgroundResource(R.drawable.ic_remove);

							int len = data.length();
							JSONObject line = null;
							String tit = null;
							String art = null;
							String alb = null;

							// Receives the matching entries in queue order; j counts them for the
							// toast.
							JSONArray new_data = new JSONArray();

							int j = 0;
							// An entry matches when the search text appears, ignoring case, in its
							// name, artist or album; null or missing fields never match, e.g.
							// "beat" matches the artist "The Beatles".
							for (int i = 0; i < len; i++)

							{

								tit = null;
								art = null;
								alb = null;

								try {
									line = data.getJSONObject(i);

									if (!line.isNull("name"))
										tit = line.getString("name");

									if (!line.isNull("artist"))
										art = line.getString("artist");

									if (!line.isNull("album"))
										alb = line.getString("album");

								} catch (JSONException e) {
									e.printStackTrace();
								}

								if (((tit != null && tit.toLowerCase().contains(search_str.toLowerCase())) || (art != null && art.toLowerCase().contains(search_str.toLowerCase())) || (alb != null && alb
										.toLowerCase().contains(search_str.toLowerCase())))) {
									try {
										// Tags the entry with its index in data so a tap on the
										// filtered row plays the right queue item, e.g. a match at
										// index 7 shown as row 0 sends 7.
										line.put("original_position", i);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									new_data.put(line);
									j++;

								}

							}

							String toast_str = getString(R.string.found) + " " + j + " " + getString(R.string.songs);

							Toast toast_err = Toast.makeText(Playlist_first_activity_1_new.this, toast_str, Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
							toast_err.setDuration(Toast.LENGTH_SHORT);
							toast_err.show();

							listAdapter_search = new MyJSONArrayAdapter_playlist_1_search(Playlist_first_activity_1_new.this, height_, new_data);

							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
							mainListView.setAdapter(listAdapter_search);
							// Dragging is switched off here because filtered row indices are not
							// queue positions, and moveQueue expects queue positions.
							mainListView.setDropListener(null);

							mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

									// Maps the tapped filtered row back to its queue index and
									// falls back to the row index when the tag is missing.
									JSONObject original_json_item = null;
									int original_position = pos;

									try {
										original_json_item = (JSONObject) new_data.get(pos);
									} catch (JSONException e) {
										e.printStackTrace();
									}

									if (!original_json_item.isNull("original_position")) {
										try {
											original_position = original_json_item.getInt("original_position");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									// Clears the search state before playing; the filtered adapter
									// stays on screen until a pushState with a new position
									// reinstalls listAdapter.
									remove = false;
									search.setBackgroundResource(R.drawable.ic_search);
									e_search.setText("");

									new sendplay().execute(Integer.toString(original_position));

								}

							});

						}
					}
					return true;
				}
				return false;
			}
		});

		// The button acts as a toggle: while results are shown it restores the full queue,
		// otherwise it filters on the current text, or asks for text when the field is empty.
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Perform action on click

				String search_str = e_search.getText().toString();

				// Same restore path as the empty-Enter case and onBackPressed: rebuild the full
				// adapter, enable dragging and scroll to songid.
				if (remove) {

					remove = false;
					search.setBackgroundResource(R.drawable.ic_search);
					e_search.setText("");

					if (data != null) {
						listAdapter = new MyJSONArrayAdapter_playlist_1(Playlist_first_activity_1_new.this, height_, data);

						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
						mainListView.setAdapter(listAdapter);
						mainListView.setDropListener(mDropListener);
						mainListView.setSelectionFromTop(songid, (height_ * 5) / 4);

						mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

								new sendplay().execute(Integer.toString(pos));

							}

						});

					}

				} else {

					// Runs the same filtering as the Enter handler; with an empty field the else
					// branch only shows the ins_txt prompt.
					if (!(search_str == null) && !(search_str.compareTo("") == 0)) {

						if (data != null) {

							remove = true;
							search.setBackgroundResource(R.drawable.ic_remove);

							int len = data.length();
							JSONObject line = null;
							String tit = null;
							String art = null;
							String alb = null;

							JSONArray new_data = new JSONArray();

							int j = 0;
							for (int i = 0; i < len; i++)

							{

								tit = null;
								art = null;
								alb = null;

								try {
									line = data.getJSONObject(i);

									if (!line.isNull("name"))
										tit = line.getString("name");

									if (!line.isNull("artist"))
										art = line.getString("artist");

									if (!line.isNull("album"))
										alb = line.getString("album");

								} catch (JSONException e) {
									e.printStackTrace();
								}

								if (((tit != null && tit.toLowerCase().contains(search_str.toLowerCase())) || (art != null && art.toLowerCase().contains(search_str.toLowerCase())) || (alb != null && alb
										.toLowerCase().contains(search_str.toLowerCase())))) {
									try {
										line.put("original_position", i);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									new_data.put(line);
									j++;

								}

							}

							String toast_str = getString(R.string.found) + " " + j + " " + getString(R.string.songs);

							Toast toast_err = Toast.makeText(Playlist_first_activity_1_new.this, toast_str, Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
							toast_err.setDuration(Toast.LENGTH_SHORT);
							toast_err.show();

							listAdapter_search = new MyJSONArrayAdapter_playlist_1_search(Playlist_first_activity_1_new.this, height_, new_data);

							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
							mainListView.setAdapter(listAdapter_search);
							mainListView.setDropListener(null);

							mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

									JSONObject original_json_item = null;
									int original_position = pos;

									try {
										original_json_item = (JSONObject) new_data.get(pos);
									} catch (JSONException e) {
										e.printStackTrace();
									}

									if (original_json_item != null && !original_json_item.isNull("original_position")) {
										try {
											original_position = original_json_item.getInt("original_position");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									remove = false;
									search.setBackgroundResource(R.drawable.ic_search);
									e_search.setText("");

									new sendplay().execute(Integer.toString(original_position));

								}

							});

						}

					} else {
						// Shown when the button is pressed with an empty field while the full list
						// is displayed.
						Toast toast_err = Toast.makeText(Playlist_first_activity_1_new.this, R.string.ins_txt, Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
						toast_err.setDuration(Toast.LENGTH_SHORT);
						toast_err.show();
					}
				}

			}
		});

		// ////////////////////////////////////////
		// Send LISTENER FOR PROGRESS BAR UPDATE!
		// ////////////////////////////////////////

		handler_pb = new Handler() {
			public void handleMessage(Message msg) {

				// "indeterminate" is 1 for a stream without a known length and 0 for a normal
				// tick; "total" is the elapsed seconds to show.
				int ind = msg.getData().getInt("indeterminate");
				int progress = msg.getData().getInt("total");

				pb.setMax(maxBarValue);

				// When stopped, the bar goes back to zero, the transport buttons are greyed, the
				// thread is stopped and call watching ends.
				if (stop_stat) {
					pb.setIndeterminate(false);
					pb.setProgress(0);
					progThread.setElapsed(0);
					elapsed_int = 0;
					play.setBackgroundResource(R.drawable.ic_play_small);
					rw.setBackgroundResource(R.drawable.ic_rew_grey);
					fw.setBackgroundResource(R.drawable.ic_fw_grey);
					stop.setBackgroundResource(R.drawable.widg_ic_stop_grey);
					progThread.setState(ProgressThread.DONE);
					progThread.setStateprogress(ProgressThread.DONE);
					// Call watching is on only while playing, so an incoming ring triggers pause
					// only when there is something to pause.
					TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					if (mgr != null) {
						mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
					}
					remainduration.setText("00:00/" + durationcalculation(maxBarValue));

				} else {
					if (play_stat) {
						play.setBackgroundResource(R.drawable.ic_pause_small);
						fw.setBackgroundResource(R.drawable.ic_fw);
						rw.setBackgroundResource(R.drawable.ic_rew);
						stop.setBackgroundResource(R.drawable.widg_ic_stop);
						// Radio uses a grey pause icon because pause is refused for streams in the
						// play button handler.
						if (isRadio)
							play.setBackgroundResource(R.drawable.ic_pause_small_grey);
						else
							play.setBackgroundResource(R.drawable.ic_pause_small);

						TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						if (mgr != null) {
							mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
						}
					} else {
						// When paused, the icons switch and the thread is set to DONE until the
						// next pushState sets it to RUNNING.
						if (pause_stat) {
							play.setBackgroundResource(R.drawable.ic_play_small);
							fw.setBackgroundResource(R.drawable.ic_fw);
							rw.setBackgroundResource(R.drawable.ic_rew);
							stop.setBackgroundResource(R.drawable.widg_ic_stop);
							progThread.setState(ProgressThread.DONE);
							progThread.setStateprogress(ProgressThread.DONE);
							TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							if (mgr != null) {
								mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
							}
						}

					}

				}

				// A normal tick while playing: clear the indeterminate mode, then move the bar and
				// the label to the new position.
				if ((ind == 0) && (!stop_stat) && (!pause_stat)) {
					Handler uiHandler = new Handler(Looper.getMainLooper());
					uiHandler.post(new Runnable() {
						@SuppressLint("NewApi")
						public void run() {
							pb.setIndeterminate(false);
							pb.postInvalidate();
						}
					});

					pb.setProgress(progress);
					progThread.setElapsed(progress);
					// Label format is elapsed/total, e.g. progress 75 with maxBarValue 245 gives
					// "01:15/04:05".
					remainduration.setText(durationcalculation(progress) + "/" + durationcalculation(maxBarValue));

				} else {
					if ((ind == 1) && (!stop_stat) && (!pause_stat)) {

						// For a stream, maxBarValue ends at 0 after the bar's max is set to 100;
						// this stops ProgressThread's counting and turns touch seeking off until a
						// new duration arrives.
						maxBarValue = 100;
						pb.setMax(maxBarValue);
						elapsed_int = 0;
						remainduration.setText("--:--/--:--");
						maxBarValue = 0;

						Handler uiHandler = new Handler(Looper.getMainLooper());
						uiHandler.post(new Runnable() {
							@SuppressLint("NewApi")
							public void run() {
								pb.setIndeterminate(true);
								pb.postInvalidate();
								remainduration.setText("--:--/--:--");

							}
						});

					}
				}
			}
		};

	}

	// ////////////////////////////////////////////

	@Override
	protected void onResume() {

		Log.e("log_tag", "Playlist OnResume!");

		super.onResume();

		pref = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// Picks up a volume step that may have been saved by an earlier pushUiConfig reply.
		volume_step = pref.getInt(PREFS_VOLUME_STEP, 1);
		Log.e("log_tag", "vol_step_playlist: " + volume_step);

		String curr_version = getString(R.string.ver);

		// /////////////////////////////////////////////////////
		// Show the playlist instructions until dismissed for good
		// /////////////////////////////////////////////////////

		if (pref != null) {
			// Opens Playlist_instruction on each resume until that screen stores "one_time" under
			// this key.
			String instruction_one_time = pref.getString("prefsPlaylistInstructionOneTime", null);
			if (instruction_one_time == null || instruction_one_time.compareTo("one_time") != 0) {
				// then engage instruction
				Intent intent_ = new Intent(this, Playlist_instruction.class);
				startActivity(intent_);
			}
		}

		// ///////////////////////////////////////////////////////////

		if (netCheckin()) {

			getActionBar().setTitle("PlayQueue");

			// Any drawer left open before the activity was paused is closed.
			mDrawerLayout.closeDrawers();

			// A missing host becomes "", which skips the reconnect below.
			if (ip_str == null)
				ip_str = "";
			else {
				// Reconnects after onStop, which closes the socket and clears socket_connected;
				// any old socket object is closed before it is replaced.
				if (!socket_connected && ip_str.compareTo("") != 0) {

					if (msocket != null)
						msocket.Close_volumio_ms();

					String server_url = "http://" + ip_str + ":3000";
					msocket = new Volumio_ms(server_url);

					msocket.mSocket.on("connect", new Emitter.Listener() {

						@Override
						public void call(Object... args) {

							socket_connected = true;

						}

					});

				}
			}

			// Wait up to about 3 seconds for the socket to connect
			int timer_socket = 0;
			boolean exit = false;
			// Blocks the UI thread in 100 ms sleeps; timer_socket passes 3000 after 31 steps (3100
			// ms), and the code continues whether or not the socket connected.
			while (!exit && !socket_connected) {

				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				timer_socket += 100;
				if (timer_socket > 3000)
					exit = true;
			}

			// //////////////////////////////
			// Create Thread for progressbar
			// ///////////////////////////////

			if (progThread != null && progThread.isAlive()) {
				// A thread that is still alive is reused; a new one is needed after onStop,
				// because the thread's loop ends once socket_connected is false.
				Log.i("log_tag", "progThread is alive");
			} else {
				if (progThread != null)
					progThread.interrupt();

				// The thread posts through handler_pb, so onCreate must have created it first.
				progThread = new ProgressThread(handler_pb);
				progThread.setName("progThread-" + progThread_num);
				progThread_num++;
				progThread.start();

			}

			// Sends getState; the server answers with a pushState event.
			check_volume();

			// /*------------------------------------------------------
			// /*-------------------------------------------------------------------------
			// / OnResume.check_state
			// /------------------------------------------------------------------------
			// */

			msocket.mSocket.on("pushState", new Emitter.Listener() {

				@Override
				public void call(Object... args) {

					// Any server state push frees the volume keys to send again.
					dontclick = false;

					JSONObject reply = (JSONObject) args[0];
					String status;
					String songid_str;
					String repeat_str;
					String random_str;
					String volume_str;
					String elapsed_str;
					String duration_str;
					int curr_elapsed_int = 0;

					try {

						Log.i("log_tag", "pushState received - songid: " + songid + " - reply.getInt(position): " + reply.optString("position"));

						// Same song means the same status as before and either no position or the
						// same songid; e.g. previous "play", songid 3, reply "play" with position
						// "3" takes this path, while position "4" takes the else path.
						if ((reply.getString("status").compareTo(previous_status) == 0)
								&& ((reply.isNull("position")) || (songid == Integer.parseInt(reply.getString("position"))))) {

							Log.i("log_tag", "else no different song");

							elapsed_str = null;
							if (!reply.isNull("seek")) {
								elapsed_str = reply.getString("seek");
							}

							if (!(elapsed_str == null) && !(elapsed_str.compareTo("") == 0)) {
								// "seek" is in milliseconds, e.g. "75400" becomes 75 seconds.
								curr_elapsed_int = ((int) Float.parseFloat(elapsed_str)) / 1000;
							}

							Log.i("log_tag", "progress current :" + curr_elapsed_int + " -/$% - previous progress: " + elapsed_int);

							// Resyncs only while playing and only on drift; setting RUNNING lets
							// the thread count on from the new elapsed_int.
							if (play_stat && (elapsed_int != curr_elapsed_int)) {

								Log.e("log_tag", "elapsed_int!=curr_elapsed_int && in play_stat");

								elapsed_int = curr_elapsed_int;
								Log.i("log_tag", "OnResume - PushState received SAME song/status and ProgThread on RUNNING");
								progThread.setState(ProgressThread.RUNNING);
							}

							// ////////////////////////////////
							// GET RANDOM/REPEAT STATE
							// ////////////////////////////////

							if (repeat_on) {
								// In this path a flag flips only on an explicit opposite string,
								// so a missing or unexpected value keeps the current state.
								if (!reply.isNull("repeat")) {
									repeat_str = reply.getString("repeat");
									if (repeat_str != null && (repeat_str.compareTo("false") == 0)) {
										repeat_on = false;

									}
								}
							} else {
								if (!reply.isNull("repeat")) {
									repeat_str = reply.getString("repeat");
									if (repeat_str != null && (repeat_str.compareTo("true") == 0)) {
										repeat_on = true;

									}
								}
							}

							if (random_on) {
								if (!reply.isNull("random")) {
									random_str = reply.getString("random");
									if (random_str != null && (random_str.compareTo("false") == 0)) {
										random_on = false;

									}
								}

							} else {
								if (!reply.isNull("random")) {
									random_str = reply.getString("random");
									if (random_str != null && (random_str.compareTo("true") == 0)) {
										random_on = true;

									}
								}

							}

							// ////////////////////////////////

							if (!reply.isNull("volume")) {
								volume_str = reply.getString("volume");

							} else
								volume_str = null;

							// An empty or missing volume keeps the local value.
							if (!(volume_str == null) && !(volume_str.compareTo("") == 0))
								volume_ok = Integer.parseInt(volume_str);

							// Rooms "1" to "5" each have their own SETTING_UPDATE_n action; null
							// or any other value sends nothing.
							if ((room_curr != null)) {

								if (room_curr.compareTo("1") == 0) {
									Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
									sendBroadcast(initialUpdateIntent);
								} else {
									if (room_curr.compareTo("2") == 0) {
										Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
										sendBroadcast(initialUpdateIntent);
									} else {
										if (room_curr.compareTo("3") == 0) {
											Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
											sendBroadcast(initialUpdateIntent);
										} else {
											if (room_curr.compareTo("4") == 0) {
												Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
												sendBroadcast(initialUpdateIntent);
											} else {
												if (room_curr.compareTo("5") == 0) {
													Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_5");
													sendBroadcast(initialUpdateIntent);

												}
											}

										}

									}

								}
							}

						} else {

							// Change path: status or position differs from what was last seen.
							status = reply.getString("status");

							// The flags change only when the status string changes; otherwise they
							// keep their values.
							if (status.compareTo(previous_status) != 0) {

								previous_status = reply.getString("status");

								if (status.compareTo("play") == 0) {
									stop_stat = false;
									pause_stat = false;
									play_stat = true;
								} else {
									if (status.compareTo("pause") == 0) {
										stop_stat = false;
										pause_stat = true;
										play_stat = false;
									} else {
										stop_stat = true;
										pause_stat = false;
										play_stat = false;
									}
								}

							}

							// A new position is persisted, and listAdapter is reinstalled on the
							// UI thread so the list scrolls to and marks the new current track.
							if ((!reply.isNull("position")) && (songid != Integer.parseInt(reply.getString("position")))) {
								Log.e("log_tag", "different songid");
								songid = Integer.parseInt(reply.getString("position"));
								songid1 = songid;

								Editor editor_name = pref.edit();
								editor_name.putInt(PREFS_CURR_SONGID, songid);
								editor_name.commit();

								// Re-Init Playlist Adapter in Layout only if
								// effective change to avoid multiple redraws...

								runOnUiThread(new Runnable() {
									public void run() {

										// Also replaces a filtered adapter that may still be on
										// screen after a tap on a search hit.
										mainListView.setAdapter(listAdapter);
										mainListView.setDropListener(mDropListener);
										mainListView.setSelectionFromTop(songid, (height_ * 5) / 4);
										mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
												new sendplay().execute(Integer.toString(pos));
											}
										});

									}
								});

							}

							// An empty "duration" counts as missing, so maxBarValue keeps its
							// previous value.
							if (!reply.isNull("duration")) {
								duration_str = reply.getString("duration");

								if (duration_str.length() < 1)
									duration_str = null;

							} else
								duration_str = null;

							if (!(duration_str == null))
								maxBarValue = Integer.parseInt(duration_str);

							// ////////// IS THE TRACK PLAYING A RADIO ?

							if (!reply.isNull("uri") && (reply.getString("uri").length() >= 4)) {
								if (reply.isNull("stream")) {
									// stream
									// true/false/webradio/<null>

								} else {
									Log.i("log_tag", "reply  : " + reply);
									Log.i("log_tag", "PLAYLIST 01 - reply - stream: : " + reply.getString("stream"));
									if ((reply.getString("stream").compareTo("true") == 0) || (reply.getString("stream").compareTo("webradio") == 0))
										isRadio = true;
									else
										isRadio = false;
								}
							}

							elapsed_str = null;

							// Sets elapsed_int directly from "seek" (milliseconds to seconds) so
							// the thread starts counting from the server's position.
							if (!reply.isNull("seek")) {
								elapsed_str = reply.getString("seek");
								if (!(elapsed_str == null)) {
									elapsed_int = (int) Float.parseFloat(elapsed_str);
									elapsed_int /= 1000;
								}

							}

							// Streams may come without a position, in which case songid is kept.
							if (!reply.isNull("position")) {

								songid_str = reply.getString("position");
								songid = Integer.parseInt(songid_str);

							} else {
								Log.e("log_tag", "PushState reply from Volumio for WebRadio without position!");

							}

							// In this path repeat and random are set straight from the reply:
							// "true" sets them and any other string clears them.
							if (!reply.isNull("repeat")) {
								repeat_str = reply.getString("repeat");
								if (repeat_str != null && (repeat_str.compareTo("true") == 0))
									repeat_on = true;
								else
									repeat_on = false;
							}

							if (!reply.isNull("random")) {
								random_str = reply.getString("random");
								if (random_str != null && (random_str.compareTo("true") == 0))
									random_on = true;
								else
									random_on = false;
							}

							if (!reply.isNull("volume")) {
								volume_str = reply.getString("volume");
							} else
								volume_str = null;

							if (!(volume_str == null) && !(volume_str.compareTo("") == 0))
								volume_ok = Integer.parseInt(volume_str);

							Log.i("log_tag", "OnResume - PushState received Different song/status and ProgThread on RUNNING");
							// RUNNING wakes ProgressThread's inner loop, which then acts on the
							// flags set above.
							progThread.setState(ProgressThread.RUNNING);
						}

					} catch (JSONException e) {
						Log.e("log_tag", "1 - Error on sending \"getState\" command: " + e);
						e.printStackTrace();
					}

				}

			});

			// ////////////////////////////////////////////////////////////////////////////
			// OBTAIN VOLUME STEP
			// ////////////////////////////////////////////////////////////////////////////

			JSONObject function_get_options = null;
			try {
				// Asks for the audio output settings page; the reply arrives as pushUiConfig and
				// holds the volume step.
				function_get_options = new JSONObject("{\"page\":" + "\"audio_interface/alsa_controller\"}");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msocket.attemptSend("getUiConfig", function_get_options);

			msocket.mSocket.on("pushUiConfig", new Emitter.Listener() {

				@Override
				public void call(Object... args) {

					JSONArray sections = null;
					JSONArray content = null;
					// Finds the section with id "volume_options", then its content entry with id
					// "volumesteps", and reads value.value as an int; e.g. "5" makes each volume
					// key press change volume_ok by 5.
					JSONObject temp = (JSONObject) args[0];
					int vol_step_current;

					try {

						if (!temp.isNull("sections"))
							sections = temp.getJSONArray("sections");

						for (int i = 0; i < sections.length(); i++) {

							if (!sections.getJSONObject(i).isNull("id") && (sections.getJSONObject(i).getString("id").compareTo("volume_options") == 0)) {

								content = sections.getJSONObject(i).getJSONArray("content");
								// Setting i to the length ends the loop after the first match.
								i = sections.length();

							}
						}

						if (!(content == null)) {

							for (int i = 0; i < content.length(); i++) {

								if (!content.getJSONObject(i).isNull("id") && (content.getJSONObject(i).getString("id").compareTo("volumesteps") == 0)) {

									// Saved to preferences so the next onResume starts with this
									// step before the server answers.
									vol_step_current = Integer.parseInt(content.getJSONObject(i).getJSONObject("value").getString("value"));

									pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
									Editor editor_popup = pref.edit();
									editor_popup.putInt(PREFS_VOLUME_STEP, vol_step_current);
									editor_popup.commit();

									volume_step = vol_step_current;

									i = content.length();

								}

							}

						}

					} catch (JSONException e) {
						Log.e("log_tag", "Error on sending \"getUiConfig\" command: " + e);
						e.printStackTrace();
						// Toasts must run on the UI thread because this callback runs on the
						// socket's thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast toast_err = Toast.makeText(Playlist_first_activity_1_new.this, "Error on getting volume steps!", Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.show();
							}
						});

					}

				}

			});

			// /*------------------------------------------------------
			// /*-------------------------------------------------------
			// / OnResume.updatep (GET PLAYLIST CONTENT)
			// ------------------------------------------------------*/

			if (remove) {
				// Clears a search left open before the pause; the list itself is rebuilt only when
				// pushQueue arrives.
				remove = false;
				search.setBackgroundResource(R.drawable.ic_search);
				e_search.setText("");

			}

			// After the first queue load, a resume restores the saved scroll state instead of
			// asking for the queue again; any pushQueue the server sends still refreshes the list.
			if (state != null)
				mainListView.onRestoreInstanceState(state);
			else
				msocket.attemptSend("getQueue");

			msocket.mSocket.on("pushQueue", new Emitter.Listener() {

				@Override
				public void call(Object... args) {

					// Replaces the cached queue, which is used by the adapters and by search
					// filtering.
					data = (JSONArray) args[0];

					runOnUiThread(new Runnable() {
						public void run() {

							Set_Playlist();

						}
					});

				}

			});

			// //////////
			// PLAY
			// /////////

			play.setOnClickListener(new View.OnClickListener() {
				// From pause or stop it sends play and waits for one pushToastMessage; while
				// playing it sends pause, except for streams, which only get a toast.
				public void onClick(View v) {

					if (pause_stat || stop_stat) {

						msocket.attemptSend("play");

						// ///////////////////////////////////////////////////////
						// Wait for the server's toast message to report the result
						// ///////////////////////////////////////////////////////

						msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {

							@Override
							public void call(Object... args) {

								// The listener removes itself on the first toast message of any
								// type, and a non-success reply or a parse error shows
								// no_reach_off.
								JSONObject reply = (JSONObject) args[0];

								try {

									if ((reply.getString("type").compareTo("success") == 0)) {
										msocket.mSocket.off("pushToastMessage");
									} else {
										msocket.mSocket.off("pushToastMessage");
										runOnUiThread(new Runnable() {
											public void run() {
												Toast toast_err = Toast.makeText(Playlist_first_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
												toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
												toast_err.show();
											}
										});
									}

								} catch (JSONException e) {
									Log.e("log_tag", "02 Error on sending play command: " + e);
									e.printStackTrace();

									msocket.mSocket.off("pushToastMessage");
									runOnUiThread(new Runnable() {
										public void run() {
											Toast toast_err = Toast.makeText(Playlist_first_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
											toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
											toast_err.show();
										}
									});

								}

							}

						});

					} else {

						// Streams cannot be paused here, so only an info toast is shown.
						if (!isRadio)
							msocket.attemptSend("pause");
						else
							runOnUiThread(new Runnable() {
								public void run() {
									Toast toast_err = Toast.makeText(Playlist_first_activity_1_new.this, "Volumio is not supporting Pause for WebRadio", Toast.LENGTH_SHORT);
									toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
									toast_err.show();
								}
							});

					}

				}

			});

			// //////////
			// STOP
			// //////////

			stop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The UI is reset at once without waiting for the server; the next pushState
					// with status "stop" sets stop_stat.
					msocket.attemptSend("stop");
					runOnUiThread(new Runnable() {
						public void run() {

							play.setBackgroundResource(R.drawable.ic_play_small);
							rw.setBackgroundResource(R.drawable.ic_rew_grey);
							fw.setBackgroundResource(R.drawable.ic_fw_grey);
							stop.setBackgroundResource(R.drawable.widg_ic_stop_grey);
							progThread.setState(ProgressThread.DONE);
							progThread.setStateprogress(ProgressThread.DONE);
							Log.i("log_tag", "[playlist] - stop pressed - ProgThread stopped");
							pb.setIndeterminate(false);
							pb.setProgress(0);
							progThread.setElapsed(0);
							elapsed_int = 0;

						}
					});

					// Call watching ends because there is nothing left to pause.
					TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					if (mgr != null) {
						mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
					}

				}

			});

			// //////////
			// FW
			// /////////

			fw.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Ignored when stopped. While playing it stops the counter first, so the old
					// track's ticks end before the next pushState restarts them.
					if (!stop_stat) {

						if (!pause_stat) {
							Log.i("log_tag", "[playlist] - FW pressed - ProgThread stopped");
							progThread.setState(ProgressThread.DONE);
							progThread.setStateprogress(ProgressThread.DONE);
						}

						runOnUiThread(new Runnable() {
							public void run() {

								pb.setProgress(0);
								elapsed_int = 0;
								progThread.setElapsed(0);

							}
						});

						msocket.attemptSend("next");

					}

				}

			});

			// //////////
			// RW
			// /////////

			rw.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Tracks reset the bar and send prev only when not stopped; streams send prev
					// even when stopped and leave the bar as it is.
					if (!stop_stat && !isRadio) {
						runOnUiThread(new Runnable() {
							public void run() {

								pb.setProgress(0);
								elapsed_int = 0;
								progThread.setElapsed(0);

							}
						});

						msocket.attemptSend("prev");

					} else if (isRadio) {

						msocket.attemptSend("prev");

					}
				}

			});

		} else {

			// No Wifi connection

			Toast toast_err = Toast.makeText(this, getString(R.string.no_conn_msg), Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
			toast_err.setDuration(Toast.LENGTH_SHORT);
			toast_err.show();

			// Without Wi-Fi the start screen is opened; this activity stays in the back stack.
			Intent myIntent_ = new Intent(Playlist_first_activity_1_new.this, Start_activity.class);
			Playlist_first_activity_1_new.this.startActivity(myIntent_);

		}
	}

	// /*------------------------------------------------------
	// /*-------------------------------------------------------
	// / TELEPHON incoming
	// ------------------------------------------------------*/

	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@SuppressLint("NewApi")
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only registered while playing, so this simulated tap runs the play handler's pause
			// branch, or the stream toast for radio.
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				play.callOnClick(); // to press pause
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	// /*------------------------------------------------------------------------------------------------------
	// /*----------------------------------------------------------------------------------
	// / MENU
	// ----------------------------------------------------------------------------------*/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.playlist_update, menu);

		// ///////////////////
		// Update title color
		// ///////////////////

		MenuItem liveitem = menu.findItem(R.id.clear_list);
		// Sets each menu title in white through a span over its whole text.
		SpannableString s = new SpannableString(liveitem.getTitle().toString());
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
		liveitem.setTitle(s);

		MenuItem liveitem2 = menu.findItem(R.id.pl_from_queue);
		SpannableString s2 = new SpannableString(liveitem2.getTitle().toString());
		s2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s2.length(), 0);
		liveitem2.setTitle(s2);

		return true;
	}

	// ///////////////////////////////////////////////////////////////////
	// Detects (and manages it) the selected item (clear-list, save queue) from the Menu
	// ////////////////////////////////////////////////////////////////////

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The drawer toggle handles the home icon first; other items fall through to the switch.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {

		case R.id.clear_list:
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			// Clearing the queue needs confirmation; the dialog cannot be cancelled, and "no" just
			// closes it.
			alt_bld.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setTitle(R.string.clear_title).setMessage(R.string.really_clear)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							new clear_all().execute("all");

						}
					}).setNegativeButton(R.string.no, null).show();

			break;

		case R.id.pl_from_queue:

			// The dialog uses a custom layout with one text field for the new playlist name.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final View myView = getLayoutInflater().inflate(R.layout.add_new_pl_alertdialog, null);

			builder.setTitle(R.string.new_playlist_file).setMessage(getString(R.string.pl_new_msg_alert)).setCancelable(true)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							EditText e_psk = (EditText) myView.findViewById(R.id.edit_new_pl);
							String pl_name = e_psk.getText().toString();
							// With an empty name the dialog closes and the prompt is shown as a
							// toast.
							if (pl_name == null || pl_name.compareTo("") == 0) {

								dialog.cancel();

								Toast toast_err = Toast.makeText(Playlist_first_activity_1_new.this, getString(R.string.pl_new_msg_alert), Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();

								builder.setView(myView);
								builder.create();

							} else {

								dialog.cancel();
								// Spaces become underscores before URL encoding, e.g. "My Mix"
								// becomes "My_Mix".
								pl_name = pl_name.replaceAll(" ", "_");
								try {
									pl_name = URLEncoder.encode(pl_name, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								new start_add_pl().execute(ip_str, pl_name);

							}

						}
					});

			builder.setView(myView);
			AlertDialog alert = builder.create();
			alert.setIcon(R.drawable.ic_playlist);
			alert.show();

			break;

		}
		return super.onOptionsItemSelected(item);

	}

	// ////////////////////////////////////////////////////////////////////////
	// Populate the list with data coming from Volumio
	// ////////////////////////////////////////////////////////////////////////

	private void Set_Playlist() {

		// Builds the full queue view: persists songid, installs a new adapter, enables dragging
		// and scrolls to the current track; with no data it only toasts.
		if (data != null) {

			Editor editor_name = pref.edit();
			editor_name.putInt(PREFS_CURR_SONGID, songid);
			editor_name.commit();

			listAdapter = new MyJSONArrayAdapter_playlist_1(Playlist_first_activity_1_new.this, height_, data);
			mainListView.setAdapter(listAdapter);
			mainListView.setDropListener(mDropListener);
			mainListView.setSelectionFromTop(songid, (height_ * 5) / 4);

			mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

					new sendplay().execute(Integer.toString(pos));
				}

			});

			// Saving the state here makes later onResume calls restore it instead of sending
			// getQueue.
			state = mainListView.onSaveInstanceState();

		} else {
			Log.i("log_tag", "[GetPlaylist] data====null");
			Toast toast_err = Toast.makeText(this, no_reach_playlist, Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
			toast_err.setDuration(Toast.LENGTH_SHORT);
			toast_err.show();

		}

	}

	// ////////////////////////////////////////////////////////////////////////////////
	// Set the drop listener in order to EXECUTE the MOVE of items in PLAY QUEUE
	// ///////////////////////////////////////////////////////////////////////////////

	private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
		// Sends moveQueue, then moves songid locally so it still points at the playing track
		// before the server confirms.
		public void drop(int from, int to) {

			Log.e("log_tag", "drop TouchInterceptor");

			JSONObject function_move = null;
			try {
				function_move = new JSONObject("{\"from\":" + from + "," + "\"to\":" + to + "}");
			} catch (JSONException e1) {
				Log.e("log_tag", "error on JSON function_move:" + e1);
				e1.printStackTrace();
			}

			Log.e("log_tag", "function_move:" + function_move);

			if (!(function_move == null)) {

				msocket.attemptSend("moveQueue", function_move);
				// With songid 5: from 5 to 2 gives 2; from 2 to 7 gives 4; from 8 to 3 gives 6;
				// from 2 to 4 leaves 5.
				if (from == songid) {
					songid = to;
				} else {
					if (from < songid) {
						if (to >= songid)
							songid = songid - 1;
					} else {
						if (to <= songid)
							songid = songid + 1;
					}
				}
				
				Editor editor_name = pref.edit();
				editor_name.putInt(PREFS_CURR_SONGID, songid);
				editor_name.commit();
				
			} else
				Log.e("log_tag", "JSON function to function_play is null!");

		}

	};

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// MANAGE CLICK ON ITEMS
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	protected void onListItemClick(View v, int pos, long id) {
	}

	/**
	 * Returning true marks a long press as consumed.
	 */
	protected boolean onLongListItemClick(View v, int pos, long id) {
		return true;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Drawer Activity Setting
	// //////////////////////////////////////////////////////////////////////////
	//
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// Forwards the drawer row index to selectItem.
			selectItem(position);
		}
	}

	/** Opens the screen chosen in the drawer */
	private void selectItem(int position) {
		// The index must be inside mdrawertitles; index 1 is this screen, so it only closes the
		// drawer and resets the title, and every other listed index opens a screen.
		setTitle(mdrawertitles[position]);

		switch (position) {
		case 0:
			mDrawerLayout.closeDrawers();
			startPalyer(position);
			break;

		case 1:
			mDrawerLayout.closeDrawers();
			getActionBar().setTitle("PlayQueue");
			break;
		case 2:
			mDrawerLayout.closeDrawers();
			startDatabase(position);
			break;

		case 3:
			mDrawerLayout.closeDrawers();
			startWebRadio(position);
			break;

		case 4:
			mDrawerLayout.closeDrawers();
			startMediaserver(position);
			break;
		case 5:
			mDrawerLayout.closeDrawers();
			startYoutube(position);
			break;
		case 6:
			mDrawerLayout.closeDrawers();
			startSettings(position);
			break;
		case 7:
			mDrawerLayout.closeDrawers();
			startPlugin(position);
			break;
		case 8:
			mDrawerLayout.closeDrawers();
			startNewPlugin(position);
			break;
		case 9:
			mDrawerLayout.closeDrawers();
			startQobuz(position);
			break;
		case 10:
			mDrawerLayout.closeDrawers();
			startTidal(position);
			break;
		case 11:
			mDrawerLayout.closeDrawers();
			startDonation(position);
			break;
		default:
			break;
		}
		// Highlight the selected item and close the drawer
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	private void startPalyer(int position) {

		Intent intent = new Intent(this, Player_activity_1_new.class);
		intent.putExtra("ip", ip_str);

		// Rooms "1" to "5" give the same number as new_pb; null or any other value gives 1.
		if (room_curr == null || room_curr.compareTo("1") == 0)
			intent.putExtra("new_pb", 1);
		else {
			if (room_curr.compareTo("2") == 0)
				intent.putExtra("new_pb", 2);
			else {
				if (room_curr.compareTo("3") == 0)
					intent.putExtra("new_pb", 3);
				else {
					if (room_curr.compareTo("4") == 0)
						intent.putExtra("new_pb", 4);
					else {
						if (room_curr.compareTo("5") == 0)
							intent.putExtra("new_pb", 5);
						else {
							intent.putExtra("new_pb", 1);

						}
					}
				}
			}
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Database, web radio and the other screens get the current host and songid as extras.
	 */
	private void startDatabase(int position) {
		Intent database = new Intent(this, Datbase_first_activity_1_new.class);
		database.putExtra("ip", ip_str);
		database.putExtra("songid", songid);
		startActivity(database);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void startWebRadio(int position) {

		Intent intent = new Intent(this, Webradio_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void startMediaserver(int position) {
		Intent intent = new Intent(this, Mediaserver_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void startYoutube(int position) {
		Intent intent = new Intent(this, Youtube_album_activity_1_new_grid.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void startSettings(int position) {

		Intent intent = new Intent(this, Settings_first_activity_drawer.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	private void startPlugin(int position) {

		Intent intent = new Intent(this, Plugin_installed_first_activity.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void startNewPlugin(int position) {
		Intent intent = new Intent(this, Plugin_search_first_activity_drawer.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void startQobuz(int position) {

		Intent intent = new Intent(this, QOBUZ_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	private void startTidal(int position) {

		Intent intent = new Intent(this, TIDAL_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	// ///////////////////////////

	private void startDonation(int position) {

		// Opens a store listing through ACTION_VIEW; this requires an app that can handle that
		// URI.
		Intent intent_donate = new Intent(Intent.ACTION_VIEW);

		intent_donate.setData(Uri.parse("market://details?id=com.galtatra.soundhome.donation"));
		startActivity(intent_donate);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	// //////////////////////////////////////////////////////////////////
	// TITOLI
	// /////////////////////////////////////////////////////////////////

	@Override
	public void setTitle(CharSequence title) {
		// Stores the title and shows it in the action bar instead of the window title.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	// //////////////////////////////////////////////////////////////////
	//
	// Called whenever we call invalidateOptionsMenu()
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Runs after onRestoreInstanceState.
		super.onPostCreate(savedInstanceState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Activity's configuration changed from landscape to portrait or vice
		// versa
		mDrawerToggle.onConfigurationChanged(newConfig);

	}

	// //////////////////////////////////////////////////////
	//
	// KEYBOARD MANAGEMENT
	// /////////////////////////////////////////////////////

	@Override
	public void onBackPressed() {

		// Back only closes an open search and restores the full queue; the super method is not
		// called, so Back never leaves this screen.
		if (remove) {
			remove = false;
			search.setBackgroundResource(R.drawable.ic_search);
			e_search.setText("");

			if (data != null) {
				listAdapter = new MyJSONArrayAdapter_playlist_1(Playlist_first_activity_1_new.this, height_, data);

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
				mainListView.setAdapter(listAdapter);
				mainListView.setDropListener(mDropListener);
				mainListView.setSelectionFromTop(songid, (height_ * 5) / 4);

				mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

						new sendplay().execute(Integer.toString(pos));
					}

				});

			}
		}
	}

	// //////////////////////////////////////////////////
	// Time Calculation from seconds to minuts:seconds
	// //////////////////////////////////////////////////

	public static String calculateTime(int totalSeconds) {
		// Minutes are not wrapped into hours, e.g. 3725 seconds gives "62:05", and 65 gives
		// "01:05".
		int seconds = totalSeconds % 60;
		int totalMinutes = totalSeconds / 60;
		int minutes = totalMinutes % 60;
		int hours = totalMinutes / 60;

		String s;

		if (seconds < 10)
			s = totalMinutes + ":" + "0" + seconds;
		else
			s = totalMinutes + ":" + seconds;
		if (totalMinutes < 10)
			s = "0" + s;
		return s;
	}

	// ////////////////////////
	// CHECK CURRENT VOLUME
	// ////////////////////////

	public void check_volume() {
		// The reply comes back as pushState, which carries "volume" and updates volume_ok.
		msocket.attemptSend("getState");
	}

	// ////////////////////////////////////
	// SET THE VOLUME FROM VOLUME BUTTONS
	// ////////////////////////////////////

	private void SetVolumeLevel(int value) {

		// Sends the absolute level from 0 to 100, not a step.
		msocket.attemptSend("volume", value);

	}

	// /////////////////////////////
	// HANDLE VOLUME BUTTONS
	// /////////////////////////////

	public boolean dispatchKeyEvent(KeyEvent event) {

		// Consumes both volume keys. Each key-down, including repeats while held, moves volume_ok
		// by volume_step within 0 to 100, and key-up sends it once; e.g. 50 with step 5 and three
		// key-downs sends 65.
		boolean response = true;

		int action = event.getAction();
		int keyCode = event.getKeyCode();

		switch (keyCode) {

		case KeyEvent.KEYCODE_VOLUME_UP:

			if (action == KeyEvent.ACTION_UP) {

				if ((volume_ok >= 0) && (volume_ok <= 100) && !dontclick) {

					// Blocks further sends until the next pushState clears dontclick.
					dontclick = true;
					SetVolumeLevel(volume_ok);

				}
			}

			// Clamped so that the next key-up passes the range check.
			if (action == KeyEvent.ACTION_DOWN) {

				volume_ok += volume_step;
				if (volume_ok > 100)
					volume_ok = 100;

			}

			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:

			if (action == KeyEvent.ACTION_UP) {

				if ((volume_ok >= 0) && (volume_ok <= 100) && !dontclick) {

					dontclick = true;
					SetVolumeLevel(volume_ok);

				}
			}

			if (action == KeyEvent.ACTION_DOWN) {

				volume_ok -= volume_step;
				if (volume_ok < 0)
					volume_ok = 0;

			}

			break;

		default:

			// All other keys get the normal dispatch.
			response = super.dispatchKeyEvent(event);

		}

		return response;
	}

	// ////////////////////////////////////////////////////
	// CHECK DESTROY STOP
	// ////////////////////////////////////////////////////

	@Override
	protected void onDestroy() {

		// Clears the flag so a later instance or thread does not see the old socket as connected.
		if (msocket != null) {
			msocket.Close_volumio_ms();
			socket_connected = false;
			Log.i("log_tag", "[Playlist] OnDestroy - Socket Destroyed!");
		}

		Log.i("log_tag", "[Playlist] OnDestroy - Closed ");
		super.onDestroy();
	}

	// ////////////////////////////////////////////////////
	// SOCKET LISTENER STOP
	// ///////////////////////////////////////////////////

	@Override
	protected void onStop() {

		// Closing the socket and clearing socket_connected ends ProgressThread's outer loop; the
		// interrupt cuts its current sleep short.
		if (msocket != null) {
			msocket.Close_volumio_ms();
			socket_connected = false;

		}

		// Both states go to DONE first so the inner loops end as soon as the thread wakes.
		if (progThread != null) {
			progThread.setStateprogress(ProgressThread.DONE);
			progThread.setState(ProgressThread.DONE);
			progThread.interrupt();
		}

		// Call watching must stop because the play button handler is tied to this screen.
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		// Sends the room's SETTING_UPDATE_n broadcast as the screen goes away, for rooms "1" to
		// "5" only.
		if ((room_curr != null)) {

			if (room_curr.compareTo("1") == 0) {
				Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
				sendBroadcast(initialUpdateIntent);
			} else {
				if (room_curr.compareTo("2") == 0) {
					Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
					sendBroadcast(initialUpdateIntent);
				} else {
					if (room_curr.compareTo("3") == 0) {
						Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
						sendBroadcast(initialUpdateIntent);
					} else {
						if (room_curr.compareTo("4") == 0) {
							Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
							sendBroadcast(initialUpdateIntent);
						} else {
							if (room_curr.compareTo("5") == 0) {
								Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_5");
								sendBroadcast(initialUpdateIntent);
							}
						}

					}

				}

			}
		}
		Log.i("log_tag", "[Playlist/queue] onStop - App stopped");
		super.onStop();
	}

	// ////////////////////////////////////////////////////////////////////////////////
	//
	// CHECK NETWORK CONNECTION
	//
	// ////////////////////////////////////////////////////////////////////////////////

	private boolean netCheckin() {

		// Returns true when Wi-Fi is connected or still obtaining an address; mobile data never
		// counts, and any exception gives false.
		boolean wifiConnected = false;

		WifiManager m = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		SupplicantState s = m.getConnectionInfo().getSupplicantState();
		NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(s);
		try {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (mWifi.isConnected())
				wifiConnected = true;
			else {
				if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR)
					wifiConnected = true;
			}

		} catch (Exception e) {
			wifiConnected = false;
		}

		return wifiConnected;

	}

	// ///////////////////////////////////////////////////////////////////

	private class start_add_pl extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			// The spinner stays visible only while the save request is being sent.
			myProgressBar = (ProgressBar) findViewById(R.id.progressBar_db);
			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);

			myProgressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... args) {

			String pl_str = args[1];

			JSONObject function_addpl = null;
			try {
				// If the text cannot be parsed as JSON, function_addpl stays null and no request
				// is sent.
				function_addpl = new JSONObject("{\"name\":" + pl_str + "}");
			} catch (JSONException e) {
				Log.e("log_tag", "error on JSON function_addpl:" + e);
				e.printStackTrace();
			}

			if (!(function_addpl == null))
				msocket.attemptSend("saveQueueToPlaylist", function_addpl);

			return "";
		}

		@Override
		protected void onPostExecute(String response) {
			// Hides the spinner and keyboard, then waits for the server's toast message about the
			// save.
			myProgressBar.setVisibility(View.GONE);

			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// ///////////////////////////////////////////////////////
			// Wait for the server's toast message confirming the save
			// ///////////////////////////////////////////////////////

			msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {

				@Override
				public void call(Object... args) {

					// Only a "success" reply shows the server's title and removes the listener; a
					// parse error removes it and shows no_reach_off.
					JSONObject reply = (JSONObject) args[0];

					try {

						if ((reply.getString("type").compareTo("success") == 0)) {
							final String toast_test_ok = reply.getString("title");
							msocket.mSocket.off("pushToastMessage");

							runOnUiThread(new Runnable() {
								public void run() {
									Toast toast_err = Toast.makeText(Playlist_first_activity_1_new.this, toast_test_ok, Toast.LENGTH_SHORT);
									toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
									toast_err.show();
								}
							});
						}

					} catch (JSONException e) {
						Log.e("log_tag", "Error on sending next command: " + e);
						e.printStackTrace();
						msocket.mSocket.off("pushToastMessage");
						runOnUiThread(new Runnable() {
							public void run() {
								Toast toast_err = Toast.makeText(Playlist_first_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.show();
							}
						});

					}

				}

			});

		}
	}

	// /////////////////////////////
	//
	// CLEAR QUEUE
	//
	// ///////////////////////////////

	private class clear_all extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			myProgressBar = (ProgressBar) findViewById(R.id.progressBar_db);
			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... params) {

			// The request is sent off the UI thread; onPostExecute then asks for the queue, so the
			// list refreshes through pushQueue.
			msocket.attemptSend("clearQueue");

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			myProgressBar.setVisibility(View.GONE);

			msocket.attemptSend("getQueue");
		}

	}

	// //////////////////////////////////////////////////////////////
	//
	// PLAY A SPECIFIC SONG FROM PLAY QUEUE
	//
	// ///////////////////////////////////////////////////////////////

	private class sendplay extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// The spinner stays up until onPostExecute, on both the success and the failure path.
			myProgressBar = (ProgressBar) findViewById(R.id.progressBar_db);
			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... pos) {

			// The string holds a queue position, e.g. "7" sends play with {"value":7}.
			int pos_int = Integer.parseInt(pos[0]);

			JSONObject function_play = null;
			try {
				function_play = new JSONObject("{\"value\":" + pos_int + "}");
			} catch (JSONException e1) {
				Log.e("log_tag", "error on JSON function_play:" + e1);
				e1.printStackTrace();
			}

			if (!(function_play == null)) {

				msocket.attemptSend("play", function_play);

			} else {
				Log.e("log_tag", "JSON function to function_play is null!");
				// A null result tells onPostExecute that nothing was sent.
				pos[0] = null;
			}

			return pos[0];
		}

		@Override
		protected void onPostExecute(String pos) {

			// Hides the spinner and installs the pushState listener that tracks the requested
			// track.
			if (!(pos == null)) {

				myProgressBar.setVisibility(View.GONE);
				// off removes every pushState listener, including the one from onResume, so only
				// this handler runs afterwards; its logic follows the onResume handler.
				msocket.mSocket.off("pushState");
				msocket.mSocket.on("pushState", new Emitter.Listener() {

					@Override
					public void call(Object... args) {

						String status;
						String elapsed_str;
						String duration_str;
						String repeat_str;
						String random_str;

						int totalLenghtTimeSeconds;
						int curr_elapsed_int;
						int songid_int;

						String volume_str;

						// As in onResume, any state push frees the volume keys.
						dontclick = false;

						JSONObject reply = (JSONObject) args[0];

						try {

							// Same-song test as in onResume: unchanged status and either no
							// position or the same songid.
							if ((reply.getString("status").compareTo(previous_status) == 0)
									&& ((reply.isNull("position")) || (songid == Integer.parseInt(reply.getString("position"))))) {

								elapsed_str = null;
								if (!reply.isNull("seek")) {

									elapsed_str = reply.getString("seek");

								}

								if (!(elapsed_str == null) && !(elapsed_str.compareTo("") == 0))
									curr_elapsed_int = ((int) Float.parseFloat(elapsed_str)) / 1000;
								else
									curr_elapsed_int = 0;

							
								if (play_stat && (elapsed_int != curr_elapsed_int)) {

									Log.e("log_tag", "elapsed_int!=curr_elapsed_int && in play_stat");
									elapsed_int = curr_elapsed_int;
									Log.i("log_tag", "OnCLick item - PushState received SAME song/status and ProgThread on RUNNING");
									progThread.setState(ProgressThread.RUNNING);

								}

								// ////////////////////////////////
								// GET RANDOM/REPEAT STATE
								// ////////////////////////////////

								if (repeat_on) {
									if (!reply.isNull("repeat")) {
										repeat_str = reply.getString("repeat");
										if (repeat_str != null && (repeat_str.compareTo("false") == 0)) {
											repeat_on = false;

										}
									}
								} else {
									if (!reply.isNull("repeat")) {
										repeat_str = reply.getString("repeat");
										if (repeat_str != null && (repeat_str.compareTo("true") == 0)) {
											repeat_on = true;

										}
									}
								}

								if (random_on) {
									if (!reply.isNull("random")) {
										random_str = reply.getString("random");
										if (random_str != null && (random_str.compareTo("false") == 0)) {
											random_on = false;

										}

									}
								} else {
									if (!reply.isNull("random")) {
										random_str = reply.getString("random");
										if (random_str != null && (random_str.compareTo("true") == 0)) {
											random_on = true;

										}

									}

								}

								// ////////////////////////////////

								if (!reply.isNull("volume")) {
									volume_str = reply.getString("volume");

								} else
									volume_str = null;

								if (!(volume_str == null) && !(volume_str.compareTo("") == 0))
									volume_ok = Integer.parseInt(volume_str);

								// Unlike the onResume handler, this path also refreshes the stream
								// type.
								if (!reply.isNull("uri") && (reply.getString("uri").length() >= 4)) {
									if (reply.isNull("stream")) {
										// stream
										// true/false/webradio/<null>

									} else {
										Log.i("log_tag", "PLAYLIST 03 - reply - stream: : " + reply.getString("stream"));
										if ((reply.getString("stream").compareTo("true") == 0) || (reply.getString("stream").compareTo("webradio") == 0))
											isRadio = true;
										else
											isRadio = false;
									}
								}
								// ///////////////////////////////////

								if ((room_curr != null)) {

									if (room_curr.compareTo("1") == 0) {
										Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
										sendBroadcast(initialUpdateIntent);
									} else {
										if (room_curr.compareTo("2") == 0) {
											Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
											sendBroadcast(initialUpdateIntent);
										} else {
											if (room_curr.compareTo("3") == 0) {
												Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
												sendBroadcast(initialUpdateIntent);
											} else {
												if (room_curr.compareTo("4") == 0) {
													Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
													sendBroadcast(initialUpdateIntent);
												} else {
													if (room_curr.compareTo("5") == 0) {
														Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_5");
														sendBroadcast(initialUpdateIntent);

													}
												}

											}

										}

									}
								}

							} else {

								// /////////////////////////////////////////////////
								// Get here when the received Message is for a new
								// SONG!
								// /////////////////////////////////////////////////

								status = reply.getString("status");

								// The flags change only when the status string changes.
								if (status.compareTo(previous_status) != 0) {

									previous_status = reply.getString("status");

									if (status.compareTo("play") == 0) {
										stop_stat = false;
										pause_stat = false;
										play_stat = true;
									} else {
										if (status.compareTo("pause") == 0) {
											stop_stat = false;
											pause_stat = true;
											play_stat = false;
										} else {
											stop_stat = true;
											pause_stat = false;
											play_stat = false;
										}
									}

								}

								// A new position is persisted and the full adapter reinstalled,
								// which also leaves any filtered view.
								if ((!reply.isNull("position")) && (songid != Integer.parseInt(reply.getString("position")))) {
									songid = Integer.parseInt(reply.getString("position"));
									songid1 = songid;

									Editor editor_name = pref.edit();
									editor_name.putInt(PREFS_CURR_SONGID, songid);
									editor_name.commit();

									// //////////////////////////////////////
									// Re-Init Playlist Adapter in Layout
									// //////////////////////////////////////

									runOnUiThread(new Runnable() {
										public void run() {

											mainListView.setAdapter(listAdapter);
											mainListView.setDropListener(mDropListener);
											mainListView.setSelectionFromTop(songid, (height_ * 5) / 4);
											mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
													new sendplay().execute(Integer.toString(pos));
												}
											});

										}
									});

								}

								if (!reply.isNull("duration")) {
									duration_str = reply.getString("duration");

									if (duration_str.length() < 1)
										duration_str = null;

								} else
									duration_str = null;

								// An empty or missing duration keeps the previous maxBarValue.
								if (!(duration_str == null)) {

									totalLenghtTimeSeconds = Integer.parseInt(duration_str);
									maxBarValue = totalLenghtTimeSeconds;
								}
								// ////////// IS THE TRACK PLAYING A RADIO
								// ?

								if (!reply.isNull("uri") && (reply.getString("uri").length() >= 4)) {
									if (reply.isNull("stream")) {
										// stream
										// true/false/webradio/<null>

									} else {
										Log.i("log_tag", "reply  : " + reply);
										Log.i("log_tag", "PLAYLIST 02 - reply - stream: : " + reply.getString("stream"));
										if ((reply.getString("stream").compareTo("true") == 0) || (reply.getString("stream").compareTo("webradio") == 0))
											isRadio = true;
										else
											isRadio = false;
									}
								}

								elapsed_str = null;

								if (!reply.isNull("seek")) {
									elapsed_str = reply.getString("seek");
									if (!(elapsed_str == null)) {
										elapsed_int = (int) Float.parseFloat(elapsed_str);
										elapsed_int /= 1000;
									}

								}

								// A stream without a position keeps songid.
								if (!reply.isNull("position")) {

									String songid_str = reply.getString("position");
									songid_int = Integer.parseInt(songid_str);
									songid = songid_int;

								} else {
									Log.e("log_tag", "PushState reply from Volumio for WebRadio without position!");

								}

								if (!reply.isNull("repeat")) {
									repeat_str = reply.getString("repeat");
									if (repeat_str != null && (repeat_str.compareTo("true") == 0))
										repeat_on = true;
									else
										repeat_on = false;
								}

								if (!reply.isNull("random")) {
									random_str = reply.getString("random");
									if (random_str != null && (random_str.compareTo("true") == 0))
										random_on = true;
									else
										random_on = false;

								}

								if (!reply.isNull("volume")) {
									volume_str = reply.getString("volume");
									if (volume_str != null && !(volume_str.compareTo("") == 0))
										volume_ok = Integer.parseInt(volume_str);
								}

								Log.i("log_tag", "onClick item - PushState received Different song/status and ProgThread on RUNNING");
								// Starts the thread's inner loop with the state set above.
								progThread.setState(ProgressThread.RUNNING);

							}

						} catch (JSONException e) {
							Log.e("log_tag", "1 - Error on sending \"getState\" command: " + e);
							e.printStackTrace();
						}

					}

				});

			} else

			{

				// Reached only when the play request was not sent; it hides the spinner and shows
				// no_reach_off.
				runOnUiThread(new Runnable() {
					public void run() {
						myProgressBar.setVisibility(View.GONE);
						Toast toast_err = Toast.makeText(Playlist_first_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
						toast_err.show();
					}
				});

			}

		}

	}

	// /*------------------------------------------------------
	// / NUMBER FORMAT TO MIN & SEC
	// /*-----------------------------------------------------
	// *//*------------------------------------------------------------
	// -------------------------------------*/

	private static String durationcalculation(int totalSeconds) {

		// Same format as calculateTime, e.g. 5 gives "00:05" and 245 gives "04:05".
		int seconds = totalSeconds % 60;
		int totalMinutes = totalSeconds / 60;
		int minutes = totalMinutes % 60;
		int hours = totalMinutes / 60;

		String s;

		if (seconds < 10)
			s = totalMinutes + ":" + "0" + seconds;
		else
			s = totalMinutes + ":" + seconds;
		if (totalMinutes < 10)
			s = "0" + s;

		return s;

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Every touch passes through swipe detection before normal dispatch, so swipes over the
		// list also count.
		onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	public boolean onTouchEvent(MotionEvent touchevent) {

		// Skips detection once after a swipe opened a screen.
		if (swapped) {
			swapped = false;
			return super.onTouchEvent(touchevent);
		} else {

			switch (touchevent.getAction()) {

			case MotionEvent.ACTION_DOWN: {
				x1 = touchevent.getX();
				y1 = touchevent.getY();
				break;
			}

			case MotionEvent.ACTION_UP: {
				x2 = touchevent.getX();
				y2 = touchevent.getY();
				float deltaX = x2 - x1;
				float deltaXr = x1 - x2;
				float deltaY = y2 - y1;

				// A swipe must be mostly horizontal and longer than MIN_DISTANCE: rightward opens
				// the player, leftward opens the database.
				if (Math.abs(deltaX) > Math.abs(deltaY)) {
					if (deltaX > MIN_DISTANCE) {
						// swipe right: go to player

						startPalyer(0);
						swapped = true;

					} else {
						if (deltaXr > MIN_DISTANCE) {

							// swipe left: go to database

							startDatabase(2);
							swapped = true;

						}
					}
				}
				break;

			}

			}
		}
		return super.onTouchEvent(touchevent);
	}

	// ///////////////////////////////
	// Progress Bar Thread
	// ///////////////////////////////

	private class ProgressThread extends Thread {

		/**
		 * Counts playback seconds in the background and posts each update to the handler; the
		 * pushState handlers set RUNNING, and the stop and fw buttons, onStop and the handler set
		 * DONE.
		 */
		Handler mHandler;
		final static int DONE = 0;
		final static int RUNNING = 1;
		/**
		 * mState asks the thread to act; mStateprogress guards the per-second loop, so setting it
		 * to DONE ends counting within one second.
		 */
		volatile int mState;
		volatile int mStateprogress;

		ProgressThread(Handler h) {
			mHandler = h;
		}

		public void run() {

			Looper.prepare();

			mState = DONE;
			mStateprogress = DONE;

			// Polls every 100 ms while the socket is connected; the loop ends after onStop or
			// onDestroy clears the flag.
			while (socket_connected) {

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

				// Pause and stop each post one final update, and streams post one indeterminate
				// update; each then sets DONE, while a playing track counts seconds.
				while (mState == RUNNING) {

					mStateprogress = RUNNING;

					// Sends the frozen position so the bar holds it, then rests until the next
					// RUNNING.
					if (pause_stat) {

						Message msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("total", elapsed_int);
						b.putInt("indeterminate", 0);

						msg.setData(b);
						mHandler.sendMessage(msg);

						mState = DONE;
						mStateprogress = DONE;

					} else {

						// Stop resets the shared position to zero before posting it.
						if (stop_stat) {

							elapsed_int = 0;

							Message msg = mHandler.obtainMessage();
							Bundle b = new Bundle();
							b.putInt("total", elapsed_int);
							b.putInt("indeterminate", 0);

							msg.setData(b);
							mHandler.sendMessage(msg);

							mState = DONE;
							mStateprogress = DONE;

						} else {
							if (play_stat) {

								// Streams have no length, so the bar is told to become
								// indeterminate instead of counting.
								if (isRadio) {

									Message msg = mHandler.obtainMessage();
									Bundle b = new Bundle();
									b.putInt("total", elapsed_int);
									b.putInt("indeterminate", 1);

									msg.setData(b);
									mHandler.sendMessage(msg);

									mState = DONE;
									mStateprogress = DONE;

								} else {

									// Adds one second per pass and posts it, until DONE or
									// maxBarValue is reached; e.g. from 240 with max 245 it posts
									// 241 to 245.
									while ((mStateprogress == RUNNING) && (elapsed_int < maxBarValue)) {

										elapsed_int++;

										Message msg = mHandler.obtainMessage();
										Bundle b = new Bundle();
										b.putInt("total", elapsed_int);
										b.putInt("indeterminate", 0);

										msg.setData(b);
										mHandler.sendMessage(msg);

										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
										}

									}

								}

							}

						}
					}
				}

			}

		}

		// //// TO KNOW IF PROGRESS THREAD MUST RUN OR NOT!

		public void setState(int state) {
			// The only entry point the UI side uses to start or stop the thread's work.
			mState = state;

		}

		/**
		 * Setting DONE ends the per-second loop within one second.
		 */
		public void setStateprogress(int stateprog) {
			mStateprogress = stateprog;

		}

		/**
		 * Writes the shared elapsed_int and refreshes the label on the UI thread.
		 */
		public void setElapsed(final int new_elapsed) {

			elapsed_int = new_elapsed;

			runOnUiThread(new Runnable() {
				public void run() {
					remainduration.setText(durationcalculation(new_elapsed) + "/" + durationcalculation(maxBarValue));

				}
			});

		}
	}

	/**
	 * Shared with the handler and the button listeners; onResume must create it before any
	 * pushState arrives.
	 */
	ProgressThread progThread;
	/**
	 * Created in onCreate and passed to each new ProgressThread.
	 */
	Handler handler_pb;

	// //////////////////////////
	//
	// HANDLE FOR PROGRESSBAR
	//
	// /////////////////////////

	private void Set_Play_FW_RW(int progress) {

		// Sends a seek in whole seconds, only for positions from 1 to maxBarValue; a 0 is never
		// sent.
		if (progress > 0 && progress <= maxBarValue) {

			String newseekcur = String.valueOf(progress);
			String newseekabs = String.valueOf(progress * 1000);
			msocket.attemptSend("seek", newseekcur);

		}

	}

	// /*------------------------------------------------------
	// / Listener on PROGRESSBAR
	// /*------------------------------------------------------
	@SuppressLint("NewApi")
	private View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
		// On release, maps the touch x to seconds, e.g. x 540 on a 1080 px bar with maxBarValue
		// 245 gives 540*245/1080 = 122. Returning false leaves the touch for normal handling.
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_UP) {

				int fw_rx_value_pb = 0;

				// Map the touch position on the bar to a seek position
				if (maxBarValue != 0 && !isRadio)
					fw_rx_value_pb = ((int) event.getX() * maxBarValue) / pb.getWidth();

				// Stopped tracks and streams cannot be seeked.
				if (!stop_stat && !isRadio) {

					Set_Play_FW_RW(fw_rx_value_pb);

					// When paused, a simulated play tap resumes playback from the new position.
					if (pause_stat)
						play.callOnClick();

				}

			}
			return false;
		}
	};

}
