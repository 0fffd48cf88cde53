package com.galtatra.soundhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
 * The screen's content comes only from socket replies. The system back key is handled entirely by
 * onBackPressed below, which never calls the superclass, so back navigates inside the listing
 * instead of leaving the activity.
 */
public class QOBUZ_first_activity_1_new extends Activity  {

	// Declare Variables
	JSONArray data=null,data01=null,data02=null,data03=null;
	/**
	 * new_data is the first list of a search reply. Search results are shown from it while remove
	 * is true, which leaves data untouched so that clearing the search can put the browse list
	 * back.
	 */
	JSONArray new_data=null;
	private ListView mainListView;
	EditText e_search=null;
	private MyJSONArrayAdapter_qobuz_1_library listAdapter;
	/**
	 * Row height handed to every MyJSONArrayAdapter_qobuz_1_library built here; onCreate derives
	 * it from the screen width.
	 */
	int height_;
	SharedPreferences pref;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	
	Button search_2;
	/**
	 * Keys into the shared preferences file; this class writes PREFS_IP_ARRAY and reads
	 * PREFS_CURRENT and PREFS_VOLUME_STEP.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	  public static final String PREFS_IP_ARRAY = "prefsIparray";
	    public static final String PREFS_IP1 = "prefsIp1";
	    public static final String PREFS_IP2 = "prefsIp2";
	    public static final String PREFS_IP3 = "prefsIp3";
	    public static final String PREFS_IP4 = "prefsIp4";
	    public static final String PREFS_IP5 = "prefsIp5";
	    public static final String PREFS_CURRENT = "prefsCurrent";
	    public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
        String current_uri="";
	    
	    // ip addresses strings
	    String ip_str;
	    
	    private CharSequence mDrawerTitle;
		private CharSequence mTitle;
		private String[] mdrawertitles;
		private Drawer_ListAdapter listAdapter_drawer;
		Button back;
		
		/**
		 * Looked up again in each AsyncTask's onPreExecute, so it stays null until the first
		 * search or play starts.
		 */
		ProgressBar myProgressBar=null;
		/**
		 * Received in the start extras and forwarded unchanged to every screen this activity
		 * opens.
		 */
		int songid=0;
		/**
		 * List scroll state saved at the end of each successful Set_BrowseLibrary; once it is
		 * non-null, onResume restores it and skips the root browse request.
		 */
		Parcelable state;
		
		//for searching boolean
		boolean remove=false;
		boolean files=true;
		/**
		 * Set true when a volume key release sends a level, and cleared by every pushState event;
		 * while true, further releases send nothing. It is volatile because socket threads write
		 * it.
		 */
		volatile boolean dontclick=false;
		
