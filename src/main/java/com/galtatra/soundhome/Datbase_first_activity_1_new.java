/*
 * Browses a player server's sources and library lists over a socket.io connection, and lets the
 * user open folders, play items, filter rows by title, delete playlists and set the volume with
 * the hardware keys. onCreate opens a socket to the host given in the "ip" extra and wires the
 * drawer, search controls and list. onResume reconnects when needed and registers the
 * pushBrowseSources and pushBrowseLibrary handlers, which store the reply in data and rebuild the
 * list through Set_BrowseSources or Set_BrowseLibrary. A row click either sends browseLibrary,
 * starts a sibling activity, or runs sendaddplay to send addPlay and open the player once the
 * state reports "play". prev holds the parent uri that onBackPressed returns to, remove marks that
 * a title filter is showing, and onStop closes the socket so that onResume must reconnect.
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
import android.net.NetworkInfo.DetailedState;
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
import android.view.View.OnClickListener;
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

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket callbacks run on the client library's own thread, so handlers that touch views post that
 * work through runOnUiThread, and the flags they change are volatile.
 */
public class Datbase_first_activity_1_new extends Activity{

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawerList;
	private ListView mainListView = null;
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	private String[] mdrawertitles;
	Button search, back;
	EditText e_search;
	/**
	 * Row height passed to the list adapters; onCreate sets it once from the display size and
	 * leaves it at 0 when the orientation is neither portrait nor landscape.
	 */
	int height_;
	String ip_str;
	ProgressBar myProgressBar = null;
	int songid = 0;
	/**
	 * remove is true while the list shows a title-filtered copy of data; the search button then
	 * shows the remove icon and acts as a clear button, and back, Enter on empty text or the
	 * button itself return to the full list.
	 */
	boolean remove = false, albums = false, artists = false, files = true;
	/**
	 * Current list from the server: the kept browse sources after Set_BrowseSources, or the items
	 * of the first list in the last pushBrowseLibrary. Title filtering builds a separate array and
	 * never assigns data, so clearing a filter can rebuild the full list from it.
	 */
	JSONArray data;
	/**
	 * Parent location for onBackPressed: null means the sources list is showing and back leaves
	 * the activity, a uri of empty string means the parent is the sources list, and any other uri
	 * is browsed to on back.
	 */
	JSONObject prev = null;
	/**
	 * Preference file and keys; this activity reads PREFS_CURRENT and PREFS_VOLUME_STEP and writes
	 * the current host under PREFS_IP_ARRAY.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	public static final String PREFS_CURRENT = "prefsCurrent";
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
	private MyJSONArrayAdapter_datbase_1_library listAdapter;
	private MyJSONArrayAdapter_datbase_1_sources listAdapter_sources;
	private Drawer_ListAdapter listAdapter_drawer;
	/**
	 * Minimum horizontal travel, in MotionEvent x units (pixels), for a touch to count as a swipe
	 * in onTouchEvent.
	 */
	static final int MIN_DISTANCE = 500;	
	private float x1, x2;
	SharedPreferences pref;
	/**
	 * Set when a volume key release sends a level and cleared by the next pushState; while it is
	 * set, further releases send nothing, so only one volume command goes out until a pushState
	 * arrives.
	 */
	volatile boolean dontclick = false;
	/**
	 * Written by the connect callback on the socket thread and polled by the wait loops on the UI
	 * thread, hence volatile; onStop and onDestroy reset it so that onResume builds a new socket.
	 */
	volatile boolean socket_connected = false;
	/**
	 * ListView state saved after each list rebuild; once it is set, onResume restores it instead
	 * of requesting the sources again.
	 */
	Parcelable state;
	Volumio_ms msocket = null;
	String room_curr = "";
	/**
	 * Local volume level: seeded from pushState replies, moved by volume_step per key press in
	 * dispatchKeyEvent and clamped to 0..100 before being sent.
	 */
	volatile int volume_ok = 0;
	int volume_step = 1;
    /**
     * Set after a swipe has started an activity, so the next onTouchEvent call only passes its
     * event on.
     */
    boolean swapped=false;																										

