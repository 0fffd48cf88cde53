/*
 * Shows one server library listing in a list and lets the user filter it, open entries, queue or
 * play them, jump to other screens from a side drawer, and change the server volume with the
 * hardware volume keys. onCreate reads the intent extras, opens a Volumio_ms socket to port 3000
 * of the given host, waits briefly for it to connect, and wires the search button and the Enter
 * key. onResume checks Wi-Fi, reconnects if needed, asks for the listing at uri_to_pass, and
 * registers the pushBrowseLibrary handler, which stores the reply items in data and calls
 * Set_BrowseLibrary on the UI thread to rebuild the adapter and click handlers. The field data is
 * the unfiltered source for every list shown, remove marks that a filter is on screen, and
 * volume_ok with dontclick links volume key presses to pushState replies. onStop and onDestroy
 * close the socket and clear socket_connected so the next onResume opens a new one.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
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
 * Its fields are shared between the lifecycle callbacks, the click listeners on the UI thread and
 * the socket listeners, which run on the socket's own thread and hand UI work back through
 * runOnUiThread.
 */
public class Datbase_Playlist_listsong_activity_1_new extends Activity {
	
	//drawer options
    private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Drawer labels from R.array.drawer_list; selectItem indexes this array by the clicked
	 * position, so the array order has to match the switch cases 0 to 11 there.
	 */
	private String[] mdrawertitles;
    private Drawer_ListAdapter listAdapter_drawer;
    /**
     * Last title passed to the setTitle override, which also pushes it to the action bar.
     */
    private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	
	//list objects
 	private ListView mainListView ;  
	/**
	 * Rebuilt each time the list content changes, over either the full data array or a filtered
	 * copy, and always sized with height_.
	 */
	private MyJSONArrayAdapter_datbase_1_library_playlists listAdapter;
	private MyJSONArrayAdapter_datbase_1_sources listAdapter_sources;
	/**
	 * Items array from the most recent pushBrowseLibrary reply that carried one; search filtering
	 * always starts from this full array, never from a filtered result.
	 */
	JSONArray data;
	//ProgressBar
	ProgressBar myProgressBar = null;
	
    /**
     * Scroll state of mainListView saved at the end of Set_BrowseLibrary; while it is non-null,
     * onResume restores it instead of asking the server for the listing again.
     */
    Parcelable state; 

	/**
	 * Row height in pixels handed to the list adapter, one eighth of the screen width in portrait
	 * or of the height in landscape; it stays 0 if the orientation is neither.
	 */
	int height_;
	/**
	 * Taken from the "songid" extra (0 when absent) and passed unchanged to every activity this
	 * one starts.
	 */
	int songid=0;
	
	
    EditText e_search;
	String ip_str;
	Button back;
    /**
     * True while a filtered list is on screen; the search button then shows the remove icon, and
     * its next press restores the full data list.
     */
    boolean remove=false;

    Button search;
    boolean albums=false;
    boolean artists=false;
    boolean files=true;
    
    /**
     * Set when a volume key release sends a volume command and cleared by every pushState reply,
     * so only one volume send goes out until the server answers.
     */
    boolean dontclick=false;    
    
    //socket section
    volatile boolean socket_connected=false;

    
  	//Volumio section
    Volumio_ms msocket=null;
	/**
	 * Read from PREFS_CURRENT in onCreate; null when that key was never stored.
	 */
	String room_curr="";
	/**
	 * Uri used in the first browseLibrary request of onResume; if the extra is missing,
	 * String.valueOf turns the null into the text "null" in that request.
	 */
	String uri_to_pass;
	/**
	 * Local copy of the server volume on a 0 to 100 scale, set from pushState replies and stepped
	 * by the volume keys before being sent.
	 */
	int volume_ok=0;
  	
  	
  	//previous navigation entry
  	JSONObject prev=null;

  	
    //Database
  	SharedPreferences pref;  //pref used to store stuff
    /**
     * Name of the private preferences file that holds the keys declared below.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String PREFS_CURRENT = "prefsCurrent";    
    public static final String PREFS_IP_ARRAY = "prefsIparray";  
    public static final String PREFS_IP1 = "prefsIp1";
    public static final String PREFS_IP2 = "prefsIp2";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_IP4 = "prefsIp4";
    public static final String PREFS_IP5 = "prefsIp5";
	
	//volume_up volume_down
    public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";  
    /**
     * Amount each volume key press adds or removes, reloaded from PREFS_VOLUME_STEP in every
     * onResume with a default of 1.
     */
    int volume_step=1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.e("log_tag", "OnCREATE PLaylist slit of playlists");
        
	    // The layout must contain drawer_layout, left_drawer, search, e_search and mainListView,
	    // since those ids are looked up and used below without null checks.
	    setContentView(R.layout.database_activity_drawer);
	          
	    // Keeps the soft keyboard closed when the screen opens, even though e_search asks for
	    // focus at the end of onCreate.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        
        //get intent parameters---------------------------------
		Bundle extras = getIntent().getExtras(); 
		// Without extras, ip_str, songid and uri_to_pass keep their field defaults.
		if (extras != null)
		{
			ip_str=extras.getString("ip");		
			songid=extras.getInt("songid");
			uri_to_pass=extras.getString("uri_to_pass");
		}
        //--------------------------------
        
        //set the list item height from the screen size
		Display display = getWindowManager().getDefaultDisplay(); 
		int width=display.getWidth();
		int height=display.getHeight();
		
		// Example: a 1080 x 1920 screen in portrait gives height_ = 1080 / 8 = 135 pixels; in
		// landscape (1920 x 1080) it gives 1080 / 8 = 135 as well.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{height_=width/8;}
		else if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{height_=height/8;}
		//------------------------------------------------
		
        //Set the action bar icon
        getActionBar().setIcon(R.drawable.logo);
        //--------------------------------------------          


	    //open socket section
        if(socket_connected==false)
        {
        	// Always port 3000 over http on the host from the intent.
        	String server_url="http://"+ip_str+":3000";
	        // The EVENT_CONNECT listener only flips socket_connected; the polling loop below is
	        // what waits on that flag.
	        msocket=new Volumio_ms(server_url);
			
			//receiving writing section------------------------
			msocket.mSocket.on(io.socket.client.Socket.EVENT_CONNECT,new Emitter.Listener() {
				
				@Override
				public void call(Object... args) {
					// Runs on the socket thread; the field is volatile so the waiting loop on the
					// calling thread sees the change.
					socket_connected=true;
				}
			});
        } 
		
      	//wait up to 3 seconds for the socket to connect----------------------------
		int timer_socket=0;
      	// Polls every 100 ms and stops once the socket reports connected or the counter passes
      	// 3000; the loop exits after 31 sleeps (3100 ms) at most, and the calling thread is
      	// blocked for that time.
      	boolean exit=false;
      	while (exit==false && socket_connected==false){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Counts nominal sleep time rather than wall time, so an interrupted sleep still adds
			// 100.
			timer_socket+=100;
			if(timer_socket>3000)
				exit=true;
 		}
      	//----------------------------------------------	  
				
		//Set the Drawer options and then the activity-----------------
	    //some initialisation  
        room_curr=pref.getString(PREFS_CURRENT, null);
	    
        // Loaded before the adapter and the toggle are built, because selectItem and setTitle read
        // it by index.
        mdrawertitles=getResources().getStringArray(R.array.drawer_list);					
        mTitle = mDrawerTitle = getTitle();
        // The action bar title is fixed to "Playlists" here and again in both drawer callbacks
        // below.
        getActionBar().setTitle("Playlists");
	    mDrawerLayout=(DrawerLayout) findViewById(R.id.drawer_layout);
	    mDrawerList=(ListView) findViewById(R.id.left_drawer);
	    //set the list_adapter for the drawer Options
	    listAdapter_drawer = new Drawer_ListAdapter(this, mdrawertitles);
	    mDrawerList.setAdapter(listAdapter_drawer);		

