/*
 * Shows one library entry from a music server, with a header of album info, a cover image and a
 * list of tracks or folders, all fetched over a socket to port 3000 of the host passed as the "ip"
 * extra. onCreate opens the socket, waits briefly for it to connect and sets up the navigation
 * drawer. onResume reconnects when needed, re-registers the listeners and asks the server for the
 * "uri" extra with "browseLibrary". The "pushBrowseLibrary" reply fills the shared fields data and
 * data_albumdata on the socket thread, and Set_BrowseLibrary then binds them on the UI thread.
 * Item taps either browse deeper, which triggers a new reply and a rebind, or send "addPlay" and
 * open the player. Volume keys change a local value that "pushState" replies keep in step with the
 * server, and onStop closes the socket so the next onResume reconnects.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields here are shared between the UI thread and socket listener threads: listeners write data,
 * data_albumdata, prev, volume_ok and dontclick, and UI code reads them.
 */
public class Datbase_album_listsong_activity_1_new extends Activity {
	
	/**
	 * Found and shown in the cover loader's onPreExecute, and hidden by whichever Picasso callback
	 * finishes last.
	 */
	ProgressBar myProgressBar = null;
	/**
	 * ip_str is the server host used in every socket URL and passed on to other screens; uri_str
	 * is the library entry this screen requests and also plays on a long press of the cover.
	 */
	String ip_str, uri_str;
	/**
	 * Read from preferences in onCreate, with -1 when none is stored, and forwarded as the
	 * "songid" extra.
	 */
	int songid = 0;
	SharedPreferences pref;
	private ListView mainListView ;
	/**
	 * The "items" array of the first list in the latest browse reply; list positions index
	 * straight into it in both click handlers.
	 */
	JSONArray data;
	/**
	 * The "info" object of the latest browse reply; when it is null, Set_BrowseLibrary shows only
	 * an error toast.
	 */
	JSONObject data_albumdata;
    /**
     * Scroll state of the list, saved only at the end of a successful bind; while it is non-null,
     * onResume restores it instead of sending a new browse request.
     */
    Parcelable state;
    /**
     * One eighth of the display width, and the cover is resized to twice that; a 1080 px wide
     * screen gives 135, so the cover is 270 by 270.
     */
    int height_;
    /**
     * Volume kept in 0..100: set from each "pushState" reply, changed locally by the volume keys,
     * and sent on key release.
     */
    int volume_ok = 0;
    /**
     * Amount each volume key press adds or removes; reloaded from preferences in every onResume,
     * with 1 as the default.
     */
    int volume_step = 1;
    /**
     * Volatile because the "connect" listener sets it on the socket's thread while the UI thread
     * polls it in the wait loops.
     */
    volatile boolean socket_connected = false;
	Volumio_ms msocket = null;
	private MyJSONArrayAdapter_listsong_album_1 listAdapter ;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	String room_curr = "";
	private String[] mdrawertitles;
	private Drawer_ListAdapter listAdapter_drawer;
	/**
	 * Keys in the private preferences file; this screen writes PREFS_IP_ARRAY and reads
	 * PREFS_CURRENT, PREFS_CURR_SONGID and PREFS_VOLUME_STEP.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	public static final String PREFS_CURRENT = "prefsCurrent";
	public static final String PREFS_CURR_SONGID = "prefssongid";
	public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	/**
	 * Set when a volume value is sent and cleared by every "pushState", so a second value is not
	 * sent until the server has answered.
	 */
	boolean dontclick = false;
	/**
	 * The "prev" navigation entry from the latest browse reply; a prev uri of "/" is replaced by
	 * an object with an empty uri.
	 */
	JSONObject prev = null;
	