		//socketio
		volatile boolean socket_connected=false;
		/**
		 * The live socket wrapper. It is replaced in onResume after onStop has closed it, so
		 * anonymous listeners always read the field instead of a copy.
		 */
		Volumio_ms msocket=null;
		//browseLibrary navigation
		JSONObject prev=null;
		/**
		 * prev is the browse request the back key sends next. old_prev keeps the last
		 * "item-no-menu" request so that a reply without navigation.prev still leaves a way back.
		 */
		JSONObject old_prev=null;
		//for the swipe navigation
		static final int MIN_DISTANCE = 500;
		/**
		 * x1 and y1 are taken on ACTION_DOWN, x2 and y2 on ACTION_UP; a swipe counts only when
		 * horizontal movement exceeds vertical movement and also exceeds MIN_DISTANCE pixels.
		 */
		private float x1;
		private float x2;
		private float y1;
		private float y2;
		/**
		 * The request behind the current listing. The back key cuts its uri one level up, and
		 * search temporarily stores the query object here.
		 */
		JSONObject global_prev_uri=null;
		/**
		 * Set after a swipe opens another screen, so that the next touch callback only clears the
		 * flag instead of being measured.
		 */
		boolean swapped=false;
		
/**
 * Sets up the layout, the socket, the drawer and the search controls. The first listing is not
 * requested here; onResume does that, because it also runs after onStop has closed the socket.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("log_tag", "QOBUZ OnCreate!");
		setContentView(R.layout.database_activity_drawer);
          // Avoid Keyboard popup on activity create
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	      pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Get intent data
	
       Bundle extras = getIntent().getExtras();
			if(extras !=null)
			{
				ip_str = extras.getString("ip");
                songid = extras.getInt("songid");
			}
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Each list row is an eighth of the display width; for example, a 1080-pixel-wide display
		// gives rows 135 pixels high.
		height_= width/8;
		//set the action bar icon
		getActionBar().setIcon(R.drawable.logo);
		try {
			// Starts back navigation at the root, so a back press before any browse cuts nothing.
			global_prev_uri=new JSONObject("{\"uri\":\"qobuz://\"}");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	//connect the socket
	if (!socket_connected)
        {
         // The server is reached over plain HTTP on port 3000 at the host given in the extras.
         String server_url="http://"+ip_str+":3000";
		 msocket = new Volumio_ms(server_url);
		 msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
		 @Override
		 public void call(Object... args) {
			 // Runs on the socket's thread. Only the flag is set here, because the pushState
			 // listener is attached directly below and does not wait for the connection.
			 socket_connected=true;
		 }
		});
        }
	//get PREFERENCES
	room_curr= pref.getString(PREFS_CURRENT, null);
					
				// Set Title and drawer icons
					mdrawertitles= getResources().getStringArray(R.array.drawer_list);
					// Index 9 of the drawer titles is this screen's own title; the drawer
					// callbacks and onResume restore the same entry.
					getActionBar().setTitle(mdrawertitles[9]);
				
					//action drawer
					mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
					mDrawerList = (ListView) findViewById(R.id.left_drawer);
					// Set an adapter for the list view
					//set the custom adapter which is defined below
					listAdapter_drawer = new Drawer_ListAdapter(this,mdrawertitles);
					mDrawerList.setAdapter(listAdapter_drawer);
					mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

					// ActionBarDrawerToggle ties together the the proper interactions
					// between the sliding drawer and the action bar app icon
					mTitle = mDrawerTitle = getTitle();
					// The two string resources are the accessibility texts for opening and closing
					// the drawer.
					mDrawerToggle = new ActionBarDrawerToggle(
					    this,                  /* host Activity */
					    mDrawerLayout,         /* DrawerLayout object */
					    R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
					    R.string.app_name,  /* "open drawer" description for accessibility */
					    R.string.about  /* "close drawer" description for accessibility */
					    ) {
					    public void onDrawerClosed(View view) {
					        super.onDrawerClosed(view);
					        // Both drawer callbacks set the same title and rebuild the menu, so
					        // opening or closing the drawer never changes the heading.
					        getActionBar().setTitle(mdrawertitles[9]);
					        invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
					    }

					    public void onDrawerOpened(View drawerView) {
					        super.onDrawerOpened(drawerView);
					        getActionBar().setTitle(mdrawertitles[9]);
					        invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
					    }
					};
					mDrawerLayout.setDrawerListener(mDrawerToggle);
					getActionBar().setDisplayHomeAsUpEnabled(true);
			//set the ip in sharedpreferences
						SharedPreferences.Editor editor_name = pref.edit();
						// Stores the current host so other screens can read it back under
						// PREFS_IP_ARRAY; commit writes it synchronously.
						editor_name.putString(PREFS_IP_ARRAY, ip_str);
						editor_name.commit();				
            
		//objects from interface
		search_2 = (Button) findViewById(R.id.search);
		e_search= (EditText) findViewById(R.id.e_search);
		mainListView = (ListView) findViewById(R.id.mainListView);
        mainListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Sends "getState" so that a state push fills volume_ok before the volume keys are used.
        check_volume();
        // Tracks the server volume. Each pushState clears dontclick and copies "volume" into
        // volume_ok, which dispatchKeyEvent then steps up or down.
        msocket.mSocket.on("pushState", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
			dontclick=false;
			JSONObject reply=(JSONObject) args[0];
                    //get Volume Status
					try
					{
                        if (!reply.isNull("volume"))
                        {
                        String volume_str=reply.getString("volume");
                        if ((volume_str!=null)&&(volume_str.compareTo("")!=0))
                        {
                        // JSONObject.getString also turns a numeric value into text, so a volume
                        // of 45 arrives as "45" and parses back to 45.
                        volume_ok=Integer.parseInt(volume_str);
                        }
                        }
                       
					} catch (JSONException e) {
					Log.e("log_tag", "Error on sending \"getState\" command: "+e);
					e.printStackTrace();
					  // Socket callbacks are not on the UI thread, so the toast is posted through
					  // runOnUiThread.
					  runOnUiThread(new Runnable() {
					 
							public void run() {
					           
								Toast toast_err = Toast.makeText(QOBUZ_first_activity_1_new.this,
												R.string.no_reach_off, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
								toast_err.show();
						
							}
					});
                    		
					  
					}

			}	
			});

		// state is only assigned inside Set_BrowseLibrary, which cannot have run on a fresh
		// instance, so this branch restores nothing at creation time.
		if (state != null)
		 {
			mainListView.onRestoreInstanceState(state);
		 }
		

		// onLongListItemClick returns true, so a long press is consumed and no ordinary click
		// follows it.
		mainListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			 @Override
			 public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				return onLongListItemClick(v,pos,id);		    
			 }
			});
		
		// The button works as a toggle. While remove is true it clears the search and shows data
		// again; otherwise it starts a search with the text in e_search.
		search_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	        String search_str= e_search.getText().toString();
	        // Leaving search mode swaps the icon back and rebuilds the adapter from data. The
	        // search results in new_data are simply no longer shown.
	        if (remove)
			 {		
	        	remove=false;
				search_2.setBackgroundResource(R.drawable.ic_search);
				e_search.setText("");
				
				if  (data!=null)
				{
				listAdapter = new MyJSONArrayAdapter_qobuz_1_library(QOBUZ_first_activity_1_new.this,height_,data);
				InputMethodManager imm = (InputMethodManager) getSystemService(
				          Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard that typing the search query left open.
				imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
				mainListView.setAdapter(listAdapter);
				// Setting a new adapter does not replace the old click listener, but that listener
				// read new_data, so a listener that reads data is installed here.
				mainListView.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
					
						JSONObject function_browseLibrary = null;
				     	String type=null;
						String uri=null;
						JSONObject function_add_play=null;
						
					try {
						// pos indexes data directly because the adapter was just built from the
						// same array.
						JSONObject line=data.getJSONObject(pos);
				     	if (!line.isNull("type"))
										type=line.getString("type");				         
				         if (!line.isNull("uri"))
				         {
					         uri=line.getString("uri");
					         // current_uri changes on every tap, including taps on playable items,
					         // so a later search is scoped to the last tapped uri.
					         current_uri=uri;
				         }
				         if (!line.isNull("title"))
				         {
					          line.getString("title");
				         }
				         if (!line.isNull("service"))
				         {
					          line.getString("service");
				         }

					     	// The three browsable types are "folder", "item-no-menu" and
					     	// "folder-with-favourites". Because && binds tighter than ||, each
					     	// clause guards its own null check.
					     	if ((type!=null)&&(type.compareTo("folder")==0)||
				                     ((type!=null)&&(type.compareTo("item-no-menu")==0))||
					     	       ((type!=null)&&(type.compareTo("folder-with-favourites")==0)))
				             {
				             function_browseLibrary=new JSONObject().put("uri", uri);
				     	 }
					     	else
					     	{
                              // Anything else, including a missing type, is wrapped for playback:
                              // an item {"uri":"x"} becomes {"item":{"uri":"x"}}.
                              function_add_play =new JSONObject("{\"item\":"+line+"}");
					     	}
					     	    
				     } catch (JSONException e) {
				     			Log.e("log_tag", "2 - error on JSON function_browseLibrary:"+e);
				     			e.printStackTrace();
				     		}
				     if (function_browseLibrary != null)
						{
				     	final JSONObject function_browseLibrary_f=function_browseLibrary;	
						// Entries whose uri is "none" send nothing when tapped.
						if (uri.compareTo("none")!=0)
						{		
						//send browseLibrary via server
						msocket.attemptSend("browseLibrary",function_browseLibrary);
					// One-shot reply handler. off("pushBrowseLibrary") removes every listener for
					// that event, including this one, so a later request must register its own.
					msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
	            	@Override
	            	public void call(Object... args) {
						msocket.mSocket.off("pushBrowseLibrary");
				    JSONArray temp_lists=null;	
					 try {
						// The reply is read as
						// {"navigation":{"prev":{...},"lists":[{"items":[...]},...]}}; a missing
						// "navigation" throws and skips all parsing, but the UI refresh below
						// still runs.
						JSONObject temp=((JSONObject) args[0]).getJSONObject("navigation");
						if ( !temp.isNull("prev"))
						{	
							prev = temp.getJSONObject("prev");			
							// A prev that has no uri or points at "/" becomes an empty uri, so the
							// back key later browses "" instead of "/".
							if (prev.isNull("uri") || (!prev.isNull("uri"))&&(prev.getString("uri").compareTo("/")==0))
							{
							prev=new JSONObject("{\"uri\":\"\"}");
							}
						}
						if (!temp.isNull("lists"))
						 temp_lists= temp.getJSONArray("lists");
						// set_data posts the swap of data to the UI thread, and the runnable below
						// is posted after it. Because both are queued in order, Set_BrowseLibrary
						// sees the new list.
						if (temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
						 set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
						if (temp_lists!=null && temp_lists.length()>=2)
							if (!temp_lists.getJSONObject(1).isNull("items"))
							 data01 = temp_lists.getJSONObject(1).getJSONArray("items");
						
						
											
					} catch (JSONException e) {
					    e.printStackTrace();
					}
					
					
					  //update all the UI
                  runOnUiThread(new Runnable() {
                   public void run() {
                	   // Records the request that produced this listing so that the back key can
                	   // compute its parent.
                	   global_prev_uri=function_browseLibrary_f;
      		       	   Set_BrowseLibrary(0,function_browseLibrary_f);
                   }});
					
              }
	        });
						}
						}
						else
						{
								if (function_add_play!=null)
								{
								//call the asyntask send addplay passing file name
								new sendaddplay().execute(function_add_play);	
								}
						}
                       }
                    });
				}
			 }
     else{
    	 // A search needs non-empty text and a loaded list; with data null, nothing happens and no
    	 // message is shown.
    	 if ((search_str !=null)&&(search_str.compareTo("")!=0))     
	   {
        if (data!=null)
        {
		 remove=true;
		 search_2.setBackgroundResource(R.drawable.ic_remove);			
		 new_data=null;
		 JSONObject function_qobuz_search = null;
		try {
			// At the root, the query also names the plugin to search; deeper down, only the
			// current uri scopes the search.
			if (current_uri.compareTo("qobuz://")==0)
	        	function_qobuz_search =new JSONObject().put("type","any").put("value",search_str).put("plugin_name","streaming_services").put("plugin_type","music_service").put("uri",current_uri);
	        else
	        	function_qobuz_search =new JSONObject().put("type","any").put("value",search_str).put("uri",current_uri);

		} catch (JSONException e1) {
			Log.e("log_tag","QOBUZ function_qobuz_search error:"+e1);
			e1.printStackTrace();
		}
		//send search to server	                 
		new search().execute(function_qobuz_search); 
		
        }
	   }
	   else
  	   {
	   
		   // An empty search field only shows a hint toast and does not change the mode.
		   Toast toast_err = Toast.makeText(QOBUZ_first_activity_1_new.this, R.string.ins_txt, Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 50);
			toast_err.setDuration(Toast.LENGTH_SHORT);
			toast_err.show();
  	   }
    	 }
			}});
		
		 
		// Gives the search field focus for hardware keys, while the soft input mode set in
		// onCreate keeps the keyboard hidden.
		e_search.setFocusableInTouchMode(true);
		e_search.requestFocus();
		
		// Enter works like the search button, except that Enter on empty text clears the search
		// even when remove is false.
		e_search.setOnKeyListener(new View.OnKeyListener()
		{
		     public boolean onKey(View v, int keyCode, KeyEvent event)
		     {
		          boolean succes=false;
		          //If the keyevent is a key-down event on the "enter" button
		          if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		              (keyCode == KeyEvent.KEYCODE_ENTER))
		            {
		        	  final String search_str= e_search.getText().toString();
		        	      	       
				        // An empty query restores the browse list from data, exactly as leaving
				        // search mode does.
				        if(search_str.compareTo("")==0)
						{
						 remove=false;
						 search_2.setBackgroundResource(R.drawable.ic_search);		
						 e_search.setText("");
						 
						if  (data!=null)
						{
						listAdapter = new MyJSONArrayAdapter_qobuz_1_library(QOBUZ_first_activity_1_new.this,height_,data);
						InputMethodManager imm = (InputMethodManager) getSystemService(
						          Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
                    mainListView.setAdapter(listAdapter);
					mainListView.setOnItemClickListener(new OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
						
						JSONObject function_browseLibrary = null;
				     	String type=null;
						String uri=null;
						JSONObject function_add_play=null;
						
						try {
							JSONObject line=data.getJSONObject(pos);
					     	if (!line.isNull("type"))
											type=line.getString("type");				         
					         if (!line.isNull("uri"))
					         {
						         uri=line.getString("uri");
						         current_uri=uri;
					         }
					         if (!line.isNull("title"))
					         {
						          line.getString("title");
					         }
					         if (!line.isNull("service"))
					         {
						          line.getString("service");
					         }
					     	if ((type!=null)&&(type.compareTo("folder")==0)||
				                     ((type!=null)&&(type.compareTo("item-no-menu")==0))||
					     	       ((type!=null)&&(type.compareTo("folder-with-favourites")==0)))
				             {
				             function_browseLibrary=new JSONObject().put("uri", uri);
				     	 }
					     	else
					     	{
                              function_add_play =new JSONObject("{\"item\":"+line+"}");
					     	}
					     	    
					     } catch (JSONException e) {
					     			Log.e("log_tag", "4 - error on JSON function_browseLibrary:"+e);
					     			e.printStackTrace();
					     		}
					     if (function_browseLibrary != null)
							{
					     	final JSONObject function_browseLibrary_f=function_browseLibrary;	
							if (uri.compareTo("none")!=0)
							{		
							//send browseLibrary via server
							msocket.attemptSend("browseLibrary",function_browseLibrary);
						msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
		            	@Override
		            	public void call(Object... args) {
							msocket.mSocket.off("pushBrowseLibrary");
					    JSONArray temp_lists=null;	
						 try {
							JSONObject temp=((JSONObject) args[0]).getJSONObject("navigation");
							if ( !temp.isNull("prev"))
							{	
								prev = temp.getJSONObject("prev");						
								if (prev.isNull("uri") || (!prev.isNull("uri"))&&(prev.getString("uri").compareTo("/")==0))
								{
								prev=new JSONObject("{\"uri\":\"\"}");
								}
							}
							if (!temp.isNull("lists"))
							 temp_lists= temp.getJSONArray("lists");
							if (temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
							 set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
							if (temp_lists!=null && temp_lists.length()>=2)
								if (!temp_lists.getJSONObject(1).isNull("items"))
								 data01 = temp_lists.getJSONObject(1).getJSONArray("items");
																
						} catch (JSONException e) {
						    e.printStackTrace();
						}
						
						
						  //update all the UI
	                      runOnUiThread(new Runnable() {
	                   public void run() {
	                	   global_prev_uri=function_browseLibrary_f;
	      		       	   Set_BrowseLibrary(0,function_browseLibrary_f);
	                   }});
						
	              }
		        });
							}
							}
							else
							{
									if (function_add_play!=null)
									{
									//call the asyntask send addplay passing file name
									new sendaddplay().execute(function_add_play);	
									}
							}
	                       }
	                    });
				}
						}
				    else{
				    	 // A non-empty query starts the same search as the button, provided a list
				    	 // has been loaded.
				    	 if (data!=null)
				        {		
						 Log.e("log_tag", "E-Search started ");	
						 remove=true;
						 search_2.setBackgroundResource(R.drawable.ic_remove);			
						 new_data=null;
						 JSONObject function_qobuz_search = null;
						try {
							if (current_uri.compareTo("qobuz://")==0)
					        	function_qobuz_search =new JSONObject().put("type","any").put("value",search_str).put("plugin_name","streaming_services").put("plugin_type","music_service").put("uri",current_uri);
					        else
					        	function_qobuz_search =new JSONObject().put("type","any").put("value",search_str).put("uri",current_uri);
						} catch (JSONException e) {
							Log.e("log_tag","QOBUZ function_qobuz_search error:"+e);
							e.printStackTrace();
						}
						//send search to server	                 
						new search().execute(function_qobuz_search); 
				        }
				    	}
		             // Enter key-downs are always consumed, and every other key falls through to
		             // normal handling.
		             return true;
		            }
		          return succes;
		     }
			});
		
		}
 
 /**
  * Runs on every return to the screen. It reloads the volume step, rebuilds the socket if onStop
  * closed it, leaves search mode, and either restores the saved list position or requests the root
  * listing.
  */
 @Override
 protected void onResume() {
 // Load from preferences
 super.onResume();
 //get the saved Speed Step for volume
     pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
     // The volume step defaults to 1 when it was never saved, so each volume key press moves the
     // level by one.
     volume_step=pref.getInt(PREFS_VOLUME_STEP, 1);
    
    // Without Wi-Fi, the branch below sends the user to Start_activity.
    if (netCheckin())
	{
	getActionBar().setTitle(mdrawertitles[9]);
	mDrawerLayout.closeDrawers();
	// With no host known, no socket is built; the msocket from onCreate, possibly already closed
	// by onStop, is used for the sends below.
	if (ip_str == null)
		ip_str= "";
	else
	{
		 // onStop and onDestroy clear socket_connected, so after any stop a new socket is created
		 // here for the stored host.
		 if ((!socket_connected)&&(ip_str.compareTo("")!=0))
		 {
		 //get the ip and define the base_url
	     Log.e("log_tag", "[QOBUZ] - OnResume - trying socket connection");
	     String server_url="http://"+ip_str+":3000";
	     // The old socket is disconnected first, so that its listeners stop firing into this
	     // activity.
	     if (msocket != null) msocket.mSocket.disconnect();
	     msocket = new Volumio_ms(server_url);
	     msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
	     @Override
	     public void call(Object... args) {
			 socket_connected=true;
			 Log.e("log_tag", "[QOBUZ] - OnResume - socket_connected=true");
			 
			 // The volume request and the pushState listener wait for the connection here, because
			 // the new socket has none of the listeners attached in onCreate.
			 check_volume();
			 
            msocket.mSocket.on("pushState", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
				dontclick=false;
				JSONObject reply=(JSONObject) args[0];
	            //get Volume Status
				try
				{
				if (!reply.isNull("volume"))
				{
				String volume_str=reply.getString("volume");
				if ((volume_str!=null)&&(volume_str.compareTo("")!=0))
				{
				volume_ok=Integer.parseInt(volume_str);
					}
				}
				       
				} catch (JSONException e) {
				Log.e("log_tag", "Error on sending \"getState\" command: "+e);
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					 
						public void run() {
				           
							Toast toast_err = Toast.makeText(QOBUZ_first_activity_1_new.this,
											R.string.no_reach_off, Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
							toast_err.show();
					
						}
				});
				                    		
				}
	
				}	
				});
		     }
		     });
		 }//first if close
		
	  } //end If for socket existance
	
	
	// A search left open before the pause is dropped, so the screen always comes back in browse
	// mode.
	if (remove)
	{
	remove=false;
	search_2.setBackgroundResource(R.drawable.ic_search);			
	e_search.setText("");
	}
	JSONObject function_qobuz=null;
	// After the first successful listing, state is non-null, so resuming only restores the scroll
	// position and sends no request.
	if (state != null)
	{
		mainListView.onRestoreInstanceState(state);
	}
	else
	{
		//send browseLibrary via server
		try {
			// The root request also resets current_uri, so a search at this level carries the
			// plugin fields.
			function_qobuz=new JSONObject("{\"uri\":\"qobuz://\"}");	
			current_uri="qobuz://";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msocket.attemptSend("browseLibrary",function_qobuz);
		
	}
	final JSONObject function_browseLibrary_f=function_qobuz;
	// The reply listener is attached only when the root request was sent; otherwise
	// function_browseLibrary_f stays null and is never used.
	if (state == null)
	msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
	@Override
	public void call(Object... args) {
	msocket.mSocket.off("pushBrowseLibrary");
	JSONArray temp_lists=null;
	
	 try {
		 JSONObject temp=((JSONObject) args[0]).getJSONObject("navigation");	
			if ( !temp.isNull("prev"))
			{	
			prev = temp.getJSONObject("prev");
				if (prev.isNull("uri") || (!prev.isNull("uri"))&&(prev.getString("uri").compareTo("/")==0))
					prev=new JSONObject("{\"uri\":\"\"}");
			}
		 if (!temp.isNull("lists"))
			 temp_lists= temp.getJSONArray("lists");
		 if (temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
			 set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
		 if (temp_lists!=null && temp_lists.length()>=2)
			 if (!temp_lists.getJSONObject(1).isNull("items"))
				 data01 = temp_lists.getJSONObject(1).getJSONArray("items");
		   	
	} catch (JSONException e) {
		
	    e.printStackTrace();
	    Log.e("log_tag", "pushBrowseLibrary ctach!: "+e);
	}
	
	 //update all the UI
	 runOnUiThread(new Runnable() {
   public void run() {
   	global_prev_uri=function_browseLibrary_f;
   	Set_BrowseLibrary(0,function_browseLibrary_f);
   }});
	
	
}
	});
	}
	else
	 {			
	//no network connection
	//start the Start activity
	Toast toast_err = Toast.makeText(this,getString(R.string.no_conn_msg), Toast.LENGTH_SHORT);
	toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 50);
	toast_err.setDuration(Toast.LENGTH_SHORT);
	toast_err.show();
	// Start_activity is opened on top of this one; this activity is not finished.
	Intent intent1 = new Intent(QOBUZ_first_activity_1_new.this, Start_activity.class);
	startActivity(intent1);
	}
}

	/**
	 * Runs a search. The background step only checks the query and stores it in global_prev_uri;
	 * the socket send and the reply handling happen in onPostExecute on the UI thread.
	 */
	private class search extends AsyncTask<JSONObject, Void, String> {
	
	@Override
	protected void onPreExecute() { //before
	// The progress bar stays visible until the reply or the failure toast hides it.
	myProgressBar = (ProgressBar) findViewById(R.id.progressBar_db);
    myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, android.graphics.PorterDuff.Mode.MULTIPLY);
	myProgressBar.setVisibility(View.VISIBLE);
	}
	@Override
	protected String doInBackground(JSONObject... params) { //during
	
	JSONObject function_search=params[0];
	if (function_search!=null)
	{
		// The query object becomes global_prev_uri and is later handed to Set_BrowseLibrary as the
		// base for back navigation from the results.
		global_prev_uri=function_search;
		return "true";
	}
	else
	{
		Log.e("log_tag", "JSON function to function_search is null!");
		return null;
	}
	
	}
	@Override
	protected void onPostExecute(String result) { //end
	if (result != null)
	{
		// The reply listener is registered before the send, so a fast reply cannot arrive with no
		// listener attached.
		msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
	    @Override
		public void call(Object... args) {
	    msocket.mSocket.off("pushBrowseLibrary");
		JSONArray temp_lists=null;
		
		 try {
			JSONObject temp=((JSONObject) args[0]).getJSONObject("navigation");
			if ( !temp.isNull("prev"))
			{
			prev = temp.getJSONObject("prev");			
			// Unlike the browse handlers, this reads prev.uri directly. If it is missing,
			// getString throws, the lists are not read, and new_data stays null, so
			// Set_BrowseLibrary(1) shows the unreachable toast.
			if  ((prev!=null)&&(prev.getString("uri").compareTo("/")==0))
			{
			prev=new JSONObject("{\"uri\":\"\"}");
			}
			}
				
		 if (!temp.isNull("lists"))
			 temp_lists= temp.getJSONArray("lists");
		 // Search replies may hold up to four lists; the first goes to new_data through the UI
		 // thread and the others go straight into data01 to data03.
		 if (temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
			 set_new_data(temp_lists.getJSONObject(0).getJSONArray("items"));
		 if (temp_lists!=null && temp_lists.length()>=2)
			 if (!temp_lists.getJSONObject(1).isNull("items"))
				 data01 = temp_lists.getJSONObject(1).getJSONArray("items");
		 if (temp_lists!=null && temp_lists.length()>=3)
			 if (!temp_lists.getJSONObject(2).isNull("items"))
				 data02 = temp_lists.getJSONObject(2).getJSONArray("items");
		 if (temp_lists!=null && temp_lists.length()>=4)
			 if (!temp_lists.getJSONObject(3).isNull("items"))
				 data03 = temp_lists.getJSONObject(3).getJSONArray("items");
		 	 
		 
		 
		} catch (JSONException e) {	
		    e.printStackTrace();
		  
		}
		
		
		  //update all the UI
          runOnUiThread(new Runnable() {
           public void run() {
        	   myProgressBar.setVisibility(View.GONE);
        	   // The count covers every list. For example, 10 + 4 + 2 results from three lists
        	   // gives the message "<found> 16 items". An absent first list counts as 0 because of
        	   // the empty array created here.
        	   if (new_data==null)
        	   new_data=new JSONArray();
        	   int totale=new_data.length();
        	   if (data01!=null)
        	   totale+=data01.length();
        	   if (data02!=null)
        	   totale+=data02.length();
        	   if (data03!=null)
           	   totale+=data03.length();   
        	   
        	String toast_str=getString(R.string.found)+" "+totale+" items";
         	Toast toast_err = Toast.makeText(QOBUZ_first_activity_1_new.this,toast_str, Toast.LENGTH_SHORT);
        	toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 50);
        	toast_err.setDuration(Toast.LENGTH_SHORT);
        	toast_err.show();
        	// Mode 1 merges the lists into new_data and keeps tap handling in search mode.
        	Set_BrowseLibrary(1,global_prev_uri);
       }});
		
      }
	});
	// The "search" event carries the query object built by the button or Enter handler.
	msocket.attemptSend("search",global_prev_uri);
	
}
	else
	{
		
		// Reached only when the query could not be built; it hides the progress bar and reports
		// the server as unreachable.
		runOnUiThread(new Runnable() {
			 
		    public void run() {
		   	 myProgressBar.setVisibility(View.GONE);
		
				Toast toast_err = Toast.makeText(QOBUZ_first_activity_1_new.this,
						R.string.no_reach_off, Toast.LENGTH_SHORT);
				toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
				toast_err.show();
		
		}});
		
	}
}
		
	} 

