/*
 * Shows and edits the alarms kept by a server reached over socket.io on port 3000 of the address
 * passed in the "ip" extra. On resume it reconnects and asks for the player state to learn the
 * volume. It then sends getAlarms, and each pushAlarm reply stores the array in data and calls
 * Set_ListShares, which fetches the server's playlists and fills the list. Long-pressing a row
 * removes that alarm, and the add menu item builds a new one through two dialogs; both send the
 * whole array with saveAlarm and rebuild the list on the pushSleep reply. Volume keys move a local
 * 0–100 level and send it on release, and the socket is closed in onStop and onDestroy.
 */
package com.galtatra.soundhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.Toast;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alarm_activity_ok extends Activity 
{
	/**
	 * Alarm array from the last pushAlarm event; it is edited or replaced locally and then sent
	 * whole with saveAlarm, so the server receives the full list on every change.
	 */
	JSONArray data;
	String playlist; 
	String time; 
	boolean on_off;
	String id;
	ProgressBar myProgressBar=null;
	/**
	 * Local volume, kept within 0..100 by the key handler and seeded from the "volume" field of
	 * each pushState reply; volatile because socket callbacks write it off the UI thread.
	 */
	volatile int volume_ok=0;
	/**
	 * List view state captured after each playlist reply fills the list, restored in onResume to
	 * bring back the scroll position.
	 */
	Parcelable state;

	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
	public static final String PREFS_TIMER = "prefsAlarmTimer";
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	/**
	 * Amount moved per volume key press; read from preferences in onResume, default 1.
	 */
	int volume_step=1;
	/**
	 * Row height handed to the list adapter, one eighth of the screen width, e.g. 1080 px wide
	 * gives 135.
	 */
	int height_;

	String ip_str_global;
	Volumio_ms msocket = null;
	/**
	 * Set true by the EVENT_CONNECT listener on the socket's thread and false when the socket is
	 * closed; volatile so the wait loops on the UI thread see the change.
	 */
	volatile boolean msocket_connected = false;
	/**
	 * Guards volume sends: set when a level is sent on key release, cleared when the next
	 * pushState arrives, so at most one volume command waits for a reply.
	 */
	volatile boolean dontclick=false;
	SharedPreferences pref;

	/**
	 * Static so the dialog callbacks reach the spinner; cleared in onDestroy.
	 */
	static Spinner spinner_playlist = null;
	/**
	 * Playlist titles from the latest browseLibrary reply; the add-alarm flow reads it to decide
	 * whether an alarm can be made and to fill the spinner.
	 */
	static ArrayList<String> pl_list_global = new ArrayList<String>();
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remove_nas_activity);
		pref=this.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		Bundle extras= this.getIntent().getExtras();
		if (extras != null) 
		{
			// Without an "ip" extra the field stays null and the URL below is built from the text
			// "null".
			ip_str_global = extras.getString("ip");
		}
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		height_ = width/8; 
		getActionBar().setIcon(R.drawable.logo);

		//Set socket	
		if (!msocket_connected) 
		{
			String server_url="http://"+ip_str_global+":3000";
			msocket = new Volumio_ms(server_url);		    	
			msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() 
			{
				@Override
				public void call(Object... args) 
				{
					msocket_connected=true;   	
				}
			});
		}
		// Polls every 100 ms until connected or more than 5000 ms have passed, so this blocks the
		// UI thread for up to about five seconds; on timeout it goes on with an unconnected
		// socket.
		boolean exit=false; int timer_socket=0;
		while (exit!=true && !msocket_connected)
		{
			try {Thread.sleep(100);} catch (InterruptedException e1) {e1.printStackTrace();}   			
			timer_socket+=100; 
			if (timer_socket>5000) exit=true;
		}	
		mainListView = (ListView) findViewById(R.id.mainListView);

	}


	@Override
	protected void onResume()
	{
		super.onResume();
		getActionBar().setTitle(getString(R.string.Alarm));
		pref=this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		volume_step=pref.getInt(PREFS_VOLUME_STEP, 1);
		// Any socket still held while not connected is closed before a fresh one is built below,
		// so onResume after onStop starts from one new socket.
		if (!msocket_connected && msocket!=null)
			msocket.Close_volumio_ms();

		//Set socket	
		if (!msocket_connected) 
		{
			String server_url="http://"+ip_str_global+":3000";
			msocket = new Volumio_ms(server_url);		    	
			msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() 
			{
				@Override
				public void call(Object... args) 
				{
					msocket_connected=true;   	
				}
			});
		}
		boolean exit=false; 
		int timer_socket=0;
		while (exit!=true && !msocket_connected)
		{
			try {Thread.sleep(100);} catch (InterruptedException e1) {e1.printStackTrace();}   			
			timer_socket+=100; 
			if (timer_socket>5000) exit=true;
		}	

		// Removing before adding keeps repeated onResume calls from stacking pushState listeners,
		// each of which would otherwise fire on every reply.
		msocket.mSocket.off("pushState");
		msocket.mSocket.on("pushState", new Emitter.Listener() 
		{
			@Override
			public void call(final Object... args) 
			{	
				// Any pushState reply counts as the answer to a pending volume command and
				// re-enables sending.
				dontclick=false;
				JSONObject reply = (JSONObject) args[0];
				try 
				{   	               	   	            
					// Only a present, non-empty volume value replaces the local level.
					if(reply.isNull("volume") != true)
					{
						String volume_str=reply.getString("volume");
						if (volume_str!=null && volume_str.compareTo("")!=0)
							volume_ok=Integer.parseInt(volume_str);
					}
				}
				catch (JSONException e) 
				{
					Log.e("log_tag","Error on sending \"getState\" for volume command: "+e);
					e.printStackTrace();
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							Toast toast_err = Toast.makeText(Alarm_activity_ok.this,R.string.no_reach_off,Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0,50 );						
							toast_err.show();
						}
					}); 
				}
			}
		});	


		// Sent after the pushState listener is in place so the reply that sets volume_ok is not
		// missed.
		check_volume();
		if(state!=null)
		{
			// Restores the scroll position saved when the list was last filled.
			mainListView.onRestoreInstanceState(state); 
			if(msocket!=null)
			{
				msocket.mSocket.on("pushAlarm", new Emitter.Listener() 
				{
					@Override
					public void call(final Object... args) 
					{
						data = (JSONArray) args[0];
						runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								Set_ListShares();
							}
						});
					}
				});
			}


		}
		// Same remove-then-add pattern as for pushState; registered before getAlarms is sent so
		// the reply reaches Set_ListShares on the UI thread.
		msocket.mSocket.off("pushAlarm");
		if(msocket!=null)
		{		 
			msocket.mSocket.on("pushAlarm", new Emitter.Listener() 
			{
				@Override
				public void call(final Object... args) 
				{
					data = (JSONArray) args[0];
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							Set_ListShares();
						}
					});
				}
			}); 
			msocket.attemptSend("getAlarms"); 
		}

	}

	/**
	 * With an alarm array present, it makes sure a connection exists, then asks the server to
	 * browse "playlists"; the one-shot pushBrowseLibrary listener turns the reply into titles and
	 * builds the list adapter from both the alarms and the titles. With no alarm array it only
	 * shows a toast. Save and delete replies call it again, so the list is rebuilt after each
	 * change.
	 */
	private void Set_ListShares()
	{
		if(data!=null)
		{
			getActionBar().setTitle(getString(R.string.Alarm));

			JSONObject function_browseLibrary=null;
			try 
			{
				function_browseLibrary = new JSONObject("{\"uri\":\"playlists\"}");
			} 
			catch (JSONException e2){e2.printStackTrace();}

			//Set socket	
			if (!msocket_connected) 
			{
				String server_url="http://"+ip_str_global+":3000";
				if (msocket!=null) msocket.Close_volumio_ms();
				msocket = new Volumio_ms(server_url);		    	
				msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() 
				{
					@Override
					public void call(Object... args) 
					{
						msocket_connected=true;   	
					}
				});
			}
			boolean exit=false; 
			int timer_socket=0;
			while (exit!=true && !msocket_connected)
			{
				try {Thread.sleep(100);} catch (InterruptedException e1) {e1.printStackTrace();}   			
				timer_socket+=100; 
				if (timer_socket>5000) exit=true;
			}


			// Registered before browseLibrary is sent at the end of this method; the listener
			// removes itself after its first call, so each call of Set_ListShares handles one
			// reply.
			msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() 
			{
				JSONArray data_pl;
				@Override
				public void call(Object... args) 
				{	
					JSONArray temp_lists = null;
					JSONObject temp;
					try 
					{
						temp = ((JSONObject) args[0]).getJSONObject("navigation");   	               

						if ( !temp.isNull("lists") ) 
							temp_lists= temp.getJSONArray("lists");				   	

						// Only the first entry of navigation.lists is read; its items array holds
						// the playlists, each with a "title". A missing navigation key throws and
						// leaves data_pl null.
						if(temp_lists!=null && temp_lists.getJSONObject(0).isNull("items") != true)
							data_pl=temp_lists.getJSONObject(0).getJSONArray("items");		 		   				  		 
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
					// Removed before the list is built so later browseLibrary replies do not reach
					// this listener.
					msocket.mSocket.off("pushBrowseLibrary");

					// An item without "title" throws inside its own try and is skipped, so the
					// list holds only entries that had one.
					ArrayList<String> pl_list = new ArrayList<String>();
					if (data_pl!=null)
					{
						for(int i=0; i<data_pl.length(); i++) 
						{
							try 
							{
								pl_list.add(((JSONObject) data_pl.get(i)).getString(("title")));
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
							}
						}
					}
					else
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								Toast toast_err = Toast.makeText(Alarm_activity_ok.this,"Any playlists available!",Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0,50 );
								toast_err.setDuration(Toast.LENGTH_SHORT);
								toast_err.show();
							}
						});
					}						

					// Adapter gets the alarms and the playlist names; built here on the socket
					// thread, then swapped in on the UI thread.
					listAdapter = new MyJSONArrayAdapter_alarm_sources(Alarm_activity_ok.this, height_, data, pl_list,ip_str_global);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run() 
						{
							mainListView.setAdapter(null);
							mainListView.setAdapter(listAdapter);
						}
					});

					mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> av, View v, int pos, long id) 
						{
						}
					});

					// Long-press asks for confirmation before deleting the alarm at that row.
					mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
					{
						@Override
						public boolean onItemLongClick(AdapterView<?> av, View v, final int pos, long id)
						{
							String msg=getString(R.string.really_remove_alarm);
							new AlertDialog.Builder(Alarm_activity_ok.this)
							.setIcon(android.R.drawable.ic_dialog_alert)		    
							.setCancelable(false)
							.setTitle(R.string.quit_title)
							.setMessage(msg)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int id) 
								{
									// Reconnects when the flag shows no connection, with the same
									// five-second wait used elsewhere.
									if (!msocket_connected) 
									{
										String server_url="http://"+ip_str_global+":3000";
										if (msocket!=null) msocket.Close_volumio_ms();
										msocket = new Volumio_ms(server_url);		    	
										msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() 
										{
											@Override
											public void call(Object... args) 
											{
												msocket_connected=true;   	
											}
										});
									}
									boolean exit=false; 
									int timer_socket=0;
									while (exit!=true && !msocket_connected)
									{
										try {Thread.sleep(100);} catch (InterruptedException e1) {e1.printStackTrace();}   			
										timer_socket+=100; 
										if (timer_socket>5000) exit=true;
									}

									// Remove-then-add keeps a single pushSleep handler, here the
									// delete toast; the add flow replaces it with its own in the
									// same way.
									msocket.mSocket.off("pushSleep");
									//Remove the long item pressed and push the new array
									data=remove(pos, data);	
									msocket.mSocket.on("pushSleep", new Emitter.Listener() 
									{
										@Override
										public void call(Object... args) 
										{
											runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													Toast toast_ok = Toast.makeText(Alarm_activity_ok.this,"Alarm Deleted!",Toast.LENGTH_SHORT);
													toast_ok.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0,50 );
													toast_ok.setDuration(Toast.LENGTH_SHORT);
													toast_ok.show();
													Set_ListShares();
												}
											});
										}
									});
									// The whole remaining array is sent; the server's pushSleep
									// reply shows the toast and rebuilds the list.
									msocket.attemptSend("saveAlarm",data); 
								}
							})
							.setNegativeButton(R.string.no, null)
							.show();	
							// Returning true consumes the long press so no item click follows it.
							return(onLongListItemClick(v,pos,id));		
						}	  
					});

					state = mainListView.onSaveInstanceState();


					// Published last so the add-alarm flow sees the playlists of the most recent
					// reply.
					pl_list_global=pl_list;
				}						
			});
			msocket.attemptSend("browseLibrary",function_browseLibrary); 
		}
		else
		{
			Toast toast_err = Toast.makeText(this,"Any Alarm saved unitl now",Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0,50 );
			toast_err.setDuration(Toast.LENGTH_SHORT);
			toast_err.show();
		}
	}

	protected void onListItemClick(View v, int pos, long id) 
	{

	}


	protected boolean onLongListItemClick(View v, int pos, long id) 
	{
		return true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu to use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_activity_add_icon, menu);
		return super.onCreateOptionsMenu(menu);
	}	


	@Override
	@SuppressLint("NewApi")
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
		//ADD ALARM
		case R.id.action_add:
			Log.e("log_tag","pl_list_global= "+pl_list_global);	
			// With no playlists an alarm cannot be given one, so the dialog's OK closes the
			// activity.
			if(pl_list_global.isEmpty()) //no playlist: show a message and close
			{
				String message_no_playlist=getString(R.string.no_playlist_for_alarm);
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)		    
				.setCancelable(false)
				.setTitle(getString(R.string.quit_title))
				.setMessage(message_no_playlist)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						finish();
					}
				})
				.show();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(Alarm_activity_ok.this);
				LayoutInflater inflater = getLayoutInflater();
				View myView=inflater.inflate(R.layout.alarm_popup_layout_1 , null);
				final TimePicker time = (TimePicker) myView.findViewById(R.id.timePicker1); 
				// Picker starts at the current local hour and minute.
				Calendar c = Calendar.getInstance(); 
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				time.setCurrentHour(hour);
				time.setCurrentMinute(minute);
				builder.setTitle(R.string.Alarm).setCancelable(true);				
				// Set up the buttons
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{ 
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						Calendar cal = Calendar.getInstance();
						TimeZone tz = TimeZone.getDefault();

						// Formats now in the local zone with a literal Z suffix, in the form
						// yyyy-MM-ddTHH:mm:ss.SSSZ.
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
						df.setTimeZone(tz);
						String date = df.format( Calendar.getInstance().getTime() );					

						String time_string=date.toString();
						String get_hour=time.getCurrentHour().toString();
						final String get_minute=time.getCurrentMinute().toString();


						//Split off the date part and the seconds tail
						String time_first=time_string.substring(0, time_string.indexOf("T"));
						// time_first keeps the date before the T; time_last keeps everything from
						// the last colon, the seconds, milliseconds and Z, such as ":45.123Z".
						String time_last=time_string.substring(time_string.lastIndexOf(":"),time_string.length());

	    					//Set the day of month to tomorrow
						int day =cal.get(Calendar.DAY_OF_MONTH)+1; 
						String day_str=Integer.toString(day);
						if(day<10)
							day_str="0"+day_str;		

						// Drops the two day digits of the date, then appends day_str and the T.
						time_first=time_first.substring(0, time_first.length()-2);		
						time_first+=day_str+"T";	

	    				
						//HOUR
						time_string=time_first+get_hour+":"+get_minute+time_last;

						if(time_string.indexOf("+")>0)//Strip a numeric zone offset
						{
							String temp=time_string.substring(0, time_string.indexOf("+"));
							time_string=temp+"Z";
						}

						// A minute of 0 yields ":0:", rewritten to ":00:"; other single-digit
						// minutes stay as they are.
						if(time_string.indexOf(":0:")>0)//Pad a single-digit zero minute
						{
							String temp=time_string.substring(0, time_string.indexOf(":0:"));
							time_string=temp+":00:"+time_string.substring(time_string.indexOf(":0:")+3,time_string.length());
						}

						Date date_ = null;
						try 
						{
							// Parsed with df, so the picked time is read as local time.
							date_ = df.parse(time_string);
						} 
						catch (ParseException e1) 
						{
							e1.printStackTrace();
						}

						String formatPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
						SimpleDateFormat sdf = new SimpleDateFormat(formatPattern); 
						TimeZone gmt_zone = TimeZone.getTimeZone("GMT"); 
						sdf.setTimeZone(gmt_zone);

						// Reformatted in GMT keeping the literal Z, so in a zone two hours ahead
						// of GMT a picked 07:05 is stored as 05:05.
						time_string=sdf.format(date_);			

						pref=getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor=pref.edit();
						// Stored in preferences so the second dialog's OK handler can read it
						// back.
						editor.putString(PREFS_TIMER, time_string);
						editor.commit();

						//NEW POPUP	
						AlertDialog.Builder builder_2 = new AlertDialog.Builder(Alarm_activity_ok.this);
						LayoutInflater inflater_2 = getLayoutInflater();
						View myView_2=inflater_2.inflate(R.layout.alarm_popup_layout_2 , null);    		
						final Switch on_off=(Switch) myView_2.findViewById(R.id.on_off); 
						// Filled from pl_list_global below; its selection names the alarm's
						// playlist.
						spinner_playlist=(Spinner) myView_2.findViewById(R.id.spinner_playlist);


						final ArrayList<String> empty = new ArrayList<String>();
						empty.add("Choose Playlist");

						runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								spinner_playlist.setAdapter(new ArrayAdapter<String>(Alarm_activity_ok.this,R.layout.spinner_row, pl_list_global));
							}
						});								
						builder_2.setTitle(R.string.Alarm).setCancelable(true);

						// Set up the buttons
						builder_2.setPositiveButton("OK", new DialogInterface.OnClickListener() 
						{ 
							@Override
							public void onClick(DialogInterface dialog, int id) 
							{
								//Add the new alarm and send the list to the server
								String time_string_final=pref.getString(PREFS_TIMER, null);

								String pl_name=spinner_playlist.getSelectedItem().toString();
								msocket.mSocket.off("pushSleep");
								JSONObject new_alarm;
								try 
								{
									new_alarm = new JSONObject();
									// New alarm holds the switch state, the GMT time string and
									// the chosen title, and is appended to the end of data.
									new_alarm.put("enabled", on_off.isChecked());
									new_alarm.put("time", time_string_final);
									new_alarm.put("playlist", pl_name);
									data.put(new_alarm);
								} 
								catch (JSONException e) 
								{
									e.printStackTrace();
								}

								// The reply to saveAlarm rebuilds the list from the updated data.
								msocket.mSocket.on("pushSleep", new Emitter.Listener() 
								{
									@Override
									public void call(Object... args) 
									{
										Log.e("log_tag", "Alarm SAVED");
										runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												Set_ListShares();
											}
										});
									}
								});
								msocket.attemptSend("saveAlarm",data); 
								Log.e("log_tag", "saveAlarm push: "+data);
							}
						});

						builder_2.setView(myView_2);	    				
						final AlertDialog alert_2 = builder_2.create();
						alert_2.setIcon(R.drawable.add_alarm);

						// Dialogs are shown only while the activity is not finishing, so none is
						// attached to a closing window.
						if (!isFinishing()) 
						{
							alert_2.show();
						}

					} 
				}); 

				builder.setView(myView);				
				final AlertDialog alert = builder.create();
				alert.setIcon(R.drawable.add_alarm);
				if (!isFinishing()) 
				{
					alert.show();
				}
			}
			break;

		}		
		return super.onOptionsItemSelected(item);
	}

	// Spinner View
	private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			if (event.getAction() == MotionEvent.ACTION_UP) 
			{			
				spinner_playlist.setAdapter(null);
				spinner_playlist.setAdapter(new ArrayAdapter<String>(Alarm_activity_ok.this,R.layout.spinner_row, pl_list_global));

				for (int i=0; i<pl_list_global.size();i++)
					Log.e("log_tag", "pl_list_global["+i+"]: "+pl_list_global.get(i));

				return true;
			}
			return true;
		}
	};


	/**
	 * Requests the player state; the answer arrives through the pushState listener set in
	 * onResume.
	 */
	public void check_volume()
	{
		msocket.attemptSend("getState"); 
	}	


	/**
	 * Sends the level as the argument of the "volume" event.
	 */
	private void SetVolumeLevel(int progress) 
	{
		msocket.attemptSend("volume",progress); 

	}


	/**
	 * Volume keys never reach the default handling: each key-down moves volume_ok by volume_step
	 * within 0..100, and the release sends the level once unless an earlier send still awaits
	 * pushState.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP) 
			{

				if(volume_ok>=0 && volume_ok<=100)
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
				// e.g. at 98 with step 5 the sum 103 is clamped to 100, and the release sends 100.
				volume_ok+=volume_step;
				if(volume_ok>100)
					volume_ok=100;	
			}
			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_UP) 
			{
				if(volume_ok>=0 && volume_ok<=100)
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
				volume_ok-=volume_step;
				if(volume_ok<0)
					volume_ok=0;	
			}
			return true;

		default:
			// All other keys get the default handling.
			return super.dispatchKeyEvent(event);
		}
	}


	@Override
	protected void onDestroy() 
	{
		// Closing and clearing the flag lets the next connect step build a new socket.
		if (msocket!=null)
		{
			msocket.Close_volumio_ms();
			msocket_connected=false;
		}
		spinner_playlist = null;
		super.onDestroy(); 
	}

	@Override
	protected void onStop()
	{
		// The socket is closed whenever the activity stops, and onResume reconnects on return.
		if (msocket!=null)
		{
			msocket.Close_volumio_ms();
			msocket_connected=false;
		}
		Log.i("log_tag", "[Alarm] onStop - App stopped - Socket Destroyed");
		super.onStop();
	}

	private MyJSONArrayAdapter_alarm_sources listAdapter;
	private ListView mainListView;

	//Returns a copy of the array without the element at idx
	public static JSONArray remove(int idx, JSONArray from) 
	{
		// Because idx is an int, List.remove takes it as a position, not an object; an
		// out-of-range idx throws IndexOutOfBoundsException.
		List<JSONObject> objs = asList(from);
		objs.remove(idx);

		// Copies the remaining objects into a new array in their original order.
		JSONArray ja = new JSONArray();
		for (JSONObject obj:objs) 
		{
			ja.put(obj);
		}
		return ja;
	}


	/**
	 * Entries that are not JSON objects are dropped, since optJSONObject yields null for them, so
	 * positions after such an entry shift down by one.
	 */
	public static List<JSONObject> asList(JSONArray ja) 
	{
		int len = ja.length();
		ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
		for (int i = 0; i < len; i++) 
		{
			JSONObject obj = ja.optJSONObject(i);
			if (obj != null) 
			{
				result.add(obj);
			}
		}
		return result;
	}
}
