package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle order matters here: onStop and onDestroy close the socket and clear
 * socket_connected, so every return to the foreground passes through onResume, which builds a new
 * socket, waits for it and re-registers both push listeners before any click can send a command.
 */
public class Datbase_artist_activity_1_new_grid extends Activity {

	/**
	 * Name of the private SharedPreferences file. It is read in onCreate and read again in
	 * onResume, where the volume step is loaded from it.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Key that marks the first-run toast as shown. onCreate writes "DONE" under it, so the toast
	 * appears only while the key is still absent.
	 */
	public static final String ARTIST_FIRST_TIME = "artist_first_time";
	
	GridView gv;
	/**
	 * A new adapter is built for each listing or filter result, over data or the filtered array,
	 * with height_ as its size argument.
	 */
	private MyJSONArrayAdapter_artist_1_grid gridAdapter;
	/**
	 * Last items array taken from a pushBrowseLibrary reply (navigation.lists[0].items). Taps on
	 * the unfiltered grid index into it by grid position, so it must be the same array the current
	 * adapter shows.
	 */
	JSONArray data; // Our JSONArray
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	String[] values = new String[] {};
	ProgressBar myProgressBar = null;
	private Drawer_ListAdapter listAdapter_drawer;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mdrawertitles;
	/**
	 * Taken from the launching Intent and passed on to most of the screens started from here. It
	 * stays 0 when the Intent has no extras or no "songid" entry.
	 */
	int songid = 0;
	EditText e_search;
	Button search;	
	/**
	 * True while the grid shows a filtered result. The search button then shows the remove icon,
	 * and a press on it or Back restores the full data instead of searching again.
	 */
	boolean remove = false;
		
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	/**
	 * onCreate overwrites this key with the current ip_str on every start.
	 */
	public static final String PREFS_IP_ARRAY = "prefsIparray";	
	/**
	 * Read into room_curr in onCreate; it is null when the key was never stored.
	 */
	public static final String PREFS_CURRENT = "prefsCurrent";

	SharedPreferences pref;	
	Button back;
	
	/**
	 * A third of the display width in pixels, computed once in onCreate. For example, a width of
	 * 1080 gives 360, which is passed to each grid adapter.
	 */
	int height_;
	/**
	 * Saved GridView scroll state. It is captured before leaving on item taps, menu picks and
	 * drawer picks, and onResume restores it only if the orientation still matches portrait.
	 */
	Parcelable state;
	
	String ip_str;
	/**
	 * dontclick gates volume sends: a key release sets it after sending one volume command, and
	 * the next pushState message clears it.
	 */
	boolean albums = false, artists = false, files = true, dontclick = false;
	/**
	 * Orientation recorded when the listing was last requested. onResume compares it with the
	 * current orientation to choose between restoring state and requesting the listing again.
	 */
	boolean portrait = false;
	/**
	 * Set by the socket's connect callback and polled by the wait loops, so it is volatile to make
	 * the write visible across threads. onStop and onDestroy reset it to false, which makes the
	 * next onResume reconnect.
	 */
	volatile boolean socket_connected = false;
	
	/**
	 * Socket wrapper. Its mSocket holds every listener registered here, so a replacement socket
	 * needs its listeners registered again, which onResume does.
	 */
	Volumio_ms msocket = null;
	String room_curr = "";	
	
	/**
	 * Volume as last reported by pushState, then moved by volume key presses. dispatchKeyEvent
	 * clamps it to the range 0 to 100.
	 */
	int volume_ok = 0;
	/**
	 * Amount that each volume key press changes volume_ok. onResume loads it from
	 * PREFS_VOLUME_STEP, with 1 as the default.
	 */
	int volume_step = 1;
	/**
	 * Back-navigation target from the last pushBrowseLibrary reply. Back browses to its uri, and
	 * an empty or missing uri sends the user to the library home screen.
	 */
	JSONObject prev = null;
	public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
	