//send Add to Playback via JSON

private class sendaddplay extends AsyncTask<JSONObject, Void, String> {
/**
 * Kept in a field because onPostExecute sends the same object that doInBackground checked.
 */
JSONObject function_addplay;

@Override
protected void onPreExecute() { //before
myProgressBar = (ProgressBar) findViewById(R.id.progressBar_db);
myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, android.graphics.PorterDuff.Mode.MULTIPLY);
myProgressBar.setVisibility(View.VISIBLE);
}
@Override
protected String doInBackground(JSONObject... params) { //during
// The payload is {"item":{...}} built from a tapped row; a null payload ends in the failure toast.
function_addplay=params[0];	
Log.e("log_tag", "Started SendAddPlay pos: "+function_addplay);
if (function_addplay!=null)
{
	return "true";
}
else
{
	Log.e("log_tag", "JSON function to function_addplay is null!");
	return null;
}

}
@Override

protected void onPostExecute(String result) { //end
    
if (result != null)
{
	
	// Shows the server's toast messages as "type - message", for example "success - Added". When
	// the message is empty, the title is used instead.
	msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {
			 
			@Override
			public void call(Object... args) {
	String message="";
	String type="";
	String title="";	
	JSONObject reply=(JSONObject) args[0];
	
	 try
				{
				 // A reply without "message" throws here, so the type and title are skipped and
				 // the toast reads " - ".
				 if (reply.getString("message")!=null)
				 message=reply.getString("message");
				 if ((!reply.isNull("type"))&&(reply.getString("type")!=null))
				 type=reply.getString("type");
				 if ((!reply.isNull("title"))&&(reply.getString("title")!=null))
				 title=reply.getString("title");
				} catch (JSONException e) {
				Log.e("log_tag", "1 - Error on sending \"addPlay\" command: "+e);
				e.printStackTrace();
				}
	String message_f;		
	if (message!=null&&message.compareTo("")!=0)
    {
       message_f=type+" - "+message;
    }
    else
    {
       message_f=type+" - "+title; 	
    }
			 
	final String s=message_f;
	
	final String type_f=type;
	runOnUiThread(new Runnable() {
			 
	   public void run() {
	    myProgressBar.setVisibility(View.GONE);
	   	Toast toast_err = Toast.makeText(QOBUZ_first_activity_1_new.this,s, Toast.LENGTH_SHORT);
		toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
		toast_err.show();
		// The toast listener stays registered unless an error arrives, so later toast pushes keep
		// showing while this screen is alive.
		if (type_f.compareTo("error")==0)
		{
		msocket.mSocket.off("pushToastMessage");	
		}
	   }});
	}
	});
	
	
	// Waits for playback to start. The first state whose status is "play" opens the player and
	// removes every pushState listener, including the one that tracks volume.
	msocket.mSocket.on("pushState", new Emitter.Listener() {
		
		@Override
	public void call(Object... args) {
		dontclick=false;
		JSONObject object=(JSONObject) args[0];
		 try
				{
				 // A state without "status" throws; that path also unregisters pushState and
				 // leaves the progress bar visible.
				 if (object.getString("status").compareTo("play")==0)
				 {
					 runOnUiThread(new Runnable() {
						 
							public void run() {
					    myProgressBar.setVisibility(View.GONE);
					    }});
				 Intent intent = new Intent(QOBUZ_first_activity_1_new.this, Player_activity_1_new.class);
				 intent.putExtra("ip", ip_str);
				 // The player is started with new_pb -1 after playback begins here, while the
				 // drawer's player entry passes 1.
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
	// Both listeners are in place before the send, so the first toast and state pushes of this
	// play request reach them.
	msocket.attemptSend("playItemsList",function_addplay);
	
}
else
{
	runOnUiThread(new Runnable() {
		 
	public void run() {
	myProgressBar.setVisibility(View.GONE);

		Toast toast_err = Toast.makeText(QOBUZ_first_activity_1_new.this,
			 R.string.no_reach_off, Toast.LENGTH_SHORT);
		toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
		toast_err.show();

	}});
	
}

}

} 

/**
 * Both menu titles are rebuilt as white spans; findItem must find logout and sign_in in the
 * inflated menu, or getTitle would fail on null.
 */
@Override	
public boolean onCreateOptionsMenu(Menu menu) {
 // Inflate the menu;
 // this adds items to the action bar if it is present.
 getMenuInflater().inflate(R.menu.logout_menu, menu);
 //and add menu title colors
 MenuItem liveitem = menu.findItem(R.id.logout);
 SpannableString s = new SpannableString(liveitem.getTitle().toString());
 s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
 liveitem.setTitle(s);
//add 2nd menu color
 MenuItem liveitem_2 = menu.findItem(R.id.sign_in);
 SpannableString s_2 = new SpannableString(liveitem_2.getTitle().toString());
 s_2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s_2.length(), 0);
 liveitem_2.setTitle(s_2);
 return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
 boolean ret_val;
 // The drawer toggle handles the home icon first; a consumed tap skips the menu items.
 if ( mDrawerToggle.onOptionsItemSelected(item)) 
  {
	  return true;
  }
  switch (item.getItemId()) {
  case R.id.logout:
 	 // Log out is offered only while a listing is loaded, that is, while the server returned items
 	 // for the account.
 	 if (data!=null)
  {
 	 new AlertDialog.Builder(this)
 	    .setIcon(android.R.drawable.ic_dialog_alert)
 	    .setCancelable(false)
 	    .setTitle(R.string.logout)
 	    .setMessage(R.string.logout_message)
 	    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
 	        @Override
 	        public void onClick(DialogInterface dialog, int id) {
 	        	//Action to be done
 	        	JSONObject function_logout=null;
 	        	try {
					// Asks the streaming-services plugin to run its logout method with empty data.
					function_logout=new JSONObject("{\"endpoint\":\"music_service/streaming_services\",\"method\":\"qobuzLogout\",\"data\":\"\"}");
				} catch (JSONException e) {
					Log.e("log_tag", "error on JSON function_logout:"+e);
					e.printStackTrace();
				}
 	        	if (function_logout != null)
  				{
 	        	msocket.attemptSend("callMethod",function_logout);
   				//reload the activity when the sources are pushed
   				msocket.mSocket.on("pushBrowseSources", new Emitter.Listener() {
               	@Override
               	public void call(Object... args) {
               	// After the logout, the server pushes its sources; this activity then starts a
               	// fresh copy of itself with the same host and songid, which requests the root
               	// again.
               	msocket.mSocket.off("pushBrowseSources");
               	Intent intent = new Intent(QOBUZ_first_activity_1_new.this,QOBUZ_first_activity_1_new.class);
 	        	// Sending data to next activity
            	intent.putExtra("ip", ip_str);
            	intent.putExtra("songid", songid);
 	        	startActivity(intent);
 	            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
   				}});
	        	}
 	        	else
 	        	{
 	        	Log.e("log_tag", "JSON function to function_logout is null!");
 	     				
 	        	}
    	        	
 	        }

 	    })
 	    .setNegativeButton(R.string.no, null)
 	    .show();
  }
  break;
  case R.id.sign_in:
 	 // Sign in is offered only when no listing has loaded, which Set_BrowseLibrary reports as not
 	 // being logged in.
 	 if (data==null)
  {
 	 new AlertDialog.Builder(this)
 	    .setIcon(android.R.drawable.ic_dialog_alert)
 	    .setCancelable(false)
 	    .setTitle(R.string.sign_in)
 	    .setMessage(R.string.sign_in_message)
 	    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
 	        @Override
 	        public void onClick(DialogInterface dialog, int id) {
 	        	//Action to be done
 	        	
 	        	runOnUiThread(new Runnable() {
 				@SuppressLint("SetJavaScriptEnabled") @Override
 		    	public void run() {
 				
 				   // The sign-in page opens in a full-screen dialog with a WebView and JavaScript
 				   // enabled.
 				   final Dialog dialog = new Dialog(QOBUZ_first_activity_1_new.this, android.R.style.Theme_NoTitleBar );
 				   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
 				   dialog.setContentView(R.layout.webview_layout);
 				   WebView wv = (WebView) dialog.findViewById(R.id.webView);
 				   wv.getSettings().setJavaScriptEnabled(true);		  
 				  
 				   // The authorization page receives redirect and plugin parameters that point
 				   // back to this server's HTTP API and plugin page on ip_str, plus three scope
 				   // parameters.
 				   String url="http://oauth-performer.dfs.volumio.org/qobuz?redirect_uri="+
 		        	             "http://"+ip_str+"/api/v1/oauth?plugin=music_service/qobuz&"+
 	 		        		     "plugin_url=http://"+ip_str+"/plugin/miscellanea-my_music&"+
 	  			        		 "scope=r_usr&"+
 	  			        		 "scope=w_usr&"+
 	  			        		 "scope=w_sub";
 				   
 				   wv.loadUrl(url);
 					wv.setWebViewClient(new WebViewClient() {  
 						  
 						@Override
 						public boolean shouldOverrideUrlLoading(WebView view, String url) {  
 			               // Every navigation is loaded in the same view. Returning true keeps the
 			               // page out of an external browser and re-arms a single
 			               // pushBrowseSources listener for each redirect.
 			               view.getSettings().setJavaScriptEnabled(true);
 			               view.loadUrl(url);
 			               //reload the activity when the sources are pushed
 						   
 						    msocket.mSocket.off("pushBrowseSources");
 						    msocket.mSocket.on("pushBrowseSources", new Emitter.Listener() {
 	   						@Override
 	   						public void call(Object... args) {
 	   						msocket.mSocket.off("pushBrowseSources"); 
 	 							// When the sources push arrives after sign-in, the dialog closes
 	 							// and the activity restarts itself with the same extras, so the
 	 							// now logged-in root is browsed.
 	 							dialog.dismiss();
 	 	            	        Intent intent = new Intent(QOBUZ_first_activity_1_new.this, QOBUZ_first_activity_1_new.class);
 	 	            	        //Sending data to another Activity
 	 	            	        intent.putExtra("ip", ip_str);
 	 	            	        intent.putExtra("songid", songid);
 	 	            	        startActivity(intent);
 	 	 	                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
 	   						}});

 						   return true;  
 						    	} 
 						//NB2 for connections  without known certificate 
 						@Override
 						public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
 						// Certificate errors are put to the user, who decides through the dialog
 						// whether the page goes on loading (proceed) or stops (cancel).
 						AlertDialog.Builder builder = new AlertDialog.Builder(QOBUZ_first_activity_1_new.this);
 						String message = "SSL Certificate error.";
 						switch (error.getPrimaryError()) {
 						case SslError.SSL_UNTRUSTED:
 						message = "The certificate authority is not trusted.";
 						break;
 						case SslError.SSL_EXPIRED:
 						message = "The certificate has expired.";
 						break;
 						case SslError.SSL_IDMISMATCH:
 						message = "The certificate Hostname mismatch.";
 						break;
 						case SslError.SSL_NOTYETVALID:
 						message = "The certificate is not yet valid.";
 						break;
 						}
 						message += "\nDo you want to continue anyway?";
 						builder.setTitle("SSL Certificate Error");
 						builder.setMessage(message);
 						builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
 						@Override
 						public void onClick(DialogInterface dialog, int which) {
 						handler.proceed();
 						}});
 						builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
 						@Override
 						public void onClick(DialogInterface dialog, int which) {
 						handler.cancel();
 						}});
 						final AlertDialog dialog = builder.create();
 						dialog.show();
 						}
 							    	}); 
 					   
 				   // Back closes the sign-in dialog. Returning false still lets the dialog run its
 				   // own key handling.
 				   dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
 	                   @Override
 	                   public boolean onKey(DialogInterface dialogInterface, int keyCode,
 	                                   KeyEvent event) {
 	                           if (keyCode == KeyEvent.KEYCODE_BACK) {
 	                                   dialog.dismiss();
 	                           }
 	                           return false;
 	                   }
 	           });
 				   
 				   dialog.show();
 				  }});
 			
 	        }
 	        

 	    })
 	    .setNegativeButton(R.string.no, null)
 	    .show();
  }
  break;
  }
 // Reached after a menu item's dialog is shown, or for any other item; the superclass decides the
 // return value.
 ret_val=super.onOptionsItemSelected(item);
