/*
 * List adapter over a JSON array of alarms, each row showing the alarm's local time, an on/off
 * switch and its playlist name. getView reads the row's object from data, converts its UTC time to
 * the device's zone as HH:mm, sets the switch from its enabled field and attaches a listener.
 * Toggling the switch writes the new state back into data and connects through Volumio_ms to port
 * 3000 on ip_str_global if no connection is marked. It then waits for the connection and sends the
 * whole array as a saveAlarm event. msocket and msocket_connected are shared by every row's
 * listener, and a pushSleep event shows a toast and closes the socket.
 */
package com.galtatra.soundhome;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import io.socket.emitter.Emitter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJSONArrayAdapter_alarm_sources extends BaseAdapter{
	JSONArray data = null;
	int height = 60;
	ArrayList<String> pl_list;
	SharedPreferences pref;
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_CURR_SONGID = "prefssongid";
	public static final String PREFS_CURRENT = "prefsCurrent";
	private static final int MODE_PRIVATE = 0;
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";	
	public static final String PREFS_IP5 = "prefsIp5";
	String ip_str_global;
	
	private final Context context;
	
	/**
	 * Shared by every row's switch listener, so toggling any row reuses or replaces the same
	 * connection.
	 */
	Volumio_ms msocket;
	/**
	 * Set from the socket's connect callback, which runs off the calling thread, and polled in the
	 * listener, hence volatile.
	 */
	volatile boolean msocket_connected;
	/**
	 * height_ is applied as each time TextView's height in pixels.
	 */
	public MyJSONArrayAdapter_alarm_sources(Context context, int height_, JSONArray data_, ArrayList<String> pl_list_, String ip_str_global_)
{
		msocket = null;
		msocket_connected = false;
	this.context = context;
	this.data = data_;
	this.pl_list = pl_list_;
	this.height = height_;
	this.ip_str_global = ip_str_global_;
	
	pref = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);


	
}
	 @Override
	    public int getCount() {
	        return data.length();
	    }
	    
	    @Override
	    public Object getItem(int arg0) {
	    	JSONObject res=null;
		    try {
				res = data.getJSONObject( arg0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        return res;
	    }
	    @Override
	    public long getItemId(int arg0) {
	        return arg0;
	    }
	    @Override
	    public boolean hasStableIds() {
	        return true;
	    }
	 
	    @Override
	    public boolean isEmpty() {
	        return (data == null || data.length() == 0);
	    }
		@Override
		@TargetApi(24)
		public View getView(final int position, View convertView, ViewGroup parent	) {
			final int pos = position;
			
		   
			
			pref.getString(PREFS_CURRENT, null);
			
			final Switch on_off; 
			ViewHolder holder;
			JSONObject obj=null;
		    
		    try {
		    	
				obj = (JSONObject)data.get(position);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		    
		    		// Views are inflated once with the time TextView cached; everything after this
		    		// block runs for new and recycled views alike.
		    		if(convertView == null)
					{
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context
						.			LAYOUT_INFLATER_SERVICE);
				
				convertView = inflater.inflate(R.layout.alarm_list_layout, parent, false);
				holder = new ViewHolder();
				holder.aq = new AQuery(convertView);
				holder.time = (TextView) convertView.findViewById(R.id.timePicker1);
				
				holder.time.setHeight(height);
				convertView.setTag(holder);
					}
					else
					{
						holder = (ViewHolder) convertView.getTag();
					}
				// Fallback used when the object has no time field.
				String time="2017-04-10T00:00:00.000Z";
				
				try 
				{time=obj.getString("time");} 
				
				catch (JSONException e) 
				{Log.e("log_tag", "CATCH time"); e.printStackTrace();}
				
				
				   // The stored time is parsed as UTC, then formatted again in the device's
				   // default zone with the same pattern, so the trailing Z in the output is only a
				   // literal.
				   Date date_=null ;
					try {
						String formatPattern="yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
						SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
						TimeZone T2 = TimeZone.getTimeZone("GMT");
						sdf.setTimeZone(T2);
						date_ = sdf.parse(time);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
				          
				TimeZone tz = TimeZone.getDefault();
				String formatPattern="yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
				SimpleDateFormat df = new SimpleDateFormat(formatPattern);
				df.setTimeZone(tz);
				time=df.format(date_);
				
				// Hours are the two characters after T and minutes the two after the first colon.
				// For example, 2017-04-10T07:30:00.000Z in a zone two hours ahead formats as
				// 2017-04-10T09:30:00.000Z and shows 09:30.
				String time_h = time.substring(time.indexOf("T")+1,time.indexOf("T")+3);
				
				String time_m = time.substring(time.indexOf(":")+1,time.indexOf(":")+3);
				
				time=time_h+":"+time_m;
				
			holder.time.setText(time);
			on_off = (Switch)convertView.findViewById(R.id.on_off);
			// Clearing the listener first keeps setChecked below from firing a listener left by
			// the row this view showed before.
			on_off.setOnCheckedChangeListener(null);
			
			try {
				// enabled is compared as a string, so a boolean true read through getString also
				// counts as on.
				if(obj.getString("enabled").compareTo("true")==0)
				{ on_off.setChecked(true);}
				
				else 
				{ on_off.setChecked(false);}
			
			} catch (JSONException e) 
				
					{Log.e("log_tag", "CATCH enabled"); e.printStackTrace();}
			 
			 on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			        @Override
			        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) 
			        {
			        	// Writes the new state into the shared data array, which is the payload
			        	// sent below.
			        	try {
							((JSONObject) data.get(pos)).put("enabled", isChecked);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
			        	
			        	
			        	// A new connection is built only while no connect event has been seen; any
			        	// earlier socket is closed first.
			        	if(msocket_connected == false) 
			    		{
			        		String server_url = "http://"+ip_str_global+":3000";
			        		if(msocket != null)
			        		{	msocket.Close_volumio_ms();}
			        		msocket = new Volumio_ms(server_url);
			        		
			        		msocket.mSocket.on("connect", new Emitter.Listener() {
								@Override
								public void call(Object... args) 
								{
									msocket_connected=true;
								}});	
			    		}		

			    		// Polls the flag every 100 ms on the listener's thread and gives up after
			    		// just over 5000 ms, i.e. 51 sleeps. The send below runs whether or not
			    		// the connection came up.
			    		int timer_socket = 0;
			    		boolean exit=false;
			    		while (!exit && msocket_connected == false)
			    		{
			    			try 
			    			{Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
			    			
			    			timer_socket += 100 ;
			    			if (timer_socket > 5000)
			    			{
			    				//msocket con timeout
			    				exit=true;
			    			}
			    			
			    		}				
			    		
			    		
			    		
			    		
			    		// Registers a pushSleep handler on the current socket. It shows Enabled or
			    		// Disabled on the UI thread according to this toggle's isChecked, then
			    		// closes the socket and clears the flag so the next toggle reconnects.
			    		msocket.mSocket.on("pushSleep", new Emitter.Listener() 
			    		{
							@Override
							public void call(Object... args) 
							{
								((Activity) context).runOnUiThread(new Runnable()
					    		{
									@Override
									public void run() 
									{
										
										if(isChecked) 
										{
											Toast toast_ok = Toast.makeText(context, "Alarm Enabled", Toast.LENGTH_SHORT);
											toast_ok.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 50);
						    				toast_ok.setDuration(0);
						    				toast_ok.show();
											} else 
										{
											Toast toast_ok = Toast.makeText(context, "Alarm Disabled", Toast.LENGTH_SHORT);
											toast_ok.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 50);
						    				toast_ok.setDuration(0);
						    				toast_ok.show();
										}
									}
					    			}
					    		);
								
								if(msocket != null)
								{	msocket.Close_volumio_ms();
									msocket_connected=false;
								}
										
									}});	
			    		// Sends the whole alarm array, not just the changed entry.
			    		msocket.attemptSend("saveAlarm",data);
			    		
			    		
			        
							}
						});

			 holder.spinner_playlist = (TextView) convertView.findViewById(R.id.spinner_playlist);
			 
			 String playlist_name = "";
			 
			 try 
				{playlist_name=obj.getString("playlist");} 
				
				catch (JSONException e) 
				{Log.e("log_tag", "CATCH playlist"); e.printStackTrace();}
			 
			 
			 
			 
			 final ViewHolder holder1=holder;
	    		final String current_playlist_name_=playlist_name;
	    		((Activity) context).runOnUiThread(new Runnable()
	    		{
					@Override
					public void run() 
					{
						// An empty or missing playlist name leaves the TextView's current text as
						// it was.
						if (current_playlist_name_ != null && current_playlist_name_.compareTo("") !=0)
						{
							holder1.spinner_playlist.setText(current_playlist_name_);
						}
						
					}
	    			}
	    		);
					
					
			 
			 
			// The tag and AQuery are set again on every bind, replacing those made at inflation.
			convertView.setTag(holder);
		    	
		    		holder.aq = new AQuery(convertView);
		    	
		    	    		
		return convertView;
		
			 
		
		} 
		 /**
		  * Caches the AQuery, time and playlist views of one inflated row.
		  */
		 private static class ViewHolder{
			 public AQuery aq;
			 public TextView time;
			 public TextView spinner_playlist;
		 }
		
		}
