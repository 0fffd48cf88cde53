/*
 * Lists the network shares that the player at the "ip" extra reports over a socket.io connection
 * on port 3000, and removes the one the user taps after a confirm dialog. Each socket is created
 * with a connect listener that sets msocket_connected, and the lifecycle methods poll that flag
 * before they use the socket. The share list arrives through pushListShares and fills the
 * ListView. A tap starts start_delete_nas, which sends deleteShare and waits for a
 * pushToastMessage reply to decide the outcome. On success, the share's saved entries are cleared
 * and the library screen opens; the volume keys meanwhile adjust a local level kept in step by
 * pushState.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Remove_nas_1 extends Activity{
	

	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_NM1 = "prefsname1";
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
	
	/**
	 * Player address from the "ip" extra; it builds each server URL and is passed on to the
	 * library screen after a removal.
	 */
	String ip_str_global;
	SharedPreferences pref;
	/**
	 * Share array from the last pushListShares; a row's position in the list is used directly as
	 * an index into it.
	 */
	JSONArray data;
	/**
	 * One eighth of the screen width, handed to the list adapter; for example, a 1080 px wide
	 * display gives 135.
	 */
	int height_;
	private ListView mainListView ;
    private MyJSONArrayAdapter_datbase_1_sources listAdapter ;
	/**
	 * Set only after the list has been built; while it is non-null, onResume restores the list
	 * from it instead of asking the player again.
	 */
	Parcelable state;
	/**
	 * NAS_id and NAS_name are taken from the tapped row; NAS_name also prefixes the preference
	 * keys cleared after a removal.
	 */
	String NAS_id, NAS_user, NAS_password, NAS_type, NAS_IP, NAS_folder, NAS_name;
	ProgressBar myProgressBar=null;
	/**
	 * Local volume in the range 0..100; key presses change it and every pushState that carries a
	 * volume overwrites it.
	 */
	volatile int volume_ok=0;
	int volume_step=1;
	volatile Volumio_ms msocket=null;
	volatile boolean msocket_connected=false;
	/**
	 * Set when a volume is sent and cleared by the next pushState, so no new volume is sent until
	 * the player has answered.
	 */
	volatile boolean dontclick=false;
	/**
	 * Payload built by the background step of start_delete_nas and sent from its onPostExecute.
	 */
	JSONObject delete_function=null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    	this.setContentView(R.layout.remove_nas_activity);
	    	
	    	pref=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    	
	    	Bundle extras = getIntent().getExtras();
			if(extras !=null)
			{
				ip_str_global = extras.getString("ip");			
			}
			
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			height_=width/8;
			
			getActionBar().setIcon(R.drawable.logo);
			
			// The connect listener runs on a socket.io thread, which is why the flag it sets is
			// volatile.
			if (!msocket_connected){
				String server_url = "http://"+ip_str_global+":3000";
			    msocket=	new Volumio_ms(server_url);
			    
			    msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener(){ 
		    		@Override
		    		public void call(Object... args) 
		    		{
		    			  msocket_connected=true;	
		    		}
			  });	     
			}
			
			// Sleeps in 100 ms steps until connected or the counter passes 3000, which takes 31
			// sleeps or about 3.1 s; the code goes on either way.
			boolean time_stop_t=false;
			int timer_socket=0;
			while (time_stop_t==false && !msocket_connected)
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {e.printStackTrace();}
				timer_socket=timer_socket+100;
				if (timer_socket>3000){time_stop_t=true;}
			}
			
			mainListView = (ListView) findViewById( R.id.mainListView );
		    

	}
	
	
	@Override
    protected void onResume() {
		
		super.onResume();
		
		getActionBar().setTitle("NAS List");
		pref=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		volume_step=pref.getInt(PREFS_VOLUME_STEP,1);
		// The reply to getState is read by the pushState handler registered further down.
		check_volume();
		
		// onStop closes the socket and clears the flag, so returning to this screen closes the old
		// socket and builds a new one.
		if (!msocket_connected){
			if (msocket!=null){msocket.Close_volumio_ms();}
			String server_url = "http://"+ip_str_global+":3000";
		    msocket=	new Volumio_ms(server_url);
		    
		    msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener(){ 
	    		@Override
	    		public void call(Object... args) 
	    		{
	    			  msocket_connected=true;	
	    		}
		  });	     
		}
		
		
		boolean time_stop_t=false;
		int timer_socket=0;
		// The same wait as in onCreate, but here it gives up after the counter passes 5000.
		while (time_stop_t==false && msocket_connected==false)
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {e.printStackTrace();}
			timer_socket=timer_socket+100;
			if (timer_socket>5000){time_stop_t=true;}
		}
		

		
		
		// Removing pushState first keeps each resume from adding another handler to the same
		// socket.
		msocket.mSocket.off("pushState");
		msocket.mSocket.on("pushState", new Emitter.Listener(){
			
			@Override
			public void call(Object... args) 
			{
				// Any state push counts as the player's answer, so volume sending is allowed
				// again.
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
			    }catch (JSONException e)
				  { Log.e("log_tag", "Error on sending \"getState\" for volume command: "+e);
					 
						e.printStackTrace();
						
						runOnUiThread(new Runnable() {
	                        public void run() {	  
	                               Toast toast_err=Toast.makeText(Remove_nas_1.this,R.string.no_reach_off,Toast.LENGTH_SHORT);
	                               toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
	                               toast_err.show();
	                        }	
						  });
			    	}
				}
		});
		
		 
		// state is non-null only after Set_ListShares has run, so the first resume always requests
		// the list.
		if (state!=null) 
		   { 
			mainListView.onRestoreInstanceState(state);
		   }
		else
		{	
			if 	(msocket!=null)
			{
				// The array arrives on a socket thread, so the list is built through
				// runOnUiThread.
				msocket.mSocket.on("pushListShares", new Emitter.Listener(){ 
				
					@Override
					public void call(Object... args) 
					{
						data = (JSONArray)  args[0];
				
						runOnUiThread(new Runnable() {
				           public void run() {
				        	   Set_ListShares();
				           }
				        });
					}
				});
				msocket.attemptSend("getListShares");
			}
		}
		
		
	}
	
	
	/**
	 * Builds the adapter from data and wires a tap to a confirm dialog; when data is null, it only
	 * logs and shows the unreachable toast.
	 */
	private void Set_ListShares(){
		

		if(data!=null)
		{
			getActionBar().setTitle("NAS List");
		   	
			listAdapter = new MyJSONArrayAdapter_datbase_1_sources(this,height_,data);
		   	
		   	mainListView.setAdapter( listAdapter );
			
           	mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View v, int pos, long id) 
				{	
						JSONObject line;
						try {
							// If the row lacks "id" or "name", the value from the previous tap is
							// kept.
							line = data.getJSONObject(pos);
							
							if (line.isNull("id")==false)
				            	NAS_id =line.getString("id");
							if (line.isNull("name")==false)
				            	NAS_name =line.getString("name");
						} catch (JSONException e) {e.printStackTrace();}
			        	
				        // For a share named Music, this gives really_remove followed by "
				        // 'Music'?".
				        String msg= getString(R.string.really_remove)+" '"+NAS_name+"'?";
				        
				        new AlertDialog.Builder(Remove_nas_1.this)
				        .setIcon(android.R.drawable.ic_dialog_alert)
				        .setCancelable(false)
				        .setTitle(R.string.quit_title)
				        .setMessage(msg)
				        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
				        {
					        public void onClick(DialogInterface dialog, int id) 
				        {		
					        // The socket wait and the payload building run off the main thread
					        // inside the task.
					        start_delete_nas Add_nas_runner=new start_delete_nas();
							Add_nas_runner.execute(NAS_id);
					    }
				        })
				        .setNegativeButton(R.string.no,null)
				        .show();
				        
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
         
          // Saving here is what lets later resumes skip the list request.
          state = mainListView.onSaveInstanceState();
	     
		}
		else  
		{ Log.i("log_tag", "[Remove NAS info] data=null");
		  Toast toast_err=Toast.makeText(this,R.string.no_reach_off,Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
			toast_err.setDuration(Toast.LENGTH_SHORT);
			toast_err.show();
		}		
	}
		
    protected void onListItemClick(View v, int pos, long id)
    {
    
    }
    
    /**
     * Returning true consumes the long press, so the item click listener does not also fire.
     */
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
	 * Key down moves volume_ok by volume_step, clamped to 0..100, and key up sends the value
	 * unless a reply is still pending. For example, at 98 with a step of 5, key down gives 103,
	 * which clamps to 100, and key up sends 100. Volume keys return true; other keys go to the
	 * superclass.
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
	
	@Override
	protected void onDestroy() 
	{
		// Clearing the flag makes the next resume build a fresh socket.
		if (msocket!=null){
			msocket.Close_volumio_ms();
			msocket_connected=false;
		}
			
		super.onDestroy();
	}
	
	@Override
	protected void onStop() 
	{
		if (msocket!=null){
			msocket.Close_volumio_ms();
			msocket_connected=false;
		}
		
		Log.i("log_tag", "[Playlist] onStop - App stopped - Socket Destroyed");
			
		super.onStop();
	}
	
	
	/**
	 * onPreExecute shows the spinner, doInBackground makes sure a socket exists and builds the
	 * payload, and onPostExecute on the main thread registers the reply handler and sends.
	 */
	private class start_delete_nas extends AsyncTask<String, Integer, String> 
    {    	
        @Override
        protected void onPreExecute() 
        {
        	myProgressBar = (ProgressBar) findViewById(R.id.progressBar_rm);
        	myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);

        }
        @Override
        protected String doInBackground(String... arg0) 
        {	
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy); 
			
			String id_NAS = arg0[0];
		        
			
			// onStop may have closed the socket since onResume, so it is rebuilt here.
			if (!msocket_connected){
			    	String server_url = "http://"+ip_str_global+":3000";
			    	if (msocket!=null){msocket.Close_volumio_ms();}
	      		    msocket=	new Volumio_ms(server_url);
	      		    
	      		    msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener(){ 
	      	    		@Override
	      	    		public void call(Object... args) 
	      	    		{
	      	    			  msocket_connected=true;	
	      	    		}
			   });	     
			}
		

			boolean time_stop_t=false;
			int timer_socket=0;
			while (time_stop_t==false && !msocket_connected)
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {e.printStackTrace();}
				timer_socket=timer_socket+100;
				if (timer_socket>3000){time_stop_t=true;}
			}
		 
		     	
		    JSONObject function=null;
			try{
			   // For an id of "7", the payload is {"id":"7"}.
			   function = new JSONObject().put("id", String.valueOf(id_NAS));
		    }
		    catch (JSONException e) { Log.e("log_tag", "error on JSON NAS_ADD data construction:"+e);
				e.printStackTrace();}
		    
		    if (function!=null)
		    	delete_function=function;
		    else
		    	Log.e("log_tag", "JSON function to remove NAS: null!");
		    
		    
		    return "";

		}
				
						
		@Override
        protected void onPostExecute(String name_stanza) 
        {		
			// The handler is registered before deleteShare is sent, and the outcome is decided by
			// searching the reply's JSON text for fixed phrases.
			msocket.mSocket.on("pushToastMessage", new Emitter.Listener(){
								
						@Override
						public void call(Object... args) 
						{	
							String message = ((JSONObject)  args[0]).toString();
							Log.e("log_tag", "Ricevuto pushToastMessage: "+message);
							boolean removed=false;
							// For a share named Music, the keys blanked are "Musicip",
							// "Musicuser", "Musicpassword" and "Musictype".
							if (message.contains("Share successfully removed"))
							{
									Log.i("log_tag", "NAS REMOVED!");
									removed=true;
									
									//remove data from preference
									SharedPreferences.Editor editor_name = pref.edit();
		
									editor_name.putString(NAS_name+"ip","");
									editor_name.putString(NAS_name+"user","");
									editor_name.putString(NAS_name+"password","");
									editor_name.putString(NAS_name+"type","");
									
									// commit writes the preferences before the screen changes.
									editor_name.commit();
									
									runOnUiThread(new Runnable() 
									{
				                        public void run() {	                                
	      	   								   
				                               Toast toast_err=Toast.makeText(Remove_nas_1.this,"NAS "+NAS_name+" "+getString(R.string.removed),Toast.LENGTH_LONG);
				                               toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
				                               toast_err.show();
				                                                               
				                               myProgressBar.setVisibility(View.GONE);
	      	   								   
				                               // the library opens once the player answered: this page's socket closes when it is hidden
				                               Intent intent = new Intent(Remove_nas_1.this,Datbase_first_activity_1_new.class);
				                               intent.putExtra("base", "/db/?cmd=filepath");
				                               intent.putExtra("ip", ip_str_global);
				                               startActivity(intent);	
				                               finish();
				                        }
									});
	      	   				

							} else
							if (message.contains("Cannot remove Share"))
							{	
								Log.e("log_tag", "NAS NOT REMOVED!");
	
							} 
							// Any reply without the success phrase hides the spinner and shows the
							// error toast, including "Cannot remove Share" and unrelated messages.
							if (removed==false)
		     				{ 
		     					runOnUiThread(new Runnable() {
		                            public void run() {
		     					
		     					            myProgressBar.setVisibility(View.GONE);
											
	      	   			   				    Toast toast_err=Toast.makeText(Remove_nas_1.this,getString(R.string.error_removenas),Toast.LENGTH_SHORT);
	      	   			   				    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
	      	   			   				    toast_err.show();
		     					
		                            }
		     					});
		     				}
		     				
		     				// The handler is removed after the first message, so later toast
		     				// messages are not handled here.
		     				msocket.mSocket.off("pushToastMessage");	
						}
			});
			// deleteShare is sent only when the background step managed to build the payload.
			if (delete_function!=null)
				msocket.attemptSend("deleteShare", delete_function);
			
		}	
        
        
        
    }
	
}