return ret_val;
}


@Override
protected void onDestroy() {
	// Closes the socket so that no listener fires into a destroyed activity.
	if (msocket!=null)
		{
		msocket.Close_volumio_ms();
		socket_connected=false;
		}
	Log.i("log_tag", "Qobuz OnDestroy - Closed and Socket Destroyed!");
	super.onDestroy();
}

@Override
protected void onStop() {
	// The socket is closed on every stop, not only at destroy, which is why onResume reconnects
	// whenever socket_connected is false.
	if (msocket!=null)
		{
		msocket.Close_volumio_ms();
		socket_connected=false;
		}
	Log.i("log_tag", "Qobuz onStop - App stopped - Socket Destroyed");
	super.onStop();
}
/**
 * Reports whether Wi-Fi is usable. It counts a connected Wi-Fi network, or a supplicant that is
 * still obtaining an IP address, as connected.
 */
private boolean netCheckin()
{
    //Check for network connection first
    boolean isWifiConn_m = false;

    WifiManager m = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
    SupplicantState s = m.getConnectionInfo().getSupplicantState();
    NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(s);

    try {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Any exception from the connectivity lookup leaves the result false, so onResume treats
        // the device as offline.
        if (mWifi.isConnected() || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) isWifiConn_m = true;

    } catch (Exception e)
    {}
    return isWifiConn_m;

}
	

