/*
 * Shows a fixed four-row settings menu, where each row opens its own options screen. The player
 * address comes from the "ip" extra unless a stored room number selects one of five saved
 * addresses. A socket.io connection on port 3000 is opened when the network is up, and again in
 * onResume if it has not reported connect. The volume keys change a local level that pushState
 * replies keep in step, and onStop and onDestroy close the socket.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings_all_Playback extends Activity{
	

	public static final String PREFS_NAME = "MyPrefsFile";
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
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	
	/**
	 * Holds the current room as a string "1" to "5", which chooses the numbered IP and name keys
	 * read in onCreate.
	 */
	public static final String PREFS_CURRENT = "prefsCurrent";
	public static final String PREFS_STATUS = "prefsStatus";
	public static final String PREFS_COVERFILENAME1 = "prefscoverfilename1";
	public static final String PREFS_COVERFILENAME2 = "prefscoverfilename2";
	public static final String PREFS_COVERFILENAME3 = "prefscoverfilename3";
	public static final String PREFS_COVERFILENAME4 = "prefscoverfilename4";
	public static final String PREFS_COVERFILENAME5 = "prefscoverfilename5";
	public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
	public static final String PREFS_IP_CURRENT = "prefsIpcurrent";
	
	SharedPreferences pref;

	String room_curr;
	/**
	 * Room name read together with the IP; no shown code uses it afterwards.
	 */
	String name_stanza="";	
	String ip_str;
	ProgressBar myProgressBar=null;
	private ListView mainListView ;
	private MyJSONArrayAdapter_Settings_all_player settingAdapter;
	/**
	 * Local volume 0..100, set by the keys and overwritten by pushState replies.
	 */
	volatile int volume_ok=0;
	int volume_step=1;
	Volumio_ms msocket=null;
	boolean socket_connected=false;
	/**
	 * True from a volume send until the next pushState, which blocks further sends meanwhile.
	 */
	volatile boolean dontclick=false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    this.setContentView(R.layout.setting_activity);
	    
		pref=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
	    Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			ip_str = extras.getString("ip");	
		}
		
		getActionBar().setIcon(R.drawable.logo);
		
		//Get current ip
		//get current room
				room_curr=pref.getString(PREFS_CURRENT,null);
				// For room "3", the address is read from prefsIp3 and the name from prefsname3;
				// any other value keeps the address from the extra.
				if (room_curr!=null){
					if (room_curr.compareTo("1")==0){ ip_str=pref.getString(PREFS_IP1,null);
						name_stanza=pref.getString(PREFS_NM1,null);
					} else if (room_curr.compareTo("2")==0){ ip_str=pref.getString(PREFS_IP2,null);
							name_stanza=pref.getString(PREFS_NM2,null); 
					} else if (room_curr.compareTo("3")==0){ ip_str=pref.getString(PREFS_IP3,null);
							name_stanza=pref.getString(PREFS_NM3,null); 
					} else if (room_curr.compareTo("4")==0){ ip_str=pref.getString(PREFS_IP4,null);
							name_stanza=pref.getString(PREFS_NM4,null);
					} else if (room_curr.compareTo("5")==0){ ip_str=pref.getString(PREFS_IP5,null);
							name_stanza=pref.getString(PREFS_NM5,null); 
					}
				}
				
				// Without an active network, only a toast is shown and no socket is created here.
				if (netCheckin() == false){ 
										   Toast toast=Toast.makeText(this,R.string.no_conn_msg, Toast.LENGTH_LONG);
					   					   toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
		    							   toast.setDuration(Toast.LENGTH_SHORT);
		    							   toast.show();
				} else 
				{
					// A missing address becomes an empty string and no socket is built in
					// onCreate.
					if (ip_str==null) ip_str="";
				  else
				  {	  
					if (socket_connected==false){
						String server_url = "http://"+ip_str+":3000";
					    msocket=	new Volumio_ms(server_url);
					    
					    msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener(){ 
				    		@Override
				    		public void call(Object... args) 
				    		{
				    			  socket_connected=true;	
				    		}
					  });	     
					}
			   }
			} 
			
			pref=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			getActionBar().setTitle("Playback");
			getActionBar().setDisplayHomeAsUpEnabled(true); //arrow back
				
			
			mainListView = (ListView) findViewById( R.id.mainListView );
		
			// The four labels fill rows 0 to 3, which match the switch cases below.
			String[] single_couple_values = new String[4];
			
		    single_couple_values[0]=getString(R.string.output_conf_1);
			single_couple_values[1]=getString(R.string.playback_conf_1);
			single_couple_values[2]=getString(R.string.volume_conf_1);
			single_couple_values[3]=getString(R.string.about_settings);
			
					
			settingAdapter = new MyJSONArrayAdapter_Settings_all_player(this,single_couple_values);
			
			mainListView.setAdapter( settingAdapter );

	      	mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	      	{
				@Override
				public void onItemClick(AdapterView<?> av, View v, int pos, long id) 
				{	
					
					switch (pos)
					{
					
						case 0:				
							         Intent intent2 = new Intent(Settings_all_Playback.this,Output_options.class);
							         
							         startActivity(intent2);
								
									 break;
									 
									 
						case 1:			
								     Intent intent = new Intent(Settings_all_Playback.this,Playback_options.class);
								     
								     startActivity(intent);
								     break;
								
								
						case 2:			
								    Intent intent1 = new Intent(Settings_all_Playback.this,Volume_options.class);
									    
									startActivity(intent1);	
									break;
									
						case 3:		
								    Intent intent4 = new Intent(Settings_all_Playback.this,About.class);
									    
									startActivity(intent4);
									break;		

						case 4:		break;
					}
				       					 
					
				}
				
			});
		 	        
	      	mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
	      	{
				@Override
				public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) 
				{
					return onLongListItemClick(v,pos,id);
				}
			});

	}
	
	@Override
    protected void onResume() {
		
		super.onResume();
		
		getActionBar().setTitle("Playback");
		pref=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		volume_step=pref.getInt(PREFS_VOLUME_STEP,1);
		
		// The flag is false after onStop and also whenever the onCreate socket has not yet
		// reported connect; in either case that socket is closed and replaced.
		if (socket_connected==false){
			if (msocket!=null) msocket.Close_volumio_ms();
			String server_url = "http://"+ip_str+":3000";
		    msocket=	new Volumio_ms(server_url);
		    
			    msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener(){ 
		    		@Override
		    		public void call(Object... args) 
		    		{
		    			socket_connected=true;	
		    		}
			  });	     
		}
	
		// No wait for the connection is made here, so getState goes out as soon as the socket
		// exists.
		check_volume();
		
		
		// Removing the handler first stops repeated resumes from stacking handlers on one socket.
		msocket.mSocket.off("pushState");
		msocket.mSocket.on("pushState", new Emitter.Listener(){
		
			@Override
			public void call(Object... args) 
			{
				dontclick=false;
			
				JSONObject reply = (JSONObject) args[0];
			
				try{
					if (reply.isNull("volume")==false){
						String volume_str = reply.getString("volume");
						if (volume_str!=null && volume_str.compareTo("")!=0)
						{
							volume_ok=Integer.parseInt(volume_str);
						}
					}
			    }catch (JSONException e){
			    	
			        e.printStackTrace();
			        
			    	runOnUiThread(new Runnable() {
                         public void run() {
     					   				
			    			 
                  		Toast toast_err=Toast.makeText(Settings_all_Playback.this,R.string.no_reach_off,Toast.LENGTH_SHORT);
                  		toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                  		toast_err.show();
			    		 
                         }
					});
				} 
			}
		}); 
	}
		
	
    protected boolean onLongListItemClick(View v, int pos, long id)
    {
    	return true;
    }

	
	public void check_volume()
	{		
		msocket.attemptSend("getState");
	}
	
	private void SetVolumeLevel(int progress) 
	{			
		msocket.attemptSend("volume", progress);
	}
	
	/**
	 * Key down moves volume_ok by volume_step within 0..100, and key up sends it unless a reply is
	 * still pending. For example, at 2 with a step of 5, key down gives -3, which clamps to 0, and
	 * key up sends 0. Volume keys return true; other keys go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent (KeyEvent event)
	{
    boolean nextKey = true; 
    final int action = event.getAction(); 
    final int keyCode = event.getKeyCode(); 
    switch (keyCode)
    { 
      case (KeyEvent.KEYCODE_VOLUME_UP): 
    	  
    	  if (action==KeyEvent.ACTION_UP && volume_ok>=0 && volume_ok<=100)
    	  {
    		if (dontclick==false){  	
    			dontclick=true;
    			SetVolumeLevel(volume_ok);
    		}
    	  }
        	
        if(action==KeyEvent.ACTION_DOWN)
          { 
        	   volume_ok=volume_ok+volume_step;
        	   if (volume_ok>100){volume_ok=100;} 
          } 
        
    	break;
		
      case (KeyEvent.KEYCODE_VOLUME_DOWN): 
          
          if (action==KeyEvent.ACTION_UP && volume_ok>=0 && volume_ok<=100)
      	  {
    		if (dontclick==false){
    			dontclick=true;
    			SetVolumeLevel(volume_ok);
    		}
      	  }
      	
          if(action==KeyEvent.ACTION_DOWN)
          { 
       	   volume_ok=volume_ok-volume_step;
       	   if (volume_ok<0){volume_ok=0;} 
          } 
       	break;
		
		default: nextKey =  super.dispatchKeyEvent (event);
			break;
      }
    return nextKey;
	}
	
	/**
	 * Returns true only when an active network is connected or connecting; any exception gives
	 * false.
	 */
	private boolean netCheckin() 
	{
	    try{
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    
	    	if (cm != null && netInfo != null && netInfo.isConnectedOrConnecting())
	    	{
	            return true;
	    	}
	    } catch (Exception e) {
	    	}
	    return false;
	}
	
	@Override
	protected void onDestroy() 
	{
		
		// Clearing the flag lets onResume build a new socket if the activity comes back.
		if (msocket!=null){
			msocket.Close_volumio_ms();
			socket_connected=false;
		}
		Log.i("log_tag", "Setting_all_player OnDestroy - Closed and Socket Destroyed!");
		super.onDestroy();
	}
	
	@Override
	protected void onStop() 
	{
		// The socket is closed whenever the screen is hidden and rebuilt by onResume.
		if (msocket!=null){
			msocket.Close_volumio_ms();
			socket_connected=false;
		}
		
		Log.i("log_tag", "[Settings all player] onStop - App stopped - Socket Destroyed");
			
		super.onStop();
	}
	
}