	    mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	    mTitle = mDrawerTitle = getTitle();
	    //define drawer toggle
	    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.about){
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getActionBar().setTitle("Playlists");
                invalidateOptionsMenu();
            }
	        
	        public void onDrawerOpened(View drawerView) {
                 super.onDrawerOpened(drawerView);
                 getActionBar().setTitle("Playlists");
                 invalidateOptionsMenu();
             }
	    };	        
        mDrawerLayout.setDrawerListener(mDrawerToggle);        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
	    //save the IP into SharedPreferences--------------  
        SharedPreferences.Editor editor_name = pref.edit();
		editor_name.putString(PREFS_IP_ARRAY, ip_str);
		editor_name.commit();  
        //-------------------------------------------------------
	    
	    //assign ui components----------------
        search=(Button)this.findViewById(R.id.search);
        e_search=(EditText)this.findViewById(R.id.e_search);
        mainListView = (ListView)  this.findViewById( R.id.mainListView );  
        // At most one row of the main list can be checked at a time.
        mainListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
      	//-----------------------------------
        
                     
        //-----------------------------------
        check_volume(); 
	
 		//receive writing section
 		msocket.mSocket.on("pushState", new Emitter.Listener() {
 			@Override
 			public void call(Object... args) {
 				dontclick=false;
 				JSONObject reply = (JSONObject) args[0];		        	            
 				try {
 					if(reply.isNull("volume")==false){
 						String volume_str = reply.getString("volume");	
 						if(volume_str!=null && volume_str.compareTo("")!=0){
 							volume_ok=Integer.parseInt(volume_str);
 						}
 					}        			
 				}catch (JSONException e) {
 					Log.e("log_tag", "Error on sending \"getState\" command: "+e);
  					e.printStackTrace();
  					// The toast is posted to the UI thread because this callback runs on the
  					// socket thread.
  					runOnUiThread(new Runnable() {
 						@Override
 						public void run() {  									
 							Toast toast_err = Toast.makeText(Datbase_Playlist_listsong_activity_1_new.this, 
 									R.string.no_reach_off, Toast.LENGTH_SHORT);
 			    			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);		    		
 				    		toast_err.show();
				    	} 								
			    	});
 				} 		                		                    
 			}
 		});
        
       /////////////////////////
             
    	if(state!=null)
    		mainListView.onRestoreInstanceState(state);
        
        // Consumes every long click through onLongListItemClick, which always returns true;
        // Set_BrowseLibrary later replaces this listener with one that acts on the row.
        mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
    			Log.e("log_tag", "LONG CLICK");
            	return onLongListItemClick(v, pos, id);
            }
           
        });
        
        //Button menu click section-----------------------
        
		//SEARCH BUTTON CLICK------------------------------
		search.setOnClickListener(new View.OnClickListener(){
			
			// The search button works as a toggle: in remove mode it clears the filter and shows
			// all of data again, otherwise it filters data by the typed text.
			public void onClick(View v)
			{							
  				String search_str=e_search.getText().toString();
  				// Leaving filter mode: reset the icon and the text, then rebuild the list from the
  				// full data array if one has arrived.
  				if(remove==true)
  				{
  					remove=false;
  					search.setBackgroundResource(R.drawable.ic_search);    
  					e_search.setText("");
                	//Populate the data array-----------------------------------------------
	  				if(data!=null)
	  				{

	  					// A new adapter over the full array; the click listener below must index
	  					// the same array so positions match rows.
	  					listAdapter = new MyJSONArrayAdapter_datbase_1_library_playlists(Datbase_Playlist_listsong_activity_1_new.this, height_, data);
	  					
	  					// Hides the soft keyboard opened by typing in e_search.
	  					final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	  					//hides the keyboard
	  					imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
	  					
	  					mainListView.setAdapter(listAdapter);
	  	        		
	  	        		//OnClick single-group
	  		        	mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	  		        		// Click handler for the unfiltered list: pos indexes data directly, in
	  		        		// the same row order the adapter shows.
	  		        		@Override
	  		                public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
	   		                	String type = null;
	  		                	String uri=null; 
	  		                	String title=null;
	  		                	String service=null;
	  		                	JSONObject function_browseLibrary=null;
	  		                	JSONObject function_add_play=null;      		                	
	  		                	try {
  								JSONObject line= data.getJSONObject(pos);
	  		                	if(line.isNull("type")==false)
	  		                		type = line.getString("type"); 
	  		                	if(line.isNull("uri")==false)
	  		                		uri = line.getString("uri"); 
	  		                	if(line.isNull("title")==false)
	  		                		title = line.getString("title"); 
	  		                	if(line.isNull("service")==false)
	  		                		service = line.getString("service"); 
	  		                	
	  		                	// Anything with a type other than folder or playlist becomes an
	  		                	// addPlay payload with uri, title and service; folder and playlist
	  		                	// become a browseLibrary payload with the uri only; a null type
	  		                	// builds neither and the click does nothing. Missing fields become
	  		                	// the text "null" through String.valueOf.
	  		                	if(type!=null && type.compareTo("folder")!=0 && type.compareTo("playlist")!=0)
	  		                		function_add_play=new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
	  		                	else if(type!=null && (type.compareTo("folder")==0 || type.compareTo("playlist")==0))
	  		        	   			function_browseLibrary=new JSONObject().put("uri", String.valueOf(uri));
	  		                	
	  		                	} catch (JSONException e) {
	  		    					Log.e("log_tag", "2 - error on JSON function_browseLibrary:"+e);
	  		    					e.printStackTrace();
	  		    				}  
	  		        	   			       	   			
			        	   		if(function_browseLibrary!=null)
			        	   		{
			        	   		    if(uri.compareTo("albums://") == 0)
			        	   		    {
			        	   		    	Intent intent_album = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
			        	   		    	intent_album.putExtra("ip", ip_str);
			        	   		    	intent_album.putExtra("songid", songid);	
			        	   		    	startActivity(intent_album);
			        	   		    }
			        	   		    else if(uri.compareTo("artists://") == 0) {
			        	   		    	Intent intent_artist = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
			        	   		    	intent_artist.putExtra("ip", ip_str);
			        	   		    	intent_artist.putExtra("songid", songid);	
			        	   		    	startActivity(intent_artist);
			        	   		    }  
			        	   		    else
			        	   		 		msocket.attemptSend("browseLibrary",function_browseLibrary);
								}
			        	   	    else if(function_add_play!=null)
			        	   	    {
			       	   				// Asks the server to play the item, then opens the player
			       	   				// screen with new_pb set to -1.
			       	   				msocket.attemptSend("addPlay", function_add_play);		 
				    	   			Intent intent = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Player_activity_1_new.class);
				    	   			intent.putExtra("ip", ip_str);
				    	   			intent.putExtra("new_pb", -1);			    	   			
				    				startActivity(intent);			        	   	    					
			        	   	    }
	  		                        		                    		                	
	  		                }              
	  		            });  		        	   					        			
	  				}
  				}
  				else
  				{
  	  				// An empty search text only shows the ins_txt toast; remove stays false and
  	  				// the list is left as it is.
  	  				if(search_str==null || search_str.compareTo("")==0)
  	  				{
  	  		  			Toast toast_err = Toast.makeText(Datbase_Playlist_listsong_activity_1_new.this, R.string.ins_txt, Toast.LENGTH_SHORT);
  	  	    				toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);		    		
  	  	  		   		
  	  	  		    		toast_err.setDuration(Toast.LENGTH_SHORT);
  	  	  		    		toast_err.show();
  	  				}
  	  				else
  	  				{
	  	  				//Populate the new_data array
	  	  				if(data!=null)
	  	  				{
	  	  					// Switches to filter mode before filtering, so the next button press
	  	  					// clears the filter.
	  	  					remove=true;
	  	  					search.setBackgroundResource(R.drawable.ic_remove);
	  	  					int len=data.length();
	  	  					
	  	  					int j=0;
	  	  					//--construct json array
	  	  					JSONArray new_data=new JSONArray();
	  	  					
	  	  					// Keeps each row whose title, artist or uri contains the search text,
	  	  					// ignoring case; e.g. "love" keeps a row titled "Lovely Day". j counts
	  	  					// the kept rows for the toast.
	  	  					for (int i=0;i<len;i++)
	  	  				    {
	  	  		                	String title=null; 
	  	  		                	String artist=null;
	  	  		                	String uri=null;
	  	  	 							// If getJSONObject throws, line stays null and no field is
	  	  	 							// set, so that row fails every test below and is skipped.
	  	  	 							JSONObject line= null;
	  										try {
	  											line = data.getJSONObject(i);
	  											if(line.isNull("title")==false)
	  					  	 					title = line.getString("title");
	  											if(line.isNull("artist")==false)
	  					  	 					artist = line.getString("artist");
	  											if(line.isNull("uri")==false)
	  					  	 					uri = line.getString("uri");
	  										} catch (JSONException e) {
	  											e.printStackTrace();
	  										}
	  									
	  									// && binds tighter than ||, so each null check guards only
	  									// its own contains call.
	  									if(title!=null && title.toLowerCase().contains(search_str.toLowerCase())||
	  											artist!=null && artist.toLowerCase().contains(search_str.toLowerCase()) ||
	  											uri!=null && uri.toLowerCase().contains(search_str.toLowerCase()))
	  									{
	  										// new_data receives the same JSONObject instances as
	  										// data, so both arrays share their rows.
	  										new_data.put(line);
	  										j++;
	  									}	  										
	  								}
	  				    			// Reports the match count, e.g. "found 3 songs" built from the
	  				    			// found and songs string resources around j.
	  				    			Toast toast_err = Toast.makeText(Datbase_Playlist_listsong_activity_1_new.this, 
	  				    					getString(R.string.found)+" "+j+" "+getString(R.string.songs), Toast.LENGTH_SHORT);
	  								toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);		    		
	  								toast_err.setDuration(Toast.LENGTH_SHORT);
	  								toast_err.show();		
	  	  				
	  	  							// The filtered adapter is built even when j is 0, which leaves
	  	  							// an empty list on screen.
	  	  							listAdapter = new MyJSONArrayAdapter_datbase_1_library_playlists(Datbase_Playlist_listsong_activity_1_new.this, height_, new_data);
	  	  							
	  	  							final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	  	  							//hides the keyboard
	  	  							imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
	  	  							
	  	  							mainListView.setAdapter(listAdapter);
	  	  			        		
	  	  			        		//OnClick single-group
	  	  			        		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	  	  			        		// Click handler for the filtered list: pos indexes new_data,
	  	  			        		// the local array captured by this listener, not data.
	  	  			        		@Override
	  	  			                    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
	  	  			                	   String type = null;
	  	  			                	   String uri=null; 
	  	  			                	   String title=null;
	  	  			                	   String service=null;
	  	  			                	   JSONObject function_browseLibrary_click=null;
	  	  			                	   JSONObject function_add_play_click=null;      			                	   
	  	  			                	   
	  	  			                	   try {
	  	  									// Reading from new_data keeps the clicked row aligned
	  	  									// with what the filtered adapter shows.
	  	  									JSONObject line= new_data.getJSONObject(pos);
	  	  				                	if(line.isNull("type")==false)
	  	  				                		type = line.getString("type"); 
	  	  				                	if(line.isNull("uri")==false)
	  	  				                		uri = line.getString("uri"); 
	  	  				                	if(line.isNull("title")==false)
	  	  				                		title = line.getString("title"); 
	  	  				                	if(line.isNull("service")==false)
	  	  				                		service = line.getString("service"); 
	  	  				                	
	  	  				                	// Same type rules as the unfiltered handler:
	  	  				                	// non-folder, non-playlist types play, folder and
	  	  				                	// playlist browse.
	  	  				                	if(type!=null && type.compareTo("folder")!=0 && type.compareTo("playlist")!=0)
	  	  				                		function_add_play_click=new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
	  	  				                	else if(type!=null && (type.compareTo("folder")==0 || type.compareTo("playlist")==0))
	  	  				                		function_browseLibrary_click=new JSONObject().put("uri", String.valueOf(uri));
	  	  				                	
	  	  				                   } catch (JSONException e) {
	  	  				    					Log.e("log_tag", "3 - error on JSON function_browseLibrary:"+e);
	  	  				    					e.printStackTrace();
	  	  				    				   }  
	  	  			                	   // The album and artist uris open grid screens; other
	  	  			                	   // browse uris go to the server and its reply redraws
	  	  			                	   // the list with the full data.
	  	  			                	   if(function_browseLibrary_click!=null)
	  	  			                	   {
	  	  			                		   //test for album and artists
	  	  			                		   if(uri.compareTo("albums://") == 0)
	  	  			        	   		    	{
	  	  			        	   		    	   Intent intent_album = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
	  	  			        	   		    	   intent_album.putExtra("ip", ip_str);
	  	  			        	   		    	   intent_album.putExtra("songid", songid);	
	  	  			        	   		    	   startActivity(intent_album);
	  	  			        	   		    	}
	  	  			        	   		    	
	  	  			        	   		    	else if(uri.compareTo("artists://") == 0) {
	  	  			        	   		    	   Intent intent_artist = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
	  	  			        	   		    	   intent_artist.putExtra("ip", ip_str);
	  	  			        	   		    	   intent_artist.putExtra("songid", songid);	
	  	  			        	   		    	   startActivity(intent_artist);
	  	  			        	   		    	}
	  	  			        	   		    	else
	  	  			        	   		    		msocket.attemptSend("browseLibrary",function_browseLibrary_click);
	  	  			                	   }
			        	   	    			else if(function_add_play_click!=null)
			        	   	    			{
			       	   				 			// Starts playback of the filtered row, then opens
			       	   				 			// the player with new_pb -1, as in the unfiltered
			       	   				 			// case.
			       	   				 			msocket.attemptSend("addPlay", function_add_play_click);		 
				    	   					  
					    	   					Intent intent = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Player_activity_1_new.class);
					    	   					intent.putExtra("ip", ip_str);
					    	   					intent.putExtra("new_pb", -1);			    	   			
					    						startActivity(intent);			        	   	    					
			        	   	    			}
	  			                        		                    		                	
	  			                		}              
	  			        	        });  		        	   					        			  	  								
	  	  				}
  	  				}
  				}			
			}
		});
              
      //edittext on_key text section
      //Editext search verifyer------------------------------------------    
      e_search.setFocusableInTouchMode(true);
      // Gives the search field focus so Enter presses reach the key listener below.
      e_search.requestFocus();
      // Enter in the search field repeats the search button logic, except that empty text clears
      // the filter here instead of showing a toast.
      e_search.setOnKeyListener(new View.OnKeyListener() {
           @Override
           public boolean onKey(View v, int keyCode, KeyEvent event) {
               // If the event is a key-down event on the "enter" button
            	boolean returned=false;
          		
              // Only the key-down of Enter is handled and consumed; every other key and the Enter
              // key-up return false and keep their normal handling.
              if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                  (keyCode == KeyEvent.KEYCODE_ENTER)) {
   				String search_str=e_search.getText().toString();
   				 returned=true;				
   				// Empty text on Enter means leave filter mode and show the full data again.
   				if(search_str.compareTo("")==0)
   				{
   					remove=false;
   					search.setBackgroundResource(R.drawable.ic_search);    
   					e_search.setText("");
                 	//Populate the data array-----------------------------------------------
 	  				if(data!=null)
 	  				{

 	  					listAdapter = new MyJSONArrayAdapter_datbase_1_library_playlists(Datbase_Playlist_listsong_activity_1_new.this, height_, data);
 	  					
 	  					final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
 	  					//hides the keyboard
 	  					imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
 	  					
 	  					mainListView.setAdapter(listAdapter);
 	  	        		
 	  	        		//OnClick single-group
 	  		        	mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 	  		        		@Override
 	  		                public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
 	   		                	String type = null;
 	  		                	String uri=null; 
 	  		                	String title=null;
 	  		                	String service=null;
 	  		                	JSONObject function_browseLibrary=null;
 	  		                	JSONObject function_add_play=null;      		                	
 	  		                	try {
 								JSONObject line= data.getJSONObject(pos);
 	  		                	if(line.isNull("type")==false)
 	  		                		type = line.getString("type"); 
 	  		                	if(line.isNull("uri")==false)
 	  		                		uri = line.getString("uri"); 
 	  		                	if(line.isNull("title")==false)
 	  		                		title = line.getString("title"); 
 	  		                	if(line.isNull("service")==false)
 	  		                		service = line.getString("service"); 
 	  		                	
 	  		                	if(type!=null && type.compareTo("folder")!=0 && type.compareTo("playlist")!=0)
 	  		                		function_add_play=new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
 	  		                	else if(type!=null && (type.compareTo("folder")==0 || type.compareTo("playlist")==0))
 	  		        	   			function_browseLibrary=new JSONObject().put("uri", String.valueOf(uri));
 	  		                	
 	  		                	} catch (JSONException e) {
 	  		    					Log.e("log_tag", "4 - error on JSON function_browseLibrary:"+e);
 	  		    					e.printStackTrace();
 	  		    				}  
 	  		        	   			       	   			
		        	   		if(function_browseLibrary!=null)
		        	   		{
		        	   		    if(uri.compareTo("albums://") == 0)
		        	   		    {
		        	   		    	Intent intent_album = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
		        	   		    	intent_album.putExtra("ip", ip_str);
		        	   		    	intent_album.putExtra("songid", songid);	
		        	   		    	startActivity(intent_album);
		        	   		    }
		        	   		    else if(uri.compareTo("artists://") == 0) {
		        	   		    	Intent intent_artist = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
		        	   		    	intent_artist.putExtra("ip", ip_str);
		        	   		    	intent_artist.putExtra("songid", songid);	
		        	   		    	startActivity(intent_artist);
		        	   		    }  
		        	   		    else	  
		        	   		    	msocket.attemptSend("browseLibrary",function_browseLibrary);
							}
		        	   	    else if(function_add_play!=null)
		        	   	    {
		       	   				msocket.attemptSend("addPlay", function_add_play);	
				    	   		
				    	   		Intent intent = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Player_activity_1_new.class);
				    	   		intent.putExtra("ip", ip_str);
				    	   		intent.putExtra("new_pb", -1);			    	   			
								startActivity(intent);			        	   	    					
		        	   	    }
 	  		                        		                    		                	
 	  		                }              
 	  		            });  		        	   					        			
 	  				}
   				}
   				else
   				{
	 	  				// Non-empty text always filters the full data array, so searching again
	 	  				// while a filter is shown replaces the old result instead of narrowing it.
	 	  				if(data!=null)
	 	  				{
							remove=true;	
							search.setBackgroundResource(R.drawable.ic_remove);
							//Populate the new_data array
							int len=data.length();
							
		  					int j=0;
		  					//--construct json array
		  					JSONArray new_data=new JSONArray();
		  					
		  					for (int i=0;i<len;i++)
		  				    {
		  		                	String title=null; 
		  		                	String artist=null;
		  		                	String uri=null;
		  	 							JSONObject line= null;
		  										try {
		  											line = data.getJSONObject(i);
		  											if(line.isNull("title")==false)
		  					  	 					title = line.getString("title");
		  											if(line.isNull("artist")==false)
		  					  	 					artist = line.getString("artist");
		  											if(line.isNull("uri")==false)
		  					  	 					uri = line.getString("uri");
		  										} catch (JSONException e) {
		  											e.printStackTrace();
		  										}
		  									
		  									// Same case-insensitive substring test on title,
		  									// artist and uri as the search button uses.
		  									if(title!=null && title.toLowerCase().contains(search_str.toLowerCase())||
		  											artist!=null && artist.toLowerCase().contains(search_str.toLowerCase()) ||
		  											uri!=null && uri.toLowerCase().contains(search_str.toLowerCase())
		  										)
		  									{
		  										new_data.put(line);
		  										j++;
		  									}
		  								}
		  				    			Toast toast_err = Toast.makeText(Datbase_Playlist_listsong_activity_1_new.this, 
		  				    					getString(R.string.found)+" "+j+" "+getString(R.string.songs), Toast.LENGTH_SHORT);
		  								toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);		    		
		  								toast_err.setDuration(Toast.LENGTH_SHORT);
		  								toast_err.show();		
		  	  				
		  								listAdapter = new MyJSONArrayAdapter_datbase_1_library_playlists(Datbase_Playlist_listsong_activity_1_new.this, height_, new_data);
		  	  							
		  	  							final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		  	  							//hides the keyboard
		  	  							imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
		  	  							
		  	  							mainListView.setAdapter(listAdapter);
		  	  			        		
		  	  			        		//OnClick single-group
		  	  			        		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  	  			        		@Override
		  	  			                    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			   		                	   String type = null;
		  	  			                	   String uri=null; 
		  	  			                	   String title=null;
		  	  			                	   String service=null;
		  	  			                	   JSONObject function_browseLibrary_click=null;
		  	  			                	   JSONObject function_add_play_click=null;      			                	     			                	  
		  	  			                	   try {
		  	  									// Positions here index new_data, the filtered array
		  	  									// this listener was created with.
		  	  									JSONObject line= new_data.getJSONObject(pos);
		  	  				                	if(line.isNull("type")==false)
		  	  				                		type = line.getString("type"); 
		  	  				                	if(line.isNull("uri")==false)
		  	  				                		uri = line.getString("uri"); 
		  	  				                	if(line.isNull("title")==false)
		  	  				                		title = line.getString("title"); 
		  	  				                	if(line.isNull("service")==false)
		  	  				                		service = line.getString("service"); 
		  	  				                	if(type!=null && type.compareTo("folder")!=0 && type.compareTo("playlist")!=0)
		  	  				                		function_add_play_click=new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
		  	  				                	else if(type!=null && (type.compareTo("folder")==0 || type.compareTo("playlist")==0))
		  	  				                		function_browseLibrary_click=new JSONObject().put("uri", String.valueOf(uri));
		  	  				                	
		  	  				                   } catch (JSONException e) {
		  	  				    					Log.e("log_tag", "5 - error on JSON function_browseLibrary:"+e);
		  	  				    					e.printStackTrace();
		  	  				    				  }  
		  	  			                	   if(function_browseLibrary_click!=null)
		  	  			                	   {
		  	  			                		  //test for album and artists
			        	   		    		      if(uri.compareTo("albums://") == 0)
			        	   		    		      {
			        	   		    		      	Intent intent_album = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
			        	   		    		      	intent_album.putExtra("ip", ip_str);
			        	   		    		      	intent_album.putExtra("songid", songid);	
			        	   		    		      	startActivity(intent_album);
			        	   		    		      }
			        	   		    		      else if(uri.compareTo("artists://") == 0) {
			        	   		    		      	Intent intent_artist = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
			        	   		    		      	intent_artist.putExtra("ip", ip_str);
			        	   		    		      	intent_artist.putExtra("songid", songid);	
			        	   		    		      	startActivity(intent_artist);
			        	   		    		      }
			        	   		    		      else
			        	   			        	   	msocket.attemptSend("browseLibrary",function_browseLibrary_click);
		  	  			                	   }
			        	   	    				else if(function_add_play_click!=null)
			        	   	    				{
			       	   				    	   	msocket.attemptSend("addPlay", function_add_play_click);	
				    	   					  
					    	   				   	Intent intent = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Player_activity_1_new.class);
					    	   				   	intent.putExtra("ip", ip_str);
					    	   				   	intent.putExtra("new_pb", -1);			    	   			
					    					   	startActivity(intent);			        	   	    					
				        	   	    		}
		  	  			                        		                    		                	
		  	  			                		}              
		  	  			        	    	});  		        	   					        			  	  								
	 	  				}		 	
  				}
              }
              // True only when an Enter key-down was handled above.
              return returned;
          }
      });
    }//end socket on create

    @Override
    protected void onResume() {
        // Runs after onCreate and again each time the activity returns, including after onStop has
        // closed the socket.
        super.onResume();      
        
        //load the preferences
        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// Reloaded on every resume so a step changed in the settings screen takes effect on
		// return.
		volume_step=pref.getInt(PREFS_VOLUME_STEP, 1);

        
        //test for connection
        if (netCheckin()==true)
         { 	
        	 // Wi-Fi path: reset the title, close the drawer, then make sure a socket exists and
        	 // is connected.
        	 getActionBar().setTitle("Playlists");
       		 // Closes any drawer left open when the activity was left.
       		 mDrawerLayout.closeDrawers();
       		 
          // A missing host becomes the empty string, and no new socket is opened for it.
          if(ip_str==null){
        	  	 ip_str="";
          }
          else if(socket_connected==false && ip_str.compareTo("")!=0)        	  
          {
        	    // Reconnects only when the flag is false and a host is known, e.g. after onStop
        	    // closed the socket; the old wrapper is closed before a new one replaces it.
        	    String server_url="http://"+ip_str+":3000";
        	    if(msocket!=null)
        	    	msocket.Close_volumio_ms();
      	        msocket=new Volumio_ms(server_url);

      			//receiving writing section------------------------
    		       msocket.mSocket.on(io.socket.client.Socket.EVENT_CONNECT,new Emitter.Listener() {
					@Override
					public void call(Object... args) {
						// Same connect flag as in onCreate, now set by the new socket's listener.
						socket_connected=true;
					}
				});     							
       		       
         }
		 
		 //wait up to 3 seconds for the socket to connect----------------------------
      	int timer_socket=0;					
      	// Same wait as in onCreate: 100 ms steps, ending once connected or after 31 steps.
      	boolean exit=false;
      	while (exit==false && socket_connected==false){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				timer_socket+=100;
				if(timer_socket>3000)
					exit=true;
     			}	      	

		 //get volume value from volumio---------------------------
		 check_volume();
	      	
	      //--------------------------------------------	
   		 msocket.mSocket.off("pushState");
   		 // Removes earlier pushState listeners before adding this one, so repeated resumes on the
   		 // same socket do not stack handlers that each update volume_ok.
   		 msocket.mSocket.on("pushState", new Emitter.Listener() {
   			@Override
   			public void call(Object... args) {
   				dontclick=false;
   				JSONObject reply = (JSONObject) args[0];		        	            
   				try {
   					if(reply.isNull("volume")==false){
   						String volume_str = reply.getString("volume");	
   						if(volume_str!=null && volume_str.compareTo("")!=0){
   							volume_ok=Integer.parseInt(volume_str);
   						}
   					}        			
   				}catch (JSONException e) {
   					Log.e("log_tag", "Error on sending \"getState\" command: "+e);
    					e.printStackTrace();
    					runOnUiThread(new Runnable() {
   						@Override
   						public void run() {  									
   							Toast toast_err = Toast.makeText(Datbase_Playlist_listsong_activity_1_new.this, 
   									R.string.no_reach_off, Toast.LENGTH_SHORT);
   			    			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);		    		
   				    		toast_err.show();
  				    	}
  								
  			    	});
   				} 		                		                    
   			}
   		});
   		
	     //ui components and variables
	    if(remove==true)
		{
			// Leaves filter mode on resume, since the list is restored or reloaded below.
			remove=false;
			search.setBackgroundResource(R.drawable.ic_search); 
			e_search.setText("");
		}
		 	 
	     // A saved state means the list was already built once, so only its scroll position is
	     // restored and no listing request is sent; otherwise the listing for uri_to_pass is
	     // requested.
	     if(state!=null)
		 		mainListView.onRestoreInstanceState(state);
	     
	     else
	     {
				//sends the command to browse the library
	     	JSONObject function_browseLibrary=null;
	     	try {
		  		// String.valueOf on a null uri_to_pass gives the text "null" as the uri.
		  		function_browseLibrary=new JSONObject().put("uri", String.valueOf(uri_to_pass));
	     	} catch (JSONException e) {
				e.printStackTrace();
	    	}
	    	// The reply comes back as the pushBrowseLibrary event handled below.
	    	msocket.attemptSend("browseLibrary",function_browseLibrary);			
	     
	     }
	     //receive from socket-----------------------

		   //pushBrowseLibrary section
	     msocket.mSocket.off("pushBrowseLibrary");
	     // Cleared and re-added for the same reason as pushState. The handler reads
	     // navigation.prev and the items of the first entry in navigation.lists, then hands them
	     // to the UI thread.
	     msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
	         
				@Override
				public void call(Object... args) {
					// The reply is expected as a JSONObject in the first event argument.
					JSONObject reply = (JSONObject) args[0];		        	            
					JSONArray temp_lists=null;
					JSONArray items=null;
					JSONObject temp;
					try {
						// A reply without "navigation" throws here; the catch leaves items null
						// and the previous data is kept.
						temp = reply.getJSONObject("navigation");
						
						//get prev
						if(temp.isNull("prev")==false)
						{
							// A prev uri of "/" is replaced by an object whose uri is the empty
							// string, the same value onBackPressed stores.
							prev=temp.getJSONObject("prev");
							if(prev.getString("uri").compareTo("/")==0)
			  					prev=new JSONObject("{\"uri\":\"\""+ "}");
						}
										
						if(temp.isNull("lists")==false)
							temp_lists = temp.getJSONArray("lists");
						// Only the first list is read; an empty lists array makes getJSONObject(0)
						// throw, which leaves items null.
						if(temp_lists!=null && temp_lists.getJSONObject(0).isNull("items")==false)
							items = temp_lists.getJSONObject(0).getJSONArray("items");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Final copy so the Runnable below can read it.
					final JSONArray new_items=items;
					
					// data and the list view are changed on the UI thread only.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {									
							// A null result keeps the previous data, so Set_BrowseLibrary redraws
							// the old list or, if nothing ever arrived, shows the no_reach_off
							// toast.
							if(new_items!=null)
								data = new_items;
							Set_BrowseLibrary();
						}
					});
				}						
			});		     		   
	     //receive from socket END-----------------------	        
								
        }
        else
        {
   			// No Wi-Fi: show no_conn_msg and open Start_activity; this activity is not finished.
   			Toast toast_err = Toast.makeText(this, 
   					getString(R.string.no_conn_msg), Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);		    		
	    	
			toast_err.setDuration(Toast.LENGTH_SHORT);
			toast_err.show();				        	
    		// Start_activity gets no extras.
    		Intent i1 = new Intent(this, Start_activity.class);
        	startActivity(i1);	        	
        }   //netcheck[if/else]
     }//end ONRESUME
    
 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.database_add_remove_updatenas, menu);
        
	       //make the menu item titles white
	       MenuItem liveitem=menu.findItem(R.id.file);
	       // Each title is wrapped in a span that colours its whole length white; the three ids
	       // must exist in the inflated menu, since findItem's result is used directly.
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
	       //------------------------
  	   
	       return true;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
		// Case statmement to handle drawer clicks if used
		if (mDrawerToggle.onOptionsItemSelected(item)) { 
			// The drawer toggle handles the home icon first; when it does, no other action runs.
			return true; 
		}
 
	    // Handle action bar actions click
	    switch (item.getItemId()) {	    	
	        
	       case R.id.file:
	       {
				// Leaves filter mode before opening Datbase_first_activity_1_new with the host and
				// songid.
				remove=false;
				
				search.setBackgroundResource(R.drawable.ic_search);    
				e_search.setText("");
	        	   Intent intent_file = new Intent(this, Datbase_first_activity_1_new.class);
	        	   intent_file.putExtra("ip", ip_str);
	        	   intent_file.putExtra("songid", songid);
	        	   startActivity(intent_file);
	        	   break;
	       }
                case R.id.action_remove:	        	
                {
	        	   // Opens Remove_nas_1 with the host only.
	        	   Intent intent_rem = new Intent(this, Remove_nas_1.class);
	        	   intent_rem.putExtra("ip", ip_str);
	        	   startActivity(intent_rem);
	        	   break;
                }
                case R.id.action_add:	        	
                {
	        	   // NAS_add_1 is started without extras.
	        	   Intent intent = new Intent(this, NAS_add_1.class);
	        	   startActivity(intent);
	        	   break;
                }
	     default:
	         break;
	    }
    
		// Every handled item also falls through to the default handling.
		return super.onOptionsItemSelected(item);
    }
    
    /**
     * Empty hook; it is not attached to any listener.
     */
    protected void onListItemClick(View v, int position, long id) {

    }
    
    protected boolean onLongListItemClick(View v, int position, long id) {
        // Always true, so a long click routed here is always consumed.
        return true;
    }
    
    
    //new drawer events
    /* The click listner for ListView in the navigation drawer */
  	private class DrawerItemClickListener implements ListView.OnItemClickListener {
  		/**
  		 * Forwards the drawer click position to selectItem.
  		 */
  		@Override
  		public void onItemClick(AdapterView parent, View view, int position, long id) {
  			selectItem(position);
  		}
  	}

  	
  	/**
  	 * Maps a drawer position to a screen: each case closes the drawers and starts one activity,
  	 * except case 2, which only sets the title because the library is already shown. Positions
  	 * above 11 do nothing but mark the row checked.
  	 */
  	private void selectItem(int position) {

  		//set Title
  		Log.i("log_tag", "selectItem: " + position);
  		// Goes through the setTitle override; position must be inside mdrawertitles or this
  		// throws.
  		setTitle(mdrawertitles[position]);

  		// update selected item and title, then close the drawer
  		switch (position) {

  			case 0: //START PLAYER
  				mDrawerLayout.closeDrawers();
				startPalyer(position);
  				break;
  				
				
				//////////////////////////////////////
  			case 1: //START PLAYLIST
  				mDrawerLayout.closeDrawers();
				startPlaylist(position);
  				break;  		    				  			
          	////////////////////////////////////

  			case 2: //START LIBRARY - DATABASE
  			mDrawerLayout.closeDrawers();
  				// Case 2 stays on this screen and only changes the action bar title to the library
  				// label.
  				getActionBar().setTitle(mdrawertitles[2]);
			break;    		    		
   				
			////////////////////////////////////

  			case 3: //WEBRADIO
  			mDrawerLayout.closeDrawers();
				startWebRadio(position);
			break;			
			
			////////////////////////////////////

  			case 4: //MEDIASERVER
  			mDrawerLayout.closeDrawers();
				startMediaserver(position);
			break;			
			
			////////////////////////////////////

  			case 5: //YOUTUBE
  			mDrawerLayout.closeDrawers();
				startYoutube(position);
			break;			
  			case 6: //SETTINGS	
  			mDrawerLayout.closeDrawers();
				startSettings(position);
			break;			
				
			////////////////////////////////////------------------
  			case 7: //PLUGINS
  			mDrawerLayout.closeDrawers();
				startPlugin(position);
			break;			
				
			////////////////////////////////////
  			case 8: //PLUGINS NEW
  			mDrawerLayout.closeDrawers();
				startNewPlugin(position);
			break;			
				
			////////////////////////////////////
  			case 9: //QOBUZ
  			mDrawerLayout.closeDrawers();
				startQobuz(position);
			break;	
			
			////////////////////////////////////
  			case 10: //TIDAL
  			mDrawerLayout.closeDrawers();
				startTidal(position);
			break;	
 
			////////////////////////////////////
  			case 11: //DONATION
  			mDrawerLayout.closeDrawers();
				startDonation(position);
			break;				
			
  			
  			default:
  				break;
  		}

  		
  		// Marks the clicked drawer row and closes the drawer, whatever the case did.
  		mDrawerList.setItemChecked(position, true);
  		mDrawerLayout.closeDrawer(mDrawerList);
  	}//end_selectItem(int) 

  	
  	//Start PLAYER________________________________________________________________________________________________
  	private void startPalyer(int position) {
  	// The player is opened with new_pb 1 from the drawer, unlike the -1 used after an addPlay
  	// request.
  	Intent i1 = new Intent(this, Player_activity_1_new.class);
  	i1.putExtra("ip", ip_str);
  	i1.putExtra("new_pb", 1);
  	startActivity(i1);
  	}
  	//END Start PLAYER--------------------------------------------------------------------------------------------

  	//Start PLAYLIST________________________________________________________________________________________________  	
  	private void startPlaylist(int position)
  	{
 		Intent intent1;
		// Each start method below forwards the host and songid to its target activity.
		intent1 = new Intent(this, Playlist_first_activity_1_new.class);	
 		intent1.putExtra("ip", ip_str);
 		intent1.putExtra("songid", songid);
 					
 		startActivity(intent1);  		  	
  	}
  	
  	private void startWebRadio(int position)
  	{
  		Intent intent1 = new Intent(this, Webradio_first_activity_1_new.class);	
 		intent1.putExtra("ip", ip_str);
 		intent1.putExtra("songid", songid);
 		startActivity(intent1);  		  	
  	}
  	
  	private void startMediaserver(int position)
  	{
 		Intent intent1 = new Intent(this, Mediaserver_first_activity_1_new.class);	
 		intent1.putExtra("ip", ip_str);
 		intent1.putExtra("songid", songid);
 		startActivity(intent1);  		  	
  	}
  	
  	private void startYoutube(int position)
  	{
 		Intent intent1 = new Intent(this, Youtube_album_activity_1_new_grid.class);	
 		intent1.putExtra("ip", ip_str);
 		intent1.putExtra("songid", songid);
 		startActivity(intent1);  		  	
  	}
  	
  	
  	private void startSettings(int position) {
		Intent intent1 = new Intent(this, Settings_first_activity_drawer.class);
		
		intent1.putExtra("ip", ip_str);
 		intent1.putExtra("songid", songid);
		
		startActivity(intent1);
  	}
  	
  	private void startPlugin(int position) {
  		Intent intent1 = new Intent(this, Plugin_installed_first_activity.class);
  		intent1.putExtra("ip", ip_str);
  		intent1.putExtra("songid", songid);
  		startActivity(intent1);
  	}
  	
  	private void startNewPlugin(int position) {
  		Intent intent1 = new Intent(this, Plugin_search_first_activity_drawer.class);
  		intent1.putExtra("ip", ip_str);
  		intent1.putExtra("songid", songid);
  		startActivity(intent1);
  	}
  	
  	private void startQobuz(int position) {
  		Intent intent1 = new Intent(this, QOBUZ_first_activity_1_new.class);
  		intent1.putExtra("ip", ip_str);
  		intent1.putExtra("songid", songid);
  		startActivity(intent1);
  	}
   	
  	private void startTidal(int position) {
  		Intent intent1 = new Intent(this, TIDAL_first_activity_1_new.class);
  		intent1.putExtra("ip", ip_str);
  		intent1.putExtra("songid", songid);
  		startActivity(intent1);
  	}
  	
  	
  	private void startDonation(int position) {
  		// Opens the donation app's store page through an ACTION_VIEW intent with a market URI.
  		Intent intent_donate = new Intent(Intent.ACTION_VIEW);
  		intent_donate.setData(Uri.parse("market://details?id=com.galtatra.soundhome.donation"));
  		startActivity(intent_donate);
  	}
  	
  	
  	@Override
  	public void setTitle(CharSequence title) {
  		// Stores the title and shows it in the action bar; selectItem relies on this override.
  		mTitle = title;
  	getActionBar().setTitle(mTitle);
  	}
  	
  	/* Called whenever we call invalidateOptionsMenu() */
  	@Override
  	public boolean onPrepareOptionsMenu(Menu menu) {
  		mDrawerLayout.isDrawerOpen(mDrawerList);
  		return super.onPrepareOptionsMenu(menu);
  	}

  	@Override
  	protected void onPostCreate(Bundle savedInstanceState) {
  		super.onPostCreate(savedInstanceState);
  		// Called after the state restore so the drawer indicator matches whether the drawer is
  		// open.
  		mDrawerToggle.syncState();
  	}

  	@Override
  	public void onConfigurationChanged(Configuration newConfig) {
  		super.onConfigurationChanged(newConfig);
  		// Lets the toggle adjust its indicator after a configuration change.
  		mDrawerToggle.onConfigurationChanged(newConfig);
  	}
  	
    //drawer options end-------------------------now the back button
    public void album_mpd(boolean back)
    {
       // Opens the album grid with fromplay true and new_pb 1; the back argument is not read.
       Intent intent = new Intent(this, Datbase_album_activity_1_new_grid.class);
       intent.putExtra("ip", ip_str);
       intent.putExtra("new_pb", 1);
       intent.putExtra("fromplay", true);
       intent.putExtra("songid", songid);
       startActivity(intent);
    	
    }
    
  public void artist_mpd(boolean back)
  {
     // Same as album_mpd but for the artist grid.
     Intent intent = new Intent(this, Datbase_artist_activity_1_new_grid.class);
     intent.putExtra("ip", ip_str);
     intent.putExtra("new_pb", 1);
     intent.putExtra("fromplay", true);
     intent.putExtra("songid", songid);
     startActivity(intent);
  	
  }
  public void onBackPressed(){
  	  		// Clears filter mode and resets prev to an empty uri before the default back handling
  	  		// closes this activity.
  	  		if (remove==true)
  		{
  	  		remove=false;
  	  		search.setBackgroundResource(R.drawable.ic_search);
    		
    		e_search.setText("");
  		}
  	
  	  		
        try {
      		// Builds the object whose "uri" is the empty string, the same value the
      		// pushBrowseLibrary handler stores for a "/" prev.
      		prev=new JSONObject("{\"uri\":\"\""+ "}");
      	} catch (JSONException e) {
  				e.printStackTrace();
      	}
  	// Default back handling, which finishes this activity.
  	super.onBackPressed();
  }
  
  //----------Send Browse Library back---------------------------------------------------------------------------------
  private void Set_BrowseLibrary()
  {
  	//Populate the data array
	  
		if(data!=null)
		{
			// Rebuilds the list from data, attaches the click and long-click handlers that read
			// rows from data by position, and saves the list state that makes onResume skip the
			// next request.
			Log.i("log_tag", "*[Set_BrowseLibrary] data!=null");
  		// A new adapter each time, so rows always reflect the current data array.
  		listAdapter = new MyJSONArrayAdapter_datbase_1_library_playlists(Datbase_Playlist_listsong_activity_1_new.this, height_, data);
        mainListView.setAdapter(listAdapter);
        //OnClick single-group
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
            	   // Row fields are read one by one; a missing field stays null.
            	   String type = null;
            	   String uri=null; 
            	   String title=null;
            	   String service=null;
            	   JSONObject function_browseLibrary=null;
            	   JSONObject function_add_play=null;
            	   try {
						JSONObject line= data.getJSONObject(pos);
                	if(line.isNull("type")==false)
                		type = line.getString("type"); 
                	if(line.isNull("uri")==false)
                		uri = line.getString("uri"); 
                	if(line.isNull("title")==false)
                		title = line.getString("title"); 
                	if(line.isNull("service")==false)
                		service = line.getString("service"); 
                	// Folders and playlists are checked separately here but build the same
                	// browseLibrary payload.
                	if(type!=null && type.compareTo("folder")!=0 && type.compareTo("playlist")!=0)
                		function_add_play=new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
                	else if(type!=null && type.compareTo("folder")==0)
                		function_browseLibrary=new JSONObject().put("uri", String.valueOf(uri));
                	else if(type!=null && type.compareTo("playlist")==0)
                		function_browseLibrary=new JSONObject().put("uri", String.valueOf(uri));
                	} catch (JSONException e) {
    					Log.e("log_tag", "8 - error on JSON function_browseLibrary:"+e);
    					e.printStackTrace();
    			}  
            	   if(function_browseLibrary!=null)
            	   {
            		   //test for album and artists
            		   if(uri.compareTo("albums://") == 0)
            		   {
            		   	Intent intent_album = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
            		   	intent_album.putExtra("ip", ip_str);
            		   	intent_album.putExtra("songid", songid);	
            		   	startActivity(intent_album);
            		   }
            		   else if(uri.compareTo("artists://") == 0) {
            		   	Intent intent_artist = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
            		   	intent_artist.putExtra("ip", ip_str);
            		   	intent_artist.putExtra("songid", songid);	
            		   	startActivity(intent_artist);
            		   }
            		   else if(uri.compareTo("Last_100")==0)
            		   {
                   	Intent intent_artist = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Datbase_Playlist_listsong_activity_1_new.class);
                   	intent_artist.putExtra("ip", ip_str);
                   	intent_artist.putExtra("uri_to_pass", uri);
                   	intent_artist.putExtra("songid", songid);	
                   	startActivity(intent_artist);
            		   }
            		   else
            		   msocket.attemptSend("browseLibrary", function_browseLibrary);            		   
            	   }
            	   else if(function_add_play!=null)
            	   {
 				 	   // Plays the item, then opens the player with new_pb -1.
 				 	   msocket.attemptSend("addPlay", function_add_play);	
 				  
  				   	Intent intent = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Player_activity_1_new.class);
  				   	intent.putExtra("ip", ip_str);
  				   	intent.putExtra("new_pb", -1);			    	   			
 					startActivity(intent);
            	   }

            }
        });
    	
        //long click: playlists are added to the queue
        mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            // Long-click on a row: playlists are queued through enqueue_pl instead of browsed;
            // folders browse and other types play as on a normal click. It returns true through
            // onLongListItemClick, so the normal click does not fire as well.
            public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
            	   String type = null;
            	   String uri=null; 
            	   String title=null;
            	   String service=null;
            	   JSONObject function_browseLibrary=null;
            	   JSONObject function_add_play=null;
            	   JSONObject line;
					try {
						line = data.getJSONObject(pos);
					
                	if(line.isNull("type")==false)
                		type = line.getString("type"); 
                	if(line.isNull("uri")==false)
                		uri = line.getString("uri"); 
                	if(line.isNull("title")==false)
                		title = line.getString("title"); 
                	if(line.isNull("service")==false)
                		service = line.getString("service"); 
                	
                	if(type!=null && type.compareTo("folder")!=0 && type.compareTo("playlist")!=0)
                		function_add_play=new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
                	else if(type!=null && type.compareTo("folder")==0)
                		function_browseLibrary=new JSONObject().put("uri", String.valueOf(uri));
                	else if(type!=null && type.compareTo("playlist")==0)
                		{
                			// Queues the playlist by title; the payload is built by enqueue_pl,
                			// not here.
                			enqueue_pl(title);
                		}
                	
                	} catch (JSONException e) {
    					Log.e("log_tag", "9 - error on JSON function_browseLibrary:"+e);
    					e.printStackTrace();
    			}  
            	   if(function_browseLibrary!=null)
            	   {
            		   //test for album and artists
            		   if(uri.compareTo("albums://") == 0)
            		   {
            		   	Intent intent_album = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
            		   	intent_album.putExtra("ip", ip_str);
            		   	intent_album.putExtra("songid", songid);	
            		   	startActivity(intent_album);
            		   }
            		   
            		   else if(uri.compareTo("artists://") == 0) {
            		   	Intent intent_artist = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
            		   	intent_artist.putExtra("ip", ip_str);
            		   	intent_artist.putExtra("songid", songid);	
            		   	startActivity(intent_artist);
            		   }
            		   else
            		   	msocket.attemptSend("browseLibrary", function_browseLibrary);            		   
            	   }
            	   else if(function_add_play!=null)
            	   {
 				 	   msocket.attemptSend("addPlay", function_add_play);	 
 				  	   
  				   	Intent intent = new Intent(Datbase_Playlist_listsong_activity_1_new.this, Player_activity_1_new.class);
  				   	intent.putExtra("ip", ip_str);
  				   	intent.putExtra("new_pb", -1);			    	   			
 					startActivity(intent);
            	   }
                // Always true, which consumes the long click.
                return onLongListItemClick(v, pos, id);
            }
           
        });
	    //end populate the data array------------------------------------------------------------
        state = mainListView.onSaveInstanceState();
	}//end if data!=Null
		else
	    {
			// No listing has arrived yet: tell the user the server could not be reached.
			Log.i("log_tag", "[DatBase Library] data====null");
			Toast toast_err = Toast.makeText(this, 
					R.string.no_reach_off, Toast.LENGTH_SHORT);	
				toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);		    		
	    		toast_err.setDuration(Toast.LENGTH_SHORT);
	    		toast_err.show();		
	    }
			
  }
  
  //END Send Browse Library back-------------------------------------------------------------------------------
  
	public void enqueue_pl(String title)
	{
		// Sends the "enqueue" command with the playlist name, then waits for one pushQueue event
		// to confirm it with a toast.
		JSONObject function_addpl=null;
		try {
			// A null title is sent as the text "null".
			function_addpl=new JSONObject().put("name", String.valueOf(title));	
		} catch (JSONException e) {
			Log.e("log_tag", "MyJSONArray datbase library - error on JSON function_add_song:"+e);
			e.printStackTrace();
		}
		// Only sends when the payload was built; the pushQueue listener below is registered either
		// way.
		if(function_addpl!=null)
			msocket.attemptSend("enqueue", function_addpl);
		else
			Log.e("log_tag", "MyJSONArray datbase library - function_addpl IS NULL");

	//receive addplaylist callback
    msocket.mSocket.on("pushQueue", new Emitter.Listener() {
         
			@Override
			public void call(Object... args) {
			 // off removes every pushQueue listener on the socket at the first event, so the
			 // confirmation toast appears once per enqueue.
			 msocket.mSocket.off("pushQueue");
	
				// Toast on the UI thread, since this callback runs on the socket thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {									
						Toast toast_err = Toast.makeText(Datbase_Playlist_listsong_activity_1_new.this, 
			    				R.string.add, Toast.LENGTH_SHORT);
		 					toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);		    		
				    		toast_err.setDuration(Toast.LENGTH_SHORT);
				    		toast_err.show();	

					}
				});
			}						
		});     	  
   }
   	
    //method to check volume
  	public void check_volume()
    {
  		// getState takes no payload; the answer comes back as the pushState event that updates
  		// volume_ok.
  		msocket.attemptSend("getState");
    }
    
    private void SetVolumeLevel(int progress)
	{
		// Sends the absolute volume level as an integer, not a step.
		msocket.attemptSend("volume", progress);
	}
    //------------------------------------
   	//key volume pressed methods------------------------------
   	//respond on volume key pressed
       @Override
       public boolean dispatchKeyEvent(KeyEvent event)
       {
           // Both volume keys are consumed here so the device's own volume does not change.
           // Key-down steps volume_ok and clamps it to 0 to 100; key-up sends the value if no send
           // is pending. Example: volume 50, step 5, three key-downs from auto-repeat give 65, and
           // the release sends 65.
           boolean returned=true;
           
           int action = event.getAction();
           int keyCode = event.getKeyCode();
           switch (keyCode) {
               case KeyEvent.KEYCODE_VOLUME_UP:
                   if (action == KeyEvent.ACTION_UP)
                   {
                	   // volume_ok is clamped on key-down, so this range check guards values that
                	   // came from pushState.
                	   if(volume_ok >= 0 && volume_ok <=100 )
               	       {
                    	  // If a previous send has not yet been answered by pushState, this
                    	  // release only keeps the local value and sends nothing.
                    	  if(dontclick==false)
                 		  {
                 			  dontclick=true;
                 			  SetVolumeLevel(volume_ok);
                 		  }
               	       }
                   }
                   if (action == KeyEvent.ACTION_DOWN)
                   {
                 	  // Each key-down, including auto-repeats, adds one step; e.g. 98 + 5 becomes
                 	  // 103, then is clamped to 100.
                 	  volume_ok+=volume_step;
                 	  if(volume_ok>100)
                 		  volume_ok=100;                     		  
                   }
                   returned=true;    
                   break;
               case KeyEvent.KEYCODE_VOLUME_DOWN:
                   if (action == KeyEvent.ACTION_UP)
                   {
                	   if(volume_ok >= 0 && volume_ok <=100 )
               	       {
                    	  if(dontclick==false)
                 		  {
                 			  dontclick=true;
                 			  SetVolumeLevel(volume_ok);
                 		  }
               	       }
                   }
                   if (action == KeyEvent.ACTION_DOWN)
                   {
                 	  // Each key-down lowers by one step and stops at 0.
                 	  volume_ok-=volume_step;
                 	  if(volume_ok<0)
                 		 volume_ok=0;  
                   }
                   returned=true;
                   break;
               default:
                   // Every other key keeps the default dispatch.
                   return super.dispatchKeyEvent(event);
               }
           return returned;
   	}   	

   	 protected void onDestroy() {

	    // Closes the socket when the activity is destroyed and clears the flag.
	    if (msocket!=null){
	    	msocket.Close_volumio_ms();	    	
	    	socket_connected=false;
    	}
	    Log.i("log_tag", "Datbase OnDestroy - Closed and Socket Destroyed!");

        super.onDestroy();
 	   
    }    
   	 
   	 
   	@Override
   	protected void onStop() {
   		 // The socket is closed on every stop and the flag cleared, so onResume opens a fresh
   		 // socket and registers its listeners again when the activity comes back.
   		 if (msocket!=null){
		    	msocket.Close_volumio_ms();	    	
		    	socket_connected=false;
	    	}
	    Log.i("log_tag", "[Playlist] onStop - App stopped - Socket Destroyed");
	    super.onStop();

   	}
   	
 //does netcheck-----------------
   private boolean netCheckin(){
   // True when the Wi-Fi network is connected or the Wi-Fi link is still getting an IP address;
   // any exception inside the try gives false.
   WifiManager m = (WifiManager) getSystemService(WIFI_SERVICE);
	 // Turns the supplicant state of the current Wi-Fi link into a detailed network state for the
	 // test below.
	 SupplicantState s = m.getConnectionInfo().getSupplicantState();
	 NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(s);
	 boolean honey=false;
	  try
	  {
	  ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	  NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	// The obtaining-IP state counts as connected, so a link that is still getting an address does
	// not send the user to Start_activity.
	if (mWifi.isConnected()||state == NetworkInfo.DetailedState.OBTAINING_IPADDR)
	{ 	 
		honey=true;     		     	   
	}
	else
		honey=false;

	}
	catch(Exception e)
	{
		honey=false;
	}
	return honey;
	//end network connection checker---------------------------------------------------------------------------------------------	
	}
   
}
