/*
 * Provides a grid screen for browsing and searching the server's youtube plugin over a socket.io
 * connection to port 3000 at the address passed in the "ip" extra. onCreate connects and asks
 * which plugins are installed. Depending on the reply it offers to install, enable or update the
 * plugin, or checks for an update; the install, update and removal tasks follow
 * installPluginStatus events. onResume starts onresume_asynch, which reconnects if needed,
 * re-registers the reply handlers and requests the library. Socket handlers run off the UI thread
 * and post view work to it, while waiting is done by polling shared volatile flags such as
 * can_be_ended, is_started, installing and done. Hardware volume keys adjust a local level that is
 * sent to the server when the key is released.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares its state in instance fields among the UI thread, AsyncTask workers and socket listener
 * threads. The flags read inside polling loops are volatile, so a write on one thread is seen by a
 * loop on another.
 */
public class Youtube_album_activity_1_new_grid extends Activity  {

	private ListView mDrawerList;
	private DrawerLayout mDrawerLayout;
	private Drawer_ListAdapter listAdapter_drawer;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mdrawertitles;
	/**
	 * Replaced by a new adapter each time a list arrives. When onresume_asynch restores a saved
	 * grid instead, it keeps this adapter and only hands it the current socket.
	 */
	private MyJSONArrayAdapter_youtube_1_grid gridAdapter;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Name of the private preference file that holds every key below; it is opened in onCreate and
	 * opened again on each onResume.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Stores the string "true" or "false". With "true", the next run that finds the plugin
	 * installed and enabled shows the enabled toast once and then stores "false". Install prompts,
	 * uninstall, disable and the not-installed path set it back to "true".
	 */
	public static final String YOU_INST = "youtube_installed_first_time";
	/**
	 * Read into room_curr in onCreate; null when the key was never written.
	 */
	public static final String PREFS_CURRENT = "prefsCurrent";
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	/**
	 * Written in onCreate with the server address received in the "ip" extra, even when that
	 * address is null.
	 */
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	/**
	 * Read in onResume as an int with default 1. It is how far each volume key press moves
	 * volume_ok.
	 */
	public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
	/**
	 * Assigned in onCreate and again in every onResume. The dialog handlers and the plugin tasks
	 * write YOU_INST through it.
	 */
	SharedPreferences pref;
	String[] values = new String[] {};
	/**
	 * Determinate bar used by the install, update and removal tasks. Each task looks it up again
	 * in its onPreExecute before using it.
	 */
	ProgressBar myProgressBar = null;
	/**
	 * Indeterminate spinner shown while a browse, search or back navigation waits for the server.
	 * It is looked up by onresume_asynch and onprogress_ind, but install_plugin_youtube only hides
	 * it.
	 */
	ProgressBar ind_ProgressBar = null;
    /**
     * Items of the first list in a browse reply that kept a non-null prev, that is, a root-level
     * reply. Clearing the search box shows these items again.
     */
    JSONArray data;
    /**
     * Items of the list chosen in the prev == null branch of a browse reply. The UI runnable reads
     * this field after the socket handler has returned.
     */
    JSONArray new_data;
    /**
     * Server address from the "ip" extra. onresume_asynch turns null into an empty string, which
     * stops it from reconnecting.
     */
    String ip_str;
    EditText e_search;
    Button search;
    Button back;
    GridView gv;
    TextView text_progress;
    /**
     * Read from the "songid" extra and passed on unchanged to most activities this screen starts.
     */
    int songid = 0;
    /**
     * True after a query is sent. While it is true the search button shows the remove icon, and
     * its next press restores the data list instead of searching again.
     */
    boolean remove = false;
    boolean albums = false;
    boolean artists = false;
    boolean files = true;
    /**
     * Set when a volume level is sent and cleared by every pushState event. This allows only one
     * volume command to be pending at a time.
     */
    volatile boolean dontclick = false;
    /**
     * Orientation recorded when the library was last requested. onresume_asynch restores the saved
     * grid position only when the current orientation still matches it.
     */
    boolean portrait = false;
    /**
     * Set by the installed-plugin scan and reused by install_plugin_youtube and
     * remove_plugin_youtube as their success flag once progress reaches 100.
     */
    boolean plugin_installed = false;
    /**
     * True only when the installed entry reports active as "true". Update and install success
     * clear installing only when this flag is set.
     */
    boolean plugin_enabled = false;
    /**
     * Set when an update reports progress 100; it chooses the branch taken in
     * update_plugin_youtube.onPostExecute.
     */
    boolean plugin_updated = false;
    /**
     * Ends the dot-animation loop of the install, update and removal tasks. It is set on progress
     * 100 or when a status event cannot be parsed.
     */
    volatile boolean done = false;
    /**
     * Static, so it is shared by every instance of this activity; onCreate resets it to false.
     * onresume_asynch keeps waiting while both this flag and installing are false, so setting it
     * marks that the plugin check has settled.
     */
    static volatile boolean is_started = false;
    /**
     * True while an install, update or enable is running. During that time onStop and onDestroy
     * keep the socket open, the spinner stays hidden, and onresume_asynch sends no browse request.
     */
    volatile boolean installing = false;
    /**
     * Release flag for both spinner loops. Code that starts a wait sets it to false, and browse
     * replies, dialog choices, restores and onStop set it to true.
     */
    volatile boolean can_be_ended = false;
    /**
     * A third of the display width, computed once in onCreate and passed to every grid adapter.
     */
    int height_;
    /**
     * In-memory copy of YOU_INST, kept equal to it wherever the preference is written.
     */
    String first_time = "true";
    /**
     * Set only by a socket's connect handler and cleared when onStop or onDestroy closes the
     * socket.
     */
    volatile boolean socket_connected = false;
    /**
     * Current socket wrapper. It is replaced when reconnecting, so handlers registered on an older
     * instance no longer receive events.
     */
    Volumio_ms msocket = null;
    String room_curr = "";
    /**
     * URI browsed by onBackPressed. It is "youtube" at start and after a root-level reply; when it
     * is null or empty, back leaves the activity instead.
     */
    String prevUri = "youtube";
    /**
     * Last volume level, 0 to 100. It is updated from pushState and by the volume keys, and sent
     * on key release.
     */
    volatile int volume_ok = 0;
    int volume_step = 1;
    /**
     * Scroll state of the grid. It is saved after each list is shown and before leaving through a
     * menu or drawer item, and restored by onresume_asynch.
     */
    Parcelable state;
    /**
     * Set by each browse reply that carries a prev entry and cleared before a search. Whether it
     * is null decides which list a reply shows.
     */
    JSONObject prev = null;
    /**
     * Action bar title. It is updated from root-level replies and reapplied when a search is
     * cleared.
     */
    String Youtube_title = "Youtube";
    /**
     * Status line of the running plugin task, in the form "progress% - message". The dot loop
     * appends to it and status events overwrite it.
     */
    String current_message = "";
    /**
     * Kept so that onStop can cancel the wait loop of the latest resume task.
     */
    onresume_asynch resume_task;
	
	
	/**
	 * Shows the indeterminate spinner until another thread sets can_be_ended, polling every 100 ms
	 * on a worker thread. Callers clear can_be_ended before starting it. When installing is true
	 * the spinner stays hidden, but the task still waits.
	 */
	private class onprogress_ind extends AsyncTask<Object, Void, Boolean> {
		@Override
	    protected void onPreExecute() {
	         
			ind_ProgressBar = (ProgressBar)findViewById(R.id.progress_pl);
			// Tints the spinner by multiplying its drawable with an opaque colour; the same tint
			// is applied wherever a bar is shown.
			ind_ProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, android.graphics.PorterDuff.Mode.MULTIPLY);
			if (installing == false)
			{ind_ProgressBar.setVisibility(View.VISIBLE);} 
	         
		}
		@Override
		protected Boolean doInBackground(Object... args0) { 
			// There is no timeout: the loop returns only after some other code sets can_be_ended.
			while (can_be_ended == false) 
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					
					e1.printStackTrace();
				}
			}
			return true; 
		 } 
		
		@Override
	    protected void onPostExecute(Boolean test) {
			// Runs on the UI thread once the loop has ended, so hiding the view here needs no
			// runOnUiThread.
			ind_ProgressBar.setVisibility(View.GONE);
		 }
		
		
	}

	
	
	
	/**
	 * Runs on every onResume. It locks rotation, makes sure the socket is connected and
	 * re-registers the pushState and pushBrowseLibrary handlers on the current socket. It then
	 * either restores the saved grid or requests the youtube library root, and waits for the
	 * plugin check and the browse reply. onPostExecute then unlocks rotation and hides the
	 * spinner.
	 */
	private class onresume_asynch extends AsyncTask<String, Void, Boolean> {
		@Override
	    protected void onPreExecute() {
			
				// lock the current orientation while loading
				int defLevel = getDeviceDefaultOrientation();
				// Maps the current rotation to a fixed requested orientation so the activity is
				// not recreated while a reply is pending. On a device whose natural orientation is
				// landscape, ROTATION_0 becomes landscape and ROTATION_90 portrait. Otherwise
				// ROTATION_0 becomes portrait and ROTATION_90 landscape, so a phone turned
				// sideways stays landscape.
				Display defDisplay = getWindowManager().getDefaultDisplay();
				int orientation = defDisplay.getRotation(); // value 0,1,2,3
				if (defLevel != Configuration.ORIENTATION_PORTRAIT
						&& defLevel != Configuration.ORIENTATION_UNDEFINED) {
					switch (orientation) {
 					case Surface.ROTATION_0:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					case Surface.ROTATION_90:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					case Surface.ROTATION_180:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						break;
					case Surface.ROTATION_270:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						break;
					}
				} else {
					switch (orientation) {
					case Surface.ROTATION_0:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					case Surface.ROTATION_90:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					case Surface.ROTATION_180:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						break;
					case Surface.ROTATION_270:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						break;
					}
				}

			
			// install_plugin_youtube.onPreExecute uses this field without looking it up, so it
			// depends on this lookup or the one in onprogress_ind having run first.
			ind_ProgressBar = (ProgressBar)findViewById(R.id.progress_pl);
			ind_ProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, android.graphics.PorterDuff.Mode.MULTIPLY);
			if (installing == false)
			{ind_ProgressBar.setVisibility(View.VISIBLE);} 
	         
		}
		@Override
		protected Boolean doInBackground(String... args0) { 
			// A null address becomes empty here, and an empty address skips the reconnect below.
			if(ip_str==null) {ip_str="";}
			else {
				
				// Reconnects only when the socket has not reported connect, for example after
				// onStop closed it. The old socket is closed before it is replaced, and the new
				// one reports success only through its connect handler.
				if (socket_connected == false && ip_str.compareTo("") != 0){
					
	            	
					Log.e("log_tag","[Youtube] - OnResume - trying socket connection");
	            	String server_url = "http://"+ip_str+":3000";
	            	
	            	if (msocket != null) msocket.Close_volumio_ms();
	                msocket = new Volumio_ms(server_url);
	                msocket.mSocket.on("connect", new Emitter.Listener() {

					    @Override
					    public void call(Object... args) {
					    	socket_connected = true;
					    	Log.e("log_tag","[Youtube] - OnResume - socket_REconnected=true");
					    
					    }
					});
				}
			}
			// Sleeps 100 ms per pass and gives up once the counter passes 3000, after 31 passes or
			// about 3.1 s. The steps below run even when no connect event came.
			boolean exit = false;
			int timer_socket=0;
			while(exit==false && socket_connected==false)	{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					
					e1.printStackTrace();
				}
				timer_socket=timer_socket+100;
				if(timer_socket>3000)
				{exit=true;}
			}
			
			// Sends getState so the pushState handler below can set volume_ok to the server's
			// level.
			check_volume();
			// off drops every pushState handler on this socket, including the one onCreate added,
			// so exactly one handler is active after each resume.
			msocket.mSocket.off("pushState");
        	msocket.mSocket.on("pushState", new Emitter.Listener() {

			    @Override
			    public void call(Object... args) {
			    // Any state push clears dontclick, so the next volume key release can send a
			    // level.
			    dontclick = false;
			    JSONObject reply = (JSONObject) args[0];
					try {
						// Uses volume only when the field is present and not empty; for example
						// "45" sets volume_ok to 45.
						if(!reply.isNull("volume"))
						{
						String volume_str = reply.getString("volume");
						
						if (volume_str != null && volume_str.compareTo("") != 0)
						{
						volume_ok = Integer.parseInt(volume_str);
						}
						
						}
					} catch (JSONException e) {
						// A reply without a readable volume string is logged and reported with the
						// no_reach_off toast, posted to the UI thread.
						Log.e("log_tag","Error on sending \"getState\" command: "+e);
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
							Toast toast_err = Toast.makeText(Youtube_album_activity_1_new_grid.this ,R.string.no_reach_off, Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER , 0, 50);
							toast_err.show();
							}
						});
					}
					
				}
			});
		
        	// Returns the search box to its idle state if the screen was left in search mode. The
        	// view changes are posted because this code runs on the worker thread.
        	if (remove == true)
        	{
        		remove = false;
        		runOnUiThread(new Runnable() {public void run() {
        		search.setBackgroundResource(R.drawable.ic_search);
        		e_search.setText("");}});
        	}
	        
				// Restores the saved position only when state exists and the orientation equals
				// the one recorded when the list was loaded. After a rotation, control falls
				// through to a new browse so the grid is rebuilt for the new width.
				if (state != null && ( (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && portrait == true) || (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && portrait == false) ))
				{	
					runOnUiThread(new Runnable() {
						public void run() {
				    		// The adapter is kept, but it receives the socket that may have just
				    		// been replaced above.
				    		if (gridAdapter != null) gridAdapter.msocket = msocket;
				    		gv.onRestoreInstanceState(state);
				    		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
							// No browse reply is expected on this path, so the wait below is
							// released here.
							can_be_ended = true;	
				    
						}
					});
				}
				else if (installing == false)
				{
 					// Records the orientation the list is loaded in, which the restore check
 					// compares against on the next resume.
 					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {portrait = true;}
 					else if (getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE) {portrait = false;}
 					JSONObject function_browseLibrary = null;
					try {
						function_browseLibrary = new JSONObject("{\"uri\":\"youtube\"}");
					} catch (JSONException e) {
						e.printStackTrace();
					}
 					// Requests the library root; the reply is handled by the pushBrowseLibrary
 					// handler registered next.
 					msocket.attemptSend("browseLibrary", function_browseLibrary);
				}
			    
			    // The handler is replaced rather than added, so each socket keeps a single browse
			    // handler across resumes. The same handler also serves the browseLibrary requests
			    // sent by onBackPressed.
			    msocket.mSocket.off("pushBrowseLibrary");
			    msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
			    	
					@Override
					public void call(Object... args) {
						// Any browse reply, whatever its content, ends an install wait, releases
						// both polling loops and lifts the rotation lock.
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				    	installing = false;
				    	can_be_ended = true;
						
						try {
							JSONArray temp_lists = null;
							JSONObject temp = ((JSONObject) args[0]).getJSONObject("navigation");
					    	
							// A prev URI of "/" marks the youtube root: prev becomes a non-null
							// marker and prevUri becomes "youtube". Any other prev URI is kept in
							// prevUri and prev becomes null. Without a prev entry, prev keeps the
							// value left by the last reply or by a search.
							if (!temp.isNull("prev"))
							{
								prev = temp.getJSONObject("prev");
								if(!prev.isNull("uri"))
								{
								if(prev.getString("uri").compareTo("/")==0) 
								{ 
									prev = new JSONObject("{\"uri\":\"\"}");
									prevUri = "youtube";
									}
								else 
								{
									prevUri = prev.getString("uri"); 
									prev = null;}
								}
							}
							// lists stays null when the reply has none, and both branches below
							// check for that.
							if (!temp.isNull("lists")) { temp_lists = temp.getJSONArray("lists");}
						
							// With prev null, the first three letters of each list title are
							// compared with "you", ignoring case. Each match sets the action bar
							// title, and the last match picks the list to show; for example lists
							// titled "Playlists" and "YouTube videos" select index 1.
							if (prev == null) {
								int youtube_object_pos = -1;
								for (int i = 0; temp_lists != null && i < temp_lists.length(); i++) {
									if(!temp_lists.getJSONObject(i).isNull("title"))
									{
										if (temp_lists.getJSONObject(i).getString("title").substring(0, 3).toLowerCase().compareTo("you") == 0)
										{ 
											 // This local shadows the Youtube_title field, so in
											 // this branch only the action bar text changes.
											 final String Youtube_title = temp_lists.getJSONObject(i).getString("title");
											 youtube_object_pos = i;
											 runOnUiThread(new Runnable() {
												public void run() {
												getActionBar().setTitle(Youtube_title);  
												}
											 });
										}
									}
								}
									
								// When no title matched, youtube_object_pos stays -1 and the else
								// branch only releases the wait.
								if( youtube_object_pos>= 0 && !temp_lists.getJSONObject(youtube_object_pos).isNull("items"))
									{
									new_data = temp_lists.getJSONObject(youtube_object_pos).getJSONArray("items");
										
									 runOnUiThread(new Runnable() {
										public void run() {
									if (new_data != null)
									{
										
										int j= 0;
										j=new_data.length();
										String toast_str = "";
									
										// For example 12 items give the found string followed by "
										// 12 result!".
										toast_str = getString(R.string.found)+" "+String.valueOf(j)+" result!" ;
										
										Toast toast_err = Toast.makeText(Youtube_album_activity_1_new_grid.this, toast_str  , Toast.LENGTH_SHORT);
										toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER , 0, 50);
										toast_err.setDuration(Toast.LENGTH_SHORT);
										toast_err.show(); 
										
										// The adapter gets prevUri and the current socket along
										// with the items and the cell measure from height_.
										gridAdapter = new MyJSONArrayAdapter_youtube_1_grid(Youtube_album_activity_1_new_grid.this, height_, prevUri, msocket, new_data);
								    
										InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
								    	imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
								    	can_be_ended=true;
								    
								    gv.setAdapter(gridAdapter);
								    // Saving right after setAdapter records the top of the new
								    // list as the position to restore on the next resume.
								    state = gv.onSaveInstanceState();
									can_be_ended = true;
									} 
									else { can_be_ended = true;
										Log.e("log_tag", "02 temp_lists.getJSONObject(0) non ha oggetto items");
										}
										
										}
									 });
										} 
								else { 
									// The waits are released even though nothing is shown, so the
									// spinner does not stay up.
									Log.e("log_tag", "03 temp_lists.getJSONObject(youtube_object_pos) non ha oggetto items");
										can_be_ended = true;} 
							}
							else {
									// Root-level reply: the first list supplies the title, stored
									// in the field this time, and the data items that clearing a
									// search shows again.
									if(temp_lists != null && !temp_lists.getJSONObject(0).isNull("title"))
									{
									Youtube_title = temp_lists.getJSONObject(0).getString("title");
									runOnUiThread(new Runnable() {
										public void run() {
									 	getActionBar().setTitle(Youtube_title); 	}
									});
									}
									if (temp_lists != null && !temp_lists.getJSONObject(0).isNull("items")) {
									data = temp_lists.getJSONObject(0).getJSONArray("items");
										runOnUiThread(new Runnable() {
											public void run() {
									 						
												can_be_ended = true;
												// Set_BrowseLibrary touches views, so it runs inside
												// the posted runnable.
												Set_BrowseLibrary();

															}
														});
									}
										else {can_be_ended = true;}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}   
			   });

			// Waits until can_be_ended is set and either the plugin check has settled (is_started)
			// or an install is running; cancel from onStop also ends it. For example, after a
			// restore the loop still waits until the pushInstalledPlugins handler sets is_started.
			while(((is_started == false && installing == false) || can_be_ended == false) && !isCancelled())	{
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			return true; 
		 } 
		@Override
	    protected void onPostExecute(Boolean search) {
			// Saves the position the grid shows now, after any list set while the task ran.
			state = gv.onSaveInstanceState();
			// Releases the orientation lock taken in onPreExecute.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			ind_ProgressBar.setVisibility(View.GONE);
		 }
			
	}
	
	
	
	/**
	 * Uninstalls the plugin. It sends unInstallPlugin, mirrors installPluginStatus events into the
	 * bar and the status text, and keeps the screen on until progress 100 or an unreadable event.
	 * On success it stores YOU_INST "true" and finishes; on failure it runs onResume again so the
	 * screen reloads.
	 */
	private class remove_plugin_youtube extends AsyncTask<String, Void, Boolean> {
		@Override
	    protected void onPreExecute() {
	         
			// Empties the grid and blocks search input while the removal runs.
			gv.setAdapter(null);
			done = false;
			myProgressBar = (ProgressBar)findViewById(R.id.progressBar_album);
			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, android.graphics.PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);
			e_search.setFocusable(false);
			search.setEnabled(false);

		}
		@Override
		protected Boolean doInBackground(String... arg0) { 
			String s = arg0[0];
			
			runOnUiThread(new Runnable() {  
	            public void run() {  
	            	setKeepScreenOn(Youtube_album_activity_1_new_grid.this ,true);
	            	
	            } 
	        });
			
			// Lifts the StrictMode limits for this worker thread so that network use from it is
			// allowed.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			JSONObject function_remove_youtube = null;
        	try {
				// The payload names the plugin and its category.
				function_remove_youtube = new JSONObject("{\"category\":\"music_service\",\"name\":\"youtube\"}");
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
 			// Sent before the status handler is registered, so status events that arrive before
 			// the next line runs have no handler from this task.
 			msocket.attemptSend("unInstallPlugin", function_remove_youtube);
 			// Removes handlers left by an earlier install, update or removal, so status events
 			// drive only this task.
 			msocket.mSocket.off("installPluginStatus");
        	
        	msocket.mSocket.on("installPluginStatus", new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				JSONObject install_status =  (JSONObject) args[0];
				
				Log.i("log_tag","install_status: "+install_status);
				if (install_status != null)
				{
				 int progress;
				try { 
					// Both progress and message are required. A missing one throws JSONException,
					// which ends the wait as a failure.
					progress = install_status.getInt("progress");
					final String message = install_status.getString("message");
					
					current_message = String.valueOf(progress)+"% - "+message;
					
					// A negative progress only updates current_message and leaves the bar as it
					// is.
					if (progress >= 0) {
					 final int progress_f = progress;
			         runOnUiThread(new Runnable() {  
				            public void run() {  
				            	// The bar value is progress times three, so 40 gives 120; the
				            	// bar's maximum comes from the layout.
				            	myProgressBar.setProgress(progress_f*3);
				            	text_progress.setText(String.valueOf(progress_f)+"% - "+message);
				            } 
				        });
			         
			         
				 // Only exactly 100 counts as success. plugin_installed serves here as the
				 // removal's success flag.
				 if (progress_f == 100) { plugin_installed = true; done = true;}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					plugin_installed = false;
					done = true;
				}
				}
				
			}
				});
	    	
			
			// animate trailing dots on the status text until the server reports completion
			while (done == false) 
			{
				try {
					Thread.sleep(100);
					// Steps about once a second. A message ending in four dots loses them;
					// otherwise one dot is added. For example "50% - Removing" grows to "50% -
					// Removing...." over four steps and then resets. Messages of four characters
					// or fewer are left as they are, and a new status event can replace
					// current_message at any time.
					if(current_message.length() > 4 && current_message.substring(current_message.length() - 4,current_message.length()).compareTo("....")== 0)
					{
						current_message = current_message.substring(0, current_message.length() - 4);
						runOnUiThread(new Runnable() {  
				            public void run() {  
				            	text_progress.setText(current_message);	                	
				            } 
			        });
						Thread.sleep(900);
					}
					else {
						if(current_message.length() > 4)
						{
							// current_message is read by the posted runnable later, so the text
							// shown is whatever the field holds when that runnable runs.
							current_message = current_message+".";
							runOnUiThread(new Runnable() {  
					            public void run() {  
					            	text_progress.setText(current_message);	                	
					            } 
					        });
							Thread.sleep(900);
						}
						
					}
					
					
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			
				
			    }

			return true; 
		 } 
		@Override
	    protected void onPostExecute(Boolean installation_finished) {
			
			// Runs on the UI thread after the loop has ended, so plugin_installed holds the
			// outcome of the last status event.
			if (plugin_installed == true) 
			{
				
				myProgressBar.setVisibility(View.GONE); 
				text_progress.setText(null);
				// Sent without a payload once the removal reported completion.
				msocket.attemptSend("pushUnInstallPlugin");
	        	
	        	Log.e("log_tag", "Uninstalled correctly!");
				SharedPreferences.Editor editor_name = pref.edit();
				// YOU_INST "true" makes a later install behave as a first run again.
				editor_name.putString(YOU_INST, "true");
				editor_name.commit();
				plugin_installed = false;
				done = false;
				first_time = "true";
				installing = false;
				// Setting is_started and clearing installing lets any waiting resume task end.
				is_started = true;
				
	        	runOnUiThread(new Runnable() {  
		            public void run() {  
		            	setKeepScreenOn(Youtube_album_activity_1_new_grid.this ,false);
		            	e_search.setFocusableInTouchMode(true);
						search.setEnabled(true);
						Toast toast_err = Toast.makeText(Youtube_album_activity_1_new_grid.this, getString(R.string.you_plugin_uninstalled)  , Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER , 0, 50);
						toast_err.show();
						// The activity closes after the toast; this toast is the only confirmation
						// shown.
						finish();
		            } 
		        });
				}
			else { 
				// Failure covers unreadable status events. The bar and text are cleared the same
				// way as on success.
				Log.e("log_tag", "NOT Uninstalled correctly!");
				myProgressBar.setVisibility(View.GONE);
				text_progress.setText(null);
				installing = false;
				is_started = true;
				
				runOnUiThread(new Runnable() {  
		            public void run() {  
		            	setKeepScreenOn(Youtube_album_activity_1_new_grid.this ,false);
		            	e_search.setFocusableInTouchMode(true);
						search.setEnabled(true);
						Toast toast_err = Toast.makeText(Youtube_album_activity_1_new_grid.this, getString(R.string.you_something_wrong)  , Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER , 0, 50);
						toast_err.show();
						installing = false;
						is_started = true;
		            	// Calling onResume directly repeats the network check and starts a new
		            	// onresume_asynch, which requests the library again.
		            	Youtube_album_activity_1_new_grid.this.onResume();
		            } 
		        });
				
				}
			// Runs on both branches, so the socket can close normally afterwards.
			installing = false;
			}
			
	}
	
	/**
	 * Same flow as the removal, but sends updatePlugin. Success keeps the activity open and clears
	 * installing only when the plugin is enabled; failure offers to retry the update or to leave.
	 */
	private class update_plugin_youtube extends AsyncTask<String, Void, Boolean> {
		@Override
	    protected void onPreExecute() {
	         
			gv.setAdapter(null);
			// Reset before the request so that only this run's progress 100 counts.
			plugin_updated = false;
			done = false;
			myProgressBar = (ProgressBar)findViewById(R.id.progressBar_album);
			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, android.graphics.PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);
			e_search.setFocusable(false);
			search.setEnabled(false);

		}
		@Override
		protected Boolean doInBackground(String... arg0) { 
			String s = arg0[0];
			
			runOnUiThread(new Runnable() {  
	            public void run() {  
	            	setKeepScreenOn(Youtube_album_activity_1_new_grid.this ,true);
	            	
	            } 
	        });
			
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			JSONObject function_update_youtube = null;
		     
			try {
				// The payload carries the plugin's package location, name, display name and
				// category.
				function_update_youtube = new JSONObject("{\"url\":\"https://volumio.github.io/volumio-plugins/plugins//volumio/armhf/music_service/youtube/youtube.zip\",\"name\":\"youtube\",\"prettyName\":\"Youtube Playback\",\"category\":\"music_service\"}");	

			} catch (JSONException e) {
				e.printStackTrace();
			}
 			// Sent before the status handler is registered, as in the removal task.
 			msocket.attemptSend("updatePlugin", function_update_youtube);
 			msocket.mSocket.off("installPluginStatus");
        	msocket.mSocket.on("installPluginStatus", new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				JSONObject install_status =  (JSONObject) args[0];
				if (install_status != null)
				{
					 int progress;
					try {
					progress = install_status.getInt("progress");
					 final String message = install_status.getString("message");
					 
					 current_message = String.valueOf(progress)+"% - "+message;
				     
					 if (progress >= 0) {
			         final int progress_f = progress;
			         runOnUiThread(new Runnable() {  
				            public void run() {  
				            	myProgressBar.setProgress(progress_f*3);
				            	text_progress.setText(String.valueOf(progress_f)+"% - "+message);
				            } 
				        });
			         
			         
				 // Exactly 100 marks success; an unreadable event ends the wait as a failure.
				 if (progress_f == 100) { plugin_updated = true; done = true;}
			       }
					}
					catch (JSONException e) {
						e.printStackTrace();
						plugin_updated = false;
						done = true;
					}
				}
				
			}
				});
	    	
			
			// animate trailing dots on the status text until the server reports completion
			while (done == false) 
			{
				try {
					Thread.sleep(100);
					if(current_message.length() > 4 && current_message.substring(current_message.length() - 4,current_message.length()).compareTo("....")== 0)
					{
						current_message = current_message.substring(0, current_message.length() - 4);
						runOnUiThread(new Runnable() {  
				            public void run() {  
				            	text_progress.setText(current_message);	                	
				            } 
			        });
						Thread.sleep(900);
					}
					else {
						if(current_message.length() > 4)
						{
							current_message = current_message+".";
							runOnUiThread(new Runnable() {  
					            public void run() {  
					            	text_progress.setText(current_message);	                	
					            } 
					        });
							Thread.sleep(900);
						}
						
					}
					
					
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			
				
			    }

			return true; 
		 } 
		@Override
	    protected void onPostExecute(Boolean installation_finished) {
			
			// Success leaves the activity open without reloading the grid, which onPreExecute
			// emptied.
			if (plugin_updated == true) 
			{
				
				myProgressBar.setVisibility(View.GONE); 
				text_progress.setText(null);
				// Sent without a payload once progress reached 100.
				msocket.attemptSend("pushInstallPlugin");
				is_started = true;
				// While the plugin is disabled, installing stays true, so the socket is kept open
				// and onresume_asynch sends no browse.
				if(plugin_enabled==true) { installing = false; }
				
				
	        	Log.e("log_tag", "Updated correctly!");
				
	        	runOnUiThread(new Runnable() {  
		            public void run() {  
		            	setKeepScreenOn(Youtube_album_activity_1_new_grid.this ,false);
		            	e_search.setFocusableInTouchMode(true);
			            search.setEnabled(true);
		            } 
		        });
				}
			else { 
				// The bar and text are cleared before the retry dialog appears.
				myProgressBar.setVisibility(View.GONE); 
				text_progress.setText(null);
				Log.e("log_tag", "NOT Updated correctly!");
				
				runOnUiThread(new Runnable() {  
		            public void run() {  
		            	setKeepScreenOn(Youtube_album_activity_1_new_grid.this ,false);
		            } 
		        });
			// The failure dialog cannot be cancelled: Yes starts a new update task, and No clears
			// the keep-screen-on flag and finishes the activity.
			new AlertDialog.Builder(Youtube_album_activity_1_new_grid.this)
				          .setIcon(android.R.drawable.ic_dialog_alert)
				          .setCancelable(false)
				          .setTitle(R.string.quit_title)
				          .setMessage(R.string.no_youtube_plugin)
				          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				              public void onClick(DialogInterface dialog, int id) {
				            	  text_progress = (TextView)findViewById(R.id.myTextProgress);
				                  installing = true;
				            	  can_be_ended = true;
				            	  new update_plugin_youtube().execute("start");
				          
				              }
				
				          })
				          .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				              public void onClick(DialogInterface dialog, int id) {
				            	  
				            	  runOnUiThread(new Runnable() {  
							            public void run() {  
							            	setKeepScreenOn(Youtube_album_activity_1_new_grid.this ,false);
							            	installing = false;
							            	is_started = true;
							            } 
							        });
				            	  finish();
				            	  
				              }
				          }).show();
				}
			// Repeats the rule of the success branch on either outcome.
			if (plugin_enabled==true) { installing = false;}
			}
			
	}
	
	
	
	/**
	 * Installs the plugin with the same status handling, and appends a longer-wait note at
	 * progress 30. On success the activity restarts itself with the same ip and songid, so
	 * onCreate runs the plugin check again. On failure a dialog offers another attempt or leaving.
	 */
	private class install_plugin_youtube extends AsyncTask<String, Void, Boolean> {
		@Override
	    protected void onPreExecute() {
	         
			plugin_installed = false;
			// installing is set first so onStop and onDestroy keep the socket open for the whole
			// install.
			installing = true;
			done = false;
			// Hides the spinner found earlier; this field is not looked up here.
			ind_ProgressBar.setVisibility(View.GONE); 
			myProgressBar = (ProgressBar)findViewById(R.id.progressBar_album);
			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, android.graphics.PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);
			e_search.setFocusable(false);
			search.setEnabled(false);

		}
		@Override
		protected Boolean doInBackground(String... arg0) { 
			String s = arg0[0];
			
			runOnUiThread(new Runnable() {  
	            public void run() {  
	            	setKeepScreenOn(Youtube_album_activity_1_new_grid.this ,true);
	            	
	            } 
	        });
			
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			JSONObject function_install_youtube = null;
        	try {
				// The payload carries the plugin's package location, name and category.
				function_install_youtube = new JSONObject("{\"url\":\"https://volumio.github.io/volumio-plugins/plugins//volumio/armhf/music_service/youtube/youtube.zip\",\"name\":\"youtube\",\"category\":\"music_service\"}");
			} catch (JSONException e) {
				e.printStackTrace();
			}
 			msocket.attemptSend("installPlugin", function_install_youtube);
 			msocket.mSocket.off("installPluginStatus");
        	msocket.mSocket.on("installPluginStatus", new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				JSONObject install_status =  (JSONObject) args[0];
				
				if (install_status != null)
				{
					 int progress;
					try {
					progress = install_status.getInt("progress");
					 final String message = install_status.getString("message");
					 
					 current_message = String.valueOf(progress)+"% - "+message;
			
					 if (progress >= 0) {
			         final int progress_f = progress;
			         runOnUiThread(new Runnable() {  
				            public void run() {  
				            	myProgressBar.setProgress(progress_f*3);
				            	Log.e("log_tag", "progress: "+progress_f);
				            	// At exactly 30 the text shows the note at once, and
				            	// current_message takes it too so the dot loop keeps it. Other
				            	// values reach the text only through the dot loop, within about a
				            	// second.
				            	if(progress_f==30) 
								{
									text_progress.setText(String.valueOf(progress_f)+"% - "+message+" (Can take some minutes)");
									current_message = String.valueOf(progress_f)+"% - "+message+" (Can take some minutes)";
								}
				            } 
				        });
			         
			         
				 // Exactly 100 marks the install as complete.
				 if (progress_f == 100) {  plugin_installed = true; done = true;}
			       }
					}
					catch (JSONException e) {
						e.printStackTrace();
						plugin_installed = false;
						done = true;
					}
				}
				
			}
				});
	    	     	
			
			// animate trailing dots on the status text until the server reports completion
			while (done == false) 
			{
				try {
					Thread.sleep(100);
					if(current_message.length() > 4 && current_message.substring(current_message.length() - 4,current_message.length()).compareTo("....")== 0)
					{
						current_message = current_message.substring(0, current_message.length() - 4);
						runOnUiThread(new Runnable() {  
				            public void run() {  
				            	text_progress.setText(current_message);	                	
				            } 
			        });
						Thread.sleep(900);
					}
					else {
						if(current_message.length() > 4)
						{
							current_message = current_message+".";
							runOnUiThread(new Runnable() {  
					            public void run() {  
					            	text_progress.setText(current_message);	                	
					            } 
					        });
							Thread.sleep(900);
						}
						
					}
					
					
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			
				
			    }
			
			return true; 
		 } 
		@Override
	    protected void onPostExecute(Boolean installation_finished) {
			
			// Success branch: it releases the waits, then replaces this activity with a fresh
			// instance.
			if (plugin_installed == true) 
			{
				
				myProgressBar.setVisibility(View.GONE); 
				// Sent without a payload once progress reached 100.
				msocket.attemptSend("pushInstallPlugin");
				is_started = true;
				// installing is cleared here only when the plugin is enabled; otherwise it is
				// cleared in the runnable below.
				if(plugin_enabled==true) { installing = false; }
				can_be_ended = true;
	        	
	        	Log.e("log_tag", "Installed correctly!");
	        	
	        	runOnUiThread(new Runnable() {  
		            public void run() {  
		            	setKeepScreenOn(Youtube_album_activity_1_new_grid.this ,false);
		            	
		            	text_progress.setText(null);
		            	e_search.setFocusableInTouchMode(true);
						search.setEnabled(true);
		            	// The restarted activity runs onCreate from the start, so its plugin check
		            	// finds the new install.
		            	Intent intent = new Intent(Youtube_album_activity_1_new_grid.this,Youtube_album_activity_1_new_grid.class);
		 				intent.putExtra("ip", ip_str);
		 				intent.putExtra("songid",songid);
		 				
		 				startActivity(intent);
		 				// installing is cleared before finish, so onDestroy of this instance
		 				// closes its socket.
		 				installing = false;
		 				finish();
		            } 
		        });
				}
			else {  
				// Failure covers unreadable status events.
				Log.e("log_tag", "NOT Installed correctly!");
				
				runOnUiThread(new Runnable() {  
		            public void run() {  
		            	setKeepScreenOn(Youtube_album_activity_1_new_grid.this ,false);
		            } 
		        });
				
			// The dialog cannot be cancelled: Yes clears the status text and retries, and No
			// releases the waits and finishes.
			new AlertDialog.Builder(Youtube_album_activity_1_new_grid.this)
				          .setIcon(android.R.drawable.ic_dialog_alert)
				          .setCancelable(false)
				          .setTitle(R.string.quit_title)
				          .setMessage(R.string.no_youtube_plugin)
				          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				              public void onClick(DialogInterface dialog, int id) {
				            	  
				                  text_progress = (TextView)findViewById(R.id.myTextProgress);
  				            	  // Cleared so the retry does not start from the previous status
  				            	  // text.
  				            	  text_progress.setText("");
				            	  
				            	  installing = true;
				            	  can_be_ended = true;
				            	  new install_plugin_youtube().execute("start");
				          
				              }
				
				          })
				          .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				              public void onClick(DialogInterface dialog, int id) {
				  				runOnUiThread(new Runnable() {  
						            public void run() {  
						            	setKeepScreenOn(Youtube_album_activity_1_new_grid.this ,false);
						            	installing = false;
						            	is_started = true;
						            	can_be_ended = true;
						            } 
						        });
				            	  finish();
				            	  
				              }
				          }).show();
				
				}
			// Repeats the success branch's rule on either outcome.
			if (plugin_enabled==true) { installing = false;}
			}
			
	}

	/**
	 * Builds the screen, connects, and starts the plugin check that decides whether the user is
	 * offered an install, an enable or an update, or simply browses. Listeners registered here
	 * stay on the socket created here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_activity_drawer_grid);
		// Keeps the keyboard closed at start, even though the search field requests focus below.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Opened before any handler below writes YOU_INST through it.
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		// is_started is static, so any value left by another instance is reset before this
		// instance's plugin check.
		is_started = false;
        Bundle extras = getIntent().getExtras();
        
    		
        if(extras != null)
        {
        	// Without extras, ip_str stays null and songid stays 0.
        	ip_str = extras.getString("ip");
        	songid = extras.getInt("songid");
        	
        }
        
        
        // height_ is a third of the display width; for example 1080 px gives 360.
        Display display = getWindowManager().getDefaultDisplay(); 
        int width = display.getWidth();  // deprecated
        height_ = width/3;
        
        // socket_connected is a new instance field at this point, so onCreate always creates a
        // socket.
        if (socket_connected == false){
        	
        	String server_url = "http://"+ip_str+":3000";
	        msocket = new Volumio_ms(server_url);

	        msocket.mSocket.on("connect", new Emitter.Listener() {

	        	@Override
	        	public void call(Object... args)
	        	{
	        		socket_connected = true;
	        }

	        });
			
		    }
		 
        // wait up to about 3 seconds for the socket to connect
        boolean exit = false;
		int timer_socket=0;
		// This wait runs on the UI thread and ends on connect or after about 3.1 s, as in
		// onresume_asynch.
		while(exit==false && socket_connected==false)	{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				
				e1.printStackTrace();
			}
			timer_socket=timer_socket+100;
			if(timer_socket>3000)
			{exit=true;}
		}
        
        // Records the starting orientation; onresume_asynch overwrites it when it requests the
        // library.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {portrait = true;}
			else {portrait = false;}
       
		// May be null when no value was stored.
		room_curr = pref.getString(PREFS_CURRENT,null);
		
		// A missing YOU_INST entry counts as "true".
		first_time = pref.getString(YOU_INST,null);
		if (first_time == null) {first_time = "true"; }
		
		
		// Drawer entries come from a string array; selectItem maps their positions to activities.
		mdrawertitles = getResources().getStringArray(R.array.drawer_list);
		mTitle = mDrawerTitle = getTitle();
		getActionBar().setTitle(Youtube_title);
		 
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        
        //Use the modified adapter for having a custom layout with an Imageview and a textView
        listAdapter_drawer = new Drawer_ListAdapter(this, mdrawertitles);
	    mDrawerList.setAdapter(listAdapter_drawer);
	    
        // Drawer taps go to selectItem through this listener.
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        
        mTitle = mDrawerTitle = getTitle();

        // The toggle puts the drawer icon in the action bar and reacts to drawer opening and
        // closing.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.app_name,     /* "open drawer" description for accessibility */
                R.string.about  /* "close drawer" description for accessibility */
                ) {
            public void onDrawerClosed(View view) {
			
                super.onDrawerClosed(view);
                // Closing the drawer sets the fixed text "Youtube", not Youtube_title.
                getActionBar().setTitle("Youtube");
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
 
            public void onDrawerOpened(View drawerView) {
			
                super.onDrawerOpened(drawerView);
                // Opening the drawer shows the activity title captured above.
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		
		// Shows the home affordance that the drawer toggle uses.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		SharedPreferences.Editor editor_name = pref.edit();
		// Stored even when ip_str is null.
		editor_name.putString(PREFS_IP_ARRAY, ip_str);
		editor_name.commit();
		  
		search = (Button)findViewById(R.id.search);
	    e_search = (EditText)findViewById(R.id.e_search);
	    gv = (GridView) findViewById( R.id.gridView1);
	    
	    
	    // Asks which plugins are installed. The choice between install, enable, update check or
	    // plain browsing is made in the handler below.
	    msocket.attemptSend("getInstalledPlugins");
	    
	    msocket.mSocket.on("pushInstalledPlugins", new Emitter.Listener() {

    	@Override
			public void call(Object... args) {
				
				// The reply is read as an array of plugin objects with name and active strings; a
				// null reply does nothing.
				JSONArray check = (JSONArray) args[0];
				if (check != null)
				{
					
 					// Matches the name "youtube" ignoring case. An active match also sets
 					// plugin_enabled and moves i to the end to stop the scan, while an inactive
 					// match keeps scanning. A JSON error on one entry is logged and the scan
 					// continues.
 					for (int i = 0; i < check.length(); i++) {
 								try {
	 									if (check.getJSONObject(i).getString("name").toLowerCase().compareTo("youtube") == 0) 
	 									{
	 										// Set even when the entry is inactive, which leads to
	 										// the enable prompt below.
	 										plugin_installed = true; 
	 										if (check.getJSONObject(i).getString("active").toLowerCase().compareTo("true") == 0)
	 										{plugin_enabled = true;
	 										i=check.length();
	 									
	 									}
 									}
 								} catch (JSONException e) {
 									e.printStackTrace();
 								}
 				    }
 					
 					//Check if Youtube plugin is installed or not
 					if (plugin_installed == false) {
 					
 						// Not installed: is_started stays false, so onresume_asynch keeps waiting
 						// until a dialog choice or an install sets it.
 						is_started = false;
					 
 					// Stored as "true" so that a successful install counts as a first run.
 					SharedPreferences.Editor editor_name = pref.edit();
				 	editor_name.putString(YOU_INST, "true");
				 	editor_name.commit();
				 	first_time = "true";
 					
					runOnUiThread(new Runnable() {
					public void run() { 
						
						// lock the current orientation while the dialog is shown
						int defLevel = getDeviceDefaultOrientation();
						Display defDisplay = getWindowManager().getDefaultDisplay();
						int orientation = defDisplay.getRotation(); // value 0,1,2,3
						if (defLevel != Configuration.ORIENTATION_PORTRAIT
								&& defLevel != Configuration.ORIENTATION_UNDEFINED) {
							switch (orientation) {
							case Surface.ROTATION_0:
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								break;
							case Surface.ROTATION_90:
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								break;
							case Surface.ROTATION_180:
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
								break;
							case Surface.ROTATION_270:
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
								break;
							}
						} else {
							switch (orientation) {
							case Surface.ROTATION_0:
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								break;
							case Surface.ROTATION_90:
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								break;
							case Surface.ROTATION_180:
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
								break;
							case Surface.ROTATION_270:
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
								break;
							}
						}
						
						// The dialog cannot be cancelled. Yes starts install_plugin_youtube and No
						// finishes; both set can_be_ended so the resume task can end.
						new AlertDialog.Builder(Youtube_album_activity_1_new_grid.this)
				          .setIcon(android.R.drawable.ic_dialog_alert)
				          .setCancelable(false)
				          .setTitle(R.string.quit_title)
				          .setMessage(R.string.no_youtube_plugin)
				          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				              public void onClick(DialogInterface dialog, int id) {
				            	  text_progress = (TextView)findViewById(R.id.myTextProgress);
				                  installing = true;
				            	  can_be_ended = true;
				            	  new install_plugin_youtube().execute("start");
				          
				              }
				
				          })
				          .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				              public void onClick(DialogInterface dialog, int id) {
				            	  is_started = true;
				            	  installing = false;
				            	  can_be_ended = true;
				  				  finish();
				              }
				          }).show();
					
					} });
					}
 					
 					
 					else if (plugin_enabled==false){
 						// Installed but inactive: the user is asked whether to enable it, with the
 						// orientation locked as above.
 						Log.e("log_tag", "!plugin_enabled");
 						runOnUiThread(new Runnable() {
							public void run() {
							
							// lock the current orientation while the dialog is shown
							int defLevel = getDeviceDefaultOrientation();
							Display defDisplay = getWindowManager().getDefaultDisplay();
							int orientation = defDisplay.getRotation(); // value 0,1,2,3
							if (defLevel != Configuration.ORIENTATION_PORTRAIT
									&& defLevel != Configuration.ORIENTATION_UNDEFINED) {
								switch (orientation) {
								case Surface.ROTATION_0:
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									break;
								case Surface.ROTATION_90:
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									break;
								case Surface.ROTATION_180:
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
									break;
								case Surface.ROTATION_270:
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
									break;
								}
							} else {
								switch (orientation) {
								case Surface.ROTATION_0:
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									break;
								case Surface.ROTATION_90:
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									break;
								case Surface.ROTATION_180:
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
									break;
								case Surface.ROTATION_270:
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
									break;
								}
							}
							
							// The dialog cannot be cancelled; Yes enables the plugin and then
							// browses, and No finishes.
							new AlertDialog.Builder(Youtube_album_activity_1_new_grid.this)
								          .setIcon(android.R.drawable.ic_dialog_alert)
								          .setCancelable(false)
								          .setTitle(R.string.quit_title)
								          .setMessage(R.string.no_plugin_enabled)
								          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								              public void onClick(DialogInterface dialog, int id) {
								            	  Log.e("log_tag", "CLICKED YES");
								            	  // Yes reopens the waits: is_started and can_be_ended
								            	  // become false and installing true until the enable
								            	  // request and its browse reply complete.
								            	  is_started = false;
								            	  can_be_ended = false;
								            	  installing = true;
								            		// If the socket never connected, a new socket is
								            		// created and the enable runs from its connect
								            		// handler; otherwise it runs at once on the current
								            		// socket.
								            		if (socket_connected == false){	
								            	    	String server_url = "http://"+ip_str+":3000";
								            	    	if (msocket != null) msocket.Close_volumio_ms();
								            	    	msocket = new Volumio_ms(server_url);
								            	    	Log.e("log_tag", "Youtube enable NEW socket: "+server_url);
								            	    	msocket.mSocket.on("connect", new Emitter.Listener() {

								    					    @Override
								    					    public void call(Object... args) {
								    					    	socket_connected = true;
								    					    	
								    					    // The spinner is started on the UI thread and stays
								    					    // until the browse reply sets can_be_ended.
								    					    Youtube_album_activity_1_new_grid.this.runOnUiThread(new Runnable() {
								    							public void run() {
								    							new onprogress_ind().execute("start");
								    							}
								    					    });
								    					    // YOU_INST is written "true" and then "false"
								    					    // through the same editor, so "false" is what is
								    					    // stored, matching first_time.
								    					    SharedPreferences.Editor editor_name = pref.edit();
								    					 	editor_name.putString(YOU_INST, "true");
								    					 	editor_name.commit();
								    					 	first_time = "true";
								    					 	JSONObject function_enable_youtube = null;
								    					 	try {
								    							function_enable_youtube = new JSONObject("{\"name\":\"youtube\",\"category\":\"music_service\",\"action\":\"enable\"}");
								    						} catch (JSONException e) {
								    							Log.e("log_tag","01 CATCH youtube enable: "+e);
								    							e.printStackTrace();
								    						}
								    					 	
								    					 	// Sends pluginManager with action enable, then marks
								    					 	// the plugin enabled and releases is_started without
								    					 	// waiting for a reply.
								    					 	msocket.attemptSend("pluginManager",function_enable_youtube);
								    					 	editor_name.putString(YOU_INST, "false");
		    					 	   						editor_name.commit();
		    					 	   						first_time = "false";
								    					 	   	// From here the resume task waits only for
								    					 	   	// can_be_ended, which the browse reply sets.
								    					 	   	plugin_enabled = true;
								    					 	   	is_started = true;
								    					 		Youtube_album_activity_1_new_grid.this.runOnUiThread(new Runnable() {
								    								public void run() {
								    									Toast toast_err = Toast.makeText(Youtube_album_activity_1_new_grid.this ,getString(R.string.you_plugin_enabled), Toast.LENGTH_SHORT);
								    									toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER , 0, 50);
								    									toast_err.show();
								    								}
								    							});
								    					 		
								    					 	// Requests the library root right after the enable.
								    					 	JSONObject function_browseLibrary2 = null;
															try {
																function_browseLibrary2 = new JSONObject("{\"uri\":\"youtube\"}");
															} catch (JSONException e) {
																
																e.printStackTrace();
															}
								    					 		msocket.attemptSend("browseLibrary", function_browseLibrary2);
								    					 		
								    					 		//Array containing songs datas
								    			    	        msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {

								    					    @Override
								    					    public void call(Object... args) {
								    					    	// This handler on the new socket repeats the one in
								    					    	// onresume_asynch, because that handler was
								    					    	// registered on the socket just replaced.
								    					    	installing = false;
								    			            	can_be_ended = true;
								    					    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
								    					    	try {
								    					    		
								    					    		JSONArray temp_lists = null;
									    							JSONObject temp = ((JSONObject) args[0]).getJSONObject("navigation");
									    					    	
									    							if (!temp.isNull("prev"))
									    							{
									    								prev = temp.getJSONObject("prev");
									    								if(!prev.isNull("uri"))
									    								{
									    								if(prev.getString("uri").compareTo("/")==0) 
									    								{ 
									    									prev = new JSONObject("{\"uri\":\"\"}");
									    									prevUri = "youtube";
									    									}
									    								else 
									    								{ 
									    								prevUri = prev.getString("uri"); 
									    								prev = null;}
									    								}
									    							}
									    							if (!temp.isNull("lists")) { temp_lists = temp.getJSONArray("lists");}
								    					    		
								    					    		if (prev == null) {
								    					    			int youtube_object_pos = -1;
																		for (int i = 0; temp_lists != null && i < temp_lists.length(); i++) {
																				if(!temp_lists.getJSONObject(i).isNull("title"))
																				{
																					if (temp_lists.getJSONObject(i).getString("title").substring(0, 3).toLowerCase().compareTo("you") == 0)
																					{ 
																						 final String Youtube_title = temp_lists.getJSONObject(i).getString("title");
																						 youtube_object_pos = i;
																						 Youtube_album_activity_1_new_grid.this.runOnUiThread(new Runnable() {
																							public void run() {
																							getActionBar().setTitle(Youtube_title);  
																							}
																						 });
																					}
																				}
																			}
																				
																			if( youtube_object_pos>= 0 && !temp_lists.getJSONObject(youtube_object_pos).isNull("items"))
																				{
																				new_data = temp_lists.getJSONObject(youtube_object_pos).getJSONArray("items");
																					
																				 Youtube_album_activity_1_new_grid.this.runOnUiThread(new Runnable() {
																					public void run() {
																				if (new_data != null)
																				{
																					int j= 0;
																					j=new_data.length();
																					String toast_str = "";
																					toast_str = getString(R.string.found)+" "+String.valueOf(j)+" results!" ;
																					Toast toast_err = Toast.makeText(Youtube_album_activity_1_new_grid.this, toast_str  , Toast.LENGTH_SHORT);
																					toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER , 0, 50);
																					toast_err.setDuration(Toast.LENGTH_SHORT);
																					toast_err.show();
																					
																				
																				gridAdapter = new MyJSONArrayAdapter_youtube_1_grid(Youtube_album_activity_1_new_grid.this, height_, prevUri, msocket, new_data);
																				
																				InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
																				imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
																				can_be_ended = true;
																				gv.setAdapter(gridAdapter);
																				state = gv.onSaveInstanceState();
																				
																				can_be_ended = true;
																				} 	
																				else { can_be_ended = true;
																					}
																					
																					}
																				 });
																					} 
																			else { 
																					can_be_ended = true;} 
								    					    		}
								    					    		else {
																		if(temp_lists != null && !temp_lists.getJSONObject(0).isNull("title"))
																		{
																		Youtube_title = temp_lists.getJSONObject(0).getString("title");
																		Youtube_album_activity_1_new_grid.this.runOnUiThread(new Runnable() {
																			public void run() {
																		 	getActionBar().setTitle(Youtube_title); 	}
																		});
																		}	
																		
																		if (temp_lists != null && !temp_lists.getJSONObject(0).isNull("items")) {
																					data = temp_lists.getJSONObject(0).getJSONArray("items");
																					Youtube_album_activity_1_new_grid.this.runOnUiThread(new Runnable() {
																						public void run() {
																				
																				can_be_ended = true;
																				Set_BrowseLibrary();
																					}
																				});
																				 
																					} 
																			else 
																			{can_be_ended = true;}
																		}
								    					    		
								    					    	} catch (JSONException e) {
								    									e.printStackTrace();
								    								}
								    					    	
								    					    }
								    			    	});
								    					}
								    				});
								            	    	}
								            		
								            		else {
								            		// The socket is connected: the spinner, the
								            		// preference change and the enable request run at
								            		// once. The browse reply goes to a pushBrowseLibrary
								            		// handler already on this socket, such as the one
								            		// from onresume_asynch.
								            		Youtube_album_activity_1_new_grid.this.runOnUiThread(new Runnable() {
														public void run() {
														new onprogress_ind().execute("start");
														}
								            		});
								            		
								            		SharedPreferences.Editor editor_name = pref.edit();
								            		editor_name.putString(YOU_INST, "true");
								            		editor_name.commit();
								            		first_time = "true";
																				            		
								            		JSONObject function_enable_youtube = null;
								            		try {
								    					function_enable_youtube = new JSONObject("{\"name\":\"youtube\",\"category\":\"music_service\",\"action\":\"enable\"}");
								    				} catch (JSONException e) {
								    					Log.e("log_tag","02 CATCH youtube enable: "+e);
								    					e.printStackTrace();
								    				}
								    			
	    												// Same enable request and flag changes as on the
	    												// new-socket path.
	    												msocket.attemptSend("pluginManager",function_enable_youtube);
	    												editor_name.putString(YOU_INST, "false");
	    												editor_name.commit();
	    												first_time = "false";
	    												plugin_enabled = true;		
	    												is_started = true;
	    			
	    												Youtube_album_activity_1_new_grid.this.runOnUiThread(new Runnable() {
	    													public void run() {
	    														Toast toast_err = Toast.makeText(Youtube_album_activity_1_new_grid.this ,getString(R.string.you_plugin_enabled), Toast.LENGTH_SHORT);
	    														toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER , 0, 50);
	    														toast_err.show();
	    													}
								            			});
								            		
								            		JSONObject function_browseLibrary = null;
													try {
														function_browseLibrary = new JSONObject("{\"uri\":\"youtube\"}");
													} catch (JSONException e) {
														
														e.printStackTrace();
													}
								            		msocket.attemptSend("browseLibrary", function_browseLibrary);
								            		}
								              
								              
								          }
								
								          })
								          .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								              public void onClick(DialogInterface dialog, int id) {
								            	  // No records YOU_INST "true", releases the waits and
								            	  // leaves.
								            	  SharedPreferences.Editor editor_name = pref.edit();
							    				  editor_name.putString(YOU_INST, "true");
							    				  editor_name.commit();
							    				  first_time = "true";
								            	  can_be_ended = true;
								            	  is_started = true;
								            	  plugin_enabled = false;
								            	  finish();
								              }
								          }).show();
								
							} });
 						
 					}
 					
 					//Else if it is installed for correct first time
 					else if (first_time.compareTo("true") == 0) {
 						// Installed and enabled, with YOU_INST still "true": the enabled toast is
 						// shown once and "false" is stored.
 						is_started = true;
 						SharedPreferences.Editor editor_name = pref.edit();
				 		editor_name.putString(YOU_INST, "false");
				 		editor_name.commit();
				 		first_time = "false";
 						runOnUiThread(new Runnable() {
							public void run() {
							Toast toast_err = Toast.makeText(Youtube_album_activity_1_new_grid.this ,getString(R.string.you_plugin_enabled), Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER , 0, 50);
							toast_err.show();
							} });
 					}
 					
 					
 					else 
 					{
 						// Installed, enabled and already seen: is_started is released, and the
 						// plugin catalog is requested to look for an update.
 						is_started = true;
 						msocket.attemptSend("getAvailablePlugins");
 						msocket.mSocket.on("pushAvailablePlugins", new Emitter.Listener() {

					    @Override
							public void call(Object... args) {
								
								// Looks for the category whose prettyName is "music services",
								// then for the plugin whose prettyName is "youtube playback", both
								// ignoring case. A match ends each loop by setting its index to
								// the array length.
								JSONObject check_update = (JSONObject) args[0];
								JSONArray check_update_a = null;
								try {
									check_update_a = check_update.getJSONArray("categories");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								if (check_update_a != null)
								{	 				
									// An entry whose prettyName cannot be read is logged and
									// skipped.
									for (int i = 0; i < check_update_a.length(); i++) {
										try {
											if(check_update_a.getJSONObject(i).getString("prettyName").toLowerCase().compareTo("music services") == 0) 
											{
											JSONArray music_plugins_array = check_update_a.getJSONObject(i).getJSONArray("plugins");
											i = check_update_a.length();
											for (int j = 0; j < music_plugins_array.length(); j++) {
												try {
													
													// A plugin entry that cannot be read is logged and
													// skipped as well.
													if (music_plugins_array.getJSONObject(j).getString("prettyName").toLowerCase().compareTo("youtube playback") == 0) 
				 									{
														JSONObject youtube_plugin = music_plugins_array.getJSONObject(j);
														
														j = music_plugins_array.length();
														// An update is offered only when updateAvailable
														// reads "true". is_started becomes false so the
														// resume task waits for the choice.
														if (!youtube_plugin.isNull("updateAvailable")
																&& youtube_plugin.getString("updateAvailable").toLowerCase().compareTo("true") == 0)
				 										{ //new update to be done
															Log.e("log_tag","pushAvailablePlugins verificato - UPDATE PRESENT! ");
															is_started = false;
															SharedPreferences.Editor editor_name = pref.edit();
												 		 	editor_name.putString(YOU_INST, "true");
												 		 	editor_name.commit();
												 		 	first_time = "true";
												 		 	
												 		 	runOnUiThread(new Runnable() {
															public void run() {
																int defLevel = getDeviceDefaultOrientation();
																Display defDisplay = getWindowManager().getDefaultDisplay();
																int orientation = defDisplay.getRotation(); // value 0,1,2,3
																if (defLevel != Configuration.ORIENTATION_PORTRAIT
																		&& defLevel != Configuration.ORIENTATION_UNDEFINED) {
																	switch (orientation) {
									 								case Surface.ROTATION_0:
																		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
																		break;
																	case Surface.ROTATION_90:
																		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
																		break;
																	case Surface.ROTATION_180:
																		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
																		break;
																	case Surface.ROTATION_270:
																		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
																		break;
																	}
																} else {
																	switch (orientation) {
																	case Surface.ROTATION_0:
																		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
																		break;
																	case Surface.ROTATION_90:
																		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
																		break;
																	case Surface.ROTATION_180:
																		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
																		break;
																	case Surface.ROTATION_270:
																		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
																		break;
																	}
																}
																// Shown with the orientation locked as above. Yes
																// starts update_plugin_youtube, and No releases the
																// waits and the lock and keeps browsing.
																new AlertDialog.Builder(Youtube_album_activity_1_new_grid.this)
																		          .setIcon(android.R.drawable.ic_dialog_alert)
																		          .setCancelable(false)
																		          .setTitle(R.string.quit_title)
																		          .setMessage(getString(R.string.you_plugin_update))
																		          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
																		              public void onClick(DialogInterface dialog, int id) {
																		            	  text_progress = (TextView)findViewById(R.id.myTextProgress);
																		                  installing = true;
																		            	  can_be_ended = true;
																		            	  new update_plugin_youtube().execute("start");
																		          
																		              }
																		
																		          })
																		          .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
																		              public void onClick(DialogInterface dialog, int id) {
																		            	  installing = false;
																		            	  can_be_ended = true;
																		            	  is_started = true;
																		            	  plugin_updated = false;
																		            	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
																		              }
																		          }).show();
																	  
															}
															});
														}
														else
														{
															// No update: the flags are set so nothing keeps
															// waiting for one.
															Log.e("log_tag","01 pushAvailablePlugins verificato - UPDATE NOT PRESENT! ");
															plugin_updated = false;
															is_started = true;
															installing = false;
										 				}
														
				 									}
												
													else if (j == music_plugins_array.length() -1) 
												{
													// Reached when the last plugin entry is checked
													// without a match, so a missing youtube entry still
													// releases the resume task.
													Log.e("log_tag","02 pushAvailablePlugins verificato - UPDATE NOT PRESENT! ");
													plugin_updated = false;
													is_started = true;
													installing = false;
												}
												} catch (JSONException e) {
													e.printStackTrace();
												}
												
											}
											}
											else if (i == check_update_a.length() -1) 
											{	Log.e("log_tag","03 - error - pushAvailablePlugins verificato - UPDATE NOT PRESENT! ");
												// Same release when the last category is checked
												// without a match.
												plugin_updated = false;
												is_started = true;
												installing = false;
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
									}
 							}
	 								
 					}
 					
 					});
  				}    
 				
 				}
				}
		    });
		    	
	    
		// Sends getState and registers the pushState handler that sets volume_ok and clears
		// dontclick. onresume_asynch later replaces this handler with its own copy.
		check_volume();
        	// Unlike onresume_asynch, no off is called first, because this socket is new.
        	msocket.mSocket.on("pushState", new Emitter.Listener() {

			    @Override
			    public void call(Object... args) {
			    dontclick = false;
			    JSONObject reply = (JSONObject) args[0];
					try {
						if(!reply.isNull("volume"))
						{
						String volume_str = reply.getString("volume");
						
						if (volume_str != null && volume_str.compareTo("") != 0)
						{
						volume_ok = Integer.parseInt(volume_str);
						}
						
						}
					} catch (JSONException e) {
						Log.e("log_tag","Error on sending \"getState\" command: "+e);
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
							Toast toast_err = Toast.makeText(Youtube_album_activity_1_new_grid.this ,R.string.no_reach_off, Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER , 0, 50);
							toast_err.show();
							}
						});
					}
					
				}
			});
		
        	      
		if (state != null)
			{	
				//go to the last user position
				gv.onRestoreInstanceState(state);
			}
			
		// The search button has three modes. In remove mode it clears the query and shows data
		// again; with empty text it asks for input; otherwise it sends the query and switches to
		// remove mode.
		search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
					//Save the string inside the editext to a string to send to the server
					String search_str = e_search.getText().toString();
					
					// Remove mode also restores the title. The grid is rebuilt only when data
					// holds a root list.
					if (remove == true)
					{remove = false;
					search.setBackgroundResource(R.drawable.ic_search);
					e_search.setText("");
					getActionBar().setTitle(Youtube_title);
					if (data != null )
					{
						gridAdapter = new MyJSONArrayAdapter_youtube_1_grid(Youtube_album_activity_1_new_grid.this, height_, prevUri, msocket, data);
						
						InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
						gv.setAdapter(gridAdapter);
						state = gv.onSaveInstanceState();
					}
					
					}
					else if (search_str == null || search_str.compareTo("") == 0)
					{

						// Empty input only shows the ins_txt toast; nothing is sent.
						Toast toast_err = Toast.makeText(Youtube_album_activity_1_new_grid.this ,R.string.ins_txt, Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER , 0, 50);
						toast_err.setDuration(Toast.LENGTH_SHORT);
						toast_err.show();
						
						
					}
					else {
						// can_be_ended is cleared before the spinner starts, so the spinner stays
						// until a browse reply sets it.
						remove = true;
						search.setBackgroundResource(R.drawable.ic_remove);
						can_be_ended = false;
						runOnUiThread(new Runnable() {
							public void run() {
							new onprogress_ind().execute("start");
							}
	            		});
						
						// For example the text "jazz" sends {"type":"any","value":"jazz"}.
						JSONObject function_search_youtube = null;
	            		try {
							function_search_youtube = new JSONObject();
							function_search_youtube.put("type", "any");
							function_search_youtube.put("value", search_str);
						} catch (JSONException e) {
							e.printStackTrace();
						}
	            		if (function_search_youtube != null)
	            		{prev = null;
						msocket.attemptSend("search", function_search_youtube);}
					}
            }
        });
		
		// Focus goes to the search field at start; the soft input mode set above keeps the
		// keyboard closed.
		e_search.setFocusableInTouchMode(true);
		e_search.requestFocus();
		
		// Enter in the field works like the search button, except that an empty field restores
		// data instead of showing a toast.
		e_search.setOnKeyListener(new View.OnKeyListener()
		{
		    public boolean onKey(View v, int keyCode, KeyEvent event)
		    {
		        // Only the key-down of Enter is handled, and it returns true so the field does not
		        // also act on it. All other keys return false and reach the field.
		        if(event.getAction() == KeyEvent.ACTION_DOWN)
		        {
		            switch (keyCode)
		            {
		                case KeyEvent.KEYCODE_ENTER:
		                	String search_str = e_search.getText().toString();
		                	
		                	
		                	// An empty field leaves remove mode and rebuilds the grid from data,
		                	// when data exists.
		                	if (search_str.compareTo("") == 0) {
		                		remove = false;
		                		search.setBackgroundResource(R.drawable.ic_search);
		                		e_search.setText("");
		                		getActionBar().setTitle(Youtube_title);
		                		
		                	if (data != null)
		        			{				
		            		
		    					gridAdapter = new MyJSONArrayAdapter_youtube_1_grid(Youtube_album_activity_1_new_grid.this, height_, prevUri, msocket, data);
		    					InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		    					imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
		    					gv.setAdapter(gridAdapter);
		    					state = gv.onSaveInstanceState();
		    					
		    					
		        			}
		    				
		                	}
		                	else {
		                		remove = true;
		                		search.setBackgroundResource(R.drawable.ic_remove);
		                		can_be_ended = false;
		                		// Unlike the button, the spinner is started directly, because key
		                		// listeners already run on the UI thread.
		                		new onprogress_ind().execute("start");
		                		
		                		JSONObject function_search_youtube = null;
			            		try {
									function_search_youtube = new JSONObject();
									function_search_youtube.put("type", "any");
									function_search_youtube.put("value", search_str);
								} catch (JSONException e) {
									e.printStackTrace();
								}
			            		if (function_search_youtube != null)
			            		{prev = null;
								msocket.attemptSend("search", function_search_youtube);}
		                	}
		                    // Enter is consumed in both cases.
		                    return true;
		                default:
		                    break;
		            }
		        }
		        return false;
		    }
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("log_tag","[Youtube] - OnResume entered");
		// Preferences are read again on each resume, so a volume step changed in another screen
		// applies on return.
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		volume_step = pref.getInt(PREFS_VOLUME_STEP, 1); 
		
		// With Wi-Fi available, the drawer is closed and a new resume task is started.
		if (netCheckin() == true) {
		//set ActionBar correctly
		getActionBar().setTitle("Youtube");
		
		// Close the drawer if it is open
        mDrawerLayout.closeDrawers();
        // A new task is created each time; the reference lets onStop cancel it.
        resume_task = new onresume_asynch();
        resume_task.execute("start");
		}
		else {
			// Without Wi-Fi the user is sent to Start_activity; this activity is not finished.
			Toast toast_err = Toast.makeText(Youtube_album_activity_1_new_grid.this ,getString(R.string.no_conn_msg), Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER , 0, 50);
			toast_err.setDuration(Toast.LENGTH_SHORT);
			toast_err.show();
			Intent intent1 = new Intent(Youtube_album_activity_1_new_grid.this,Start_activity.class);
			startActivity(intent1);
		}
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Each of the three items gets a span that colours its whole title white.
		getMenuInflater().inflate(R.menu.youtube_home_remove, menu);
		MenuItem liveitem = menu.findItem(R.id.home);
		SpannableString s = new SpannableString(liveitem.getTitle().toString());
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
		liveitem.setTitle(s);
		MenuItem liveitem2 = menu.findItem(R.id.action_disable);
		SpannableString s2 = new SpannableString(liveitem2.getTitle().toString());
		s2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s2.length(), 0);
		liveitem2.setTitle(s2);
		MenuItem liveitem3 = menu.findItem(R.id.action_remove);
		SpannableString s3 = new SpannableString(liveitem3.getTitle().toString());
		s3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s3.length(), 0);
		liveitem3.setTitle(s3);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		pref.edit();
		
		// The grid position is saved before any item is handled, so leaving through any item can
		// be restored.
		state = gv.onSaveInstanceState();
		
        // The drawer toggle consumes taps on the action bar icon and opens or closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
 
      //Handle your other action bar items...
      switch (item.getItemId()) {
      // Leaves search mode and opens Datbase_first_activity_1_new with the server address and
      // songid; this activity stays in the back stack.
      case R.id.home:
    	  remove = false;
          search.setBackgroundResource(R.drawable.ic_search);
          e_search.setText("");
    	  Intent intent_file = new Intent(Youtube_album_activity_1_new_grid.this,Datbase_first_activity_1_new.class);
			intent_file.putExtra("ip", ip_str);
			intent_file.putExtra("songid",songid);
			startActivity(intent_file);
			break;
      // Asks to confirm the removal. Yes starts remove_plugin_youtube, and No releases the waits.
      case R.id.action_remove:
    	  remove = false;
          search.setBackgroundResource(R.drawable.ic_search);
          e_search.setText("");
			runOnUiThread(new Runnable() {
			public void run() {
			
			new AlertDialog.Builder(Youtube_album_activity_1_new_grid.this)
				          .setIcon(android.R.drawable.ic_dialog_alert)
				          .setCancelable(false)
				          .setTitle(R.string.quit_title)
				          .setMessage(getString(R.string.you_question_remove))
				          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				              public void onClick(DialogInterface dialog, int id) {
				            	  text_progress = (TextView)findViewById(R.id.myTextProgress);
				                  new remove_plugin_youtube().execute("Start");
				              }
				
				          })
				          .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				              public void onClick(DialogInterface dialog, int id) {
				            	  can_be_ended = true;
				              	  is_started = true;
				              }
	          }).show();
		
			} });
        	
			break;
      // Asks to confirm disabling. Yes sends pluginManager with action disable and waits for
      // pushDisablePlugin.
      case R.id.action_disable:
        
          remove = false;
          search.setBackgroundResource(R.drawable.ic_search);
          e_search.setText("");
			runOnUiThread(new Runnable() {
			public void run() {
			
			new AlertDialog.Builder(Youtube_album_activity_1_new_grid.this)
				          .setIcon(android.R.drawable.ic_dialog_alert)
				          .setCancelable(false)
				          .setTitle(R.string.quit_title)
				          .setMessage(getString(R.string.you_question_disable))
				          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				              public void onClick(DialogInterface dialog, int id) {
				            	  
				            	  JSONObject function_disable_youtube = null;
				            	  try {
									function_disable_youtube = new JSONObject("{\"name\":\"youtube\",\"category\":\"music_service\",\"action\":\"disable\"}");
								} catch (JSONException e) {
									
									e.printStackTrace();
								}
				            	  // The disable reply handler is added after the request is sent.
				            	  msocket.attemptSend("pluginManager",function_disable_youtube);
				            	  Log.e("log_tag","attemptsend pluginManager to disable Youtube plugin: ");
				            	  
			  				  msocket.mSocket.on("pushDisablePlugin", new Emitter.Listener() {
								    @Override
								     public void call(Object... args) {
								    	// On the reply, the plugin is marked disabled and YOU_INST
								    	// "true" is stored, so a later enable counts as a first
								    	// run; then the activity finishes.
								    	plugin_enabled = false;
								    	runOnUiThread(new Runnable() {
											public void run() {
												Toast toast_err = Toast.makeText(Youtube_album_activity_1_new_grid.this ,getString(R.string.you_plugin_disabled), Toast.LENGTH_SHORT);
												toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER , 0, 50);
												toast_err.show();
											}
					            		});
								    	SharedPreferences.Editor editor_name = pref.edit();
								    	editor_name.putString(YOU_INST, "true");
								    	editor_name.commit();
								    	first_time = "true";
								    	finish();  
								     }

				            	  });
				          
				              }
				
				          })
				          .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				              public void onClick(DialogInterface dialog, int id) {
				            	  can_be_ended = true;
				            	  is_started = true;
				              }
	          }).show();
		
			} });
        	
			break;
      }
      
      // Every handled item still falls through to the superclass.
      return super.onOptionsItemSelected(item);
    }
	
	protected void onListItemClick(View v, int pos, long id) {
	}
		
		protected boolean onLongListItemClick(View v, int pos, long id) {
			return true;
	}
	
	/**
	 * Forwards drawer taps to selectItem with the tapped position.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
            
        }
		
	}
	
	
	/**
	 * Sets the title from the drawer entry, starts the matching activity, then highlights the
	 * entry and closes the drawer. Position 5 and any unlisted value only change the title and the
	 * highlight.
	 */
	private void selectItem(int position) {
        
        // update selected item and title, then close the drawer
		setTitle(mdrawertitles[position]);
		switch (position) {
		
        case 0:
        	// Positions 0 to 3 save the grid position before leaving; the others do not.
        	state = gv.onSaveInstanceState();
	        mDrawerLayout.closeDrawers();
	        
	        startPalyer(position);
	        break;
        case 1:
        	state = gv.onSaveInstanceState();
        	mDrawerLayout.closeDrawers();
        	
        	startPlaylist(position);
        	
	        break;
        case 2:
        	state = gv.onSaveInstanceState();
        	mDrawerLayout.closeDrawers();
        	
        	startDatabase(position);
        	
	        break;
        case 3:
        	state = gv.onSaveInstanceState();
        	mDrawerLayout.closeDrawers();
        	
        	startWebRadio(position);
        	
	        break;
        case 4:
            mDrawerLayout.closeDrawers();
	        startMediaserver(position); 
	        break;	        
        // There is no case 5; it goes to default.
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

		// Highlight the selected item and close the drawer
        mDrawerList.setItemChecked(position, true);
        
        // Closing again here is harmless when a case has already closed the drawers.
        mDrawerLayout.closeDrawer(mDrawerList);
       
    }
	
	/**
	 * Opens the player with new_pb set to 1. Unlike the other starters, it does not pass songid.
	 */
	private void startPalyer(int position) {
		Intent intent = new Intent(Youtube_album_activity_1_new_grid.this,Player_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("new_pb",1);
		startActivity(intent);
	}
	
	/**
	 * Each starter below passes the server address as "ip" and songid; the position argument is
	 * not used.
	 */
	private void startPlaylist(int position) {
		Intent intent = new Intent(Youtube_album_activity_1_new_grid.this,Playlist_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);
	}
	
	private void startDatabase(int position) {
		Intent intent = new Intent(Youtube_album_activity_1_new_grid.this,Datbase_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);
		
	}
	
	private void startWebRadio(int position) {
		Intent intent = new Intent(Youtube_album_activity_1_new_grid.this,Webradio_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);
		
	}
	
	private void startMediaserver(int position) {
		Intent intent = new Intent(Youtube_album_activity_1_new_grid.this,Mediaserver_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);
		
	}
	
	private void startSettings(int position) {
		Intent intent = new Intent(Youtube_album_activity_1_new_grid.this,Settings_first_activity_drawer.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);
		
	}
	
	private void startPlugin(int position) {
 		Intent intent = new Intent(Youtube_album_activity_1_new_grid.this,Plugin_installed_first_activity.class);
 		intent.putExtra("ip", ip_str);
 		intent.putExtra("songid",songid);
 		startActivity(intent);	
	}
	
	private void startNewPlugin(int position) {
 		Intent intent = new Intent(Youtube_album_activity_1_new_grid.this,Plugin_search_first_activity_drawer.class);
 		intent.putExtra("ip", ip_str);
 		intent.putExtra("songid",songid);
 		startActivity(intent);			
	}
	
	private void startQobuz(int position) {
 		Intent intent = new Intent(Youtube_album_activity_1_new_grid.this,QOBUZ_first_activity_1_new.class);
 		intent.putExtra("ip", ip_str);
 		intent.putExtra("songid",songid); 		
 		startActivity(intent);			
	}
	
	private void startTidal(int position) {
 		Intent intent = new Intent(Youtube_album_activity_1_new_grid.this,TIDAL_first_activity_1_new.class);
 		intent.putExtra("ip", ip_str);
 		intent.putExtra("songid",songid); 		
 		startActivity(intent);		
 		// The Tidal screen opens with slide animations.
 		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}
	
	private void startDonation(int position) {
     	
     	// Opens a store listing through an ACTION_VIEW intent with a market URI.
     	Intent intent_donate = new Intent(Intent.ACTION_VIEW);
    	intent_donate.setData(Uri.parse("market://details?id=com.galtatra.soundhome.donation"));
     	startActivity(intent_donate);
         
     }

	
	/**
	 * Overridden so that a title set here goes straight to the action bar and mTitle stays in step
	 * with it.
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
     * The toggle icon is synced after the activity has restored its state.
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
        // Lets the toggle refresh its icon after a configuration change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
    /**
     * Builds a new adapter from data with the current socket and prevUri, then saves the grid
     * position; when data is null it only logs. It touches views, so its callers post it to the UI
     * thread.
     */
    private void Set_BrowseLibrary()
	  {
		if (data != null )
		{				
		
			gridAdapter = new MyJSONArrayAdapter_youtube_1_grid(this, height_, prevUri, msocket, data);
		
			gv.setAdapter(gridAdapter);
		    state = gv.onSaveInstanceState();
		    
		}
		else
		{
			Log.i("log_tag","[Set_BrowseLibrary] data=null");}
	}
  
	//---------------------- volume buttons ----------------
    
    public void check_volume(){
    	// Asks the server for its state with getState; the pushState handler reads the volume from
    	// the reply.
    	msocket.attemptSend("getState");
    	
           }
/**
 * Sends the level as an int; for example 55 sends "volume" with 55.
 */
private void SetVolumeLevel(int volume_temp)
		{
			msocket.attemptSend("volume", volume_temp);
			
		}
    
    
    /**
     * Volume keys are handled here, before any view sees them; all other keys follow the normal
     * dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
       int action = event.getAction();
       int keyCode = event.getKeyCode();
       switch(keyCode) {
       
           case KeyEvent.KEYCODE_VOLUME_UP:
        	   
               // Release sends the accumulated level unless an earlier send is still waiting for a
               // pushState. For example, level 98 with step 5: the press gives 103, clamped to
               // 100, and the release sends 100.
               if (action == KeyEvent.ACTION_UP)  {
            	   
            	   if(volume_ok >= 0 && volume_ok <= 100 && dontclick == false) { 
            		   dontclick = true;
            		   SetVolumeLevel(volume_ok);
            		   
            		   }
            	   }
            
               // Each key-down, including repeats while the key is held, moves the level one step.
               // Holding the key therefore sends a single value on release.
               if (action == KeyEvent.ACTION_DOWN) {
            	   volume_ok = volume_ok+volume_step;
            	   if (volume_ok>100){volume_ok=100;}
            	   }
               
               // Returning true consumes the key, so the device's own volume is not changed.
               return true;
           case KeyEvent.KEYCODE_VOLUME_DOWN:
        	   
               if (action == KeyEvent.ACTION_UP) {
            	   if( volume_ok >= 0 && volume_ok <= 100 && dontclick == false) { 
            		  dontclick = true;
            		  SetVolumeLevel(volume_ok);
            		   
            		   }
            	   }

               
               if (action == KeyEvent.ACTION_DOWN) {
            	   volume_ok = volume_ok-volume_step;
            	   if (volume_ok<0){volume_ok = 0;}
            	   }
               return true;
           default:
               // Any other key follows the normal dispatch.
               return super.dispatchKeyEvent(event); 
       }
    }
    /**
     * onDestroy closes the socket by the same rule as onStop.
     */
    @Override
    protected void onDestroy() {
    	// The socket stays open while an install, update or enable runs, so its status events
    	// still arrive.
    	if (msocket != null && installing == false)
    	{	msocket.Close_volumio_ms();
    		socket_connected = false;}
    	Log.i("log_tag","Youtube OnDestroy - Closed and Socket Destroyed if not installing: "+installing);
    	super.onDestroy();
    }
    
    
     
    /**
     * Closes the socket when leaving the screen, unless a plugin operation is running.
     */
    @Override
    protected void onStop() {
    	if (msocket != null && installing == false)
    	{	msocket.Close_volumio_ms();
    		socket_connected = false;
    		// the closed socket brings no reply: the tasks still waiting for one end here
    		can_be_ended = true;
    		// cancel(false) does not interrupt the worker; the waiting loop ends when it next
    		// checks isCancelled.
    		if (resume_task != null) resume_task.cancel(false);}
    	Log.i("log_tag","[Youtube] onStop - App stopped - Socket Destroyed if not installing: "+installing);
    	super.onStop();
    }
    
    
    
    /**
     * Returns true when the Wi-Fi network reports connected, or when the Wi-Fi supplicant state
     * maps to OBTAINING_IPADDR. Any exception gives false.
     */
    private boolean netCheckin() 
    {  
         WifiManager m = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
         // The supplicant state is read outside the try, so only the connectivity check below is
         // guarded.
         SupplicantState s = m.getConnectionInfo().getSupplicantState();  
    
         NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(s);  
    
         Log.e("log_tag","state: "+state);
         
         boolean test_conn_ans = false;
         
         try
         {
        	 ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        	 NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        	 
        	 // OBTAINING_IPADDR counts as connected, so a network that is still getting its
        	 // address passes the check.
        	 if (mWifi.isConnected() == true || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) { 
        		test_conn_ans = true; 
        	 } 
         }
         catch (Exception exc){}
    
         return test_conn_ans;
    
    }
    
    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the given activity's window. The plugin tasks turn it
     * on while they run and off when they end.
     */
    public void setKeepScreenOn(Activity activity, boolean keepScreenOn) {
        if (keepScreenOn) {
            activity.getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    
    
    /**
     * Shows the spinner and leaves search mode. It then either closes the activity, when prevUri
     * is null or empty, or browses prevUri; the browse reply's handler sets can_be_ended, which
     * hides the spinner.
     */
    @Override
    public void onBackPressed() 
    {	can_be_ended= false;
		new onprogress_ind().execute("start");
		//move to previous root folder
		
    	if (remove == true)
		{remove = false;
		search.setBackgroundResource(R.drawable.ic_search);
		e_search.setText(""); }
		
		
    	// At the root prevUri is "youtube", so back requests the root again instead of leaving.
    	if (prevUri == null ||prevUri.compareTo("") == 0) 
    	{
    		super.onBackPressed();
    		// Set after super.onBackPressed so the spinner started above can end.
    		can_be_ended = true;
    		
    	}
    	else {
			// For example prevUri "youtube" sends {"uri":"youtube"}.
			JSONObject function_browse = null;
			try {
				function_browse = new JSONObject().put("uri", prevUri);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (function_browse != null)
			{msocket.attemptSend("browseLibrary", function_browse);}
		}
    	
    }
    
    /**
     * Returns the device's natural orientation, worked out from the current rotation and
     * configuration.
     */
    public int getDeviceDefaultOrientation() {

	    WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);

	    Configuration config = getResources().getConfiguration();

	    int rotation = windowManager.getDefaultDisplay().getRotation();

	    int defaultOrientation = Configuration.ORIENTATION_UNDEFINED;
	    // An undefined configuration yields ORIENTATION_UNDEFINED, which the callers treat like
	    // portrait.
	    if (config.orientation == Configuration.ORIENTATION_UNDEFINED) {
	      defaultOrientation = Configuration.ORIENTATION_UNDEFINED;
	    } else if ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && 
	            config.orientation == Configuration.ORIENTATION_LANDSCAPE) 
	        || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && 
	            config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
	      // A landscape layout at 0° or 180°, or a portrait layout at 90° or 270°, means the
	      // natural orientation is landscape. For example a phone turned sideways reports 90° with
	      // landscape, so the result is portrait.
	      defaultOrientation = Configuration.ORIENTATION_LANDSCAPE;
	    } else {
	      defaultOrientation = Configuration.ORIENTATION_PORTRAIT;
	    }

    return defaultOrientation;

	}
}
