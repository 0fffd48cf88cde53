package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The grid's scroll position is kept in the state field rather than in the saved-instance bundle.
 * It is saved before each navigation or browse and restored in onResume only while the screen
 * orientation still matches the one recorded in portrait.
 */
public class Datbase_album_activity_1_new_grid extends Activity {

	/**
	 * Keys into the shared preferences file named by PREFS_NAME. This activity writes
	 * PREFS_IP_ARRAY, reads and writes ALBUM_FIRST_TIME, and reads PREFS_CURRENT and
	 * PREFS_VOLUME_STEP.
	 */
	public static final String PREFS_NAME="MyPrefsFile";
	public static final String PREFS_CURRENT="prefsCurrent";
	public static final String PREFS_IP1="prefsIp1";
	public static final String PREFS_IP2="prefsIp2";
	public static final String PREFS_IP3="prefsIp3";
	public static final String PREFS_IP4="prefsIp4";
	public static final String PREFS_IP5="prefsIp5";
	public static final String PREFS_IP_ARRAY="prefsIparray";
	public static final String PREFS_VOLUME_STEP="prefsVolumeStep";
	public static final String ALBUM_FIRST_TIME="album_first_time";

	/**
	 * Navigation "prev" object from the latest pushBrowseLibrary reply. onBackPressed sends its
	 * uri as a browse request. An empty uri, set when the reply reports "/" or after leaving
	 * "playlists", makes Back start the first database activity instead.
	 */
	JSONObject prev = null;
	/**
	 * Items of the first list in the latest browse reply. The pushBrowseLibrary listener writes it
	 * on the socket thread, and every grid listener reads it by position. It keeps its previous
	 * value when a reply carries no items, so the grid is then rebuilt from the older list.
	 */
	JSONArray data;
	private ActionBarDrawerToggle mDrawerToggle;
	private String[] mdrawertitles;
	private Drawer_ListAdapter listAdapter_drawer;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	/**
	 * Grid state captured with onSaveInstanceState before leaving for another screen or browsing
	 * deeper. onResume restores it only when the orientation matches portrait; otherwise the album
	 * root is fetched again.
	 */
	Parcelable state;
	private MyJSONArrayAdapter_album_1_grid gridAdapter;
	String[] values = new String[] { };
	Button back,search;
	SharedPreferences pref;
	EditText e_search;
	ProgressBar myProgressBar = null;
	GridView gv;
	/**
	 * Song id from the launching intent (0 without extras), passed on unchanged in the extras of
	 * most activities started here.
	 */
	int songid=0;
	/**
	 * True while the grid shows a filtered result. The search button then shows ic_remove, and its
	 * next press, Back or Enter on empty text rebuilds the full list. onResume only resets the
	 * flag, icon and text.
	 */
	boolean remove = false;
	/**
	 * dontclick is set on a volume key release and cleared by the next pushState reply. A second
	 * release before that reply sends nothing, although volume_ok keeps changing locally.
	 */
	boolean albums = false,artists = false,files = true, dontclick=false;
	/**
	 * Orientation recorded when the grid was last built, compared in onResume to decide whether
	 * the saved grid state still fits the layout.
	 */
	boolean portrait = false;
	/**
	 * Written from the Socket.IO connect callback thread and polled by the waiting loops in
	 * onCreate and onResume. volatile makes that cross-thread write visible to the loops.
	 */
	volatile boolean socket_connected=false;
	/**
	 * Wrapper whose mSocket field takes listeners and whose attemptSend emits events. onResume
	 * replaces it whenever socket_connected is false and the address is not empty.
	 */
	Volumio_ms msocket = null;
	String ip_str;
	/**
	 * Current room name, read from PREFS_CURRENT in onCreate with a null default.
	 */
	String room_curr="";
	/**
	 * Local copy of the player volume, kept within 0 to 100. pushState replies seed it, the volume
	 * keys step it, and it is sent as an absolute level when a key is released.
	 */
	int volume_ok=0;
	/**
	 * Volume change per key-down event, reread from PREFS_VOLUME_STEP on every onResume with a
	 * default of 1.
	 */
	int volume_step=1;
	/**
	 * One third of the display width, passed as the size argument to every grid adapter built
	 * here. For example, a 1080 px wide display gives 360.
	 */
	int height_;

