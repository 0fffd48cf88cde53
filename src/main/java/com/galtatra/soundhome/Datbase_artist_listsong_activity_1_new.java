/*
 * Shows the items of one library entry (the uri extra) fetched from a music server over a
 * socket.io connection at the given ip on port 3000, and lets the user queue or browse them.
 * onCreate opens the socket, waits up to about three seconds for it to connect, builds the
 * navigation drawer and asks for the player state. onResume reconnects if onStop closed the
 * socket, registers the pushState and pushBrowseLibrary listeners, then requests the listing. The
 * reply is parsed on the socket thread into data, and Set_BrowseLibrary then builds the header and
 * list on the UI thread. Taps send addPlay or browseLibrary, and the hardware volume keys adjust
 * volume_ok and send it back.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.socket.emitter.Emitter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Datbase_artist_listsong_activity_1_new extends Activity {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	
	private ListView mainListView ;
    ProgressBar myProgressBar =null;
    int songid=0;
    String ip_str;
	/**
	 * Items of the list chosen from the last pushBrowseLibrary reply. It is written on the socket
	 * thread and read on the UI thread by Set_BrowseLibrary and the click handlers. A reply with
	 * no matching list leaves the previous value in place.
	 */
	JSONArray data;
	/**
	 * Navigation parent from the last reply; a parent uri of "/" is stored as an object whose uri
	 * is empty.
	 */
	JSONObject prev;
	SharedPreferences pref;
    /**
     * Keys into the private preferences file; of these, only PREFS_CURRENT, PREFS_IP_ARRAY,
     * PREFS_CURR_SONGID and PREFS_VOLUME_STEP are used in this class.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_CURRENT= "prefsCurrent";
	public static final String PREFS_IP1 = "prefsIp1"; 
	public static final String PREFS_IP2 = "prefsIp2"; 
	public static final String PREFS_IP3 = "prefsIp3"; 
	public static final String PREFS_IP4 = "prefsIp4"; 
	public static final String PREFS_IP5 = "prefsIp5";
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	public static final String PREFS_CURR_SONGID = "prefssongid";
	public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
    String uri_str;
    String artist_url;
	/**
	 * Last known volume in the range 0..100. It is set from each pushState reply and moved by the
	 * volume keys, which clamp it at both ends.
	 */
	int volume_ok=0;
	/**
	 * Amount each volume key press adds or removes; reloaded from preferences in every onResume,
	 * default 1.
	 */
	int volume_step=1;
	private MyJSONArrayAdapter_listsong_1 listAdapter;
	private Drawer_ListAdapter listAdapter_drawer;
	/**
	 * Saved list scroll state. Once set, onResume restores it instead of sending a new
	 * browseLibrary request.
	 */
	Parcelable state;
	private String[] mdrawertitles;
	/**
	 * Set true by the socket's connect listener on its own thread and polled by the wait loops on
	 * the UI thread; volatile makes that write visible to the loop.
	 */
	volatile boolean socket_connected=false;
	Volumio_ms msocket = null;
	String room_curr="";
	/**
	 * One eighth of the screen width, used to size the cover and passed to the list adapter.
	 */
	int height_;
	/**
	 * Blocks further volume sends until the server answers with pushState, so at most one volume
	 * command is pending at a time.
	 */
	boolean  dontclick=false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.album_listsong_activity_drawer);		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	    pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE); 
        // Without extras, ip_str, uri_str and artist_url stay null.
        Bundle extras=getIntent().getExtras();
        if(extras !=null)
        {
	   	 ip_str = extras.getString("ip");
	   	 uri_str = extras.getString("uri");
	   	 artist_url = extras.getString("artist_url");
        }

	    WindowManager wm = getWindowManager();
	    Display display = wm.getDefaultDisplay();
	    int width  = display.getWidth(); 
	    // Example: a 1080 pixel wide display gives height_ 135, so the cover is later resized to
	    // 270 by 270.
	    height_ = width/8;

		getActionBar().setIcon(R.drawable.logo);

	
	      // A new instance always starts disconnected, so a socket is created here on every
	      // onCreate.
	      if(!socket_connected)
		  {	
			  String server_url = "http://" + ip_str + ":3000";
			  msocket = new Volumio_ms(server_url);
	   	      // The connect callback runs on the socket's thread and only flips the flag that the
	   	      // loop below polls.
	   	      msocket.mSocket.on("connect", new Emitter.Listener() {
		   	  @Override
		   	  public void call(Object... args) {
		   	  socket_connected=true;
		   	  }
	   	   });
		  }
		  // Blocks the calling thread in 100 ms steps until connected or until the elapsed count
		  // passes 3000. The count reaches 3100 after 31 sleeps, so the wait lasts at most about
		  // 3.1 seconds, and the code carries on either way.
		  boolean exit = false;
		  int timer_socket=0;
	      while (!exit) {
	    	  if(!socket_connected)
	   		   {
	   			  try {
	   			    Thread.sleep(100);
	   			} catch (InterruptedException e) {
	   			  e.printStackTrace();
	   			}
	   			  timer_socket=timer_socket+100;
	   			  if(timer_socket>3000)
	   			  {
	   				  exit=true;
	   			  }
	   		   }
	   		   else
	   		   {
	   			   exit=true;
	   		   }
	   	    }

	      // Read with a null default; not used further in this class.
	      room_curr=pref.getString(PREFS_CURRENT,null);

	    mdrawertitles = getResources().getStringArray(R.array.drawer_list); 
	    mTitle = mDrawerTitle = getTitle();
	    getActionBar().setTitle("Artists");
	    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    mDrawerList = (ListView) findViewById(R.id.left_drawer);	    
	    listAdapter_drawer = new Drawer_ListAdapter(this,mdrawertitles);
	    mDrawerList.setAdapter(listAdapter_drawer);
	    mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	    mTitle = mDrawerTitle = getTitle();
	    // Keeps the action bar title at "Artists" while the drawer is closed and shows the
	    // activity title while it is open; invalidateOptionsMenu makes onPrepareOptionsMenu run
	    // again.
	    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,R.drawable.ic_drawer,R.string.app_name,R.string.about) {
	        public void onDrawerClosed(View view) {
	            super.onDrawerClosed(view);
	            getActionBar().setTitle("Artists");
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
	 
	    // commit writes the ip synchronously before the other activities, which are started with
	    // the same ip, can read it.
	    SharedPreferences.Editor editor_name =pref.edit();
	    editor_name.putString(PREFS_IP_ARRAY,ip_str);
        editor_name.commit();
        // Defaults to -1 when no song id was stored; it is forwarded to most activities started
        // from here.
        songid=pref.getInt(PREFS_CURR_SONGID, -1);
        
   	    // Sends getState; the answer comes back as a pushState event handled by the listener
   	    // below.
   	    check_volume();
   	    
		// Replaced in onResume, which first removes it with off("pushState").
		msocket.mSocket.on("pushState", new Emitter.Listener() {
	        @Override
	        public void call(Object... args) {
		        	dontclick=false;
		        	// The reply re-enables volume sends and adopts the server volume when the
		        	// field is present and non-empty.
		        	JSONObject reply = (JSONObject)args[0];
			        try {
			        	if(!reply.isNull("volume"))
			        	{
					  	  String volume_str=reply.getString("volume");
						  if(volume_str!=null && volume_str.compareTo("")!=0)
						  {
							  volume_ok=Integer.parseInt(volume_str);
						  }
				           }
			        } catch (JSONException e) {
					       Log.e("log_tag", "Error on sending \"getState\" command: "+e);
					       e.printStackTrace();
	            	       // The listener runs on the socket thread, so the toast is posted to the
	            	       // UI thread.
	            	       runOnUiThread(new Runnable() {
	            	            public void run() {
	            	 		        Toast toast_err = Toast.makeText(Datbase_artist_listsong_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
	            	 		        toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	            	 		        toast_err.show();
	            	            }
	            			});
			         }
		    }
	    });
        
	    mainListView = (ListView) findViewById( R.id.mainListView );
       // state is still null on a fresh instance, so the list is filled later by the
       // pushBrowseLibrary reply.
       if (state != null) {
    	   mainListView.onRestoreInstanceState(state);
        }

	}

	@Override
	protected void onResume() {
		
	    super.onResume();
	     
		getActionBar().setTitle("Artists");
		mDrawerLayout.closeDrawers();
    	pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Re-read on each resume so a step changed in another activity takes effect here.
		volume_step = pref.getInt(PREFS_VOLUME_STEP, 1);

		// A null ip becomes empty, and an empty ip skips reconnecting.
		if(ip_str == null)
	    {
          ip_str="";
	    }
	      else if(socket_connected == false && ip_str.compareTo("")!=0)
		  {
			   Log.e("log_tag", "[Artist_listsong] - OnResume - trying socket connection");
			   if(msocket!=null)
			   {
				   // The old socket is closed before being replaced, so its listeners stop firing.
				   msocket.Close_volumio_ms();
			   }
		
	 		  String server_url = "http://" + ip_str + ":3000";
	 		  msocket = new Volumio_ms(server_url);
		      msocket.mSocket.on("connect", new Emitter.Listener() {
			  @Override
			  public void call(Object... args) {
				   socket_connected=true;
			       Log.e("log_tag", "[Artist_listsong] - OnResume - socket_connected=true");
			  }
		      });
		  }
		  			
		// Same bounded wait as in onCreate: at most 31 sleeps of 100 ms, then it carries on even
		// if still disconnected.
		boolean exit = false;
		int timer_socket=0;
		while (!exit) {
		       if(socket_connected==false)
			   {
			      try {
			            Thread.sleep(100);
			      } catch (InterruptedException e) {
			            e.printStackTrace();
			      }
			      timer_socket=timer_socket+100;
			      if(timer_socket>3000)
			      {
				     exit=true;
			      }
			   }
			   else
			   {
			      exit=true;
			   }
		}  

	    check_volume();
	    
		 // off before on keeps exactly one pushState listener across repeated resumes, including
		 // the one added in onCreate.
		 msocket.mSocket.off("pushState");
		 msocket.mSocket.on("pushState", new Emitter.Listener() {
		    @Override
		    public void call(Object... args) {
		    	dontclick=false;
		    	JSONObject reply = (JSONObject)args[0];
		    	try {
		    	if(!reply.isNull("volume"))
        	    {
				   String volume_str=reply.getString("volume");
				   if(volume_str!=null && volume_str.compareTo("")!=0)
			       {
				       volume_ok=Integer.parseInt(volume_str);
			       }
				}
                } catch (JSONException e) {
			       Log.e("log_tag", "Error on sending \"getState\" command: "+e);
			       e.printStackTrace();
			       runOnUiThread(new Runnable() {
			          public void run() {
			      	      Toast toast_err = Toast.makeText(Datbase_artist_listsong_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
			      	      toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
			      	      toast_err.show();
			          }
			       });
		        }
		    }
		 });
	    

	      // After the first listing has been shown, state is set, so later resumes restore the
	      // scroll position and send no request.
	      if (state != null) {
	    	   mainListView.onRestoreInstanceState(state);
	      } 
	      else 
	      {
	    	  JSONObject function_browseLibrary = null;
				
			  try {
	 	          // String.valueOf turns a null uri_str into the text "null" rather than failing.
	 	          function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri_str));
			  } catch (JSONException e1) {
				 e1.printStackTrace();
			  }
			  msocket.attemptSend("browseLibrary",function_browseLibrary);
	      }

	    // Removed and re-added so that each resume leaves a single listing listener on the current
	    // socket.
	    msocket.mSocket.off("pushBrowseLibrary");
	    msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
        @Override
        public void call(Object... args) {

		    JSONArray temp_lists = null;
		    JSONObject temp;	    
			try {
				JSONObject obj = (JSONObject)args[0];
			    temp = obj.getJSONObject("navigation");
			    // A root parent is stored with an empty uri.
			    if(!temp.isNull("prev"))
			    {
			    	prev =  temp.getJSONObject("prev");
			    	if(prev.getString("uri").compareTo("/")==0)
			    	{
			    		prev =  new JSONObject("{\"uri\":\"" + "" + "\"}");
			    	}
			    }
			    if(!temp.isNull("lists"))
			    {
			       temp_lists =  temp.getJSONArray("lists");
			    }
			    
	            // Picks the first list whose availableListViews has exactly one entry and takes
	            // its items. If none match, data keeps its older value, and Set_BrowseLibrary
	            // shows the error toast only when that value is null.
	            for(int i=0;temp_lists!=null && i<temp_lists.length();i++)
	            {
	            	if (!temp_lists.getJSONObject(i).isNull("availableListViews") && (temp_lists.getJSONObject(i).getJSONArray("availableListViews").length()==1)) 
	            	{
	            		data = temp_lists.getJSONObject(i).getJSONArray("items");
	            		break;
	            	}
	            }
		    } catch (JSONException e) {
			        e.printStackTrace();
			        Log.e("log_tag","catch 01: "+e);
		    }
		    // The reply is parsed on the socket thread, but views may only be touched on the UI
		    // thread.
		    runOnUiThread(new Runnable() {
            public void run() {
 	            Set_BrowseLibrary();
            }
            });

        }

    	});
	}

	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	  // Inflate the menu; this adds items to the action bar if it is present.
	  getMenuInflater().inflate(R.menu.database_add_remove_updatenas_listsong, menu);

	  // Each of the three item titles is wrapped in a span that paints the whole text opaque
	  // white.
	  MenuItem liveitem = menu.findItem(R.id.file);
	  SpannableString s = new SpannableString(liveitem.getTitle().toString());
	  s.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, s.length(), 0);
	  liveitem.setTitle(s);

	  MenuItem liveitem2 = menu.findItem(R.id.action_remove);
	  SpannableString s2 = new SpannableString(liveitem2.getTitle().toString());
	  s2.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, s2.length(), 0);
	  liveitem2.setTitle(s2);

	  MenuItem liveitem3 = menu.findItem(R.id.action_add);
	  SpannableString s3 = new SpannableString(liveitem3.getTitle().toString());
	  s3.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, s3.length(), 0);
	  liveitem3.setTitle(s3);

	  return true;

	 }
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	    

	  	// Lets the drawer toggle handle the home button before the menu ids are checked.
	  	if (mDrawerToggle.onOptionsItemSelected(item)) {
	  	return true;
	  	}
	  	switch (item.getItemId()) {
	    
		// The ip and songid extras are handed on to the next screen; the add screen gets no
		// extras.
		case R.id.file:
	    Intent intent_file = new Intent(Datbase_artist_listsong_activity_1_new.this, Datbase_first_activity_1_new.class);  
	    intent_file.putExtra("ip", ip_str);
	    intent_file.putExtra("songid", songid);
	  	startActivity(intent_file); 
		break; 

		case R.id.action_remove:
	    Intent intent_rem = new Intent(Datbase_artist_listsong_activity_1_new.this, Remove_nas_1.class);  
	    intent_rem.putExtra("ip", ip_str);
	  	startActivity(intent_rem);
		break;
	  	
	    case R.id.action_add:
	    Intent intent1 = new Intent(Datbase_artist_listsong_activity_1_new.this, NAS_add_1.class);  
  		startActivity(intent1);
	  	break;

	  	default:
	  	break;
	  	}

	  	return super.onOptionsItemSelected(item);
	}       


	protected void onListItemClick(View view, int position, long id) {

	}

	protected boolean onLongListItemClick(View view, int position, long id) {

		return true;
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
				selectItem(position);
		}	
	}
	
    /**
     * Positions follow the order of R.array.drawer_list; each case closes the drawer and starts
     * the matching screen. Position 2 starts nothing and only updates the title.
     */
    private void selectItem(int position) {
        setTitle(mdrawertitles[position]);
        switch (position) {
        case 0 :
    	    mDrawerLayout.closeDrawers();
    	    startPalyer(position);
            break;
        case 1 :
    	    mDrawerLayout.closeDrawers();
    	    startPlaylist(position);
            break;
        case 2 :
	        mDrawerLayout.closeDrawers();
	        getActionBar().setTitle(mdrawertitles[2]);
            break;
        case 3 :
        	mDrawerLayout.closeDrawers();
    	    startWebRadio(position);
            break;
        case 4 :
        	mDrawerLayout.closeDrawers();	
    	    startMediaserver(position);
            break;
        case 5 :
        	mDrawerLayout.closeDrawers();	
    	    startYoutube(position);
            break;
		case 6 :
			mDrawerLayout.closeDrawers();
			startSettings(position);		
			break;
		case 7 :
			mDrawerLayout.closeDrawers();
			startPlugin(position);		
			break;
		case 8 :
			mDrawerLayout.closeDrawers();
			startNewPlugin(position);		
			break;
        case 9 :
	        mDrawerLayout.closeDrawers();
	        startQobuz(position);
	    	break;
        case 10 :
        	mDrawerLayout.closeDrawers();
        	startTidal(position);
        	break;	
        case 11 :
        	mDrawerLayout.closeDrawers();
        	startDonation(position);
        	break;

            
		}

		// Marks the chosen row as checked even when it opened another activity.
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
		
    }
    

    private void startPalyer(int position)
    {
	 	Intent intent = new Intent(Datbase_artist_listsong_activity_1_new.this, Player_activity_1_new.class);  
	 	intent.putExtra("ip", ip_str);
		// Passes new_pb 1, while the cover and list handlers pass -1 after they queue something.
		intent.putExtra("new_pb",1);
	 	startActivity(intent);
    }
    private void startPlaylist(int position)
    {
 	 	Intent intent = new Intent(Datbase_artist_listsong_activity_1_new.this, Playlist_first_activity_1_new.class);  
 	 	intent.putExtra("ip", ip_str);
 	    intent.putExtra("songid", songid);
 	 	startActivity(intent); 
    }
    private void startWebRadio(int position)
    {
	 	Intent intent = new Intent(Datbase_artist_listsong_activity_1_new.this, Webradio_first_activity_1_new.class);
	 	intent.putExtra("ip", ip_str);
	 	intent.putExtra("songid", songid);
	 	startActivity(intent); 
    }
    private void startMediaserver(int position)
    {
	 	Intent intent = new Intent(Datbase_artist_listsong_activity_1_new.this, Mediaserver_first_activity_1_new.class);  
	 	intent.putExtra("ip", ip_str);
	 	intent.putExtra("songid", songid);
	 	startActivity(intent);
    }
    
    private void startYoutube(int position)
    {
		 Intent intent = new Intent(Datbase_artist_listsong_activity_1_new.this, Youtube_album_activity_1_new_grid.class);
		 intent.putExtra("ip", ip_str);
		 intent.putExtra("songid", songid);
		 startActivity(intent);
    }
    
    private void startSettings(int position)
    {
		 Intent intent = new Intent(Datbase_artist_listsong_activity_1_new.this, Settings_first_activity_drawer.class);
		 intent.putExtra("ip", ip_str);
		 intent.putExtra("songid", songid);
		 startActivity(intent);
    }

    private void startPlugin(int position)
    {
		 Intent intent = new Intent(Datbase_artist_listsong_activity_1_new.this, Plugin_installed_first_activity.class);  
		 intent.putExtra("ip", ip_str);
		 intent.putExtra("songid", songid);
		 startActivity(intent);
    }

	private void startNewPlugin(int position)
	{
		Intent intent = new Intent(Datbase_artist_listsong_activity_1_new.this, Plugin_search_first_activity_drawer.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid", songid);
		startActivity(intent);
	}

    private void startQobuz(int position)
    {
		 Intent intent = new Intent(Datbase_artist_listsong_activity_1_new.this, QOBUZ_first_activity_1_new.class);  
		 intent.putExtra("ip", ip_str);
		 intent.putExtra("songid", songid);
		 startActivity(intent);
    }
    
    private void startTidal(int position)
    {
		 Intent intent = new Intent(Datbase_artist_listsong_activity_1_new.this, TIDAL_first_activity_1_new.class);
		 intent.putExtra("ip", ip_str);
		 intent.putExtra("songid", songid);
		 startActivity(intent);
    }

	/**
	 * Opens the store listing through ACTION_VIEW; no ip or songid is passed.
	 */
	private void startDonation(int position)
	{
        Intent intent_donate= new Intent(Intent.ACTION_VIEW);
        intent_donate.setData(Uri.parse("market://details?id=com.galtatra.soundhome.donation"));
        startActivity(intent_donate);
	}

    /**
     * Keeps mTitle in step with what the action bar shows.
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
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

	/**
	 * Runs on the UI thread after each listing reply. With data present it fills the header from
	 * the first item, loads the cover, and binds the list and its click handlers. With data null
	 * it shows a toast only.
	 */
	private void Set_BrowseLibrary() {

		if(data!=null)
		 {
			Log.i("log_tag", "[Set_BrowseLibrary_ARTISTS] data!=null");

			TextView albumname = (TextView) findViewById(R.id.albumname); 
			TextView artistname = (TextView) findViewById(R.id.artistname); 
			TextView view1 = (TextView) findViewById(R.id.trackinfo); 
			final ImageView albumcover = (ImageView) findViewById(R.id.cover);
			// Drops the first 10 characters of uri_str and URL-decodes the rest as the header
			// title; for example %20 becomes a space. A string shorter than 10 characters throws
			// here.
			String temp_uri_str=uri_str.substring(10);
		    try {
				temp_uri_str = URLDecoder.decode(temp_uri_str, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String album_url = null;
			String artist = null;
			String album = null;
			String service = null;
			
			JSONObject line = new JSONObject();
			try {
				// The header reads only the first item; an empty data array throws here and is
				// caught below, leaving the fields null.
				line = data.getJSONObject(0);

				if(!line.isNull("albumart"))
				{
					if((!line.isNull("service") && line.getString("service").compareTo("youtube")==0) ||
							line.getString("albumart").startsWith("http"))
					{
					   album_url = line.getString("albumart");
					}
					else{
					 album_url = "http://" + ip_str + line.getString("albumart");
					}
				}
				if(!line.isNull("artist"))
				{
					artist = line.getString("artist");
				}
				if(!line.isNull("album"))
				{
					album = line.getString("album");
				}
				if(!line.isNull("service"))
				{
					service = line.getString("service");
				}

				} catch (JSONException e1) {
				Log.e("log_tag","8 - error on JSON function_browseLibrary:"+e1);
				e1.printStackTrace();
				}

				albumname.setText(temp_uri_str);
				// The second header line shows the album field of the first item.
				artistname.setText(album);

				// album_url only decides whether the image load runs; when no first item has art,
				// the default image is used.
				if(album_url!=null)
				{
					// The cover shown is the artist image passed in with the intent.
					new AsyncTask<String, Void, String>() {

						// This runs before the thread is executed, it runs on the ui thread
						@Override
						protected void onPreExecute() {
							myProgressBar = (ProgressBar)findViewById(R.id.progressBar_album);
							myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
							myProgressBar.setVisibility(View.VISIBLE);
						}

						@Override
						protected String doInBackground(String... arg0) {
							String uri = arg0[0];
							// doInBackground returns the uri unchanged after relaxing the thread
							// policy, so onPostExecute gets it back on the UI thread.
							StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
							StrictMode.setThreadPolicy(policy);
							return uri;
						}

						@Override
						protected void onPostExecute(final String artist_url_f) {
							// Try the cached image first, then fall back to the network.
							Picasso.with(Datbase_artist_listsong_activity_1_new.this)
							.load(artist_url_f)
							.networkPolicy(NetworkPolicy.OFFLINE)
							.error(R.drawable.album_example)
							.noFade()    
							.resize(height_*2, height_*2)
							.centerCrop()
							.transform(new ImageTrans_CircleTransform())	 
							.into(albumcover, new com.squareup.picasso.Callback() {

							@Override
							public void onSuccess() {
								myProgressBar.setVisibility(View.GONE);
							}

							// The offline attempt failed, so the same request is repeated with the
							// default network policy.
							@Override
							public void onError() {
							Picasso.with(Datbase_artist_listsong_activity_1_new.this)
							.load(artist_url_f)
							.error(R.drawable.album_example)
							.noFade()    
							.resize(height_*2, height_*2)
							.centerCrop()
							.transform(new ImageTrans_CircleTransform())
							.into(albumcover, new com.squareup.picasso.Callback() {
							@Override
							public void onSuccess() {
								myProgressBar.setVisibility(View.GONE);
							}

							@Override
							public void onError() {
								// Both attempts failed: the default image becomes the background
								// and the spinner is hidden.
								Log.v("log_tag","Could not fetch image");
								albumcover.setBackgroundResource(R.drawable.album_example);
								myProgressBar.setVisibility(View.GONE);
							}
							});


							}
							});

						}

					}.execute(artist_url);
				}

				else
				{
					albumcover.setBackgroundResource(R.drawable.album_example);
				}
		 
               // Copies held in final locals for the long-click listener below.
               final String title_f=temp_uri_str;
		       final String uri_f=uri_str;
		       final String service_f=service;
               
		       // A long press on the cover queues the whole entry: its uri, its decoded title and
		       // the service of the first item. It then opens the player.
		       albumcover.setOnLongClickListener(new View.OnLongClickListener() {
		        @Override
		        public boolean onLongClick(View view) {
		    	 
			       JSONObject function_add_play = null;
			       try {
				   
			    	   function_add_play = new JSONObject().put("uri", String.valueOf(uri_f)).put("title", String.valueOf(title_f)).put("service", String.valueOf(service_f));

				   } catch (JSONException e) {
			             e.printStackTrace();
				   }
				   
				   if(function_add_play!=null)
				   {
					 msocket.attemptSend("addPlay",function_add_play);
					 Intent intent = new Intent(Datbase_artist_listsong_activity_1_new.this, Player_activity_1_new.class);  
					 intent.putExtra("ip", ip_str);
		             intent.putExtra("new_pb",-1);
				 	 startActivity(intent);
				   }
				   
    	           return true;
		        }
		       }); 

       // A new adapter is built on each listing reply, so the list always reflects the latest
       // data.
       listAdapter = new MyJSONArrayAdapter_listsong_1(this, height_, data);
       mainListView.setAdapter( listAdapter);

       mainListView.setOnItemClickListener(
   	     new AdapterView.OnItemClickListener() {
   	      @Override
   	       public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		    JSONObject function_browseLibrary = null;
		    String type=null;
		    String uri=null;
		    String title=null;
		    String service=null;

		    JSONObject function_add_play = null;
   	    	
		    try {
		    	 // pos indexes data directly, so the adapter rows must match data one to one.
		    	 JSONObject line = data.getJSONObject(pos);
		   		 if(!line.isNull("type"))
		   		 {
		   		     type = line.getString("type");
		   		 }
		   		 if(!line.isNull("uri"))
		   		 {
		   		     uri = line.getString("uri");
		   		 }
		   		 if(!line.isNull("title"))
		   		 {
		   		     title = line.getString("title");
		   		 }
		   		 if(!line.isNull("service"))
		   		 {
		   		     service = line.getString("service");
		   		 }

		           // Any non-null type other than folder or playlist is queued with addPlay.
		           // Folders and playlists are browsed, and an item with no type does nothing.
		           if(type!=null && (type.compareTo("folder")!=0 && type.compareTo("playlist")!=0))
		           {
		 	    	   function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
		           }
		           else if(type!=null && type.compareTo("folder")==0)
		           {
		          	   function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
		           }
		           else if(type!=null && type.compareTo("playlist")==0)
		           {
		          	   function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
		           }

			  } catch (JSONException e) {
			    	Log.e("log_tag","8 - error on JSON function_browseLibrary:"+e);
			        e.printStackTrace();
			  }
		     
		       if(function_browseLibrary!=null)
		           {
		    	       if(uri.compareTo("albums://")==0)
		    	       {
	   	  		         Intent intent_file = new Intent(Datbase_artist_listsong_activity_1_new.this, Datbase_album_activity_1_new_grid.class);  
	   	  			     intent_file.putExtra("ip", ip_str);
	   	  			     intent_file.putExtra("songid", songid);
	   	  			     startActivity(intent_file);
		    	       }
		    	       else{
		     		     msocket.attemptSend("browseLibrary",function_browseLibrary);
		    	       }
		           }
		           else if(function_add_play!=null)
		           {
				         msocket.attemptSend("addPlay",function_add_play);
			 	         Intent intent = new Intent(Datbase_artist_listsong_activity_1_new.this, Player_activity_1_new.class);
			 	         intent.putExtra("ip", ip_str);
                         intent.putExtra("new_pb",-1);
			 	         startActivity(intent);
		           }
   		        }
   	       });
           
       // Same as a tap, except that a playlist does nothing here because only folders are browsed.
       mainListView.setOnItemLongClickListener(
      	      new AdapterView.OnItemLongClickListener() {
      	        @Override
      	        public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {

      	  		    JSONObject function_browseLibrary = null;
      	  		    String type=null;
      	  		    String uri=null;
      	  		    String title=null;
      	  		    String service=null;

      	  		    JSONObject function_add_play = null;
      	      	    	
      	  		    try {
        		    	 JSONObject line = data.getJSONObject(pos);
      	  		   		 if(!line.isNull("type"))
      	  		   		 {
      	  		   		     type = line.getString("type");
      	  		   		 }
      	  		   		 if(!line.isNull("uri"))
      	  		   		 {
      	  		   		     uri = line.getString("uri");
      	  		   		 }
      	  		   		 if(!line.isNull("title"))
      	  		   		 {
      	  		   		     title = line.getString("title");
      	  		   		 }
      	  		   		 if(!line.isNull("service"))
      	  		   		 {
      	  		   		     service = line.getString("service");
      	  		   		 }

      	  		           if(type!=null && (type.compareTo("folder")!=0 && type.compareTo("playlist")!=0))
      	  		           {
      	  		 	    	   function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
      	  		           }
      	  		           else if(type!=null && type.compareTo("folder")==0)
      	  		           {
      	  		          	   function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
      	  		           }

      	  			  } catch (JSONException e) {
      	  			    	Log.e("log_tag","9 - error on JSON function_browseLibrary:"+e);
      	  			        e.printStackTrace();
      	  			  }
      	  		     
      	  			  if(function_browseLibrary!=null)
      	  			  {
		    	             if(uri.compareTo("albums://")==0)
		    	             {
	   	  		         	    Intent intent_file = new Intent(Datbase_artist_listsong_activity_1_new.this, Datbase_album_activity_1_new_grid.class);  
	  	  		         	    intent_file.putExtra("ip", ip_str);
	  	  		         	    intent_file.putExtra("songid", songid);
	  	  		         	    startActivity(intent_file);
		    	             }
		    	             else{
		    	           	    msocket.attemptSend("browseLibrary",function_browseLibrary);
		    	             }
      	  			   }
      	  			   else if(function_add_play!=null)
      	  			   {
      	        		     msocket.attemptSend("addPlay",function_add_play);
      	      			     Intent intent = new Intent(Datbase_artist_listsong_activity_1_new.this, Player_activity_1_new.class);  
      	      			     intent.putExtra("ip", ip_str);
      			             intent.putExtra("new_pb",-1);
      	      			     startActivity(intent);
      	        			}
      	  			
      	              // Returns true, which consumes the long press so that the tap handler does
      	              // not also run.
      	              return onLongListItemClick(v,pos, id);
      	        }
      	      });          

	     // Saves the fresh list state, which makes later onResume calls restore it instead of
	     // asking again.
	     state = mainListView.onSaveInstanceState();

		 }

		 else
		 {  
		    Log.i("log_tag", "[DatBase_Artist listsong Library] data====null");
		    Toast toast_err = Toast.makeText(this, R.string.no_reach_off, Toast.LENGTH_SHORT);
		    toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
			toast_err.setDuration(Toast.LENGTH_SHORT);
			toast_err.show();
	     }


	 }

	/**
	 * Asks for the player state; the volume in the pushState answer refreshes volume_ok.
	 */
	public void check_volume() {

		 msocket.attemptSend("getState");
		}
    
    /**
     * Sends the absolute level, 0..100, not a step.
     */
    private void SetVolumeLevel(int progress)
	{
    	msocket.attemptSend("volume",progress);
	}

    /**
     * Both volume keys are consumed so the phone's own volume does not change; all other keys go
     * to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    if (volume_ok>=0 && volume_ok<=100 && dontclick == false)
                    {	 
                        dontclick=true;
                        SetVolumeLevel(volume_ok);
                    }
                }
                // Key down, including auto-repeat, only changes the local value. Key up sends it
                // once, unless an earlier send has not yet been answered by pushState.
                if (action == KeyEvent.ACTION_DOWN) {
                	// Example: volume 98 with step 5 becomes 103 and is clamped to 100; on key up,
                	// 100 is sent and dontclick blocks further sends until the next pushState.
                	volume_ok=volume_ok+volume_step;
                    if(volume_ok>100)
                    {
                    	volume_ok=100;
                    }	
                }
                
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    if (volume_ok>=0 && volume_ok<=100 && dontclick == false)
                    {	 
                         dontclick=true;
                         SetVolumeLevel(volume_ok);
                    }
                }
                if (action == KeyEvent.ACTION_DOWN) {
                	// Example: volume 3 with step 5 becomes -2 and is clamped to 0.
                	volume_ok=volume_ok-volume_step;
                    if(volume_ok<0)
                    {
                    	volume_ok=0;
                    }	
                }
                
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }
    
    
	@Override
	protected void onDestroy() {
		// Closing here as well as in onStop is harmless because both paths check for null and
		// reset the flag.
		if(msocket!=null)
    	{
    		msocket.Close_volumio_ms();
    		socket_connected=false;
    	}
		Log.i("log_tag", "Datbase ALBUM LIST SONG OnDestroy - Closed and Socket Destroyed!");

		super.onDestroy();
	}


	@Override
	protected void onStop() {
		
		if(msocket!=null)
    	{
    		// Closing on stop means every return to this screen goes through the reconnect path in
    		// onResume.
    		msocket.Close_volumio_ms();
    		socket_connected=false;
    	}
		Log.i("log_tag", "[Artist] onStop - App stopped - Socket Destroyed");

		super.onStop();
	}
	
	/**
	 * Copies source into a new bitmap of the same size, clipped to a rectangle inset by margin on
	 * every side, with corners of the given radius. Pixels outside it stay transparent.
	 */
	public Bitmap transform(Bitmap source, int radius, int margin) {

	       Paint paint = new Paint();
	       paint.setAntiAlias(true);
	       paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

	       Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
	       Canvas canvas = new Canvas(output);
	       canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

	       // The source bitmap is recycled, so the caller must not use it after this call.
	       if (source != output) {
	           source.recycle();
	       }

	       return output;
	}



}