    /**
     * Reads the extras, opens the socket and blocks briefly for it to connect, then wires the
     * drawer, the search button, the Enter key and the list long-click; the list contents arrive
     * later through the push handlers that onResume registers.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.database_activity_drawer);
        this.getWindow().setSoftInputMode(
        		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
          
        // retrieve shared preferences
    	pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Both extras are optional: without them ip_str stays null and songid stays 0, and both
        // are forwarded unchanged to every screen started from here.
        Bundle extras = getIntent().getExtras();
		if (extras != null) {
			ip_str = extras.getString("ip");
			songid = extras.getInt("songid");		 
		}	
        Display display = getWindowManager().getDefaultDisplay(); 
        int width = display.getWidth();
        int height = display.getHeight();
        // Portrait divides the width and landscape the height, so a 1080x1920 portrait screen
        // gives rows of 1080/8 = 135 pixels.
        if(getResources().getConfiguration().orientation==getResources().getConfiguration().ORIENTATION_PORTRAIT) 
        {
        	height_=width/8;
    	} 
        else if(getResources().getConfiguration().orientation==getResources().getConfiguration().ORIENTATION_LANDSCAPE)
        {
        	height_=height/8;
    	}
    	getActionBar().setIcon(R.drawable.logo);

    	// A new instance starts with socket_connected false, so onCreate always builds a socket
    	// here; the connect listener only sets the flag that the loop below polls.
    	if(!socket_connected ){
			String server_url= "http://"+ip_str+":3000";
			msocket=new Volumio_ms(server_url);
			msocket.mSocket.on("connect", new Emitter.Listener() {			
				@Override	
				public void call(Object... args) {	
					socket_connected=true;
				}
			});
		}
		// wait up to about 3 seconds for the socket to connect
		int timer_socket=0;
		// The loop sleeps in 100 ms steps on the thread running onCreate and stops once the
		// counter passes 3000, that is after 31 sleeps (3.1 s), or earlier as soon as the connect
		// callback sets socket_connected.
		boolean exit=false;
		while((exit==false) && (socket_connected==false)) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			timer_socket+=100;
			if(timer_socket>3000) {
				exit=true;
			}
		}
		// room_curr is null when PREFS_CURRENT has never been saved.
		room_curr = pref.getString(PREFS_CURRENT, null);
        // Drawer labels come from R.array.drawer_list; index 2 is this screen's title, and
        // selectItem relies on the same ordering.
        mdrawertitles=getResources().getStringArray(R.array.drawer_list);
        mTitle= mDrawerTitle=getTitle();
        getActionBar().setTitle(this.mdrawertitles[2]);
        mDrawerLayout =  (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList =  (ListView) findViewById(R.id.left_drawer);
           //         set Listadapter to our ListView inside our drawer
		listAdapter_drawer = new Drawer_ListAdapter(Datbase_first_activity_1_new.this,mdrawertitles);
        mDrawerList.setAdapter(listAdapter_drawer);
        mDrawerList.setOnItemClickListener(
        new DrawerItemClickListener());
        //when drawer open or close bothe title sets with respective name
         mTitle= mDrawerTitle=getTitle();
         // Closing the drawer restores this screen's title and opening it shows the activity
         // title; both rebuild the options menu so it matches the drawer state.
         mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                 R.drawable.ic_drawer, R.string.app_name, R.string.about) {
                 public void onDrawerClosed(View view) {
                         super.onDrawerClosed(view);
                         getActionBar().setTitle(mdrawertitles[2]);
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
        // Records the current host under PREFS_IP_ARRAY; commit writes it synchronously before
        // setup continues.
        SharedPreferences.Editor editor_name = pref.edit();
        editor_name.putString(PREFS_IP_ARRAY, ip_str);
        // Commit the changes
        editor_name.commit();
        search=(Button)findViewById(R.id.search);
		e_search = (EditText)findViewById(R.id.e_search);		
		mainListView = (ListView)findViewById( R.id.mainListView );
		mainListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Asks the server for its state; the answer comes back as a pushState event, and the
		// handler registered next copies its volume into volume_ok.
		check_volume();
		msocket.mSocket.on("pushState", new Emitter.Listener() {				
			@Override	
			public void call(Object... args) {	
				// Any pushState, whatever its content, clears dontclick so the next volume key
				// release may send again; a non-empty volume field replaces volume_ok, and a JSON
				// error is logged and shown as a toast on the UI thread.
				dontclick=false;												
				JSONObject reply= (JSONObject) args[0];						
				try {														
					if(reply.isNull("volume")==false) {							
						String volume_str=reply.getString("volume");
						if((volume_str!=null) && (volume_str.compareTo("")!=0)) {
							volume_ok = Integer.parseInt(volume_str);				
						}												
					}															
				} catch (JSONException e) {									
					Log.e("log_tag", "Error on sending \"getState\" command: "+e);
					e.printStackTrace();										
				    runOnUiThread(new Runnable() {						
						public void run() {									
							Toast toast_err = Toast.makeText(Datbase_first_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
							toast_err.show();
						}													
					});														
				} 															
			}																
		});

		if(state!=null){
			mainListView.onRestoreInstanceState(state);
		}
		
		// Long clicks are passed on to onLongListItemClick().
		mainListView.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id)
			{
				// Returning true marks the long click as handled, so no ordinary click fires after
				// it.
				return onLongListItemClick(v, pos, id);
	        }
		});
		
	    // The button toggles: with remove set it clears the filter and reattaches the full list,
	    // otherwise it filters data by the typed text.
	    search.setOnClickListener(new OnClickListener() {
	      	@Override
	      	public void onClick(View v) {	      	    
	    	  String search_str=e_search.getText().toString();
	    	  if(remove==true){
	    		  remove=false;
      	    	   search.setBackgroundResource(R.drawable.ic_search);
      	    	   e_search.setText("");
      	    	   if(data!=null) {
      	    		   // Rebuilding from data restores every row; the click listener is replaced
      	    		   // too, because the filtered one indexes the filtered array.
      	    		   listAdapter = new MyJSONArrayAdapter_datbase_1_library(Datbase_first_activity_1_new.this,height_, data);
      	    		   InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      	    		   imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
      	    		   mainListView.setAdapter(listAdapter);
      	    		   mainListView.setOnItemClickListener(new OnItemClickListener(){
      	    			   @Override
      	    			   public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
      	    				   // type, uri, title and service are read only when present and
      	    				   // otherwise stay null; String.valueOf later turns a null into the
      	    				   // text "null", so a song without a service is sent with service
      	    				   // "null".
      	    				   JSONObject line;
      	    				   JSONObject function_browseLibrary = null;
      	    				   String type= null;
     	    					String uri=null;
     	    					String title=null;
     	    					String service=null;
     	    					JSONObject function_add_play = null;
      	    				   try { line = data.getJSONObject(pos);
     	    					if(line.isNull("type")==false) {
     	    						type = line.getString("type");
     	    					} 
     	    					if(line.isNull("uri")==false) {
     	    						uri = line.getString("uri");
     	    					}
     	    					if(line.isNull("title")==false) {
     	    						title = line.getString("title");
     	    					}
     	    					if(line.isNull("service")==false) {
     	    						service = line.getString("service");
     	    					}
     	    					// Any type other than folder or playlist is treated as playable
     	    					// and handed to sendaddplay; folders and playlists are browsed.
     	    					if((type!=null) && ((type.compareTo("folder")!=0) && (type.compareTo("playlist")!=0))){
     	    						function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
     	    					}
     	    					else if(((type!=null) && (type.compareTo("folder")==0)) || ((type!=null) && (type.compareTo("playlist")==0))){
     	    						function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
     	    					}
     	    					else if(type == null){
     	    						if((uri!=null) && (uri.compareTo("playlists")==0)) {
     									prev=new JSONObject("{\"uri\":\"\"}");
     									getActionBar().setTitle("Playlists");
     								} else if(((uri!=null) && (uri.compareTo("Last_100")==0)) || ((uri!=null) && (uri.compareTo("artists://")==0)) || ((uri!=null) && (uri.compareTo("albums://")==0))) {
     									prev=new JSONObject("{\"uri\":\"\"}");
     								}
     	    						function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
     	    					}
     	    				} catch (JSONException e) {
     	    					Log.e("log_tag", "2 - error on JSON function_browseLibrary:"+e);
     	    					e.printStackTrace();
     	    				}
     	    				if(function_browseLibrary!=null) {
     	    					if(uri.compareTo("albums://")==0){
     	        	    		Intent intent_album = new Intent(Datbase_first_activity_1_new.this,Datbase_album_activity_1_new_grid.class);
     	        	    		intent_album.putExtra("ip", ip_str);
     	        				intent_album.putExtra("songid", songid);
     	        				startActivity(intent_album);
     	    					}
     	    					else if(uri.compareTo("artists://")==0){
     	    						Intent intent_artist = new Intent(Datbase_first_activity_1_new.this,Datbase_artist_activity_1_new_grid.class);
     	        	    			intent_artist.putExtra("ip", ip_str);
     	        					intent_artist.putExtra("songid", songid);
     	        					startActivity(intent_artist); 
     	    					} 
     	    					else if(uri.compareTo("Last_100")==0){
     	    						Intent intent_last100 = new Intent(Datbase_first_activity_1_new.this,Datbase_last100_listsong_activity_1_new.class);
     				    			intent_last100.putExtra("ip", ip_str);
     	    						intent_last100.putExtra("songid", songid);
     	    						startActivity(intent_last100); 
     	    					} 
     	    					else if(uri.compareTo("radio")==0){
     	    						Intent intent_webradio = new Intent(Datbase_first_activity_1_new.this,Webradio_first_activity_1_new.class);
     	    						intent_webradio.putExtra("ip", ip_str);
     							    intent_webradio.putExtra("songid", songid);
     							    startActivity(intent_webradio);
     	    					}
     	    					else {
     	    						msocket.attemptSend("browseLibrary", function_browseLibrary);
     	    					}
     							}
     					        else if(function_add_play!=null) {
     					    		new sendaddplay().execute(function_add_play);	   	    		
     							}
      	    			   }
      	    		   });
      	    	   	}
	    	  }else {
	    		  // Empty text only shows the ins_txt toast; with text, filtering needs data, so
	    		  // before the first list has arrived the press does nothing.
	    		  if((search_str!=null) && (search_str.compareTo("")!=0)) {
	    			  if(data!=null) {
	    				  remove=true;
	    				  search.setBackgroundResource(R.drawable.ic_remove);
	    				  JSONObject line=null;
		        		  String title= null;
		        		  // Keeps rows whose title contains the text, ignoring case: "love" keeps
		        		  // "Lovely Day" and skips rows without a title. j counts the kept rows
		        		  // for the toast.
		        		  int i=0, j=0, len=data.length();
		        		  JSONArray new_data = new JSONArray();	
		        		  while(i<len) {
		        			  title=null;
		        			  try {
		        				  line = data.getJSONObject(i);
		        				  if(line.isNull("title")==false)
		        					  title = line.getString("title");
		  					} catch (JSONException e) {
		  						e.printStackTrace();
		  					}
		        			  if( (title!=null) && ( title.toLowerCase().contains(search_str.toLowerCase()) ) ) {		        					  
		        				  new_data.put(line);
		        				  j++;
		        			  }
		        			  i++;
		        		  }
		        		  String toast_str=getString(R.string.found)+" "+j+" "+getString(R.string.songs);
			    		  Toast toast_err = Toast.makeText(Datbase_first_activity_1_new.this, toast_str, Toast.LENGTH_SHORT);
			    		  toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
			    		  toast_err.setDuration(Toast.LENGTH_SHORT);  
			       		  toast_err.show();       		  
		 		  		// The filtered list gets its own click listener that reads new_data, since
		 		  		// its positions no longer match data.
		 		  		listAdapter = new MyJSONArrayAdapter_datbase_1_library(Datbase_first_activity_1_new.this,height_, new_data);
		 		  		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 		  		imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
		 		  		mainListView.setAdapter(listAdapter);
		 		  		mainListView.setOnItemClickListener(new OnItemClickListener(){
		 		  		 @Override
	      	    		   public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		 		  			JSONObject line;
		 		  			JSONObject function_browseLibrary = null;
		 		  			String type= null;
	    					String uri=null;
	    					String title=null;
	    					String service=null;
	    					JSONObject function_add_play = null;
	    					try { line = new_data.getJSONObject(pos);
	    					if(line.isNull("type")==false) {
	    						type = line.getString("type");
	    					} 
	    					if(line.isNull("uri")==false) {
	    						uri = line.getString("uri");
	    					}
	    					if(line.isNull("title")==false) {
	    						title = line.getString("title");
	    					}
	    					if(line.isNull("service")==false) {
	    						service = line.getString("service");
	    					}
	    					// In the filtered list only typed rows act; a row without a type
	    					// neither browses nor plays.
	    					if((type!=null) && ((type.compareTo("folder")!=0) && (type.compareTo("playlist")!=0))){
	    						function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
	    					}
	    					else if((type!=null) && ((type.compareTo("folder")==0) || (type.compareTo("playlist")==0))){
	    						function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
	    					}
	    				} catch (JSONException e) {
	    					Log.e("log_tag", "3 - error on JSON function_browseLibrary:"+e);
	    					e.printStackTrace();
	    				}

	    					if(function_browseLibrary!=null) {
	    						if(uri.compareTo("albums://")==0){
	    							Intent intent_album = new Intent(Datbase_first_activity_1_new.this,Datbase_album_activity_1_new_grid.class);
	    							intent_album.putExtra("ip", ip_str);
	    							intent_album.putExtra("songid", songid);
	    							startActivity(intent_album);
	    						}
	    						else if(uri.compareTo("artists://")==0){
	    							Intent intent_artist = new Intent(Datbase_first_activity_1_new.this,Datbase_artist_activity_1_new_grid.class);
	    							intent_artist.putExtra("ip", ip_str);
	    							intent_artist.putExtra("songid", songid);
	    							startActivity(intent_artist); 
	    						} else {
	    							msocket.attemptSend("browseLibrary", function_browseLibrary);
	    						}
	    					}
	    				        else if(function_add_play!=null) {
	    				    		new sendaddplay().execute(function_add_play);	   	    		
	    						}
	      	    			   }
	      	    		   });
	    			  }
	    		  } else {
	    			  Toast toast_err = Toast.makeText(Datbase_first_activity_1_new.this, R.string.ins_txt, Toast.LENGTH_SHORT);
	    	       	  toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
	    	       	  toast_err.setDuration(Toast.LENGTH_SHORT);  
	    	       	  toast_err.show();
	    		  }
	    	  }	    		
	      	}	      	
	    });	    
	    // The box takes focus, while the SOFT_INPUT_STATE_HIDDEN mode set above keeps the keyboard
	    // from opening on entry.
	    e_search.setFocusableInTouchMode(true);
	    e_search.requestFocus();
	    // Enter on key down does what the button does, except that empty text always clears and
	    // any text always filters, whatever remove says; other keys return false, so the box still
	    // receives them.
	    e_search.setOnKeyListener(new OnKeyListener() {
	    	@Override
	    	public boolean onKey(View v, int keyCode, KeyEvent event) {
	    		boolean sentFromSelf = false;
        		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
        			sentFromSelf = true;
        			String search_str=e_search.getText().toString();
	      	    if(search_str.compareTo("")==0){
	      	    	   remove=false;
	    	    	   search.setBackgroundResource(R.drawable.ic_search);
	    	    	   e_search.setText("");
	    	    	   if(data!=null) {
	    	    		   listAdapter = new MyJSONArrayAdapter_datbase_1_library(Datbase_first_activity_1_new.this,height_, data);
	    	    		   InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    	    		   imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
	    	    		   mainListView.setAdapter(listAdapter);
	    	    		   mainListView.setOnItemClickListener(new OnItemClickListener(){
	    	    			   @Override
	    	    			   public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
	    	    				   JSONObject line;
	    	    				   JSONObject function_browseLibrary = null;
	    	    				   String type= null;
	   	    					String uri=null;
	   	    					String title=null;
	   	    					String service=null;
	   	    					JSONObject function_add_play = null;
	    	    				   try { line = data.getJSONObject(pos);
	   	    					if(line.isNull("type")==false) {
	   	    						type = line.getString("type");
	   	    					} 
	   	    					if(line.isNull("uri")==false) {
	   	    						uri = line.getString("uri");
	   	    					}
	   	    					if(line.isNull("title")==false) {
	   	    						title = line.getString("title");
	   	    					}
	   	    					if(line.isNull("service")==false) {
	   	    						service = line.getString("service");
	   	    					}
	   	    					if((type!=null) && ((type.compareTo("folder")!=0) && (type.compareTo("playlist")!=0))){
	   	    						function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
	   	    					}
	   	    					else if((type!=null) && ((type.compareTo("folder")==0) || (type.compareTo("playlist")==0))){
	   	    						function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
	   	    					}
	   	    				} catch (JSONException e) {
	   	    					Log.e("log_tag", "4 - error on JSON function_browseLibrary:"+e);
	   	    					e.printStackTrace();
	   	    				}
   	    					if(function_browseLibrary!=null) {
   	    						if(uri.compareTo("albums://")==0){
   	        	    		Intent intent_album = new Intent(Datbase_first_activity_1_new.this,Datbase_album_activity_1_new_grid.class);
   	        	    		intent_album.putExtra("ip", ip_str);
   	        				intent_album.putExtra("songid", songid);
   	        				startActivity(intent_album);
   	    					}
   	    					else if(uri.compareTo("artists://")==0){
   	    						Intent intent_artist = new Intent(Datbase_first_activity_1_new.this,Datbase_artist_activity_1_new_grid.class);
   	        	    			intent_artist.putExtra("ip", ip_str);
   	        					intent_artist.putExtra("songid", songid);
   	        					startActivity(intent_artist); 
   	    					} else {
   	    						msocket.attemptSend("browseLibrary", function_browseLibrary);
   	    					}
   	 							}
   	 					        else if(function_add_play!=null) {
   	 					    		new sendaddplay().execute(function_add_play);	   	    		
   	 							}
	    	    			   }
	    	    		   });
	    	    	   	}      	    		  
	      	    }
	      	    else {
	      	    	if(data!=null) {
	      	    		remove=true;
	  	    			search.setBackgroundResource(R.drawable.ic_remove);
		        		  JSONObject line=null;
		        		  String title= null;
		        		  int i=0, j=0, len=data.length();
		        		  JSONArray new_data = new JSONArray();	
		        		  while(i<len) {
		        			  title=null;
		        			  try {
		        				  line = data.getJSONObject(i);
		        				  if(line.isNull("title")==false)
		        					  title = line.getString("title");
		  					} catch (JSONException e) {
		  						e.printStackTrace();
		  					}
		        			  if( (title!=null) && ( title.toLowerCase().contains(search_str.toLowerCase()) ) ) {		        					  
		        				  new_data.put(line);
		        				  j++;
		        			  }
		        			  i++;
		        		  }
		        		  String toast_str=getString(R.string.found)+" "+j+" "+getString(R.string.songs);
			    		  Toast toast_err = Toast.makeText(Datbase_first_activity_1_new.this, toast_str, Toast.LENGTH_SHORT);
			    		  toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
			    		  toast_err.setDuration(Toast.LENGTH_SHORT);  
			       		  toast_err.show();       		  
	    		  		listAdapter = new MyJSONArrayAdapter_datbase_1_library(Datbase_first_activity_1_new.this,height_, new_data);
	    		  		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    		  		imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
	    		  		mainListView.setAdapter(listAdapter);
	    		  		mainListView.setOnItemClickListener(new OnItemClickListener(){
	    		  		 @Override
	 	    		   public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
	    		  			JSONObject line;
	    		  			JSONObject function_browseLibrary = null;
	    		  			String type= null;
	   	    					String uri=null;
	   	    					String title=null;
	   	    					String service=null;
	   	    					JSONObject function_add_play = null;
	   	    					try { line = new_data.getJSONObject(pos);
	   	    					if(line.isNull("type")==false) {
	   	    						type = line.getString("type");
	   	    					} 
	   	    					if(line.isNull("uri")==false) {
	   	    						uri = line.getString("uri");
	   	    					}
	   	    					if(line.isNull("title")==false) {
	   	    						title = line.getString("title");
	   	    					}
	   	    					if(line.isNull("service")==false) {
	   	    						service = line.getString("service");
	   	    					}
	   	    					if((type!=null) && ((type.compareTo("folder")!=0) && (type.compareTo("playlist")!=0))){
	   	    						function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
	   	    					}
	   	    					else if((type!=null) && ((type.compareTo("folder")==0) || (type.compareTo("playlist")==0))){
	   	    						function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
	   	    					}
	   	    				} catch (JSONException e) {
	   	    					Log.e("log_tag", "5 - error on JSON function_browseLibrary:"+e);
	   	    					e.printStackTrace();
	   	    				}
	   	    					if(function_browseLibrary!=null) {
	   	    						if(uri.compareTo("albums://")==0){
	   	    							Intent intent_album = new Intent(Datbase_first_activity_1_new.this,Datbase_album_activity_1_new_grid.class);
	   	    							intent_album.putExtra("ip", ip_str);
	   	    							intent_album.putExtra("songid", songid);
	   	    							startActivity(intent_album);
	   	    						}
	   	    						else if(uri.compareTo("artists://")==0){
	   	    							Intent intent_artist = new Intent(Datbase_first_activity_1_new.this,Datbase_artist_activity_1_new_grid.class);
	   	    							intent_artist.putExtra("ip", ip_str);
	   	    							intent_artist.putExtra("songid", songid);
	   	    							startActivity(intent_artist); 
	   	    						} else {
	   	    							msocket.attemptSend("browseLibrary", function_browseLibrary);
	   	    						}
	   	    					}
	   	    				        else if(function_add_play!=null) {
	   	    				    		new sendaddplay().execute(function_add_play);	   	    		
	   	    						}

	    		  			}
	    		  		});
		        		  
	      	    	}	      	    	 
	      	    }	          		            
        		}
        		// true only for the Enter press, so the EditText does not also handle that key.
        		return sentFromSelf;
	    	}
	    });
    }
    /**
     * Runs on every return to the screen: without Wi-Fi it sends the user to Start_activity;
     * otherwise it reconnects if onStop closed the socket, waits up to about 3 seconds, registers
     * the push handlers on the current socket, and either restores the list view state or asks for
     * the sources.
     */
    @Override
	protected void onResume() {
		super.onResume();
		// retrieve shared preferences
    	pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	// volume_step defaults to 1 when it has never been saved; reading it here applies a change
    	// made on another screen when the user returns.
    	volume_step = pref.getInt(PREFS_VOLUME_STEP, 1);
		if(netCheckin()==true) {
			getActionBar().setTitle(this.mdrawertitles[2]);
	        mDrawerLayout.closeDrawers();
	        // A missing host becomes the empty string, and no socket is built for it.
	        if(ip_str==null)
	    		ip_str="";
			else if((socket_connected==false) && (ip_str.compareTo("")!=0)) {
				String server_url= "http://"+ip_str+":3000";
				// Any previous socket is closed before a new one is made for the host.
				if(msocket!=null)
					msocket.Close_volumio_ms();
				msocket=new Volumio_ms(server_url);
				msocket.mSocket.on("connect", new Emitter.Listener() {
					@Override
					public void call(Object... args) {
						socket_connected=true;
						Log.e("log_tag", "[Datbase] - OnResume - NEW socket_connected=true");
					}
				});
			}
			// Same bounded wait as in onCreate: 100 ms steps until connected or past 3000 ms.
			int timer_socket=0;
			boolean exit=false;
			while((exit==false) && (socket_connected==false)) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				timer_socket+=100;
				if(timer_socket>3000) {
					exit=true;
				}
			}
			check_volume();
			// Registered on whichever socket is current; after a reconnect this is a new object
			// that holds none of the handlers added earlier.
			msocket.mSocket.on("pushState", new Emitter.Listener() {				
				@Override	
				public void call(Object... args) {	
					dontclick=false; 												
					JSONObject reply= (JSONObject) args[0];						
					try {														
						if(reply.isNull("volume")==false) {							
							String volume_str=reply.getString("volume");
							if((volume_str!=null) && (volume_str.compareTo("")!=0)) {
								volume_ok = Integer.parseInt(volume_str);				
							}												
						}															
					} catch (JSONException e) {									
						Log.e("log_tag", "Error on sending \"getState\" command: "+e);  
						e.printStackTrace();										
					    runOnUiThread(new Runnable() {						
							public void run() {									
								Toast toast_err = Toast.makeText(Datbase_first_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
								toast_err.show();
							}													
						});														
					} 															
				}																
			});

			// Resets the search button and text to their unfiltered look when the screen returns.
			if (remove == true) {
				remove = false;
				search.setBackgroundResource(R.drawable.ic_search);
				e_search.setText("");
			}
			// Once a list has been shown, state is set and only the saved list view state is
			// restored; on the first resume the sources are requested, and the reply reaches the
			// handler below.
			if (state != null) {
				mainListView.onRestoreInstanceState(state);
			} else {
				msocket.attemptSend("getBrowseSources");
			}

			// off first removes any handler from an earlier resume on this socket, so each push is
			// handled once.
			msocket.mSocket.off("pushBrowseSources");
			msocket.mSocket.on("pushBrowseSources", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					// The array is handed to the UI thread before data is replaced, so data and
					// the list view are only changed on the UI thread.
					final JSONArray new_sources = (JSONArray) args[0];
					runOnUiThread(new Runnable() {
						public void run() {
							data = new_sources;
							Set_BrowseSources();
						}
					});
				}
			});
			msocket.mSocket.off("pushBrowseLibrary");
			msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					JSONArray temp_lists = null;
					JSONArray items = null;
					try {
						// Reads navigation.prev and the items of the first entry in
						// navigation.lists; a prev uri of "/" becomes the empty-uri marker, so
						// back from that level shows the sources list. A JSON error leaves items
						// null.
						JSONObject temp = ((JSONObject) args[0]).getJSONObject("navigation");
						if (temp.isNull("prev") == false) {
							prev = temp.getJSONObject("prev");
							if (prev.getString("uri").compareTo("/") == 0) {
								prev = new JSONObject("{\"uri\":\"\"}");
							}
						}
						if (temp.isNull("lists") == false)
							temp_lists = temp.getJSONArray("lists");
						if ((temp_lists != null) && (temp_lists.getJSONObject(0).isNull("items") == false)) {
							items = temp_lists.getJSONObject(0).getJSONArray("items");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Copied into a final local so the Runnable can read it.
					final JSONArray items_f = items;
					runOnUiThread(new Runnable() {
						public void run() {
							// Without items, data keeps the previous list but Set_BrowseLibrary
							// still runs, so the title follows the new prev.
							if (items_f != null)
								data = items_f;
							Set_BrowseLibrary();
						}
					});
				}
			});
		}
		else {
			Toast toast_err = Toast.makeText(this, getString(R.string.no_conn_msg), Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
			toast_err.setDuration(Toast.LENGTH_SHORT);  
			toast_err.show();		
			Intent intent1 = new Intent(this,Start_activity.class);
			startActivity(intent1);
		}
	}
    /**
     * Each of the three item titles is wrapped in a white ForegroundColorSpan over its full
     * length, so it draws white whatever the menu theme.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.database_add_remove_updatenas, menu);
		MenuItem liveitem = menu.findItem(R.id.file);
		SpannableString s = new SpannableString(liveitem.getTitle().toString());
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
		liveitem.setTitle(s);
		MenuItem liveitem2 = menu.findItem(R.id.action_remove);
		SpannableString s2 = new SpannableString(liveitem2.getTitle().toString());
		s2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s2.length(), 0);
		liveitem2.setTitle(s2);
		MenuItem liveitem3 = menu.findItem(R.id.action_add);
		SpannableString s3 = new SpannableString(liveitem3.getTitle().toString());
		s3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s3.length(), 0);
		liveitem3.setTitle(s3);
		return true;
    }        
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		// The drawer toggle gets the home button first; other items are handled below and then
		// also passed to the superclass.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			res = true;
		} else {
			switch (item.getItemId()) {
			// Starts a new instance of this activity with the same host and song id after clearing
			// the filter look; that instance opens its own socket.
			case R.id.file:
				remove = false;
				search.setBackgroundResource(R.drawable.ic_search);
				e_search.setText("");
				Intent intent_file = new Intent(this, Datbase_first_activity_1_new.class);
				intent_file.putExtra("ip", ip_str);
				intent_file.putExtra("songid", songid);
				startActivity(intent_file);
				break;
	        case R.id.action_remove:
	        	// Remove_nas_1 receives the host, while NAS_add_1 below is started without extras.
	        	Intent intent_rem = new Intent(this, Remove_nas_1.class);
	        	intent_rem.putExtra("ip", ip_str);
				startActivity(intent_rem);
				break;
	        case R.id.action_add:
	        	Intent intent = new Intent(this, NAS_add_1.class);
				startActivity(intent);
				break;
	        default:
	    		break;
			}
			res = super.onOptionsItemSelected(item);
		}
   		return res;
    }
    protected void onListItemClick(View v, int pos, long id) {
   	}   
    /**
     * Returns true, so every long click counts as handled; the list long-click listeners return
     * its result.
     */
    protected boolean onLongListItemClick(View v, int pos, long id) {
    	
        return true;
    }
    // The click listener for ListView in the navigation drawer
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Drawer taps go through selectItem, which maps each position to a screen.
		selectItem(position);
    }
}
    /**
     * Positions follow R.array.drawer_list: 2 is this screen and only closes the drawer and resets
     * the title, 11 opens a store page through an ACTION_VIEW intent, and the other positions from
     * 0 to 10 start the matching activity. setTitle first shows the tapped entry's label.
     */
    private void selectItem(int position) {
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
            getActionBar().setTitle(this.mdrawertitles[2]);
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
        // The tapped row stays checked, and the drawer is closed again, which also covers
        // positions outside 0..11.
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
}
    /**
     * new_pb is 1 when the player is opened from the drawer and -1 when sendaddplay opens it after
     * playback has started.
     */
    private void startPalyer(int position) {
    	Intent intent = new Intent(this, Player_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("new_pb", 1);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    private void startPlaylist(int position) {
    	Intent intent = new Intent(this, Playlist_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		// Player and playlist slide in from the left, which matches the left-to-right swipe that
		// opens the playlist; the other screens slide in from the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    private void startWebRadio(int position) {  
    	Intent intent = new Intent(this, Webradio_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		overridePendingTransition (R.anim.slide_in_right,R.anim.slide_out_left);
    }
    private void startMediaserver(int position) {    	
    	Intent intent = new Intent(this, Mediaserver_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		overridePendingTransition (R.anim.slide_in_right,R.anim.slide_out_left);
    }
    private void startYoutube(int position) {   	
    	Intent intent = new Intent(this, Youtube_album_activity_1_new_grid.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		overridePendingTransition (R.anim.slide_in_right,R.anim.slide_out_left);    	
    }
    private void startSettings(int position) {
    	Intent intent = new Intent(this, Settings_first_activity_drawer.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		overridePendingTransition (R.anim.slide_in_right,R.anim.slide_out_left);
    }
    private void startPlugin(int position) { 
    	Intent intent = new Intent(this, Plugin_installed_first_activity.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		overridePendingTransition (R.anim.slide_in_right,R.anim.slide_out_left);
    }
    private void startNewPlugin(int position) { 
    	Intent intent = new Intent(this, Plugin_search_first_activity_drawer.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		overridePendingTransition (R.anim.slide_in_right,R.anim.slide_out_left);
    }
    private void startQobuz(int position) { 
    	Intent intent = new Intent(this, QOBUZ_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		overridePendingTransition (R.anim.slide_in_right,R.anim.slide_out_left);
    }
    private void startTidal(int position) { 
    	Intent intent = new Intent(this, TIDAL_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
		overridePendingTransition (R.anim.slide_in_right,R.anim.slide_out_left);
    }
    private void startDonation(int position) {
    	// Opens the donation listing in the store app through an ACTION_VIEW intent with the
    	// market scheme.
    	Intent intent_donate= new Intent(Intent.ACTION_VIEW); 
   	     intent_donate.setData(Uri.parse("market://details?id=com.galtatra.soundhome.donation")); 
   	    startActivity(intent_donate);
   	 overridePendingTransition (R.anim.slide_in_right,R.anim.slide_out_left);
    }

    /**
     * Overridden so that every setTitle call, including selectItem's, is kept in mTitle and also
     * shown in the action bar.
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
	
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
	            super.onPostCreate(savedInstanceState);
	            // Sync the toggle state after onRestoreInstanceState has occurred.
	            mDrawerToggle.syncState();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        // Passes configuration changes on, so the drawer toggle can update its indicator.
	        mDrawerToggle.onConfigurationChanged(newConfig);
   }

    /**
     * Back first undoes a title filter; otherwise it walks up through prev: a non-empty uri is
     * browsed, the empty-uri marker returns to the sources list, and without prev the activity
     * closes.
     */
    @Override
    public void onBackPressed() {
    	if(remove==true){
     	   remove=false;
   	    	   search.setBackgroundResource(R.drawable.ic_search);
   	    	   e_search.setText("");
     	    	   if(data!=null) {
     	    		   // Same restore as the clear branch of the search button, with the full-list
     	    		   // click handler that also covers untyped source rows.
     	    		   listAdapter = new MyJSONArrayAdapter_datbase_1_library(Datbase_first_activity_1_new.this,height_, data);
     	    		   InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
     	    		   imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
     	    		   mainListView.setAdapter(listAdapter);
     	    		   mainListView.setOnItemClickListener(new OnItemClickListener(){
     	    			   @Override
     	    			   public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
     	    				   JSONObject line;
     	    				   JSONObject function_browseLibrary = null;
     	    				   String type= null;
    	    					String uri=null;
    	    					String title=null;
    	    					String service=null;
    	    					JSONObject function_add_play = null;
     	    				   try { line = data.getJSONObject(pos);
    	    					if(line.isNull("type")==false) {
    	    						type = line.getString("type");
    	    					} 
    	    					if(line.isNull("uri")==false) {
    	    						uri = line.getString("uri");
    	    					}
    	    					if(line.isNull("title")==false) {
    	    						title = line.getString("title");
    	    					}
    	    					if(line.isNull("service")==false) {
    	    						service = line.getString("service");
    	    					}
    	    					if((type!=null) && ((type.compareTo("folder")!=0) && (type.compareTo("playlist")!=0))){
    	    						function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
    	    					}
    	    					else if(((type!=null) && (type.compareTo("folder")==0)) || ((type!=null) && (type.compareTo("playlist")==0))){
    	    						function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
    	    					}
    	    					else if(type == null){
     	    						if((uri!=null) && (uri.compareTo("playlists")==0)) {
     	    							prev = new JSONObject("{\"uri\":\"\"}");
     	    							getActionBar().setTitle("Playlists");
     								} else if(((uri!=null) && (uri.compareTo("Last_100")==0)) || ((uri!=null) && (uri.compareTo("artists://")==0)) || ((uri!=null) && (uri.compareTo("albums://")==0))) {
     									prev=new JSONObject("{\"uri\":\"\"}");
     								}
     	    						function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
     	    					}
     	    				} catch (JSONException e) {
    	    					Log.e("log_tag", "2 - error on JSON function_browseLibrary:"+e);
    	    					e.printStackTrace();
    	    				}
    	    				if(function_browseLibrary!=null) {
    	    					if(uri.compareTo("albums://")==0){
    	        	    		Intent intent_album = new Intent(Datbase_first_activity_1_new.this,Datbase_album_activity_1_new_grid.class);
    	        	    		intent_album.putExtra("ip", ip_str);
    	        				intent_album.putExtra("songid", songid);
    	        				startActivity(intent_album);
    	    					}
    	    					else if(uri.compareTo("artists://")==0){
    	    						Intent intent_artist = new Intent(Datbase_first_activity_1_new.this,Datbase_artist_activity_1_new_grid.class);
    	        	    			intent_artist.putExtra("ip", ip_str);
    	        					intent_artist.putExtra("songid", songid);
    	        					startActivity(intent_artist); 
    	    					} 
    	    					else if(uri.compareTo("Last_100")==0){
    	    						Intent intent_last100 = new Intent(Datbase_first_activity_1_new.this,Datbase_last100_listsong_activity_1_new.class);
    				    			intent_last100.putExtra("ip", ip_str);
    	    						intent_last100.putExtra("songid", songid);
    	    						startActivity(intent_last100); 
    	    					} 
    	    					else if(uri.compareTo("radio")==0){
    	    						Intent intent_last100 = new Intent(Datbase_first_activity_1_new.this,Webradio_first_activity_1_new.class);
    	    						intent_last100.putExtra("ip", ip_str);
    							    intent_last100.putExtra("songid", songid);
    							    startActivity(intent_last100);
    	    					} else {
    	    						msocket.attemptSend("browseLibrary", function_browseLibrary);
    	    					}
    							}
    					        else if(function_add_play!=null) {
    					    		new sendaddplay().execute(function_add_play);	   	    		
    							}
     	    			   }
     	    		   });
     	    	   	}
     	  } else{
    	// Example: inside a folder whose navigation.prev uri is "music-library", back sends
    	// browseLibrary with that uri, and the prev in the reply becomes the next step back.
    	JSONObject function_browseLibrary=null;
		String uri_prev=null;
		try {
			if((prev!=null) && (prev.isNull("uri")==false)) {
				uri_prev=prev.getString("uri");
			}if((uri_prev!=null) && (uri_prev.compareTo("")!=0))
				function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri_prev));
		} catch (JSONException e) {
			Log.e("log_tag", "1 - error on JSON function_browseLibrary:"+e);  
			e.printStackTrace();
		}
		if(function_browseLibrary!=null) {
			msocket.attemptSend("browseLibrary", function_browseLibrary);
			// Going back to "playlists" sets prev to the marker at once, so the next back lands on
			// the sources list even before the reply arrives.
			if(uri_prev.compareTo("playlists")==0) {
				try {
					prev=new JSONObject("{\"uri\":\"\"}");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else if((uri_prev!=null) && (uri_prev.compareTo("")==0)) {
			if(remove==true){ 
				remove=false;
    			search.setBackgroundResource(R.drawable.ic_search);
    			e_search.setText("");
			}
			prev=null;			
			msocket.attemptSend("getBrowseSources");
		}
		else {
			// Reached when prev is null or has no uri, which is the case on the sources list.
			super.onBackPressed();
		}
		    }        
    }
    /**
     * Filters the raw source list in data, replaces data with the kept entries and shows them with
     * the sources adapter; with data null it only logs and shows the no_reach_off toast.
     */
    private void Set_BrowseSources() {
		if(data!=null) {
			getActionBar().setTitle(this.mdrawertitles[2]);
			JSONArray Njarray= new JSONArray();	
	    	int i=0;
			try {
				while(i<data.length()) {
						// Drops entries whose uri or name matches one of a fixed set of values.
						// The catch sits outside the loop, so an entry missing uri or name ends
						// the scan, and only the entries kept up to that point are shown.
						if((data.getJSONObject(i).getString("uri").compareTo("radio")!=0) && (data.getJSONObject(i).getString("uri").compareTo("upnp")!=0) && (data.getJSONObject(i).getString("uri").compareTo("genres://")!=0) && (data.getJSONObject(i).getString("uri").compareTo("favourites")!=0) && (data.getJSONObject(i).getString("uri").compareTo("youtube")!=0)) {
						    if((data.getJSONObject(i).getString("name").compareTo("Media Servers")!=0) && (data.getJSONObject(i).getString("name").compareTo("LastFM")!=0) && (data.getJSONObject(i).getString("name").compareTo("Personal Radio")!=0) && (data.getJSONObject(i).getString("name").compareTo("Loopback")!=0) && (data.getJSONObject(i).getString("name").compareTo("Pandora Radio")!=0) && (data.getJSONObject(i).getString("name").compareTo("Radio Nowy Swiat")!=0) && (data.getJSONObject(i).getString("name").compareTo("QOBUZ")!=0) && (data.getJSONObject(i).getString("name").compareTo("TIDAL")!=0)) {
								Njarray.put(data.get(i));				    	   	 
							}
				    	}
					i++;
				} }catch (Exception e) {
					e.printStackTrace();
				}
		// data now holds only the shown entries, so click positions index the same array the
		// adapter displays.
		data=Njarray;
		listAdapter_sources = new MyJSONArrayAdapter_datbase_1_sources(Datbase_first_activity_1_new.this, height_, data);
		mainListView.setAdapter(listAdapter_sources);	
		mainListView.setOnItemClickListener(new OnItemClickListener(){
 		  @Override
		   public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
 			JSONObject line;
 			JSONObject function_browseLibrary = null;
 			String uri=null;
 				try { line = data.getJSONObject(pos);
 				if(line.isNull("uri")==false) {
 						uri = line.getString("uri");
 					}
 						if(uri.compareTo("playlists")==0) {
 								prev = new JSONObject("{\"uri\":\"\"}");
 								getActionBar().setTitle("Playlists");
 							} else if((uri.compareTo("Last_100")==0) || (uri.compareTo("artists://")==0) || (uri.compareTo("albums://")==0)) {
 								prev = new JSONObject("{\"uri\":\"\"}");
 							}
 					function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
 				} catch (JSONException e) {
 					Log.e("log_tag", "6 - error on JSON function_browseLibrary:"+e);
 					e.printStackTrace();
 				}
 				if(function_browseLibrary!=null) {
 					if(uri.compareTo("albums://")==0){
 					Intent intent_album = new Intent(Datbase_first_activity_1_new.this,Datbase_album_activity_1_new_grid.class);
 					intent_album.putExtra("ip", ip_str);
 					intent_album.putExtra("songid", songid);
 					startActivity(intent_album);
 					}
 					else if(uri.compareTo("artists://")==0){
 						Intent intent_artist = new Intent(Datbase_first_activity_1_new.this,Datbase_artist_activity_1_new_grid.class);
 						intent_artist.putExtra("ip", ip_str);
 						intent_artist.putExtra("songid", songid);
 						startActivity(intent_artist); 
 					} 
 					else if(uri.compareTo("Last_100")==0){
 						Intent intent_last100 = new Intent(Datbase_first_activity_1_new.this,Datbase_last100_listsong_activity_1_new.class);
 						intent_last100.putExtra("ip", ip_str);
 						intent_last100.putExtra("songid", songid);
 						startActivity(intent_last100); 
 					} 
 					else if(uri.compareTo("radio")==0){
 						Intent intent_last100 = new Intent(Datbase_first_activity_1_new.this,Webradio_first_activity_1_new.class);
 						intent_last100.putExtra("ip", ip_str);
 					    intent_last100.putExtra("songid", songid);
 					    startActivity(intent_last100);
 					} else {
 						msocket.attemptSend("browseLibrary", function_browseLibrary);
 						}
 					}
 	    		   }
 	    		   });
		// A long click opens the album and artist grids or browses like a click, but leaves prev
		// unchanged; its result comes from onLongListItemClick.
		mainListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				JSONObject function_browseLibrary = null;
				String uri=null;
				try { JSONObject line = data.getJSONObject(pos);
				if((line!=null) && (line.isNull("uri")==false)) {
					uri = line.getString("uri");
				}
				function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
			} catch (JSONException e) {
				Log.e("log_tag", "7 - error on JSON function_browseLibrary:"+e);
				e.printStackTrace();
				}
				if(function_browseLibrary!=null) {
					if((uri!=null) && (uri.compareTo("albums://")==0)){
	    					Intent intent_album = new Intent(Datbase_first_activity_1_new.this,Datbase_album_activity_1_new_grid.class);
	    					intent_album.putExtra("ip", ip_str);
	    					intent_album.putExtra("songid", songid);
	    					startActivity(intent_album);
					}
						else if((uri!=null) && (uri.compareTo("artists://")==0)){
	    						Intent intent_artist = new Intent(Datbase_first_activity_1_new.this,Datbase_artist_activity_1_new_grid.class);
	    						intent_artist.putExtra("ip", ip_str);
	    						intent_artist.putExtra("songid", songid);
	    						startActivity(intent_artist); 
	    					} else {
	    						msocket.attemptSend("browseLibrary", function_browseLibrary);
	    					}
					}
				return onLongListItemClick(v, pos, id);
			}
		});
        // Saved after the rebuild, so onResume restores this list view state instead of requesting
        // the sources again.
        state = mainListView.onSaveInstanceState();
		}else {
			Log.i("log_tag", "[DatBase sources] data====null"); 
			Toast toast_err = Toast.makeText(this, R.string.no_reach_off, Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
			toast_err.setDuration(Toast.LENGTH_SHORT);  
		   	toast_err.show();
		}
	}
    
    /**
     * Shows data with the library adapter and titles the bar from prev: playlists, music-library
     * and Last_100 get fixed titles, and any other prev keeps the current title.
     */
    private void Set_BrowseLibrary() {
		if(data!=null) {
			try {
				if((prev!=null) && (prev.getString("uri").compareTo("playlists")==0)) {
					getActionBar().setTitle("Playlists");
				} else if((prev!=null) && (prev.getString("uri").compareTo("music-library")==0)) {
					getActionBar().setTitle("Database");
				} else if((prev!=null) && (prev.getString("uri").compareTo("Last_100")==0)) {
					getActionBar().setTitle("Last 100");
				}
				// If prev has no uri, getString throws before this line, and the previously built
				// listAdapter is attached again.
				listAdapter = new MyJSONArrayAdapter_datbase_1_library(Datbase_first_activity_1_new.this,height_, data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			} 
			mainListView.setAdapter(listAdapter);	
			mainListView.setOnItemClickListener(new OnItemClickListener(){
	    			   @Override
	    			   public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
	    				   JSONObject line;
	    				   JSONObject function_browseLibrary = null;
	    				   String type= null;
    					String uri=null;
    					String title=null;
    					String service=null;
    					JSONObject function_add_play = null;
	    				   try { line = data.getJSONObject(pos);
    					if(line.isNull("type")==false) {
    						type = line.getString("type");
    					} 
    					if(line.isNull("uri")==false) {
    						uri = line.getString("uri");
    					}
    					if(line.isNull("title")==false) {
    						title = line.getString("title");
    					}
    					if(line.isNull("service")==false) {
    						service = line.getString("service");
    					}
    					// remdisk joins folder and playlist as browsable types here; other typed
    					// rows are played, and rows without a type do nothing.
    					if((type!=null) && ((type.compareTo("folder")!=0) && (type.compareTo("playlist")!=0) && (type.compareTo("remdisk")!=0))){
    						function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
    					}
    					else if((type!=null) && ((type.compareTo("folder")==0) || (type.compareTo("playlist")==0) || (type.compareTo("remdisk")==0))){
    						function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
    					}
    				} catch (JSONException e) {
    					Log.e("log_tag", "8 - error on JSON function_browseLibrary:"+e);
    					e.printStackTrace();
    				}
    				if(function_browseLibrary!=null) {
    					if(uri.compareTo("albums://")==0){
        	    		Intent intent_album = new Intent(Datbase_first_activity_1_new.this,Datbase_album_activity_1_new_grid.class);
        	    		intent_album.putExtra("ip", ip_str);
        				intent_album.putExtra("songid", songid);
        				startActivity(intent_album);
     					}
    					else if(uri.compareTo("artists://")==0){
    						Intent intent_artist = new Intent(Datbase_first_activity_1_new.this,Datbase_artist_activity_1_new_grid.class);
        	    			intent_artist.putExtra("ip", ip_str);
        					intent_artist.putExtra("songid", songid);
        					startActivity(intent_artist); 
    					} 
    					else if((uri.length()>10) && (uri.substring(0, 10).compareTo("playlists/")==0)){
    						Intent intent_playlist = new Intent(Datbase_first_activity_1_new.this,Datbase_Playlist_listsong_activity_1_new.class);
    				    	intent_playlist.putExtra("ip", ip_str);
    	    				intent_playlist.putExtra("songid", songid);
				    	    intent_playlist.putExtra("uri_to_pass", uri); 
	    		    		startActivity(intent_playlist); 
    					}
    					else {
    						msocket.attemptSend("browseLibrary", function_browseLibrary);
  						}
    					}
   					    else if(function_add_play!=null) {
   					    		new sendaddplay().execute(function_add_play);
    					}
	    			   }
	    		   });
			// Same dispatch as a click, except that a playlist row asks for confirmation and then
			// deletes the playlist named by its title.
			mainListView.setOnItemLongClickListener(new OnItemLongClickListener()
			{ 
				@Override
				public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
					JSONObject function_browseLibrary = null;
					
					String type= null;
					String uri=null;
					String title=null;
					String service=null;
					JSONObject function_add_play = null;
						try { JSONObject line = data.getJSONObject(pos);
						if(line.isNull("type")==false) {
							type = line.getString("type");
						} 
						if(line.isNull("uri")==false) {
							uri = line.getString("uri");
						}
						if(line.isNull("title")==false) {
							title = line.getString("title");
						}
						if(line.isNull("service")==false) {
							service = line.getString("service");
						}
						if((type!=null) && ((type.compareTo("folder")!=0) && (type.compareTo("playlist")!=0) && (type.compareTo("remdisk")!=0))){
							function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
						}
						else if((type!=null) && ((type.compareTo("folder")==0) || (type.compareTo("playlist")==0) || (type.compareTo("remdisk")==0))){
							function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
						}
					} catch (JSONException e) {
						Log.e("log_tag", "9 - error on JSON function_browseLibrary:"+e);
						e.printStackTrace();
					}
					if(function_browseLibrary!=null) {
						if(uri.compareTo("albums://")==0){
						Intent intent_album = new Intent(Datbase_first_activity_1_new.this,Datbase_album_activity_1_new_grid.class);
				    					intent_album.putExtra("ip", ip_str);
				    					intent_album.putExtra("songid", songid);
				    					startActivity(intent_album);
						}
							else if(uri.compareTo("artists://")==0){
		    						Intent intent_artist = new Intent(Datbase_first_activity_1_new.this,Datbase_artist_activity_1_new_grid.class);
		    						intent_artist.putExtra("ip", ip_str);
		    						intent_artist.putExtra("songid", songid);
		    						startActivity(intent_artist); 
		    					} 
							else if((uri.length()>10) && (uri.substring(0, 10).compareTo("playlists/")==0)){
								// long click on a playlist asks whether to delete it
								String msg=getString(R.string.really_remove_playlist);
								// Copied into a final local so the dialog callback can send it.
								final String title_f=title;
							 	new AlertDialog.Builder(Datbase_first_activity_1_new.this)
							 	.setIcon(android.R.drawable.ic_dialog_alert)
							 	.setCancelable(false)
							 	.setTitle(R.string.quit_title)
							 	.setMessage(msg)
							 	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							 	public void onClick(DialogInterface dialog, int id) {
							 		// Like onResume, rebuilds the socket if it was closed and
							 		// waits up to about 3 seconds before sending.
							 		if(socket_connected==false) {
										String server_url= "http://"+ip_str+":3000";
										if(msocket!=null)
											msocket.Close_volumio_ms();
										msocket=new Volumio_ms(server_url);
										msocket.mSocket.on("connect", new Emitter.Listener() {			
											@Override	
											public void call(Object... args) {
												socket_connected=true;
											}
										});
									}
									int timer_socket=0;
									boolean exit=false;
									while((exit==false) && (socket_connected==false)) {
										try {
											Thread.sleep(100);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
										timer_socket+=100;
										if(timer_socket>3000) {
											exit=true;
										}
									}
								// deletePlaylist takes the playlist's title as its name field.
								JSONObject function_delete_pl = null;
									try { function_delete_pl = new JSONObject().put("name", title_f); } 
									catch (JSONException e) { e.printStackTrace(); } 
								msocket.attemptSend("deletePlaylist",function_delete_pl);
							    // One-shot handler: the first pushToastMessage removes all
							    // pushToastMessage handlers, shows the server's message or the
							    // default text when it has none, and browses playlists again so
							    // the list reflects the deletion.
							    msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {							    												
									@Override	
									public void call(Object... args) {
										JSONObject all=(JSONObject) args[0];
										String message="Playlist Deleted!";
										try {
											message=all.getString("message");
										} catch (JSONException e) {
											e.printStackTrace();
											}
										msocket.mSocket.off("pushToastMessage");
										final String message_f=message;
			  		    		   		runOnUiThread(new Runnable() { 
			  		    		   			public void run() {
			  		    		   				Toast toast_ok = Toast.makeText(Datbase_first_activity_1_new.this, message_f, Toast.LENGTH_SHORT);
			  		    		   				toast_ok.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
			  		    		   				toast_ok.setDuration(Toast.LENGTH_SHORT);  
			  		    		   				toast_ok.show(); 
			  		    		   				try { msocket.attemptSend("browseLibrary", new JSONObject().put("uri", "playlists")); } catch (JSONException e) { e.printStackTrace(); }
			  		    		   			}
			  		    		   		});
									}
								});
							 	}}).setNegativeButton(R.string.no, null).show();
							}
    						else {
    							msocket.attemptSend("browseLibrary", function_browseLibrary);
    							}
    				}
				    else if(function_add_play!=null) {
				    	new sendaddplay().execute(function_add_play);
				    }
				return onLongListItemClick(v, pos, id);
		    }
			});     				 
			state = mainListView.onSaveInstanceState();
		} else {
			Log.i("log_tag", "[DatBase Library] data====null");
			Toast toast_err = Toast.makeText(this, R.string.no_reach_off, Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
			toast_err.setDuration(Toast.LENGTH_SHORT);
			toast_err.show();
		}
	}
  
    /**
     * Sends enqueue with the given name and shows R.string.add on the next pushQueue; that handler
     * removes every pushQueue handler when it runs, so one reply answers all pending calls. A null
     * name is sent as the text "null".
     */
    public void enqueue_pl(String title) {
	 JSONObject function_addpl = null;
	 try { function_addpl = new JSONObject().put("name", String.valueOf(title)); } 
	 catch (JSONException e) {
		 Log.e("log_tag", "MyJSONArray datbase library - error on JSON function_add_song:"+e);
		 	e.printStackTrace(); } 
	 if(function_addpl!=null)
		 msocket.attemptSend("enqueue",function_addpl); 				
 	 else
 		 Log.e("log_tag", "MyJSONArray datbase library - function_addpl IS NULL");
	
	 msocket.mSocket.on("pushQueue", new Emitter.Listener() {
		@Override	
		public void call(Object... args) {
			msocket.mSocket.off("pushQueue");
	 		runOnUiThread(new Runnable() { 
	 			public void run() {
	 				Toast toast_err = Toast.makeText(Datbase_first_activity_1_new.this, R.string.add, Toast.LENGTH_SHORT);
        			toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
        			toast_err.setDuration(Toast.LENGTH_SHORT);
        			toast_err.show();
	 			}});}});                	    	 	   		 	  		
  }
	
    public void check_volume() {
  		// getState's answer comes back as pushState and is read by the pushState handlers
  		// registered on this socket.
  		msocket.attemptSend("getState");
	}																			

    private void SetVolumeLevel(int progress) {
		// Sends the level as the integer argument of the volume event.
		msocket.attemptSend("volume" , progress);
	}

	/**
	 * Volume keys are consumed here and drive the server volume instead of the device's: each key
	 * down, auto-repeats included, moves volume_ok by volume_step within 0..100, and the key up
	 * sends the result if no earlier send is waiting for pushState. Example: at 98 with step 5,
	 * one press gives 100 and the release sends 100.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean res;
		final int action = event.getAction();
		final int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP) {
				// Levels outside 0..100, which only a pushState reply could set, are not sent.
				if ((volume_ok >= 0) && (volume_ok <= 100)) {
					if(dontclick==false) {
						dontclick=true;
						SetVolumeLevel(volume_ok);
					}
				}
			}
			if (action == KeyEvent.ACTION_DOWN) {
					volume_ok += volume_step;
					if(volume_ok>100)
						volume_ok=100;
			}
			res = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_UP) {
				if ((volume_ok >= 0) && (volume_ok <= 100)) {
					if(dontclick==false) {
						dontclick=true;
						SetVolumeLevel(volume_ok);
					}
				}
			}
			if (action == KeyEvent.ACTION_DOWN) {
					volume_ok -= volume_step;
					if(volume_ok<0)
						volume_ok=0;
			}
			res = true;
			break;
		default:
			res = super.dispatchKeyEvent(event);
		}
		return res;
	}
	@Override
	protected void onDestroy() {
	if(msocket!=null){
		// Resetting socket_connected makes the next onResume build a new socket.
		msocket.Close_volumio_ms();
		socket_connected=false;
		}
		Log.i("log_tag", "Datbase OnDestroy - Closed and Socket Destroyed!");
		super.onDestroy();
	}

	@Override
	protected void onStop() {
	// Closing here as well keeps the socket down while the activity is not visible; onResume
	// reconnects on return.
	if(msocket!=null) {
		msocket.Close_volumio_ms();
		socket_connected=false;
	}
		Log.i("log_tag", "[Database] onStop - App stopped - Socket Destroyed");
		super.onStop();
	}
	/**
	 * Shows the spinner, sends addPlay from a background thread, then waits for a pushState with
	 * status play to hide the spinner and open the player.
	 */
	private class sendaddplay extends AsyncTask<JSONObject, Void, String> {
		protected void onPreExecute() {
			myProgressBar = (ProgressBar) findViewById(R.id.progressBar_db);
			// Applies a fixed tint to the spinner drawable before showing it.
			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(JSONObject... args) {
			JSONObject function_addplay = args[0];
			Log.e("log_tag","Started SendAddPlay pos: " +function_addplay);
			String res=null;
			if(function_addplay!=null){
				// The result is "true" whenever an object was given; the send reports nothing back
				// here.
				msocket.attemptSend("addPlay" , function_addplay);
				Log.i("log_tag","1 - Playlist play sent");
				res="true";
			} else { Log.e("log_tag","JSON function to function_addplay is null!"); }
			return res;
		}
		protected void onPostExecute(String result ) {	
			if(result!=null) {
				Log.e("log_tag", "postexecute - pos!=0: "+result);
				// Stays registered until a play status arrives or reading the status fails;
				// off("pushState") with no listener removes every pushState handler, the volume
				// one included, until onResume registers it again.
				msocket.mSocket.on("pushState", new Emitter.Listener() {
					@Override
					public void call(Object... args) {
						dontclick=false;
						JSONObject object= (JSONObject) args[0];
						try { 
							// States other than play are ignored, so the spinner stays visible
							// until playback starts.
							if(object.getString("status").compareTo("play")==0) {	
					    		runOnUiThread(new Runnable() {						
									public void run() { 								
					    				myProgressBar.setVisibility(View.GONE);
									}													
								});					
								Intent intent = new Intent(Datbase_first_activity_1_new.this, Player_activity_1_new.class);
								intent.putExtra("ip", ip_str);
								intent.putExtra("new_pb", -1);
								msocket.mSocket.off("pushState");
								startActivity(intent);
							}
						} catch (JSONException e) {
							Log.e("log_tag", "1 - Error on sending \"addPlay\" command: "+e);
							msocket.mSocket.off("pushState");
							e.printStackTrace();
						}
					}
				});
			} else {
			        // Reached only when the task was given null: the spinner is hidden and the
			        // no_reach_off toast shown.
			        runOnUiThread(new Runnable() {						
						public void run() {
							myProgressBar.setVisibility(View.GONE);
							Toast toast_err = Toast.makeText(Datbase_first_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
        	    			toast_err.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
        					toast_err.show();						
						}													
					});		
			}									
		}			
	}

	/**
	 * true when the Wi-Fi network reports connected or the supplicant state maps to
	 * OBTAINING_IPADDR, so a device still getting an address is let through; an exception in the
	 * ConnectivityManager lookup gives false.
	 */
	private boolean netCheckin() {
	    // check the Wi-Fi connection state
	    WifiManager m = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        SupplicantState s = m.getConnectionInfo().getSupplicantState();
        DetailedState state = WifiInfo.getDetailedStateOf(s);
        try {
            ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (mWifi.isConnected() || (state == DetailedState.OBTAINING_IPADDR)) {
            	return true;	
            }
            else
            	return false;
        } catch (Exception e) {	return false; }            
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes to onTouchEvent first, so swipes are seen even when the list consumes
		// the event.
		onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// the event following a swipe is only passed on
	    if(swapped == true) {
	    	// Activity.dispatchTouchEvent calls onTouchEvent again when no view consumes the
	    	// event, so the same ACTION_UP can arrive twice; the flag keeps that second delivery
	    	// from starting a second activity.
	    	swapped = false;
	    	return super.onTouchEvent(event);
	    }
	    switch(event.getAction()) { 
	        case MotionEvent.ACTION_DOWN:
	            x1 = event.getX();
	            break;
	        case MotionEvent.ACTION_UP:
	            x2 = event.getX();
	            // A finger moving right more than 500 opens the playlist and moving left the web
	            // radio: down at x=100 and up at x=700 gives deltaX 600, so startPlaylist runs.
	            float deltaX = x2 - x1;
	            float deltaXr = x1 - x2;
	            if (deltaX > MIN_DISTANCE) {
	            	startPlaylist(1);
	            	swapped = true;
	            }else if (deltaXr > MIN_DISTANCE) {
	            	startWebRadio(3);
	            	swapped = true;
	            }
	            break;
        }
	    return super.onTouchEvent(event);
	}
}
