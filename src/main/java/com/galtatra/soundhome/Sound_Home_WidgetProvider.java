/*
 * Drives a home-screen music widget that mirrors and controls a playback server for the current
 * room. The server is reached over a socket on port 3000 of the address stored for that room. Taps
 * on the play, forward, album and title views become broadcasts or activity launches, and
 * onReceive routes them: control actions resolve the room address, open or reuse msocket, send a
 * command and attach a pushState listener. Every pushState reply and every socket failure rewrites
 * the shared fields and then calls onUpdate, which rebuilds the RemoteViews from them. onEnabled
 * measures the screen, registers for Wi-Fi and screen-on broadcasts and makes the first
 * connection.
 */
package com.galtatra.soundhome;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in instance fields, but for msocket. The listeners registered on msocket capture this instance
 * and write those same fields, so a reply handled after a broadcast has finished still changes
 * what the next onUpdate shows. Every path that changes the displayed data ends by calling
 * onUpdate with the ids from getAppWidgetIds for this provider. All placed widgets therefore show
 * one shared state rather than per-widget content.
 */
public class Sound_Home_WidgetProvider extends AppWidgetProvider {
	  /**
	   * Action strings on the widget's own button intents. onUpdate assigns one to the play and
	   * forward intents according to the playback flags, and onReceive compares incoming actions
	   * against them. ACTION_WIDGET_NONE is also the action of the album activity intent. When it
	   * comes back as a broadcast from the greyed forward button, it makes onReceive only re-read
	   * the server state with getState.
	   */
	  public static final String ACTION_WIDGET_NONE = "com.galtatra.soundhome.ACTION_WIDGET_NONE";
	  public static final String ACTION_WIDGET_PLAY = "com.galtatra.soundhome.ACTION_WIDGET_PLAY";
	  public static final String ACTION_WIDGET_NEXT = "com.galtatra.soundhome.ACTION_WIDGET_NEXT";
	  public static final String ACTION_WIDGET_PAUSE = "com.galtatra.soundhome.ACTION_WIDGET_PAUSE";
	  public static final String ACTION_WIDGET_STOP = "com.galtatra.soundhome.ACTION_WIDGET_STOP";
	  
	  public static final String SETTING_UPDATE_1 = "com.galtatra.soundhome.SETTING_UPDATE_1";
	  public static final String SETTING_UPDATE_2 = "com.galtatra.soundhome.SETTING_UPDATE_2";
	  public static final String SETTING_UPDATE_3 = "com.galtatra.soundhome.SETTING_UPDATE_3";
	  public static final String SETTING_UPDATE_4 = "com.galtatra.soundhome.SETTING_UPDATE_4";
	  public static final String SETTING_UPDATE_5 = "com.galtatra.soundhome.SETTING_UPDATE_5"; 
	
	  /**
	   * Preferences handle, reassigned from the context in onUpdate, in onReceive before the
	   * control branches, and in onEnabled. The Wi-Fi branch of onReceive reads it before
	   * onReceive's own reassignment, so that branch depends on an earlier callback on this
	   * instance having set it.
	   */
	  SharedPreferences pref;
      /**
       * Name of the shared preferences file that holds the room configuration. Every key constant
       * below is read from or written to this one file, opened in mode 0.
       */
      public static final String PREFS_NAME = "MyPrefsFile";
      /**
       * Key for the selected room, stored as a decimal string. onUpdate parses it with
       * Integer.parseInt, and every room lookup compares it as a string against "1" through "5".
       */
      public static final String PREFS_CURRENT = "prefsCurrent";
      /**
       * Per-room server addresses for rooms 1 to 5. When rooms 2 to 5 have no address stored,
       * every lookup in this class falls back to the room 1 address. Room 1 has no fallback, so a
       * missing PREFS_IP1 with room "1" leaves ip_str null.
       */
      public static final String PREFS_IP1 = "prefsIp1";
      public static final String PREFS_IP2 = "prefsIp2";
      public static final String PREFS_IP3 = "prefsIp3";
      public static final String PREFS_IP4 = "prefsIp4";
      public static final String PREFS_IP5 = "prefsIp5";
      public static final String PREFS_NM1 = "prefsname1";
      public static final String PREFS_NM2 = "prefsname2";
      public static final String PREFS_NM3 = "prefsname3";
      public static final String PREFS_NM4 = "prefsname4";
      public static final String PREFS_NM5 = "prefsname5";
      /**
       * Written by onEnabled with whatever ip_str its room lookup produced, including null.
       */
      public static final String PREFS_IP_CURRENT = "prefsIpcurrent";
      /**
       * Room status key, parsed as an integer into room_status whenever a room lookup runs.
       * onEnabled overwrites it with the current room string, so afterwards it holds the same text
       * as PREFS_CURRENT.
       */
      public static final String PREFS_ROOM_STATUS = "prefsRoomStatus";
      
      /**
       * True when the last pushState reply carried a uri starting with http or rtsp. onUpdate then
       * gives the play button ACTION_WIDGET_STOP and the stop icon instead of pause. On NEXT, a
       * fresh connection uses it to pick the optimistic icon.
       */
      boolean isRadio;
      /**
       * Stays -1 until a room lookup finds a stored PREFS_ROOM_STATUS value and parses it.
       */
      int room_status= -1;
	  
      String ip_str;
      /**
       * Song title for the songtext view. It is overwritten by pushState replies, by a namesong_ok
       * extra, or by the config_text_01 string whenever a connection fails or Wi-Fi is missing.
       * onUpdate turns null into an empty string before showing it.
       */
      String namesong_ok;
      String albumtitle;
	  String artistname;
	  String volume_str;
	  /**
	   * Each assignment group in this class sets exactly one of these three flags: status play,
	   * status pause, or anything else meaning stopped. onUpdate tests play_stat first, then
	   * pause_stat, and treats every other combination as stopped.
	   */
	  boolean play_stat;
	  boolean pause_stat;
	  boolean stop_stat;
	  /**
	   * Album art location, or the marker string none. onUpdate also substitutes none for null or
	   * empty values. With none, the album view shows the logo drawable and a tap opens
	   * Start_activity.
	   */
	  String album_url;
	  Bitmap resizedbitmap_example;
	  
	  Button play;
	  Button fw;
	  
	  String samplerate;
	  String bitrate;
	  boolean isStreaming;
	  boolean wifi_on;
  
	  
	/**
	 * Album image edge in pixels, passed to Picasso resize. It stays 120 until onEnabled sets it
	 * to one seventh of the display width.
	 */
	int width = 120;
	/**
	 * Edge in pixels for the play and forward icons. It stays 120 until onEnabled sets it to one
	 * ninth of the display width, which is again 120 on a 1080-pixel-wide screen.
	 */
	int width_pl = 120;
	  
	  
	  /**
	   * True only between the socket's connect event and a disconnect or failure event. While it
	   * is true, control actions reuse msocket and send their command at once instead of building
	   * a new connection.
	   */
	  boolean socket_connected;
	  boolean onenabled_started;
	  
	  /**
	   * Current socket wrapper. It is replaced whenever a new connection is opened. It is closed
	   * through Close_volumio_ms before a room lookup, at the start of onEnabled, and in onDeleted
	   * and onDisabled. Static, since every broadcast gets a new provider instance: so the next one
	   * closes it instead of leaving it open.
	   */
	  static Volumio_ms msocket;
	  static Sound_Home_WidgetProvider registered_receiver;
	   
	  
	  /**
	   * Rebuilds one RemoteViews from the shared fields and pushes it to every id in appWidgetIds.
	   * It picks the album image and tap target, chooses button actions and icons from play_stat,
	   * pause_stat and isRadio, and wires four click targets. Callers in this class pass all ids
	   * of this provider, so every instance looks the same. Image work is posted to the main
	   * looper because onUpdate is also called from socket listener callbacks, and Picasso's into
	   * must run on the main thread.
	   */
	  @Override
	  public void onUpdate(final Context context, AppWidgetManager gm, final int[] appWidgetIds) {
	    // N is the number of widget ids; an empty array makes the final loop send nothing,
	    // although the posted image loads still run.
	    final int N = appWidgetIds.length;
	    int room_curr_int = 0;
        
	    pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    // room_curr_int stays 0 when no room is stored, which later sends album taps to
	    // Start_activity. A stored value that is not a decimal integer makes parseInt throw
	    // NumberFormatException out of onUpdate.
	    if (pref.getString(PREFS_CURRENT, null) != null) {
	    	room_curr_int = Integer.parseInt(pref.getString(PREFS_CURRENT, null));
		}
	    // A fresh RemoteViews for every call, so texts and click targets are rebuilt each time. It
	    // is final because the posted runnables below write into it after this method has moved
	    // on.
	    final RemoteViews views = new RemoteViews(context.getPackageName(),
	        R.layout.widget_layout);
	    
	    // Both button intents target this provider, so their clicks come back to onReceive as
	    // broadcasts. They differ only by action, which keeps their PendingIntents distinct even
	    // though all use request code 0.
	    final Intent play_button = new Intent(context, Sound_Home_WidgetProvider.class);
	    final Intent fw_button = new Intent(context, Sound_Home_WidgetProvider.class);
	    Intent intent_album;
	    final Intent refresh = new Intent(context, Sound_Home_WidgetProvider.class);
	    // The refresh intent uses ACTION_APPWIDGET_UPDATE with no widget ids. In onReceive it
	    // fails every custom action check and reaches the branch that calls onEnabled when Wi-Fi
	    // is up. Tapping the song text therefore reconnects and re-reads the server state.
	    refresh.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    
	    // Normalizes a missing album location to the none marker. For example, an empty album_url
	    // arriving in broadcast extras becomes none, and the next check then shows the logo.
	    if(album_url==null || album_url.compareTo("")==0) {album_url = "none";}
	    
	    // Album taps open Player_activity_1_new only when Wi-Fi is up and a nonzero room is
	    // stored; otherwise they open Start_activity. Example: with room "2" stored and Wi-Fi
	    // connected, new_pb is 2 and ip carries the current ip_str. That can still be null if no
	    // room lookup has run on this instance.
	    if (netCheckin(context) && room_curr_int!=0) { // Network online
			intent_album = new Intent(context, Player_activity_1_new.class);
			intent_album.putExtra("ip", ip_str);
			intent_album.putExtra("new_pb", room_curr_int);
			intent_album.setAction(ACTION_WIDGET_NONE);
		} else {
			intent_album = new Intent(context, Start_activity.class);
			intent_album.setAction(ACTION_WIDGET_NONE);		
		}
	    
	    // Without album art the choice above is overridden. The album tap always opens
	    // Start_activity and the album view shows the logo drawable, even when Wi-Fi and a room
	    // are available.
	    if (album_url==null || album_url.compareTo("none")==0 || album_url==null) {
	    	intent_album = new Intent(context, Start_activity.class);
	    	intent_album.setAction(ACTION_WIDGET_NONE);
	    	
	    	// The logo load and the text updates are posted to a Handler on the main looper. When
	    	// onUpdate itself runs on the main thread, this runnable executes only after onUpdate
	    	// has returned.
	    	Handler uiHandler = new Handler(Looper.getMainLooper());
        	uiHandler.post(new Runnable(){
            
            	@Override
            	public void run(){
			
    				// Loads the logo resource, centre-cropped to width by width pixels, into the
    				// album view. Picasso's RemoteViews target pushes views to the listed widget
    				// ids once the bitmap is set, and that push carries the texts written just
    				// after.
    				Picasso.with(context)
                    .load(R.drawable.logo)
                    .noFade()
                    .resize(width, width)
                    .centerCrop()
                    .into(views, R.id.album, appWidgetIds);
					
					// Null fields become empty strings so setTextViewText never gets null. The
					// assignment changes the shared field itself, so later calls also see the
					// empty string.
					if (namesong_ok == null) { namesong_ok = "";}
					views.setTextViewText(R.id.songtext, namesong_ok);
						
					if (artistname == null) { artistname = "";}
					views.setTextViewText(R.id.artist, artistname);
						
					if (albumtitle == null) { albumtitle = "";}
					views.setTextViewText(R.id.albumname, albumtitle);		
            	}
        	});	
				}
	     else if (album_url!=null) {
	    	// With a real album location, the image is loaded from album_url. That may be a full
	    	// http URL or one built from ip_str plus a relative path in a pushState handler. If
	    	// loading fails, Picasso shows the logo drawable instead.
	    	Handler uiHandler = new Handler(Looper.getMainLooper());
        	uiHandler.post(new Runnable(){
            
            	@Override
            	public void run(){
	    		Picasso.with(context)
                .load(album_url)
                .error(R.drawable.logo)
                .noFade()
                .resize(width, width)
                .centerCrop()
                .into(views, R.id.album, appWidgetIds);
			
				// These texts are written inside the posted runnable. When onUpdate runs on the
				// main thread, they are applied after the final loop has already pushed views, so
				// they appear with Picasso's later push of the same RemoteViews.
				if (namesong_ok == null) { namesong_ok = "";}
				views.setTextViewText(R.id.songtext, namesong_ok);
					
				if (artistname == null) { artistname = "";}
				views.setTextViewText(R.id.artist, artistname);
					
				if (albumtitle == null) { albumtitle = "";}
				views.setTextViewText(R.id.albumname, albumtitle);	
				}
			});
			}
		
			// Playing state. The forward button always sends ACTION_WIDGET_NEXT. The play button
			// sends STOP for a stream (isRadio) and PAUSE otherwise, so a radio stream is stopped
			// rather than paused.
			if (play_stat) {  
				if(isRadio) {
					play_button.setAction(ACTION_WIDGET_STOP);
					fw_button.setAction(ACTION_WIDGET_NEXT);
				}
				else {
					play_button.setAction(ACTION_WIDGET_PAUSE);
					fw_button.setAction(ACTION_WIDGET_NEXT);
				}
				// The album intent's action is ACTION_WIDGET_NONE in every state; only the
				// activity class and extras chosen earlier differ.
				intent_album.setAction(ACTION_WIDGET_NONE);	
				// Icon loads use width_pl and are posted to the main looper like the album image.
				// They target the play and fw views of the same RemoteViews.
				Handler uiHandler1 = new Handler(Looper.getMainLooper());
    			uiHandler1.post(new Runnable(){
        	
        			@Override
        			public void run(){
				if (isRadio) {
					// The stream icon set puts widg_ic_stop on the play button, matching the
					// ACTION_WIDGET_STOP assigned to it above.
					Picasso.with(context)
					.load(R.drawable.widg_ic_stop)
					.noFade()
					.resize(width_pl, width_pl)
					.centerCrop()
					.into(views, R.id.play, appWidgetIds);
					
					Picasso.with(context)
					.load(R.drawable.widg_ic_fw)
					.noFade()
					.resize(width_pl, width_pl)
					.centerCrop()
					.into(views, R.id.fw, appWidgetIds);
				}
				else {
					// Non-stream playback shows widg_ic_pause, matching the ACTION_WIDGET_PAUSE
					// assigned to the play button.
					Picasso.with(context)
					.load(R.drawable.widg_ic_pause)
					.noFade()
					.resize(width_pl, width_pl)
					.centerCrop()
					.into(views, R.id.play, appWidgetIds);
					
					Picasso.with(context)
					.load(R.drawable.widg_ic_fw)
					.noFade()
					.resize(width_pl, width_pl)
					.centerCrop()
					.into(views, R.id.fw, appWidgetIds);
				}
        			}
    			});
			}
			else if (pause_stat) {
				// Paused state. The play button resumes with ACTION_WIDGET_PLAY and shows
				// widg_ic_play, while forward still sends ACTION_WIDGET_NEXT with the normal icon.
				play_button.setAction(ACTION_WIDGET_PLAY);
				fw_button.setAction(ACTION_WIDGET_NEXT);
				
				intent_album.setAction(ACTION_WIDGET_NONE);
				Handler uiHandler2 = new Handler(Looper.getMainLooper());
    			uiHandler2.post(new Runnable(){
        	
        			@Override
        			public void run(){
				Picasso.with(context)
				.load(R.drawable.widg_ic_play)
				.noFade()
				.resize(width_pl, width_pl)
				.centerCrop()
				.into(views, R.id.play, appWidgetIds);
				
				Picasso.with(context)
				.load(R.drawable.widg_ic_fw)
				.noFade()
				.resize(width_pl, width_pl)
				.centerCrop()
				.into(views, R.id.fw, appWidgetIds);
        			}
    			});
			} 
			else {
				// Stopped state. This is also reached after every connection failure, because the
				// failure handlers set stop_stat; the play button sends ACTION_WIDGET_PLAY.
				play_button.setAction(ACTION_WIDGET_PLAY);
				// Forward gets ACTION_WIDGET_NONE and the grey icon. A tap on it does not skip; it
				// lands in the NONE branch of onReceive, which only fetches the server state.
				fw_button.setAction(ACTION_WIDGET_NONE);
				
				intent_album.setAction(ACTION_WIDGET_NONE);
				Handler uiHandler3 = new Handler(Looper.getMainLooper());
    			uiHandler3.post(new Runnable(){
        	
        			@Override
        			public void run(){
				Picasso.with(context)
				.load(R.drawable.widg_ic_play)
				.noFade()
				.resize(width_pl, width_pl)
				.centerCrop()
				.into(views, R.id.play, appWidgetIds);
				
				// widg_ic_fw_grey marks the forward button as inactive while stopped.
				Picasso.with(context)
				.load(R.drawable.widg_ic_fw_grey)
				.noFade()
				.resize(width_pl, width_pl)
				.centerCrop()
				.into(views, R.id.fw, appWidgetIds);
        			}
    			});
			}
			
			// Broadcast PendingIntents for the two buttons, with request code 0 and no flags.
			// Because the wrapped intents carry different actions, each button resolves to its own
			// PendingIntent.
			PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0, play_button, 0);
			PendingIntent fwPendingIntent = PendingIntent.getBroadcast(context, 0, fw_button, 0);
			views.setOnClickPendingIntent(R.id.play, playPendingIntent);
			views.setOnClickPendingIntent(R.id.fw, fwPendingIntent);
			