		@Override
	    public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.album_listsong_activity_drawer);
		    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		    pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		    // Without extras, ip_str and uri_str stay null; onResume later turns a null ip_str
		    // into an empty string.
		    Bundle b = getIntent().getExtras();
		    if(b!=null)
		    {
		    	ip_str = b.getString("ip"); 
		    	uri_str = b.getString("uri"); 
		    }
		    Display display = getWindowManager().getDefaultDisplay(); 
			int width = display.getWidth();  
		    height_ = width/8;

			getActionBar().setIcon(R.drawable.logo);
		    // On a fresh instance the flag is still false, because only the connect listener
		    // registered inside this block sets it.
		    if (socket_connected == false) {
		        String server_url = "http://" + ip_str + ":3000";
		        msocket = new Volumio_ms(server_url);
		        msocket.mSocket.on("connect",new Emitter.Listener() {
		        	@Override
		        	public void call(Object... args) {
		        		socket_connected = true;
		        	}
		    	});
		    }
		    // Wait up to about 3 seconds for the socket to connect
		    int timer_socket = 0;
		    boolean exit = false;
		    // The loop blocks the calling thread, polling every 100 ms: after n sleeps the timer
		    // is 100n, so without a connect it gives up after the 31st sleep, about 3.1 s.
		    while(exit == false && socket_connected == false)
		    {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				timer_socket = timer_socket + 100;
				if(timer_socket>3000) exit = true;
		    }
	    room_curr = pref.getString(PREFS_CURRENT, null);
	    
	    
	    // The order of this resource array must match the case numbers in selectItem.
	    mdrawertitles = getResources().getStringArray(R.array.drawer_list);

        mTitle = mDrawerTitle = getTitle();

    	getActionBar().setTitle("Albums");

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        listAdapter_drawer = new Drawer_ListAdapter(this, mdrawertitles);
        mDrawerList.setAdapter(listAdapter_drawer);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mTitle = mDrawerTitle = getTitle();
        // Subclassed so the action bar reads "Albums" while the drawer is closed and the activity
        // title while it is open.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.app_name,  	/* "open drawer" description for accessibility */
                R.string.about  		/* "close drawer" description for accessibility */
                ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
        	    getActionBar().setTitle("Albums");
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
        	    getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
 

        getActionBar().setDisplayHomeAsUpEnabled(true);

		    // commit writes the preference synchronously, before the rest of onCreate runs.
		    SharedPreferences.Editor editor_name = pref.edit();
		    editor_name.putString(PREFS_IP_ARRAY,ip_str);
		    editor_name.commit();
	   
		    songid = pref.getInt(PREFS_CURR_SONGID,-1);
		   
			// The server answers "getState" with a "pushState" event, handled by the listener
			// registered next.
			check_volume();
		   
		    // Runs on the socket's thread: it reopens the volume gate and takes the server volume
		    // only when it is present and non-empty; the error toast must be posted to the UI
		    // thread.
		    msocket.mSocket.on("pushState",new Emitter.Listener() { 
		    	@Override
		    	public void call (final Object... args) {
		    		dontclick = false;
		    		JSONObject arglist = (JSONObject)args[0];
		    					    		    
		    	    try 
					{
		    	    	if (!arglist.isNull("volume")) {
			    	    	String volume_str = arglist.getString("volume");
			    	    	if (volume_str == null || volume_str.compareTo("") == 0) {
			    	    	}
			    	    	else {
			    	    		volume_ok = Integer.parseInt(volume_str);
			    	    	}
		    	    	}
					} catch (JSONException e1) {
			    		Log.e("log_tag","Error on sending \"getState\" command: "+ e1);
						e1.printStackTrace();
						runOnUiThread(new Runnable() {
  
		                @Override
		                  public void run() {
		                	Toast toast_err = Toast.makeText(Datbase_album_listsong_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
		                	toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
		                	toast_err.show();
		                  }
		                });
					}
		    	}
				});
		    mainListView = (ListView) findViewById( R.id.mainListView );
		    if (state != null) {
		    	mainListView.onRestoreInstanceState(state);
		    }
	}
	  

  @Override
  protected void onResume() {
      super.onResume();
      getActionBar().setTitle("Albums");
      mDrawerLayout.closeDrawers();
      // Preferences are read again so a volume step changed on another screen applies as soon as
      // the user returns.
      pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      volume_step = pref.getInt(PREFS_VOLUME_STEP, 1);
      if (ip_str == null) ip_str = "";
      else
      {
    	  // Reconnects only when the flag was cleared, as onStop does, and a host is known; the
    	  // old socket is closed before its field is replaced.
    	  if (socket_connected == false && ip_str.compareTo("") != 0) {
  		      Log.e("log_tag","[Album_listsong] - OnResume - trying socket connection");
    		  String server_url = "http://" + ip_str + ":3000";
  	          if (msocket != null) msocket.Close_volumio_ms();
  	          msocket = new Volumio_ms(server_url);
  	          msocket.mSocket.on("connect",new Emitter.Listener() {
  	          	@Override
  	          	public void call(Object... args) {
  	          		socket_connected = true;
  	          		Log.e("log_tag","[Album_listsong] - OnResume - socket_connected=true");
  	          	}
  		    	});
    	  }
      }
	    // If the socket from onCreate has already connected, the flag is true and this loop is
	    // skipped.
	    int timer_socket = 0;
	    boolean exit = false;
	    while(exit == false && socket_connected == false)
	    {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			timer_socket = timer_socket + 100;
			if(timer_socket>3000) exit = true;
	    }
      	check_volume();
	    // Removing both listeners first keeps each resume from stacking another copy of the same
	    // handler; this also replaces the "pushState" handler from onCreate.
	    msocket.mSocket.off("pushState");
	    msocket.mSocket.off("pushBrowseLibrary");
		   
	    msocket.mSocket.on("pushState",new Emitter.Listener() { 
	    	@Override
	    	public void call (final Object... args) {
	    		dontclick = false;
	    		JSONObject arglist = (JSONObject)args[0];
		    	try 
				{
	    	    	if (!arglist.isNull("volume")) {
		    	    	String volume_str = arglist.getString("volume");
		    	    	if (volume_str == null || volume_str.compareTo("") == 0) {
		    	    	}
		    	    	else {
		    	    		volume_ok = Integer.parseInt(volume_str);
		    	    	}
	    	    	}
				} catch (JSONException e1) {
		    		Log.e("log_tag","Error on sending \"getState\" command: "+ e1);
					e1.printStackTrace();
					runOnUiThread(new Runnable() {

	                @Override
	                  public void run() {
	                	Toast toast_err = Toast.makeText(Datbase_album_listsong_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
	                	toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
	                	toast_err.show();
	                  }
	                });
				}
	    	}
		});
		
	    // A saved scroll state means the list was already bound, so only the position is restored;
	    // otherwise uri_str is requested, and String.valueOf turns a null into the text "null".
	    if (state != null) {
	    	mainListView.onRestoreInstanceState(state);
	    }
	    else {

			JSONObject function_browseLibrary = null;	
			try {
				function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri_str));
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
    		msocket.attemptSend("browseLibrary", function_browseLibrary);
    	    Log.e("log_tag","Datbase Album listsong function_browseLibrary: "+function_browseLibrary);
	    }
	    
  	    // Registered after the request is sent; it parses the reply on the socket's thread and
  	    // then hands rendering to the UI thread.
  	    msocket.mSocket.on("pushBrowseLibrary",new Emitter.Listener() { 
		    	@Override
		    	public void call (final Object... args) {
		    	    JSONArray temp = null;
		    	    try {
		    	    	JSONObject arglist = (JSONObject)args[0];
		    	    	JSONObject temp_listlsong = arglist.getJSONObject("navigation");
		    	    	if (!temp_listlsong.isNull("prev")) {
		    	    		prev = temp_listlsong.getJSONObject("prev");
		    	    		// A parent uri of exactly "/" is stored as an empty uri instead.
		    	    		if (prev.getString("uri").compareTo("/") == 0) {
		    	    		prev = new JSONObject("{\"uri\":\"\"}");
		    	    		}
		    	    	}
		    	    	if (!temp_listlsong.isNull("info")) data_albumdata = temp_listlsong.getJSONObject("info");
		    	    	if (!temp_listlsong.isNull("lists")) temp = temp_listlsong.getJSONArray("lists");
		    	    	
    					// Only the first list is shown; an empty "lists" array makes
    					// getJSONObject(0) throw, which is caught, and data keeps its earlier
    					// value.
    					if (temp != null && !temp.getJSONObject(0).isNull("items")) data = temp.getJSONObject(0).getJSONArray("items");
		    	    } catch (JSONException e1) {
		    	    	e1.printStackTrace();
		    	    	Log.e("log_tag","catch 01: "+ e1);
		    	    }
		        // Set_BrowseLibrary runs even after a parse error, using whatever the fields still
		        // hold from before.
		        runOnUiThread(new Runnable() {
		 
                @Override
                  public void run() {
	                  Set_BrowseLibrary();
                  }
                });
		    	}
		});
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu items for use in the action bar
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.database_add_remove_updatenas_listsong, menu);

      // Each of the three titles is wrapped in a span that colors its whole length white.
      MenuItem liveitem = menu.findItem(R.id.file);
      SpannableString s = new SpannableString(liveitem.getTitle().toString());
      s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
      liveitem.setTitle(s);
      
      liveitem = menu.findItem(R.id.action_remove);
      s = new SpannableString(liveitem.getTitle().toString());
      s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
      liveitem.setTitle(s);
      
      liveitem = menu.findItem(R.id.action_add);
      s = new SpannableString(liveitem.getTitle().toString());
      s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
      liveitem.setTitle(s);
      
      return true;
  }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent_file,intent_rem;
        // Taps on the home icon open or close the drawer and stop here.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.file:
	    	intent_file = new Intent(this,Datbase_first_activity_1_new.class);
	    	intent_file.putExtra("ip", ip_str);
	    	intent_file.putExtra("songid", songid);
	    	startActivity(intent_file);
            break;
        case R.id.action_remove:
    		intent_rem = new Intent(this,Remove_nas_1.class);
    		intent_rem.putExtra("ip", ip_str);
    		startActivity(intent_rem);
	    	break;
        case R.id.action_add:
    		Intent intent1 = new Intent(this,NAS_add_1.class);
			startActivity(intent1);
	    	break;
        default:
            break;
        }
        // After starting a screen, control still falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

  
    protected void onListItemClick(View l, int position, long id) {
    }
    
	/**
	 * Its true result is returned from the list's long-click listener, so a long press is consumed
	 * and no normal click follows.
	 */
	protected boolean onLongListItemClick(View v,int pos, long id) {
	    return true;
		}
  
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
	    @Override
	    public void onItemClick(AdapterView parent, View view, int position, long id) {
	        selectItem(position);
	    }
	}
	
	/** Opens the screen chosen in the navigation drawer */
	private void selectItem(int position) {
		
	    // Highlight the selected item, update the title, and close the drawer
	    setTitle(mdrawertitles[position]);
        // Positions follow the drawer_list array: each case closes the drawers and starts its
        // screen, and case 2 only retitles because it is the database section this screen belongs
        // to; positions above 11 start nothing.
        switch (position) {
	        case 0: 	
	        	mDrawerLayout.closeDrawers();
	    		startPalyer(position);
	    		break; //Play
	        case 1: 	
	        	mDrawerLayout.closeDrawers();
	    		startPlaylist(position);
	    		break; //Play_list
	        case 2: 	
	        	mDrawerLayout.closeDrawers();
	    		getActionBar().setTitle(mdrawertitles[2]);
	    		break; //Database
	        case 3: 	
	        	mDrawerLayout.closeDrawers();
	    		startWebRadio(position);
	    		break; //WebRadio
	        case 4: 	
	        	mDrawerLayout.closeDrawers();
	    		startMediaserver(position);
	    		break; //Mediaserver
	        case 5: 	
	        	mDrawerLayout.closeDrawers();
	    		startYoutube(position);
	    		break; //Youtube
	        case 6: 	
	        	mDrawerLayout.closeDrawers();
	    		startSettings(position);
	    		break; //Settings
	        case 7: 	
	        	mDrawerLayout.closeDrawers();
	    		startPlugin(position);
	    		break; //Plugins
	        case 8: 	
	        	mDrawerLayout.closeDrawers();
	    		startNewPlugin(position);
	    		break; //Install new Plugin
	        case 9: 	
	        	mDrawerLayout.closeDrawers();
	    		startQobuz(position);
	    		break; //Qobuz
	        case 10: 	
	        	mDrawerLayout.closeDrawers();
	    		startTidal(position);
	    		break; //Tidal
	        case 11: 	
	        	mDrawerLayout.closeDrawers();
	    		startDonation(position);
	    		break; //Donation	    			    		
        }

	    // Marks the chosen row as checked whether or not a case matched.
	    mDrawerList.setItemChecked(position, true);
	    mDrawerLayout.closeDrawer(mDrawerList);

}
	
	/**
	 * The player gets "new_pb" set to 1 instead of a song id; the other start helpers pass ip_str
	 * and songid.
	 */
	private void startPalyer(int position) {
    	Intent intent = new Intent(this,Player_activity_1_new.class);
    	intent.putExtra("ip", ip_str);
    	intent.putExtra("new_pb",1);
		startActivity(intent);
	}
	private void startPlaylist(int position) {
    	Intent intent_file = new Intent(this,Playlist_first_activity_1_new.class);
    	intent_file.putExtra("ip", ip_str);
    	intent_file.putExtra("songid", songid);
    	startActivity(intent_file);
	}
	private void startWebRadio(int position) {
    	Intent intent_file = new Intent(this,Webradio_first_activity_1_new.class);
    	intent_file.putExtra("ip", ip_str);
    	intent_file.putExtra("songid", songid);
    	startActivity(intent_file);
	}
	private void startMediaserver(int position) {
    	Intent intent_file = new Intent(this,Mediaserver_first_activity_1_new.class);
    	intent_file.putExtra("ip", ip_str);
    	intent_file.putExtra("songid", songid);
    	startActivity(intent_file);
	}
	private void startYoutube(int position) {
    	Intent intent_file = new Intent(this,Youtube_album_activity_1_new_grid.class);
    	intent_file.putExtra("ip", ip_str);
    	intent_file.putExtra("songid", songid);
    	startActivity(intent_file);
	}
	private void startSettings(int position) {
    	Intent intent_file = new Intent(this,Settings_first_activity_drawer.class);
    	intent_file.putExtra("ip", ip_str);
    	intent_file.putExtra("songid", songid);
    	startActivity(intent_file);
	}
	private void startPlugin(int position) {
    	Intent intent_file = new Intent(this,Plugin_installed_first_activity.class);
    	intent_file.putExtra("ip", ip_str);
    	intent_file.putExtra("songid", songid);
    	startActivity(intent_file);
	}
	private void startNewPlugin(int position) {
    	Intent intent_file = new Intent(this,Plugin_search_first_activity_drawer.class);
    	intent_file.putExtra("ip", ip_str);
    	intent_file.putExtra("songid", songid);
    	startActivity(intent_file);
	}
	private void startQobuz(int position) {
    	Intent intent_file = new Intent(this,QOBUZ_first_activity_1_new.class);
    	intent_file.putExtra("ip", ip_str);
    	intent_file.putExtra("songid", songid);
    	startActivity(intent_file);
	}
	private void startTidal(int position) {
    	Intent intent_file = new Intent(this,TIDAL_first_activity_1_new.class);
    	intent_file.putExtra("ip", ip_str);
    	intent_file.putExtra("songid", songid);
    	startActivity(intent_file);
	}
	private void startDonation(int position) {
		// ACTION_VIEW hands the market URI to whichever installed app handles it.
		Intent intent_donate = new Intent(Intent.ACTION_VIEW);
		intent_donate.setData(Uri.parse("market://details?id=com.galtatra.soundhome.donation"));
		startActivity(intent_donate);
	}
	/**
	 * Overridden so a title set from the drawer reaches the action bar and is kept in mTitle.
	 */
	@Override
	public void setTitle(CharSequence title) {
	    mTitle = title;
    	getActionBar().setTitle(mTitle);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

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
	    // Pass any configuration change to the drawer toggls
	    mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Binds the latest browse reply: header texts, cover image and long-press, list adapter and
	 * both list click listeners, then saves the scroll state that onResume uses to avoid
	 * re-requesting.
	 */
	private void Set_BrowseLibrary() {
		if (data_albumdata != null)
	    {
			Log.i("log_tag","[Set_BrowseLibrary] data_albumdata!=null");
		    TextView albumname = (TextView) findViewById(R.id.albumname);
		    TextView artistname = (TextView) findViewById(R.id.artistname);
		    TextView trackinfo = (TextView) findViewById(R.id.trackinfo);
			ImageView albumcover = (ImageView) findViewById(R.id.cover);
			String title = null;
			String artist = null;
			String album_url = null;
			String duration = null;
			String trackType = null;
			String trackinfo1 = null;
			String service = null;
			String year = null;
			String genre = null;
	    	
	    	
	    	try {
		    	if (!data_albumdata.isNull("albumart")) {
			    	if ((!data_albumdata.isNull("service") && data_albumdata.getString("service").compareTo("youtube") == 0) || data_albumdata.getString("albumart").startsWith("http"))
			    	{
			    		album_url = data_albumdata.getString("albumart");
			    	}
			    	else {
			    		album_url = "http://" + ip_str +  data_albumdata.getString("albumart");
			    	}
		    	}
	    		Log.e("log_tag","Datbase listsong cover big URL -album_url: "+album_url);
	    		if (!data_albumdata.isNull("album"))		title = data_albumdata.getString("album");
	    		if (!data_albumdata.isNull("artist")) 		artist = data_albumdata.getString("artist");
	    		if (!data_albumdata.isNull("duration")) 	duration = data_albumdata.getString("duration");
	    		if (!data_albumdata.isNull("trackType")) 	trackType = data_albumdata.getString("trackType");
	    		if (!data_albumdata.isNull("year")) 		year = data_albumdata.getString("year");
	    		if (!data_albumdata.isNull("genre")) 		genre = data_albumdata.getString("genre");
	    		// Missing parts become empty text but keep their separators: year "Y", duration
	    		// "D", no genre and trackType "T" give "Y - D -  - T".
	    		trackinfo1 = (year != null ? year : "") + " - " + (duration != null ? duration : "") + " - " + (genre != null ? genre : "") + " - " + (trackType != null ? trackType : "");
	    		Log.e("log_tag","trackinfo1:"+trackinfo1);
	    		if (!data_albumdata.isNull("service")) 		service = data_albumdata.getString("service");
	    	} catch (JSONException e1) {
	    		Log.e("log_tag","8 - error on JSON function_browseLibrary:"+e1);
				e1.printStackTrace();
			}

		    albumname.setText(title);
		    artistname.setText(artist);
		    trackinfo.setText(trackinfo1);
			

			if (album_url != null) {
				// The background step only relaxes StrictMode for its worker thread and passes the
				// URL through; the image itself is loaded by Picasso from onPostExecute on the UI
				// thread.
				new AsyncTask<String, Void, String>() {
			
					
			      @Override
			        protected void onPreExecute() {
		    			myProgressBar = (ProgressBar)findViewById(R.id.progressBar_album);
		    			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
		    			myProgressBar.setVisibility(View.VISIBLE);
			        }
			      @Override
			        protected String doInBackground(String... urls) {
		    			String album_url=urls[0];
		    			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    			StrictMode.setThreadPolicy(policy);
		    			return album_url;
			        }
			      @Override
			        protected void onPostExecute(final String album_url) {
			    			// Try the offline cache first, then fall back to the network
			    			Picasso.with(Datbase_album_listsong_activity_1_new.this)
			    			.load(album_url)
			    			.networkPolicy(NetworkPolicy.OFFLINE)
			    			.error(R.drawable.album_example)			
			    			.noFade()
			    			.resize(height_ * 2, height_ * 2)
			    			.centerCrop()
			    			.into(albumcover, new Callback() {
			    				@Override
			    				public void onSuccess() {
			    	    			myProgressBar.setVisibility(View.GONE);
			    				}
			    			// When the cache has no copy, the same request is repeated with the
			    			// default network policy; both attempts show the album_example
			    			// drawable on error, and every outcome hides the progress bar.
			    			@Override
		    				public void onError()
			    				{
					    			Picasso.with(Datbase_album_listsong_activity_1_new.this)
					    			.load(album_url)
					    			.error(R.drawable.album_example)
					    			.noFade()
					    			.resize(height_ * 2, height_ * 2)
					    			.centerCrop()
					    			.into(albumcover, new Callback() {
					    				@Override
					    				public void onSuccess() {
					    	    			myProgressBar.setVisibility(View.GONE);
					    				}
					    			  
				    				@Override
								    	public void onError() {
									      Log.v("log_tag", "Could not fetch image");
									      myProgressBar.setVisibility(View.GONE);
									      }
							    	});
			    				} 
					    	});
			        }}.execute(album_url);     
			} 
			else {
				// With no album art the placeholder is set as the view background rather than its
				// image.
				albumcover.setBackgroundResource(R.drawable.album_example);
			}
			
			// Final copies are captured so the long-press listener plays the entry that was bound,
			// not values from a later reply.
			final String title_f = title;
			final String uri_f = uri_str;
			final String service_f = service;
	        // Long-pressing the cover sends "addPlay" for the whole browsed entry and opens the
	        // player with "new_pb" set to -1.
	        albumcover.setOnLongClickListener(new View.OnLongClickListener() {
				 @Override
				    public boolean onLongClick(View v)
				    {
					 JSONObject function_add_play = null;
					 try {
						function_add_play = new JSONObject().put("uri", String.valueOf(uri_f)).put("title", String.valueOf(title_f)).put("service", String.valueOf(service_f));
					} catch (JSONException e1) 
					 {
						e1.printStackTrace();
					 }
					 if (function_add_play != null) {
						 msocket.attemptSend("addPlay",function_add_play);
				    	 Intent intent = new Intent(Datbase_album_listsong_activity_1_new.this, Player_activity_1_new.class);
				    	 intent.putExtra("ip", ip_str);
				    	 intent.putExtra("new_pb", -1);
					     startActivity(intent);
					 }
					 return true;
	        	} 
	        });
			// The adapter gets data and data_albumdata, and row positions are indexes into data,
			// which the click handlers rely on.
			listAdapter = new MyJSONArrayAdapter_listsong_album_1(Datbase_album_listsong_activity_1_new.this , height_, data, data_albumdata);
		    mainListView.setAdapter( listAdapter );
	        // A tap sorts the row by its type: "folder" or "playlist" builds a browse request, a
	        // null type builds nothing so the tap does nothing, and any other type builds an
	        // "addPlay" request.
	        mainListView.setOnItemClickListener(new OnItemClickListener() 
		    {
		    	public void onItemClick(AdapterView<?> av, View v, int pos, long id) 
		        {

		    		JSONObject function_browseLibrary = null;
		    	    JSONObject function_add_play = null;
		    	    String type = null;
		    	    String uri = null;
		    	    String title = null;
		    	    String service = null;
		    		
		    	    try {
		    	    	JSONObject line = data.getJSONObject(pos);
		    	    	
	    				if (!line.isNull("type")) 		type = line.getString("type");
	    				if (!line.isNull("uri")) 		uri = line.getString("uri");
	    				if (!line.isNull("title")) 		title = line.getString("title");
	    				if (!line.isNull("service")) 	service = line.getString("service");
	    				
	    				if (type == null || type.compareTo("folder") == 0 || type.compareTo("playlist") == 0) {
	    					if (type != null && type.compareTo("folder") == 0) {
	    						function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
	    					}
	    					else if (type != null && type.compareTo("playlist") == 0) {
	    						function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
	    					}
	    				}
	    				else {
	    					function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
	    				}
		    	    } catch (JSONException e1) {
		    	    	Log.e("log_tag","8 - error on JSON function_browseLibrary:"+e1);
		    	    	e1.printStackTrace();
		    	    }
		    	if (function_browseLibrary != null) {
		    		if (uri.compareTo("albums://") == 0) {
				    	Intent intent_file = new Intent(Datbase_album_listsong_activity_1_new.this,Datbase_album_activity_1_new_grid.class);
				    	intent_file.putExtra("ip", ip_str);
				    	intent_file.putExtra("songid", songid);
				    	startActivity(intent_file);
		    		}
		    		else msocket.attemptSend("browseLibrary",function_browseLibrary);
		    	}
		    	else {
			    	// Playback is queued on the server first, then the player opens with "new_pb"
			    	// set to -1.
			    	if (function_add_play != null) {
						 msocket.attemptSend("addPlay",function_add_play);
				    	 Intent intent = new Intent(Datbase_album_listsong_activity_1_new.this, Player_activity_1_new.class);
				    	 intent.putExtra("ip", ip_str);
				    	 intent.putExtra("new_pb",-1);
					     startActivity(intent);
			    	}
		    	}
	    	 }
		    });  
		    
		    // Same routing as a tap, except that only folders are browsed: a long press on a
		    // playlist, like one on a row with no type, does nothing.
		    mainListView.setOnItemLongClickListener(new OnItemLongClickListener() {
		    	@Override
		    		public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) 
		    	    {
		    		JSONObject function_browseLibrary = null;
		    	    JSONObject function_add_play = null;
		    	    String type = null;
		    	    String uri = null;
		    	    String title = null;
		    	    String service = null;
		    		try {
		    	    	JSONObject line = data.getJSONObject(pos);
		    	    	
	    				if (!line.isNull("type")) 		type = line.getString("type");
	    				if (!line.isNull("uri")) 		uri = line.getString("uri");
	    				if (!line.isNull("title")) 		title = line.getString("title");
	    				if (!line.isNull("service")) 	service = line.getString("service");
	    				
	    				if (type == null || type.compareTo("folder") == 0 || type.compareTo("playlist") == 0) {
	    					if (type != null && type.compareTo("folder") == 0) {
	    						function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
	    					}
	    				}
	    				else {
	    					function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
	    				}
		    	    } catch (JSONException e1) 
		    	    {
		    	    	Log.e("log_tag","9 - error on JSON function_browseLibrary:"+e1);
		    	    	e1.printStackTrace();
		    	    }
		    	if (function_browseLibrary != null) {
		    		if (uri.compareTo("albums://") == 0) {
				    	Intent intent_file = new Intent(Datbase_album_listsong_activity_1_new.this,Datbase_album_activity_1_new_grid.class);
				    	intent_file.putExtra("ip", ip_str);
				    	intent_file.putExtra("songid", songid);
				    	startActivity(intent_file);
		    		}
		    		else msocket.attemptSend("browseLibrary",function_browseLibrary);
		    	}
		    	else {
			    	if (function_add_play != null) {
						 msocket.attemptSend("addPlay",function_add_play);
				    	 Intent intent = new Intent(Datbase_album_listsong_activity_1_new.this, Player_activity_1_new.class);
				    	 intent.putExtra("ip", ip_str);
				    	 intent.putExtra("new_pb",-1);
					     startActivity(intent);
			    	}
		    	}
				return Datbase_album_listsong_activity_1_new.this.onLongListItemClick(v,pos,id); 
		    	    }});
			// Saved right after binding, so a later onResume restores this position instead of
			// fetching the entry again.
			state = mainListView.onSaveInstanceState();
		}
		else
		{
			// With no info object, the list and header keep their old content and only a toast
			// appears.
			Log.i("log_tag","[DatBase Library] data====null");
    		Toast toast_err = Toast.makeText(Datbase_album_listsong_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
    		toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
    		toast_err.setDuration(Toast.LENGTH_SHORT);
    		toast_err.show();								  
		}

	}
	
	/**
	 * Asks for the player state; the answer arrives as a "pushState" event, whose handler updates
	 * volume_ok and reopens the volume gate.
	 */
	public void check_volume() {
		msocket.attemptSend("getState");	    
	}

	private void SetVolumeLevel(int Volume_ok_f)
	{
			msocket.attemptSend("volume",Volume_ok_f);
	}
	
	/**
	 * Holding a key repeats ACTION_DOWN, and each repeat moves volume_ok one step and clamps it;
	 * ACTION_UP sends the value if the gate is open. At 98 with step 5, one press gives 100, which
	 * is sent on release. Both keys return true, so the default volume handling never sees them.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    int action = event.getAction();
	    int keyCode = event.getKeyCode();
	        switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	            if (action == KeyEvent.ACTION_UP) {
	    	    	if (volume_ok >= 0 && volume_ok <= 100 && dontclick == false) {
	    	    		dontclick = true;
	                	SetVolumeLevel(volume_ok);
	    	    	}
	            }
	            if (action == KeyEvent.ACTION_DOWN) {
	        	    volume_ok = volume_ok + volume_step;
	        	    if(volume_ok > 100)
	        	    {
	        	    	volume_ok = 100;
	        	    }
	            }
	            return true;
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	            if (action == KeyEvent.ACTION_UP) {
	            	if (volume_ok >= 0 && volume_ok <= 100 && dontclick == false) {
	            		dontclick = true;
	                	SetVolumeLevel(volume_ok);
	            	}
	            	}
	            if (action == KeyEvent.ACTION_DOWN) {
	            	volume_ok = volume_ok - volume_step;
	        	    if(volume_ok < 0)
	        	    {
	        	    	volume_ok = 0;
	        	    }
	            }
	            return true;
	        default:
	            return super.dispatchKeyEvent(event);
	        }
	    }

	    @Override
	    protected void onDestroy() {
	    	// Clearing the flag along with the close means a later onResume sees a disconnected
	    	// state and builds a new socket.
	    	if (msocket != null) {
	    		msocket.Close_volumio_ms();
	    		socket_connected = false;
	    	}
			Log.i("log_tag","Datbase ALBUM LIST SONG OnDestroy - Closed and Socket Destroyed!");
	    	super.onDestroy();
	    }
	    @Override
	    protected void onStop() {
	    	//disconnect your socket
	    	if (msocket != null) {
	    		msocket.Close_volumio_ms();
	    		socket_connected = false;
	    	}
			Log.i("log_tag","[Album] onStop - App stopped - Socket Destroyed");
	    	super.onStop();
	    }

	    /**
	     * Draws source through a clamped shader as a rounded rectangle inset by margin on every
	     * side; a 200 by 200 source with margin 10 fills (10,10)-(190,190). The corners and margin
	     * stay transparent in the ARGB_8888 output, and source is recycled, so callers must use
	     * only the returned bitmap.
	     */
	    public Bitmap transform(Bitmap source,int radius,int margin) {
	        Paint paint = new Paint();
	        paint.setAntiAlias(true);
	        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

	        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(output);
	        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

	        if (source != output) {
	            source.recycle();
	        }

	        return output;
	    }
	    
}
