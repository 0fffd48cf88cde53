/*
 * Shows the plugin categories reported by the socket.io server on port 3000 of the host given in
 * the "ip" extra, and lets the user reach other screens through a navigation drawer or a long
 * horizontal swipe. onCreate builds the socket wrapper and the drawer, then starts
 * start_send_configuration, which registers a pushAvailablePlugins listener, emits
 * getAvailablePlugins and polls until the reply has filled mainListView. onStop closes the socket
 * and sets socket_closed; onResume then builds a new socket and reloads the list if it never
 * arrived. The volume keys are taken over: they step a local volume_ok value and send it when the
 * key is released, and a pushState listener refreshes that value and allows the next send.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plugin_search_first_activity_drawer extends Activity {
	private ListView mainListView ;
	private  MyJSONArrayAdapter_Plugin_search_first_activity settingAdapter;
	/**
	 * Of these preference keys, this class reads PREFS_CURRENT and PREFS_VOLUME_STEP, both from
	 * the private file named by PREFS_NAME.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_STATUS = "prefsStatus";

	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	
	public static final String PREFS_NM1 = "prefsname1";
	

	public static final String PREFS_IP_ARRAY = "prefsIparray";	
	public static final String PREFS_IP_CURRENT = "prefsIpcurrent";
	
	public static final String PREFS_COVERFILENAME1 = "prefscoverfilename1";
	public static final String PREFS_COVERFILENAME2 = "prefscoverfilename2";
	public static final String PREFS_COVERFILENAME3 = "prefscoverfilename3";
	public static final String PREFS_COVERFILENAME4 = "prefscoverfilename4";
	public static final String PREFS_COVERFILENAME5 = "prefscoverfilename5";
	
	
	public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
	SharedPreferences pref;
	String ip_str;
	String room_curr;
	public static final String PREFS_CURRENT = "prefsCurrent";	
	/**
	 * Amount each volume-key press adds to or takes from volume_ok; reloaded from
	 * PREFS_VOLUME_STEP on every resume, with 1 as the default.
	 */
	int volume_step=1;
	/**
	 * Spinner shown while the plugin list loads; it stays null until start_send_configuration
	 * first runs, which is why onBackPressed and onStop check for null.
	 */
	ProgressBar myProgressBar=null;
	/**
	 * Last known player volume, held within 0..100 by dispatchKeyEvent and overwritten by each
	 * pushState reply that carries a volume.
	 */
	int volume_ok=0;
	/**
	 * Written on the UI thread in onCreate and onResume and read by the AsyncTask worker, which
	 * compares it with its own copy to notice that the socket was replaced.
	 */
	volatile Volumio_ms msocket = null;
	int songid=0;
	/**
	 * Set once the plugin reply has been shown or has failed; the worker polls it and resets it to
	 * false when its wait ends.
	 */
	volatile boolean finished = false;
	boolean socket_connected= false;
	/**
	 * True from the moment onStop closes the socket until onResume opens a new one; it also ends
	 * the worker's wait.
	 */
	volatile boolean socket_closed = false;
	/**
	 * True from a volume send until the next pushState arrives, so key releases send at most one
	 * request between two server state pushes.
	 */
	boolean dontclick=false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.plugin_search_first_activity);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		AndroidLoggingHandler.reset(new AndroidLoggingHandler());
		// Raises the socket.io client's java.util.logging loggers to FINEST so that all their
		// messages get through.
		Logger.getLogger(Socket.class.getName()).setLevel(Level.FINEST);
		Logger.getLogger(Socket.class.getName()).setLevel(Level.FINEST);
		Logger.getLogger(IO.class.getName()).setLevel(Level.FINEST);
		Logger.getLogger(Manager.class.getName()).setLevel(Level.FINEST);
		Logger.getLogger(Emitter.class.getName()).setLevel(Level.FINEST);
		Logger.getLogger(Manager.class.getName()).setLevel(Level.FINEST);
		
		Bundle iin= getIntent().getExtras();
	    if(iin!=null)
	    {
	    	ip_str=iin.getString("ip");
	    }	
	    
		// For having icon on an actionbar
        getActionBar().setIcon(R.drawable.logo);

        room_curr = pref.getString(PREFS_CURRENT, null);
       
	    // socket_connected starts false, so a new activity always builds its socket here; the
	    // connect listener only records that the connection came up.
	    if(!socket_connected)
  		{	         
	    	String server_url = "http://" + ip_str + ":3000";
 		    msocket=new Volumio_ms(server_url);    
		    
 		    msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
				  @Override
				  public void call(Object... args) {

					socket_connected = true;
					  
				  }
 		    });
  		}
	    pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

	    /**** Start Drawer Code ****/

		mdrawertitles = getResources().getStringArray(R.array.drawer_list);
		
		// set the action bar title
		getActionBar().setTitle(mdrawertitles[8]);


        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);


       // Set custom view Drawer
       listAdapter_drawer = new Drawer_ListAdapter(this, mdrawertitles);
       mDrawerList.setAdapter(listAdapter_drawer);

        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        
        mTitle = mDrawerTitle = getTitle();
        // The toggle ties the action-bar home icon to the drawer; both of its callbacks restore
        // the same title and rebuild the options menu.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, R.string.app_name, R.string.about) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getActionBar().setTitle(mdrawertitles[8]);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActionBar().setTitle(mdrawertitles[8]);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getActionBar().setDisplayHomeAsUpEnabled(true);
		
		/**** End Drawer Code ****/
        
        /*** Start Code for view ****/
		// Find the ListView resource.
		mainListView = (ListView) findViewById( R.id.mainListView );

		
	    // onCreate runs on the UI thread, so runOnUiThread runs this at once; AsyncTask.execute
	    // has to be called from the UI thread.
	    runOnUiThread(new Runnable() {
        	
        	public void run() {
        		new start_send_configuration().execute();	
        	}
        });
 
	}
	

	/**
	 * Builds a new socket if onStop closed the old one, then asks the server for its state and
	 * subscribes to pushState for volume updates.
	 */
	protected void onResume() {
		super.onResume();
		// Index 8 of the drawer titles is this screen's own entry, as selectItem's case 8 shows,
		// so the action bar shows it on resume and whenever the drawer settles.
		getActionBar().setTitle(mdrawertitles[8]);
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		volume_step=pref.getInt(PREFS_VOLUME_STEP, 1);
		
	 	 // This runs only after onStop has closed the socket; a plugin list already on screen is
	 	 // kept, and otherwise the load starts again on the new socket.
	 	 if(socket_closed)
  		{
	 		String server_url = "http://" + ip_str + ":3000";
  		    msocket=new Volumio_ms(server_url);   
  		    
  		  msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
  			  @Override
  			  public void call(Object... args) {

  				socket_connected = true;
  				  
  			  }
  		  });
  		  socket_closed=false;
  		  if(settingAdapter==null)
  			  new start_send_configuration().execute();
  		}
	 	

		// Emits getState; the answer is read as a pushState event by the listener registered just
		// below, which fills volume_ok.
		check_volume();
		
 	    // When no stop came between pause and resume, the socket is the same one, so removing the
 	    // old listener first keeps one pushState handler per socket.
 	    msocket.mSocket.off("pushState");
 	    msocket.mSocket.on("pushState", new Emitter.Listener() {
			  @Override
			  public void call(Object... args) {
				     // Any state push allows the next volume send, even one that carries no volume
				     // field.
				     dontclick=false;
					  JSONObject reply =  (JSONObject)args[0]; 				 
						    try {
			
							    	// A missing or null volume leaves volume_ok unchanged;
							    	// otherwise the value is read as a string and parsed, so a
							    	// volume of 42 sets volume_ok to 42.
							    	if(!reply.isNull("volume"))
							    	{
							    		String volume_str=reply.getString("volume");
							    		if(volume_str!=null && volume_str.compareTo("")!=0)
							    			volume_ok=Integer.parseInt(volume_str);
							    	}
							    	}
						    catch(JSONException JE)
						    {
						    	JE.printStackTrace();
							    // The toast has to be shown from the UI thread, and socket
							    // listeners are called on the client's own event thread.
							    runOnUiThread(new Runnable() {
									public void run() 
									{
									    Toast toast_err = Toast.makeText(Plugin_search_first_activity_drawer.this, R.string.no_reach_off,
											    Toast.LENGTH_SHORT);
									    toast_err.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,50);
									    toast_err.show();
								        
									}
								 });	    	
						    		
						    } 

			  }
		});
	}
	
    /**
     * Forwards a drawer tap to selectItem with the index of the tapped row.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }
    
	/**
	 * Returning true lets the options menu be displayed although no items are added to it; the
	 * drawer toggle works through onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	  
		return true;
	 }


	/**
	 * The home icon reaches this method as an options item; the toggle consumes it to open or
	 * close the drawer, and anything else gets the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // pass the event to ActionBarDrawerToggle, if it returns
	    // true, then it has handled the app icon touch event
	    if (mDrawerToggle.onOptionsItemSelected(item)) {
	      return true;	    	
	    }
		return super.onOptionsItemSelected(item);	   
	}

	protected void onListItemClick(View v, int pos, long id) {
	}


	/**
	 * Returning true marks a long press on a plugin row as handled, so no ordinary click follows
	 * it.
	 */
	protected boolean onLongListItemClick(View v, int pos, long id) {
		return true;
	}
    
    private String[] mdrawertitles;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private Drawer_ListAdapter listAdapter_drawer;
	
	/**
	 * Maps a drawer row index to a screen: 0 startPalyer, 1 startPlaylist, 2 startDatabase, 3
	 * startWebRadio, 4 startMediaserver, 5 startYoutube, 6 startSettings, 7 startPlugin, 8 this
	 * screen, 9 startQobuz, 10 startTidal, 11 startDonation, so the order of R.array.drawer_list
	 * has to follow these cases.
	 */
	private void selectItem(int position) {

		// setTitle is overridden below, so this also stores the chosen title in mTitle before the
		// target screen starts.
		setTitle(mdrawertitles[position]);			

	    // Comes from drawer
		switch(position)
		{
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
				
			// Choosing this screen's own entry starts nothing; the drawer closes and the title
			// stays this entry's.
			case 8:
				mDrawerLayout.closeDrawers();
				getActionBar().setTitle(mdrawertitles[8]);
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
	  
	    // Highlight the selected item and close the drawer
	    mDrawerList.setItemChecked(position, true);
	    mDrawerLayout.closeDrawer(mDrawerList);
		
	}

	/**
	 * Each start method hands the same host on as the "ip" extra; the player gets new_pb set to 1
	 * instead of songid and opens without a custom animation.
	 */
	private void startPalyer(int position)
	{
		Intent iit;
		iit = new Intent(Plugin_search_first_activity_drawer.this, Player_activity_1_new.class);
		iit.putExtra("ip",ip_str);
        iit.putExtra("new_pb",1);
		startActivity(iit);						
	}		

	
	/**
	 * overridePendingTransition has to follow startActivity to apply to it; these screens slide in
	 * from the left, while startQobuz, startTidal and startDonation use the opposite pair.
	 */
	private void startPlaylist(int position)
	{
		Intent iit;
		iit = new Intent(Plugin_search_first_activity_drawer.this,Playlist_first_activity_1_new.class);
		iit.putExtra("ip",ip_str);
        iit.putExtra("songid", songid);
		startActivity(iit);						    
		overridePendingTransition (R.anim.slide_in_left, R.anim.slide_out_right);
	}	

	private void startDatabase(int position)
	{		
		Intent iit;
		iit = new Intent(Plugin_search_first_activity_drawer.this,Datbase_first_activity_1_new.class);
		iit.putExtra("ip",ip_str);
        iit.putExtra("songid", songid);
		startActivity(iit);		
		overridePendingTransition (R.anim.slide_in_left, R.anim.slide_out_right);
	}

	private void startWebRadio(int position)
	{
		Intent iit;
		iit = new Intent(Plugin_search_first_activity_drawer.this,Webradio_first_activity_1_new.class);
		iit.putExtra("ip",ip_str);
        iit.putExtra("songid", songid);
		startActivity(iit);				
		overridePendingTransition (R.anim.slide_in_left, R.anim.slide_out_right);

	}
	
	private void startMediaserver(int position)
	{
		Intent iit;
		iit = new Intent(Plugin_search_first_activity_drawer.this,Mediaserver_first_activity_1_new.class);
		iit.putExtra("ip",ip_str);
        iit.putExtra("songid", songid);
		startActivity(iit);		
		overridePendingTransition (R.anim.slide_in_left, R.anim.slide_out_right);

	}	
	private void startYoutube(int position)
	{		
		Intent iit;
		iit = new Intent(Plugin_search_first_activity_drawer.this,Youtube_album_activity_1_new_grid.class);
		iit.putExtra("ip",ip_str);
        iit.putExtra("songid", songid);
		startActivity(iit);		
		overridePendingTransition (R.anim.slide_in_left, R.anim.slide_out_right);
	}
	private void startSettings(int position)
	{		
		Intent iit;
		iit = new Intent(Plugin_search_first_activity_drawer.this,Settings_first_activity_drawer.class);
		iit.putExtra("ip",ip_str);
        iit.putExtra("songid", songid);
		startActivity(iit);		
		overridePendingTransition (R.anim.slide_in_left, R.anim.slide_out_right);
	}

	private void startPlugin(int position)
	{		
		Intent iit;
		iit = new Intent(Plugin_search_first_activity_drawer.this,Plugin_installed_first_activity.class);
		iit.putExtra("ip",ip_str);
        iit.putExtra("songid", songid);
		startActivity(iit);		
		overridePendingTransition (R.anim.slide_in_left, R.anim.slide_out_right);
	}		
	
	private void startQobuz(int position)
	{		
		Intent iit;
		iit = new Intent(Plugin_search_first_activity_drawer.this,QOBUZ_first_activity_1_new.class);
		iit.putExtra("ip",ip_str);
        iit.putExtra("songid", songid);
		startActivity(iit);		
		overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
	}	
private void startTidal(int position)
	{		
		Intent iit;
		iit = new Intent(Plugin_search_first_activity_drawer.this,TIDAL_first_activity_1_new.class);
		iit.putExtra("ip",ip_str);
        iit.putExtra("songid", songid);
		startActivity(iit);		
		overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
	}	
	
private void startDonation(int position)
{		
	// Opens the store's page for the package named in the market URI through ACTION_VIEW, leaving
	// this activity underneath.
	Intent intent_donate = new Intent(Intent.ACTION_VIEW);
	intent_donate.setData(Uri.parse("market://details?id="+"com.galtatra.soundhome.donation"));
	startActivity(intent_donate);		
	overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
}	
	
	
	/**
	 * Sends every title to the action bar and keeps it in mTitle, including the calls selectItem
	 * makes.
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

    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(mDrawerList);
        return super.onPrepareOptionsMenu(menu);
    }
   
    
    
    // Back only hides the progress bar
    @Override public void onBackPressed() {
   	   // Super is not called, so Back never finishes this activity; it only hides the spinner if
   	   // one exists.
   	   if(myProgressBar!=null)
   	   {
		   	   myProgressBar.setVisibility(View.GONE);
   	   }
    }
    ////////////////////////////////////////

     public void check_volume()
     {
    	// The reply arrives as pushState, which the listener registered in onResume turns into
    	// volume_ok.
    	msocket.attemptSend("getState");
    	
     }

      private void SetVolumeLevel(int progress) {
	      // The level is sent unchanged, so callers keep it within 0..100, as dispatchKeyEvent
	      // does.
	      msocket.attemptSend("volume", progress);
		
	  }
	  
	
	  /**
	   * Volume keys change volume_ok locally while pressed and send it once on release; with
	   * volume_ok 50 and step 5, three presses or repeats give 65, and the release sends 65 if no
	   * earlier send is still waiting.
	   */
	  public boolean dispatchKeyEvent(KeyEvent event){
		boolean flag=true;
	
	  	 int action = event.getAction();
	  	 int keyCode = event.getKeyCode();
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		// On release the accumulated level is sent, unless dontclick shows a send still waiting
		// for its pushState.
		if (action == KeyEvent.ACTION_UP){			
		    if(volume_ok >= 0 && volume_ok <= 100 && !dontclick)
		       {
		      	dontclick=true;    	
		        SetVolumeLevel(volume_ok);
		       }
		}
		// Every press, auto-repeats included while the key is held, adds volume_step and stops at
		// 100; 98 with step 5 becomes 100.
		if (action == KeyEvent.ACTION_DOWN) {			
			volume_ok = volume_ok + volume_step;
			if (volume_ok > 100)
				volume_ok = 100;
		}
		break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		if (action == KeyEvent.ACTION_UP) {			
		    if(volume_ok >= 0 && volume_ok <= 100 && !dontclick)
		       {
		      	dontclick=true;    	
		        SetVolumeLevel(volume_ok);
		       }
		}
		if (action == KeyEvent.ACTION_DOWN) {			
			// Every press takes away volume_step and stops at 0; 3 with step 5 becomes 0.
			volume_ok = volume_ok - volume_step;
			if (volume_ok < 0)
				volume_ok = 0;
		}
		break;
		default:
		// Other keys keep the default handling; the two volume keys return true, so the event is
		// consumed and the device's own volume is left alone.
		flag = super.dispatchKeyEvent(event);
		
		}

		return flag;
	}   
	
    @Override
    protected void onDestroy() {

	     if(msocket!=null)
	  	   {
	  		   msocket.Close_volumio_ms();
	  		   socket_connected=false;

	  		   
	  	   }    
	     Log.i("log_tag", "Setting_ first activity OnDestroy - Closed and Socket Destroyed!");
	     super.onDestroy();
    }	
    
	   // Kill socket on stop
    @Override
    protected void onStop() {
	 	// Closing here and setting socket_closed makes onResume build a fresh socket, and it also
	 	// ends any plugin-list wait still polling in the worker.
	 	if(msocket!=null)
		 {
	    	msocket.Close_volumio_ms();
	    	socket_connected=false;
	    	socket_closed=true;

		 }	
       if(myProgressBar!=null)
   	   {
		   	   myProgressBar.setVisibility(View.GONE);
   	   }
    super.onStop();
 
    }
    ////////////////// END SOCKET CODE////////////////////	
    
    private float x1, x2;
    private float y1, y2;
    static final int MIN_DISTANCE = 500;
    /**
     * Set after a swipe has started another screen, so the next call to onTouchEvent skips
     * detection once and only does the default handling.
     */
    boolean swapped=false;
	@Override
	  public boolean dispatchTouchEvent(MotionEvent event) 
	  {
		    // Every touch goes through the swipe detector before the views, so swipes work over
		    // the list as well; its result is ignored and normal dispatch still runs.
		    onTouchEvent(event);
		    return super.dispatchTouchEvent(event);
	  }		
	  

	  @Override
	  public boolean onTouchEvent(MotionEvent touchevent) 
	  { 
		  boolean flag;
		  if(swapped)
		  {
			  swapped=false;
			  flag=super.onTouchEvent(touchevent);
		  }
		  else
		  {
			  switch (touchevent.getAction())
			    { 
			        // when user first touches the screen we get x and y coordinate    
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
			            
			            float deltaX = x2- x1;
			            float deltaXr=x1-x2;
			            float deltaY = y2 - y1;
					
			             // Only mostly horizontal moves of more than 500 pixels count: from x 100
			             // to x 700 with a y change of 50, deltaX is 600 and startPlugin opens;
			             // the reverse move gives deltaXr 600 and startQobuz.
			             if (Math.abs(deltaX) > Math.abs(deltaY))
					     {
					    	 if (deltaX > 500) 
					    	 { 
						    	 startPlugin(7);
				            swapped=true;
					    	 }	    	 
					    	 else
					    	 {            
					    		 if ( deltaXr > 500) 
					    		 { 
						        	startQobuz(9);
						        	swapped=true;
					    		 }
					    	 }
					     }
					    
					    break;
					}
			    }
			  flag=super.onTouchEvent(touchevent);
		  }
		   return flag;
	  }
		

    
	
	/**
	 * Shows the spinner, loads the plugin categories over the socket on a worker thread, then
	 * hides the spinner; onPreExecute and onPostExecute run on the UI thread.
	 */
	private class start_send_configuration extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() { // Do your foreground processing
			
			   myProgressBar = (ProgressBar) findViewById(R.id.progressBar_setting);
				myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C,PorterDuff.Mode.MULTIPLY);
			   myProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(String... arg0) { // Do your background processing
			// one socket for the request and its reply: onResume may put a new one in the field meanwhile
			Volumio_ms msocket = Plugin_search_first_activity_drawer.this.msocket;
			      // Turns off StrictMode thread checks for this worker thread.
			      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			      StrictMode.setThreadPolicy(policy);
			
			    

		
			   // A new run happens only in onCreate, or in onResume after a new socket has been
			   // built, so these listeners do not pile up on one socket.
			   msocket.mSocket.on("pushAvailablePlugins", new Emitter.Listener() {
       			  @Override
       			  public void call(Object... args) {
       					  JSONObject reply =  (JSONObject)args[0];        					  
       						    JSONArray categories=null;
       						    
       						    try {
       						    	 
       								// A reply without categories ends the wait and leaves the list
       								// empty.
       								if(!(reply.isNull("categories")))
       								{
       									 categories = reply.getJSONArray("categories");    								
       									 
       								 int i;
       								 
       								 // Both arrays follow the categories array: each entry takes
       								 // its prettyName and its description, or a not-available
       								 // string when the field is missing, null or empty, and a name
       								 // of exactly "user interface" is capitalised.
       								 String [] titles= new String[categories.length()];
       								 String [] titles_description= new String[categories.length()];
       								 JSONObject current_description=null;
       								 
       								 for(i=0;i<categories.length();i++)
       								 {
       									 current_description = categories.getJSONObject(i);
       									 if(!(current_description.isNull("prettyName")) && current_description.getString("prettyName").compareTo("")!=0)
       									 titles[i]=current_description.getString("prettyName");
       									 else
       										 titles[i]=getString(R.string.not_available);
       									
       									 if(!(current_description.isNull("description")) && current_description.getString("description").compareTo("")!=0)
       										titles_description[i]=current_description.getString("description");
       									 else
       										titles_description[i]=getString(R.string.not_available_desc);
       									
       									 if(titles[i].compareTo("user interface")==0) titles[i] = "User interface";
       								 }
       								 
       								 final String [] tts=titles;
       								 final String [] tds=titles_description;
       								 final JSONArray jarr=categories;
       								 	
       								 
       									// The adapter and click handlers have to be set on the UI
       									// thread; finished is set there too, so the worker stops
       									// waiting only once the list is in place.
       									runOnUiThread(new Runnable() {
       									public void run() {
       										finished=true;
       										 settingAdapter = new MyJSONArrayAdapter_Plugin_search_first_activity(Plugin_search_first_activity_drawer.this, tts, tds);
       									 	 mainListView.setAdapter( settingAdapter ); 
       										mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	     
       											 
       											   @Override
       											   public void onItemClick(AdapterView<?> av, View v,
               								              int pos, long id) {
       												   try {
								   						    // Row positions index the same categories array the
								   						    // titles came from, so the tapped row's whole JSON
								   						    // object is passed on as a string along with its
								   						    // position.
								   						    JSONObject current_description = jarr.getJSONObject(pos);
									   						 Intent iit;
											    			 iit = new Intent(Plugin_search_first_activity_drawer.this, Plugin_list_description_x.class);
									    					 iit.putExtra("description",current_description.toString());
									    					 iit.putExtra("pos",pos);
									    					
									    					 startActivity(iit);
       												   } catch (JSONException e) {
       													   	e.printStackTrace();
									    			   }
       											   }
       											});
       												mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
       											   @Override
              										 public boolean onItemLongClick(AdapterView<?> av, View v,int pos, long id) {
		        											return onLongListItemClick(v, pos, id);
		        										}
       										});
       									}
       									});
       								} //! is null
       								else finished=true;
       						    }
       						    
       						    catch(JSONException JE)
       						    {
       						    	// A malformed reply also ends the wait, and a toast reports
       						    	// the failure.
       						    	finished=true;
       						    	JE.printStackTrace();
       							    runOnUiThread(new Runnable() {
       									public void run() 
       									{
       									    Toast toast_err = Toast.makeText(Plugin_search_first_activity_drawer.this, R.string.no_reach_off,
       											    Toast.LENGTH_SHORT);
       									    toast_err.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,50);
       									    toast_err.show();
       									}
       								 });    	
       						    		
       						    } 

       				 
       			  }
	  		});
        	
			    // The request is sent after the listener is registered, so the reply cannot arrive
			    // before a handler for it exists.
			    msocket.attemptSend("getAvailablePlugins");	
       		 // wait until the plugin list has been received or this socket is no longer in use
       		 while (!finished && !socket_closed && msocket == Plugin_search_first_activity_drawer.this.msocket) {
      			 try
      		      {
      		        Thread.sleep(100);
       		      }
      		      catch (InterruptedException e)
      		      {
      		        e.printStackTrace();
      		      }
      		    }
       		 	// Reset so that the next run, after a resume, waits for its own reply; the reset
       		 	// also happens when the wait ended because the socket was closed or replaced.
       		 	finished=false; // Reset	
       			
       			return "done";
		}
		
	    protected void onPostExecute(String results) { // Do your UI processing
		  // Called once doInBackground returns, whatever ended its wait, so the spinner is hidden
		  // after a closed socket as well.
		  myProgressBar.setVisibility(View.GONE); 
	    }

	}	    
    
}
