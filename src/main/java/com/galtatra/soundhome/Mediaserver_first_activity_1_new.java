/*
 * Drives a library browser screen that talks to a music server over a Socket.IO connection on port
 * 3000 of the host passed in the "ip" extra, starting at the "upnp" root location. onResume
 * connects, asks for the player state and sends browseLibrary. pushBrowseLibrary replies fill the
 * shared data array, and Set_BrowseLibrary rebuilds the list from it, while pushState replies keep
 * volume_ok current for the hardware volume keys. Tapping a row does one of three things: it
 * browses deeper, opens another activity for special uris, or plays the row through sendaddplay,
 * which waits for a play status before opening the player. A title search filters data into a
 * temporary list, and the remove flag marks that mode so the search button, Enter or Back can
 * restore the full list. The socket is closed in onStop and onDestroy, so onResume has to rebuild
 * it each time the screen returns.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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

/**
 * All screen state lives in fields shared between UI callbacks, Socket.IO listener threads and the
 * sendaddplay task; the volatile fields are the ones written from socket threads and read on the
 * UI thread.
 */
public class Mediaserver_first_activity_1_new extends Activity {
	
	/**
	 * Adapter currently shown by mainListView; it is replaced whenever the full list or a filtered
	 * list is put on screen, always together with a matching click listener.
	 */
	private MyJSONArrayAdapter_Mediaserver_1_library listAdapter;
	private ListView mainListView ;
	/**
	 * Scroll and selection state of mainListView, captured at the end of each Set_BrowseLibrary;
	 * once it is non-null, onResume restores it instead of requesting the upnp root again.
	 */
	Parcelable state;
	/**
	 * Row height in pixels handed to every list adapter, computed once in onCreate from the screen
	 * size and orientation.
	 */
	int height_;
	
	/**
	 * Keys in the MyPrefsFile preferences; this class reads PREFS_VOLUME_STEP on each resume and
	 * PREFS_CURRENT in onCreate, and writes the current host under PREFS_IP_ARRAY.
	 */
	public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	public static final String PREFS_CURRENT = "prefsCurrent";
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	public static final String PREFS_NAME = "MyPrefsFile";
	
	SharedPreferences pref;
	
	Button search;
	/**
	 * Server host from the "ip" extra; it is forwarded to every activity this screen starts, and
	 * onResume turns a null value into an empty string, which then skips reconnecting.
	 */
	String ip_str;
	Button back;
	EditText e_search;
	/**
	 * Unfiltered rows from the last non-empty pushBrowseLibrary reply; it is assigned only on the
	 * UI thread, and every full-list click handler indexes it by the clicked position.
	 */
	JSONArray data;
	ProgressBar myProgressBar = null;
	
	/**
	 * Passed on unchanged in the "songid" extra to each activity started from here.
	 */
	int songid = 0;
	/**
	 * True while a filtered search result is on screen and the search button shows the remove
	 * icon; the search button, Enter on empty text, Back, Home and onResume all reset it.
	 */
	boolean remove = false;
	boolean albums = false;
	boolean artists = false;
	boolean files = true;
	/**
	 * Set when a volume command is sent and cleared by the next pushState reply, so at most one
	 * volume change waits for the server at a time.
	 */
	volatile boolean dontclick = false;
	/**
	 * Set by the socket's connect event on a socket thread and polled by the wait loops; onStop
	 * and onDestroy clear it, which is what makes onResume reconnect.
	 */
	volatile boolean socket_connected = false;
	
	Volumio_ms msocket = null;
	/**
	 * The pushState listener installed by the latest sendaddplay, kept so the next play request
	 * can remove exactly that listener before adding its own.
	 */
	Emitter.Listener play_state_listener = null;
    String room_curr = "";
    /**
     * volume_ok is the local volume estimate in the range 0 to 100, moved by the volume keys and
     * overwritten by each pushState; volume_step is reloaded from preferences on every resume,
     * defaulting to 1.
     */
    volatile int volume_ok = 0, volume_step=1;
    /**
     * Parent location as a JSON object with a "uri" key, taken from the last browse reply or reset
     * by root shortcuts; an empty uri means Back has nowhere to go.
     */
    JSONObject prev = null;
    
    private Drawer_ListAdapter listAdapter_drawer;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mdrawertitles;
    
