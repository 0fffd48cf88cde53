/*
 * Binds a JSONArray of track objects to Android list rows and lets each row queue its track on a
 * server. getView reads the selected room from shared preferences to pick a host, pulls the row's
 * fields from its JSON object, and fills a recycled row through a ViewHolder. Cover art is loaded
 * by Picasso from the cache first and then from the network, with a progress bar shown until the
 * load settles. The add button calls add_queue, which opens a socket connection to the host on
 * port 3000, emits addToQueue and, on the first pushQueue reply, closes the connection and shows a
 * toast. The context must be an Activity, because that reply is posted to its UI thread.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

public class MyJSONArrayAdapter_listsong_1 extends BaseAdapter {
	/**
	 * Used for preferences, the inflater, Picasso and toasts, and cast to Activity in add_queue.
	 */
	private final Context context;
    /**
     * Edge length in pixels handed to Picasso's resize, so every cover is cropped to an img_size
     * square.
     */
    int img_size=60;

    /**
     * Same value as Context.MODE_PRIVATE, so the preferences file is private to the app.
     */
    private static final int MODE_PRIVATE = 0;
    SharedPreferences pref;
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String PREFS_CURR_SONGID = "prefssongid"; //current song id
    public static final String PREFS_IP1 = "prefsIp1";
    public static final String PREFS_IP2 = "prefsIp2";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_IP4 = "prefsIp4";
    public static final String PREFS_IP5 = "prefsIp5";
    /**
     * Holds the selected room as the text "1" to "5"; getView maps it to the matching PREFS_IP
     * key.
     */
    public static final String PREFS_CURRENT = "prefsCurrent";
    
    /**
     * One JSONObject per row; getCount and getView need it to be non-null.
     */
    JSONArray data = null;

    public MyJSONArrayAdapter_listsong_1(Context context, int img_size, JSONArray data) {
        this.context = context;
        this.data = data;
        this.img_size = img_size;
        // Preferences are opened once here but read again on every getView, so a room change shows
        // up on the next bind.
        pref = this.context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    
    @Override
    public int getCount() {
		// Row count is the array length; unlike isEmpty, this does not guard against a null array.
		return data.length();
		
    }

    @Override
    public Object getItem(int position) {
		// Returns null when the element at position is not a JSONObject, after printing the
		// exception.
		JSONObject jsonObject = null;
        try {
            jsonObject = data.getJSONObject(position);
        }catch (JSONException e) {
			e.printStackTrace();
		}
        return jsonObject;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, and hasStableIds reports them as stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
		return data == null || data.length() == 0;
		
    }

	@Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	final int pos = position;
    	int stored_id = pref.getInt(PREFS_CURR_SONGID, -1);
        String room_curr = pref.getString(PREFS_CURRENT, "");
        String ip_str_global="";

        
        if (room_curr.compareTo("1") == 0) {
        	ip_str_global = pref.getString(PREFS_IP1, null);
		}else if (room_curr.compareTo("2") == 0) {
			ip_str_global = pref.getString(PREFS_IP2, null);
		}else if (room_curr.compareTo("3") == 0) {
			ip_str_global = pref.getString(PREFS_IP3, null);
		}else if (room_curr.compareTo("4") == 0) {
			ip_str_global = pref.getString(PREFS_IP4, null);
		}else if (room_curr.compareTo("5") == 0) {
			ip_str_global = pref.getString(PREFS_IP5, null);
		}
        
        JSONObject obj = null;
        try {
			obj= (JSONObject) data.get(pos);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
       
        ViewHolder holder;
        
        // Only a fresh row is inflated and searched with findViewById; a recycled row reuses the
        // ViewHolder stored in its tag.
        if(convertView == null) { 
	        final LayoutInflater inflater = (LayoutInflater)
	                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	        convertView = inflater.inflate(R.layout.list_element_playlist_test, parent, false);
	        holder = new ViewHolder();
	        
	        holder.aq = new AQuery(convertView);
	
	        holder.textView = (TextView) convertView.findViewById(R.id.label);
	        holder.textView_small = (TextView) convertView.findViewById(R.id.small_line);
	        holder.textView_duration = (TextView) convertView.findViewById(R.id.duration);
	        holder.folder_song= (ImageView) convertView.findViewById(R.id.folder_song);
	        holder.add = (Button) convertView.findViewById(R.id.delete_button);
	        holder.myProgressBar= (ProgressBar) convertView.findViewById(R.id.progress_song);
	
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row keeps whatever was set on it last time, so the add icon is reset on every
        // bind.
        holder.add.setBackgroundResource(R.drawable.ic_add);
        // Records which position this row now shows; the art callback compares against it to drop
        // stale loads.
        holder.position = position;
        
        holder.aq = new AQuery(convertView);
        
        String titolo = null, albumtitle = null, artistname = null, album_url =null, duration = null, trackType= null, type = null, uri= null, service= null;
        try {
        	
        	// Each field is read only when present and non-null, so a missing field stays null.
        	if (!obj.isNull("title")) {
        		titolo  = obj.getString("title");
			}
        	if (!obj.isNull("album")) {
            	albumtitle = obj.getString("album");
    		}
        	if (!obj.isNull("artist")) {
            	artistname = obj.getString("artist");
    		}
        	if (!obj.isNull("albumart")) {
        		if ( (!obj.isNull("service") && obj.getString("service").compareTo("youtube") == 0) || obj.getString("albumart").startsWith("http") ) {
					album_url = obj.getString("albumart");
					
				}else{
					album_url= "http://"+ip_str_global+obj.getString("albumart");
				}
    		}
        	if (!obj.isNull("duration")) {
            	duration = obj.getString("duration");
    		}
        	if (!obj.isNull("trackType")) {
        		trackType = obj.getString("trackType");
			}else{
				trackType = "mp3";
			}
        	if (!obj.isNull("type")) {
        		type = obj.getString("type");
			}
        	if (!obj.isNull("uri")) {
        		uri = obj.getString("uri");
			}
        	if (!obj.isNull("service")) {
				service = obj.getString("service");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        // Duration is expected as whole seconds, e.g. "125" becomes "02:05" and, with trackType
        // "flac", the label reads "flac - 02:05"; with neither field the label is "mp3 - n/a".
        if (duration!=null) {
            duration =durationcalculation(Integer.parseInt(duration));
        }else{
        	duration = "n/a";
        }
        duration = trackType+" - "+duration;
        
        // The line changes only when artist and album are both present and not the literal text
        // "null", and it puts album first: album "A" with artist "B" gives "A  -  B".
        String small_line="Artist n/a - Album n/a";
        if (artistname != null && artistname.compareTo("null") != 0 ) {
        	if (albumtitle != null && albumtitle.compareTo("null") != 0) {
                small_line = albumtitle+"  -  "+artistname;
        	}
        }
        
        Boolean cover_already_in = false;
        if (!obj.isNull("service")) {
			try {
				if (obj.getString("service").compareTo("mpd") == 0 ) {
					cover_already_in = false;
				}else{
					cover_already_in = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        
        //FILL HOLDER
        
        if (album_url!=null) {
            try {
            	// onPreExecute tints and shows the progress bar on the UI thread, the background
            	// step only passes the URL through, and onPostExecute starts Picasso back on the
            	// UI thread.
            	new AsyncTask<String,Void,String>() {
       	 
           		         @Override
           		         protected void onPreExecute() {
           		        	holder.myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
           		        	holder.myProgressBar.setVisibility(View.VISIBLE);
           		        	
           		         }
       	 
           		         @Override
           		         protected String doInBackground(String... params) {
           		                 String urldisplay = params[0];
               	//relax StrictMode on this thread
	                 	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	                 	.permitAll().build();
	                 	StrictMode.setThreadPolicy(policy);
           		               return urldisplay;
           		         }
           		    
						@Override
           		         protected void onPostExecute(final String album_url_f) {
           		        	 // If this row was recycled for another position before the task
           		        	 // finished, the load is dropped so the old cover never lands in it.
           		        	 if (holder.position != position) return;
           		           	// IMAGE FETCH WITH NETWORK POLICY OFFLINE, FIRST CHECK THE CACHE, THEN THE NETWORK
           		        	 Picasso.with(context).load(album_url_f).networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.album_example).noFade().resize(img_size, img_size).centerCrop()
												      			.into(holder.folder_song, new Callback() {
													              @Override
													              public void onSuccess() {
													            	  holder.myProgressBar.setVisibility(View.GONE);
													              }
													  
													              @Override
													              public void onError() {
													            	  // Cache miss or failure: the second request has no
													            	  // offline policy, so Picasso may fetch over the
													            	  // network.
													            	  Picasso.with(context).load(album_url_f).error(R.drawable.album_example).noFade().resize(img_size, img_size).centerCrop()
															      			.into(holder.folder_song, new Callback() {
																              @Override
																              public void onSuccess() {
																                  holder.myProgressBar.setVisibility(View.GONE);
																              }
																  
																              @Override
																              public void onError() {
																            	  // Both attempts failed: show the placeholder as the
																            	  // background and hide the spinner.
																            	  Log.e("log_tag", "[MyJSONArrayAdapter_listsong_1] - Could not fetch image");
																            	  
																            	  holder.folder_song.setBackgroundResource(R.drawable.album_example);
														    	        		  holder.myProgressBar.setVisibility(View.GONE);
																              }
													            	  });
													              }
	        		
           		        	 }); 
           		         }
       	 
           		 }.execute(album_url);                        
           		//end asyncTask
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("log_tag", "catch on progress circle: "+e);
			}

        }else{
        	// No art for this row: cancel any Picasso request still aimed at this recycled view so
        	// an earlier row's cover cannot arrive later, then clear the image and show the
        	// placeholder.
        	Picasso.with(context).cancelRequest(holder.folder_song);
        	holder.folder_song.setImageDrawable(null);
        	holder.folder_song.setBackgroundResource(R.drawable.album_example);
        }
        
        holder.textView.setSelected(true);
        holder.textView.setHorizontallyScrolling(true);
 
        holder.textView.setText(titolo);
        holder.textView_small.setText(small_line);
        holder.textView_duration.setText(duration);
       
    
        //IMAGE AND ADD BUTTON 
        final String title_f= titolo,uri_f = uri, service_f = service, type_f = type, ip_str = ip_str_global;
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            		// Only items whose type is set and is not "playlist" are queued; a null type
            		// makes the click do nothing.
            		if (type_f!=null) {
            			if(type_f.compareTo("playlist") != 0){
                    		add_queue(ip_str,uri_f, title_f, service_f);
            			}
            		}
            }
        });
        
        return convertView;
    }
 
    public void add_queue(String ip_str, String uri, String title, String service){
        // The server is reached over http on port 3000 of the selected host.
        final String server_url="http://"+ip_str+":3000";
        final Volumio_ms internal_msocket;
        
        // A new connection is made for each add; the pushQueue listener below closes it.
        internal_msocket = new Volumio_ms(server_url);
        JSONObject function_addsong = null;
        try {
        	function_addsong = new JSONObject();
        	// String.valueOf turns a null field into the text "null" instead of leaving the key
        	// out.
        	function_addsong.put("uri", String.valueOf(uri));
        	function_addsong.put("title", String.valueOf(title));
        	function_addsong.put("service", String.valueOf(service));
        	Log.e("log_tag","MyJSONArray datbase library - function_addsong: "+ function_addsong);
    	} catch (JSONException e) {
    		Log.e("log_tag","MyJSONArray datbase library - error on JSON function_add_song:"+e);
    		e.printStackTrace();
    	}
        if (function_addsong!=null) {
			  Log.e("log_tag","Send attemptSend(\"addToQueue\","+function_addsong+"   );");
			  internal_msocket.attemptSend("addToQueue", function_addsong);
			}else{
				 Log.e("log_tag","MyJSONArray datbase library - function_addsong IS NULL");
		  }

		// The first pushQueue event removes this listener and closes the connection, so later
		// events on it are ignored; the toast is posted with runOnUiThread because it must be
		// shown on the UI thread.
		internal_msocket.mSocket.on("pushQueue", new Emitter.Listener() {
			  @Override
			  public void call(final Object... args) {
				  internal_msocket.mSocket.off("pushQueue");
				  internal_msocket.Close_volumio_ms();
				  	((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast_err = Toast.makeText(context, R.string.add, Toast.LENGTH_SHORT);
							// Shown at the bottom centre, offset 50 pixels up from the edge.
							toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL , 0 , 50);
							toast_err.setDuration(Toast.LENGTH_SHORT);
							toast_err.show();
						}
					});
			  }
		}); 
        
    }

    /**
     * Caches one inflated row's views in the row's tag; position is the last position bound to it.
     */
    private static class ViewHolder {
    	public AQuery aq;
        public TextView textView;
        public TextView textView_small;
        public TextView textView_duration;
        public ImageView folder_song;
        public Button add;
        public ProgressBar myProgressBar;
        public int position;
    }
    
    /**
     * Turns seconds into minutes:seconds, padding seconds to two digits and minutes below 10 with
     * one zero: 125 gives sec 5 and duration 2, then "2:0", then "02:0" + "5" = "02:05"; 3725
     * gives "62:05".
     */
    private static String durationcalculation(int duration) {
        int min=0;
        int hour=0;
        int sec= duration%60;
        duration=duration/60;

        min=duration%60;
        hour=duration/60;

        String min_string="";
        String sec_string="";

        // minutes are shown as total minutes, not wrapped into hours
        if (sec<10) {
            sec_string=String.valueOf(sec);
            min_string= String.valueOf(duration);
            min_string= min_string+":0";
        }else{
            sec_string=String.valueOf(sec);
            min_string= String.valueOf(duration);
            min_string= min_string+":";
        }

        // With 0 seconds the result is "00:00".
        if(duration<10){min_string="0"+min_string;}

        return min_string+sec_string;
    }

}