// the lists the taps read are replaced on the UI thread only, where the adapter is updated
private void set_data(final JSONArray items)
{
	// Called only from socket callbacks, so the assignment is queued on the UI thread ahead of the
	// Set_BrowseLibrary runnable those callbacks post next.
	runOnUiThread(new Runnable() {
	 public void run() {
	  data= items;
	 }});
}

/**
 * The search twin of set_data; it replaces new_data only and leaves the browse list alone.
 */
private void set_new_data(final JSONArray items)
{
	runOnUiThread(new Runnable() {
	 public void run() {
	  new_data= items;
	 }});
}

/**
 * Renders a reply: search_call 0 shows data, 1 shows new_data, and any other value does nothing.
 * two_old_uri is the request that produced this listing; taps store it as prev so the back key can
 * return here.
 */
private void Set_BrowseLibrary (int search_call,JSONObject two_old_uri)  { 
if (search_call==0)
{
// A null data at this point means the browse reply had no items, and the user is told they are not
// logged in.
if (data!=null)
{
	//Put all the Items on the Array in the MyAdapter Class 	
	JSONArray Njarray = new JSONArray();
	try
	{
		JSONObject elem_folder=new JSONObject("{\"type\":\"folder\",\"title\":\"MY MUSIC\",\"uri\":\"none\"}");
		
		// The lists are flattened in order: with 5 items in data and 3 in data01, the new array
		// holds 8 and data01 becomes null.
		for (int i=0;i<data.length();i++)
		{
		 Njarray.put(data.get(i));	
		}
		if (data01!=null)
			{
			JSONObject elem_folder1=new JSONObject("{\"type\":\"folder\",\"title\":\"DISCOVER\",\"uri\":\"none\"}");
			for (int i=0;i<data01.length();i++)
			{
			 Njarray.put(data01.get(i));	
			}	   
		 data01=null;
		}
		if (data02!=null)
		{
		for (int i=0;i<data02.length();i++)
		{
		 Njarray.put(data02.get(i));	
		}	   
		data02=null;
		}
		if (data03!=null)
		{
		for (int i=0;i<data03.length();i++)
		{
		 Njarray.put(data03.get(i));	
		}	   
		data03=null;
       }
		// data is replaced with the merged array, so tap positions match the rows the adapter
		// shows.
		data=Njarray;

	}
	catch(Exception e)
	{
		e.printStackTrace();
	}

	listAdapter = new MyJSONArrayAdapter_qobuz_1_library(QOBUZ_first_activity_1_new.this,height_,data);
	mainListView.setAdapter(listAdapter);
	mainListView.setOnItemClickListener(new OnItemClickListener() {
	
	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

		JSONObject function_browseLibrary = null;
     	String type=null;
		String uri=null;
		JSONObject function_add_play=null;
		
		try {
			// Rows are read from data, which was just replaced, so pos matches the adapter built
			// below.
			JSONObject line=data.getJSONObject(pos);
     	if (!line.isNull("type"))
						type=line.getString("type");				         
         if (!line.isNull("uri"))
         {
	         uri=line.getString("uri");
	         current_uri=uri;
         }
         if (!line.isNull("title"))
         {
	          line.getString("title");
         }
         if (!line.isNull("service"))
         {
	          line.getString("service");
         }
 
           // Unlike the other tap handlers, "item-no-menu" also stores its request in old_prev,
           // and a row without a type does nothing.
           if ((type!=null)&&(type.compareTo("folder")==0)||
	     	       ((type!=null)&&(type.compareTo("folder-with-favourites")==0)))
             {
            	 function_browseLibrary=new JSONObject().put("uri", uri);
             }
        else  if ((type!=null)&&(type.compareTo("item-no-menu")==0))
             {
             function_browseLibrary=new JSONObject().put("uri", uri);
           //save the old prev
           old_prev=function_browseLibrary;
             }
        else if (type!=null)
  	     	{	
              // Any other typed row is sent to playback wrapped as {"item": row}.
              function_add_play =new JSONObject("{\"item\":"+line+"}");
  	     	}
     } catch (JSONException e) {
     			Log.e("log_tag", "8 - error on JSON function_browseLibrary:"+e);
     			e.printStackTrace();
     		}
     if (function_browseLibrary != null)
		{
     	final JSONObject function_browseLibrary_f=function_browseLibrary;	
		if (uri.compareTo("none")!=0)
		{		
		//send browseLibrary via server
		msocket.attemptSend("browseLibrary",function_browseLibrary);
	msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
	@Override
	public void call(Object... args) {
	msocket.mSocket.off("pushBrowseLibrary");
	JSONArray temp_lists=null;	
	 try {
		JSONObject temp=((JSONObject) args[0]).getJSONObject("navigation");
		if ( !temp.isNull("prev"))
		{
			Log.e("log_tag", "temp isnullprev false");
			prev = temp.getJSONObject("prev");	
			// If the server gives a prev of "/", back will browse an empty uri; any other prev is
			// replaced with two_old_uri, so back returns to the listing that was tapped.
			if  ((!prev.isNull("uri"))&&(prev.getString("uri").compareTo("/")==0))
			prev=new JSONObject("{\"uri\":\"\"}");
			else
				prev=two_old_uri;
		}
        else
        {
        // With no navigation.prev in the reply, back falls back to the last "item-no-menu"
        // request.
        prev=old_prev;	
        }
	    Log.e("log_tag", "06 prev: "+prev);
			
		if (!temp.isNull("lists"))
		 temp_lists= temp.getJSONArray("lists");
		if (temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
		 set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
		if (temp_lists!=null && temp_lists.length()>=2)
			if (!temp_lists.getJSONObject(1).isNull("items"))
			 data01 = temp_lists.getJSONObject(1).getJSONArray("items");		
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	
	
	  //update all the UI
    runOnUiThread(new Runnable() {
     public void run() {
   	  // global_prev_uri is set to the parent listing, and the new request is passed as the next
   	  // two_old_uri.
   	  global_prev_uri=two_old_uri;
		  Set_BrowseLibrary(0,function_browseLibrary_f);
     }});
	
	
}
        });
			}
			}
			else
			{
					if (function_add_play!=null)
					{
					//call the asyntask send addplay passing file name
					new sendaddplay().execute(function_add_play);	
					}
			}
       }
            	            	
    });
	
	// A long press on a browsable row browses it just like a tap, but it never starts playback.
	mainListView.setOnItemLongClickListener(new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
  		  
		JSONObject function_browseLibrary = null;
     	String type=null;
		String uri=null;

		try {
			JSONObject line=data.getJSONObject(pos);
     	if (!line.isNull("type"))
						type=line.getString("type");				         
         if (!line.isNull("uri"))
         {
	         uri=line.getString("uri");
	         current_uri=uri;
         }
         if (!line.isNull("title"))
         {
	          line.getString("title");
         }
         if (!line.isNull("service"))
         {
	          line.getString("service");
         }
	     	if ((type!=null)&&(type.compareTo("folder")==0)||
                ((type!=null)&&(type.compareTo("item-no-menu")==0))||
	     	       ((type!=null)&&(type.compareTo("folder-with-favourites")==0)))
             {
             function_browseLibrary=new JSONObject().put("uri", uri);
     	 }
     } catch (JSONException e) {
     			Log.e("log_tag", "9 - error on JSON function_browseLibrary:"+e);
     			e.printStackTrace();
     		}
     if (function_browseLibrary != null)
		{
     	final JSONObject function_browseLibrary_f=function_browseLibrary;	
		if (uri.compareTo("none")!=0)
		{		
		//send browseLibrary via server
		msocket.attemptSend("browseLibrary",function_browseLibrary);
	msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
	@Override
	public void call(Object... args) {
	msocket.mSocket.off("pushBrowseLibrary");
	JSONArray temp_lists=null;
	
	 try {
			JSONObject temp=((JSONObject) args[0]).getJSONObject("navigation");
			if ( !temp.isNull("prev"))
			{	
				prev = temp.getJSONObject("prev");	
				if ((!prev.isNull("uri"))&&(prev.getString("uri").compareTo("/")==0))
				{
				prev=new JSONObject("{\"uri\":\"\"}");
				}
				else
					prev=two_old_uri;
			}		
		if (!temp.isNull("lists"))
		 temp_lists= temp.getJSONArray("lists");
		if (temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
		 set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
		if (temp_lists!=null && temp_lists.length()>=2)
			if (!temp_lists.getJSONObject(1).isNull("items"))
			 data01 = temp_lists.getJSONObject(1).getJSONArray("items");
		 	
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	
	
	  //update all the UI 
          runOnUiThread(new Runnable() {
           public void run() {
             global_prev_uri=two_old_uri;
   		         Set_BrowseLibrary(0,function_browseLibrary_f);
            }});
	
      }
	});
  	  } 
		} 
            // Returns true, so the long press is consumed and no click follows.
            return onLongListItemClick(v,pos,id);		    
        }
	});
	
	// Saving the position here makes later resumes restore this list instead of requesting the
	// root.
	state = mainListView.onSaveInstanceState();
	
	}
	else
	{
		
		Log.i("log_tag","00 [QUBUZ] data====null");	
		Toast toast_err = Toast.makeText(QOBUZ_first_activity_1_new.this, getString(R.string.not_logged_message), Toast.LENGTH_LONG);
		toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 50);
		toast_err.setDuration(Toast.LENGTH_LONG);
		toast_err.show();
	}
	
}