    /**
     * Forwards drawer row taps to selectItem with the tapped row index.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }
	
    /**
     * Builds the views, opens the first socket and installs the search handlers; no browse request
     * is sent here, because onResume always follows onCreate and requests the root.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("log_tag", "[MediaServer] OnCreate!");
        setContentView(R.layout.database_activity_drawer);
        
        //this is for the keyboard to stay down
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        //ip preferences
	    Bundle extras = getIntent().getExtras();    
		// Without extras, ip_str stays null and songid stays 0.
		if(extras !=null)
		{
			ip_str = extras.getString("ip");
			songid = extras.getInt("songid");
		}
		//calculate screen height
		Display display = getWindowManager().getDefaultDisplay();  
		int width_ = display.getWidth();  // deprecated
		int height_scr = display.getHeight();  // deprecated
		// Row height is one eighth of the screen width in portrait and of the screen height in
		// landscape; for example, a portrait screen 1080 pixels wide gives 135-pixel rows, and any
		// other orientation value leaves height_ at 0.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			height_ = width_/8;

		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			height_ = height_scr/8;
		}
		
		getActionBar().setIcon(R.drawable.logo);
		//connect to socket 
		if(!socket_connected){
	    	// socket_connected is still false on a fresh instance, so this branch runs in onCreate
	    	// and builds the socket from the host and port 3000.
	    	String server_url = "http://"+ip_str+":3000";
	    	msocket = new Volumio_ms(server_url);
	   
			// The connect listener only flips socket_connected; it fires on a socket thread, which
			// is why the flag is volatile.
			msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
		        @Override
		        public void call(Object... args) {
		        	socket_connected = true;
		        }
			});
		}
		// Waits for the connect event in 100 ms sleeps; the counter passes 3000 on the 31st pass,
		// so the wait ends after about 3.1 seconds without a connection, and setup then continues
		// regardless.
		boolean exit = false;
		int timer_socket=0;
		while(exit==false && socket_connected==false){
			try {
	            Thread.sleep(100);                 //1000 milliseconds is one second.
	        } catch(InterruptedException ex) {
	            ex.printStackTrace();
	        }
			timer_socket=timer_socket+100;
			if(timer_socket>3000){
				exit = true;
			}
		}
        
        // The saved current room name is read into room_curr and is null when the key was never
        // written.
        room_curr = pref.getString(PREFS_CURRENT, null);
		// ----------------------Drawer----------------------
        mdrawertitles = getResources().getStringArray(R.array.drawer_list);
       
        // Title
        mTitle = mDrawerTitle = getTitle();
        // Entry 4 of drawer_list is this screen's own entry, and it serves as the title whenever
        // the drawer is closed.
        getActionBar().setTitle(mdrawertitles[4]);
 
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        
        // set up the drawer's list view with items and click listener
        listAdapter_drawer = new Drawer_ListAdapter(this, mdrawertitles);
        mDrawerList.setAdapter(listAdapter_drawer);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());               
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mTitle = mDrawerTitle = getTitle();
        // The toggle ties the drawer to the action bar icon: opening shows the activity title,
        // closing restores entry 4, and both rebuild the options menu.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.app_name,  /* "open drawer" description for accessibility */
                R.string.about  /* "close drawer" description for accessibility */
                ) {
            @Override
                    public void onDrawerClosed(View view) {
                        super.onDrawerClosed(view);
                        getActionBar().setTitle(mdrawertitles[4]);
                        invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                    }
 
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        // Shows the icon as an up affordance so that taps on it reach the drawer toggle in
        // onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // -------------------------------------------------
    
		SharedPreferences.Editor editor_name = pref.edit();
		// Stores the current host under PREFS_IP_ARRAY; commit writes synchronously before setup
		// continues.
		editor_name.putString(Mediaserver_first_activity_1_new.PREFS_IP_ARRAY, ip_str);			
	
	    //start commit
	    editor_name.commit();
		
		search=(Button) findViewById(R.id.search);
		e_search=(EditText) findViewById(R.id.e_search);
		mainListView = (ListView) findViewById( R.id.mainListView);
		mainListView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
		//get the volumio volume
		check_volume();
		// First pushState listener. Every state push clears dontclick, and a non-empty "volume"
		// field replaces volume_ok. A JSON error shows the unreachable toast through
		// runOnUiThread, because this callback runs on a socket thread.
		msocket.mSocket.on("pushState", new Emitter.Listener() {
	        @Override
	        public void call(Object... args) {
	        	dontclick = false;
		           JSONObject reply = (JSONObject)args[0];
		           try {
		        	   	if(!reply.isNull("volume")){
		        	   		String volume_str = reply.getString("volume");
		                    if(volume_str!=null && volume_str.compareTo("")!=0){
		                    	volume_ok = Integer.parseInt(volume_str);
		                    }
		            	}
		            }catch (JSONException e) {
		            		Log.e("log_tag", "Error on sending \"getState\" command: " +e);
		            		e.printStackTrace();
              				runOnUiThread(new Runnable(){  
	    				 		public void run(){
	    				 			Toast toast_err = Toast.makeText(Mediaserver_first_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
	    				 			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    							toast_err.show();
	    				 		}
	    			 		});
            }
		    }
      });
		
	    /*
	    * if the last selection is NOT null then set the adpater in the ListView
	    * (performed in onResume())
	    */
	    if(state != null){ 
	        mainListView.onRestoreInstanceState(state);
	    }   
	    
	    // Long presses on the initial list are consumed and do nothing; Set_BrowseLibrary installs
	    // the real long-press handler once a list arrives.
	    mainListView.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v,
					int pos, long id) {
				
				return onLongListItemClick(v,pos,id);
			}       	
	    });
	      
	    // The button toggles between two modes. In remove mode it clears the text and restores
	    // data with a fresh adapter and click handler. Otherwise it filters data by title, or
	    // shows a hint when the box is empty.
	    search.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v){
    				String search_str = e_search.getText().toString();
    				if(remove == true){
    					remove = false;
    					search.setBackgroundResource(R.drawable.ic_search);
    					e_search.setText("");
    					//---------------------------------------------------
    					if(data!=null){
    						//------------------back to the normal list-----------
    			    	     listAdapter=new MyJSONArrayAdapter_Mediaserver_1_library(Mediaserver_first_activity_1_new.this, height_, data);
    			    	     
    			    	     //HIDE THE KEYBOARD when click on SEARCH
    			    	     InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    			    	     // Hides the keyboard so that the restored list is fully visible.
    			    	     imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
    			    	     
    			    	     // Each adapter swap installs a new click listener, because the
    			    	     // listener has to index the same array the adapter shows, here the
    			    	     // full data.
    			    	     mainListView.setAdapter(listAdapter);
    			    	     mainListView.setOnItemClickListener(new OnItemClickListener(){
    							
    		    	        	@Override
    		        			public void onItemClick(AdapterView<?> av, View v,int pos, long id) {
    		    	        		// At most one of the two requests ends up non-null: a play
    		    	        		// request wrapping the whole row as {"item": row}, or a browse
    		    	        		// request {"uri": uri}.
    		    	        		JSONObject function_browseLibrary = null;
    		        	    		String type = null, uri = null;
    		        	    		JSONObject function_add_play = null;
    		        	        	JSONObject line = null;
    		        	            try
    		        	            {
    		        	                line = data.getJSONObject(pos);
    		        	                if(!line.isNull("type")) type = line.getString("type");
    		        	                if(!line.isNull("uri")) uri = line.getString("uri");
    		        	                if(!line.isNull("title")) line.getString("title");
    		        	                if(!line.isNull("service")) line.getString("service");
    		        	                
    		        	                // Any typed row that is not a container (folder, playlist,
    		        	                // remdisk, streaming-category) counts as playable; for
    		        	                // example, type "song" takes the play path and type
    		        	                // "folder" takes the browse path.
    		        	                if ((type != null && ((type.compareTo("folder")!=0) && (type.compareTo("playlist")!=0) && (type.compareTo("remdisk")!=0) && (type.compareTo("streaming-category")!=0)))){
    		        	                	//----------in case of song-----
    		        	                	function_add_play = new JSONObject("{\"item\":"+line+"}");
    		        	                	
    		        	                }else if((type != null && type.compareTo("folder")==0) || (type != null && type.compareTo("playlist")==0) || (type != null && (type.compareTo("remdisk")==0 || type.compareTo("streaming-category")==0))){
    		        //--------------------view list song---------------------------		      
    		        	                	function_browseLibrary = new JSONObject().put("uri", uri);
    		        	                	
    		        	               }else if(type == null){
    		        	            	   // Rows without a type are root shortcuts identified
    		        	            	   // only by uri; for playlists, Last_100, artists and
    		        	            	   // albums the back target is reset to an empty uri so
    		        	            	   // Back stops there, and every untyped row is browsed by
    		        	            	   // its uri.
    		        	            	   if(uri !=null && uri.compareTo("playlists")==0){
    		        	            		   prev = new JSONObject("{\"uri\":\""+""+"\"}");
    		        	            		   getActionBar().setTitle("Playlists");
    		        	            	   }else if((uri !=null && uri.compareTo("Last_100")== 0) ||
    		        	            			   (uri !=null && uri.compareTo("artists://")==0) ||
    		        	            			   (uri !=null && uri.compareTo("albums://")==0)){
    		        	            		   prev = new JSONObject("{\"uri\":\""+""+"\"}");
    		        	            	   }
    		        	                   function_browseLibrary = new JSONObject().put("uri", uri);
    		        	               }
    		        	                
    		        	            }catch (JSONException e) 
    		        	            {
    		        	            	Log.e("log_tag", "2 - error on JSON function_browseLibrary:"+ e);
    		        	            	e.printStackTrace();
    		        	            }
    		        	         
    		        	            // Special uris open dedicated activities instead of browsing
    		        	            // in place: albums and artists open grids, Last_100 opens its
    		        	            // list, radio opens web radio and upnp starts a fresh instance
    		        	            // of this screen; any other uri is sent as browseLibrary, and
    		        	            // its reply arrives through pushBrowseLibrary.
    		        	            if(function_browseLibrary!=null){
    		        	            	//open album in grid format
    		        	            	if(uri.compareTo("albums://")==0){
    		        					    Intent intent_album = new Intent(Mediaserver_first_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
    		        					    intent_album.putExtra("ip", ip_str);
    		        					    intent_album.putExtra("songid", songid);
    		        						startActivity(intent_album);
    		        					 }else if(uri.compareTo("artists://")==0){
    		        						Intent intent_artist = new Intent(Mediaserver_first_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
    		        					    intent_artist.putExtra("ip", ip_str);
    		        					    intent_artist.putExtra("songid", songid);
    		        						startActivity(intent_artist);
    		        					 }else if (uri.compareTo("Last_100")== 0){
    		        					    Intent intent_last100 = new Intent(Mediaserver_first_activity_1_new.this, Datbase_last100_listsong_activity_1_new.class);
    		        					    intent_last100.putExtra("ip", ip_str);
    		        					    intent_last100.putExtra("songid", songid);
    		        						startActivity(intent_last100);
    		        					 }else if (uri.compareTo("radio")== 0){
    		        					    Intent intent_last100 = new Intent(Mediaserver_first_activity_1_new.this, Webradio_first_activity_1_new.class);
    		        					    intent_last100.putExtra("ip", ip_str);
    		        					    intent_last100.putExtra("songid", songid);
    		        						startActivity(intent_last100);
    		        					 }else if (uri.compareTo("upnp")== 0){
    		        					    Intent intent_last100 = new Intent(Mediaserver_first_activity_1_new.this, Mediaserver_first_activity_1_new.class);
    		        					    intent_last100.putExtra("ip", ip_str);
    		        					    intent_last100.putExtra("songid", songid);
    		        						startActivity(intent_last100);
    		        					 }
    		        	            	else{
    		        	            		//--------normal behaviour-----------------------
    		        	            		msocket.attemptSend("browseLibrary", function_browseLibrary);
    		        	            	}
    		        	            	//-----------------------------------------------------------
    		        	            }else if(function_add_play!=null){
    		        	            	
    		        	            	//in case of song
    		        	            	new sendaddplay().execute(function_add_play);
    		        	            }
    		        	        }
    						}); 
    						//---------------------end-----------------------------
    		    		}
    				}
    				else{
    					// An empty box only shows the insert-text hint, and remove stays false.
    					if(search_str==null || search_str.compareTo("")==0){
    						Toast toast_err = Toast.makeText(Mediaserver_first_activity_1_new.this, R.string.ins_txt, Toast.LENGTH_SHORT);
    						toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
    						toast_err.setDuration(Toast.LENGTH_SHORT);
    						toast_err.show();
    					}else{
    						// Filtering needs a loaded list; when data is null the click changes
    						// nothing and remove stays false.
    						if(data!=null){
    							remove = true;
    							search.setBackgroundResource(R.drawable.ic_remove);
    							// Linear scan that keeps rows whose title contains the search
    							// text, ignoring case; rows without a title, or that fail to
    							// parse, are skipped. For titles "Blue Moon", "Moonlight" and
    							// "Sun" with the text "moon", j ends at 2.
    							int len = data.length();
    							final JSONArray new_data = new JSONArray();
    							int j=0;
    							for(int i=0;i<len;i++){
    								JSONObject line = null;
    								String title = null;
    								try{
    									line = data.getJSONObject(i);
    									if(!line.isNull("title")) title = line.getString("title");
    								}catch (JSONException e) {
    					      		e.printStackTrace();   
    					      	}
    					      		
    					      	//---------check the field title case insensitive--------------------------
    					      	if(title!=null && title.toLowerCase().contains(search_str.toLowerCase())){
    					      		new_data.put(line);
    					      		j++;
    					      	} 
    							}
    							// The count toast is built from two string resources around j, for
    							// example the found text, then 2, then the songs text.
    							String toast_str = getString(R.string.found)+" "+j+" "+getString(R.string.songs);
    							Toast toast_err =Toast.makeText(Mediaserver_first_activity_1_new.this, toast_str, Toast.LENGTH_SHORT);
    							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
    							toast_err.setDuration(Toast.LENGTH_SHORT);
    							toast_err.show();
    							//-------------------show the filtered list------------------------------------
    				    	     listAdapter=new MyJSONArrayAdapter_Mediaserver_1_library(Mediaserver_first_activity_1_new.this, height_,new_data);
    				    	     //HIDE THE KEYBOARD when click on SEARCH
    				    	     InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    				    	     imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
    				    	     
    				    	     mainListView.setAdapter(listAdapter);
    				    	     // The filtered list gets its own listener that indexes new_data,
    				    	     // so positions match the filtered rows; untyped rows produce no
    				    	     // request in this handler.
    				    	     mainListView.setOnItemClickListener(new OnItemClickListener(){
    								
    			    	        	@Override
    			        			public void onItemClick(AdapterView<?> av, View v,int pos, long id) {
    			    	        		JSONObject function_browseLibrary = null;
    			        	    		String type = null, uri = null;
    			        	    		JSONObject function_add_play = null;
    			        	        	JSONObject line = null;
    			        	            try
    			        	            {
    			        	                line = new_data.getJSONObject(pos);
    			        	                if(!line.isNull("type")) type = line.getString("type");
    			        	                if(!line.isNull("uri")) uri = line.getString("uri");
    			        	                if(!line.isNull("title")) line.getString("title");
    			        	                if(!line.isNull("service")) line.getString("service");
    			        	                
    			        	                if ((type != null && ((type.compareTo("folder")!=0) && (type.compareTo("playlist")!=0)) && (type.compareTo("remdisk")!=0) && (type.compareTo("streaming-category")!=0))){
    			        	                	//----------in case of song-----
    			        	                	function_add_play = new JSONObject("{\"item\":"+line+"}");
    			        	                	
    			        	                }else if((type != null && (type.compareTo("folder")==0 || type.compareTo("playlist")==0 || type.compareTo("remdisk")==0 || type.compareTo("streaming-category")==0))){
    			        	                	
    			        	                	function_browseLibrary = new JSONObject().put("uri", uri);
    			        	                	
    			        	            	   }
    			        	                
    			        	            }catch (JSONException e) 
    			        	            {
    			        	            	Log.e("log_tag", "3 - error on JSON function_browseLibrary:"+ e);
    			        	            	e.printStackTrace();
    			        	            }
    			        	         
    			        	            // Same uri dispatch as for the full list, except that
    			        	            // Last_100 and radio are not special-cased here, so those
    			        	            // uris are sent as ordinary browse requests.
    			        	            if(function_browseLibrary!=null){
    			        	            	//open album in grid format
    			        	            	if(uri.compareTo("albums://")==0){
    			        					    Intent intent_album = new Intent(Mediaserver_first_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
    			        					    intent_album.putExtra("ip", ip_str);
    			        					    intent_album.putExtra("songid", songid);
    			        						startActivity(intent_album);
    			        					 }else if(uri.compareTo("artists://")==0){
    			        						Intent intent_artist = new Intent(Mediaserver_first_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
    			        					    intent_artist.putExtra("ip", ip_str);
    			        					    intent_artist.putExtra("songid", songid);
    			        						startActivity(intent_artist);
    			        					 }else if (uri.compareTo("upnp")== 0){
    			        					    Intent intent_last100 = new Intent(Mediaserver_first_activity_1_new.this, Mediaserver_first_activity_1_new.class);
    			        					    intent_last100.putExtra("ip", ip_str);
    			        					    intent_last100.putExtra("songid", songid);
    			        						startActivity(intent_last100);
    			        					 }
    			        	            	else{
    			        	            		//--------normal behaviour----------------------------------
    			        	            		msocket.attemptSend("browseLibrary", function_browseLibrary);
    			        	            	}
    			        	            	//-----------------------------------------------------------
    			        	            }else if(function_add_play!=null){
    			        	            	// Play requests go through sendaddplay, which shows
    			        	            	// the progress bar and opens the player once the
    			        	            	// server reports playback.
    			        	            	new sendaddplay().execute(function_add_play);
    			        	            }
    			        	        }
    							});
    				    	     
    							//---------end update----------------------------------------------------------			
    		    			}
    					}
    				}
    			}
    	});
	    
	    e_search.setFocusableInTouchMode(true);
	    // Focus lets the box receive the Enter key events handled by the listener below.
	    e_search.requestFocus();
	   
	    // Enter in the search box mirrors the search button but depends on the text: empty text
	    // restores the full list and any other text filters it. Each Enter key-down is consumed,
	    // and all other keys return false so that normal handling continues.
	    e_search.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					switch(keyCode){
					case KeyEvent.KEYCODE_ENTER:
						String search_str = e_search.getText().toString();
						if(search_str.compareTo("")==0){
							remove = false;
		    				search.setBackgroundResource(R.drawable.ic_search);
		    				e_search.setText("");
		    				//---------------------------------------------------
		    				if(data!=null){
		    					//------------------back to the normal list-----------
		    		    	     listAdapter=new MyJSONArrayAdapter_Mediaserver_1_library(Mediaserver_first_activity_1_new.this, height_, data);
		    		    		 
		    		    	     //HIDE THE KEYBOARD when click on SEARCH
		    		    	     InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    		    	     imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
		    		    	     
		    		    	     mainListView.setAdapter(listAdapter);
		    		    	     // Same full-list click handler as the search button's restore
		    		    	     // path, except that untyped rows produce no request in this copy.
		    		    	     mainListView.setOnItemClickListener(new OnItemClickListener(){
		    						
		    	    	        	@Override
		    	        			public void onItemClick(AdapterView<?> av, View v,int pos, long id) {
		    	    	        		JSONObject function_browseLibrary = null;
		    	        	    		String type = null, uri = null;
		    	        	    		JSONObject function_add_play = null;
		    	        	        	JSONObject line = null;
		    	        	            try
		    	        	            {
		    	        	                line = data.getJSONObject(pos);
		    	        	                if(!line.isNull("type")) type = line.getString("type");
		    	        	                if(!line.isNull("uri")) uri = line.getString("uri");
		    	        	                if(!line.isNull("title")) line.getString("title");
		    	        	                if(!line.isNull("service")) line.getString("service");
		    	        	                
		    	        	           	if ((type != null && ((type.compareTo("folder")!=0) && (type.compareTo("playlist")!=0)) && (type.compareTo("remdisk")!=0) && (type.compareTo("streaming-category")!=0))){
		    			        	                	//----------in case of song-----
		    			        	                	function_add_play = new JSONObject("{\"item\":"+line+"}");
		    			        	                	
		    			        	                }else if((type != null && (type.compareTo("folder")==0 || type.compareTo("playlist")==0 || type.compareTo("remdisk")==0 || type.compareTo("streaming-category")==0))){
		    			        	                	
		    			        	                	function_browseLibrary = new JSONObject().put("uri", uri);
		    			        	                	
		    			        	            	   }
		    	        	            }catch (JSONException e) 
		    	        	            {
		    	        	            	Log.e("log_tag", "4 - error on JSON function_browseLibrary:"+ e);
		    	        	            	e.printStackTrace();
		    	        	            }
		    	        	         
		    	        	            if(function_browseLibrary!=null){
		    	        	            	//open album in grid format
		    	        	            	if(uri.compareTo("albums://")==0){
		    	        					    Intent intent_album = new Intent(Mediaserver_first_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
		    	        					    intent_album.putExtra("ip", ip_str);
		    	        					    intent_album.putExtra("songid", songid);
		    	        						startActivity(intent_album);
		    	        					 }else if(uri.compareTo("artists://")==0){
		    	        						Intent intent_artist = new Intent(Mediaserver_first_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
		    	        					    intent_artist.putExtra("ip", ip_str);
		    	        					    intent_artist.putExtra("songid", songid);
		    	        						startActivity(intent_artist);
		    	        					 }else if (uri.compareTo("upnp")== 0){
		    	        					    Intent intent_last100 = new Intent(Mediaserver_first_activity_1_new.this, Mediaserver_first_activity_1_new.class);
		    	        					    intent_last100.putExtra("ip", ip_str);
		    	        					    intent_last100.putExtra("songid", songid);
		    	        						startActivity(intent_last100);
		    	        					 }
		    	        	            	else{
		    	        	            		//--------normal behaviour-----------------------
		    	        	            		msocket.attemptSend("browseLibrary", function_browseLibrary);
		    	        	            	}
		    	        	            	//-----------------------------------------------------------
		    	        	            }else if(function_add_play!=null){
		    	        	            	
		    	        	            	//in case of song
		    	        	            	new sendaddplay().execute(function_add_play);
		    	        	            }
		    	        	        }
		    					}); 
		    					//---------------------end-----------------------------
		    	    		}
						}else{
							// Same case-insensitive title filter and count toast as the search
							// button.
							if(data!=null){
								remove = true;
								search.setBackgroundResource(R.drawable.ic_remove);
								int len = data.length();
								final JSONArray new_data = new JSONArray();
								int j=0;
								for(int i=0;i<len;i++){
									JSONObject line = null;
									String title = null;
									try{
										line = data.getJSONObject(i);
										if(!line.isNull("title")) title = line.getString("title");
									}catch (JSONException e) {
						      		e.printStackTrace();   
						      	}
						      		
						      	//---------check the field title case insensitive--------------------------
						      	if(title!=null && title.toLowerCase().contains(search_str.toLowerCase())){
						      		new_data.put(line);
						      		j++;
						      	} 
								}
								String toast_str = getString(R.string.found)+" "+j+" "+getString(R.string.songs);
								Toast toast_err =Toast.makeText(Mediaserver_first_activity_1_new.this, toast_str, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();
								//-------------------show the filtered list------------------------------------
					    	     listAdapter=new MyJSONArrayAdapter_Mediaserver_1_library(Mediaserver_first_activity_1_new.this, height_,new_data);
					    	     //HIDE THE KEYBOARD when click on SEARCH
					    	     InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					    	     imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
					    	     
					    	     mainListView.setAdapter(listAdapter);
					    	     // Listener bound to this filter's new_data, so a click maps to
					    	     // the filtered row at that position.
					    	     mainListView.setOnItemClickListener(new OnItemClickListener(){
									
				    	        	@Override
				        			public void onItemClick(AdapterView<?> av, View v,int pos, long id) {
				    	        		JSONObject function_browseLibrary = null;
				        	    		String type = null, uri = null;
				        	    		JSONObject function_add_play = null;
				        	        	JSONObject line = null;
				        	            try
				        	            {
				        	                line = new_data.getJSONObject(pos);
				        	                if(!line.isNull("type")) type = line.getString("type");
				        	                if(!line.isNull("uri")) uri = line.getString("uri");
				        	                if(!line.isNull("title")) line.getString("title");
				        	                if(!line.isNull("service")) line.getString("service");
				        	                
				        	                if ((type != null && ((type.compareTo("folder")!=0) && (type.compareTo("playlist")!=0)) && (type.compareTo("remdisk")!=0) && (type.compareTo("streaming-category")!=0))){
				        	                	//----------in case of song-----
				        	                	function_add_play = new JSONObject("{\"item\":"+line+"}");
				        	                	
				        	                }else if((type != null && (type.compareTo("folder")==0 || type.compareTo("playlist")==0 || type.compareTo("remdisk")==0 || type.compareTo("streaming-category")==0))){
				        	                	
				        	                	function_browseLibrary = new JSONObject().put("uri", uri);
				        	                	
				        	            	   }
				        	            }catch (JSONException e) 
				        	            {
				        	            	Log.e("log_tag", "5 - error on JSON function_browseLibrary:"+ e);
				        	            	e.printStackTrace();
				        	            }
				        	            if(function_browseLibrary!=null){
				        	            	//open album in grid format
				        	            	if(uri.compareTo("albums://")==0){
				        					    Intent intent_album = new Intent(Mediaserver_first_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
				        					    intent_album.putExtra("ip", ip_str);
				        					    intent_album.putExtra("songid", songid);
				        						startActivity(intent_album);
				        					 }else if(uri.compareTo("artists://")==0){
				        						Intent intent_artist = new Intent(Mediaserver_first_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
				        					    intent_artist.putExtra("ip", ip_str);
				        					    intent_artist.putExtra("songid", songid);
				        						startActivity(intent_artist);
				        					 }else if (uri.compareTo("upnp")== 0){
				        					    Intent intent_last100 = new Intent(Mediaserver_first_activity_1_new.this, Mediaserver_first_activity_1_new.class);
				        					    intent_last100.putExtra("ip", ip_str);
				        					    intent_last100.putExtra("songid", songid);
				        						startActivity(intent_last100);
				        					 }
				        	            	else{
				        	            		//--------normal behaviour-----------------------------
				        	            		msocket.attemptSend("browseLibrary", function_browseLibrary);
				        	            	}
				        	            	//-----------------------------------------------------------
				        	            }else if(function_add_play!=null){
				        	            	new sendaddplay().execute(function_add_play);
				        	            }
				        	        }
									}); 
					    	     
							//---------end update----------------------------------------------------------			
							}
						}
				   // Consumes every Enter key-down, including one where data was null and nothing
				   // changed.
				   return true;
				// Back falls through to the final false, leaving it to the normal key handling.
				case KeyEvent.KEYCODE_BACK:
					break;
				 }
			}
				return false;
		}
		});
	}
		
		/**
		 * Runs after onCreate and on every return to this screen. It reloads the volume step,
		 * checks Wi-Fi, rebuilds the socket if onStop closed it, re-registers the listeners, and
		 * loads the upnp root unless a saved list state exists. Without Wi-Fi it shows a toast and
		 * starts Start_activity instead.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			Log.e("log_tag", "[MediaServer] onResume");
			
			pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			// Read on every resume so that a step changed elsewhere applies as soon as the user
			// returns.
			volume_step = pref.getInt(PREFS_VOLUME_STEP, 1);
			
			if(netCheckin()){
			getActionBar().setTitle(mdrawertitles[4]);
			mDrawerLayout.closeDrawers();
	    	//ip preferences
			if(ip_str == null){
				 // not Selected
				ip_str = "";
		    	 }else{
		    		 // Reconnects only when the flag has been cleared, as after onStop, and a host
		    		 // is known; any old socket is closed first so it stops delivering events to
		    		 // this screen.
		    		 if(!socket_connected && ip_str.compareTo("")!=0){
			    	    	String server_url = "http://"+ip_str+":3000";
			    	    	if(msocket!=null) msocket.Close_volumio_ms();
			    	    	msocket = new Volumio_ms(server_url);
			   
			    			msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			    		        @Override
			    		        public void call(Object... args) {
			    		        	socket_connected = true;
			    		        }
			    			});
			    		}
		    }
			    	
	    	// Same bounded wait as in onCreate, about 3.1 seconds at most; the code continues
	    	// whether or not the connection came up.
	    	boolean exit = false;
			int timer_socket=0;
			while(exit==false && socket_connected==false){
				try {
		            Thread.sleep(100);                 //1000 milliseconds is one second.
		        } catch(InterruptedException ex) {
		            ex.printStackTrace();
		        }
				timer_socket=timer_socket+100;
				if(timer_socket>3000){
					exit = true;
				}
			}
		
		// Requests the current state so that the pushState listener below refreshes volume_ok.
		check_volume();
		 
		//get the current volume sound
		msocket.mSocket.off("pushState");
		// Same volume-tracking listener as in onCreate, installed again after the off above.
		msocket.mSocket.on("pushState", new Emitter.Listener() {
	        @Override
	        public void call(Object... args) {
	        	dontclick = false;
		           JSONObject reply = (JSONObject)args[0];
		           try {
		        	   	if(!reply.isNull("volume")){
		        	   		String volume_str = reply.getString("volume");
		                    if(volume_str!=null && volume_str.compareTo("")!=0){
		                    	volume_ok = Integer.parseInt(volume_str);
		                    }
		            	}
		            }catch (JSONException e) {
		            		Log.e("log_tag", "Error on sending \"getState\" command: " +e);
		            		e.printStackTrace();
            				runOnUiThread(new Runnable(){  
	  				 			public void run(){
		  				 			Toast toast_err = Toast.makeText(Mediaserver_first_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
		  							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
		  							toast_err.show();
		  				 		}
		  			 		});
	    		}
		    }
		});
		
         // --------------------------------------------------------------
        
		   if(remove == true){
				// Returning to the screen leaves search mode; the list itself is replaced by the
				// next browse reply or by the restored state.
				remove = false;
				search.setBackgroundResource(R.drawable.ic_search);
				e_search.setText("");
		   }
		   // Root location requested when no list state has been saved yet.
		   String first_uri = "upnp";
		   JSONObject first_uri_function = null;
		   try {
		   	   	first_uri_function = new JSONObject("{\"uri\":\""+first_uri+"\"}");
		    }
	    	catch (JSONException e){
				Log.e("log_tag", "CATCH sending first URI");
				e.printStackTrace();
	    	}
		  
		// A saved state means this instance already built a list, so only its scroll position is
		// restored and no root request is sent.
		if(state != null){
			mainListView.onRestoreInstanceState(state);
		}else{
			msocket.attemptSend("browseLibrary", first_uri_function);
		}
	    // off before on keeps exactly one browse listener active across resumes.
	    msocket.mSocket.off("pushBrowseLibrary");
	    msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener(){
    		@Override
			public void call(Object... args_lib) {
				JSONArray temp_lists = null;
				try{
			       // Reads navigation.prev as the parent and navigation.lists[0].items as the
			       // rows; a reply without navigation, or with an empty lists array, throws
			       // JSONException here and changes nothing.
			       JSONObject temp = ((JSONObject) args_lib[0]).getJSONObject("navigation");
			       if(!temp.isNull("prev")){
			    	   prev = temp.getJSONObject("prev");
			    	   // A parent of "/" is stored as an empty uri so that Back treats it as the
			    	   // top.
			    	   if(prev.getString("uri").compareTo("/")==0){
			    		   prev = new JSONObject("{\"uri\":\""+""+"\"}");
			    	   }
			       }
			       if(!temp.isNull("lists")){
			        	temp_lists = temp.getJSONArray("lists");
			       }
			       if(temp_lists!=null && !(temp_lists.getJSONObject(0).isNull("items"))){
			            final JSONArray items = temp_lists.getJSONObject(0).getJSONArray("items");
			            // An empty items array keeps the previous list and only shows the
			            // empty-folder toast; data is assigned only for non-empty results.
			            if(items.length()==0){
			            	runOnUiThread(new Runnable(){
			            		
			            		public void run(){
			    		        	//Notify the user in case of empty folder
			    					Toast toast_err = Toast.makeText(Mediaserver_first_activity_1_new.this, getString(R.string.empty_folder), Toast.LENGTH_SHORT);
			    					toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
			    					toast_err.setDuration(Toast.LENGTH_SHORT);
			    					toast_err.show();
			    				}
						 	});
			            }else{
			            	// data and the list view are touched only inside runOnUiThread,
			            	// because this listener runs on a socket thread.
			            	runOnUiThread(new Runnable(){
					 			public void run(){
					 					data = items;
					 					Set_BrowseLibrary();
					 			    }
					 			});
			            }
			        }else{
			        	
			        	runOnUiThread(new Runnable(){
				 			public void run(){
				 				//Notify the user in case of empty folder
							    Toast toast_err = Toast.makeText(Mediaserver_first_activity_1_new.this, getString(R.string.empty_folder), Toast.LENGTH_SHORT);
							    toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();
							}
				 	});
			        }
			       
			   	}catch (JSONException e) {
			   		e.printStackTrace();
			   	}
			}
	    });
		}else{
			// Without Wi-Fi no socket work is attempted and the user is sent to Start_activity.
			Toast toast_err = Toast.makeText(this, getString(R.string.no_conn_msg), Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
			toast_err.setDuration(Toast.LENGTH_SHORT);
			toast_err.show();
			Intent intent1 = new Intent(this, Start_activity.class);
			startActivity(intent1);
		}
		
	}
		//--end onResume()----------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mediaplayer_home, menu);
		// Recolors the home item's title white by wrapping it in a span that covers the whole
		// text.
		MenuItem liveitem = menu.findItem(R.id.home);
        
        SpannableString s = new SpannableString(liveitem.getTitle().toString());   
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0); 
        liveitem.setTitle(s); //set in your menu items
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
          // The toggle consumes taps on the app icon, which open or close the drawer.
          return true;
        }
            
        // Handle your other action bar items...
        
		switch(item.getItemId()){
			//go home from all the activities---
			case R.id.home:
				// Home leaves search mode and starts a fresh instance of this screen with the same
				// host and song id; that instance has no saved state, so it loads the upnp root.
				remove = false;
				search.setBackgroundResource(R.drawable.ic_search);
				e_search.setText("");
				Intent intent_file = new Intent(this, Mediaserver_first_activity_1_new.class);
				intent_file.putExtra("ip", ip_str);
			    intent_file.putExtra("songid", songid);
				startActivity(intent_file);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	    
	/**
	 * Shared long-press result; returning true marks the press as consumed, so no click follows
	 * it.
	 */
	protected boolean onLongListItemClick(View v, int pos, long id) {

		return true;
	}

	
	protected void onListItemClick(View v, int pos, long id) {
		
	}
	
	
	
	//------------------ NEW Compatible Library------------------------------
	private void Set_BrowseLibrary(){
		// Rebuilds mainListView from data. It sets the title from the parent location or the first
		// row's service, installs click and long-press handlers that index data, then saves the
		// list state. It must run on the UI thread; null or empty data only shows the unreachable
		// toast.
		String service=null;
				if(data!=null && data.length()!=0){
				JSONObject line;
					try {
						// Only the first row's service is checked; for example, "upnp_browser"
						// labels the screen Media Servers.
						line = data.getJSONObject(0);
						if(!line.isNull("service")) service = line.getString("service");
						if(prev!=null && prev.getString("uri").compareTo("playlists")== 0){
							getActionBar().setTitle("Playlists");
						}else if(prev!=null && prev.getString("uri").compareTo("music-library")== 0){
							getActionBar().setTitle("Database");
						}else if(prev!=null && prev.getString("uri").compareTo("Last_100")== 0){
							getActionBar().setTitle("Last 100");
						}else if(prev!=null && prev.getString("uri").compareTo("upnp")== 0 || (service != null && service.compareTo("upnp_browser")==0)){
							getActionBar().setTitle("Media Servers");
						}
						listAdapter=new MyJSONArrayAdapter_Mediaserver_1_library(Mediaserver_first_activity_1_new.this, height_, data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				mainListView.setAdapter( listAdapter );
				//-----click the item----------------------------------------------
			    mainListView.setOnItemClickListener(new OnItemClickListener(){
					
		        	@Override
	     			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		        		JSONObject function_browseLibrary = null;
		        		String type = null, uri = null;
		        	
		        		JSONObject function_add_play = null;
		               
		                // data is read at click time, so a click maps to whatever array is current
		                // when the row is tapped.
		                if(data!=null && data.length()!=0){
	                		JSONObject line;
	                		try{
	                				line = data.getJSONObject(pos);
		    	                    if(!line.isNull("type")) type = line.getString("type");
		    	                    if(!line.isNull("uri")) uri = line.getString("uri");
		    	                    if(!line.isNull("title")) line.getString("title");
		    	                    if(!line.isNull("service")) line.getString("service");
		    	                   
		    	                    // Same classification as the other handlers: non-container
		    	                    // types play, the four container types browse by uri, and
		    	                    // untyped rows do nothing here.
		    	                    if ((type != null && ((type.compareTo("folder")!=0) && (type.compareTo("playlist")!=0) && (type.compareTo("remdisk")!=0)&& (type.compareTo("streaming-category")!=0)))){
		    	                    	//----------in case of song-----
		    	                    	function_add_play = new JSONObject("{\"item\":"+line+"}");
		    	                    	
		    	                    }else if((type != null && (type.compareTo("folder")==0 || type.compareTo("playlist")==0 || type.compareTo("remdisk")==0 || type.compareTo("streaming-category")==0))){
		    	                    	
		    	                    	function_browseLibrary = new JSONObject().put("uri", uri);
		    	                    	
		    	            	   }
		                	}catch (JSONException e) {
		                		Log.e("log_tag", "8 - error on JSON function_browseLibrary:"+ e);
			    	            e.printStackTrace();
		                	}
	    	            }else{
	    	            	//Notify the user in case of empty folder
	    		        	runOnUiThread(new Runnable(){
	    		     			public void run(){
	    		     				Toast toast_err = Toast.makeText(Mediaserver_first_activity_1_new.this, getString(R.string.empty_folder), Toast.LENGTH_SHORT);
	    		     				toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    		     				toast_err.setDuration(Toast.LENGTH_SHORT);
	    		     				toast_err.show();
	    		     			    }
	    		     			});
	    	            }
		                 
		                if(function_browseLibrary!=null){
		                	//open album in grid format
		                	if(uri.compareTo("albums://")==0){
							    Intent intent_album = new Intent(Mediaserver_first_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
							    intent_album.putExtra("ip", ip_str);
							    intent_album.putExtra("songid", songid);
								startActivity(intent_album);
							 }
		                	else if(uri.compareTo("artists://")==0){
								Intent intent_artist = new Intent(Mediaserver_first_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
							    intent_artist.putExtra("ip", ip_str);
							    intent_artist.putExtra("songid", songid);
								startActivity(intent_artist);
							 }
		                	else if((uri.length()>10 && uri.substring(0, 10).compareTo("playlists/")== 0)){
		                		Intent intent_playlist = new Intent(Mediaserver_first_activity_1_new.this, Datbase_Playlist_listsong_activity_1_new.class);
							    intent_playlist.putExtra("ip", ip_str);
							    intent_playlist.putExtra("songid", songid);
							    intent_playlist.putExtra("uri_to_pass", uri);
								startActivity(intent_playlist);
							 }else{
	                      	//--------normal behaviour-----------------------
	                  		msocket.attemptSend("browseLibrary", function_browseLibrary);
	                		}
		                }else if(function_add_play!=null){
		                	
		                	//in case of song
		                	new sendaddplay().execute(function_add_play);
		                }
		        	}
				});
					  
				  // A long press repeats the click dispatch, except that a playlist row asks to
				  // delete the playlist instead of opening it; songs still play and folders still
				  // open on a long press.
				  mainListView.setOnItemLongClickListener(new OnItemLongClickListener(){
				        	@Override
					   			public  boolean onItemLongClick(AdapterView<?> av, View v, int pos , long id ){
				        		JSONObject function_browseLibrary = null;
				        		String type = null, uri = null;
				        		String title= null;
				        		JSONObject function_add_play = null;
				        	    
		                		JSONObject line;
		                		try{
		                				line = data.getJSONObject(pos);
			    	                    if(!line.isNull("type")) type = line.getString("type");
			    	                    if(!line.isNull("uri")) uri = line.getString("uri");
			    	                    // The title is kept here because the delete request
			    	                    // identifies the playlist by name.
			    	                    if(!line.isNull("title")) title = line.getString("title");
			    	                    if(!line.isNull("service")) line.getString("service");
			    	                   
			    	                    if ((type != null && ((type.compareTo("folder")!=0) && (type.compareTo("playlist")!=0) && (type.compareTo("remdisk")!=0) && (type.compareTo("streaming-category")!=0)))){
			    	                    	//----------in case of song-----
			    	                    	function_add_play = new JSONObject("{\"item\":"+line+"}");
			    	                    	
			    	                    }else if((type != null && (type.compareTo("folder")==0 || type.compareTo("playlist")==0 || type.compareTo("remdisk")==0 || type.compareTo("streaming-category")==0))){
			    	                    	
			    	                    	function_browseLibrary = new JSONObject().put("uri", uri);
			    	                    	
			    	            	   }
		                		}catch (JSONException e) {
		                			Log.e("log_tag", "9 - error on JSON function_browseLibrary:"+ e);
			    	            	e.printStackTrace();
		                		}
				        	
				        	if(function_browseLibrary!=null){
			                	//open album in grid format
			                	if(uri.compareTo("albums://")==0){
								    Intent intent_album = new Intent(Mediaserver_first_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
								    intent_album.putExtra("ip", ip_str);
								    intent_album.putExtra("songid", songid);
									startActivity(intent_album);
								 }
			                	else if(uri.compareTo("artists://")==0){
									Intent intent_artist = new Intent(Mediaserver_first_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
								    intent_artist.putExtra("ip", ip_str);
								    intent_artist.putExtra("songid", songid);
									startActivity(intent_artist);
								 }
		                		else if((uri.length()>10 && uri.substring(0, 10).compareTo("playlists/")== 0)){
		                			//Delete the playlist by pressing long on it
		                			String msg = getString(R.string.really_remove_playlist);
		                			// Confirmation dialog that cannot be dismissed by Back or an
		                			// outside tap; the negative button does nothing, and only the
		                			// positive button sends the delete.
		                			final String title_f = title;
		                			new AlertDialog.Builder(Mediaserver_first_activity_1_new.this)
		     		    		    .setIcon( android.R.drawable.ic_dialog_alert )
		     		    		    .setCancelable(false)
		     		    		    .setTitle(R.string.quit_title)
		     		    		    .setMessage(msg)
		     		    		    .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
		     		    		    	public void onClick(DialogInterface dialog, int id) {
		     		    		    		
		    		    		    		// If the connection flag has been cleared, the socket
		    		    		    		// is rebuilt from the stored host, as in onResume.
		    		    		    		if(!socket_connected){
		    		    				    	String server_url = "http://"+ip_str+":3000";
		    		    				    	if(msocket!=null) msocket.Close_volumio_ms();
		    		    				    	msocket = new Volumio_ms(server_url);
		    		    				   
		    		    						msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
		    		    					        @Override
		    		    					        public void call(Object... args) {
		    		    					        	socket_connected = true;
		    		    					        }
		    		    						});
		    		    					}
		    		    		        
		    		    					// Bounded wait for the connect event, about 3.1
		    		    					// seconds at most, before the delete is sent.
		    		    					int timer_socket=0;
		    		    					boolean exit = false;
		    		    					while(exit==false && socket_connected==false){
		    		    						try {
		    		    				            Thread.sleep(100);                 //1000 milliseconds is one second.
		    		    				        } catch(InterruptedException ex) {
		    		    				            ex.printStackTrace();
		    		    				        }
		    		    						timer_socket=timer_socket+100;
		    		    						if(timer_socket>3000){
		    		    							exit = true;
		    		    						}
		    		    					}
		                					//Send the delete playlist command
		    			                	JSONObject function_delete_pl = null;
		    			                	try {
		    					            	// Delete request payload of the form {"name":
		    					            	// title}.
		    					            	function_delete_pl = new JSONObject().put("name", title_f);
		    					            }
		    						    	  catch (JSONException e) 
		    						    	  {
		    						    		 e.printStackTrace();
		    						    		
		    						    	  }
		    					            
		    					            msocket.attemptSend("deletePlaylist", function_delete_pl);
		    					         	
		    					            // One-shot listener: the first pushToastMessage after
		    					            // the delete unregisters every pushToastMessage
		    					            // listener, then shows the server's message, or the
		    					            // default text when "message" is missing, and calls
		    					            // onResume on the UI thread to refresh the list.
		    					            msocket.mSocket.on("pushToastMessage", new Emitter.Listener(){
		    				        	        @Override
		    				      	        public void call(Object... args_pl) {
		    				        	    	JSONObject all = (JSONObject)args_pl[0];
		    						        	String message = "Playlist Deleted!";
		    								        try {
		    								        	message = all.getString("message");
		    								        	
		    								        } catch (JSONException e) {
		    								        	e.printStackTrace();
		    								        }  
		    								        msocket.mSocket.off("pushToastMessage");
		    								        final String message_f = message;
		    								        runOnUiThread(new Runnable(){
		    								 			public void run(){
		    								 				
		    								 				Toast toast_ok = Toast.makeText(Mediaserver_first_activity_1_new.this, message_f, Toast.LENGTH_SHORT);
		    												toast_ok.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
		    												toast_ok.setDuration(Toast.LENGTH_SHORT);
		    												toast_ok.show();
		    												//-----refresh the current view playlist-----
		    												onResume();
		    								 				}
		    								 		});
		    				        	     }
		    				 	     });
		     		    		    }
		     		    		})
		     		    	    .setNegativeButton(R.string.no, null)
		     		    	    .show();
		    		      		
		    		      		//-----------------------------------------
			                	}	
			                	else{
			                		//--------normal behaviour-----------------------
		              		msocket.attemptSend("browseLibrary", function_browseLibrary);
		            		}
			                }else if(function_add_play!=null){
		    	            	
		    	            	//in case of song
		    	            	new sendaddplay().execute(function_add_play);
		                }
					   // Always returns true, so the long press never also triggers a click.
					   return onLongListItemClick( v, pos, id );
					}			
				});
			  //save the selection
		    
			    state = mainListView.onSaveInstanceState();
	  }else{
		  // Reached when data is null or empty.
		  Log.i("log_tag","[MediaServer Library] data====null");
		  Toast toast_err = Toast.makeText(this, R.string.no_reach_off, Toast.LENGTH_SHORT);
		  toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
		  toast_err.setDuration(Toast.LENGTH_SHORT);
		  toast_err.show();
	   	}
	}
		  
	/**
	 * Sends enqueue with a {"name": title} payload built as text, then shows the added toast when
	 * the next pushQueue arrives.
	 */
	public void enqueue_pl(String title) {
	  
	  JSONObject function_addpl = null;
	    try {
	    	
	    	function_addpl = new JSONObject("{\"name\":\""+title+"\"}");
	    	
	    	
	    }
		  catch (JSONException e) 
		  {
			  Log.e("log_tag", "MyJSONArray datbase library - error on JSON function_add_song:" + e);
			  e.printStackTrace();
	      }
	  	
	    if(function_addpl!=null){
	    	msocket.attemptSend("enqueue",function_addpl);
			}else{
				Log.e("log_tag", "MyJSONArray datbase library - function_addpl IS NULL");
		  }
	    
	     msocket.mSocket.on("pushQueue", new Emitter.Listener() {
	        @Override
	        public void call(Object... args) {
	        	// off removes all pushQueue listeners, which makes this listener fire only once
	        	// per enqueue.
	        	msocket.mSocket.off("pushQueue");
	        	runOnUiThread(new Runnable(){
		 			public void run(){
		 				//---song enqueue------ 		
		 			
		 				Toast toast_err = Toast.makeText(Mediaserver_first_activity_1_new.this, R.string.add, Toast.LENGTH_SHORT);
		 				toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
		 				toast_err.setDuration(Toast.LENGTH_SHORT);
		 				toast_err.show();
		 			}
			 	});
	        	}
	     });  
	}

	//-------------------first check for VOLUMIO Level------------------------------------ 
        public void check_volume(){
        	
        	//get effective value info current state
		    msocket.attemptSend("getState");
		    
        }
  //-----------SET THE VOLUMIO VOLUME---------------------------------------------------
      
        private void SetVolumeLevel(int volume_level_percent)
        {
        	// Sends the absolute level, 0 to 100, as the volume command payload.
        	msocket.attemptSend("volume", volume_level_percent);	
        }

        /**
         * The volume keys control the server instead of the phone. Each key-down, auto-repeats
         * included, moves volume_ok by volume_step within 0 to 100, and the key-up sends the
         * result once if no earlier command is still waiting for pushState. For example, at 40
         * with a step of 5, a press plus two repeats of volume up gives 55, which is sent on
         * release.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event)
        {
         int keyCode;
            boolean result;
            int action = event.getAction();
          
            keyCode = event.getKeyCode();

            switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP : {
                // dontclick is cleared by the next pushState, which also overwrites volume_ok with
                // the server's value.
                if (action == KeyEvent.ACTION_UP && volume_ok>=0 && volume_ok<=100 && dontclick==false) {
                    dontclick = true;
                    SetVolumeLevel(volume_ok);
                }
                if (action == KeyEvent.ACTION_DOWN) {
                	volume_ok += volume_step;
                	// Clamps at 100 so that repeated presses cannot push the level past the range
                	// that the key-up check accepts.
                	if(volume_ok>100) volume_ok = 100;
                }
                result = true;
                break;
            }

            case KeyEvent.KEYCODE_VOLUME_DOWN : {
            	if (action == KeyEvent.ACTION_UP && volume_ok>=0 && volume_ok<=100 && dontclick==false) {
                    dontclick = true;
                    SetVolumeLevel(volume_ok);
                }
                if (action == KeyEvent.ACTION_DOWN) {
                 
                	volume_ok -= volume_step;
                    // Clamps at 0, for example 3 minus a step of 5 becomes 0 rather than -2.
                    if(volume_ok<0) volume_ok = 0;
                }
                result = true;
                break;
            }
            default:
                // Every other key gets the default dispatch.
                result = super.dispatchKeyEvent(event);
                break;
            }
            return result;
        }
    	
        @Override
        protected void onDestroy() {
    		// Closes the socket and clears the flag; onStop does the same, so both may run for one
    		// instance, and the null check guards against a socket that was never created.
    		if(msocket!=null){
    			msocket.Close_volumio_ms();
        		socket_connected = false;
    		}
    		Log.i("log_tag", "Datbase OnDestroy - Closed and Socket Destroyed!");
    		super.onDestroy();
    	}
    
    	@Override
    	protected void onStop(){
    		
    		// Closing here means every return to the screen goes through the reconnect path in
    		// onResume.
    		if(msocket!=null){
    			msocket.Close_volumio_ms();
        		socket_connected = false;
    		}
    		Log.i("log_tag", "[Database] onStop - App stopped - Socket Destroyed");
    		super.onStop();
    		
    	}
    	
     	//--------Net connection ----------------------------
    	private boolean netCheckin() {
    		
    		// Treats Wi-Fi as usable when the Wi-Fi network reports connected or the supplicant is
    		// still obtaining an address; mobile data alone yields false, and any exception yields
    		// false.
    		WifiManager m = (WifiManager) getSystemService(Context.WIFI_SERVICE);

    		SupplicantState s = m.getConnectionInfo().getSupplicantState();

    	    NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(s);
      
        		try {
        	        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        	        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        	        
        	        if (mWifi.isConnected() || (state == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
        	              return true;
        	        } else 
        	              return false;
        	    } catch (Exception e) {
        	        return false;
        	    }
    		
    		
    	}
    	
    	//--------new sendaddplay----------------------------------------------------
    	private class sendaddplay extends AsyncTask <JSONObject,Void,String>{

    		@Override
    		protected void onPreExecute() {
    			// Shows the tinted progress bar on the UI thread before the request; the state
    			// handling in onPostExecute hides it again.
    			myProgressBar=(ProgressBar)findViewById(R.id.progressBar_db);
    			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C,android.graphics.PorterDuff.Mode.MULTIPLY);
    			myProgressBar.setVisibility(View.VISIBLE);
    		}
    		
    		@Override
    		protected String doInBackground(JSONObject... params) {
    			String pos = null;
    			// Sends playItemsList from the worker thread; the returned "true" only records
    			// that a payload was present, and null means nothing was sent.
    			JSONObject function_addplay = params[0];
    			if(function_addplay!=null){
    				msocket.attemptSend("playItemsList",function_addplay);
    				Log.i("log_tag", "1 - MediaPlayer play command sent: " +function_addplay );
    				pos = "true";
    			 }else{
    				 Log.e("log_tag", "JSON function to function_addplay is null!");
    			 }
    			return pos;
    		}

    		@Override
    		protected void onPostExecute(String pos) {

    			// Replaces the listener left by any previous play request, then waits for the
    			// server's state push. Status play hides the bar, removes all pushState listeners
    			// and opens the player with new_pb set to -1. Status stop hides the bar and shows
    			// a waiting toast, and any other status keeps waiting.
    			if(pos!=null){
    				 if(play_state_listener!=null) msocket.mSocket.off("pushState", play_state_listener);
    				 play_state_listener = new Emitter.Listener() {
    		    	        @Override
    		    	        public void call(Object... args_play) {
    		    	        	dontclick = false;
    		    		    		JSONObject reply = (JSONObject)args_play[0];
    		    		    		Log.e("log_tag", "reply per MediaServer: "+reply);
    		    		           try {
    		    		        	   if(reply.getString("status").compareTo("play")==0){
    		    		        		   	//turn off the progressbar
    				 					runOnUiThread(new Runnable(){
    					 					public void run(){
					 							myProgressBar.setVisibility(View.GONE);
					 						}
    					 				});
    				    								Intent intent = new Intent(Mediaserver_first_activity_1_new.this, Player_activity_1_new.class);
    				    								intent.putExtra("ip", ip_str);
    				    								intent.putExtra("new_pb", -1);
    		    	
    				    								// Removing every pushState listener also drops the
    				    								// volume listener; onResume installs it again when
    				    								// the user comes back.
    				    								msocket.mSocket.off("pushState");
    				    								startActivity(intent);
    		    		        	   }else if(reply.getString("status").compareTo("stop")==0){
    		    		        		     	runOnUiThread(new Runnable(){
    						        		 		public void run(){
    						        		 			myProgressBar.setVisibility(View.GONE);
    						        		 			Toast toast_err = Toast.makeText(Mediaserver_first_activity_1_new.this, "Waiting Volumio playing", Toast.LENGTH_SHORT);
    							        				toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
    							        				toast_err.show();
    	    		        		   		}
    								 		});
    		    		        	   }
    		    		            }catch (JSONException e) {
    		    		            		Log.e("log_tag", "1 - Error on sending \"addPlay\" command: " +e);
    		    		            		msocket.mSocket.off("pushState");
    		    		            		e.printStackTrace();
    		    				 		}
    		    		    }
    		        };
    				 msocket.mSocket.on("pushState", play_state_listener);
    			}else{
    				// Null-result path: hides the bar and shows the unreachable toast.
    				runOnUiThread(new Runnable(){
    					 					public void run(){
    					 							myProgressBar.setVisibility(View.GONE);
    					 							Toast toast_err = Toast.makeText(Mediaserver_first_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
    					 							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
    					 							toast_err.show();
    					 				 		}
    					 			 		});
    					}
    		}
    	
    	}
    	
    	
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
          // Every touch is passed to onTouchEvent before normal dispatch, so swipes are seen even
          // when a child view such as the list consumes the event.
          onTouchEvent(ev);
          return super.dispatchTouchEvent(ev);
        }
        
        /**
         * Minimum horizontal travel in pixels for a swipe to count.
         */
        static final int MIN_DISTANCE = 500;
        private float x1,x2;
        private float y1, y2;
        /**
         * Set after a swipe starts another activity. The next call returns early, because the same
         * ACTION_UP can reach onTouchEvent a second time through the activity's own dispatch when
         * no view consumes it.
         */
        boolean swapped = false;

        @Override
        public boolean onTouchEvent(MotionEvent event) {
        	if(swapped == true){
        		swapped = false;
        		return super.onTouchEvent(event) ;
        	}
        		
            switch(event.getAction()){ 
             case MotionEvent.ACTION_DOWN:
                 x1 = event.getX();
                 y1 = event.getY();
                 break;
             case MotionEvent.ACTION_UP:
                    x2 = event.getX();
                    y2 = event.getY();
                    
                   // deltaXr is the right-to-left travel, and a swipe needs more horizontal than
                   // vertical travel. For example, down at (100,400) and up at (700,450) gives
                   // deltaX 600 against deltaY 50; 600 exceeds 500, so web radio opens, and the
                   // mirror movement opens settings.
                   float deltaX = x2 - x1;
                   float deltaXr = x1 - x2;
                   float deltaY = y2 - y1;
                     if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX > MIN_DISTANCE){
                            	//goto_webradio
                            	startWebRadio(3);
                            	swapped = true;
                                  // Left to Right swipe action
                            }else if (deltaXr > MIN_DISTANCE){
                            	//goto_settings
                            	startSettings(6);
                            		swapped = true;
                                    // Right to left swipe action
                            }      
                    }               
                    break;
            }
            
            return super.onTouchEvent(event);               
        }
        
        //-----------------------------DRAWER------------------------------------------------------------  
        
        private void selectItem(int position) { 
    		// Sets the title to the tapped entry, then routes by index: 4 is this screen and only
    		// closes the drawer, 0 to 3 and 5 to 11 start their screens, and any other index only
    		// updates the title and the checked row.
    		setTitle(mdrawertitles[position]); 
    		
    		switch (position) {
    		
    			case 0:  
    					mDrawerLayout.closeDrawers();
    					startPalyer(position);        
    				break;
    			case 1:
    					mDrawerLayout.closeDrawers();
    					startPlaylist(position);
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
    					getActionBar().setTitle(mdrawertitles[4]);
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
    		// update selected item, then close the drawer 
    		mDrawerList.setItemChecked(position, true); 
    		// Closing again is harmless after the closeDrawers call in each case and also covers
    		// the default case.
    		mDrawerLayout.closeDrawer(mDrawerList); 
    	} 
        
        private void startPalyer(int position) { 
    		// Opens the player with new_pb set to 1, unlike the -1 sent after a play request.
    		Intent intent = new Intent(this,Player_activity_1_new.class);
    		 intent.putExtra("ip", ip_str);
    		 intent.putExtra("new_pb", 1);
     	     startActivity(intent);
     	     // Entries above this screen in the drawer slide in from the left, and entries below
     	     // it slide in from the right.
     	     overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    	} 
        
        private void startPlaylist(int position) { 
    		Intent intent = new Intent(this,Playlist_first_activity_1_new.class);
    		intent.putExtra("ip", ip_str);
    		intent.putExtra("songid", songid);
    		startActivity(intent);
    		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    	}
        
        private void startDatabase(int position) { 
    		Intent intent = new Intent(this,Datbase_first_activity_1_new.class);
    		intent.putExtra("ip", ip_str);
    		intent.putExtra("songid", songid);
    		startActivity(intent);
    		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    	}       
        
        private void startWebRadio(int position) { 
    		// Also reached by a left-to-right swipe in onTouchEvent.
    		Intent intent = new Intent(this,Webradio_first_activity_1_new.class);
    		intent.putExtra("ip", ip_str);
    		intent.putExtra("songid", songid);
    		startActivity(intent);
    		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    	} 
        
        private void startYoutube(int position) {
    		Intent intent = new Intent(this,Youtube_album_activity_1_new_grid.class);
    		intent.putExtra("ip", ip_str);
    		intent.putExtra("songid", songid);
    		startActivity(intent);
    		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    	}
        
        private void startSettings(int position) { 
    		// Also reached by a right-to-left swipe in onTouchEvent.
    		Intent intent = new Intent(this,Settings_first_activity_drawer.class);
    		intent.putExtra("ip", ip_str);
    		intent.putExtra("songid", songid);
    		startActivity(intent);
    		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    	}  
        
        private void startPlugin(int position) { 
    		Intent intent = new Intent(this,Plugin_installed_first_activity.class);
    		intent.putExtra("ip", ip_str);
    		intent.putExtra("songid", songid);
    		startActivity(intent);
    		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    	}  
        
      
        private void startNewPlugin(int position) { 
      		Intent intent = new Intent(this,Plugin_search_first_activity_drawer.class);
      		intent.putExtra("ip", ip_str);
      		intent.putExtra("songid", songid);
      		startActivity(intent);
      		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      	}
        
        private void startQobuz(int position) { 
      		Intent intent = new Intent(this,QOBUZ_first_activity_1_new.class);
      		intent.putExtra("ip", ip_str);
      		intent.putExtra("songid", songid);
      		startActivity(intent);
      		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      	} 
        
        private void startTidal(int position) { 
      		Intent intent = new Intent(this,TIDAL_first_activity_1_new.class);
      		intent.putExtra("ip", ip_str);
      		intent.putExtra("songid", songid);
      		startActivity(intent);
      		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      	}  
        
        private void startDonation(int position) { 
      	    // Opens the donation listing through an ACTION_VIEW intent on the store's market
      	    // scheme.
      	    Intent intent_donate = new Intent(Intent.ACTION_VIEW);
  	        intent_donate.setData(Uri.parse("market://details?id=com.galtatra.soundhome.donation"));
  	        startActivity(intent_donate);
  	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      	}
        
        @Override 
        public void setTitle(CharSequence title) { 
        	// Overridden so that every setTitle call, including the one in selectItem, also
        	// updates the action bar.
        	mTitle = title; 
    		getActionBar().setTitle(mTitle);
    	} 
         
        @Override 
        public boolean onPrepareOptionsMenu(Menu menu) { 
            mDrawerLayout.isDrawerOpen(mDrawerList); 
            return super.onPrepareOptionsMenu(menu); 
        }
        
        @Override 
        protected void onPostCreate(Bundle savedInstanceState) { 
        	// Syncs the toggle's icon once state restoration has completed, so it matches whether
        	// the drawer is open.
        	super.onPostCreate(savedInstanceState); 
    		// Sync the toggle state after onRestoreInstanceState has occurred. 
    		mDrawerToggle.syncState(); 
    	} 
        
        @Override 
        public void onConfigurationChanged(Configuration newConfig) {
        	super.onConfigurationChanged(newConfig); 
        	// Lets the toggle adapt its icon to the new configuration.
        	mDrawerToggle.onConfigurationChanged(newConfig); 
    	}
        
        //------BACK BUTTON-------------------------------------------------- -----------------
        @Override
    	public void onBackPressed() {
    		
        	// Back first leaves search mode by restoring the full list; otherwise it browses to
        	// the saved parent when that uri is non-empty. super.onBackPressed is never called, so
        	// Back does not close this screen.
        	if (remove == true){
				remove = false;
				search.setBackgroundResource(R.drawable.ic_search);
				e_search.setText("");
				//---------------------------------------------------
				if(data!=null){
					//--------- back to the normal list--------------------------------
					listAdapter=new MyJSONArrayAdapter_Mediaserver_1_library(Mediaserver_first_activity_1_new.this, height_, data);
		    	     
					//HIDE THE KEYBOARD
		    	     InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    	     imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);		    	     
		    	     
		    	     mainListView.setAdapter(listAdapter);
	    	     // Same full-list handler as the search button's restore path, including the
	    	     // untyped root shortcuts.
	    	     mainListView.setOnItemClickListener(new OnItemClickListener(){
					
	        	@Override
	        	public void onItemClick(AdapterView<?> av, View v,int pos, long id) {
	        		JSONObject function_browseLibrary = null;
	        		String type = null, uri = null;
	        		JSONObject function_add_play = null;
	        	    JSONObject line = null;
	        	                try
	        	                {
	        	                	line = data.getJSONObject(pos);
	        	                	if(!line.isNull("type")) type = line.getString("type");
	        			            if(!line.isNull("uri")) uri = line.getString("uri");
	        			            if(!line.isNull("title")) line.getString("title");
	        			            if(!line.isNull("service")) line.getString("service");
	        	                
	        	                    if ((type != null && ((type.compareTo("folder")!=0) && (type.compareTo("playlist")!=0) && (type.compareTo("remdisk")!=0) && (type.compareTo("streaming-category")!=0)))){
	        	                    	//----------in case of song-----
	        	                    	function_add_play = new JSONObject("{\"item\":"+line+"}");
	        	                    	
	        	                    }else if((type != null && type.compareTo("folder")==0) || (type != null && type.compareTo("playlist")==0) || (type != null && (type.compareTo("remdisk")==0 || type.compareTo("streaming-category")==0))){
	        	//--------------------view list song---------------------------		      
	        	                    	function_browseLibrary = new JSONObject().put("uri", uri);
	        	                    	
	        	                   }else if(type == null){
	        	                	   if(uri !=null && uri.compareTo("playlists")==0){
	        	                		   prev = new JSONObject("{\"uri\":\""+""+"\"}");
	        	                		   getActionBar().setTitle("Playlists");
	        	                	   }else if((uri !=null && uri.compareTo("Last_100")== 0) ||
	        	                			   (uri !=null && uri.compareTo("artists://")==0) ||
	        	                			   (uri !=null && uri.compareTo("albums://")==0)){
	        	                		   prev = new JSONObject("{\"uri\":\""+""+"\"}");
	        	                	   }
	        	                	   function_browseLibrary = new JSONObject().put("uri", uri);
	        	                   }
	        	                    
	        	                }catch (JSONException e) 
	        	                {
	        	                	Log.e("log_tag", "2 - error on JSON function_browseLibrary:"+ e);
	        	                	e.printStackTrace();
	        	                }
	        	             
	        	                if(function_browseLibrary!=null){
	        	                	//open album in grid format
	        	                	if(uri.compareTo("albums://")==0){
	        					    Intent intent_album = new Intent(Mediaserver_first_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
	        					    intent_album.putExtra("ip", ip_str);
	        					    intent_album.putExtra("songid", songid);
	        						startActivity(intent_album);
	        					 }else if(uri.compareTo("artists://")==0){
	        						Intent intent_artist = new Intent(Mediaserver_first_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
	        					    intent_artist.putExtra("ip", ip_str);
	        					    intent_artist.putExtra("songid", songid);
	        						startActivity(intent_artist);
	        					 }else if (uri.compareTo("Last_100")== 0){
	        					    Intent intent_last100 = new Intent(Mediaserver_first_activity_1_new.this, Datbase_last100_listsong_activity_1_new.class);
	        					    intent_last100.putExtra("ip", ip_str);
	        					    intent_last100.putExtra("songid", songid);
	        						startActivity(intent_last100);
	        					 }else if (uri.compareTo("radio")== 0){
	        					    Intent intent_last100 = new Intent(Mediaserver_first_activity_1_new.this, Webradio_first_activity_1_new.class);
	        					    intent_last100.putExtra("ip", ip_str);
	        					    intent_last100.putExtra("songid", songid);
	        						startActivity(intent_last100);
	        					 }else if (uri.compareTo("upnp")== 0){
	        					    Intent intent_last100 = new Intent(Mediaserver_first_activity_1_new.this, Mediaserver_first_activity_1_new.class);
	        					    intent_last100.putExtra("ip", ip_str);
	        					    intent_last100.putExtra("songid", songid);
	        						startActivity(intent_last100);
	        					 }
	        	                	else{
	        	                		//--------normal behaviour-------------
	        	                		msocket.attemptSend("browseLibrary", function_browseLibrary);
	        	                	}
	        	                	//-----------------------------------------------------------
	        	                }else if(function_add_play!=null){
	        	                	new sendaddplay().execute(function_add_play);
	        	                }
	        	            }
	    			});
				//---------end update----------------------------------------------------------			
					}
				}
			else
			{
					// The reply to the parent request arrives through pushBrowseLibrary, which
					// then stores that location's own parent in prev.
					if(prev!=null){
					//call the browse library
						JSONObject function_browseLibrary = null;
						String uri_prev = null;
					 try{
						 if(prev!=null && !prev.isNull("uri")) uri_prev = prev.getString("uri");
								if(uri_prev !=null && uri_prev.compareTo("")!=0){
											function_browseLibrary = new JSONObject().put("uri", uri_prev);
						    				}			
						
					    	}catch (JSONException e){
						    	Log.e("log_tag", "1 - error on JSON function_browseLibrary:"+ e);
						    	e.printStackTrace();
					       }  
					 if(function_browseLibrary!=null){
								msocket.attemptSend("browseLibrary", function_browseLibrary);
								
								// Going back to playlists clears prev right after sending; the
								// reply can set it again from its navigation data.
								if(uri_prev.compareTo("playlists")==0){
									try {
										prev = new JSONObject("{\"uri\":\""+""+"\"}");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
						  }
			    	}
				}
		}
    	
    }
