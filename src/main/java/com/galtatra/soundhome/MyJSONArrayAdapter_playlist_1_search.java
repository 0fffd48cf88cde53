/*
 * Renders a JSON array of tracks as list rows showing title, an album and artist line, a format
 * and duration line, and cover art, and highlights the row whose queue position equals the stored
 * current song id. Each getView call reads the current room from SharedPreferences to choose a
 * server host. That host completes relative cover URLs and addresses the socket server on port
 * 3000. The delete button sends removeFromQueue with the track's queue position, waits for one
 * pushQueue event, then finishes the activity and restarts Playlist_first_activity_1_new with an
 * adjusted song id.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJSONArrayAdapter_playlist_1_search extends BaseAdapter {
	
	/**
	 * Same value as Context.MODE_PRIVATE, declared here because a BaseAdapter does not inherit
	 * that constant.
	 */
	private static final int MODE_PRIVATE = 0;
	private final Context context;
	JSONArray data=null;
	/**
	 * Side length in pixels that Picasso resizes and center-crops each cover to; the constructor
	 * always replaces this default.
	 */
	int img_size=60;	
	
	public MyJSONArrayAdapter_playlist_1_search(Context context, int img_size_in, JSONArray data_in) {
		this.context = context;	
		data=data_in;		
		img_size=img_size_in;		
		// Must be set here because getView and every delete listener read preferences through this
		// field.
		pref = this.context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	}	

	//---get the number of objects---
	@Override
	public int getCount() {
		return data.length();
	}

	//---get a object at a specific position---
	@Override
	public Object getItem(int i) {
		// Returns null when the element at i is not a JSONObject, because the exception is only
		// printed.
		JSONObject object = null;
		try {
			object = data.getJSONObject(i);
		} catch (JSONException e) {
		e.printStackTrace();
		}
		return object;
	}

	//---get the row id of an object at a specific position---
	@Override
	public long getItemId(int i) {
		// The row position itself serves as the id.
		return i;
	}	

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Treats a null array as empty, as well as one with zero elements.
		return (data == null) || (data.length() == 0);
	}
	
	SharedPreferences pref;
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_CURRENT = "prefsCurrent";
	public static final String PREFS_CURR_SONGID = "prefssongid";
	/**
	 * One host key per room, "1" to "5"; getView picks the key that matches PREFS_CURRENT.
	 */
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
		
	/** Holds child views for one row. */
	private static class ViewHolder {
		public TextView textView;
        public TextView textView_small;
        public TextView textView_duration;
		public ImageView folder_song;
		public Button delete;
		public AQuery aq;
		public ProgressBar myProgressBar;        
	}	
	
	@Override
	public View getView(int pos, View child, ViewGroup parent) {
		
		// Queue position of the playing song, compared near the end of this method with each row's
		// queue position to choose the highlight.
		int id=pref.getInt(PREFS_CURR_SONGID, -1);
		String room_curr=pref.getString(PREFS_CURRENT, "");
		String ip_str_global="";
		// If the room value matches none of "1" to "5", the host stays ""; if the matching key is
		// absent, it is null and later prints as "null" inside URLs.
		if (room_curr.compareTo("1")==0)
			ip_str_global=pref.getString(PREFS_IP1, null);
		else if (room_curr.compareTo("2")==0)
			ip_str_global=pref.getString(PREFS_IP2, null);
		else if (room_curr.compareTo("3")==0)
			ip_str_global=pref.getString(PREFS_IP3, null);
		else if (room_curr.compareTo("4")==0)
			ip_str_global=pref.getString(PREFS_IP4, null);
		else if (room_curr.compareTo("5")==0)
			ip_str_global=pref.getString(PREFS_IP5, null);
		
		ViewHolder holder;
		JSONObject obj=null;        
    	
    	try {
			obj=(JSONObject)data.get(pos);
		} catch (JSONException e1) {
		e1.printStackTrace();
		}
    	 
		// A fresh row is inflated and its child views cached in a ViewHolder tag only when there
		// is no recycled view to reuse.
		if (child == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			child = inflater.inflate(R.layout.list_element_playlist_test, parent, false);
			holder = new ViewHolder();
			holder.aq = new AQuery(child);
			holder.textView = (TextView) child.findViewById(R.id.label);
            holder.textView_small = (TextView)child.findViewById(R.id.small_line);
            holder.textView_duration = (TextView)child.findViewById(R.id.duration);
			holder.folder_song=(ImageView)child.findViewById(R.id.folder_song);
            holder.delete=(Button)child.findViewById(R.id.delete_button);            
			holder.myProgressBar = (ProgressBar) child.findViewById(R.id.progress_song);
			child.setTag(holder);
		} else { 
			holder = (ViewHolder)child.getTag();
		}   			
	    // Rebuilt on every bind, for recycled rows as well, so the radio icon call targets the
	    // current row view.
	    holder.aq = new AQuery(child);
        //set data
        String titolo, albumtitle, artistname, album_url, duration, trackType, samplerate, bitdepth, channels;
        
        //init
        titolo=null; albumtitle=null; artistname=null; album_url=null; duration=null; trackType = null; samplerate=null; bitdepth=null; channels=null;
        try {
        	if(!obj.isNull("name"))
            	titolo=obj.getString("name");
        	if(!obj.isNull("album"))
        		albumtitle=obj.getString("album");
        	if(!obj.isNull("artist"))
        		artistname=obj.getString("artist");
        	if(!obj.isNull("albumart")) {        		
        		if((!obj.isNull("service") && obj.getString("service").compareTo("youtube")==0) || obj.getString("albumart").startsWith("http"))
        			album_url=obj.getString("albumart");
        		else 
        			album_url="http://"+ip_str_global+obj.getString("albumart");
        	}
        	if(!obj.isNull("duration"))
        		duration=obj.getString("duration");
        	if(!obj.isNull("trackType"))
        		trackType=obj.getString("trackType");
        	if(!obj.isNull("samplerate"))
        		samplerate=obj.getString("samplerate");
        	if(!obj.isNull("bitdepth"))
        		bitdepth=obj.getString("bitdepth");
        	if(!obj.isNull("channels"))
        		channels=obj.getString("channels");
        	
        } catch (JSONException e21) {
        e21.printStackTrace();
        }
        // The duration arrives as whole seconds, so "245" becomes "04:05"; a missing or empty
        // value shows "n/a".
        if(duration!=null && duration.compareTo("")!=0)
        	duration=durationcalculation(Integer.parseInt(duration));
        else
        	duration="n/a";
        
        if(samplerate==null || samplerate.compareTo("")==0)
			samplerate="n/a KHz";
		if(bitdepth==null || bitdepth.compareTo("")==0)
			 bitdepth="n/a bit";
		if(channels==null || channels.compareTo("")==0)
		     channels="n/a";
        // With only trackType "flac" and duration "245" present, this gives "flac (n/a KHz - n/a
        // bit - n/a ch) - 04:05"; a missing trackType prints as "null".
        duration=trackType+" ("+samplerate+" - "+bitdepth+" - "+channels+" ch) - "+duration;
        
        // Final copies are needed so the anonymous delete listener can read the host and row
        // position.
        final String s=ip_str_global;
        final int pos_final=pos;
        String small_line="Artist n/a - Album n/a";        
        // The fallback text is kept unless both fields are present and neither is the literal
        // string "null".
        if(artistname!=null && artistname.compareTo("null")!=0 && albumtitle!=null && albumtitle.compareTo("null")!=0)
                 small_line=albumtitle+"  -  "+artistname;
                 
         Boolean isRadio=false;
         // Any service other than "mpd" counts as radio; a track with no service is not radio.
         if(!obj.isNull("service")) {
         	try {
				if(obj.getString("service").compareTo("mpd")==0)
					isRadio=false;
				else
					isRadio=true;
			} catch (JSONException e) {
				e.printStackTrace();
			}         	
         }
        holder.textView.setSelected(true);
         // Radio entries without cover art get the fixed radio icon, and the async cover load is
         // skipped.
         if(isRadio && album_url==null) {
     		AQuery aq = holder.aq.id(holder.folder_song);
     		aq.image(R.drawable.album_radio);
     	}
         else {
 			final ViewHolder holder1 = holder;
  		    // onPreExecute shows the spinner, doInBackground only relaxes StrictMode on its worker
  		    // thread and returns the URL, and onPostExecute starts the Picasso load on the UI
  		    // thread.
  		    new AsyncTask<String, Void, String>() {
   			    @Override 
   			    protected void onPreExecute(){
   			    	holder1.myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
   			    	holder1.myProgressBar.setVisibility(View.VISIBLE);
 			    }
  			    @Override 
  			    protected String doInBackground(String... params) { 
  				String album_url_f=params[0];
 		        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
 		        StrictMode.setThreadPolicy(policy);
 		        return album_url_f;
  			    }
   			    @Override 
   			    protected void onPostExecute(final String album_url_f){    				
    				// No URL could be built, so the placeholder is shown and the spinner is hidden
    				// at once.
    				if(album_url_f==null) {
    					holder1.folder_song.setImageResource(R.drawable.album_example);
    					holder1.myProgressBar.setVisibility(ProgressBar.GONE);
    					return;
    				}
    				// The first attempt reads only Picasso's cache; on failure, onError repeats
    				// the load with network access allowed.
    				Picasso.with(context)
    				.load(album_url_f)
    				.networkPolicy(NetworkPolicy.OFFLINE)
    				.error(R.drawable.album_example)
    				.noFade()
    				.resize(img_size, img_size)
    				.centerCrop()
    				.into(holder1.folder_song, new Callback() {
    				    @Override
    				    public void onSuccess() { 
    				    	holder1.myProgressBar.setVisibility(ProgressBar.GONE);
    				    	} 
    				    @Override
    				    public void onError() {
    		    			//Try again online if cache failed
    		    			Picasso.with(context)
    		    			.load(album_url_f)
    		    			.error(R.drawable.album_example)
    		    			.noFade()
    		    			.resize(img_size, img_size)
    		    			.centerCrop()
    		    			.into(holder1.folder_song, new Callback() {
    		    			    @Override
    		    			    public void onSuccess() {
    		    			    	holder1.myProgressBar.setVisibility(ProgressBar.GONE);
    		    			    }
    		    			    @Override
    		    			    public void onError() {
    		    			    	Log.v("log_tag", "[MyJSONArrayAdapter_playlist_1_search] Could not fetch image");
    		    				    // The spinner is hidden in each outcome: cache hit, network
    		    				    // hit, or final failure.
    		    				    holder1.folder_song.setBackgroundResource(R.drawable.album_example);
    		    				    holder1.myProgressBar.setVisibility(ProgressBar.GONE);    
    		    			    }
    		    			});		    			
    				    	}
    				});    		
 		        } 
     		}.execute(album_url); 
     		
         }     		    		
       
       //set view
		holder.textView.setHorizontallyScrolling(true);
	    holder.textView.setText(titolo);
	    holder.textView_small.setText(small_line);
	    holder.textView_duration.setText(duration); 
	    // A new listener is attached on each bind; its songid field is read when the listener is
	    // created, not when the button is clicked.
	    holder.delete.setOnClickListener(new View.OnClickListener() {			
	    		//set dynamic value for print message delete
	    		int songid=pref.getInt(PREFS_CURR_SONGID, -1);
	    		@Override
	    		public void onClick(View v) {
	    		JSONObject object = null;
	    		// The server's queue index comes from original_position when present; otherwise
	    		// the row position is used.
	    		int original_position=pos_final;
				try {
					object = (JSONObject) data.get(pos_final);
				} catch (JSONException e2) {
				e2.printStackTrace();
				}
				if(!object.isNull("original_position")) {
					try {
						original_position=object.getInt("original_position");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			    // The socket server is reached on port 3000 of the current room's host.
			    String server_url = "http://"+s+":3000";
		    	final Volumio_ms msocket = new Volumio_ms(server_url);
		    	JSONObject function_delete_song=null;
		    	final int original_position_f=original_position;
                try {
					// Sends a payload such as {"value":3} for the track at queue index 3.
					function_delete_song=new JSONObject("{\"value\":"+original_position+"}");
				} catch (JSONException e) {
					e.printStackTrace();
				}  
				if(function_delete_song!=null) { 
					msocket.attemptSend("removeFromQueue", function_delete_song);
				}      	
				else
		        	Log.e("log_tag", "JSON function to function_delete_song is null!");
					// The listener removes itself on the first pushQueue event, so the toast and
					// restart happen only once per click.
					msocket.mSocket.on("pushQueue", new Emitter.Listener() {
						@Override
		                public void call(final Object... args) {
							msocket.mSocket.off("pushQueue");											
							((Activity) context).runOnUiThread(new Runnable() {
	                            @Override
                                public void run() {
	                    		    Toast toast_err = Toast.makeText(context, R.string.rm_playlist, Toast.LENGTH_SHORT);
	                    		    toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 50);
	                    		    toast_err.show();
	                            }
	                        });
							// Removing a track before the playing one shifts it down: songid 7
							// with index 3 removed becomes 6.
							if(original_position_f<songid)
								songid=songid-1;
					        Intent intent = new Intent(context, Playlist_first_activity_1_new.class);	        	
							intent.putExtra("ip",s);
							intent.putExtra("songid", songid);
							((Activity)context).finish();
						    context.startActivity(intent);							
		                }							
					});						

	    		}	    		
	    });        
	    // Uses the same index rule as the delete button, original_position falling back to the row
	    // position, so the highlight and the deletion refer to the same queue slot.
	    int queue_pos=obj.optInt("original_position", pos);
	    if(queue_pos==id)
	    	child.setBackgroundColor(Color.parseColor("#28626c"));
	    else
	    	child.setBackgroundResource(android.R.drawable.list_selector_background);
	    
	    return child;
	}
	
	/**
	 * Minutes are not folded into hours, so 3725 seconds gives "62:05"; a leading zero is added
	 * only when minutes are below 10, as in 65 seconds giving "01:05".
	 */
	private static String durationcalculation(int duration_net) {
		int resto1=duration_net%60;
	    int resto2=duration_net/60;
		int resto3=resto2%60;
		int resto4=resto2/60;		
		String duration;
		if(resto1<10)
			duration=resto2+":0"+resto1+"";
		else
			duration=resto2+":"+resto1+"";
        if(resto2<10)
        	duration="0"+duration;
		
		return duration;
	}
}