else if (search_call==1)
{
	// Search mode needs new_data; when a search reply had no first list, the unreachable toast is
	// shown instead.
	if (new_data!=null)
	{
		//Put all the Items on the Array in the MyAdapter Class 	
		JSONArray Njarray = new JSONArray();
		
	try
	{
		JSONObject elem_folder=new JSONObject("{\"type\":\"folder\",\"title\":\"QOBUZ ARTISTS\",\"uri\":\"none\"}");
		
		// Merged the same way as browse mode, except the result replaces new_data; for example, 10
		// + 4 + 2 + 0 gives 16 rows.
		for (int i=0;i<new_data.length();i++)
		{
		 Njarray.put(new_data.get(i));	
		}
		if (data01!=null)
			{
			JSONObject elem_folder1=new JSONObject("{\"type\":\"folder\",\"title\":\"QOBUZ ALBUMS\",\"uri\":\"none\"}");
			for (int i=0;i<data01.length();i++)
			{
			 Njarray.put(data01.get(i));	
			}	   
		 data01=null;
		}
		if (data02!=null)
		{
		JSONObject elem_folder3=new JSONObject("{\"type\":\"folder\",\"title\":\"QOBUZ PLAYLISTS\",\"uri\":\"none\"}");
		for (int i=0;i<data02.length();i++)
		{
		 Njarray.put(data02.get(i));	
		}	   
		data02=null;
		}
		if (data03!=null)
		{
		JSONObject elem_folder4=new JSONObject("{\"type\":\"folder\",\"title\":\"QOBUZ TRACKS\",\"uri\":\"none\"}");
		for (int i=0;i<data03.length();i++)
		{
		 Njarray.put(data03.get(i));	
		}	   
		data03=null;
       }
		new_data=Njarray;
		
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	// The adapter shows new_data, so remove stays true and the button still clears the search.
	listAdapter = new MyJSONArrayAdapter_qobuz_1_library(QOBUZ_first_activity_1_new.this,height_,new_data);
	mainListView.setAdapter(listAdapter);
	
	mainListView.setOnItemClickListener(new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			
			JSONObject function_browseLibrary = null;
	     	String type=null;
			String uri=null;
			JSONObject function_add_play=null;
			
		try {
			// Search rows are read from new_data because the adapter was built from it.
			JSONObject line=new_data.getJSONObject(pos);
	     	if (!line.isNull("type"))
							type=line.getString("type");				         
	         if (!line.isNull("uri"))
	         {
		         uri=line.getString("uri");
		         current_uri=uri;
	         }
	         if (!line.isNull("title"))
	         {
		          line.getString("title");
	         }
	         if (!line.isNull("service"))
	         {
		          line.getString("service");
	         }
		     	if ((type!=null)&&(type.compareTo("folder")==0)||
	                     ((type!=null)&&(type.compareTo("item-no-menu")==0))||
		     	       ((type!=null)&&(type.compareTo("folder-with-favourites")==0)))
	             {
	             function_browseLibrary=new JSONObject().put("uri", uri);
	     	 }
		     	else if (type!=null)
		     	{	
	              function_add_play =new JSONObject("{\"item\":"+line+"}");
		     	}
		     } catch (JSONException e) {
		     			Log.e("log_tag", "8 - error on JSON function_browseLibrary:"+e);
		     			e.printStackTrace();
		     		}
		     if (function_browseLibrary != null)
				{
		     	final JSONObject function_browseLibrary_f=function_browseLibrary;	
				if (uri.compareTo("none")!=0)
				{		
				//send browseLibrary via server
				msocket.attemptSend("browseLibrary",function_browseLibrary);
			msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
			msocket.mSocket.off("pushBrowseLibrary");
			JSONArray temp_lists=null;
			
			 try {
				 JSONObject temp=((JSONObject) args[0]).getJSONObject("navigation");
				 if ( !temp.isNull("prev"))
					{	
						prev = temp.getJSONObject("prev");	
						if ((!prev.isNull("uri"))&&(prev.getString("uri").compareTo("/")==0))
						{
						prev=new JSONObject("{\"uri\":\"\"}");
						}
						else
							prev=two_old_uri;
					}
				
				if (!temp.isNull("lists"))
				 temp_lists= temp.getJSONArray("lists");
				// Browsing from a search result keeps the reply in new_data and the four-list
				// layout, so the user stays in search mode until the search is cleared.
				if (temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
				 set_new_data(temp_lists.getJSONObject(0).getJSONArray("items"));
				if (temp_lists!=null && temp_lists.length()>=2)
				 if (!temp_lists.getJSONObject(1).isNull("items"))
					 data01 = temp_lists.getJSONObject(1).getJSONArray("items");
				if (temp_lists!=null && temp_lists.length()>=3)
					 if (!temp_lists.getJSONObject(2).isNull("items"))
						 data02 = temp_lists.getJSONObject(2).getJSONArray("items");
			    if (temp_lists!=null && temp_lists.length()>=4)
						 if (!temp_lists.getJSONObject(3).isNull("items"))
								 data03 = temp_lists.getJSONObject(3).getJSONArray("items");	
				
											
			} catch (JSONException e) {
			    e.printStackTrace();
			}
			  //update all the UI
		      runOnUiThread(new Runnable() {
		       public void run() {
		    	   global_prev_uri=two_old_uri;
       		       // Stays in mode 1, so data and the browse listing remain as they were before
       		       // the search.
       		       Set_BrowseLibrary(1,function_browseLibrary_f);
		       }});
			
		       }
	    });
		}
		}
		else
		{
				if (function_add_play!=null)
				{
				//call the asyntask send addplay passing file name
				new sendaddplay().execute(function_add_play);	
				}
		}
     }
     	            	
    });
	
	// In search mode, a long press also plays non-folder rows, unlike the browse-mode long press.
	mainListView.setOnItemLongClickListener(new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
		    
  		JSONObject function_browseLibrary = null;
     	String type=null;
		String uri=null;
		JSONObject function_add_play=null;

        try {
	         JSONObject line=new_data.getJSONObject(pos);
	     	if (!line.isNull("type"))
						type=line.getString("type");				         
	         if (!line.isNull("uri"))
	         {
		         uri=line.getString("uri");
		         current_uri=uri;
	         }
	         if (!line.isNull("title"))
	         {
		          line.getString("title");
	         }
	         if (!line.isNull("service"))
	         {
		          line.getString("service");
	         }
	     	if ((type!=null)&&(type.compareTo("folder")==0)||
                 ((type!=null)&&(type.compareTo("item-no-menu")==0))||
	     	       ((type!=null)&&(type.compareTo("folder-with-favourites")==0)))
	             {
	             function_browseLibrary=new JSONObject().put("uri", uri);
	     	 }
	     	else if (type!=null)
	     	{	
            function_add_play =new JSONObject("{\"item\":"+line+"}");
	     	}     
	     } catch (JSONException e) {
	     			Log.e("log_tag", "8 - error on JSON function_browseLibrary:"+e);
	     			e.printStackTrace();
	     		}
	     if (function_browseLibrary != null)
			{
	     	final JSONObject function_browseLibrary_f=function_browseLibrary;	
			if (uri.compareTo("none")!=0)
			{		
			//send browseLibrary via server
			msocket.attemptSend("browseLibrary",function_browseLibrary);
		msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
		@Override
		public void call(Object... args) {
		msocket.mSocket.off("pushBrowseLibrary");
		JSONArray temp_lists=null;
		
		 try {
			 JSONObject temp=((JSONObject) args[0]).getJSONObject("navigation");
			 if ( !temp.isNull("prev"))
				{	
					prev = temp.getJSONObject("prev");	
					
					if ((!prev.isNull("uri"))&&(prev.getString("uri").compareTo("/")==0))
					{
					prev=new JSONObject("{\"uri\":\"\"}");
					}
					else
						prev=two_old_uri;
					
				}			
			
			if (!temp.isNull("lists"))
			 temp_lists= temp.getJSONArray("lists");
			if (temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
			 set_new_data(temp_lists.getJSONObject(0).getJSONArray("items"));
			if (temp_lists!=null && temp_lists.length()>=2)
			 if (!temp_lists.getJSONObject(1).isNull("items"))
				 data01 = temp_lists.getJSONObject(1).getJSONArray("items");
			if (temp_lists!=null && temp_lists.length()>=3)
				 if (!temp_lists.getJSONObject(2).isNull("items"))
					 data02 = temp_lists.getJSONObject(2).getJSONArray("items");
		    if (temp_lists!=null && temp_lists.length()>=4)
					 if (!temp_lists.getJSONObject(3).isNull("items"))
							 data03 = temp_lists.getJSONObject(3).getJSONArray("items");	
											
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		  //update all the UI
	      runOnUiThread(new Runnable() {
	       public void run() {
	    	   global_prev_uri=two_old_uri;
      		   Set_BrowseLibrary(1,function_browseLibrary_f);
	        }});
	      }
		});
		}
		}
		else
		{
				if (function_add_play!=null)
				{
				//call the asyntask send addplay passing file name
				new sendaddplay().execute(function_add_play);	
				}
		}    		
		// Consumes the long press after any request has been sent.
		return onLongListItemClick(v,pos,id);		    
        }
	});
	
				    
	// Stores the position of the search listing, which onResume restores after leaving search
	// mode.
	state = mainListView.onSaveInstanceState();
	
	}
	else
	{
		
		Log.i("log_tag","01 [QUBUZ] new_data====null");	    	
				
		// Reached when the search reply gave no usable first list.
		Toast toast_err = Toast.makeText(QOBUZ_first_activity_1_new.this,
				R.string.no_reach_off, Toast.LENGTH_SHORT);
		toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
		toast_err.setDuration(Toast.LENGTH_SHORT);
		toast_err.show();
	}
	
	
}
}