			// The album tap launches an activity directly rather than broadcasting back to this
			// provider.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent_album, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.album, pendingIntent);
		    
            // Tapping the song text sends the refresh broadcast built earlier.
            PendingIntent pendingIntent_refresh = PendingIntent.getBroadcast(context, 0, refresh, 0);
            views.setOnClickPendingIntent(R.id.songtext, pendingIntent_refresh);
	    
	    
	    // Tell the AppWidgetManager to perform an update on the current app widget
	    for (int i = 0; i < N; i++) {      
	      // Every listed widget receives this same RemoteViews instance, so all placed widgets
	      // show identical content.
	      int appWidgetId = appWidgetIds[i];
	      gm.updateAppWidget(appWidgetId, views);
	    }
	    
	    
	  }
	  
	  
	  /**
	   * Entry point for all broadcasts: standard widget actions, the button actions set in
	   * onUpdate, and the Wi-Fi supplicant and screen-on broadcasts this instance registers for in
	   * onEnabled. A null action goes to onEnabled. Otherwise it handles a Wi-Fi change,
	   * overwrites the playback flags from extras, then dispatches. Control actions send play,
	   * pause, stop or next; NONE and screen-on send getState; update or enable requests rerun
	   * onEnabled when Wi-Fi is up. Results arrive later through socket listeners that call
	   * onUpdate.
	   */
	  @Override
	  public void onReceive(final Context context, Intent intent) {
	    // AppWidgetProvider's own onReceive runs first, so standard actions such as update,
	    // enabled, deleted and disabled reach their callbacks before the custom handling below
	    // sees the same intent.
	    super.onReceive(context, intent);

	    // strAction is final because the socket listeners created below capture the surrounding
	    // locals.
	    final String strAction = intent.getAction();
	    // A separate RemoteViews used only by the connect listeners of the control branches. They
	    // swap button icons on it before the server replies; onUpdate builds its own.
	    final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
	    
	    // A non-null action goes through the three stages below. The else at the end sends a
	    // missing action straight to onEnabled.
	    if (strAction != null) {
	    	Bundle extras = intent.getExtras();
	    	// Defaults of not playing and not paused. Unless extras override them, the state block
	    	// below marks the widget stopped for every non-null action.
	    	String play_ = "false";
	    	String pause_ = "false";
	    	
		    // Wi-Fi supplicant connection changes, received because onEnabled registers this
		    // instance for them.
		    if (strAction.equals("android.net.wifi.supplicant.CONNECTION_CHANGE")) {
				// The boolean extra is true when the supplicant has connected and false when the
				// connection was lost. A missing extra counts as disconnected and takes the
				// offline branch.
				boolean connecting = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
			    if (connecting) {
			    	// Clearing both the flag and the address forces the room lookup and a new
			    	// socket below. A network change therefore always reconnects to the address
			    	// stored for the currently selected room.
			    	socket_connected = false;
			    	            	
	            	ip_str = null;
	            	String room_curr = pref.getString(PREFS_CURRENT, null);
	        	     
	        	    
	        	    
	        	    // Room lookup: close any existing socket, load the stored room status, then
	        	    // pick the room's address. It runs only when a room is stored. With no room,
	        	    // ip_str stays null and this broadcast opens no connection.
	        	    if (ip_str==null && room_curr!=null) {
	        	    	if 	(msocket!=null) {
	        	    		msocket.Close_volumio_ms();
		            		socket_connected = false;
	        	    	}
	        			// PREFS_ROOM_STATUS is parsed as a decimal integer; a stored non-numeric
	        			// value makes parseInt throw.
	        			if (pref.getString(PREFS_ROOM_STATUS, null) != null) {
	        				room_status = Integer.parseInt(pref.getString(PREFS_ROOM_STATUS, null));
	        			}
	    	            // Rooms are matched as the strings "1" to "5"; any other stored value
	    	            // leaves ip_str null. Room 1 reads only its own address.
	    	            if (room_curr.compareTo("1") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP1, null);	              
	    	            }
	    	            else if (room_curr.compareTo("2") == 0) {
	    	            	// Rooms 2 to 5 fall back to the room 1 address when their own is
	    	            	// missing. With room "2", no PREFS_IP2 and PREFS_IP1 set, ip_str
	    	            	// becomes the room 1 address.
	    	            	ip_str = pref.getString(PREFS_IP2, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	    	            else if (room_curr.compareTo("3") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP3, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            } 
	    	            else if (room_curr.compareTo("4") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP4, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	    	            else if (room_curr.compareTo("5") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP5, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	        	   } 
	        	    
	               // Without an address the socket is left alone and the widget is not redrawn for
	               // this change.
	               if (ip_str!=null) {
	            	   // socket_connected was cleared above, so on this path a new connection is
	            	   // normally built.
	            	   if (!socket_connected) {
	            		   	final String server_url = "http://"+ip_str+":3000";
	               			// All listeners below are attached to mSocket right after the wrapper
	               			// is created, before any command is sent.
	               			msocket = new Volumio_ms(server_url);
		            		// On connect the flag is set, getState goes out through attemptSend,
		            		// and a pushState listener is attached to receive that answer and any
		            		// later pushes.
		            		msocket.mSocket.on("connect", new Emitter.Listener() {
		            	
		            			@Override
		            			public void call(final Object... args) {
		            				socket_connected = true;
		            		
		            				msocket.attemptSend("getState");
		                	
		                			msocket.mSocket.off("pushState");
		                			msocket.mSocket.on("pushState", new Emitter.Listener() {
		                		
		                				@Override
		                				public void call(Object... args) {
		            		
		                					// Assumes the first event argument is a JSON object
		                					// holding the player state.
		                					JSONObject reply = (JSONObject)args[0];
		                				
		                					try {
		                				
		                					// getString throws JSONException when status is
		                					// absent. Control then jumps to the catch and skips
		                					// every field below, keeping the previous title, art
		                					// and isRadio, but the widget is still redrawn.
		                					if (reply.getString("status")!= null) {
		                						String status = reply.getString("status");
		                						// Status play sets only play_stat, pause sets only
		                						// pause_stat, and any other value, such as stop,
		                						// sets only stop_stat.
		                						if (status.compareTo("play")==0) {
		                							stop_stat = false;
		                							pause_stat = false;
		                							play_stat = true;
		                						}
		                						else if (status.compareTo("pause")==0) {
		                							stop_stat = false;
		                							pause_stat = true;
		                							play_stat = false;
		                						}
		                						else {
		                							stop_stat = true;
		                							pause_stat = false;
		                							play_stat = false;
		                						}
		                					}
		                				
		                					// Album art is used only when present and longer than
		                					// four characters, which also guarantees the
		                					// four-character prefix test below. It is kept as is
		                					// for the youtube service or when it already starts
		                					// with http. When albumart is missing or short,
		                					// album_url keeps its earlier value.
		                					if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) {
		                						// The prefix test is reached only when service is
		                						// present and non-null. A reply without service
		                						// always takes the server-path branch, even for art
		                						// that starts with http.
		                						if (!reply.isNull("service") && (reply.getString("service").compareTo("youtube")==0 || reply.getString("albumart").substring(0, 4).compareTo("http")==0))	{
		                							album_url= reply.getString("albumart");
		                						}
		                						else {
		                							album_url= "http://"+ip_str+reply.getString("albumart");
		                						}	                                
		                					}
		                				
		                					if (!reply.isNull("uri") && reply.getString("uri").length()>4 && (reply.getString("uri").substring(0, 4).compareTo("http")==0 || reply.getString("uri").substring(0, 4).compareTo("rtsp")==0)) {
		                						isRadio = true;
		                					}
		                					else {
		                						isRadio = false;
		                					}
		                	        	
		                					// Title, album and artist are replaced only when
		                					// present and non-null in the reply. Absent keys keep
		                					// their earlier values rather than clearing them.
		                					if (!reply.isNull("title")) {
		                						namesong_ok = reply.getString("title");
		                					}
		            			
		                					if (!reply.isNull("duration")) {
		                						String duration_xx= reply.getString("duration");
		                					}
		                				
		                					if (!reply.isNull("album")) {
		                						albumtitle = reply.getString("album");
		                					}
		                			
		                					if (!reply.isNull("artist")) {
		                						artistname = reply.getString("artist");
		                					}
		                		
		                          
		                					}catch (JSONException e) {
		                						// A JSON error only prints the stack trace. The
		                						// redraw below still runs with whatever fields were
		                						// assigned before the error.
		                						e.printStackTrace(); 
		                					}
		            		
		                					// The redraw targets every instance of this provider.
		                					// The ids come from getAppWidgetIds for this class,
		                					// not from the broadcast that started the connection.
		                					AppWidgetManager gm = AppWidgetManager.getInstance(context);
				            				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
				            	
				            				int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
				            	
				            				onUpdate(context, gm, appWidgetIds);
		            		
		                				} 
		                			});
		            	}
	            		});
		             		// A plain disconnect only clears the flag. The displayed texts keep
		             		// their last values until another event rewrites them.
		             		msocket.mSocket.on("disconnect", new Emitter.Listener() {

		             			@Override
		             			public void call(final Object... args) {
		             				socket_connected = false;
		             			}
		             		});  
	                 

	            		// Connection failure replaces title, album and artist with config_text_01
	            		// to config_text_03, marks the player stopped and sets the art to none,
	            		// then redraws. The widget ends up showing the logo, a play button and a
	            		// grey forward button.
	            		msocket.mSocket.on("connect_error", new Emitter.Listener() {
	                
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	    
	            		// Generic socket errors reset the widget exactly as connect_error does.
	            		msocket.mSocket.on("error", new Emitter.Listener() {
	    
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	            		// A connection timeout gets the same reset to configuration texts and
	            		// stopped state.
	            		msocket.mSocket.on("connect_timeout", new Emitter.Listener() {
             	       
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	            		// Every failed reconnection attempt also resets the widget and redraws it,
	            		// so repeated attempts redraw repeatedly.
	            		msocket.mSocket.on("reconnect_error", new Emitter.Listener() {
                	        
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	           			// When reconnection gives up, the widget is reset once more. A later
	           			// action or network change has to build a new socket.
	           			msocket.mSocket.on("reconnect_failed", new Emitter.Listener() {
	                	        
	           				@Override
	           				public void call(final Object... args) {
	           					socket_connected = false;
	           					namesong_ok = context.getString(R.string.config_text_01) ;
	           					albumtitle = context.getString(R.string.config_text_02) ;
	           					artistname = context.getString(R.string.config_text_03) ;
	           					stop_stat = true;
	           					pause_stat = false;
	           					play_stat = false;
	           					album_url = "none";
	           					AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	           				}
	           			});
	            	} else {
	            			// With a live connection, getState is sent at once and a pushState
	            			// listener is attached for the answer.
	            			msocket.mSocket.off("pushState");
	            			msocket.attemptSend("getState");
                	
	            			msocket.mSocket.on("pushState", new Emitter.Listener() {
                		
	            				@Override
	            				public void call(Object... args) {
            		
	            					JSONObject reply = (JSONObject)args[0];
                				
	            					try {
                				
	            					// The reply handling here matches the connect path. For
	            					// example, status pause sets pause_stat, so onUpdate shows the
	            					// play icon with an active forward button.
	            					if (reply.getString("status")!= null) {
	            						String status = reply.getString("status");
	            						if (status.compareTo("play")==0) {
	            							stop_stat = false;
	            							pause_stat = false;
	            							play_stat = true;
	            						}
	            						else if (status.compareTo("pause")==0) {
	            							stop_stat = false;
	            							pause_stat = true;
	            							play_stat = false;
	            						}
	            						else {
	            							stop_stat = true;
	            							pause_stat = false;
	            							play_stat = false;
	            						}
	            					}
	                				
	            					if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) {
	            						if (!reply.isNull("service") && (reply.getString("service").compareTo("youtube")==0 || reply.getString("albumart").substring(0, 4).compareTo("http")==0))	{
	            							album_url= reply.getString("albumart");
	            						}
	            						else {
	            							album_url= "http://"+ip_str+reply.getString("albumart");
	            						}	                                
	            					}
	                				
	            					if (!reply.isNull("uri") && reply.getString("uri").length()>4 && (reply.getString("uri").substring(0, 4).compareTo("http")==0 || reply.getString("uri").substring(0, 4).compareTo("rtsp")==0)) {
	            						isRadio = true;
	            					}
	            					else {
	            						isRadio = false;
	            					}
	                	        	
	            					if (!reply.isNull("title")) {
	            						namesong_ok = reply.getString("title");
	            					}
	            			
	            					if (!reply.isNull("duration")) {
	            						String duration_xx= reply.getString("duration");
	            					}
	                				
	            					if (!reply.isNull("album")) {
	            						albumtitle = reply.getString("album");
	            					}
	                			
	            					if (!reply.isNull("artist")) {
	            						artistname = reply.getString("artist");
	            					}
	                		
	                          
	            					}catch (JSONException e) {
	            						Log.e("log_tag", "Error on sending \""+ "getState" + "\" command: "+e);
	            						e.printStackTrace(); 
	            					}
            		
	            					AppWidgetManager gm = AppWidgetManager.getInstance(context);
		            				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
		            	
		            				int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		            	
		            				onUpdate(context, gm, appWidgetIds);
            		
	            				} 
	            			});	            		
	            	}
	               }
	    		    } else {	   
	              		// Wi-Fi lost: the configuration texts, a stopped player and no art are
	              		// shown, and the widget is redrawn at once. msocket is not closed here;
	              		// only the flag is cleared.
	              		socket_connected = false;
	              		namesong_ok = context.getString(R.string.config_text_01) ;
	              		albumtitle = context.getString(R.string.config_text_02) ;
	              		artistname = context.getString(R.string.config_text_03) ;
	              		stop_stat = true;
	              		pause_stat = false;
	              		play_stat = false;
	              		album_url = "none";
              	
	              		AppWidgetManager gm = AppWidgetManager.getInstance(context);
	              		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
              	
	              		int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
              	
	              		onUpdate(context, gm, appWidgetIds);		    
	            	}
	               }
	    
	    	
	    	// Extras override the displayed fields only for non-standard broadcasts. Update and
	    	// enabled broadcasts, whose extras carry widget ids, are skipped.
	    	if (extras != null
	    			&& !AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(strAction ) // Not onUpdate call.
	    			&& !AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(strAction )) // Not onEnabled call.
	    	{
	    		// Each key is copied only when present, so a sender can update a single field. A
	    		// key present with a null value sets the field to null, which onUpdate later shows
	    		// as empty text, or as none for album_url.
	    		if(extras.containsKey("album_url")) 
	    			{album_url = extras.getString("album_url");}
	    		if(extras.containsKey("namesong_ok")) 
	    			{namesong_ok =  extras.getString("namesong_ok");} 
	    		if(extras.containsKey("artistname")) 
	    			{artistname =  extras.getString("artistname");} 
	    		if(extras.containsKey("albumtitle")) 
	    			{albumtitle =  extras.getString("albumtitle");} 
	    		// play_ and pause_ arrive as the strings true or false, not booleans. Any value
	    		// other than exactly true counts as false.
	    		if(extras.containsKey("play_")) 
	    			{play_ =  extras.getString("play_");} 
	    		if(extras.containsKey("pause_")) 
	    			{pause_ =  extras.getString("pause_");} 
	    	}
	    	// Every non-null broadcast reaches this block. A button press or Wi-Fi change without
	    	// these extras marks the widget stopped until a pushState reply sets the flags again.
	    	// With play_ and pause_ both true the result is playing, because play_ is checked
	    	// first.
	    	if (play_.compareTo("true")==0) {
        		stop_stat = false;
        		pause_stat = false;
        		play_stat = true;
        	}
        	else if (pause_.compareTo("true")==0) {
        		stop_stat = false;
        		pause_stat = true;
        		play_stat = false;
        	}
        	else {
        		stop_stat = true;
        		pause_stat = false;
        		play_stat = false;
        	}
        	// Reloads the preferences handle before the control branches read PREFS_CURRENT.
        	pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    		
    		// Play request from the widget button. All four control branches share one sequence.
    		// With Wi-Fi up, resolve the room address if ip_str is null. If no socket is
    		// connected, open one and send the command from its connect listener; otherwise send
    		// it straight away. Then a pushState listener copies the reply into the fields and
    		// redraws.
    		if (ACTION_WIDGET_PLAY.equals(strAction)) {     	
    			if (netCheckin(context)) {

	            	String room_curr = pref.getString(PREFS_CURRENT, null);
	        	     
	        	    
	        	    
	        	    // Unlike the Wi-Fi branch, ip_str is not cleared here. The lookup runs only
	        	    // when no address is known on this instance, so a resolved address is reused
	        	    // even if the stored room changed since.
	        	    if (ip_str==null && room_curr!=null) {
	        	    	if 	(msocket!=null) {
	        	    		msocket.Close_volumio_ms();
		            		socket_connected = false;
	        	    	}
	        	    	socket_connected = false;
	        			if (pref.getString(PREFS_ROOM_STATUS, null) != null) {
	        				room_status = Integer.parseInt(pref.getString(PREFS_ROOM_STATUS, null));
	        			}
	    	            if (room_curr.compareTo("1") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP1, null);	              
	    	            }
	    	            else if (room_curr.compareTo("2") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP2, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	    	            else if (room_curr.compareTo("3") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP3, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            } 
	    	            else if (room_curr.compareTo("4") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP4, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	    	            else if (room_curr.compareTo("5") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP5, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	        	   } 
	        	    
	        	   // If no address can be found, the press has no visible effect.
	        	   if (ip_str!=null) {
	            		if (!socket_connected) {
	                	
	                		final String server_url = "http://"+ip_str+":3000";
	               			msocket = new Volumio_ms(server_url);
		            		// On connect the buttons switch immediately, before the server
		            		// answers, so the tap gives feedback. The later pushState reply calls
		            		// onUpdate, which redraws the buttons from the reported status.
		            		msocket.mSocket.on("connect", new Emitter.Listener() {
		            	
		            			@Override
		            			public void call(final Object... args) {
		            				socket_connected = true;
		            				// The ids are fetched here because the runnable below needs
		            				// them for Picasso's RemoteViews target.
		            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
			            			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
			            				
			            				int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		            				// Picasso's into must be called on the main thread, so the
		            				// icon swap is posted to the main looper from this socket
		            				// callback.
		            				Handler uiHandler1 = new Handler(Looper.getMainLooper());
		                			uiHandler1.post(new Runnable(){
		                	        	
		                				@Override
		                				public void run(){
		                					// On a play request the play view gets widg_ic_play
		                					// and forward gets widg_ic_fw, drawn on the onReceive
		                					// RemoteViews rather than the one onUpdate builds.
		                					Picasso.with(context)
		        							.load(R.drawable.widg_ic_play)
		        							.noFade()
		        							.resize(width_pl, width_pl)
		        							.centerCrop()
		        							.into(views, R.id.play, appWidgetIds);
		        							
		        							Picasso.with(context)
		        							.load(R.drawable.widg_ic_fw)
		        							.noFade()
		        							.resize(width_pl, width_pl)
		        							.centerCrop()
		        							.into(views, R.id.fw, appWidgetIds);
		                					}
		                				});
		            				
		            			// play is sent only once connect fires. A tap made while no
		            			// connection exists takes effect only if the connection succeeds.
		            			final String play_str = "play";
		            				msocket.attemptSend(play_str);
		                	
		                			// The listener is attached after the command. Every reply,
		                			// including states the server pushes later on its own, redraws
		                			// the widget.
		                			msocket.mSocket.off("pushState");
		                			msocket.mSocket.on("pushState", new Emitter.Listener() {
		                		
		                				@Override
		                				public void call(Object... args) {
		            		
		                					JSONObject reply = (JSONObject)args[0];
		                				
		                					try {
		                				
		                					// After a play command a reply with status play sets
		                					// play_stat, and onUpdate turns the play button into
		                					// pause, or into stop when the uri marked a stream.
		                					if (reply.getString("status")!= null) {
		                						String status = reply.getString("status");
		                						if (status.compareTo("play")==0) {
		                							stop_stat = false;
		                							pause_stat = false;
		                							play_stat = true;
		                						}
		                						else if (status.compareTo("pause")==0) {
		                							stop_stat = false;
		                							pause_stat = true;
		                							play_stat = false;
		                						}
		                						else {
		                							stop_stat = true;
		                							pause_stat = false;
		                							play_stat = false;
		                						}
		                					}
		                				
		                					if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) {
		                						if (!reply.isNull("service") && (reply.getString("service").compareTo("youtube")==0 || reply.getString("albumart").substring(0, 4).compareTo("http")==0))	{
		                							album_url= reply.getString("albumart");
		                						}
		                						else {
		                							album_url= "http://"+ip_str+reply.getString("albumart");
		                						}	                                
		                					}
		                				
		                					if (!reply.isNull("uri") && reply.getString("uri").length()>4 && (reply.getString("uri").substring(0, 4).compareTo("http")==0 || reply.getString("uri").substring(0, 4).compareTo("rtsp")==0)) {
		                						isRadio = true;
		                					}
		                					else {
		                						isRadio = false;
		                					}
		                	        	
		                					if (!reply.isNull("title")) {
		                						namesong_ok = reply.getString("title");
		                					}
		            			
		                					if (!reply.isNull("duration")) {
		                						String duration_xx= reply.getString("duration");
		                					}
		                				
		                					if (!reply.isNull("album")) {
		                						albumtitle = reply.getString("album");
		                					}
		                			
		                					if (!reply.isNull("artist")) {
		                						artistname = reply.getString("artist");
		                					}
		                		
		                          
		                					}catch (JSONException e) {
		                						Log.e("log_tag", "Error on sending \""+ "getState" + "\" command: "+e);
		                						e.printStackTrace(); 
		                					}
		                					
		                					AppWidgetManager gm = AppWidgetManager.getInstance(context);
		            						ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
		            	
		            						int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		            	
		            						onUpdate(context, gm, appWidgetIds);
		            		
		                				} 
		                			});
		            	}
	            		});
		             		// A disconnect only clears the flag, so the next tap opens a new
		             		// socket.
		             		msocket.mSocket.on("disconnect", new Emitter.Listener() {

		             			@Override
		             			public void call(final Object... args) {
		             				socket_connected = false;
		             			}
		             		});  
	                 

	            		// Failures during a play attempt reset the widget to the configuration
	            		// texts, so a play tap on an unreachable server shows the stopped layout.
	            		msocket.mSocket.on("connect_error", new Emitter.Listener() {
	                
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	    
	            		msocket.mSocket.on("error", new Emitter.Listener() {
	    
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	            		msocket.mSocket.on("connect_timeout", new Emitter.Listener() {
             	       
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	            		msocket.mSocket.on("reconnect_error", new Emitter.Listener() {
                	        
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	           			msocket.mSocket.on("reconnect_failed", new Emitter.Listener() {
	                	        
	           				@Override
	           				public void call(final Object... args) {
	           					socket_connected = false;
	           					namesong_ok = context.getString(R.string.config_text_01) ;
	           					albumtitle = context.getString(R.string.config_text_02) ;
	           					artistname = context.getString(R.string.config_text_03) ;
	           					stop_stat = true;
	           					pause_stat = false;
	           					play_stat = false;
	           					album_url = "none";
	           					AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	           				}
	           			});
	            	} else {
	            			// Existing connection: play goes out at once, without the optimistic
	            			// icon swap used for a fresh connection.
	            			msocket.mSocket.off("pushState");
	            			final String play_str = "play";
		            		msocket.attemptSend(play_str);
                	
	            			// The reply redraws the widget through onUpdate. If the server does
	            			// not answer, the widget keeps the stopped state set by the extras
	            			// block.
	            			msocket.mSocket.on("pushState", new Emitter.Listener() {
                		
	            				@Override
	            				public void call(Object... args) {
            		
	            					JSONObject reply = (JSONObject)args[0];
                				
	            					try {
                				
	            					if (reply.getString("status")!= null) {
	            						String status = reply.getString("status");
	            						if (status.compareTo("play")==0) {
	            							stop_stat = false;
	            							pause_stat = false;
	            							play_stat = true;
	            						}
	            						else if (status.compareTo("pause")==0) {
	            							stop_stat = false;
	            							pause_stat = true;
	            							play_stat = false;
	            						}
	            						else {
	            							stop_stat = true;
	            							pause_stat = false;
	            							play_stat = false;
	            						}
	            					}
	                				
	            					if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) {
	            						if (!reply.isNull("service") && (reply.getString("service").compareTo("youtube")==0 || reply.getString("albumart").substring(0, 4).compareTo("http")==0))	{
	            							album_url= reply.getString("albumart");
	            						}
	            						else {
	            							album_url= "http://"+ip_str+reply.getString("albumart");
	            						}	                                
	            					}
	                				
	            					if (!reply.isNull("uri") && reply.getString("uri").length()>4 && (reply.getString("uri").substring(0, 4).compareTo("http")==0 || reply.getString("uri").substring(0, 4).compareTo("rtsp")==0)) {
	            						isRadio = true;
	            					}
	            					else {
	            						isRadio = false;
	            					}
	                	        	
	            					if (!reply.isNull("title")) {
	            						namesong_ok = reply.getString("title");
	            					}
	            			
	            					if (!reply.isNull("duration")) {
	            						String duration_xx= reply.getString("duration");
	            					}
	                				
	            					if (!reply.isNull("album")) {
	            						albumtitle = reply.getString("album");
	            					}
	                			
	            					if (!reply.isNull("artist")) {
	            						artistname = reply.getString("artist");
	            					}
	                		
	                          
	            					}catch (JSONException e) {
	            						Log.e("log_tag", "Error on sending \""+ "getState" + "\" command: "+e);
	            						e.printStackTrace(); 
	            					}
	            					
	            					AppWidgetManager gm = AppWidgetManager.getInstance(context);
		            				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
		            	
		            				int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		            	
		            				onUpdate(context, gm, appWidgetIds);
            		
	            				} 
	            			});	            		
	            	}
	               }
			   } else 
			   { // Network offline
					// Wi-Fi down: the press only clears the connection flag. Nothing is redrawn
					// here.
					socket_connected = false;
			   }
    		} else if (ACTION_WIDGET_PAUSE.equals(strAction)) {		
    			// Pause request. It follows the play sequence with the command pause, and its
    			// connect listener shows widg_ic_pause on the play button.
    			if (netCheckin(context)) {
    	    	
	            	String room_curr = pref.getString(PREFS_CURRENT, null);
        	     
        	    
        	    
        	    	// The address is resolved only when none is known yet; a room change made
        	    	// elsewhere does not reach an instance that already has ip_str.
        	    	if (ip_str==null && room_curr!=null) {
	        	    	if 	(msocket!=null) {
	        	    		msocket.Close_volumio_ms();
		            		socket_connected = false;
	        	    	}
	        	    	socket_connected = false;
	        			if (pref.getString(PREFS_ROOM_STATUS, null) != null) {
	        				room_status = Integer.parseInt(pref.getString(PREFS_ROOM_STATUS, null));
	        			}
	    	            if (room_curr.compareTo("1") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP1, null);	              
	    	            }
	    	            else if (room_curr.compareTo("2") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP2, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	    	            else if (room_curr.compareTo("3") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP3, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            } 
	    	            else if (room_curr.compareTo("4") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP4, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	    	            else if (room_curr.compareTo("5") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP5, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	        	   } 
	        	    
	        	   if (ip_str!=null) {
	            		if (!socket_connected) {
	                	
	                		final String server_url = "http://"+ip_str+":3000";
	               			msocket = new Volumio_ms(server_url);
		            		// A fresh socket sends pause from its connect listener. Until connect
		            		// fires, neither the command nor the icon swap happens.
		            		msocket.mSocket.on("connect", new Emitter.Listener() {
		            	
		            			@Override
		            			public void call(final Object... args) {
		            				socket_connected = true;
		            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
			            			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
			            				
			            			int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		            				Handler uiHandler2 = new Handler(Looper.getMainLooper());
		                			uiHandler2.post(new Runnable(){
		                	        	
		                				@Override
		                				public void run(){
		                					// widg_ic_pause and widg_ic_fw are drawn as soon as
		                					// the socket connects, ahead of the server's
		                					// pushState.
		                					Picasso.with(context)
		        							.load(R.drawable.widg_ic_pause)
		        							.noFade()
		        							.resize(width_pl, width_pl)
		        							.centerCrop()
		        							.into(views, R.id.play, appWidgetIds);
		        							
		        							Picasso.with(context)
		        							.load(R.drawable.widg_ic_fw)
		        							.noFade()
		        							.resize(width_pl, width_pl)
		        							.centerCrop()
		        							.into(views, R.id.fw, appWidgetIds);
		                					}
		                				});
		            				
		            			final String pause_str = "pause";
		            				msocket.attemptSend(pause_str);
		                	
		                			msocket.mSocket.off("pushState");
		                			msocket.mSocket.on("pushState", new Emitter.Listener() {
		                		
		                				@Override
		                				public void call(Object... args) {
		            		
		                					JSONObject reply = (JSONObject)args[0];
		                				
		                					try {
		                				
		                					// A reply with status pause sets pause_stat, so
		                					// onUpdate gives the play button ACTION_WIDGET_PLAY
		                					// and the play icon.
		                					if (reply.getString("status")!= null) {
		                						String status = reply.getString("status");
		                						if (status.compareTo("play")==0) {
		                							stop_stat = false;
		                							pause_stat = false;
		                							play_stat = true;
		                						}
		                						else if (status.compareTo("pause")==0) {
		                							stop_stat = false;
		                							pause_stat = true;
		                							play_stat = false;
		                						}
		                						else {
		                							stop_stat = true;
		                							pause_stat = false;
		                							play_stat = false;
		                						}
		                					}
		                				
		                					if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) {
		                						if (!reply.isNull("service") && (reply.getString("service").compareTo("youtube")==0 || reply.getString("albumart").substring(0, 4).compareTo("http")==0))	{
		                							album_url= reply.getString("albumart");
		                						}
		                						else {
		                							album_url= "http://"+ip_str+reply.getString("albumart");
		                						}	                                
		                					}
		                				
		                					if (!reply.isNull("uri") && reply.getString("uri").length()>4 && (reply.getString("uri").substring(0, 4).compareTo("http")==0 || reply.getString("uri").substring(0, 4).compareTo("rtsp")==0)) {
		                						isRadio = true;
		                					}
		                					else {
		                						isRadio = false;
		                					}
		                	        	
		                					if (!reply.isNull("title")) {
		                						namesong_ok = reply.getString("title");
		                					}
		            			
		                					if (!reply.isNull("duration")) {
		                						String duration_xx= reply.getString("duration");
		                					}
		                				
		                					if (!reply.isNull("album")) {
		                						albumtitle = reply.getString("album");
		                					}
		                			
		                					if (!reply.isNull("artist")) {
		                						artistname = reply.getString("artist");
		                					}
		                		
		                          
		                					}catch (JSONException e) {
		                						Log.e("log_tag", "Error on sending \""+ "getState" + "\" command: "+e);
		                						e.printStackTrace(); 
		                					}
		                					
		                					AppWidgetManager gm = AppWidgetManager.getInstance(context);
		            						ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
		            	
		            						int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		            	
		            						onUpdate(context, gm, appWidgetIds);	            		
		                				} 
		                			});
		            	}
	            		});
		            		// Dropping the connection only clears the flag; the paused or playing
		            		// display stays until the next redraw.
		            		msocket.mSocket.on("disconnect", new Emitter.Listener() {
		                       
		            			@Override
		            			public void call(final Object... args) {
		            				socket_connected = false;
	    	            	
		            			}
	                	});  
	                 

	            		// A failed connection for a pause request resets the widget to the
	            		// configuration texts and stopped state.
	            		msocket.mSocket.on("connect_error", new Emitter.Listener() {
	                
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	    
	            		msocket.mSocket.on("error", new Emitter.Listener() {
	    
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	            		msocket.mSocket.on("connect_timeout", new Emitter.Listener() {
           	       
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	            		msocket.mSocket.on("reconnect_error", new Emitter.Listener() {
              	        
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
            			
	            			}
	                	}); 
	           			msocket.mSocket.on("reconnect_failed", new Emitter.Listener() {
	                	        
	           				@Override
	           				public void call(final Object... args) {
	           					socket_connected = false;
	           					namesong_ok = context.getString(R.string.config_text_01) ;
	           					albumtitle = context.getString(R.string.config_text_02) ;
	           					artistname = context.getString(R.string.config_text_03) ;
	           					stop_stat = true;
	           					pause_stat = false;
	           					play_stat = false;
	           					album_url = "none";
	           					AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	           				}
	           			});
	            	} else {
	            			// On an open connection pause goes out immediately, and the redraw
	            			// waits for the next pushState.
	            			msocket.mSocket.off("pushState");
	            			final String pause_str = "pause";
	            			msocket.attemptSend(pause_str);
                	
	            			msocket.mSocket.on("pushState", new Emitter.Listener() {
                		
	            				@Override
	            				public void call(Object... args) {
            		
	            					JSONObject reply = (JSONObject)args[0];
                				
	            					try {
                				
	            					if (reply.getString("status")!= null) {
	            						String status = reply.getString("status");
	            						if (status.compareTo("play")==0) {
	            							stop_stat = false;
	            							pause_stat = false;
	            							play_stat = true;
	            						}
	            						else if (status.compareTo("pause")==0) {
	            							stop_stat = false;
	            							pause_stat = true;
	            							play_stat = false;
	            						}
	            						else {
	            							stop_stat = true;
	            							pause_stat = false;
	            							play_stat = false;
	            						}
	            					}
	                				
	            					if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) {
	            						if (!reply.isNull("service") && (reply.getString("service").compareTo("youtube")==0 || reply.getString("albumart").substring(0, 4).compareTo("http")==0))	{
	            							album_url= reply.getString("albumart");
	            						}
	            						else {
	            							album_url= "http://"+ip_str+reply.getString("albumart");
	            						}	                                
	            					}
	                				
	            					if (!reply.isNull("uri") && reply.getString("uri").length()>4 && (reply.getString("uri").substring(0, 4).compareTo("http")==0 || reply.getString("uri").substring(0, 4).compareTo("rtsp")==0)) {
	            						isRadio = true;
	            					}
	            					else {
	            						isRadio = false;
	            					}
	                	        	
	            					if (!reply.isNull("title")) {
	            						namesong_ok = reply.getString("title");
	            					}
	            			
	            					if (!reply.isNull("duration")) {
	            						String duration_xx= reply.getString("duration");
	            					}
	                				
	            					if (!reply.isNull("album")) {
	            						albumtitle = reply.getString("album");
	            					}
	                			
	            					if (!reply.isNull("artist")) {
	            						artistname = reply.getString("artist");
	            					}
	                		
	                          
	            					}catch (JSONException e) {
	            						Log.e("log_tag", "Error on sending \""+ "getState" + "\" command: "+e);
	            						e.printStackTrace(); 
	            					}
	            					AppWidgetManager gm = AppWidgetManager.getInstance(context);
		            				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
		            	
		            				int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		            	
		            				onUpdate(context, gm, appWidgetIds);
            		
	            				} 
	            			});	            		
	            	}
	               }
			   } else 
			   { // Network offline
				// Offline pause presses are dropped; only the flag is cleared.
				socket_connected = false;
			   }
    		} else if (ACTION_WIDGET_STOP.equals(strAction)) {
    			// Stop request, sent as stop. On a fresh connection the play button switches to
    			// widg_ic_stop before the reply arrives.
    			if (netCheckin(context)) {
	            	String room_curr = pref.getString(PREFS_CURRENT, null);
	        	     
	        	    
	        	    if (ip_str==null && room_curr!=null) {
	        	    	if 	(msocket!=null) {
	        	    		msocket.Close_volumio_ms();
		            		socket_connected = false;
	        	    	}
	        	    	socket_connected = false;
	        			if (pref.getString(PREFS_ROOM_STATUS, null) != null) {
	        				room_status = Integer.parseInt(pref.getString(PREFS_ROOM_STATUS, null));
	        			}
	    	            if (room_curr.compareTo("1") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP1, null);	              
	    	            }
	    	            else if (room_curr.compareTo("2") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP2, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	    	            else if (room_curr.compareTo("3") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP3, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            } 
	    	            else if (room_curr.compareTo("4") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP4, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	    	            else if (room_curr.compareTo("5") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP5, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	        	   } 
	        	    
	        	   if (ip_str!=null) {
	            		if (!socket_connected) {
	                	
	                		final String server_url = "http://"+ip_str+":3000";
	               			msocket = new Volumio_ms(server_url);
		            		// A fresh socket sends stop from its connect listener after the icons
		            		// are swapped.
		            		msocket.mSocket.on("connect", new Emitter.Listener() {
		            	
		            			@Override
		            			public void call(final Object... args) {
		            				socket_connected = true;
		            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
			            			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
			            				
			            				int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		            				Handler uiHandler2 = new Handler(Looper.getMainLooper());
		                			uiHandler2.post(new Runnable(){
		                	        	
		                				@Override
		                				public void run(){
		                					Picasso.with(context)
		        							.load(R.drawable.widg_ic_stop)
		        							.noFade()
		        							.resize(width_pl, width_pl)
		        							.centerCrop()
		        							.into(views, R.id.play, appWidgetIds);
		        							
		        							Picasso.with(context)
		        							.load(R.drawable.widg_ic_fw)
		        							.noFade()
		        							.resize(width_pl, width_pl)
		        							.centerCrop()
		        							.into(views, R.id.fw, appWidgetIds);
		                					}
		                				});
		            				
		            			final String stop_str = "stop";
		            				msocket.attemptSend(stop_str);
		                	
		                			msocket.mSocket.off("pushState");
		                			msocket.mSocket.on("pushState", new Emitter.Listener() {
		                		
		                				@Override
		                				public void call(Object... args) {
		            		
		                					JSONObject reply = (JSONObject)args[0];
		                				
		                					try {
		                				
		                					// A reply with status stop, or any value other than
		                					// play or pause, sets stop_stat. onUpdate then shows
		                					// play with a grey forward button.
		                					if (reply.getString("status")!= null) {
		                						String status = reply.getString("status");
		                						if (status.compareTo("play")==0) {
		                							stop_stat = false;
		                							pause_stat = false;
		                							play_stat = true;
		                						}
		                						else if (status.compareTo("pause")==0) {
		                							stop_stat = false;
		                							pause_stat = true;
		                							play_stat = false;
		                						}
		                						else {
		                							stop_stat = true;
		                							pause_stat = false;
		                							play_stat = false;
		                						}
		                					}
		                				
		                					if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) {
		                						if (!reply.isNull("service") && (reply.getString("service").compareTo("youtube")==0 || reply.getString("albumart").substring(0, 4).compareTo("http")==0))	{
		                							album_url= reply.getString("albumart");
		                						}
		                						else {
		                							album_url= "http://"+ip_str+reply.getString("albumart");
		                						}	                                
		                					}
		                				
		                					if (!reply.isNull("uri") && reply.getString("uri").length()>4 && (reply.getString("uri").substring(0, 4).compareTo("http")==0 || reply.getString("uri").substring(0, 4).compareTo("rtsp")==0)) {
		                						isRadio = true;
		                					}
		                					else {
		                						isRadio = false;
		                					}
		                	        	
		                					if (!reply.isNull("title")) {
		                						namesong_ok = reply.getString("title");
		                					}
		            			
		                					if (!reply.isNull("duration")) {
		                						String duration_xx= reply.getString("duration");
		                					}
		                				
		                					if (!reply.isNull("album")) {
		                						albumtitle = reply.getString("album");
		                					}
		                			
		                					if (!reply.isNull("artist")) {
		                						artistname = reply.getString("artist");
		                					}
		                		
		                          
		                					}catch (JSONException e) {
		                						Log.e("log_tag", "Error on sending \""+ "getState" + "\" command: "+e);
		                						e.printStackTrace(); 
		                					}
		                					
		                					AppWidgetManager gm = AppWidgetManager.getInstance(context);
		            						ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
		            	
		            						int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		            	
		            						onUpdate(context, gm, appWidgetIds);
		            		
		                				} 
		                			});
		            	}
	            		});
		            		// Disconnects during a stop request only clear the flag.
		            		msocket.mSocket.on("disconnect", new Emitter.Listener() {
		                       
		            			@Override
		            			public void call(final Object... args) {
		            				socket_connected = false;
	    	            	
		            			}
	                	});  
	                 

	            		// Failures during a stop request reset the widget exactly like the other
	            		// branches.
	            		msocket.mSocket.on("connect_error", new Emitter.Listener() {
	                
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	    
	            		msocket.mSocket.on("error", new Emitter.Listener() {
	    
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	            		msocket.mSocket.on("connect_timeout", new Emitter.Listener() {
           	       
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	            		msocket.mSocket.on("reconnect_error", new Emitter.Listener() {
              	        
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
            			
	            			}
	                	}); 
	           			msocket.mSocket.on("reconnect_failed", new Emitter.Listener() {
	                	        
	           				@Override
	           				public void call(final Object... args) {
	           					socket_connected = false;
	           					namesong_ok = context.getString(R.string.config_text_01) ;
	           					albumtitle = context.getString(R.string.config_text_02) ;
	           					artistname = context.getString(R.string.config_text_03) ;
	           					stop_stat = true;
	           					pause_stat = false;
	           					play_stat = false;
	           					album_url = "none";
	           					AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	           				}
	           			});
	            	} else {
	            			// Existing connection: stop goes out at once with no icon swap.
	            			msocket.mSocket.off("pushState");
	            			final String stop_str = "stop";
	            			msocket.attemptSend(stop_str);
                	
	            			msocket.mSocket.on("pushState", new Emitter.Listener() {
                		
	            				@Override
	            				public void call(Object... args) {
            		
	            					JSONObject reply = (JSONObject)args[0];
                				
	            					try {
                				
	            					if (reply.getString("status")!= null) {
	            						String status = reply.getString("status");
	            						if (status.compareTo("play")==0) {
	            							stop_stat = false;
	            							pause_stat = false;
	            							play_stat = true;
	            						}
	            						else if (status.compareTo("pause")==0) {
	            							stop_stat = false;
	            							pause_stat = true;
	            							play_stat = false;
	            						}
	            						else {
	            							stop_stat = true;
	            							pause_stat = false;
	            							play_stat = false;
	            						}
	            					}
	                				
	            					if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) {
	            						if (!reply.isNull("service") && (reply.getString("service").compareTo("youtube")==0 || reply.getString("albumart").substring(0, 4).compareTo("http")==0))	{
	            							album_url= reply.getString("albumart");
	            						}
	            						else {
	            							album_url= "http://"+ip_str+reply.getString("albumart");
	            						}	                                
	            					}
	                				
	            					if (!reply.isNull("uri") && reply.getString("uri").length()>4 && (reply.getString("uri").substring(0, 4).compareTo("http")==0 || reply.getString("uri").substring(0, 4).compareTo("rtsp")==0)) {
	            						isRadio = true;
	            					}
	            					else {
	            						isRadio = false;
	            					}
	                	        	
	            					if (!reply.isNull("title")) {
	            						namesong_ok = reply.getString("title");
	            					}
	            			
	            					if (!reply.isNull("duration")) {
	            						String duration_xx= reply.getString("duration");
	            					}
	                				
	            					if (!reply.isNull("album")) {
	            						albumtitle = reply.getString("album");
	            					}
	                			
	            					if (!reply.isNull("artist")) {
	            						artistname = reply.getString("artist");
	            					}
	                		
	                          
	            					}catch (JSONException e) {
	            						Log.e("log_tag", "Error on sending \""+ "getState" + "\" command: "+e);
	            						e.printStackTrace(); 
	            					}
	            					
	           						AppWidgetManager gm = AppWidgetManager.getInstance(context);
		            				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
		            	
		            				int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		            	
		            				onUpdate(context, gm, appWidgetIds);
            		
	            				} 
	            			});	            		
	            	}
	               }
			   } else 
			   { // Network offline
				// Offline stop presses are dropped the same way.
				socket_connected = false;
			   }
    		} else if (ACTION_WIDGET_NEXT.equals(strAction)) {

    			// Next request, the forward button's action while playing or paused. It sends
    			// next.
    			if (netCheckin(context)) {
    			
	            	String room_curr = pref.getString(PREFS_CURRENT, null);
	        	     
	        	    
	        	    
	        	    if (ip_str==null && room_curr!=null) {
	        	    	if 	(msocket!=null) {
	        	    		msocket.Close_volumio_ms();
		            		socket_connected = false;
	        	    	}
	        	    	socket_connected = false;
	        			if (pref.getString(PREFS_ROOM_STATUS, null) != null) {
	        				room_status = Integer.parseInt(pref.getString(PREFS_ROOM_STATUS, null));
	        			}
	    	            if (room_curr.compareTo("1") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP1, null);	              
	    	            }
	    	            else if (room_curr.compareTo("2") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP2, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	    	            else if (room_curr.compareTo("3") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP3, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            } 
	    	            else if (room_curr.compareTo("4") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP4, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	    	            else if (room_curr.compareTo("5") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP5, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	        	   } 
	        	    
	               if (ip_str!=null) {
	            		if (!socket_connected) {
	                		final String server_url = "http://"+ip_str+":3000";
	                		msocket = new Volumio_ms(server_url);
		            		msocket.mSocket.on("connect", new Emitter.Listener() {
		            	
		            			@Override
		            			public void call(final Object... args) {
		            				socket_connected = true;
		            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
			            			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
			            				
			            			int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		            				Handler uiHandler1 = new Handler(Looper.getMainLooper());
		                			uiHandler1.post(new Runnable(){
		                	        	
		                				@Override
		                				public void run(){
		                					// The optimistic icon depends on isRadio from the
		                					// previous reply. A stream keeps the stop icon,
		                					// anything else shows pause, and forward stays active.
		                					if (isRadio) {
		                						Picasso.with(context)
		        								.load(R.drawable.widg_ic_stop)
		        								.noFade()
		        								.resize(width_pl, width_pl)
		        								.centerCrop()
		        								.into(views, R.id.play, appWidgetIds);
		        							} else 
		        							{
		        								Picasso.with(context)
		        								.load(R.drawable.widg_ic_pause)
		        								.noFade()
		        								.resize(width_pl, width_pl)
		        								.centerCrop()
		        								.into(views, R.id.play, appWidgetIds);
		        							}
		        							Picasso.with(context)
		        							.load(R.drawable.widg_ic_fw)
		        							.noFade()
		        							.resize(width_pl, width_pl)
		        							.centerCrop()
		        							.into(views, R.id.fw, appWidgetIds);
		                					}
		                				});
		            				
		            			// next is sent only after connect. The reply's status decides the
		            			// final icons, so skipping while paused shows whatever state the
		            			// server reports.
		            			final String next_str = "next";
		            				msocket.attemptSend(next_str);	                	
		                			msocket.mSocket.off("pushState");
		                			msocket.mSocket.on("pushState", new Emitter.Listener() {		                		
		                				@Override
		                				public void call(Object... args) {
		                					JSONObject reply = (JSONObject)args[0];
		                					try {
		                				
		                					if (reply.getString("status")!= null) {
		                						String status = reply.getString("status");
		                						if (status.compareTo("play")==0) {
		                							stop_stat = false;
		                							pause_stat = false;
		                							play_stat = true;
		                						}
		                						else if (status.compareTo("pause")==0) {
		                							stop_stat = false;
		                							pause_stat = true;
		                							play_stat = false;
		                						}
		                						else {
		                							stop_stat = true;
		                							pause_stat = false;
		                							play_stat = false;
		                						}
		                					}
		                				
		                					if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) {
		                						if (!reply.isNull("service") && (reply.getString("service").compareTo("youtube")==0 || reply.getString("albumart").substring(0, 4).compareTo("http")==0))	{
		                							album_url= reply.getString("albumart");
		                						}
		                						else {
		                							album_url= "http://"+ip_str+reply.getString("albumart");
		                						}	                                
		                					}
		                				
		                					// isRadio is re-evaluated from the new track's uri.
		                					// Skipping from a stream to a local track switches the
		                					// play button back from stop to pause on the next
		                					// redraw.
		                					if (!reply.isNull("uri") && reply.getString("uri").length()>4 && (reply.getString("uri").substring(0, 4).compareTo("http")==0 || reply.getString("uri").substring(0, 4).compareTo("rtsp")==0)) {
		                						isRadio = true;
		                					}
		                					else {
		                						isRadio = false;
		                					}
		                	        	
		                					if (!reply.isNull("title")) {
		                						namesong_ok = reply.getString("title");
		                					}
		            			
		                					if (!reply.isNull("duration")) {
		                						String duration_xx= reply.getString("duration");
		                					}
		                				
		                					if (!reply.isNull("album")) {
		                						albumtitle = reply.getString("album");
		                					}
		                			
		                					if (!reply.isNull("artist")) {
		                						artistname = reply.getString("artist");
		                					}		                		
		                					}catch (JSONException e) {
		                						Log.e("log_tag", "Error on sending \""+ "getState" + "\" command: "+e);
		                						e.printStackTrace(); 
		                					}
		                	                					
		                					AppWidgetManager gm = AppWidgetManager.getInstance(context);
		            						ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
		            	
		            						int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		            	
		            						onUpdate(context, gm, appWidgetIds);		            		
		                				} 
		                			});
		            	}
	            		});
		            		// A disconnect during a skip only clears the flag.
		            		msocket.mSocket.on("disconnect", new Emitter.Listener() {
		                       
		            			@Override
		            			public void call(final Object... args) {
		            				socket_connected = false;
	    	            	
		            			}
	                	});  
	                 

	            		// Failures during a skip reset the widget to the configuration texts and
	            		// stopped state.
	            		msocket.mSocket.on("connect_error", new Emitter.Listener() {
	                
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	    
	            		msocket.mSocket.on("error", new Emitter.Listener() {
	    
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	            		msocket.mSocket.on("connect_timeout", new Emitter.Listener() {
	            	       
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	            		msocket.mSocket.on("reconnect_error", new Emitter.Listener() {
	              	        
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	           			msocket.mSocket.on("reconnect_failed", new Emitter.Listener() {
	                	        
	           				@Override
	           				public void call(final Object... args) {
	           					socket_connected = false;
	           					namesong_ok = context.getString(R.string.config_text_01) ;
	           					albumtitle = context.getString(R.string.config_text_02) ;
	           					artistname = context.getString(R.string.config_text_03) ;
	           					stop_stat = true;
	           					pause_stat = false;
	           					play_stat = false;
	           					album_url = "none";
	           					AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	           				}
	           			});
	            	} else {
	            			// Existing connection: next goes out at once, and the redraw follows
	            			// the pushState reply.
	            			msocket.mSocket.off("pushState");
	            			final String next_str = "next";
			            	msocket.attemptSend(next_str);
                	
	            			msocket.mSocket.on("pushState", new Emitter.Listener() {
                		
	            				@Override
	            				public void call(Object... args) {
            		
	            					JSONObject reply = (JSONObject)args[0];
                				
	            					try {
                				
	            					if (reply.getString("status")!= null) {
	            						String status = reply.getString("status");
	            						if (status.compareTo("play")==0) {
	            							stop_stat = false;
	            							pause_stat = false;
	            							play_stat = true;
	            						}
	            						else if (status.compareTo("pause")==0) {
	            							stop_stat = false;
	            							pause_stat = true;
	            							play_stat = false;
	            						}
	            						else {
	            							stop_stat = true;
	            							pause_stat = false;
	            							play_stat = false;
	            						}
	            					}
	                				
	            					if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) {
	            						if (!reply.isNull("service") && (reply.getString("service").compareTo("youtube")==0 || reply.getString("albumart").substring(0, 4).compareTo("http")==0))	{
	            							album_url= reply.getString("albumart");
	            						}
	            						else {
	            							album_url= "http://"+ip_str+reply.getString("albumart");
	            						}	                                
	            					}
	                				
	            					if (!reply.isNull("uri") && reply.getString("uri").length()>4 && (reply.getString("uri").substring(0, 4).compareTo("http")==0 || reply.getString("uri").substring(0, 4).compareTo("rtsp")==0)) {
	            						isRadio = true;
	            					}
	            					else {
	            						isRadio = false;
	            					}
	                	        	
	            					if (!reply.isNull("title")) {
	            						namesong_ok = reply.getString("title");
	            					}
	            			
	            					if (!reply.isNull("duration")) {
	            						String duration_xx= reply.getString("duration");
	            					}
	                				
	            					if (!reply.isNull("album")) {
	            						albumtitle = reply.getString("album");
	            					}
	                			
	            					if (!reply.isNull("artist")) {
	            						artistname = reply.getString("artist");
	            					}		                		
		                          
	            					}catch (JSONException e) {
	            						Log.e("log_tag", "Error on sending \""+ "getState" + "\" command: "+e);
	            						e.printStackTrace(); 
	            					}
	            					AppWidgetManager gm = AppWidgetManager.getInstance(context);
		            				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
		            	
		            				int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		            	
		            				onUpdate(context, gm, appWidgetIds);
            		
	            				} 
	            			});	            		
	            	}
	               }
			   } else 
			   { // Network offline
				// Offline skip presses only clear the flag.
				socket_connected = false;
			   }
    		} else if (!AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(strAction) && !AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(strAction)) 
    		{
    		  // ACTION_WIDGET_NONE arrives from the greyed forward button while stopped. Like the
    		  // screen-on broadcast below, it only asks the server for its state with getState and
    		  // redraws from the reply.
    		  if (ACTION_WIDGET_NONE.equals(strAction)) {
    			if (netCheckin(context)) {
	            	String room_curr = pref.getString(PREFS_CURRENT, null);
	        	     
	        	    
	        	    
	        	    // Address lookup as in the control branches; it runs only while ip_str is
	        	    // unknown.
	        	    if (ip_str==null && room_curr!=null) {
	        	    	if 	(msocket!=null) {
	        	    		msocket.Close_volumio_ms();
		            		socket_connected = false;
	        	    	}
	        	    	socket_connected = false;
	        			if (pref.getString(PREFS_ROOM_STATUS, null) != null) {
	        				room_status = Integer.parseInt(pref.getString(PREFS_ROOM_STATUS, null));
	        			}
	    	            if (room_curr.compareTo("1") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP1, null);	              
	    	            }
	    	            else if (room_curr.compareTo("2") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP2, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	    	            else if (room_curr.compareTo("3") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP3, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            } 
	    	            else if (room_curr.compareTo("4") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP4, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	    	            else if (room_curr.compareTo("5") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP5, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	        	   } 
	        	    
	               if (ip_str!=null) {
	            	   // On a fresh connection getState is sent from the connect listener; on an
	            	   // existing one it is sent immediately below.
	            	   if (!socket_connected) {
	            		   	final String server_url = "http://"+ip_str+":3000";
	               			msocket = new Volumio_ms(server_url);
		            		msocket.mSocket.on("connect", new Emitter.Listener() {
		            	
		            			@Override
		            			public void call(final Object... args) {
		            				socket_connected = true;
		            		
		            				final String getState = "getState";
		            				msocket.attemptSend(getState);
		                	
		                			msocket.mSocket.off("pushState");
		                			msocket.mSocket.on("pushState", new Emitter.Listener() {
		                		
		                				@Override
		                				public void call(Object... args) {
		            		
		                					JSONObject reply = (JSONObject)args[0];
		                				
		                					try {
		                				
		                					// The reply updates the flags, so a server that
		                					// started playing elsewhere is reflected on the widget
		                					// after this request.
		                					if (reply.getString("status")!= null) {
		                						String status = reply.getString("status");
		                						if (status.compareTo("play")==0) {
		                							stop_stat = false;
		                							pause_stat = false;
		                							play_stat = true;
		                						}
		                						else if (status.compareTo("pause")==0) {
		                							stop_stat = false;
		                							pause_stat = true;
		                							play_stat = false;
		                						}
		                						else {
		                							stop_stat = true;
		                							pause_stat = false;
		                							play_stat = false;
		                						}
		                					}
		                				
		                					if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) {
		                						if (!reply.isNull("service") && (reply.getString("service").compareTo("youtube")==0 || reply.getString("albumart").substring(0, 4).compareTo("http")==0))	{
		                							album_url= reply.getString("albumart");
		                						}
		                						else {
		                							album_url= "http://"+ip_str+reply.getString("albumart");
		                						}	                                
		                					}
		                				
		                					if (!reply.isNull("uri") && reply.getString("uri").length()>4 && (reply.getString("uri").substring(0, 4).compareTo("http")==0 || reply.getString("uri").substring(0, 4).compareTo("rtsp")==0)) {
		                						isRadio = true;
		                					}
		                					else {
		                						isRadio = false;
		                					}
		                	        	
		                					if (!reply.isNull("title")) {
		                						namesong_ok = reply.getString("title");
		                					}
		            			
		                					if (!reply.isNull("duration")) {
		                						String duration_xx= reply.getString("duration");
		                					}
		                				
		                					if (!reply.isNull("album")) {
		                						albumtitle = reply.getString("album");
		                					}
		                			
		                					if (!reply.isNull("artist")) {
		                						artistname = reply.getString("artist");
		                					}
		                		
		                          
		                					}catch (JSONException e) {
		                						Log.e("log_tag", "Error on sending \""+ "getState" + "\" command: "+e);
		                						e.printStackTrace(); 
		                					}
		            		
		                					AppWidgetManager gm = AppWidgetManager.getInstance(context);
				            				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
				            	
				            				int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
				            	
				            				onUpdate(context, gm, appWidgetIds);
		            		
		                				} 
		                			});
		            	}
	            		});
	             		// Disconnects only clear the flag; the next state request opens a new
	             		// socket.
	             		msocket.mSocket.on("disconnect", new Emitter.Listener() {

	             			@Override
	             			public void call(final Object... args) {
	             				socket_connected = false;
	             			}
	             		});  
	                 

	            		// Failures while refreshing show the configuration texts, just as in the
	            		// control branches.
	            		msocket.mSocket.on("connect_error", new Emitter.Listener() {
	                
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	    
	            		msocket.mSocket.on("error", new Emitter.Listener() {
	    
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	            		msocket.mSocket.on("connect_timeout", new Emitter.Listener() {
             	       
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	            		msocket.mSocket.on("reconnect_error", new Emitter.Listener() {
                	        
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	           			msocket.mSocket.on("reconnect_failed", new Emitter.Listener() {
	                	        
	           				@Override
	           				public void call(final Object... args) {
	           					socket_connected = false;
	           					namesong_ok = context.getString(R.string.config_text_01) ;
	           					albumtitle = context.getString(R.string.config_text_02) ;
	           					artistname = context.getString(R.string.config_text_03) ;
	           					stop_stat = true;
	           					pause_stat = false;
	           					play_stat = false;
	           					album_url = "none";
	           					AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	           				}
	           			});
	            	} else {
	            			// Existing connection: getState is sent directly and the reply redraws
	            			// the widget.
	            			msocket.mSocket.off("pushState");
	            			final String getState = "getState";
	            			msocket.attemptSend(getState);
                	
	            			msocket.mSocket.on("pushState", new Emitter.Listener() {
                		
	            				@Override
	            				public void call(Object... args) {
            		
	            					JSONObject reply = (JSONObject)args[0];
                				
	            					try {
                				
	            					if (reply.getString("status")!= null) {
	            						String status = reply.getString("status");
	            						if (status.compareTo("play")==0) {
	            							stop_stat = false;
	            							pause_stat = false;
	            							play_stat = true;
	            						}
	            						else if (status.compareTo("pause")==0) {
	            							stop_stat = false;
	            							pause_stat = true;
	            							play_stat = false;
	            						}
	            						else {
	            							stop_stat = true;
	            							pause_stat = false;
	            							play_stat = false;
	            						}
	            					}
	                				
	            					if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) {
	            						if (!reply.isNull("service") && (reply.getString("service").compareTo("youtube")==0 || reply.getString("albumart").substring(0, 4).compareTo("http")==0))	{
	            							album_url= reply.getString("albumart");
	            						}
	            						else {
	            							album_url= "http://"+ip_str+reply.getString("albumart");
	            						}	                                
	            					}
	                				
	            					if (!reply.isNull("uri") && reply.getString("uri").length()>4 && (reply.getString("uri").substring(0, 4).compareTo("http")==0 || reply.getString("uri").substring(0, 4).compareTo("rtsp")==0)) {
	            						isRadio = true;
	            					}
	            					else {
	            						isRadio = false;
	            					}
	                	        	
	            					if (!reply.isNull("title")) {
	            						namesong_ok = reply.getString("title");
	            					}
	            			
	            					if (!reply.isNull("duration")) {
	            						String duration_xx= reply.getString("duration");
	            					}
	                				
	            					if (!reply.isNull("album")) {
	            						albumtitle = reply.getString("album");
	            					}
	                			
	            					if (!reply.isNull("artist")) {
	            						artistname = reply.getString("artist");
	            					}
	                		
	                          
	            					}catch (JSONException e) {
	            						Log.e("log_tag", "Error on sending \""+ "getState" + "\" command: "+e);
	            						e.printStackTrace(); 
	            					}
	            		
	            					AppWidgetManager gm = AppWidgetManager.getInstance(context);
		            				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
		            	
		            				int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		            	
		            				onUpdate(context, gm, appWidgetIds);
            		
	            				} 
	            			});
	            	}
	               }
			    }
    		  } else if ("android.intent.action.SCREEN_ON".equals(strAction)) {
				// Screen turned on, received through the registration in onEnabled. The widget
				// re-reads the server state so it is current when the home screen is visible. With
				// Wi-Fi down nothing happens.
				if (netCheckin(context)) {
					String room_curr = pref.getString(PREFS_CURRENT, null);
	        	     
	        	    
	        	    
	        	    // Address lookup only when no address is known on this instance.
	        	    if (ip_str==null && room_curr!=null) {
	        	    	if 	(msocket!=null) {
	        	    		msocket.Close_volumio_ms();
		            		socket_connected = false;
	        	    	}
	        	    	socket_connected = false;
	        			if (pref.getString(PREFS_ROOM_STATUS, null) != null) {
	        				room_status = Integer.parseInt(pref.getString(PREFS_ROOM_STATUS, null));
	        			}
	    	            if (room_curr.compareTo("1") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP1, null);	              
	    	            }
	    	            else if (room_curr.compareTo("2") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP2, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	    	            else if (room_curr.compareTo("3") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP3, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            } 
	    	            else if (room_curr.compareTo("4") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP4, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	    	            else if (room_curr.compareTo("5") == 0) {
	    	            	ip_str = pref.getString(PREFS_IP5, null);
	    	            	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 		ip_str = pref.getString(PREFS_IP1, null);
	    	            	}
	    	            }
	        	   } 
	        	    
	               if (ip_str!=null) {
	            	   // A fresh socket requests the state from its connect listener, as in the
	            	   // NONE branch.
	            	   if (!socket_connected) {
	            		   	final String server_url = "http://"+ip_str+":3000";
	               			if (msocket!=null) {
	               				msocket.Close_volumio_ms();
	               			}
	               			msocket = new Volumio_ms(server_url);
		            		msocket.mSocket.on("connect", new Emitter.Listener() {
		            	
		            			@Override
		            			public void call(final Object... args) {
		            				socket_connected = true;
		            		
		            				final String getState = "getState";
		            				msocket.attemptSend(getState);
		                	
		                			msocket.mSocket.off("pushState");
		                			msocket.mSocket.on("pushState", new Emitter.Listener() {
		                		
		                				@Override
		                				public void call(Object... args) {
		            		
		                					JSONObject reply = (JSONObject)args[0];
		                				
		                					try {
		                				
		                					if (reply.getString("status")!= null) {
		                						String status = reply.getString("status");
		                						if (status.compareTo("play")==0) {
		                							stop_stat = false;
		                							pause_stat = false;
		                							play_stat = true;
		                						}
		                						else if (status.compareTo("pause")==0) {
		                							stop_stat = false;
		                							pause_stat = true;
		                							play_stat = false;
		                						}
		                						else {
		                							stop_stat = true;
		                							pause_stat = false;
		                							play_stat = false;
		                						}
		                					}
		                				
		                					if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) {
		                						if (!reply.isNull("service") && (reply.getString("service").compareTo("youtube")==0 || reply.getString("albumart").substring(0, 4).compareTo("http")==0))	{
		                							album_url= reply.getString("albumart");
		                						}
		                						else {
		                							album_url= "http://"+ip_str+reply.getString("albumart");
		                						}	                                
		                					}
		                				
		                					if (!reply.isNull("uri") && reply.getString("uri").length()>4 && (reply.getString("uri").substring(0, 4).compareTo("http")==0 || reply.getString("uri").substring(0, 4).compareTo("rtsp")==0)) {
		                						isRadio = true;
		                					}
		                					else {
		                						isRadio = false;
		                					}
		                	        	
		                					if (!reply.isNull("title")) {
		                						namesong_ok = reply.getString("title");
		                					}
		            			
		                					if (!reply.isNull("duration")) {
		                						String duration_xx= reply.getString("duration");
		                					}
		                				
		                					if (!reply.isNull("album")) {
		                						albumtitle = reply.getString("album");
		                					}
		                			
		                					if (!reply.isNull("artist")) {
		                						artistname = reply.getString("artist");
		                					}
		                		
		                          
		                					}catch (JSONException e) {
		                						Log.e("log_tag", "Error on sending \""+ "getState" + "\" command: "+e);
		                						e.printStackTrace(); 
		                					}
		            		
		                					AppWidgetManager gm = AppWidgetManager.getInstance(context);
				            				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
				            	
				            				int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
				            	
				            				onUpdate(context, gm, appWidgetIds);
		            		
		                				} 
		                			});
		            	}
	            		});
	             		msocket.mSocket.on("disconnect", new Emitter.Listener() {

	             			@Override
	             			public void call(final Object... args) {
	             				socket_connected = false;
	             			}
	             		});  
	                 

	            		// Failures after screen-on reset the widget to the configuration texts.
	            		msocket.mSocket.on("connect_error", new Emitter.Listener() {
	                
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	    
	            		msocket.mSocket.on("error", new Emitter.Listener() {
	    
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	            		msocket.mSocket.on("connect_timeout", new Emitter.Listener() {
                	       
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	            		msocket.mSocket.on("reconnect_error", new Emitter.Listener() {
	                	        
	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	                	}); 
	           			msocket.mSocket.on("reconnect_failed", new Emitter.Listener() {
	                	        
	           				@Override
	           				public void call(final Object... args) {
	           					socket_connected = false;
	           					namesong_ok = context.getString(R.string.config_text_01) ;
	           					albumtitle = context.getString(R.string.config_text_02) ;
	           					artistname = context.getString(R.string.config_text_03) ;
	           					stop_stat = true;
	           					pause_stat = false;
	           					play_stat = false;
	           					album_url = "none";
	           					AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	           				}
	           			});
	            	} else {
	            			// Existing connection: getState is sent at once.
	            			msocket.mSocket.off("pushState");
	            			final String getState = "getState";
	            			msocket.attemptSend(getState);
                	
	            			msocket.mSocket.on("pushState", new Emitter.Listener() {
                		
	            				@Override
	            				public void call(Object... args) {
            		
	            					JSONObject reply = (JSONObject)args[0];
                				
	            					try {
                				
	            					if (reply.getString("status")!= null) {
	            						String status = reply.getString("status");
	            						if (status.compareTo("play")==0) {
	            							stop_stat = false;
	            							pause_stat = false;
	            							play_stat = true;
	            						}
	            						else if (status.compareTo("pause")==0) {
	            							stop_stat = false;
	            							pause_stat = true;
	            							play_stat = false;
	            						}
	            						else {
	            							stop_stat = true;
	            							pause_stat = false;
	            							play_stat = false;
	            						}
	            					}
	                				
	            					if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) {
	            						if (!reply.isNull("service") && (reply.getString("service").compareTo("youtube")==0 || reply.getString("albumart").substring(0, 4).compareTo("http")==0))	{
	            							album_url= reply.getString("albumart");
	            						}
	            						else {
	            							album_url= "http://"+ip_str+reply.getString("albumart");
	            						}	                                
	            					}
	                				
	            					if (!reply.isNull("uri") && reply.getString("uri").length()>4 && (reply.getString("uri").substring(0, 4).compareTo("http")==0 || reply.getString("uri").substring(0, 4).compareTo("rtsp")==0)) {
	            						isRadio = true;
	            					}
	            					else {
	            						isRadio = false;
	            					}
	                	        	
	            					if (!reply.isNull("title")) {
	            						namesong_ok = reply.getString("title");
	            					}
	            			
	            					if (!reply.isNull("duration")) {
	            						String duration_xx= reply.getString("duration");
	            					}
	                				
	            					if (!reply.isNull("album")) {
	            						albumtitle = reply.getString("album");
	            					}
	                			
	            					if (!reply.isNull("artist")) {
	            						artistname = reply.getString("artist");
	            					}
	                		
	                          
	            					}catch (JSONException e) {
	            						Log.e("log_tag", "Error on sending \""+ "getState" + "\" command: "+e);
	            						e.printStackTrace(); 
	            					}
	            		
	            					AppWidgetManager gm = AppWidgetManager.getInstance(context);
		            				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
		            	
		            				int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		            	
		            				onUpdate(context, gm, appWidgetIds);
            		
	            				} 
	            			});
	            	}
	               }
				}
			  }
    		} else if (netCheckin(context)) {
    			// Widget update or enable request while online: reconnect and refresh
    			onenabled_started = true;
    			// onEnabled repeats the whole setup. It closes msocket, registers the Wi-Fi and
    			// screen-on receivers again, and, when a room address is known, opens a new
    			// connection that sends getState.
    			onEnabled(context);
    		} else {
    			// Update or enable requests without Wi-Fi only clear the flag. For update
    			// broadcasts that carry widget ids, super.onReceive has already run onUpdate.
    			socket_connected = false;
    		}
	    } else {
	    	// A broadcast without an action is handled as a full re-enable.
	    	onenabled_started = true;
	    	onEnabled(context);
	    }
	  }
	  
	  /**
	   * Sets the widget up from scratch. It sizes images from the display, closes any socket,
	   * registers this instance for Wi-Fi supplicant and screen-on broadcasts, resolves the room
	   * address and connects to request the state. Every outcome ends in onUpdate, either from the
	   * pushState listener or directly with the configuration texts when no room, no address or no
	   * Wi-Fi is available. The framework calls it for the first placed widget, and onReceive
	   * calls it for null, update and enable actions.
	   */
	  @Override
	  public void onEnabled(Context context) {
		  
		  pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		  String room_curr = pref.getString(PREFS_CURRENT, null);
		  
		  // Get screen size for the image dimensions
		    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	        // Metrics of the default display, in pixels, give the image sizes.
	        Display display = wm.getDefaultDisplay();
	        DisplayMetrics metrics = new DisplayMetrics();
	        display.getMetrics(metrics);
	        int width_full = metrics.widthPixels;
	        int height = metrics.heightPixels;
	        if (height < width) { width = height;}
	        // Image sizes are fractions of the screen width. On a 1080-pixel-wide display the
	        // album edge is 1080/7 = 154 after integer division, and the button icons are 1080/9 =
	        // 120.
	        width = width_full/7;
	        width_pl = width_full/9;
		  
		  // Any earlier socket is closed before a new one can be created below, and the flag is
		  // cleared unconditionally.
		  if (msocket!=null) {
			  msocket.Close_volumio_ms();
			  socket_connected = false;
		  }
		  socket_connected = false;
		  
		  // Registers this instance, through the application context, for Wi-Fi supplicant changes
		  // and then for screen-on. Screen-on can only be received by a runtime registration.
		  unregisterReceiver(context);
		  registered_receiver = this;
		  IntentFilter intentFilter = new IntentFilter();
		    intentFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");	
		    (context.getApplicationContext()).registerReceiver(this, intentFilter);
		    
		    IntentFilter intentFilter03 = new IntentFilter();
	        intentFilter03.addAction(Intent.ACTION_SCREEN_ON);
	        (context.getApplicationContext()).registerReceiver(this, intentFilter03); 
		  
	            if (room_curr==null) {
	            	// No room configured: the widget shows the configuration texts with a stopped
	            	// player and no album art, and is redrawn immediately.
	            	if 	(msocket!=null) {
	            		msocket.Close_volumio_ms();
	            		socket_connected = false;
	        	    }
	            	socket_connected = false;
            	
	            	namesong_ok = context.getString(R.string.config_text_01) ;
	            	albumtitle = context.getString(R.string.config_text_02) ;
	            	artistname = context.getString(R.string.config_text_03) ;
	            	stop_stat = true;
	            	pause_stat = false;
	            	play_stat = false;
	            	album_url = "none";
	       		    
              
	           	    AppWidgetManager gm = AppWidgetManager.getInstance(context);
	           	    ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
                
	           	    int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
                
	           	    onUpdate(context, gm, appWidgetIds);
	            }
	            else if (ip_str==null && room_curr!=null) {
	        	    // Room lookup as in onReceive, run only when no address is known yet.
	        	    // Afterwards the resolved address and the room are saved.
	        	    if 	(msocket!=null) {
	        	    	msocket.Close_volumio_ms();
		            	socket_connected = false;
	        	    }
	        	    socket_connected = false;
	        	    if (pref.getString(PREFS_ROOM_STATUS, null) != null) {
	    				room_status = Integer.parseInt(pref.getString(PREFS_ROOM_STATUS, null));
	    			}
	                if (room_curr.compareTo("1") == 0) {
	                	ip_str = pref.getString(PREFS_IP1, null);	              
	                }
	                else if (room_curr.compareTo("2") == 0) {
	                	ip_str = pref.getString(PREFS_IP2, null);
	                	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 	ip_str = pref.getString(PREFS_IP1, null);
	    	            }
	                }
	                else if (room_curr.compareTo("3") == 0) {
	                	ip_str = pref.getString(PREFS_IP3, null);
	                	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 	ip_str = pref.getString(PREFS_IP1, null);
	    	            }
	                } 
	                else if (room_curr.compareTo("4") == 0) {
	                	ip_str = pref.getString(PREFS_IP4, null);
	                	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 	ip_str = pref.getString(PREFS_IP1, null);
	    	            }
	                }
	                else if (room_curr.compareTo("5") == 0) {
	                	ip_str = pref.getString(PREFS_IP5, null);
	                	if (ip_str==null && pref.getString(PREFS_IP1, null)!=null) {
	    	        	 	ip_str = pref.getString(PREFS_IP1, null);
	    	            }
	                }
	               
	               // PREFS_ROOM_STATUS is overwritten with the room string itself. Room "3" stores
	               // "3", which the next lookup parses into room_status 3.
	               String room_status_str = ""; 
	               room_status_str = room_curr;
	               
	               SharedPreferences.Editor editor_name = pref.edit();
	               // ip_str may still be null here, for example with room "6" or no stored
	               // addresses. putString with null removes the key.
	               editor_name.putString(PREFS_IP_CURRENT, ip_str); 
	               editor_name.putString(PREFS_ROOM_STATUS, room_status_str);
	               // commit writes synchronously and returns only after the file is saved, so the
	               // values are in place before the connection below starts.
	               editor_name.commit();
	           }

	            // A connection is attempted only with Wi-Fi up; otherwise the offline texts are
	            // shown.
	            if (netCheckin(context)) { // Network online
	    		    
		            if (ip_str!=null) {
		            	// socket_connected was cleared at the start of this method, so a new
		            	// socket is normally created here.
		            	if (!socket_connected) {
		            		final String server_url = "http://"+ip_str+":3000";
	               			msocket = new Volumio_ms(server_url);
		            		// Connect sends getState and attaches the pushState listener that
		            		// fills the fields and redraws. The failure listeners below reset the
		            		// widget to the configuration texts.
		            		msocket.mSocket.on("connect", new Emitter.Listener() {
		            	
		            			@Override
		            			public void call(final Object... args) {
		            				socket_connected = true;
		            				msocket.mSocket.off("pushState");
		            		
		            				final String getState = "getState";
		            				msocket.attemptSend(getState);
		                	
		                			msocket.mSocket.on("pushState", new Emitter.Listener() {
		                		
		                				@Override
		                				public void call(Object... args) {
		            		
		                					JSONObject reply = (JSONObject)args[0];
		                				
		                					try {
		                				
		                					if (reply.getString("status")!= null) {
		                						String status = reply.getString("status");
		                						if (status.compareTo("play")==0) {
		                							stop_stat = false;
		                							pause_stat = false;
		                							play_stat = true;
		                						}
		                						else if (status.compareTo("pause")==0) {
		                							stop_stat = false;
		                							pause_stat = true;
		                							play_stat = false;
		                						}
		                						else {
		                							stop_stat = true;
		                							pause_stat = false;
		                							play_stat = false;
		                						}
		                					}
		                				
		                					if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) {
		                						if (!reply.isNull("service") && (reply.getString("service").compareTo("youtube")==0 || reply.getString("albumart").substring(0, 4).compareTo("http")==0))	{
		                							album_url= reply.getString("albumart");
		                						}
		                						else {
		                							album_url= "http://"+ip_str+reply.getString("albumart");
		                						}	                                
		                					}
		                				
		                					if (!reply.isNull("uri") && reply.getString("uri").length()>4 && (reply.getString("uri").substring(0, 4).compareTo("http")==0 || reply.getString("uri").substring(0, 4).compareTo("rtsp")==0)) {
		                						isRadio = true;
		                					}
		                					else {
		                						isRadio = false;
		                					}
		                	        	
		                					if (!reply.isNull("title")) {
		                						namesong_ok = reply.getString("title");
		                					}
		            			
		                					if (!reply.isNull("duration")) {
		                						String duration_xx= reply.getString("duration");
		                					}
		                				
		                					if (!reply.isNull("album")) {
		                						albumtitle = reply.getString("album");
		                					}
		                			
		                					if (!reply.isNull("artist")) {
		                						artistname = reply.getString("artist");
		                					}
		                		
		                          
		                					}catch (JSONException e) {
		                						Log.e("log_tag", "Error on sending \""+ "getState" + "\" command: "+e);
		                						e.printStackTrace(); 
		                					}
		            		
		                					AppWidgetManager gm = AppWidgetManager.getInstance(context);
		                					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
		                
		                					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		                
		                					onUpdate(context, gm, appWidgetIds);
		            		
		                				} 
		                			});
		            	}
	            		});
	             		// A disconnect only clears the flag; the next action or screen-on opens a
	             		// new socket.
	             		msocket.mSocket.on("disconnect", new Emitter.Listener() {

	             			@Override
	             			public void call(final Object... args) {
	             				socket_connected = false;
	             			}
	             		});
	            		msocket.mSocket.on("connect_error", new Emitter.Listener() {

	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	            		});
	            		msocket.mSocket.on("error", new Emitter.Listener() {

	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	            		});
	            		msocket.mSocket.on("connect_timeout", new Emitter.Listener() {

	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	            		});
	            		msocket.mSocket.on("reconnect_error", new Emitter.Listener() {

	            			@Override
	            			public void call(final Object... args) {
	            				socket_connected = false;
	            				namesong_ok = context.getString(R.string.config_text_01) ;
	            				albumtitle = context.getString(R.string.config_text_02) ;
	            				artistname = context.getString(R.string.config_text_03) ;
	            				stop_stat = true;
	            				pause_stat = false;
	            				play_stat = false;
	            				album_url = "none";
	            				AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	            		});
	           			msocket.mSocket.on("reconnect_failed", new Emitter.Listener() {

	           				@Override
	           				public void call(final Object... args) {
	           					socket_connected = false;
	           					namesong_ok = context.getString(R.string.config_text_01) ;
	           					albumtitle = context.getString(R.string.config_text_02) ;
	           					artistname = context.getString(R.string.config_text_03) ;
	           					stop_stat = true;
	           					pause_stat = false;
	           					play_stat = false;
	           					album_url = "none";
	           					AppWidgetManager gm = AppWidgetManager.getInstance(context);
            					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
            					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
            					onUpdate(context, gm, appWidgetIds);
	            			}
	            		});
	            	}
	            	else {   
		            	// Reached only if a connect listener set the flag while this method ran.
		            	// The state request is then sent on the existing socket.
		            	msocket.mSocket.off("pushState");
		            	final String getState = "getState";
		            	msocket.attemptSend(getState);
            	
		            	msocket.mSocket.on("pushState", new Emitter.Listener() {
            		
		            		@Override
		            		public void call(Object... args) {
        		
		            			JSONObject reply = (JSONObject)args[0];
            				
		            			try {
            				
		            				if (reply.getString("status")!= null) {
		            					String status = reply.getString("status");
		            					if (status.compareTo("play")==0) {
		            						stop_stat = false;
		            						pause_stat = false;
		            						play_stat = true;
		            					}
		            					else if (status.compareTo("pause")==0) {
		            						stop_stat = false;
		            						pause_stat = true;
		            						play_stat = false;
		            					}
		            					else {
		            						stop_stat = true;
		            						pause_stat = false;
		            						play_stat = false;
		            					}
		            				}
		            				
		            				if (!reply.isNull("albumart") && reply.getString("albumart").length()>4) {
		            					if (!reply.isNull("service") && (reply.getString("service").compareTo("youtube")==0 || reply.getString("albumart").substring(0, 4).compareTo("http")==0))	{
		            						album_url= reply.getString("albumart");
		            					}
		            					else {
		            						album_url= "http://"+ip_str+reply.getString("albumart");
		            					}	                                
		            				}
		            				
		            				if (!reply.isNull("uri") && reply.getString("uri").length()>4 && (reply.getString("uri").substring(0, 4).compareTo("http")==0 || reply.getString("uri").substring(0, 4).compareTo("rtsp")==0)) {
		            					isRadio = true;
		            				}
		            				else {
		            					isRadio = false;
		            				}
		            				if (!reply.isNull("title")) {
		            					namesong_ok = reply.getString("title");
		            				}
		            			
		            				if (!reply.isNull("duration")) {
		            					String duration_xx= reply.getString("duration");
		            				}
		            				
		            				if (!reply.isNull("album")) {
		            					albumtitle = reply.getString("album");
		            				}
		            			
		            				if (!reply.isNull("artist")) {
		            					artistname = reply.getString("artist");
		            				}
		            		
		                          
		            			}catch (JSONException e) {
		            				Log.e("log_tag", "Error on sending \""+ "getState" + "\" command: "+e);
		            				e.printStackTrace(); 
		            			}
		            		
		            			AppWidgetManager gm = AppWidgetManager.getInstance(context);
		            			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
		            	
		            			int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
		            	
		            			onUpdate(context, gm, appWidgetIds);
            		
		            		} 
		            	});		            	
	            	}
		            }
		            else {
		            	// Wi-Fi is up but no address was resolved: the widget gets the same
		            	// offline presentation of configuration texts, stopped player and logo.
		            	socket_connected = false;
		            	namesong_ok = context.getString(R.string.config_text_01) ;
		            	albumtitle = context.getString(R.string.config_text_02) ;
		            	artistname = context.getString(R.string.config_text_03) ;
		            	stop_stat = true;
		            	pause_stat = false;
		            	play_stat = false;
		            	album_url = "none";
		            	AppWidgetManager gm = AppWidgetManager.getInstance(context);
		            	ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
	            	
		            	int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
	            	
		            	onUpdate(context, gm, appWidgetIds);
		            }
	            }
	            else { // Network offline
	            	// Wi-Fi down: offline presentation with configuration texts, stopped player
	            	// and logo.
	            	socket_connected = false;
	            	namesong_ok = context.getString(R.string.config_text_01) ;
	            	albumtitle = context.getString(R.string.config_text_02) ;
	            	artistname = context.getString(R.string.config_text_03) ;
	            	stop_stat = true;
	            	pause_stat = false;
	            	play_stat = false;
	            	album_url = "none";
	            	AppWidgetManager gm = AppWidgetManager.getInstance(context);
					ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Sound_Home_WidgetProvider.class.getName());
            	
					int[] appWidgetIds = gm.getAppWidgetIds(thisAppWidget);
            	
					onUpdate(context, gm, appWidgetIds);
				}
	  }
	  
	  /**
	   * Removing any widget closes the shared socket and clears the flag. ip_str is kept, so
	   * remaining widgets reconnect to the same address on their next action.
	   */
	  @Override
	  public void onDeleted(Context context, int[] appWidgetIds) {
		  if 	(msocket!=null) {
			  msocket.Close_volumio_ms();
	    		socket_connected = false;
		  }
		  onenabled_started = false;
		  super.onDeleted(context, appWidgetIds);
	  }
	  
	  /**
	   * When the last widget is removed, the socket is closed before the standard disable handling
	   * runs.
	   */
	  @Override
	  public void onDisabled (Context context) {
		  if 	(msocket!=null) {
			  msocket.Close_volumio_ms();
	    		socket_connected = false;
		  }
		  unregisterReceiver(context);
		  super.onDisabled(context);
	  }

	  /** Unregisters the instance registered for Wi-Fi and screen-on changes, if there is one. */
	  private static void unregisterReceiver(Context context) {
		  if (registered_receiver!=null) {
			  try {
				  (context.getApplicationContext()).unregisterReceiver(registered_receiver);
			  } catch (IllegalArgumentException e) {
				  Log.d("log_tag", "Widget receiver not registered");
			  }
			  registered_receiver = null;
		  }
	  }
      
      /**
       * Reports whether Wi-Fi is usable: ConnectivityManager says Wi-Fi is connected, or the
       * supplicant's detailed state is still obtaining an IP address. Mobile data is not
       * considered, so without Wi-Fi the widget treats the phone as offline. Any exception yields
       * false.
       */
      private boolean netCheckin(Context context) {
          
        boolean wifiOK = false;
        try {
          final WifiManager m = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
          final SupplicantState s = m.getConnectionInfo().getSupplicantState();
          
          // getDetailedStateOf maps the supplicant state to a NetworkInfo.DetailedState, so a
          // supplicant in the address-acquisition stage maps to OBTAINING_IPADDR.
          final NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(s);
          ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
          // getNetworkInfo for TYPE_WIFI may return null on devices without Wi-Fi. isConnected
          // then throws, and the catch returns false.
          NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
          // Wi-Fi counts as available when connected or still obtaining an IP address
          wifiOK = mWifi.isConnected() || NetworkInfo.DetailedState.OBTAINING_IPADDR.equals(state);
            
        } catch (Exception x) {
          
          wifiOK = false;
        }
        return wifiOK;

      }
      
      /**
       * Builds a per-widget preferences file name from the package name and widget id: id 7 gives
       * the package name followed by _PREFS_NAME_7.
       */
      public static String getSharedPreferencesNameForAppWidget(Context context, int appWidgetId) 
   	{
   		return context.getPackageName()+"_PREFS_NAME_"+appWidgetId;
   	}
   	/**
   	 * Opens that per-widget file with MODE_PRIVATE. The name comes from
   	 * getSharedPreferencesNameForAppWidget, so both methods must change together.
   	 */
   	public static SharedPreferences getSharedPreferencesForAppWidget(Context context, int appWidgetId) 
   	{
   		return context.getSharedPreferences(getSharedPreferencesNameForAppWidget(context, appWidgetId), Context.MODE_PRIVATE);
   	}
	}