	/**
	 * Builds the screen and the socket. The order matters: check_volume and the pushState
	 * registration below both dereference msocket, which exists only after the socket block. On a
	 * fresh instance socket_connected is still false, so that block always creates a socket here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.database_activity_drawer_grid);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		/* Retrieve stored preferences */
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);		
		// Without extras, ip_str stays null and songid stays 0.
		Bundle extras = getIntent().getExtras(); 
		if (extras != null){ ip_str = extras.getString("ip"); songid = extras.getInt("songid"); }
		
        Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();	
		// Integer division, so a width of 1000 gives 333 and drops the remainder.
		height_ = width/3;
		
		getActionBar().setIcon(R.drawable.logo);
		
		
		// Create Socket connection
        if (socket_connected == false) {
        	// The server URL is plain http to ip_str on port 3000, built the same way in onResume.
        	String server_url = "http://"+ip_str+":3000";
        	msocket = new Volumio_ms(server_url);
        	// The listener only flips the flag. The wait loop below, not this callback, decides
        	// when onCreate continues.
        	msocket.mSocket.on("connect", new Emitter.Listener() {
        		@Override
        		public void call(Object... args) {
        			socket_connected = true;
        		}
        	});
        }
        
        // Wait up to 3 seconds for the socket to connect
        boolean exit = false; int timer_socket = 0;
        // Sleeps in 100 ms steps until the connect callback sets the flag. The exit test is ">
        // 3000", so without a connection the loop makes 31 sleeps, about 3.1 s, before giving up,
        // and setup then continues whether or not the socket connected.
        while (exit == false && socket_connected == false){
        	try { Thread.sleep(100L); } catch (InterruptedException e) { e.printStackTrace(); }
        	
        	timer_socket += 100;
        	if (timer_socket > 3000) exit = true;
        }
        
        // Recorded so onResume can tell whether the device rotated since the listing was
        // requested.
        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
        	portrait = true;
        } else {
        	portrait = false;
        }
		
		// Loaded but not used by the code in this class.
		room_curr = pref.getString(PREFS_CURRENT, null);
		
		mdrawertitles = getResources().getStringArray(R.array.drawer_list);				
		mTitle = mDrawerTitle = getTitle();
		
			getActionBar().setTitle(getString(R.string.Artist));			
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		
		// instanciate custom adapter
		listAdapter_drawer = new Drawer_ListAdapter(this,mdrawertitles);
		mDrawerList.setAdapter(listAdapter_drawer);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// ActionBarDrawerToggle
		mTitle = mDrawerTitle = getTitle();
		// On close, the drawer toggle restores the Artist title; on open, it shows the activity's
		// own title. Both paths call invalidateOptionsMenu, which makes onPrepareOptionsMenu run
		// again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
				R.string.app_name, R.string.about) {

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getActionBar().setTitle(getString(R.string.Artist));	
				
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
	
		/* Save last ip used */
		SharedPreferences.Editor editor_name = pref.edit();
		// commit() writes synchronously, so the stored ip is up to date before any other screen is
		// launched.
		editor_name.putString(PREFS_IP_ARRAY, ip_str);
		editor_name.commit();
			
	    // Files
		search = (Button)findViewById(R.id.search);	
		e_search = (EditText)findViewById(R.id.e_search);
		gv = (GridView)findViewById(R.id.gridView1);
	
		// Shown only once per install: the key is written before the toast, so a later onCreate
		// finds it and skips this block.
		if (pref.getString(ARTIST_FIRST_TIME, null) == null){
			/* Save the first time in Preferences */
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(ARTIST_FIRST_TIME, "DONE");
			editor.commit();
			
			Toast toast_err=Toast.makeText(Datbase_artist_activity_1_new_grid.this, getString(R.string.time_for_first_time), Toast.LENGTH_LONG );
			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0, 50);					
			toast_err.show();
		}	    

		/* Check volume */
		check_volume();
		
		// This registration lasts only until onResume, which removes all pushState listeners and
		// registers an equivalent one. onResume also replaces msocket when it reconnects.
		msocket.mSocket.on("pushState", new Emitter.Listener() {
				
			@Override
			public void call(Object... args) {
				
				// Any pushState message clears the volume gate, so a new key release can send
				// another volume command.
				dontclick = false;
				JSONObject reply = (JSONObject) args[0];
				
				try {
					// A null or empty volume leaves volume_ok unchanged. Otherwise, for example,
					// "35" sets volume_ok to 35.
					if (!reply.isNull("volume")) {
		               	 String volume_str = reply.getString("volume");
		               	 if (volume_str != null && volume_str.compareTo("")!=0)
		               		 volume_ok = Integer.parseInt(volume_str);
		               	
					}
				} catch (JSONException e) {
					
					Log.e("log_tag", "Error on sending \"getState\" command: "+e);					
					e.printStackTrace();
					
					 // The listener may not run on the UI thread, so the toast is posted through
					 // runOnUiThread.
					 runOnUiThread(new Runnable() {
						  
					        @Override
					        public void run() {
					          	Toast toast_err=Toast.makeText(Datbase_artist_activity_1_new_grid.this,
									  R.string.no_reach_off, Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
							toast_err.show();
					           }
					     });
				}							
			}

		});
		  
        if (state != null) {
        	gv.onRestoreInstanceState(state);        
        }

        
        
        // Has three branches. While a filter is shown (remove), a press clears it whatever the
        // text. Otherwise, non-empty text filters data, and empty text only shows the enter-text
        // prompt.
        search.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {

            	// Get search text
        		String search_str = e_search.getText().toString();
        		
        		// Restores the full listing: the icon goes back to search, the field is cleared,
        		// and the grid is rebuilt over data with a listener that indexes data.
        		if (remove){ // Remove search
        			remove = false;
        			search.setBackgroundResource(R.drawable.ic_search);
                    e_search.setText("");

                    // If data is null, only the field and the icon are reset, and the grid keeps
                    // its current adapter.
                    if (data != null){            	
                		gridAdapter = new MyJSONArrayAdapter_artist_1_grid(Datbase_artist_activity_1_new_grid.this,height_,data);
                		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            			imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
                		gv.setAdapter(gridAdapter);

                		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        	@Override
                            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                        		
                        		Log.e("log_tag", "[Datbase_artist_activity_1_new] search. onItemclick pos:"+pos);
        		                final int position = pos;    
        		                
                                // Saved before acting so onResume can return to this scroll
                                // position if the orientation is unchanged.
                                state = gv.onSaveInstanceState();
                                 
                             	JSONObject function_browseLibrary = null; 
                             	String type = null;
                             	String uri = null, title = null, service = null;
                             	JSONObject function_add_play = null;
                             	try {
                             		JSONObject line = data.getJSONObject(position);
									// Missing fields stay null. String.valueOf then writes the
									// text "null" for them into the outgoing JSON.
									if (!line.isNull("type")) type = line.getString("type");
									if (!line.isNull("uri")) uri = line.getString("uri");
									if (!line.isNull("title")) title = line.getString("title");
									if (!line.isNull("service")) service = line.getString("service");
									
	                        		 // A type other than "folder" builds an addPlay request, and
	                        		 // "folder" builds a browse request. A missing type builds
	                        		 // neither, so the tap does nothing.
	                        		 if (type != null && type.compareTo("folder") != 0){
	                        	      	 function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
	                        		 } else if (type != null && type.compareTo("folder") == 0) {
	                        			 function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
	                        		 }									
                        	         
								} catch (JSONException e1) {
									Log.e("log_tag", "2 - error on JSON function_browseLibrary:"+e1 );
									e1.printStackTrace();
								}

                             	if (function_browseLibrary != null) {                          		 
		                             	 // Both special root uris relaunch this activity with ip
		                             	 // and songid. Any other folder is sent as browseLibrary,
		                             	 // and the pushBrowseLibrary reply then replaces data and
		                             	 // redraws the grid.
		                             	 if (uri.compareTo("albums://") == 0) {
		                                 	Intent intent_file = new Intent(Datbase_artist_activity_1_new_grid.this, Datbase_artist_activity_1_new_grid.class);
		     		                      	//pass saved ip
		     		                  		intent_file.putExtra("ip",ip_str);
		     		                  		intent_file.putExtra("songid",songid);
		     		                 		startActivity(intent_file);
                             	 		} else if (uri.compareTo("artists://") == 0) {
		                                 	Intent intent_artist = new Intent(Datbase_artist_activity_1_new_grid.this, Datbase_artist_activity_1_new_grid.class);
		     		                      	//pass saved ip
		     		                  		intent_artist.putExtra("ip",ip_str);
		     		                  		intent_artist.putExtra("songid",songid);
		     		                 		startActivity(intent_artist);
                             	 		} else {
												msocket.attemptSend("browseLibrary", function_browseLibrary);
	                        	        }			                                 
		                            } else if (function_add_play != null) {
										// Queues and plays the item, then opens the player with
										// new_pb -1. The drawer's player entry passes 1 instead.
										msocket.attemptSend("addPlay", function_add_play);
		                                								
				                 		Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, Player_activity_1_new.class);
				    		         	//pass saved ip
				                		intent.putExtra("ip",ip_str);
				                		intent.putExtra("new_pb",-1);
				                		startActivity(intent);													
									}			
                       }
                    });                	
                }
        		} else if (search_str != null && search_str.compareTo("")!=0) { // SEARCH

        	             if (data != null){
    	            	
                    		// Set before filtering, so the next button press clears the filter
                    		// instead of searching again.
                    		remove = true;
                    		search.setBackgroundResource(R.drawable.ic_remove);
                    		
                    		 int len = data.length();
            				 
            				 JSONArray new_data = new JSONArray();
            				 JSONObject line = null;
            				 int i = 0; int j = 0;
                    		
                    		// Keeps items whose title or artist contains the text, ignoring case.
                    		// For example, "bea" matches the title "The Beatles" because "the
                    		// beatles" contains "bea". Items that throw during parsing are
                    		// skipped, and i still advances.
                    		while (i<len){

            					try {	
            						String title=null, artist=null;
            				 
									  // Get Title and artist from JSON  
									 line = data.getJSONObject(i);
									 if (!line.isNull("title"))
										 title = line.getString("title");
									 if (!line.isNull("artist"))
										 artist = line.getString("artist");                                 
									 
									  if ( (title != null && title.toLowerCase().contains(search_str.toLowerCase())) || 
											  (artist != null && artist.toLowerCase().contains(search_str.toLowerCase()))	  ) {
										  // Writes the item's index in data into the item itself.
										  // The same object is put into new_data, so the tag is
										  // also visible through data. For example, a match at
										  // index 7 carries original_position 7 and sits at index
										  // j in new_data.
										  line.put("original_position", i);
										  new_data.put(line);			   										
										  j++;
									  }							 		  
							 		    			 
										} catch (JSONException e) {
											e.printStackTrace();
										}		 
	            				 
	            				 i++;
                    		}
						                   		
    	                    // j is the number of matches. A count of 0 still shows the toast and
    	                    // installs an empty grid.
    	                    String toast_str = getString(R.string.found)+" "+j+" "+getString(R.string.Artist);
	                        Toast toast_err=Toast.makeText(Datbase_artist_activity_1_new_grid.this, toast_str, Toast.LENGTH_SHORT );
	        	  			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0, 50);
	        	  			toast_err.setDuration(Toast.LENGTH_SHORT);
	        	  			toast_err.show();
        	        		
		        		 gridAdapter = new MyJSONArrayAdapter_artist_1_grid(Datbase_artist_activity_1_new_grid.this,height_,new_data);
		         		
		        		 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        			 imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
	        			 
	        			 gv.setAdapter(gridAdapter);
	        			 // Positions in this listener refer to the filtered grid, so it reads from
	        			 // new_data, not data. The branching is the same as for the full listing.
	        			 gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                         @Override
	                         public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
	                        	 
	                         	Log.e("log_tag", "[Datbase_artist_activity_1_new] search. onItemclick (No REMOVE) pos:"+pos);
	     		                final int position = pos;
	     		                 
	     		                 state = gv.onSaveInstanceState();

	                          	 JSONObject function_browseLibrary = null;
	                          	 String type = null;
	                          	 String uri = null, title = null, service = null;
	                          	 JSONObject function_add_play = null;
	                        		try {
		                         		// new_data is captured by this listener, so a later filter
		                         		// leaves this lookup unaffected until a new listener
		                         		// replaces this one.
		                         		JSONObject line = new_data.getJSONObject(position);
										if (!line.isNull("type")) type = line.getString("type");
										if (!line.isNull("uri")) uri = line.getString("uri");
										if (!line.isNull("title")) title = line.getString("title");
										if (!line.isNull("service")) service = line.getString("service");
										
		                        		 if (type != null && type.compareTo("folder") != 0){
		                        	      	 function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
		                        		 } else if (type != null && type.compareTo("folder") == 0) {
		                        			 function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
		                        		 }									
	                        		     
	                        		} catch (JSONException e3) {
	    								Log.e("log_tag", "3 - error on JSON function_browseLibrary:"+e3 );
	    								e3.printStackTrace();
	    							}

                        		 	 if (function_browseLibrary != null) {
	                             	 if (uri.compareTo("albums://") == 0) {
	                                 	Intent intent_file = new Intent(Datbase_artist_activity_1_new_grid.this, Datbase_artist_activity_1_new_grid.class);
	     		                      	//pass saved ip
	     		                  		intent_file.putExtra("ip",ip_str);
	     		                  		intent_file.putExtra("songid",songid);
	     		                 		startActivity(intent_file);
                             	 		} else if (uri.compareTo("artists://") == 0) {
	                                 	Intent intent_artist = new Intent(Datbase_artist_activity_1_new_grid.this, Datbase_artist_activity_1_new_grid.class);
	     		                      	//pass saved ip
	     		                  		intent_artist.putExtra("ip",ip_str);
	     		                  		intent_artist.putExtra("songid",songid);
	     		                 		startActivity(intent_artist);
                             	 		} else {
												msocket.attemptSend("browseLibrary", function_browseLibrary);
	                        	     	}
		                            } else if (function_add_play != null) {
										msocket.attemptSend("addPlay", function_add_play);
			                                								
				                 			Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, Player_activity_1_new.class);
				    		         		//pass saved ip
				                			intent.putExtra("ip",ip_str);
				                			intent.putExtra("new_pb",-1);
				                			startActivity(intent);
										}			 
	                         }
	                        });
        				}
        		} else {

	        	        	 // Empty text with no active filter only prompts the user to enter
	        	        	 // text.
	        	        	 Toast toast_err=Toast.makeText(Datbase_artist_activity_1_new_grid.this, R.string.ins_txt, Toast.LENGTH_SHORT );
							 toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0, 50);
							 toast_err.setDuration(Toast.LENGTH_SHORT);		        	  			
							 toast_err.show();
        		}
			}
        });
        
        // Gives the search field focus, while onCreate's soft-input mode keeps the keyboard hidden
        // until the user taps the field.
        e_search.setFocusableInTouchMode(true);
        e_search.requestFocus();
        
		// Acts only on the key-down of Enter and returns true to consume it. Every other key
		// returns false, so typed characters still reach the EditText.
		e_search.setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
		     if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {   
		    	  boolean res = true;
		    	// Get search text
	        		String search_str = e_search.getText().toString();
	        		
	        	// Unlike the button, Enter checks the text rather than remove: empty text clears
	        	// any filter, and non-empty text filters again from the full data even while a
	        	// filter is shown.
	        	if (search_str != null && search_str.compareTo("") == 0){
	        		// Enter Pressed with empty string NO SEARCH
	        		// Search remove
	        		remove = false;
	        		search.setBackgroundResource(R.drawable.ic_search);
	                e_search.setText("");

	                if (data != null){            	
	            		gridAdapter = new MyJSONArrayAdapter_artist_1_grid(Datbase_artist_activity_1_new_grid.this,height_,data);
	            		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        			imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
	            		gv.setAdapter(gridAdapter);

	            		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                    	@Override
	                        public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
	                    		
	                    		Log.e("log_tag", "[Datbase_artist_activity_1_new] E_search. onItemclick pos:"+pos);
	    		                final int position = pos;
	    		                 
	                            state = gv.onSaveInstanceState();
	                            
	                         	JSONObject function_browseLibrary = null;
	                         	String type = null;
	                        	String uri = null, title = null, service = null;
	                        	JSONObject function_add_play = null;
	                        	try {
	                         		JSONObject line = data.getJSONObject(position);
									if (!line.isNull("type")) type = line.getString("type");
									if (!line.isNull("uri")) uri = line.getString("uri");
									if (!line.isNull("title")) title = line.getString("title");
									if (!line.isNull("service")) service = line.getString("service");
									
	                        		 if (type != null && type.compareTo("folder") != 0){
	                        	      	 function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
	                        		 } else if (type != null && type.compareTo("folder") == 0) {
	                        			 function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
	                        		 }									
	                        	         
									} catch (JSONException e1) {
										Log.e("log_tag", "4 - error on JSON function_browseLibrary:"+e1 );
										e1.printStackTrace();
									}

	                        	if (function_browseLibrary != null) {
	                            	 if (uri.compareTo("albums://") == 0) {
	                                	Intent intent_file = new Intent(Datbase_artist_activity_1_new_grid.this, Datbase_artist_activity_1_new_grid.class);
	     		                      	//pass saved ip
	     		                  		intent_file.putExtra("ip",ip_str);
	     		                  		intent_file.putExtra("songid",songid);
	     		                 		startActivity(intent_file);
                            	 		} else if (uri.compareTo("artists://") == 0) {
	                                	Intent intent_artist = new Intent(Datbase_artist_activity_1_new_grid.this, Datbase_artist_activity_1_new_grid.class);
	     		                      	//pass saved ip
	     		                  		intent_artist.putExtra("ip",ip_str);
	     		                  		intent_artist.putExtra("songid",songid);
	     		                 		startActivity(intent_artist);
                            	 		} else {
												msocket.attemptSend("browseLibrary", function_browseLibrary);
	                        	        }
			                                 
		                            } else if (function_add_play != null) {
										msocket.attemptSend("addPlay", function_add_play);
		                                								
				                 		Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, Player_activity_1_new.class);
				    		         	//pass saved ip
				                		intent.putExtra("ip",ip_str);
				                		intent.putExtra("new_pb",-1);
				                		startActivity(intent);													
									}
	                       }
	                    });                	
	                }    		
	        	} else {   		
	        		// SEARCH     		
    	             if (data != null){
	            	
                		// The same case-insensitive title or artist filter as the search button,
                		// with the same original_position tagging and result toast.
                		remove = true;
                		search.setBackgroundResource(R.drawable.ic_remove);
                		
                		 int len = data.length();
        				 
        				 JSONArray new_data = new JSONArray(); 
        				 JSONObject line = null;
	        				 int i = 0, j = 0;
	                		
	                		while (i < len){
	
	        					try {
	        				 
								  // Get Title and artist from JSON  
								String title=null, artist=null;						  
								 line = data.getJSONObject(i);
								 if (!line.isNull("title"))
									 title = line.getString("title");
								 if (!line.isNull("artist"))
									 artist = line.getString("artist");								
								 
								  if ( (title != null && title.toLowerCase().contains(search_str.toLowerCase())) || 
										  (artist != null && artist.toLowerCase().contains(search_str.toLowerCase()))	  ) {
									  line.put("original_position", i);
									  new_data.put(line);		   										
									  j++;
								  }							 		  
						 		    			 
									} catch (JSONException e) {
										e.printStackTrace();
									}		 
        				 
        				 i++;
	                		}
							                   		
		                    String toast_str = getString(R.string.found)+" "+j+" "+getString(R.string.Artist);
		                    Toast toast_err=Toast.makeText(Datbase_artist_activity_1_new_grid.this, toast_str, Toast.LENGTH_SHORT );
		    	  			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0, 50);
		    	  			toast_err.setDuration(Toast.LENGTH_SHORT);
		    	  			toast_err.show();
			        		
	        		 gridAdapter = new MyJSONArrayAdapter_artist_1_grid(Datbase_artist_activity_1_new_grid.this,height_,new_data);
	         		
	        		 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        			 imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
			        	
			                   gv.setAdapter(gridAdapter);
			                   gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			                         @Override
			                         public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			                        	 
			                          Log.e("log_tag", "[Datbase_artist_activity_1_new] E_search. data searched onItemclick pos:"+pos);
			     		                final int position = pos;
			     		                 
			                             state = gv.onSaveInstanceState();

			                          	 JSONObject function_browseLibrary = null;
			                          	 String type = null;
			                          	 String uri = null, title = null, service = null;
			                          	 JSONObject function_add_play = null;
			                          	 try {
				                         		// Reads from this search's new_data, matching the
				                         		// positions of the filtered grid.
				                         		JSONObject line = new_data.getJSONObject(position);
												if (!line.isNull("type")) type = line.getString("type");
												if (!line.isNull("uri")) uri = line.getString("uri");
												if (!line.isNull("title")) title = line.getString("title");
												if (!line.isNull("service")) service = line.getString("service");
												
				                        		 if (type != null && type.compareTo("folder") != 0){
				                        	      	 function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
				                        		 } else if (type != null && type.compareTo("folder") == 0) {
				                        			 function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
				                        		 }									
			                        		     
			                        		} catch (JSONException e3) {
			    								Log.e("log_tag", "5 - error on JSON function_browseLibrary:"+e3 );
			    								e3.printStackTrace();
			    							}

			                        		if (function_browseLibrary != null) {
			                                 if (uri.compareTo("albums://") == 0) {
			                                 	Intent intent_file = new Intent(Datbase_artist_activity_1_new_grid.this, Datbase_artist_activity_1_new_grid.class);
			     		                      	//pass saved ip
			     		                  		intent_file.putExtra("ip",ip_str);
			     		                  		intent_file.putExtra("songid",songid);
			     		                 		startActivity(intent_file);
                                	 		} else if (uri.compareTo("artists://") == 0) {
			                                 	Intent intent_artist = new Intent(Datbase_artist_activity_1_new_grid.this, Datbase_artist_activity_1_new_grid.class);
			     		                      	//pass saved ip
			     		                  		intent_artist.putExtra("ip",ip_str);
			     		                  		intent_artist.putExtra("songid",songid);
			     		                 		startActivity(intent_artist);
                                	 		} else {
													msocket.attemptSend("browseLibrary", function_browseLibrary);
		                        	                }			                                 
			                            } else if (function_add_play != null) {
											msocket.attemptSend("addPlay", function_add_play);
			                                								
					                 		Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, Player_activity_1_new.class);
					    		         	//pass saved ip
					                		intent.putExtra("ip",ip_str);
					                		intent.putExtra("new_pb",-1);
					                		startActivity(intent);
											}			 
		                         }
		                        });
							 	}
	        	}
		     // res is always true here, so the Enter key-down never reaches the EditText.
		     return res;
		     }
		     return false;
			}        	
		});        
        
	}	
		
	   @Override
		protected void onResume() {
			super.onResume();
			/* Retrieve stored preferences */
			pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			// Re-read on each resume, so a changed step takes effect when the user comes back to
			// this screen.
			volume_step=pref.getInt(PREFS_VOLUME_STEP, 1);	
			
			// check connection
			if (netCheckin()) {	
				
				// Select Artist
				getActionBar().setTitle(getString(R.string.Artist));			
				// Drawers are closed so that returning from a drawer pick does not leave the
				// drawer open over the grid.
				mDrawerLayout.closeDrawers();
				
           	 	Log.e("log_tag", "[Datbase_artist_activity_1_new] onResume ");
				
           	 	// A null ip_str becomes "" and skips reconnecting, as an empty one does. The wait
           	 	// loop below then runs its full 3.1 s, because nothing can set the flag.
           	 	if (ip_str == null) {
           	 		ip_str = "";
           	 	} else if (socket_connected == false && ip_str.compareTo("")!=0) {
            	 	// Create Socket connection
	           	 	Log.e("log_tag", "[Artist] - OnResume - trying socket connection");
	           	 	String server_url = "http://"+ip_str+":3000";
	                // The previous socket is closed first so its listeners and connection do not
	                // outlive the replacement.
	                if (msocket != null) msocket.Close_volumio_ms();
	                msocket = new Volumio_ms(server_url);
	                msocket.mSocket.on("connect", new Emitter.Listener() {
	                	@Override
	                	public void call(Object... args) {
	                		socket_connected = true;
	                		Log.e("log_tag", "[Artist] - OnResume - socket_connected=true");
	                	}
	                });	           	 	
	           	}
                
                // Wait up to 3 seconds for the socket to connect
                boolean exit = false; int timer_socket = 0;
                // Same bounded wait as in onCreate: at most 31 sleeps of 100 ms when no connect
                // event arrives.
                while (exit == false && socket_connected == false){
                	try { Thread.sleep(100L); } catch (InterruptedException e) { e.printStackTrace(); }
                	
                	timer_socket += 100;
                	if (timer_socket > 3000) exit = true;
                }
                
                /* Check volume - JUST to be SURE*/
                check_volume();
				
				
				
				// Removing the listeners before adding one keeps exactly one pushState handler on
				// this socket across repeated resumes, and the call to check_volume just above
				// asks the server for fresh state.
				msocket.mSocket.off("pushState");
				msocket.mSocket.on("pushState", new Emitter.Listener() {
				
					@Override
					public void call(Object... args) {
						
						dontclick = false;
						JSONObject reply = (JSONObject) args[0];

						try {
							if (!reply.isNull("volume")) {
			               	 String volume_str = reply.getString("volume");
			               	 if (volume_str != null && volume_str.compareTo("") != 0)
			               		 volume_ok = Integer.parseInt(volume_str);
			               	
							}			    	        				    
						} catch (JSONException e) {
							Log.e("log_tag", "Error on sending \"getState\" command: "+e);
							e.printStackTrace();
							
							 runOnUiThread(new Runnable() {
								  
							        @Override
							        public void run() {
							          	Toast toast_err=Toast.makeText(Datbase_artist_activity_1_new_grid.this,
											  R.string.no_reach_off, Toast.LENGTH_SHORT);
									toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
									toast_err.show();
							           }
							     });
						} 
						
					}

				});				
				
                // Only the search field and icon are reset here. The grid itself is redrawn by the
                // restore below or by the next pushBrowseLibrary reply.
                if (remove){
                	remove = false;
	           	    search.setBackgroundResource(R.drawable.ic_search);
	        	    e_search.setText("");
                }
                
                
	           		if (state != null && ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) && portrait ||
	           				(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) && (!portrait)))	           			
	           			 	gv.onRestoreInstanceState(state);	           			 	
	           		else {
	           			
						JSONObject function_browseLibrary = null;
						try {
							function_browseLibrary = new JSONObject("{\"uri\":\"artists://\"}");
						} catch (JSONException e2) {
							e2.printStackTrace();
						}				
						// Browse DatBase
						msocket.attemptSend("browseLibrary", function_browseLibrary);
							
	           		
					// Records the orientation that the new listing belongs to, which the test
					// above uses on the next resume.
					if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
						portrait = true;
	       			} else if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
	       				portrait = false;
	       			}
	           			
	           		}

	           		
	   				// Registered whether or not a request was sent above, so replies to later
	   				// browse requests from taps or Back also land in data.
	   				msocket.mSocket.off("pushBrowseLibrary");
	   				msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
	   					
					@Override
					public void call(Object... args) {

						JSONObject temp = null;
						JSONArray temp_lists = null;
	
						try {		
							// A reply without a navigation object throws here. The catch leaves
							// data and prev unchanged, and the grid is still redrawn.
							temp = ((JSONObject)args[0]).getJSONObject("navigation");
							
				    	    // A prev uri of "/" is stored as an empty uri, so Back from that level
				    	    // goes to the library home instead of browsing the root.
				    	    if (!((JSONObject)args[0]).getJSONObject("navigation").isNull("prev")){	
			    	    		prev = temp.getJSONObject("prev");
			    	    		if (prev.getString("uri").compareTo("/") ==0)
			    	    			prev = new JSONObject("{\"uri\":\"\"}");
				    	    }		    	    
							
				    		if (!temp.isNull("lists"))		
								temp_lists = temp.getJSONArray("lists");
							
							// Only the first list's items are used. A missing lists field leaves
							// data unchanged, and an empty lists array throws and is caught with
							// the same result.
							if(temp_lists != null && !temp_lists.getJSONObject(0).isNull("items")){
								
								data = temp_lists.getJSONObject(0).getJSONArray("items");
								
							}	
							
						} catch (JSONException e) {
							e.printStackTrace();
						}		
						
						// Set_BrowseLibrary touches views, so it is posted to the UI thread. It
						// runs even after a parse error, showing the old data or a toast when data
						// is null.
						runOnUiThread(new Runnable() {
					  
				        @Override
				        public void run() {
				        	Set_BrowseLibrary();}});  		
					}
					
				});		
	          }else {	
				  // No Wi-Fi, as judged by netCheckin: no socket work is done, and the user is
				  // sent to Start_activity.
				  Toast toast_err=Toast.makeText(Datbase_artist_activity_1_new_grid.this, getString(R.string.no_conn_msg), Toast.LENGTH_SHORT);
				  toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);					
				  toast_err.setDuration(Toast.LENGTH_SHORT);
				  toast_err.show();			
	          		Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, Start_activity.class);
	          	  startActivity(intent);
	          }           	 
		}	
      
		/**
		 * Inflates the menu and recolours three item titles. Each title is wrapped in a span that
		 * covers its full length, coloured 0xFFFFFFFF (opaque white in ARGB). Returning true makes
		 * the menu show.
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
		    getMenuInflater().inflate(R.menu.database_add_remove_updatenas, menu);
		    
		    // Each lookup assumes the inflated menu has the file, action_remove and action_add
		    // items; a missing one would make liveitem null.
		    MenuItem liveitem = menu.findItem(R.id.file);
		    SpannableString s = new SpannableString(liveitem.getTitle().toString());
		    s.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, s.length(), 0);
		    liveitem.setTitle(s);

		    liveitem = menu.findItem(R.id.action_remove);
		    s = new SpannableString(liveitem.getTitle().toString());
		    s.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, s.length(), 0);
		    liveitem.setTitle(s);			
			
		    liveitem = menu.findItem(R.id.action_add);
		    s = new SpannableString(liveitem.getTitle().toString());
		    s.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, s.length(), 0);
		    liveitem.setTitle(s);
	        return true;
		    
		}
		
		/**
		 * Saves the grid position first, so every menu tap, including the drawer toggle,
		 * overwrites state. The toggle gets the first chance and consumes the home button. Every
		 * other item falls through to super after the switch.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    // Handle item selection
		      
			pref.edit();
				
            state = gv.onSaveInstanceState();
            
    	    // Activate Navigation Drawer Toggle
   		    if (mDrawerToggle.onOptionsItemSelected(item)) {
   		        return true;
   		    } else {   			
   		    	  switch (item.getItemId()) {
   		          // Clears any filter display and opens the library home screen with ip and
   		          // songid.
   		          case R.id.file:   		    		  
   		        	  remove = false;	
   		        	   search.setBackgroundResource(R.drawable.ic_search);
   		        	   e_search.setText("");   		        	  
   		        	   
					// Files
					Intent intent_file = new Intent(Datbase_artist_activity_1_new_grid.this, Datbase_first_activity_1_new.class);
    		      //pass saved ip
    		  		intent_file.putExtra("ip",ip_str);
    		  		intent_file.putExtra("songid",songid);
    		 		startActivity(intent_file);
    		 		
    		 		break;   		    		  
   		          // The removal screen receives only the ip.
   		          case R.id.action_remove:
					Intent intent_rem = new Intent(Datbase_artist_activity_1_new_grid.this, Remove_nas_1.class);
   		    		//pass saved ip
   		    		intent_rem.putExtra("ip",ip_str);
   		    		
   		    		startActivity(intent_rem);
   		            break;
				  // The add screen is started without extras.
				  case R.id.action_add:
					Intent intent3 = new Intent(Datbase_artist_activity_1_new_grid.this, NAS_add_1.class);

					startActivity(intent3);
					 break;

   		          }
   		         // Reached for every item not consumed by the toggle, including the three handled
   		         // above.
   		         return super.onOptionsItemSelected(item);
   		    }
		    
		}
		

	protected void onListItemClick(View v, int pos, long id) {	
		
	}
	
	/**
	 * Returns true. The grid's long-click listener returns this value, which marks the long press
	 * as consumed, so the short-click listener does not also fire.
	 */
	protected boolean onLongListItemClick(View v, int pos, long id) {	
		return true;
	}
	
	/**
	 * Forwards the tapped drawer position to selectItem.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			selectItem(position);

		}
	}

	/* Handles a drawer item selection */
	private void selectItem(int position) {
		// position indexes mdrawertitles, so the array needs an entry for every position the
		// drawer can report. Positions 0 to 3 save the grid state before leaving. Position 2 stays
		// on this screen and only sets the title. Positions above 11 only mark the item and close
		// the drawer.
		setTitle(mdrawertitles[position]);

		switch (position) {
			case 0: state = gv.onSaveInstanceState();
					mDrawerLayout.closeDrawers();
					startPalyer(position); break;
			case 1: state = gv.onSaveInstanceState();
					mDrawerLayout.closeDrawers();
					startPlaylist(position); break;
			case 2: state = gv.onSaveInstanceState();
					mDrawerLayout.closeDrawers();
					getActionBar().setTitle(mdrawertitles[2]); break; /* Library */
			case 3: state = gv.onSaveInstanceState();
					mDrawerLayout.closeDrawers();
					startWebRadio(position); break;
			case 4: mDrawerLayout.closeDrawers();
					startMediaserver(position); break;
			case 5: mDrawerLayout.closeDrawers();
					startYoutube(position); break;
			case 6: mDrawerLayout.closeDrawers();
					startSettings(position); break;
			case 7: mDrawerLayout.closeDrawers();
					startPlugin(position); break;
			case 8: mDrawerLayout.closeDrawers();
					startNewPlugin(position); break;
			case 9: mDrawerLayout.closeDrawers();
					startQobuz(position); break;
			case 10: mDrawerLayout.closeDrawers(); 
					 startTidal(position); break;
			case 11: mDrawerLayout.closeDrawers();
					 startDonation(position); break;
			
			default: break;
		 		
		}

		// Highlight the selected item, update the title, and close the drawer
		mDrawerList.setItemChecked(position, true);			
		// Runs after every branch, including the default one, so the tapped entry is always shown
		// as checked.
		mDrawerLayout.closeDrawer(mDrawerList);
	}
	
	private void startPalyer(int position){
		
		/* Start Player */
		Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, Player_activity_1_new.class);
    	//pass saved ip
		intent.putExtra("ip",ip_str);
		// The drawer's player entry passes new_pb 1, while the play paths after addPlay pass -1.
		intent.putExtra("new_pb",1);
		startActivity(intent);    	
		
	}
	
	private void startPlaylist(int position){
		
		/* Start Playlist */
		Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, Playlist_first_activity_1_new.class);
    	//pass saved ip
		intent.putExtra("ip",ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);    	
		
	}
	
	private void startWebRadio(int position){
		
		/* Start Webradio */
		Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, Webradio_first_activity_1_new.class);
    	//pass saved ip
		intent.putExtra("ip",ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);    	
		
	}
	
	private void startMediaserver(int position){
		
		/* Start mediaserver */
		Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, Mediaserver_first_activity_1_new.class);
    	//pass saved ip
		intent.putExtra("ip",ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);    	
		
	}
	
	private void startYoutube(int position){
		
		/* Start Youtube */
		Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, Youtube_album_activity_1_new_grid.class);
    	//pass saved ip
		intent.putExtra("ip",ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);    	
		
	}
	
	private void startSettings(int position){
		
		/* Start Settings */
		Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, Settings_first_activity_drawer.class);
    	//pass saved ip
		intent.putExtra("ip",ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);    	
		
	}
	
	private void startPlugin(int position){
		
		/* Start installed plugins */
		Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, Plugin_installed_first_activity.class);
    	//pass saved ip
		intent.putExtra("ip",ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);    	
		
	}
	
	private void startNewPlugin(int position){
		
		/* Start plugin search */
		Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, Plugin_search_first_activity_drawer.class);
    	//pass saved ip
		intent.putExtra("ip",ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);    	
		
	}
	
	private void startQobuz(int position){
		
		/* Start QOBUZ */
		Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, QOBUZ_first_activity_1_new.class);
    	//pass saved ip
		intent.putExtra("ip",ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);    	
		
	}
	
	private void startTidal(int position){
		
		/* Start TIDAL */
		Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, TIDAL_first_activity_1_new.class);
    	//pass saved ip
		intent.putExtra("ip",ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);    	
		
	}
	
	private void startDonation(int position){	
			
		// Hands a store details URI to whichever app handles ACTION_VIEW.
		Intent intent2_donate = new Intent(android.content.Intent.ACTION_VIEW); intent2_donate.setData(Uri.parse("market://details?id=com.galtatra.soundhome.donation"));
	    startActivity(intent2_donate);	
		
	}


	@Override
	public void setTitle(CharSequence title) {
		// Overridden so that drawer picks write the title to the action bar as well as to mTitle.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	/* Called when invalidateOptionsMenu is called */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);

		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and onConfigurationChanged()...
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
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);		
	}

	/**
	 * Back never calls super, so it never finishes this activity directly. It clears an active
	 * filter, or browses to prev, or opens the library home when prev has no usable uri.
	 */
	@Override
	public void onBackPressed() {
		String uri_prev = null;
		
		// Same reset as the search button's remove branch: full data, search icon, empty field and
		// a listener that indexes data.
		if (remove){
			// Search remove
			remove = false;
			search.setBackgroundResource(R.drawable.ic_search);
            e_search.setText("");

            // With data null, only the field and the icon are reset.
            if (data != null){            	
        		gridAdapter = new MyJSONArrayAdapter_artist_1_grid(Datbase_artist_activity_1_new_grid.this,height_,data);
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
        		gv.setAdapter(gridAdapter);

        		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                	@Override
                    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                		
                		Log.e("log_tag", "[Datbase_artist_activity_1_new] search. onItemclick pos:"+pos);
		                final int position = pos;
		                 
                        state = gv.onSaveInstanceState();
                        
                     	JSONObject function_browseLibrary = null;
                     	String type = null;
                    	String uri = null, title = null, service = null;
                    	JSONObject function_add_play = null;
                    	try {
                     		JSONObject line = data.getJSONObject(position);
							if (!line.isNull("type")) type = line.getString("type");
							if (!line.isNull("uri")) uri = line.getString("uri");
							if (!line.isNull("title")) title = line.getString("title");
							if (!line.isNull("service")) service = line.getString("service");
							
                    		 if (type != null && type.compareTo("folder") != 0){
                    	      	 function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
                    		 } else if (type != null && type.compareTo("folder") == 0) {
                    			 function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
                    		 }									

                     		     
                    		} catch (JSONException e1) {
								Log.e("log_tag", "2 - error on JSON function_browseLibrary:"+e1 );
								e1.printStackTrace();
							}
						                        		 
						if (function_browseLibrary != null) {
                         	 if (uri.compareTo("albums://") == 0) {
                             	Intent intent_file = new Intent(Datbase_artist_activity_1_new_grid.this, Datbase_artist_activity_1_new_grid.class);
 		                      	//pass saved ip
 		                  		intent_file.putExtra("ip",ip_str);
 		                  		intent_file.putExtra("songid",songid);
 		                 		startActivity(intent_file);
         	 		} else if (uri.compareTo("artists://") == 0) {
                             	Intent intent_artist = new Intent(Datbase_artist_activity_1_new_grid.this, Datbase_artist_activity_1_new_grid.class);
 		                      	//pass saved ip
 		                  		intent_artist.putExtra("ip",ip_str);
 		                  		intent_artist.putExtra("songid",songid);
 		                 		startActivity(intent_artist);
         	 		} else {
						msocket.attemptSend("browseLibrary", function_browseLibrary);
             	        }
						                                 
                } else if (function_add_play != null) {
								msocket.attemptSend("addPlay", function_add_play);
                                								
                 	Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, Player_activity_1_new.class);
    		         	//pass saved ip
                	intent.putExtra("ip",ip_str);
                	intent.putExtra("new_pb",-1);
                	startActivity(intent);													
							}
		 
           }
        });                	
                }
		} else {
		// NO Remove
			
			JSONObject function_browseLibrary = null;
			// Logs prev before deciding whether to browse to it or go home.
			Log.e("log_tag", "1 - prev:"+prev );

			try {
				if (prev != null && !prev.isNull("uri")) uri_prev = prev.getString("uri");
				// An empty or missing uri builds no request, so the home branch below runs.
				if (uri_prev != null && uri_prev.compareTo("") != 0)
						function_browseLibrary = new JSONObject().put("uri", uri_prev);
				
			} catch (JSONException e2) {
				Log.e("log_tag", "1 - error on JSON function_browseLibrary:"+e2 );
				e2.printStackTrace();
			}				

			// The reply arrives through pushBrowseLibrary, which replaces data and may set a new
			// prev.
			if (function_browseLibrary != null) {msocket.attemptSend("browseLibrary", function_browseLibrary);
			
				// After going back to "playlists", prev is cleared. A further Back, unless the
				// reply has set a new prev, then goes to the home screen.
				if (uri_prev.compareTo("playlists") == 0)
					try { prev = new JSONObject("{\"uri\":\"\"}");
					} catch (JSONException e) {e.printStackTrace();}
			} else if (uri_prev == null || (uri_prev != null && uri_prev.compareTo("") == 0)) {
				// Back to the database home
				if (remove){
					remove = false;
					search.setBackgroundResource(R.drawable.ic_search);
		            e_search.setText("");
				}		
				// Cleared so that no later Back tries to browse from a stale target.
				prev=null;
				   		    		  
			// Files
				Intent intent_file = new Intent(Datbase_artist_activity_1_new_grid.this, Datbase_first_activity_1_new.class);
 		     	//pass saved ip
 		  		intent_file.putExtra("ip",ip_str);
 		  		intent_file.putExtra("songid",songid);
 		 		startActivity(intent_file);
			}
		}
	}

	/* Clear all the previous data from the UI and load it with data */
	private void Set_BrowseLibrary(){
	        
	        // Draws data into the grid and sets up both tap handlers. With data null, it only
	        // shows the unreachable toast and leaves the grid as it was.
	        if (data != null){
	        	
	        	Log.i("log_tag","[Set_BrowseLibrary] data!=null");
              	
            	gridAdapter = new MyJSONArrayAdapter_artist_1_grid(Datbase_artist_activity_1_new_grid.this,height_,data);
             	gv.setAdapter(gridAdapter);
    			
	    		/******** Set item click ********/
	    		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                  @Override
	                  public void onItemClick(AdapterView<?> parent, View v,
	                          int position, long id) {
	                
	                     Log.e("log_tag", "[Datbase_artist_activity_1_new] onItemclick pos:"+position);
		                 
	                     // Saved before leaving so onResume can restore this scroll position.
	                     state = gv.onSaveInstanceState();
	                     
                             	JSONObject function_browseLibrary = null;
                             	String uri = null;
                           
                    		try {            	
                    			/* Get json item */
                    			JSONObject line = data.getJSONObject(position);
                    	
                    			// If the uri is missing, the request holds the text "null", but
                    			// the local uri stays null, so neither branch below starts
                    			// anything.
                    			if (!line.isNull("uri"))
									uri = line.getString("uri");
                    	    	
                    			function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
                    		} catch (JSONException e1) {
								Log.e("log_tag", "8 - error on JSON function_browseLibrary:"+e1 );
								e1.printStackTrace();
							}

								if (function_browseLibrary != null) {
                             	
		                             	// uri is checked for null first, so an item without a uri
		                             	// is ignored rather than compared.
		                             	if (uri != null && uri.compareTo("artists://") == 0) {
		                                 	Intent intent_file = new Intent(Datbase_artist_activity_1_new_grid.this, Datbase_artist_activity_1_new_grid.class);
		     		                      	//pass saved ip
		     		                  		intent_file.putExtra("ip",ip_str);
		     		                  		intent_file.putExtra("songid",songid);
		     		                 		startActivity(intent_file);
                             	 		} else if (uri != null) {
		                                	 
 		                                	// The song list receives the ip and the item's uri,
 		                                	// but not songid.
 		                                	Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, Datbase_artist_listsong_activity_1_new.class);
 		                        				intent.putExtra("ip",ip_str);
 		                        				intent.putExtra("uri", uri);
 		                        				startActivity(intent);
                             	 	}
                            }
			               
	                   }
	                
	             });
	    		/******** Set item long click ********/
	            gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	               
	          	  // A long press queues and plays any item, whatever its type, then opens the
	          	  // player with new_pb -1.
	          	  @Override
				  public boolean onItemLongClick(AdapterView<?> av, View v,
	                           int pos, long id) {
	          		Log.e("log_tag", "[Datbase_artist_activity_1_new] onItemLONGclick pos:"+pos);
	  		                final int position = pos;
	         		
                     	String uri = null, title = null, service = null;
                     	JSONObject function_add_play = null;
                    		try {
                     		JSONObject line = data.getJSONObject(position);
							if (!line.isNull("uri")) uri = line.getString("uri");
							if (!line.isNull("title")) title = line.getString("title");
							if (!line.isNull("service")) service = line.getString("service");
							
                    	      	 // Missing fields are sent as the text "null", as in the tap
                    	      	 // handlers.
                    	      	 function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
                    		 } catch (JSONException e1) {
								Log.e("log_tag", "9 - error on JSON function_browseLibrary:"+e1 );
								e1.printStackTrace();
							}									
                        	         
                            if (function_add_play != null) {
								msocket.attemptSend("addPlay", function_add_play);
                                								
		                 		Intent intent = new Intent(Datbase_artist_activity_1_new_grid.this, Player_activity_1_new.class);
		    		         	//pass saved ip
		                		intent.putExtra("ip",ip_str);
		                		intent.putExtra("new_pb",-1);
		                		startActivity(intent);
							}	                     
	                    	
	                      	  // Returns true through onLongListItemClick, so the short-click
	                      	  // handler above does not run for the same press.
	                      	  return onLongListItemClick(v, position, id);
	          	 }
	
	              });
	    		
	            // Captured right after the new adapter is set, so this is the top-of-list position
	            // until a tap saves a newer one.
	            state = gv.onSaveInstanceState();
	        	
	       } else {
	        	// Reached when no reply has filled data yet, for example when the socket never
	        	// connected.
	        	Log.i("log_tag","[DatBase Library] data====null");
	        	Toast toast_err=Toast.makeText(Datbase_artist_activity_1_new_grid.this, R.string.no_reach_off, Toast.LENGTH_SHORT );
	  			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	  			toast_err.setDuration(Toast.LENGTH_SHORT);
	  			toast_err.show();
	        }
	}	
	
 	/**
 	 * Requires msocket to be non-null, so it is called only after the socket is built in onCreate
 	 * and onResume.
 	 */
 	public void check_volume() {	
	 	
    	msocket.attemptSend("getState");
     			
    }  	
	
	/* Send the volume level over the socket */
		 private void SetVolumeLevel(int progress) {
		 	// Sends the level as a bare integer argument, without a JSON wrapper.
		 	msocket.attemptSend("volume",progress);
		 }	

	// Volume keys set the player volume
    @Override 
    public boolean dispatchKeyEvent(KeyEvent event) { 
      // Each key-down moves volume_ok by volume_step, clamped to 0 to 100. The key-up sends the
      // value once, then blocks further sends until a pushState arrives. For example, with 98 and
      // a step of 5, a press gives 100 and the release sends 100. Both volume keys return true, so
      // the system volume is not changed.
      boolean res = true;
      int action = event.getAction(); 
      int keyCode = event.getKeyCode(); 
          switch (keyCode) { 
          case KeyEvent.KEYCODE_VOLUME_UP: 
              // The range check also passes the values 0 and 100, so limit values are still sent.
              if (action == KeyEvent.ACTION_UP) {
            	  // Check volume
            	  if (volume_ok >= 0 && volume_ok <=100 && dontclick == false) {
	            	dontclick = true;
	            	SetVolumeLevel(volume_ok);
            	  }
              } 
              if (action == KeyEvent.ACTION_DOWN) {
            	  	// Several held-key repeats each add a step before the single release sends the
            	  	// final value.
            	  	volume_ok += volume_step;
            	  	if (volume_ok > 100) volume_ok=100;	
              } 
              break; 
         case KeyEvent.KEYCODE_VOLUME_DOWN: 
              if (action == KeyEvent.ACTION_UP) {
            	  // Check volume
            	  if (volume_ok >= 0 && volume_ok <=100 && dontclick == false) {
	            	dontclick = true;
	            	SetVolumeLevel(volume_ok);	              
            	  }
              } 
              if (action == KeyEvent.ACTION_DOWN) {
            	// Mirrors volume up: the value is lowered by one step and clamped at 0.
            	volume_ok -= volume_step;
            	if (volume_ok < 0) volume_ok=0;
              } 
              break; 
          default: 
              // Every other key goes through normal dispatch and keeps its usual result.
              res = super.dispatchKeyEvent(event);  
              break; 
              } 
          return res; 
    }     

	/**
	 * Closes the socket and clears the flag, so no listener registered here outlives the activity.
	 */
	@Override
	protected void onDestroy() {
		if (msocket !=null) { msocket.Close_volumio_ms();
							  socket_connected = false; }
		Log.i("log_tag", "Datbase ARTIST OnDestroy - Closed and Socket Destroyed!");
		super.onDestroy();
	}

    /**
     * Closing here means every return from the background goes through onResume's reconnect,
     * bounded wait and listener registration.
     */
    @Override
    protected void onStop() {
    	if (msocket !=null) { msocket.Close_volumio_ms();
    						socket_connected = false; }
    	Log.i("log_tag", "[Artist] onStop - App stopped - Socket Destroyed");
      super.onStop();
    }    
	
	  /* Check wifi connectivity */
	    private boolean netCheckin(){
	        // Counts Wi-Fi as connected when the Wi-Fi network reports connected, or when the
	        // supplicant state maps to OBTAINING_IPADDR. Mobile data alone does not count.
	        boolean connected = false;

	        // WIFI MANAGER
	    	WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

	        // Maps the raw supplicant state to a NetworkInfo detailed state, so the
	        // OBTAINING_IPADDR check below can count a link that is still getting its address.
	        SupplicantState supplicantState = wifiManager.getConnectionInfo().getSupplicantState();
	        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(supplicantState);

	        Log.e("log_tag", "state: "+state);

	        try {
	        	    ConnectivityManager cm =
		            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		        // Queried inside the try, so any exception from the connectivity lookup is caught
		        // and leaves connected false.
		        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		        if (mWifi.isConnected() || (state == NetworkInfo.DetailedState.OBTAINING_IPADDR )) {
			        connected = true;
	        	}
	        	
	
	        } catch (Exception e) {
	
	        }
	
	        // False unless one of the two conditions above held.
	        return connected;
	    }


}