protected void onListItemClick(View v, int pos, long id) {
}



/**
 * Returning true is what makes every long-press listener above consume the event.
 */
protected boolean onLongListItemClick(View v, int pos, long id) {
return true;
}

/**
 * invalidateOptionsMenu from the drawer callbacks ends up here; the menu is left as it was
 * inflated.
 */
@Override
public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);
    return super.onPrepareOptionsMenu(menu);
    }

/* The click listner for ListView in the navigation drawer */
private class DrawerItemClickListener implements ListView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Positions map directly to entries of R.array.drawer_list.
		selectItem(position);
		}
	}

/**
 * Each drawer position opens its own screen, passing ip_str and, for most entries, songid;
 * position 9 is this screen and only resets the title.
 */
private void selectItem(int position) {
	// Locate Position
	// Set the title according to the Item clicked
	setTitle(mdrawertitles[position]);
	switch (position)
	{
case 0:
		// close drawer
		mDrawerLayout.closeDrawers();
		startPalyer(position);
		break;
case 1:
		// close drawer
		mDrawerLayout.closeDrawers();
		startPlaylist(position);
		break;
case 2:
		// close drawer
		mDrawerLayout.closeDrawers();
		startDatabase(position);
		break;
case 3:
		// close drawer
		mDrawerLayout.closeDrawers();
		startWebRadio(position);
		break;
case 4:
		// close drawer
		mDrawerLayout.closeDrawers();
		startMediaserver(position);
		break;
case 5:
		// close drawer
		mDrawerLayout.closeDrawers();
		startYoutube(position);
		break;
case 6:
		// close drawer
		mDrawerLayout.closeDrawers();
		startSettings(position);
		break;
case 7:
		// close drawer
		mDrawerLayout.closeDrawers();
		startPlugin(position);
		break;
case 8:
		// close drawer
		mDrawerLayout.closeDrawers();
		startNewPlugin(position);
		break;
case 9:
		// close drawer
		mDrawerLayout.closeDrawers();
		// Overrides the title set from the drawer entry, although both come from index 9.
		getActionBar().setTitle(mdrawertitles[9]);
		break;
case 10:
	// close drawer
	mDrawerLayout.closeDrawers();
	startTidal(position);
	break;
case 11:
	// close drawer
	mDrawerLayout.closeDrawers();
	startDonation(position);
	break;

default: 
break;
	}
	// Marks the entry as checked and closes the drawer after every case, including unknown
	// positions.
	mDrawerList.setItemChecked(position, true);
	// Close drawer
	mDrawerLayout.closeDrawer(mDrawerList);
	}

/**
 * new_pb 1 tells the player that it was opened from the menu, whereas the play path sends -1.
 */
private void startPalyer(int position) 
{
	Intent intent = new Intent(QOBUZ_first_activity_1_new.this, Player_activity_1_new.class);
	intent.putExtra("ip", ip_str);
	intent.putExtra("new_pb", 1);
	startActivity(intent);
	  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
}

private void startPlaylist(int position) 
{
	Intent intent = new Intent(QOBUZ_first_activity_1_new.this, Playlist_first_activity_1_new.class);
	// Sending data to another Activity
	intent.putExtra("ip", ip_str);
	intent.putExtra("songid", songid);
	startActivity(intent);
	  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
}
private void startDatabase(int position) 
{
	Intent intent = new Intent(QOBUZ_first_activity_1_new.this, Datbase_first_activity_1_new.class);
	// Sending data to another Activity
	intent.putExtra("ip", ip_str);
	intent.putExtra("songid", songid);
	startActivity(intent);
	  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
}
private void startWebRadio(int position) 
{
	Intent intent = new Intent(QOBUZ_first_activity_1_new.this, Webradio_first_activity_1_new.class);
	// Sending data to another Activity
	intent.putExtra("ip", ip_str);
	intent.putExtra("songid", songid);
	startActivity(intent);
	  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
}
private void startMediaserver(int position) 
{
	Intent intent = new Intent(QOBUZ_first_activity_1_new.this, Mediaserver_first_activity_1_new.class);
	// Sending data to another Activity
	intent.putExtra("ip", ip_str);
	intent.putExtra("songid", songid);
	startActivity(intent);
	  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
}

private void startYoutube(int position) 
{
	Intent intent = new Intent(QOBUZ_first_activity_1_new.this, Youtube_album_activity_1_new_grid.class);
	// Sending data to another Activity
	intent.putExtra("ip", ip_str);
	intent.putExtra("songid", songid);
	startActivity(intent);
	  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
}

private void startSettings(int position) 
{
	Intent intent = new Intent(QOBUZ_first_activity_1_new.this, Settings_first_activity_drawer.class);
	// Sending data to another Activity
	intent.putExtra("ip", ip_str);
	intent.putExtra("songid", songid);
	startActivity(intent);
	  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
}

private void startPlugin(int position) 
{
	Intent intent = new Intent(QOBUZ_first_activity_1_new.this, Plugin_installed_first_activity.class);
	// Sending data to another Activity
	intent.putExtra("ip", ip_str);
	intent.putExtra("songid", songid);
	startActivity(intent);
	  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
}
private void startNewPlugin(int position) 
{
	Intent intent = new Intent(QOBUZ_first_activity_1_new.this, Plugin_search_first_activity_drawer.class);
	// Sending data to another Activity
	intent.putExtra("ip", ip_str);
	intent.putExtra("songid", songid);
	startActivity(intent);
	  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
}
/**
 * Opened with a right-to-left slide, like a left swipe that also lands here, while most drawer
 * targets slide the other way.
 */
private void startTidal(int position) 
{
	Intent intent = new Intent(QOBUZ_first_activity_1_new.this, TIDAL_first_activity_1_new.class);
	// Sending data to another Activity
	intent.putExtra("ip", ip_str);
	intent.putExtra("songid", songid);
	startActivity(intent);
	  overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
}
/**
 * Opens the store listing through an ACTION_VIEW intent; this throws if no app can handle the
 * market scheme.
 */
private void startDonation(int position) 
{
	Intent intent_donate = new Intent(Intent.ACTION_VIEW);
	
	intent_donate.setData(Uri.parse("market://details?id=com.galtatra.soundhome.donation"));
	
	startActivity(intent_donate);
	  overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
}
/**
 * Sends every title change, including the one from selectItem, to the action bar and keeps it in
 * mTitle.
 */
@Override
public void setTitle(CharSequence title) {
	mTitle = title;
	getActionBar().setTitle(mTitle);
	}

/**
 * Syncs the drawer icon after restoring state so the toggle matches whether the drawer is open.
 */
@Override
protected void onPostCreate(Bundle savedInstanceState) {
	super.onPostCreate(savedInstanceState);
	// Sync the toggle state after onRestoreInstanceState has occurred
	mDrawerToggle.syncState();
	}

@Override
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	// Pass any configuration change to the drawer toggle
	mDrawerToggle.onConfigurationChanged(newConfig);
	}

/**
 * Back never leaves the activity. In search mode it returns to the browse list; otherwise it
 * browses prev and afterwards moves global_prev_uri one level up.
 */