	/**
	 * Sets up the layout, drawer, search box and first socket, then waits briefly for the
	 * connection. The grid is not filled here: that happens through the browse request sent from
	 * onResume, which runs right after onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.database_activity_drawer_grid);	// Display activity
		// Keeps the keyboard closed at start, even though e_search requests focus further down.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);									// Get shared preferences
		// Without extras, ip_str stays null and songid stays 0. onResume later turns a null ip_str
		// into an empty string and then skips reconnecting.
		Bundle extras = getIntent().getExtras();									//retrives extras from intent		
		if(extras !=null){
			ip_str = extras.getString("ip");					// IP address is retrieved from the intent
			songid = extras.getInt("songid");
		}
		Display display = getWindowManager().getDefaultDisplay();	
		int width = display.getWidth();									// full display width
		// Integer division drops the remainder. For example, 1081 / 3 gives 360.
		height_ =width/3; 	
		getActionBar().setIcon(R.drawable.logo);
		
		// On a fresh instance the flag still holds its default false, so a socket is always
		// created here. The connect listener flips the flag from the socket's own thread.
		if(socket_connected==false){
			String server_url="http://" + ip_str + ":3000";				//Create conection with socketio 
			msocket = new Volumio_ms(server_url);
			msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {   	
				@Override
				public void call(Object... args) {
					socket_connected=true;						// connected to volumio
				}
			});
		}
		// Polls every 100 ms until connected or until the counter passes 3000, which is at most 31
		// sleeps (about 3.1 s). onCreate does not return during that time, and it continues even
		// if no connection was made.
		boolean exit = false;
		int timer_socket=0;
		while(exit==false&&!socket_connected){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			timer_socket=timer_socket+100;
			if(timer_socket>3000)exit=true;
		}
		// Records the orientation the grid is first built in. onResume compares it with the
		// current orientation before reusing saved grid state.
		if((this.getResources().getConfiguration().orientation)==Configuration.ORIENTATION_PORTRAIT) {
			portrait = true;		// for image rotation
		}else portrait=false;
		room_curr =pref.getString(PREFS_CURRENT, null);
		mdrawertitles = getResources().getStringArray(R.array.drawer_list);	// string array for drwalistview
		mTitle = mDrawerTitle = getTitle();
		getActionBar().setTitle(getString(R.string.Album));
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);	// drawerlayout
		mDrawerList = (ListView) findViewById(R.id.left_drawer);		// listview left drawer
		listAdapter_drawer = new Drawer_ListAdapter(this, mdrawertitles);	
		mDrawerList.setAdapter(listAdapter_drawer);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());	// item click selecriontfor drawable listview
		mTitle = mDrawerTitle = getTitle();
		// When closed, the toggle restores the Album title in the action bar; when open, it shows
		// the activity title. Both callbacks invalidate the options menu so that
		// onPrepareOptionsMenu runs again.
		mDrawerToggle = new ActionBarDrawerToggle(	//Action Bar toggle
				this,mDrawerLayout,R.drawable.ic_drawer,R.string.app_name,R.string.about)
		{
			public void onDrawerClosed(View view){
				super.onDrawerClosed(view);
				getActionBar().setTitle(getString(R.string.Album));
				invalidateOptionsMenu();
			}
			public void onDrawerOpened(View drawerView){
				super.onDrawerOpened(drawerView);
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);	// setDrawerListener
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Remembers this server address under PREFS_IP_ARRAY as the last one used. commit writes
		// synchronously before continuing.
		SharedPreferences.Editor editor_name = pref.edit();		// save at the local shared preferences
		editor_name.putString(PREFS_IP_ARRAY, ip_str);			// the last IP adress
		editor_name.commit();


		search = (Button) findViewById(R.id.search);					// load all elements 
		e_search = (EditText) findViewById(R.id.e_search);
		gv = (GridView) findViewById(R.id.gridView1);
		
		// Shows the first-run hint once. The ALBUM_FIRST_TIME key is absent only until this block
		// stores "DONE" under it.
		if(pref.getString(ALBUM_FIRST_TIME,null)==null)
			{
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(ALBUM_FIRST_TIME,"DONE");
			editor.commit();
			//Popup Message here
			Toast toast_err=Toast.makeText(Datbase_album_activity_1_new_grid.this,getString(R.string.time_for_first_time),Toast.LENGTH_LONG);
        	toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
        	toast_err.show();
			}
		
		// Asks the server for the player state so that volume_ok can be seeded from a pushState
		// event.
		check_volume();												// check for current volume
		// Runs on the socket thread. It re-enables volume sending by clearing dontclick and takes
		// the volume field into volume_ok; getString returns a numeric volume as its text. A JSON
		// error shows a toast through runOnUiThread, because toasts need the UI thread. onResume
		// later swaps this handler for an identical one using off and on.
		msocket.mSocket.on("pushState", new Emitter.Listener() {		// push state received
			@Override
			public void call(Object... args) {

				dontclick=false;
				JSONObject reply 	= (JSONObject) args[0];		// player state info
				try {
					if(!reply.isNull("volume")){					// current volume
						String volume_str=reply.getString("volume");
						if(volume_str!=null&&volume_str.compareTo("")!=0){
							volume_ok=Integer.parseInt(volume_str);
						}
					}	

				} catch (JSONException e) {
					Log.e("log_tag", "Error on sending \"getState\" command: "+e);
					e.printStackTrace();
					runOnUiThread(new Runnable() {					// this must be done in UI thread !!!!!
						public void run() {
							Toast toast_err=Toast.makeText(Datbase_album_activity_1_new_grid.this,R.string.no_reach_off,Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
							toast_err.show();
						}
					});
				}
			}
		});
		if(state != null) {
			gv.onRestoreInstanceState(state);								// restore the most current state
		}
		// The search button has three outcomes. With a filter shown it restores the full data
		// list; with non-empty text it filters data; with empty text it only shows the ins_txt
		// toast.
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String search_str = e_search.getText().toString();		// search for text input
				// Clearing the filter rebuilds the adapter from the full data array. It also
				// installs a click listener that reads data directly, since grid positions again
				// equal data positions.
				if(remove==true){
					remove=false;
					search.setBackgroundResource(R.drawable.ic_search);
					e_search.setText("");
					if(data!=null){
						gridAdapter = new MyJSONArrayAdapter_album_1_grid(Datbase_album_activity_1_new_grid.this, height_,data);
						InputMethodManager imm = (InputMethodManager)getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
						gv.setAdapter(gridAdapter);
						// Click dispatch used by all the search variants. An item with a type
						// other than "folder" is sent as addPlay and opens the player. A folder is
						// browsed. An item with no type does nothing.
						gv.setOnItemClickListener(new OnItemClickListener() {
							//on grid adapter item click method
							@Override
							public void onItemClick(AdapterView<?> av, View v, int pos,long id) {
								JSONObject function_browseLibrary=null;
								String uri=null,title=null,service=null,type = null;
								// Saved before any navigation so that returning in the same
								// orientation restores this scroll position.
								state = gv.onSaveInstanceState();		// save the actual state
                                JSONObject function_add_play = null;
								try {
									JSONObject line = data.getJSONObject(pos);			//get JSON String
									if(!line.isNull("type")){
										type = line.getString("type");
									}
									if(!line.isNull("uri")){
										uri = line.getString("uri");				// Uri = file address for the song
									}
									if(!line.isNull("title")){
										title = line.getString("title");
									}
									if(!line.isNull("service")){
										service = line.getString("service");
									}
									// Missing fields still become text through String.valueOf. For
									// example, {type:"song", uri:"u", title:"t"} with no service
									// yields addPlay {uri:"u", title:"t", service:"null"}.
									if(type != null&&type.compareTo("folder")!=0) {
										function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
									}else
									if(type != null&&type.compareTo("folder")== 0){
                                        function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
									}
								} catch (JSONException e) {
									Log.e("log_tag", "2 - error on JSON function_browseLibrary:"+e);         
									e.printStackTrace();
								}
								if (function_browseLibrary != null) {
                                    if (uri.compareTo("albums://") == 0) {
                                        Intent intent_file = new Intent(Datbase_album_activity_1_new_grid.this, Datbase_album_activity_1_new_grid.class);
                                        intent_file.putExtra("ip", ip_str);    //Puts the ip into the intent
                                        intent_file.putExtra("songid", songid);    //Puts the song id
                                        startActivity(intent_file);        //starts activity
                                    } else
                                    if (uri.compareTo("artists://") == 0) {
                                        Intent intent_artist = new Intent(Datbase_album_activity_1_new_grid.this, Datbase_artist_activity_1_new_grid.class);
                                        intent_artist.putExtra("ip", ip_str);    //Puts the ip into the intent
                                        intent_artist.putExtra("songid", songid);    //Puts the song id
                                        startActivity(intent_artist);        //starts activity
                                    } else {
                                        msocket.attemptSend("browseLibrary", function_browseLibrary);    //send browse command
                                    }
								}else
								if(function_add_play!=null){
                                    msocket.attemptSend("addPlay",function_add_play);
                                    Intent intent = new Intent(Datbase_album_activity_1_new_grid.this, Player_activity_1_new.class);
                                    intent.putExtra("ip", ip_str);                // puts the IP address into the intent
                                    // The player is started with new_pb -1 after an addPlay,
                                    // whereas the drawer's player entry passes 1.
                                    intent.putExtra("new_pb", -1);
                                    startActivity(intent);                        //starts the  activity
								}
							}}	);

					}
				}
				else
				if(search_str!=null&&search_str.compareTo("")!=0){
					if(data!=null){
						remove=true;
						search.setBackgroundResource(R.drawable.ic_remove);
						int len=data.length();
						int j=0;
						JSONObject line=null;
						JSONArray new_data = new JSONArray();
						for(int i=0;i<len;i++){
							String title=null,artist=null;
							// A JSON error on one item leaves its title and artist null, so that
							// item is simply not matched and the loop goes on.
							try {
								line = data.getJSONObject(i);
								if(!line.isNull("title")){
									title = line.getString("title");
								}
								if(!line.isNull("artist")){
									artist = line.getString("artist");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if((title!=null&&title.toLowerCase().contains(search_str.toLowerCase()))||
							(artist!=null&&artist.toLowerCase().contains(search_str.toLowerCase())))
							{try {
								// Each match is tagged with its index in data under
								// original_position before being appended to new_data.
								line.put("original_position",i);
							} catch (JSONException e) {
								e.printStackTrace();
							}
								new_data.put(line);
								j++;
							}	
						}
						// Reports the match count, for example "found 3 " followed by the Album
						// label. A count of 0 still replaces the grid with an empty adapter.
						String toast_str=getString(R.string.found)+" "+j+" "+getString(R.string.Album);
						Toast toast_err=Toast.makeText(Datbase_album_activity_1_new_grid.this,toast_str,Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
						toast_err.setDuration(Toast.LENGTH_SHORT);
						toast_err.show();
						// new_data is never reassigned, so the listener below can capture it. Taps
						// in the filtered grid then look up the filtered position in new_data
						// instead of data.
						gridAdapter = new MyJSONArrayAdapter_album_1_grid(Datbase_album_activity_1_new_grid.this, height_, new_data);
						InputMethodManager imm = (InputMethodManager)getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
						gv.setAdapter(gridAdapter);
						// On click on Grid adapter item
						gv.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> av, View v, int pos,long id) {
								JSONObject function_browseLibrary=null;
                                JSONObject function_add_play = null;
								String uri = null,title = null,service=null,type = null;
								state = gv.onSaveInstanceState();
								try {
									JSONObject line = new_data.getJSONObject(pos);		//get infos from list in pos
									if(!line.isNull("type")){
										type = line.getString("type");
									}
									if(!line.isNull("uri")){
										uri = line.getString("uri");
									}
									if(!line.isNull("title")){
										title = line.getString("title");
									}
									if(!line.isNull("service")){
										service = line.getString("service");
									}
                                    if(type != null&&type.compareTo("folder")!=0) {
                                        function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
                                    }else
                                    if(type != null&&type.compareTo("folder")== 0){
                                        function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
                                    }
								} catch (JSONException e) {
									Log.e("log_tag", "3 - error on JSON function_browseLibrary:"+e);         
									e.printStackTrace();
								}
								if (function_browseLibrary != null) {
                                    if (uri.compareTo("albums://") == 0) {
                                        Intent intent_file = new Intent(Datbase_album_activity_1_new_grid.this, Datbase_album_activity_1_new_grid.class);
                                        intent_file.putExtra("ip", ip_str);    //Puts the ip into the intent
                                        intent_file.putExtra("songid", songid);    //Puts the song id
                                        startActivity(intent_file);        //starts activity
                                    } else
                                    if (uri.compareTo("artists://") == 0) {
                                        Intent intent_artist = new Intent(Datbase_album_activity_1_new_grid.this, Datbase_artist_activity_1_new_grid.class);
                                        intent_artist.putExtra("ip", ip_str);    //Puts the ip into the intent
                                        intent_artist.putExtra("songid", songid);    //Puts the song id
                                        startActivity(intent_artist);        //starts activity
                                    } else {
                                        msocket.attemptSend("browseLibrary", function_browseLibrary);    //send browse command
                                    }
								}else
								if(function_add_play!=null){
                                    msocket.attemptSend("addPlay",function_add_play);
                                    Intent intent = new Intent(Datbase_album_activity_1_new_grid.this, Player_activity_1_new.class);
                                    intent.putExtra("ip", ip_str);                // puts the IP address into the intent
                                    intent.putExtra("new_pb", -1);
                                    startActivity(intent);                        //starts the  activity
								}
							}});
					}
				}
				else{
					Toast toast_err=Toast.makeText(Datbase_album_activity_1_new_grid.this,R.string.ins_txt,Toast.LENGTH_SHORT);
					toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
					toast_err.setDuration(Toast.LENGTH_SHORT);
					toast_err.show();
				}
			}	

		});			
		// Gives the search box focus so typed text and Enter reach the key listener below.
		e_search.setFocusableInTouchMode(true);
		e_search.requestFocus();
		// Enter in the search box decides by the text alone. Empty text restores the full list
		// even when no filter is active, and non-empty text filters. Only the ACTION_DOWN of Enter
		// is consumed by returning true; the key release and all other keys return false and keep
		// their default handling.
		e_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {
					String search_str = e_search.getText().toString();		// search for text input
					// Covers both an explicit clear and pressing Enter on an untouched box. In
					// either case the grid is rebuilt from the full data array.
					if(search_str.compareTo("")==0){
						remove=false;
						search.setBackgroundResource(R.drawable.ic_search);
						e_search.setText("");
						if(data!=null){
							gridAdapter = new MyJSONArrayAdapter_album_1_grid(Datbase_album_activity_1_new_grid.this, height_,data);
							InputMethodManager imm = (InputMethodManager)getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
							gv.setAdapter(gridAdapter);
							gv.setOnItemClickListener(new OnItemClickListener() {
								//on grid adapter item click method
								@Override
								public void onItemClick(AdapterView<?> av, View v, int pos,long id) {
									JSONObject function_browseLibrary=null;
                                    String uri=null,title=null,service=null,type = null;
                                    JSONObject function_add_play = null;
									state = gv.onSaveInstanceState();		// save the actual state
									try {
										JSONObject line = data.getJSONObject(pos);			//get JSON String
										if(!line.isNull("type")){
											type = line.getString("type");
										}
										if(!line.isNull("uri")){
											uri = line.getString("uri");				// Uri = file address for the song
										}
										if(!line.isNull("title")){
											title = line.getString("title");
										}
										if(!line.isNull("service")){
											service = line.getString("service");
										}
                                        if(type != null&&type.compareTo("folder")!=0) {
                                            function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
                                        }else
                                        if(type != null&&type.compareTo("folder")== 0){
                                            function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
                                        }
                                    } catch (JSONException e) {
                                        Log.e("log_tag", "4 - error on JSON function_browseLibrary:"+e);
                                        e.printStackTrace();
                                    }
                                    if (function_browseLibrary != null) {
                                        if (uri.compareTo("albums://") == 0) {
                                            Intent intent_file = new Intent(Datbase_album_activity_1_new_grid.this, Datbase_album_activity_1_new_grid.class);
                                            intent_file.putExtra("ip", ip_str);    //Puts the ip into the intent
                                            intent_file.putExtra("songid", songid);    //Puts the song id
                                            startActivity(intent_file);        //starts activity
                                        } else
                                        if (uri.compareTo("artists://") == 0) {
                                            Intent intent_artist = new Intent(Datbase_album_activity_1_new_grid.this, Datbase_artist_activity_1_new_grid.class);
                                            intent_artist.putExtra("ip", ip_str);    //Puts the ip into the intent
                                            intent_artist.putExtra("songid", songid);    //Puts the song id
                                            startActivity(intent_artist);        //starts activity
                                        } else {
                                            msocket.attemptSend("browseLibrary", function_browseLibrary);    //send browse command
                                        }
                                    }else
                                    if(function_add_play!=null){
                                        msocket.attemptSend("addPlay",function_add_play);
                                        Intent intent = new Intent(Datbase_album_activity_1_new_grid.this, Player_activity_1_new.class);
                                        intent.putExtra("ip", ip_str);                // puts the IP address into the intent
                                        intent.putExtra("new_pb", -1);
                                        startActivity(intent);                        //starts the  activity
                                    }
								}	});
						}
					}
					else
						if(data!=null){
							remove=true;
							search.setBackgroundResource(R.drawable.ic_remove);
							int len=data.length();
							int j=0;
							JSONObject line=null;
							JSONArray new_data = new JSONArray();
							for(int i=0;i<len;i++){
								String title=null,artist=null;
								try {
									line = data.getJSONObject(i);
									if(!line.isNull("title")){
										title = line.getString("title");
									}
									if(!line.isNull("artist")){
										artist = line.getString("artist");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if((title!=null&&title.toLowerCase().contains(search_str.toLowerCase()))||
										(artist!=null&&artist.toLowerCase().contains(search_str.toLowerCase())))
								{try {
									line.put("original_position",i);
								} catch (JSONException e) {
									e.printStackTrace();
								}
									new_data.put(line);
									j++;
								}	
							}
							String toast_str=getString(R.string.found)+" "+j+" "+getString(R.string.Album);
							Toast toast_err=Toast.makeText(Datbase_album_activity_1_new_grid.this,toast_str,Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
							toast_err.setDuration(Toast.LENGTH_SHORT);
							toast_err.show();
							gridAdapter = new MyJSONArrayAdapter_album_1_grid(Datbase_album_activity_1_new_grid.this, height_, new_data);
							InputMethodManager imm = (InputMethodManager)getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
							gv.setAdapter(gridAdapter);
							// On click on Grid adapter item
							gv.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> av, View v, int pos,long id) {
									JSONObject function_browseLibrary=null;
                                    JSONObject function_add_play = null;
									String uri = null,title = null,service=null,type = null;
									state = gv.onSaveInstanceState();
									try {
										JSONObject line = new_data.getJSONObject(pos);		//get infos from list in pos
										if(!line.isNull("type")){
											type = line.getString("type");
										}
										if(!line.isNull("uri")){
											uri = line.getString("uri");
										}
										if(!line.isNull("title")){
											title = line.getString("title");
										}
										if(!line.isNull("service")){
											service = line.getString("service");
										}
                                        if(type != null&&type.compareTo("folder")!=0) {
                                            function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
                                        }else
                                        if(type != null&&type.compareTo("folder")== 0){
                                            function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
                                        }
                                    } catch (JSONException e) {
                                        Log.e("log_tag", "5 - error on JSON function_browseLibrary:"+e);
                                        e.printStackTrace();
                                    }
                                    if (function_browseLibrary != null) {
                                        if (uri.compareTo("albums://") == 0) {
                                            Intent intent_file = new Intent(Datbase_album_activity_1_new_grid.this, Datbase_album_activity_1_new_grid.class);
                                            intent_file.putExtra("ip", ip_str);    //Puts the ip into the intent
                                            intent_file.putExtra("songid", songid);    //Puts the song id
                                            startActivity(intent_file);        //starts activity
                                        } else
                                        if (uri.compareTo("artists://") == 0) {
                                            Intent intent_artist = new Intent(Datbase_album_activity_1_new_grid.this, Datbase_artist_activity_1_new_grid.class);
                                            intent_artist.putExtra("ip", ip_str);    //Puts the ip into the intent
                                            intent_artist.putExtra("songid", songid);    //Puts the song id
                                            startActivity(intent_artist);        //starts activity
                                        } else {
                                            msocket.attemptSend("browseLibrary", function_browseLibrary);    //send browse command
                                        }
									}else
									if(function_add_play!=null){
                                        msocket.attemptSend("addPlay",function_add_play);
                                        Intent intent = new Intent(Datbase_album_activity_1_new_grid.this, Player_activity_1_new.class);
                                        intent.putExtra("ip", ip_str);                // puts the IP address into the intent
                                        intent.putExtra("new_pb", -1);
                                        startActivity(intent);                        //starts the  activity
									}
								}});
						}
					handled = true;
				}
				return handled;
			}

		});
	}
	/**
	 * Runs after onCreate and after every return to this activity. Because onStop closes the
	 * socket and clears socket_connected, this is where the connection is rebuilt, the handlers
	 * are registered again and the grid is refilled.
	 */
	@Override
	protected void onResume() {			// activity onresum
		super.onResume();
		// Rereads preferences so a volume step changed in the settings screen takes effect on
		// return.
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		volume_step = pref.getInt(PREFS_VOLUME_STEP,1);
		// Continues only with Wi-Fi up. Otherwise it shows no_conn_msg and starts Start_activity.
		if(netCheckin()){
			getActionBar().setTitle(getString(R.string.Album));
			mDrawerLayout.closeDrawers();
			// A null address becomes empty, and because of the else-if no reconnect is tried
			// during this call. Unless the existing socket is already connected, the wait loop
			// below then runs for its full 3.1 s.
			if(ip_str==null){
				ip_str="";
			}
			else
			if(socket_connected==false&&ip_str.compareTo("")!=0){
				Log.e("log_tag", "[Album] - OnResume - trying socket connection");
				String server_url="http://" + ip_str + ":3000";				//Create conection with socketio 
				// The previous wrapper is shut down through its own Close_volumio_ms before the
				// field is replaced, so only one wrapper is held at a time.
				if(msocket!=null)msocket.Close_volumio_ms();
				msocket = new Volumio_ms(server_url);
				msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {   	
					@Override
					public void call(Object... args) {
						socket_connected=true;						// connected to volumio
						Log.e("log_tag", "[Album] - OnResume - socket_connected=true");

					}
				});
			}
			// Same bounded wait as in onCreate, in 100 ms steps up to about 3.1 s. When the socket
			// is already connected, the loop does not run at all.
			boolean exit = false;
			int timer_socket=0;
			while(exit==false&&!socket_connected){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				timer_socket=timer_socket+100;
				if(timer_socket>3000)exit=true;
			}
			check_volume();												// check for current volume
			// off removes any earlier pushState handler on this socket, including the one attached
			// in onCreate. Each event is therefore handled once, however often onResume runs.
			msocket.mSocket.off("pushState");
			msocket.mSocket.on("pushState", new Emitter.Listener() {		// push state received
				@Override
				public void call(Object... args) {

					dontclick=false;
					JSONObject reply 	= (JSONObject) args[0];		// player state info
					try {
						if(!reply.isNull("volume")){					// current volume
							String volume_str=reply.getString("volume");
							if(volume_str!=null&&volume_str.compareTo("")!=0){
								volume_ok=Integer.parseInt(volume_str);
							}
						}	

					} catch (JSONException e) {
						Log.e("log_tag", "Error on sending \"getState\" command: "+e);
						e.printStackTrace();
						runOnUiThread(new Runnable() {					// this must be done in UI thread !!!!!
							public void run() {
								Toast toast_err=Toast.makeText(Datbase_album_activity_1_new_grid.this,R.string.no_reach_off,Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
								toast_err.show();
							}
						});
					}
				}
			});
			// Resets the search flag, icon and text. The adapter itself stays as it was until a
			// restore or the next browse reply replaces it.
			if(remove==true){
				remove=false;
				search.setBackgroundResource(R.drawable.ic_search);
				e_search.setText("");

			}
			if(state != null&&(((this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
					&&portrait)||((this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)&&!portrait))) {
				gv.onRestoreInstanceState(state);								// restore the most current state

			}else{
				if((this.getResources().getConfiguration().orientation)==Configuration.ORIENTATION_PORTRAIT) {
					portrait = true;		// for image rotation
				}else if((this.getResources().getConfiguration().orientation)==Configuration.ORIENTATION_LANDSCAPE){
					portrait=false;
				}
				JSONObject function_browseLibrary = null;
				try {
					// The album root request is built from a constant JSON text, so the catch is
					// only there because the JSONObject constructor declares the exception.
					function_browseLibrary = new JSONObject("{\"uri\":\"albums://\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				msocket.attemptSend("browseLibrary", function_browseLibrary);

			}
			// Replaces any earlier handler, then parses each reply on the socket thread.
			// navigation.prev is kept for Back, a prev uri of "/" is turned into an empty uri, and
			// the items of the first list become data.
			msocket.mSocket.off("pushBrowseLibrary");
			msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {		// browse result received
				@Override
				public void call(Object... args) {
					JSONArray temp_lists = null;
					try{
						JSONObject temp = (JSONObject) args[0];
						temp = temp.getJSONObject("navigation");
						if(!temp.isNull("prev")){
							prev=temp.getJSONObject("prev");
							if(prev.getString("uri").compareTo("/")==0){
								prev = new JSONObject("{\"uri\":\"\"}");
							}
						}
						if(!temp.isNull("lists")){
							temp_lists = temp.getJSONArray("lists");
						}
						// Only the first list is used. An empty lists array makes getJSONObject(0)
						// throw, which is caught and leaves data unchanged.
						if(temp_lists!=null&&!temp_lists.getJSONObject(0).isNull("items")){
							data = temp_lists.getJSONObject(0).getJSONArray("items");
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
					// Set_BrowseLibrary touches views, so it is posted to the UI thread. It runs
					// even after a parse error and then draws whatever data holds.
					runOnUiThread(new Runnable() {
						public void run() {
							Set_BrowseLibrary();
						}
					});
				}

			});
		}else {
			// Without Wi-Fi the user is sent back to Start_activity after a short no_conn_msg
			// toast.
			Toast toast_err=Toast.makeText(this,getString(R.string.no_conn_msg),Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
			toast_err.setDuration(Toast.LENGTH_SHORT);
			toast_err.show();
			//Go to start activity
			Intent intent1 = new Intent(this, Start_activity.class);
			startActivity(intent1);
		}
	}

	/**
	 * Inflates the file, remove and add items and rewrites each title as a SpannableString with a
	 * white foreground span over its full length.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.database_add_remove_updatenas,menu);	// database menus (file, add, remove)
		//get the menu item to color itheme for the action item
		MenuItem liveitem=menu.findItem(R.id.file);
		SpannableString spannable= new SpannableString(liveitem.getTitle().toString());
		spannable.setSpan(new ForegroundColorSpan(Color.WHITE),0,spannable.length(),0);
		liveitem.setTitle(spannable);
		liveitem=menu.findItem(R.id.action_remove);
		spannable= new SpannableString(liveitem.getTitle().toString());
		spannable.setSpan(new ForegroundColorSpan(Color.WHITE),0,spannable.length(),0);
		liveitem.setTitle(spannable);
		liveitem=menu.findItem(R.id.action_add);
		spannable= new SpannableString(liveitem.getTitle().toString());
		spannable.setSpan(new ForegroundColorSpan(Color.WHITE),0,spannable.length(),0);
		liveitem.setTitle(spannable);
		return true;
	} 
	/**
	 * Saves the grid state first, then lets the drawer toggle consume the home icon tap before the
	 * menu ids are checked. All three ids still reach super after their activity is started.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		pref.edit();
		state = gv.onSaveInstanceState();		// save the actual state

		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
		// Clears any active search before leaving for the first database activity, so the box is
		// empty on return.
		case R.id.file:
			remove=false;
			search.setBackgroundResource(R.drawable.ic_search);
			e_search.setText("");
			Intent intent_file = new Intent(this, Datbase_first_activity_1_new.class);	// on file click start first active od file Database  activty
			intent_file.putExtra("ip", ip_str);										//Puts the ip into the intent
			intent_file.putExtra("songid", songid);										//Puts the song id
			startActivity(intent_file);
			break;
		case R.id.action_remove:
			// Only the address is passed to Remove_nas_1; NAS_add_1 below is started with no
			// extras at all.
			Intent intent_rem = new Intent(this, Remove_nas_1.class);
			intent_rem.putExtra("ip", ip_str);										//Puts the ip into the intent
			startActivity(intent_rem);
			break;
		case R.id.action_add:
			Intent intent3 = new Intent(this, NAS_add_1.class);
			startActivity(intent3);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	protected void onListItemClick(View v, int pos, long id) {
	}
	/**
	 * Always returns true. The grid's long-click listener returns this value, so a long press is
	 * consumed and no ordinary click follows it.
	 */
	protected boolean onLongListItemClick(View v, int pos, long id) {
		return true;
	}
	private class DrawerItemClickListener implements ListView.OnItemClickListener {	//drawerlistviw OnItemClickListener
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectItem(position);
		}
	}
	/**
	 * Position 2 is this database section and only closes the drawer and sets its title. Positions
	 * 0, 1 and 3 save the grid state before leaving; positions 4 to 11 leave state as it was.
	 * Every case closes the drawer, then the position is marked as checked in the list.
	 */
	private void selectItem(int position) {
		setTitle(mdrawertitles[position]);
		switch(position){
		case 0:									//Player ( drawer)
			state = gv.onSaveInstanceState();		// save the actual state
			mDrawerLayout.closeDrawers();
			startPalyer(position);
			break;
		case 1:									//Playlist (drawer)
			state = gv.onSaveInstanceState();											// save the actual state
			mDrawerLayout.closeDrawers();
			startPlaylist(position);
			break;
		case 2:									//DATABASE (drawer)
			state = gv.onSaveInstanceState();		// save the actual state
			mDrawerLayout.closeDrawers();
			getActionBar().setTitle(mdrawertitles[2]);	
			break;
		case 3:									// Webradio	(drawer)
			state = gv.onSaveInstanceState();		// save the actual state
			mDrawerLayout.closeDrawers();		
			startWebRadio(position);
			break;
		case 4:									//Mediaserver (drawer)
			mDrawerLayout.closeDrawers();
			startMediaserver(position);
			break;
		case 5:									//Youtube (drawer)
			mDrawerLayout.closeDrawers();
			startYoutube(position);
			break;
		case 6:									// setting (drawer)
			mDrawerLayout.closeDrawers();
			startSettings(position);
			break;
		case 7:									// plugin (drawer)
			mDrawerLayout.closeDrawers();
			startPlugin(position);
			break;
		case 8:									//new plugin
			mDrawerLayout.closeDrawers();
			startNewPlugin(position);
			break;
		case 9:									//Qoboz (drawer)
			mDrawerLayout.closeDrawers();
			startQobuz(position);
			break;
		case 10:									//Tidal (drawer)
			mDrawerLayout.closeDrawers();
			startTidal(position);
			break;
		case 11:									//Donation (drawer)
			mDrawerLayout.closeDrawers();
			startDonation(position);
			break;
		default:
			break;

		}
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}
	/**
	 * Opens the player with new_pb 1 and no songid. Every start* method below sends ip and songid,
	 * except startDonation.
	 */
	private void startPalyer(int position) {
		Intent intent = new Intent(this, Player_activity_1_new.class);
		intent.putExtra("ip", ip_str);                		// puts the IP address into the intent
		intent.putExtra("new_pb", 1);
		startActivity(intent);										//starts the  activity
	}
	private void startPlaylist(int position) {
		Intent intent = new Intent(this, Playlist_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);                		// puts the IP address into the intent
		intent.putExtra("songid", songid);										//Puts the song id

		startActivity(intent);										//starts the  activity


	}
	private void startWebRadio(int position) {
		Intent intent = new Intent(this, Webradio_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);                		// puts the IP address into the intent
		intent.putExtra("songid", songid);										//Puts the song id

		startActivity(intent);										//starts the  activity
	}
	private void startMediaserver(int position) {
		Intent intent = new Intent(this, Mediaserver_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);                		// puts the IP address into the intent
		intent.putExtra("songid", songid);										//Puts the song id

		startActivity(intent);										//starts the  activity
	}
	private void startYoutube(int position) {
		Intent intent = new Intent(this, Youtube_album_activity_1_new_grid.class);
		intent.putExtra("ip", ip_str);                		// puts the IP address into the intent
		intent.putExtra("songid", songid);										//Puts the song id

		startActivity(intent);										//starts the  activity
	}
	private void startSettings(int position) {
		Intent intent = new Intent(this, Settings_first_activity_drawer.class);
		intent.putExtra("ip", ip_str);                		// puts the IP address into the intent
		intent.putExtra("songid", songid);										//Puts the song id

		startActivity(intent);										//starts the  activity
	}
	private void startPlugin(int position) {
		Intent intent = new Intent(this, Plugin_installed_first_activity.class);
		intent.putExtra("ip", ip_str);                		// puts the IP address into the intent
		intent.putExtra("songid", songid);										//Puts the song id
		startActivity(intent);										//starts the  activity
	}
	private void startNewPlugin(int position) {
		Intent intent = new Intent(this, Plugin_search_first_activity_drawer.class);
		intent.putExtra("ip", ip_str);                		// puts the IP address into the intent
		intent.putExtra("songid", songid);										//Puts the song id
		startActivity(intent);										//starts the  activity
	}
	private void startQobuz(int position) {
		Intent intent = new Intent(this, QOBUZ_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);                		// puts the IP address into the intent
		intent.putExtra("songid", songid);										//Puts the song id
		startActivity(intent);										//starts the  activity
	}private void startTidal(int position) {
		Intent intent = new Intent(this, TIDAL_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);                		// puts the IP address into the intent
		intent.putExtra("songid", songid);										//Puts the song id
		startActivity(intent);										//starts the  activity
	}
	/**
	 * Hands the fixed market: URI to whichever app the system picks for ACTION_VIEW.
	 */
	private void startDonation(int position) {
		Intent intent_donate = new Intent(Intent.ACTION_VIEW);	
		intent_donate.setData(Uri.parse("market://details?id=com.galtatra.soundhome.donation"));
		startActivity(intent_donate);
	}
	/**
	 * Also used by selectItem, so a drawer choice writes both mTitle and the action bar title.
	 */
	@Override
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
	 * syncState runs once onCreate has finished, so the drawer indicator matches whether the
	 * drawer is open.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}
	/**
	 * Forwards configuration changes so the drawer toggle can update its indicator.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	/**
	 * Back never calls super, so it does not finish this activity. It either clears a filter,
	 * browses one level up using prev, or starts the first database activity.
	 */
	@Override
	public void onBackPressed() {
		if(remove==true){
			remove=false;
			search.setBackgroundResource(R.drawable.ic_search);
			e_search.setText("");
			// With a filter shown, Back only restores the full list from data and reinstalls the
			// click listener for it; no request is sent.
			if(data!=null){
				gridAdapter = new MyJSONArrayAdapter_album_1_grid(Datbase_album_activity_1_new_grid.this, height_,data);
				InputMethodManager imm = (InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
				gv.setAdapter(gridAdapter);
				gv.setOnItemClickListener(new OnItemClickListener() {
					//on grid adapter item click method
					@Override
					public void onItemClick(AdapterView<?> av, View v, int pos,long id) {
						JSONObject function_browseLibrary=null;
                        String uri=null,title=null,service=null,type = null;
                        JSONObject function_add_play = null;
						state = gv.onSaveInstanceState();		// save the actual state
						try {
							JSONObject line = data.getJSONObject(pos);			//get JSON String
							if(!line.isNull("type")){
								type = line.getString("type");
							}
							if(!line.isNull("uri")){
								uri = line.getString("uri");				// Uri = file address for the song
							}
							if(!line.isNull("title")){
								title = line.getString("title");
							}
							if(!line.isNull("service")){
								service = line.getString("service");
							}
                            if(type != null&&type.compareTo("folder")!=0) {
                                function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
                            }else
                            if(type != null&&type.compareTo("folder")== 0){
                                function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
                            }
                        } catch (JSONException e) {
                            Log.e("log_tag", "2 - error on JSON function_browseLibrary:"+e);
                            e.printStackTrace();
                        }
                        if (function_browseLibrary != null) {
                            if (uri.compareTo("albums://") == 0) {
                                Intent intent_file = new Intent(Datbase_album_activity_1_new_grid.this, Datbase_album_activity_1_new_grid.class);
                                intent_file.putExtra("ip", ip_str);    //Puts the ip into the intent
                                intent_file.putExtra("songid", songid);    //Puts the song id
                                startActivity(intent_file);        //starts activity
                            } else
                            if (uri.compareTo("artists://") == 0) {
                                Intent intent_artist = new Intent(Datbase_album_activity_1_new_grid.this, Datbase_artist_activity_1_new_grid.class);
                                intent_artist.putExtra("ip", ip_str);    //Puts the ip into the intent
                                intent_artist.putExtra("songid", songid);    //Puts the song id
                                startActivity(intent_artist);        //starts activity
                            } else {
                                msocket.attemptSend("browseLibrary", function_browseLibrary);    //send browse command
                            }
                        }else
                        if(function_add_play!=null){
                            msocket.attemptSend("addPlay",function_add_play);
                            Intent intent = new Intent(Datbase_album_activity_1_new_grid.this, Player_activity_1_new.class);
                            intent.putExtra("ip", ip_str);                // puts the IP address into the intent
                            intent.putExtra("new_pb", -1);
                            startActivity(intent);                        //starts the  activity
                        }
					}	});
			}
		}else{
			JSONObject function_browseLibrary=null;
			String uri_prev=null;
			Log.e("log_tag", "1 - prev:"+prev);
			try {
				if(prev !=null&&!prev.isNull("uri")){
					uri_prev = prev.getString("uri");
				}
				if(uri_prev != null&&uri_prev.compareTo("")!=0) {
					function_browseLibrary = new JSONObject().put("uri", uri_prev);
				}
			} catch (JSONException e) {
				Log.e("log_tag", "1 - error on JSON function_browseLibrary:"+e);         
				e.printStackTrace();
			}
			if (function_browseLibrary != null) {
				msocket.attemptSend("browseLibrary", function_browseLibrary);
				if(uri_prev.compareTo("playlists")==0){
					try {
						prev = new JSONObject("{\"uri\":\"\"}");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else
				if(uri_prev == null||uri_prev != null&&uri_prev.compareTo("")==0){
					if(remove==true){
						remove=false;
						search.setBackgroundResource(R.drawable.ic_search);
						e_search.setText("");
					}
					prev=null;
					Intent intent_file = new Intent(this, Datbase_first_activity_1_new.class);				//back button go to first active od file Database activity
					intent_file.putExtra("ip", ip_str);								//Puts the ip into the intent
					intent_file.putExtra("songid", songid);								//Puts the song id
					startActivity(intent_file);
				}
		}
	}

	/**
	 * Runs on the UI thread after each browse reply. It builds a fresh adapter over data and
	 * installs click and long-click listeners that read data by grid position. Without data it
	 * shows the no_reach_off toast and leaves the grid as it was.
	 */
	private void Set_BrowseLibrary() {
		if(data!=null){
			Log.i("log_tag", "[Set_BrowseLibrary] data!=null");
			gridAdapter = new MyJSONArrayAdapter_album_1_grid(this, height_,data);
			gv.setAdapter(gridAdapter);
			gv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
					JSONObject function_browseLibrary=null;						//get the uri and browseliberay
					String uri = null;
					state = gv.onSaveInstanceState();
					try {
						JSONObject line = data.getJSONObject(position);
						if(!line.isNull("uri")){
							uri = line.getString("uri");
						}//specif uri parameter
						function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
					} catch (JSONException e) {
						Log.e("log_tag", "8 - error on JSON function_browseLibrary:"+e);         
						e.printStackTrace();
					}
					if (function_browseLibrary != null) {
						if(uri!=null && uri.compareTo("albums://")==0){
							Intent intent_file = new Intent(Datbase_album_activity_1_new_grid.this, Datbase_album_activity_1_new_grid.class);    //move to album activity d.h. getting the whole list
							intent_file.putExtra("ip", ip_str);    //Puts the ip into the intent
							intent_file.putExtra("songid", songid);    //Puts the song id
							startActivity(intent_file);        //starts activity    

						}else
							if(uri!=null){
								Intent intent = new Intent(Datbase_album_activity_1_new_grid.this, Datbase_album_listsong_activity_1_new.class);	// go to this activity
								intent.putExtra("ip", ip_str);	// puts the IP address into the intent
								intent.putExtra("uri", uri);	
								startActivity(intent);
							}
					}
				}
			});

			// A long press always queues the item with addPlay and opens the player, whatever its
			// type. Missing fields are again sent as the text "null".
			gv.setOnItemLongClickListener(new OnItemLongClickListener

			() {
				@Override
				public boolean onItemLongClick(AdapterView<?> av, View v,
											   int pos, long id) {
					String uri=null,title = null,service=null;
					JSONObject function_add_play = null;
					try {
						JSONObject line = data.getJSONObject(pos);			//get JSON String
						if(!line.isNull("uri")){
							uri = line.getString("uri");				// Uri = file address for the song
						}
						if(!line.isNull("title")){
							title = line.getString("title");
						}
						if(!line.isNull("service")){
							service = line.getString("service");
						}
						function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
					} catch (JSONException e) {
						Log.e("log_tag", "9 - error on JSON function_browseLibrary:"+e);         
						e.printStackTrace();
					}
					if (function_add_play != null) {
						msocket.attemptSend("addPlay",function_add_play);	//send play command
						Intent intent = new Intent(Datbase_album_activity_1_new_grid.this, Player_activity_1_new.class);
						intent.putExtra("ip", ip_str);                // puts the IP address into the intent
						intent.putExtra("new_pb", -1);
						startActivity(intent);                        //starts the  activity
					}
					return onLongListItemClick(v, pos, id);
				}
			});
			
			// Saving right after setAdapter records the new list's starting position. A later
			// onResume in the same orientation then restores this list rather than an older scroll
			// state.
			state = gv.onSaveInstanceState();
		}
		else{
			Log.i("log_tag", "[DatBase Library] data====null");
			Toast toast_err=Toast.makeText(Datbase_album_activity_1_new_grid.this,R.string.no_reach_off,Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
			toast_err.setDuration(Toast.LENGTH_SHORT);
			toast_err.show();
		}
	}
	/**
	 * Sends getState. The volume from the resulting pushState event is what dispatchKeyEvent steps
	 * from.
	 */
	public void check_volume(){
		msocket.attemptSend("getState");
	}
	/**
	 * Sends the absolute level, already limited to 0..100 by dispatchKeyEvent, as the volume
	 * event.
	 */
	private void SetVolumeLevel(int progress) {
		//call volume socket with progress valu
		msocket.attemptSend("volume", progress);
	}	
	/**
	 * Takes over both volume keys for the remote player. Each key-down, including auto-repeat
	 * while the key is held, moves volume_ok by volume_step within 0..100, and the key release
	 * sends the value once if dontclick allows. Returning true for these keys keeps the device's
	 * own volume unchanged; other keys go to super.
	 */
	@Override 
	public boolean dispatchKeyEvent(KeyEvent event){				// the volume buttons are handled here
		boolean passed = true; 
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch(keyCode){
		case KeyEvent.KEYCODE_VOLUME_UP:
			// The 0..100 test always holds because of the clamping on key-down. dontclick then
			// stays true until a pushState event clears it.
			if(action==KeyEvent.ACTION_UP&&volume_ok>=0&&volume_ok<=100&&dontclick==false){
				dontclick=true;
				SetVolumeLevel(volume_ok);
			}
			if(action==KeyEvent.ACTION_DOWN){
				// For example, from 48 with step 5, three down events give 63 and the release
				// sends 63. From 97 the sum 102 is clamped to 100.
				volume_ok=volume_ok+volume_step;
				if(volume_ok>100)volume_ok=100;

			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(action==KeyEvent.ACTION_UP&&volume_ok>=0&&volume_ok<=100&&dontclick==false){
				dontclick=true;
				SetVolumeLevel(volume_ok);
			}
			if(action==KeyEvent.ACTION_DOWN){
				// For example, from 3 with step 5 the result -2 is clamped to 0, and the release
				// then sends 0.
				volume_ok=volume_ok-volume_step;
				if(volume_ok<0)volume_ok=0;
			}
			break;
		default:
			passed = super.dispatchKeyEvent(event);
			break;
		}
		return passed;
	}
	/**
	 * Closes the socket if one exists and clears the flag so no later check treats it as
	 * connected.
	 */
	protected void onDestroy(){
		if(msocket!=null){
			msocket.Close_volumio_ms();
			socket_connected=false;
		}
		Log.i("log_tag", "Datbase ALBUM OnDestroy - Closed and Socket Destroyed!");
		super.onDestroy();		
	}	 
	/**
	 * Closing here, and not only in onDestroy, drops the connection on every trip to another
	 * activity. onResume rebuilds it because socket_connected is false.
	 */
	protected void onStop() {
		//log out of the socket
		if(msocket!=null){
			msocket.Close_volumio_ms();
			socket_connected=false;
		}
		Log.i("log_tag", "[Album] onStop - App stopped - Socket Destroyed");
		super.onStop();
	}
	/**
	 * Reports the device as online only over Wi-Fi: either connected, or still obtaining an
	 * address according to the supplicant state. Any exception in the try block leaves the result
	 * false, for example a null NetworkInfo when no Wi-Fi info is returned.
	 */
	private boolean netCheckin(){ 
		boolean connected = false;
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		SupplicantState supState = wifiInfo.getSupplicantState();
		// Converts the supplicant state to a DetailedState. This catches the OBTAINING_IPADDR
		// phase that isConnected does not count as connected.
		DetailedState detailstate = WifiInfo.getDetailedStateOf(supState);
		Log.e("log_tag", "state: "+detailstate);

		try{
			ConnectivityManager CManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo wfRef = CManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(wfRef.isConnected()||detailstate==DetailedState.OBTAINING_IPADDR){
				connected = true;
			}		
		}catch(Exception e){}
		return connected;
	}
}
