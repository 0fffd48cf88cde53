/*
 * Shows the plugins installed on a networked player and lets the user filter them by prettyName,
 * talking to the player over a Socket.IO connection to port 3000 of the host passed in the "ip"
 * extra. onCreate builds the navigation drawer, opens the socket and registers a "pushState"
 * handler that tracks volume and play position. onResume reconnects when needed, waits briefly for
 * the connection, re-registers the handlers and, on a first showing, requests
 * "getInstalledPlugins", whose reply is stored in data and rendered by Set_Plugin. The remove flag
 * records whether a filtered list is showing, and the search button, Enter key, back key and
 * onResume consult it to either filter data or go back to the full list. onStop and onDestroy
 * close the socket and clear socket_connected, so the next onResume builds a fresh connection.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plugin_installed_first_activity extends Activity {
	
	
	/**
	 * Drawer menu adapter, built once in onCreate from mdrawertitles.
	 */
	private Drawer_ListAdapter listAdapter_drawer;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	// nav drawer title
	private CharSequence mDrawerTitle;
	// used to store app title
	private CharSequence mTitle;

	// slide menu items
	private String[] mdrawertitles;

	private ListView mDrawerList;
	
	ProgressBar myProgressBar = null;
	/**
	 * Play position reported by the server: it starts from the "songid" extra (0 when absent), is
	 * updated by pushState, is persisted under PREFS_CURR_SONGID, and is forwarded to most screens
	 * opened from the drawer.
	 */
	int songid = 0;
	String ip_str;
	/**
	 * Full plugin array from the latest "pushInstalledPlugins" reply; null until that reply
	 * arrives, in which case search does nothing and Set_Plugin only shows a toast.
	 */
	JSONArray data;
	/**
	 * Message shown by Set_Plugin when no plugin data has arrived.
	 */
	String no_reach_playlist;
	private MyJSONArrayAdapter_installed_plugin listAdapter;
	private MyJSONArrayAdapter_installed_plugin_search listAdapter_search;
	
	/**
	 * True while the filtered list is shown; it decides whether the search button clears or
	 * searches and whether back clears the filter or leaves the screen.
	 */
	boolean remove=false;
	EditText e_search;
	
	
	/**
	 * Locally tracked volume kept within 0..100; overwritten by each pushState "volume" value and
	 * stepped by the hardware volume keys.
	 */
	int volume_ok = 0;
	/**
	 * Increment per volume key press, read from preferences in onResume with a default of 1.
	 */
	int volume_step = 1;
	/**
	 * Set true by the EVENT_CONNECT listener on the socket's thread and cleared in onStop and
	 * onDestroy; onResume polls it and only reconnects while it is false.
	 */
	boolean socket_connected = false;
	Volumio_ms msocket = null;
	
	/**
	 * Keys into the private preference file MyPrefsFile; in this class PREFS_CURR_SONGID and
	 * PREFS_IP_ARRAY are written and PREFS_CURRENT and PREFS_VOLUME_STEP are read.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	public static final String PREFS_CURR_SONGID = "prefssongid";
	public static final String PREFS_CURRENT = "prefsCurrent";
	public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
	SharedPreferences pref;
	
	Button search;
	
	/**
	 * Value read from PREFS_CURRENT; startPalyer and startPalylist map "1" through "5" to the
	 * new_pb extra and anything else to 1.
	 */
	String room_curr="";
	
	/**
	 * A quarter of the display width, passed to both list adapters; for example a 1080-pixel-wide
	 * display gives 270.
	 */
	int height_;
	
	/**
	 * List view state saved at the end of Set_Plugin; once non-null, onResume restores it instead
	 * of requesting the plugin list again.
	 */
	Parcelable state;
	
	
	protected void onListItemClick(final View v, final int pos, final long id) {}
	protected boolean onLongListItemClick(final View v, final int pos, final long id) {return true;}
	/**
	 * Set when a volume key release sends a level and cleared by the next pushState, so further
	 * releases send nothing until the server reports back.
	 */
	boolean dontclick = false;
	private TouchInterceptor mainListView;
	
	/**
	 * Attached whenever the full list is shown and replaced by null for filtered results, so drag
	 * reordering is only offered on the full list; its drop callback only logs.
	 */
	private TouchInterceptor.DropListener mDropListener = 
			
			new TouchInterceptor.DropListener() {
				
				public void drop(int from, int to) {
					
					Log.e("log_tag","drop TouchInterceptor");
		        }
		    };
		    
	/**
	 * Sets up the screen, opens the socket, persists the incoming position and host, and wires the
	 * search field and button.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		Log.e("log_tag","Plugin installed OnCreate!");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_activity_drawer);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		
		// Without extras ip_str stays null and songid keeps 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			ip_str = extras.getString("ip");
			songid = extras.getInt("songid");
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		
		// Row height handed to the adapters; for example width 720 gives 180.
		height_ = width/4;
		
		getActionBar().setIcon(R.drawable.logo);
		
		
		// The field starts false and nothing sets it before this point, so a socket is always
		// created here on a new instance.
		if (!socket_connected){
			String server_url = "http://"+ip_str+":3000";
			msocket = new Volumio_ms(server_url);
			
			// Runs on the socket's thread and only flips the flag that the wait loop in onResume
			// polls.
			msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
				
				@Override
				public void call(Object... args) {
					socket_connected = true;
				}
			});
			
		}
			
		room_curr = pref.getString(PREFS_CURRENT,"");
			
			
		mdrawertitles = getResources().getStringArray(R.array.drawer_list);
		
		mTitle = mDrawerTitle = getTitle();
		// Entry 7 of the drawer titles names this screen; selectItem position 7 therefore only
		// closes the drawer and resets the title.
		getActionBar().setTitle(mdrawertitles[7] );
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
 
        // Set the adapter for the list view
        listAdapter_drawer = new Drawer_ListAdapter(this, mdrawertitles);
        mDrawerList.setAdapter(listAdapter_drawer);
        
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        
        
        
        mTitle = mDrawerTitle = getTitle();
		
		// Closing the drawer restores this screen's title and opening it shows the activity title;
		// invalidateOptionsMenu makes onPrepareOptionsMenu run again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,R.drawable.ic_drawer, R.string.app_name, R.string.about) 
		{
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getActionBar().setTitle(mdrawertitles[7]);	
				invalidateOptionsMenu();
			}
	
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu();
	}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		
		
		Editor editor;
		
		// commit writes synchronously, so the position and host are stored before any other screen
		// is opened from here.
		editor = pref.edit();
		editor.putInt(PREFS_CURR_SONGID, songid);
		editor.commit();
		
		
		editor = pref.edit();
		editor.putString(PREFS_IP_ARRAY, ip_str);
		editor.commit();
		
		
		no_reach_playlist = getString(R.string.no_reach_playlist);
		
		search = (Button) findViewById(R.id.search);
		e_search = (EditText) findViewById(R.id.e_search);
		
		mainListView = (TouchInterceptor) findViewById(R.id.mainListView);
		mainListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Asks the server for its state through check_volume.
		check_volume();
		
		// Runs off the UI thread for every state push: it clears dontclick, copies "volume" into
		// volume_ok and, when "position" differs from songid, stores and persists the new position
		// and resets the list adapter on the UI thread.
		msocket.mSocket.on("pushState", new Emitter.Listener() {
			
			@Override
			public void call(Object... args) {
				dontclick = false;
				
				JSONObject reply = (JSONObject)args[0];	
				

				try {
					if (!reply.isNull("volume")){
						String volume_str=reply.getString("volume");
						if (volume_str!=null && volume_str.compareTo("")!=0){
							volume_ok = Integer.parseInt(volume_str);
						}
					}
					
					if (!reply.isNull("position")){
						String position_str=reply.getString("position");
						if (position_str!=null && position_str.compareTo("")!=0){
							int songid_current = Integer.parseInt(position_str);
							// Example: songid 3 and a pushed position "5" set songid to 5, commit
							// 5 to PREFS_CURR_SONGID and rebind the list; a pushed "3" changes
							// nothing.
							if (songid!=songid_current){
								songid=songid_current;
								Editor editor;
								editor = pref.edit();
								editor.putInt(PREFS_CURR_SONGID, songid);
								editor.commit();
								// List views may only be touched on the UI thread, hence the hop
								// from the socket thread.
								runOnUiThread(new Runnable() 
								{
									@Override
									public void run() {
										
        								mainListView.setAdapter(listAdapter);
        	        					mainListView.setDropListener(mDropListener);
									}
								});
								
								
							}
						}
					}
					
					
				} catch (JSONException e) {
					Log.e("log_tag", "1 - Error on receiving \"pushState\" command: "+e);
					e.printStackTrace();
					
					
					// A malformed reply is reported to the user as unreachable.
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() {
							Toast toast_err = Toast.makeText(Plugin_installed_first_activity.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
        					toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
        	        		toast_err.show();

						}
					});
				}
				
			}
		});
		
		if (state != null)  mainListView.onRestoreInstanceState(state);
		
		e_search.setFocusableInTouchMode(true);
		e_search.requestFocus();
		
		// Handles Enter on key-down only and consumes it: empty text returns to the full list, any
		// other text filters data by prettyName; every other key is left to the default handling.
		e_search.setOnKeyListener(new OnKeyListener() 
	    {
	        public boolean onKey(View v, int keyCode, KeyEvent event) 
	        {
	            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	                    (keyCode == KeyEvent.KEYCODE_ENTER))
	            {
	            	String search_str = e_search.getText().toString();
	            	
	            	// With empty text the search UI is reset; the list is rebuilt only when data
	            	// exists.
	            	if (search_str.compareTo("")==0){
	            		remove = false;
	            		search.setBackgroundResource(R.drawable.ic_search);
	            		e_search.setText("");
	            		if (data!=null){
	            			listAdapter = new MyJSONArrayAdapter_installed_plugin(Plugin_installed_first_activity.this, height_, data);
	            			
	            			InputMethodManager imm = (InputMethodManager)getSystemService(
	            				      Context.INPUT_METHOD_SERVICE);
	            			imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
	            			
	            			mainListView.setAdapter(listAdapter);
        					mainListView.setDropListener(mDropListener);
        					
        					mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
							{
        						public void onItemClick(AdapterView<?> av, View v, int pos, long id) 
        						{
								}
        					});
        					
	            		}


	            	} else {
	            		// Filtering needs data; before the first plugin reply Enter is consumed
	            		// with no visible effect.
	            		if (data!=null){
	                		remove = true;
	                		search.setBackgroundResource(R.drawable.ic_remove);
	                		
	                		int len=data.length();
	                		int j=0;
	                		
	                		JSONArray new_data = new JSONArray();
	                		// Case-insensitive substring match on prettyName; entries without
	                		// prettyName never match. Example: prettyNames "Alpha", "Beta Out",
	                		// "Output" searched with "OUT" match indexes 1 and 2, giving j = 2 and
	                		// two rows tagged 1 and 2.
	                		for (int i=0;i<len;i++){
	                			JSONObject line = null;
	                			String prettyName=null;
            					try {
            						// If reading an entry throws, line and prettyName stay null
            						// and the entry is skipped.
            						line = data.getJSONObject(i);
    								
    								String name=null;
    								String category=null;
    								String version=null;
    								String enabled=null;
    								String active=null;
    								if (!line.isNull("name")){name=line.getString("name");}
    								if (!line.isNull("prettyName")){prettyName=line.getString("prettyName");}
    								if (!line.isNull("category")){category=line.getString("category");}
    								if (!line.isNull("version")){version=line.getString("version");}
    								if (!line.isNull("enabled")){enabled=line.getString("enabled");}
    								if (!line.isNull("active")){active=line.getString("active");}
                				} catch (JSONException e) {
									e.printStackTrace();
								}
            					if (prettyName!=null){
            						if (prettyName.toLowerCase().contains(search_str.toLowerCase())){
            							// remember where the match sits in the full list
            							try {
            								// getJSONObject returns the object held in data, so
            								// the tag is written into data itself and stays there
            								// after the search is cleared.
            								line.put("original_position", i);
            							} catch (JSONException e) {
            								e.printStackTrace();
            							}
            							new_data.put(line);
            							j++;
            						}
            					}
                				
	                		}
	                		// Final reference captured by the click listener below so it maps rows
	                		// of this filtered array.
	                		final JSONArray data_ = new_data;
	                		
	                		
	                		
	                		// Toast text is the "found" resource, the match count and the "plugin"
	                		// resource, separated by spaces.
	                		String toast_str = getString(R.string.found)+" "+Integer.toString(j)+" "+getString(R.string.plugin);
	                		final Toast toast_err = Toast.makeText(Plugin_installed_first_activity.this, toast_str, Toast.LENGTH_SHORT);
    						toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
    						// Duration 0 is Toast.LENGTH_SHORT.
    						toast_err.setDuration(0);
    						toast_err.show();
    					
    						
    						listAdapter_search = new MyJSONArrayAdapter_installed_plugin_search(Plugin_installed_first_activity.this, height_, new_data);
	    					
	                		InputMethodManager imm = (InputMethodManager)getSystemService(
	                			      Context.INPUT_METHOD_SERVICE);
	                		imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
	                		

	                		// Shows the filtered rows and removes the drop listener, so filtered
	                		// rows cannot be dragged.
	                		mainListView.setAdapter(listAdapter_search);
	                		mainListView.setDropListener(null);
    						
	                		// Maps a filtered row back to its index in data through
	                		// original_position, falling back to the row index when the tag is
	                		// absent; in the example above, tapping row 0 logs position 1.
	                		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                			@Override
	                			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
	                				
	                				JSONObject object = null;
	                				
	                				int original_position = pos;
	                				
	                				try {
	    								object = (JSONObject)data_.get(pos);
	    							} catch (JSONException e) {
	    								e.printStackTrace();
	    							}
	                				if (!object.isNull("original_position")){
	                					try {
	    									original_position= object.getInt("original_position");
	    								} catch (JSONException e) {
	    									e.printStackTrace();
	    								}
	                				}
	                				
									Log.e("log_tag", "e-search - onclick plugin (pos:"+Integer.toString(original_position)+")");
								}
	                		 	
	                			
							});
	                		
	            		}

	            	}

	                // The key was handled here, so the framework does not process Enter further.
	                return true;
	            }
	            return false;
	        }
	    });
		
		// Acts as a toggle: while filtered it clears the search and restores the full list;
		// otherwise it filters data with the same matching as the Enter key, or prompts for text
		// when the field is empty.
		search.setOnClickListener(new OnClickListener() 
		{


			public void onClick(View v) 
		    {
				String search_str = e_search.getText().toString();
				
				
				if (remove){
					remove = false;
					search.setBackgroundResource(R.drawable.ic_search);
					e_search.setText("");
					if (data!=null){
						listAdapter = new MyJSONArrayAdapter_installed_plugin(Plugin_installed_first_activity.this, height_, data);
						
						InputMethodManager imm = (InputMethodManager)getSystemService(
	            				      Context.INPUT_METHOD_SERVICE);
	            			imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
	            			
							mainListView.setAdapter(listAdapter);
	            			mainListView.setDropListener(mDropListener);
        					
        					mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
							{
        						public void onItemClick(AdapterView<?> av, View v, int pos, long id) 
        						{
        							Log.e("log_tag", "search - onclick sendplay (pos:"+Integer.toString(pos)+")");
								}
        					});
					}
				} else {
					// Same filtering as the Enter path, including the original_position tag
					// written into data.
					if (search_str!=null && search_str.compareTo("")!=0){
						if (data!=null){
	                		remove = true;
	                		search.setBackgroundResource(R.drawable.ic_remove);
	                		
	                		int len=data.length();
	                		int j=0;
	                		
	                		JSONArray new_data = new JSONArray();
	                		for (int i=0;i<len;i++){
	                			JSONObject line = null;
	                			String prettyName=null;
            					try {
            						line = data.getJSONObject(i);
    								
    								String name=null;
    								String category=null;
    								String version=null;
    								String enabled=null;
    								String active=null;
    								if (!line.isNull("name")){name=line.getString("name");}
    								if (!line.isNull("prettyName")){prettyName=line.getString("prettyName");}
    								if (!line.isNull("category")){category=line.getString("category");}
    								if (!line.isNull("version")){version=line.getString("version");}
    								if (!line.isNull("enabled")){enabled=line.getString("enabled");}
    								if (!line.isNull("active")){active=line.getString("active");}
                				} catch (JSONException e) {
									e.printStackTrace();
								}
            					if (prettyName!=null){
            						if (prettyName.toLowerCase().contains(search_str.toLowerCase())){
            							// remember where the match sits in the full list
            							try {
            								line.put("original_position", i);
            							} catch (JSONException e) {
            								e.printStackTrace();
            							}
            							new_data.put(line);
            							j++;
            						}
            					}
                				
	                		}
	                		final JSONArray data_ = new_data;
	                		
	                		
	                		
	                		String toast_str = getString(R.string.found)+" "+Integer.toString(j)+" "+getString(R.string.plugin);
	                		final Toast toast_err = Toast.makeText(Plugin_installed_first_activity.this, toast_str, Toast.LENGTH_SHORT);
    						toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
    						toast_err.setDuration(0);
    						toast_err.show();
    					
    						
    						listAdapter_search = new MyJSONArrayAdapter_installed_plugin_search(Plugin_installed_first_activity.this, height_, new_data);
	    					
	                		InputMethodManager imm = (InputMethodManager)getSystemService(
	                			      Context.INPUT_METHOD_SERVICE);
	                		imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
	                		

	                		mainListView.setAdapter(listAdapter_search);
	                		mainListView.setDropListener(null);
    						
    						mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                			@Override
	                			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
	                				JSONObject object = null;
	                				int original_position = pos;
	                				
	                				try {
	    								object = (JSONObject)data_.get(pos);
	    							} catch (JSONException e) {
	    								e.printStackTrace();
	    							}
	                				
	                				if (!object.isNull("original_position")){
	                					try {
	    									original_position= object.getInt("original_position");
	    								} catch (JSONException e) {
	    									e.printStackTrace();
	    								}
	                				}
	                				
									Log.e("log_tag", "search2 - onclick sendplay (pos:"+Integer.toString(original_position)+")");
								}
	                		 	
	                			
							});
	                		
	            		}
		    		} else {
		    			// Empty text with no active filter only shows the prompt to type
		    			// something.
		    			Toast toast_err = Toast.makeText(Plugin_installed_first_activity.this, R.string.ins_txt, Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
		    			toast_err.setDuration(0);
						toast_err.show();
		    		}
				}
		    }
		});
		
	}
	
	
	/**
	 * Reloads the volume step, then either reconnects and refreshes from the server or, without
	 * Wi-Fi, shows a message and opens Start_activity.
	 */
	@Override
	protected void onResume(){
		Log.e("log_tag","Plugin OnResume!");
		super.onResume();
		
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		volume_step = pref.getInt(PREFS_VOLUME_STEP, 1);
		
		if (netCheckin()) {
			getActionBar().setTitle(mdrawertitles[7] );
			
			mDrawerLayout.closeDrawers();
			// An absent host becomes "", which skips reconnecting and leaves the socket made in
			// onCreate in place.
			if (ip_str==null) ip_str ="";
			else {
				// After onStop the flag is false, so every return to this screen closes the old
				// socket and opens a new one with its own connect listener.
				if (!socket_connected && ip_str.compareTo("")!=0){
					if (msocket!=null) msocket.Close_volumio_ms();
					String server_url = "http://"+ip_str+":3000";
					msocket = new Volumio_ms(server_url);
					msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
						
						@Override
						public void call(Object... args) {
							socket_connected = true;
						}
					});
				}
			}	
			
			// wait up to about 3 seconds for the socket to connect
			boolean exit = false;
			// Polls the flag every 100 ms on the calling thread; the counter passes 3000 at 3100,
			// so it waits at most 31 sleeps (about 3.1 s) and then continues whether or not the
			// socket connected.
			int timer_socket = 0;
			while (!exit && !socket_connected){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}							
				timer_socket+=100;
				if (timer_socket>3000) exit = true;
			}			
			check_volume();
			// Emitter.off with only an event name removes every listener for that event, so
			// exactly one pushState handler remains even when the socket from onCreate is reused.
			msocket.mSocket.off("pushState");
			msocket.mSocket.on("pushState", new Emitter.Listener() {
				
				@Override
				public void call(Object... args) {
					dontclick = false;
					
					JSONObject reply = (JSONObject)args[0];	
					

					try {
						if (!reply.isNull("volume")){
							String volume_str=reply.getString("volume");
							if (volume_str!=null && volume_str.compareTo("")!=0){
								volume_ok = Integer.parseInt(volume_str);
							}
						}
						
						if (!reply.isNull("position")){
							String position_str=reply.getString("position");
							if (position_str!=null && position_str.compareTo("")!=0){
								int songid_current = Integer.parseInt(position_str);
								
								if (songid!=songid_current){
									songid=songid_current;
									Editor editor;
									editor = pref.edit();
									editor.putInt(PREFS_CURR_SONGID, songid);
									editor.commit();
									runOnUiThread(new Runnable() 
									{
										@Override
										public void run() {
											
											mainListView.setAdapter(listAdapter);
											mainListView.setDropListener(mDropListener);
											
										}
									});         						
								}
							}
						}
						
						
					} catch (JSONException e) {
						Log.e("log_tag", "2 - Error on sending \"getState\" command: "+e);
						e.printStackTrace();
						
						
						runOnUiThread(new Runnable() 
						{
							@Override
							public void run() {
								Toast toast_err = Toast.makeText(Plugin_installed_first_activity.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
	        					toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	        	        		toast_err.show();

							}
						});
					}
				}
			});
			// Resets the search UI only; the full list returns when Set_Plugin next runs or from
			// the restored state.
			if (remove){
      			remove = false;
      			search.setBackgroundResource(R.drawable.ic_search);
      			e_search.setText("");
			}
			// With a saved list state the earlier list is restored and no request is sent; on a
			// first showing the plugin list is requested from the server.
			if (state != null) mainListView.onRestoreInstanceState(state);
			else msocket.attemptSend("getInstalledPlugins");
			msocket.mSocket.off("pushInstalledPlugins");
			// Stores the pushed array as the new data and renders it on the UI thread through
			// Set_Plugin.
			msocket.mSocket.on("pushInstalledPlugins", new Emitter.Listener() {
				
				@Override
				public void call(Object... args) {
					final JSONArray data_ = (JSONArray) args[0];
					data = data_;
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() {
							Set_Plugin();
						}
					});
				}
			});
			
	    } else {
			// Without Wi-Fi the screen hands control to Start_activity.
			Toast toast_err = Toast.makeText(this, getString(R.string.no_conn_msg), Toast.LENGTH_SHORT);
	        toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
			toast_err.setDuration(0);
	        toast_err.show();
	        Intent intent1 = new Intent(this, Start_activity.class);
			startActivity(intent1);
		}
		
		
	}
	
	
	
	/**
	 * Forwards drawer row taps to selectItem.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectItem(position);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Lets the drawer toggle consume the home button tap that opens or closes the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Renders the full plugin list from data, re-persists songid, attaches the drop listener and
	 * saves the list state, which makes later onResume calls restore it instead of requesting the
	 * list again; with no data it shows the unreachable message.
	 */
	private void Set_Plugin(){
		if (data!=null){
			Editor editor;
			editor = pref.edit();
			editor.putInt(PREFS_CURR_SONGID, songid);
			editor.commit();
			
			listAdapter = new MyJSONArrayAdapter_installed_plugin(Plugin_installed_first_activity.this, height_, data);
			
			
			mainListView.setAdapter(listAdapter);
			mainListView.setDropListener(mDropListener);
			mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> av, View v, int pos, long id) 
				{
					Log.e("log_tag", "setplugin - onclick (pos:"+Integer.toString(pos)+")");
				}
			});
			
			state = mainListView.onSaveInstanceState();
        	
			
		} else {
			Log.i("log_tag", "[GetPlugin] data====null");
			Toast toast_err = Toast.makeText(Plugin_installed_first_activity.this, no_reach_playlist, Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
			toast_err.setDuration(0);
			toast_err.show();
		}
	}
	
	
	/**
     * Opens the screen for the selected nav drawer list item
     */
    private void selectItem(int position) {

        // update selected item and title, then close the drawer
        setTitle(mdrawertitles[position]);
        
    	// Positions 0 to 11 each open a screen, except 7, which is this screen and only resets the
    	// title; other positions just update the title and checked row. The earlier setTitle call
    	// requires position to lie within mdrawertitles.
    	switch (position){
    		case 0: mDrawerLayout.closeDrawers();startPalyer(position);
        			break;
    		case 1: mDrawerLayout.closeDrawers();startPalylist(position);
        			break;
    		case 2: mDrawerLayout.closeDrawers();startDatabase(position);
        			break;
    		case 3: mDrawerLayout.closeDrawers();startWebRadio(position);
        			break;
    		case 4: mDrawerLayout.closeDrawers();startMediaserver(position);
        			break;
    		case 5: mDrawerLayout.closeDrawers();startYoutube(position);
        			break;
    		case 6: mDrawerLayout.closeDrawers();startSettings(position);
        			break;
    		case 7: mDrawerLayout.closeDrawers(); getActionBar().setTitle(mdrawertitles[7]);
    				break;
    		case 8: mDrawerLayout.closeDrawers();startNewPlugin(position);
    				break;
    		case 9: mDrawerLayout.closeDrawers();startQobuz(position);
					break;
    		case 10: mDrawerLayout.closeDrawers();startTidal(position);
						break;
    		case 11: mDrawerLayout.closeDrawers();startDonation(position);
    					break;
    	}

        // Marks the tapped row and closes the drawer, also for positions not handled by the
        // switch.
        mDrawerList.setItemChecked(position, true);
        
        
        mDrawerLayout.closeDrawer(mDrawerList);
        
        
    }
    
    /**
     * Opens the player screen with the host and a new_pb value from room_curr: "3" gives 3, while
     * "" or "7" give 1.
     */
    private void startPalyer(int position) {
    	
		Intent intent = new Intent(this, Player_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		if (room_curr.compareTo("1")==0)intent.putExtra("new_pb", 1);
		else if (room_curr.compareTo("2")==0)intent.putExtra("new_pb", 2);
		else if (room_curr.compareTo("3")==0)intent.putExtra("new_pb", 3);
		else if (room_curr.compareTo("4")==0)intent.putExtra("new_pb", 4);
		else if (room_curr.compareTo("5")==0)intent.putExtra("new_pb", 5);
		else intent.putExtra("new_pb", 1);
		startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        
		
	}
    
    /**
     * Same room mapping as startPalyer, for the playlist screen.
     */
    private void startPalylist(int position) {
    	
		Intent intent = new Intent(this, Playlist_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		if (room_curr.compareTo("1")==0)intent.putExtra("new_pb", 1);
		else if (room_curr.compareTo("2")==0)intent.putExtra("new_pb", 2);
		else if (room_curr.compareTo("3")==0)intent.putExtra("new_pb", 3);
		else if (room_curr.compareTo("4")==0)intent.putExtra("new_pb", 4);
		else if (room_curr.compareTo("5")==0)intent.putExtra("new_pb", 5);
		else intent.putExtra("new_pb", 1);
		startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        
		
	}
    
    /**
     * Screens opened from positions 2 to 6 get the host and current position and slide in from the
     * left.
     */
    private void startDatabase(int position) {
    	Intent intent = new Intent(this, Datbase_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}
    
    private void startWebRadio(int position) {
		Intent intent = new Intent(this, Webradio_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}
    
    private void startMediaserver(int position) {
    	Intent intent = new Intent(this, Mediaserver_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}
    
    private void startYoutube(int position) {
    	Intent intent = new Intent(this, Youtube_album_activity_1_new_grid.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}
    
    private void startSettings(int position) {
		Intent intent = new Intent(this, Settings_first_activity_drawer.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}
    
    /**
     * Screens for positions 8 to 10 get the host and position but slide in from the right.
     */
    private void startNewPlugin(int position) {
		Intent intent = new Intent(this, Plugin_search_first_activity_drawer.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}
    
    private void startQobuz(int position) {
		Intent intent = new Intent(this, QOBUZ_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }
    
    private void startTidal(int position) {
		Intent intent = new Intent(this, TIDAL_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }
    
    /**
     * Opens a store listing through ACTION_VIEW rather than an activity of this app.
     */
    private void startDonation(int position) {
        Intent intent_donate = new Intent(android.content.Intent.ACTION_VIEW);
        intent_donate.setData(Uri.parse("market://details?id=com.galtatra.soundhome.donation"));
        startActivity(intent_donate);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }
    
    /**
     * Keeps mTitle in step with the action bar title.
     */
    @Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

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
	 * While filtered, back clears the search and restores the full list instead of leaving; with
	 * no data it only resets the search field and button.
	 */
	public void onBackPressed() {
		if (remove){
			remove = false;
			search.setBackgroundResource(R.drawable.ic_search);
			e_search.setText("");
			if (data!=null){
				listAdapter = new MyJSONArrayAdapter_installed_plugin(Plugin_installed_first_activity.this, height_, data);
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
            				      Context.INPUT_METHOD_SERVICE);
            			imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
            			
            			mainListView.setAdapter(listAdapter);
    					mainListView.setDropListener(mDropListener);
    					
    					mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
						{
    						public void onItemClick(AdapterView<?> av, View v, int pos, long id) 
    						{
    							Log.e("log_tag", "search - onclick sendplay (pos:"+Integer.toString(pos)+")");
							}
    					});
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Horizontal travel in pixels a swipe must exceed to switch screens.
	 */
	static final int MIN_DISTANCE = 500;
	private float x1,x2;
	private float y1, y2;
	
	/**
	 * Formats seconds as minutes and seconds with the minutes not wrapped into hours: 3725 gives
	 * "62:05" and 65 gives "01:05", as minutes below 10 get a leading zero.
	 */
	public static String calculateTime(final int totalSeconds)
    {
        final int seconds = totalSeconds % 60;
        final int totalMinutes = totalSeconds / 60;
        final int minutes = totalMinutes % 60;
        final int hours = totalMinutes / 60;
        
        String final_time;
        if (seconds<10) final_time = String.valueOf(totalMinutes) + ":0" + String.valueOf(seconds);
        else final_time = String.valueOf(totalMinutes) + ":" + String.valueOf(seconds);
        if (totalMinutes<10) final_time = "0"+final_time;
        
        return final_time;
    }
	
	/**
	 * Sends "getState" on the current socket, so msocket must already exist.
	 */
	public void check_volume(){
		msocket.attemptSend("getState");
	}
	
	
	/**
	 * Sends the level as the payload of a "volume" message.
	 */
	private void SetVolumeLevel(int value) {
		msocket.attemptSend("volume",value);
			
	}
	
	/**
	 * Volume keys change volume_ok locally on each key-down (including auto-repeat) and send it
	 * once on release; example: volume_ok 40, step 5, three key-downs give 55 and the release
	 * sends 55 unless a send is still pending. Both volume keys are consumed, so default volume
	 * handling does not run; other keys go to the default dispatch.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean val = true;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
        
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (action == KeyEvent.ACTION_UP) {
            	if ( ( volume_ok >=0 ) && ( volume_ok <=100) && !dontclick){
            		dontclick = true;
            		SetVolumeLevel(volume_ok);
            	}
                
            }
            if (action == KeyEvent.ACTION_DOWN) {
            	if (val){
            		volume_ok+=volume_step;
            		// Clamped so the send check on release, which accepts 0..100, still passes.
            		if (volume_ok>100) volume_ok = 100;
            	}
            	
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        	if (action == KeyEvent.ACTION_UP) {  
        		if ( ( volume_ok >=0 ) && ( volume_ok <=100) && !dontclick){
        			dontclick = true;
        			SetVolumeLevel(volume_ok);
                }               
                
            }

            if (action == KeyEvent.ACTION_DOWN) {
            	if (val){
            		volume_ok-=volume_step;
            		if (volume_ok<0) volume_ok = 0;
            	}

            }

            break;
        default:
            val = super.dispatchKeyEvent(event);
        }
        return val;
    }
	
	/**
	 * Closes the socket and clears the connection flag before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		if (msocket!=null){
			msocket.Close_volumio_ms();
			socket_connected=false;
			Log.i("log_tag", "[Plugin installed] OnDestroy - Socket Destroyed!");
		}
		Log.i("log_tag", "[Plugin installed] OnDestroy - Closed ");
		super.onDestroy();
	}
	
	/**
	 * Closing here means every return to the screen goes through the reconnect path in onResume.
	 */
	@Override
	protected void onStop() {
		if (msocket!=null){
			msocket.Close_volumio_ms();
			socket_connected=false;
			Log.i("log_tag", "[Plugin installed] onStop - Socket Destroyed");
		}
		Log.i("log_tag", "[Plugin installed] onStop - App stopped");
		
		
		super.onStop();
	}
	
	/**
	 * Reports Wi-Fi as usable when its network is connected or the supplicant state maps to
	 * OBTAINING_IPADDR; any exception while querying connectivity yields false.
	 */
	private boolean netCheckin() {
		WifiManager m = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		SupplicantState s = m.getConnectionInfo().getSupplicantState();
		NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(s);
		boolean connected = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi.isConnected()) {
				connected = true;
			} else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
				connected = true;
			}
		} catch (Exception e) {
		}
		return connected;
	}
	
	/**
	 * Passes every touch to the swipe detection before normal dispatch, so swipes register even
	 * over the list.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
	
	/**
	 * Set after a swipe starts another screen so the next event is passed on without gesture
	 * tracking.
	 */
	boolean swapped = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (swapped){
			swapped = false;
			return super.onTouchEvent(event);
		}
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			x1 = event.getX();
			y1 = event.getY();
			break;
			case MotionEvent.ACTION_UP: {
				x2 = event.getX();
				y2 = event.getY();
				float deltaX = x2 - x1;
				float deltaX2 = x1 - x2;
				float deltaY = y2 - y1;
				// Only mostly horizontal moves count. Example: down at x 100 and up at x 700 with
				// 50 pixels of vertical movement gives deltaX 600 and opens settings; moving from
				// x 800 to 200 gives deltaX2 600 and opens the new-plugin screen.
				if (Math.abs(deltaX) > Math.abs(deltaY)){
					// Left to Right swipe action
					if (deltaX > MIN_DISTANCE){
						startSettings(6);
						swapped = true;
					}else if (deltaX2 > MIN_DISTANCE){
						startNewPlugin(8);
						swapped = true;
					}
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
}