@Override
  public void onBackPressed()
  {
	JSONObject function_browseLibrary = null;
	// Leaving search mode shows data without any request; prev and global_prev_uri are kept.
	if (remove)
	{
		remove=false;
		 search_2.setBackgroundResource(R.drawable.ic_search);			
		 e_search.setText("");
		//set the original data again
		if  (data!=null)
		{
		listAdapter = new MyJSONArrayAdapter_qobuz_1_library(QOBUZ_first_activity_1_new.this,height_,data);
		InputMethodManager imm = (InputMethodManager) getSystemService(
		          Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
        mainListView.setAdapter(listAdapter);
		mainListView.setOnItemClickListener(new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			
			JSONObject function_browseLibrary = null;
	     	String type=null;
			String uri=null;
			JSONObject function_add_play=null;
			
		try {
			JSONObject line=data.getJSONObject(pos);
	     	if (!line.isNull("type"))
							type=line.getString("type");				         
	         if (!line.isNull("uri"))
	         {
		         uri=line.getString("uri");
		         current_uri=uri;
	         }
	         if (!line.isNull("title"))
	         {
		          line.getString("title");
	         }
	         if (!line.isNull("service"))
	         {
		          line.getString("service");
	         }
	     	if ((type!=null)&&(type.compareTo("folder")==0)||
                   ((type!=null)&&(type.compareTo("item-no-menu")==0))||
	     	       ((type!=null)&&(type.compareTo("folder-with-favourites")==0)))
             {
             function_browseLibrary=new JSONObject().put("uri", uri);
     	 }
	     	else
	     	{
              function_add_play =new JSONObject("{\"item\":"+line+"}");
	     	}
	     	    
	     } catch (JSONException e) {
	     			Log.e("log_tag", "2 - error on JSON function_browseLibrary:"+e);
	     			e.printStackTrace();
	     		}
	     if (function_browseLibrary != null)
			{
	     	final JSONObject function_browseLibrary_f=function_browseLibrary;	
			if (uri.compareTo("none")!=0)
			{		
			//send browseLibrary via server
			msocket.attemptSend("browseLibrary",function_browseLibrary);
		msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
    	@Override
    	public void call(Object... args) {
			msocket.mSocket.off("pushBrowseLibrary");
	    JSONArray temp_lists=null;	
		 try {
			JSONObject temp=((JSONObject) args[0]).getJSONObject("navigation");
			if ( !temp.isNull("prev"))
			{	
				prev = temp.getJSONObject("prev");
				// A missing or "/" prev becomes an empty uri; any other prev is replaced with
				// global_prev_uri, the listing the tap came from.
				if  ((prev.isNull("uri")) || (!prev.isNull("uri"))&&(prev.getString("uri").compareTo("/")==0))
				{
				prev=new JSONObject("{\"uri\":\"\"}");
				}
				else
				{
				prev=global_prev_uri;
				}
				
			}
			
         Log.e("log_tag", "remove onBack prev: "+prev);
			
			if (!temp.isNull("lists"))
			 temp_lists= temp.getJSONArray("lists");
			if (temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
			 set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
			if (temp_lists!=null && temp_lists.length()>=2)
				if (!temp_lists.getJSONObject(1).isNull("items"))
				 data01 = temp_lists.getJSONObject(1).getJSONArray("items");
								
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		
		
		  //update all the UI
          runOnUiThread(new Runnable() {
           public void run() {
         	  Set_BrowseLibrary(0,function_browseLibrary_f);
           }});
			
	}
});
			}
			}
			else
			{
					if (function_add_play!=null)
					{
					//call the asyntask send addplay passing file name
					new sendaddplay().execute(function_add_play);	
					}
			}
           }
        });
		}
	}
	else
	{
		// Back only acts when a prev with a uri exists; otherwise nothing is sent and the press is
		// ignored.
		if (prev!=null && !(prev.isNull("uri"))){
		function_browseLibrary=prev;
		}
		Log.e("log_tag", "1476 prev: "+prev);
		final JSONObject function_browseLibrary_f=function_browseLibrary;
		// function_browseLibrary is null here when prev has no uri, and then back does nothing at
		// all.
		if (function_browseLibrary != null)
			{    		
		//send browseLibrary via server
		msocket.attemptSend("browseLibrary",function_browseLibrary);
		Log.e("log_tag", "onBackPressed - attemptSend: "+function_browseLibrary);
	msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
	@Override
	public void call(Object... args) {
	msocket.mSocket.off("pushBrowseLibrary");
	JSONArray temp_lists=null;
	
	 try {
			JSONObject temp=((JSONObject) args[0]).getJSONObject("navigation");
			if ( !temp.isNull("prev"))
			{	
				// prev is the request just sent and is known to have a uri, so only the "/" test
				// applies; both results are replaced further down by the parent uri.
				if  ((prev.isNull("uri")) || (!prev.isNull("uri"))&&(prev.getString("uri").compareTo("/")==0))
				{
				prev=new JSONObject("{\"uri\":\"\"}");
				}
				else
				{
				prev=global_prev_uri;
				}
			}
			
			Log.e("log_tag", "02 oNBack prev : "+prev);
			
			if (!temp.isNull("lists"))
				 temp_lists= temp.getJSONArray("lists");
				if (temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
				 set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
				if (temp_lists!=null && temp_lists.length()>=2)
					if (!temp_lists.getJSONObject(1).isNull("items"))
					 data01 = temp_lists.getJSONObject(1).getJSONArray("items");
										
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		
		String onback_uri="qobuz://";
		String prev_uri = "qobuz://";
		try {
			prev_uri=global_prev_uri.getString("uri");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		Log.e("log_tag", "prev_uri : "+prev_uri);
		// go one level up in the uri
		if (prev_uri!=null && !(prev_uri.compareTo("qobuz://")==0))
		{
			try {
				onback_uri = global_prev_uri.getString("uri").substring(0, global_prev_uri.getString("uri").lastIndexOf("/"));
				if  (onback_uri.compareTo("qobuz:/")==0)
					onback_uri="qobuz://";
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		Log.e("log_tag", "onback_uri : "+onback_uri);
		
		try {
			prev=new JSONObject().put("uri", onback_uri);
		} catch (JSONException e4) {
			e4.printStackTrace();
		}
		// prev and global_prev_uri both become the parent, so repeated back presses climb one
		// level each time until they reach the root.
		global_prev_uri=prev;
		  //update all the UI
     runOnUiThread(new Runnable() {
      public void run() {
     	  // The listing is redrawn with the request that was sent as two_old_uri.
     	  Set_BrowseLibrary(0,function_browseLibrary_f);
      }});
	}
});
			}
			}
	
  }

     /**
      * Asks the server for its state; the pushState listeners then refresh volume_ok from whatever
      * state arrives.
      */
     public void check_volume()
     {
          msocket.attemptSend("getState");
     }
 
 /**
  * Sends the absolute level, from 0 to 100, held in volume_ok.
  */
 private void SetVolumeLevel(int progress)
 {
     msocket.attemptSend("volume",progress);       
 }
 
 /**
  * Read from PREFS_CURRENT in onCreate; otherwise kept only as a field.
  */
 String room_curr="";
 /**
  * Local copy of the server volume. It is written by pushState on socket threads and by the key
  * handler on the UI thread, hence volatile.
  */
 volatile int volume_ok=0;
 /**
  * Overwritten in onResume from preferences and added or subtracted once for each volume key-down.
  */
 int volume_step=1;

 /**
  * Takes over the hardware volume keys. Each key-down changes volume_ok locally, and the release
  * sends the result once, unless an earlier send is still waiting for a pushState.
  */
 @Override
	public boolean dispatchKeyEvent(KeyEvent event) {

	    int action = event.getAction();
	    int keyCode = event.getKeyCode();
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_VOLUME_UP:
	    	if (action==KeyEvent.ACTION_UP)
	    	{
	    		// The range check only passes values already clamped below; dontclick blocks a
	    		// second send until the server's next state push.
	    		if  ( (volume_ok>=0)&&(volume_ok<=100)&&(!dontclick)) 
	    		{
	    		 dontclick=true;
	    		 SetVolumeLevel(volume_ok);
	    		}
	    	}
	    	if (action==KeyEvent.ACTION_DOWN)
			{
	    	    // With volume_ok 98 and a step of 5, a key-down gives 103, which is clamped to
	    	    // 100; a held key repeats key-downs, so each repeat adds the step again.
	    	    volume_ok=volume_ok+(volume_step);
	    	    if  (volume_ok>100)
					volume_ok=100;
			}
	   
	        return true;
	    case KeyEvent.KEYCODE_VOLUME_DOWN:
	    	if (action==KeyEvent.ACTION_UP)
	    	{
	    		if  ((volume_ok>=0)&&(volume_ok<=100)&&(!dontclick))
	    		{
	    		dontclick=true;
	    		SetVolumeLevel(volume_ok);
	    		}
	    	}
	    	if (action==KeyEvent.ACTION_DOWN)
			{
	    		volume_ok=volume_ok-(volume_step);
	    	    // Lowering is clamped at 0, so volume_ok never leaves the range 0 to 100.
	    	    if  (volume_ok<0)
					volume_ok=0;
			}
	        return true;
	    default:
	        // All other keys, including Enter in the search field, follow the normal dispatch
	        // path.
	        return super.dispatchKeyEvent(event);
	    }

	}
 
 /**
  * Passes every touch to onTouchEvent before the views see it, so swipes are detected even over
  * the list, which would otherwise consume them.
  */
 @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	   onTouchEvent(event);
	   return super.dispatchTouchEvent(event);
	} 
 
 @Override 
 public boolean onTouchEvent(MotionEvent touchevent) 
 	{
	 // After a swipe has started another screen, this call only clears the flag and does not
	 // measure the touch.
	 if(swapped)
	    {
		 swapped=false;
	    }
	    else
	    {
         switch (touchevent.getAction())
             {
             case MotionEvent.ACTION_DOWN: x1 = touchevent.getX();
              y1 = touchevent.getY();
              break;
             case MotionEvent.ACTION_UP:
             {
                 x2 = touchevent.getX();
                 y2 = touchevent.getY();
                 float deltaX = x2 - x1;
                 float deltaXr = x1 - x2;
                 float deltaY = y2 - y1;
                 // Only mostly horizontal gestures count: moving 600 pixels right and 100 down
                 // passes, while 300 right and 400 down is ignored.
                 if (Math.abs(deltaX)>Math.abs(deltaY))
					{
            	      if (deltaX > MIN_DISTANCE) 
					  {
					    // A left-to-right swipe longer than 500 pixels opens the plugin search
					    // screen, drawer position 8.
					    startNewPlugin(8);
					    swapped=true;
					  }
            	      else if (deltaXr > MIN_DISTANCE)
  					  {
  						// A right-to-left swipe of the same length opens drawer position 10.
  						startTidal(10);
  					    swapped=true;
                      }
                    }
                  }
                break;
				default:
				break;
              }
	    }
         // The superclass still gets every event, swipe or not.
         return super.onTouchEvent(touchevent);
 	}

}
