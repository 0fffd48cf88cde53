/*
 * Controls a remote music player for one stored room: onResume opens a socket to port 3000 of the
 * room's host and turns its pushState, pushQueue, pushUiConfig and update events into field and UI
 * changes. Listeners write shared fields, such as songid, elapsed_int and the play, pause and stop
 * flags, then wake two workers: Set_name_song_thread forwards the fields to handler_name, and
 * ProgressThread ticks elapsed_int each second for handler_pb. Workers loop only while
 * socket_connected is true, so each place that closes or replaces the socket clears it. Buttons,
 * volume keys, bar taps and swipes send commands back through msocket.
 */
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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import io.socket.emitter.Emitter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Player_activity_1_new extends Activity {

	// Progress dialog for OS update
	String titleprogress = "Updating OS...";
	/**
	 * Created in onCreate and reused by both the updateProgress and updateDone listeners, so the
	 * dialog is set up once and later events only change its progress and message.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Guards that one-time setup: the update listeners set it before building the dialog, and the
	 * Restart Now handlers and the final updateDone message clear it again.
	 */
	boolean updateProgress = false;

	/**
	 * Static so the AsyncTask subclasses can show and hide the spinner found by the id
	 * progress_pl.
	 */
	static ProgressBar myProgressBar = null;

	// Touch coordinates for swipe detection
	private float x1,x2,y1,y2;
	/**
	 * Horizontal travel in pixels that onTouchEvent needs between ACTION_DOWN and ACTION_UP before
	 * a gesture counts as a swipe; shorter or mainly vertical moves are ignored.
	 */
	static final int MIN_DISTANCE = 500;

	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mdrawertitles;
	/**
	 * The action bar calls the navigation listener once as soon as the list callbacks are set;
	 * this flag makes that first call only reselect spinner_pos instead of treating it as a room
	 * change.
	 */
	private boolean mNaviFirstHit = true;

	ImageView imageView, album_next;

	/**
	 * Set after a right-to-left swipe opens the playlist; the next event reaching onTouchEvent
	 * only clears it and skips swipe detection once.
	 */
	boolean swapped = false;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private Drawer_ListAdapter listAdapter;

	/**
	 * Rooms are numbered 1 to 5, each with an IP key and a name key, and PREFS_CURRENT holds the
	 * chosen room number as a string.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_STATUS = "prefsStatus";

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
	public static final String PREFS_COVERFILENAME1 = "prefscoverfilename1";
	public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";

	/**
	 * onResume opens the matching instruction screen until the stored value equals the literal
	 * one_time.
	 */
	public static final String PREFS_SWIPE_INSTRUCTION_ONE_TIME = "prefsSwipeInstructionOneTime";
	public static final String PREFS_VOLUME_INSTRUCTION_ONE_TIME = "prefsVolumeInstructionOneTime";

	SharedPreferences pref;

	/**
	 * Fixed room number of each preference slot; clean copies from it the numbers whose name slot
	 * is set.
	 */
	static final String[] Room_numbers_ = new String[] {"1","2","3","4","5"};
	/**
	 * Room numbers aligned with the spinner entries after clean drops empty slots; names set only
	 * in slots 1 and 3 give {"1","3"}, so spinner index 1 maps to room 3.
	 */
	static String[] Room_numbers = new String[5];
	/**
	 * Name of the current room, read in onCreate and matched by clean to choose spinner_pos.
	 */
	static String name_curr= "";

	/**
	 * Spinner index of the current room; the navigation listener returns to it on its first call
	 * and when a chosen room cannot be resolved or reached.
	 */
	static int spinner_pos = 0;

	Button play, stop, fw, rw, audio_mute, consumer, random, repeat;
	TextView single, nome_canzone, playing_songalbum, playing_songalbum_next, next_albumartist, remainduration, volume_txt, songtext;
	SeekBar volume_seek;
	ProgressBar pb;
	ProgressThread progThread;
	Set_name_song_thread setname_thread;

	int width, height_;
	/**
	 * ip_str_global is the address used for the socket, the cover URLs and most list screens;
	 * ip_str holds the ip extra of the starting intent.
	 */
	String ip_str_global = "", ip_str = "", command = "NAS";
	String room_curr = "";

	int volume_step = 1;
	/**
	 * elapsed_int and maxBarValue are in seconds; ProgressThread counts elapsed_int up to
	 * maxBarValue and handler_pb uses maxBarValue as the bar's maximum.
	 */
	int length, elapsed_int = 0, maxBarValue = 0;

	/**
	 * Queue position of the playing track as last reported by pushState; it starts at -2 and is
	 * passed to the list screens as the songid extra.
	 */
	int songid = -2;
	/**
	 * Copy of songid taken when a full pushState changes position; ProgressThread asks for a title
	 * refresh whenever songid differs from it.
	 */
	int songid1 = 0;
	/**
	 * songid_random is the queue index picked at random in pushQueue and sent with play when the
	 * next-track panel is tapped; progThread_num and setname_thread_num give each new worker
	 * thread a distinct name suffix.
	 */
	int songid_random = 0, delay = 0, delay_changeid = 0, delay_set_status=0, volume_ok=0, progThread_num=0,setname_thread_num=0;
	float Const = (float) 0.3;
	/**
	 * repeat_on, random_on and mute_on mirror the server's last reported flags; after the first
	 * status change exactly one of play_stat, pause_stat and stop_stat is true.
	 */
	boolean repeat_on = false, random_on = false, mute_on = false;
	boolean retval = false, play_stat = false, pause_stat = false, stop_stat = false;
	/**
	 * Set when a volume key release sends the level and cleared when the next pushState arrives,
	 * so further releases before the server answers send nothing.
	 */
	volatile boolean dontclick=false;
	/**
	 * Track details filled from pushState and read by Set_name_song_thread and handler_name;
	 * namesong_ok is the title shown.
	 */
	String albumtitle, artistname, song_url, song_folder, namesong_ok, toast_msg_catch, no_reach_msg, mytext;
	String bitrate = "n/a", samplerate = "n/a", trackType = "n/a", album_url = "";
	boolean isRadio = false;
	/**
	 * Details of the next-track preview, filled by the pushQueue listener; the defaults show until
	 * a queue arrives.
	 */
	String album_next_url = "", playing_songalbum_next_string = "", trackType_next = "", albumartist_next = "Album n/a - Artist n/a";
	boolean cover_toast=false;
	/**
	 * Volatile because both worker threads poll it; each socket connect listener sets it true and
	 * every place that closes the socket sets it false, which ends both worker loops.
	 */
	volatile boolean socket_connected = false;

	Handler handler_name = null;
	Handler handler_pb =null;

	/**
	 * Socket wrapper for the current room; onResume closes any earlier one before creating a new
	 * one for ip_str_global.
	 */
	Volumio_ms msocket = null;
	int new_pb = -2;
	/**
	 * Status and album art of the last fully applied pushState; a later push that repeats them
	 * with the same position takes the lighter update path.
	 */
	String previous_status="",previous_albumart="";

	/**
	 * Turns a refresh request into one message for handler_name: every 100 ms it checks mState,
	 * and once a caller has set RUNNING it bundles the current title, next-track details, cover
	 * URLs, repeat, random, volume, elapsed and songid, sends them and sets DONE. Several
	 * setState(1) calls before the next check therefore give a single update. The outer loop ends
	 * once socket_connected turns false, and the fields are read without locking, so the bundle
	 * holds whatever values the socket listeners last wrote.
	 */
	private class Set_name_song_thread extends Thread {

		// state
		static final int RUNNING = 1;
		static final int DONE = 0;
		public Object stat = new Object();
		// message handler from main thread
		Handler mHandler;
		// current thread state
		volatile int mState;

		Set_name_song_thread(Handler h) {
			mHandler = h;
		}
		@Override
		public void run() {

			Looper.prepare();
			// Routine as long as there is a connection with the server
			while (socket_connected == true){
				try {
					// The 100 ms pause keeps the loop from spinning while no update is requested.
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					Log.e("ERRORE!","Thread Interrupted!");
				}
				// loop to evaluate the state, transitions are in here
				while (mState == RUNNING){

					//Push the song information to the handler
					Message msg = mHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("name_song",namesong_ok);
					b.putString("name_song_next",playing_songalbum_next_string);
					b.putString("next_albumartist_string",albumartist_next);
					b.putString("cover_url",album_url);
					b.putString("cover_url_next",album_next_url);
					b.putString("trackType_next",trackType_next);
					b.putBoolean("repeat", repeat_on);
					b.putBoolean("random", random_on);
					b.putInt("volume", volume_ok);
					b.putInt("elapsed", elapsed_int);
					b.putInt("songid", songid);

					msg.setData(b);
					mHandler.sendMessage(msg);

					// Resetting to DONE makes each request produce one message rather than a
					// stream of them.
					mState = DONE;
				}
			}
		}


		// Thread state update through GUI Thread
		public void setState(int state) {
			mState = state;
		}

	}

	/**
	 * Advances the playback clock: while socket_connected holds and mState is RUNNING it reads the
	 * play flags; on pause or stop it sends the current elapsed value, zero for stop, to
	 * handler_pb and sets itself DONE, and for a radio stream it sends one message flagged
	 * indeterminate. For a playing track it adds one to elapsed_int and sends it every second
	 * until elapsed_int reaches maxBarValue or mStateprogress is cleared. Callers start ticking
	 * with setState(1) and setStateprogress(1) and halt it by setting both to 0.
	 */
	private class ProgressThread extends Thread 
	{

		// state
		static final int  RUNNING = 1;
		static final int  DONE = 0;


		// message handler from main thread
		Handler  mHandler;
		// current thread state
		volatile int  mState;

		/**
		 * Inner tick flag; clearing it stops the one-second loop even while mState stays RUNNING,
		 * which stop, next and previous rely on together with setState(0).
		 */
		volatile int  mStateprogress;

		ProgressThread(Handler h)
		{
			mHandler = h;
		}

		@Override
		public void run() 
		{
			Looper.prepare();

			//Routine as long as there is a connection with the server
			while (socket_connected == true){

				try {
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{

				}
				// loop to evaluate the state, transitions are in here

				while (mState == RUNNING)
				{
					// Raised on each pass so the tick loop can start again after an earlier halt
					// cleared it.
					mStateprogress = RUNNING;

					//song has been changed
					if (songid != songid1){
						// A songid that differs from songid1 means a new track, so the title
						// thread is asked for a refresh.
						setname_thread.setState(1);
					}

					//If the song is in PAUSE
					if (pause_stat == true){
						//Push the momenty elapsed value to the handler
						Message msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("total", elapsed_int);
						b.putInt("indeterminate", 0);
						msg.setData(b);
						mHandler.sendMessage(msg);

						mState = DONE;
						mStateprogress = DONE;


					}
					//If the song is in STOP
					else if (stop_stat == true){
						// Stop resets the clock before reporting it, so the bar and label return
						// to zero.
						elapsed_int = 0;

						//Push the moment elapsed value to the handler
						Message msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("total", elapsed_int);
						b.putInt("indeterminate", 0);
						msg.setData(b);
						mHandler.sendMessage(msg);

						mState = DONE;
						mStateprogress = DONE;
					}
					//If the song in on PLAY
					else if (play_stat == true){
						//Web radio: indeterminate progress bar
						if (isRadio == true){
							//Push the momenty elapsed value to the handler
							Message msg = mHandler.obtainMessage();
							Bundle b = new Bundle();
							b.putInt("total", elapsed_int);
							// An indeterminate value of 1 tells handler_pb to switch the bar to
							// its spinning style, since a stream has no length.
							b.putInt("indeterminate", 1);
							msg.setData(b);
							mHandler.sendMessage(msg);

							mState = DONE;
							mStateprogress = DONE;
						}
						else{
							//Advance the progress bar every second
							while (mStateprogress == RUNNING && elapsed_int < maxBarValue){

								// With maxBarValue 240 and elapsed_int 238, two more ticks run,
								// sending 239 and 240, and the loop ends at 240. pushState and
								// setElapsed also write elapsed_int, so a position from the server
								// replaces the local count at the next tick.
								elapsed_int++;

								//Push the moment elapsed value to the handler.
								try {
									Message msg = mHandler.obtainMessage();
									Bundle b = new Bundle();
									b.putInt("total", elapsed_int);
									b.putInt("indeterminate", 0);
									msg.setData(b);
									mHandler.sendMessage(msg);

									// Function to wait 1 second
									Thread.sleep(1000);
								}
								catch (InterruptedException e){}
							}
						}
					}
				}
			}
		}


		// Thread state update through GUI Thread
		public void setState(int state) {
			mState = state;
		}

		// Thread state update through GUI Thread
		public void setStateprogress(int state) {
			mStateprogress = state;
		}

		/**
		 * Stores the new position and rewrites the label through runOnUiThread, since it is called
		 * both from handlers and from click listeners; the label is elapsed over total as built by
		 * durationcalculation.
		 */
		public void setElapsed(final int new_elapsed) {
			elapsed_int = new_elapsed;
			runOnUiThread(new Runnable() {
				public void run() {
					remainduration.setText(durationcalculation(new_elapsed)+"/"+ durationcalculation(maxBarValue));
				}
			});
		}


	}

	/**
	 * Sets up the screen once: reads display size and the ip extra, builds the drawer and the
	 * action-bar room list from shared preferences, resolves ip_str_global for the stored current
	 * room, sizes the cover and progress bar for the orientation, and creates handler_name and
	 * handler_pb on the main thread. No socket is opened here; onResume does that, and the
	 * handlers only get messages once pushState has started the worker threads.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DisplayMetrics displayMetrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); 
		// These pixel sizes drive all the layout math below and the Picasso resize of the cover.
		height_ = displayMetrics.heightPixels; 
		width = displayMetrics.widthPixels; 

		setContentView(R.layout.player_activity_drawer);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			ip_str = extras.getString("ip");
			// new_pb is 0 when the extra is absent.
			new_pb = extras.getInt("new_pb");	
		}

		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		toast_msg_catch = getString(R.string.toast_msg_catch);

		// Drawer Menu
		mdrawertitles = getResources().getStringArray(R.array.drawer_list);
		mTitle = mDrawerTitle = getTitle();

		getActionBar().setTitle(mdrawertitles[0]);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		listAdapter = new Drawer_ListAdapter(Player_activity_1_new.this, mdrawertitles);
		mDrawerList.setAdapter(listAdapter);

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// The toggle switches the bar title between the first drawer entry and the activity title
		// as the drawer closes or opens, and invalidateOptionsMenu makes onPrepareOptionsMenu run
		// again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.app_name, R.string.about) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getActionBar().setTitle(mdrawertitles[0]);
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Only a fresh start selects drawer item 0; a recreated activity keeps its restored state.
		if (savedInstanceState == null) {
			selectItem(0);
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);


		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// PREFS_CURRENT holds "1" to "5"; with no stored room ip_str_global keeps its empty
		// initial value.
		room_curr = pref.getString(PREFS_CURRENT, null);

		//IP assignment of the current room
		if (room_curr!=null){
			// For rooms 2 to 5 a missing address falls back to room 1's: current room "3" with no
			// PREFS_IP3 but a PREFS_IP1 uses room 1's address while still showing room 3's name.
			if(room_curr.compareTo("1")==0){
				ip_str_global = pref.getString(PREFS_IP1, null);
				name_curr = pref.getString(PREFS_NM1, null);
			}
			else if (room_curr.compareTo("2")==0){
				ip_str_global = pref.getString(PREFS_IP2, null);
				name_curr = pref.getString(PREFS_NM2, null);

				//If first room is deleted the second needs the IP number of it
				if (ip_str_global == null && pref.getString(PREFS_IP1,null)!=null){

					ip_str_global =pref.getString(PREFS_IP1, null);
				}
			}
			else if (room_curr.compareTo("3")==0){
				ip_str_global = pref.getString(PREFS_IP3, null);
				name_curr = pref.getString(PREFS_NM3, null);

				//If first room is deleted the second needs the IP number of it
				if (ip_str_global == null && pref.getString(PREFS_IP1,null)!=null){
					ip_str_global = pref.getString(PREFS_IP1,null);
				}
			}
			else if (room_curr.compareTo("4")==0){
				ip_str_global = pref.getString(PREFS_IP4, null);
				name_curr = pref.getString(PREFS_NM4, null);

				//If first room is deleted the second needs the IP number of it
				if (ip_str_global == null && pref.getString(PREFS_IP1,null)!=null){
					ip_str_global = pref.getString(PREFS_IP1,null);
				}
			}
			else if (room_curr.compareTo("5")==0){
				ip_str_global = pref.getString(PREFS_IP5, null);
				name_curr = pref.getString(PREFS_NM5, null);

				//If first room is deleted the second needs the IP number of it
				if (ip_str_global == null && pref.getString(PREFS_IP1,null)!=null){
					ip_str_global = pref.getString(PREFS_IP1,null);
				}
			}
		}

		getActionBar().setIcon(R.drawable.logo);


		if (ip_str_global == null){
			ip_str =  "";
		}

		// Progress dialog for new OS installation
		progressDialog = new ProgressDialog(Player_activity_1_new.this);

		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String[] mapRooms_ = {pref.getString(PREFS_NM1, null),
				pref.getString(PREFS_NM2, null),
				pref.getString(PREFS_NM3, null),
				pref.getString(PREFS_NM4, null),
				pref.getString(PREFS_NM5, null)};

		// clean also sets spinner_pos and Room_numbers, so it must run before the adapter and the
		// navigation listener use them.
		String[] mapRooms = clean(mapRooms_);


		final String[] IPRooms_ = {pref.getString(PREFS_IP1, null),
				pref.getString(PREFS_IP2, null),
				pref.getString(PREFS_IP3, null),
				pref.getString(PREFS_IP4, null),
				pref.getString(PREFS_IP5, null)};

		// IPRooms and mapRooms are both compacted by dropping nulls and are indexed with the same
		// itemPosition, so they line up only when each room's name and address are set or unset
		// together.
		final String[] IPRooms = clean_2(IPRooms_); 

		final ArrayAdapter<String> room_adapter = new ArrayAdapter<String>(getBaseContext(),
				android.R.layout.simple_spinner_dropdown_item, mapRooms);


		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {

			// Returns true only for the first call; for a real change it hands the resolved host
			// to Config_room1_manuale.probe and returns false, leaving the activity restart to the
			// probe callbacks.
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {

				boolean retval;
				pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				room_curr = pref.getString(PREFS_CURRENT, null);


				if (mNaviFirstHit){
					mNaviFirstHit = false;
					getActionBar().setSelectedNavigationItem(spinner_pos);
					retval = true;
				}
				else{
					//Restart the activity if a new room has been selected (check the difference)
					if (IPRooms[itemPosition].compareTo(ip_str_global)!=0){
						// Picking the room already shown does nothing beyond returning false.
						retval = false;

						InetAddress in = null;
						// If the stored address cannot be resolved, the previous selection comes
						// back and toast_msg_catch is shown.
						try {
							in = InetAddress.getByName(IPRooms[itemPosition]);
						} catch (UnknownHostException e1) {
							getActionBar().setSelectedNavigationItem(spinner_pos);
							Toast toast = Toast.makeText(Player_activity_1_new.this, toast_msg_catch, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.show();

							e1.printStackTrace();
							return retval;
						}

						// The host is asked on a thread of its own, so the screen stays responsive
						Config_room1_manuale.probe(Player_activity_1_new.this, in, new Runnable() { public void run() {

								// First callback: stores the chosen room number as current,
								// restarts this activity with the new ip and room number as
								// extras, and finishes the old instance so its onStop closes the
								// socket.
								Intent intent_page = new Intent(Player_activity_1_new.this,Player_activity_1_new.class);

								SharedPreferences.Editor editor_room = pref.edit();
								editor_room.putString(PREFS_CURRENT, Room_numbers[itemPosition]);
								editor_room.commit();

								intent_page.putExtra("ip", IPRooms[itemPosition]);

								// Room_numbers maps the spinner index back to the room slot, e.g.
								// index 1 with Room_numbers {"1","3"} gives 3.
								int rooms = Integer.parseInt(Room_numbers[itemPosition]);
								intent_page.putExtra("new_pb", rooms);

								startActivity(intent_page);
								Player_activity_1_new.this.finish();

							}}, new Runnable() { public void run() {

								// Second callback: puts the spinner back on spinner_pos and shows
								// a centred toast.
								getActionBar().setSelectedNavigationItem(spinner_pos);

								//Show a warning if the server is not reachable
								Toast toast_err = Toast.makeText(Player_activity_1_new.this, no_reach_msg, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);

								TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
								if( v != null) v.setGravity(Gravity.CENTER);

								toast_err.show();
							}});
					}
					else{
						retval = false;
					}
				}
				return retval;
			}
		};


		getActionBar().setListNavigationCallbacks(room_adapter, navigationListener);

		cover_toast = false;

		play = (Button)findViewById(R.id.play);
		stop = (Button)findViewById(R.id.stop);
		fw = (Button)findViewById(R.id.fw);
		rw = (Button)findViewById(R.id.rw);
		audio_mute = (Button)findViewById(R.id.audio_mute);
		consumer = (Button)findViewById(R.id.consumer);
		single = (TextView)findViewById(R.id.single);
		random = (Button)findViewById(R.id.random);
		repeat = (Button)findViewById(R.id.repeat);

		nome_canzone = (TextView)findViewById(R.id.playing_songname);
		// Title and album lines are fixed at 65% of the screen width, e.g. 702 px on a 1080 px
		// wide screen.
		nome_canzone.setWidth((int)(width*0.65));

		playing_songalbum = (TextView)findViewById(R.id.playing_songalbum);
		playing_songalbum.setWidth((int)(width*0.65));

		volume_seek = (SeekBar)findViewById(R.id.seekBar);

		// The volume bar uses a 0 to 100 scale, the same range the key handlers clamp to and the
		// label prints as n/100.
		volume_seek.setMax(100);

		volume_seek.setOnSeekBarChangeListener(myVolumeBarOnSeekBarChangeListener);

		pb = (ProgressBar)findViewById(R.id.progressBar);
		pb.setClickable(true);

		// myOnTouchListener turns a release on the bar into a seek.
		pb.setOnTouchListener(myOnTouchListener);

		remainduration = (TextView)findViewById(R.id.remainduration);

		volume_txt = (TextView)findViewById(R.id.volume_txt);


		imageView = (ImageView)findViewById(R.id.album);
		album_next  = (ImageView)findViewById(R.id.album_next);
		playing_songalbum_next = (TextView)findViewById(R.id.playing_songalbum_next); 
		next_albumartist  = (TextView)findViewById(R.id.next_albumartist);  

		// In portrait (orientation 1) the first ratio test uses integer division, so only ratios
		// of 2 or more reach it: 1080 by 2160 gives 2 and a 918 px cover. 1080 by 1920 gives 1 as
		// an integer and 1.78 as a double, landing in the third branch with a 594 px cover and a
		// scroll area 52% of the height; ratios above 1.8 and below 2 keep the 65% default.
		int width_album = (int)(width*0.65);
		int height_scroll = (int)(height_*0.6);

		// Scale the album cover based on current orientation
		if (this.getResources().getConfiguration().orientation == 1){
			//Scale based on the screen aspect ratio
			if (height_/width >= 2){
				width_album = (int)(width*0.85);
			}
			else if ((double)height_/width <= 1.52){
				width_album = (int)(width*0.5);
				height_scroll = (int)(height_*0.5);
			}
			else if ((double)height_/width <= 1.8){
				width_album = (int)(width*0.55);
				height_scroll = (int)(height_*0.52);
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_album, width_album);
			imageView.setLayoutParams(params);

			int width_pb = (int)(width*0.7);
			LinearLayout.LayoutParams params_pb = new LinearLayout.LayoutParams(width_pb, 25);
			pb.setLayoutParams(params_pb);

			ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollView_player_up);
			LinearLayout.LayoutParams params_scroll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height_scroll);
			scrollView.setLayoutParams(params_scroll);

		}
		// Landscape (orientation 2) sizes the cover from the height, 55% of it, and makes the
		// next-track strip as wide as the cover and 1/3.7 of that tall, e.g. a 594 px cover gives
		// a 160 px strip.
		if (this.getResources().getConfiguration().orientation == 2){
			width_album = (int)(height_*0.55);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_album, width_album);
			imageView.setLayoutParams(params);

			LinearLayout layout_next = (LinearLayout)findViewById(R.id.next);
			LinearLayout.LayoutParams params_next = new LinearLayout.LayoutParams(width_album, (int)(width_album/3.7));
			layout_next.setLayoutParams(params_next);
		}

		// Placeholder cover at the computed size until the first update supplies a real one.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.album_example);
		Bitmap resizedbitmap_example=Bitmap.createScaledBitmap(bm, width_album, width_album, true);

		imageView.setImageBitmap(resizedbitmap_example);

		LinearLayout layout_next = (LinearLayout)findViewById(R.id.next);
		// Tapping the next-track panel plays the queue index songid_random chosen by the pushQueue
		// listener, sent as {"value": n}.
		layout_next.setOnClickListener(new View.OnClickListener() { 


			public void onClick(View v) {

				JSONObject function_play = null;
				try {
					function_play = new JSONObject("{\"value\":"+songid_random+"}");
				} catch (JSONException e) {
					Log.e("log_tag", "error on JSON function_play:" + e);
					e.printStackTrace();
				}

				if (function_play!= null && msocket != null){
					msocket.attemptSend("play", function_play);
				} else if (msocket == null && function_play!= null){
					// Create the socket

					final JSONObject function_play_f = function_play;

					// Without a socket yet, one is created for ip_str_global and the play command
					// is sent from its connect listener, which also sets socket_connected.
					String server_url= "http://"+ip_str_global+":3000";

					msocket = new Volumio_ms(server_url);

					msocket.mSocket.on("connect", new Emitter.Listener() {

						@Override
						public void call(Object... args) {
							socket_connected = true;

							msocket.attemptSend("play", function_play_f);

						}
					});

				}
				else{
					Log.e("log_tag", "JSON function to function_play is null!");
				}
			}
		});


		// Handler updating the song information
		handler_name = new Handler() {

			// Main-thread handler for Set_name_song_thread messages. It shows the title and
			// next-track lines from the bundle, picks the source logo and album line from the
			// current fields, and loads the cover through Picasso with the built-in picture as
			// fallback. It then applies elapsed, repeat, random, volume and play state icons,
			// listens for calls only while playing, and finally broadcasts the SETTING_UPDATE
			// action of the current room.
			@Override
			public void handleMessage(Message msg) {

				final String name_song = msg.getData().getString("name_song");
				final String cover_url = msg.getData().getString("cover_url");
				final String name_song_next = msg.getData().getString("name_song_next");
				final String cover_url_next = msg.getData().getString("cover_url_next");
				msg.getData().getString("trackType_next");
				final String next_albumartist_string = msg.getData().getString("next_albumartist_string");

				nome_canzone.setText(name_song);
				playing_songalbum_next.setText(name_song_next);

				next_albumartist.setText(next_albumartist_string);


				if (!isRadio){

					// Non-radio tracks get a logo chosen by trackType, with na_logo for any value
					// not listed; "n/a" and "null" leave the current logo in place.
					if (trackType != null && trackType.compareTo("n/a")!=0 && trackType.compareTo("null")!=0){

						switch(trackType){
						case "spotify":
							consumer.setBackgroundResource(R.drawable.spotify_logo);
							break;
						case "airplay":
							consumer.setBackgroundResource(R.drawable.airplay_logo);
							break;
						case "bt":
							consumer.setBackgroundResource(R.drawable.bt_logo);
							break;
						case "cd":
							consumer.setBackgroundResource(R.drawable.cd_logo);
							break;
						case "mb":
							consumer.setBackgroundResource(R.drawable.mb_logo);
							break;
						case "mg":
							consumer.setBackgroundResource(R.drawable.mg_logo);
							break;
						case "rr":
							consumer.setBackgroundResource(R.drawable.rr_logo);
							break;
						case "wv":
							consumer.setBackgroundResource(R.drawable.wv_logo);
							break;
						case "aac":
							consumer.setBackgroundResource(R.drawable.aac_logo);
							break;
						case "ac3":
							consumer.setBackgroundResource(R.drawable.ac3_logo);
							break;
						case "dff":
							consumer.setBackgroundResource(R.drawable.dff_logo);
							break;
						case "dsd":
							consumer.setBackgroundResource(R.drawable.dsd_logo);
							break;
						case "dsf":
							consumer.setBackgroundResource(R.drawable.dsf_logo);
							break;
						case "dts":
							consumer.setBackgroundResource(R.drawable.dts_logo);
							break;
						case "m4a":
							consumer.setBackgroundResource(R.drawable.m4a_logo);
							break;
						case "mp3":
							consumer.setBackgroundResource(R.drawable.mp3_logo);
							break;
						case "mp4":
							consumer.setBackgroundResource(R.drawable.mp4_logo);
							break;
						case "mqa":
							consumer.setBackgroundResource(R.drawable.mqa_logo);
							break;
						case "oga":
							consumer.setBackgroundResource(R.drawable.oga_logo);
							break;
						case "ogg":
							consumer.setBackgroundResource(R.drawable.ogg_logo);
							break;
						case "wav":
							consumer.setBackgroundResource(R.drawable.wav_logo);
							break;
						case "wma":
							consumer.setBackgroundResource(R.drawable.wma_logo);
							break;
						case "aiff":
							consumer.setBackgroundResource(R.drawable.aiff_logo);
							break;
						case "alac":
							consumer.setBackgroundResource(R.drawable.alac_logo);
							break;
						case "flac":
							consumer.setBackgroundResource(R.drawable.flac_logo);
							break;
						case "opus":
							consumer.setBackgroundResource(R.drawable.opus_logo);
							break;
						case "qobuz":
							consumer.setBackgroundResource(R.drawable.qobuz_logo);
							break;
						case "tidal":
							consumer.setBackgroundResource(R.drawable.tidal_logo);
							break;
						case "wawpack":
							consumer.setBackgroundResource(R.drawable.wawpack_logo);
							break;
						default:
							consumer.setBackgroundResource(R.drawable.na_logo);
						}
					}

					if (samplerate != null && samplerate.compareTo("n/a")!=0 && samplerate.compareTo("null")!=0){
						single.setText(samplerate);
					}

					// The album line prefers "album  -  artist", then either alone, else empty; in
					// each test the string "null" and the empty string count as missing.
					if ((artistname != null && artistname.compareTo("null")!=0 && artistname.compareTo("")!=0) && (albumtitle != null && albumtitle.compareTo("null")!=0 && albumtitle.compareTo("")!=0)){
						playing_songalbum.setText(albumtitle + "  -  " + artistname);

						if(cover_url != null && cover_url.compareTo("")!=0){
							// Picasso fetches the cover and crops it to a height_ square; on error
							// it shows album_example.
							Picasso.with(Player_activity_1_new.this)
							.load(album_url)
							.error(R.drawable.album_example)
							.noFade()
							.resize(height_, height_)
							.centerCrop()
							.into(imageView);
						} 
						else {
							Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.album_example);
							Bitmap resizedbitmap_example=Bitmap.createScaledBitmap(bm, height_, height_, true);
							imageView.setImageBitmap(resizedbitmap_example);
						}


					}
					else if (artistname != null && artistname.compareTo("null")!=0 && artistname.compareTo("")!=0){
						playing_songalbum.setText(artistname);

						if(cover_url != null && cover_url.compareTo("")!=0){
							Picasso.with(Player_activity_1_new.this)
							.load(album_url)
							.error(R.drawable.album_example)
							.noFade()
							.resize(height_, height_)
							.centerCrop()
							.into(imageView);
						}            
						else {
							Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.album_example);
							Bitmap resizedbitmap_example=Bitmap.createScaledBitmap(bm, height_, height_, true);
							imageView.setImageBitmap(resizedbitmap_example);
						}
					}
					else if (albumtitle != null && albumtitle.compareTo("null")!=0 && albumtitle.compareTo("")!=0){
						playing_songalbum.setText(albumtitle);

						if(cover_url != null && cover_url.compareTo("")!=0){
							Picasso.with(Player_activity_1_new.this)
							.load(album_url)
							.error(R.drawable.album_example)
							.noFade()
							.resize(height_,height_)
							.centerCrop()
							.into(imageView);
						}            

						else {
							Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.album_example);
							Bitmap resizedbitmap_example=Bitmap.createScaledBitmap(bm, height_, height_, true);
							imageView.setImageBitmap(resizedbitmap_example);
						}
					}
					else {
						playing_songalbum.setText("");

						if(cover_url != null && cover_url.compareTo("")!=0){
							Picasso.with(Player_activity_1_new.this)
							.load(album_url)
							.error(R.drawable.album_example)
							.noFade()
							.resize(height_, height_)
							.centerCrop()
							.into(imageView);
						}            
						else {
							Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.album_example);
							Bitmap resizedbitmap_example=Bitmap.createScaledBitmap(bm, height_, height_, true);
							imageView.setImageBitmap(resizedbitmap_example);
						}
					}


					// The next-track thumbnail is one twelfth of the screen height, e.g. 160 px on
					// a 1920 px tall screen.
					if(cover_url_next != null && cover_url_next.compareTo("")!=0){
						Picasso.with(Player_activity_1_new.this)
						.load(cover_url_next)
						.error(R.drawable.album_example)
						.noFade()
						.resize(height_/12,height_/12)
						.centerCrop()
						.into(album_next);
					}
					else{
						Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.album_example);
						Bitmap resizedbitmap_example=Bitmap.createScaledBitmap(bm, height_/12, height_/12, true);
						album_next.setImageBitmap(resizedbitmap_example);
					}

				}
				else{
					// Radio streams always get the radio logo, fall back to "Streaming" when
					// neither album nor artist is known, and use album_radio as the placeholder
					// cover.
					consumer.setBackgroundResource(R.drawable.radio);

					if (samplerate != null && samplerate.compareTo("n/a")!=0 && samplerate.compareTo("null")!=0){
						single.setText(samplerate);
					}

					if ((artistname != null && artistname.compareTo("null")!=0 && artistname.compareTo("")!=0) && (albumtitle != null && albumtitle.compareTo("null")!=0 && albumtitle.compareTo("")!=0)){
						playing_songalbum.setText(albumtitle + "  -  " + artistname);
					}
					else if (artistname != null && artistname.compareTo("null")!=0 && artistname.compareTo("")!=0){
						playing_songalbum.setText(artistname);
					}
					else if (albumtitle != null && albumtitle.compareTo("null")!=0 && albumtitle.compareTo("")!=0){
						playing_songalbum.setText(albumtitle);
					}
					else {
						playing_songalbum.setText("Streaming");
					}

					if(cover_url != null && cover_url.compareTo("")!=0){
						Picasso.with(Player_activity_1_new.this)
						.load(album_url)
						.error(R.drawable.album_radio)
						.noFade()
						.resize(height_,height_)
						.centerCrop()
						.into(imageView);
					}            
					else {
						Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.album_radio);
						Bitmap resizedbitmap_example=Bitmap.createScaledBitmap(bm, height_, height_, true);
						imageView.setImageBitmap(resizedbitmap_example);
					}

					if(cover_url_next != null && cover_url_next.compareTo("")!=0){
						Picasso.with(Player_activity_1_new.this)
						.load(cover_url_next)
						.error(R.drawable.album_example)
						.noFade()
						.resize(height_/12,height_/12)
						.centerCrop()
						.into(album_next);
					}
					else{
						Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.album_example);
						Bitmap resizedbitmap_example=Bitmap.createScaledBitmap(bm, height_/12, height_/12, true);
						album_next.setImageBitmap(resizedbitmap_example);
					}

				}

				pb.setMax(maxBarValue);

				// Setto il thread con il nuovo valore di elapsed
				elapsed_int = msg.getData().getInt("elapsed");
				// The elapsed value from the bundle goes to the shared clock and the label, so
				// ticking continues from the server's position.
				progThread.setElapsed(elapsed_int);

				remainduration.setText(durationcalculation(elapsed_int)+"/"+ durationcalculation(maxBarValue));

				repeat_on = msg.getData().getBoolean("repeat");
				random_on = msg.getData().getBoolean("random");
				int volume_int = msg.getData().getInt("volume");
				songid = msg.getData().getInt("songid");

				volume_seek.setProgress(volume_int);

				//Inizializzo le icone
				if (repeat_on == true){
					repeat.setBackgroundResource(R.drawable.ic_repeat);
				}
				else {
					repeat.setBackgroundResource(R.drawable.ic_repeat_off);
				}

				if (random_on == true){
					random.setBackgroundResource(R.drawable.ic_random);
				}
				else {
					random.setBackgroundResource(R.drawable.ic_random_off);
				}

				// The play state decides the icons; while playing, a radio stream shows a grey
				// pause icon and the phone listener is registered so a ringing call can press
				// play.
				if (play_stat == true){
					fw.setBackgroundResource(R.drawable.ic_fw);
					rw.setBackgroundResource(R.drawable.ic_rew);
					stop.setBackgroundResource(R.drawable.widg_ic_stop);
					//If radio web is playing inizialize in the proper way
					if (isRadio ==true){
						play.setBackgroundResource(R.drawable.ic_pause_grey);
					}
					else{
						play.setBackgroundResource(R.drawable.ic_pause);
					}

					//Check if is ringing
					TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
					if(mgr != null){
						mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
					}
				}
				else if (pause_stat == true){
					play.setBackgroundResource(R.drawable.ic_play);
					fw.setBackgroundResource(R.drawable.ic_fw);
					rw.setBackgroundResource(R.drawable.ic_rew);
					stop.setBackgroundResource(R.drawable.widg_ic_stop);

					// Pausing clears both thread flags so the bar stops where it is.
					progThread.setState(0);
					progThread.setStateprogress(0);

					//Stop listening to the call state
					TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
					if(mgr != null){
						mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
					}
				}
				else if (stop_stat == true){
					play.setBackgroundResource(R.drawable.ic_play);
					fw.setBackgroundResource(R.drawable.ic_fw_grey);
					rw.setBackgroundResource(R.drawable.ic_rew_grey);
					stop.setBackgroundResource(R.drawable.widg_ic_stop_grey);

					progThread.setState(0);
					progThread.setStateprogress(0);
					pb.setProgress(0);

					progThread.setElapsed(0);
					elapsed_int =0;

					//Stop listening to the call state
					TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
					if(mgr != null){
						mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
					}
				}

				// Widgets of the current room are told to refresh through a broadcast whose action
				// carries the room number.
				if (room_curr!=null){
					if(room_curr.compareTo("1")==0){
						Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
						sendBroadcast(initialUpdateIntent);
					}
					else if (room_curr.compareTo("2")==0){
						Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
						sendBroadcast(initialUpdateIntent);
					}
					else if (room_curr.compareTo("3")==0){
						Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
						sendBroadcast(initialUpdateIntent);
					}
					else if (room_curr.compareTo("4")==0){
						Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
						sendBroadcast(initialUpdateIntent);
					}
					else if (room_curr.compareTo("5")==0){
						Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_5");
						sendBroadcast(initialUpdateIntent);
					}
				}
			}

		};

		// Handler of the progress bar
		handler_pb = new Handler() {

			// Main-thread handler for ProgressThread messages. In stop state it resets bar, clock
			// and icons and stops call listening; otherwise an indeterminate value of 0 shows the
			// position on a determinate bar stretched four times in height, and 1 switches to a
			// spinning bar with a --:--/--:-- label.
			@Override
			public void handleMessage(Message msg) {

				int ind = msg.getData().getInt("indeterminate");
				int progress = msg.getData().getInt("total");

				// The maximum is set before any progress so the value is measured against the
				// current track length.
				pb.setMax(maxBarValue);

				if (stop_stat == true){
					pb.setProgress(0);
					progThread.setElapsed(0);
					elapsed_int =0;
					Player_activity_1_new.this.runOnUiThread(new Runnable() {
						public void run() {
							play.setBackgroundResource(R.drawable.ic_play);
							rw.setBackgroundResource(R.drawable.ic_rew_grey);
							fw.setBackgroundResource(R.drawable.ic_fw_grey);
							stop.setBackgroundResource(R.drawable.widg_ic_stop_grey);
						}
					});
					progThread.setState(0);
					progThread.setStateprogress(0);

					//Stop listening to the call state
					TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
					if(mgr != null){
						mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
					}
					// In stop state the label shows zero time against the known length, e.g.
					// 00:00/04:00 for a 240 s track.
					remainduration.setText("00:00"+"/"+ durationcalculation(maxBarValue));
				}
				else{
					//Update bar and label
					if (ind == 0){
						Handler uiHandler = new Handler( Looper.getMainLooper() );
						uiHandler.post(new Runnable(){
							@Override
							public void run() {
								pb.setIndeterminate(false);
								pb.setScaleY(4);
								pb.postInvalidate();

							}
						});

						pb.setProgress(progress);
						// Passing the value back through setElapsed keeps the thread's clock and
						// the label equal to what the bar shows.
						progThread.setElapsed(progress);

						remainduration.setText(durationcalculation(progress)+"/"+ durationcalculation(maxBarValue));
					}
					//Waiting for a change on Radio web
					else if (ind == 1){

						maxBarValue=100;
						pb.setMax(100);

						elapsed_int = 0;
						remainduration.setText("--:--/--:--");
						// maxBarValue ends at 0 for a stream, so myOnTouchListener skips its seek
						// math.
						maxBarValue = 0;

						Handler uiHandler = new Handler( Looper.getMainLooper() );
						uiHandler.post(new Runnable(){
							@Override
							public void run() {
								pb.setIndeterminate(true);
								pb.setScaleY(1); 
								pb.postInvalidate();

								remainduration.setText("--:--/--:--");
							}
						});
					}
				}

			}
		};

		// Drawer Menu
		getActionBar().setDisplayHomeAsUpEnabled(true);


	}

	/**
	 * Runs on every return to the screen: loads the volume step, opens at most one pending
	 * instruction screen and, when Wi-Fi is up, creates a fresh socket for ip_str_global. Its
	 * connect listener registers the listeners for OS update progress, pushState and pushUiConfig
	 * and asks the server for the state and the volume options; without a network it shows a toast
	 * and opens Start_activity.
	 */
	@Override
	@SuppressLint("HandlerLeak")
	protected void onResume() {

		super.onResume();

		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The stored step, 1 by default, is how far each volume key press moves the bar until
		// pushUiConfig stores the server's setting.
		volume_step = pref.getInt(PREFS_VOLUME_STEP, 1);

		getString(R.string.ver);

		if (pref!=null){
			String instruction_one_time = pref.getString(PREFS_SWIPE_INSTRUCTION_ONE_TIME, null);
			String instruction_cur_volume = pref.getString(PREFS_VOLUME_INSTRUCTION_ONE_TIME, null);

			// Only one instruction screen opens per resume; the volume one waits until the swipe
			// one is marked done.
			if (instruction_one_time == null || instruction_one_time.compareTo("one_time")!=0){
				Intent intent = new Intent(this, Swipe_instruction.class);
				startActivity(intent);
			} else if (instruction_cur_volume == null || instruction_cur_volume.compareTo("one_time")!=0) {
				Intent intent = new Intent(this, Volume_instruction.class);
				startActivity(intent);				
			}
		}

		if (netCheckin()){

			getActionBar().setTitle(mdrawertitles[0]);
			mDrawerLayout.closeDrawers();

			pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			room_curr = pref.getString(PREFS_CURRENT, null);

			//IP assignment of the current room
			if (ip_str_global == null && room_curr != null){

				// The address is re-read only when ip_str_global is null, and any earlier socket
				// is closed first.
				if (msocket != null){
					msocket.Close_volumio_ms();
					socket_connected = false;	
				}

				socket_connected = false;
				getActionBar().setSelectedNavigationItem(spinner_pos);
				if(room_curr.compareTo("1")==0){
					ip_str_global = pref.getString(PREFS_IP1, null);
				}
				else if (room_curr.compareTo("2")==0){
					ip_str_global = pref.getString(PREFS_IP2, null);

					//If first room is deleted the second needs the IP number of it
					if (ip_str_global == null && pref.getString(PREFS_IP1,null)!=null){

						ip_str_global =pref.getString(PREFS_IP1, null);
					}
				}
				else if (room_curr.compareTo("3")==0){
					ip_str_global = pref.getString(PREFS_IP3, null);

					//If first room is deleted the second needs the IP number of it
					if (ip_str_global == null && pref.getString(PREFS_IP1,null)!=null){
						ip_str_global = pref.getString(PREFS_IP1,null);
					}
				}
				else if (room_curr.compareTo("4")==0){
					ip_str_global = pref.getString(PREFS_IP4, null);

					//If first room is deleted the second needs the IP number of it
					if (ip_str_global == null && pref.getString(PREFS_IP1,null)!=null){
						ip_str_global = pref.getString(PREFS_IP1,null);
					}
				}
				else if (room_curr.compareTo("5")==0){
					ip_str_global = pref.getString(PREFS_IP5, null);

					//If first room is deleted the second needs the IP number of it
					if (ip_str_global == null && pref.getString(PREFS_IP1,null)!=null){
						ip_str_global = pref.getString(PREFS_IP1,null);
					}
				}
			}

			// Cleared before the new socket is made so worker loops from an earlier connection end
			// at their next check; the connect listener sets it true again.
			socket_connected=false;
			if (ip_str_global == null){
				ip_str =  "";
			}
			else{
				// Create the socket
				String server_url= "http://"+ip_str_global+":3000";
				if (msocket != null) msocket.Close_volumio_ms();
				msocket = new Volumio_ms(server_url);

				msocket.mSocket.on("connect", new Emitter.Listener() {

					@Override
					public void call(Object... args) {

						socket_connected = true;

						// Each updateProgress event shows a non-cancelable dialog with status,
						// speed and time remaining and keeps the screen on during the OS update.
						msocket.mSocket.on("updateProgress", new Emitter.Listener() {

							@Override
							public void call(Object... args) {

								Player_activity_1_new.this.runOnUiThread(new Runnable() { 
									@Override 
									public void run() {
										getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

									}
								});

								// Fields missing from the reply keep their defaults of empty
								// strings and 0.
								JSONObject reply = (JSONObject)args[0];

								String downloadSpeed ="";
								String eta = "";
								String status = "";
								int i_progress = 0;


								try {
									if (!reply.isNull("downloadSpeed")) {
										downloadSpeed = reply.getString("downloadSpeed");
									}

									if (!reply.isNull("eta")) {
										eta = reply.getString("eta");
									}

									if (!reply.isNull("progress")) {
										i_progress = reply.getInt("progress");
									}

									if (!reply.isNull("status")) {
										status = reply.getString("status");
									}

									final int progress_ = i_progress;
									// Status "Downloading", speed "1MB/s" and eta "2m" give a
									// two-line message with the figures in brackets, drawn at 90%
									// size.
									final String s1 = status + "\n(Speed: "+ downloadSpeed + " - Time remaining: " +  eta +")" ;

									SpannableString ss2 = new SpannableString(s1);
									ss2.setSpan(new RelativeSizeSpan(0.9f), 0,ss2.length(), 0);

									// The dialog is built only on the first event; its Restart Now
									// button stays hidden while progress events keep coming.
									if (!updateProgress){

										updateProgress = true;

										final SpannableString ss2_f = ss2;

										Player_activity_1_new.this.runOnUiThread(new Runnable() { 
											@Override 
											public void run() {

												progressDialog.setTitle(titleprogress);
												progressDialog.setIcon(R.drawable.ic_expansion);
												progressDialog.setMessage(ss2_f);
												progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
												progressDialog.setMax(100);
												progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Restart Now", new DialogInterface.OnClickListener() {

													public void onClick(DialogInterface dialog, int which) {

														msocket.attemptSend("reboot");

														msocket.mSocket.off("updateDone");
														updateProgress=false;
														progressDialog.dismiss();

														Intent intent = new Intent(Player_activity_1_new.this, Start_activity.class);
														startActivity(intent);

														Player_activity_1_new.this.finish();

													}
												});
												progressDialog.setCancelable(false);
												progressDialog.show();
												progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
											}
										});

									}


									// Every event, including the first, then updates bar and
									// message on the main thread.
									Player_activity_1_new.this.runOnUiThread(new Runnable() { 
										@Override 
										public void run() {
											progressDialog.setProgress( progress_);
											progressDialog.setMessage(ss2); 
										}
									});

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

						// updateDone stops listening for progress, builds the dialog if it is not
						// up yet, and makes Restart Now visible; that button passes reboot to the
						// socket, drops this listener and returns to Start_activity.
						msocket.mSocket.on("updateDone", new Emitter.Listener() {

							@Override
							public void call(Object... args) {


								msocket.mSocket.off("updateProgress");

								Player_activity_1_new.this.runOnUiThread(new Runnable() { 
									@Override 
									public void run() {
										getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

									}
								});

								String message = "";
								String status = "";
								int i_progress = 0;

								JSONObject reply = (JSONObject)args[0];
								try {
									if (!reply.isNull("message")) {
										message = reply.getString("message");
									}

									if (!reply.isNull("progress")) {
										i_progress = reply.getInt("progress");
									}

									if (!reply.isNull("status")) {
										status = reply.getString("status");
									}

									final int progress_ = i_progress;
									// check_stop is the last five characters of the message, or
									// all of it when shorter; when it equals "in  1" the activity
									// clears keep-screen-on, dismisses the dialog and moves to
									// Start_activity without waiting for a tap.
									final String check_stop = message.length() >= 5 ? message.substring(message.length() -5,message.length()) : message;


									SpannableString ss3 = new SpannableString(message);
									ss3.setSpan(new RelativeSizeSpan(0.9f), 0,ss3.length(), 0);

									if (!updateProgress){

										updateProgress = true;

										final SpannableString ss3_f = ss3;

										Player_activity_1_new.this.runOnUiThread(new Runnable() { 
											@Override 
											public void run() {

												progressDialog.setTitle(titleprogress);
												progressDialog.setIcon(R.drawable.ic_expansion);
												progressDialog.setMessage(ss3_f);
												progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
												progressDialog.setMax(100);
												progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Restart Now", new DialogInterface.OnClickListener() {

													public void onClick(DialogInterface dialog, int which) {

														msocket.attemptSend("reboot");
														Player_activity_1_new.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

														msocket.mSocket.off("updateDone");
														updateProgress=false;
														progressDialog.dismiss();

														Intent intent = new Intent(Player_activity_1_new.this, Start_activity.class);
														startActivity(intent);

														Player_activity_1_new.this.finish();
													}
												});
												progressDialog.setCancelable(false);
												progressDialog.show();
												progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
											}
										});

									}

									Player_activity_1_new.this.runOnUiThread(new Runnable() { 
										@Override 
										public void run() {
											progressDialog.setProgress( progress_);
											progressDialog.setMessage(ss3); 
											progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
											if (check_stop.compareTo("in  1")==0){ 
												Player_activity_1_new.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
												msocket.mSocket.off("updateDone");
												updateProgress=false;

												Intent intent = new Intent(Player_activity_1_new.this, Start_activity.class);
												progressDialog.dismiss();
												startActivity(intent);

												Player_activity_1_new.this.finish();
											}
										}
									});


								} catch (JSONException e) { 
									Log.e("log_tag", "00 - Error : " + e);

									e.printStackTrace();
								}  
							}
						});

						//For handling the status
						msocket.attemptSend("getState");

						// Each push first clears dontclick. A push whose status equals
						// previous_status, whose position equals songid or is absent, and whose
						// album art equals previous_albumart or is absent takes the light path,
						// refreshing time, repeat, random, sample rate, logo, mute, volume and,
						// for radio, the title. Any other push takes the full path, rewriting all
						// track fields and asking for the queue. Both paths make sure both worker
						// threads are alive and rebind the button listeners.
						msocket.mSocket.on("pushState", new Emitter.Listener() {

							@Override
							public void call(Object... args) {

								dontclick=false;
								JSONObject reply = (JSONObject)args[0];
								try {


									// If is necessary to set up the album and the name of the song
									if(reply.getString("status").compareTo(previous_status)==0 && (reply.isNull("position") || songid==Integer.parseInt(reply.getString("position"))) && (reply.isNull("albumart") || previous_albumart.compareTo(reply.getString("albumart"))==0)){

										//The point here is that every time it is a repetition of the request we can update only: Time, isPlaying, repeat/random
										String elapsed_str =null;

										if (!reply.isNull("seek")){
											elapsed_str = reply.getString("seek");
										}

										int curr_elapsed_int = 0;

										// seek arrives in milliseconds, e.g. "65432" becomes 65
										// seconds; an absent seek leaves 0.
										if(elapsed_str != null && elapsed_str.compareTo("")!=0){
											curr_elapsed_int = ((int)Float.parseFloat(elapsed_str))/(1000);
										}

										//Check and update the time
										if (play_stat == true  && elapsed_int!=curr_elapsed_int){
											// The clock is only overwritten while playing and when
											// it differs, after which the progress thread is woken
											// to continue from the new value.
											elapsed_int = curr_elapsed_int;
											progThread.setState(1);
										}

										//Update the repeat mode if changed, without reply
										if (repeat_on == true && !reply.isNull("repeat") && reply.getString("repeat").compareTo("false")==0){

											// Repeat and random changes made elsewhere flip the
											// local flag, swap the icon and show a toast; an
											// unchanged or absent value does nothing.
											repeat_on = false;

											Player_activity_1_new.this.runOnUiThread(new Runnable() { 
												public void run() {

													repeat.setBackgroundResource(R.drawable.ic_repeat_off);
													Toast toast_err = Toast.makeText(Player_activity_1_new.this, R.string.toast_repeat_off, Toast.LENGTH_SHORT);
													toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
													toast_err.show();
												}
											});

										}
										else if (repeat_on == false && !reply.isNull("repeat") && reply.getString("repeat").compareTo("true")==0){
											repeat_on = true;

											Player_activity_1_new.this.runOnUiThread(new Runnable() { 
												public void run() {
													repeat.setBackgroundResource(R.drawable.ic_repeat);
													Toast toast_err = Toast.makeText(Player_activity_1_new.this, R.string.toast_repeat_on, Toast.LENGTH_SHORT);
													toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
													toast_err.show();
												}
											});
										}


										//Update the random mode if changed, without reply
										if (random_on == true && !reply.isNull("random") && reply.getString("random").compareTo("false")==0){

											random_on = false;

											Player_activity_1_new.this.runOnUiThread(new Runnable() { 
												public void run() {

													random.setBackgroundResource(R.drawable.ic_random_off);
													Toast toast_err = Toast.makeText(Player_activity_1_new.this, R.string.toast_random_off, Toast.LENGTH_SHORT);
													toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
													toast_err.show();
												}
											});

										}
										else if (random_on == false && !reply.isNull("random") && reply.getString("random").compareTo("true")==0){

											random_on = true;

											Player_activity_1_new.this.runOnUiThread(new Runnable() { 
												public void run() {
													random.setBackgroundResource(R.drawable.ic_random);
													Toast toast_err = Toast.makeText(Player_activity_1_new.this, R.string.toast_random_on, Toast.LENGTH_SHORT);
													toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
													toast_err.show();
												}
											});

										}

										if (!reply.isNull("samplerate")) {
											samplerate = reply.getString("samplerate");
										}

										// For radio the bitrate replaces the sample rate, so the
										// label shows the stream's bitrate.
										if (isRadio == true && !reply.isNull("bitrate")) {
											samplerate = reply.getString("bitrate");
										}

										if (!reply.isNull("trackType")) {
											trackType = reply.getString("trackType");
										}

										if (trackType != null && trackType.compareTo("n/a")!=0 && trackType.compareTo("null")!=0){

											// Same logo table as handler_name with webradio added,
											// each change posted through runOnUiThread.
											switch(trackType){
											case "spotify":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.spotify_logo);}});
												break;
											case "airplay":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.airplay_logo);}});

												break;
											case "webradio":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.radio);}});

												break;
											case "bt":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.bt_logo);}});

												break;
											case "cd":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.cd_logo);}});

												break;
											case "mb":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.mb_logo);}});

												break;
											case "mg":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.mg_logo);}});

												break;
											case "rr":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.rr_logo);}});

												break;
											case "wv":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.wv_logo);}});

												break;
											case "aac":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.aac_logo);}});

												break;
											case "ac3":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.ac3_logo);}});

												break;
											case "dff":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.dff_logo);}});

												break;
											case "dsd":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.dsd_logo);}});

												break;
											case "dsf":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.dsf_logo);}});

												break;
											case "dts":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.dts_logo);}});

												break;
											case "m4a":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.m4a_logo);}});

												break;
											case "mp3":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.mp3_logo);}});

												break;
											case "mp4":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.mp4_logo);}});

												break;
											case "mqa":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.mqa_logo);}});

												break;
											case "oga":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.oga_logo);}});

												break;
											case "ogg":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.ogg_logo);}});

												break;
											case "wav":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.wav_logo);}});

												break;
											case "wma":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.wma_logo);}});

												break;
											case "aiff":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.aiff_logo);}});

												break;
											case "alac":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.alac_logo);}});

												break;
											case "flac":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.flac_logo);}});

												break;
											case "opus":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.opus_logo);}});

												break;
											case "qobuz":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.qobuz_logo);}});

												break;
											case "tidal":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.tidal_logo);}});

												break;
											case "wawpack":
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.wawpack_logo);}});

												break;
											default:
												Player_activity_1_new.this.runOnUiThread(new Runnable() { 
													public void run() {
														consumer.setBackgroundResource(R.drawable.na_logo);}});

												break;
											}
										}

										if(samplerate != null && samplerate.compareTo("n/a")!=0 && samplerate.compareTo("null")!=0){
											Player_activity_1_new.this.runOnUiThread(new Runnable() { 
												public void run() {
													single.setText(samplerate);
												}});
										}

										// getString throws JSONException when mute is absent,
										// which ends handling of this push in the outer catch.
										if (mute_on == false && reply.getString("mute").compareTo("true")==0){
											mute_on = true;

											Player_activity_1_new.this.runOnUiThread(new Runnable() { 
												public void run() {
													audio_mute.setBackgroundResource(R.drawable.ic_audio_mute_on);
													volume_seek.setProgress(0);
												}
											});

										}
										else if (mute_on == true && reply.getString("mute").compareTo("false")==0){

											// Leaving mute restores the bar to the reported
											// volume; while muted the bar sits at 0 and volume
											// reports are not applied.
											mute_on = false;

											try{
												volume_ok = Integer.parseInt(reply.getString("volume"));
											} catch (NumberFormatException e) {
												Log.e("log_tag", "02 - Wrong volume number");
											}

											Player_activity_1_new.this.runOnUiThread(new Runnable() { 
												public void run() {
													audio_mute.setBackgroundResource(R.drawable.ic_audio_mute);
													volume_seek.setProgress(volume_ok);
												}
											});

										}

										//Only update the volume if not on mute
										if (mute_on == false && !reply.isNull("volume")){
											// Volume changes made elsewhere reach the bar here,
											// and since setProgress also fires the seek bar
											// listener the n/100 label follows.
											try{
												volume_ok = reply.getInt("volume");
											} catch (NumberFormatException e) {
												Log.e("log_tag", "03 - Wrong volume number");
											}

											Player_activity_1_new.this.runOnUiThread(new Runnable() { 
												public void run() {
													volume_seek.setProgress(volume_ok);
												}
											});
										}


										//Update the widgets
										if (room_curr!=null){
											if(room_curr.compareTo("1")==0){
												Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
												sendBroadcast(initialUpdateIntent);
											}
											else if (room_curr.compareTo("2")==0){
												Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
												sendBroadcast(initialUpdateIntent);
											}
											else if (room_curr.compareTo("3")==0){
												Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
												sendBroadcast(initialUpdateIntent);
											}
											else if (room_curr.compareTo("4")==0){
												Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
												sendBroadcast(initialUpdateIntent);
											}
											else if (room_curr.compareTo("5")==0){
												Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_5");
												sendBroadcast(initialUpdateIntent);
											}
										}


										// A radio stream can change title without changing
										// position, so the light path refreshes title, album and
										// artist and asks for a title update.
										if (isRadio){

											if (!reply.isNull("title")) {
												namesong_ok = reply.getString("title");

											} else {
												Log.e("log_tag", "namesong_ok: "+namesong_ok);

											}

											if (!reply.isNull("album")) {

												albumtitle = reply.getString("album");

											} else {
												albumtitle = null;
											}

											if (!reply.isNull("artist")) {
												artistname = reply.getString("artist");
											} else {
												artistname = null;
											}


											setname_thread.setState(1);

										}

										// If the setname_thread is still in sleep
										if(setname_thread != null && setname_thread.isAlive()){
											// A title thread that has ended, or was never made, is
											// replaced by a new one with a numbered name; a live
											// one just gets a refresh request.
											setname_thread.setState(1);
										}
										//It was killed at some point for "anomaly" but it needs it
										else{
											if(setname_thread != null){
												setname_thread.interrupt();
											}

											// Creating the thread 
											setname_thread = new Set_name_song_thread(handler_name);

											// Assigning the Name 
											setname_thread.setName("setname_thread-"+setname_thread_num);
											setname_thread_num++;

											// Running the thread 
											setname_thread.start();

											setname_thread.setState(1);
										}

										// A live progress thread resumes ticking; a dead one is
										// replaced and started, and the new one stays idle until a
										// later setState(1).
										if(progThread != null && progThread.isAlive()){
											Log.i("log_tag","progThread is alive");
											progThread.setState(1);
											progThread.setStateprogress(1);
										}
										else{
											if(progThread != null){
												progThread.interrupt();
											}
											progThread = new ProgressThread(handler_pb);

											progThread.setName("progThread-"+progThread_num);
											progThread_num++;

											// Running the thread 
											progThread.start();
										}

										// Listeners are rebound on every push; each reads the
										// flags at click time, so rebinding keeps the same
										// behaviour.
										random.setOnClickListener(new View.OnClickListener() { 
											public void onClick(View view)
											{
												// The payload is {"value": false} to turn random off
												// and true to turn it on; the icon changes only
												// after a later pushState reports the new value.
												if (random_on == true) {

													JSONObject function_random_off = null;

													try {
														function_random_off = new JSONObject("{\"value\":false}");
													} catch (JSONException e) {
														e.printStackTrace();
													}

													if (function_random_off!= null){
														msocket.attemptSend("setRandom", function_random_off);
													} else{
														Log.e("log_tag", "JSON function to random_off is null!");
													}
												}
												else{

													JSONObject function_random_on = null;
													try {
														function_random_on = new JSONObject("{\"value\":true}");

													} catch (JSONException e) {
														Log.e("log_tag", "error on JSON random_on:" + e);
														e.printStackTrace();
													}
													if (function_random_on!= null){
														msocket.attemptSend("setRandom", function_random_on);

													} else{

														Log.e("log_tag", "JSON function to random_on is null!");
													}

												}
											}
										});

										repeat.setOnClickListener(new View.OnClickListener() { 
											public void onClick(View view)
											{
												if (repeat_on == true) {

													JSONObject function_repeat_off = null;

													try {
														function_repeat_off = new JSONObject("{\"value\":false}");
													} catch (JSONException e) {
														e.printStackTrace();
													}

													if (function_repeat_off!= null){
														msocket.attemptSend("setRepeat", function_repeat_off);
													} else{
														Log.e("log_tag", "JSON function to repeat_off is null!");
													}
												}
												else{

													JSONObject function_repeat_on = null;
													try {
														function_repeat_on = new JSONObject("{\"value\":true}");

													} catch (JSONException e) {
														Log.e("log_tag", "error on JSON repeat_on:" + e);
														e.printStackTrace();
													}
													if (function_repeat_on!= null){
														msocket.attemptSend("setRepeat", function_repeat_on);

													} else{

														Log.e("log_tag", "JSON function to repeat_on is null!");
													}

												}
											}
										});

										play.setOnClickListener(new View.OnClickListener() { 

											public void onClick(View v) {

												// In pause or stop, play is sent and a one-shot
												// pushToastMessage listener is set; any type other
												// than success, or an unreadable reply, shows
												// no_reach_off.
												if (pause_stat || stop_stat){

													msocket.attemptSend("play");
													msocket.mSocket.off("pushToastMessage");
													msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {

														@Override
														public void call(Object... args) {
															JSONObject object = (JSONObject)args[0];
															try {

																if(object.getString("type").compareTo("success")==0){
																	msocket.mSocket.off("pushToastMessage");
																}else{
																	msocket.mSocket.off("pushToastMessage");
																	Player_activity_1_new.this.runOnUiThread(new Runnable() { 
																		public void run() {

																			Toast toast_err = Toast.makeText(Player_activity_1_new.this,  R.string.no_reach_off, Toast.LENGTH_SHORT);
																			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
																			toast_err.show();
																		}
																	});

																}

															} catch (JSONException e) {
																Log.e("log_tag", "02 Error on sending play command: " + e);

																e.printStackTrace();
																msocket.mSocket.off("pushToastMessage");
																Player_activity_1_new.this.runOnUiThread(new Runnable() { 
																	public void run() {


																		Toast toast_err = Toast.makeText(Player_activity_1_new.this,  R.string.no_reach_off, Toast.LENGTH_SHORT);
																		toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
																		toast_err.show();
																	}
																});
															}
														}
													});

												}
												else if (!pause_stat && !stop_stat){
													// While playing, a track is paused; for a radio
													// stream only a toast is shown and no command is
													// sent.
													if (isRadio == false){

														msocket.attemptSend("pause");
													}
													else{
														Player_activity_1_new.this.runOnUiThread(new Runnable() { 
															public void run() {


																Toast toast_err = Toast.makeText(Player_activity_1_new.this, "Volumio is not supporting Pause for WebRadio", Toast.LENGTH_SHORT);
																toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
																toast_err.show();
															}
														});
													}

												}
											}

										});


										stop.setOnClickListener(new View.OnClickListener() { 
											public void onClick(View v)
											{
												// Stop halts the local clock at once, resets the bar
												// to a determinate zero and stops call listening,
												// before the server confirms anything.
												msocket.attemptSend("stop");

												//Stop the pg bar for song
												progThread.setState(0);
												progThread.setStateprogress(0);

												pb.setIndeterminate(false);
												pb.setScaleY(4);
												pb.postInvalidate();
												pb.setProgress(0);

												progThread.setElapsed(0);
												elapsed_int =0;

												//Stop listening to the call state
												TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
												if(mgr != null){
													mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
												}


											}
										});


										fw.setOnClickListener(new View.OnClickListener() { 
											public void onClick(View v)
											{
												// Next is ignored when stopped; when playing the
												// ticking halts, and in both play and pause the bar
												// resets so the clock restarts from the server's
												// next push.
												if (!stop_stat ){

													if (!pause_stat ){

														progThread.setState(0);
														progThread.setStateprogress(0);
													}

													//Metti il progresso a zero ma non incrementare quello di Volumio
													pb.setProgress(0);
													elapsed_int = 0;
													progThread.setElapsed(0);
													msocket.attemptSend("next");
												}
											}
										});

										rw.setOnClickListener(new View.OnClickListener() { 
											public void onClick(View v1)
											{

												// Previous works like next for tracks; for a radio
												// stream prev is sent without touching the clock,
												// even when stopped.
												if (!stop_stat && !isRadio ){
													if (!pause_stat ){

														progThread.setState(0);
														progThread.setStateprogress(0);
													}


													//Metti il progresso a zero ma non incrementare quello di Volumio
													pb.setProgress(0);
													elapsed_int = 0;
													progThread.setElapsed(0);
													msocket.attemptSend("prev");
												}
												else if (isRadio){
													msocket.attemptSend("prev");

												}

											}
										});

										audio_mute.setOnClickListener(new View.OnClickListener() { 
											public void onClick(View view)
											{
												// The mute icon changes immediately, while mute_on
												// itself changes only when pushState reports it.
												if (mute_on == true){
													msocket.attemptSend("unmute");

													Player_activity_1_new.this.runOnUiThread(new Runnable() { 
														public void run() {
															audio_mute.setBackgroundResource(R.drawable.ic_audio_mute);
														}
													});
												}
												else if (mute_on == false){
													msocket.attemptSend("mute");

													Player_activity_1_new.this.runOnUiThread(new Runnable() { 
														public void run() {
															audio_mute.setBackgroundResource(R.drawable.ic_audio_mute_on);
														}
													});
												}
											}
										});

									}

									else 
									{

										// Full path: the art and status become the new reference
										// for the light-path test, and a new status sets exactly
										// one of play_stat, pause_stat and stop_stat, anything
										// other than play or pause counting as stop.
										if (!reply.isNull("albumart") && previous_albumart.compareTo(reply.getString("albumart"))!=0)
										{
											previous_albumart = reply.getString("albumart"); 
										} 
										String status = reply.getString("status");


										if (status.compareTo(previous_status) != 0){

											previous_status = reply.getString("status");

											if (status.compareTo("play") == 0){


												stop_stat = false;
												pause_stat = false;
												play_stat = true;


											}else if (status.compareTo("pause") == 0){
												stop_stat = false;
												pause_stat = true;
												play_stat = false;

											}
											else{
												stop_stat = true;
												pause_stat = false;
												play_stat = false;
											}
										}



										// songid and songid1 are set together, so ProgressThread
										// sees no difference; the title refresh comes from the
										// setState(1) calls further down.
										if (!reply.isNull("position") && songid!=Integer.parseInt(reply.getString("position"))){

											songid1 = songid = Integer.parseInt(reply.getString("position"));

										} 

										if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) 
										{
											if ((!reply.isNull("service") && reply.getString("service").compareTo("youtube")==0) || reply.getString("albumart").startsWith("http")){
												album_url = reply.getString("albumart");
											}
											else {
												album_url = "http://"+ip_str_global+reply.getString("albumart");
											}
										} 

										if (!reply.isNull("title")) {
											namesong_ok = reply.getString("title");

										} else {
											Log.e("log_tag", "namesong_ok: "+namesong_ok);
										}

										// duration becomes the bar's maximum in seconds; an empty
										// value keeps the previous length.
										if (!reply.isNull("duration")) {
											String duration_str = reply.getString("duration");

											if (duration_str.length() >= 1){
												maxBarValue = Integer.parseInt(duration_str);
											}
										}

										if (!reply.isNull("album")) {
											albumtitle = reply.getString("album");
										} else {
											albumtitle = null;
										}

										if (!reply.isNull("artist")) {
											artistname = reply.getString("artist");
										} else {
											artistname = null;
										}


										// isRadio only changes when the reply has a uri of at
										// least four characters and a stream field; "true" or
										// "webradio" count as radio.
										if (!reply.isNull("uri") && reply.getString("uri").length()>=4){

											if(!reply.isNull("stream")){

												if (reply.getString("stream").compareTo("true")==0 || reply.getString("stream").compareTo("webradio")==0 ){

													isRadio = true;

												} else {

													isRadio = false;
												}

											}
										}


										if (!reply.isNull("seek")) {
											String elapsed_str = reply.getString("seek");

											// seek "125000.0" parses to 125000 and divides to 125
											// seconds, shown as 02:05.
											elapsed_int = (int)Float.parseFloat(elapsed_str);
											elapsed_int=elapsed_int/(1000);
										}

										if (!reply.isNull("position")) {
											String songid_str = reply.getString("position");
											songid = Integer.parseInt(songid_str);

										} else {
											Log.e("log_tag", "PushState reply from Volumio for WebRadio without position!");
										}

										if (!reply.isNull("repeat")) {

											String repeat_str = reply.getString("repeat");

											if (repeat_str != null && repeat_str.compareTo("true")==0){
												repeat_on = true;
											}
											else{
												repeat_on = false;
											}
										}

										if (!reply.isNull("random")) {

											String random_str = reply.getString("random");

											if (random_str != null && random_str.compareTo("true")==0){
												random_on = true;
											}
											else{
												random_on = false;
											}
										}


										if (!reply.isNull("volume")) {

											String volume_str = reply.getString("volume");

											if (volume_str != null && volume_str.compareTo("")!=0){
												// Here the volume is read as a string and parsed;
												// the light path reads it with getInt.
												volume_ok = Integer.parseInt(volume_str);
											}
										}

										if (!reply.isNull("bitdepth")) {
											bitrate = reply.getString("bitdepth");
										}

										if (!reply.isNull("samplerate")) {
											samplerate = reply.getString("samplerate");
										}

										if (isRadio == true && !reply.isNull("bitrate")) {
											samplerate = reply.getString("bitrate");
										}

										if (!reply.isNull("trackType")) {
											trackType = reply.getString("trackType");
										}

										if (mute_on == false && reply.getString("mute").compareTo("true")==0){
											mute_on = true;

											Player_activity_1_new.this.runOnUiThread(new Runnable() { 
												public void run() {
													audio_mute.setBackgroundResource(R.drawable.ic_audio_mute_on);
													volume_seek.setProgress(0);
												}
											});

										}
										else if (mute_on == true && reply.getString("mute").compareTo("false")==0){

											mute_on = false;

											try{
												volume_ok = Integer.parseInt(reply.getString("volume"));
											} catch (NumberFormatException e) {
												Log.e("log_tag", "01 - Wrong volume number");
											}

											Player_activity_1_new.this.runOnUiThread(new Runnable() { 
												public void run() {
													audio_mute.setBackgroundResource(R.drawable.ic_audio_mute);
													volume_seek.setProgress(volume_ok);
												}
											});
										}

										// Starting query for Queue (next track at Quick View)
										msocket.attemptSend("getQueue");

										Log.e("log_tag", "[Player] -OnResume - mSocketattemptsend getQueue");

										// Removing the previous pushQueue listener before adding a
										// new one leaves a single handler for each answer.
										msocket.mSocket.off("pushQueue");
										msocket.mSocket.on("pushQueue", new Emitter.Listener() {

											@Override
											public void call(Object... args) {

												JSONArray data = (JSONArray)args[0];
												int length = data.length();

												Random r = new Random();

												//Pick a random track of the queue as next one
												if (length > 0){
													// The preview shows a random queue entry, not the
													// following one; an empty queue keeps index 0, whose
													// lookup throws and only prints the stack trace.
													songid_random = r.nextInt(length);
												}else{
													songid_random = 0; 
												}

												String title_next,album,artist;

												try {
													JSONObject next_song = data.getJSONObject(songid_random);

													title_next = "Title n/a";			

													if (!next_song.isNull("albumart") && next_song.getString("albumart").length()>4) 
													{

														// Queue art starting with http is used as is, other
														// art is prefixed with the room's host, and art of
														// four characters or fewer leaves the URL empty so
														// the placeholder shows.
														if (next_song.getString("albumart").substring(0,4).compareTo("http")==0)
														{
															album_next_url = next_song.getString("albumart");
														}
														else {
															album_next_url = "http://"+ip_str_global+next_song.getString("albumart");
														}
													} 
													else{
														album_next_url = "";
													}


													// The title falls back to name, then to "Title n/a";
													// album and artist get their own n/a texts and are
													// joined with " - ".
													if (!next_song.isNull("title")) {
														title_next = next_song.getString("title");
													} else {

														if (!next_song.isNull("name")) {
															title_next = next_song.getString("name");
														} else {
															title_next = "Title n/a";	
														}

													}

													if (!next_song.isNull("album")) {

														album = next_song.getString("album");

													} else {
														album = "Album n/a";
													}

													if (!next_song.isNull("artist")) {
														artist = next_song.getString("artist");
													} else {
														artist = "Artist n/a";
													}


													if (!next_song.isNull("trackType")) {
														trackType_next = next_song.getString("trackType");
													}


													albumartist_next  = album + " - "+ artist;

													playing_songalbum_next_string = title_next;

													// The title thread is asked to show the new preview,
													// and after a short pause the progress thread is
													// woken.
													setname_thread.setState(1);

													try {
														Thread.sleep(100);
													} catch (InterruptedException e) {
													}

													progThread.setState(1);


												} catch (JSONException e) {
													e.printStackTrace();
												}

											}
										});

										// If the setname_thread is still in sleep
										if(setname_thread != null && setname_thread.isAlive()){
											// Same thread checks as on the light path, so a full
											// update also revives a worker whose loop ended.
											setname_thread.setState(1);
										}
										//It was killed at some point for "anomaly" but it needs it
										else{
											if(setname_thread != null){
												setname_thread.interrupt();
											}

											// Creating the thread 
											setname_thread = new Set_name_song_thread(handler_name);

											// Assigning the Name 
											setname_thread.setName("setname_thread-"+setname_thread_num);
											setname_thread_num++;

											// Running the thread 
											setname_thread.start();

											setname_thread.setState(1);
										}

										if(progThread != null && progThread.isAlive()){
											Log.i("log_tag","progThread is alive");
											progThread.setState(1);
											progThread.setStateprogress(1);
										}
										else{
											if(progThread != null){
												progThread.interrupt();
											}
											progThread = new ProgressThread(handler_pb);

											progThread.setName("progThread-"+progThread_num);
											progThread_num++;

											// Running the thread 
											progThread.start();
										}

										random.setOnClickListener(new View.OnClickListener() { 
											public void onClick(View view)
											{
												if (random_on == true) {

													JSONObject function_random_off = null;

													try {
														function_random_off = new JSONObject("{\"value\":false}");
													} catch (JSONException e) {
														e.printStackTrace();
													}

													if (function_random_off!= null){
														msocket.attemptSend("setRandom", function_random_off);
													} else{
														Log.e("log_tag", "JSON function to random_off is null!");
													}
												}
												else{

													JSONObject function_random_on = null;
													try {
														function_random_on = new JSONObject("{\"value\":true}");

													} catch (JSONException e) {
														Log.e("log_tag", "error on JSON random_on:" + e);
														e.printStackTrace();
													}
													if (function_random_on!= null){
														msocket.attemptSend("setRandom", function_random_on);

													} else{

														Log.e("log_tag", "JSON function to random_on is null!");
													}

												}
											}
										});

										repeat.setOnClickListener(new View.OnClickListener() { 
											public void onClick(View view)
											{
												if (repeat_on == true) {

													JSONObject function_repeat_off = null;

													try {
														function_repeat_off = new JSONObject("{\"value\":false}");
													} catch (JSONException e) {
														e.printStackTrace();
													}

													if (function_repeat_off!= null){
														msocket.attemptSend("setRepeat", function_repeat_off);
													} else{
														Log.e("log_tag", "JSON function to repeat_off is null!");
													}
												}
												else{

													JSONObject function_repeat_on = null;
													try {
														function_repeat_on = new JSONObject("{\"value\":true}");

													} catch (JSONException e) {
														Log.e("log_tag", "error on JSON repeat_on:" + e);
														e.printStackTrace();
													}
													if (function_repeat_on!= null){
														msocket.attemptSend("setRepeat", function_repeat_on);

													} else{

														Log.e("log_tag", "JSON function to repeat_on is null!");
													}

												}
											}
										});

										// These rebindings match the light path's listeners one
										// for one.
										play.setOnClickListener(new View.OnClickListener() { 

											public void onClick(View v) {

												if (pause_stat || stop_stat){

													msocket.attemptSend("play");
													msocket.mSocket.off("pushToastMessage");
													msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {

														@Override
														public void call(Object... args) {
															JSONObject object = (JSONObject)args[0];
															try {

																if(object.getString("type").compareTo("success")==0){
																	msocket.mSocket.off("pushToastMessage");
																}else{
																	msocket.mSocket.off("pushToastMessage");
																	Player_activity_1_new.this.runOnUiThread(new Runnable() { 
																		public void run() {

																			Toast toast_err = Toast.makeText(Player_activity_1_new.this,  R.string.no_reach_off, Toast.LENGTH_SHORT);
																			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
																			toast_err.show();
																		}
																	});

																}

															} catch (JSONException e) {
																e.printStackTrace();
																msocket.mSocket.off("pushToastMessage");
																Player_activity_1_new.this.runOnUiThread(new Runnable() { 
																	public void run() {


																		Toast toast_err = Toast.makeText(Player_activity_1_new.this,  R.string.no_reach_off, Toast.LENGTH_SHORT);
																		toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
																		toast_err.show();
																	}
																});
															}
														}
													});

												}
												else if (!pause_stat && !stop_stat){
													if (isRadio == false){

														msocket.attemptSend("pause");

													}
													else{
														Player_activity_1_new.this.runOnUiThread(new Runnable() { 
															public void run() {


																Toast toast_err = Toast.makeText(Player_activity_1_new.this, "Volumio is not supporting Pause for WebRadio", Toast.LENGTH_SHORT);
																toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
																toast_err.show();
															}
														});
													}


												}
											}

										});


										stop.setOnClickListener(new View.OnClickListener() { 
											public void onClick(View v)
											{
												msocket.attemptSend("stop");

												//Stop the pg bar for song
												progThread.setState(0);
												progThread.setStateprogress(0);

												pb.setIndeterminate(false);
												pb.setScaleY(4);
												pb.postInvalidate();
												pb.setProgress(0);

												progThread.setElapsed(0);
												elapsed_int =0;


												//Stop listening to the call state
												TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
												if(mgr != null){
													mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
												}

											}
										});


										fw.setOnClickListener(new View.OnClickListener() { 
											public void onClick(View v)
											{
												if (!stop_stat ){

													if (!pause_stat ){

														progThread.setState(0);
														progThread.setStateprogress(0);
													}

													//Metti il progresso a zero ma non incrementare quello di Volumio
													pb.setProgress(0);
													elapsed_int = 0;
													progThread.setElapsed(0);
													msocket.attemptSend("next");

												}
											}
										});

										rw.setOnClickListener(new View.OnClickListener() { 
											public void onClick(View v)
											{
												if (!stop_stat && !isRadio ){
													if (!pause_stat ){

														progThread.setState(0);
														progThread.setStateprogress(0);
													}


													//Metti il progresso a zero ma non incrementare quello di Volumio
													pb.setProgress(0);
													elapsed_int = 0;
													progThread.setElapsed(0);
													msocket.attemptSend("prev");
												}
												else if (isRadio){
													msocket.attemptSend("prev");
												}

											}
										});

										audio_mute.setOnClickListener(new View.OnClickListener() { 
											public void onClick(View view)
											{
												if (mute_on == true){
													msocket.attemptSend("unmute");

													Player_activity_1_new.this.runOnUiThread(new Runnable() { 
														public void run() {
															audio_mute.setBackgroundResource(R.drawable.ic_audio_mute);
														}
													});

												}
												else if (mute_on == false){
													msocket.attemptSend("mute");

													Player_activity_1_new.this.runOnUiThread(new Runnable() { 
														public void run() {
															audio_mute.setBackgroundResource(R.drawable.ic_audio_mute_on);
														}
													});
												}
											}
										});
									}

								} catch (JSONException e) {
									// Any JSON error in a push, such as a missing status or mute
									// field, skips the rest of that push.
									Log.e("log_tag", "1 - Error on sending \"getState\" command: " + e);
									e.printStackTrace();

								}
							}
						});

						//Ask for the volume options
						JSONObject function_get_options = null;
						try {
							// The request asks for the audio_interface/alsa_controller page; the
							// answer arrives as pushUiConfig.
							function_get_options = new JSONObject("{\"page\":\"audio_interface/alsa_controller\"}");

						} catch (JSONException e) {
							e.printStackTrace();
						}

						msocket.attemptSend("getUiConfig", function_get_options);

						// Finds the section with id volume_options, then the item with id
						// volumesteps, and reads its value.value as an integer step, e.g. 5; the
						// step is stored under PREFS_VOLUME_STEP and used at once by the volume
						// keys. Setting the loop index to the length ends each search at its first
						// match.
						msocket.mSocket.on("pushUiConfig", new Emitter.Listener() {

							@Override
							public void call(Object... args) {

								JSONObject temp;
								JSONArray sections = null, content = null ;
								temp = (JSONObject)args[0];

								try {
									if (!temp.isNull("sections")) {
										sections = temp.getJSONArray("sections");
									}

									//Looking for the volume options section
									for(int i=0; i < sections.length();i++)
									{
										if(!sections.getJSONObject(i).isNull("id") && sections.getJSONObject(i).getString("id").compareTo("volume_options")==0){
											content = sections.getJSONObject(i).getJSONArray("content");
											i=sections.length();
										}
									}

									if (content != null){

										//Set the volume step in the interface
										for(int i=0; i < content.length();i++)
										{
											if(!content.getJSONObject(i).isNull("id") && content.getJSONObject(i).getString("id").compareTo("volumesteps")==0){

												int vol_step_current =Integer.parseInt(content.getJSONObject(i).getJSONObject("value").getString("value"));

												//Save the volume step in the preferences
												pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
												SharedPreferences.Editor editor_popup = pref.edit();
												editor_popup.putInt(PREFS_VOLUME_STEP, vol_step_current);
												editor_popup.commit();

												volume_step = vol_step_current;
												i=content.length();
											}
										}
									}

								} catch (JSONException e) {
									// A JSON error shows a toast on the main thread and keeps the
									// previous step.
									Log.e("log_tag", "Error on sending \"getUiConfig\" command: " + e);
									e.printStackTrace();
									Player_activity_1_new.this.runOnUiThread(new Runnable() {
										public void run() {

											Toast toast_err = Toast.makeText(Player_activity_1_new.this,"Error on getting volume steps!", Toast.LENGTH_SHORT);
											toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
											toast_err.show();
										} 
									});
								}

							}
						});
					}
				});
			}
		}
		else{
			//Io ti segnalo che non sei connesso alla rete!!
			Toast toast_err = Toast.makeText(Player_activity_1_new.this,getString(R.string.no_conn_msg), Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
			toast_err.setDuration(Toast.LENGTH_SHORT);
			toast_err.show();

			// Without Wi-Fi the user is sent to Start_activity; this activity is not finished.
			Intent intent = new Intent(this, Start_activity.class);
			startActivity(intent);
		}
	}

	/**
	 * On release, the tap's x position is scaled to a second of the track and sent as a seek: x =
	 * 300 on a 600 px bar of a 240 s track gives 300*240/600 = 120. Radio, stop state and an
	 * unknown length skip the seek, and a paused track is also resumed by clicking play. Returning
	 * false lets the bar handle the touch as usual.
	 */
	@SuppressLint("NewApi")
	private View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {


		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_UP) {
				int fw_rx_value_pb = 0;

				if (maxBarValue != 0 && !isRadio){

					fw_rx_value_pb = (int)event.getX()*maxBarValue/pb.getWidth();

				}

				if (!stop_stat && !isRadio){

					Set_Play_FW_RW(fw_rx_value_pb);

					if (pause_stat){
						play.callOnClick();
					}
				}
			}
			return false;
		}
	};

	/**
	 * Sends the position in seconds as a string; 0 or anything past maxBarValue is dropped, so a
	 * tap at the bar's left edge does nothing.
	 */
	private void Set_Play_FW_RW(int progress) {

		//If newseek is out of range the player will remains the same position 
		if(progress > 0 && progress <= maxBarValue){
			String newseekcur = String.valueOf(progress);
			String newseekzero = String.valueOf(progress * 1000);

			msocket.attemptSend("seek", newseekcur);
		}

	}

	/**
	 * Inflates the menu and recolours four item titles white with a span over the whole text.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.player_add_restart_home_poweroff_updatenas, menu);

		MenuItem liveitem = menu.findItem(R.id.action_home); 
		SpannableString s = new SpannableString(liveitem.getTitle().toString());
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
		liveitem.setTitle(s);

		MenuItem liveitem2 = menu.findItem(R.id.action_alarm); 
		SpannableString s2 = new SpannableString(liveitem2.getTitle().toString());
		s2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s2.length(), 0);
		liveitem2.setTitle(s2);

		MenuItem liveitem5 = menu.findItem(R.id.restart); 
		SpannableString s5 = new SpannableString(liveitem5.getTitle().toString());
		s5.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s5.length(), 0);
		liveitem5.setTitle(s5);

		MenuItem liveitem6 = menu.findItem(R.id.poweroff); 
		SpannableString s6 = new SpannableString(liveitem6.getTitle().toString());
		s6.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s6.length(), 0);
		liveitem6.setTitle(s6);

		return true;
	}

	/**
	 * The drawer toggle gets the home button first. Home goes to the setup screen when
	 * PREFS_STATUS is "1" and to Start_activity otherwise; alarm passes ip_str_global; restart and
	 * power off ask for confirmation before running reboot_sys or poweroff_sys.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Activate the navigation drawer toggle
		if (mDrawerToggle.onOptionsItemSelected(item)) {


			return true;
		}

		switch (item.getItemId()) {
		case R.id.action_home:

			String status = pref.getString(PREFS_STATUS, null);

			if (status.compareTo("1")==0){
				Intent intent1 = new Intent(this, Config_1_activity_general.class);
				startActivity(intent1);
			}else {
				Intent intent2 = new Intent(this, Start_activity.class);
				startActivity(intent2);
			}


			break;
		case R.id.action_alarm:

			Intent intent_alarm = new Intent(this, Alarm_activity_ok.class);
			intent_alarm.putExtra("ip", ip_str_global);
			startActivity(intent_alarm);

			break;
		case R.id.restart:
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
			.setTitle(R.string.quit_title).setMessage(R.string.really_restart)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {

					new reboot_sys().execute(ip_str_global);
				}
			}).setNegativeButton(R.string.no, null).show();


			break;

		case R.id.poweroff:
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
			.setTitle(R.string.quit_title).setMessage(R.string.really_poweroff)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {

					new poweroff_sys().execute(ip_str_global);

				}
			}).setNegativeButton(R.string.no, null).show();

			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Handles the selection of a drawer item */
	private void selectItem(int position) {
		// Every entry other than 0 closes the drawer and opens its screen; 0 keeps the player and
		// resets the bar title, and unknown positions only mark the item as checked.
		switch (position) {
		case 0:
			mDrawerLayout.closeDrawers();
			getActionBar().setTitle(mdrawertitles[0]);
			break;
		case 1:
			mDrawerLayout.closeDrawers();
			startPalylist(position);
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

		// The chosen position stays highlighted in the drawer list, including 0 at first start.
		mDrawerList.setItemChecked(position, true);

	}

	/**
	 * Opens the playlist screen with the room's address and the current songid, sliding in from
	 * the right; the other start methods follow the same pattern.
	 */
	private void startPalylist(int position) {

		Intent intent = new Intent(this, Playlist_first_activity_1_new.class);
		intent.putExtra("ip", ip_str_global);
		intent.putExtra("songid", songid);
		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void startDatabase(int position) {

		Intent intent = new Intent(this, Datbase_first_activity_1_new.class);
		intent.putExtra("ip", ip_str_global);
		intent.putExtra("songid", songid);
		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void startWebRadio(int position) {

		Intent intent = new Intent(this, Webradio_first_activity_1_new.class);
		intent.putExtra("ip", ip_str_global);
		intent.putExtra("songid", songid);
		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void startMediaserver(int position) {

		Intent intent = new Intent(this, Mediaserver_first_activity_1_new.class);
		intent.putExtra("ip", ip_str_global);
		intent.putExtra("songid", songid);
		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void startYoutube(int position) {

		Intent intent = new Intent(this, Youtube_album_activity_1_new_grid.class);
		intent.putExtra("ip", ip_str_global);
		intent.putExtra("songid", songid);
		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void startSettings(int position) {

		Intent intent = new Intent(this, Settings_first_activity_drawer.class);
		intent.putExtra("ip", ip_str_global);
		intent.putExtra("songid", songid);
		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void startPlugin(int position) {

		Intent intent = new Intent(this, Plugin_installed_first_activity.class);
		intent.putExtra("ip", ip_str_global);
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
		intent.putExtra("ip", ip_str_global);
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

	/**
	 * Opens the store page of the donation app through an ACTION_VIEW intent.
	 */
	private void startDonation(int position) {


		Intent intent_donate = new Intent(Intent.ACTION_VIEW);
		intent_donate.setData(Uri.parse("market://details?id=com.galtatra.soundhome.donation"));
		startActivity(intent_donate);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	@Override
	@SuppressLint("NewApi")
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and
	 * onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Handle click from drawer menu
	 */

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/**
	 * Registered by handler_name only while playing; when a call rings it clicks play, which
	 * pauses a track or only shows a toast for a radio stream.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@SuppressLint("NewApi")
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if(state==TelephonyManager.CALL_STATE_RINGING){
				play.callOnClick();
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};


	/**
	 * Adds or clears the keep-screen-on flag on the given activity's window.
	 */
	public void setKeepScreenOn(Activity activity, boolean keepScreenOn)
	{
		if(keepScreenOn){
			activity.getWindow( ).addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else{
			activity.getWindow( ).clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Keeps the bar value in all while unmuted and sends it once, when the finger lifts, so a drag
	 * gives a single volume command. setProgress calls from pushState and the keys also pass
	 * through onProgressChanged and update the n/100 label; while muted the label keeps its last
	 * value.
	 */
	private SeekBar.OnSeekBarChangeListener myVolumeBarOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		int all = 0;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (mute_on == false){
				all = progress;
				final int progress_ = progress;
				Player_activity_1_new.this.runOnUiThread(new Runnable() { 
					public void run() {
						volume_txt.setText(String.valueOf(progress_)+"/100");
					}
				});
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			SetVolumeLevel(all);

		}
	};

	/**
	 * Formats seconds as minutes and seconds: 125 gives 2 minutes and 5 seconds, "2:05", padded to
	 * "02:05"; 3725 gives "62:05", since minutes past an hour keep counting.
	 */
	private static String durationcalculation(int totalSeconds)
	{
		final int MINUTES_IN_AN_HOUR = 60;
		final int SECONDS_IN_A_MINUTE = 60;
		String time = "";

		int seconds = totalSeconds % SECONDS_IN_A_MINUTE;
		int totalMinutes = totalSeconds / SECONDS_IN_A_MINUTE;
		int minutes = totalMinutes % MINUTES_IN_AN_HOUR;
		int hours = totalMinutes / MINUTES_IN_AN_HOUR;

		if (seconds<10){
			time = String.valueOf(totalMinutes) +":0"+String.valueOf(seconds);
		}
		else{
			time = String.valueOf(totalMinutes) +":"+String.valueOf(seconds);
		}

		if(totalMinutes<10){
			time = "0" + time;
		}



		return time;
	}

	/**
	 * Sends the 0 to 100 level as the volume command when a socket exists, and otherwise does
	 * nothing.
	 */
	private void SetVolumeLevel(int progress) {

		if (msocket != null)
			msocket.attemptSend("volume",progress);
	}



	/**
	 * Takes over the volume keys: each press moves the bar by volume_step within 0 to 100, e.g. 98
	 * plus a step of 5 gives 100, and the release sends the bar's value once, guarded by dontclick
	 * until the next pushState. While muted a press clicks the mute button, whose listener sends
	 * unmute. Both keys return true so the device volume is left alone; other keys get the default
	 * handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {

		case KeyEvent.KEYCODE_VOLUME_UP:
			int volume_up_hw = volume_seek.getProgress();
			if (action == KeyEvent.ACTION_UP && mute_on == false && dontclick == false) {
				int currentvolume = volume_seek.getProgress();
				dontclick = true;
				SetVolumeLevel(currentvolume);
				volume_seek.setProgress(currentvolume);
			}
			if (action == KeyEvent.ACTION_DOWN) {
				if(mute_on==false){
					int currentvolume = volume_seek.getProgress();
					currentvolume = currentvolume + volume_step;

					if (currentvolume > 100){
						currentvolume = 100;
					}
					volume_seek.setProgress(currentvolume);

				}
				else {
					audio_mute.performClick();
				}
			}
			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			int volume_down_hw = volume_seek.getProgress();

			if (action == KeyEvent.ACTION_UP && mute_on == false && dontclick == false) {
				int currentvolume = volume_seek.getProgress();
				dontclick = true;
				SetVolumeLevel(currentvolume);
				volume_seek.setProgress(currentvolume);
			}
			if (action == KeyEvent.ACTION_DOWN) {
				if(mute_on==false) {
					int currentvolume_down = volume_seek.getProgress();
					currentvolume_down =currentvolume_down - volume_step;

					if (currentvolume_down < 0){
						currentvolume_down = 0;
					}

					volume_seek.setProgress(currentvolume_down);
				}
				else {
					audio_mute.performClick();
				}
			}
			return true;

		default:
			return super.dispatchKeyEvent(event);
		}
	}


	/**
	 * Drops null room names, records in Room_numbers the slot number of each kept name, and sets
	 * spinner_pos to the index of name_curr in the compacted list. Names {"Hall", null, "Kitchen",
	 * null, null} with name_curr "Kitchen" return {"Hall","Kitchen"}, set Room_numbers to
	 * {"1","3"} and spinner_pos to 1. If no name matches, spinner_pos keeps its old value.
	 */
	public static String[] clean(String[] v)
	{
		ArrayList<String> list_index = new ArrayList<String>();
		for(int s = 0;s<v.length;s++){
			Log.e("log_tag","v["+s+"]: "+v[s]);
			if(v[s]!=null){
				list_index.add(Room_numbers_[s]);
			}
		}

		List<String> list = new ArrayList<String>(Arrays.asList(v));
		// removeAll with a singleton null drops every null entry in one call.
		list.removeAll(Collections.singleton(null));
		list_index.removeAll(Collections.singleton(null));

		for (int i = 0; i < list.size();i++){
			if (name_curr.compareTo(list.get(i))==0){
				spinner_pos = i;
				i=list.size();
			}
		}
		Room_numbers = list_index.toArray(new String[list_index.size()]);

		return list.toArray(new String[list.size()]);
	}

	/**
	 * Same null-dropping compaction for the addresses, without touching the static state.
	 */
	public static String[] clean_2(String[] v)
	{
		List<String> list = new ArrayList<String>(Arrays.asList(v));
		list.removeAll(Collections.singleton(null));
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Shows the spinner, passes reboot to the socket off the main thread, then shows a restarting
	 * toast and ends this app's process at once.
	 */
	private class reboot_sys extends AsyncTask<String, Void, Boolean>
	{

		@Override
		protected void onPreExecute() {

			Player_activity_1_new.myProgressBar = (ProgressBar) findViewById(R.id.progress_pl);

			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean retval = true;

			msocket.attemptSend("reboot");

			return retval;


		}

		@Override
		protected void onPostExecute(Boolean test) {
			Toast.makeText(Player_activity_1_new.this, R.string.restarting,Toast.LENGTH_LONG).show();
			myProgressBar.setVisibility(View.GONE);
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * Like reboot_sys but sends shutdown; before ending the process it closes the socket, halts
	 * both workers, asks the room's widgets and all app widgets to refresh, moves the task back
	 * and waits 3000 ms.
	 */
	private class poweroff_sys extends AsyncTask<String, Void, Boolean>
	{


		@Override
		protected void onPreExecute() {

			Player_activity_1_new.myProgressBar = (ProgressBar) findViewById(R.id.progress_pl);

			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean retval = true;

			msocket.attemptSend("shutdown");	
			return retval;


		}

		@Override
		protected void onPostExecute(Boolean test) {
			Toast.makeText(Player_activity_1_new.this, R.string.poweringoff,Toast.LENGTH_LONG).show();  

			if(msocket != null){
				msocket.Close_volumio_ms();
				socket_connected = false;
			}
			if(progThread != null){
				progThread.setStateprogress(0);
				progThread.setState(0);
				progThread.interrupt();
			}

			if(setname_thread != null){
				setname_thread.interrupt();
			}
			if (room_curr!=null){
				if(room_curr.compareTo("1")==0){
					Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
					sendBroadcast(initialUpdateIntent);
				}
				else if (room_curr.compareTo("2")==0){
					Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
					sendBroadcast(initialUpdateIntent);
				}
				else if (room_curr.compareTo("3")==0){
					Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
					sendBroadcast(initialUpdateIntent);
				}
				else if (room_curr.compareTo("4")==0){
					Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
					sendBroadcast(initialUpdateIntent);
				}
				else if (room_curr.compareTo("5")==0){
					Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_5");
					sendBroadcast(initialUpdateIntent);
				}
			}

			Intent initialUpdateIntent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
			sendBroadcast(initialUpdateIntent);


			myProgressBar.setVisibility(View.GONE);
			moveTaskToBack(true);
			// delay in ms  
			int DELAY = 3000;  

			// start thread  
			new Handler().postDelayed(new Runnable(){  
				public void run() {  
					// kill process  
					android.os.Process.killProcess(android.os.Process.myPid());  
					System.exit(1);               
				} }, DELAY); 
		}
	}

	/**
	 * Closing the socket and clearing socket_connected lets both worker loops end.
	 */
	@Override
	protected void onDestroy() {

		if(msocket != null){
			msocket.Close_volumio_ms();
			socket_connected = false;
		}
		Log.i("log_tag","[Player] OnDestroy - Closed ");
		super.onDestroy();
	}



	/**
	 * Ends the connection whenever the screen leaves view: closes the socket, halts and interrupts
	 * both workers and broadcasts widget refreshes, so onResume must rebuild all of it when the
	 * user returns.
	 */
	@Override
	protected void onStop() {

		if(msocket != null){
			msocket.Close_volumio_ms();
			socket_connected = false;
			Log.i("log_tag","[Player] - onStop Socket Destroyed");

		}

		if(progThread != null){
			progThread.setStateprogress(0);
			progThread.setState(0);
			progThread.interrupt();

		}

		if(setname_thread != null){
			setname_thread.interrupt();
		}

		Intent initialUpdateIntent_xx = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
		sendBroadcast(initialUpdateIntent_xx);

		if (room_curr!=null){
			if(room_curr.compareTo("1")==0){
				Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
				sendBroadcast(initialUpdateIntent);
			}
			else if (room_curr.compareTo("2")==0){
				Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
				sendBroadcast(initialUpdateIntent);
			}
			else if (room_curr.compareTo("3")==0){
				Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
				sendBroadcast(initialUpdateIntent);
			}
			else if (room_curr.compareTo("4")==0){
				Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
				sendBroadcast(initialUpdateIntent);
			}
			else if (room_curr.compareTo("5")==0){
				Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_5");
				sendBroadcast(initialUpdateIntent);
			}
		}


		Log.i("log_tag","[Player] onStop - App stopped");

		super.onStop();
	}


	/**
	 * Emulator builds, whose fingerprint starts with generic or Android, count as connected;
	 * otherwise Wi-Fi must be connected or still obtaining an address. An exception in the
	 * connectivity query leaves false, and mobile data alone is not counted.
	 */
	private boolean netCheckin() {

		ConnectivityManager connectivityManager;
		NetworkInfo wifiInfo;

		boolean isConnected = false;

		if (Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("Android")) 
		{
			isConnected = true;
		} 
		else 
		{
			WifiManager m = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			SupplicantState s = m.getConnectionInfo().getSupplicantState();
			NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(s);

			try {
				connectivityManager = (ConnectivityManager) this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				wifiInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiInfo.isConnected() || state== NetworkInfo.DetailedState.OBTAINING_IPADDR) {
					isConnected = true;
				} else {
					isConnected = false;
				}
			} catch (Exception e) {
			}
		}
		return isConnected;
	}


	/**
	 * Back always returns to Start_activity and finishes this screen, so its onStop and onDestroy
	 * close the socket.
	 */
	@Override
	public void onBackPressed() {

		Intent intent = new Intent(this, Start_activity.class);
		startActivity(intent);

		this.finish();
	}


	/**
	 * Every touch is first seen by onTouchEvent for swipe detection, even one a child view will
	 * consume, and is then dispatched as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Records the start point on ACTION_DOWN and, on ACTION_UP, treats a mostly horizontal move
	 * longer than MIN_DISTANCE as a swipe: left to right asks to power off the system, right to
	 * left opens the playlist. Down at x 100 and up at x 700 with 50 px of vertical travel gives
	 * deltaX 600, a left-to-right swipe.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {

		// After a playlist swipe the next event only clears the flag and skips detection once.
		if(swapped==true){
			swapped = false;

			return super.onTouchEvent(touchevent); 
		}
		else{
			switch (touchevent.getAction()) 
			{
			case MotionEvent.ACTION_DOWN:
			{
				x1 = touchevent.getX();
				y1 = touchevent.getY();
				break;
			}
			case MotionEvent.ACTION_UP: 
			{   
				x2 = touchevent.getX();
				y2 = touchevent.getY();

				final float deltaX = x2 - x1;
				final float deltaXr = x1 - x2;
				final float deltaY = y2 - y1;

				//detect movement across the x axis
				if (Math.abs(deltaX) > Math.abs(deltaY))
				{
					//detect left to right swipe
					if (deltaX > MIN_DISTANCE)
					{
						//Poweroff
						new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
						.setTitle(R.string.quit_title).setMessage(R.string.really_poweroff)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {

								// Both dialog buttons clear swapped so the next gesture is checked
								// normally.
								swapped = false;
								new poweroff_sys().execute(ip_str_global);

							}
						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {

								swapped = false;

							}
						}

						).show();


					}

					//detect right to left swipe
					else if (deltaXr > MIN_DISTANCE)
					{
						startPalylist(0);
						swapped = true;


					}
				}
			}
			default:
				break;
			}
			return super.onTouchEvent(touchevent); 
		}
	}
}
